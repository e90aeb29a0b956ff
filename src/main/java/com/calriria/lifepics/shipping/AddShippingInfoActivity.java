/*
 * Hosts the shipping-address form fragment and saves its address when the user confirms.
 * configureView adds the fragment only when the container is empty, so a recreated activity reuses
 * the existing one. The done action validates the fragment, posts the address for the current
 * user, then records the saved address and shipping method in MainApplication and updates the cart
 * before finishing. Cancel always asks for confirmation; back asks only when the form has entries.
 */
package com.calriria.lifepics.shipping;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.utils.AlertUtils;
import com.calriria.lifepics.utils.ImageUtils;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.webservices.LifePicsWebServiceResponse;
import com.calriria.lifepics.webservices.data.CartInfo;
import com.calriria.lifepics.webservices.data.ShippingMethod;
import com.calriria.lifepics.webservices.data.UserAddressInfo;

public class AddShippingInfoActivity extends ActionBarActivity {

    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        actionBar.setTitle("Shipping");
        setContentView(ResourceUtils.getLayout(this, "lp_activity_cart"));
        actionBar.setHomeButtonEnabled(true);
        configureView();
    }

    private void configureView() {
        FragmentManager fm = getSupportFragmentManager();
        // A fragment restored with the activity already occupies the container, so adding another
        // would stack a duplicate.
        if (fm.findFragmentById(ResourceUtils.getId(this, "lp_fragment_children")) == null) {
            AddShippingInfoFragment f = AddShippingInfoFragment.createFragment();
            fm.beginTransaction().add(ResourceUtils.getId(this,"lp_fragment_children"), f).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ResourceUtils.getMenu(this, "lp_edit_address_menu"), menu);
        // Relies on the menu layout's order: item 0 gets the tinted done icon and item 1 the
        // tinted cancel icon.
        MenuItem mi = menu.getItem(0);
        Bitmap bm = ImageUtils.getBitmapWithPrimaryTint(this, ResourceUtils.getDrawable(this, "lp_ic_done"));
        Drawable d = new BitmapDrawable(getResources(),bm);
        mi.setIcon(d);
        mi = menu.getItem(1);
        bm = ImageUtils.getBitmapWithPrimaryTint(this, ResourceUtils.getDrawable(this, "lp_ic_cancel"));
        d = new BitmapDrawable(getResources(),bm);
        mi.setIcon(d);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceUtils.getId(this,"lp_action_cancel")) {
            int titleId = ResourceUtils.getString(this, "lp_cancel_are_you_sure_title");
            int messageId = ResourceUtils.getString(this, "lp_cancel_edit_are_you_sure_message");
            AlertUtils.showOKCancelAlert(this, titleId, messageId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Runs only when the user confirms the dialog. The activity then closes with
                    // RESULT_CANCELED and nothing saved.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            return true;
        } else if (item.getItemId() == ResourceUtils.getId(this, "lp_action_done")) {
            FragmentManager fm = getSupportFragmentManager();
            final AddShippingInfoFragment f = (AddShippingInfoFragment)fm.findFragmentById(ResourceUtils.getId(this,"lp_fragment_children"));
            // An empty string from validate means the form is acceptable; any other value is the
            // message shown in the alert below.
            String error = f.validate();
            if (error.isEmpty()) {
                UserAddressInfo addressInfo = f.getUserAddressInfo();
                // The method is set in MainApplication before the request and set again in
                // setShippingMethod after the address is saved. On failure the earlier method is
                // put back and the screen stays open with the entered address.
                final ShippingMethod m = f.getShippingMethod();
                final ShippingMethod previous = MainApplication.getShippingMethod();
                MainApplication.setShippingMethod(m);
                // The address is sent as a "ship" address using the developer key and user ID from
                // the app preferences.
                MainApplication.getLifePicsWebService().addAddressForUser(MainApplication.getAppPreferences().getDeveloperKey(), MainApplication.getAppPreferences().getUserID(), "ship", addressInfo, new LifePicsWebServiceResponse() {
                    @Override
                    public void resultHandler(boolean isSuccess, Object response, com.calriria.lifepics.webservices.entities.Error error, String message) {
                        if (isSuccess) {
                            UserAddressInfo info = (UserAddressInfo)response;
                            // The address returned by the service, not the one entered, becomes
                            // the user address, so setShippingMethod can read its ID.
                            MainApplication.setUserAddress(info);
                            setShippingMethod(m);
                        } else {
                            if (MainApplication.isDebug()) {
                                Log.e("LP", "Unable to set shipping address.");
                            }
                            MainApplication.setShippingMethod(previous);
                            AlertUtils.showSimpleAlert(AddShippingInfoActivity.this, "Error", "Could not save the shipping address.");
                        }
                    }
                });
            } else {
                int titleId = ResourceUtils.getString(this, "lp_edit_field_error_title");
                AlertUtils.showSimpleAlert(this, titleId, error);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the method, then sends the cart ID, the billing address ID (empty when there is no
     * billing address), the new shipping address ID (empty when null) and the method's merchant
     * relation ID as a string. The activity finishes when the cart update answers, whether it
     * succeeded or not, and no result code is set.
     */
    private void setShippingMethod(ShippingMethod method) {
        MainApplication.setShippingMethod(method);

        CartInfo cartInfo = new CartInfo(
                MainApplication.getCart().getCartID(),
                MainApplication.getBillingAddress() != null ? MainApplication.getBillingAddress().getAddressId() : "",
                MainApplication.getUserAddress().getAddressId() != null ? MainApplication.getUserAddress().getAddressId() : "",
                Integer.toString(MainApplication.getShippingMethod().getShippingMethodMerchantRelID()),
                "",
                false,
                false,
                "",
                "");
        MainApplication.getLifePicsWebService().updateCartInfo(MainApplication.getAppPreferences().getDeveloperKey(), cartInfo, new LifePicsWebServiceResponse() {
            @Override
            public void resultHandler(boolean isSuccess, Object response, com.calriria.lifepics.webservices.entities.Error error, String message) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        int titleId = ResourceUtils.getString(this, "lp_cancel_are_you_sure_title");
        int messageId = ResourceUtils.getString(this, "lp_cancel_edit_are_you_sure_message");
        FragmentManager fm = getSupportFragmentManager();
        AddShippingInfoFragment f = (AddShippingInfoFragment)fm.findFragmentById(ResourceUtils.getId(this,"lp_fragment_children"));
        // Back leaves at once when the form is empty. Otherwise it asks first, and only confirming
        // runs the normal back action.
        if(f.isDirty()) {
            AlertUtils.showOKCancelAlert(this, titleId, messageId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AddShippingInfoActivity.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * Hosts EditShippingInfoFragment as an address editor opened for a result. Any "useraddress" extra
 * is held in mAddress, which the fragment reads through getUserAddress to pre-fill its fields.
 * Done runs the fragment's validate and returns the built address under "useraddress" with
 * RESULT_OK, or shows the error and stays open. Cancel always asks for confirmation before
 * finishing with RESULT_CANCELED. Back asks only when the fragment reports any field filled, and
 * leaves directly otherwise.
 */
package com.calriria.lifepics.shipping;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;

import com.calriria.lifepics.utils.AlertUtils;
import com.calriria.lifepics.utils.ImageUtils;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.webservices.LifePicsWebService;
import com.calriria.lifepics.webservices.data.UserAddressInfo;
import com.calriria.lifepics.webservices.utils.AppPreferences;

public class EditShippingInfoActivity extends ActionBarActivity {

    private LifePicsWebService service;
    private AppPreferences mAppPreferences;
    private ActionBar actionBar;
    private UserAddressInfo mAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();
        actionBar.setTitle("Shipping & Payment");

        // Reuses the cart layout, whose lp_fragment_children container holds the editor fragment.
        setContentView(ResourceUtils.getLayout(this, "lp_activity_cart"));
        actionBar.setHomeButtonEnabled(true);
        service = new LifePicsWebService(this);
        mAppPreferences = new AppPreferences(this);

        // There are no extras when the screen is opened to add a new address, so mAddress stays
        // null and the form starts empty.
        if (getIntent().getExtras() != null)
            mAddress = (UserAddressInfo) getIntent().getExtras().get("useraddress");

        configureView();
    }

    private void configureView () {

        FragmentManager fm = getSupportFragmentManager();
        EditShippingInfoFragment f = (EditShippingInfoFragment) fm.findFragmentById(ResourceUtils.getId(this, "lp_fragment_children"));

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only when none is found, avoiding a second copy.
        if (f == null) {
            f = EditShippingInfoFragment.createFragment();
            fm.beginTransaction().add(ResourceUtils.getId(this, "lp_fragment_children"), f).commit();
        }

        // Keeps the soft keyboard hidden when the screen opens, even though the form holds text
        // fields.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ResourceUtils.getMenu(this, "lp_edit_address_menu"), menu);

        // Icons are set by position, which assumes the menu resource lists the done item first and
        // the cancel item second.
        MenuItem mi = menu.getItem(0);
        Bitmap bm = ImageUtils.getBitmapWithPrimaryTint(this, ResourceUtils.getDrawable(this, "lp_ic_done"));
        Drawable d = new BitmapDrawable(getResources(), bm);
        mi.setIcon(d);

        mi = menu.getItem(1);
        bm = ImageUtils.getBitmapWithPrimaryTint(this, ResourceUtils.getDrawable(this, "lp_ic_cancel"));
        d = new BitmapDrawable(getResources(), bm);
        mi.setIcon(d);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceUtils.getId(this, "lp_action_cancel")) {
            int titleId = ResourceUtils.getString(this, "lp_cancel_are_you_sure_title");
            int messageId = ResourceUtils.getString(this, "lp_cancel_edit_are_you_sure_message");

            // The listener runs only on confirmation, and declining keeps the user editing.
            AlertUtils.showOKCancelAlert(this, titleId, messageId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });

            return true;
        }

        else if (item.getItemId() == ResourceUtils.getId(this, "lp_action_done")) {
            FragmentManager fm = getSupportFragmentManager();
            EditShippingInfoFragment f = (EditShippingInfoFragment) fm.findFragmentById(ResourceUtils.getId(this, "lp_fragment_children"));

            // validate returns "" once every required field has text.
            String error = f.validate();

            if (error.isEmpty()) {
                UserAddressInfo info = f.getUserAddressInfo();

                Intent intent = new Intent();
                // AddShippingInfoFragment reads this key in onActivityResult.
                intent.putExtra("useraddress", info);
                setResult(RESULT_OK, intent);
                finish();
            }
            else {
                int titleId = ResourceUtils.getString(this, "lp_edit_field_error_title");
                AlertUtils.showSimpleAlert(this, titleId, error);
            }

            return true;
        }

        // Other items, such as the home button, get the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Read by EditShippingInfoFragment.onResume to pre-fill the form; it is null for a new
     * address.
     */
    public UserAddressInfo getUserAddress() {
        return mAddress;
    }

    @Override
    public void onBackPressed() {
        int titleId = ResourceUtils.getString(this, "lp_cancel_are_you_sure_title");
        int messageId = ResourceUtils.getString(this, "lp_cancel_edit_are_you_sure_message");

        FragmentManager fm = getSupportFragmentManager();
        EditShippingInfoFragment f = (EditShippingInfoFragment) fm.findFragmentById(ResourceUtils.getId(this, "lp_fragment_children"));

        // A form with every field empty is left without asking.
        if (f.isDirty()) {
            AlertUtils.showOKCancelAlert(this, titleId, messageId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Calls the superclass method from the outer class, which skips this override
                    // so the dialog is not shown again. No result is set, so the caller gets
                    // RESULT_CANCELED.
                    EditShippingInfoActivity.super.onBackPressed();
                }
            });
        }
        else {
            super.onBackPressed();
        }
    }
}

/*
 * Hosts the discount form and applies what the user enters to the current cart. onCreate adds the
 * form fragment to the container once. The done action has that fragment validate, copies its two
 * fields into the MainApplication singleton (a blank field becomes null), and sends them with the
 * cart ID to the web service. It closes on success and alerts on failure. Cancel always asks for
 * confirmation, while Back asks only when the form holds text.
 */
package com.calriria.lifepics.shipping;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.utils.AlertUtils;
import com.calriria.lifepics.utils.ImageUtils;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.webservices.LifePicsWebServiceResponse;
import com.calriria.lifepics.webservices.data.CartInfo;
import com.calriria.lifepics.webservices.data.CartTotals;
import com.calriria.lifepics.webservices.data.ShippingMethod;
import com.calriria.lifepics.webservices.entities.Error;

public class AddDiscountCodeActivity extends ActionBarActivity {
	private ActionBar actionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getSupportActionBar();
        actionBar.setTitle("Discounts");
        // The layout must contain the lp_fragment_children container, which configureView and both
        // menu handlers look up by id.
        setContentView(ResourceUtils.getLayout(this, "lp_activity_cart"));
        actionBar.setHomeButtonEnabled(true);
		configureView();
	}
	
	private void configureView() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment f = fm.findFragmentById(ResourceUtils.getId(this, "lp_fragment_children"));
		// On recreation the FragmentManager already holds the fragment in the container, so a new
		// one is added only on first creation. Adding it every time would stack a second form over
		// the first.
		if(f == null) {
			f = AddDiscountCodeFragment.createFragment();
			fm.beginTransaction()
				.add(ResourceUtils.getId(this, "lp_fragment_children"), f)
				.commit();
		}
		
		// Keeps the soft keyboard hidden when the window gains focus, so the form opens without
		// it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(ResourceUtils.getMenu(this, "lp_edit_address_menu"), menu);

		// Change the icon color to match the primary color of the theme.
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
		if(item.getItemId() == ResourceUtils.getId(this, "lp_action_cancel")) {
			int titleId = ResourceUtils.getString(this, "lp_cancel_are_you_sure_title");
			int messageId = ResourceUtils.getString(this, "lp_cancel_edit_are_you_sure_message");
			
			AlertUtils.showOKCancelAlert(this, titleId, messageId, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// RESULT_CANCELED lets a caller that started this screen for a result tell
					// that nothing was applied.
					AddDiscountCodeActivity.this.setResult(Activity.RESULT_CANCELED);
					AddDiscountCodeActivity.this.finish();
				}
			});
			
			return true;
		}
		else if(item.getItemId() == ResourceUtils.getId(this, "lp_action_done")) {
			FragmentManager fm = getSupportFragmentManager();
			// The cast holds because configureView put an AddDiscountCodeFragment in this
			// container.
			AddDiscountCodeFragment f =
					(AddDiscountCodeFragment) fm.findFragmentById(ResourceUtils.getId(this, "lp_fragment_children"));
			
			// An empty string means at least one field has text; anything else is the message
			// shown in the alert below.
			String error = f.validate();
			if(error.isEmpty()) {
				// Put the discountCode in the singleton if one was entered.
				String discountCode = f.getDiscountCode();
				// An empty field is stored as null rather than "", so the request below sends null
				// and the fragment's onResume skips refilling that field.
				if(!discountCode.isEmpty()) {
					MainApplication.setDiscountCode(discountCode);
				} else {
					MainApplication.setDiscountCode(null);
				}
				
				// Same rule as the discount code: "" becomes null.
				String preferredCustomerNumber = f.getPreferredCustomerNumber();
				if(!preferredCustomerNumber.isEmpty()) {
					MainApplication.setPreferredCustomerNumber(preferredCustomerNumber);
				} else {
					MainApplication.setPreferredCustomerNumber(null);
				}
				
				// Try to update the cart with the info provided.
				MainApplication.getLifePicsWebService().applyDiscount(
						MainApplication.getAppPreferences().getDeveloperKey(),
						MainApplication.getCart().getCartID(),
						MainApplication.getDiscountCode(),
						MainApplication.getPreferredCustomerNumber(),
						new LifePicsWebServiceResponse() {
							@Override
							public void resultHandler(boolean isSuccess, Object response, Error error, String message) {
								// On success the response is cast to CartTotals and the screen
								// closes. On failure the screen stays open behind the alert so the
								// user can correct the fields. The values already written to the
								// singleton stay there.
								if(isSuccess) {
									CartTotals cartTotals = (CartTotals) response;

									// Shut down this activity.
									AddDiscountCodeActivity.this.finish();
								} else {
									if(MainApplication.isDebug()) {
										Log.e("LP", "Invalid discount code or customer number.");
									}
									
									AlertUtils.showSimpleAlert(
											AddDiscountCodeActivity.this,
											"Invalid Code", "The discount code or customer number is invalid.");

								}
							}
						}
				);
			} else {
				// titleId is a string resource id, while error is the literal text returned by
				// validate.
				int titleId = ResourceUtils.getString(this, "lp_edit_field_error_title");
				AlertUtils.showSimpleAlert(this, titleId, error);
			}
			
			return true;
		}
		else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	private void setShippingMethod(ShippingMethod m) {
		// Update the singleton with the new shipping method.
		MainApplication.setShippingMethod(m);

		CartInfo cartInfo = new CartInfo(
				MainApplication.getCart().getCartID(),
				(MainApplication.getBillingAddress() != null) ? MainApplication.getBillingAddress().getAddressId() : "",
				(MainApplication.getUserAddress().getAddressId() != null) ? MainApplication.getUserAddress().getAddressId() : "",
				Integer.toString(MainApplication.getShippingMethod().getShippingMethodMerchantRelID()),
				"", false, false, "", ""
		);

		MainApplication.getLifePicsWebService().updateCartInfo(
				MainApplication.getAppPreferences().getDeveloperKey(),
				cartInfo,
				new LifePicsWebServiceResponse() {
					@Override
					public void resultHandler(boolean isSuccess, Object response, Error error, String message) {
						AddDiscountCodeActivity.this.finish();
					}
				}
		);
	}
	
	@Override
	public void onBackPressed() {
		int titleId = ResourceUtils.getString(this, "lp_cancel_are_you_sure_title");
		int messageId = ResourceUtils.getString(this, "lp_cancel_edit_are_you_sure_message");
		
		FragmentManager fm = getSupportFragmentManager();
		AddDiscountCodeFragment f =
				(AddDiscountCodeFragment) fm.findFragmentById(ResourceUtils.getId(this, "lp_fragment_children"));
		
		// isDirty is true whenever either field holds text, including values onResume restored
		// from the singleton, so leaving with a stored code also asks for confirmation.
		if(f.isDirty()) {
			AlertUtils.showOKCancelAlert(this, titleId, messageId, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Calling the superclass method directly skips this override, so confirming
					// does not rerun the dirty check and reopen the dialog.
					AddDiscountCodeActivity.super.onBackPressed();
				}
			});
		} else {
			super.onBackPressed();
		}
	}
}

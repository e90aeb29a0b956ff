/*
 * Hosts the payment form and, on done, turns its contents into stored payment details and a
 * billing address on the server. The form fragment is added once into the container. Done
 * validates the form, sets the card type from the number and saves the PaymentInfo in the
 * MainApplication singleton. It then sends a billing address built from the same data to the web
 * service and closes when the reply arrives. Cancel always confirms before leaving, while Back
 * confirms only when the form reports input.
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

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.utils.AlertUtils;
import com.calriria.lifepics.utils.ImageUtils;
import com.calriria.lifepics.utils.LifePicsUtils;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.webservices.LifePicsWebServiceResponse;
import com.calriria.lifepics.webservices.data.PaymentInfo;
import com.calriria.lifepics.webservices.data.UserAddressInfo;
import com.calriria.lifepics.webservices.entities.Error;

public class AddPaymentActivity extends ActionBarActivity {
	private ActionBar actionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getSupportActionBar();
		actionBar.setTitle("Add Payment");
		// The layout must contain the lp_fragment_children container, which configureView and both
		// menu handlers look up by id.
		setContentView(ResourceUtils.getLayout(this, "lp_activity_cart"));
		actionBar.setHomeButtonEnabled(true);
		configureView();
	}
	
	private void configureView() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment f = fm.findFragmentById(ResourceUtils.getId(this, "lp_fragment_children"));
		// Adds the form only when the container is empty, so recreating the activity does not
		// stack a second fragment.
		if(f == null) {
			f = AddPaymentFragment.createFragment();
			fm.beginTransaction()
				.add(ResourceUtils.getId(this, "lp_fragment_children"), f)
				.commit();
		}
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
					// that the entry was abandoned.
					AddPaymentActivity.this.setResult(Activity.RESULT_CANCELED);
					AddPaymentActivity.this.finish();
				}
			});

			
			return true;
		}
		else if(item.getItemId() == ResourceUtils.getId(this, "lp_action_done")) {
			FragmentManager fm = getSupportFragmentManager();
			// The cast holds because configureView put an AddPaymentFragment in this container.
			AddPaymentFragment f =
					(AddPaymentFragment) fm.findFragmentById(ResourceUtils.getId(this, "lp_fragment_children"));
			
			// An empty string means the form passed; anything else is shown as the alert message
			// below.
			String error = f.validate();
			if(error.isEmpty()) {
				// Get a reference to the payment info from the form.
				PaymentInfo paymentInfo = f.getPaymentInfo();
				
				// Get the type of credit card number entered.
				LifePicsUtils.CreditCardType type = LifePicsUtils.getCreditCardType(paymentInfo.getCardNumber());
				// The card type is derived from the entered number here rather than read from a
				// form field, so it follows the digits given.
				paymentInfo.setCardType(type);

				// Stored before the address request, so the payment details stay in the singleton
				// even if that request fails.
				MainApplication.setPaymentInfo(paymentInfo);

				// Splits on single spaces and uses the first two parts as first and last name; for
				// example, "Ann Lee" gives "Ann" and "Lee".
				String[] nameParts = paymentInfo.getBillingName().split(" ");

				UserAddressInfo addressInfo = new UserAddressInfo(
						"",
						nameParts[0],
						nameParts[1],
						paymentInfo.getBillingAddress1(),
						"",
						"",
						paymentInfo.getBillingCity(),
						paymentInfo.getBillingState(),
						paymentInfo.getBillingZip(),
						"",
						"",
						paymentInfo.getEmailAddress(),
						""
				);
				
				// The literal "bill" is passed as the address kind, along with the developer key
				// and the user ID from preferences.
				MainApplication.getLifePicsWebService().addAddressForUser(
						MainApplication.getAppPreferences().getDeveloperKey(),
						MainApplication.getAppPreferences().getUserID(),
						"bill",
						addressInfo,
						new LifePicsWebServiceResponse() {
							@Override
							public void resultHandler(boolean isSuccess, Object response, Error error, String message) {
								if (isSuccess) {
									UserAddressInfo info = (UserAddressInfo) response;

									// The server's reply carries the AddressID the cart's
									// BillingAddressID needs.
									MainApplication.setBillingAddress(info);
								} else {
									if (MainApplication.isDebug()) {
										Log.e("LP", "Could not set billing address.");
									}
								}

								// The screen closes whether or not the request succeeded. On
								// failure the singleton's billing address is left unchanged, and
								// the error is logged only in debug builds.
								AddPaymentActivity.this.finish();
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
	
	@Override
	public void onBackPressed() {
		int titleId = ResourceUtils.getString(this, "lp_cancel_are_you_sure_title");
		int messageId = ResourceUtils.getString(this, "lp_cancel_edit_are_you_sure_message");
		
		FragmentManager fm = getSupportFragmentManager();
		AddPaymentFragment f =
				(AddPaymentFragment) fm.findFragmentById(ResourceUtils.getId(this, "lp_fragment_children"));
		
		// Confirmation is asked only when the form reports input; otherwise Back leaves at once.
		if(f.isDirty()) {
			AlertUtils.showOKCancelAlert(this, titleId, messageId, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Calling the superclass method directly skips this override, so confirming
					// does not rerun the dirty check and reopen the dialog.
					AddPaymentActivity.super.onBackPressed();
				}
			});
		} else {
			super.onBackPressed();
		}
	}
}

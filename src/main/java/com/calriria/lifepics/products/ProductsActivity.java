/*
 * Shows the merchant's products as one text line each, and the start button opens OrderActivity.
 * On creation it starts loading the banned stores and makes sure a user id exists, creating a
 * temporary user through the web service when none is stored. Then load requests the products and
 * the user's server cart. The products fill the list when their callback returns; the cart
 * callback does nothing on this screen.
 */
package com.calriria.lifepics.products;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.lp.LifePicsResponse;
import com.calriria.lifepics.order.OrderActivity;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.webservices.LifePicsWebServiceResponse;
import com.calriria.lifepics.webservices.data.AccountInfo;
import com.calriria.lifepics.webservices.data.ProductInfo;
import com.calriria.lifepics.webservices.utils.AppPreferences;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The start screen. It loads what the order screens read (a user, the merchant's products, the
 * server cart, the banned stores), lists the products and leads into the photo order.
 */
public class ProductsActivity extends ActionBarActivity {

	private ListView mProductList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are looked up by name, so a missing name gives id 0, and
		// setContentView or the click-listener call then fails at runtime.
		setContentView(ResourceUtils.getLayout(this, "lp_activity_products"));
		mProductList = (ListView) findViewById(ResourceUtils.getId(this, "lp_products_list"));
		findViewById(ResourceUtils.getId(this, "lp_btn_start")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ProductsActivity.this, OrderActivity.class));
			}
		});

		MainApplication.loadBannedStores(getApplicationContext());
		final AppPreferences preferences = MainApplication.getAppPreferences();
		// A user id already in the preferences is reused; only a missing one triggers the
		// temporary-user request.
		if (preferences.getUserID() == null) {
			MainApplication.getLifePicsWebService().createTemporaryUser(preferences.getDeveloperKey(),
					MainApplication.getMerchantID(), new LifePicsWebServiceResponse() {
						@Override
						public void resultHandler(boolean isSuccess, Object response,
								com.calriria.lifepics.webservices.entities.Error error, String message) {
							if (isSuccess) {
								preferences.setUserID(((AccountInfo) response).getUserId());
							}
							// load runs whether or not the request succeeded; after a failure the
							// id is still null, and loadCart receives that null.
							load(preferences.getUserID());
						}
					});
		} else {
			load(preferences.getUserID());
		}
	}

	private void load(String userId) {
		MainApplication.loadProducts(MainApplication.getMerchantID(), 1, new LifePicsResponse() {
			@Override
			public void didComplete(Object result, Exception e) {
				List<String> rows = new ArrayList<String>();
				// A null result gives an empty list, so the adapter is still set and the old rows
				// are replaced.
				if (result != null) {
					for (ProductInfo product : (List<ProductInfo>) result) {
						// Each row is the description, two spaces and the price in the device
						// locale's currency format, for example "Prints  $0.29" in a US locale.
						rows.add(product.getDescription() + "  "
								+ NumberFormat.getCurrencyInstance().format(product.getBasePrice()));
					}
				}
				mProductList.setAdapter(new ArrayAdapter<String>(ProductsActivity.this,
						android.R.layout.simple_list_item_1, rows));
			}
		});
		MainApplication.loadCart(userId, new LifePicsResponse() {
			@Override
			public void didComplete(Object result, Exception e) {
			}
		});
	}
}

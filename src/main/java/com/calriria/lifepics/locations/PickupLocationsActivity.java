/*
 * Lets the user pick a store to pick up a photo order, based on the device's location or a saved
 * or typed zip code. checkForStoresNearby, a public entry point, tries a recent location fix
 * first, then the first saved zip code, and otherwise opens the change-location panel. A location
 * goes through locationFound and a zip code through checkForStoresNearZipcode; each asks the web
 * service for stores and drops banned ones. Survivors go to MainApplication as the nearby stores,
 * and getProductsForStores then loads each store's products. checkSatisfyingStore keeps only
 * stores that can supply every cart item, and it republishes the list through setStores after each
 * check. mSatisfyingStores is the shared list that every search clears and refills.
 */
package com.calriria.lifepics.locations;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.cart.CartActivity;
import com.calriria.lifepics.contactinfo.ContactInfoActivity;
import com.calriria.lifepics.model.LifePicsPreferences;
import com.calriria.lifepics.model.purchases.CartItem;
import com.calriria.lifepics.model.purchases.Product;
import com.calriria.lifepics.model.purchases.Store;
import com.calriria.lifepics.utils.ActionBarUtils;
import com.calriria.lifepics.utils.AlertUtils;
import com.calriria.lifepics.utils.Dialogs;
import com.calriria.lifepics.utils.ILastLocationFinder;
import com.calriria.lifepics.utils.ImageUtils;
import com.calriria.lifepics.utils.LastLocationFinder;
import com.calriria.lifepics.utils.LegacyLastLocationFinder;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.utils.WorkflowUtils;
import com.calriria.lifepics.webservices.LifePicsWebServiceResponse;
import com.calriria.lifepics.webservices.data.LocationInfo;
import com.calriria.lifepics.webservices.data.ProductInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PickupLocationsActivity extends ActionBarActivity {
	private ActionBar actionBar;
	/**
	 * Tab labels; every tab gets mPickLocationsFragment as its listener, so that fragment decides
	 * what each tab shows.
	 */
	private String[] tabs = { "List", "Map" };
	/**
	 * One list object, reused for the whole activity: it is cleared at the start of each search
	 * and filled as product lookups finish, and the same object goes to setStores each time.
	 */
	private List<Store> mSatisfyingStores;
	/**
	 * Non-null once a search has installed a listener; locationFound cancels the finder only in
	 * that case.
	 */
	private LocationListener mLocationListener;
	private ILastLocationFinder locationFinder;
	private ChangeLocationFragment mChangeLocationsFragment;
	private PickLocationsFragment mPickLocationsFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(ResourceUtils.getLayout(this, "lp_pick_locations"));

		actionBar = getSupportActionBar();
		actionBar.setTitle("Pickup Locations");

		// Replaces the literal title set just above with the localized string resource.
		actionBar.setTitle(ResourceUtils.getString(this, "lp_cart_find_photofinishers"));

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mSatisfyingStores = new ArrayList<Store>();

		// Both fragments come from the layout and are looked up by resource name; later code
		// dereferences them without null checks, so the layout must define both ids.
		mPickLocationsFragment = (PickLocationsFragment) getSupportFragmentManager().findFragmentById(ResourceUtils.getId(this, "pick_locations"));
		mChangeLocationsFragment = (ChangeLocationFragment) getSupportFragmentManager().findFragmentById(ResourceUtils.getId(this, "chage_locations"));
		// The change-location panel starts hidden over the stores; the location action shows it.
		if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().hide(mChangeLocationsFragment).commit();

		// we have to add a new tab
		for (String t : tabs) {
			// Tabs are added while navigation mode is TABS, so the action bar shows them; the
			// fragment is refreshed after each add.
			actionBar.addTab(actionBar.newTab().setText(t).setTabListener(mPickLocationsFragment));
			mPickLocationsFragment.notifyDataSetChanged();
		}

		// Keeps the soft keyboard closed when the screen opens, even though the change-location
		// panel takes text.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(ResourceUtils.getMenu(this, "lp_locations_menu"), menu);

		// Items are reached by position, not id: position 0 gets the cart icon, 1 the tinted
		// compass and 2 the tinted X. The menu resource must list at least three items in that
		// order.
		MenuItem mi = menu.getItem(0);
		
		Drawable d = ActionBarUtils.generateNumberedShoppingCartIcon(this);
		
		mi.setIcon(d);
		
		mi = menu.getItem(1);

		// ImageUtils tints the bundled drawable, and the bitmap is wrapped in a BitmapDrawable so
		// it can be used as a menu icon.
		Bitmap bm = ImageUtils.getBitmapWithPrimaryTint(this, ResourceUtils.getDrawable(this, "ic_compass"));
		d = new BitmapDrawable(getResources(), bm);

		mi.setIcon(d);

		mi = menu.getItem(2);

		bm = ImageUtils.getBitmapWithPrimaryTint(this, ResourceUtils.getDrawable(this, "ic_x"));
		d = new BitmapDrawable(getResources(), bm);

		mi.setIcon(d);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids are resolved by resource name at run time, so they can't be switch cases and are
		// compared one by one.
		if (item.getItemId() == ResourceUtils.getId(this, "lp_action_cancel")) {

			int titleId = ResourceUtils.getString(this, "lp_cancel_are_you_sure_title");
			int messageId = ResourceUtils.getString(this, "lp_cancel_are_you_sure_message");

			// Only the positive button acts: it empties the shopping cart and then hands off to
			// WorkflowUtils to cancel the order; any other button just closes the dialog.
			AlertUtils.showOKCancelAlert(this, titleId, messageId, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					if (which == DialogInterface.BUTTON_POSITIVE) {
						MainApplication.getShoppingCart().clear();
						WorkflowUtils.cancelPhotoOrder(PickupLocationsActivity.this);

					}
				}
			});
			return true;
		} else if (item.getItemId() == ResourceUtils.getId(this, "lp_action_location")) {
			// Unlike the other branches, this one does not return true; it falls through to the
			// superclass result.
			showChangeLocationsFragment();
		} else if (item.getItemId() == ResourceUtils.getId(this, "lp_action_cart")) {
			Intent i = new Intent(this, CartActivity.class);
			startActivity(i);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the panel, hides the store list and hides the whole action bar, tabs and menu
	 * included; hideChangeLocationsFragment undoes each step and uses the same animations.
	 */
	private void showChangeLocationsFragment() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(ResourceUtils.getAnimator(this, "lp_slide_left_in"), ResourceUtils.getAnimator(this, "lp_slide_left_out"));
		fragmentTransaction.show(mChangeLocationsFragment);
		fragmentTransaction.hide(mPickLocationsFragment);
		fragmentTransaction.commit();
		actionBar.hide();
	}

	private void hideChangeLocationsFragment() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(ResourceUtils.getAnimator(this, "lp_slide_left_in"), ResourceUtils.getAnimator(this, "lp_slide_left_out"));
		fragmentTransaction.hide(mChangeLocationsFragment);
		fragmentTransaction.show(mPickLocationsFragment);
		fragmentTransaction.commit();
		actionBar.show();
	}

	/**
	 * Records the store in three places (selected store, cart store and merchant id as a decimal
	 * string). finish() only marks this screen to close, so the lines after it still run and
	 * ContactInfoActivity opens in its place.
	 */
	public void selectStore(Store store) {
		MainApplication.setSelectedStore(store);
		this.finish();
		MainApplication.getShoppingCart().setStore(store);

		MainApplication.setMerchantID(Integer.toString(store.getMerchantId()));

		Intent i = new Intent(this, ContactInfoActivity.class);

		startActivity(i);
	}

	public void checkForStoresNearby() {
		// Clears the old results and shows the empty list before any lookup, so stores from an
		// earlier search are not shown while this one runs.
		mSatisfyingStores.clear();
		setStores(mSatisfyingStores);

		if (mChangeLocationsFragment.isVisible()) {
			hideChangeLocationsFragment();
		}

		// Both branches run the same search and differ only in the finder class they create.
		if (MainApplication.SUPPORTS_GINGERBREAD) {
			locationFinder = new LastLocationFinder(this);
			mLocationListener = new MyLocationListener();
			locationFinder.setChangedLocationListener(mLocationListener);

			// The cutoff is now minus 1000 * 60 * 15 = 900,000 ms, so only a fix from the last 15
			// minutes counts; anything older yields null and the zip-code fallback.
			Location location = locationFinder.getLastBestLocation(75, System.currentTimeMillis() - (1000 * 60 * 15));

			if (location != null) {
				locationFound(location);
			} else {
				// Falls back to the first entry in the saved zip-code history; with an empty
				// history the user has to enter a location.
				List<String> zipcodes = new LifePicsPreferences(this).getLocationEntryHistory();
				if (zipcodes.size() > 0) {
					checkForStoresNearZipcode(zipcodes.get(0));
				} else {
					showChangeLocationsFragment();
				}
			}
		} else {
			locationFinder = new LegacyLastLocationFinder(this);
			locationFinder.setChangedLocationListener(mLocationListener);

			mLocationListener = new MyLocationListener();
			locationFinder.setChangedLocationListener(mLocationListener);

			Location location = locationFinder.getLastBestLocation(75, System.currentTimeMillis() - (1000 * 60 * 15));

			if (location != null) {
				locationFound(location);
			} else {
				List<String> zipcodes = new LifePicsPreferences(this).getLocationEntryHistory();
				if (zipcodes.size() > 0) {
					checkForStoresNearZipcode(zipcodes.get(0));
				} else {
					showChangeLocationsFragment();
				}
			}
		}

	}

	/**
	 * Reached from checkForStoresNearby with a cached fix, or later from MyLocationListener. It
	 * stops further updates, stores the location app-wide, and searches by coordinates. Any
	 * non-empty result moves on to the product check; an empty or failed result shows a dialog
	 * whose button opens the change-location panel.
	 */
	private void locationFound(Location location) {
		if (location != null) {
			if (mLocationListener != null) {
				locationFinder.cancel();
			}

			if (location != null) {
				// Save the location
				MainApplication.setCurrentUserLocation(location);
				String lat = String.valueOf(location.getLatitude());
				String lon = String.valueOf(location.getLongitude());

				// Longitude is passed before latitude. The radius and the store count come from
				// string resources, and the merchant id is sent only when MainApplication says to
				// filter by merchant.
				MainApplication.getLifePicsWebService().getStoresFromLatLon(MainApplication.getAppPreferences().getDeveloperKey(), lon, lat,
						getString(ResourceUtils.getString(this, "lp_store_search_radius")), (MainApplication.getUseMerchantIdForStores() ? MainApplication.getMerchantID() : null), true, null,
						getString(ResourceUtils.getString(this, "lp_returned_store_number")) != null ? Integer.parseInt(getString(ResourceUtils.getString(this, "lp_returned_store_number"))) : null,
						MainApplication.getAppPreferences().getMerchantGroupKey(), false, true, null, new LifePicsWebServiceResponse() {

							@Override
							public void resultHandler(boolean isSuccess, Object response, com.calriria.lifepics.webservices.entities.Error error, String message) {
								if (isSuccess) {
									// Unchecked cast: a successful response is taken to be a
									// List<LocationInfo>.
									List<LocationInfo> returnedStores = (List<LocationInfo>) response;
									List<Store> stores = new ArrayList<Store>();
									for (LocationInfo s : returnedStores) {
										// Banned stores are dropped here, so a reply that holds
										// only banned stores takes the same "no stores" path as an
										// empty one.
										if (!MainApplication.isStoreBanned(s)) {
											Store store = new Store(s);
											stores.add(store);
										}
									}
									if (stores != null && stores.size() > 0) {
										MainApplication.setNearbyStores(stores);
										getProductsForStores();
									} else {
										Dialogs.showStandardDialog1ButtonNoTitle("No stores were found near your location.  Please select a zip code to find stores", "OK", PickupLocationsActivity.this,
												new android.content.DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int which) {
														showChangeLocationsFragment();
													}
												});
									}
								} else {
									Dialogs.showStandardDialog1ButtonNoTitle("No stores were found near your location.  Please select a zip code to find stores", "OK", PickupLocationsActivity.this,
											new android.content.DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													showChangeLocationsFragment();
												}
											});
								}
							}
						});
			}
		} else {
			List<String> zipcodes = new LifePicsPreferences(this).getLocationEntryHistory();
			if (zipcodes.size() > 0) {
				checkForStoresNearZipcode(zipcodes.get(0));
			} else {
				// No location and no saved zip code, let the user enter one
				showChangeLocationsFragment();
			}
		}
	}

	/**
	 * Unlike the GPS search, an empty or failed result shows no dialog, only the empty list.
	 */
	public void checkForStoresNearZipcode(String zipcode) {
		// Same steps as locationFound, but with a zip code: hide the panel if it is open, clear
		// the list, show progress, then search.
		if (mChangeLocationsFragment.isVisible()) {
			hideChangeLocationsFragment();
		}

		mSatisfyingStores.clear();
		setStores(mSatisfyingStores);

		// The progress view stays up until setStores pushes a list, either through
		// checkSatisfyingStore or in the empty or failed case below.
		mPickLocationsFragment.showProgress();
		MainApplication.getLifePicsWebService().getStoresFromZip(MainApplication.getAppPreferences().getDeveloperKey(), zipcode, getString(ResourceUtils.getString(this, "lp_store_search_radius")),
				(MainApplication.getUseMerchantIdForStores() ? MainApplication.getMerchantID() : null), true, null,
				getString(ResourceUtils.getString(this, "lp_returned_store_number")) != null ? Integer.parseInt(getString(ResourceUtils.getString(this, "lp_returned_store_number"))) : null, null,
				false, false, 1, new LifePicsWebServiceResponse() {

					@Override
					public void resultHandler(boolean isSuccess, Object response, com.calriria.lifepics.webservices.entities.Error error, String message) {
						if (isSuccess) {
							List<LocationInfo> returnedStores = (List<LocationInfo>) response;
							List<Store> stores = new ArrayList<Store>();

							// Centering runs before filtering, so the map moves to the zip code
							// even if no stores survive.
							setCenter(zipcode);

							for (LocationInfo s : returnedStores) {
								if (!MainApplication.isStoreBanned(s)) {
									Store store = new Store(s);
									stores.add(store);
								}
							}

							if (stores != null && stores.size() > 0) {
								MainApplication.setNearbyStores(stores);
								getProductsForStores();
								// Skips the setStores below; from here the list is refreshed by
								// checkSatisfyingStore as each store is checked.
								return;
							}
						}
						// Reached when the call fails or no unbanned store is left; it pushes the
						// already cleared, empty list.
						setStores(mSatisfyingStores);
					}
				});
	}

	/**
	 * Checks every nearby store. A store that has products already is checked right away;
	 * otherwise its products are fetched first and the store is checked in the callback. The list
	 * therefore grows one store at a time, in the order replies arrive. A failed product fetch
	 * leaves that store unchecked and out of the list.
	 */
	private void getProductsForStores() {
		mSatisfyingStores.clear();

		Collection<Store> stores = MainApplication.getNearbyStores();
		if (stores != null && stores.size() > 0) {
			for (final Store iStore : stores) {
				// Get the products for this store
				if (iStore.getProducts() == null || iStore.getProducts().isEmpty()) {
					MainApplication.getLifePicsWebService().getProducts(MainApplication.getAppPreferences().getDeveloperKey(), Integer.toString(iStore.getMerchantId()), iStore.getLocationId(), 1, new LifePicsWebServiceResponse() {

						@Override
						public void resultHandler(boolean isSuccess, Object response, com.calriria.lifepics.webservices.entities.Error error, String message) {
							if (isSuccess) {
								List<ProductInfo> productlist = (List<ProductInfo>) response;
								List<Product> products = new ArrayList<Product>();

								for (ProductInfo pi : productlist) {
									Product p = new Product(pi);
									products.add(p);
								}

								// Caches the products on the Store, so a later search that returns
								// the same object skips this fetch.
								iStore.setProducts(products);
								checkSatisfyingStore(iStore);
							}
						}
					});
				} else {
					checkSatisfyingStore(iStore);
				}
			}
		}
	}

	/**
	 * A store qualifies only if, for every cart item, one product matches it and offers that
	 * item's finish. Example: items A (matte) and B (glossy) against a store whose matches are
	 * matte for A but not glossy for B give true for A, false for B, and the store is left out.
	 * With an empty cart the loop never runs and every store qualifies. A finish other than matte
	 * or glossy never matches.
	 */
	private void checkSatisfyingStore(Store store) {
		// Every cart item must be matched by one of the store's products
		boolean isSatisfied = true;

		// For each cartitem look for product match
		for (CartItem iCartItem : MainApplication.getShoppingCart().getCart().getCartItems()) {
			// Once a cart item has no match, don't bother validating other cart items
			if (isSatisfied) {
				// Reset the flag , we'll set it to true if we find a
				// match
				isSatisfied = false;
				for (Product iProduct : store.getProducts()) {
					// Product matches product in cart item
					if (iCartItem.getProduct().matches(iProduct)) {
						// checking finish
						if (iCartItem.getFinish() == CartItem.CartItemFinish.CART_ITEM_FINISH_MATTE && iProduct.isHasMatteFinish()) {
							isSatisfied = true;
							break;
						} else if (iCartItem.getFinish() == CartItem.CartItemFinish.CART_ITEM_FINISH_GLOSSY && iProduct.isHasGlossyFinish()) {
							isSatisfied = true;
							break;
						}
					}
				}
			}
		}

		if (isSatisfied) {
			if (MainApplication.isDebug()) {
				Log.d("LP", "Store " + store.getMerchantName() + " id=" + store.getLocationId() + " satisfies");
			}
			mSatisfyingStores.add(store);
		} else {
			if (MainApplication.isDebug()) {
				Log.d("LP", "Store " + store.getMerchantName() + " id=" + store.getLocationId() + " does not satisfy");
			}
		}

		// Called after every store, whether it was added or not, so the UI and MainApplication
		// stay current while replies come in.
		setStores(mSatisfyingStores);
	}

	/**
	 * Always publishes to MainApplication, but updates the fragment only once its view exists;
	 * before that, the fragment's view is not updated here.
	 */
	private void setStores(List<Store> stores) {
		MainApplication.setSatisfyingStores(stores);

		if (mPickLocationsFragment.getView() != null) {
			mPickLocationsFragment.setStores(stores);
		}
	}

	/**
	 * Lets other code switch tabs by position: 0 is List, 1 is Map.
	 */
	public void setTab(int position) {
		actionBar.setSelectedNavigationItem(position);
	}

	/**
	 * Only onLocationChanged does anything; null locations are ignored, and provider and status
	 * changes are ignored.
	 */
	private class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			if (location == null) {
				return;
			}

			locationFound(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * Back closes the change-location panel first; only when it is hidden does back leave the
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		if (mChangeLocationsFragment.isVisible()) {
			hideChangeLocationsFragment();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Geocodes the zip code to at most one address and centers the map there.
	 * Geocoder.getFromLocationName is synchronous. Any exception, or no match, leaves the map
	 * where it was.
	 */
	private void setCenter(String zip) {
		Geocoder coder = new Geocoder(this);

		try {
			List<Address> addresses = coder.getFromLocationName(zip, 1);

			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				double lat = address.getLatitude();
				double lon = address.getLongitude();

				mPickLocationsFragment.setMapCenter(lat, lon);
			}
		} catch (Exception e) {
			// Do nothing
		}
	}
}

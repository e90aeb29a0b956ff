/*
 * Finds pickup stores that can fill the current shopping cart and lets the user choose one. A
 * device location fix, or failing that the most recent saved zip code, drives a store search
 * through the web service. Banned stores are dropped and the rest become the app-wide nearby
 * stores, each of which gets its product list fetched if none is loaded yet. Each store whose
 * products cover every cart item in its chosen finish is appended to a shared list that is pushed
 * to the list fragment after every check, so results grow as asynchronous responses arrive. A
 * location-entry fragment is swapped in and out against the list with a slide animation, and
 * picking a store records it on the application and cart before moving on to contact info.
 */
package com.calriria.lifepics.locations;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

public class PickupLocationsNoMapActivity extends ActionBarActivity {

	/**
	 * Both fragments are bound from the inflated layout rather than created here, so they exist
	 * only after setContentView in onCreate; the visibility of the change-location fragment
	 * decides what back does and whether a new search first swaps it out.
	 */
	private ChangeLocationFragment mChangeLocationsFragment;
	private PickupLocationsListFragment mPickLocationsFragment;
	
	private ActionBar actionBar;
	
	/**
	 * Replaced on every checkForStoresNearby call; locationFound cancels the finder only when a
	 * listener has been set.
	 */
	private ILastLocationFinder locationFinder;
	private LocationListener mLocationListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Layouts, ids, strings, menus and animators are all looked up by name through
	    // ResourceUtils rather than through generated constants.
	    this.setContentView(ResourceUtils.getLayout(this, "lp_pick_locations_no_map"));
	    
	    actionBar = getSupportActionBar();
	   
	    actionBar.setTitle("Pickup Locations");
	    // The second call replaces the literal title, so the resource string is what shows.
	    actionBar.setTitle(ResourceUtils.getString(this, "lp_cart_find_photofinishers"));
	    // Must exist before any search runs, since every search path clears and re-pushes this
	    // same list instance.
	    mSatisfyingStores = new ArrayList<Store>();
	    
	    // Remember to bind to the XML-defined fragment by searching for its ID.
	    mPickLocationsFragment = (PickupLocationsListFragment)
	    		   getSupportFragmentManager().findFragmentById(ResourceUtils.getId(this, "pick_locations"));
	    mChangeLocationsFragment = (ChangeLocationFragment)
		   		   getSupportFragmentManager().findFragmentById(ResourceUtils.getId(this, "chage_locations"));
	    // The change-location panel starts hidden over the stores; the location action shows it.
	    if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().hide(mChangeLocationsFragment).commit();
	    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(ResourceUtils.getMenu(this, "lp_locations_menu"), menu);
	    // Icons are assigned by position: index 0 gets the cart icon numbered by the cart count, 1
	    // a tinted compass, 2 a tinted cross, so reordering the menu resource would misplace them.
	    MenuItem mi = menu.getItem(0);
		Drawable d = ActionBarUtils.generateNumberedShoppingCartIcon(this);
		mi.setIcon(d);
		
		mi = menu.getItem(1);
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
    public boolean onOptionsItemSelected(MenuItem item)
    {
		// Cancel asks for confirmation; only the positive button empties the cart and ends the
		// order workflow, and any other button leaves everything as it was.
		if (item.getItemId() == ResourceUtils.getId(this, "lp_action_cancel")){
			int titleId = ResourceUtils.getString(this, "lp_cancel_are_you_sure_title");
			int messageId = ResourceUtils.getString(this, "lp_cancel_are_you_sure_message");
			AlertUtils.showOKCancelAlert(this, titleId, messageId, 
					new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE){
						MainApplication.getShoppingCart().clear();
						WorkflowUtils.cancelPhotoOrder(PickupLocationsNoMapActivity.this);
					}
				}
			});
			return true;
			
			
		} else if (item.getItemId() == ResourceUtils.getId(this, "lp_action_location")){
			// This branch does not return true, so the super call at the end still runs after the
			// panel opens.
			showChangeLocationsFragment();
		} else if (item.getItemId() == ResourceUtils.getId(this, "lp_action_cart")){
			Intent i = new Intent(this, CartActivity.class);
    		startActivity(i);
    		return true;
		}
		
		return super.onOptionsItemSelected(item);
    }

	@Override
	public void onBackPressed() {
		// Back first closes an open location panel, so only a second press leaves the activity.
		if (mChangeLocationsFragment.isVisible()){
			hideChangeLocationsFragment();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Showing the panel and hiding the list in one transaction lets both animate together; the
	 * action bar stays hidden until hideChangeLocationsFragment restores it.
	 */
	private void showChangeLocationsFragment(){
		FragmentTransaction fragmentTransaction =
		         getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(ResourceUtils.getAnimator(this, "lp_slide_left_in"), ResourceUtils.getAnimator(this,"lp_slide_left_out"));
		
		fragmentTransaction.show(mChangeLocationsFragment);
		fragmentTransaction.hide(mPickLocationsFragment);
		fragmentTransaction.commit();
		
		actionBar.hide();
	}
	
	/**
	 * Reverse of showChangeLocationsFragment, using the same two animators.
	 */
	private void hideChangeLocationsFragment(){
		FragmentTransaction fragmentTransaction =
		         getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(ResourceUtils.getAnimator(this, "lp_slide_left_in"), ResourceUtils.getAnimator(this, "lp_slide_left_out"));
		
		fragmentTransaction.hide(mChangeLocationsFragment);
		fragmentTransaction.show(mPickLocationsFragment);
		fragmentTransaction.commit();
		
		actionBar.show();
	}
	
	/**
	 * Accumulates stores that pass checkSatisfyingStore; cleared at the start of each search and
	 * again by getProductsForStores, and this same instance is handed to MainApplication and the
	 * list fragment.
	 */
	private List<Store> mSatisfyingStores;

	/**
	 * Records the store as the selection and on the cart, and sets the merchant ID from the
	 * store's merchant id as a string; finish only marks this activity to close, so the contact
	 * info activity is still started afterwards.
	 */
	public void selectStore(Store store){
		MainApplication.setSelectedStore(store);
		this.finish();
		
		MainApplication.getShoppingCart().setStore(store);
		
		MainApplication.setMerchantID(Integer.toString(store.getMerchantId()));
    	Intent i = new Intent(this, ContactInfoActivity.class);
    	startActivity(i);
	}
	
	/**
	 * Empties the shown list first so stale results vanish, and closes the location panel so the
	 * list is visible while the search runs.
	 */
	public void checkForStoresNearby(){
		
		mSatisfyingStores.clear();
		setStores(mSatisfyingStores);
		
		if (mChangeLocationsFragment.isVisible()){
			hideChangeLocationsFragment();
		}
		
		if (MainApplication.SUPPORTS_GINGERBREAD){
			locationFinder=new LastLocationFinder(this);
			
			mLocationListener = new MyLocationListener();
			locationFinder.setChangedLocationListener(mLocationListener);
		
			// The listener is registered before this call so the finder can report a later fix
			// through MyLocationListener; the cached fix must be no older than 15 minutes, 1000 ms
			// × 60 × 15 = 900000 ms before now, and 75 is passed as the first argument.
			Location location=locationFinder.getLastBestLocation(75, System.currentTimeMillis()-1000l*60*15);
			
			if (location!=null){
				locationFound(location);
			} else { // If no location, then see if we have any saved zip codes we can fall back on
				// Only the newest history entry is searched; an empty history sends the user to
				// the location panel to type one.
				List<String> zipcodes = new LifePicsPreferences(this).getLocationEntryHistory();
				if (zipcodes.size()>0){
					checkForStoresNearZipcode(zipcodes.get(0));
				} else {
					showChangeLocationsFragment();
				}
			}
        } else{
			// Older platforms get the legacy finder; the rest of this branch follows the same
			// steps as the one above.
			locationFinder=new LegacyLastLocationFinder(this);
			locationFinder.setChangedLocationListener(mLocationListener);
			mLocationListener = new MyLocationListener();
			locationFinder.setChangedLocationListener(mLocationListener);
			
		    
			Location location=locationFinder.getLastBestLocation(75, System.currentTimeMillis()-1000l*60*15);
			
			
			if (location!=null){
				locationFound(location);
			} else {
				List<String> zipcodes = new LifePicsPreferences(this).getLocationEntryHistory();
				if (zipcodes.size()>0){
					checkForStoresNearZipcode(zipcodes.get(0));
				} else {
					showChangeLocationsFragment();
				}
			}
        }
		
	}
	
	/**
	 * Only onLocationChanged acts: a null fix is ignored and any other goes to locationFound,
	 * which stops further updates.
	 */
	private class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
        	if (location==null)
        		return;
        	locationFound(location);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {

        }

        public void onProviderDisabled(String provider) {
    
        }
    }
	
	/**
	 * The first usable fix cancels further location updates and searches near it.
	 */
	private void locationFound(Location location) {
		
		if (location != null) {
			
			if (mLocationListener != null) {
				locationFinder.cancel();
				
			}
			
			if (location != null) {
				// Saved app-wide before the search so other screens can read the user position.
				MainApplication.setCurrentUserLocation(location);
				
				String lat = String.valueOf(location.getLatitude());
				String lon = String.valueOf(location.getLongitude());
				// Coordinates go as decimal strings with longitude before latitude; radius and
				// result count come from string resources, and the merchant id is sent only when
				// the app restricts stores by merchant, otherwise null. A count resource that is
				// not a number makes parseInt throw NumberFormatException.
				MainApplication.getLifePicsWebService().getStoresFromLatLon(MainApplication.getAppPreferences().getDeveloperKey(), lon, lat, 
						getString(ResourceUtils.getString(this, "lp_store_search_radius")),
						(MainApplication.getUseMerchantIdForStores() ? MainApplication.getMerchantID(): null), true, null, 
						(getString(ResourceUtils.getString(this, 
								"lp_returned_store_number")) != null ? Integer.parseInt(getString(ResourceUtils.getString(this, 
								"lp_returned_store_number"))) : null), 
						MainApplication.getAppPreferences().getMerchantGroupKey(), false, true, null, new LifePicsWebServiceResponse() {
	
					@Override
					public void resultHandler(boolean isSuccess, Object response, com.calriria.lifepics.webservices.entities.Error error, String message) {
						// The response is cast to a list of LocationInfo; if the call fails or
						// every returned store is banned, a one-button dialog opens the location
						// panel when dismissed.
						if (isSuccess) {
							List<LocationInfo> returnedStores = (List<LocationInfo>)response;
							List<Store> stores = new ArrayList<Store>();
							
							for (LocationInfo s : returnedStores) {
								if (!MainApplication.isStoreBanned(s)) {
									Store store = new Store(s);
									stores.add(store);
								}
							}
							
							if (stores != null && stores.size() > 0) {
								// Must be stored before fetching products, since
								// getProductsForStores reads the stores back from MainApplication.
								MainApplication.setNearbyStores(stores);
								getProductsForStores();
							} 
							else {
								Dialogs.showStandardDialog1ButtonNoTitle("No stores were found near your location.  Please select a zip code to find stores", "OK", PickupLocationsNoMapActivity.this, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										showChangeLocationsFragment();
										
									}
								});
							}
							
							
						} 
						else {
							Dialogs.showStandardDialog1ButtonNoTitle("No stores were found near your location.  Please select a zip code to find stores", "OK", PickupLocationsNoMapActivity.this, new DialogInterface.OnClickListener() {
								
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
			if (zipcodes.size()>0){
				checkForStoresNearZipcode(zipcodes.get(0));
			} else {
				showChangeLocationsFragment();
			}
        }   
	}
	
	private void setCenter(String zip) {
	}
	
	/**
	 * Same pipeline as the location search, but the merchant id is always sent, the list shows
	 * progress first, and a failure or empty result just re-pushes the empty list instead of
	 * showing a dialog.
	 */
	public void checkForStoresNearZipcode(final String zipcode){
		if (mChangeLocationsFragment.isVisible()){
			hideChangeLocationsFragment();
		}
		mSatisfyingStores.clear();
		setStores(mSatisfyingStores);
		mPickLocationsFragment.showProgress();
		MainApplication.getLifePicsWebService().getStoresFromZip(MainApplication.getAppPreferences().getDeveloperKey(), zipcode, getString(ResourceUtils.getString(this, 
				"lp_store_search_radius")), MainApplication.getMerchantID(), false, null, 
						(getString(ResourceUtils.getString(this, "lp_returned_store_number")) != null ? Integer.parseInt(getString(ResourceUtils.getString(this, 
								"lp_returned_store_number"))) : null), null, false, true, null, new LifePicsWebServiceResponse() {
	
			@Override
			public void resultHandler(boolean isSuccess, Object response, com.calriria.lifepics.webservices.entities.Error error, String message) {
				if (isSuccess) {
					List<LocationInfo> returnedStores = (List<LocationInfo>)response;
					List<Store> stores = new ArrayList<Store>();
					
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
						// Returning here skips the empty re-push below, since getProductsForStores
						// now fills the list.
						return;
					}
				}
				// Reached on failure or when no unbanned store came back, so the fragment receives
				// the still-empty list again.
				setStores(mSatisfyingStores);
			}
				
		});
	}
	
	/**
	 * Stores with products already loaded are checked at once; the others are checked inside their
	 * request callback, so the satisfying list follows response order. A failed product request
	 * leaves that store unchecked and absent from the list.
	 */
	private void getProductsForStores(){
		
		mSatisfyingStores.clear();
		Collection<Store> stores = MainApplication.getNearbyStores();
		if (stores != null && stores.size() > 0){
			for (final Store iStore : stores){
				// Fetch products only if the store has none loaded yet
				if (iStore.getProducts()==null || iStore.getProducts().isEmpty()) {
					MainApplication.getLifePicsWebService().getProducts(MainApplication.getAppPreferences().getDeveloperKey(), 
							Integer.toString(iStore.getMerchantId()), iStore.getLocationId(), null, new LifePicsWebServiceResponse() {
	
						@Override
						public void resultHandler(boolean isSuccess, Object response, com.calriria.lifepics.webservices.entities.Error error, String message) {
							if (isSuccess) {
								List<ProductInfo> productlist = (List<ProductInfo>)response;
								List<Product> products = new ArrayList<Product>();
								
								for (ProductInfo pi : productlist) {
									Product p = new Product(pi);
									products.add(p);
									
								}
								// Kept on the Store so checkSatisfyingStore and any later pass can
								// read it without another request.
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
	 * A store satisfies when each cart item matches at least one of its products offering that
	 * item's finish. Once an item fails, isSatisfied stays false and later items are skipped.
	 * Example: a cart holding a matte item whose only matching product here is glossy fails on
	 * that item. An empty cart satisfies every store, and an item whose finish is neither matte
	 * nor glossy never matches.
	 */
	private void checkSatisfyingStore(Store store){
		boolean isSatisfied = true;
		for (CartItem iCartItem : MainApplication.getShoppingCart().getCart().getCartItems()){

			if (isSatisfied){
				isSatisfied=false;
				for (com.calriria.lifepics.model.purchases.Product iProduct : store.getProducts()){
					if (iCartItem.getProduct().matches(iProduct)){
						if (iCartItem.getFinish()==CartItem.CartItemFinish.CART_ITEM_FINISH_MATTE && iProduct.isHasMatteFinish()){
							isSatisfied=true;
							break;
						} else if (iCartItem.getFinish()==CartItem.CartItemFinish.CART_ITEM_FINISH_GLOSSY && iProduct.isHasGlossyFinish()){
							isSatisfied=true;
							break;
						}
					}
				}
			}
			
			
		}
		
		if (isSatisfied){
			if (MainApplication.isDebug()){
				Log.d("LP","Store " +store.getMerchantName() + " id=" + store.getLocationId() + " satisfies");
			}
			mSatisfyingStores.add(store);
			
		} else {
			if (MainApplication.isDebug()){
				Log.d("LP","Store " +store.getMerchantName() + " id=" + store.getLocationId() + " does not satisfy");
			}
		}
		// Pushed after every check, pass or fail, so the list refreshes as each store's result
		// comes in.
		setStores(mSatisfyingStores);
	}
	
	/**
	 * The application copy is always updated; the fragment is updated only once its view exists.
	 */
	private void setStores(List<Store> stores){
		MainApplication.setSatisfyingStores(stores);
		if (mPickLocationsFragment.getView() != null){
			mPickLocationsFragment.setStores(stores);
		}
	}
	
	/**
	 * Selects an action bar navigation item by index, which matters only when the bar uses tab or
	 * list navigation.
	 */
	public void setTab (int position) {
		actionBar.setSelectedNavigationItem(position);
	}

}

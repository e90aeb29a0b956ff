/*
 * Drives the cart screen: it hosts a CartFragment, looks for nearby stores that can print
 * everything in the shopping cart, and, for ship-to-home, rebuilds the cart on the web service.
 * Store search runs location lookup, then locationFound, a store query, getProductsForStores and
 * checkSatisfyingStore, and finally setStores publishes the result to MainApplication and the
 * fragment. Cart assembly runs clearCart, assembleCart (fetch, shrink and upload each image),
 * addItemsToCart, and then getCart. Each stage moves on from an asynchronous web-service callback,
 * and each fan-out of calls counts its callbacks in a local list to know when all have returned.
 * The fragment must be in place, which onCreate makes sure of, before onStart drives any of this.
 */
package com.calriria.lifepics.cart;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.model.purchases.CartItem;
import com.calriria.lifepics.model.purchases.Product;
import com.calriria.lifepics.model.purchases.Store;
import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.model.sources.ImageSourceFactory;
import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.order.OrderActivity;
import com.calriria.lifepics.utils.AlertUtils;
import com.calriria.lifepics.utils.Dialogs;
import com.calriria.lifepics.utils.ILastLocationFinder;
import com.calriria.lifepics.utils.ImageUtils;
import com.calriria.lifepics.utils.LastLocationFinder;
import com.calriria.lifepics.utils.LegacyLastLocationFinder;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.utils.WorkflowUtils;
import com.calriria.lifepics.webservices.LifePicsWebServiceResponse;
import com.calriria.lifepics.webservices.data.Cart;
import com.calriria.lifepics.webservices.data.CartAttribute;
import com.calriria.lifepics.webservices.data.CartItemInfo;
import com.calriria.lifepics.webservices.data.ImageInfo;
import com.calriria.lifepics.webservices.data.LocationInfo;
import com.calriria.lifepics.webservices.data.ProductInfo;
import com.calriria.lifepics.webservices.entities.Error;
import com.calriria.lifepics.webservices.entities.ProductAttribute;

import java.util.ArrayList;
import java.util.List;

public class CartActivity extends ActionBarActivity {

	/**
	 * Boolean intent extra read in onCreate; when it is absent, mBackActionIsACancelFlow defaults
	 * to false.
	 */
	public static final String EXTRA_NATURAL_ORDER_FLOW = "EXTRA_NATURAL_ORDER_FLOW";
	private android.support.v7.app.ActionBar actionBar;
	private CartFragment mCartFragment;

	/** Determine what state to reset the workflow to if the back button is pressed. */
	private boolean mBackActionIsACancelFlow;
	/**
	 * Reused across searches: getProductsForStores clears it, and checkSatisfyingStore appends to
	 * it and republishes it after every store it checks.
	 */
	private List<Store> mSatisfyingStores;
	/**
	 * Set once a fix is used; onStart skips a new store search when it is non-null, so stores are
	 * looked up at most once per activity instance.
	 */
	private Location lastLocation = null;
	private LocationListener mLocationListener;
	/**
	 * Built in checkForStoresNearby; onStop and locationFound only cancel it when
	 * mLocationListener is non-null, which guards against it never having been created.
	 */
	private ILastLocationFinder locationFinder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// check if we need to guide the user to the next step of the order workflow or
		// if they are just cancelling out of this screen and returning to where they came
		// from.
		final Intent intent = getIntent();
		mBackActionIsACancelFlow = intent.getBooleanExtra(EXTRA_NATURAL_ORDER_FLOW, false);

		// set the action bar title
		actionBar = getSupportActionBar();
		actionBar.setTitle("Cart");
		
        // The layout is looked up by name through ResourceUtils rather than by a generated R id,
        // and must be set before configureView searches it for the fragment container.
        setContentView(ResourceUtils.getLayout(this, "lp_activity_cart"));
		// allow the action bar to have a back button
		actionBar.setHomeButtonEnabled(true);
		// Created before configureView so the list exists before any store callback can add to it.
		mSatisfyingStores = new ArrayList<Store>();
		configureView();
	}
	
	/**
	 * Configure the main content view of this activity. If there happens to be an exist fragment,
	 * use it, otherwise create one and populate the activity with this fragment.
	 */
	private void configureView() {
		FragmentManager fm = getSupportFragmentManager();
		
		// After a configuration change the FragmentManager has already restored the fragment, so
		// it is reused here instead of being added a second time.
		if (fm.findFragmentById(ResourceUtils.getId(this, "lp_fragment_children")) == null) {
			mCartFragment = CartFragment.createFragment();
			fm.beginTransaction().add(ResourceUtils.getId(this, "lp_fragment_children"), mCartFragment).commit();
		} else {
			mCartFragment = (CartFragment) fm.findFragmentById(ResourceUtils.getId(this, "lp_fragment_children"));
		}
	}
	

	@Override
	public void onStart() {
		super.onStart();
		// With an empty cart there is nothing to price or ship, so both the delivery and locations
		// sections are hidden and no network work starts.
		if (MainApplication.getShoppingCart().getCart().getCartItems().size() == 0) {
		 	mCartFragment.hideDeliveryLayout(true);	
		 	mCartFragment.hideLocationsLayout(true);	
		} else {

			// find stores
			if (MainApplication.isFindStores()) {
				// A location has already been handled in this activity, so the search is not
				// repeated; this return also skips the ship-to-home handling below.
				if (lastLocation != null)
					return;
				if (MainApplication.getShoppingCart().getCart().getCartItems().size() > 0) {
					mCartFragment.hideLocationsLayout(false);
					checkForStoresNearby();
				} else {

					mCartFragment.hideLocationsLayout(true);
				}
			}

			if (MainApplication.isShipToHome()) {
				// Ship-to-home needs a non-empty merchant ID; the cart is rebuilt on the server
				// only when one is set, and otherwise the delivery section stays hidden.
				if (MainApplication.getAppPreferences().getMerchantID() != null && !MainApplication.getAppPreferences().getMerchantID().isEmpty()) {
					mCartFragment.hideDeliveryLayout(false);
					mCartFragment.assemblingCart(false,true);
					// Starts the server-side rebuild of the cart: empty it, re-upload the images,
					// re-add the items, then fetch the totals.
					clearCart();
				} else {
					mCartFragment.hideDeliveryLayout(true);
				}
			} else {
				mCartFragment.hideDeliveryLayout(true);
			}
		}
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// A non-null listener means checkForStoresNearby created the finder, so the pending
		// location request can be cancelled while the screen is not visible.
		if (mLocationListener != null) {
			locationFinder.cancel();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(ResourceUtils.getMenu(this, "lp_cart_menu"), menu);

		// Index 0 assumes the first item in lp_cart_menu is the cancel action; its icon is
		// replaced by ic_x tinted with the primary color.
		MenuItem mi = menu.getItem(0);
		
		Bitmap bm = ImageUtils.getBitmapWithPrimaryTint(this, ResourceUtils.getDrawable(this, "ic_x"));
		Drawable d = new BitmapDrawable(getResources(), bm);
		mi.setIcon(d);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ResourceUtils.getId(this, "lp_action_cancel")) {
			
			int titleId = ResourceUtils.getString(this, "lp_cancel_are_you_sure_title");
			int messageId = ResourceUtils.getString(this, "lp_cancel_are_you_sure_message");
			
			// Confirmation is asked only when the cart holds items; an empty cart cancels the
			// photo order at once.
			if (MainApplication.getShoppingCart().getCart().getCartItems().size() > 0)
			{
				AlertUtils.showYesNoAlert(
						this,
						titleId,
						messageId, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only the positive button cancels the order; any other button
								// just dismisses the dialog.
								if (which == DialogInterface.BUTTON_POSITIVE) {
									
									WorkflowUtils.cancelPhotoOrder(CartActivity.this);
								}
							}
						}
				);
			} else {
				WorkflowUtils.cancelPhotoOrder(this);
			}
			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	
	private void checkForStoresNearby() {
		// The store search is skipped when the cart exists but has no items;
		// searchingForStores(false) clears the fragment's searching state.
		if (MainApplication.getShoppingCart().getCart() != null && MainApplication.getShoppingCart().getCart().getCartItems().isEmpty())
		{
			mCartFragment.searchingForStores(false);
		}else {
			mCartFragment.searchingForStores(true);
			// Devices that support Gingerbread use LastLocationFinder and older ones use
			// LegacyLastLocationFinder; both branches register MyLocationListener for later
			// updates.
			if(MainApplication.SUPPORTS_GINGERBREAD)
			{				  
				 locationFinder = new LastLocationFinder(this);	
				 mLocationListener = new MyLocationListener();
				 locationFinder.setChangedLocationListener(mLocationListener);
				 // The cutoff is the current time minus 15 × 60000 ms, which is 900,000 ms or 15
				 // minutes. A cached fix that is returned here is used at once through
				 // locationFound.
				 Location l = locationFinder.getLastBestLocation(75, System.currentTimeMillis()-15*60000);
				 if(l != null) {
					 locationFound(l);
				 }
			}
			else {
				locationFinder = new LegacyLastLocationFinder(this);
				locationFinder.setChangedLocationListener(mLocationListener);
				 mLocationListener = new MyLocationListener();
				 locationFinder.setChangedLocationListener(mLocationListener);
				// try to get the 'best' location selected from all providers
				 Location location = locationFinder.getLastBestLocation(75, System.currentTimeMillis()-15*60000);
				 if(location != null) {
					 locationFound(location);
				 }
			}
			 // After 20000 ms (20 s), locationFound(null) runs. With no known user location this
			 // ends the fragment's loading state, so a device that never reports a fix does not
			 // wait forever.
			 Handler handler = new Handler();
	            handler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	locationFound(null);
	            }
	        }, 20000L);
		}

	}
	
	/**
	 * Handles a fix, or the null from the timeout. With a location, it cancels further updates,
	 * records the fix, and queries the store service around it. With null, it only marks loading
	 * complete when no user location was ever stored.
	 */
	private void locationFound(Location location) {
		if(mLocationListener != null)
		{
			locationFinder.cancel();
		}	
		if(location != null) {
			lastLocation = location;
			if(MainApplication.isDebug())
				Log.d("LP", "get stores");

			// distanceTo returns meters, so 10000 means the new fix is over 10 km from the last
			// stored one. Example: a stored fix 12 km away with 3 cached stores re-checks those 3
			// stores right away, before the fresh search below replies.
			if (MainApplication.getCurrentUserLocation() != null &&
					location.distanceTo(MainApplication.getCurrentUserLocation()) > 10000 &&
					MainApplication.getNearbyStores() != null && !MainApplication.getNearbyStores().isEmpty()) {

				List<Store> stores = new ArrayList<Store>();
				for (Store s : MainApplication.getNearbyStores()) {

					stores.add(s);
				}
				getProductsForStores(stores);
			}

			// set the user current location
			MainApplication.setCurrentUserLocation(location);
			String lat =String.valueOf(location.getLatitude());
			String lon =String.valueOf(location.getLongitude());         
			// Longitude is passed before latitude. The search radius and the maximum number of
			// stores come from string resources, and the number string is parsed with
			// Integer.parseInt, which throws NumberFormatException if it is not numeric.
			MainApplication.getLifePicsWebService().
			getStoresFromLatLon(
					MainApplication.getAppPreferences().getDeveloperKey(), 
					lon, 
					lat, 
					this.getString(ResourceUtils.getString(this, "lp_store_search_radius")), 
					MainApplication.getUseMerchantIdForStores() ? MainApplication.getMerchantID() : null, 
					true, 
					null, 
					this
					.getString(ResourceUtils.getString(this, "lp_returned_store_number")) != null ? Integer
							.parseInt(this
									.getString(ResourceUtils.getString(this, "lp_returned_store_number")))
									: null, MainApplication.getAppPreferences().getMerchantGroupKey(), false, false, 1, new LifePicsWebServiceResponse() {

										@Override
										public void resultHandler(boolean isSuccess, Object response, Error error, String message) {
											if(isSuccess)
											{

												// The response is cast without a check, so the
												// service must deliver a List of LocationInfo on
												// success.
												List<LocationInfo> returnedStores = (List<LocationInfo>)response;
												if(MainApplication.isDebug())
													Log.d("LP", "Found "+returnedStores.size()+" stores");

												List<Store> stores = new ArrayList<Store>();
												for (LocationInfo s : returnedStores) {

													// check for banned stores
													if (!MainApplication.isStoreBanned(s))
													{
														Store store = new Store(s);
														stores.add(store);
													}
												}
												if(MainApplication.isDebug())
													Log.d("LP", "Found "+stores.size()+" non banned stores");
												

												if(stores != null && stores.size() > 0 )
												{
														// set the stores so the search doesn't have to get called from main menu.
													MainApplication.setNearbyStores(stores);
													getProductsForStores(stores);
												}
												else {
													if(MainApplication.isDebug())
														Log.d("LP", "complete 1");
													// No store survived the filter, so loading is ended
													// without publishing any satisfying stores.
													mCartFragment.storeLoadComplete();
												}

											} else {
												// On failure, loading is ended first and then a
												// one-button dialog is shown; its click handler does
												// nothing beyond closing.
												mCartFragment.storeLoadComplete();
												Dialogs.showStandardDialog1ButtonNoTitle(
														"There was a problem locating stores near you.",
														"OK", 
														CartActivity.this, 
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
															}
														});
											}

										}});

		} else if (MainApplication.getCurrentUserLocation() == null) {
			if(MainApplication.isDebug())
				Log.d("LP", "Location == null");
			if(mCartFragment.isAdded())
				mCartFragment.storeLoadComplete();
		}
	}
	
	  /**
	   * Clears the previous results, then checks every store. Stores that already hold products
	   * are checked at once; the others first fetch their product list, and the check runs in that
	   * callback, so results can arrive in any order.
	   */
	  private void getProductsForStores(final List<Store> stores) {
		   
	    	mSatisfyingStores.clear();
	    	if(MainApplication.isDebug())
	    		Log.d("LP", "Getting products for "+stores.size()+" stores");
			if (stores != null && stores.size() > 0) {
				for (final Store iStore : stores) {
	    			if(MainApplication.isDebug())
	    				Log.d("LP", "Getting product for store "+iStore.getMerchantName());

					if(iStore.getProducts() == null || iStore.getProducts().isEmpty())
					{	
						MainApplication.getLifePicsWebService().getProducts(MainApplication.getAppPreferences().getDeveloperKey(), Integer.toString(iStore.getMerchantId()), iStore.getLocationId(), 1,new LifePicsWebServiceResponse() {
						
							@Override
							public void resultHandler(boolean isSuccess, Object response, Error error,String message) {
								if(isSuccess)
								{	
									// Each ProductInfo is wrapped as a Product and stored on the
									// Store, so a later search finds the products cached and skips
									// this request.
									List<ProductInfo> productList = (List<ProductInfo>) response;
									List<Product> products = new ArrayList<Product>();
									for (ProductInfo pi : productList) {

										Product p = new Product(pi);
										products.add(p);
									}
									iStore.setProducts(products);
									checkSatisfyingStore(iStore);
								}	
								
							}});
					} 
					else {
						checkSatisfyingStore(iStore);
					}
				}
			}	
	    }
		
		/** Check to see if the current store has all of the sizes and finishes that the user wants.
		 *  If they do, add it to the satisfied store list.
		 **/
		private void checkSatisfyingStore(Store iStore) {
	    	
	    	// Starts as true, so a cart with no items counts any store as satisfying.
	    	boolean isSatisfied = true;
	    	
			for (CartItem iCartItem : MainApplication.getShoppingCart().getCart().getCartItems()) {
	    		
	    		// Once one cart item fails, later items are skipped and the store stays
	    		// unsatisfied. Example: a cart with a glossy 4x6 and a matte 5x7, checked against
	    		// a store whose only match is a glossy 4x6, passes the first item, fails the
	    		// second, and the store is not added.
	    		if (isSatisfied) {
	    			isSatisfied = false;
	    		
	    			for (Product p : iStore.getProducts()) {
	    				// A product must match the cart item's product and also offer the
	    				// requested finish; a matching product without that finish keeps searching
	    				// the store's other products.
	    				if (iCartItem.getProduct().matches(p)) {
	    					if(MainApplication.isDebug()) 
		    					Log.d("LP", "cart item finish = " + iCartItem.getFinish().name());
	    					if (iCartItem.getFinish() == CartItem.CartItemFinish.CART_ITEM_FINISH_MATTE && p.isHasMatteFinish() == true) {
	    						isSatisfied = true;
	    						break;
	    					}
		    				else if (iCartItem.getFinish() == CartItem.CartItemFinish.CART_ITEM_FINISH_GLOSSY && p.isHasGlossyFinish()) {
	    						isSatisfied = true;
	    						break;
	    					}
	    				}
	    			}
	    		}
		    }
			
			if (isSatisfied) {
				if(MainApplication.isDebug()) 
					Log.d("LP", "Store "+iStore.getMerchantName() +" id="+iStore.getLocationId()+" satisfies");
				mSatisfyingStores.add(iStore);
			}
			else
			{
				if(MainApplication.isDebug()) 
					Log.d("LP", "Store "+iStore.getMerchantName() +" id="+iStore.getLocationId()+" does not satisfy");
			}
			// Called after every store check, so MainApplication and the fragment receive a
			// growing list as each store's result comes in.
			setStores(mSatisfyingStores);
		}
		
		/**
		 * Called when store load process completes. The resulting store array
		 * consumed as the list of stores that supports the cart size and
		 * finishes as well as being with in range.
		 */
		synchronized private void setStores(List<Store> satisfyingStores) {
			if(MainApplication.isDebug())
			Log.d("LP", "set stores ");

			MainApplication.setSatisfyingStores(satisfyingStores);
			mCartFragment.searchingForStores(false);
			mCartFragment.storeLoadComplete();
		}

	
	/**
	 * Takes the first non-null update, stops further updates through the finder, and sends the fix
	 * through the same path as a cached fix.
	 */
	private class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {  
            if(location == null) return;
            
            locationFinder.cancel();
           
            lastLocation = location;
            locationFound(location);
        }
        
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
        
        @Override
        public void onProviderEnabled(String provider) {
        }
        
        @Override
        public void onProviderDisabled(String provider) {
        }
        
    }

	/**
	 * Puts the fragment into its assembling state, then empties the server cart when a cart ID is
	 * known and rebuilds it. The result of emptyCart is ignored, so assembleCart runs even if
	 * emptying failed.
	 */
	private void clearCart()
	{
		if (MainApplication.getShoppingCart().getCart() != null && MainApplication.getShoppingCart().getCart().getCartItems().isEmpty())
		{
			// An existing but empty local cart has nothing to upload, so assembling ends at once
			// with (false,false).
			mCartFragment.assemblingCart(false,false);
		}else
		{
			mCartFragment.assemblingCart(true,false);
			if (MainApplication.getCart() != null && MainApplication.getCart().getCartID()!=null) {
				
				MainApplication.getLifePicsWebService().emptyCart(
						MainApplication.getAppPreferences().getDeveloperKey(), 
						MainApplication.getCart().getCartID(), 
						new LifePicsWebServiceResponse() {
		
							@Override
							public void resultHandler(boolean isSuccess,
									Object response, Error error,
									String message) {						
										assembleCart();									
								
							}});
			} else {
				assembleCart();
			}
		}
	}
	
	/**
	 * First binds each cart item to the matching entry in MainApplication.getProducts(), so later
	 * steps use that product's ID and attributes. Then, for every image, it fetches the full
	 * picture, scales it, and uploads it. imgCheck collects one URL per finished upload, and when
	 * its size equals the number of images, addItemsToCart runs once.
	 */
	public void assembleCart() {
		

		final List<CartItem> cartItems = MainApplication.getShoppingCart().getCart().getCartItems();

		// assemble a list of all of the images from all of the items in the cart
		final List<SourceImage> images = new ArrayList<SourceImage>();

		for (CartItem cartItem : cartItems) {

			for (Product p : MainApplication.getProducts())
			{
				if (cartItem.getProduct().matches(p))
				{
					cartItem.setProduct(p);
					if(MainApplication.isDebug()) 
						Log.d("LP", "Product ID="+p.getProductId());

					break;
				}
			}
			// Images from all items are gathered into one flat list, so the completion count
			// covers the whole cart, not a single item.
			images.addAll(cartItem.getImages());	
		}
		
		final List<String> imgCheck = new ArrayList<String>();
		
		if(MainApplication.isDebug()) 
			Log.d("LP", "Adding images "+images.size());

		for (final SourceImage img : images) {

			try {
				if(MainApplication.isDebug()) 
					Log.d("LP", "Starting create bitmap.");

				// Each image is fetched by the source type it came from; the factory chooses the
				// ImageSource implementation.
				ImageSource source = ImageSourceFactory
						.getInstance().getImageSourceForSource(this,
								img.getImageSourceType());
				
				if(MainApplication.isDebug()) 
					Log.d("LP", "Starting fetch on " + img.getFullUrl());

				source.fetchFullImageForImage(CartActivity.this, img, new ImageSource.ImageSourceImageListener() {

					@Override
					public void didComplete(SourceImage image, Drawable drawable,
							Exception ex) {

						if(MainApplication.isDebug()) 
							Log.d("LP", "finished fetch on " + image.getFullUrl());
						// A failed fetch ends the assembling state and returns before upload, so
						// this image is never added to imgCheck.
						if (drawable == null) {
							mCartFragment.assemblingCart(false,false);
							return;
						}

						// The cast assumes every ImageSource returns a BitmapDrawable.
						Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

						if (bitmap != null) {
							// convert the bitmap to a new size for the web service
							// upload.
							int width = (int) (bitmap.getWidth() * .1);
							// Both sides are scaled to a tenth and truncated by the int cast.
							// Example: a 4000×3000 bitmap becomes 400×300.
							int height = (int) (bitmap.getHeight() * .1);
							bitmap = Bitmap
									.createScaledBitmap(bitmap, width,
											height, false);
						}

						// kick off upload
						MainApplication.getLifePicsWebService().uploadImage(
								MainApplication.getAppPreferences()
								.getDeveloperKey(),
								MainApplication.getAppPreferences()
								.getUserID(),
								MainApplication.getAppPreferences()
								.getPartnerSourceID(),
								MainApplication.getAppPreferences()
								.getMerchantID(), "", bitmap, new LifePicsWebServiceResponse() {

									@Override
									public void resultHandler(
											boolean isSuccess,
											Object response, Error error,
											String message) {
										if(MainApplication.isDebug()) 
											Log.d("LP", "finished image upload.");
										// Only a successful upload attaches the ImageInfo. A
										// failed image is still counted below, and addItemsToCart
										// later skips it because it has no image ID.
										if (isSuccess) {

											ImageInfo info = (ImageInfo) response;
											img.setImageInfo(info);
											if(MainApplication.isDebug()) 
												Log.d("LP", "finished upload on " + img.getFullUrl());
										} else {
											if(MainApplication.isDebug()) 
												Log.d("LP", "failed upload on " + img.getFullUrl());

										}
										if(MainApplication.isDebug()) 
											Log.d("LP", "removing image from iterator ");
										imgCheck.add(img.getFullUrl());
										// The completion test compares counts, so it only fires
										// when every image has reached this callback.
										if(imgCheck.size() == images.size())
											addItemsToCart(cartItems);
										
									}});
					}
				});
			} catch (Exception e) {
				// An error while setting up one image ends the assembling state; the loop still
				// goes on to the remaining images.
				if(MainApplication.isDebug()) 
				Log.e("LP", "Exception", e);
				mCartFragment.assemblingCart(false,false);
			}
		}
			
	}
	
	/**
	 * Sends one addItemToCart request per cart item. itemCheck counts the replies, success or
	 * failure, and when all have arrived the server cart is fetched, stored in MainApplication,
	 * and its totals are passed to the fragment.
	 */
	private void addItemsToCart(final List<CartItem> cartItems)
	{
		
		if(MainApplication.isDebug()) 
			Log.d("LP", "Adding items "+cartItems.size());

		final List<String> itemCheck = new ArrayList<String>();
		for (final CartItem cartItem : cartItems) {

			// get the image ID's
			final List<String> images = new ArrayList<String>();
			// Only images that uploaded successfully carry ImageInfo, so only their server IDs are
			// sent with the item.
			for (SourceImage i : cartItem.getImages()) {
				if (i.getImageInfo() != null) {
					images.add(i.getImageInfo().getImageID());
				}
			}

			// get the finish attribute
			String finish = "";
			int attributeId = 0;

			if (cartItem.getFinish().equals(CartItem.CartItemFinish.CART_ITEM_FINISH_GLOSSY)) {
				if(cartItem.getProduct() != null && cartItem.getProduct().getAttributes() != null){
					for (ProductAttribute attr :cartItem.getProduct().getAttributes() ) {
						if(attr.getmValue().equals("Glossy")){
							finish = attr.getmValue();
							attributeId = attr.getmId();
							break;
						}
					}
				}
				else
				{	
					// With no product or no attribute list, fixed fallbacks are used: Glossy with
					// ID 1 here, and Matte with ID 2 below.
					finish = "Glossy";
					attributeId = 1;
				}
				
			} else if (cartItem.getFinish().equals(CartItem.CartItemFinish.CART_ITEM_FINISH_MATTE)) {
				if(cartItem.getProduct() != null && cartItem.getProduct().getAttributes() != null){
					for (ProductAttribute attr :cartItem.getProduct().getAttributes() ) {
						if(attr.getmValue().equals("Matte")){
							finish = attr.getmValue();
							attributeId = attr.getmId();
							break;
						}
					}
				}
				else
				{	
					finish = "Matte";
					attributeId = 2;
				}	
			}

			// The finish is sent as a single attribute named Finish, with a price of 0.0.
			CartAttribute cartAttribute = new CartAttribute(attributeId,
					"Finish", finish, 0.0);

			List<CartAttribute> attributes = new ArrayList<CartAttribute>();
			attributes.add(cartAttribute);

			// prepare the cart item info for web service
			final CartItemInfo item = new CartItemInfo(
					MainApplication.getMerchantID(),
					null,
					Integer.toString(cartItem.getProduct().getProductId()),
					cartItem.getQuantity(),
					false,
					false,
					images, attributes);

			MainApplication.getLifePicsWebService().addItemToCart(
					MainApplication.getAppPreferences().getDeveloperKey(),
					MainApplication.getAppPreferences().getUserID(), item,
					new LifePicsWebServiceResponse() {

						@Override
						public void resultHandler(boolean isSuccess, Object response, Error error, String message) {
							
							if (isSuccess) {
								if(MainApplication.isDebug()) 
									Log.d("LP", response.toString());
								
							} 
							
							if(MainApplication.isDebug()) 
								Log.d("LP", "removing item from iterator ");	
							itemCheck.add("item");
							// Replies can arrive in any order; the cart is fetched only when the
							// number of replies equals the number of items.
							if(itemCheck.size() == cartItems.size())
							{
								if(MainApplication.isDebug()) 
									Log.d("LP", "Getting cart.");
								MainApplication.getLifePicsWebService().getCart(MainApplication.getAppPreferences().getDeveloperKey(), MainApplication.getAppPreferences().getUserID(), MainApplication.getMerchantID(), new LifePicsWebServiceResponse() {
									
									@Override
									public void resultHandler(boolean isSuccess, Object response,
											Error error, String message) {
										if (isSuccess) {
											// The fetched Cart replaces MainApplication's cart
											// before assembleCartComplete reads its totals back
											// from there.
											MainApplication.setCart((Cart)response);
											mCartFragment.assemblingCart(false,true);
											mCartFragment.assembleCartComplete(MainApplication.getCart().getCartTotals());
										}
										else
										{
											if(MainApplication.isDebug()) 
												Log.d("LP", "Getting cart.");
											mCartFragment.assemblingCart(false,false);
										}
											
									}	});	
								
							}							}});
			
			}
	}
	

	/**
	 * Override the default back behavior to close this screen and open the
	 * order screen.
	 */
	@Override
	public void onBackPressed() {
		// Back always closes this screen and opens OrderActivity; mBackActionIsACancelFlow is not
		// consulted here.
		finish();
		Intent intent = new Intent(this, OrderActivity.class);
		startActivity(intent);
	}

}

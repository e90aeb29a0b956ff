/*
 * Holds process-wide state for a photo-print ordering flow: configuration flags read from
 * resources at startup, cached store lists, the product catalogue, the server cart, addresses,
 * payment and shipping choices. onCreate must run before any static helper that touches mService
 * or mAppPreferences, such as loadProducts, loadCart or the merchant-ID accessors. loadProducts
 * fills mProductInfo, and populateShoppingCart depends on it when it turns a server Cart into
 * CartItems. Those CartItems are appended to the ShoppingCart that loadShoppingCart restores from
 * a private file and that saveShoppingCart writes back.
 */
package com.calriria.lifepics;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import com.calriria.lifepics.lp.LifePicsResponse;
import com.calriria.lifepics.model.purchases.CartItem;
import com.calriria.lifepics.model.purchases.Product;
import com.calriria.lifepics.model.purchases.ShoppingCart;
import com.calriria.lifepics.model.purchases.Store;
import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.webservices.LifePicsWebService;
import com.calriria.lifepics.webservices.LifePicsWebServiceResponse;
import com.calriria.lifepics.webservices.data.AccountInfo;
import com.calriria.lifepics.webservices.data.Cart;
import com.calriria.lifepics.webservices.data.CartAttribute;
import com.calriria.lifepics.webservices.data.CartDetails;
import com.calriria.lifepics.webservices.data.CartInfo;
import com.calriria.lifepics.webservices.data.ImageInfo;
import com.calriria.lifepics.webservices.data.LocationInfo;
import com.calriria.lifepics.webservices.data.PaymentInfo;
import com.calriria.lifepics.webservices.data.ProductInfo;
import com.calriria.lifepics.webservices.data.ShippingMethod;
import com.calriria.lifepics.webservices.data.UserAddressInfo;
import com.calriria.lifepics.webservices.utils.AppPreferences;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member except onCreate and the three location-provider checks is static, so state lasts
 * for the process and is reached through the class, not an instance.
 */
public class MainApplication extends Application {
	// Cached application state
	private static Location currentUserLocation = null;
	/**
	 * loadShoppingCart assigns a new ShoppingCart before trying the file, so after onCreate this
	 * is non-null unless setShoppingCart(null) is called.
	 */
	private static ShoppingCart shoppingCart = null;
	/**
	 * Keyed by Store.getLocationId(). It stays null until setNearbyStores is first called, and
	 * getNearbyStores returns null until then.
	 */
	private static Map<Integer, Store> nearbyStores;
	/**
	 * Same layout as nearbyStores: keyed by location ID, and null until setSatisfyingStores runs.
	 */
	private static Map<Integer, Store> satisfyingStores;
	private static Store selectedStore;
	/**
	 * Holds merchant-ID strings that the isStoreBanned overloads compare against. It is created
	 * lazily by getBannedStores and addBannedStore.
	 */
	private static List<String> bannedStores;
	private static AppPreferences mAppPreferences;
	/**
	 * Loaded from preferences in onCreate; addUserAddress writes the whole list back after each
	 * addition.
	 */
	private static List<UserAddressInfo> mUserAddresses;
	private static UserAddressInfo mUserAddress;
	private static UserAddressInfo mBillingAddress;
	private static PaymentInfo mPaymentInfo;
	private static AccountInfo mAccountInfo;
	
	/**
	 * Created in onCreate; loadProducts dereferences it directly, and loadCart reaches it through
	 * getLifePicsWebService().
	 */
	private static LifePicsWebService mService;
	
	private static CartInfo mCartInfo;
	private static CartDetails mCartDetails;
	
	/**
	 * Unlike the three flags further down, these are read in onCreate with no try/catch fallback.
	 */
	private static boolean mDebug, mFindStores, mShipToHome;
	private static Cart mCart;
	/**
	 * The raw catalogue from the last loadProducts call. populateShoppingCart searches it by
	 * product ID to fill category and size data.
	 */
	private static List<ProductInfo> mProductInfo;
	private static List<Product> mProducts;
	private static List<ShippingMethod> mShippingMethods;
	private static ShippingMethod mShippingMethod;
	private static String mProductCategory;
	/**
	 * These initial values are also the fallbacks that onCreate restores when the matching
	 * resource lookup throws.
	 */
	private static boolean mUseMerchantIdForStores = true;
	private static boolean mIsTestMode = false;
	private static String mDiscountCode;
	private static String mPreferredCustomerNumber;
	private static boolean mShowDiscount = true;

	/**
	 * Preferences are set up first because later steps write into them. loadShoppingCart runs last
	 * so that mDebug is already set when its failures are logged.
	 */
	public void onCreate() {
		// Initialize app preferences
		mAppPreferences = new AppPreferences(getApplicationContext());
		// ResourceUtils resolves the resource by name to an ID, and getString then reads the
		// value.
		mAppPreferences.setDeveloperKey(getString(ResourceUtils.getString(getApplicationContext(), "lp_developer_key")));
		
		// Initialize address list
	    mUserAddresses = mAppPreferences.getAddresses();	
	    
	    // The merchant ID is optional: any exception while reading it leaves the stored merchant
	    // ID null.
	    try {
	    	mAppPreferences.setMerchantID(getString(ResourceUtils.getString(getApplicationContext(), "lp_merchant_id")));
	    } catch (Exception e) {
	    	mAppPreferences.setMerchantID(null);
	    }
        
		// Built after preferences so the service and the static accessors share one
		// AppPreferences-backed configuration.
		mService = new LifePicsWebService(getApplicationContext());
		
	    mDebug = getResources().getBoolean(ResourceUtils.getBoolean(getApplicationContext(),"lp_debug"));
	    mFindStores = getResources().getBoolean(ResourceUtils.getBoolean(getApplicationContext(), "lp_find_stores"));
	    mShipToHome = getResources().getBoolean(ResourceUtils.getBoolean(getApplicationContext(), "lp_ship_to_home"));
	    mAppPreferences.setPartnerSourceID(getString(ResourceUtils.getString(getApplicationContext(),"lp_partner_source_id")));
	    mAppPreferences.setMerchantGroupKey(getString(ResourceUtils.getString(getApplicationContext(), "lp_merchant_group_key")));
	    
	    // Each optional flag falls back to the same default as its field initializer if its lookup
	    // throws.
	    try {
	    	mUseMerchantIdForStores = getResources().getBoolean(ResourceUtils.getBoolean(getApplicationContext(), "lp_use_merchant_id_for_stores"));
	    } catch (Exception e) { mUseMerchantIdForStores = true; }
	    try {
	    	mIsTestMode = getResources().getBoolean(ResourceUtils.getBoolean(getApplicationContext(), "lp_test_mode"));
	    } catch (Exception e) { mIsTestMode = false; }
	    try {
	    	mShowDiscount = getResources().getBoolean(ResourceUtils.getBoolean(getApplicationContext(), "lp_show_discount"));
	    } catch (Exception e) { mShowDiscount = true; }
	    
	    loadShoppingCart(getApplicationContext());
	    
	}
	
	/**
	 * Asynchronous: the result arrives through callback. On success both mProductInfo and the
	 * wrapped Product list are replaced. On failure the callback gets an empty list and a null
	 * error. An exception gives a null result plus the exception.
	 */
	public static void loadProducts(String merchantID, int productCID, final LifePicsResponse callback) {
		
		mService.getProducts(getAppPreferences().getDeveloperKey(), merchantID, null, productCID, new LifePicsWebServiceResponse() {

			@Override
			public void resultHandler(boolean isSuccess, Object response,
					com.calriria.lifepics.webservices.entities.Error error, String message) {
				try {
					if (isSuccess) {
						// The generic cast is unchecked, so a wrong element type only fails inside
						// the loop below, where the catch reports it.
						List<ProductInfo> productList = (List<ProductInfo>)response;
						mProductInfo = productList;
						
						// Also write the products, too!
						List<Product> plist = new ArrayList<Product>();
						for (ProductInfo p : productList) {
							Product prod = new Product(p);
							plist.add(prod);
						}
						MainApplication.setProducts(plist);
						
						callback.didComplete(mProductInfo, null);
					} else {
						// A failed request is reported like a success with no products; the error
						// and message arguments are not passed on.
						mProductInfo = new ArrayList<ProductInfo>();
						callback.didComplete(mProductInfo, null);
					}
				} catch (Exception e) {
					// If callback.didComplete above throws, the callback is invoked a second time
					// here, with a null result and that exception.
					callback.didComplete(null, e);
				}
				
			}
			
		});
		
	}
	
	/**
	 * Looks up the server cart for uuid under the current merchant ID. Any unsuccessful response
	 * is treated as having no cart, not as an error.
	 */
	public static void loadCart(String uuid, final LifePicsResponse callback) {
		getLifePicsWebService().getCart(getAppPreferences().getDeveloperKey(), uuid, getMerchantID(), new LifePicsWebServiceResponse() {
			@Override
			public void resultHandler(boolean isSuccess, Object response,
					com.calriria.lifepics.webservices.entities.Error error, String message) {
				if (isSuccess) {
					try {
						Cart cart = (Cart)response;
						// A successful but null response leaves the previously stored cart in
						// place while the callback still receives null.
						if (cart != null) {
							MainApplication.setCart(cart);
						}
						
						callback.didComplete(cart, null);
					} catch (Exception e) {
						callback.didComplete(null, e);
					}
				} else {
					// We may not have a cart
					
					MainApplication.setCart(new Cart());
					// The empty Cart is stored before the callback, so getCart() and the
					// callback's result are the same object.
					callback.didComplete(MainApplication.getCart(), null);
					
				}

			}
		});
	}
	
	/**
	 * Preconditions: getProductInfo() must be non-null, so loadProducts must have succeeded
	 * earlier, and every detail needs at least one image. Items are appended, so calling this
	 * twice duplicates them.
	 */
	public static void populateShoppingCart(Cart cart) {
		List<CartItem> cartItems = new ArrayList<CartItem>();
		// Try to link these to products
		for (CartDetails cd : cart.getCartDetails()) {
			CartItem ci = new CartItem();
			ci.setCartItemID(cd.getCartItemID());
			ci.setQuantity(cd.getQuantity());
			Product p = new Product();
			p.setProductId(cd.getProductID());
			p.setBasePrice(cd.getPrice());
			p.setPreviewText(cd.getDescription());
			// The first image supplies the preview; a detail with an empty image list throws
			// IndexOutOfBoundsException here.
			p.setPreviewImageUrl(cd.getImages().get(0).getPath());
			
			// Linear search by product ID, stopping at the first match. With no match, category,
			// size, resolution and SKU stay unset on the Product.
			for (ProductInfo pi : getProductInfo()) {
				if (pi.getProductID() == cd.getProductID()) {
					p.setCategoryId(pi.getCategoryID());
					// Height is taken from the catalogue's length value.
					p.setHeight(pi.getLength());
					p.setWidth(pi.getWidth());
					p.setLengthResolution(pi.getLengthResolution());
					p.setCategoryName(pi.getCategoryName());
					p.setWidthResolution(pi.getWidthResolution());
					p.setSku(pi.getSku());
					break;
				}
			}
			List<com.calriria.lifepics.webservices.entities.ProductAttribute> attr = new ArrayList<com.calriria.lifepics.webservices.entities.ProductAttribute>();
			for (CartAttribute a : cd.getAttributes()) {
				com.calriria.lifepics.webservices.entities.ProductAttribute pa = new com.calriria.lifepics.webservices.entities.ProductAttribute();
				pa.setmId(a.getAttributeID());
				pa.setmPriceOffset(BigDecimal.valueOf(a.getPriceOffset()));
				pa.setmGroupName(a.getGroupName());
				pa.setmValue(a.getValue());
				// Attributes coming from a server cart were already chosen, so each is marked
				// selected.
				pa.setSelected(true);
				
				attr.add(pa);
				
				// Map the finish attribute onto the cart item
				if (a.getGroupName().equals("Finish")) {
					if (a.getValue().equals("Matte")) {
						ci.setFinish(CartItem.CartItemFinish.CART_ITEM_FINISH_MATTE);
					} else if (a.getValue().equals("Glossy")) {
						ci.setFinish(CartItem.CartItemFinish.CART_ITEM_FINISH_GLOSSY);
					} else {
						ci.setFinish(CartItem.CartItemFinish.CART_ITEM_FINISH_NONE);
					}
				}
				
				if (isDebug()) {
					Log.d("LP","Product attr is " + pa.getmValue());
				}
			}
			p.setAttributes(attr);
			ci.setProduct(p);
			
			List<SourceImage> images = new ArrayList<SourceImage>();
			// The same server path serves as both full and thumbnail URL for each image.
			for (ImageInfo image : cd.getImages()) {
				SourceImage i = new SourceImage();
				i.setImageId(image.getImageID());
				i.setFullUrl(image.getPath());
				i.setImageInfo(image);
				i.setImageSourceType(ImageSource.SourceType.SOURCE_TYPE_LIFEPICS);
				i.setImageType(SourceImage.SourceImageType.SOURCE_IMAGE_TYPE_LIFE_PICS);
				i.setThumbnailUrl(image.getPath());
				images.add(i);
			}
			ci.setImages(images);
			
			cartItems.add(ci);
		}
		
		// Adds to the in-memory cart only; nothing is written to disk until saveShoppingCart is
		// called.
		getShoppingCart().getCart().addCartItems(cartItems);
		
	}
	
	/**
	 * Application specific settings
	 */
	
	public static boolean isDebug() { return mDebug; }
	
	public static boolean isFindStores() { return mFindStores; }
	
	public static boolean isShipToHome() { return mShipToHome; }
	
	public static LifePicsWebService getLifePicsWebService() {
		return mService;
	}
	
	/**
	 * Stores stuff
	 */
	
	public static void setCurrentUserLocation(Location l) {
		currentUserLocation = l;
	}
	
	public static Location getCurrentUserLocation() {
		return currentUserLocation;
	}
	
	/**
	 * Get a collection of all stores within the user's search radius
	 */
	public static Collection<Store> getNearbyStores() {
		if (nearbyStores != null) {
			return nearbyStores.values();
		}
		return null;
	}
	
	/**
	 * Get a map of all nearby stores, keyed by their IDs
	 */
	public static Map<Integer, Store> getNearbyStoresMap() {
		return nearbyStores;
	}
	
	/**
	 * Set nearby stores, and key them in a map by their IDs
	 */
	public static void setNearbyStores(Collection<Store> stores) {
		// The map object is reused and cleared rather than replaced, so a map already returned by
		// getNearbyStoresMap sees the new contents. If two stores share a location ID, the later
		// one wins.
		if (nearbyStores == null) {
			nearbyStores = new HashMap<Integer, Store>();
		}
		nearbyStores.clear();
		
		for (Store s : stores) {
			nearbyStores.put(s.getLocationId(), s);
		}
	}
	
	/**
	 * Do all nearby stores have their products loaded?
	 */
	public static boolean allProductsLoaded() {
		// True when the map is empty; throws NullPointerException if setNearbyStores was never
		// called. Example: with three stores where the second has an empty product list, the loop
		// stops there and returns false.
		boolean fullyLoaded = true;
		for (Store s : nearbyStores.values()) {
			if (s.getProducts() == null || s.getProducts().isEmpty()) {
				fullyLoaded = false;
				break;
			}
		}
		return fullyLoaded;
	}
	
	/**
	 * Get a collection of all stores that meet the user's query criteria
	 */
	public static Collection<Store> getSatisfyingStores() {
		if (satisfyingStores != null) {
			return satisfyingStores.values();
		}
		
		return null;
	}
	
	/**
	 * Get a map of all stores that meet the user's query criteria, keyed
	 * by their IDs
	 */
	public static Map<Integer, Store> getSatisfyingStoresMap() {
		return satisfyingStores;
	}
	
	/**
	 * Set satisfying stores and key them by their IDs
	 */
	public static void setSatisfyingStores(Collection<Store> stores) {
		// Same reuse-and-clear rule as setNearbyStores, applied to the satisfying-stores map.
		if (satisfyingStores == null) {
			satisfyingStores = new HashMap<Integer, Store>();
		}
		satisfyingStores.clear();
		
		for (Store s : stores) {
			satisfyingStores.put(s.getLocationId(), s);
		}
	}
	
	/**
	 * Set the user-selected store
	 */
	public static void setSelectedStore(Store s) {
		selectedStore = s;
	}
	
	/**
	 * Get the user-selected store
	 */
	public static Store getSelectedStore() {
		return selectedStore;
	}
	
	/**
	 * Does the user have a working connection via GPS or cell towers?
	 */
	public boolean isLocationManagerExists() {
		// True if either provider is enabled; the network provider is checked first.
		return isNetworkLocationManagerExists() || isGPSLocationManagerExists();
	}

	/**
	 * Does the user have a connection via cell towers?
	 */
	public boolean isNetworkLocationManagerExists(){
		// The system LocationManager is fetched again on every call; nothing is cached.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

	}

	/**
	 * Does the user have a connection via GPS?
	 */
	public boolean isGPSLocationManagerExists(){
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * Has the user's location changed enough for it to matter?
	 * @param minimumDistance - in miles
	 */
	public static boolean hasLocationChanged(Location newLocation, double minimumDistance) {
		// With no previous location, any new location counts as a change.
		if (currentUserLocation == null) return true;
		
		// distanceTo gives meters, and the test is strictly greater. Example: minimumDistance 5
		// gives 8046.7 m, so a point 8000 m away returns false.
		if (currentUserLocation.distanceTo(newLocation) > MainApplication.convertMilesToMeters(minimumDistance)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Method for converting miles to meters (for location checks)
	 */
	public static double convertMilesToMeters(double miles) {
		// One mile is taken as 1609.34 m, so 2 miles gives 3218.68.
		return miles * 1609.34;
	}
	
	/**
	 * Static flags for Build versions
	 */
	
	public static boolean SUPPORTS_GINGERBREAD = Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD; 
	/**
	 * Like the GINGERBREAD flag above, these are computed once at class initialization from the
	 * running device's SDK level.
	 */
	public static boolean SUPPORTS_HONEYCOMB = Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB; 
	public static boolean SUPPORTS_FROYO = Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO;
	public static boolean SUPPORTS_ECLAIR = Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR;
	
	/**
	 * Static methods
	 */
	public static String getDigits(String s) {
		// Removes every run of non-digit characters, e.g. "(555) 123-4567" becomes "5551234567"; a
		// null argument throws.
		return s.replaceAll("[^0-9]+", "");
	}
	
	public static List<String> getBannedStores() {
		// Created lazily so that callers can add to the returned list directly.
		if (bannedStores == null) {
			bannedStores = new ArrayList<String>();
		}
		return bannedStores;
	}
	
	/**
	 * May set the list to null; every isStoreBanned overload treats null as "nothing banned".
	 */
	public static void setBannedStores(List<String> s) {
		bannedStores = s;
	}
	
	public static void addBannedStore(String s) {
		if (bannedStores == null) {
			bannedStores = new ArrayList<String>();
		}
		bannedStores.add(s);
	}
	
	/**
	 * Exact, case-sensitive string match against the list.
	 */
	public static boolean isStoreBanned(String s) {
		if (bannedStores == null) return false;
		return bannedStores.contains(s);
	}
	
	public static boolean isStoreBanned(Store s) {
		if (bannedStores == null) return false;
		
		boolean isBanned = false;
		for (String st : bannedStores) {
			// Compares each entry with the store's merchant ID; the first match ends the loop.
			if (st.equals(s.getMerchantId())) {
				isBanned = true;
				break;
			}
		}
		
		return isBanned;
	}
	
	public static boolean isStoreBanned(LocationInfo s) {
		if (bannedStores == null) return false;
		
		boolean isBanned = false;
		for (String st : bannedStores) {
			// The integer merchant ID is turned into its decimal string, e.g. 42 becomes "42", so
			// list entries must be plain digits without leading zeros to match.
			if (st.equals(Integer.toString(s.getMerchantID()))) {
				isBanned = true;
				break;
			}
		}
		
		return isBanned;
	}
	
	/**
	 * Appends to any existing list without clearing it, so a second call adds the entries again. A
	 * resource ID of 0 is skipped, and any exception is only logged in debug mode.
	 */
	public static void loadBannedStores(Context context) {
		try {
			int id = ResourceUtils.getStringArray(context, "lp_banned_stores");
			if (id != 0) {
				String[] stores = context.getResources().getStringArray(id);
				
				if (stores != null) {
					for (String s : stores) addBannedStore(s);
				}
			}
		} catch (Exception e) {
			if (isDebug()) {
				Log.e("LP", "MainApplication", e);
			}
		}
	}
	
	public static AppPreferences getAppPreferences() {
		return mAppPreferences;
	}
	
	public static List<UserAddressInfo> getUserAddresses() {
		return mUserAddresses;
	}
	
	public static UserAddressInfo getUserAddress() {
		return mUserAddress;
	}
	
	public static void setUserAddress(UserAddressInfo a) {
		mUserAddress = a;
	}
	
	/**
	 * The full list is persisted to preferences after every addition.
	 */
	public static void addUserAddress(UserAddressInfo a) {
		if (mUserAddresses == null) mUserAddresses = new ArrayList<UserAddressInfo>();
		mUserAddresses.add(a);
		mAppPreferences.setAddresses(mUserAddresses);
	}

	/**
	 * The merchant ID lives in preferences, not in a static field. It is null if the resource
	 * lookup in onCreate failed.
	 */
	public static String getMerchantID() {
		return mAppPreferences.getMerchantID();
	}
	
	public static void setMerchantID(String id) {
		mAppPreferences.setMerchantID(id);
	}
	
	public static AccountInfo getAccountInfo() {
		return mAppPreferences.getAccountInfo();
	}
	
	public static void setAccountInfo(AccountInfo a) {
		mAppPreferences.setAccountInfo(a);
	}
	
	public static void setCartInfo(CartInfo c) {
		mCartInfo = c;
	}
	
	public static CartInfo getCartInfo() {
		return mCartInfo;
	}
	
	public static void setCartDetails(CartDetails d) {
		mCartDetails = d;
	}
	
	public static CartDetails getCartDetails() {
		return mCartDetails;
	}
	
	public static PaymentInfo getPaymentInfo() { return mPaymentInfo; }
	
	public static void setPaymentInfo(PaymentInfo info) {
		mPaymentInfo = info;
	}
	
	public static Cart getCart() { return mCart; }
	
	public static void setCart(Cart cart) {
		mCart = cart;
	}

	public static List<ProductInfo> getProductInfo() {
		return mProductInfo;
	}
	
	public static List<Product> getProducts() {
		// Lazily replaced with an empty list, so setProducts(null) is seen as an empty catalogue
		// here.
		if (mProducts == null) mProducts = new ArrayList<Product>();
		return mProducts;
	}
	
	public static void setProducts(List<Product> p) {
		mProducts = p;
	}
	
	public static void setProductInfo(List<ProductInfo> p) {
		mProductInfo = p;
	}
	
	public static void setProductCategory(String c) {
		mProductCategory = c;
	}
	
	public static String getProductCategory() {
		return mProductCategory;
	}

	public static List<ShippingMethod> getShippingMethods() {
		return mShippingMethods;
	}

	public static void setShippingMethods(List<ShippingMethod> mShippingMethods) {
		MainApplication.mShippingMethods = mShippingMethods;
	}

	public static ShippingMethod getShippingMethod() {
		return mShippingMethod;
	}

	public static void setShippingMethod(ShippingMethod mShippingMethod) {
		MainApplication.mShippingMethod = mShippingMethod;
	}

	public static UserAddressInfo getBillingAddress() {
		return mBillingAddress;
	}

	public static void setBillingAddress(UserAddressInfo mBillingAddress) {
		MainApplication.mBillingAddress = mBillingAddress;
	}
	
	public static ShoppingCart getShoppingCart() {
		return MainApplication.shoppingCart;
	}
	
	public static void setShoppingCart(ShoppingCart cart) {
		MainApplication.shoppingCart = cart;
	}
	
	/**
	 * Save the shopping cart to a file
	 */
	public static void saveShoppingCart(Context context) {
		// Only the object stream is closed in finally; closing it also closes the file stream it
		// wraps.
		ObjectOutputStream objectOut = null;
		try {
			// A fixed file name in app-private storage; each save overwrites the previous one.
			FileOutputStream fileOut = context
					.openFileOutput("shoppingcart.txt", Context.MODE_PRIVATE);
			objectOut = new ObjectOutputStream(fileOut);
			// Uses Java serialization of the whole cart graph. Anything reachable that is not
			// Serializable raises an IOException, which is logged only in debug mode.
			objectOut.writeObject(getShoppingCart());
			fileOut.getFD().sync();

		} catch (IOException e) {
			if (MainApplication.isDebug()) {
				Log.e("LP", "Could not save shopping cart", e);
			}
		} finally {
			if (objectOut != null) {
				try {
					objectOut.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Load the shopping cart from a file
	 */
	public static void loadShoppingCart(Context context) {
		// A fresh cart is assigned first, so a missing file, corrupt data or a class mismatch
		// still leaves an empty, usable cart.
		MainApplication.shoppingCart = new ShoppingCart();
		try {

			FileInputStream fis = context.openFileInput("shoppingcart.txt");
			ObjectInputStream is = new ObjectInputStream(fis);
			MainApplication.shoppingCart = (ShoppingCart) is.readObject();
			// The restored cart is passed through clearForContinuedShopping before use.
			MainApplication.shoppingCart.clearForContinuedShopping();
			is.close();
		} catch (Exception e) {
			if (MainApplication.isDebug()) {
				Log.e("LP", "Could not load shopping cart", e);
			}
		}
	}
	
	/**
	 * True unless the lp_use_merchant_id_for_stores resource says otherwise or its lookup throws.
	 */
	public static boolean getUseMerchantIdForStores() {
		return mUseMerchantIdForStores;
	}

	public static boolean isTestMode() {
		return mIsTestMode;
	}
	
	public static void setDiscountCode(String c) {
		mDiscountCode = c;
	}
	
	public static String getDiscountCode() {
		return mDiscountCode;
	}
	
	public static void setPreferredCustomerNumber(String n) {
		mPreferredCustomerNumber = n;
	}
	
	public static String getPreferredCustomerNumber() {
		return mPreferredCustomerNumber;
	}

	/**
	 * Defaults to true when the lp_show_discount resource cannot be read.
	 */
	public static boolean isShowDiscount() {
		return mShowDiscount;
	}
}

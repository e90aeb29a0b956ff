/*
 * Holds one store location's contact, position, payment-limit and product data, built from a
 * web-service LocationInfo, from a Parcel, or as a generic default. Product lookups match a given
 * Product against this store's list. The subtotal prices each item of the app-wide shopping cart
 * against those matched products and adds glossy or matte offsets. Stores sort by the leading
 * number of their distance text, with unreadable distances placed last. The Parcel write and read
 * steps must keep the same field order, and a merchant-specific logo drawable is looked up by
 * merchant id.
 */
package com.calriria.lifepics.model.purchases;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.webservices.data.LocationInfo;
import com.calriria.lifepics.webservices.data.ProductInfo;
import com.calriria.lifepics.webservices.entities.ProductAttribute;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class Store implements Comparable<Store>, Serializable, Parcelable {
    private Integer mLocationId;
    private Integer mMerchantId;
    private String mGenericMerchantLogoUrl;
    private String mMerchantName;
    private String mStoreName;
    private String mAddress1;
    private String mAddress2;
    private String mCity;
    private String mState;
    private String mPostalCode;
    private String mCountry;
    private String mPhoneNumber;
    /**
     * Free text whose first space-separated token is parsed as a number for sorting; for example
     * "3.6 miles" sorts as 3.6.
     */
    private String mDistanceFromUserLocation;
    private String mLatitude;
    private String mLongitude;
    /**
     * Copied from the location's minimum order amount and pay-at-dealer maximum; either may be
     * null, which is why both are parcelled with writeValue rather than as primitives.
     */
    private Double mPaymentMinAmount;
    private Double mPaymentMaxAmount;
    private boolean mSingleFinishOnly;
    /**
     * Every constructor sets this to a list, and getProducts hands out this same list rather than
     * a copy.
     */
    private List<Product> mProducts;

    public Store(){
        mProducts = new ArrayList<>();
    }

    /**
     * Each ProductInfo is wrapped in a new Product in the order the location lists them; all other
     * fields are copied as given, nulls included.
     */
    public Store(LocationInfo locationInfo){
        mLocationId = locationInfo.getLocationID();
        mMerchantId = locationInfo.getMerchantID();
        mGenericMerchantLogoUrl = locationInfo.getMerchantLogo();
        mMerchantName = locationInfo.getMerchantName();
        mStoreName = locationInfo.getStoreName();
        mAddress1 = locationInfo.getAddress1();
        mAddress2 = locationInfo.getAddress2();
        mCity = locationInfo.getCity();
        mState = locationInfo.getState();
        mPostalCode = locationInfo.getPostalCode();
        mCountry = locationInfo.getCountry();
        mPhoneNumber = locationInfo.getPhone();
        mDistanceFromUserLocation = locationInfo.getDistance();
        mLatitude = locationInfo.getLatitude();
        mLongitude = locationInfo.getLongitude();
        mPaymentMinAmount = locationInfo.getMinimumOrderAmount();
        mPaymentMaxAmount = locationInfo.getPayAtDealerMaxAmount();
        mSingleFinishOnly = locationInfo.isSingleFinishOnly();

        // mProducts stays empty when the location info has no products, as with the no-arg
        // constructor.
        mProducts = new ArrayList<>();
        if (locationInfo.getProducts() != null) {
            for (ProductInfo iProductInfo : locationInfo.getProducts()) {
                Product product = new Product(iProductInfo);
                mProducts.add(product);
            }
        }
    }

    /**
     * Each call builds a new Store, so ShoppingCart.clear and clearForContinuedShopping get an
     * instance they can change without touching other carts. Both ids are 0, and six generic
     * products are added in this order: 4x6, 5x7, 8x10, 8x12, 4x4, 8x8.
     */
    public static Store getGenericStore(){
        Store store = new Store();
        store.setMerchantId(0);
        store.setLocationId(0);
        store.setMerchantName("Generic Merchant");
        store.setStoreName("Generic Store");
        store.setAddress1("123 Example St.");
        store.setCity("Anytown");
        store.setState("CO");
        store.setPostalCode("00000");
        store.setPhoneNumber("555-555-1234");
        store.setLatitude("39.700000");
        store.setLongitude("-104.900000");

        // Adding through getProducts works only because that getter returns the live list.
        store.getProducts().add(Product.getGenericProduct(4.0, 6.0));
        store.getProducts().add(Product.getGenericProduct(5.0, 7.0));
        store.getProducts().add(Product.getGenericProduct(8.0, 10.0));
        store.getProducts().add(Product.getGenericProduct(8.0, 12.0));
        store.getProducts().add(Product.getGenericProduct(4.0, 4.0));
        store.getProducts().add(Product.getGenericProduct(8.0, 8.0));

        return store;
    }

    public Integer getLocationId() {
        return mLocationId;
    }

    public void setLocationId(Integer locationId) {
        mLocationId = locationId;
    }

    public Integer getMerchantId() {
        return mMerchantId;
    }

    public void setMerchantId(Integer merchantId) {
        mMerchantId = merchantId;
    }

    public String getGenericMerchantLogoUrl() {
        return mGenericMerchantLogoUrl;
    }

    public void setGenericMerchantLogoUrl(String merchantLogoUrl) {
        mGenericMerchantLogoUrl = merchantLogoUrl;
    }

    public String getMerchantName() {
        return mMerchantName;
    }

    public void setMerchantName(String merchantName) {
        mMerchantName = merchantName;
    }

    public String getStoreName() {
        return mStoreName;
    }

    public void setStoreName(String storeName) {
        mStoreName = storeName;
    }
    
    public String getFullAddress(){
        return mAddress1 + ", " + mCity + ", " + mState;
    }

    public String getAddress1() {
        return mAddress1;
    }

    public void setAddress1(String address1) {
        mAddress1 = address1;
    }

    public String getAddress2() {
        return mAddress2;
    }

    public void setAddress2(String address2) {
        mAddress2 = address2;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        mState = state;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public void setPostalCode(String postalCode) {
        mPostalCode = postalCode;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public String getDistanceFromUserLocation() {
        return mDistanceFromUserLocation;
    }

    public void setDistanceFromUserLocation(String distanceFromUserLocation) {
        mDistanceFromUserLocation = distanceFromUserLocation;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    public Double getPaymentMinAmount() {
        return mPaymentMinAmount;
    }

    public void setPaymentMinAmount(Double paymentMinAmount) {
        mPaymentMinAmount = paymentMinAmount;
    }

    public Double getPaymentMaxAmount() {
        return mPaymentMaxAmount;
    }

    public void setPaymentMaxAmount(Double paymentMaxAmount) {
        mPaymentMaxAmount = paymentMaxAmount;
    }

    public boolean isSingleFinishOnly() {
        return mSingleFinishOnly;
    }

    public void setSingleFinishOnly(boolean singleFinishOnly) {
        mSingleFinishOnly = singleFinishOnly;
    }

    public List<Product> getProducts(){
        return mProducts;
    }

    /**
     * Provides a list of products that are supported image orientation
     *
     * @param imageOrientation SourceImageOrientation to use for searching
     * @return List of Products that match
     */
    public List<Product> getProducts(SourceImage.SourceImageOrientation imageOrientation) {
        // A new list is returned, so callers may change it without affecting mProducts.
        List<Product> products = new ArrayList<>();

        for (Product iProduct : getProducts()) {
            // Only the square and landscape cases add anything, so any other orientation value
            // yields an empty list.
            switch (imageOrientation) {
                case SOURCE_IMAGE_ORIENTATION_SQUARE:
                    if (iProduct.isSquareSized()) {
                        products.add(iProduct);
                    } break;
                case SOURCE_IMAGE_ORIENTATION_LANDSCAPE:
                    if (!iProduct.isSquareSized()) {
                        products.add(iProduct);
                    } break;
            }
        }

        return products;
    }

    /**
     * Returns this store's first product, in list order, for which matches is true, or null when
     * none does; getSubtotalForCart treats that null as a store that cannot price the cart.
     */
    public Product getMatchingProduct(Product product) {
        for (Product iProduct : getProducts()) {
            if (iProduct.matches(product)) {
                return iProduct;
            }
        }

        return null;
    }

    /**
     * Returns the id of the first attribute valued "Glossy" (or "Matte") or "None" on the first
     * matching product that offers the requested finish. If that product has no such attribute,
     * the search goes on to later matching products. A CART_ITEM_FINISH_NONE request, or no match
     * anywhere, yields 0.
     */
    public int getFinishingCodeForFinish(Product product, CartItem.CartItemFinish itemFinish) {
        List<Product> products = this.getProducts();
        for (Product iProduct : products) {
            if (product.matches(iProduct)) {
                //match this item finish to the finish we need
                //and get the id via the attribute group
                if ( (itemFinish == CartItem.CartItemFinish.CART_ITEM_FINISH_GLOSSY) &&
                            (iProduct.isHasGlossyFinish())) {
                    //verify the finish and return if necessary
                    for (ProductAttribute iAttribute : iProduct.getAttributes()) {
                        if (iAttribute.getmValue().equals("Glossy") ||
                                iAttribute.getmValue().equals("None")) {
                            return iAttribute.getmId();
                        }
                    }
                }
                else if ((itemFinish == CartItem.CartItemFinish.CART_ITEM_FINISH_MATTE) &&
                                (iProduct.isHasMatteFinish())) {
                    //verify the finish and return if necessary
                    for (ProductAttribute iAttribute : iProduct.getAttributes()) {
                        if (iAttribute.getmValue().equals("Matte") ||
                                iAttribute.getmValue().equals("None")) {
                            return iAttribute.getmId();
                        }
                    }
                }
            }
        }

        return 0;
    }

    public void setProducts(List<Product> products) {
        mProducts = products;
    }

    /**
     * Calculates the subtotal value used for the cart at this store
     * @return BigDecimal containing value
     */
    public BigDecimal getSubtotalForCart() {
        // Prices the app-wide cart, not a cart passed in, so the same cart can be priced against
        // several stores.
        BigDecimal subtotalNumber = BigDecimal.ZERO;

        //sum the values of the items in the cart
        for(CartItem iCartItem : MainApplication.getShoppingCart().getCart().getCartItems()) {
            Product product = iCartItem.getProduct();
            Product matchingProduct = this.getMatchingProduct(product);

            // One cart item this store cannot supply makes the whole subtotal null, not a partial
            // sum.
            if (matchingProduct == null) {
                return null;
            }

            // Each image in an item is printed quantity times; for example, quantity 2 with 3
            // images gives 6 prints.
            int quantity = iCartItem.getQuantity() * iCartItem.getImages().size();
            BigDecimal quantityNumber = BigDecimal.valueOf(quantity);
            // Worked example: base 0.25 plus a glossy offset of 0.05 gives 0.30 each, and 6 prints
            // add 1.80 to the subtotal.
            BigDecimal priceEach = BigDecimal.valueOf(matchingProduct.getBasePrice().doubleValue());

            //add in the cost of a Glossy or Matte finish, if needed
            if (iCartItem.getFinish() == CartItem.CartItemFinish.CART_ITEM_FINISH_GLOSSY) {
                priceEach = priceEach.add(matchingProduct.getGlossyPriceOffset());
            } else if (iCartItem.getFinish() == CartItem.CartItemFinish.CART_ITEM_FINISH_MATTE) {
                priceEach = priceEach.add(matchingProduct.getMattePriceOffset());
            }

            BigDecimal itemTotalNumber = priceEach.multiply(quantityNumber);
            subtotalNumber = subtotalNumber.add(itemTotalNumber);
        }

        return subtotalNumber;
    }

    /**
     * A null subtotal is shown as zero, in the currency format of the default locale.
     */
    public String getFormattedSubtotalForCart() {
        BigDecimal subtotal = getSubtotalForCart();
        NumberFormat formatter = NumberFormat.getCurrencyInstance();

        if(subtotal != null) {
            return formatter.format(subtotal.doubleValue());
        }
        else {
            return formatter.format(0.0);
        }

    }

    //Make the store sortable based on distance
    @Override
    public int compareTo(Store another) {
        // "3.6 miles" against "12 miles" parses to 3.6 and 12.0 and returns a negative value, so
        // the nearer store sorts first.
        try {
            //will fail if there is no distance (in which case we will continue at the exception)
            String[] meString = mDistanceFromUserLocation.split(" ");                    //ie: 3.6 miles
            String[] otherString = another.mDistanceFromUserLocation.split((" "));

            //do an actual compare on infoItems
            Double meDist = Double.parseDouble(meString[0]);
            Double otherDouble = Double.parseDouble(otherString[0]);
            return meDist.compareTo(otherDouble);   //smallest distance first
        }catch(Exception e){
            //a missing or unreadable distance sorts after a readable one; two such stores are equal
            return Boolean.compare(!hasDistance(this), !hasDistance(another));
        }
    }

    /**
     * Applies the same parse as compareTo, so a distance counts as present exactly when compareTo
     * could have read it.
     */
    private static boolean hasDistance(Store store) {
        try {
            Double.parseDouble(store.mDistanceFromUserLocation.split(" ")[0]);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public Drawable getBetterMerchantLogo(Context context)
    {
        // A merchant id of 12 gives "lp_ic_logo_12", and a null id gives "lp_ic_logo_null".
        String resourceName = String.format("lp_ic_logo_%s", this.getMerchantId());

        try {
            // The name is resolved to a resource id through ResourceUtils; any failure, such as a
            // missing resource, returns null so callers can fall back to another logo.
            return context.getResources().getDrawable(
                    ResourceUtils.getDrawable(context, resourceName));
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the read order in Store(Parcel) exactly. The ids are unboxed
        // here, so they must be non-null; the payment amounts may be null.
        dest.writeInt(mLocationId);
        dest.writeInt(mMerchantId);
        dest.writeString(mGenericMerchantLogoUrl);
        dest.writeString(mMerchantName);
        dest.writeString(mStoreName);
        dest.writeString(mAddress1);
        dest.writeString(mAddress2);
        dest.writeString(mCity);
        dest.writeString(mState);
        dest.writeString(mPostalCode);
        dest.writeString(mCountry);
        dest.writeString(mPhoneNumber);
        dest.writeString(mDistanceFromUserLocation);
        dest.writeString(mLatitude);
        dest.writeString(mLongitude);
        dest.writeValue(mPaymentMinAmount);
        dest.writeValue(mPaymentMaxAmount);
        dest.writeByte((byte) (mSingleFinishOnly ? 1 : 0));
        dest.writeList(mProducts);
    }

    public Store(Parcel in) {
        mLocationId = in.readInt();
        mMerchantId = in.readInt();
        mGenericMerchantLogoUrl = in.readString();
        mMerchantName = in.readString();
        mStoreName = in.readString();
        mAddress1 = in.readString();
        mAddress2 = in.readString();
        mCity = in.readString();
        mState = in.readString();
        mPostalCode = in.readString();
        mCountry = in.readString();
        mPhoneNumber = in.readString();
        mDistanceFromUserLocation = in.readString();
        mLatitude = in.readString();
        mLongitude = in.readString();
        mPaymentMinAmount = (Double) in.readValue(Double.class.getClassLoader());
        mPaymentMaxAmount = (Double) in.readValue(Double.class.getClassLoader());
        // Written as 1 or 0, so only 1 reads back as true.
        mSingleFinishOnly = in.readByte() == 1;
        mProducts = new ArrayList<>();
        // A fresh list is filled, and Product's class loader lets readList rebuild the Product
        // entries written by writeList.
        in.readList(mProducts, Product.class.getClassLoader());
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild a Store from a Parcel,
     * so it must keep that name.
     */
    public static final Parcelable.Creator<Store> CREATOR = new Parcelable.Creator<Store>() {

        @Override
        public Store createFromParcel(Parcel source) {
            return new Store(source);
        }

        @Override
        public Store[] newArray(int size) {
            return new Store[size];
        }
    };
}

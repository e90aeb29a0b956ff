/*
 * Models one cart line: a quantity, a print finish, the images to print, the product and a
 * server-side item id. An item is built empty, from CartDetails returned by the web service, or
 * from a Parcel. getDescription combines quantity, product size and finish text into a localized
 * string found by resource name. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.calriria.lifepics.model.purchases;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.webservices.data.CartDetails;
import com.calriria.lifepics.webservices.data.ImageInfo;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class CartItem implements Serializable, Parcelable {

    /**
     * Parcels store the finish by ordinal, so reordering these constants changes how existing
     * parcels decode.
     */
    public enum CartItemFinish{
        CART_ITEM_FINISH_NONE,
        CART_ITEM_FINISH_MATTE,
        CART_ITEM_FINISH_GLOSSY,
    }

    private int mQuantity;
    private CartItemFinish mFinish;
    private List<SourceImage> mImages;
    private Product mProduct;
    private String mCartItemID;

    public CartItem() {
        this.clear();
    }

    /**
     * Only quantity, id and images are kept from the details. clear() is not called, so mFinish
     * and mProduct stay null.
     */
    public CartItem(CartDetails in){

        this.mQuantity = in.getQuantity();
        this.mCartItemID = in.getCartItemID();
        this.mImages = new ArrayList<SourceImage>();
        
        // Each ImageInfo becomes a new SourceImage carrying its path as the full URL, its id, and
        // its full height and width; other SourceImage fields keep their defaults.
        for(ImageInfo iImageInfo : in.getImages()){  

            SourceImage newSourceImage = new SourceImage(); 
            newSourceImage.setFullUrl(iImageInfo.getPath());
            newSourceImage.setImageId(iImageInfo.getImageID());
            newSourceImage.setFullImageHeight(iImageInfo.getImageHeight());
            newSourceImage.setFullImageWidth(iImageInfo.getImageWidth());
            this.mImages.add(newSourceImage);

        }

    }

    /**
     * Leaves quantity, product and item id as they are.
     */
    public void clear() {
        mFinish = CartItemFinish.CART_ITEM_FINISH_NONE;
        mImages = new ArrayList<SourceImage>();
    }

    public int getQuantity() {
        return mQuantity;
    }

    public void setQuantity(int quantity) {
        // Negative values are clamped, so -3 becomes 0.
        this.mQuantity = Math.max(quantity, 0);
    }

    public CartItemFinish getFinish() {
        return mFinish;
    }

    public void setFinish(CartItemFinish finish) {
        this.mFinish = finish;
    }

    public List<SourceImage> getImages() {
        return mImages;
    }

    public void setImages(List<SourceImage> images) {
        this.mImages = images;
    }

    public Product getProduct() {
        return mProduct;
    }

    public void setProduct(Product product) {
        this.mProduct = product;
    }

    public String getDescription(Context context) {

        // The pattern "##.#" prints at most one decimal and drops a trailing zero, so a width of
        // 4.0 gives "4" and 5.5 gives "5.5".
        NumberFormat nf = new DecimalFormat("##.#");
        // A quantity of exactly 1 picks the singular string resource, and any other quantity, 0
        // included, picks the plural one. Both receive quantity, width, height and finish text, so
        // the product must be set first.
        if (this.getQuantity() == 1) {
            return context.getString(ResourceUtils.getString(context, "lp_cart_item_description_single"), new Object[]{ this.getQuantity(), nf.format(this.getProduct()
                    .getWidth()), nf.format(this.getProduct().getHeight()), getFinishDescription(context) });
        } else {
            return context.getString(ResourceUtils.getString(context, "lp_cart_item_description"), new Object[]{ this.getQuantity(), nf.format(this.getProduct()
                    .getWidth()), nf.format(this.getProduct().getHeight()), getFinishDescription(context) });
        }
    }

    public String getFinishDescription(Context context) {
    	
    	CartItemFinish finish = this.getFinish();
    	
    	// Only GLOSSY gives the glossy text; NONE, MATTE and null all give the matte text.
    	if(finish == CartItemFinish.CART_ITEM_FINISH_GLOSSY) { 
    		return context.getString(ResourceUtils.getString(context, "lp_order_glossy"));
    	} else{ 
    		return context.getString(ResourceUtils.getString(context, "lp_order_matte"));
    	}

    }

    public void setCartItemID(String id){ 
        this.mCartItemID = id;
    }
    public String getCartItemID(){ 
        return this.mCartItemID;
    }

    public CartItem(Parcel in){

        this.mQuantity = in.readInt();
        // The int read here is the ordinal that writeToParcel wrote, used directly as an index
        // into values().
        this.mFinish = CartItemFinish.values()[in.readInt()];
        this.mImages = new ArrayList<SourceImage>();
        in.readList(this.mImages, SourceImage.class.getClassLoader());
        // Product is itself Parcelable, so it is nested and read back with its own class loader.
        this.mProduct = in.readParcelable(Product.class.getClassLoader());
        this.mCartItemID = in.readString();

    }

    public static final Parcelable.Creator<CartItem> CREATOR = new Parcelable.Creator<CartItem>() {

        public CartItem createFromParcel(Parcel parcel) {
            return new CartItem(parcel);
        }

        public CartItem[] newArray(int size) {
            return new CartItem[size];
        }

    };

    public int describeContents(){ 
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.mQuantity);
        parcel.writeInt(this.mFinish.ordinal());
        parcel.writeList(this.mImages);
        parcel.writeParcelable(this.mProduct, i);
        parcel.writeString(this.mCartItemID);
    }

}

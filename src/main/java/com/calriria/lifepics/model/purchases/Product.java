/*
 * Describes a printable product: its id, SKU, category, base price, physical width and height,
 * resolutions, preview data and finish attributes. A product is filled from a web service
 * ProductInfo, built as a generic print of a given size, or restored from a Parcel. matches
 * decides whether two products are the same: by SKU when the app uses merchant ids and both SKUs
 * are set, otherwise by size in either orientation. Finish availability and price offsets come
 * from scanning the attribute list for the values Matte and Glossy.
 */
package com.calriria.lifepics.model.purchases;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.webservices.data.ProductAttributeInfo;
import com.calriria.lifepics.webservices.data.ProductInfo;
import com.calriria.lifepics.webservices.entities.ProductAttribute;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Product implements Serializable, Parcelable {

    /**
     * Wrapper types let id, category, price and resolutions be null; the Parcel methods show how
     * each null is carried.
     */
    private Integer mProductId;
    private String mSku;
    private Integer mCategoryId;
    private String mCategoryName;
    private Double mBasePrice;
    private String mWidthDescription;
    private String mHeightDescription;
    private Double mWidthResolution;
    private Double mLengthResolution;

    private String mPreviewImageUrl;
    private String mPreviewText;

    private String mMatteFinishId;

    private String mMatteGlossyId;

    /**
     * Null when the ProductInfo had no attributes, in which case the finish methods report no
     * finish and zero offsets.
     */
    private List<ProductAttribute> mAttributes;

    private int mDefaultFinish;

    /**
     * Physical print size; width comes from the ProductInfo width and height from its length.
     */
    private double mWidth;
    private double mHeight;
    
    private String mDescription;

    public Product() {

    }

    public Product(ProductInfo info) {

        this.mProductId = info.getProductID();
        // A missing id becomes 0 here, but the Parcel constructor turns 0 back into null, so after
        // a round trip such an id reads as null.
        if(this.mProductId == null){ 
            this.mProductId = 0;
        }
        this.mSku = info.getSku();
        this.mCategoryId = info.getCategoryID();
        this.mCategoryName = info.getCategoryName();
        this.mBasePrice = info.getBasePrice();
        this.mWidth = info.getWidth();
        this.mHeight = info.getLength();
        this.mWidthResolution = info.getWidthResolution();
        this.mLengthResolution = info.getLengthResolution();
        this.mPreviewImageUrl = info.getPreviewImage();
        this.mPreviewText = info.getPreviewText();
        this.mDescription = info.getDescription();

        // Change the array of ProductAttributeInfo to one of ProductAttribute.

        if(info.getAttributes() != null){ 

            this.mAttributes = new ArrayList<ProductAttribute>();

            for(ProductAttributeInfo pa : info.getAttributes()){ 

                ProductAttribute attr = new ProductAttribute(pa);
                this.mAttributes.add(attr);

            }

        }

    }

    // A generic print product of the given size.
    public static Product getGenericProduct(double width, double height) {
        // Only category and size are set, and id, SKU and price stay null, so getDescription falls
        // back to the size text: 4 by 6 gives 4" x 6" Print.
        Product product = new Product();

        product.setCategoryId(1);
        product.setCategoryName("Prints");
        product.setWidth(width);
        product.setHeight(height);

        return product;
    }

    public boolean matches(Product product) {
        // The SKU rule needs merchant-id mode and non-empty SKUs on both products, otherwise the
        // size rule is used. String.matches treats the other product's SKU as a regular expression
        // that must match the whole of this SKU.
        if (MainApplication.getUseMerchantIdForStores() && product.getSku() != null && this.getSku() != null 
                && !product.getSku().isEmpty() && !this.getSku().isEmpty()) {

            if (this.getSku().matches(product.getSku())) {
                return true;
            } else {
                return false;
            }

        } else {
            // Sizes match within 0.1 in either orientation, so 4x6 matches 6x4 and 4.05x6, but not
            // 4.2x6.
            if ((Math.abs(this.mWidth - product.getWidth()) < 0.1 && Math.abs(this.mHeight - product.getHeight()) < 0.1) 
                || (Math.abs(this.mWidth - product.getHeight()) < 0.1 && Math.abs(this.mHeight - product.getWidth()) < 0.1)) {
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean isSquareSized() {

        // The tolerance here is 0.01, tighter than the 0.1 used by matches, so 8 by 8.005 counts
        // as square but 8 by 8.05 does not.
        return (Math.abs(this.getWidth() - this.getHeight()) < 0.01);

    }

    public String getImageOrientationDescription(Context context) {

        // An app-wide product category, when set, replaces the square or landscape/portrait text
        // for every product.
        if (MainApplication.getProductCategory() == null) {
            if (this.isSquareSized()) {
                return context.getString(ResourceUtils.getString(context, "lp_square"));
            } else {
                return context.getString(ResourceUtils.getString(context, "lp_landscape_portrait"));
            }
        } else {
            return MainApplication.getProductCategory();
        }
    }

    // boring getters and setters below

    public Integer getProductId() {
        return this.mProductId;
    }

    public void setProductId(Integer productId) {
        this.mProductId = productId;
    }

    public String getSku() {
        return this.mSku;
    }

    public void setSku(String sku) {
        this.mSku = sku;
    }

    public Integer getCategoryId() {
        return this.mCategoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.mCategoryId = categoryId;
    }

    public String getCategoryName() {
        return this.mCategoryName;
    }

    public void setCategoryName(String categoryName) {
        this.mCategoryName = categoryName;
    }
    
    public String getDescription(){
    	if (this.mDescription == null){
    		// With no description, the size is printed with no decimals, so 5 by 7 gives 5" x 7"
    		// Print.
    		return String.format("%.0f\" x %.0f\" Print", this.getWidth(), this.getHeight());
    	}
    	return this.mDescription;
    }

    public void setDescription(String d){
    	this.mDescription = d;
    }

    public Double getBasePrice() {
        return this.mBasePrice;
    }

    public void setBasePrice(Double basePrice) {
        this.mBasePrice = basePrice;
    }
    
    public BigDecimal getMattePriceOffset(){
        
    	// Returns the offset of the first attribute whose value is Matte, or zero when there is
    	// none or its offset is null.
    	if(getAttributes() == null){
    		return BigDecimal.ZERO;
    	}
    	for(ProductAttribute iAttribute : getAttributes()){ 
            if(iAttribute.getmValue().equals("Matte")){ 
                return iAttribute.getmPriceOffset() != null ? iAttribute.getmPriceOffset() : BigDecimal.ZERO;
            }
        }
    	
        return BigDecimal.ZERO;
    
    }
    
    public BigDecimal getGlossyPriceOffset(){
  
    	if(getAttributes() == null){
    		return BigDecimal.ZERO;
    	}
    	// The loop returns on the first hit, so an attribute with id 0 counts as glossy whatever
    	// its value, and it wins over a later Glossy attribute.
    	for(ProductAttribute iAttribute : getAttributes()){ 
            // Check if the ID is 0 or if it is a glossy finish.
            if(iAttribute.getmId() == 0 || iAttribute.getmValue().equals("Glossy")){ 

                return iAttribute.getmPriceOffset() != null ? iAttribute.getmPriceOffset() : BigDecimal.ZERO;

            }
        }
        
        return BigDecimal.ZERO;

    }

    public String getWidthDescription() {
        return this.mWidthDescription;
    }

    public void setWidthDescription(String widthDescription) {
        this.mWidthDescription = widthDescription;
    }

    public String getHeightDescription() {
        return this.mHeightDescription;
    }

    public void setHeightDescription(String heightDescription) {
        this.mHeightDescription = heightDescription;
    }

    public Double getWidthResolution() {
        return this.mWidthResolution;
    }

    public void setWidthResolution(Double widthResolution) {
        this.mWidthResolution = widthResolution;
    }

    public Double getLengthResolution() {
        return this.mLengthResolution;
    }

    public void setLengthResolution(Double lengthResolution) {
        this.mLengthResolution = lengthResolution;
    }

    public String getPreviewImageUrl() {
        return this.mPreviewImageUrl;
    }

    public void setPreviewImageUrl(String previewImageUrl) {
        this.mPreviewImageUrl = previewImageUrl;
    }

    public String getPreviewText() {
        return this.mPreviewText;
    }

    public void setPreviewText(String previewText) {
        this.mPreviewText = previewText;
    }

    public String getMatteFinishId() {

        return this.mMatteFinishId;
        
    }

    public void setMatteFinishId(String matteFinishId) {
    	
        this.mMatteFinishId = matteFinishId;
        
    }

    public String getMatteGlossyId() {
    	
        return this.mMatteGlossyId;
        
    }

    public void setMatteGlossyId(String matteGlossyId) {
    	
        this.mMatteGlossyId = matteGlossyId;
        
    }

    public boolean isHasMatteFinish() {
    	
    	// True as soon as any attribute's value is exactly Matte; null attributes give false.
    	if(getAttributes() == null){
    		return false;
    	}
       	for(ProductAttribute iAttribute : getAttributes()){ 
            if(iAttribute.getmValue().equals("Matte")){ 
                return true;
            }
        }
    	
        return false;
    
    }

    public boolean isHasGlossyFinish() {
    
    	if(getAttributes() == null){
    		return false;
    	}
    	// Checks the value only, unlike getGlossyPriceOffset, so an id-0 attribute alone does not
    	// make this true.
    	for(ProductAttribute iAttribute : getAttributes()){ 
            if(iAttribute.getmValue().equals("Glossy")){ 
                return true;
            }
        }
    
        return false;
    
    }

    public int getDefaultFinish() {
        return this.mDefaultFinish;
    }

    public void setDefaultFinish(int defaultFinish) {
        this.mDefaultFinish = defaultFinish;
    }

    public double getWidth() {
        return this.mWidth;
    }

    public void setWidth(double width) {
        this.mWidth = width;
    }

    public double getHeight() {
        return this.mHeight;
    }

    public void setHeight(double height) {
        this.mHeight = height;
    }
    
    public List<ProductAttribute> getAttributes(){ 
        return this.mAttributes;
    }
    public void setAttributes(List<ProductAttribute> attr){ 
        this.mAttributes = attr;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side alone
     * misaligns every field after the change.
     */
    public Product(Parcel in){ 

        this.mProductId = in.readInt();
        
        // A null id was written as 0, so 0 is turned back into null; a real id of 0 also comes
        // back as null.
        if(this.mProductId == 0){ 
            this.mProductId = null;
        }
        
        this.mSku = in.readString();
        this.mCategoryId = in.readInt();
        this.mCategoryName = in.readString();
        
        this.mBasePrice = in.readDouble();
        
        // In the same way, a base price of 0.0 reads back as null.
        if(this.mBasePrice == 0.0){ 
            this.mBasePrice = null;
        }
        
        this.mWidthDescription = in.readString();
        this.mHeightDescription = in.readString();
        // Resolutions written as 0.0 for null come back as 0.0, not null, unlike the id and the
        // price.
        this.mWidthResolution = in.readDouble();
        this.mLengthResolution = in.readDouble();
        this.mPreviewImageUrl = in.readString();
        this.mPreviewText = in.readString();
        this.mMatteFinishId = in.readString();
        this.mMatteGlossyId = in.readString();
        this.mAttributes = new ArrayList<ProductAttribute>();
        // Always produces a list, so a parceled product has an empty list rather than null
        // attributes even when null was written.
        in.readList(this.mAttributes, ProductAttribute.class.getClassLoader());
        this.mDefaultFinish = in.readInt();
        this.mWidth = in.readDouble();
        this.mHeight = in.readDouble();
        this.mDescription = in.readString();
        
    }

    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {

        public Product createFromParcel(Parcel parcel) {
            return new Product(parcel);
        }

        public Product[] newArray(int size) {
            return new Product[size];
        }

    };


    public int describeContents(){ 
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        
    	// writeInt and writeDouble take primitives, so a null wrapper value is written as 0 or
    	// 0.0.
    	parcel.writeInt(this.mProductId != null ? this.mProductId : 0);
        parcel.writeString(this.mSku);
        // A null category id is written, and read back, as 0.
        parcel.writeInt(this.mCategoryId != null ? this.mCategoryId : 0);
        parcel.writeString(this.mCategoryName);

        parcel.writeDouble(this.mBasePrice != null ? this.mBasePrice : 0.0);
        parcel.writeString(this.mWidthDescription);
        parcel.writeString(this.mHeightDescription);
        parcel.writeDouble(this.mWidthResolution != null ? this.mWidthResolution : 0.0);
        parcel.writeDouble(this.mLengthResolution != null ? this.mLengthResolution : 0.0);
        parcel.writeString(this.mPreviewImageUrl);
        parcel.writeString(this.mPreviewText);
        parcel.writeString(this.mMatteFinishId);
        parcel.writeString(this.mMatteGlossyId);
        // writeList needs each ProductAttribute to be a type Parcel can write, such as Parcelable
        // or Serializable.
        parcel.writeList(this.mAttributes);
        parcel.writeInt(this.mDefaultFinish);
        parcel.writeDouble(this.mWidth);
        parcel.writeDouble(this.mHeight);
        // A null description stays null, so after a round trip getDescription still gives the
        // size-based text.
        parcel.writeString(this.mDescription);
        
    }

}

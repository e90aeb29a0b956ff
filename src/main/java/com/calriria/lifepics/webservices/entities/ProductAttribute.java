/*
 * Represents one product option with its group name, display type, value, default flag and price
 * offset, plus whether it is selected. An instance can be built empty, copied from a
 * ProductAttributeInfo, or rebuilt from a Parcel through CREATOR. writeToParcel and the Parcel
 * constructor must handle the fields in the same order. The price offset crosses a Parcel as a
 * double, so it must be non-null before writeToParcel is called.
 */
package com.calriria.lifepics.webservices.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.calriria.lifepics.webservices.data.ProductAttributeInfo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductAttribute implements Serializable, Parcelable {
    public int mId;
    public String mGroupName;
    public String mDisplayType;
    public String mValue;
    public boolean mDefault;
    public BigDecimal mPriceOffset;
    public boolean Selected;

    public ProductAttribute() {}

    public ProductAttribute(ProductAttributeInfo info) {
        this.mId = info.getAttributeID();
        this.mGroupName = info.getGroupName();
        this.mDisplayType = info.getDisplayType();
        this.mValue = info.getValue();
        this.mDefault = info.isDefault();
        // BigDecimal.valueOf goes through the number's canonical decimal text, so if the offset is
        // a double such as 0.1, it stays 0.1 rather than becoming its long binary expansion.
        this.mPriceOffset = BigDecimal.valueOf(info.getPriceOffset());
    }

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public String getmGroupName() {
        return mGroupName;
    }

    public void setmGroupName(String mGroupName) {
        this.mGroupName = mGroupName;
    }

    public String getmDisplayType() {
        return mDisplayType;
    }

    public void setmDisplayType(String mDisplayType) {
        this.mDisplayType = mDisplayType;
    }

    public String getmValue() {
        return mValue;
    }

    public void setmValue(String mValue) {
        this.mValue = mValue;
    }

    public boolean ismDefault() {
        return mDefault;
    }

    public void setmDefault(boolean mDefault) {
        this.mDefault = mDefault;
    }

    public BigDecimal getmPriceOffset() {
        return mPriceOffset;
    }

    public void setmPriceOffset(BigDecimal mPriceOffset) {
        this.mPriceOffset = mPriceOffset;
    }

    public boolean isSelected() {
        return Selected;
    }

    public void setSelected(boolean selected) {
        Selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mGroupName);
        dest.writeString(mDisplayType);
        dest.writeString(mValue);
        // Booleans travel as one byte, 1 or 0, and the Parcel constructor reads only 1 as true.
        dest.writeByte((byte) (mDefault ? 1 : 0));
        // Throws if mPriceOffset is null; the offset is sent as a double, so a BigDecimal with
        // more digits than a double holds comes back rounded.
        dest.writeDouble(mPriceOffset.doubleValue());
        dest.writeByte((byte) (Selected ? 1 : 0));
    }

    /**
     * Lets Android rebuild single instances and arrays from a Parcel; createFromParcel hands the
     * Parcel to the Parcel constructor below.
     */
    public static final Creator<ProductAttribute> CREATOR
            = new Creator<ProductAttribute>() {
        public ProductAttribute createFromParcel(Parcel in) {
            return new ProductAttribute(in);
        }

        public ProductAttribute[] newArray(int size) {
            return new ProductAttribute[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, so a change to one method
     * must be mirrored in the other; any byte other than 1 reads as false.
     */
    public ProductAttribute(Parcel in) {
        mId = in.readInt();
        mGroupName = in.readString();
        mDisplayType = in.readString();
        mValue = in.readString();
        mDefault = in.readByte() == 1;
        mPriceOffset = BigDecimal.valueOf(in.readDouble());
        Selected = in.readByte() == 1;
    }
}

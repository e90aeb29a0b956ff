/*
 * Holds a list of cart items and an order number, and can be passed between Android components as
 * a Parcelable. writeToParcel writes the order number and then the item list, and the Parcel
 * constructor must read them back in that same order.
 */
package com.calriria.lifepics.model.purchases;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Cart implements Serializable, Parcelable {

    private List<CartItem> mCartItems;
    private String mOrderNumber;

	public Cart() {
		this.clear();
	}

	/**
	 * Replaces the list rather than emptying it, so a list obtained earlier from getCartItems
	 * keeps its old items.
	 */
	public void clear() {
        this.mOrderNumber = null;
        this.mCartItems = new ArrayList<CartItem>();
	}

    public void addCartItems(List<CartItem> cartItems) {
        this.mCartItems.addAll(cartItems);
    }

    public void removeCartItem(CartItem item) {
        this.mCartItems.remove(item);
    }

    /**
     * Returns the live list, so changes made through it change the cart.
     */
    public List<CartItem> getCartItems() {
        return this.mCartItems;
    }

    public Cart(Parcel input) {
        this.mOrderNumber = input.readString();
        this.mCartItems = new ArrayList<CartItem>();
        // The CartItem class loader lets readList rebuild each item through the CartItem CREATOR.
        input.readList(this.mCartItems, CartItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<Cart> CREATOR = new Parcelable.Creator<Cart>() {

        public Cart createFromParcel(Parcel parcel) {
            return new Cart(parcel);
        }

        public Cart[] newArray(int size) {
            return new Cart[size];
        }

    };


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.mOrderNumber);
        parcel.writeList(this.mCartItems);
    }
}

package com.calriria.lifepics.model.purchases;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.listeners.OrderStatusListener;
import com.calriria.lifepics.model.sources.SourceImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Order state for the app: the chosen store, the cart, the item being edited and the images
 * currently selected. Selected images and the listener are transient and not serialized with the
 * rest.
 */
public class ShoppingCart implements Serializable {
    private Store mStore;
    private Cart mCart;
    private CartItem mEditingCartItem;
    private List<CartItem> mOfferedCartItems;
    private List<CartItem> mPendingCartItems;
    /**
     * Null after this cart is deserialized. clearForContinuedShopping recreates it, and
     * setEditingCartItem needs it non-null.
     */
    private transient SelectedImages mSelectedImages;
    private transient OrderStatusListener mOrderStatusListener;
    /**
     * Keep this fixed so that serialized carts still deserialize after compatible field changes.
     */
    static final long serialVersionUID = -2390552497718877722L;

    public ShoppingCart() {
        clear();
    }

    /**
     * Clears all contents for the cart (completely new instance)
     */
    public void clear() {
        // Does not reset the editing item, the offered or pending items, or the listener.
        mSelectedImages = new SelectedImages();
        mStore = Store.getGenericStore();
        mCart = new Cart();
    }

    /**
     * Clears the cart CartItem content and the selected images (but retains the store)
     */
    public void clearCart() {
        mSelectedImages = new SelectedImages();
        mCart = new Cart();
    }

    /**
     * Clears contents from a cart as may be necessary after a continued shopping operation
     */
    public void clearForContinuedShopping() {
        // The field is transient, so it is null after deserialization and must be recreated before
        // clearing. The cart itself is kept, so its items survive continued shopping.
        if (mSelectedImages == null){
            mSelectedImages = new SelectedImages();
        }
        mSelectedImages.clear();
        mStore = Store.getGenericStore();
    }

    /**
     * Cancel an order in progress and perform the clear
     */
    public void cancelOrder() {
        // The cart is emptied before the listener is told, so didCancelOrder sees a fresh cart and
        // store.
        clear();

        if (mOrderStatusListener != null) {
            mOrderStatusListener.didCancelOrder();
        }
    }

    /**
     * Submit the order (by calling the attached listeners) and perform a clear
     */
    public void submitOrder() {
        // The listener gets the current cart before clear() replaces it with a new one, so it
        // still holds the submitted cart.
        if (mOrderStatusListener != null) {
            mOrderStatusListener.didSubmitOrder(mCart);
        }

        clear();
    }

    /**
     * Get the Selected Images for this cart
     * @return SelectedImages object associated with this cart
     */
    public SelectedImages getSelectedImages() {
        return mSelectedImages;
    }

    /**
     * Get the store associated with this cart
     * @return Store object associated with this cart
     */
    public Store getStore() {
        return mStore;
    }
    public void setStore(Store store) {
        mStore = store;
    }

    /**
     * Get the Cart object
     */
    public Cart getCart() {
        return mCart;
    }


    public List<CartItem> getOfferedCartItems() {
        return mOfferedCartItems;
    }

    /**
     * Checks the cart to see if an empty cart item or container collection is allowed
     * If a cart item is currently being edited, an empty collection may be used for saving
     */
    public boolean allowedToAddEmptyCartItemSet() {
        // False only for an empty cart with no item being edited.
        return mCart.getCartItems().size() > 0 || mEditingCartItem != null;
    }

    public void setOfferedCartItems(List<CartItem> offeredCartItems) {
        mOfferedCartItems = offeredCartItems;
    }

    public List<CartItem> getPendingCartItems() { return mPendingCartItems; }

    public void setPendingCartItems(List<CartItem> items) {
        mPendingCartItems = items;
    }

    public int quantityOfPendingCartItems() {
        // Sums the quantities of the offered items. The result is 0 when that list is unset or
        // empty.
        int totalQuantity = 0;

        if (mOfferedCartItems != null) {
            for (CartItem iCartItem : mOfferedCartItems) {
                totalQuantity += iCartItem.getQuantity();
            }
        }

        return totalQuantity;
    }

    public CartItem getEditingCartItem() {
        return mEditingCartItem;
    }

    public void setEditingCartItem(CartItem editingCartItem) {
        mEditingCartItem = editingCartItem;

        if (editingCartItem != null) {
            // Loading an item to edit replaces the selection with that item's images. Passing null
            // only clears the editing item and leaves the selection as it is.
            mSelectedImages.clear();
            mSelectedImages.addImages(editingCartItem.getImages());
        }
    }

    /**
     * Builds one zero-quantity item per product and stores the result on the application's
     * shopping cart. For example, with two square and three landscape images and no product
     * category, a 4x4 product gets the two square images and a 4x6 product gets the three
     * landscape ones.
     */
    public void constructOfferedItems(){
        List<SourceImage> squareImages = new ArrayList<SourceImage>();
        List<SourceImage> landscapesImages = new ArrayList<SourceImage>();
        List<CartItem> offeredCartItems = new ArrayList<CartItem>();

        //separate out the square images from the landscape images
        //this cart item fulfillment process presently assumes all images will be of the same type
        //(square or non-square)...there is no way to combine the two types of images in the order
        //at this time
        for (SourceImage iImage : getSelectedImages().getImages()) {
            if (iImage.isSquareSized()) {
                squareImages.add(iImage);
            }
            else{
                landscapesImages.add(iImage);
            }
        }

        //create cart items from the list of products
        for (Product iProduct : MainApplication.getProducts()) {
            CartItem cartItem = new CartItem();

            cartItem.setQuantity(0);
            cartItem.setFinish(CartItem.CartItemFinish.CART_ITEM_FINISH_NONE);
            cartItem.setProduct(iProduct);

            //if the user is editing an item currently, attempt to remember the numbers
            //by verifying a match before copying the quantity
            if (mEditingCartItem != null) {
                // Only a product matching the edited item inherits its quantity. All other items
                // stay at 0.
                if (mEditingCartItem.getProduct().matches(cartItem.getProduct())) {
                    cartItem.setQuantity(mEditingCartItem.getQuantity());
                }
            }

            //setup square images for this item if this product is allowed for square images
            if (MainApplication.getProductCategory() == null) {
                // With no product category, each product takes only the images of its own shape.
                if (iProduct.isSquareSized()) {
                    cartItem.setImages(squareImages);
                } else {
                    cartItem.setImages(landscapesImages);
                }
            } else {
                cartItem.setImages(new ArrayList<SourceImage>(squareImages));
                cartItem.getImages().addAll(landscapesImages);
            }

            //only keep items that had images
            if (cartItem.getImages().size() > 0) {
                offeredCartItems.add(cartItem);
            }
        }

        //if there was no cart item offered by a specific product,
        //make some cart items with empty values. This is useful for
        //cases when an image is selected that doesn't match a lab's selectable sizes
        //(for example, a 2x3 on a spot where 4x6's are allowed) then we can always
        //offer an empty cart item allowing the user to resize manually before going into
        //the cart, if they wish.
        if(offeredCartItems.isEmpty()) {
            // Fallback used when no product matched: every product is offered the selected images
            // whatever its shape. An empty selection still yields no items.
            for (Product iProduct : MainApplication.getProducts()) {
                CartItem cartItem = new CartItem();

                cartItem.setQuantity(0);
                cartItem.setFinish(CartItem.CartItemFinish.CART_ITEM_FINISH_NONE);
                cartItem.setProduct(iProduct);

                if (!squareImages.isEmpty()) {
                    cartItem.setImages(squareImages);
                }

                if (!landscapesImages.isEmpty()) {
                    cartItem.setImages(landscapesImages);
                }

                //only keep items that had images
                if (cartItem.getImages().size() > 0) {
                    offeredCartItems.add(cartItem);
                }
            }
        }

        MainApplication.getShoppingCart().setOfferedCartItems(offeredCartItems);
    }

    //<editor-fold desc="Listener code">
    public OrderStatusListener getOrderStatusListener() {
        return mOrderStatusListener;
    }

    public void setOrderStatusListener(OrderStatusListener orderStatusListener) {
        mOrderStatusListener = orderStatusListener;
    }
    //</editor-fold>
}

/*
 * Bottom navigation bar for the photo-ordering flow, hosted by OrderActivity, which calls
 * setOrderMode (with the current folder, when there is one) each time the visible step changes.
 * updateButtonStatus labels the Previous and Advance buttons, or hides the bar, from that mode and
 * from the ShoppingCart singleton's selected images, cart items and pending items. Previous always
 * pops OrderActivity's fragment stack. Advance either builds pending cart items from the selected
 * images and pushes QuantificationsFragment, or opens CartActivity, or shows an alert. The host
 * activity must be an OrderActivity, because every click path and configureView cast getActivity()
 * to it.
 */
package com.calriria.lifepics.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calriria.lifepics.activities.CartActivity;
import com.calriria.lifepics.activities.OrderActivity;
import com.calriria.lifepics.model.purchases.CartItem;
import com.calriria.lifepics.model.purchases.Product;
import com.calriria.lifepics.model.purchases.ShoppingCart;
import com.calriria.lifepics.model.sources.SourceFolder;
import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.utils.AlertUtils;
import com.calriria.lifepics.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to be used in order to provide control of order navigation at the bottom of the activity
 */
public class OrderBarFragment extends Fragment {

    /**
     * Null until onCreateView runs, which is how updateButtonStatus tells that the view is not
     * built yet.
     */
    private Button mPreviousButton, mAdvanceButton;
    private TextView mPhotoCountTextView, mPrintCountTextView;
    /**
     * One of the OrderActivity.ORDER_MODE_* constants; it picks both the button labels and what
     * Advance does.
     */
    private int mCurrentOrderMode;
    /**
     * Folder whose name labels Previous in the photo grid and full-size steps; null makes those
     * steps fall back to the generic image-source label.
     */
    private SourceFolder mCurrentFolder;

    /**
     * Uses a new, empty arguments bundle, because the bar carries no per-instance arguments.
     */
    public static OrderBarFragment createFragment() {
        OrderBarFragment f = new OrderBarFragment();

        // save args
        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //get view and set listeners
        View v = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_order_cart_bar"), null);

        // Starts every new view in the sources step, so any mode stored before the view existed is
        // replaced here; the mode and the folder are applied again in onActivityCreated.
        mCurrentOrderMode = OrderActivity.ORDER_MODE_PHOTO_SOURCES;
        //get reference to Previous, Advance, photo count, and print count text views
        mPreviousButton = (Button) v.findViewById(ResourceUtils.getId(getActivity(), "lp_btn_back"));
        mAdvanceButton = (Button) v.findViewById(ResourceUtils.getId(getActivity(), "lp_btn_forward"));

        mPhotoCountTextView = (TextView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_txt_photo_count"));
        mPrintCountTextView = (TextView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_txt_print_count"));

        configureView(v);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relabels the buttons from the stored mode and folder once the host activity has finished
        // creating.
        setOrderMode(mCurrentOrderMode, mCurrentFolder);
    }

    /**
     * Each count is converted to a string and substituted into its string resource; for example,
     * photoCount 3 and printCount 12 give the two format strings filled with "3" and "12".
     */
    public void setPhotoAndPrintCount(int photoCount, int printCount) {

        // Calls made before onCreateView are dropped, not queued; only the photo view is checked
        // because both text views are assigned together.
        if (mPhotoCountTextView != null) {
            String photoCountStr = getActivity().getString(ResourceUtils.getString(getActivity(), "lp_photo_count"), String.valueOf(photoCount));
            String printCountStr = getActivity().getString(ResourceUtils.getString(getActivity(), "lp_print_count"), String.valueOf(printCount));
            mPhotoCountTextView.setText(photoCountStr);
            mPrintCountTextView.setText(printCountStr);
        }
    }

    /**
     * Clears the folder, so the photo steps label Previous with the generic image-source string
     * instead of a folder name.
     */
    public void setOrderMode(int orderMode) {
        setOrderMode(orderMode, null);
    }

    public void setOrderMode(int orderMode, SourceFolder folder) {
        mCurrentOrderMode = orderMode;

        mCurrentFolder = folder;

        // The mode and folder are stored before relabelling, so even a call made before the view
        // exists takes effect in onActivityCreated.
        updateButtonStatus();
    }

    /**
     * Does nothing until the buttons exist. Otherwise it makes the bar visible, and then the
     * switch may hide it again for the full-size and cart modes.
     */
    public void updateButtonStatus() {
        if (mPreviousButton != null) {
            if (getView() != null)
                getView().setVisibility(View.VISIBLE);

            boolean isSelectedImages = ShoppingCart.getInstance().getSelectedImages().size() > 0;
            boolean isCartItems = ShoppingCart.getInstance().getCart().getCartItems().size() > 0;
            // Advance reads "return to cart" only when the cart has items and nothing is selected.
            // For example, 0 selected and 2 cart items give "return to cart", while 1 selected and
            // 2 cart items give "size and quantity".
            boolean isCartItemsAndNoSelectedImages = isCartItems && !isSelectedImages;

            if (getView() != null)
                getView().setVisibility(View.VISIBLE);

            switch (mCurrentOrderMode) {
                case OrderActivity.ORDER_MODE_PHOTO_SOURCES:
                    // The first step has no step before it, so the Previous label is blank.
                    mPreviousButton.setText("");
                    if (isCartItemsAndNoSelectedImages)
                        mAdvanceButton.setText(ResourceUtils.getString(getActivity(), "lp_return_to_cart"));
                    else
                        mAdvanceButton.setText(ResourceUtils.getString(getActivity(), "lp_size_and_quantity"));

                    break;
                case OrderActivity.ORDER_MODE_PHOTO_ALBUMS:
                    mPreviousButton.setText(ResourceUtils.getString(getActivity(), "lp_source"));

                    if (isCartItemsAndNoSelectedImages)
                        mAdvanceButton.setText(ResourceUtils.getString(getActivity(), "lp_return_to_cart"));
                    else
                        mAdvanceButton.setText(ResourceUtils.getString(getActivity(), "lp_size_and_quantity"));
                    break;
                // The photo grid names the folder it came from, so Previous reads as the way back
                // to that album.
                case OrderActivity.ORDER_MODE_PHOTO_PHOTOS:
                    if (mCurrentFolder != null)
                        mPreviousButton.setText(mCurrentFolder.getName());
                    else
                        mPreviousButton.setText(ResourceUtils.getString(getActivity(), "lp_image_source"));

                    if (isCartItemsAndNoSelectedImages)
                        mAdvanceButton.setText(ResourceUtils.getString(getActivity(), "lp_return_to_cart"));
                    else
                        mAdvanceButton.setText(ResourceUtils.getString(getActivity(), "lp_size_and_quantity"));
                    break;
                // The bar is hidden, but the labels are still set so that they are correct when a
                // later mode shows the bar again.
                case OrderActivity.ORDER_MODE_PHOTO_FULL_SIZE_PHOTOS:
                    //hide the order bar in this mode
                    if (getView() != null)
                        getView().setVisibility(View.GONE);
                    if (mCurrentFolder != null)
                        mPreviousButton.setText(mCurrentFolder.getName());
                    else
                        mPreviousButton.setText(ResourceUtils.getString(getActivity(), "lp_image_source"));

                    if (isCartItemsAndNoSelectedImages)
                        mAdvanceButton.setText(ResourceUtils.getString(getActivity(), "lp_return_to_cart"));
                    else
                        mAdvanceButton.setText(ResourceUtils.getString(getActivity(), "lp_size_and_quantity"));
                    break;
                case OrderActivity.ORDER_MODE_PHOTO_QUANTIFICATION:
                    boolean isRemovableCartItems = ShoppingCart.getInstance().isRemovableCartItems();
                    // A count of pending items on the quantification screen, read together with
                    // whether any cart item can be removed.
                    int quantityOfPendingCartItems  = ShoppingCart.getInstance().quantityOfPendingCartItems();

                    mPreviousButton.setText(ResourceUtils.getString(getActivity(), "lp_image_source"));
                    // Advance offers removal only when removable items exist and the pending
                    // quantity is 0. For example, removable items with a pending quantity of 0
                    // give "remove", and a pending quantity of 2 gives "add", whether or not items
                    // are removable.
                    if (isRemovableCartItems && quantityOfPendingCartItems == 0)
                        mAdvanceButton.setText(ResourceUtils.getString(getActivity(), "lp_remove_from_cart"));
                    else
                        mAdvanceButton.setText(ResourceUtils.getString(getActivity(), "lp_add_to_cart"));
                    break;
                // The cart screen has its own controls, so the bar is hidden and no labels are
                // set.
                case OrderActivity.ORDER_MODE_PHOTO_CART:
                    getView().setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * Must run after the button fields are assigned in onCreateView, because it attaches listeners
     * to them and ends by labelling them.
     */
    private void configureView(View v) {
        mPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((OrderActivity) getActivity()).popFragment();
            }
        });

        // Advance reads the mode at click time, so it follows the latest setOrderMode call. The
        // photo, album and source modes all run the same three-way choice: build pending items, go
        // to the cart, or alert.
        mAdvanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShoppingCart shoppingCart = ShoppingCart.getInstance();
                if (mCurrentOrderMode == OrderActivity.ORDER_MODE_PHOTO_PHOTOS) {
                    // Selected images take priority over an existing cart: with any image
                    // selected, the user goes to quantification even if the cart already has
                    // items.
                    if (shoppingCart.getSelectedImages().size() > 0) {
                        ArrayList<SourceImage> squareImages = new ArrayList<SourceImage>();
                        ArrayList<SourceImage> landscapesImages = new ArrayList<SourceImage>();
                        // Splits the selection by the image's square flag, so each product below
                        // receives only the images that match its shape.
                        for (SourceImage iImage : ShoppingCart.getInstance().getSelectedImages().getImages()) {
                            if (iImage.isSquareSized()) {
                                squareImages.add(iImage);
                            } else {
                                landscapesImages.add(iImage);
                            }
                        }

                        List<CartItem> pendingCartItems = new ArrayList<CartItem>();
                        // Makes one pending item per store product, with quantity 0 and no finish.
                        // Each product gets the square or the non-square list, and all products of
                        // the same shape share that list instance. For example, 2 square photos
                        // with one square and two non-square products give one pending item.
                        for (Product iProduct : ShoppingCart.getInstance().getStore().getProducts()) {

                            CartItem cartItem = new CartItem();
                            cartItem.setQuantity(0);
                            cartItem.setFinish(CartItem.CartItemFinish.CART_ITEM_FINISH_NONE);
                            cartItem.setProduct(iProduct);

                            if (iProduct.isSquareSized()) {
                                cartItem.setImages(squareImages);
                            } else {
                                cartItem.setImages(landscapesImages);
                            }

                            //only add Pending CartItems which have images
                            if (cartItem.getImages().size() > 0) {
                                pendingCartItems.add(cartItem);
                            }
                        }
                        // The pending items are stored on the cart before QuantificationsFragment
                        // is created, so that screen starts from this list.
                        ShoppingCart.getInstance().setPendingCartItems(pendingCartItems, false);

                        QuantificationsFragment f = QuantificationsFragment.createFragment();
                        ((OrderActivity) getActivity()).pushFragment(f);
                    } else if (shoppingCart.getCart().getCartItems().size() > 0) {
                        Intent i = new Intent(getActivity(), CartActivity.class);
                        startActivity(i);
                    } else {
                        // Reached only when nothing is selected and the cart is empty.
                        AlertUtils.showSimpleAlert(getActivity(), ResourceUtils.getString(getActivity(), "lp_no_images_title"), ResourceUtils.getString(getActivity(), "lp_no_images_message"));
                    }
                } else if (mCurrentOrderMode == OrderActivity.ORDER_MODE_PHOTO_ALBUMS) {
                    // Same steps as the photo-grid branch, for when Advance is pressed from the
                    // albums list.
                    if (shoppingCart.getSelectedImages().size() > 0) {
                        ArrayList<SourceImage> squareImages = new ArrayList<SourceImage>();
                        ArrayList<SourceImage> landscapesImages = new ArrayList<SourceImage>();
                        for (SourceImage iImage : ShoppingCart.getInstance().getSelectedImages().getImages()) {
                            if (iImage.isSquareSized()) {
                                squareImages.add(iImage);
                            } else {
                                landscapesImages.add(iImage);
                            }
                        }

                        List<CartItem> pendingCartItems = new ArrayList<CartItem>();
                        for (Product iProduct : ShoppingCart.getInstance().getStore().getProducts()) {

                            CartItem cartItem = new CartItem();
                            cartItem.setQuantity(0);
                            cartItem.setFinish(CartItem.CartItemFinish.CART_ITEM_FINISH_NONE);
                            cartItem.setProduct(iProduct);

                            if (iProduct.isSquareSized()) {
                                cartItem.setImages(squareImages);
                            } else {
                                cartItem.setImages(landscapesImages);
                            }

                            if (cartItem.getImages().size() > 0) {
                                pendingCartItems.add(cartItem);
                            }
                        }

                        ShoppingCart.getInstance().setPendingCartItems(pendingCartItems, false);

                        QuantificationsFragment f = QuantificationsFragment.createFragment();
                        ((OrderActivity) getActivity()).pushFragment(f);
                    } else if (shoppingCart.getCart().getCartItems().size() > 0) {
                        Intent i = new Intent(getActivity(), CartActivity.class);
                        startActivity(i);
                    } else {
                        AlertUtils.showSimpleAlert(getActivity(), ResourceUtils.getString(getActivity(), "lp_no_images_title"), ResourceUtils.getString(getActivity(), "lp_no_images_message"));
                    }
                } else if (mCurrentOrderMode == OrderActivity.ORDER_MODE_PHOTO_SOURCES) {
                    // Same steps again, for when Advance is pressed from the sources list.
                    if (shoppingCart.getSelectedImages().size() > 0) {
                        ArrayList<SourceImage> squareImages = new ArrayList<SourceImage>();
                        ArrayList<SourceImage> landscapesImages = new ArrayList<SourceImage>();
                        for (SourceImage iImage : ShoppingCart.getInstance().getSelectedImages().getImages()) {
                            if (iImage.isSquareSized()) {
                                squareImages.add(iImage);
                            } else {
                                landscapesImages.add(iImage);
                            }
                        }

                        List<CartItem> pendingCartItems = new ArrayList<CartItem>();
                        for (Product iProduct : ShoppingCart.getInstance().getStore().getProducts()) {

                            CartItem cartItem = new CartItem();
                            cartItem.setQuantity(0);
                            cartItem.setFinish(CartItem.CartItemFinish.CART_ITEM_FINISH_NONE);
                            cartItem.setProduct(iProduct);

                            if (iProduct.isSquareSized()) {
                                cartItem.setImages(squareImages);
                            } else {
                                cartItem.setImages(landscapesImages);
                            }

                            if (cartItem.getImages().size() > 0) {
                                pendingCartItems.add(cartItem);
                            }
                        }

                        ShoppingCart.getInstance().setPendingCartItems(pendingCartItems, false);

                        QuantificationsFragment f = QuantificationsFragment.createFragment();
                        ((OrderActivity) getActivity()).pushFragment(f);
                    } else if (shoppingCart.getCart().getCartItems().size() > 0) {
                        Intent i = new Intent(getActivity(), CartActivity.class);
                        startActivity(i);
                    } else {
                        AlertUtils.showSimpleAlert(getActivity(), ResourceUtils.getString(getActivity(), "lp_no_images_title"), ResourceUtils.getString(getActivity(), "lp_no_images_message"));
                    }

                } else if (mCurrentOrderMode == OrderActivity.ORDER_MODE_PHOTO_QUANTIFICATION) {
                    // The activity decides whether the current quantification screen is complete;
                    // when it is not, the click does nothing here.
                    if (((OrderActivity) getActivity()).confirmFragmentReady()) {
                        Intent i = new Intent(getActivity(), CartActivity.class);
                        startActivity(i);
                    }

                }
            }
        });

        ((OrderActivity)getActivity()).updateCartStatus(null);

        // Labels the buttons right away, because the listeners are now attached and the view
        // fields are set.
        updateButtonStatus();
    }
}

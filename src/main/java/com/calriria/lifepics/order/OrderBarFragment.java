/*
 * Draws the navigation bar of the ordering flow, with a back part, a forward part and a photo
 * count, and turns clicks on it into steps through the flow hosted by OrderActivity. setOrderMode
 * stores the mode and an optional folder, then updateButtonStatus reads the shared shopping cart
 * and sets each label, color and arrow for that mode. The click handlers in configureView read the
 * same mode and cart to pop a fragment, push QuantificationsFragment or ReviewAndEditFragment,
 * open CartActivity or show an alert. onCreateView must find the views and wire the listeners
 * before onActivityCreated replays the stored mode and builds the tinted arrows. The host activity
 * must be an OrderActivity, since the handlers and configureView cast to it.
 */
package com.calriria.lifepics.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.cart.CartActivity;
import com.calriria.lifepics.model.purchases.ShoppingCart;
import com.calriria.lifepics.model.sources.SourceFolder;
import com.calriria.lifepics.utils.AlertUtils;
import com.calriria.lifepics.utils.ImageUtils;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.utils.WorkflowUtils;

/**
 * The OrderBarFragment manages its own navigation button/label states based on its current mode.
 */
public class OrderBarFragment extends Fragment {

    /**
     * The back holder; updateButtonStatus treats it being non-null as the sign that onCreateView
     * has run.
     */
    private RelativeLayout mPreviousHolder;
    private TextView mPreviousButton;
    private RelativeLayout mAdvanceHolder;
    private TextView mAdvanceButton;
    private TextView mPhotoCountTextView;
    private ImageView mForwardArrow;
    private ImageView mBackArrow;
    private LinearLayout mMiddleHolder;
    /**
     * Arrows tinted with the primary color, built in onActivityCreated; on a first creation they
     * are null until then.
     */
    private Drawable mPreviousPointer;
    private Drawable mNextPointer;

    /**
     * One of the OrderActivity.ORDER_MODE_* values; it picks both the bar's labels in
     * updateButtonStatus and what each click does in configureView.
     */
    private int mCurrentOrderMode;
    /**
     * Folder whose name labels the back button in the photo and full-size modes; when it is null,
     * the image source label is used instead.
     */
    private SourceFolder mCurrentFolder;

    public OrderBarFragment() {
    }

    /**
     * The arguments bundle is empty; no settings are passed in.
     */
    public static OrderBarFragment createFragment() {
        OrderBarFragment f = new OrderBarFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_order_cart_bar"), null);

        // Each new view starts in the sources mode, even on the retained instance, while
        // mCurrentFolder keeps its value and is passed back in onActivityCreated.
        mCurrentOrderMode = OrderActivity.ORDER_MODE_PHOTO_SOURCES;

        mPreviousHolder = (RelativeLayout) v.findViewById(ResourceUtils.getId(getActivity(), "lp_back_holder"));
        mPreviousButton = (TextView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_btn_back"));
        mAdvanceHolder = (RelativeLayout) v.findViewById(ResourceUtils.getId(getActivity(), "lp_forward_holder"));
        mAdvanceButton = (TextView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_btn_forward"));
        mPhotoCountTextView = (TextView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_txt_photo_count"));
        mForwardArrow = (ImageView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_fwd_arrow"));
        mBackArrow = (ImageView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_back_arrow"));
        mMiddleHolder = (LinearLayout) v.findViewById(ResourceUtils.getId(getActivity(), "lp_middle_holder"));
        // Must follow the lookups above: configureView sets listeners on these views and ends with
        // updateButtonStatus, which needs mPreviousHolder.
        configureView(v);
        // Keeps this instance, with its mode and folder, across activity recreation; only the view
        // is built again.
        setRetainInstance(true);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replays the stored mode now that the activity is attached, refreshing every label.
        setOrderMode(mCurrentOrderMode, mCurrentFolder);

        // The arrows are assigned after setOrderMode, so these tinted images are what the arrows
        // show once this method returns.
        Bitmap bm = ImageUtils.getBitmapWithPrimaryTint(getActivity(), ResourceUtils.getDrawable(getActivity(), "btn_back_arrow"));
        mPreviousPointer = new BitmapDrawable(getResources(), bm);

        bm = ImageUtils.getBitmapWithPrimaryTint(getActivity(), ResourceUtils.getDrawable(getActivity(), "btn_forward_arrow"));
        mNextPointer = new BitmapDrawable(getResources(), bm);

        mForwardArrow.setImageDrawable(mNextPointer);
        mBackArrow.setImageDrawable(mPreviousPointer);
    }

    /**
     * Shows the photo count in the middle of the bar; before onCreateView has found the text view,
     * the call changes nothing.
     */
    public void setPhotoAndPrintCount(int photoCount, int printCount) {
        if (mPhotoCountTextView != null) {
            mPhotoCountTextView.setText(Integer.toString(photoCount));
        }
    }

    /**
     * Used for modes without a folder; it clears any folder set earlier.
     */
    public void setOrderMode(int orderMode) {
        setOrderMode(orderMode, null);
    }

    /**
     * May run before the view exists: the mode and folder are stored, updateButtonStatus returns
     * without change, and onActivityCreated applies them later.
     */
    public void setOrderMode(int orderMode, SourceFolder folder) {
        mCurrentOrderMode = orderMode;
        mCurrentFolder = folder;

        updateButtonStatus();
    }

    /**
     * Rebuilds labels, colors and arrows for mCurrentOrderMode, reading the shared cart at call
     * time; it returns without change until onCreateView has set mPreviousHolder.
     */
    public void updateButtonStatus() {
        if (mPreviousHolder != null) {
            if (getView() != null) {
                // The bar is made visible first, so leaving the full-size mode undoes the GONE set
                // in that branch.
                getView().setVisibility(View.VISIBLE);
            }
            // For example, 0 selected images and 2 cart items make isCartItemsAndNoSelectedImages
            // true and give the return-to-cart label; 1 selected image and 2 items make it false
            // and give the size-and-quantity label.
            boolean isSelectedImages = MainApplication.getShoppingCart().getSelectedImages().size() > 0;
            boolean isCartItems = MainApplication.getShoppingCart().getCart().getCartItems().size() > 0;
            boolean isCartItemsAndNoSelectedImages = isCartItems && !isSelectedImages;
            mPreviousHolder.setVisibility(View.VISIBLE);
            if (getView() != null) {
                getView().setVisibility(View.VISIBLE);
            }
            // A mode not listed here leaves the labels as the previous call set them.
            switch (mCurrentOrderMode) {
                case OrderActivity.ORDER_MODE_PHOTO_SOURCES:
                    String products = getActivity().getString(ResourceUtils.getString(getActivity(), "lp_products_button_label"));

                    // An empty products label hides the back holder; INVISIBLE keeps its space in
                    // the layout so the other parts do not shift.
                    if (products != null && !products.equals("")) {
                        mPreviousButton.setText(products);
                        mPreviousHolder.setVisibility(View.VISIBLE);
                    } else {
                        mPreviousButton.setText("");
                        mPreviousHolder.setVisibility(View.INVISIBLE);
                    }

                    // Matches the advance click handler, which sends the user to CartActivity in
                    // exactly this cart state.
                    if (isCartItemsAndNoSelectedImages) {
                        mAdvanceButton.setText(ResourceUtils.getString(getActivity(), "lp_return_to_cart"));

                    } else {
                        mAdvanceButton.setText(ResourceUtils.getString(getActivity(), "lp_size_and_quantity"));

                    }
                    break;

                case OrderActivity.ORDER_MODE_PHOTO_ALBUMS:
                    mPreviousButton.setText(ResourceUtils.getString(getActivity(), "lp_source"));

                    // These four lines restore the plain forward style, undoing the cart icon,
                    // green background and white text that the review mode sets;
                    // setBackgroundDrawable(null) after the color leaves the holder with no
                    // background.
                    mForwardArrow.setImageDrawable(mNextPointer);
                    mAdvanceHolder.setBackgroundColor(getResources().getColor(ResourceUtils.getColor(getActivity(), "lp_transparent")));
                    mAdvanceHolder.setBackgroundDrawable(null);
                    mAdvanceButton.setTextColor(getResources().getColor(ResourceUtils.getColor(getActivity(), "lp_primary_tint_color")));
                    if (isCartItemsAndNoSelectedImages) {
                        mAdvanceButton.setText(ResourceUtils.getString(getActivity(), "lp_return_to_cart"));

                    } else {
                        mAdvanceButton.setText(ResourceUtils.getString(getActivity(), "lp_size_and_quantity"));

                    }
                    break;
                case OrderActivity.ORDER_MODE_PHOTO_PHOTOS:
                    // The open folder's name labels the way back; with no folder, the generic
                    // image source label is used.
                    if (mCurrentFolder != null) {
                        mPreviousButton.setText(mCurrentFolder.getName());
                    } else {
                        mPreviousButton.setText(ResourceUtils.getString(getActivity(), "lp_image_source"));
                    }

                    mForwardArrow.setImageDrawable(mNextPointer);
                    mAdvanceHolder.setBackgroundColor(getResources().getColor(ResourceUtils.getColor(getActivity(), "lp_transparent")));
                    mAdvanceHolder.setBackgroundDrawable(null);
                    mAdvanceButton.setTextColor(getResources().getColor(ResourceUtils.getColor(getActivity(), "lp_primary_tint_color")));
                    if (isCartItemsAndNoSelectedImages) {
                        mAdvanceButton.setText(ResourceUtils.getString(getActivity(), "lp_return_to_cart"));

                    } else {
                        mAdvanceButton.setText(ResourceUtils.getString(getActivity(), "lp_size_and_quantity"));

                    }
                    break;
                case OrderActivity.ORDER_MODE_PHOTO_FULL_SIZE_PHOTOS:
                    // The whole bar is hidden while a photo is viewed full size, but its labels
                    // are still updated so they are correct when the next mode shows the bar
                    // again.
                    if (getView() != null) {
                        getView().setVisibility(View.GONE);
                    }

                    if (mCurrentFolder != null) {
                        mPreviousButton.setText(mCurrentFolder.getName());
                    } else {
                        mPreviousButton.setText(ResourceUtils.getString(getActivity(), "lp_image_source"));
                    }

                    mForwardArrow.setImageDrawable(mNextPointer);
                    mAdvanceHolder.setBackgroundColor(getResources().getColor(ResourceUtils.getColor(getActivity(), "lp_transparent")));
                    mAdvanceHolder.setBackgroundDrawable(null);
                    mAdvanceButton.setTextColor(getResources().getColor(ResourceUtils.getColor(getActivity(), "lp_primary_tint_color")));
                    if (isCartItemsAndNoSelectedImages) {
                        mAdvanceButton.setText(ResourceUtils.getString(getActivity(), "lp_return_to_cart"));

                    } else {
                        mAdvanceButton.setText(ResourceUtils.getString(getActivity(), "lp_size_and_quantity"));
                    }
                    break;
                case OrderActivity.ORDER_MODE_PHOTO_QUANTIFICATION:
                    // From here the forward button always leads to review and edit, whatever the
                    // cart holds.
                    mPreviousButton.setText(ResourceUtils.getString(getActivity(), "lp_image_source"));

                    mForwardArrow.setImageDrawable(mNextPointer);
                    mAdvanceHolder.setBackgroundColor(getResources().getColor(ResourceUtils.getColor(getActivity(), "lp_transparent")));
                    mAdvanceHolder.setBackgroundDrawable(null);
                    mAdvanceButton.setTextColor(getResources().getColor(ResourceUtils.getColor(getActivity(), "lp_primary_tint_color")));

                    mAdvanceButton.setText(ResourceUtils.getString(getActivity(), "lp_review_and_edit"));
                    break;
                case OrderActivity.ORDER_MODE_REVIEW_AND_EDIT:
                    mPreviousButton.setText(ResourceUtils.getString(getActivity(), "lp_size_and_quantity"));

                    // Review mode turns the forward part into an add-to-cart button with a cart
                    // icon, a green rounded background and white text.
                    mForwardArrow.setImageDrawable(getResources().getDrawable(ResourceUtils.getDrawable(getActivity(), "ic_cart_inv")));

                    mAdvanceHolder.setBackgroundDrawable(getResources().getDrawable(ResourceUtils.getDrawable(getActivity(), "lp_green_rounded")));
                    mAdvanceButton.setTextColor(getResources().getColor(ResourceUtils.getColor(getActivity(), "lp_white_color")));
                    mAdvanceButton.setText(ResourceUtils.getString(getActivity(), "lp_add_to_cart"));
                    break;
            }
        }
    }

    /**
     * Wires click handlers for the three parts of the bar; each handler reads mCurrentOrderMode
     * and the cart when clicked, not when wired.
     */
    private void configureView(View v) {
        mPreviousHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back from the first screen cancels the order through WorkflowUtils before
                // the activity pops its fragment.
                if (mCurrentOrderMode == OrderActivity.ORDER_MODE_PHOTO_SOURCES) {
                    WorkflowUtils.cancelCurrentOrder(getActivity());
                }
                ((OrderActivity) getActivity()).popFragment();
            }
        });

        // Consumes clicks on the middle of the bar without doing anything.
        mMiddleHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mAdvanceHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShoppingCart shoppingCart = MainApplication.getShoppingCart();
                // The three browsing modes share one rule, checked in order: selected images go on
                // to quantification, otherwise cart items return to the cart, otherwise an alert
                // says there are no images.
                if (mCurrentOrderMode == OrderActivity.ORDER_MODE_PHOTO_SOURCES || mCurrentOrderMode == OrderActivity.ORDER_MODE_PHOTO_ALBUMS || mCurrentOrderMode == OrderActivity.ORDER_MODE_PHOTO_PHOTOS) {

                    if (shoppingCart.getSelectedImages().size() > 0) {
                        // There are some selected images, so take us to the quantification page.
                        QuantificationsFragment f = QuantificationsFragment.createFragment();
                        ((OrderActivity) getActivity()).pushFragment(f);
                    } else if (shoppingCart.getCart().getCartItems().size() > 0) {
                        // There are no selected images, but there are cart items, so let the user return
                        // to cart.
                        getActivity().finish();
                        // finish() comes first so this order activity closes and the cart takes
                        // its place.
                        Intent i = new Intent(getActivity(), CartActivity.class);
                        startActivity(i);
                    } else {
                        // There aren't any selected images and cart items.
                        AlertUtils.showSimpleAlert(getActivity(), ResourceUtils.getString(getActivity(), "lp_no_images_title"), ResourceUtils.getString(getActivity(), "lp_no_images_message"));
                    }
                } else if (mCurrentOrderMode == OrderActivity.ORDER_MODE_PHOTO_QUANTIFICATION) {
                    // Clears any cart item being edited before review and edit opens; with no
                    // selection but existing cart items, the click does nothing.
                    if (shoppingCart.getSelectedImages().size() > 0) {
                        MainApplication.getShoppingCart().setEditingCartItem(null);

                        ReviewAndEditFragment f = ReviewAndEditFragment.createFragment();
                        ((OrderActivity) getActivity()).pushFragment(f);

                    } else if (shoppingCart.getCart().getCartItems().size() <= 0) {
                        AlertUtils.showSimpleAlert(getActivity(), ResourceUtils.getString(getActivity(), "lp_no_images_title"), ResourceUtils.getString(getActivity(), "lp_no_images_message"));
                    }

                } else if (mCurrentOrderMode == OrderActivity.ORDER_MODE_REVIEW_AND_EDIT) {
                    // ask the activity whether the current fragment is ready - if so, bring up the cart
                    if (((OrderActivity) getActivity()).confirmFragmentReady()) {
                        // Runs only when OrderActivity confirms that the shown fragment is ready;
                        // the cart then opens with EXTRA_NATURAL_ORDER_FLOW set to true.
                        getActivity().finish();
                        Intent i = new Intent(getActivity(), CartActivity.class);
                        i.putExtra("EXTRA_NATURAL_ORDER_FLOW", true);
                        startActivity(i);
                    }
                }

            }
        });
        ((OrderActivity) getActivity()).updateCartStatus(null);
        // Runs while onCreateView is still going; on a first creation the pointer drawables are
        // still null here, and onActivityCreated sets the arrows afterwards.
        updateButtonStatus();

    }

}

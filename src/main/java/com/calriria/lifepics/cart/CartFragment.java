/*
 * Shows the shopping cart held by MainApplication as one inflated row per cart item, plus a
 * pick-up section and a home-delivery section whose visibility depends on application flags. The
 * host drives the later state through public callbacks: searchingForStores and storeLoadComplete
 * for the store search, assemblingCart and assembleCartComplete for the delivery price, and
 * hideLocationsLayout and hideDeliveryLayout for the sections. All resource IDs are looked up by
 * name through ResourceUtils with mActivity. So onAttach must run before onCreateView, which the
 * fragment lifecycle ensures. Editing an item takes it out of the cart, both locally and through
 * the web service, and then reopens the order screen.
 */
package com.calriria.lifepics.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.locations.PickupLocationsActivity;
import com.calriria.lifepics.locations.PickupLocationsNoMapActivity;
import com.calriria.lifepics.model.purchases.CartItem;
import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.model.sources.ImageSourceFactory;
import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.order.OrderActivity;
import com.calriria.lifepics.shipping.ShippingAndPaymentActivity;
import com.calriria.lifepics.utils.LifePicsUtils;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.utils.WorkflowUtils;
import com.calriria.lifepics.webservices.LifePicsWebServiceResponse;
import com.calriria.lifepics.webservices.data.CartTotals;

import java.text.NumberFormat;
import java.util.List;

/**
 * Cart screen whose widgets are enabled step by step as the store search and the delivery-price
 * lookup report back.
 */
public class CartFragment extends Fragment {

    /**
     * Set in onAttach and used for every resource lookup, inflation and item-edit navigation in
     * this class.
     */
    private Activity mActivity;

    private ViewGroup mCartItemsLayout;
    private Button mContinueShoppingButton, mDeliverButton, mPickUpButton;
    private TextView mEmptyCartTextView, mLocationsNearby, mDeliveryPrice, mFailureText;
    private RelativeLayout mProgressBar, mProgressBarDeliver, mDeliveryPriceHolder, mLocationsNearbyHolder;
    private LinearLayout mDeliverPrintsHolder, mPickUpPrintsHolder;
    /**
     * The live list from the shared cart, as returned by getCartItems, read once per onCreateView.
     */
    private List<CartItem> mCartItems;

    private ScrollView mScrollView;

    /**
     * Becomes true only when storeLoadComplete runs while the fragment is attached.
     */
    private boolean mStoreLoadComplete = false;

    /**
     * A retained instance keeps its fields across configuration changes. The views are still
     * rebuilt on each onCreateView, so the view fields are reassigned there.
     */
    public static CartFragment createFragment() {
        CartFragment f = new CartFragment();
        f.setRetainInstance(true);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getLayout(mActivity, "lp_fragment_cart"), null);

        mCartItemsLayout = (ViewGroup) v.findViewById(ResourceUtils.getId(mActivity, "lp_layout_cart_items"));
        mContinueShoppingButton = (Button) v.findViewById(ResourceUtils.getId(mActivity, "lp_btn_continue_shopping"));
        mPickUpButton = (Button) v.findViewById(ResourceUtils.getId(mActivity, "lp_btn_pick_up"));
        mEmptyCartTextView = (TextView) v.findViewById(ResourceUtils.getId(mActivity, "lp_txt_cart_empty"));
        mLocationsNearby = (TextView) v.findViewById(ResourceUtils.getId(mActivity, "lp_locations_nearby_text"));
        mLocationsNearbyHolder = (RelativeLayout) v.findViewById(ResourceUtils.getId(mActivity, "lp_locations_nearby"));
        mDeliveryPriceHolder = (RelativeLayout) v.findViewById(ResourceUtils.getId(mActivity, "lp_delivery_price_holder"));
        mDeliverPrintsHolder = (LinearLayout) v.findViewById(ResourceUtils.getId(mActivity, "lp_deliver_prints_holder"));
        mProgressBar = (RelativeLayout) v.findViewById(ResourceUtils.getId(mActivity, "progress_bar"));
        mProgressBarDeliver = (RelativeLayout) v.findViewById(ResourceUtils.getId(mActivity, "lp_progress_bar_deliver"));
        mPickUpPrintsHolder = (LinearLayout) v.findViewById(ResourceUtils.getId(mActivity, "lp_pick_up_prints_holder"));
        mScrollView = (ScrollView) v.findViewById(ResourceUtils.getId(mActivity, "lp_cart_scroll"));
        mDeliverButton = (Button) v.findViewById(ResourceUtils.getId(mActivity, "lp_btn_deliver"));
        mDeliveryPrice = (TextView) v.findViewById(ResourceUtils.getId(mActivity, "lp_delivery_price"));
        mFailureText = (TextView) v.findViewById(ResourceUtils.getId(mActivity, "lp_failure"));

        // Stays disabled until searchingForStores(false) reports that the store search has
        // finished.
        mPickUpButton.setEnabled(false);

        // Rows are built first. configureView then resets the pick-up section's visibility, so for
        // an empty cart its INVISIBLE state is replaced by GONE or VISIBLE according to
        // isFindStores.
        assembleCartItems();
        configureView(getView());

        // scroll to bottom
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    private void configureView(View v) {
        mContinueShoppingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkflowUtils.continuePhotoOrder(mActivity);
            }
        });

        mPickUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kindle Fire devices get the locations screen that has no map.
                if (!LifePicsUtils.isKindleFire()) {
                    Intent i = new Intent(getActivity(), PickupLocationsActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(getActivity(), PickupLocationsNoMapActivity.class);
                    startActivity(i);
                }
            }
        });

        mDeliverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ShippingAndPaymentActivity.class));
            }
        });

        mScrollView.fullScroll(View.FOCUS_DOWN);

        // The nearby count uses the satisfying-stores list size, or 0 when that list is null,
        // inserted into the formatted locations string.
        if (!MainApplication.isFindStores()) {
            mPickUpPrintsHolder.setVisibility(View.GONE);
        } else {
            mPickUpPrintsHolder.setVisibility(View.VISIBLE);
            String locationsText = getString(ResourceUtils.getString(mActivity, "lp_locations_close_number"),
                    (MainApplication.getSatisfyingStores() != null) ? MainApplication.getSatisfyingStores().size() : 0);
            mLocationsNearby.setText(locationsText);
        }

        // Delivery is offered only when ship-to-home is on and a non-empty merchant ID exists. The
        // null test comes first, so isEmpty is never called on null.
        if (!MainApplication.isShipToHome() || MainApplication.getAppPreferences().getMerchantID() == null
                || MainApplication.getAppPreferences().getMerchantID().isEmpty()) {
            mDeliverPrintsHolder.setVisibility(View.GONE);
        } else {
            mDeliverPrintsHolder.setVisibility(View.VISIBLE);
        }

        // Failure text stays hidden and delivery stays disabled until assemblingCart(false, true)
        // confirms that a price is available.
        mFailureText.setVisibility(View.INVISIBLE);
        mDeliverButton.setEnabled(false);

        // Shows a zero subtotal in the device locale's currency format, for example "$0.00" under
        // a US locale, until real totals arrive.
        assembleCartComplete(null);
    }

    /**
     * INVISIBLE rather than GONE keeps the holder's space, so the section does not jump when the
     * search ends. The end of the search is also what enables the pick-up button.
     */
    public void searchingForStores(boolean searching) {
        if (searching) {
            mProgressBar.setVisibility(View.VISIBLE);
            mLocationsNearbyHolder.setVisibility(View.INVISIBLE);
        } else {
            mProgressBar.setVisibility(View.INVISIBLE);
            mLocationsNearbyHolder.setVisibility(View.VISIBLE);
            mPickUpButton.setEnabled(true);
        }
    }

    /**
     * Three states: while assembling, show the spinner and disable delivery; on success, show the
     * price and enable delivery; on failure, show the failure text and keep delivery disabled.
     */
    public void assemblingCart(boolean assembling, boolean success) {
        if (assembling) {
            mProgressBarDeliver.setVisibility(View.VISIBLE);
            mDeliveryPriceHolder.setVisibility(View.INVISIBLE);
            mFailureText.setVisibility(View.INVISIBLE);
            mDeliverButton.setEnabled(false);
        } else {
            mProgressBarDeliver.setVisibility(View.INVISIBLE);
            if (success) {
                mDeliveryPriceHolder.setVisibility(View.VISIBLE);
                mDeliverButton.setEnabled(true);
            } else {
                mDeliveryPriceHolder.setVisibility(View.INVISIBLE);
                mFailureText.setVisibility(View.VISIBLE);
                mDeliverButton.setEnabled(false);
            }
        }
    }

    /**
     * The isAdded guard matters because this can be called after the fragment has detached, when
     * getString cannot reach resources and would throw.
     */
    public void storeLoadComplete() {
        if (isAdded()) {
            if (MainApplication.isDebug()) {
                Log.d("LP", "Store Load Complete " + ((MainApplication.getSatisfyingStores() != null) ?
                        MainApplication.getSatisfyingStores().size() : 0));
            }

            // Hides the spinner and enables pick-up before refreshing the count with the
            // now-loaded store list.
            searchingForStores(false);
            String locationsText = getString(ResourceUtils.getString(mActivity, "lp_locations_close_number"),
                    (MainApplication.getSatisfyingStores() != null) ? MainApplication.getSatisfyingStores().size() : 0);
            mLocationsNearby.setText(locationsText);
            mStoreLoadComplete = true;
        }
    }

    /**
     * A null totals object is shown as 0.0, the same as the initial state set in configureView.
     */
    public void assembleCartComplete(CartTotals totals) {
        NumberFormat formatter = NumberFormat.getCurrencyInstance();
        // getSubtotal is formatted with the default locale's currency instance, which is created
        // on each call.
        mDeliveryPrice.setText(formatter.format((totals != null) ? totals.getSubtotal() : 0.0));
    }

    private void assembleCartItems() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // A new list is read on each view creation, so rows reflect the cart at the time the view
        // is built.
        mCartItems = MainApplication.getShoppingCart().getCart().getCartItems();
        // An empty cart skips row creation entirely and shows the empty-cart message instead.
        if (mCartItems.size() > 0) {
            for (final CartItem iCartItem : mCartItems) {

                View cartItem = inflater.inflate(ResourceUtils.getLayout(mActivity, "lp_cart_item"), null);

                ImageView previewImageView = (ImageView) cartItem.findViewById(ResourceUtils.getId(mActivity, "lp_img_preview_image"));
                TextView orientationTextView = (TextView) cartItem.findViewById(ResourceUtils.getId(mActivity, "lp_txt_orientation"));
                TextView photosPrintsTextView = (TextView) cartItem.findViewById(ResourceUtils.getId(mActivity, "lp_txt_photos_prints"));
                TextView editButton = (TextView) cartItem.findViewById(ResourceUtils.getId(mActivity, "lp_btn_edit"));

                // A thumbnail is fetched only for items with a positive quantity, and only for the
                // item's first image. Such items must therefore have at least one image.
                if (iCartItem.getQuantity() > 0) {
                    SourceImage topImage = iCartItem.getImages().get(0);
                    // The image source is chosen by the first image's source type, so each row can
                    // load from a different source.
                    ImageSource imageSource = ImageSourceFactory.getInstance().getImageSourceForSource(mActivity, topImage.getImageSourceType());

                    imageSource.fetchThumbnailForImage(mActivity, topImage, previewImageView, false);
                }

                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Edit is a remove-then-re-add flow. The item leaves the local cart and is
                        // stored as the editing item before the server removal is requested.
                        MainApplication.getShoppingCart().getCart().removeCartItem(iCartItem);
                        MainApplication.getShoppingCart().setEditingCartItem(iCartItem);
                        MainApplication.getLifePicsWebService().removeItemFromCart(MainApplication.getAppPreferences().getDeveloperKey(),
                                iCartItem.getCartItemID(), new LifePicsWebServiceResponse() {
                                    @Override
                                    public void resultHandler(boolean isSuccess, Object response,
                                            com.calriria.lifepics.webservices.entities.Error error, String message) {
                                        // The callback ignores isSuccess and error, so the screen
                                        // closes and OrderActivity opens whether or not the server
                                        // removal worked.
                                        mActivity.finish();
                                        Intent intent = new Intent(mActivity, OrderActivity.class);
                                        startActivity(intent);
                                    }
                                });


                    }
                });

                // Each row shows the product's orientation text and the item's own description,
                // both localised through mActivity.
                orientationTextView.setText(iCartItem.getProduct().getImageOrientationDescription(mActivity));
                photosPrintsTextView.setText(iCartItem.getDescription(mActivity));

                // Rows are appended in cart order beneath any rows already in the layout.
                mCartItemsLayout.addView(cartItem);
            }

            // With items present, the list is shown, the empty message is hidden and the pick-up
            // section is made visible.
            mCartItemsLayout.setVisibility(View.VISIBLE);
            mEmptyCartTextView.setVisibility(View.GONE);
            mPickUpPrintsHolder.setVisibility(View.VISIBLE);
        } else {
            mCartItemsLayout.setVisibility(View.GONE);
            mEmptyCartTextView.setVisibility(View.VISIBLE);
            mPickUpPrintsHolder.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * GONE collapses the pick-up section's space, unlike the INVISIBLE used elsewhere for
     * transient states.
     */
    public void hideLocationsLayout(boolean hide) {
        if (hide) {
            mPickUpPrintsHolder.setVisibility(View.GONE);
        } else {
            mPickUpPrintsHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lets the host hide or show the delivery section after configureView has already applied the
     * merchant check.
     */
    public void hideDeliveryLayout(boolean hide) {
        if (hide) {
            mDeliverPrintsHolder.setVisibility(View.GONE);
        } else {
            mDeliverPrintsHolder.setVisibility(View.VISIBLE);
        }
    }

}

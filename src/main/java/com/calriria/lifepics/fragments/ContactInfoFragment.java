/*
 * Shows a checkout screen that summarizes the shared ShoppingCart singleton (first image preview,
 * item count, subtotal, pickup store) above name and phone fields prefilled from AppPreferences.
 * Submitting validates and saves the fields, then, if the lp_offer_choice_for_test_orders resource
 * is true, asks whether the order is real or a test. startOrder chains asynchronous web-service
 * calls, each begun from the previous one's success callback: create a temporary user, upload each
 * distinct image, add each cart item, and for real orders submit the order. One ProgressDialog
 * field, driven by updateProgressText, shows the current step and is cleared on the final result
 * or on any failure.
 */
package com.calriria.lifepics.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.calriria.lifepics.activities.OrderCompletedActivity;
import com.calriria.lifepics.model.purchases.CartItem;
import com.calriria.lifepics.model.purchases.ShoppingCart;
import com.calriria.lifepics.model.purchases.Store;
import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.model.sources.ImageSourceFactory;
import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.utils.AlertUtils;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.webservices.LifePicsWebService;
import com.calriria.lifepics.webservices.LifePicsWebServiceResponse;
import com.calriria.lifepics.webservices.utils.AppPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactInfoFragment extends Fragment {

    /**
     * Container that assembleOrderDetails fills with the cart summary row and the pickup location
     * row.
     */
    private ViewGroup mDetailItemsLayout;
    private EditText mFirstNameField;
    private EditText mLastNameField;
    private EditText mPhoneNumberField;
    private TextView mOrderInfoTextView;
    private Button mSubmitButton;

    /**
     * Non-null only while a step of startOrder is running; updateProgressText creates it on the
     * first message and sets it back to null when hiding.
     */
    private ProgressDialog mProgressDialog;

    // Mark: - Construction

    public static ContactInfoFragment createFragment() {
        return new ContactInfoFragment();
    }

    // Mark: - Fragment

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        // Views are resolved by resource name through ResourceUtils; configureView and
        // assembleOrderDetails both use the fields set here, so these lookups must come first.
        View v = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_contact_info"), null);
        mDetailItemsLayout = (ViewGroup)v.findViewById(ResourceUtils.getId(getActivity(), "lp_layout_detail_items"));
        mFirstNameField = (EditText)v.findViewById(ResourceUtils.getId(getActivity(), "lp_edit_first_name"));
        mLastNameField = (EditText)v.findViewById(ResourceUtils.getId(getActivity(),"lp_edit_last_name"));
        mPhoneNumberField = (EditText)v.findViewById(ResourceUtils.getId(getActivity(),"lp_edit_phone_number"));
        mOrderInfoTextView = (TextView)v.findViewById(ResourceUtils.getId(getActivity(), "lp_txt_order_info"));
        mSubmitButton = (Button)v.findViewById(ResourceUtils.getId(getActivity(), "lp_btn_submit"));
        configureView(v);
        // Runs on every view creation and appends to mDetailItemsLayout; it reads the cart, so the
        // cart must already hold at least one item with at least one image.
        assembleOrderDetails();
        return v;
    }

    private void configureView(View v) {
        // The same boolean resource picks the message shown here and, in the click handler,
        // whether the real-or-test choice is offered.
        boolean isOfferingTestOrder = getActivity().getResources().getBoolean(ResourceUtils.getBoolean(getActivity(), "lp_offer_choice_for_test_orders"));

        final AppPreferences prefs = new AppPreferences(getActivity());

        mOrderInfoTextView.setText(isOfferingTestOrder ? ResourceUtils.getString(getActivity(), "lp_ordering_debug_motd") : ResourceUtils.getString(getActivity(), "lp_ordering_live_motd"));

        // Fields start with the contact details saved by an earlier submit that passed validation,
        // so a returning user does not retype them.
        mFirstNameField.setText(prefs.getFirstName());
        mLastNameField.setText(prefs.getLastName());
        mPhoneNumberField.setText(prefs.getPhone());

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is taken as typed; only a completely empty field fails validation, so a
                // field holding only spaces is accepted.
                String firstName = mFirstNameField.getText().toString();
                String lastName = mLastNameField.getText().toString();
                String phoneNumber = mPhoneNumberField.getText().toString();

                // Validate the form
                if (firstName.isEmpty()) {
                    // Fields are checked in the order first name, last name, phone, and only the
                    // first empty one is reported before returning without saving anything.
                    AlertUtils.showSimpleAlert(getActivity(), ResourceUtils.getString(getActivity(), "lp_order_submission"), ResourceUtils.getString(getActivity(), "lp_first_name_required"));
                    return;
                } else if (lastName.isEmpty()) {
                    AlertUtils.showSimpleAlert(getActivity(), ResourceUtils.getString(getActivity(), "lp_order_submission"), ResourceUtils.getString(getActivity(), "lp_last_name_required"));
                    return;
                } else if (phoneNumber.isEmpty()) {
                    AlertUtils.showSimpleAlert(getActivity(), ResourceUtils.getString(getActivity(), "lp_order_submission"), ResourceUtils.getString(getActivity(), "lp_phone_number_required"));
                    return;
                }

                // Persist contact info
                prefs.setFirstName(firstName);
                prefs.setLastName(lastName);
                prefs.setPhone(phoneNumber);

                // Make the order
                if (!getActivity().getResources().getBoolean(ResourceUtils.getBoolean(getActivity(), "lp_offer_choice_for_test_orders"))) {
                    startOrder(true);
                } else {
                    // The positive button starts a real order and the neutral button a test order,
                    // which runs every upload step but skips the final submit.
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setTitle(ResourceUtils.getString(getActivity(), "lp_order"))
                            .setMessage(ResourceUtils.getString(getActivity(), "lp_real_or_fake_order"))
                            .setPositiveButton(
                                    ResourceUtils.getString(getActivity(), "lp_real_order"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startOrder(true);
                                        }
                                    })
                            .setNeutralButton(
                                    ResourceUtils.getString(getActivity(), "lp_fake_order"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startOrder(false);
                                        }
                                    })
                            .create();
                    dialog.show();

                }
            }
        });

    }

    /**
     * Builds two rows and appends them to mDetailItemsLayout. The summary row previews only the
     * first image of the first cart item and formats lp_items_in_your_cart with the number of cart
     * items, so three items give that string filled with 3; an empty cart, or a first item with no
     * images, makes get(0) throw. The pickup row shows the store's logo URL, name and full
     * address.
     */
    private void assembleOrderDetails() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        List<CartItem> cartItems = ShoppingCart.getInstance().getCart().getCartItems();
        Store store = ShoppingCart.getInstance().getStore();

        View cartItemsItem = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_cart_items_item"), null);
        ImageView previewImageView = (ImageView)cartItemsItem.findViewById(ResourceUtils.getId(getActivity(), "lp_img_preview_image"));
        TextView descriptionTextView = (TextView)cartItemsItem.findViewById(ResourceUtils.getId(getActivity(), "lp_txt_description"));
        TextView detailedDescriptionTextView = (TextView)cartItemsItem.findViewById(ResourceUtils.getId(getActivity(), "lp_txt_detailed_description"));
        TextView priceTextView = (TextView)cartItemsItem.findViewById(ResourceUtils.getId(getActivity(), "lp_txt_price"));

        // Assemble cart items quantity
        SourceImage topImage = cartItems.get(0).getImages().get(0);
        // The thumbnail is loaded by the ImageSource matching the image's source type, which
        // writes into previewImageView itself.
        ImageSource imageSource = ImageSourceFactory.getInstance().getImageSourceForSource(topImage.getImageSourceType());
        imageSource.fetchThumbnailForImage(getActivity(), topImage, previewImageView);
        descriptionTextView.setText(ResourceUtils.getString(getActivity(), "lp_photo_prints"));
        detailedDescriptionTextView.setText(getString(ResourceUtils.getString(getActivity(), "lp_items_in_your_cart"), cartItems.size()));
        priceTextView.setText(store.getFormattedSubtotalForCart());

        // Assemble pickup details
        View pickupLocationItem = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_cart_items_pickup_item"), null);
        SmartImageView pickupLocationLogoImageView = (SmartImageView)pickupLocationItem.findViewById(ResourceUtils.getId(getActivity(), "lp_img_store_logo"));
        TextView storeNameTextView = (TextView)pickupLocationItem.findViewById(ResourceUtils.getId(getActivity(), "lp_txt_name"));
        TextView storeAddressTextView = (TextView)pickupLocationItem.findViewById(ResourceUtils.getId(getActivity(), "lp_txt_store_address"));
        pickupLocationLogoImageView.setImageUrl(store.getGenericMerchantLogoUrl());
        storeNameTextView.setText(store.getStoreName());
        storeAddressTextView.setText(store.getFullAddress());

        // Add aggregate views to the container

        mDetailItemsLayout.addView(cartItemsItem);
        mDetailItemsLayout.addView(pickupLocationItem);
    }

    /**
     * Reads the fields again at order time and captures them and isRealOrder as finals for the
     * nested callbacks. Each callback checks isSuccess and, on failure, only clears the progress
     * dialog, leaving the user on this screen.
     */
    private void startOrder(final boolean isRealOrder) {
        final String firstName = mFirstNameField.getText().toString();
        final String lastName = mLastNameField.getText().toString();
        final String phoneNumber = mPhoneNumberField.getText().toString();
        Store store = ShoppingCart.getInstance().getStore();

        // Used by the user-creation and submit steps; the upload helpers build their own
        // instances.
        final LifePicsWebService service = new LifePicsWebService(getActivity());
        final AppPreferences prefs = new AppPreferences(getActivity());

        // Create a user
        updateProgressText(getString(ResourceUtils.getString(getActivity(), "lp_connecting")));

        // The success response is the new user id as a String, stored in AppPreferences before any
        // upload begins.
        service.createTemporaryUser(getActivity(), store, new LifePicsWebServiceResponse() {
            @Override
            public void resultHandler(boolean isSuccess, Object response, com.calriria.lifepics.webservices.entities.Error error, String rawResponse) {
                if (isSuccess) {
                    String userId = (String)response;
                    prefs.setUserID(userId);
                    List<CartItem> cartItems = ShoppingCart.getInstance().getCart().getCartItems();
                    // A set merges an image that appears in several cart items, so it is uploaded
                    // once; HashSet order means upload order need not match cart order.
                    final Set<SourceImage> sourceImages = new HashSet<SourceImage>();
                    for (CartItem iCartItem : cartItems) {
                        for (SourceImage iSourceImage : iCartItem.getImages()) {
                            sourceImages.add(iSourceImage);
                        }
                    }

                    updateProgressText(getString(ResourceUtils.getString(getActivity(), "lp_uploading_images")));

                    // uploadImageFromSet removes images from this set as it goes, which is why it
                    // is a set built here rather than a cart collection.
                    uploadImageFromSet(sourceImages, new LifePicsWebServiceResponse() {
                        @Override
                        public void resultHandler(boolean isSuccess, Object response, com.calriria.lifepics.webservices.entities.Error error, String rawResponse) {
                            if (isSuccess) {
                                // Copied into a new set for the same reason: uploadCartItemFromSet
                                // removes each item as it is sent.
                                Set<CartItem> cartItems = new HashSet<CartItem>();
                                for (CartItem iCartItem : ShoppingCart.getInstance().getCart().getCartItems()) {
                                    cartItems.add(iCartItem);
                                }

                                updateProgressText(getString(ResourceUtils.getString(getActivity(), "lp_submitting_order")));

                                uploadCartItemFromSet(cartItems, new LifePicsWebServiceResponse() {
                                    @Override
                                    public void resultHandler(boolean isSuccess, Object response, com.calriria.lifepics.webservices.entities.Error error, String rawResponse) {
                                        if (isSuccess) {
                                            // The cart id is the response of the last
                                            // addItemToCart call, passed up by
                                            // uploadCartItemFromSet.
                                            String cartId = (String)response;
                                            if (isRealOrder) {
                                                // Only a real order is submitted; the dialog is
                                                // cleared whatever the result, and
                                                // OrderCompletedActivity opens only on success.
                                                service.submitOrder(getActivity(), cartId, firstName, lastName, phoneNumber, new LifePicsWebServiceResponse() {
                                                    @Override
                                                    public void resultHandler(boolean isSuccess, Object response, com.calriria.lifepics.webservices.entities.Error error, String rawResponse) {
                                                        updateProgressText(null);
                                                        if (isSuccess) {
                                                            Intent i = new Intent(getActivity(), OrderCompletedActivity.class);
                                                            startActivity(i);
                                                        }
                                                    }
                                                });
                                            }
                                            else {
                                                // Test orders are not submitted
                                                updateProgressText(null);
                                                Intent i = new Intent(getActivity(), OrderCompletedActivity.class);
                                                startActivity(i);
                                            }
                                        }
                                        else {
                                            updateProgressText(null);
                                        }
                                    }
                                });
                            }
                            else {
                                updateProgressText(null);
                            }
                        }
                    });
                }
                else {
                    updateProgressText(null);
                }
            }
        });
    }

    private void submitOrder(LifePicsWebServiceResponse listener) {

    }

    /**
     * Sends cart items one at a time, removing each from the set before its request and recursing
     * from the success callback, so requests never overlap. The set must be non-empty on entry,
     * since iterator().next() throws on an empty set. For items A and B: A is removed and sent, B
     * remains so the method recurses, B is removed and sent, and B's response is reported as the
     * cart id. On a failure the remaining items are not sent and the listener gets false with a
     * new Error.
     */
    private void uploadCartItemFromSet(final Set<CartItem> cartItems, final LifePicsWebServiceResponse listener) {
        final LifePicsWebService service = new LifePicsWebService(getActivity());
        final CartItem cartItem = cartItems.iterator().next();
        cartItems.remove(cartItem);

        service.addItemToCart(getActivity(), cartItem, new LifePicsWebServiceResponse() {
            @Override
            public void resultHandler(boolean isSuccess, Object response, com.calriria.lifepics.webservices.entities.Error error, String rawResponse) {
                if (isSuccess) {
                    if (cartItems.size() > 0) {
                        uploadCartItemFromSet(cartItems, listener);
                    }
                    else {
                        String cartID = (String)response;
                        if (listener != null) {
                            listener.resultHandler(true, cartID, null, null);
                        }
                    }
                }
                else {
                    // Clears the dialog here too; the listener in startOrder then calls
                    // updateProgressText(null) again, which does nothing because the field is
                    // already null.
                    updateProgressText(null);
                    if (listener != null) {
                        listener.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(), null);
                    }
                }
            }
        });
    }

    /**
     * Uploads images one at a time by recursion, removing each from the set before fetching it,
     * and reports success with a null response once the set is empty, so an empty set succeeds at
     * once. Each full-size drawable is fetched through its ImageSource, sent with uploadImage, and
     * the returned id is stored on the SourceImage before the next image starts. The first failure
     * stops the chain and leaves the rest unsent.
     */
    private void uploadImageFromSet(final Set<SourceImage> sourceImages, final LifePicsWebServiceResponse listener) {
        final LifePicsWebService service = new LifePicsWebService(getActivity());

        if (sourceImages.size() > 0) {
            final SourceImage sourceImage = sourceImages.iterator().next();
            sourceImages.remove(sourceImage);

            ImageSource source = ImageSourceFactory.getInstance().getImageSourceForSource(sourceImage.getImageSourceType());
            source.fetchFullImageForImage(getActivity(), sourceImage, new ImageSource.ImageSourceImageListener() {
                @Override
                public void didComplete(SourceImage image, Drawable drawable, Exception ex) {
                    // uploadImage takes a Bitmap, so the fetched drawable is unwrapped to the
                    // bitmap it holds.
                    Bitmap b = ((BitmapDrawable)drawable).getBitmap();
                    try {
                        // Re-upload the fetched full-size image to the server
                        service.uploadImage(getActivity(), b, new LifePicsWebServiceResponse() {
                            @Override
                            public void resultHandler(boolean isSuccess, Object response, com.calriria.lifepics.webservices.entities.Error error, String rawResponse) {
                                if (isSuccess) {
                                    String uploadedImageId = (String)response;
                                    sourceImage.setUploadedImageId(uploadedImageId);
                                    uploadImageFromSet(sourceImages, listener);
                                }
                                else {
                                    if (listener != null) {
                                        listener.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(), null);
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        // An exception thrown while starting the upload is reported to the
                        // listener as an ordinary failure.
                        if (listener != null) {
                            listener.resultHandler(false, null, new com.calriria.lifepics.webservices.entities.Error(), null);
                        }
                    }
                }
            });
        }
        else {
            if (listener != null) {
                listener.resultHandler(true, null, null, null);
            }
        }
    }

    /**
     * Non-null text shows the dialog, creating it on first use, and replaces its message; null
     * hides it and drops the reference so the next step creates a new one. runOnUiThread lets
     * web-service callbacks call this whatever thread they run on.
     */
    private void updateProgressText(final String text) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (text != null) {
                    if (mProgressDialog == null) {
                        mProgressDialog = new ProgressDialog(getActivity());
                        mProgressDialog.show();
                    }
                    mProgressDialog.setMessage(text);

                }
                else {
                    if (mProgressDialog != null) {
                        mProgressDialog.hide();
                        mProgressDialog = null;
                    }

                }
            }
        });
    }
}

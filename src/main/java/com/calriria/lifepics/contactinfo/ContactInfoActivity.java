/*
 * Runs the order-submission screen. It hosts the contact-info fragment, offers cancel and cart
 * actions, and drives a chain of asynchronous web-service calls that ends with the order placed.
 * fullOrderSubmission empties the server cart if one is known. uploadImages then fetches and
 * uploads every cart image, and addItems sends each cart item with its uploaded image IDs and
 * finish attribute. The fresh cart is fetched, and submitOrder updates cart info and the user's
 * email before submitting. Each step starts only from the previous step's success callback, and
 * cart, store, address and preference values are shared through MainApplication.
 */
package com.calriria.lifepics.contactinfo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.cart.CartActivity;
import com.calriria.lifepics.model.purchases.CartItem;
import com.calriria.lifepics.model.purchases.Product;
import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.model.sources.ImageSourceFactory;
import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.order.OrderCompletedActivity;
import com.calriria.lifepics.utils.ActionBarUtils;
import com.calriria.lifepics.utils.AlertUtils;
import com.calriria.lifepics.utils.ImageUtils;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.utils.WorkflowUtils;
import com.calriria.lifepics.webservices.LifePicsWebServiceResponse;
import com.calriria.lifepics.webservices.data.Cart;
import com.calriria.lifepics.webservices.data.CartAttribute;
import com.calriria.lifepics.webservices.data.CartInfo;
import com.calriria.lifepics.webservices.data.CartItemInfo;
import com.calriria.lifepics.webservices.data.ImageInfo;
import com.calriria.lifepics.webservices.entities.Error;
import com.calriria.lifepics.webservices.entities.ProductAttribute;

import java.util.ArrayList;

/**
 * Used for when we are submitting an order to the webservice.
 * We gather up the cart data including images and users email address and submit it all.
 */
public class ContactInfoActivity extends ActionBarActivity {

    private ActionBar actionBar;
    /**
     * Created in configureView and used by every stage of the submission chain and by onDestroy,
     * so onCreate must have run configureView before any of them.
     */
    private ProgressDialog progressDialog;

    /**
     * Sets the title, then the layout, then the home button, and builds the view last;
     * configureView has to run here because it creates progressDialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();
        actionBar.setTitle("Submit Order");

        // The layout is looked up by name through ResourceUtils, so a layout with exactly this
        // name must exist.
        setContentView(ResourceUtils.getLayout(ContactInfoActivity.this, "lp_activity_cart"));

        actionBar.setHomeButtonEnabled(true);

        configureView();

    }

    private void configureView() {

        FragmentManager fm = getSupportFragmentManager();
        // The fragment is added only when the container is empty, so a fragment the
        // FragmentManager restored after a configuration change is kept rather than having a
        // second one stacked on it.
        if (fm.findFragmentById(ResourceUtils.getId(this, "lp_fragment_children")) == null) {
            ContactInfoFragment f = ContactInfoFragment.createFragment();
            fm.beginTransaction().add(ResourceUtils.getId(this, "lp_fragment_children"), f).commit();
        }

        // One dialog is shared by the whole submission chain. Its message and progress change at
        // each stage, and only the end of the chain, an error or onDestroy dismisses it.
        progressDialog = new ProgressDialog(this);
        // Touches outside the dialog don't close it, so it stays in front while requests are still
        // running.
        progressDialog.setCanceledOnTouchOutside(false);

        // Keeps the soft keyboard hidden whenever this window gets input focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onDestroy() {
        // The dialog's window goes with this screen.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ResourceUtils.getMenu(this, "lp_submit_menu"), menu);

        MenuItem mi;
        Drawable d;

        // Icons are set by menu position, not ID: item 0 gets the cart icon from ActionBarUtils
        // and item 1 gets the tinted close icon, so reordering lp_submit_menu would swap them.
        mi = menu.getItem(0);
        d = ActionBarUtils.generateNumberedShoppingCartIcon(this);
        mi.setIcon(d);

        Bitmap bm;
        mi = menu.getItem(1);
        bm = ImageUtils.getBitmapWithPrimaryTint(this, ResourceUtils.getDrawable(this, "ic_x"));
        // The tinted bitmap is wrapped with this activity's resources so the drawable takes the
        // screen's density.
        d = new BitmapDrawable(getResources(), bm);
        mi.setIcon(d);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Item IDs are resolved by name on each call, so the menu must use lp_action_cancel and
        // lp_action_cart as its IDs.
        if (item.getItemId() == ResourceUtils.getId(this, "lp_action_cancel")) {

            int titleId = ResourceUtils.getString(this, "lp_cancel_are_you_sure_title");
            int messageId = ResourceUtils.getString(this, "lp_cancel_are_you_sure_message");

            // Cancelling needs confirmation; only the positive button calls
            // WorkflowUtils.cancelPhotoOrder, and any other button just closes the alert.
            AlertUtils.showOKCancelAlert(this, titleId, messageId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        WorkflowUtils.cancelPhotoOrder(ContactInfoActivity.this);
                    }
                }
            });

            // Returning true marks the item as handled so the default handling doesn't also act on
            // it.
            return true;
        } else if (item.getItemId() == ResourceUtils.getId(this, "lp_action_cart")) {
            Intent i = new Intent(ContactInfoActivity.this, CartActivity.class);
            startActivity(i);
            return true;
        }

        // Any other item, including the home button enabled in onCreate, gets the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * This will empty the cart and upload the images then it will call addItems.
     */
    public void fullOrderSubmission() {
        // The dialog is shown before the first request so progress is visible from the start of
        // the chain.
        progressDialog.setMessage("Uploading Images");
        progressDialog.show();

        // With no known server cart there is nothing to empty, so uploading begins at once.
        if (MainApplication.getCart() != null)
        {
            // Uploading starts only once the cart is empty, so the server cart is refilled only by
            // the items sent from addItems.
            MainApplication.getLifePicsWebService().emptyCart(MainApplication.getAppPreferences().getDeveloperKey(), MainApplication.getCart().getCartID(), new LifePicsWebServiceResponse() {
                @Override
                public void resultHandler(boolean isSuccess, Object response, Error error, String message) {
                    if (isSuccess) {
                        uploadImages();
                    } else {
                        // On failure the chain stops here and no image is uploaded.
                        progressDialog.dismiss();
                        AlertUtils.showSimpleAlert(ContactInfoActivity.this, "Error Submitting Order", "Could not update cart.");
                    }
                }
            });
        }
        else
        {
            uploadImages();
        }

    }

    /**
     * Uploads every image of every cart item and calls addItems once all uploads have reported
     * back.
     */
    private void uploadImages() {


        if (MainApplication.isDebug()) {
            Log.d("LP", "Starting image upload.");
        }

        // The loops and the count work on this copy of the cart item list, so both see the same
        // items.
        final java.util.List<CartItem> cartItems = new ArrayList<CartItem>();
        cartItems.addAll(MainApplication.getShoppingCart().getCart().getCartItems());
        // Each upload callback appends one entry and compares the size with totalImages. A list is
        // used because an anonymous class cannot change a captured local int.
        final java.util.List<String> imgCheck = new ArrayList<String>();
        // Items are added once every image of every item has reported.
        int imageCount = 0;
        // With two items holding 3 and 2 images, totalImages is 5, and addItems runs when the
        // fifth upload callback arrives, whatever order they finish in.
        for (CartItem iCartItem : cartItems) {
            imageCount += iCartItem.getImages().size();
        }
        final int totalImages = imageCount;

        for (final CartItem iCartItem : cartItems) {
            for (final SourceImage i : iCartItem.getImages()) {
                try {

                    if (MainApplication.isDebug()) {
                        Log.d("LP", "Starting create bitmap.");
                    }

                    // The image source is chosen for each image from its own source type, so one
                    // cart item can hold images from different sources.
                    final ImageSource source = ImageSourceFactory.getInstance().getImageSourceForSource(ContactInfoActivity.this, i.getImageSourceType());

                    // The full image comes back through the listener, and its upload starts only
                    // from didComplete.
                    source.fetchFullImageForImage(this, i, new ImageSource.ImageSourceImageListener() {
                        @Override
                        public void didComplete(SourceImage image, Drawable drawable, Exception exception) {
                            // A missing drawable stops this image with an alert, and it never
                            // reaches the counter, so addItems is not called from this path.
                            if (drawable == null) {
                                progressDialog.dismiss();
                                AlertUtils.showSimpleAlert(ContactInfoActivity.this, "Error Submitting Order", "Could not upload image.");
                                return;
                            }

                            // The drawable must be a BitmapDrawable for this cast; only its raw
                            // bitmap is uploaded.
                            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                            MainApplication.getLifePicsWebService().uploadImage(
                                MainApplication.getAppPreferences().getDeveloperKey(),
                                MainApplication.getAppPreferences().getUserID(),
                                MainApplication.getAppPreferences().getPartnerSourceID(),
                                MainApplication.getAppPreferences().getMerchantID(),
                                "",
                                bitmap,
                                new LifePicsWebServiceResponse() {
                                    @Override
                                    public void resultHandler(boolean isSuccess, Object response, Error error, String message) {
                                        if (MainApplication.isDebug()) {
                                            Log.d("LP", "finished image upload.");
                                        }
                                        // Progress rises by one for every finished upload, whether
                                        // it succeeded or not.
                                        int current = progressDialog.getProgress() + 1;
                                        progressDialog.setProgress(current);

                                        if (isSuccess) {
                                            //keep the uploaded image's info so its ID can be sent with the cart item.
                                            ImageInfo info = (ImageInfo)response;
                                            i.setImageInfo(info);

                                        }

                                        // A failed upload is counted too, so the chain still moves
                                        // on; that image has no ImageInfo and is left out of its
                                        // item's image ID list in addItems.
                                        imgCheck.add("image");
                                        if (imgCheck.size() >= totalImages) {
                                            addItems();
                                        }
                                    }
                                }
                            );

                        }
                    });
                } catch (Exception e) {
                    // Only exceptions thrown while choosing a source or starting the fetch land
                    // here. They stop this image with an alert and, as with a missing drawable,
                    // never reach the counter.
                    if (MainApplication.isDebug()) {
                        Log.e("LP", "Exception", e);
                    }
                    progressDialog.dismiss();
                    AlertUtils.showSimpleAlert(ContactInfoActivity.this, "Error Submitting Order", "Could not upload image.");
                }
            }
        }
    }

    /**
     * Sends every cart item to the server cart, then fetches that cart and calls submitOrder once
     * all items are added.
     */
    private void addItems() {
        progressDialog.setMessage("Adding Items To The Cart");

        //lookup products
        //Information could be added to the cart items with a product with not a valid ID.
        for (CartItem cartItem : MainApplication.getShoppingCart().getCart().getCartItems()) {
            for (Product p : MainApplication.getSelectedStore().getProducts()) {
                if (cartItem.getProduct().matches(p)) {
                    cartItem.setProduct(p);
                    if (MainApplication.isDebug()) {
                        Log.d("LP", "Product ID=" + p.getProductId());
                    }
                    break;
                }
            }
        }

        // A copy of the items, so the count compared in the callbacks is fixed before any request
        // is sent.
        final java.util.List<CartItem> items = new ArrayList<CartItem>();
        items.addAll(MainApplication.getShoppingCart().getCart().getCartItems());
        // Same captured-list counter as in uploadImages. A failure stops the chain, and the cart
        // is fetched once all items have been added.
        final java.util.List<String> itemCheck = new ArrayList<String>();

        for (CartItem cartItem : items) {

            // Only images whose upload succeeded have ImageInfo, so this list can hold fewer IDs
            // than the item has images, or none at all.
            java.util.List<String> images = new ArrayList<String>();
            for (SourceImage i : cartItem.getImages()) {
                if (i.getImageInfo() != null)
                    images.add(i.getImageInfo().getImageID());
            }

            int attributeId = 0;
            String finish = "";

            // The finish becomes one "Finish" attribute. Without product attributes glossy falls
            // back to 1 and matte to 2. With attributes, the matching value's ID is used, so a
            // "Glossy" attribute with ID 7 gives CartAttribute(7, "Finish", "Glossy", 0.0). If no
            // attribute matches, or the finish is neither glossy nor matte, attributeId stays 0
            // and finish stays "".
            if (cartItem.getFinish().equals(CartItem.CartItemFinish.CART_ITEM_FINISH_GLOSSY)) {
                if (cartItem.getProduct() == null || cartItem.getProduct().getAttributes() == null) {
                    attributeId = 1;
                    finish = "Glossy";
                } else {
                    for (ProductAttribute attr : cartItem.getProduct().getAttributes()) {
                        // The value must match exactly, with the same case, and the first match
                        // wins.
                        if (attr.getmValue().equals("Glossy")) {
                            finish = attr.getmValue();
                            attributeId = attr.getmId();
                            break;
                        }
                    }
                }

            } else if (cartItem.getFinish().equals(CartItem.CartItemFinish.CART_ITEM_FINISH_MATTE)) {
                if (cartItem.getProduct() == null || cartItem.getProduct().getAttributes() == null) {
                    attributeId = 2;
                    finish = "Matte";
                } else {
                    for (ProductAttribute attr : cartItem.getProduct().getAttributes()) {
                        if (attr.getmValue().equals("Matte")) {
                            finish = attr.getmValue();
                            attributeId = attr.getmId();
                            break;
                        }
                    }
                }
            }

            // The last argument is always 0.0, and this one Finish attribute is sent even when
            // attributeId is 0 and finish is empty.
            CartAttribute cartAttribute = new CartAttribute(attributeId, "Finish", finish, 0.0);
            java.util.List<CartAttribute> attributes = new ArrayList<CartAttribute>();
            attributes.add(cartAttribute);

            // Merchant ID, store location and the matched product ID say what is added; quantity
            // and image IDs come from the cart item, and both boolean flags are true.
            CartItemInfo item = new CartItemInfo(
                    MainApplication.getMerchantID(),
                    Integer.toString( (MainApplication.getSelectedStore().getLocationId()) ),
                    Integer.toString(cartItem.getProduct().getProductId()),
                    cartItem.getQuantity(),
                    true,
                    true,
                    images,
                    attributes);

            // One request goes out per item without waiting for the previous one, so callbacks can
            // come back in any order.
            MainApplication.getLifePicsWebService().addItemToCart(
                    MainApplication.getAppPreferences().getDeveloperKey(),
                    MainApplication.getAppPreferences().getUserID(),
                    item,
                    new LifePicsWebServiceResponse() {
                        @Override
                        public void resultHandler(boolean isSuccess, Object response, Error error, String message) {
                            if (isSuccess) {
                                if (MainApplication.isDebug()) {
                                    Log.d("LP", response.toString());
                                }
                            } else {
                                // The order is not submitted without this item.
                                progressDialog.dismiss();
                                AlertUtils.showSimpleAlert(ContactInfoActivity.this, "Error Submitting Order", "Could not update cart.");
                                return;
                            }
                            // Progress carries on from where the uploads left it, one step per
                            // added item.
                            int current = progressDialog.getProgress() + 1;
                            progressDialog.setProgress(current);

                            itemCheck.add("item");
                            // Only the callback that brings the count to items.size() fetches the
                            // cart; with three items, the third success triggers getCart.
                            if (itemCheck.size() >= items.size()) {

                                if (MainApplication.isDebug()) {
                                    Log.d("LP", "Getting cart.");
                                }

                                MainApplication.getLifePicsWebService().getCart(
                                        MainApplication.getAppPreferences().getDeveloperKey(),
                                        MainApplication.getAppPreferences().getUserID(),
                                        MainApplication.getMerchantID(),
                                        new LifePicsWebServiceResponse() {
                                            @Override
                                            public void resultHandler(boolean isSuccess, Object response, Error error, String message) {
                                                if (isSuccess) {
                                                    // The fetched cart replaces the shared one, so
                                                    // submitOrder reads its cart ID.
                                                    MainApplication.setCart((Cart) response);
                                                    submitOrder();
                                                } else {
                                                    if (MainApplication.isDebug()) {
                                                        Log.d("LP", "could not get cart.");
                                                    }
                                                    progressDialog.dismiss();
                                                    AlertUtils.showSimpleAlert(ContactInfoActivity.this, "Error Submitting Order", "Could not submit you order.");
                                                }
                                            }
                                        }
                                );
                            }
                        }
                    }
            );
        }
    }

    /**
     * Relies on MainApplication already holding the cart fetched at the end of addItems, as well
     * as the user address and the selected store.
     */
    public void submitOrder() {

        progressDialog.setMessage("Submitting Order");

        // Billing address and shipping method fall back to empty strings when not set. The user
        // address itself must be set, and only its address ID may be null.
        CartInfo cartInfo = new CartInfo(MainApplication.getCart().getCartID(),
                (MainApplication.getBillingAddress() != null) ? MainApplication.getBillingAddress().getAddressId() : "",
                (MainApplication.getUserAddress().getAddressId() != null) ? MainApplication.getUserAddress().getAddressId() : "",
                (MainApplication.getShippingMethod() != null) ? Integer.toString(MainApplication.getShippingMethod().getShippingMethodMerchantRelID()) : "",
                Integer.toString(MainApplication.getSelectedStore().getLocationId()),
                true,
                false,
                "", "");

        // Three requests run strictly in turn: cart info, then the user's email, then the order.
        // Each failure stops the rest and shows its own alert.
        MainApplication.getLifePicsWebService().updateCartInfo(MainApplication.getAppPreferences().getDeveloperKey(),
                cartInfo,
                new LifePicsWebServiceResponse() {
                    @Override
                    public void resultHandler(boolean isSuccess, Object response, Error error, String message) {
                        if (isSuccess) {
                            if (MainApplication.isDebug()) {
                                Log.d("LP", "Cart info updated");
                            }
                            MainApplication.getLifePicsWebService()
                                    .updateEmailAddressForUser(MainApplication.getAppPreferences().getDeveloperKey(),
                                            MainApplication.getAppPreferences().getUserID(),
                                            MainApplication.getUserAddress().getEmail(),
                                            new LifePicsWebServiceResponse() {
                                                @Override
                                                public void resultHandler(boolean isSuccess, Object response, Error error, String message) {
                                                    if (isSuccess) {
                                                        if (MainApplication.isDebug()) {
                                                            Log.d("LP", "Updated email");
                                                        }
                                                        // The order is sent for the shared cart's ID, with
                                                        // the partner source from preferences, the user
                                                        // address and a fixed string argument.
                                                        MainApplication.getLifePicsWebService().submitOrder(MainApplication.getAppPreferences().getDeveloperKey(),
                                                                MainApplication.getCart().getCartID(),
                                                                MainApplication.getAppPreferences().getPartnerSourceID(),
                                                                MainApplication.getUserAddress(),
                                                                "PAD",
                                                                new LifePicsWebServiceResponse() {
                                                                    @Override
                                                                    public void resultHandler(boolean isSuccess, Object response, Error error, String message) {
                                                                        if (isSuccess) {
                                                                            if (MainApplication.isDebug()) {
                                                                                Log.d("LP", "Order submitted");
                                                                            }
                                                                            // The bar is filled to its maximum before the dialog
                                                                            // closes.
                                                                            progressDialog.setProgress(progressDialog.getMax());
                                                                            // The local cart is cleared and then saved, so the
                                                                            // saved copy matches the emptied cart before the
                                                                            // completion screen opens.
                                                                            MainApplication.getShoppingCart().clearCart();
                                                                            MainApplication.saveShoppingCart(ContactInfoActivity.this);
                                                                            progressDialog.dismiss();
                                                                            startActivity(new Intent(ContactInfoActivity.this, OrderCompletedActivity.class));
                                                                            // Finishing removes this screen, so going back from
                                                                            // the completion screen does not return to the
                                                                            // submitted order.
                                                                            ContactInfoActivity.this.finish();
                                                                        } else {
                                                                            if (MainApplication.isDebug()) {
                                                                                Log.d("LP", "Order not submitted");
                                                                            }
                                                                            // On failure nothing is cleared, and the local
                                                                            // shopping cart stays as it was.
                                                                            progressDialog.dismiss();
                                                                            AlertUtils.showSimpleAlert(ContactInfoActivity.this, "Error Submitting Order", "Could not submit you order.");
                                                                        }
                                                                    }
                                                                });
                                                    } else {
                                                        if (MainApplication.isDebug()) {
                                                            Log.d("LP", "Could not update email");
                                                        }
                                                        progressDialog.dismiss();
                                                        AlertUtils.showSimpleAlert(ContactInfoActivity.this, "Error Submitting Order", "Could not submit you order.");
                                                    }
                                                }
                                            }
                                    );
                        } else {
                            if (MainApplication.isDebug()) {
                                Log.d("LP", "Cart info could not be updated");
                            }
                            progressDialog.dismiss();
                            AlertUtils.showSimpleAlert(ContactInfoActivity.this, "Error Submitting Order", "Could not update cart.");
                        }
                    }
                }
        );
    }
}

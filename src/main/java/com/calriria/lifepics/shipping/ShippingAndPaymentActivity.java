/*
 * Runs the shipping and payment screen and, once fullOrderSubmission is called, the whole order
 * submission as a chain of asynchronous web-service calls, each started from the previous call's
 * callback. The chain loads products, empties the server cart, uploads every cart image, adds each
 * cart item with its uploaded image IDs and finish, and re-reads the cart. It then sets the
 * addresses and shipping method, gets a Stripe token for the card, charges it, saves the email,
 * submits the order and captures the charge. Steps share state through MainApplication's cart,
 * address and payment data and through the image info stored on each SourceImage. One progress
 * dialog spans the chain, and its message changes at each stage.
 */
package com.calriria.lifepics.shipping;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.cart.CartActivity;
import com.calriria.lifepics.model.purchases.CartItem;
import com.calriria.lifepics.model.sources.ImageSource;
import com.calriria.lifepics.model.sources.ImageSourceFactory;
import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.order.ShippingOrderCompletedActivity;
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
import com.calriria.lifepics.webservices.data.ProductInfo;
import com.calriria.lifepics.webservices.entities.Error;
import com.calriria.lifepics.webservices.entities.ProductAttribute;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class ShippingAndPaymentActivity extends ActionBarActivity {
    private ActionBar actionBar;
    /**
     * The fragment in the content container. configureView either reuses it after recreation or
     * adds a new one, and onStart asks it to refresh once the cart arrives.
     */
    private ShippingAndPaymentFragment mFragment;
    /**
     * Shared by every stage of submission. Stages change only its message, so it stays on screen
     * from one stage to the next.
     */
    private ProgressDialog mProgressDialog;

    //region Activity Lifecycle Management
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();
        actionBar.setTitle("Shipping & Payment");

        setContentView(ResourceUtils.getLayout(this, "lp_activity_cart"));
        actionBar.setHomeButtonEnabled(true);

        mProgressDialog = new ProgressDialog(this);
        // A tap outside must not hide the dialog while the order is being sent.
        mProgressDialog.setCanceledOnTouchOutside(false);

        // Runs after setContentView so the lp_fragment_children container exists for the fragment
        // transaction.
        configureView();
    }

    @Override
    protected void onDestroy() {
        // The dialog's window goes with this screen.
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    private void configureView() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment frag = fm.findFragmentById(ResourceUtils.getId(this, "lp_fragment_children"));
        // After recreation the FragmentManager has already restored the fragment, so a new one is
        // added only the first time; adding one every time would stack a second copy.
        if (frag == null) {
            mFragment = ShippingAndPaymentFragment.createFragment();
            fm.beginTransaction().add(ResourceUtils.getId(this, "lp_fragment_children"), mFragment).commit();
        } else {
            // A restored fragment in this container must be a ShippingAndPaymentFragment, or the
            // cast fails.
            mFragment = (ShippingAndPaymentFragment) frag;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The cart is fetched every time the screen starts, so the fragment shows the latest
        // server cart. The cart is stored globally before the fragment updates; on failure only a
        // debug log is written and the fragment keeps its current data.
        MainApplication.getLifePicsWebService().getCart(MainApplication.getAppPreferences().getDeveloperKey(), MainApplication.getAppPreferences().getUserID(), MainApplication.getMerchantID(), new LifePicsWebServiceResponse() {
            @Override
            public void resultHandler(boolean isSuccess, Object response, Error error, String message) {
                if (isSuccess) {
                    MainApplication.setCart((Cart) response);
                    mFragment.update();
                } else {
                    if (MainApplication.isDebug())
                        Log.d("LP", "could not get cart.");
                }
            }
        });
    }
    //endregion

    //region Menu Items
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ResourceUtils.getMenu(this, "lp_submit_menu"), menu);

        // Icons are set by position, the cart icon on the first item and the close icon on the
        // second, so the menu resource must keep those two items in this order.
        MenuItem mi = menu.getItem(0);
        Drawable d = ActionBarUtils.generateNumberedShoppingCartIcon(this);
        mi.setIcon(d);
        mi = menu.getItem(1);
        Bitmap bm = ImageUtils.getBitmapWithPrimaryTint(this, ResourceUtils.getDrawable(this, "ic_x"));
        // The tinted bitmap is wrapped in a BitmapDrawable because setIcon takes a Drawable.
        d = new BitmapDrawable(getResources(), bm);
        mi.setIcon(d);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item IDs are looked up by resource name at run time and are not compile-time constants,
        // so they are compared with if/else rather than a switch.
        if (item.getItemId() == ResourceUtils.getId(this, "lp_action_cancel")) {
            int titleId = ResourceUtils.getString(this, "lp_cancel_are_you_sure_title");
            int messageId = ResourceUtils.getString(this, "lp_cancel_are_you_sure_message");
            AlertUtils.showOKCancelAlert(this, titleId, messageId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button cancels the order; the other button just closes the
                    // alert.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        WorkflowUtils.cancelPhotoOrder(ShippingAndPaymentActivity.this);
                    }
                }
            });

            return true;
        }
        else if (item.getItemId() == ResourceUtils.getId(this, "lp_action_cart")) {
            Intent i = new Intent(this, CartActivity.class);
            startActivity(i);
            return true;
        }

        // Other items, such as the home button, fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
    //endregion

    public void fullOrderSubmission() {
        // Start of the submission chain; the dialog shown here stays up through the later stages.
        mProgressDialog.setMessage("Submitting Order");
        mProgressDialog.show();

        MainApplication.getLifePicsWebService().getProducts(MainApplication.getAppPreferences().getDeveloperKey(), MainApplication.getAppPreferences().getMerchantID(), null, 1, new LifePicsWebServiceResponse() {
            @Override
            public void resultHandler(boolean isSuccess, Object response, Error error, String message) {

                try {
                    // The global product list is replaced either way, with an empty list when the
                    // request fails, and the chain goes on to empty the cart.
                    if (isSuccess) {
                        List<ProductInfo> productList = (List<ProductInfo>) response;
                        MainApplication.setProductInfo(productList);
                    } else {
                        MainApplication.setProductInfo(new ArrayList<ProductInfo>());
                    }

                    // The server cart is emptied before anything is added, so items from an
                    // earlier attempt are not duplicated. uploadImages runs only once emptying
                    // succeeded.
                    MainApplication.getLifePicsWebService().emptyCart(MainApplication.getAppPreferences().getDeveloperKey(), MainApplication.getCart().getCartID(), new LifePicsWebServiceResponse() {
                        @Override
                        public void resultHandler(boolean isSuccess, Object response, Error error, String message) {
                            if (isSuccess) {
                                uploadImages();
                            } else {
                                mProgressDialog.dismiss();
                                AlertUtils.showSimpleAlert(ShippingAndPaymentActivity.this, "Error Submitting Order", "There was an error submitting your order");
                            }
                        }
                    });
                }
                catch (Exception ex) {
                }

            }
        });
    }

    /**
     * Uploads the full-size image of every SourceImage in the cart and starts addItems once a
     * callback has arrived for each one. Uploads run at the same time and may finish in any order,
     * so finished uploads are counted rather than tracked one by one.
     */
    private void uploadImages() {
        mProgressDialog.setMessage("Uploading Images");
        if(MainApplication.isDebug())
            Log.d("LP", "Starting image upload.");

        // The items are copied into a new list so both loops below walk the same items.
        final List<CartItem> cartItems = new ArrayList<>();
        cartItems.addAll(MainApplication.getShoppingCart().getCart().getCartItems());
        // An anonymous callback cannot change a captured local int, so this final list serves as
        // the counter: each upload callback adds one entry.
        final List<String> imageCheck = new ArrayList<>();

        // items are added once every image of every cart item has been handled
        int imageCount = 0;
        for (CartItem iCartItem : cartItems) {
            for (SourceImage ignored : iCartItem.getImages()) {
                imageCount++;
            }
        }
        // Example: two cart items with 3 and 2 images give totalImages 5, and addItems starts from
        // the callback that adds the fifth entry.
        final int totalImages = imageCount;

        for (CartItem iCartItem : cartItems) {
            for (final SourceImage i : iCartItem.getImages()) {
                try {
                    if (MainApplication.isDebug())
                        Log.d("LP", "Starting create bitmap.");
                    // The image's source type picks the ImageSource that can fetch its full-size
                    // data.
                    ImageSource source = ImageSourceFactory.getInstance().getImageSourceForSource(this, i.getImageSourceType());

                    source.fetchFullImageForImage(this, i, new ImageSource.ImageSourceImageListener() {
                        @Override
                        public void didComplete(SourceImage image, Drawable drawable, Exception ex) {
                            // Without a drawable there is nothing to upload. The alert is shown
                            // and this image adds no entry to imageCheck, so the count stays below
                            // totalImages and addItems is not started.
                            if (drawable == null) {
                                mProgressDialog.dismiss();
                                AlertUtils.showSimpleAlert(ShippingAndPaymentActivity.this, "Error Submitting Order", "There was an error submitting your order");
                                return;
                            }
                            // The upload takes a Bitmap, so it is pulled out of the fetched
                            // drawable, which must be a BitmapDrawable.
                            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();

                            MainApplication.getLifePicsWebService().uploadImage(MainApplication.getAppPreferences().getDeveloperKey(), MainApplication.getAppPreferences().getUserID(), MainApplication.getAppPreferences().getPartnerSourceID(), MainApplication.getAppPreferences().getMerchantID(), "", bitmap, new LifePicsWebServiceResponse() {
                                @Override
                                public void resultHandler(boolean isSuccess, Object response, Error error, String message) {
                                    if (MainApplication.isDebug())
                                        Log.d("LP", "finished image upload.");
                                    // The returned ImageInfo is kept on the SourceImage so
                                    // addItems can read its image ID. A failed upload leaves it
                                    // unset, and that image is left out of its item.
                                    if (isSuccess) {
                                        ImageInfo info = (ImageInfo)response;
                                        i.setImageInfo(info);
                                    }

                                    // The entry is added whether or not the upload succeeded, so
                                    // one failed upload does not stop the rest of the order.
                                    imageCheck.add("image");
                                    if (imageCheck.size() >= totalImages) {
                                        addItems();
                                    }
                                }
                            });
                        }
                    });
                }
                catch (Exception e) {
                    // An exception while starting a fetch shows the alert, but the loop still goes
                    // on to the remaining images.
                    if (MainApplication.isDebug())
                        Log.e("LP", "Exception", e);
                    mProgressDialog.dismiss();
                    AlertUtils.showSimpleAlert(ShippingAndPaymentActivity.this, "Error Submitting Order", "There was an error submitting your order");
                }
            }
        }
    }

    /**
     * Adds each cart item to the server cart with the IDs of its uploaded images and one Finish
     * attribute, then re-reads the cart once every add has succeeded.
     */
    private void addItems() {
        mProgressDialog.setMessage("Adding Items");
        final List<CartItem> items = new ArrayList<>();
        items.addAll(MainApplication.getShoppingCart().getCart().getCartItems());
        // Counter shared by the add callbacks, used the same way as imageCheck in uploadImages.
        final List<String> itemCheck = new ArrayList<>();

        for (CartItem cartItem : items) {
            List<String> images = new ArrayList<>();
            for (SourceImage i : cartItem.getImages()) {
                // Images whose upload failed have no ImageInfo and are skipped. Example: an item
                // with 3 images, one of them failed, is sent with 2 image IDs.
                if (i.getImageInfo() != null)
                    images.add(i.getImageInfo().getImageID());
            }

            // These defaults, an empty finish and ID 0, stay in place when the finish is neither
            // glossy nor matte, or when no product attribute matches.
            String finish = "";
            int attributeId = 0;
            if (cartItem.getFinish().equals(CartItem.CartItemFinish.CART_ITEM_FINISH_GLOSSY)) {
                // With no product or no attributes, the fixed name and ID below are used.
                // Otherwise the ID comes from the product's first attribute whose value is exactly
                // "Glossy".
                if (cartItem.getProduct() == null || cartItem.getProduct().getAttributes() == null) {
                    finish = "Glossy";
                    attributeId = 1;
                } else {
                    for (ProductAttribute attr : cartItem.getProduct().getAttributes()) {
                        if (attr.getmValue().equals("Glossy")) {
                            finish = attr.getmValue();
                            attributeId = attr.getmId();
                            break;
                        }
                    }
                }
            }
            else if (cartItem.getFinish().equals(CartItem.CartItemFinish.CART_ITEM_FINISH_MATTE)) {
                // Same lookup as for glossy, matching the value "Matte", with its own fixed
                // fallback ID.
                if (cartItem.getProduct() == null || cartItem.getProduct().getAttributes() == null) {
                    finish = "Matte";
                    attributeId = 2;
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

            // Each item is sent with this single Finish attribute holding the chosen value and ID.
            CartAttribute cartAttribute = new CartAttribute(attributeId, "Finish", finish, 0.0);
            List<CartAttribute> attributes = new ArrayList<>();
            attributes.add(cartAttribute);

            CartItemInfo item = new CartItemInfo(MainApplication.getMerchantID(),
                    null,
                    Integer.toString(cartItem.getProduct().getProductId()),
                    cartItem.getQuantity(),
                    false,
                    false,
                    images,
                    attributes);

            // One request per item, all started in this loop, so their responses may come back in
            // any order.
            MainApplication.getLifePicsWebService().addItemToCart( MainApplication.getAppPreferences().getDeveloperKey(),
                    MainApplication.getAppPreferences().getUserID(),
                    item, new LifePicsWebServiceResponse() {
                @Override
                public void resultHandler(boolean isSuccess, Object response, Error error, String message) {
                    if (isSuccess) {
                        if (MainApplication.isDebug())
                            Log.d("LP", response.toString());
                    } else {
                        // The order is not submitted without this item.
                        mProgressDialog.dismiss();
                        AlertUtils.showSimpleAlert(ShippingAndPaymentActivity.this, "Error Submitting Order", "There was an error submitting your order");
                        return;
                    }

                    // Every successful response counts. The cart is re-fetched once all items
                    // have been added, and an empty item list never gets there.
                    itemCheck.add("item");
                    if (itemCheck.size() >= items.size())
                    {
                        if (MainApplication.isDebug())
                            Log.d("LP", "Getting cart.");
                        MainApplication.getLifePicsWebService().getCart(MainApplication.getAppPreferences().getDeveloperKey(), MainApplication.getAppPreferences().getUserID(), MainApplication.getMerchantID(), new LifePicsWebServiceResponse() {
                            @Override
                            public void resultHandler(boolean isSuccess, Object response, Error error, String message) {
                                if (isSuccess) {

                                    // The re-read cart replaces the global one, since
                                    // setShippingMethod takes its cart ID from it.
                                    MainApplication.setCart((Cart)response);
                                    setShippingMethod();
                                } else {
                                    if (MainApplication.isDebug())
                                        Log.d("LP", "could not get cart.");
                                    mProgressDialog.dismiss();
                                    AlertUtils.showSimpleAlert(ShippingAndPaymentActivity.this, "Error Submitting Order", "There was an error submitting your order");
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Attaches the billing address, shipping address and shipping method to the server cart, then
     * re-reads the cart so submitOrder charges the grand total of the updated cart.
     */
    private void setShippingMethod() {
        // A missing ID is sent as an empty string: a null billing address gives "", and so does a
        // shipping address whose ID is null. The getShippingMethodMerchantRelID value is sent as
        // text.
        CartInfo cartInfo = new CartInfo(MainApplication.getCart().getCartID(),
                MainApplication.getBillingAddress() != null ? MainApplication.getBillingAddress().getAddressId() : "" ,
                MainApplication.getUserAddress().getAddressId() != null ? MainApplication.getUserAddress().getAddressId() : "",
                Integer.toString(MainApplication.getShippingMethod().getShippingMethodMerchantRelID()),
                "",
                false,
                false,
                "",
                "");

        MainApplication.getLifePicsWebService().updateCartInfo(MainApplication.getAppPreferences().getDeveloperKey(), cartInfo, new LifePicsWebServiceResponse() {
            @Override
            public void resultHandler(boolean isSuccess, Object response, Error error, String message) {

                // The cart is fetched again whether or not the update succeeded; only a failed
                // fetch stops the chain here.
                MainApplication.getLifePicsWebService().getCart(MainApplication.getAppPreferences().getDeveloperKey(), MainApplication.getAppPreferences().getUserID(), MainApplication.getMerchantID(), new LifePicsWebServiceResponse() {
                    @Override
                    public void resultHandler(boolean isSuccess, Object response, Error error, String message) {
                        if (isSuccess) {
                            // This cart supplies the grand total that submitOrder charges.
                            MainApplication.setCart((Cart)response);
                            submitOrder();

                        } else {
                            if (MainApplication.isDebug())
                                Log.d("LP", "could not get cart.");
                            mProgressDialog.dismiss();
                            AlertUtils.showSimpleAlert(ShippingAndPaymentActivity.this, "Error Submitting Order", "There was an error submitting your order");
                        }
                    }
                });
            }
        });
    }

    /**
     * Turns the stored card and billing address into a Stripe token, then runs charge, email
     * update, order submission and capture in turn, each started on the previous step's success.
     * The charge is captured only after the server accepts the order, and the local cart is
     * cleared only after the capture succeeds.
     */
    private void submitOrder() {
        mProgressDialog.setMessage("Submitting Order");
        // A billing address is required, because it supplies the cardholder name and address for
        // the card.
        if (MainApplication.getBillingAddress() == null) {
            mProgressDialog.dismiss();
            AlertUtils.showSimpleAlert(this, "Error Submitting Order", "Could not submit payment information.");
            return;
        }
        // The expiration date is split at "/": the first part is used as the month and the second
        // as the year, and both must parse as integers or parseInt throws.
        final String[] expPart = MainApplication.getPaymentInfo().getExpirationDate().split("/");
        // The cardholder name is the first and last name joined by one space.
        final String name = MainApplication.getBillingAddress().getFirstName() + " " + MainApplication.getBillingAddress().getLastName();
        final Card card = new Card(MainApplication.getPaymentInfo().getCardNumber(),
                Integer.parseInt(expPart[0]),
                Integer.parseInt(expPart[1]),
                MainApplication.getPaymentInfo().getCvv(),
                name,
                MainApplication.getBillingAddress().getAddress1(),
                MainApplication.getBillingAddress().getAddress2(),
                MainApplication.getBillingAddress().getCity(),
                MainApplication.getBillingAddress().getState(),
                MainApplication.getBillingAddress().getPostalCode(),
                MainApplication.getBillingAddress().getCountry());

        try {
            // The same publishable-key string resource is used to build the client and for the
            // token request.
            Stripe stripe = new Stripe(getString(ResourceUtils.getString(this, "lp_stripe_publishable_key")));
            stripe.createToken(
                    card, getString(ResourceUtils.getString(this, "lp_stripe_publishable_key")),
                    new TokenCallback() {
                        @Override
                        public void onError(Exception error) {
                            // Token creation failed, so no charge has been started.
                            mProgressDialog.dismiss();
                            AlertUtils.showSimpleAlert(ShippingAndPaymentActivity.this,
                                    "Error Submitting Order",
                                    "Could not submit payment information.");
                        }

                        @Override
                        public void onSuccess(Token token) {
                            // The grand total is scaled by 100 and rounded up to a whole number.
                            // For example, 10.50 becomes 1050, and 10.502 becomes 1050.2, which
                            // rounds up to 1051. Scaling the decimal value keeps 16.92 at 1692.
                            BigDecimal grandTotal = BigDecimal.valueOf(MainApplication.getCart().getCartTotals().getGrandTotal()).movePointRight(2);
                            int amount = grandTotal.setScale(0, RoundingMode.CEILING).intValue();

                            // The charge is created from the token. On success the response is the
                            // charge ID, which the later capture needs.
                            MainApplication.getLifePicsWebService().submitCharge(MainApplication.getMerchantID(), token.getId(), amount, MainApplication.isTestMode(), new LifePicsWebServiceResponse() {
                                @Override
                                public void resultHandler(boolean isSuccess, Object response, Error error, String message) {
                                    if (isSuccess) {
                                        // Declared final so the nested capture callback can use
                                        // it.
                                        final String chargeId = (String)response;

                                        // The billing email is saved as the user's email before
                                        // the order is submitted.
                                        MainApplication.getLifePicsWebService().updateEmailAddressForUser(
                                                MainApplication.getAppPreferences().getDeveloperKey(),
                                                MainApplication.getAppPreferences().getUserID(),
                                                MainApplication.getBillingAddress().getEmail(),
                                                new LifePicsWebServiceResponse() {
                                                    @Override
                                                    public void resultHandler(boolean isSuccess, Object result, Error error, String message) {
                                                        if (isSuccess) {

                                                            //complete the order.
                                                            MainApplication.getLifePicsWebService().submitOrder(MainApplication.getAppPreferences().getDeveloperKey(),
                                                                    MainApplication.getCart().getCartID(),
                                                                    MainApplication.getAppPreferences().getPartnerSourceID(),
                                                                    MainApplication.getBillingAddress(),
                                                                    "SHM", new LifePicsWebServiceResponse() {
                                                                        @Override
                                                                        public void resultHandler(boolean isSuccess, Object response, Error error, String message) {
                                                                            // Capture runs only after the server has accepted
                                                                            // the order, and uses the charge ID from
                                                                            // submitCharge.
                                                                            if (isSuccess) {
                                                                                //start the capture process.
                                                                                MainApplication.getLifePicsWebService().captureCharge(MainApplication.getMerchantID(),
                                                                                        chargeId,
                                                                                        MainApplication.isTestMode(),
                                                                                        new LifePicsWebServiceResponse() {
                                                                                            @Override
                                                                                            public void resultHandler(boolean isSuccess, Object response, Error error, String message) {

                                                                                                // The dialog is dismissed for either outcome, since
                                                                                                // this is the last step of the chain.
                                                                                                mProgressDialog.dismiss();
                                                                                                if (isSuccess) {

                                                                                                    // The local cart is cleared and saved only after a
                                                                                                    // successful capture, so every earlier failure
                                                                                                    // leaves it in place.
                                                                                                    MainApplication.getShoppingCart().clear();
                                                                                                    MainApplication.saveShoppingCart(ShippingAndPaymentActivity.this);

                                                                                                    startActivity(new Intent(ShippingAndPaymentActivity.this, ShippingOrderCompletedActivity.class));
                                                                                                    // Finishing removes this screen, so Back from the
                                                                                                    // completion screen does not return to payment.
                                                                                                    ShippingAndPaymentActivity.this.finish();
                                                                                                }
                                                                                                else {
                                                                                                    // The order was submitted, but the capture failed
                                                                                                    // and the local cart is kept.
                                                                                                    AlertUtils.showSimpleAlert(ShippingAndPaymentActivity.this,
                                                                                                            "Error Submitting Order",
                                                                                                            "There was an error charging your credit card.");
                                                                                                }
                                                                                            }
                                                                                        });

                                                                            } else {
                                                                                mProgressDialog.dismiss();
                                                                                AlertUtils.showSimpleAlert(ShippingAndPaymentActivity.this,
                                                                                        "Error Submitting Order",
                                                                                        "There was an error submitting your order");
                                                                            }
                                                                        }
                                                                    });

                                                        } else {
                                                            if (MainApplication.isDebug())
                                                                Log.d("LP", "Could not update email");

                                                            mProgressDialog.dismiss();
                                                            AlertUtils.showSimpleAlert(ShippingAndPaymentActivity.this,
                                                                    "Error Submitting Order",
                                                                    "There was an error submitting your order");
                                                        }
                                                    }
                                                });
                                    }
                                    else {
                                        mProgressDialog.dismiss();
                                        AlertUtils.showSimpleAlert(ShippingAndPaymentActivity.this,
                                                "Error Submitting Order",
                                                "There was an error charging your credit card.");
                                    }
                                }
                            });
                        }
                    });
        }
        catch (Exception ex) {
            // Catches exceptions thrown while building the Stripe client or starting the token
            // request; errors reported later arrive in onError.
            mProgressDialog.dismiss();
            AlertUtils.showSimpleAlert(ShippingAndPaymentActivity.this,
                    "Error",
                    "There was an error submitting your order");
        }
    }
}

/*
 * Runs the photo ordering workflow, with an OrderBarFragment in the cart container and one
 * BaseOrderFragment step at a time in the children container. pushFragment replaces the current
 * step and adds it to the back stack, while popFragment returns to the previous one. After each
 * change, updateCartStatus recomputes photo and print counts from the application-wide shopping
 * cart and sends them, with the step's order mode, to the bar. The cancel item, hardware back and
 * up navigation lead to cancelling the order, usually behind a confirmation dialog. Crop results
 * go to the review step; other activity results go to the active Facebook session.
 */
package com.calriria.lifepics.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.facebook.Session;
import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.cart.CartActivity;
import com.calriria.lifepics.model.purchases.CartItem;
import com.calriria.lifepics.model.purchases.SelectedImages;
import com.calriria.lifepics.model.purchases.ShoppingCart;
import com.calriria.lifepics.utils.ActionBarUtils;
import com.calriria.lifepics.utils.AlertUtils;
import com.calriria.lifepics.utils.ImageUtils;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.utils.WorkflowUtils;

/**
 * Represents an activity responsible for managing the photo/print ordering process.
 */
public class OrderActivity extends ActionBarActivity {

    // region Fields
    /** Order mode identifier for providing photo sources to choose from. */
    public static final int ORDER_MODE_PHOTO_SOURCES = 1;

    /** Order mode identifier for providing photo albums to choose from. */
    public static final int ORDER_MODE_PHOTO_ALBUMS = 2;

    /** Order mode identifier for providing photos from an album to choose from. */
    public static final int ORDER_MODE_PHOTO_PHOTOS = 3;

    /** Order mode identifier for providing full size photos. */
    public static final int ORDER_MODE_PHOTO_FULL_SIZE_PHOTOS = 4;

    /** Order mode identifier for quantification. */
    public static final int ORDER_MODE_PHOTO_QUANTIFICATION = 5;

    /** Order mode identifier for review and edit. */
    public static final int ORDER_MODE_REVIEW_AND_EDIT = 6;

    /** Request code of the crop activity result. */
    private static final int CROP_REQUEST = 6709;


    /** Fragment used to set order cart information. */
    private OrderBarFragment mOrderCartFragment;

    /** ActionBar */
    private ActionBar actionBar;

    // endregion

    // region Overridden Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayout(this, "lp_activity_order"));
        // The action bar is kept so showActionBar can hide or show it later.
        this.actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);

        // Any push or pop changes the back stack, so this listener refreshes the bar from
        // whichever step now sits in the children container; every fragment placed there must be a
        // BaseOrderFragment or the cast fails.
        getSupportFragmentManager().
                addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener(){
                    @Override
                    public void onBackStackChanged () {
                        // What is current?
                        BaseOrderFragment fragment = (BaseOrderFragment) getSupportFragmentManager().
                                findFragmentById(ResourceUtils.getId(OrderActivity.this, "lp_fragment_children"));
                        updateCartStatus(fragment);
                        mOrderCartFragment.updateButtonStatus();
                    }
                });

        // The listener is registered before this call, so a push made during setup, when editing a
        // cart item, is also seen.
        configureView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ResourceUtils.getMenu(this, "lp_main_buttons"), menu);

        // Icons are set by position: index 0 gets the numbered cart icon and index 1 the tinted
        // close icon, so the item order in the menu resource must match.
        MenuItem item = menu.getItem(0);
        Drawable icon = ActionBarUtils.generateNumberedShoppingCartIcon(OrderActivity.this);
        item.setIcon(icon);

        item = menu.getItem(1);
        Bitmap bitmap = ImageUtils.getBitmapWithPrimaryTint(this, ResourceUtils.getDrawable(this, "ic_x"));
        icon = new BitmapDrawable(getResources(), bitmap);

        item.setIcon(icon);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == ResourceUtils.getId(this, "lp_action_cart")){
            Intent cartIntent = new Intent(this, CartActivity.class);
            startActivity(cartIntent);
            return true;
        }
        else if(item.getItemId() == ResourceUtils.getId(this, "lp_action_cancel")){

            final int title = ResourceUtils.getString(this, "lp_cancel_are_you_sure_title");
            final int message = ResourceUtils.getString(this, "lp_cancel_are_you_sure_message");

            // With zero selected images the order is cancelled at once; with one or more, the
            // dialog's positive button must be pressed first.
            if(MainApplication.getShoppingCart().getSelectedImages().size() > 0) {
                AlertUtils.showOKCancelAlert(this, title, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            WorkflowUtils.cancelCurrentOrder(OrderActivity.this);
                        }
                    }
                });
            }
            else{
                WorkflowUtils.cancelCurrentOrder(OrderActivity.this);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CROP_REQUEST) {

            // Every result other than RESULT_OK, including a cancelled crop, is reported through
            // croppingCancelled.
            if (resultCode == RESULT_OK) {
                // Only valid while a ReviewAndEditFragment is the current step; any other step
                // makes the cast throw ClassCastException.
                BaseOrderFragment fragment =  getCurrentOrderFragment();

                ((ReviewAndEditFragment)fragment).croppingComplete(data);
            }
            else {
                BaseOrderFragment fragment =  getCurrentOrderFragment();

                ((ReviewAndEditFragment)fragment).croppingCancelled();
            }
        }

        else {
            // Every other request code is handed to the active Facebook session, if one exists.
            if (Session.getActiveSession() != null)
                Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }


    /***
     * Executed when a hardware back button is pressed.
     */
    @Override
    public void onBackPressed() {
        // Confirm that we want to cancel the current order.
        final int title = ResourceUtils.getString(this, "lp_cancel_are_you_sure_title");
        final int message = ResourceUtils.getString(this, "lp_cancel_are_you_sure_message");

        // super.onBackPressed is never called, so back never pops a step on its own; only the
        // positive button cancels the whole order, and any other choice leaves everything as it
        // was.
        AlertUtils.showOKCancelAlert(this, title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    WorkflowUtils.cancelCurrentOrder(OrderActivity.this);
                }
            }
        });
    }

    /***
     * Shows or hides the action bar.
     * @param show Boolean value to try to hide or show the action bar.
     */
    public void showActionBar(boolean show) {
        // Called by the full-size viewer's done button to bring the bar back.
        if (show) actionBar.show();
        else actionBar.hide();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds nothing beyond the default; the fragment manager restores fragments itself, which
        // configureView relies on.
        super.onSaveInstanceState(outState);
    }

    // endregion

    // region Fragment Management
    /* Configures the primary view of this activity. */
    private void configureView() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // After recreation the fragment manager has already restored the bar, so it is reused
        // instead of adding a second one.
        if (fragmentManager.findFragmentById(ResourceUtils.getId(this, "lp_fragment_cart")) == null) {
            mOrderCartFragment = OrderBarFragment.createFragment();
            fragmentManager.beginTransaction().add(ResourceUtils.getId(this, "lp_fragment_cart"), mOrderCartFragment).commit();
        }
        else {
            // Reuse the cart fragment restored by the fragment manager.
            mOrderCartFragment = (OrderBarFragment) fragmentManager.findFragmentById(ResourceUtils.getId(this, "lp_fragment_cart"));
        }

        // The root step, PhotoSourcesFragment, is added without addToBackStack, so popping can
        // never empty the children container.
        if (fragmentManager.findFragmentById(ResourceUtils.getId(this, "lp_fragment_children")) == null) {

            PhotoSourcesFragment fragment = PhotoSourcesFragment.createFragment();
            fragmentManager.beginTransaction().add(ResourceUtils.getId(this, "lp_fragment_children"), fragment).commit();

            // When an existing cart item is being edited, the workflow jumps straight to
            // quantification on top of the source list; the add above may not have run yet, so the
            // current step can be null, which confirmFragmentReady treats as ready.
            if (MainApplication.getShoppingCart().getEditingCartItem() != null) {
                QuantificationsFragment quantificationsFragment = QuantificationsFragment.createFragment();
                pushFragment(quantificationsFragment);
            }

            // The root is passed in directly because the committed add is not yet visible through
            // findFragmentById.
            updateCartStatus(fragment);
        }


    }

    public boolean confirmFragmentReady(){
       BaseOrderFragment current = getCurrentOrderFragment();
        // Having no step at all, as during first setup, counts as ready.
        return current == null || current.orderShouldAdvance();
    }

    public void pushFragment(BaseOrderFragment fragment) {
        // If the current step blocks, the new fragment is dropped, but the bar's buttons are still
        // refreshed below.
        if (confirmFragmentReady()) {
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The four animations are enter, exit, pop enter and pop exit, so a push slides in
            // from the right and a pop reverses it.
            fragmentTransaction.setCustomAnimations(
                    ResourceUtils.getAnimator(this, "lp_slide_right_in"),
                    ResourceUtils.getAnimator(this, "lp_slide_left_out"),
                    ResourceUtils.getAnimator(this, "lp_slide_left_in"),
                    ResourceUtils.getAnimator(this, "lp_slide_right_out"));

            // addToBackStack lets popFragment and the back stack listener return to the previous
            // step.
            fragmentTransaction.replace(ResourceUtils.getId(this, "lp_fragment_children"), fragment).addToBackStack(null).commit();
        }
        mOrderCartFragment.updateButtonStatus();
    }

    public BaseOrderFragment getCurrentOrderFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        return (BaseOrderFragment) fragmentManager.findFragmentById(ResourceUtils.getId(this, "lp_fragment_children"));

    }

    public void popFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The immediate pop runs synchronously, so the lookup below sees the step that was
        // revealed; with an empty back stack nothing is popped and the same step is read.
        fragmentManager.popBackStackImmediate();
        BaseOrderFragment fragment = (BaseOrderFragment) fragmentManager.findFragmentById(ResourceUtils.getId(this, "lp_fragment_children"));
        updateCartStatus(fragment);
        mOrderCartFragment.updateButtonStatus();
    }

    public void updateCartStatus(BaseOrderFragment currentFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ShoppingCart shoppingCart = MainApplication.getShoppingCart();
        SelectedImages selectedImages = shoppingCart.getSelectedImages();

        // A null argument falls back to the children container; if that is also empty the counts
        // are still sent but the order mode is left unchanged.
        if(currentFragment == null){
            currentFragment = (BaseOrderFragment) fragmentManager.findFragmentById(ResourceUtils.getId(this, "lp_fragment_children"));
        }

        // Prints are quantity times image count, summed over cart items and offered items: a cart
        // item of quantity 2 with 3 images plus an offered item of quantity 1 with 1 image gives 2
        // times 3 plus 1 times 1, which is 7.
        int printCount = 0;
        if(shoppingCart.getCart() != null){
            for(CartItem iCartItem : shoppingCart.getCart().getCartItems()){
                printCount += iCartItem.getQuantity() * iCartItem.getImages().size();
            }
        }
        if(shoppingCart.getOfferedCartItems() != null){
            for(CartItem iCartItem : shoppingCart.getOfferedCartItems()){
                printCount += iCartItem.getQuantity() * iCartItem.getImages().size();
            }
        }

        //print quantity.
        mOrderCartFragment.setPhotoAndPrintCount(selectedImages.size(), printCount);

        if(currentFragment != null){
            // Photo grid steps also pass their source folder to the bar.
            if(currentFragment instanceof PhotoImagesFragment) {
                PhotoImagesFragment photoImagesFragment = (PhotoImagesFragment) currentFragment;
                mOrderCartFragment.setOrderMode(currentFragment.getOrderMode(), photoImagesFragment.getSourceFolder());
            }
            else {
                mOrderCartFragment.setOrderMode(currentFragment.getOrderMode());
            }
        }
        mOrderCartFragment.updateButtonStatus();

    }


    @Override
    public boolean onSupportNavigateUp(){
        // With at least one pushed step, up navigation asks first; on confirm it runs the default
        // up navigation and then cancels the order in the cart. With no pushed step it navigates
        // up at once without cancelling.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0){
            AlertUtils.showOKCancelAlert(this, ResourceUtils.getString(this, "lp_cancel_are_you_sure_title"),
                    ResourceUtils.getString(this, "lp_cancel_are_you_sure_message"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(which == DialogInterface.BUTTON_POSITIVE){
                        OrderActivity.super.onSupportNavigateUp();
                        MainApplication.getShoppingCart().cancelOrder();
                    }
                }
            });
            // Returning true consumes the event while the dialog is open, whatever the user then
            // chooses.
            return true;
        }
        else{
            return super.onSupportNavigateUp();
        }
    }

    // endregion

}

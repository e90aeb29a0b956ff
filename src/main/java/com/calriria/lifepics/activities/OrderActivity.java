/*
 * Drives the photo ordering flow by stacking BaseOrderFragment screens in the lp_fragment_children
 * container while an OrderBarFragment sits in lp_fragment_cart. onCreate sets the layout, closes
 * the activity when EXTRA_DONE_WITH_ORDER is true, and registers a back stack listener.
 * configureView then adds the bar and, on first creation only, a PhotoSourcesFragment.
 * pushFragment and popFragment change the child stack, and updateCartStatus recomputes counts from
 * the ShoppingCart singleton and sends them, with the current fragment's order mode, to the bar.
 * mOrderCartFragment is set in configureView and is used by every update path afterwards.
 */
package com.calriria.lifepics.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.calriria.lifepics.fragments.BaseOrderFragment;
import com.calriria.lifepics.fragments.OrderBarFragment;
import com.calriria.lifepics.fragments.PhotoImagesFragment;
import com.calriria.lifepics.fragments.PhotoSourcesFragment;
import com.calriria.lifepics.model.purchases.CartItem;
import com.calriria.lifepics.model.purchases.SelectedImages;
import com.calriria.lifepics.model.purchases.ShoppingCart;
import com.calriria.lifepics.utils.ResourceUtils;

public class OrderActivity extends FragmentActivity {

	/**
	 * Read in onCreate; when true the activity finishes as soon as it is created.
	 */
	public final static String EXTRA_DONE_WITH_ORDER = "EXTRA_DONE_WITH_ORDER";

	// This will be used to distinguish between different order modes when performing tasks that depend on the specific situation
	public final static int ORDER_MODE_PHOTO_SOURCES = 1;
	public final static int ORDER_MODE_PHOTO_ALBUMS = 2;
	public final static int ORDER_MODE_PHOTO_PHOTOS = 3;
	public final static int ORDER_MODE_PHOTO_FULL_SIZE_PHOTOS = 4;
	public final static int ORDER_MODE_PHOTO_QUANTIFICATION = 5;
	public final static int ORDER_MODE_PHOTO_CART = 6;
	public final static int ORDER_MODE_PICKUP_LOCATIONS = 7;

	/**
	 * Found or created in configureView; the listener, pushFragment, popFragment and
	 * updateCartStatus all call it without a null check.
	 */
	private OrderBarFragment mOrderCartFragment;
	/**
	 * Set to ORDER_MODE_PHOTO_SOURCES when the initial fragment is added.
	 */
	private int mCurrentOrderMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SETUP CONTENT VIEW
		setContentView(ResourceUtils.getLayout(this, "lp_activity_order"));

		// Handle the case where an order is finished
		if (getIntent().getBooleanExtra(EXTRA_DONE_WITH_ORDER, false)) {
			// Order is finished, so we don't want to show this activity anymore.
			finish();
		}

		// Runs after every back stack change, including a system back press, so the bar follows
		// whichever fragment is now on top.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The cast assumes the child container only ever holds BaseOrderFragment
                // instances.
                BaseOrderFragment f = (BaseOrderFragment) getSupportFragmentManager().findFragmentById(ResourceUtils.getId(OrderActivity.this, "lp_fragment_children"));
                updateCartStatus(f);
                mOrderCartFragment.updateButtonStatus();
            }
        });

		configureView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {

	    super.onStop();

	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	// Help generate the views for this particular activity.
	private void configureView() {
		FragmentManager fm = getSupportFragmentManager();

		// After recreation the FragmentManager restores the bar fragment, so the existing one is
		// reused instead of adding a second.
		if (fm.findFragmentById(ResourceUtils.getId(this, "lp_fragment_cart")) == null) {
			mOrderCartFragment = OrderBarFragment.createFragment();
			fm.beginTransaction().add(ResourceUtils.getId(this, "lp_fragment_cart"), mOrderCartFragment).commit();
		} else {
			mOrderCartFragment = (OrderBarFragment) fm.findFragmentById(ResourceUtils.getId(this, "lp_fragment_cart"));
		}


		// The child container is filled only on first creation; after recreation the restored
		// stack is kept as it was.
		if (fm.findFragmentById(ResourceUtils.getId(this, "lp_fragment_children")) == null) {
			//Prepare the initial fragment for display.
			PhotoSourcesFragment f = PhotoSourcesFragment.createFragment();
			fm.beginTransaction().add(ResourceUtils.getId(this, "lp_fragment_children"), f).commit();
			mCurrentOrderMode = ORDER_MODE_PHOTO_SOURCES;
			// commit() is asynchronous, so findFragmentById would not yet return f; passing f
			// directly lets the bar get its order mode now.
			updateCartStatus(f);
		}
	}

	/**
	 * Returns true when no fragment is shown or the current one agrees to advance; pushFragment
	 * uses this as its gate.
	 */
	public boolean confirmFragmentReady() {
		BaseOrderFragment currentFragment = getCurrentOrderFragment();

		return (currentFragment == null || currentFragment.orderShouldAdvance());
	}

	// Swaps in new fragment with animation + puts old fragment in backstack
	public void pushFragment(BaseOrderFragment f) {
		// If the current fragment refuses, nothing is replaced, but the bar's buttons are still
		// refreshed below.
		if (confirmFragmentReady()) {
			FragmentManager fm = getSupportFragmentManager();
			// The four animations are enter, exit, pop-enter and pop-exit; addToBackStack(null)
			// lets a back press or popFragment reverse the replace.
			fm.beginTransaction().setCustomAnimations(ResourceUtils.getAnimator(this, "lp_slide_right_in"),
					ResourceUtils.getAnimator(this, "lp_slide_left_out"), ResourceUtils.getAnimator(this, "lp_slide_left_in"),
					ResourceUtils.getAnimator(this, "lp_slide_right_out")).replace(ResourceUtils.getId(this, "lp_fragment_children"), f).addToBackStack(null)
					.commit();
			// The transaction has not run yet, so the new fragment is passed in explicitly.
			updateCartStatus(f);
		}
		mOrderCartFragment.updateButtonStatus();
	}

	public BaseOrderFragment getCurrentOrderFragment() {
		FragmentManager fm = getSupportFragmentManager();
		return (BaseOrderFragment) fm.findFragmentById(ResourceUtils.getId(this, "lp_fragment_children"));
	}

	public void popFragment() {
		FragmentManager fm = getSupportFragmentManager();

		// The immediate pop runs synchronously, so the lookup below already sees the fragment now
		// on top; with an empty back stack nothing is popped.
		fm.popBackStackImmediate();
		BaseOrderFragment f = (BaseOrderFragment) fm.findFragmentById(ResourceUtils.getId(this, "lp_fragment_children"));
		updateCartStatus(f);
		mOrderCartFragment.updateButtonStatus();
	}


	// Called to update the photo and print counts and the order mode shown in the order bar
	public void updateCartStatus(BaseOrderFragment currentFragment) {
		FragmentManager fm = getSupportFragmentManager();

		ShoppingCart cart = ShoppingCart.getInstance();
		SelectedImages selectedImages = cart.getSelectedImages();
		if (currentFragment == null)
			currentFragment = (BaseOrderFragment) fm.findFragmentById(ResourceUtils.getId(this, "lp_fragment_children"));

		// Prints are counted as quantity times image count, summed over committed and pending
		// items. For example, a cart item with quantity 2 and 3 images plus a pending item with
		// quantity 1 and 4 images gives 10.
		int printsQuantity = 0;
		if (cart.getCart() != null) {
			for (CartItem iCartItem : cart.getCart().getCartItems()) {
				printsQuantity += iCartItem.getQuantity() * iCartItem.getImages().size();
			}
		}

		if (cart.getPendingCartItems() != null) {
			for (CartItem iCartItem : cart.getPendingCartItems()) {
				printsQuantity += iCartItem.getQuantity() * iCartItem.getImages().size();
			}
		}

		// The first argument is the number of selected images, which is counted separately from
		// the print total.
		mOrderCartFragment.setPhotoAndPrintCount(selectedImages.size(), printsQuantity);

		if (currentFragment != null) {
			// Only an images fragment also hands its source folder to the bar.
			if (currentFragment instanceof PhotoImagesFragment) {
				// For an images fragment, the order bar also gets the source folder
				PhotoImagesFragment photoImagesFragment = (PhotoImagesFragment) currentFragment;
				mOrderCartFragment.setOrderMode(currentFragment.getOrderMode(), photoImagesFragment.getSourceFolder());
			} else {
				mOrderCartFragment.setOrderMode(currentFragment.getOrderMode());
			}
		}
		// Buttons are refreshed even when no child fragment is found.
		mOrderCartFragment.updateButtonStatus();
	}


}

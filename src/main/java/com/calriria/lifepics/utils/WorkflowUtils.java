/*
 * Ends or restarts a photo order by resetting the shared shopping cart and returning to
 * ProductsActivity. FLAG_ACTIVITY_CLEAR_TOP removes any activities above that screen from the
 * stack.
 */
package com.calriria.lifepics.utils;

import android.app.Activity;
import android.content.Intent;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.products.ProductsActivity;

public class WorkflowUtils {
	/**
	 * Only this variant saves the emptied cart, then calls cancelOrder after starting the products
	 * screen.
	 */
	public static void cancelPhotoOrder(Activity activity){
		MainApplication.getShoppingCart().clear();
		MainApplication.saveShoppingCart(activity);
		Intent intent = new Intent(activity, ProductsActivity.class);
		intent.putExtra("EXTRA_CANCEL_ORDER", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		MainApplication.getShoppingCart().cancelOrder();
		activity.finish();
	}

	/**
	 * The current activity is not finished here, and no cancel extra is sent.
	 */
	public static void continuePhotoOrder(Activity activity){
		MainApplication.getShoppingCart().clearForContinuedShopping();
		Intent intent = new Intent(activity, ProductsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	/**
	 * Sends the cancel extra like cancelPhotoOrder, but keeps items through
	 * clearForContinuedShopping and does not save the cart.
	 */
	public static void cancelCurrentOrder(Activity activity){
		MainApplication.getShoppingCart().clearForContinuedShopping();
		Intent intent = new Intent(activity, ProductsActivity.class);
		intent.putExtra("EXTRA_CANCEL_ORDER", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

}

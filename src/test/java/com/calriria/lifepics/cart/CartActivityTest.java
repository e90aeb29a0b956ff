/*
 * Drives the cart activity against the photo service with a cart built by TestCart. setUp resets
 * the shared state and places the device's GPS fix. Each test adds lines and opens the screen with
 * open. It then checks either what is shown once the asynchronous store and price lookups settle,
 * or what an action does to the cart and to the next started activity. Only the tests that set a
 * merchant ID and a user ID make the cart build its server cart.
 */
package com.calriria.lifepics.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.TestCart;
import com.calriria.lifepics.TestDevice;
import com.calriria.lifepics.TestServer;
import com.calriria.lifepics.model.purchases.CartItem;
import com.calriria.lifepics.model.purchases.Store;
import com.calriria.lifepics.order.OrderActivity;
import com.calriria.lifepics.products.ProductsActivity;
import com.calriria.lifepics.utils.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The cart screen: its lines, the pick-up count, the delivery subtotal and its actions. */
@RunWith(RobolectricTestRunner.class)
public class CartActivityTest {

	/**
	 * Set by open and null until a test calls it, so text must not be used before then.
	 */
	private CartActivity cart;

	@Before
	public void setUp() throws Exception {
		TestCart.start();
		TestDevice.at(39.74, -104.99);
	}

	private TextView text(String id) {
		// Resolves the id from its resource name at run time, then casts, so the named view must
		// be a TextView.
		return (TextView) cart.findViewById(ResourceUtils.getId(cart, id));
	}

	private void open() {
		// setup takes the activity through create, start and resume, so the screen is laid out and
		// showing when the test reads it.
		cart = Robolectric.buildActivity(CartActivity.class).setup().get();
	}

	@Test
	public void showsTheLinesTheStoresThatCanPrintThemAndTheDeliverySubtotal() throws Exception {
		// A merchant ID and a user ID let the cart build its server cart, which the delivery price
		// below depends on.
		MainApplication.setMerchantID("458");
		MainApplication.getAppPreferences().setUserID("cart-test");
		CartItem line = TestCart.add(4, 6, 2, CartItem.CartItemFinish.CART_ITEM_FINISH_GLOSSY);
		open();

		assertEquals(line.getDescription(cart), text("lp_txt_photos_prints").getText().toString());
		assertEquals(line.getProduct().getImageOrientationDescription(cart), text("lp_txt_orientation").getText().toString());
		final ImageView preview = (ImageView) cart.findViewById(ResourceUtils.getId(cart, "lp_img_preview_image"));
		// Picasso hands its results over after a delay of its own, so the clock has to move on.
		TestServer.await(() -> {
			// The supplier runs on every pass of await, so the clock moves 100 ms per pass until
			// the preview has a drawable.
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
			return preview.getDrawable() != null;
		});
		// Five pick-up stores within the search radius of downtown Denver carry 4x6 glossy prints.
		TestServer.await(() -> text("lp_locations_nearby_text").getText().toString().startsWith("5 "));
		assertTrue(cart.findViewById(ResourceUtils.getId(cart, "lp_btn_pick_up")).isEnabled());
		// The server cart is rebuilt from the local one: 2 prints at $0.29.
		TestServer.await(() -> text("lp_delivery_price").getText().toString().equals("$0.58"));
		assertTrue(cart.findViewById(ResourceUtils.getId(cart, "lp_btn_deliver")).isEnabled());
	}

	@Test
	public void aPhotoThatCannotBeReadShowsTheDeliveryFailure() throws Exception {
		MainApplication.setMerchantID("458");
		MainApplication.getAppPreferences().setUserID("cart-test");
		CartItem line = TestCart.add(4, 6, 1, CartItem.CartItemFinish.CART_ITEM_FINISH_GLOSSY);
		// Points the only photo at a file the service does not have, so its upload for the server
		// cart cannot succeed.
		line.getImages().get(0).setFullUrl("http://127.0.0.1:8089/images/gone.jpg");
		open();

		TestServer.await(() -> cart.findViewById(ResourceUtils.getId(cart, "lp_failure")).getVisibility() == View.VISIBLE);
		// Delivery stays unavailable after the server cart failed, even though the failure view is
		// showing.
		assertFalse(cart.findViewById(ResourceUtils.getId(cart, "lp_btn_deliver")).isEnabled());
	}

	@Test
	public void onlyStoresThatCarryEveryLineAreCounted() throws Exception {
		// No merchant ID is set here, so only the matching against local stores runs.
		TestCart.add(4, 6, 2, CartItem.CartItemFinish.CART_ITEM_FINISH_GLOSSY);
		TestCart.add(8, 10, 1, CartItem.CartItemFinish.CART_ITEM_FINISH_MATTE);
		open();

		// The Aurora and Golden stores print no 8x10.
		TestServer.await(() -> text("lp_locations_nearby_text").getText().toString().startsWith("3 "));
		// Checked directly as well, since the label gives only the count. With the 4x6 glossy line
		// alone the first test counts 5, so adding the 8x10 matte line removes two stores.
		assertEquals(3, MainApplication.getSatisfyingStores().size());
		for (Store store : MainApplication.getSatisfyingStores()) {
			// Each counted store must be one of the three that print both the 4x6 glossy and the
			// 8x10 matte line.
			assertTrue(store.getLocationId() == 1001 || store.getLocationId() == 1002 || store.getLocationId() == 2001);
		}
	}

	@Test
	public void editingALineTakesItOutAndReopensTheOrderScreenWithIt() throws Exception {
		CartItem item = TestCart.add(5, 7, 1, CartItem.CartItemFinish.CART_ITEM_FINISH_MATTE);
		open();

		text("lp_btn_edit").performClick();
		// peek leaves the recorded start in place, so the next line can still take it with
		// getNextStartedActivity.
		TestServer.await(() -> shadowOf(cart).peekNextStartedActivity() != null);
		assertEquals(OrderActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
		assertTrue(MainApplication.getShoppingCart().getCart().getCartItems().isEmpty());
		// The same object, not a copy, is held by the shopping cart as the line being edited.
		assertSame(item, MainApplication.getShoppingCart().getEditingCartItem());
	}

	@Test
	public void continueShoppingKeepsTheCart() throws Exception {
		TestCart.add(4, 6, 1, CartItem.CartItemFinish.CART_ITEM_FINISH_GLOSSY);
		open();

		cart.findViewById(ResourceUtils.getId(cart, "lp_btn_continue_shopping")).performClick();
		// Read right after the click with no wait, so the start is expected to happen within the
		// click handler.
		assertEquals(ProductsActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, MainApplication.getShoppingCart().getCart().getCartItems().size());
	}

	@Test
	public void cancellingTheOrderAsksThenEmptiesTheCart() throws Exception {
		TestCart.add(4, 6, 1, CartItem.CartItemFinish.CART_ITEM_FINISH_GLOSSY);
		open();

		shadowOf(cart).clickMenuItem(ResourceUtils.getId(cart, "lp_action_cancel"));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The cart is still full while the dialog is open, so asking alone empties nothing.
		assertEquals(1, MainApplication.getShoppingCart().getCart().getCartItems().size());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the positive button posted before the cart is checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(MainApplication.getShoppingCart().getCart().getCartItems().isEmpty());
		assertEquals(ProductsActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theSavedCartComesBackAfterARestart() throws Exception {
		TestCart.add(8, 10, 3, CartItem.CartItemFinish.CART_ITEM_FINISH_MATTE);
		// Saves through the app's own save path, so the reload below reads the same stored form
		// the app writes.
		MainApplication.saveShoppingCart(RuntimeEnvironment.getApplication());
		// Clearing the in-memory cart makes the onCreate call below rebuild it from what was
		// saved, rather than keep the old object.
		MainApplication.setShoppingCart(null);

		((MainApplication) RuntimeEnvironment.getApplication()).onCreate();

		CartItem item = MainApplication.getShoppingCart().getCart().getCartItems().get(0);
		assertEquals(3, item.getQuantity());
		assertEquals(CartItem.CartItemFinish.CART_ITEM_FINISH_MATTE, item.getFinish());
		// Width 8 with a delta of 0 shows the product itself was matched back, not just the line
		// count.
		assertEquals(8, item.getProduct().getWidth(), 0);
		assertNotNull(item.getImages().get(0).getFullUrl());
	}
}

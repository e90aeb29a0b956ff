/*
 * Runs the contact screen's pick-up checkout against the photo service as a new user. setUp
 * creates the user through the start screen and asks the service for stores near a postal code. It
 * makes the first store the chosen one in both MainApplication and the shopping cart, then fills
 * the cart from that store's products with JPEGs written to a temporary folder. Each test opens
 * the screen, types the contact fields and submits, then checks the server's recorded orders, the
 * dialogs shown or the next screen. Orders are read back by user ID because the server is shared
 * by every test in the JVM.
 */
package com.calriria.lifepics.contactinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.TestDevice;
import com.calriria.lifepics.TestServer;
import com.calriria.lifepics.listeners.OrderStatusListener;
import com.calriria.lifepics.model.purchases.Cart;
import com.calriria.lifepics.locations.PickupLocationsActivity;
import com.calriria.lifepics.model.purchases.CartItem;
import com.calriria.lifepics.model.purchases.Product;
import com.calriria.lifepics.model.purchases.Store;
import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.order.OrderCompletedActivity;
import com.calriria.lifepics.products.ProductsActivity;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.webservices.data.LocationInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The contact screen and the pick-up order it submits, tried as a new user against the photo service. */
@RunWith(RobolectricTestRunner.class)
public class ContactInfoActivityTest {

	/**
	 * A fresh folder for each test, deleted afterwards, holding the JPEG files the cart's photos
	 * point at.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The chosen store. item reads its products, so setUp must assign it before building the cart.
	 */
	private Store store;

	/** A new user (the start screen makes one), the store nearest 80202 chosen, and a cart of two items holding three device photos. */
	@Before
	public void newUserWithStoreAndCart() throws Exception {
		TestServer.service();
		// The activity is not kept. Only the user ID it causes to be stored matters, and the next
		// line waits for it.
		Robolectric.buildActivity(ProductsActivity.class).setup();
		TestServer.await(() -> MainApplication.getAppPreferences().getUserID() != null);

		final List<LocationInfo> found = new ArrayList<>();
		// The reply reaches the callback on the main looper, and the callback adds every store
		// returned. The cast expects response to be that list.
		MainApplication.getLifePicsWebService().getStoresFromZip(MainApplication.getAppPreferences().getDeveloperKey(),
				"80202", "25", "458", true, 1, 10, null, false, true, 1,
				(ok, response, error, message) -> found.addAll((List<LocationInfo>) response));
		TestServer.await(() -> !found.isEmpty());
		// Wrapping the first store returned in a Store gives access to its products, which item
		// needs.
		store = new Store(found.get(0));
		MainApplication.setSelectedStore(store);
		// The application and the cart hold the same Store object.
		MainApplication.getShoppingCart().setStore(store);

		// Quantity applies to each photo, which the price check later relies on: quantity 2 on two
		// photos makes 4 matte prints.
		MainApplication.getShoppingCart().getCart().addCartItems(Arrays.asList(
				item(101, CartItem.CartItemFinish.CART_ITEM_FINISH_MATTE, 2, photo("a"), photo("b")),
				item(102, CartItem.CartItemFinish.CART_ITEM_FINISH_GLOSSY, 1, photo("c"))));
	}

	private SourceImage photo(String name) throws Exception {
		// Named after the argument, so "a", "b" and "c" give three distinct 40x30 files.
		return TestDevice.photo(folder.newFile(name + ".jpg"), 40, 30);
	}

	private CartItem item(int productId, CartItem.CartItemFinish finish, int quantity, SourceImage... photos) {
		CartItem item = new CartItem();
		// Matches the product by ID among the store's products. If none matches, the line keeps no
		// product.
		for (Product p : store.getProducts()) {
			if (p.getProductId() == productId) {
				item.setProduct(p);
			}
		}
		item.setFinish(finish);
		item.setQuantity(quantity);
		// Copied into an ArrayList so the line owns a list that can grow or shrink; Arrays.asList
		// alone gives a fixed-size list.
		item.setImages(new ArrayList<>(Arrays.asList(photos)));
		return item;
	}

	private static void type(Activity activity, String field, String text) {
		((EditText) activity.findViewById(ResourceUtils.getId(activity, field))).setText(text);
	}

	private static void fill(Activity activity, String first, String email) {
		type(activity, "lp_edit_first_name", first);
		type(activity, "lp_edit_last_name", "Doe");
		type(activity, "lp_edit_phone_number", "(303)555-0100");
		type(activity, "lp_edit_email", email);
	}

	private static String text(Activity activity, String view) {
		return ((TextView) activity.findViewById(ResourceUtils.getId(activity, view))).getText().toString();
	}

	/**
	 * Idles the main looper after the click, so anything the click posted has run before the test
	 * looks.
	 */
	private static void click(Activity activity, String button) {
		activity.findViewById(ResourceUtils.getId(activity, button)).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * The shared server holds orders from every test that ran before, so keeping only this user's
	 * orders isolates the test.
	 */
	private static JSONArray ordersOf(String user) throws Exception {
		JSONArray all = TestServer.service().getOrders(), mine = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (user.equals(all.getJSONObject(i).getString("UserID"))) {
				mine.put(all.getJSONObject(i));
			}
		}
		return mine;
	}

	/**
	 * Three photos in two items: every photo is uploaded, the items go to the server once, one pay-at-store
	 * order for the chosen store results, and the completed screen names that store and leads on.
	 */
	@Test
	public void submitsOnePickupOrderAndShowsTheStore() throws Exception {
		// The 4 matte prints come from quantity 2 on each of two photos: 4 × $0.34 = $1.36, plus
		// $0.99 for the glossy print, gives $2.35.
		Activity contact = Robolectric.buildActivity(ContactInfoActivity.class).setup().get();
		// 4 matte 4x6 at $0.34 and 1 glossy 5x7 at $0.99
		assertEquals("$2.35", text(contact, "lp_txt_price"));
		// Counts lines, not prints: two cart items give 2 even though five prints are ordered.
		assertEquals("2 items in your cart", text(contact, "lp_txt_detailed_description"));
		assertEquals(store.getMerchantName(), text(contact, "lp_txt_name"));
		fill(contact, "Jane", "jane.doe@example.com");
		click(contact, "lp_btn_submit");
		TestServer.await(() -> shadowOf(contact).peekNextStartedActivity() != null);
		// Late replies (a second round of items would come now) are let in before the server is read.
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		JSONArray orders = ordersOf(MainApplication.getAppPreferences().getUserID());
		assertEquals(1, orders.length());
		JSONObject order = orders.getJSONObject(0);
		assertEquals("PAD", order.getString("PaymentMethod"));
		assertEquals(2.35, order.getJSONObject("CartTotals").getDouble("Subtotal"), 0.001);
		assertEquals(String.valueOf(store.getLocationId()), order.getJSONObject("CartInfo").getString("PickupLocationID"));
		JSONArray lines = order.getJSONArray("CartDetails");
		assertEquals(2, lines.length());
		// A set, so the lines may come back in either order. Each entry reads product ID x
		// quantity, then the first attribute's value, then the image count, as in "101x2 Matte 2".
		Set<String> lineShapes = new HashSet<>();
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			lineShapes.add(line.getInt("ProductID") + "x" + line.getInt("Quantity") + " " + line.getJSONArray("Attributes")
					.getJSONObject(0).getString("Value") + " " + line.getJSONArray("Images").length());
		}
		// Two images on the 101 line and one on the 102 line show every photo was attached exactly
		// once.
		assertEquals(new HashSet<>(Arrays.asList("101x2 Matte 2", "102x1 Glossy 1")), lineShapes);
		assertTrue(contact.isFinishing());

		Intent next = shadowOf(contact).getNextStartedActivity();
		assertEquals(OrderCompletedActivity.class.getName(), next.getComponent().getClassName());
		// Counts calls across the first creation and the recreation, so a value of 1 shows the
		// rebuilt screen did not report the order again.
		final int[] submitted = {0};
		MainApplication.getShoppingCart().setOrderStatusListener(new OrderStatusListener() {
			public void didSubmitOrder(Cart cart) {
				submitted[0]++;
			}

			public void didCancelOrder() {
			}
		});
		ActivityController<OrderCompletedActivity> shown = Robolectric.buildActivity(OrderCompletedActivity.class, next).setup();
		// Still this store once the screen is rebuilt (turned), and the order is not submitted again
		Activity completed = shown.recreate().get();
		// Removed before asserting, so a failed assertion cannot leave the listener attached to
		// the shared cart.
		MainApplication.getShoppingCart().setOrderStatusListener(null);
		assertEquals(1, submitted[0]);
		String description = text(completed, "lp_txt_pickup_description");
		assertTrue(description, description.contains(store.getMerchantName()) && description.contains(store.getAddress1()));

		click(completed, "lp_btn_directions");
		// The directions link leaves the start address empty and gives the store's latitude and
		// longitude as the destination.
		assertEquals("http://maps.google.com/maps?saddr=&daddr=" + store.getLatitude() + "," + store.getLongitude(),
				shadowOf(completed).getNextStartedActivity().getDataString());
		click(completed, "lp_btn_call_store");
		Intent dial = shadowOf(completed).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + store.getPhoneNumber(), dial.getDataString());
		click(completed, "lp_btn_continue_shopping");
		assertEquals(ProductsActivity.class.getName(), shadowOf(completed).getNextStartedActivity().getComponent().getClassName());
		// Both buttons lead to the products screen, but only done is checked to finish this screen
		// as well.
		click(completed, "lp_btn_done");
		assertEquals(ProductsActivity.class.getName(), shadowOf(completed).getNextStartedActivity().getComponent().getClassName());
		assertTrue(completed.isFinishing());
	}

	/** A photo the server no longer has stops the submission with a message, and no order is placed. */
	@Test
	public void aPhotoThatCannotBeReadStopsTheOrder() throws Exception {
		MainApplication.getShoppingCart().getCart().getCartItems().get(0).getImages().get(0).setFullUrl("http://127.0.0.1:8089/images/gone.jpg");
		Activity contact = Robolectric.buildActivity(ContactInfoActivity.class).setup().get();
		fill(contact, "Jane", "jane.doe@example.com");
		click(contact, "lp_btn_submit");
		// ProgressDialog extends AlertDialog, so the latest alert is at first the progress dialog.
		// The wait skips it until the error alert replaces it.
		TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

		assertEquals("Could not upload image.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No order reached the server for this user.
		assertEquals(0, ordersOf(MainApplication.getAppPreferences().getUserID()).length());
	}

	/** A screen closed (turned) while the order is sent takes its progress dialog with it. */
	@Test
	public void closingTheScreenDuringSubmissionClosesItsDialog() {
		ActivityController<ContactInfoActivity> contact = Robolectric.buildActivity(ContactInfoActivity.class).setup();
		fill(contact.get(), "Jane", "jane.doe@example.com");
		// click idles the looper, yet the dialog is still showing, so the submission is still
		// under way when the screen is torn down.
		click(contact.get(), "lp_btn_submit");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Taking the activity through pause, stop and destroy must dismiss the progress dialog
		// along with it.
		contact.pause().stop().destroy();
		assertFalse(progress.isShowing());
	}

	/** Each field is checked in turn and a refusal names the field. */
	@Test
	public void refusesAnEmptyNameAndABadEmail() throws Exception {
		Activity contact = Robolectric.buildActivity(ContactInfoActivity.class).setup().get();

		fill(contact, "", "jane.doe@example.com");
		click(contact, "lp_btn_submit");
		// The expected message is looked up by resource name, so the test follows any change to
		// its wording.
		assertEquals(contact.getString(ResourceUtils.getString(contact, "lp_first_name_required")),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// With the first name now valid, the email check is reached next. This address has no at
		// sign and is refused.
		fill(contact, "Jane", "jane.doe-at-example.com");
		click(contact, "lp_btn_submit");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(contact.getString(ResourceUtils.getString(contact, "lp_email_invalid")), shadowOf(alert).getMessage().toString());
	}

	@Test
	public void changeGoesBackToTheStores() {
		Activity contact = Robolectric.buildActivity(ContactInfoActivity.class).setup().get();
		// Change opens the store list again and finishes this screen, so going back does not
		// return here.
		click(contact, "lp_btn_change");
		assertEquals(PickupLocationsActivity.class.getName(), shadowOf(contact).getNextStartedActivity().getComponent().getClassName());
		assertTrue(contact.isFinishing());
	}
}

/*
 * Drives checkout to the home address under Robolectric, one screen at a time, against
 * TestServer's service. Each test starts from a cleared buyer with one cart item, and the
 * `checkout` controller is shared by the helpers that open, leave and return to the checkout
 * screen. A screen that checkout starts is built from the recorded intent with `started`, and its
 * result is fed back with `returnResult`. Server work is asynchronous, so each step waits with
 * `TestServer.await` on a visible sign such as a finishing screen, a new cart object or a
 * non-progress alert. The paid test turns on paying charges and Stripe test tokens, and `unpaid`
 * turns both off after every test.
 */
package com.calriria.lifepics.shipping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.R;
import com.calriria.lifepics.TestDevice;
import com.calriria.lifepics.TestServer;
import com.calriria.lifepics.cart.CartActivity;
import com.calriria.lifepics.listeners.OrderStatusListener;
import com.calriria.lifepics.model.purchases.CartItem;
import com.calriria.lifepics.model.purchases.Product;
import com.calriria.lifepics.model.sources.SourceImage;
import com.calriria.lifepics.order.ShippingOrderCompletedActivity;
import com.calriria.lifepics.products.ProductsActivity;
import com.calriria.lifepics.webservices.data.Cart;
import com.calriria.lifepics.webservices.data.UserAddressInfo;
import com.stripe.android.Stripe;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.NumberFormat;
import java.util.Collections;

/**
 * Ship to home as a new buyer does it: the cart's Deliver button, a shipping address and one of the
 * server's methods, a card, a discount code, Submit, against the replacement photo service.
 */
@RunWith(RobolectricTestRunner.class)
public class ShipToHomeTest {

	/**
	 * Gives each test a fresh directory, removed afterwards, to hold the device photo file.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set by openCheckout and read by every helper that clicks on, recreates or returns to
	 * checkout; a helper called before openCheckout meets null.
	 */
	private ActivityController<ShippingAndPaymentActivity> checkout;

	/** A new buyer (no address, card or code yet) with 26 5x7 glossy prints ($25.74) of a device photo. */
	@Before
	public void newBuyerWithPrints() throws Exception {
		TestServer.service();
		// These settings are held statically in MainApplication and outlive a test, so each is
		// cleared before the cart is built.
		MainApplication.setUserAddress(null);
		MainApplication.setBillingAddress(null);
		MainApplication.setPaymentInfo(null);
		MainApplication.setShippingMethod(null);
		MainApplication.setDiscountCode(null);
		MainApplication.setPreferredCustomerNumber(null);

		// A 60 by 40 photo written into the temporary folder serves as the one image of the cart
		// item.
		SourceImage image = TestDevice.photo(folder.newFile("photo.jpg"), 60, 40);
		Product product = new Product();
		product.setProductId(102);
		CartItem item = new CartItem();
		item.setProduct(product);
		// 26 prints at $0.99 make the $25.74 the checkout screen shows as its price.
		item.setQuantity(26);
		item.setFinish(CartItem.CartItemFinish.CART_ITEM_FINISH_GLOSSY);
		item.setImages(Collections.singletonList(image));
		// Only the local cart holds the item at this point; openCheckout's cart screen is what
		// sends it to the server.
		MainApplication.getShoppingCart().getCart().addCartItems(Collections.singletonList(item));

		// a server cart of this buyer's own, so that no other test's shipping method or code is on it
		MainApplication.getAppPreferences().setUserID("buyer-" + System.nanoTime());
		// A one-element array lets the callback lambda set a flag, since a lambda may only capture
		// effectively final locals.
		final boolean[] loaded = {false};
		MainApplication.loadCart(MainApplication.getAppPreferences().getUserID(), (result, e) -> loaded[0] = true);
		TestServer.await(() -> loaded[0]);
	}

	@After
	public void unpaid() throws Exception {
		// Runs after every test, including failed ones, so a paying service or allowed test tokens
		// never leak into the next test.
		TestServer.service().setChargesPay(false);
		Stripe.setTestTokensAllowed(false);
	}

	// ---- the job

	@Test
	public void paidOrderReachesTheCompletedScreenAndTheServerHoldsIt() throws Exception {
		openCheckout();
		// The default locale's currency format is used so the expected text matches the screen in
		// any locale.
		NumberFormat money = NumberFormat.getCurrencyInstance();
		assertEquals(money.format(25.74), text(checkout.get(), R.id.lp_price));
		// Before any shipping or discount: 8.81% of 25.74 is 2.2677, rounded to 2.27, and 25.74 +
		// 2.27 = 28.01.
		assertEquals(money.format(28.01), text(checkout.get(), R.id.lp_total));

		// Index 1 of the server's two method rows is Express, as the next assertion checks.
		chooseNewAddressAndMethod(1);
		assertEquals("Express (2 days)", MainApplication.getShippingMethod().getName());
		// The address was built with id "0"; a non-empty id after saving is what the order later
		// quotes as ShippingAddressID.
		assertFalse(MainApplication.getUserAddress().getAddressId().isEmpty());
		ViewGroup shipping = (ViewGroup) checkout.get().findViewById(R.id.lp_add_shipping_info);
		assertEquals("Ada Lovelace", text(shipping, R.id.lp_name));
		assertEquals("Express (2 days)", text(shipping, R.id.lp_shipping_name));
		assertEquals(money.format(9.99), text(shipping, R.id.lp_shipping_price));

		addCard();
		assertEquals("4242 4242 4242 4242", MainApplication.getPaymentInfo().getCardNumber());
		assertEquals("ada@example.com", MainApplication.getBillingAddress().getEmail());
		// The card line shows only the last four digits after a masked prefix.
		assertTrue(text(checkout.get().findViewById(R.id.lp_add_payment_info), R.id.lp_card_info).startsWith("****4242"));
		assertTrue(checkout.get().findViewById(R.id.lp_btn_submit).isEnabled());

		// a turned screen still shows the totals the server gives after a change
		checkout.recreate();
		applyDiscount("SAVE10");
		// 10% off $25.74, 8.81% tax on the rest, and $9.99 for Express
		assertEquals(money.format(25.74), text(checkout.get(), R.id.lp_price));
		assertEquals(money.format(2.04), text(checkout.get(), R.id.lp_tax));
		// Traced: 10% of 25.74 is 2.574, giving a 2.57 discount; 25.74 − 2.57 = 23.17; 8.81% of
		// that is 2.04; 23.17 + 2.04 + 9.99 = 35.20. The price line still shows the undiscounted
		// 25.74.
		assertEquals(money.format(35.20), text(checkout.get(), R.id.lp_total));
		// Kept before Submit so the server's order can be found afterwards by this cart id.
		String cartId = MainApplication.getCart().getCartID();
		// Charges pay and Stripe test tokens are allowed only from here on; the failing-payment
		// test relies on neither being set.
		TestServer.service().setChargesPay(true);
		Stripe.setTestTokensAllowed(true);

		checkout.get().findViewById(R.id.lp_btn_submit).performClick();
		// Submission runs in the background; the checkout screen finishing is the sign that it has
		// completed.
		TestServer.await(() -> checkout.get().isFinishing());

		// the charge asks for the shown total in cents, not a cent more
		assertTrue(TestServer.service().getCharges().containsValue("3520"));
		// 35.20 dollars is 3520 cents, the charge value checked just above; the completed screen's
		// intent is read next.
		Intent next = shadowOf(checkout.get()).getNextStartedActivity();
		assertEquals(ShippingOrderCompletedActivity.class.getName(), next.getComponent().getClassName());
		JSONObject order = orderOfCart(cartId);
		assertEquals("SHM", order.getString("PaymentMethod"));
		assertEquals(1, order.getJSONArray("CartDetails").length());
		assertEquals(26, order.getJSONArray("CartDetails").getJSONObject(0).getInt("Quantity"));
		JSONObject info = order.getJSONObject("CartInfo");
		assertEquals("12", info.getString("ShippingMethodRelID"));
		assertEquals(MainApplication.getUserAddress().getAddressId(), info.getString("ShippingAddressID"));
		assertEquals(MainApplication.getBillingAddress().getAddressId(), info.getString("BillingAddressID"));
		assertFalse(info.getString("BillingAddressID").isEmpty());
		assertEquals("ada@example.com", order.getJSONObject("BillingAddress").getString("Email"));
		JSONObject totals = order.getJSONObject("CartTotals");
		// 10% of 25.74 is 2.574, stored as 2.57.
		assertEquals(2.57, totals.getDouble("Discount"), 0.001);
		assertEquals(9.99, totals.getDouble("ShippingTotal"), 0.001);
		// A paid order empties the local cart.
		assertTrue(MainApplication.getShoppingCart().getCart().getCartItems().isEmpty());

		final int[] submitted = {0};
		// Counts didSubmitOrder calls while the completed screen is created and then recreated.
		MainApplication.getShoppingCart().setOrderStatusListener(new OrderStatusListener() {
			public void didSubmitOrder(com.calriria.lifepics.model.purchases.Cart cart) {
				submitted[0]++;
			}

			public void didCancelOrder() {
			}
		});
		// a turned completed screen does not submit the order again
		ShippingOrderCompletedActivity completed = Robolectric.buildActivity(ShippingOrderCompletedActivity.class, next).setup()
				.recreate().get();
		// The shopping cart is shared application state, so the counting listener is removed
		// before anything else can call it.
		MainApplication.getShoppingCart().setOrderStatusListener(null);
		// One call across creation and recreation shows the recreate did not submit again.
		assertEquals(1, submitted[0]);
		completed.findViewById(R.id.lp_btn_continue_shopping).performClick();
		assertEquals(ProductsActivity.class.getName(), shadowOf(completed).getNextStartedActivity().getComponent().getClassName());
		completed.findViewById(R.id.lp_btn_reorder).performClick();
		assertEquals(ShippingAndPaymentActivity.class.getName(), shadowOf(completed).getNextStartedActivity().getComponent().getClassName());
		// Reorder also finishes the completed screen, unlike Continue Shopping.
		assertTrue(completed.isFinishing());
	}

	// ---- the rules and error paths it rests on

	@Test
	public void submitStopsAtThePaymentWithItsMessage() throws Exception {
		openCheckout();
		chooseNewAddressAndMethod(0);
		addCard();
		String cartId = MainApplication.getCart().getCartID();

		// Charges were never set to pay in this test, so the payment step fails.
		checkout.get().findViewById(R.id.lp_btn_submit).performClick();
		// ProgressDialog is a kind of AlertDialog, so without the instanceof check the wait would
		// stop at the progress spinner instead of the error.
		TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

		assertEquals("Could not submit payment information.", alertMessage());
		assertFalse(checkout.get().isFinishing());
		// No order reaches the server, and the single cart item stays in the local cart.
		assertNull(orderOfCart(cartId));
		assertEquals(1, MainApplication.getShoppingCart().getCart().getCartItems().size());
	}

	@Test
	public void aPhotoThatCannotBeReadStopsTheSubmission() throws Exception {
		openCheckout();
		chooseNewAddressAndMethod(0);
		addCard();
		// The cart's only image is pointed at a full URL that serves no photo, so reading it
		// during submission fails.
		MainApplication.getShoppingCart().getCart().getCartItems().get(0).getImages().get(0).setFullUrl("http://127.0.0.1:8089/images/gone.jpg");

		checkout.get().findViewById(R.id.lp_btn_submit).performClick();
		TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("There was an error submitting your order", alertMessage());
	}

	@Test
	public void submitWithoutABillingAddressSaysSo() throws Exception {
		openCheckout();
		chooseNewAddressAndMethod(0);
		addCard();
		// the billing address was not saved
		MainApplication.setBillingAddress(null);

		checkout.get().findViewById(R.id.lp_btn_submit).performClick();
		TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("Could not submit payment information.", alertMessage());
	}

	@Test
	public void cardChecksRefuseEachBadField() throws Exception {
		openCheckout();
		// This number differs only in its last digit from the one accepted later, and the screen
		// stays open after the refusal.
		AddPaymentActivity payment = fillCard("4242 4242 4242 4241", "01/40", "123", "ada@example.com");
		assertEquals("Credit card number is not valid.", alertMessage());
		assertFalse(payment.isFinishing());
		// An expiry without its month/year separator is refused.
		fillCard("4242 4242 4242 4242", "12", "123", "ada@example.com");
		assertEquals("Expiration date is not valid.", alertMessage());
		// A well-formed expiry that is still refused with the same message.
		fillCard("4242 4242 4242 4242", "01/20", "123", "ada@example.com");
		assertEquals("Expiration date is not valid.", alertMessage());
		// A fifteen-digit number passes the number check here, but its three-digit code is
		// refused.
		fillCard("3782 822463 10005", "01/40", "123", "ada@example.com");
		assertEquals("Security code is not valid.", alertMessage());
		// An email with nothing after the @ is refused.
		fillCard("4242 4242 4242 4242", "01/40", "123", "ada@");
		assertEquals("Email is not valid.", alertMessage());
		// no shipping address yet, so no billing address either
		payment = fillCard("4242 4242 4242 4242", "01/40", "123", "ada@example.com");
		assertEquals("Billing address is not valid.", alertMessage());
		// No refused attempt stores any payment info.
		assertNull(MainApplication.getPaymentInfo());

		// once there is a shipping address, a contact's postal address with an empty PO box becomes
		// the billing address
		MainApplication.setUserAddress(new UserAddressInfo("0", "Ada", "Lovelace", "12 Analytical Way", "", null, "Denver",
				"CO", "80202", "United States", "", "", ""));
		// The picker is registered only now, after the refusals, and before the address book
		// button is clicked.
		contactsPicker();
		click(payment, R.id.lp_change_using_address_book);
		ShadowActivity.IntentForResult request = shadowOf(payment).getNextStartedActivityForResult();
		// The picker's answer is delivered to the still-open payment screen as contact 7's data
		// URI.
		shadowOf(payment).receiveResult(request.intent, Activity.RESULT_OK, PICKED_CONTACT);
		shadowOf(payment).clickMenuItem(R.id.lp_action_done);
		TestServer.await(payment::isFinishing);
		// The billing name comes from the contact's display name and the first address line from
		// its street.
		assertEquals("Charles Babbage", MainApplication.getPaymentInfo().getBillingName());
		assertEquals("5 Engine Row", MainApplication.getPaymentInfo().getBillingAddress1());
	}

	@Test
	public void addressNeedsEachFieldAndShippingNeedsAnAddress() throws Exception {
		openCheckout();
		ActivityController<AddShippingInfoActivity> shipping = openShippingInfo();
		// Done with neither a saved nor a new address is refused.
		shadowOf(shipping.get()).clickMenuItem(R.id.lp_action_done);
		assertEquals("You must enter a shipping address.", alertMessage());

		click(shipping.get(), R.id.lp_add_a_new_address);
		ShadowActivity.IntentForResult request = shadowOf(shipping.get()).getNextStartedActivityForResult();
		// back on an untouched form leaves without asking
		EditShippingInfoActivity untouched = Robolectric.buildActivity(EditShippingInfoActivity.class, request.intent).setup().get();
		// Nothing was typed, so back finishes the editor without a confirmation dialog.
		untouched.onBackPressed();
		assertTrue(untouched.isFinishing());
		// A second editor from the same intent, since the first has finished.
		EditShippingInfoActivity editor = Robolectric.buildActivity(EditShippingInfoActivity.class, request.intent).setup().get();
		for (int i = 0; i < ADDRESS.length; i++) {
			// Each Done reports the first field still empty, then that field is filled, so ADDRESS
			// must follow the order in which the editor checks its fields.
			shadowOf(editor).clickMenuItem(R.id.lp_action_done);
			assertEquals(TYPED[i][0] + " cannot be empty.", alertMessage());
			type(editor, ADDRESS[i], TYPED[i][1]);
		}
		shadowOf(editor).clickMenuItem(R.id.lp_action_done);
		// With all six fields filled, Done ends the editor with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
	}

	@Test
	public void savedAddressIsChosenFromTheList() throws Exception {
		// Added before checkout opens so that the saved-address list holds it.
		MainApplication.addUserAddress(new UserAddressInfo("0", "Grace", "Hopper", "1 Compiler Ct", "", null, "Aurora",
				"CO", "80012", "United States", "", "", "Home"));
		openCheckout();
		ActivityController<AddShippingInfoActivity> shipping = openShippingInfo();

		click(shipping.get(), R.id.lp_change_using_saved_address);
		ShadowActivity.IntentForResult request = shadowOf(shipping.get()).getNextStartedActivityForResult();
		ShippingAddressesActivity list = Robolectric.buildActivity(ShippingAddressesActivity.class, request.intent).setup().get();
		ListView addresses = (ListView) list.findViewById(R.id.lp_address_list);
		// No layout pass runs here, so the rows must be built before they can be clicked; the last
		// row is the one picked.
		shadowOf(addresses).populateItems();
		addresses.getChildAt(addresses.getChildCount() - 1).findViewById(R.id.lp_address_holder).performClick();
		// The list's result goes back to the shipping screen the way Android delivers it, around a
		// pause and resume.
		returnResult(shipping, request, list);

		assertEquals("Grace Hopper", text(shipping.get().findViewById(R.id.lp_shipping_address_holder), R.id.lp_name));
		// the shown address is the one the editor opens, and an edit outlives a pause
		click(shipping.get(), R.id.lp_shipping_address_holder);
		ActivityController<EditShippingInfoActivity> editor = Robolectric.buildActivity(EditShippingInfoActivity.class,
				shadowOf(shipping.get()).getNextStartedActivityForResult().intent).setup();
		assertEquals("Grace", text(editor.get(), R.id.lp_first_name));
		type(editor.get(), R.id.lp_first_name, "Amazing Grace");
		// Text typed before a pause is still there after resume.
		editor.pause().resume();
		assertEquals("Amazing Grace", text(editor.get(), R.id.lp_first_name));
		doneAndBack(shipping);
		assertEquals("1 Compiler Ct", MainApplication.getUserAddress().getAddress1());
		// The editor's Done was never pressed, so the stored street is unchanged; no method button
		// was pressed, yet the method is Standard.
		assertEquals("Standard (5-7 days)", MainApplication.getShippingMethod().getName());
	}

	@Test
	public void contactsAddressBringsTheContactsPhone() throws Exception {
		// The picker must be registered before the shipping screen's address book button is used.
		contactsPicker();
		openCheckout();
		ActivityController<AddShippingInfoActivity> shipping = openShippingInfo();

		click(shipping.get(), R.id.lp_change_using_address_book);
		ShadowActivity.IntentForResult request = shadowOf(shipping.get()).getNextStartedActivityForResult();
		// The result arrives while the shipping screen is paused and is applied before it resumes,
		// as on a device.
		shipping.pause();
		shadowOf(shipping.get()).receiveResult(request.intent, Activity.RESULT_OK, PICKED_CONTACT);
		shipping.resume();
		doneAndBack(shipping);

		UserAddressInfo address = MainApplication.getUserAddress();
		assertEquals("Charles", address.getFirstName());
		assertEquals("Babbage", address.getLastName());
		assertEquals("5 Engine Row", address.getAddress1());
		assertEquals("Golden", address.getCity());
		// The phone comes from the contacts provider's phone query for contact 7, not from the
		// postal row.
		assertEquals("303-555-0199", address.getPhone());
	}

	@Test
	public void unknownDiscountCodeIsRefusedAndEmptyOneAsked() throws Exception {
		openCheckout();
		click(checkout.get(), R.id.lp_add_discount_info);
		AddDiscountCodeActivity discount = started(AddDiscountCodeActivity.class).get();
		// Done with an empty code asks for one without contacting the server.
		shadowOf(discount).clickMenuItem(R.id.lp_action_done);
		assertEquals("You must enter a discount code or preferred customer number.", alertMessage());

		type(discount, R.id.lp_edit_discount_code, "NOSUCHCODE");
		shadowOf(discount).clickMenuItem(R.id.lp_action_done);
		// The refusal for an unknown code comes from the server, so the test waits for that alert
		// text.
		TestServer.await(() -> "The discount code or customer number is invalid.".equals(alertMessage()));
		assertFalse(discount.isFinishing());
	}

	// ---- the steps, as the buyer takes them

	/** A new address's fields, what the editor calls each when it is empty, and what the buyer types. */
	private static final int[] ADDRESS = {R.id.lp_first_name, R.id.lp_last_name, R.id.lp_address, R.id.lp_city, R.id.lp_state,
			R.id.lp_zip};
	/**
	 * Index i of TYPED matches ADDRESS[i]: element 0 is the label in the empty-field alert and
	 * element 1 is the text typed.
	 */
	private static final String[][] TYPED = {{"First name", "Ada"}, {"Last name", "Lovelace"}, {"Address", "12 Analytical Way"},
			{"City", "Denver"}, {"State", "CO"}, {"Postal code", "80202"}};

	/** Opens the cart, which puts the prints into the server's cart, and checkout with its Deliver button. */
	private void openCheckout() throws Exception {
		CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
		View deliver = cart.findViewById(R.id.lp_btn_deliver);
		// The Deliver button is enabled only once the cart screen has loaded, so clicking earlier
		// would not start checkout.
		TestServer.await(deliver::isEnabled);
		// The cart object is compared by reference: checkout's fetch replaces it, and that
		// replacement is what the wait detects.
		Cart before = MainApplication.getCart();
		deliver.performClick();
		checkout = Robolectric.buildActivity(ShippingAndPaymentActivity.class, shadowOf(cart).getNextStartedActivity()).setup();
		TestServer.await(() -> MainApplication.getCart() != before);
	}

	/** Comes back to checkout, which fetches the cart again. */
	private void backToCheckout() throws Exception {
		Cart before = MainApplication.getCart();
		// Returning from another screen is played as stop then restart, so checkout's restart and
		// resume refetch the cart; the wait relies on that refetch.
		checkout.pause().stop().restart().resume();
		TestServer.await(() -> MainApplication.getCart() != before);
	}

	/** Opens the shipping screen from checkout and waits for the server's two methods. */
	private ActivityController<AddShippingInfoActivity> openShippingInfo() throws Exception {
		click(checkout.get(), R.id.lp_add_shipping_info);
		ActivityController<AddShippingInfoActivity> shipping = started(AddShippingInfoActivity.class);
		ViewGroup methods = (ViewGroup) shipping.get().findViewById(R.id.lp_shipping_options_holder);
		// The shipping methods arrive from the server; a method row cannot be clicked until both
		// rows exist.
		TestServer.await(() -> methods.getChildCount() == 2);
		return shipping;
	}

	/**
	 * `method` indexes the server's method rows; 1 is Express in the paid test.
	 */
	private void chooseNewAddressAndMethod(int method) throws Exception {
		ActivityController<AddShippingInfoActivity> shipping = openShippingInfo();

		click(shipping.get(), R.id.lp_add_a_new_address);
		ShadowActivity.IntentForResult request = shadowOf(shipping.get()).getNextStartedActivityForResult();
		EditShippingInfoActivity editor = Robolectric.buildActivity(EditShippingInfoActivity.class, request.intent).setup().get();
		for (int i = 0; i < ADDRESS.length; i++) {
			type(editor, ADDRESS[i], TYPED[i][1]);
		}
		shadowOf(editor).clickMenuItem(R.id.lp_action_done);
		// The editor's Done result is handed back to the shipping screen, which then shows the new
		// address.
		returnResult(shipping, request, editor);

		((ViewGroup) shipping.get().findViewById(R.id.lp_shipping_options_holder)).getChildAt(method)
				.findViewById(R.id.lp_select_button).performClick();
		doneAndBack(shipping);
	}

	/**
	 * Does not wait: callers either read the refusal alert or wait for the returned screen to
	 * finish.
	 */
	private AddPaymentActivity fillCard(String number, String expiry, String cvc, String email) throws Exception {
		click(checkout.get(), R.id.lp_add_payment_info);
		AddPaymentActivity payment = started(AddPaymentActivity.class).get();
		type(payment, R.id.lp_card_number, number);
		type(payment, R.id.lp_expiration_date, expiry);
		type(payment, R.id.lp_cvv, cvc);
		type(payment, R.id.lp_email, email);
		shadowOf(payment).clickMenuItem(R.id.lp_action_done);
		return payment;
	}

	private void addCard() throws Exception {
		// A card with valid fields and an email; it is accepted only once a shipping address
		// exists, so callers add the address first.
		AddPaymentActivity payment = fillCard("4242 4242 4242 4242", "01/40", "123", "ada@example.com");
		TestServer.await(payment::isFinishing);
		backToCheckout();
	}

	private void applyDiscount(String code) throws Exception {
		click(checkout.get(), R.id.lp_add_discount_info);
		AddDiscountCodeActivity discount = started(AddDiscountCodeActivity.class).get();
		type(discount, R.id.lp_edit_discount_code, code);
		shadowOf(discount).clickMenuItem(R.id.lp_action_done);
		// A code accepted by the server finishes the discount screen, and the return to checkout
		// then fetches the discounted cart.
		TestServer.await(discount::isFinishing);
		backToCheckout();
	}

	private void doneAndBack(ActivityController<AddShippingInfoActivity> shipping) throws Exception {
		shadowOf(shipping.get()).clickMenuItem(R.id.lp_action_done);
		// Done on the shipping screen saves through the server, so the test waits for the screen
		// to finish before returning to checkout.
		TestServer.await(shipping.get()::isFinishing);
		backToCheckout();
	}

	/**
	 * Pause, result, resume follows Android's order, where a returned result reaches a screen
	 * before it resumes.
	 */
	private static void returnResult(ActivityController<? extends Activity> caller, ShadowActivity.IntentForResult request,
			Activity callee) {
		caller.pause();
		shadowOf(caller.get()).receiveResult(request.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		caller.resume();
	}

	/**
	 * Reads the next intent started by checkout only, so it must follow a click on checkout; the
	 * assertion stops the wrong screen from being built.
	 */
	private <T extends Activity> ActivityController<T> started(Class<T> type) {
		Intent intent = shadowOf(checkout.get()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
	 * is not found.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The order the server holds for a cart, or null. */
	private static JSONObject orderOfCart(String cartId) throws Exception {
		JSONArray orders = TestServer.service().getOrders();
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).getString("CartID").equals(cartId)) {
				return orders.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Fails when no alert has been shown; the dialog is dismissed so the next step does not run
	 * under an open dialog.
	 */
	private static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no alert", dialog);
		String message = shadowOf(dialog).getMessage().toString();
		dialog.dismiss();
		return message;
	}

	/** What the contacts picker answers when the buyer picks contact 7's postal address. */
	private static final Intent PICKED_CONTACT = new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "7"));

	/** A contacts app that answers a postal-address pick, from ContactsStandIn. */
	private static void contactsPicker() {
		// Registers ContactsStandIn under the contacts authority, so the app's contact queries are
		// answered by its query method.
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		Intent pick = new Intent(Intent.ACTION_PICK).setType(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_TYPE);
		ResolveInfo picker = new ResolveInfo();
		picker.activityInfo = new ActivityInfo();
		picker.activityInfo.packageName = "com.android.contacts";
		picker.activityInfo.name = "ContactPicker";
		// Robolectric's package manager resolves a postal-address pick to this entry, so the app
		// finds an activity for its pick intent.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pick, picker);
	}

	/**
	 * The contacts a picker answers from: contact 7's postal row (its DATA column is the formatted
	 * address, as on a device) and its phone row.
	 */
	public static class ContactsStandIn extends TestDevice.QueryProvider {
		/**
		 * Chooses rows by URI: phone rows hold a number only when the first selection argument is
		 * "7", the email query is always empty, and any other URI gets the one postal row.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor;
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				cursor = new MatrixCursor(new String[] {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DATA1});
				if ("7".equals(args[0])) {
					cursor.addRow(new Object[] {"7", "303-555-0199"});
				}
			} else if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)) {
				cursor = new MatrixCursor(new String[] {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DATA1});
			} else {
				cursor = new MatrixCursor(new String[] {ContactsContract.Data.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Data.DATA1, ContactsContract.CommonDataKinds.StructuredPostal.STREET,
						ContactsContract.CommonDataKinds.StructuredPostal.POBOX, ContactsContract.CommonDataKinds.StructuredPostal.CITY,
						ContactsContract.CommonDataKinds.StructuredPostal.REGION, ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
						ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY});
				// The PO box and country are null, and the DATA column repeats the street, city,
				// region and postcode as one formatted address.
				cursor.addRow(new Object[] {"7", "Charles Babbage", "5 Engine Row\nGolden, CO 80401", "5 Engine Row", null, "Golden",
						"CO", "80401", null});
			}
			return cursor;
		}
	}
}

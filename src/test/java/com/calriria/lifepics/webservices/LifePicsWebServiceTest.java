/*
 * Runs the app's web-service calls end to end. setUp gets the server going and takes the service
 * and developer key from MainApplication. call turns a callback-style request into a value by
 * waiting until the reply comes in; ok asserts success and returns the result, and refused reports
 * failure. upload and add build the images and cart lines the cart and discount tests price, each
 * test under its own user name. The parse helper feeds the XML handlers their text one character
 * at a time.
 */
package com.calriria.lifepics.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.TestServer;
import com.calriria.lifepics.model.purchases.Product;
import com.calriria.lifepics.model.purchases.Store;
import com.calriria.lifepics.webservices.data.AccountInfo;
import com.calriria.lifepics.webservices.data.Cart;
import com.calriria.lifepics.webservices.data.CartAttribute;
import com.calriria.lifepics.webservices.data.CartInfo;
import com.calriria.lifepics.webservices.data.CartItemInfo;
import com.calriria.lifepics.webservices.data.CartTotals;
import com.calriria.lifepics.webservices.data.ImageInfo;
import com.calriria.lifepics.webservices.data.LocationInfo;
import com.calriria.lifepics.webservices.data.ShippingMethod;
import com.calriria.lifepics.webservices.handlers.AddItemToCartHandler;
import com.calriria.lifepics.webservices.handlers.CartHandler;
import com.calriria.lifepics.webservices.handlers.ProductHandler;
import com.calriria.lifepics.webservices.handlers.RemoveItemFromCartHandler;
import com.calriria.lifepics.webservices.handlers.StoreHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The rules the ordering jobs rest on, through the app's LifePicsWebService against the running
 * replacement server (stubs/photoservice): store distance, cart totals, discounts; and the XML
 * handlers' reading of text that comes in pieces.
 */
@RunWith(RobolectricTestRunner.class)
public class LifePicsWebServiceTest {

	/**
	 * Tolerance for money asserts: 0.001, a tenth of a cent, so any answer off by a whole cent
	 * fails.
	 */
	private static final double CENT = 0.001;
	/**
	 * Attached to every line that add puts in a cart; the totals test counts 0.05 on top of each
	 * print for it.
	 */
	private static final CartAttribute MATTE = new CartAttribute(2, "Finish", "Matte", 0);

	private LifePicsWebService lws;
	private String key;

	@Before
	public void setUp() throws Exception {
		TestServer.service();
		lws = MainApplication.getLifePicsWebService();
		key = MainApplication.getAppPreferences().getDeveloperKey();
	}

	/** Runs the call and gives {success, result} once its reply came. */
	private static Object[] call(Consumer<LifePicsWebServiceResponse> request) throws Exception {
		// An array, because the lambda may only capture effectively final variables. The result is
		// stored before success, since the wait ends as soon as success is non-null and the result
		// must already be there.
		Object[] reply = new Object[2];
		request.accept((success, result, error, raw) -> {
			reply[1] = result;
			reply[0] = success;
		});
		// Blocks until the callback has run.
		TestServer.await(() -> reply[0] != null);
		return reply;
	}

	@SuppressWarnings("unchecked")
	private static <T> T ok(Consumer<LifePicsWebServiceResponse> request) throws Exception {
		Object[] reply = call(request);
		assertTrue("the call failed", (Boolean) reply[0]);
		// The cast is unchecked: T comes from the caller's assignment target, so a wrong target
		// type fails with ClassCastException at the call site, not here.
		return (T) reply[1];
	}

	private static boolean refused(Consumer<LifePicsWebServiceResponse> request) throws Exception {
		// True when the reply came back with success false.
		return !(Boolean) call(request)[0];
	}

	private ImageInfo upload(String user, int width, int height) throws Exception {
		// A blank bitmap; width and height set its shape, and the totals test uploads one
		// landscape image (30×20) and one portrait image (20×30).
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		return ok(r -> lws.uploadImage(key, user, "12", "458", "", bitmap, r));
	}

	private CartTotals add(String user, String store, String product, int quantity, List<String> images) throws Exception {
		// An empty store id means the line is shipped; any store id marks it for pick-up, and the
		// same flag fills both pick-up arguments.
		boolean pickup = !store.isEmpty();
		CartItemInfo item = new CartItemInfo("458", store, product, quantity, pickup, pickup, images, Collections.singletonList(MATTE));
		return ok(r -> lws.addItemToCart(key, user, item, r));
	}

	@Test
	public void storesComeNearestFirstWithinTheDistanceNearAPointAndForAPostalCode() throws Exception {
		// getStoresFromLatLon takes the longitude first.
		List<LocationInfo> stores = ok(r -> lws.getStoresFromLatLon(key, "-104.9992", "39.7527", "6", null, true, null, null,
				null, false, null, null, r));
		// Three stores come back within the "6" radius, nearest first, with Downtown at 0.5 miles.
		assertEquals(3, stores.size());
		assertEquals("Mile High Photo Downtown", stores.get(0).getStoreName());
		assertEquals("0.5 miles", stores.get(0).getDistance());
		assertEquals("Front Range Prints Lakewood", stores.get(1).getStoreName());
		assertEquals("Mile High Photo University", stores.get(2).getStoreName());

		// Merchant 458 from 80210, second page of two: University is first, the Boulder lab has no
		// pick-up, and the mug (category 2) is left out of the products.
		stores = ok(r -> lws.getStoresFromZip(key, "80210", "50", "458", true, 2, 2, null, false, true, 1, r));
		assertEquals(2, stores.size());
		assertEquals("Mile High Photo Downtown", stores.get(0).getStoreName());
		assertEquals(4, stores.get(0).getProducts().size());
		assertEquals("Mile High Photo Aurora", stores.get(1).getStoreName());
	}

	@Test
	public void cartTotalsComeFromPricesQuantitiesImagesMinimumFeeShippingAndTax() throws Exception {
		String user = "lws-totals";
		List<String> images = Arrays.asList(upload(user, 30, 20).getImageID(), upload(user, 20, 30).getImageID());
		Cart cart = ok(r -> lws.getCart(key, user, "458", r));
		// A fresh user's cart is empty, and a delta of 0 demands exactly zero.
		assertEquals(0, cart.getCartTotals().getGrandTotal(), 0);

		// 2 prints of 2 images at 0.29 + 0.05 matte; store 1002 tops the order up to 2.00; tax 8.81 %.
		CartTotals totals = add(user, "1002", "101", 2, images);
		// Trace: 2 images × 2 prints = 4 prints at 0.29 + 0.05 = 0.34, giving 1.36. The fee is
		// 2.00 − 1.36 = 0.64. Tax is 8.81 % of 2.00 = 0.1762, which rounds to 0.18. Grand total:
		// 1.36 + 0.64 + 0.18 = 2.18.
		assertEquals(1.36, totals.getSubtotal(), CENT);
		assertEquals(0.64, totals.getMinimumOrderFee(), CENT);
		assertEquals(0.18, totals.getTax(), CENT);
		assertEquals(2.18, totals.getGrandTotal(), CENT);

		// Shipped instead: the merchant's minimum of 5.00 and the standard method's 3.99.
		List<ShippingMethod> methods = ok(r -> lws.getShippingMethods(key, cart.getCartID(), 1.36, r));
		assertEquals(3.99, methods.get(0).getPrice(), CENT);
		// Only the cart id and the chosen shipping method's id are filled in; every other field is
		// empty or false.
		CartInfo info = new CartInfo(cart.getCartID(), "", "", String.valueOf(methods.get(0).getShippingMethodMerchantRelID()), "",
				false, false, "", "");
		ok(r -> lws.updateCartInfo(key, info, r));
		Cart shipped = ok(r -> lws.getCart(key, user, "458", r));
		// Choosing shipping keeps the same cart and its line with both images.
		assertEquals(cart.getCartID(), shipped.getCartID());
		assertEquals(2, shipped.getCartDetails().get(0).getImages().size());
		// Trace: the minimum is now 5.00, so the fee is 5.00 − 1.36 = 3.64. Tax is 8.81 % of 5.00
		// = 0.4405, about 0.44, with none charged on shipping. Grand total: 1.36 + 3.64 + 3.99 +
		// 0.44 = 9.43.
		assertEquals(3.64, shipped.getCartTotals().getMinimumOrderFee(), CENT);
		assertEquals(3.99, shipped.getCartTotals().getShippingTotal(), CENT);
		assertEquals(9.43, shipped.getCartTotals().getGrandTotal(), CENT);

		// Without its line the order is empty: no minimum fee, no shipping.
		String line = shipped.getCartDetails().get(0).getCartItemID();
		// The line id comes from the shipped cart; removing that line alone brings the total back
		// to zero.
		assertEquals(0, ((CartTotals) ok(r -> lws.removeItemFromCart(key, line, r))).getGrandTotal(), 0);
	}

	@Test
	public void discountComesOffTheSubtotalWhenItsMinimumIsMetAndAnUnknownCodeIsRefused() throws Exception {
		String user = "lws-discount";
		List<String> images = Arrays.asList(upload(user, 30, 20).getImageID(), upload(user, 30, 20).getImageID());
		String cartId = ((Cart) ok(r -> lws.getCart(key, user, "458", r))).getCartID();
		// No store, so the line ships: 5 prints × 2 images = 10 prints at 0.34 = 3.40.
		add(user, "", "101", 5, images);
		// 10 prints at 0.34 = 3.40: below FIVEOFF's minimum of 20.00, SAVE10 takes 0.34.
		assertTrue(refused(r -> lws.applyDiscount(key, cartId, "FIVEOFF", null, r)));
		// The code is sent in lower case and still accepted; 10 % of 3.40 is 0.34.
		assertEquals(0.34, ((CartTotals) ok(r -> lws.applyDiscount(key, cartId, "save10", null, r))).getDiscount(), CENT);

		// 100 prints = 34.00, less 10 %, plus 8.81 % tax on 30.60; then FIVEOFF's 5.00 instead.
		CartTotals totals = add(user, "", "101", 45, images);
		// The second add brings the line to 5 + 45 = 50 per image, or 100 prints at 0.34 = 34.00.
		// SAVE10 stays applied and is recomputed: 3.40 off leaves 30.60. Tax is 8.81 % of 30.60 =
		// 2.696, about 2.70, so the total is 30.60 + 2.70 = 33.30.
		assertEquals(3.40, totals.getDiscount(), CENT);
		assertEquals(33.30, totals.getGrandTotal(), CENT);
		// 34.00 now meets FIVEOFF's 20.00 minimum, and FIVEOFF takes SAVE10's place: 34.00 − 5.00
		// = 29.00. Tax is 8.81 % of that = 2.5549, about 2.55, for a total of 31.55.
		totals = ok(r -> lws.applyDiscount(key, cartId, "FIVEOFF", null, r));
		assertEquals(5.00, totals.getDiscount(), CENT);
		assertEquals(31.55, totals.getGrandTotal(), CENT);

		// An unknown code is refused.
		assertTrue(refused(r -> lws.applyDiscount(key, cartId, "NOSUCHCODE", "", r)));
	}

	@Test
	public void aTemporaryUsersOrderWithoutABillingAddressIsRefused() throws Exception {
		assertTrue(refused(r -> lws.submitTempUserOrder(key, "lws-temp", "temp@example.com", "c1", "12", null, "PAD", r)));
	}

	@Test
	public void anEmailAddressWithAPlusIsKeptAsTyped() throws Exception {
		AccountInfo account = ok(r -> lws.createAccount(key, "12", "458", "lws-mail@example.com", "pw", "Ann", false, false, r));
		assertTrue(ok(r -> lws.updateEmailAddressForUser(key, account.getUserId(), "ann+prints@example.com", r)));
		// Signing in with the plus address finds the same user. A '+' read as form encoding would
		// become a space, so this shows the address was stored and matched exactly as typed.
		assertEquals(account.getUserId(), ((AccountInfo) ok(r -> lws.getUserID(key, "ann+prints@example.com", "pw", r))).getUserId());
	}

	/** Parses xml into handler, handing each text over one character at a time, as a parser may where its buffer ends. */
	private static <H extends DefaultHandler> H parse(String xml, H handler) throws Exception {
		// Namespace awareness makes the parser fill the local-name argument as well as qName, so
		// handlers matching on either see the element name.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// A wrapper passes start and end tags through untouched and reshapes only the character
		// data.
		factory.newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
			@Override
			public void startElement(String uri, String name, String qName, Attributes attributes) throws SAXException {
				handler.startElement(uri, name, qName, attributes);
			}

			@Override
			public void endElement(String uri, String name, String qName) throws SAXException {
				handler.endElement(uri, name, qName);
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				for (int i = 0; i < length; i++) {
					// Each call carries one character, so a handler that keeps only the last
					// call's text ends with a single character, for example "0" out of "13.60".
					handler.characters(ch, start + i, 1);
				}
			}
		});
		return handler;
	}

	@Test
	public void xmlRepliesKeepNumbersAndTextThatComeInPieces() throws Exception {
		// The spaces around 12.50 test trimming. BigDecimal.equals also compares scale, so a read
		// of "12.5" would fail against "12.50".
		String totals = "<CartID>7</CartID><Subtotal> 12.50 </Subtotal><GrandTotal>13.60</GrandTotal>";
		// AddItemToCart exposes Subtotal as SubTotal; the GetCart and RemoveItemFromCart handlers
		// below expose GrandTotal as Total.
		assertEquals(new BigDecimal("12.50"), parse("<AddItemToCart>" + totals + "</AddItemToCart>",
				new AddItemToCartHandler()).getParsedData().SubTotal);
		assertEquals(new BigDecimal("13.60"), parse("<GetCart>" + totals + "</GetCart>", new CartHandler()).getParsedData().Total);
		assertEquals(new BigDecimal("13.60"), parse("<RemoveItemFromCart>" + totals + "</RemoveItemFromCart>",
				new RemoveItemFromCartHandler()).getParsedData().Total);

		// The parser resolves &amp; to '&', and this wrapper hands it on as its own one-character
		// piece, so the preview text only comes out whole if the pieces are joined.
		Product product = parse("<GetProducts><Product><ProductID>101</ProductID><BasePrice>0.29</BasePrice>"
				+ "<PreviewText>Prints &amp; more</PreviewText></Product></GetProducts>", new ProductHandler()).getParsedData().Products.get(0);
		assertEquals(101, (int) product.getProductId());
		assertEquals(0.29, product.getBasePrice(), CENT);
		assertEquals("Prints & more", product.getPreviewText());

		Store store = parse("<GetStores><Store><MerchantID>458</MerchantID><LocationID>1002</LocationID>"
				+ "<Latitude>39.7527</Latitude></Store></GetStores>", new StoreHandler()).getParsedData().get(0);
		assertEquals(458, (int) store.getMerchantId());
		assertEquals(1002, (int) store.getLocationId());
		// The latitude stays the exact text sent, not a parsed number.
		assertEquals("39.7527", store.getLatitude());
	}
}

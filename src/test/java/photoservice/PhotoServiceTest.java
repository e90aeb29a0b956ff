package photoservice;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

/** The replacement server's rules, over plain HTTP. */
public class PhotoServiceTest {

	private static PhotoService service;

	@BeforeClass
	public static void startServer() throws Exception {
		service = PhotoService.start(0, null);
	}

	@AfterClass
	public static void stopServer() {
		service.stop();
	}

	/** The reply's status, then its body. */
	private static String[] call(String path, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + service.getPort() + "/" + path).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String[] {String.valueOf(c.getResponseCode()), new String(in.readAllBytes(), StandardCharsets.UTF_8)};
		}
	}

	private static JSONObject object(String path, JSONObject body) throws Exception {
		return new JSONObject(call(path, body)[1]);
	}

	/** A cart of the given user holding quantity prints of product 101 (matte) of two uploaded images. */
	private static String cartWithPrints(String user, int quantity, boolean pickup) throws Exception {
		BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		JSONObject upload = new JSONObject().put("FileBinaryArray", Base64.getEncoder().encodeToString(jpeg.toByteArray()))
				.put("Filename", "a.jpg");
		JSONArray images = new JSONArray().put(new JSONObject().put("ImageID", object("Image.ashx/UploadFile/", upload).getString("ImageID")))
				.put(new JSONObject().put("ImageID", object("Image.ashx/UploadFile/", upload).getString("ImageID")));
		object("Cart.ashx/AddItemToCart/?developerKey=k", new JSONObject().put("MerchantID", "458").put("UserID", user)
				.put("PickupLocationID", pickup ? "1002" : "").put("ProductID", "101").put("Quantity", quantity)
				.put("IsPickup", pickup).put("IsPayAtStore", pickup).put("Images", images)
				.put("Attributes", new JSONArray().put(new JSONObject().put("AttributeID", 2).put("GroupName", "Finish").put("Value", "Matte"))));
		return object("Cart.ashx/GetCart/?developerKey=k&userId=" + user + "&merchantId=458", null).getString("CartID");
	}

	@Test
	public void totalsComeFromPricesQuantitiesImagesMinimumFeeShippingAndTax() throws Exception {
		String cartId = cartWithPrints("totals", 2, true);
		// 2 prints of 2 images at 0.29 + 0.05 matte; store 1002 tops the order up to 2.00; tax 8.81%.
		JSONObject totals = object("Cart.ashx/GetCart/?userId=totals&merchantId=458", null).getJSONObject("CartTotals");
		assertEquals(1.36, totals.getDouble("Subtotal"), 0.001);
		assertEquals(0.64, totals.getDouble("MinimumOrderFee"), 0.001);
		assertEquals(0.18, totals.getDouble("Tax"), 0.001);
		assertEquals(2.18, totals.getDouble("GrandTotal"), 0.001);

		// Shipped: the merchant's minimum of 5.00 and the standard method's 3.99.
		object("Cart.ashx/UpdateCartInfo/", new JSONObject().put("CartID", cartId).put("ShippingMethodRelID", "11").put("IsPickup", false));
		totals = object("Cart.ashx/GetCart/?userId=totals&merchantId=458", null).getJSONObject("CartTotals");
		assertEquals(3.64, totals.getDouble("MinimumOrderFee"), 0.001);
		assertEquals(3.99, totals.getDouble("ShippingTotal"), 0.001);
		assertEquals(9.43, totals.getDouble("GrandTotal"), 0.001);
	}

	@Test
	public void storesComeNearestFirstWithinTheDistance() throws Exception {
		JSONArray stores = new JSONArray(call("Location.ashx/GetStores/?postalCode=&latitude=39.7527&longitude=-104.9992"
				+ "&distance=6&merchantID=&pickupOnly=true&startIndex=1&displayCount=50", null)[1]);
		assertEquals(3, stores.length());
		assertEquals("Mile High Photo Downtown", stores.getJSONObject(0).getString("StoreName"));
		assertEquals("0.5 miles", stores.getJSONObject(0).getString("Distance"));
		assertEquals("Front Range Prints Lakewood", stores.getJSONObject(1).getString("StoreName"));
		assertEquals("Mile High Photo University", stores.getJSONObject(2).getString("StoreName"));

		stores = new JSONArray(call("Location.ashx/GetStores/?postalCode=80210&distance=50&merchantID=458&pickupOnly=true"
				+ "&startIndex=2&displayCount=2&includeProducts=true&productCategoryID=1", null)[1]);
		// University is first and the Boulder lab has no pick-up; the mug (category 2) is left out.
		assertEquals(2, stores.length());
		assertEquals("Mile High Photo Downtown", stores.getJSONObject(0).getString("StoreName"));
		assertEquals(4, stores.getJSONObject(0).getJSONArray("Products").length());
		assertEquals("Mile High Photo Aurora", stores.getJSONObject(1).getString("StoreName"));
	}

	@Test
	public void discountComesOffTheSubtotalWhenItsMinimumIsMet() throws Exception {
		String cartId = cartWithPrints("discount", 50, false);
		// 100 prints at 0.34 = 34.00, less 10 %, plus 8.81 % tax on 30.60
		JSONObject totals = object("Cart.ashx/ApplyDiscount/?cartId=" + cartId + "&promotionCode=save10", null);
		assertEquals(3.40, totals.getDouble("Discount"), 0.001);
		assertEquals(33.30, totals.getDouble("GrandTotal"), 0.001);

		object("Cart.ashx/RemoveItemFromCart/?cartItemID="
				+ object("Cart.ashx/GetCart/?userId=discount&merchantId=458", null).getJSONArray("CartDetails").getJSONObject(0).getString("CartItemID"), null);
		cartWithPrints("discount", 5, false);
		assertEquals("400", call("Cart.ashx/ApplyDiscount/?cartId=" + cartId + "&promotionCode=FIVEOFF", null)[0]);
		totals = object("Cart.ashx/GetCart/?userId=discount&merchantId=458", null).getJSONObject("CartTotals");
		assertEquals(0.34, totals.getDouble("Discount"), 0.001);
	}

	@Test
	public void unknownDiscountCodeIsRefused() throws Exception {
		String cartId = cartWithPrints("unknown", 1, false);
		String[] reply = call("Cart.ashx/ApplyDiscount/?cartId=" + cartId + "&promotionCode=NOSUCHCODE&preferredCustomerNumber=", null);
		assertEquals("400", reply[0]);
		assertEquals(0, object("Cart.ashx/GetCart/?userId=unknown&merchantId=458", null).getJSONObject("CartTotals").getDouble("Discount"), 0);
	}
}

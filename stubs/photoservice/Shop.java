/*
 * Replacement for the photo-order web service's data side (stubs/photoservice): the stores, products,
 * carts, orders, accounts and images behind Location.ashx, Product.ashx, Cart.ashx, Shipping.ashx,
 * Shopper.ashx and Image.ashx. The catalogue, shipping methods, discount codes and first accounts come
 * from the data file PhotoService names (data.json beside this file), the albums from the image folder;
 * all else is held in memory. Replies use the keys the app's webservices/data parsers read.
 */
package photoservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

class Shop {

	/** A refusal: the HTTP status and the message sent back. */
	static class Refused extends Exception {
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** A stored image: a file of the image folder or the bytes of an upload. */
	static class Image {
		String id, name, albumId;
		File file;
		byte[] bytes;
		long added;
		int width, height;
	}

	static class Album {
		String id, name;
		long date;
		final List<Image> images = new ArrayList<>();
	}

	static class Cart {
		String id, user;
		int merchant;
		String discount;
		final JSONArray items = new JSONArray();
		JSONObject info;
	}

	private static final double EARTH_MILES = 3958.8, KM_PER_MILE = 1.609344;

	private final String base;
	private final JSONObject data;
	private final Map<Integer, JSONObject> merchants = new LinkedHashMap<>(), stores = new LinkedHashMap<>(),
			products = new LinkedHashMap<>();
	private final Map<String, JSONObject> accountsByEmail = new HashMap<>(), accountsById = new HashMap<>();
	private final Map<String, List<JSONObject>> addresses = new HashMap<>();
	private final Map<String, Cart> carts = new HashMap<>(), openCarts = new HashMap<>();
	private final List<JSONObject> orders = new ArrayList<>();
	private final Map<String, Image> images = new HashMap<>();
	private final List<Album> folderAlbums = new ArrayList<>();
	private final Map<String, Album> uploads = new HashMap<>();
	private int nextId = 1000;

	Shop(File dataFile, File imageFolder, String base) throws IOException, JSONException {
		this.base = base;
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
		index(data.getJSONArray("Merchants"), "MerchantID", merchants);
		index(data.getJSONArray("Stores"), "LocationID", stores);
		index(data.getJSONArray("Products"), "ProductID", products);
		JSONArray accounts = data.getJSONArray("Accounts");
		for (int i = 0; i < accounts.length(); i++) {
			addAccount(new JSONObject(accounts.getJSONObject(i).toString()));
		}
		if (imageFolder != null) {
			loadAlbums(imageFolder);
		}
	}

	private static void index(JSONArray array, String key, Map<Integer, JSONObject> into) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			into.put(array.getJSONObject(i).getInt(key), array.getJSONObject(i));
		}
	}

	private String nextId(String prefix) {
		return prefix + (++nextId);
	}

	static double money(double value) {
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/** Great-circle distance in miles (haversine). */
	static double miles(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * EARTH_MILES * Math.asin(Math.sqrt(a));
	}

	static Double number(String text) {
		try {
			return text == null ? null : Double.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static int integer(String text, int otherwise) {
		Double d = number(text);
		return d == null ? otherwise : d.intValue();
	}

	private static String date(long millis) {
		return new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).format(new Date(millis));
	}

	private static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	private JSONObject merchant(int id) throws Refused {
		JSONObject m = merchants.get(id);
		if (m == null) {
			throw new Refused(404, "Unknown merchant " + id);
		}
		return m;
	}

	private JSONObject store(String id) throws Refused {
		JSONObject s = stores.get(integer(id, -1));
		if (s == null) {
			throw new Refused(404, "Unknown location " + id);
		}
		return s;
	}

	// ---- Location.ashx, Product.ashx

	/** Stores near a position or a postal code, nearest first, within the distance when one is given. */
	synchronized JSONArray getStores(Map<String, String> q) throws Exception {
		boolean metric = "true".equalsIgnoreCase(q.get("ismetric"));
		Double lat = number(q.get("latitude")), lon = number(q.get("longitude")), radius = number(q.get("distance"));
		String zip = q.get("postalcode");
		if ((lat == null || lon == null) && zip != null) {
			JSONArray centre = data.getJSONObject("PostalCodes").optJSONArray(zip);
			for (JSONObject s : stores.values()) {
				if (centre == null && zip.equals(s.getString("PostalCode"))) {
					centre = new JSONArray().put(s.getDouble("Latitude")).put(s.getDouble("Longitude"));
				}
			}
			if (centre == null) {
				return new JSONArray();
			}
			lat = centre.getDouble(0);
			lon = centre.getDouble(1);
		}
		if (lat == null || lon == null) {
			throw new Refused(400, "A latitude and longitude or a postal code is needed");
		}
		String merchantId = q.get("merchantid"), group = q.get("merchantgroupkey");
		boolean pickupOnly = "true".equalsIgnoreCase(q.get("pickuponly"));
		List<Object[]> found = new ArrayList<>();
		for (JSONObject s : stores.values()) {
			JSONObject m = merchant(s.getInt("MerchantID"));
			double d = miles(lat, lon, s.getDouble("Latitude"), s.getDouble("Longitude")) * (metric ? KM_PER_MILE : 1);
			if ((merchantId == null || merchantId.equals(s.getString("MerchantID")))
					&& (group == null || group.equalsIgnoreCase(m.getString("GroupKey")))
					&& (!pickupOnly || s.getBoolean("Pickup")) && (radius == null || d <= radius)) {
				found.add(new Object[] {d, s});
			}
		}
		found.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
		int start = Math.max(1, integer(q.get("startindex"), 1)) - 1;
		int count = integer(q.get("displaycount"), Integer.MAX_VALUE);
		boolean withProducts = "true".equalsIgnoreCase(q.get("includeproducts"));
		JSONArray result = new JSONArray();
		for (int i = start; i < found.size() && result.length() < count; i++) {
			JSONObject s = copy((JSONObject) found.get(i)[1]);
			JSONObject m = merchant(s.getInt("MerchantID"));
			s.remove("Products");
			s.put("MerchantName", m.getString("MerchantName"));
			s.put("MerchantLogo", base + m.getString("Logo"));
			s.put("Distance", String.format(Locale.US, "%.1f %s", (Double) found.get(i)[0], metric ? "km" : "miles"));
			if (withProducts) {
				s.put("Products", productList(((JSONObject) found.get(i)[1]).getJSONArray("Products"), q.get("productcategoryid")));
			}
			result.put(s);
		}
		return result;
	}

	/** Products of a pick-up location, else of a merchant, else all, optionally of one category. */
	synchronized JSONArray getProducts(Map<String, String> q) throws Exception {
		JSONArray ids;
		if (q.get("pickuplocationid") != null) {
			ids = store(q.get("pickuplocationid")).getJSONArray("Products");
		} else if (q.get("merchantid") != null) {
			ids = merchant(integer(q.get("merchantid"), -1)).getJSONArray("Products");
		} else {
			ids = new JSONArray(products.keySet());
		}
		return productList(ids, q.get("productcategoryid"));
	}

	private JSONArray productList(JSONArray ids, String category) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject p = copy(products.get(ids.getInt(i)));
			if (category == null || category.equals(p.getString("CategoryID"))) {
				p.put("PreviewImage", base + "previews/" + p.getInt("ProductID") + ".png");
				result.put(p);
			}
		}
		return result;
	}

	// ---- Cart.ashx, Shipping.ashx

	private Cart cartFor(String user, int merchantId) throws Refused, JSONException {
		merchant(merchantId);
		String key = user + "|" + merchantId;
		Cart cart = openCarts.get(key);
		if (cart == null) {
			cart = new Cart();
			cart.id = nextId("");
			cart.user = user;
			cart.merchant = merchantId;
			cart.info = new JSONObject().put("CartID", cart.id).put("BillingAddressID", "").put("ShippingAddressID", "")
					.put("ShippingMethodRelID", "").put("PickupLocationID", "").put("IsPickup", false)
					.put("ForceToCart", false).put("PricingPackageID", "").put("LastPage", "");
			carts.put(cart.id, cart);
			openCarts.put(key, cart);
		}
		return cart;
	}

	private Cart cart(String id) throws Refused {
		Cart cart = id == null ? null : carts.get(id);
		if (cart == null || !openCarts.containsValue(cart)) {
			throw new Refused(404, "Unknown cart " + id);
		}
		return cart;
	}

	synchronized JSONObject getCart(Map<String, String> q) throws Exception {
		Cart cart = cartFor(q.get("userid"), integer(q.get("merchantid"), -1));
		JSONArray summary = new JSONArray();
		for (int i = 0; i < cart.items.length(); i++) {
			JSONObject item = cart.items.getJSONObject(i);
			summary.put(new JSONObject().put("ProductID", item.getInt("ProductID")).put("Description", item.getString("Description"))
					.put("Quantity", item.getInt("Quantity") * item.getJSONArray("Images").length())
					.put("Subtotal", item.getDouble("Subtotal")));
		}
		return new JSONObject().put("CartID", cart.id).put("CartInfo", copy(cart.info)).put("CartTotals", totals(cart))
				.put("CartSummary", summary).put("CartDetails", new JSONArray(cart.items.toString()));
	}

	/**
	 * Adds a line: its unit price is the product's base price plus the offsets of the chosen
	 * attributes, and it bills quantity prints of each of its images.
	 */
	synchronized JSONObject addItemToCart(JSONObject body) throws Exception {
		Cart cart = cartFor(body.has("UserID") ? body.getString("UserID") : null, body.getInt("MerchantID"));
		JSONObject product = products.get(body.getInt("ProductID"));
		int quantity = body.getInt("Quantity");
		if (product == null || quantity < 1) {
			throw new Refused(400, "Unknown product or quantity below 1");
		}
		double price = product.getDouble("BasePrice");
		JSONArray chosen = body.optJSONArray("Attributes"), attributes = new JSONArray();
		JSONArray offered = product.getJSONArray("Attributes");
		for (int i = 0; chosen != null && i < chosen.length(); i++) {
			for (int j = 0; j < offered.length(); j++) {
				JSONObject a = offered.getJSONObject(j);
				if (a.getInt("AttributeID") == chosen.getJSONObject(i).optInt("AttributeID")) {
					price += a.getDouble("PriceOffset");
					attributes.put(new JSONObject().put("AttributeID", a.getInt("AttributeID")).put("GroupName", a.getString("GroupName"))
							.put("Value", a.getString("Value")).put("PriceOffset", a.getDouble("PriceOffset")));
				}
			}
		}
		JSONArray given = body.optJSONArray("Images"), imageInfos = new JSONArray();
		for (int i = 0; given != null && i < given.length(); i++) {
			Image image = images.get(given.getJSONObject(i).getString("ImageID"));
			if (image == null) {
				throw new Refused(400, "Unknown image " + given.getJSONObject(i).getString("ImageID"));
			}
			imageInfos.put(imageInfo(image));
		}
		boolean pickup = body.optBoolean("IsPickup");
		if (pickup) {
			store(body.getString("PickupLocationID"));
			cart.info.put("IsPickup", true).put("PickupLocationID", body.getString("PickupLocationID"));
		}
		cart.items.put(new JSONObject().put("CartItemID", nextId("")).put("ProductID", product.getInt("ProductID"))
				.put("Description", product.getString("Description")).put("Quantity", quantity).put("Price", money(price))
				.put("Subtotal", money(price * quantity * imageInfos.length())).put("IsPayAtStore", body.optBoolean("IsPayAtStore"))
				.put("Images", imageInfos).put("Attributes", attributes));
		return totals(cart);
	}

	synchronized JSONObject removeItemFromCart(Map<String, String> q) throws Exception {
		String itemId = q.get("cartitemid");
		for (Cart cart : openCarts.values()) {
			for (int i = 0; i < cart.items.length(); i++) {
				if (cart.items.getJSONObject(i).getString("CartItemID").equals(itemId)) {
					cart.items.remove(i);
					return totals(cart);
				}
			}
		}
		throw new Refused(404, "Unknown cart item " + itemId);
	}

	/** Takes the items out; an applied discount code stays, as checkout empties and refills the cart after it. */
	synchronized JSONObject emptyCart(Map<String, String> q) throws Exception {
		Cart cart = cart(q.get("cartid"));
		while (cart.items.length() > 0) {
			cart.items.remove(0);
		}
		return totals(cart);
	}

	synchronized JSONObject updateCartInfo(JSONObject body) throws Exception {
		Cart cart = cart(body.optString("CartID", null));
		if (!body.optString("PickupLocationID", "").isEmpty()) {
			store(body.getString("PickupLocationID"));
		}
		if (!body.optString("ShippingMethodRelID", "").isEmpty() && shippingMethod(body.getString("ShippingMethodRelID")) == null) {
			throw new Refused(404, "Unknown shipping method " + body.getString("ShippingMethodRelID"));
		}
		for (String key : new String[] {"BillingAddressID", "ShippingAddressID", "ShippingMethodRelID", "PickupLocationID"}) {
			if (body.has(key)) {
				cart.info.put(key, body.getString(key));
			}
		}
		if (body.has("IsPickup")) {
			cart.info.put("IsPickup", body.getBoolean("IsPickup"));
		}
		return copy(cart.info);
	}

	/** Applies a promotion code to the cart; an empty code takes the discount off, an unknown one is refused. */
	synchronized JSONObject applyDiscount(Map<String, String> q) throws Exception {
		Cart cart = cart(q.get("cartid"));
		String code = q.get("promotioncode");
		if (code != null) {
			JSONObject discount = discount(code);
			if (discount == null) {
				throw new Refused(400, "Unknown discount code " + code);
			}
			if (subtotal(cart) < discount.optDouble("MinSubtotal", 0)) {
				throw new Refused(400, "The order is below this code's minimum of " + discount.getDouble("MinSubtotal"));
			}
			code = discount.getString("Code");
		}
		cart.discount = code;
		return totals(cart);
	}

	private JSONObject discount(String code) throws JSONException {
		JSONArray all = data.getJSONArray("Discounts");
		for (int i = 0; code != null && i < all.length(); i++) {
			if (all.getJSONObject(i).getString("Code").equalsIgnoreCase(code)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** The shipping methods, each priced for the order subtotal (free over its FreeOver amount). */
	synchronized JSONArray getShippingMethods(Map<String, String> q) throws Exception {
		Double subtotal = number(q.get("ordersubtotal"));
		double orderSubtotal = subtotal != null ? subtotal : subtotal(cart(q.get("cartid")));
		JSONArray methods = data.getJSONArray("ShippingMethods"), result = new JSONArray();
		for (int i = 0; i < methods.length(); i++) {
			JSONObject m = copy(methods.getJSONObject(i));
			double price = shippingPrice(m, orderSubtotal);
			m.remove("FreeOver");
			m.put("Price", price);
			m.put("ShippingDisplay", String.format(Locale.US, "%s - %s", m.getString("Name"),
					price == 0 ? "Free" : String.format(Locale.US, "$%.2f", price)));
			result.put(m);
		}
		return result;
	}

	private static double shippingPrice(JSONObject method, double subtotal) throws JSONException {
		return method.has("FreeOver") && subtotal >= method.getDouble("FreeOver") ? 0 : method.getDouble("Price");
	}

	private static double subtotal(Cart cart) throws JSONException {
		double subtotal = 0;
		for (int i = 0; i < cart.items.length(); i++) {
			subtotal += cart.items.getJSONObject(i).getDouble("Subtotal");
		}
		return money(subtotal);
	}

	/**
	 * The cart's totals: the minimum order fee tops a non-empty order up to the pick-up store's
	 * minimum (the merchant's for shipped orders); the discount comes off the subtotal; a non-empty
	 * shipped order adds its method's price; tax is charged on the discounted goods and fee, and on shipping
	 * at the shipping tax rate.
	 */
	private JSONObject totals(Cart cart) throws Exception {
		double subtotal = subtotal(cart);
		boolean pickup = cart.info.getBoolean("IsPickup");
		String storeId = cart.info.getString("PickupLocationID");
		double minimum = pickup && !storeId.isEmpty() ? store(storeId).getDouble("MinimumOrderAmount")
				: merchant(cart.merchant).getDouble("MinimumOrder");
		double fee = subtotal > 0 ? money(Math.max(0, minimum - subtotal)) : 0;
		JSONObject code = discount(cart.discount);
		double discount = 0;
		if (code != null && subtotal >= code.optDouble("MinSubtotal", 0)) {
			discount = money(Math.min(subtotal, code.has("Percent") ? subtotal * code.getDouble("Percent") / 100 : code.getDouble("Amount")));
		}
		double shipping = 0;
		JSONObject method = shippingMethod(cart.info.getString("ShippingMethodRelID"));
		if (!pickup && method != null && subtotal > 0) {
			shipping = shippingPrice(method, subtotal);
		}
		double taxRate = data.getDouble("TaxRate"), shippingTaxRate = data.getDouble("ShippingTaxRate");
		double tax = money((subtotal + fee - discount) * taxRate + shipping * shippingTaxRate);
		return new JSONObject().put("CartID", cart.id).put("Subtotal", subtotal).put("MinimumOrderFee", fee)
				.put("Discount", discount).put("ShippingTaxRate", shippingTaxRate).put("ShippingTotal", shipping)
				.put("TaxExempt", false).put("TaxRate", taxRate).put("Tax", tax)
				.put("GrandTotal", money(subtotal + fee - discount + shipping + tax));
	}

	private JSONObject shippingMethod(String relId) throws JSONException {
		JSONArray methods = data.getJSONArray("ShippingMethods");
		for (int i = 0; i < methods.length(); i++) {
			if (methods.getJSONObject(i).getString("ShippingMethodMerchantRelID").equals(relId)) {
				return methods.getJSONObject(i);
			}
		}
		return null;
	}

	/** Records the cart as an order and closes it; the user's next GetCart opens a new cart. */
	synchronized JSONObject submitOrder(JSONObject body) throws Exception {
		Cart cart = cart(body.optString("CartID", null));
		JSONObject info = cart.info;
		if (cart.items.length() == 0) {
			throw new Refused(400, "The cart is empty");
		}
		if (info.getBoolean("IsPickup") ? info.getString("PickupLocationID").isEmpty() : shippingMethod(info.getString("ShippingMethodRelID")) == null) {
			throw new Refused(400, "The cart has no pick-up location or shipping method");
		}
		String orderId = cart.merchant + "-" + nextId("");
		orders.add(new JSONObject().put("MerchantOrderID", orderId).put("CartID", cart.id).put("UserID", String.valueOf(cart.user))
				.put("PartnerSourceID", body.opt("PartnerSourceID")).put("PaymentMethod", body.optString("PaymentMethod"))
				.put("BillingAddress", body.opt("BillingAddress")).put("CartInfo", copy(info)).put("CartTotals", totals(cart))
				.put("CartDetails", new JSONArray(cart.items.toString())).put("Date", System.currentTimeMillis()));
		openCarts.values().remove(cart);
		return new JSONObject().put("MerchantOrderID", orderId);
	}

	/** The orders submitted so far (copies), oldest first. */
	synchronized JSONArray orders() throws JSONException {
		return new JSONArray(orders.toString());
	}

	// ---- Shopper.ashx

	private JSONObject addAccount(JSONObject account) throws JSONException {
		account.put("UserId", nextId("U"));
		accountsByEmail.put(account.getString("EmailAddress").toLowerCase(Locale.US), account);
		accountsById.put(account.getString("UserId"), account);
		return account;
	}

	private JSONObject accountInfo(JSONObject account) throws Exception {
		JSONObject m = merchant(account.getInt("MerchantID"));
		return new JSONObject().put("UserId", account.getString("UserId")).put("UserName", account.getString("EmailAddress"))
				.put("MerchantID", m.getInt("MerchantID")).put("MerchantName", m.getString("MerchantName"))
				.put("MerchantLogo", base + m.getString("Logo")).put("FirstName", account.optString("FirstName", ""));
	}

	synchronized JSONObject createAccount(JSONObject body) throws Exception {
		String email = body.optString("EmailAddress", "").trim(), password = body.optString("Password", "");
		if (!email.contains("@") || password.isEmpty()) {
			throw new Refused(400, "An email address and a password are needed");
		}
		if (accountsByEmail.containsKey(email.toLowerCase(Locale.US))) {
			throw new Refused(409, "An account with this email address exists");
		}
		int merchantId = body.optInt("MerchantID", merchants.keySet().iterator().next());
		merchant(merchantId);
		return accountInfo(addAccount(new JSONObject().put("EmailAddress", email).put("Password", password)
				.put("FirstName", body.optString("FirstName", "")).put("MerchantID", merchantId)));
	}

	synchronized JSONObject getUserID(Map<String, String> q) throws Exception {
		String email = q.get("emailaddress");
		JSONObject account = email == null ? null : accountsByEmail.get(email.toLowerCase(Locale.US));
		if (account == null || !account.getString("Password").equals(q.get("password"))) {
			throw new Refused(401, "Wrong email address or password");
		}
		return accountInfo(account);
	}

	synchronized JSONObject updateEmailAddressForUser(Map<String, String> q) throws Exception {
		JSONObject account = q.get("userid") == null ? null : accountsById.get(q.get("userid"));
		String email = q.get("emailaddress");
		boolean updated = account != null && email != null && email.contains("@")
				&& !accountsByEmail.containsKey(email.toLowerCase(Locale.US));
		if (updated) {
			accountsByEmail.remove(account.getString("EmailAddress").toLowerCase(Locale.US));
			account.put("EmailAddress", email);
			accountsByEmail.put(email.toLowerCase(Locale.US), account);
		}
		return new JSONObject().put("emailUpdated", updated);
	}

	/** Keeps the address for the user (of type ship or bill) and gives it back with its AddressID. */
	synchronized JSONObject addAddressForUser(Map<String, String> q, JSONObject body) throws Exception {
		JSONObject address = copy(body);
		if (address.optString("AddressID", "").isEmpty()) {
			address.put("AddressID", nextId("A"));
		}
		JSONObject account = q.get("userid") == null ? null : accountsById.get(q.get("userid"));
		if (!address.has("Email")) {
			address.put("Email", account != null ? account.getString("EmailAddress") : "");
		}
		if (!address.has("QuickName")) {
			address.put("QuickName", "");
		}
		address.put("Type", q.get("type") == null ? "ship" : q.get("type"));
		addresses.computeIfAbsent(String.valueOf(q.get("userid")), k -> new ArrayList<>()).add(address);
		return address;
	}

	// ---- Image.ashx

	private static int[] size(InputStream in) throws IOException {
		try (ImageInputStream stream = ImageIO.createImageInputStream(in)) {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
			if (!readers.hasNext()) {
				return null;
			}
			ImageReader reader = readers.next();
			reader.setInput(stream);
			return new int[] {reader.getWidth(0), reader.getHeight(0)};
		}
	}

	/** The image folder's sub-folders (and the folder itself, when it holds images) are albums. */
	private void loadAlbums(File folder) throws IOException {
		List<File> dirs = new ArrayList<>();
		dirs.add(folder);
		File[] subs = folder.listFiles(File::isDirectory);
		if (subs != null) {
			Arrays.sort(subs);
			dirs.addAll(Arrays.asList(subs));
		}
		for (File dir : dirs) {
			Album album = new Album();
			album.id = nextId("F");
			album.name = dir.getName();
			album.date = dir.lastModified();
			File[] files = dir.listFiles(f -> f.isFile() && f.getName().toLowerCase(Locale.US).matches(".*\\.(jpe?g|png)"));
			Arrays.sort(files);
			for (File f : files) {
				int[] size;
				try (InputStream in = new FileInputStream(f)) {
					size = size(in);
				}
				if (size != null) {
					Image image = addImage(f.getName(), f.lastModified(), size);
					image.file = f;
					image.albumId = album.id;
					album.images.add(image);
				}
			}
			if (!album.images.isEmpty()) {
				folderAlbums.add(album);
			}
		}
	}

	/** A new stored image of the given size ({width, height}); without a name it is named after its id. */
	private Image addImage(String name, long added, int[] size) {
		Image image = new Image();
		image.id = nextId("I");
		image.name = name != null ? name : image.id + ".jpg";
		image.added = added;
		image.width = size[0];
		image.height = size[1];
		images.put(image.id, image);
		return image;
	}

	/** The albums of the image folder (fixed once loaded), for the photo hosts. */
	List<Album> folderAlbums() {
		return folderAlbums;
	}

	/** Where the server serves the image. */
	String url(Image image) {
		return base + "images/" + image.id + ".jpg";
	}

	/** The image's bytes for /images/<id>.jpg, or null. */
	synchronized byte[] imageBytes(String id) throws IOException {
		Image image = images.get(id);
		return image == null ? null : image.bytes != null ? image.bytes : Files.readAllBytes(image.file.toPath());
	}

	private JSONObject imageInfo(Image image) throws JSONException {
		return new JSONObject().put("ImageID", image.id).put("ImageTitle", image.name).put("Path", url(image))
				.put("DateAdded", date(image.added))
				.put("DateAddedUnixTime", (int) (image.added / 1000))
				.put("ImageSize", image.bytes != null ? image.bytes.length : image.file.length()).put("FileName", image.name)
				.put("ImageWidth", image.width).put("ImageHeight", image.height).put("AlbumID", image.albumId);
	}

	/** Stores an uploaded Base64 image; an account's uploads form its album "Uploads". */
	synchronized JSONObject uploadFile(JSONObject body) throws Exception {
		byte[] bytes;
		int[] size;
		try {
			bytes = Base64.getMimeDecoder().decode(body.getString("FileBinaryArray"));
			size = size(new ByteArrayInputStream(bytes));
		} catch (IllegalArgumentException e) {
			size = null;
			bytes = null;
		}
		if (size == null) {
			throw new Refused(400, "FileBinaryArray is not a Base64 image");
		}
		Image image = addImage(body.optString("Filename", null), System.currentTimeMillis(), size);
		image.bytes = bytes;
		image.albumId = "";
		String user = body.optString("UserID", null);
		if (user != null && accountsById.containsKey(user)) {
			Album album = uploads.get(user);
			if (album == null) {
				album = new Album();
				album.id = nextId("UP");
				album.name = "Uploads";
				uploads.put(user, album);
			}
			album.date = image.added;
			album.images.add(image);
			image.albumId = album.id;
		}
		return imageInfo(image);
	}

	private List<Album> albums(String userId) throws Refused {
		if (userId == null || !accountsById.containsKey(userId)) {
			throw new Refused(404, "Unknown user " + userId);
		}
		List<Album> albums = new ArrayList<>(folderAlbums);
		if (uploads.containsKey(userId)) {
			albums.add(uploads.get(userId));
		}
		return albums;
	}

	synchronized JSONArray getAlbums(Map<String, String> q) throws Exception {
		JSONArray result = new JSONArray();
		for (Album album : albums(q.get("userid"))) {
			Image first = album.images.get(0);
			result.put(new JSONObject().put("Name", album.name).put("AlbumID", album.id).put("ParentID", "0")
					.put("Date", date(album.date))
					.put("NumImages", album.images.size()).put("Path", url(first))
					.put("Orientation", first.width > first.height ? "Landscape" : "Portrait"));
		}
		return result;
	}

	synchronized JSONArray getImages(Map<String, String> q) throws Exception {
		for (Album album : albums(q.get("userid"))) {
			if (album.id.equals(q.get("albumid"))) {
				JSONArray result = new JSONArray();
				for (Image image : album.images) {
					result.put(imageInfo(image));
				}
				return result;
			}
		}
		throw new Refused(404, "Unknown album " + q.get("albumid"));
	}
}

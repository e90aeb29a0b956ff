/*
 * Replacement for the photo-order web service that LifePicsWebService calls (lp_endpoint,
 * lp_endpoint_secure): a plain JDK HTTP server on the loopback address (127.0.0.1), on the port
 * start is given; main takes it from the system property photoservice.port or the environment
 * variable PHOTOSERVICE_PORT (default 8089). The shop data is read from stubs/photoservice/data.json
 * (system property photoservice.data); carts, orders, accounts and uploads live in memory (see
 * Shop). It also serves the images it hands out, the merchants' logos and the products' preview
 * images (plain generated placeholders).
 *
 * The charge and capture calls (lp_amazonws_submit, lp_amazonws_capture) belong to a billing service,
 * which is not rebuilt: /charge/submit and /charge/capture are a plain stand-in that declines every
 * charge unless a test sets it to pay with setChargesPay(true).
 *
 * The photo hosts the app's sources call (Facebook's Graph, Flickr, Instagram, SmugMug) are served
 * by Hosts from the same image folder.
 *
 * Start: java -cp <classes and android-all, for org.json> photoservice.PhotoService [image folder]
 */
package photoservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class PhotoService {

	interface Route {
		Object answer(Map<String, String> query, JSONObject body) throws Exception;
	}

	private final HttpServer server;
	/** The server's own URL, from the loopback address and port it listens on. */
	private final String base;
	private final Shop shop;
	private final Hosts hosts;
	private final Map<String, Route> routes = new HashMap<>();
	/** The amount (in cents) of each accepted charge, by charge id. */
	private final Map<String, String> charges = new HashMap<>();
	private final Set<String> captured = new HashSet<>();
	private volatile boolean chargesPay;
	private int chargeCount;

	private PhotoService(int port, File imageFolder) throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		InetSocketAddress address = server.getAddress();
		base = "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
		shop = new Shop(new File(System.getProperty("photoservice.data", "stubs/photoservice/data.json")), imageFolder, base);
		routes.put("location.ashx/getstores", (q, b) -> shop.getStores(q));
		routes.put("product.ashx/getproducts", (q, b) -> shop.getProducts(q));
		routes.put("cart.ashx/getcart", (q, b) -> shop.getCart(q));
		routes.put("cart.ashx/emptycart", (q, b) -> shop.emptyCart(q));
		routes.put("cart.ashx/additemtocart", (q, b) -> shop.addItemToCart(b));
		routes.put("cart.ashx/removeitemfromcart", (q, b) -> shop.removeItemFromCart(q));
		routes.put("cart.ashx/updatecartinfo", (q, b) -> shop.updateCartInfo(b));
		routes.put("cart.ashx/applydiscount", (q, b) -> shop.applyDiscount(q));
		routes.put("cart.ashx/submitorder", (q, b) -> shop.submitOrder(b));
		routes.put("shipping.ashx/getshippingmethods", (q, b) -> shop.getShippingMethods(q));
		routes.put("shopper.ashx/addaddressforuser", shop::addAddressForUser);
		routes.put("shopper.ashx/updateemailaddressforuser", (q, b) -> shop.updateEmailAddressForUser(q));
		routes.put("shopper.ashx/getuserid", (q, b) -> shop.getUserID(q));
		routes.put("shopper.ashx/createaccount", (q, b) -> shop.createAccount(b));
		routes.put("image.ashx/uploadfile", (q, b) -> shop.uploadFile(b));
		routes.put("image.ashx/getalbums", (q, b) -> shop.getAlbums(q));
		routes.put("image.ashx/getimages", (q, b) -> shop.getImages(q));
		routes.put("charge/submit", (q, b) -> submitCharge(q));
		routes.put("charge/capture", (q, b) -> captureCharge(q));
		hosts = new Hosts(shop, base);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** Starts a server on the loopback address (port 0 picks a free one) with an optional folder of albums. */
	public static PhotoService start(int port, File imageFolder) throws Exception {
		return new PhotoService(port, imageFolder);
	}

	/** For tests only: makes the billing stand-in accept charges. */
	public void setChargesPay(boolean pay) {
		chargesPay = pay;
	}

	/** For tests: the orders the shop holds (copies). */
	public JSONArray getOrders() throws Exception {
		return shop.orders();
	}

	/** For tests: the amount (in cents) of each accepted charge, by charge id (a copy). */
	public synchronized Map<String, String> getCharges() {
		return new HashMap<>(charges);
	}

	public static void main(String[] args) throws Exception {
		String port = System.getProperty("photoservice.port", System.getenv().getOrDefault("PHOTOSERVICE_PORT", "8089"));
		PhotoService service = start(Integer.parseInt(port), args.length > 0 ? new File(args[0]) : null);
		System.out.println("Photo service on " + service.base);
	}

	private synchronized JSONObject submitCharge(Map<String, String> q) throws Exception {
		if (!chargesPay || q.get("stripe_token") == null || Shop.number(q.get("amount")) == null) {
			return new JSONObject().put("error", "card_declined");
		}
		String id = "ch_" + (++chargeCount);
		charges.put(id, q.get("amount"));
		return new JSONObject().put("charge_id", id);
	}

	private synchronized JSONObject captureCharge(Map<String, String> q) throws Exception {
		boolean success = chargesPay && charges.containsKey(q.get("charge_id")) && captured.add(q.get("charge_id"));
		return new JSONObject().put("success", success);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (IllegalArgumentException | IOException e) {
				// an unencoded value with a stray '%' is taken as it is
			}
			if (!value.isEmpty() && !value.equals("null")) {
				query.put(key.toLowerCase(Locale.US), value);
			}
		}
		return query;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] reply;
		try {
			if (path.startsWith("images/") || path.startsWith("logos/") || path.startsWith("previews/")) {
				String name = path.substring(path.indexOf('/') + 1).replaceAll("\\.[a-z]+$", "");
				reply = path.startsWith("images/") ? shop.imageBytes(name) : placeholder(path);
				if (reply == null) {
					throw new Shop.Refused(404, "No image " + name);
				}
				type = reply.length > 0 && reply[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
			} else {
				Route route = routes.getOrDefault(path.toLowerCase(Locale.US), hosts.route(path));
				if (route == null) {
					throw new Shop.Refused(404, "No such call: " + path);
				}
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
				Object answer = route.answer(query(exchange.getRequestURI().getRawQuery()),
						body.isEmpty() ? new JSONObject() : new JSONObject(body));
				if (answer instanceof URI) {
					status = 302;
					exchange.getResponseHeaders().set("Location", answer.toString());
					reply = new byte[0];
				} else {
					reply = answer.toString().getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Shop.Refused e) {
			status = e.status;
			reply = error(e.getMessage());
		} catch (Exception e) {
			status = 400;
			reply = error(String.valueOf(e.getMessage()));
		}
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? type : "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private static byte[] error(String message) {
		return ("{\"Error\":" + JSONObject.quote(message) + "}").getBytes(StandardCharsets.UTF_8);
	}

	/** A plain PNG in one colour taken from the path, so each logo and preview is told apart. */
	private static byte[] placeholder(String path) throws IOException {
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int rgb = (path.hashCode() & 0x7f7f7f) | 0x404040;
		for (int x = 0; x < 96; x++) {
			for (int y = 0; y < 96; y++) {
				image.setRGB(x, y, x < 8 || y < 8 || x >= 88 || y >= 88 ? 0x202020 : rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}

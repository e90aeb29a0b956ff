/*
 * Replacement for the photo hosts the app's sources call (stubs/photoservice): Facebook's Graph
 * (graph/...), Flickr's REST and OAuth endpoints (flickr/services/...), Instagram's sign-in and
 * recent media (instagram/...) and SmugMug's JSON API 1.2.2 (smugmug/services/api/json/1.2.2/).
 * All serve the albums of the server's image folder (see Shop) in the shapes the app and its
 * stand-ins under stubs/com parse. Graph, Flickr and Instagram pages hold at most PAGE items (Graph
 * and Instagram name the next page, Flickr gives the page count); SmugMug's lists are whole.
 * Sign-in is not rebuilt: Flickr's and Instagram's authorize pages grant access at once (a
 * redirect to the app's callback with a verifier, or to a URL carrying the token), and SmugMug
 * logs in with an account of the shop. Tokens and sessions live in memory.
 */
package photoservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Hosts {

	/** The most items a page of albums or photos holds. */
	private static final int PAGE = 10;
	private static final Pattern LIMIT = Pattern.compile("\\.limit\\((\\d+)\\)$");

	private interface Item<T> {
		JSONObject json(T item) throws JSONException;
	}

	private final Shop shop;
	private final String base;
	/** Flickr request tokens: token to {secret, callback, verifier once authorized}. */
	private final Map<String, String[]> requestTokens = new HashMap<>();
	private final Set<String> flickrUsers = new HashSet<>(), instagramTokens = new HashSet<>(), smugmugSessions = new HashSet<>();

	Hosts(Shop shop, String base) {
		this.shop = shop;
		this.base = base;
	}

	/** The route of a photo host's path, or null when the path is none of theirs. */
	PhotoService.Route route(String path) {
		String p = path.toLowerCase(Locale.US);
		if (p.startsWith("graph/")) {
			return (q, b) -> graph(path.substring(6).split("/"), q);
		}
		switch (p) {
			case "flickr/services/rest": return (q, b) -> flickr(q);
			case "flickr/services/oauth/request_token": return (q, b) -> flickrRequestToken(q);
			case "flickr/services/oauth/authorize": return (q, b) -> flickrAuthorize(q);
			case "flickr/services/oauth/access_token": return (q, b) -> flickrAccessToken(q);
			case "instagram/oauth/authorize": return (q, b) -> instagramAuthorize(q);
			case "instagram/v1/users/self/media/recent": return (q, b) -> instagramRecent(q);
			case "smugmug/services/api/json/1.2.2": return (q, b) -> smugmug(q);
			default: return null;
		}
	}

	private static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private List<Shop.Image> allImages() {
		List<Shop.Image> all = new ArrayList<>();
		for (Shop.Album album : shop.folderAlbums()) {
			all.addAll(album.images);
		}
		return all;
	}

	/** The folder album with this id, or null. */
	private Shop.Album album(String id) {
		for (Shop.Album album : shop.folderAlbums()) {
			if (album.id.equals(id)) {
				return album;
			}
		}
		return null;
	}

	private static <T> JSONArray slice(List<T> all, int from, int count, Item<T> item) throws JSONException {
		JSONArray items = new JSONArray();
		for (int i = Math.max(0, from); i < Math.min(all.size(), from + count); i++) {
			items.put(item.json(all.get(i)));
		}
		return items;
	}

	// ---- Facebook's Graph: me, me/albums, <album>, <album>/photos; pages go on with "after"

	private synchronized JSONObject graph(String[] path, Map<String, String> q) throws Exception {
		int after = Shop.integer(q.get("after"), 0);
		if (path[0].equals("me")) {
			JSONObject page = graphPage(shop.folderAlbums(), after, PAGE, base + "graph/me/albums?", this::graphAlbum);
			return path.length > 1 ? page : new JSONObject().put("id", "me").put("albums", page);
		}
		Shop.Album album = album(path[0]);
		if (album == null) {
			throw new Shop.Refused(404, "Unknown album " + path[0]);
		}
		Matcher limit = LIMIT.matcher(q.getOrDefault("fields", ""));
		int count = Math.min(PAGE, limit.find() ? Integer.parseInt(limit.group(1)) : Shop.integer(q.get("limit"), PAGE));
		JSONObject page = graphPage(album.images, after, count, base + "graph/" + album.id + "/photos?limit=" + count + "&", this::graphPhoto);
		return path.length > 1 ? page : new JSONObject().put("id", album.id).put("photos", page);
	}

	private static <T> JSONObject graphPage(List<T> all, int after, int count, String next, Item<T> item) throws JSONException {
		JSONObject paging = new JSONObject();
		if (after + count < all.size()) {
			// The next link carries a plain offset as "after"; Graph itself pages with opaque
			// cursors listed under paging.cursors.
			paging.put("next", next + "after=" + (after + count));
		}
		return new JSONObject().put("data", slice(all, after, count, item)).put("paging", paging);
	}

	private JSONObject graphAlbum(Shop.Album album) throws JSONException {
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		return new JSONObject().put("id", album.id).put("name", album.name).put("count", album.images.size())
				.put("updated_time", iso.format(new Date(album.date)))
				.put("photos", new JSONObject().put("data", new JSONArray().put(graphPhoto(album.images.get(0)))));
	}

	private JSONObject graphPhoto(Shop.Image image) throws JSONException {
		// One size only, where Graph's images list holds several scaled copies of the photo.
		return new JSONObject().put("id", image.id).put("images", new JSONArray().put(new JSONObject()
				.put("source", shop.url(image)).put("width", image.width).put("height", image.height)));
	}

	// ---- Flickr

	private synchronized String flickrRequestToken(Map<String, String> q) throws Exception {
		// Only the callback is checked; Flickr also needs a request signed with a known consumer
		// key.
		if (q.get("oauth_callback") == null) {
			throw new Shop.Refused(400, "oauth_problem=parameter_absent&oauth_parameters_absent=oauth_callback");
		}
		String token = token(), secret = token();
		requestTokens.put(token, new String[] {secret, q.get("oauth_callback"), null});
		return "oauth_token=" + token + "&oauth_token_secret=" + secret;
	}

	/** The user approves at once: back to the app's callback with the token and a verifier. */
	private synchronized URI flickrAuthorize(Map<String, String> q) throws Exception {
		String[] request = requestTokens.get(q.get("oauth_token"));
		if (request == null) {
			throw new Shop.Refused(400, "Unknown request token");
		}
		request[2] = token();
		return URI.create(request[1] + "?oauth_token=" + q.get("oauth_token") + "&oauth_verifier=" + request[2]);
	}

	private synchronized String flickrAccessToken(Map<String, String> q) throws Exception {
		String[] request = requestTokens.get(q.get("oauth_token"));
		if (request == null || request[2] == null || !request[2].equals(q.get("oauth_verifier"))) {
			throw new Shop.Refused(401, "oauth_problem=token_rejected");
		}
		requestTokens.remove(q.get("oauth_token"));
		String user = (10458 + flickrUsers.size()) + "@N01";
		flickrUsers.add(user);
		// Flickr's access-token reply also carries fullname and username, which this one lacks.
		return "oauth_token=" + token() + "&oauth_token_secret=" + token() + "&user_nsid=" + URLEncoder.encode(user, "UTF-8");
	}

	private synchronized JSONObject flickr(Map<String, String> q) throws Exception {
		String method = q.getOrDefault("method", "");
		if (method.equals("flickr.photosets.getList")) {
			// Only users who signed in here are known; Flickr lists the public photosets of any
			// user.
			if (!flickrUsers.contains(q.get("user_id"))) {
				return fail(1, "User not found");
			}
			return ok(new JSONObject().put("photosets", flickrPage(shop.folderAlbums(), q, "photoset", album -> {
				Shop.Image first = album.images.get(0);
				return new JSONObject().put("id", album.id).put("primary", first.id).put("photos", album.images.size())
						.put("title", new JSONObject().put("_content", album.name)).put("primary_photo_extras", flickrUrls(first, new JSONObject()));
			})));
		}
		if (method.equals("flickr.photosets.getPhotos")) {
			Shop.Album album = album(q.get("photoset_id"));
			if (album == null) {
				return fail(1, "Photoset not found");
			}
			return ok(new JSONObject().put("photoset", flickrPage(album.images, q, "photo",
					image -> flickrUrls(image, new JSONObject().put("id", image.id).put("title", image.name))).put("id", album.id)));
		}
		if (method.equals("flickr.photos.getSizes")) {
			for (Shop.Image image : allImages()) {
				if (image.id.equals(q.get("photo_id"))) {
					// Only the Original size is listed; Flickr lists every size, each with its own
					// source URL.
					return ok(new JSONObject().put("sizes", new JSONObject().put("size", new JSONArray().put(new JSONObject()
							.put("label", "Original").put("width", image.width).put("height", image.height).put("source", shop.url(image))))));
				}
			}
			return fail(1, "Photo not found");
		}
		return fail(112, "Method \"" + method + "\" not found");
	}

	private <T> JSONObject flickrPage(List<T> all, Map<String, String> q, String key, Item<T> item) throws JSONException {
		// per_page is capped at PAGE, where Flickr allows up to 500.
		int perPage = Math.min(PAGE, Math.max(1, Shop.integer(q.get("per_page"), PAGE)));
		int page = Math.max(1, Shop.integer(q.get("page"), 1));
		return new JSONObject().put("page", page).put("pages", (all.size() + perPage - 1) / perPage).put("perpage", perPage)
				.put("total", all.size()).put(key, slice(all, (page - 1) * perPage, perPage, item));
	}

	private JSONObject flickrUrls(Shop.Image image, JSONObject into) throws JSONException {
		String url = shop.url(image);
		// One URL serves all three sizes; Flickr gives each size its own scaled image.
		return into.put("url_t", url).put("url_m", url).put("url_o", url)
				.put("width_o", image.width).put("height_o", image.height);
	}

	private static JSONObject ok(JSONObject reply) throws JSONException {
		return reply.put("stat", "ok");
	}

	/** A Flickr or SmugMug failure reply. */
	private static JSONObject fail(int code, String message) throws JSONException {
		return new JSONObject().put("stat", "fail").put("code", code).put("message", message);
	}

	// ---- Instagram

	/** The user approves at once: on to a page whose URL carries the access token. */
	private synchronized URI instagramAuthorize(Map<String, String> q) throws Exception {
		if (q.get("client_id") == null) {
			throw new Shop.Refused(400, "Missing client_id");
		}
		String token = token();
		instagramTokens.add(token);
		// Goes to a fixed page of this server rather than the redirect_uri, where Instagram sends
		// the token back.
		return URI.create(base + "instagram/signed-in#access_token=" + token);
	}

	private synchronized JSONObject instagramRecent(Map<String, String> q) throws Exception {
		String token = q.get("access_token");
		if (!instagramTokens.contains(token)) {
			throw new Shop.Refused(400, "The access_token provided is invalid.");
		}
		List<Shop.Image> all = allImages();
		// max_id is taken as an offset into all images; Instagram's max_id is a media id.
		int from = Shop.integer(q.get("max_id"), 0);
		JSONObject pagination = new JSONObject();
		if (from + PAGE < all.size()) {
			pagination.put("next_url", base + "instagram/v1/users/self/media/recent?access_token=" + token + "&max_id=" + (from + PAGE));
		}
		return new JSONObject().put("pagination", pagination)
				.put("data", slice(all, from, PAGE, image -> {
					JSONObject picture = new JSONObject().put("url", shop.url(image)).put("width", image.width).put("height", image.height);
					return new JSONObject().put("id", image.id).put("created_time", String.valueOf(image.added / 1000))
							.put("images", new JSONObject().put("thumbnail", picture).put("standard_resolution", picture));
				}));
	}

	// ---- SmugMug

	private static String key(Shop.Album album) {
		return Integer.toHexString((album.id + album.name).hashCode());
	}

	private synchronized JSONObject smugmug(Map<String, String> q) throws Exception {
		String method = q.getOrDefault("method", "");
		if (q.get("apikey") == null) {
			return fail(18, "invalid API key");
		}
		JSONObject reply = new JSONObject().put("stat", "ok").put("method", method);
		if (method.equals("smugmug.login.withPassword")) {
			JSONObject account;
			try {
				account = shop.getUserID(q);
			} catch (Shop.Refused e) {
				return fail(1, "invalid login");
			}
			String session = token();
			smugmugSessions.add(session);
			String nickname = account.getString("UserName").replaceAll("@.*", "").replaceAll("[^A-Za-z0-9]", "");
			return reply.put("Login", new JSONObject().put("Session", new JSONObject().put("id", session))
					.put("User", new JSONObject().put("id", account.getString("UserId")).put("NickName", nickname)));
		}
		if (!smugmugSessions.contains(q.get("sessionid"))) {
			return fail(3, "invalid session");
		}
		if (method.equals("smugmug.albums.get")) {
			return reply.put("Albums", slice(shop.folderAlbums(), 0, Integer.MAX_VALUE, album -> new JSONObject()
					.put("id", album.id).put("Key", key(album)).put("Title", album.name).put("ImageCount", album.images.size())));
		}
		if (method.equals("smugmug.images.get")) {
			Shop.Album album = album(q.get("albumid"));
			if (album == null || !key(album).equals(q.get("albumkey"))) {
				return fail(5, "not found");
			}
			return reply.put("Album", new JSONObject().put("id", album.id).put("Key", key(album)).put("ImageCount", album.images.size())
					.put("Images", slice(album.images, 0, Integer.MAX_VALUE, image -> new JSONObject().put("id", image.id)
							.put("ThumbURL", shop.url(image)).put("XLargeURL", shop.url(image)).put("Width", image.width).put("Height", image.height))));
		}
		return fail(17, "invalid method");
	}
}

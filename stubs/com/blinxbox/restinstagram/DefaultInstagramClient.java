/*
 * Stand-in for restinstagram's DefaultInstagramClient, with only the members the app calls. A
 * fetch is a plain HTTP GET of the endpoint on the service set with setBaseUrl, with the access
 * token as "access_token"; the JSON reply has the items in "data" and the next page's URL in
 * "pagination"/"next_url". Each item is made by the type's constructor taking a JSONObject. A
 * fetch throws when no service is set or the request fails.
 */
package com.blinxbox.restinstagram;

import android.net.Uri;
import android.webkit.CookieManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DefaultInstagramClient implements InstagramClient {
	private static String sBaseUrl;

	private final String mAccessToken;

	public DefaultInstagramClient(String clientId, String accessToken) {
		mAccessToken = accessToken;
	}

	/**
	 * The Instagram API, e.g. "http://127.0.0.1:8089/instagram/v1/"; null for none.
	 */
	public static void setBaseUrl(String baseUrl) {
		sBaseUrl = baseUrl;
	}

	/**
	 * Forgets the sign-in the dialog's web pages keep in cookies.
	 */
	public void logout() {
		CookieManager.getInstance().removeAllCookies(null);
	}

	@Override
	public <T> InstagramCollection<T> fetchCollection(String endpointOrUrl, Class<T> type) {
		try {
			if (sBaseUrl == null) {
				throw new IllegalStateException("No Instagram service is set");
			}
			String url = endpointOrUrl.startsWith("http") ? endpointOrUrl
					: Uri.parse(sBaseUrl + endpointOrUrl).buildUpon().appendQueryParameter("access_token", mAccessToken).toString();
			JSONObject reply = new JSONObject(get(url));
			JSONArray data = reply.getJSONArray("data");
			List<T> items = new ArrayList<>();
			for (int i = 0; i < data.length(); i++) {
				items.add(type.getConstructor(JSONObject.class).newInstance(data.getJSONObject(i)));
			}
			JSONObject pagination = reply.optJSONObject("pagination");
			return new InstagramCollection<>(items, pagination != null ? pagination.optString("next_url", null) : null);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static String get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (connection.getResponseCode() >= 400) {
				throw new IllegalStateException("Instagram service answered " + connection.getResponseCode());
			}
			return new String(connection.getInputStream().readAllBytes(), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}

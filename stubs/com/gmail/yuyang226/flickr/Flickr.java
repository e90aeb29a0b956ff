/*
 * Stand-in for flickrj-android's Flickr (com.gmail.yuyang226.flickr), with only the members the app
 * calls. Every call is a plain HTTP GET to the Flickr service set with setBaseUrl, in the shape of
 * Flickr's endpoints: "services/rest/?method=...&format=json&nojsoncallback=1" answers JSON, and
 * "services/oauth/request_token" and "services/oauth/access_token" answer form-encoded values.
 * The API key goes with every call; nothing is signed. Without a service every call throws.
 */
package com.gmail.yuyang226.flickr;

import com.gmail.yuyang226.flickr.oauth.OAuthInterface;
import com.gmail.yuyang226.flickr.photos.PhotosInterface;
import com.gmail.yuyang226.flickr.photosets.PhotosetsInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Flickr {
	private static String sBaseUrl;
	private final String mApiKey;

	/**
	 * sharedSecret is dropped; the library keeps it to sign OAuth calls.
	 */
	public Flickr(String apiKey, String sharedSecret) {
		mApiKey = apiKey;
	}

	/**
	 * The Flickr service, e.g. "http://127.0.0.1:8089/flickr/"; null for none.
	 */
	public static void setBaseUrl(String baseUrl) {
		sBaseUrl = baseUrl;
	}

	public OAuthInterface getOAuthInterface() {
		return new OAuthInterface(this);
	}

	public PhotosetsInterface getPhotosetsInterface() {
		return new PhotosetsInterface(this);
	}

	public PhotosInterface getPhotosInterface() {
		return new PhotosInterface(this);
	}

	/**
	 * The URL of path on the service with the API key and the given name, value pairs.
	 */
	public String url(String path, Object... nameValues) throws IOException {
		if (sBaseUrl == null) {
			throw new IOException("No Flickr service is set");
		}
		StringBuilder url = new StringBuilder(sBaseUrl).append(path)
				.append(path.contains("?") ? '&' : '?').append("api_key=").append(URLEncoder.encode(mApiKey, "UTF-8"));
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			url.append('&').append(nameValues[i]).append('=')
					.append(URLEncoder.encode(String.valueOf(nameValues[i + 1]), "UTF-8"));
		}
		return url.toString();
	}

	public String get(String path, Object... nameValues) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url(path, nameValues)).openConnection();
		try {
			if (connection.getResponseCode() >= 400) {
				throw new IOException("Flickr service answered " + connection.getResponseCode());
			}
			return new String(connection.getInputStream().readAllBytes(), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Calls a REST method and gives its JSON reply; a reply with "stat" "fail" throws.
	 */
	public JSONObject rest(String method, Object... nameValues) throws IOException, JSONException {
		JSONObject reply = new JSONObject(get("services/rest/?method=" + method + "&format=json&nojsoncallback=1", nameValues));
		if ("fail".equals(reply.optString("stat"))) {
			throw new IOException(reply.optString("message"));
		}
		return reply;
	}
}

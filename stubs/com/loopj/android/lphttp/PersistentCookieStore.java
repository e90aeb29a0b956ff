// Stands in for android-async-http's cookie store under the package the app imports: keeps the
// cookies that replies set in the app's SharedPreferences, so they carry over between calls and
// runs, and gives AsyncHttpClient the ones that match a request.
package com.loopj.android.lphttp;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.HttpCookie;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class PersistentCookieStore {
	private final SharedPreferences prefs;

	public PersistentCookieStore(Context context) {
		prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
	}

	/** Keeps each cookie as "domain|path|name" = "expiry millis (-1: none)|value"; an expired one is dropped. */
	synchronized void save(URL url, List<String> setCookieHeaders) {
		SharedPreferences.Editor editor = prefs.edit();
		for (String header : setCookieHeaders) {
			List<HttpCookie> cookies;
			try {
				cookies = HttpCookie.parse(header);
			} catch (IllegalArgumentException malformed) {
				continue;
			}
			for (HttpCookie cookie : cookies) {
				String domain = cookie.getDomain() != null ? cookie.getDomain().replaceFirst("^\\.", "") : url.getHost();
				String key = domain + "|" + (cookie.getPath() != null ? cookie.getPath() : "/") + "|" + cookie.getName();
				long maxAge = cookie.getMaxAge();
				if (cookie.hasExpired()) editor.remove(key);
				else editor.putString(key, (maxAge < 0 ? -1 : System.currentTimeMillis() + maxAge * 1000) + "|" + cookie.getValue());
			}
		}
		editor.apply();
	}

	/** The Cookie header for a request to url: each unexpired cookie whose domain and path match it. */
	synchronized String cookiesFor(URL url) {
		StringBuilder header = new StringBuilder();
		String host = url.getHost();
		String path = url.getPath().isEmpty() ? "/" : url.getPath();
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			String[] key = entry.getKey().split("\\|", 3);
			String[] value = String.valueOf(entry.getValue()).split("\\|", 2);
			long expires = Long.parseLong(value[0]);
			if ((expires < 0 || expires > System.currentTimeMillis())
					&& (host.equals(key[0]) || host.endsWith("." + key[0])) && path.startsWith(key[1])) {
				header.append(header.length() > 0 ? "; " : "").append(key[2]).append('=').append(value[1]);
			}
		}
		return header.toString();
	}
}

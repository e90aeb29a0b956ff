// Stands in for android-async-http's client under the package the app imports (the served 1.4.9
// names another Header type): a small replacement on HttpURLConnection. A GET runs on a
// background thread, sends and keeps cookies through the cookie store, and reports status,
// headers and body on the main thread: onSuccess for 2xx, onFailure otherwise.
package com.loopj.android.lphttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncHttpClient {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private PersistentCookieStore cookieStore;
	private int timeout = 10000;

	public void setCookieStore(PersistentCookieStore cookieStore) {
		this.cookieStore = cookieStore;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** The app passes no parameters: they ride in the URL. */
	public void get(Context context, final String url, Object params, final AsyncHttpResponseHandler handler) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				Header[] headers = null;
				byte[] body = null;
				try {
					URL u = new URL(url);
					HttpURLConnection connection = (HttpURLConnection) u.openConnection();
					connection.setConnectTimeout(timeout);
					connection.setReadTimeout(timeout);
					if (cookieStore != null) {
						String cookies = cookieStore.cookiesFor(u);
						if (cookies.length() > 0) connection.setRequestProperty("Cookie", cookies);
					}
					status = connection.getResponseCode();
					List<Header> list = new ArrayList<Header>();
					for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
						if (field.getKey() == null) continue; // the status line
						for (String value : field.getValue()) list.add(new BasicHeader(field.getKey(), value));
						if (cookieStore != null && field.getKey().equalsIgnoreCase("Set-Cookie")) {
							cookieStore.save(u, field.getValue());
						}
					}
					headers = list.toArray(new Header[list.size()]);
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					body = in == null ? null : in.readAllBytes();
					connection.disconnect();
					deliver(handler, status, headers, body,
							status >= 200 && status < 300 ? null : new IOException("HTTP " + status));
				} catch (IOException | RuntimeException e) {
					deliver(handler, status, headers, body, e);
				}
			}
		});
	}

	private void deliver(final AsyncHttpResponseHandler handler, final int status, final Header[] headers,
			final byte[] body, final Throwable error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (error == null) handler.onSuccess(status, headers, body);
				else handler.onFailure(status, headers, body, error);
			}
		});
	}
}

package com.loopj.android.lphttp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AsyncHttpClientTest {

	@Test
	public void getsBodiesOnTheMainThreadKeepsCookiesAndFailsOnAnErrorStatus() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				boolean found = exchange.getRequestURI().getPath().equals("/page");
				byte[] body = ("cookie=" + exchange.getRequestHeaders().getFirst("Cookie")).getBytes("UTF-8");
				exchange.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
				exchange.sendResponseHeaders(found ? 200 : 404, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			assertEquals("onSuccess 200 cookie=null", get(base + "/page"));
			assertEquals("onSuccess 200 cookie=session=abc", get(base + "/page"));
			assertEquals("onFailure 404 cookie=session=abc", get(base + "/missing"));
		} finally {
			server.stop(0);
		}
	}

	/** One GET through a new client and cookie store, as the app makes them. */
	private static String get(String url) throws InterruptedException {
		final String[] answer = new String[1];
		AsyncHttpClient client = new AsyncHttpClient();
		client.setCookieStore(new PersistentCookieStore(RuntimeEnvironment.getApplication()));
		client.get(RuntimeEnvironment.getApplication(), url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				answer[0] = "onSuccess " + statusCode + " " + new String(responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				answer[0] = "onFailure " + statusCode + " " + new String(responseBody);
			}
		});
		for (int i = 0; i < 500 && answer[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return answer[0];
	}
}

/*
 * Stand-in for the Facebook Android SDK 3.x Request, with only the members the app calls. It sends
 * a plain HTTP request for the Graph path, with the parameters as the query, to the Graph service
 * of the session, off the main thread, and hands the reply to the callback on the main thread.
 * Without an open session the reply is empty.
 */
package com.facebook;

import android.os.AsyncTask;
import android.os.Bundle;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	private final Session mSession;
	private final String mGraphPath;
	private final Bundle mParameters;
	private final HttpMethod mHttpMethod;
	private final Callback mCallback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		mSession = session;
		mGraphPath = graphPath;
		mParameters = parameters;
		mHttpMethod = httpMethod;
		mCallback = callback;
	}

	public void executeAsync() {
		new AsyncTask<Void, Void, Response>() {
			@Override
			protected Response doInBackground(Void... params) {
				try {
					return new Response(send());
				} catch (Exception ex) {
					// Any failure leaves a null body; the SDK's Response reports failures through
					// getError, which this stub lacks.
					return new Response(null);
				}
			}

			@Override
			protected void onPostExecute(Response response) {
				if (mCallback != null) {
					mCallback.onCompleted(response);
				}
			}
		}.execute();
	}

	private String send() throws Exception {
		if (mSession == null || !mSession.isOpened()) {
			return null;
		}
		// Only the path and the given parameters reach the URL; unlike the SDK's Request, no
		// access_token from the session is added.
		StringBuilder url = new StringBuilder(mSession.getGraphUrl()).append(mGraphPath);
		char separator = '?';
		if (mParameters != null) {
			for (String key : mParameters.keySet()) {
				url.append(separator).append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(mParameters.get(key)), "UTF-8"));
				separator = '&';
			}
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		try {
			connection.setRequestMethod(mHttpMethod.name());
			if (connection.getResponseCode() >= 400) {
				return null;
			}
			return new String(connection.getInputStream().readAllBytes(), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}

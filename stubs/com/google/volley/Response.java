// Stands in for Volley's com.google.volley.Response: the listener types the app implements; the
// toolbox requests here hand the served Volley's (com.android.volley) results on to them.
package com.google.volley;

public final class Response {
	public interface Listener<T> {
		void onResponse(T response);
	}

	public interface ErrorListener {
		void onErrorResponse(VolleyError error);
	}

	private Response() {
	}
}

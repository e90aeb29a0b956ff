// Stands in for Volley's com.google.volley.toolbox.StringRequest: the served Volley's
// (com.android.volley) text request, with the app's listener types.
package com.google.volley.toolbox;

import com.google.volley.Response;
import com.google.volley.VolleyError;

public class StringRequest extends com.android.volley.toolbox.StringRequest {
	public StringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener::onResponse, error -> errorListener.onErrorResponse(new VolleyError(error)));
	}
}

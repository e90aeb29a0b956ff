// Stands in for Volley's com.google.volley.toolbox.JsonObjectRequest: the served Volley's
// (com.android.volley) request with only the JSONObject-body constructor, so that the app's calls
// with a null body name one constructor.
package com.google.volley.toolbox;

import com.google.volley.Response;
import com.google.volley.VolleyError;

import org.json.JSONObject;

public class JsonObjectRequest extends com.android.volley.toolbox.JsonObjectRequest {
	public JsonObjectRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, body, listener::onResponse,
				error -> errorListener.onErrorResponse(new VolleyError(error)));
	}
}

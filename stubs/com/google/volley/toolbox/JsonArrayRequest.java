// Stands in for Volley's com.google.volley.toolbox.JsonArrayRequest: the served Volley's
// (com.android.volley) GET request for a JSON array, with the app's listener types.
package com.google.volley.toolbox;

import com.google.volley.Response;
import com.google.volley.VolleyError;

import org.json.JSONArray;

public class JsonArrayRequest extends com.android.volley.toolbox.JsonArrayRequest {
	public JsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		super(url, listener::onResponse, error -> errorListener.onErrorResponse(new VolleyError(error)));
	}
}

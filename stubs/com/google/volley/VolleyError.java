// Stands in for Volley's com.google.volley.VolleyError: carries the served Volley's error
// (com.android.volley.VolleyError) as its cause, with its message and network response.
package com.google.volley;

import com.android.volley.NetworkResponse;

public class VolleyError extends Exception {
	public final NetworkResponse networkResponse;

	public VolleyError(com.android.volley.VolleyError error) {
		super(error.getMessage(), error);
		networkResponse = error.networkResponse;
	}
}

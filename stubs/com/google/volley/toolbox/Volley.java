// Stands in for Volley's com.google.volley.toolbox.Volley: a started queue of the served Volley
// (com.android.volley), with its on-disk cache.
package com.google.volley.toolbox;

import android.content.Context;

import com.google.volley.RequestQueue;

public class Volley {
	public static RequestQueue newRequestQueue(Context context) {
		return new RequestQueue(com.android.volley.toolbox.Volley.newRequestQueue(context));
	}
}

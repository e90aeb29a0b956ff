// Stands in for Volley's com.google.volley.DefaultRetryPolicy: the served Volley's
// (com.android.volley) policy and its constants under the name the app imports.
package com.google.volley;

public class DefaultRetryPolicy extends com.android.volley.DefaultRetryPolicy {
	public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
		super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
	}
}

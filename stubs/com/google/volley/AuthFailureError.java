// Stands in for Volley's com.google.volley.AuthFailureError, the served Volley's
// (com.android.volley) error under the name the app's request overrides declare.
package com.google.volley;

public class AuthFailureError extends com.android.volley.AuthFailureError {
}

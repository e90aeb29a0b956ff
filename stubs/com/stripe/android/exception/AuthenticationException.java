// Stands in for Stripe's AuthenticationException: the stand-in Stripe refuses a missing key.
package com.stripe.android.exception;

public class AuthenticationException extends Exception {
	public AuthenticationException(String message) {
		super(message);
	}
}

// Stands in for Stripe's CardException: the stand-in Stripe's answer for a card it does not take.
package com.stripe.android.exception;

public class CardException extends Exception {
	public CardException(String message) {
		super(message);
	}
}

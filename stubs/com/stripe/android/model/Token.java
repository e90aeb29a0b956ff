// Stands in for Stripe's Token: the id of a card token, which the charge is made with.
package com.stripe.android.model;

public class Token {
	private final String id;

	public Token(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}

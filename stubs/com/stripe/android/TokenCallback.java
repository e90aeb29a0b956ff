// Stands in for Stripe's TokenCallback: the answer to Stripe.createToken, on the main thread.
package com.stripe.android;

import com.stripe.android.model.Token;

public abstract class TokenCallback {
	public abstract void onError(Exception error);

	public abstract void onSuccess(Token token);
}

// Stands in for Stripe, a billing service, which is not rebuilt here. It answers unpaid: every
// token request is declined unless a test's own call has allowed tokens; then a card that passes
// the Card checks gets a token with a fresh id. Answers come on the main thread.
package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.exception.AuthenticationException;
import com.stripe.android.exception.CardException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.UUID;

public class Stripe {
	private static boolean testTokensAllowed;

	/** Only tests call this. */
	public static void setTestTokensAllowed(boolean allowed) {
		testTokensAllowed = allowed;
	}

	public Stripe(String publishableKey) throws AuthenticationException {
		// Refuses only a blank key; the library also refuses a secret key starting "sk_".
		if (publishableKey == null || publishableKey.trim().isEmpty()) {
			throw new AuthenticationException("No publishable key given.");
		}
	}

	/**
	 * publishableKey goes unused; the library authorises the request with it.
	 */
	public void createToken(final Card card, String publishableKey, final TokenCallback callback) {
		final boolean allowed = testTokensAllowed;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (allowed && card.validateNumber() && card.validateExpiryDate() && card.validateCVC()) {
					callback.onSuccess(new Token("tok_" + UUID.randomUUID().toString().replace("-", "")));
				} else {
					callback.onError(new CardException("Your card was declined."));
				}
			}
		});
	}
}

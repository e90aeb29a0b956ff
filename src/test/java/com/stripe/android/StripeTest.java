package com.stripe.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.stripe.android.exception.CardException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StripeTest {
	private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
	private static final int MONTH = Calendar.getInstance().get(Calendar.MONTH) + 1;

	@Test
	public void cardNumberMustBeDigitsOfTheBrandsLengthAndPassLuhn() {
		assertTrue(card("4242 4242 4242 4242").validateNumber());
		assertTrue(card("378282246310005").validateNumber());
		assertTrue(card("30569309025904").validateNumber());
		assertFalse(card("4242424242424241").validateNumber());
		assertFalse(card("424242424242424").validateNumber());
		assertFalse(card("3782822463100060").validateNumber());
		assertFalse(card("4242x42424242424").validateNumber());
		assertFalse(card(null).validateNumber());
	}

	@Test
	public void expiryMustBeAMonthNotInThePastWithTwoDigitYearsIn2000s() {
		assertTrue(new Card("4242424242424242", MONTH, YEAR % 100, "123").validateExpiryDate());
		assertTrue(new Card("4242424242424242", 1, YEAR + 1, "123").validateExpiryDate());
		assertFalse(new Card("4242424242424242", 12, YEAR - 1, "123").validateExpiryDate());
		assertFalse(new Card("4242424242424242", MONTH == 1 ? 12 : MONTH - 1, MONTH == 1 ? YEAR - 1 : YEAR, "123")
				.validateExpiryDate());
		assertFalse(new Card("4242424242424242", 13, YEAR + 1, "123").validateExpiryDate());
		assertFalse(new Card("4242424242424242", 0, YEAR + 1, "123").validateExpiryDate());
	}

	@Test
	public void cvcIsThreeDigitsOrFourForAmericanExpress() {
		assertTrue(new Card("4242424242424242", 1, YEAR + 1, "123").validateCVC());
		assertFalse(new Card("4242424242424242", 1, YEAR + 1, "1234").validateCVC());
		assertFalse(new Card("4242424242424242", 1, YEAR + 1, "12a").validateCVC());
		assertTrue(new Card("378282246310005", 1, YEAR + 1, "1234").validateCVC());
		assertFalse(new Card("378282246310005", 1, YEAR + 1, "123").validateCVC());
	}

	@Test
	public void tokensAreDeclinedUnlessATestAllowsThem() throws Exception {
		final Object[] answer = new Object[1];
		new Stripe("pk_test").createToken(new Card("4242424242424242", 1, YEAR + 1, "123"), "pk_test",
				new TokenCallback() {
					@Override
					public void onError(Exception error) {
						answer[0] = error;
					}

					@Override
					public void onSuccess(Token token) {
						answer[0] = token;
					}
				});
		assertNull(answer[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(answer[0]);
		assertEquals(CardException.class, answer[0].getClass());
	}

	private static Card card(String number) {
		return new Card(number, 1, YEAR + 1, "123");
	}
}

// Stands in for Stripe's Card: the card the app sends to the stand-in Stripe, with the checks that
// the payment form runs. The billing name and address go to no service here, so they are not kept.
package com.stripe.android.model;

import java.util.Calendar;

public class Card {
	private final String number;
	private final Integer expMonth;
	private final Integer expYear;
	private final String cvc;

	/** Spaces and dashes typed into the number are dropped. */
	public Card(String number, Integer expMonth, Integer expYear, String cvc) {
		this.number = number == null ? null : number.replaceAll("[\\s-]", "");
		this.expMonth = expMonth;
		this.expYear = expYear;
		this.cvc = cvc == null ? null : cvc.trim();
	}

	public Card(String number, Integer expMonth, Integer expYear, String cvc, String name, String addressLine1,
			String addressLine2, String addressCity, String addressState, String addressZip, String addressCountry) {
		this(number, expMonth, expYear, cvc);
	}

	/** Digits only, passing the Luhn check, 15 long for American Express, 14 for Diners Club, else 16. */
	public boolean validateNumber() {
		if (number == null || !number.matches("\\d+")) return false;
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
			sum += digit;
		}
		int length = isAmericanExpress() ? 15 : number.matches("3[0689]\\d*") ? 14 : 16;
		return sum % 10 == 0 && number.length() == length;
	}

	/** Month 1 to 12, and not before this month; a two-digit year is taken as 20YY. */
	public boolean validateExpiryDate() {
		if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) return false;
		int year = expYear < 100 ? 2000 + expYear : expYear;
		Calendar now = Calendar.getInstance();
		int thisYear = now.get(Calendar.YEAR);
		return year > thisYear || (year == thisYear && expMonth >= now.get(Calendar.MONTH) + 1);
	}

	/** Digits only: four for American Express, else three. */
	public boolean validateCVC() {
		return cvc != null && cvc.matches(isAmericanExpress() ? "\\d{4}" : "\\d{3}");
	}

	private boolean isAmericanExpress() {
		return number != null && number.matches("3[47]\\d*");
	}
}

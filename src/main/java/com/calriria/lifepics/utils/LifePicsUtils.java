/*
 * Small stateless helpers for the order flow: a device check, map-to-JSON conversion, the
 * service's date text and card-number checks. getCreditCardType reads the card type from its
 * prefix, isCreditCardNumberValid applies the Luhn sum, and getCardIcon maps a type to a drawable
 * by name; they share no state.
 */
package com.calriria.lifepics.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class LifePicsUtils {

	/** The date format the web service uses, e.g. "03/14/2014 09:26:53 AM". */
	private static final String DATE_FORMAT = "MM/dd/yyyy hh:mm:ss a";

	public enum CreditCardType {
		VISA, MASTERCARD, AMEX, DISCOVER
	}

	public static boolean isKindleFire() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static JSONObject toJSONObject(Map<String, Object> params) {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			try {
				// Values go in as given; org.json removes the key when the value is null, so null
				// entries don't appear in the result.
				json.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				// a key is never null here
			}
		}
		return json;
	}

	public static String getStringFromDate(Date date) {
		// A new formatter on each call avoids sharing a SimpleDateFormat, which is not
		// thread-safe; Locale.US keeps the AM/PM marker in English on any device.
		return date == null ? null : new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}

	/**
	 * The date for the given text, or null when it is not in the service's format.
	 */
	public static Date getDateFromString(String text) {
		try {
			// text must not be null. Parsing starts at the beginning of the text and ignores
			// anything after a complete date.
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The card's type from its leading digits, or null when none matches.
	 */
	public static CreditCardType getCreditCardType(String number) {
		// Whitespace is removed first, then the checks run in order: "4111 1111 1111 1111" is
		// VISA, "5500..." MASTERCARD, "3782..." AMEX and "6011..." DISCOVER. A null number throws
		// NullPointerException.
		String digits = number.replaceAll("\\s", "");
		if (digits.startsWith("4")) {
			return CreditCardType.VISA;
		} else if (digits.matches("5[1-5].*")) {
			return CreditCardType.MASTERCARD;
		} else if (digits.matches("3[47].*")) {
			return CreditCardType.AMEX;
		} else if (digits.startsWith("6011") || digits.startsWith("65")) {
			return CreditCardType.DISCOVER;
		}
		return null;
	}

	/**
	 * The Luhn check of a card number.
	 */
	public static boolean isCreditCardNumberValid(String number) {
		String digits = number.replaceAll("\\s", "");
		if (!digits.matches("\\d+")) {
			return false;
		}
		int sum = 0;
		boolean doubled = false;
		// Every second digit from the right is doubled, minus 9 when the result is above 9 (7
		// becomes 14, then 5). For 4111111111111111 the doubled digits give 8 plus seven 2s and
		// the others give eight 1s: 8 + 14 + 8 = 30, a multiple of 10, so the number is valid.
		for (int i = digits.length() - 1; i >= 0; i--) {
			int d = digits.charAt(i) - '0';
			if (doubled) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
			doubled = !doubled;
		}
		return sum % 10 == 0;
	}

	/**
	 * The drawable lp_ic_card_<type>, e.g. lp_ic_card_visa.
	 */
	public static Drawable getCardIcon(Context context, CreditCardType type) {
		return context.getResources().getDrawable(
				ResourceUtils.getDrawable(context, "lp_ic_card_" + type.name().toLowerCase(Locale.US)));
	}
}

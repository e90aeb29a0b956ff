/*
 * Wraps Android's Base64 encoder; NO_WRAP keeps even long output free of line breaks.
 */
package com.calriria.lifepics.utils;

/**
 * Base64 text of a byte array, on one line.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}

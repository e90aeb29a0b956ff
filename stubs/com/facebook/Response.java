/*
 * Stand-in for the Facebook Android SDK 3.x Response: the body of a Graph reply, or null when the
 * request failed.
 */
package com.facebook;

public class Response {
	private final String mRawResponse;

	Response(String rawResponse) {
		mRawResponse = rawResponse;
	}

	public String getRawResponse() {
		return mRawResponse;
	}
}

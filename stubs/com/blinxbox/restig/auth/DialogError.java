/*
 * Stand-in for restig's DialogError (com.blinxbox.restig.auth): the page the sign-in dialog
 * stopped at, whose URL may carry the access token.
 */
package com.blinxbox.restig.auth;

public class DialogError extends Exception {
	private final String mFailingUrl;

	public DialogError(String message, String failingUrl) {
		super(message);
		mFailingUrl = failingUrl;
	}

	public String getFailingUrl() {
		return mFailingUrl;
	}
}

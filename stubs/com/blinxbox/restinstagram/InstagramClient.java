/*
 * Stand-in for restinstagram's InstagramClient (com.blinxbox.restinstagram), with the one member
 * the app calls.
 */
package com.blinxbox.restinstagram;

public interface InstagramClient {

	/**
	 * Fetches one page of an endpoint (e.g. "users/self/media/recent") or a next-page URL.
	 */
	<T> InstagramCollection<T> fetchCollection(String endpointOrUrl, Class<T> type);
}

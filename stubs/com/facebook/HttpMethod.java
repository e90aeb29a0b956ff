/*
 * Stand-in for the Facebook Android SDK 3.x HttpMethod, with the one method the app uses.
 */
package com.facebook;

public enum HttpMethod {
	GET
}

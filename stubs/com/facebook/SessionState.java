/*
 * Stand-in for the Facebook Android SDK 3.x SessionState: the states the stand-in Session takes.
 */
package com.facebook;

/**
 * Holds only three of the SDK's states; CREATED and OPENING, among others, are absent.
 */
public enum SessionState {
	OPENED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}

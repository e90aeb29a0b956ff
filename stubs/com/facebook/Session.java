/*
 * Stand-in for the Facebook Android SDK 3.x Session (com.facebook.Session), with only the members
 * the app calls. Facebook's sign-in is not rebuilt: a session opens at once when a Graph service
 * has been set with setGraphUrl, and fails with an exception when none is set.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static String sGraphUrl;
	private static Session sActiveSession;

	private final String mGraphUrl;
	private SessionState mState;

	private Session(String graphUrl, SessionState state) {
		mGraphUrl = graphUrl;
		mState = state;
	}

	/**
	 * The Graph service that requests go to, e.g. "http://127.0.0.1:8089/graph"; null for none.
	 */
	public static void setGraphUrl(String graphUrl) {
		sGraphUrl = graphUrl;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
			StatusCallback callback) {
		if (sGraphUrl == null) {
			Session failed = new Session(null, SessionState.CLOSED_LOGIN_FAILED);
			callback.call(failed, failed.mState, new IllegalStateException("No Graph service is set"));
			return failed;
		}
		sActiveSession = new Session(sGraphUrl, SessionState.OPENED);
		callback.call(sActiveSession, sActiveSession.mState, null);
		return sActiveSession;
	}

	/**
	 * Logs out: the session is closed and stays so.
	 */
	public void closeAndClearTokenInformation() {
		// Only the state changes; the SDK's method also clears the cached token, and this stub
		// keeps no token.
		mState = SessionState.CLOSED;
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED;
	}

	/**
	 * There is no log-in screen whose result could arrive here.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	String getGraphUrl() {
		return mGraphUrl;
	}
}

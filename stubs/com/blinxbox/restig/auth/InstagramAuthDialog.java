/*
 * Stand-in for restig's InstagramAuthDialog (com.blinxbox.restig.auth), with only the members the
 * app calls. Instagram's sign-in is not rebuilt: the dialog shows, in a WebView, the authorize page
 * of the service set with setBaseUrl ("oauth/authorize/?client_id=...&response_type=token&scope=...")
 * and, once the page leads to a URL that carries "access_token=", hands that URL to onError, where
 * the app reads the token. Without a service it reports onError with no URL and does not show.
 */
package com.blinxbox.restig.auth;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InstagramAuthDialog extends Dialog {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onError(DialogError error);

		void onCancel();
	}

	private static String sBaseUrl;

	private final DialogListener mListener;
	private final String mAuthorizeUrl;

	public InstagramAuthDialog(Context context, final DialogListener listener, String clientId, String... scopes) {
		super(context);
		mListener = listener;
		mAuthorizeUrl = sBaseUrl + "oauth/authorize/?client_id=" + clientId + "&response_type=token&scope="
				+ TextUtils.join("+", scopes);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
	}

	/**
	 * The Instagram service, e.g. "http://127.0.0.1:8089/instagram/"; null for none.
	 */
	public static void setBaseUrl(String baseUrl) {
		sBaseUrl = baseUrl;
	}

	@Override
	public void show() {
		if (sBaseUrl == null) {
			mListener.onError(new DialogError("No Instagram service is set", null));
			return;
		}
		WebView webView = new WebView(getContext());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.contains("access_token=")) {
					return false;
				}
				dismiss();
				mListener.onError(new DialogError("Signed in", url));
				return true;
			}
		});
		setContentView(webView);
		webView.loadUrl(mAuthorizeUrl);
		super.show();
	}
}

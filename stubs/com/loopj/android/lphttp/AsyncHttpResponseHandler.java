// Stands in for android-async-http's handler under the package the app imports: the served
// library (1.4.9) names another Header type. AsyncHttpClient calls it on the main thread.
package com.loopj.android.lphttp;

import org.apache.http.Header;

public abstract class AsyncHttpResponseHandler {
	public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

	public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}

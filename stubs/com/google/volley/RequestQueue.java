// Stands in for Volley's com.google.volley.RequestQueue: hands requests and the cache on to a
// queue of the served Volley (com.android.volley).
package com.google.volley;

import com.android.volley.Cache;

public class RequestQueue {
	private final com.android.volley.RequestQueue queue;

	public RequestQueue(com.android.volley.RequestQueue queue) {
		this.queue = queue;
	}

	public <T> com.android.volley.Request<T> add(com.android.volley.Request<T> request) {
		return queue.add(request);
	}

	public Cache getCache() {
		return queue.getCache();
	}

	public void stop() {
		queue.stop();
	}
}

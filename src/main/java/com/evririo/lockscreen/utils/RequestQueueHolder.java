/*
 * Lazily builds one Volley request queue from the application context and hands it out; add
 * forwards requests to that queue.
 */
package com.evririo.lockscreen.utils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evririo.lockscreen.Application;

/**
 * Instance holder for the Volley request queue.
 *
 */
public class RequestQueueHolder {
	private RequestQueue queue;
	private static RequestQueueHolder instance;

	private RequestQueueHolder() {
		// Uses the application context, so the queue holds no reference to an Activity.
		queue = Volley.newRequestQueue(Application.getInstance().getApplicationContext());
	}

	public static RequestQueueHolder getInstance() {
		// The first call creates the holder; later calls reuse it and its queue.
		if (instance == null) {
			instance = new RequestQueueHolder();
		}

		return instance;
	}

	public RequestQueue getQueue() {
		return queue;
	}

	public <T> void add(Request<T> request) {
		getQueue().add(request);
	}
}

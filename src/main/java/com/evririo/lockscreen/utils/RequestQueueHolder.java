package com.evririo.lockscreen.utils;

import com.android.volley.Request;
import com.android.volley.h;
import com.android.volley.toolbox.m;
import com.evririo.lockscreen.Application;

/**
 * Instance holder for the Volley request queue.
 *
 */
public class RequestQueueHolder {
	private h queue;
	private static RequestQueueHolder instance;

	private RequestQueueHolder() {
		// Built from the application context, so the queue does not keep any Activity alive.
		queue = m.j(Application.getInstance().getApplicationContext());
	}

	public static RequestQueueHolder getInstance() {
		// No lock here; the queue is created on the first call only.
		if (instance == null) {
			instance = new RequestQueueHolder();
		}

		return instance;
	}

	public h getQueue() {
		return queue;
	}

	public <T> void add(Request<T> request) {
		getQueue().e(request);
	}
}

/*
 * Forwards message code 301 to contentUpdated() with no payload, on the Looper of the creating
 * thread; other codes are dropped.
 */
package com.evririo.lockscreen.plugins.external.messaging;

import android.os.Handler;
import android.os.Message;

import com.evririo.lockscreen.plugins.external.ContentCallback;

public class ContentUpdateHandler extends Handler {

	private ContentCallback contentListener;

	public ContentUpdateHandler(ContentCallback listener) {
		this.contentListener = listener;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 301: {
			contentListener.contentUpdated();
			break;
		}

		default:
			break;

		}
	}

}

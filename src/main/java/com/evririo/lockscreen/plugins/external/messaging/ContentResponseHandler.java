/*
 * Unpacks content replies with message code 201: each entry of the "content" parcelable array is
 * cast to a Bundle, and the array is passed in order to the ContentCallback. Other codes and a
 * missing array are ignored. The implicit no-argument Handler constructor binds it to the Looper
 * of the thread that created it.
 */
package com.evririo.lockscreen.plugins.external.messaging;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.evririo.lockscreen.plugins.external.ContentCallback;
import com.evririo.lockscreen.utils.Logger;

public class ContentResponseHandler extends Handler {
	private final String TAG = "AppService - " + getClass().getSimpleName();

	private ContentCallback contentListener;

	public ContentResponseHandler(ContentCallback listener) {
		this.contentListener = listener;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 201: {
			Logger.debug(TAG, "got content response from service");
			final Parcelable[] parcelable = message.getData().getParcelableArray("content");
			if (parcelable != null) {
				final Bundle[] bundles = new Bundle[parcelable.length];
				for (int i = 0; i < parcelable.length; i++) {
					bundles[i] = (Bundle) parcelable[i];
				}
				contentListener.contentReceived(bundles);
			}
			break;
		}

		default:
			break;
		}
	}
}

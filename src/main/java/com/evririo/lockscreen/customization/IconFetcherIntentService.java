/*
 * Downloads a logo bitmap on the IntentService worker thread and stores it in ThemeIconCache. The
 * requested size comes from the current theme icon: its intrinsic size, or its bounds when the
 * intrinsic size is -1, or 0 when there is no icon. That size is appended to the url. Nothing is
 * fetched for a missing or empty url or when the network is not allowed. HTTP and decode failures
 * are only logged, leaving the cache as it was.
 */
package com.evririo.lockscreen.customization;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.settings.ThemeIconCache;
import com.evririo.lockscreen.utils.Logger;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fetches an icon from the configured url, sized like the current theme icon.
 */
public class IconFetcherIntentService extends IntentService {

	public IconFetcherIntentService() {
		super("IconFetcher");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Drawable icon = Application.getInstance().getThemeManager().getCurrentTheme().getIcon(null);
		int width = getIconWidth(icon);
		int height = getIconHeight(icon);

		String url = intent.getStringExtra("logourl");
		Logger.d("IconFetcher", "IconFetcherIntentService was started with:\nurl: " + url + "\nwidth: " + width + "\nheight: " + height);

		if (url != null && url.length() != 0) {
			if (!ConnectionStateListener.getInstance().isNetworkAllowed()) {
        		Logger.d("IconFetcher", "Device in roaming mode.");
        		return;
        	}
			
			try {

				// The size is joined with '&', so the url should already carry a query string; for
				// example, 96 by 96 adds "&width=96&height=96".
				String urlToCall = url + "&width=" + width + "&height=" + height;
				Logger.d("IconFetcher", "Fetching Icon from:\n" + urlToCall);
				HttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet(urlToCall);

				// automatically follow redirects
				request.getParams().setParameter("http.protocol.handle-redirects", true);
				request.getParams().setParameter("http.protocol.max-redirects", 5);

				HttpResponse response = client.execute(request);
				Logger.d("IconFetcher", "response code is: " + response.getStatusLine().getStatusCode());

				// The status code is only logged, so any body, even from an error response,
				// reaches the decoder. A body that is not an image decodes to null and is reported
				// below. BufferedHttpEntity reads the whole body into memory first.
				Bitmap bitmap = BitmapFactory.decodeStream(new BufferedHttpEntity(response.getEntity()).getContent());
				if (bitmap != null) {
					ThemeIconCache.setIcon(getResources(), bitmap);
				} else {
					Logger.w("IconFetcher", "Did not manage to decode bitmap stream!");
				}

			} catch (ClientProtocolException e) {
				Logger.i("IconFetcher", "Problem featching icon (reason: 01).\nError: " + e.getMessage(), e);
			} catch (IOException e) {
				Logger.i("IconFetcher", "Problem featching icon (reason: 02).\nError: " + e.getMessage(), e);
			}
		}
	}
	
	private int getIconWidth(final Drawable drawable) {
		if (drawable != null) {
			// getIntrinsicWidth is -1 for drawables without an intrinsic size, so the bounds are
			// used instead. Math.abs keeps the result non-negative when right is less than left.
			return (drawable.getIntrinsicWidth() != -1) ? drawable.getIntrinsicWidth() : Math.abs(drawable.getBounds().width());
		}
		return 0;
	}

	private int getIconHeight(final Drawable drawable) {
		if (drawable != null) {
			return (drawable.getIntrinsicHeight() != -1) ? drawable.getIntrinsicHeight() : Math.abs(drawable.getBounds().height());
		}
		return 0;
	}
	
}

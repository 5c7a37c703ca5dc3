/*
 * Fetches the next article for a reader. requestData checks the network, remembers the position
 * and queues an ArticleFetcher GET on the shared queue executor, with this object as both success
 * and error listener. onResponse binds the first article returned. No network, a Volley error or
 * an empty list each put the reader layout into its error state.
 */
package com.evririo.lockscreen.plugins.webview;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.notifications.BaseReaderController;
import com.evririo.lockscreen.notifications.NotificationDAO;
import com.evririo.lockscreen.plugins.rss.FeedUtils;

import java.util.List;

public class NextArticleReader extends BaseReaderController implements
		Response.ErrorListener, Response.Listener<List<NextArticle>>{
	private static final String TAG = NextArticleReader.class.getCanonicalName();
	private String mUrl;
	private int mCurrentPosition;

	public NextArticleReader(final Activity activity, final ReaderCallback plugin, String mPluginID, String url) {
		super(activity, plugin, mPluginID);
		mUrl = url;
	}
	
	@Override
	public void requestData(int pos) {
		if (FeedUtils.isNetworkAvailable()==false) {
			mReaderLayout.error();
			return;
		}
		// Kept because onResponse receives only the list and needs a position to bind to; a later
		// request overwrites it.
		this.mCurrentPosition = pos;
		ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(
				new ArticleFetcher(Request.Method.GET, mUrl, this, this, pos)
						);
	}

	@Override
	public NotificationDAO.Source getSource() {
		return NotificationDAO.Source.NEXT_ARTICLE;
	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
		mReaderLayout.error();
	}

	@Override
	public void onResponse(List<NextArticle> response) {
		if (response.size() == 0) {
			mReaderLayout.error();
		} else
			mReaderLayout.bindArticle(response.get(0), mCurrentPosition);
	}

}

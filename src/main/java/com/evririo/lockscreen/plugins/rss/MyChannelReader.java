/*
 * Supplies the lock-screen reader for channel articles by wrapping each LightWeightFeedArticle in
 * a FeedArticleItem, a BaseNotification, and handing it to the reader layout. requestData picks an
 * article at an offset from the current position, wrapping around the list, and records its
 * channel name for reporting. getReaderLayout builds the first view from a start URL that is used
 * once and then cleared. The inner items read the outer reader's start URL, reporting source and
 * image counter, so those fields are state shared by every item this reader creates.
 */
package com.evririo.lockscreen.plugins.rss;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.evririo.lockscreen.notifications.BaseNotification;
import com.evririo.lockscreen.notifications.BaseReaderController;
import com.evririo.lockscreen.notifications.NotificationDAO;
import com.evririo.lockscreen.plugins.rss.engine.LightWeightFeedArticle;
import com.evririo.lockscreen.plugins.webview.WebView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

public class MyChannelReader extends BaseReaderController {
	private List<LightWeightFeedArticle> mFeeds;
	private boolean mIsFeed;
	private int mCurrentPosition;
	private String mReaderStartUrl = "";
	private boolean mListenerAttached;

	private int mImageReplacementCounter;
	private String mReportingSource;

	public MyChannelReader(final Activity activity,
			final BaseReaderController.ReaderCallback plugin, final String mPluginID,
			final List<LightWeightFeedArticle> feeds, final boolean isFeed,
			final int currentPosition) {
		super(activity, plugin, mPluginID);
		mFeeds = feeds;
		mIsFeed = isFeed;
		mCurrentPosition = currentPosition;
		mReaderLayout.setAutoHide(false);
		mImageReplacementCounter = 0;
	}

	@Override
	public void requestData(final int notificationsToRequest) {
		if (!FeedUtils.isNetworkAvailable()) {
			mReaderLayout.error();
		} else {
			// mFeeds must be non-empty for the modulo. The position wraps around the list: with
			// current 3, request 1 and size 5, (3+1+1)%5 gives 0, the first article.
			final int pos = (mCurrentPosition + notificationsToRequest + 1)
					% mFeeds.size();
			mReportingSource = mFeeds.get(pos).getChannelName();
			final FeedArticleItem newItem = new MyChannelReader.FeedArticleItem(
					mFeeds.get(pos));
			mReaderLayout.bindArticle(newItem, notificationsToRequest);
		}
	}

	@Override
	public ViewGroup getReaderLayout() {
        final LightWeightFeedArticle start = new LightWeightFeedArticle();
		start.clickUrl(mReaderStartUrl);
		// Clearing here means a later getReaderLayout starts from an empty URL, and getSourceId in
		// items falls back to each article's own click URL.
		mReaderStartUrl = "";
		final MyChannelReader.FeedArticleItem requestedArticle = new MyChannelReader.FeedArticleItem(
				start);
		return mReaderLayout.createView(requestedArticle, mIsFeed, NotificationDAO.Source.MYCHANNEL);
	}

	public void attachRefreshListener(final int ptrChild,
			final PullToRefreshBase.OnRefreshListener<WebView> refreshCallback) {
		// A single flag covers every ptrChild, so once any child has a listener, calls for other
		// children do nothing until detachListener runs.
		if (!mListenerAttached) {
			mReaderLayout.getPagerAdapter().getWebView(ptrChild)
					.setOnRefreshListener(refreshCallback);
			mListenerAttached = true;
		}
	}

	public void detachListener(final int ptrChild) {
		if (mListenerAttached) {
			mReaderLayout.getPagerAdapter().getWebView(ptrChild)
					.setOnRefreshListener((PullToRefreshBase.OnRefreshListener<WebView>) null);
			mListenerAttached = false;
		}
	}

	public boolean isFeed() {
		return mIsFeed;
	}

	@Override
	public NotificationDAO.Source getSource() {
		return NotificationDAO.Source.MYCHANNEL;
	}

	public void setSourceForReporting(final String reportingSource) {
		mReportingSource = reportingSource;
	}

	@Override
	public void setReaderStartUrl(final String startUrl) {
		// Kept locally as well, because FeedArticleItem.getSourceId and getReaderLayout read this
		// field.
		mReaderStartUrl = startUrl;
		super.setReaderStartUrl(startUrl);
	}

	public class FeedArticleItem extends BaseNotification {
		private LightWeightFeedArticle mFeedArticle;

		public FeedArticleItem(final LightWeightFeedArticle feedArticle) {
			mFeedArticle = feedArticle;
		}

		@Override
		public String getIconUrl() {
			String iconUrl = mFeedArticle.getIconUrl();
			if (iconUrl == null || TextUtils.isEmpty(iconUrl)) {
				// no icon: cycle through the generic replacement images
				final int imageArrId = mImageReplacementCounter
						% FeedAdapter.getGenericImages().length;
				iconUrl = FeedAdapter.getGenericImages()[imageArrId];
				// The counter is shared by all items and advances on every call, so the same
				// iconless item can get a different image each time it is asked.
				mImageReplacementCounter++;
			}
			return iconUrl;
		}

		@Override
		public String getTitle() {
			return mFeedArticle.getTitle();
		}

		@Override
		public String getDescription() {
			return mFeedArticle.getDescription();
		}

		@Override
		public String getSourceId() {
			///  Returns the first url this notification started at,
			/// so different links within the notification will all have the same "source url"
			return !TextUtils.isEmpty(mReaderStartUrl)? mReaderStartUrl : mFeedArticle.getClickUrl();
		}

        @Override
        public String getTrackingPrefix() {
            // Stays null until requestData or setSourceForReporting assigns it.
            return mReportingSource;
        }
	}
}

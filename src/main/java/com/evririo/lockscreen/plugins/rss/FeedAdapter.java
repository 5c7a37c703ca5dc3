package com.evririo.lockscreen.plugins.rss;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.rss.engine.AdManager;
import com.evririo.lockscreen.plugins.rss.engine.BaseAd;
import com.evririo.lockscreen.plugins.rss.engine.Feed;
import com.evririo.lockscreen.plugins.rss.engine.Feed.FeedType;
import com.evririo.lockscreen.plugins.rss.engine.FeedArticleWrapper;
import com.evririo.lockscreen.plugins.rss.engine.LightWeightFeedArticle;
import com.evririo.lockscreen.plugins.rss.feedAbstract.FeedUpdater;
import com.evririo.lockscreen.plugins.rss.feedAbstract.RssFeed;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.sliderPlugin.AnimatedImageView;
import com.evririo.lockscreen.ui.utils.ViewUtils;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.Typefaces;
import com.evririo.lockscreen.utils.suspendMonetization.MonetizationAsset;
import com.evririo.start.server.recommender.model.AdConfiguration;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedAdapter extends BaseAdapter implements BaseAd.AdClickListener,
		AdManager.ItemsFetchedListener, FeedUpdater.FeedUpdateListener {

	public static interface FeedClickListener {
		void onFeedClick(Feed feed, int articlePosition);
	}

	public static interface LoadListener {
		public void onLoadFinished(boolean success, String message);
	}

	private class ImageTarget implements Target {
		ViewHolder holder;
		String url;

		ImageTarget(ViewHolder holder) {
			this.holder = holder;
			url = holder.feed.getImageUrl();
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			if (holder.feed.getImageUrl().equals(url)) {
				if (!holder.feed.isImageReplaced()
						&& ((float) imageHeight / bitmap.getHeight() >= 3.5 || (float) imageWidth
								/ bitmap.getWidth() >= 3.5)) {

					((LightWeightFeedArticle) holder.feed.getContent())
							.iconUrl(genericImages[genericImageIndex
									% genericImages.length]).setIsGenericImage(
									true);

					picasso.load(holder.feed.getImageUrl())
							.error(R.drawable.ic_launcher).noFade()
							.into(holder.createImageTarget());
					genericImageIndex++;
				} else {
					ViewUtils.setBitmapWithLoading(holder.image, bitmap);
				}
			}
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			if (holder.feed.getImageUrl().equals(url)) {
				if (!holder.feed.isImageReplaced()) {
					((LightWeightFeedArticle) holder.feed.getContent())
							.iconUrl(genericImages[genericImageIndex
									% genericImages.length]).setIsGenericImage(
									true);

					picasso.load(holder.feed.getImageUrl()).noFade()
							.error(R.drawable.ic_launcher)
							.into(holder.createImageTarget());
					genericImageIndex++;
				} else {
					holder.image.setImageDrawable(errorDrawable);
				}
			}
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
			if (holder.feed.getImageUrl().equals(url)) {
				ViewUtils.setBitmapWithLoading((ImageView) holder.image,
						(Bitmap) null);
			}

		}

	}

	private class ViewHolder implements View.OnClickListener {
		Feed feed;
		int position;
		View contentView;
		AnimatedImageView image;
		TextView description;
		TextView channelName;
		TextView updatedTime;
		TextView adMarker;
		ImageTarget imageTarget;

		ImageTarget createImageTarget() {
			imageTarget = new ImageTarget(this);
			return imageTarget;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rss_item_content:
				clickListener.onFeedClick(feed,
						getArticles().indexOf(feed.getContent()));
				break;

			case R.id.my_channel_rss_channel_name:
				if (!TextUtils.isEmpty(feed.getAdditionalInfoUrl())) {

					((AbstractRssPlugin) mPlugin).setRestoreState(true);
					LockerActivity.getCurrentActivity().openPlugin(
							mPlugin.getPluginId(), 0, true);

					Intent intent = new Intent(Application.getInstance(),
							com.brilerex.plugin.MainWebViewActivity.class);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(feed.getAdditionalInfoUrl()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					v.getContext().startActivity(intent);
				}
				break;
			}
		}
	}

	private static final String TAG = FeedAdapter.class.getCanonicalName();

	private static String[] genericImages;
	private int imageWidth;
	private int imageHeight;
	private Deque<LightWeightFeedArticle> pendingArticles;

	private List<Feed> mFeeds;

	private Picasso picasso;
	private FeedClickListener clickListener;
	private LoadListener loadListener;
	private FeedUpdater feedManager;
	private AdManager mAdHolder;

	private AdConfiguration mAdConfiguration;
	private int genericImageIndex;
	private Typefaces titleTypeface;
	private Typefaces sourceTypeface;
	private boolean loadPending;
	private ILockScreenPlugin mPlugin;

	public FeedAdapter(FeedClickListener listener, LoadListener loadListener,
			ILockScreenPlugin plugin) {
		super();
		genericImages = Application
				.getInstance()
				.getResources()
				.getStringArray(R.array.generic_rss_images);
		mFeeds = new ArrayList<Feed>();
		pendingArticles = new ArrayDeque<LightWeightFeedArticle>();
		this.clickListener = listener;
		this.loadListener = loadListener;
		feedManager = FeedUpdater.getInstance();
		feedManager.addListener(this);
		mAdHolder = AdManager.getInstance();
		picasso = BitmapResolver.getInstance().getPicasso();
		titleTypeface = Typefaces.WhitneyMedium;
		sourceTypeface = Typefaces.WhitneyLightItalic;
		imageHeight = Application.getInstance().getResources()
				.getDimensionPixelSize(R.dimen.my_channel_image_height);
		imageWidth = Application.getInstance().getResources()
				.getDimensionPixelSize(R.dimen.my_channel_image_width);
		mPlugin = plugin;

	}

	@Override
	public int getCount() {
		return mFeeds.size();
	}

	@Override
	public Object getItem(int pos) {
		return mFeeds.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mFeeds.get(position).getFeedType().ordinal();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result;
		if (convertView == null) {
			result = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.rss_feed_item, parent, false);
		} else {
			result = convertView;
		}

		ViewHolder holder = (ViewHolder) result.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.contentView = result.findViewById(R.id.rss_item_content);
			holder.image = (AnimatedImageView) result
					.findViewById(R.id.my_channel_rss_loading_image);
			holder.image
					.setSquareType(1);
			holder.description = (TextView) result
					.findViewById(R.id.my_channel_rss_description);
			holder.description.setTypeface(titleTypeface
					.getInstance(parent.getContext()));
			holder.channelName = (TextView) result
					.findViewById(R.id.my_channel_rss_channel_name);
			holder.channelName.setTypeface(sourceTypeface
					.getInstance(parent.getContext()));
			holder.updatedTime = (TextView) result
					.findViewById(R.id.my_channel_rss_updated_time);
			holder.updatedTime.setTypeface(sourceTypeface
					.getInstance(parent.getContext()));
			holder.adMarker = (TextView) result.findViewById(R.id.ad_marker);
			result.setTag(holder);
		}

		unbindAd(holder);
		holder.position = position;
		holder.feed = mFeeds.get(holder.position);
		bindView(holder);

		return result;
	}

	@Override
	public void onArticles(List<LightWeightFeedArticle> articles) {
		if (loadPending) {
			genericImageIndex = 0;
			pendingArticles.clear();
			pendingArticles.addAll(articles);

			if (articles.size() > 0) {
				loadMore();
			} else {
				loadListener.onLoadFinished(false, "No articles available");
			}
		}

		loadPending = false;

	}

	@Override
	public void error() {
		loadListener
				.onLoadFinished(false,
						"Error while downloading feeds.Server unavailable");

	}

	@Override
	public void onItemsFetched(Deque<BaseAd> items) {
		appendPage(items);

	}

	@Override
	public void onAdClicked(final BaseAd ad) {
		PluginsController.getDefaultInstance().getMyChannelPlugin()
				.setRestoreState(true);
		LockerActivity.getCurrentActivity().openPlugin(
				PluginsController.getDefaultInstance().getMyChannelPlugin()
						.getPluginId(), 0, true);
		GA
				.getInstance(Application.getInstance())
				.reportFeedClick(
						PluginsController.getDefaultInstance()
								.getMyChannelPlugin().getPluginId(),
						ad.getAdType().getValue(),
						ad.getTitle(), ad.getFeedType());
	}

	public void refreshFeeds(List<RssFeed> feeds) {
		loadPending = true;
		if (FeedUtils.isNetworkAvailable()) {
			mAdHolder.resetPoolIndexes();
			feedManager.loadFeeds(feeds);
		} else {
			loadListener.onLoadFinished(false, "No internet connection");
		}

	}

	public synchronized void loadMore() {
		boolean isRequestingAds = mAdHolder.isRequesting();
		if (!isRequestingAds && !pendingArticles.isEmpty()) {
			boolean isAdApproachEnabled = Application.getInstance()
					.getSuspendMonetization()
					.isMonetizationEnabled(MonetizationAsset.NATIVE_AD);
			if (!isAdApproachEnabled || !mAdHolder.isEnabled()
					|| !mPlugin.isNotificationEnabled()) {
				Logger.debug(TAG, "loadMore() - MonetizationAsset is NOT enabled!");
				// we do append feeds in any case
				appendPage(new ArrayDeque<BaseAd>());
			} else {
				requestAds();
			}
		}
	}

	private void requestAds() {
		int numberOfAds = AdManager.scaleByFrequency(8, mAdConfiguration);
		mAdHolder.requestAds(numberOfAds);
	}

	private void appendPage(final Deque<BaseAd> extraAds) {
		final List<Feed> pageFeeds = new ArrayList<Feed>();
		int lastItem;

		if (8 > pendingArticles.size()) {
			lastItem = getCount() + pendingArticles.size() + extraAds.size();
		} else {
			lastItem = getCount() + 8 + extraAds.size();
		}
		// find position where we have to insert an ad
		for (int i = getCount() + 1; i <= lastItem; i++) {
			if (pendingArticles.isEmpty()){
				break;
			}
			if (mAdHolder.isEnabled() && !extraAds.isEmpty()
					&& i % mAdConfiguration.getAdFrequency() == 0) {
				BaseAd a = extraAds.poll();
				pageFeeds.add(a);
				continue;
			}

			LightWeightFeedArticle feedArticle = pendingArticles.pop();
			pageFeeds.add(new FeedArticleWrapper(feedArticle));

		}
		// updating feed article stats
		ExecutorsController.INSTANCE.QUEUE_EXECUTOR
				.execute(new ArticleStatsTask(pageFeeds));
		appendFeeds(pageFeeds);
	}

	public void appendFeeds(List<Feed> feeds) {
		mFeeds.addAll(feeds);
		notifyDataSetChanged();
		loadListener.onLoadFinished(true, "");
	}

	private void bindView(final ViewHolder holder) {
		holder.contentView.setOnClickListener(holder);
		bindAdTracking(holder);
		String imageUrl = holder.feed.getImageUrl();
		if (TextUtils.isEmpty(imageUrl)) {
			loadImage(holder);
		} else {
			picasso.load(imageUrl).noFade()
					.error(R.drawable.ic_launcher).resize(imageWidth, imageHeight)
					.centerCrop().onlyScaleDown()
					.into(holder.createImageTarget());
		}
		holder.adMarker
				.setVisibility(holder.feed.getFeedType() == FeedType.AD ? View.VISIBLE
						: View.GONE);
		holder.description.setText(mFeeds.get(holder.position).getTitle());
		holder.channelName.setText(holder.feed.getSource());
		holder.updatedTime.setText(holder.feed.getDate());
	}

	private void unbindAd(final ViewHolder holder) {
		if (holder.feed != null && holder.feed.getFeedType() == FeedType.AD) {
			BaseAd ad = (BaseAd) holder.feed;
			ad.removeTrackingView();
			ad.setClickListener(null);
		}
	}

	private void bindAdTracking(final ViewHolder holder) {
		if (holder.feed != null && holder.feed.getFeedType() == FeedType.AD) {
			BaseAd ad = (BaseAd) holder.feed;
			ad.setTrackingView(holder.contentView);
			ad.setClickListener(this);
			holder.channelName.setOnClickListener(holder);
		}
	}

	private void loadImage(ViewHolder holder) {
		if (holder.feed.getFeedType() == FeedType.AD) {
			holder.image.setImageBitmap(null);
		} else {
			((LightWeightFeedArticle) holder.feed.getContent()).iconUrl(
					genericImages[genericImageIndex % genericImages.length])
					.setIsGenericImage(true);
			genericImageIndex++;
			picasso.load(holder.feed.getImageUrl())
					.noFade().error(R.drawable.ic_launcher)
					.into(holder.createImageTarget());
		}
	}

	public void clear() {
		mAdHolder.resetPoolIndexes();
		mFeeds.clear();

		if (Looper.myLooper() == Looper.getMainLooper()) {
			notifyDataSetChanged();
			return;
		}

		ExecutorsController.INSTANCE.UI_THREAD.post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	public void registerAdListener() {
		mAdHolder.addListener(this);
	}

	public void unregisterAdListener() {
		mAdHolder.removeListener(this);
	}
	
	public boolean isLoading() {
		return feedManager.isLoading() || mAdHolder.isRequesting();
	}
	
	public List<LightWeightFeedArticle> getArticles() {
		List<LightWeightFeedArticle> articles = new ArrayList<LightWeightFeedArticle>();
		for (Feed feed: mFeeds) {
			if (feed.getFeedType() == FeedType.ARTICLE) {
				articles.add((LightWeightFeedArticle)feed.getContent());
			}
		}
		articles.addAll(pendingArticles);
		return articles;
	}
	
	public FeedUpdater getFeedManager() {
		return feedManager;
	}

	public void setAdConfiguration(AdConfiguration adConfiguration) {
		mAdHolder.setAdConfiguration(adConfiguration);
		mAdConfiguration = adConfiguration;
	}
	
	public static String[] getGenericImages() {
		return genericImages;
	}
	
	private class ArticleStatsTask implements Runnable {
		private List<Feed> feeds;
		private Map<String, List<Feed>> feedsBySource;

		public ArticleStatsTask(List<Feed> extraFeeds) {
			feeds = extraFeeds;
			feedsBySource = new HashMap<String, List<Feed>>();
		}

		@Override
		public void run() {
			for (Feed feed : feeds) {
				String sourceKey;
				List<Feed> items;
				if (feed.getFeedType() == FeedType.ARTICLE) {
					sourceKey = feed.getSource();
					items = feedsBySource.get(feed.getSource());
				} else {
					sourceKey = ((BaseAd) feed).getAdType().getValue();
					items = feedsBySource.get(((BaseAd) feed).getAdType()
							.getValue());
				}
				items = orEmpty(items);
				items.add(feed);
				feedsBySource.put(sourceKey, items);
			}

			for (String source : feedsBySource.keySet()) {
				if (feedsBySource.get(source).size() > 0) {
					GA.getInstance(Application.getInstance())
							.reportFeedImpression(
									PluginsController.getDefaultInstance()
											.getMyChannelPlugin().getPluginId(),
									source, feedsBySource.get(source).size(),
									feedsBySource.get(source).get(0)
											.getFeedType());
				}
			}
			feedsBySource.clear();
			feedsBySource = null;
		}

		private List<Feed> orEmpty(List<Feed> list) {
			return list == null ? new ArrayList<Feed>() : list;
		}

	}

}

/*
 * Shows coupon deal feeds on the lock-screen slider, one screen per configured feed.
 * initializeFromSettings reads numbered settings entries, builds a CouponFeed for each, and
 * registers a CouponNotification under the next free screen index. update starts loading through a
 * FeedCallback, whose callbacks swap the screen's child provider and state and then notify the
 * host. The screens map is the shared state: the CompositeNotification is built from its values
 * view, and expired deals are pruned from it when a load finishes or a screen is shown.
 */
package com.evririo.lockscreen.plugins.coupon;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.ads.DealAd;
import com.evririo.lockscreen.customization.CustomizationManager;
import com.evririo.lockscreen.plugins.AbstractPlugin;
import com.evririo.lockscreen.plugins.CompositeNotification;
import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.INotification;
import com.evririo.lockscreen.plugins.PluginChildProvider;
import com.evririo.lockscreen.plugins.PluginPreferences;
import com.evririo.lockscreen.plugins.PluginViews;
import com.evririo.lockscreen.plugins.ValueHolder;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.statistics.TimeUtils;
import com.evririo.lockscreen.ui.child.AbstractAnimatedChild;
import com.evririo.lockscreen.ui.sliderPlugin.SliderPluginChild;
import com.evririo.lockscreen.ui.sliderPlugin.scroller.ListChild;
import com.evririo.lockscreen.ui.sliderPlugin.scroller.RefreshScroll;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CouponsPlugin extends AbstractPlugin {
	private static final String TAG = CouponsPlugin.class.getSimpleName();

	private static final int DEFAULT_COUPONS_LIST_SIZE = 3;
	private static final int DEFAULT_MIN_SYNC_TIME_MINUTES = 10;

	/**
	 * Time in milliseconds of the last impression report, shared by all screens so that reports
	 * are throttled through TimeUtils.isOlderThanOneSecond; it starts at zero, so the first shown
	 * screen reports.
	 */
	private long lastTime;

	/**
	 * Bound to one screen and handed to CouponNotification.startLoading, which drives it through
	 * onStarted, then onDealsLoaded or onError.
	 */
	final class FeedCallback {
		private final CouponNotification screen;

		public FeedCallback(CouponNotification screen) {
			this.screen = screen;
		}

		/**
		 * The refresh time is stamped before pruning, so a feed whose deals all expired still
		 * counts as freshly refreshed.
		 */
		public void onDealsLoaded(List<DealAd> deals) {
			assert deals != null;

			screen.getFeed().setLastRefreshTime(new Date());
			screen.getFeed().setDeals(deals);
			cleanupDisplayedFeed(screen);

			// Chosen after pruning, so a load that returns only expired deals ends in NO_DEALS
			// instead of OK.
			final State newState = screen.getFeed().getDeals().isEmpty() ? State.NO_DEALS : State.OK;
			// The provider re-reads the deal list each time a child is built, so later pruning
			// shows up in the next child.
			screen.setChildProvider(new PluginChildProvider() {
				@Override
				public AbstractAnimatedChild getAnimatedChild() {
					final List<DealAd> deals = screen.getFeed().getDeals();
					final AbstractAnimatedChild child;
                    if (!deals.isEmpty()) {
                        final ListChild listChild = new ListChild(getContext(), 0,
                                new RefreshScroll.OnRefreshListener() {
                            @Override
                            public void refresh() {
                                // Pull-to-refresh reloads with byUser true; update ignores it
                                // while this screen is already loading.
                                update(screen.getScreen(), true);
                            }
                        }, screen.getConnectionState(), ContextCompat.getColor(getContext(),
                                        R.color.slider_bkg_coupons));

                        child = listChild;
                        listChild.setAdapter(new CouponSliderAdapter(getContext(), deals, getContentBlockSize(),
						getPluginIndex(), screen.getFeed()));
					} else {
						// An empty list shows the no-coupons child wrapped with the screen's
						// connection state.
						child = wrapDefaultChild(new NoCouponsChild(getContext(), screen.getScreen(), CouponsPlugin.this),
								screen.getConnectionState(), getContext(), screen.getScreen());
					}
					return child;
				}
			});
			screen.updateState(newState);
			screen.getConnectionState().setValue(ConnectionState.OK);
			// Unlike onError and onStarted, success always notifies the host, even if the state
			// did not change.
			notifyOnFinish(screen.getScreen(), true);
		}

		public void onError(String message) {
			Logger.w(TAG, "Loading error: " + message);
			// ERROR is reported while networking is allowed, otherwise NO_NETWORK.
			screen.getConnectionState().setValue(
					ConnectionStateListener.getInstance().isNetworkAllowed()
							? ConnectionState.ERROR
							: ConnectionState.NO_NETWORK);
			// The failure time is recorded as the refresh time, so the last-update text and
			// refresh checks use it.
			screen.getFeed().setLastRefreshTime(new Date());

			// A screen already in OK keeps its previous deals and child; only its connection state
			// changes.
			if (screen.getState() != State.OK) {
				screen.setChildProvider(new PluginChildProvider() {
					@Override
					public AbstractAnimatedChild getAnimatedChild() {
						return wrapDefaultChild(new NoCouponsChild(CouponsPlugin.this.getContext(), screen.getScreen(),
								CouponsPlugin.this),
								screen.getConnectionState(), getContext(), screen.getScreen());
					}
				});
				if (screen.updateState(State.ERROR)) {
					notifyOnFinish(screen.getScreen(), true);
				}
			}
		}

		/**
		 * A screen that already shows deals keeps them during a reload; other screens get a
		 * loading placeholder.
		 */
		public void onStarted() {
			if (screen.getState() != State.OK) {
				screen.setChildProvider(new PluginChildProvider() {
					@Override
					public AbstractAnimatedChild getAnimatedChild() {
						return wrapDefaultChild(
								new SliderPluginChild(CouponsPlugin.this.getContext(), true),
								screen.getConnectionState(), getContext(), screen.getScreen());
					}
				});
				// The host is notified only when updateState reports true.
				if (screen.updateState(State.LOADING)) {
					notifyOnFinish(screen.getScreen(), true);
				}
			}
		}
	}

	/**
	 * Screen index => coupon screen
	 */
	private final Map<Integer, CouponNotification> screens = new ConcurrentHashMap<>();

	/**
	 * The same notification object is returned for every screen index.
	 */
	private final CompositeNotification notification = new CompositeNotification(screens.values());

	public CouponsPlugin(Context context) {
		super(context);
	}

	/**
	 * Moves the enable flag from the old package-derived key to the current key, then returns this
	 * for chaining.
	 */
	public ILockScreenPlugin migrate() {
		final String oldKey = getPluginEnabledKeyByPackageOld();
		final String newKey = getPluginEnabledKeyByPackage();
		PluginsController.replaceKeysNamesIfNeeded(getContext(), newKey, oldKey);
		return this;
	}

	@Override
	public AbstractAnimatedChild getChild(int screenIndex, LockerActivity.PluginViewType pluginViewType) {
		final AbstractAnimatedChild child;
		switch (pluginViewType) {
			case Slider:
				final CouponNotification screen = screens.get(screenIndex);
                // An index with no feed still gets a no-coupons placeholder with an OK connection
                // state; view types other than Slider get null.
                child = screen != null ? screen.getChild() :
                        wrapDefaultChild(new NoCouponsChild(getContext(), screenIndex, this),
						new ValueHolder<>(ConnectionState.OK), getContext(), screenIndex);
				break;
			default:
				child = null;
		}
		return child;
	}

	@Override
	public String getDescription() {
		return getContext().getString(R.string.coupons_plugin_description);
	}

	@Override
	public Drawable getIcon(BitmapResolver.BitmapCallback callback) {
		final String id = getContext().getString(R.string.drawable_settings_coupon_icon);
		return AppUtils.loadPreloadDrawableDefault(id);
	}

	@Override
	public String getName() {
		return getContext().getString(R.string.coupons_plugin_name);
	}

	@Override
	public INotification getNotification(int screenIndex) {
		return notification;
	}

	@Override
	public int getScreenCount(LockerActivity.PluginViewType pluginViewType) {
		final int count;
		switch (pluginViewType) {
			case Slider:
				// At least one screen is reported, so with no feeds index 0 is shown through the
				// placeholder from getChild.
				count = Math.max(1, screens.size());
				break;
			default:
				count = 0;
		}
		return count;
	}

	@Override
	public String getScreenDescription(int screenIndex) {
		final CouponNotification screen = screens.get(screenIndex);
		final String text;
		// With no feed at this index, the current time is given as the last update.
		if (screen == null) {
			text = PluginViews.getLastUpdateText(getContext(), System.currentTimeMillis());
		} else if (screen.getState() == State.NO_DEALS || screen.getState() == State.ERROR) {
			text = PluginViews.getLastUpdateText(getContext(),
					screen.getFeed().getLastRefreshTime().getTime());
		} else if(screen.getState() == State.LOADING) {
			// While loading, the text comes from the ListChild's empty child instead of the deal
			// count.
			text = ((ListChild)screen.getChild()).getEmptyChild().getStatusText();
		} else {
			final int dealsCount = screen.getFeed().getDeals().size();
			assert dealsCount > 0;
			// For example, 3 deals selects the plural form for 3 and inserts 3 into it.
			text = getContext().getResources().getQuantityString(R.plurals.coupons_plugin_proposal_text,
					dealsCount, dealsCount);
		}
		return text;
	}

	@Override
	public boolean isVisibleInSettingsByDefault() {
		return false;
	}

	@Override
	public String getScreenInfo(int screenIndex) {
		final String data;
		// if screen exist - information about feed will be displayed
		// if screen doesn't exist - information about plugin will be displayed
		final CouponNotification screen = screens.get(screenIndex);
		if (screen != null) {
			data = screen.getFeed().getPublisherName();
		} else {
			data = getName();
		}
		return data;
	}

	@Override
	public Intent getSettingsIntent() {
		return null;
	}

	@Override
	public boolean isAllowedByDefault() {
		return false;
	}

	@Override
	public void onScreenDisplayStatusChange(int screenIndex, boolean isDisplayed) {
		Logger.debug(TAG, String.format("onScreenDisplayStatusChange. screen=%s isDisplayed=%s", screenIndex, isDisplayed));
		super.onScreenDisplayStatusChange(screenIndex, isDisplayed);
		if (isDisplayed) {
			final CouponNotification screen = screens.get(screenIndex);
			if (screen != null) {
				// Showing a screen reloads it when pruning removed deals, or when the feed is
				// empty and CouponFeed reports that a refresh is due.
				if (cleanupDisplayedFeed(screen) || needToUpdateEmptyFeed(screen)) {
					update(screenIndex, false);
				}
				// Impressions are counted only for screens backed by a feed.
				if (TimeUtils.isOlderThanOneSecond(lastTime)) {
					lastTime = System.currentTimeMillis();
					final String pluginPackage = getPackageName();
					GA.getInstance(getContext()).reportPluginImpression(pluginPackage);
				}
			}
		}
	}

	@Override
	public void unlock(int screenIndex) {
		// nothing to do
	}

	@Override
	public void update(int screenIndex, boolean byUser) {
		// Does nothing while the plugin is disabled, for an unknown index, or while the screen is
		// already loading, so repeated calls never start parallel loads.
		if (isEnabled()) {
			Logger.debug(TAG, String.format("update. screen=%d isUserAction=%b", screenIndex, byUser));
			// Start loading for existing screens that are not loading yet
			final CouponNotification screen = screens.get(screenIndex);
			if (screen != null && !screen.isLoading()) {
				screen.startLoading(new FeedCallback(screen), getContext());
			}
		}
	}

	public void updateAll() {
		for (final int screenIndex : screens.keySet()) {
			update(screenIndex, false);
		}
	}

	/**
	 * Removes deals failing either expiry check from the feed's own list in place. An empty list
	 * forces NO_DEALS even when nothing was removed, and the host is notified and true returned
	 * only if removal changed the list. For example, 3 deals with 1 expired leave 2, notify, and
	 * return true.
	 */
	private boolean cleanupDisplayedFeed(CouponNotification screen) {
		Logger.debug(TAG, "cleanupDisplayedFeed. screen=" + screen.getScreen());

		final List<DealAd> deals = screen.getFeed().getDeals();
		final List<DealAd> obsoleteDeals = new ArrayList<>(deals.size());
		boolean changed = false;
		for (DealAd deal : deals) {
			if (deal.isValidityExpired() || deal.isExpired()) {
				Logger.debug(TAG, String.format("deal expired. deal=%s feed=%s", deal, screen));
				obsoleteDeals.add(deal);
				changed = true;
			}
		}
		// Keeps changed true only if removeAll really altered the list.
		changed &= deals.removeAll(obsoleteDeals);
		if (deals.isEmpty()) {
			screen.updateState(State.NO_DEALS);
		}
		if (changed) {
			notifyOnFinish(screen.getScreen(), true);
		}
		return changed;
	}

	private boolean needToUpdateEmptyFeed(CouponNotification screen) {
		final CouponFeed feed = screen.getFeed();
		return feed.getDeals().isEmpty() && feed.isRefreshNeeded();
	}

	@Override
	protected ConnectionState getLastConnectionState(int screenIndex) {
		final CouponNotification screen = screens.get(screenIndex);
		return screen != null ? screen.getConnectionState().getValue() : super.getLastConnectionState(screenIndex);
	}

	@Override
	public void initializeFromSettings() {
		super.initializeFromSettings();
		final PluginPreferences settings = CustomizationManager.getInstance(this.getContext());
		int i = 0;
		boolean thereAreMore;
		do {
			final int realIndex = i+1;
			String packageName = settings.getString("coupons_starter_name_" + realIndex, null);
			final String publisherId = settings.getString("coupons_publisher_id_" + realIndex, null);
			String url_server = settings.getString("coupons_server_url_" + realIndex, null);
			// An entry with a publisher id and URL but no starter name is treated as the coupon
			// package, which the next step maps to this plugin's id.
			if(packageName == null && publisherId != null && url_server != null) {
				// no starter name given: the feed belongs to the coupon plugin
				packageName = "com.evririo.lockscreen.plugins.coupon";
			}
			if("com.evririo.lockscreen.plugins.coupon".equals(packageName)) {
				// the coupon package name stands for this plugin
				packageName = getPluginId();
			}
			final Uri serverUrl;
			if(!TextUtils.isEmpty(url_server)) {
				serverUrl = Uri.parse(url_server);
			} else {
				serverUrl = null;
			}
			final boolean isValid = publisherId != null && serverUrl != null;

			thereAreMore = isValid;
			// Builds feeds for entries owned by this plugin and also for the ending invalid entry;
			// entries for other starters are skipped but still keep the loop going.
			if(getPluginId().equals(packageName) || !isValid) {
				// A missing publisher name falls back to the plugin name, and a missing list size
				// falls back to 3.
				final String publisherName = settings.getString("coupons_publisher_name_" + realIndex, getName());
				final String listMaxSize = settings.getString("coupons_list_max_size_" + realIndex, Integer.toString(DEFAULT_COUPONS_LIST_SIZE));

				final CouponFeed couponFeed = new CouponFeed(publisherId, publisherName, serverUrl,
						listMaxSize, DEFAULT_MIN_SYNC_TIME_MINUTES);

				Logger.debug(TAG, String.format("got new feed: screen=%d feed=%s isValid=%b", i, couponFeed,
								isValid));
				// New feeds take the next free index: with screens {0, 1} registered, the index is
				// 2.
				final int screenIndex = getIndex();
				// Nothing happens if an equal feed is already at that index or any screen already
				// uses the same publisher id, so running this again adds no duplicates.
				if (!screens.containsKey(screenIndex) || !couponFeed.equals(screens.get(screenIndex).getFeed())) {
					if (!containsFeed(couponFeed)) {
						if (isValid) {
								screens.put(screenIndex, new CouponNotification(couponFeed,
										screenIndex,
										new PluginChildProvider() {
									@Override
									public AbstractAnimatedChild getAnimatedChild() {
										return new NoCouponsChild(getContext(), screenIndex, CouponsPlugin.this);
									}
								}));
								// The placeholder is registered first, and the load then replaces
								// its child through FeedCallback.
								update(screenIndex, false);
						} else {
							// For an invalid entry, the screen at the computed index is dropped.
							screens.remove(screenIndex);
						}
					}
				}
			}
			i++;
		} while (thereAreMore);

		Logger.debug(TAG, "finished loadCouponFeeds. screenIndices=" + screens.keySet());
	}

	/**
	 * Feeds count as the same when their publisher ids match; name, URL and size are not compared.
	 */
	private boolean containsFeed(CouponFeed feed) {
		boolean contains = false;
		for (final Map.Entry<Integer, CouponNotification> entry : screens.entrySet())
			if (entry.getValue().getFeed().getPublisherId().equals(feed.getPublisherId())) {
				contains = true;
				break;
			}
		return contains;
	}

	private int getIndex() {
		return screens.size();
	}

	@Override
	public int getId() {
		return 0;
	}

	@Override
	public Drawable getDefaultSettingsIcon(){
		return AppUtils.loadPreloadDrawableDefault(
				getContext().getString(R.string.drawable_settings_coupon_icon));
	}

	@Override
	public Drawable getDefaultExpandedIcon(){
		return AppUtils.loadPreloadDrawableDefault(
				getContext().getString(R.string.drawable_icon_coupon_color));
	}

	@Override
	public Drawable getDefaultCollapsedIcon(){
		return AppUtils.loadPreloadDrawableDefault(
				getContext().getString(R.string.drawable_icon_coupon));
	}

	/**
	 * think twice  before using it!
	 */
	@Deprecated
	public String getPluginEnabledKeyByPackageOld() {
		// Package.toString() starts with "package ", so for a package without specification info
		// this yields "enable_package_com.evririo.lockscreen.plugins.coupon".
		return "enable_" + getClass().getPackage().toString().replace(" ", "_").toLowerCase();
	}
}

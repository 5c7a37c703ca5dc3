/*
 * Backs the expandable status-bar notification list. It keeps the ordered items, tracks them as
 * seen or unseen for the badge count, and places inline native ads at slots taken from the ad
 * configuration. On expand, old ad entries are removed, slots are recomputed, and scroll and
 * layout listeners schedule a debounced visibility check. That check requests an ad for each
 * planned slot whose row has scrolled into view, and each successful load takes the next free
 * slot, inserting both the ad entry and its view. On collapse the listeners are removed, unloaded
 * ads are cancelled and every ad entry is dropped; type 4 marks an ad throughout.
 */
package com.evririo.lockscreen.plugins.statusbarnotifications;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.ads.NativeAdStore;
import com.evririo.lockscreen.controller.MissedEventsController;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.suspendMonetization.MonetizationAsset;
import com.evririo.start.server.recommender.model.NativeAdsData;
import com.brilerex.plugin.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A list adapter for status bar notifications with inline native ads.
 */
final class NotificationListAdapter extends StatusBarNotificationAdapter implements NativeAdNotification.AdLoadListener {

    private static final String TAG = NotificationListAdapter.class.getName();

    private List<NotificationItem> notifications;
    private Set<NotificationItem> unseenItems;
    private Set<NotificationItem> seenItems;
    /**
     * Target indices in notifications for ads, in ascending order. onAdLoaded consumes them from
     * the front, in whatever order the loads finish.
     */
    private ArrayList<Integer> adPositions = new ArrayList<>();

    private NativeAdStore adsProvider;
    private NativeAdsData adsData;

	/**
	 * Ad requests still allowed during this expansion; it starts at the number of planned slots.
	 */
	private int remainingAdRequests;
	/**
	 * Lets only one onScreenDisplayed pass run at a time; an overlapping call returns without
	 * doing anything.
	 */
	private AtomicBoolean updatingAds = new AtomicBoolean (false);
	/**
	 * Y of the lowest row already scanned while visible; rows above it are skipped on later
	 * passes.
	 */
	private int lastAdY = 0;
	/**
	 * Screen height minus the toolbar height; a row counts as visible when its bottom, adjusted
	 * for scroll, lies above this value.
	 */
	private int maxVisibleY;

	private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
		public void onScrollChanged() {
			// Removing before posting collapses a burst of scroll events into a single check 200
			// ms after the last one.
			ExecutorsController.INSTANCE.UI_THREAD.removeCallbacks(adCheckTask);
			ExecutorsController.INSTANCE.UI_THREAD.postDelayed(adCheckTask, 200);
		}
	};

	private View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			if (v.isShown()) {
				// One-shot: once the container is shown, the listener removes itself and schedules
				// a check so ads are requested for the rows visible at first.
				getPlugin().getScrollViewContainer().removeOnLayoutChangeListener(this);
				ExecutorsController.INSTANCE.UI_THREAD.removeCallbacks(adCheckTask);
				ExecutorsController.INSTANCE.UI_THREAD.postDelayed(adCheckTask, 200);
			}
		}
	};

	private Runnable adCheckTask = new Runnable() {
		@Override
		public void run() {
			onScreenDisplayed();
		}
	};

	NotificationListAdapter(Context context, StatusBarNotificationPlugin plugin) {
		super(context, plugin);
		notifications = new ArrayList<NotificationItem>();
		unseenItems = new HashSet<NotificationItem>();
		seenItems = new HashSet<NotificationItem>();
		adsProvider = new NativeAdStore();
		Point dp = DisplayUtils.getScreenSize(context);
		int toolbarHeight = (int) context.getResources().getDimension(R.dimen.reader_navigation_bar_height);
		maxVisibleY = dp.y - toolbarHeight;
	}

	@Override
	public int getCount() {
		return notifications.size();
	}

	@Override
	public Object getItem(int position) {
		return notifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		NotificationItem notificationItem = notifications.get(i);
		View res = notificationItem.getView();
		// Ad entries are returned unchanged; only regular rows get margins, click settings and
		// swipe-to-dismiss.
		if (notificationItem.mType != 4) {
			// When full content is not allowed, every row whose type is not 0 has its text
			// replaced by a hidden-content string and its actions hidden.
			if (!isShowAllContent() && notificationItem.getType() != 0) {
				TextView text = (TextView) res.findViewById(R.id.big_text);
				if (text != null) {
					text.setText(R.string.contents_hidden);
				}
				hideChild(res, R.id.action_divider);
				hideChild(res, R.id.actions);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Converts 2dp to pixels; for example, density 3.0 gives a 6px margin on each side.
			int padding = (int) (2 * getContext().getResources().getDisplayMetrics().density);
			params.setMargins(padding, padding, padding, padding);
			res.setLayoutParams(params);
			res.setClickable(true);
			res.setLongClickable(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				res.setOnTouchListener(new SwipeDismissTouchListener(res, notificationItem, this));
			}
		}
		return res;
	}

	private void hideChild(View parent, int resId) {
		View child = parent.findViewById(resId);
		if (child != null) {
			child.setVisibility(View.GONE);
		}
	}

	public int getUnseenCount() {
		return unseenItems.size();
	}

	@Override
	public void trackDismissal() {
		super.trackDismissal();
		// Dismissing the whole list empties every collection and marks all missed events as read.
		seenItems.clear();
		unseenItems.clear();
		notifications.clear();
		MissedEventsController.markAllRead(getContext());
		notifyDataSetChanged();
	}

	@Override
	public boolean canDismiss(Object o) {
		return true;
	}

	@Override
	public void onDismiss(View view, Object o) {
		super.onDismiss(view, o);
		NotificationItem notification = (NotificationItem) o;
		// Removal uses equals, so for keyed items the entry with the same key is removed.
		notifications.remove(notification);
		unseenItems.remove(notification);
		seenItems.remove(notification);
		Runnable dismissAction = notification.getDismissAction();
		if (dismissAction != null) {
			dismissAction.run();
		}
	}

	@Override
	public void onCollapsed() {
		// Collapsing counts everything shown as seen, and the badge drops to 0.
		seenItems.addAll(unseenItems);
		unseenItems.clear();
		getPlugin().updateNotificationCount(0);
	}

	public void setNotifications(Collection<NotificationItem> newItems) {
		LayoutTransition layoutTransition = getPlugin().getNotificationsContainer().getLayoutTransition();
		// The TreeMap keeps old ad indices in ascending order, so reinserting them from the top
		// down restores the earlier layout.
		Map<Integer, NotificationItem> ads = new TreeMap<Integer, NotificationItem>();

		for (int i = 0; i < notifications.size(); i++) {
			if (notifications.get(i).mType == 4) {
				ads.put(i, notifications.get(i));
			}
		}

		notifications.clear();
		unseenItems.clear();
		// Only items that are still present keep their seen state; seen items that dropped out of
		// the list are forgotten.
		Set<NotificationItem> seenItems = new HashSet<NotificationItem>();
		for (NotificationItem item : newItems) {
			notifications.add(item);
			if (this.seenItems.contains(item)) {
				seenItems.add(item);
			} else {
				unseenItems.add(item);
			}
		}

		this.seenItems.clear();
		this.seenItems = seenItems;

		//sort by post time
		Collections.sort(notifications);

		// The settings entry is added after sorting, so it stays last and ends up below the other
		// items once ads are reinserted.
		if (!Application.getInstance().isDebuggable()) {
			//Add Item to enable Show All Notifications
			addSetAppNotificationsItem();
		}

		for (Map.Entry<Integer, NotificationItem> entry : ads.entrySet()) {
			// An ad whose old index is no longer below the list size is dropped. For example, ads
			// at 2 and 5 with 4 items: the ad at 2 is inserted (5 items), then 5 is not below 5,
			// so that ad is dropped.
			if (notifications.size() > entry.getKey()) {
				notifications.add(entry.getKey(), entry.getValue());
			}
		}

		notifyDataSetChanged();
		getPlugin().updateNotificationCount(getUnseenCount());

		getPlugin().getNotificationsContainer().setLayoutTransition(layoutTransition);
	}

	@Override
	public void onScreenDisplayed() {

		if (updatingAds.compareAndSet(false, true)) {
			if (adPositions.size() > 0
					&& remainingAdRequests > 0
					&& getPlugin().getScrollViewContainer().isShown()) {
				// Rows are the children of the scroll view's first child, and child index i is
				// matched against adPositions and notifications at the same index.
				LinearLayout parent = (LinearLayout) getPlugin().getScrollViewContainer().getChildAt(0);
				int scroll = getPlugin().getScrollViewContainer().getScrollY();
				for (int i = 0; i < parent.getChildCount(); i++) {
					View child = parent.getChildAt(i);
					// For example, with maxVisibleY 1800 and scroll 400, a row at y 2000 with
					// height 150 ends at 2150 - 400 = 1750, which is below 1800, so it counts as
					// visible.
					if ((int) child.getY() >= lastAdY
							&& ((int) child.getY() + child.getHeight() - scroll) < maxVisibleY) {
						lastAdY = (int) child.getY();
						// Only requests an ad here. Insertion happens in onAdLoaded, and a slot
						// already holding an ad gets no new request.
						if (adPositions.indexOf(i) >= 0 && remainingAdRequests > 0 && notifications.size() > i) {
							//check if item is ad
							if (notifications.get(i).mType != 4) {
								//create ad notification
								NativeAdNotification adNotification = new NativeAdNotification(getContext(), adsData);
								//set listener
								adNotification.setListener(this);
								//load ad
								adNotification.loadAd();
								Logger.debug(TAG, "mNativeAdRequestCounter: " + remainingAdRequests);
								remainingAdRequests--;
							}
						}
					}
				}
			}
			updatingAds.set(false);
		}
	}

	private void removeAdViews() {
		// Iterating from the end keeps the remaining indices valid while removing. Container child
		// i is removed along with entry i, which relies on the two lining up one to one.
		for (int i = notifications.size() - 1; i >= 0; i--) {
			if (notifications.get(i).mType == 4) {
				getPlugin().getNotificationsContainer().removeViewAt(i);
				notifications.remove(i);
			}
		}
	}

	private void computeAdPositions() {
		// Each ad placed shifts every later item down by one, so offset is added to later slots.
		adPositions.clear();
		//check if it can show ad
		if (canShowAsset(MonetizationAsset.INLINE_NATIVE_AD)) {
			adsData = adsProvider.getConfiguration(getPlugin().getPluginId());
			if (adsData != null && adsData.isEnabled()) {
				//get ad configuration
				int firstRepeat = adsData.getOffset();
				int adInterval = adsData.getRecurring();
				int itemsCount = notifications.size();

				// if the offset is beyond the notifications count, place a single ad at the top
				if (firstRepeat > 0 && firstRepeat >= itemsCount) {
					adPositions.add(0);
				} else {
					int offset = 0;
					for (int i = 0; i < itemsCount; i++) {
						// if Appearance set to particular number and it in range of notifications size
						if (firstRepeat >= 0 && i == firstRepeat || firstRepeat >= 0 && i == 1 && firstRepeat >= itemsCount) {
							adPositions.add(i + offset);
							offset += 1;
						} else if (i > firstRepeat && adInterval > 0 && (i - firstRepeat) % adInterval == 0) {
							adPositions.add(i + offset);
							offset += 1;
						}
					}
				}
				remainingAdRequests = adPositions.size();
				// Resetting lastAdY lets the visibility scan start again from the top for this
				// expansion.
				lastAdY = 0;
			}
		}
	}

	@Override
	public void onAdLoaded(NativeAdNotification item, int errorCode, boolean isLoadFailed) {
		// Failed loads are ignored, and their slot stays in adPositions.
		if (!isLoadFailed && adPositions.size() > 0) {
			synchronized (this) {
				// The ad takes the first remaining slot, whichever row triggered its request. If
				// the container is hidden or the list is too short, the slot is still used up and
				// the ad is not shown.
				int pos = adPositions.remove(0);
				if (getPlugin().getNotificationsContainer().isShown() && notifications.size() > pos) {
					notifications.add(pos, item);
					getPlugin().getNotificationsContainer().addView(item.getView(), pos);
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void addSetAppNotificationsItem() {
		// No settings row is added for an empty list or on versions before JELLY_BEAN_MR2.
		if (notifications.size() == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return;
		}
		NotificationItem.Builder settingsItemBuilder = new NotificationItem.Builder(getContext());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settingsItemBuilder.setIcon(getContext().getDrawable(R.drawable.icon_set_app_notifications));
		} else {
			settingsItemBuilder.setIcon(getContext().getResources().getDrawable(R.drawable.icon_set_app_notifications));
		}
		settingsItemBuilder.setTitle(getContext().getString(R.string.set_app_notifications_item_title));
		settingsItemBuilder.setType(2);
		settingsItemBuilder.setClickAction(new Runnable() {
			@Override
			public void run() {
				// set default settings to show all notifications
				SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
				// Reads the previous mode for the analytics report, then stores show-all as the
				// new mode.
				String prevState = defaultSharedPreferences.getString(getContext().getString(R.string.previous_notifcaitions_state_setting_key), getContext().getString(R.string.notifcation_settings_default_value));
				String currentState = getContext().getString(R.string.show_all_notifications_value);
				defaultSharedPreferences.edit().putString(getContext().getString(R.string.notifcaitions_state_setting_key), currentState).apply();

				// If notification-listener access is already enabled, the mode is applied at once;
				// otherwise the system settings screen is opened.
				if (StatusBarHelper.isNotificationListenerEnabled(getContext())) {
					String settingValue = getContext().getString(R.string.show_all_notifications_value);
					getPlugin().setNotificationState(settingValue);
				} else {
					openNotificationSettings();
				}
				GA.getInstance (getContext()).reportSettingChange("Set Notifications Mode", "Android Notification Settings", prevState, currentState, "");
			}
		});

		notifications.add(settingsItemBuilder.build());
	}

	private void openNotificationSettings() {
		final String ACTION = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
		Intent intent = new Intent();
		intent.setAction(ACTION);
		LockerActivity.getCurrentActivity().startActivity(intent);
		Runnable startActivityTask = new Runnable() {
			@Override
			public void run() {
				Intent transparentActivity = new Intent(getContext(), TransparentActivity.class);
				transparentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().getApplicationContext().startActivity(transparentActivity);
			}
		};
		// TransparentActivity starts 500 ms after the settings screen, as a new task from the
		// application context.
		ExecutorsController.INSTANCE.UI_THREAD.postDelayed(startActivityTask, 500);
	}

	@Override
	public void onExpanded() {
		// Ads are removed before slots are computed, so the slots are based only on the real
		// notification count.
		removeAdViews();
		computeAdPositions();
		//add scroll listener
		getPlugin().getScrollViewContainer().addOnLayoutChangeListener(layoutListener);
		getPlugin().getScrollViewContainer().getViewTreeObserver().addOnScrollChangedListener(scrollListener);
		// Scrolling to the top matches lastAdY being reset to 0, so the scan starts from the first
		// row.
		getPlugin().getScrollViewContainer().smoothScrollTo(0, 0);

	}

	@Override
	public void onCollapseFinished() {
		getPlugin().getScrollViewContainer().removeOnLayoutChangeListener(layoutListener);
		//remove scroll listener
		getPlugin().getScrollViewContainer().getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
		//remove all not loaded ads
		for (int i = 0; i < notifications.size(); i++) {
			if (notifications.get(i).mType == 4){
				NativeAdNotification item = (NativeAdNotification)notifications.get(i);
				// Unloaded ads are cancelled through destroyAd; loaded ads are only removed from
				// the list by removeAdViews.
				if (!item.isLoaded()){
					item.destroyAd();
				}
			}
		}
		removeAdViews();
	}

}

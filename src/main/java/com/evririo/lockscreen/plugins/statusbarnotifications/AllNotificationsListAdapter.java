/*
 * Shows the device's status-bar notifications in the lock-screen plugin and places native ad rows
 * between them. The adapter binds to NotificationService and hands it a main-looper Handler.
 * Messages for add, remove, ranking update, initial load and clear-all arrive as codes in
 * handleMessage. Each change updates the sorted mItems list and the plugin's notifications
 * container together, so child i of the container matches mItems entry i, and mLock guards both.
 * On expand, ad slots are computed; scroll and layout listeners then request ads as slots come
 * into view, and onAdLoaded inserts them; collapse removes them again.
 */
package com.evririo.lockscreen.plugins.statusbarnotifications;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.ads.NativeAdStore;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.Performance;
import com.evririo.lockscreen.utils.suspendMonetization.MonetizationAsset;
import com.evririo.start.server.recommender.model.NativeAdsData;
import com.brilerex.plugin.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Not SDK-safe class. Should be used only in Lollipop and above.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class AllNotificationsListAdapter extends StatusBarNotificationAdapter implements Handler.Callback, NativeAdViewItem.ViewAdLoadListener {
	private static final String TAG = AllNotificationsListAdapter.class.getSimpleName();
	/**
	 * Runs on the main looper. NotificationService sends its message codes here once
	 * onServiceConnected passes it over with setHandler.
	 */
	private Handler mHandler;

	/**
	 * Set to true only in onServiceConnected with a LocalBinder, and back to false on unbind or
	 * disconnect; handleMessage drops every message while it is false.
	 */
	protected boolean serviceBound;
	protected NotificationService notificationService;
	/**
	 * Lets message 5 load the active notifications once. It is set only after
	 * getActiveNotifications returns without throwing.
	 */
	private boolean activeNotificationsLoaded = false;

	/**
	 * The ordered model behind the container: notification wrappers plus NativeAdViewItem rows.
	 * Index i is expected to match container child i.
	 */
	private ArrayList<NotificationWrapper> mItems = new ArrayList<>(10);
    /**
     * Visible (last) notifications shown in statusbar
     */
	private Set<NotificationWrapper> visibleNotifications = new HashSet<>();
	/**
	 * Guards mItems together with container edits. sortItems locks the adapter instance instead,
	 * which is a separate monitor.
	 */
	private final Object mLock = new Object();

	private NativeAdStore adsManager;

	/**
	 * Chosen once in the constructor and used by every sortItems call.
	 */
	private Comparator<NotificationWrapper> comparator;
	/**
	 * Number of ad loads still allowed; set to the slot count in computeAdPositions and lowered by
	 * one per load request.
	 */
	private int nativeAdCounter;
	/**
	 * Ad configuration read in computeAdPositions and passed to each new NativeAdViewItem.
	 */
	private NativeAdsData nativeAdsData;
	/**
	 * Container indices reserved for ads, in ascending order; onAdLoaded takes them from the
	 * front.
	 */
	private ArrayList<Integer> nativeAdPositions = new ArrayList<>();

	/**
	 * Ensures only one onScreenDisplayed pass runs at a time; a call made during a pass returns at
	 * once.
	 */
	private AtomicBoolean scrollCheckInProgress = new AtomicBoolean(false);
	/**
	 * Top y of the last child counted as visible; children above it are skipped.
	 * computeAdPositions resets it to 0.
	 */
	private int lastVisibleTop = 0;
	/**
	 * Display height minus the navigation bar dimension, e.g. 1920 - 144 = 1776; a child is inside
	 * the viewport if its bottom minus the scroll offset is below this.
	 */
	private int viewportHeight;

	/**
	 * The Handler has to exist before setConnected(true), because binding starts here
	 * (serviceBound begins false) and onServiceConnected hands mHandler to the service.
	 */
	AllNotificationsListAdapter(Context context, StatusBarNotificationPlugin plugin){
		super(context, plugin);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			comparator = new RankingComparator();
		}
		else {
			comparator = new ItemComparator();
		}

		mHandler = new Handler(Looper.getMainLooper(), this);
		setConnected(true);

		adsManager = new NativeAdStore();

		viewportHeight = DisplayUtils.getDisplaySize(context).y - (int) context.getResources().getDimension(R.dimen.reader_navigation_bar_height);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		NotificationWrapper item = mItems.get(position);

		if (item instanceof NativeAdViewItem) {
			v = ((NativeAdViewItem) item).getView();
		} else {
			final NotificationFrameLayout layout = (NotificationFrameLayout) LayoutInflater.from(getContext()).inflate(
					R.layout.sb_notification_item, parent, false);
			v = layout;

			layout.setTag(item.getStatusBarNotification());
			layout.setClickable(true);
			layout.setLongClickable(false);
			layout.setSwipeDismissTouchListener(new SwipeDismissTouchListener(layout, item, this));
			layout.setCustomScrollView(getPlugin().getScrollViewContainer());

			boolean expandable;
			// Only the first row starts expanded, and only in the expandable cases below.
			boolean showExpanded = position == 0;
			boolean anonymous;

			// Three outcomes. With show-all-content, or a public version marked VISIBILITY_PUBLIC,
			// the row can expand. Otherwise a public notification is shown collapsed. Any other
			// notification becomes anonymous: its text is replaced and its detail views are
			// hidden.
			if (isShowAllContent()) {
				expandable = true;
				anonymous = false;
				item.getNotification();

			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
					&& item.getNotification().publicVersion != null
					&& item.getNotification().visibility == Notification.VISIBILITY_PUBLIC) {
				expandable = true;
				anonymous = false;
				Notification publicVersion = item.getNotification().publicVersion;
			} else {
				final Notification notification = item.getNotification();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
						&& notification.visibility == Notification.VISIBILITY_PUBLIC) {
					expandable = false;
					anonymous = false;
					showExpanded = false;
				} else {
					expandable = false;
					anonymous = true;
					showExpanded = false;
				}
			}

			layout.setNotification(item, showExpanded);
			layout.setExpandAllowed(expandable);
			com.handmark.pulltorefresh.library.internal.ViewCompat.setBackground(v, StatusBarHelper.createPressedBackground(getContext(), layout));
			layout.setOnClickListener(this);

			if (anonymous) {
				// The looked-up ids belong to the "android" package, so system resources are used;
				// getIdentifier returns 0 when a name is missing, findViewById then gives null,
				// and the null checks skip it.
				Resources resources = Resources.getSystem();

				// Set text
				TextView tv = (TextView) layout.findViewById(resources.getIdentifier("text", "id", "android"));
				if (tv != null) {
					tv.setText(getContext().getString(R.string.contents_hidden));
				}

				// If the package is no longer installed, the title is left as the notification set
				// it.
				try {
					PackageManager pm = getContext().getPackageManager();
					ApplicationInfo ai = pm.getApplicationInfo(item.getStatusBarNotification().getPackageName(), 0);

					tv = (TextView) layout.findViewById(resources.getIdentifier("title", "id", "android"));
					if (tv != null) {
						tv.setText(pm.getApplicationLabel(ai));
					}
				} catch (PackageManager.NameNotFoundException e) {
					// Nothing
				}

				hideSystemView(layout, resources, "right_icon");
				hideSystemView(layout, resources, "text2");
				hideSystemView(layout, resources, "profile_badge_line2");
				hideSystemView(layout, resources, "progress");
			}
		}
		return v;
	}

	/**
	 * Looks a framework view id up by name inside the row and sets it to GONE; rows that lack the
	 * view are left unchanged.
	 */
	public void hideSystemView(NotificationFrameLayout layout, Resources resources, String res) {
		View view = layout.findViewById(resources.getIdentifier(res, "id", "android"));
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	@UiThread
	private void addNotification(StatusBarNotification notification) {
		synchronized (mLock) {
			final NotificationWrapper item = NotificationWrapper.fromStatusBarNotification(getContext(), notification);
			if (item == null || item.isGroupChild()) {
				return;
			}

			int index = mItems.indexOf(item);
			if (index >= 0) {
				mItems.set(index, item);
			} else {
				mItems.add(item);
			}

			visibleNotifications.add(item);

			sortItems();

			// Read again because sorting can move the item away from where set or add placed it.
			index = mItems.indexOf(item);

			ViewGroup container = getPlugin().getNotificationsContainer();
			int child = findNotificationIndex(item);

			LayoutTransition transition = container.getLayoutTransition();
			// When the old view sits exactly at the new index, the transition is turned off so the
			// swap does not animate; it is put back after the insert only when child equals
			// insertPosition.
			if (child == index && transition != null && !transition.isRunning()) {
				// If this is a self-replace, don't animate, its confusing.
				container.setLayoutTransition(null);
			}

			if (child != -1) {
				container.removeViewAt(child);
			}

			int insertPosition;
			// Clamped because the container can have fewer children than mItems, e.g. index 5 with
			// 3 children inserts at 3.
			if (index <= container.getChildCount()) {
				insertPosition = index;
			} else {
				insertPosition = container.getChildCount();
			}

			// If building or adding the view throws, the error is logged and the item stays in
			// mItems without a view.
			try {
				final View view = getView(index, null, container);
				container.addView(view, insertPosition);

				if (child == insertPosition) {
					// Restore the animation after a self-replace.
					container.setLayoutTransition(transition);
				}
			} catch (Exception e) {
				Logger.i(TAG, "performAddNotification", e);
			}
		}
	}

	@UiThread
	private synchronized void sortItems() {
		final Performance.Trace trace = Performance.Trace.getNull();
		Collections.sort(mItems, comparator);
		trace.done();
	}

	/**
	 * Builds a wrapper from the raw notification only to match equal items. If nothing in mItems
	 * matches, the view is left alone as well.
	 */
	private void removeNotification(StatusBarNotification notification) {
		Logger.debugFormat(TAG, "remove: sbn=%s items=%s", notification, mItems);

		NotificationWrapper item = new NotificationWrapper(notification);
		if (mItems.remove(item)) {
            visibleNotifications.remove(item);

			synchronized (mLock) {
                int index = findNotificationIndex(item);
				if (index != -1) {
					getPlugin().getNotificationsContainer().removeViewAt(index);
				}
			}
		}
	}

	/**
	 * Linear scan over container children; only NotificationFrameLayout rows are compared, so ad
	 * rows never match. Returns -1 when no row is equal.
	 */
	private int findNotificationIndex(NotificationWrapper needleNotification) {
		ViewGroup container = getPlugin().getNotificationsContainer();

		for (int i = 0; i < container.getChildCount(); ++i) {
			View child = container.getChildAt(i);
			if (child instanceof NotificationFrameLayout) {
				NotificationWrapper candidate = ((NotificationFrameLayout) child).getNotificationWrapper();
				if (candidate.equals(needleNotification)) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Turns the layout transition off while removing clearable rows and restores the same
	 * transition afterwards.
	 */
	void removeClearableViews() {
		ViewGroup container = getPlugin().getNotificationsContainer();

		LayoutTransition transition = container.getLayoutTransition();
		container.setLayoutTransition(null);

		for (int i = 0; i < container.getChildCount(); ++i) {
			View view = container.getChildAt(i);
			if (view instanceof NotificationFrameLayout) {
				NotificationWrapper item = ((NotificationFrameLayout) view).getNotificationWrapper();
				if (canDismiss(item)) {
					removeNotification(item.getStatusBarNotification());
				}
			}
		}

		container.setLayoutTransition(transition);
	}

    /**
     * Rebuilds the item list from the given notifications, keeping native ad items at their positions.
     */
	@UiThread
	private void refreshNotifications(@Nullable StatusBarNotification[] notifications) {
		synchronized (mLock) {
			Map<Integer, NotificationWrapper> ads = new TreeMap<>();
			for (int i = 0; i < mItems.size(); i++) {
				if (mItems.get(i) instanceof NativeAdViewItem) {
					ads.put(i, mItems.get(i));
				}
			}

			mItems.clear();
			visibleNotifications.clear();
			if (notifications != null) {
				for (StatusBarNotification sbn : notifications) {
					final NotificationWrapper item = NotificationWrapper.fromStatusBarNotification(getContext(), sbn);
					if (item != null && !item.isGroupChild()) {
						mItems.add(item);
						visibleNotifications.add(item);
					}
				}
			}

			sortItems();
			for (Map.Entry<Integer, NotificationWrapper> entry : ads.entrySet()) {
				if (mItems.size() > entry.getKey()) {
					mItems.add(entry.getKey(), entry.getValue());
				}
			}

			// Unlike the add and remove paths, the rebuild only notifies observers and does not
			// touch the container's child views.
			notifyDataSetChanged();
		}
	}

	@Override
	public boolean canDismiss(Object item) {
		if (item instanceof NotificationWrapper) {
			return ((NotificationWrapper) item).getStatusBarNotification().isClearable();
		}

		if (item instanceof NotificationFrameLayout) {
			return ((NotificationFrameLayout) item).getNotificationWrapper().getStatusBarNotification().isClearable();
		}

		return false;
	}

	@Override
	public void onDismiss(View view, Object token) {
		// Removes the row locally first, then asks the service to cancel; by key on Lollipop and
		// later, by package, tag and id otherwise.
		super.onDismiss(view, token);

		NotificationWrapper item = (NotificationWrapper) token;
		StatusBarNotification sbn = item.getStatusBarNotification();
		removeNotification(sbn);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			notificationService.cancelNotification(sbn.getKey());
		} else {
			notificationService.cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever the list is re-sorted or an ad is inserted.
		return position;
	}

	@Override
	public void onClick(View v) {
		final StatusBarNotification sbn = (StatusBarNotification) v.getTag();
		final Notification notif = sbn.getNotification();

		try {
			if (notif.contentIntent != null) {
				notif.contentIntent.send(getContext(), 0, new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		} catch (PendingIntent.CanceledException e) {
			Logger.w(TAG, e.getMessage() != null ? e.getMessage() : "");
		}

		// Only notifications flagged auto-cancel are cancelled after a click; others stay posted.
		// The impression is reported in either case.
		if ((notif.flags & Notification.FLAG_AUTO_CANCEL) == Notification.FLAG_AUTO_CANCEL) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				notificationService.cancelNotification(sbn.getKey());
			} else {
				notificationService.cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
			}
		}

		GA.getInstance(getContext()).reportPluginImpressionWithSource(
				getPlugin().getPluginId(), "Via App");
	}

	public int getNotificationCount() {
		return visibleNotifications.size();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (serviceBound) {
			switch (msg.what) {
			case 0: // add
				addNotification((StatusBarNotification) msg.obj);
				break;

			case 1: // remove
				removeNotification((StatusBarNotification) msg.obj);
				break;

			case 6: // clear all
				notificationService.cancelAllNotifications();
				break;

			case 5: // initial load
				// If getActiveNotifications throws, the flag stays false and a later code 5 tries
				// again. A null result sets the flag without any refresh.
				if (!activeNotificationsLoaded) {
					try {
						StatusBarNotification[] notifications;
						notifications = notificationService.getActiveNotifications();
						if (notifications != null) {
							refreshNotifications(notifications);
						}
						activeNotificationsLoaded = true;
					} catch (Exception e) {
						// ignore
					}
				}
				break;

			case 3: // ranking update
				// reorderViews re-sorts through the comparator, which reads the service's current
				// ranking itself.
				reorderViews((NotificationListenerService.RankingMap) msg.obj);
				break;
			}

			getPlugin().updateNotificationCount(getNotificationCount());
		}

		return true;
	}

	@Override
	public void trackDismissal() {
		super.trackDismissal();
		removeClearableViews();

		// Ask the service to cancel all notifications.
		mHandler.sendEmptyMessage(6);
	}

	@Override
	public void onCollapsed() {
		visibleNotifications.clear();
		getPlugin().updateNotificationCount(0);
	}

	@UiThread
	private void reorderViews(NotificationListenerService.RankingMap rankingMap) {
		sortItems();

		synchronized (mLock) {
			ViewGroup container = getPlugin().getNotificationsContainer();
			for (int i = container.getChildCount() - 1; i >= 0; --i) {
				View view = container.getChildAt(i);
				if (view instanceof NotificationFrameLayout) {
					NotificationWrapper item = ((NotificationFrameLayout) view).getNotificationWrapper();
					int newIndex = mItems.indexOf(item);
					if (newIndex != i) {
						container.removeViewAt(i);
						container.addView(view, newIndex);

						if (newIndex < i) {
							++i;
						}
					}
				}
			}
		}
	}

	/**
	 * Compares against serviceBound, which turns true only later in onServiceConnected, and
	 * returns whether a bind or unbind was started.
	 */
	public boolean setConnected(boolean connected) {
		boolean connectionStateChanged = serviceBound != connected;

		if (connectionStateChanged) {
			bindOrUnbindService(connected);
		}

		return connectionStateChanged;
	}

	private void bindOrUnbindService(boolean connected) {
		// If the listener permission is not enabled nothing is bound and serviceBound stays false.
		// Using the application context keeps bindService and unbindService on the same context.
		if (connected && StatusBarHelper.isNotificationListenerEnabled(getContext())) {
			final Intent intent = new Intent(getContext(), NotificationService.class).setAction(
					getContext().getString(R.string.action_bind));
			getContext().getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
		else if (!connected) {
			// The handler is detached so the service stops sending messages here.
			// refreshNotifications(null) then empties the list; with zero items no ad index
			// qualifies, so ads are dropped too.
			if (serviceBound) {
				getContext().getApplicationContext().unbindService(mConnection);
				notificationService.setHandler(null);
				serviceBound = false;
			}

			refreshNotifications(null); // Clear the notifications list
		}
	}

	@Override
	public void onExpanded() {
		removeAdItems();
		computeAdPositions();
		getPlugin().getScrollViewContainer().addOnLayoutChangeListener(layoutChangeListener);
		getPlugin().getScrollViewContainer().getViewTreeObserver().addOnScrollChangedListener(scrollListener);

		getPlugin().getScrollViewContainer().smoothScrollTo(0, 0);
	}

	@Override
	public void onCollapseFinished() {
		NotificationManager notifyMgr = (NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notifyMgr.cancel(R.id.todays_app_status_bar_notification_id);
		getPlugin().getScrollViewContainer().removeOnLayoutChangeListener(layoutChangeListener);
		getPlugin().getScrollViewContainer().getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i) instanceof NativeAdViewItem) {
				NativeAdViewItem item = (NativeAdViewItem) mItems.get(i);
				if (!item.isLoaded()) {
					item.destroyAd();
				}
			}
		}
		removeAdItems();
	}

	@Override
	public void onScreenDisplayed() {
		// A child counts if its top is at or below lastVisibleTop and it ends inside the viewport.
		// Example: scroll 300, y 1500, height 200: 1500 + 200 - 300 = 1400 < 1776, so it counts.
		// When its index is a reserved slot whose item is not already an ad, an ad load starts and
		// onAdLoaded inserts it later.
		if (scrollCheckInProgress.compareAndSet(false, true)) {
			if (nativeAdPositions.size() > 0 && nativeAdCounter > 0 && getPlugin().getScrollViewContainer().isShown()) {
				// Children are read from the scroll view's first child, cast to LinearLayout, not
				// from the notifications container.
				LinearLayout container = (LinearLayout) getPlugin().getScrollViewContainer().getChildAt(0);
				NativeAdViewItem adItem;
				View childView;
				int scrolled = getPlugin().getScrollViewContainer().getScrollY();
				for (int i = 0; i < container.getChildCount(); i++) {
					childView = container.getChildAt(i);
					// check if the item hasn't been passed AND it inside of viewport
					if ((int) childView.getY() >= lastVisibleTop &&
							(int) childView.getY() + childView.getHeight() - scrolled < viewportHeight
							) {
						lastVisibleTop = (int) childView.getY();
						if (nativeAdPositions.indexOf(i) >= 0 && nativeAdCounter >= 0 && mItems.size() > i && !(mItems.get(i) instanceof NativeAdViewItem)) {
							adItem = new NativeAdViewItem(getContext(), nativeAdsData);
							adItem.setListener(this);
							adItem.loadAd();
							Logger.d(TAG, "mNativeAdRequestCounter: " + nativeAdCounter);
							nativeAdCounter--;
						}
					}
				}
			}
			scrollCheckInProgress.set(false);
		}
	}

	/**
	 * Slots are shifted by the ads placed before them. Example: offset 2, recurring 3, eight
	 * items: i=2 adds 2, i=5 adds 5+1=6, giving [2,6]. A positive offset at or past the list size,
	 * e.g. 10 with 4 items, gives only [0]. If the configuration is null or disabled, the list
	 * stays empty, so onScreenDisplayed does nothing.
	 */
	private void computeAdPositions() {
		nativeAdPositions.clear();
		// if we need to check subscription, first of all, ask Monetization Adapter
		// if current asset should be shown at all?
		if (canShowAsset(MonetizationAsset.INLINE_NATIVE_AD)) {
			nativeAdsData = adsManager.getConfiguration(getPlugin().getPluginId());
			if (nativeAdsData != null && nativeAdsData.isEnabled()) {
				int adOffset = nativeAdsData.getOffset();
				int adRecurring = nativeAdsData.getRecurring();
				int pos = 0;
				int adEntries = 0;
				if (adOffset > 0 && adOffset >= mItems.size()) {
					nativeAdPositions.add(0);
				} else {
					for (int i = 0; i < mItems.size(); i++) {
						pos = i;
						if (adOffset >= 0 && i == adOffset || (adOffset >= 0 && i == 1 && adOffset > mItems.size() - 1)) {
							nativeAdPositions.add(pos + adEntries);
							adEntries++;
						} else if (i > adOffset && adRecurring > 0 && (i - adOffset) % adRecurring == 0) {
							nativeAdPositions.add(pos + adEntries);
							adEntries++;
						}
					}
				}
				nativeAdCounter = nativeAdPositions.size();
				lastVisibleTop = 0;
			}
		}
	}

	/**
	 * Walks backwards so removals do not shift indices still to be visited; the same index is used
	 * for the container child and the list entry.
	 */
	private void removeAdItems() {
		synchronized (mLock) {
			for (int i = mItems.size() - 1; i >= 0; i--) {
				if (mItems.get(i) instanceof NativeAdViewItem) {
					getPlugin().getNotificationsContainer().removeViewAt(i);
					mItems.remove(i);
				}
			}
		}
	}

	@Override
	public void onAdLoaded(NativeAdViewItem item, int exception, boolean failed) {
		if (!failed && nativeAdPositions.size() > 0) {
			synchronized (mLock) {
				int position = nativeAdPositions.remove(0);
				if (getPlugin().getNotificationsContainer().isShown() && mItems.size() > position) {
					mItems.add(position, item);
					getPlugin().getNotificationsContainer().addView(item.getView(), position);
				}
			}
		}
	}

	/**
	 * Higher priority first, with ongoing notifications of priority 0 or more raised by 2. Ties go
	 * to the newer post time. Example: an ongoing priority-0 notification scores 2 and sorts above
	 * a priority-1 one. Ads compare equal to everything.
	 */
	private class ItemComparator implements Comparator<NotificationWrapper> {
		@Override
		public int compare(NotificationWrapper lhs, NotificationWrapper rhs) {
			return compareItems(lhs, rhs);
		}

		public int compareItems(NotificationWrapper lhs, NotificationWrapper rhs) {
			if (lhs instanceof NativeAdViewItem || rhs instanceof NativeAdViewItem) {
				return 0;
			}

			int leftPriority = lhs.getNotification().priority;
			int rightPriority = rhs.getNotification().priority;
			// Ongoing notifications with non-negative priority get a boost.
			if ((rhs.getNotification().flags & Notification.FLAG_ONGOING_EVENT) == Notification.FLAG_ONGOING_EVENT && rightPriority >= 0) {
				rightPriority += 2;
			}
			if ((lhs.getNotification().flags & Notification.FLAG_ONGOING_EVENT) == Notification.FLAG_ONGOING_EVENT && leftPriority >= 0) {
				leftPriority += 2;
			}

			if (leftPriority > rightPriority) {
				// leftItem has a higher priority.
				return -1;
			} else if (leftPriority == rightPriority) {
				long lhsWhen = lhs.getStatusBarNotification().getPostTime();
				long rhsWhen = rhs.getStatusBarNotification().getPostTime();
				if (lhsWhen > rhsWhen) {
					// leftItem is newer.
					return -1;
				} else if (lhsWhen == rhsWhen) {
					return 0;
				} else {
					// rightItem is newer.
					return 1;
				}
			} else {
				// rightItem has a higher priority.
				return 1;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private class RankingComparator implements Comparator<NotificationWrapper> {
		private NotificationListenerService.Ranking ranking = new NotificationListenerService.Ranking();
		private NotificationListenerService.Ranking otherRanking = new NotificationListenerService.Ranking();

		@Override
		public int compare(NotificationWrapper lhs, NotificationWrapper rhs) {
			return compareItems(lhs, rhs);
		}

		public int compareItems(NotificationWrapper lhs, NotificationWrapper rhs) {
			if (notificationService == null || lhs instanceof NativeAdViewItem || rhs instanceof NativeAdViewItem) {
				return 0;
			}

			boolean leftIsMediaSession = lhs.isMediaSession();
			boolean rightIsMediaSession = rhs.isMediaSession();
			if (leftIsMediaSession != rightIsMediaSession) {
				// The media session item always appears at the top of the list.
				return leftIsMediaSession ? -1 : 1;
			}

			NotificationListenerService.RankingMap rankingMap = notificationService.getCurrentRanking();

			StatusBarNotification leftSBS = lhs.getStatusBarNotification();
			StatusBarNotification rightSBS = rhs.getStatusBarNotification();

			// Puts max-priority system notifications at the top.
			final boolean leftOngoingPersistent = leftSBS.getNotification().priority >= Notification.PRIORITY_MAX
					&& isSystemNotification(leftSBS);
			final boolean rightOngoingPersistent = rightSBS.getNotification().priority >= Notification.PRIORITY_MAX
					&& isSystemNotification(rightSBS);
			if (leftOngoingPersistent != rightOngoingPersistent) {
				return leftOngoingPersistent ? -1 : 1;
			}

			rankingMap.getRanking(leftSBS.getKey(), ranking);
			rankingMap.getRanking(rightSBS.getKey(), otherRanking);

			return ranking.getRank() - otherRanking.getRank();
		}

		private boolean isSystemNotification(StatusBarNotification sbn) {
			final String sbnPackage = sbn.getPackageName();
			return "android".equals(sbnPackage) || "com.android.systemui".equals(sbnPackage);
		}
	}

	/**
	 * Runs onScreenDisplayed when posted to the UI thread executor by the listeners below.
	 */
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			onScreenDisplayed();
		}
	};

	/**
	 * Debounces scrolling: each change cancels the pending check and reposts it 200 ms later, so
	 * it runs once scrolling stops.
	 */
	private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			ExecutorsController.INSTANCE.UI_THREAD.removeCallbacks(scrollRunnable);
			ExecutorsController.INSTANCE.UI_THREAD.postDelayed(scrollRunnable, 200);
		}
	};

	/**
	 * One-shot: on the first layout while shown it removes itself and schedules a check, covering
	 * rows visible before any scroll.
	 */
	private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			if (view.isShown()) {
				getPlugin().getScrollViewContainer().removeOnLayoutChangeListener(layoutChangeListener);
				ExecutorsController.INSTANCE.UI_THREAD.removeCallbacks(scrollRunnable);
				ExecutorsController.INSTANCE.UI_THREAD.postDelayed(scrollRunnable, 200);
			}
		}
	};

	/**
	 * Links the bound NotificationService to this adapter and toggles serviceBound.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Called when the connection with the service has been established.
			if (!(service instanceof NotificationService.LocalBinder)) {
				// Shouldn't happen
				Logger.e(TAG, "onServiceConnected - unexpected call: className=" + className + " service=" + service);
			} else {
				NotificationService.LocalBinder binder = (NotificationService.LocalBinder) service;
				notificationService = binder.getService();
				// Handler and flag are set before code 5 is queued, so the initial load runs with
				// serviceBound already true.
				notificationService.setHandler(mHandler);
				serviceBound = true;

				mHandler.sendEmptyMessage(5);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Only the handler and flag are reset; the current list and rows stay on screen.
			notificationService.setHandler(null);
			serviceBound = false;
		}
	};
}

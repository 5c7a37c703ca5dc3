/*
 * Lock-screen reader plugin that shows status-bar notifications in a layout inflated once in the
 * constructor and attached to the slider on the UI thread. setNotificationState chooses the
 * adapter (none, SMS and calls, or all notifications), and the adapter fills
 * mNotificationsContainer; updateNotificationCount then lets showHidePlugin schedule a refresh or
 * collapse the panel. The clear-all button runs a chain: a scale animation, a staggered slide and
 * fade of the children, a height shrink, then closeStarter collapses the panel. Expanding may
 * request missing phone or SMS permissions, with mNeedsToAskForPermission carried across expand
 * and collapse cycles. Interstitial ad states add or remove a loading view, with a timeout task as
 * fallback.
 */
package com.evririo.lockscreen.plugins.statusbarnotifications;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.INotification;
import com.evririo.lockscreen.plugins.ReaderPlugin;
import com.evririo.lockscreen.plugins.interstitials.AdWrapper;
import com.evririo.lockscreen.plugins.notifications.EventsNotificationListener;
import com.evririo.lockscreen.plugins.statusbarnotifications.security.NotificationSecurityFactory;
import com.evririo.lockscreen.plugins.statusbarnotifications.security.NotificationSecuritySource;
import com.evririo.lockscreen.ui.sliderPlugin.DotsLoadingView;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.evririo.lockscreen.ui.sliderPlugin.SliderPanel;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.permissions.PermissionPluginState;
import com.evririo.lockscreen.utils.permissions.PermissionRequestReason;
import com.evririo.lockscreen.utils.permissions.PermissionRequester;
import com.evririo.lockscreen.utils.permissions.PermissionsGroup;
import com.evririo.lockscreen.utils.permissions.PermissionsManager;

import java.util.Collection;

public class StatusBarNotificationPlugin extends ReaderPlugin {

    private static final String TAG = StatusBarNotificationPlugin.class.getSimpleName();
    /**
     * UI-thread handler; adapter rebuilds, attaching the layout and removing the loading view are
     * all posted to it.
     */
    private Handler mHandler;
    private LinearLayout mNotificationsContainer;
    private View mClearAllBtn;
    private SBScrollView mScrollViewContainer;
    /**
     * Null while notifications are disabled, which is why each use checks it first.
     */
    private StatusBarNotificationAdapter mAdapter;
    /** Used to fade out notification views while they are cleared */
    private Interpolator mInterpolator = new AccelerateInterpolator();
    /**
     * True from the start of the clear-all slide until the shrink ends; meanwhile a new clear-all
     * just collapses and missed-event updates are dropped.
     */
    private boolean mDismissAnimationRunning = false;
    /** Should plugin be hidden after collapse. */
    private boolean mTryToHidePlugin = false;
    /**
     * Last state passed to setNotificationState; null until the first call.
     */
    private String mCurrentState;
    private EventsNotificationListener mEventsNotificationListener;
    private ViewGroup mMainLayout;
    /**
     * Set in onExpand and cleared in onCollapse; it gates the adapter collapse hooks and the
     * permission state transitions.
     */
    private boolean mIsExpanded = false;
    private PermissionPluginState mNeedsToAskForPermission = PermissionPluginState.PERMISSION_NEVER_CHECKED;
    private long mLastTimeSmsPermissionDisplayed = -1;
    /**
     * Gives the notification security value compared against the show-all-content resource string.
     */
    private NotificationSecuritySource mNotificationsSensitiveContentRetriever;
    /**
     * Null whenever no loading view is shown.
     */
    private DotsLoadingView mInterstitialLoadingView;
    private SharedPreferences mPreferences;
    //Tasks
    private RemoveLoadingAnimationTask mRemoveLoadingAnimationTask = new RemoveLoadingAnimationTask();

    /**
     * The tap only plays the scale animation on the button; clearing begins in
     * mClearAllAnimationListener when it ends.
     */
    private View.OnClickListener mClearAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Animation scaleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.clear_all_notifiacation_scale_animation);
            scaleAnimation.setAnimationListener(mClearAllAnimationListener);
            mClearAllBtn.startAnimation(scaleAnimation);
        }
    };

    private Animation.AnimationListener mClearAllAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mClearAllBtn.setVisibility(View.GONE);

            int totalChildren = mNotificationsContainer.getChildCount();
            // With nothing to animate, or a clear already under way, the panel is collapsed at
            // once.
            if (totalChildren == 0 || mDismissAnimationRunning) {
                closeStarter();
            } else {
                // 100 ms per child, capped at 1000 ms: 4 children take 400 ms, 15 children take
                // 1000 ms.
                int durationMillis = totalChildren * 100 <= 1000 ? totalChildren * 100 : 1000;
                // The animated values are not read; the update listener uses only the animation's
                // progress fraction.
                ValueAnimator animator = ValueAnimator.ofFloat(0, mNotificationsContainer.getWidth());
                animator.setDuration(durationMillis);
                animator.addUpdateListener(mAnimatorXUpdateListener);
                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Second phase: child heights shrink from full (1) to 0 over 300 ms, and
                        // its end runs mDismissAnimationEnded.
                        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
                        animator.setDuration(300);
                        animator.addUpdateListener(mAnimatorYUpdateListener);
                        animator.addListener(mDismissAnimationEnded);
                        animator.start();
                    }
                });
                animator.start();
                mDismissAnimationRunning = true;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private AnimatorListenerAdapter mDismissAnimationEnded = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // The flag is cleared before collapsing so that later clear-all taps and missed-event
            // updates work again.
            mDismissAnimationRunning = false;
            if (mAdapter != null) {
                mAdapter.trackDismissal();
            }
            closeStarter();
        }
    };

    /**
     * Each child gets its own slice of the overall progress, so children slide out one after
     * another rather than together.
     */
    private ValueAnimator.AnimatorUpdateListener mAnimatorXUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @TargetApi(12)
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float fraction;

            int totalChildren = mNotificationsContainer.getChildCount();
            for (int i = 0; i < totalChildren; i++) {
                float parentWidth = mNotificationsContainer.getWidth();
                // API 12 and later give the fraction directly; on older versions it is derived
                // from play time divided by duration.
                fraction = computeChildAlpha(i, totalChildren, Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ? valueAnimator.getAnimatedFraction() : ((float) valueAnimator.getCurrentPlayTime() / (float) valueAnimator.getDuration()));

                View child = mNotificationsContainer.getChildAt(i);
                if (mAdapter == null || mAdapter.canDismiss(child)) {
                    // The child moves right by its local progress times the container width, and
                    // its alpha is the accelerate curve of the remaining part, (1 - p)^2, so at p
                    // = 0.5 alpha is 0.25.
                    child.setTranslationX(fraction * parentWidth);
                    child.setAlpha(mInterpolator.getInterpolation(1 - fraction));
                }
            }
        }


        // The child's local progress is 0 before its slice, rises linearly inside it and is 1
        // after it. With 4 children the step is 0.25, so child 1 owns 0.25..0.5 and overall 0.375
        // gives 0.5. This is only called with at least one child.
        private float computeChildAlpha(int childIndex, int childrenCount, float fraction) {
            float stepSize = 1f / (float) childrenCount;
            float start = childIndex * stepSize;
            float end = start + stepSize;
            float alpha = 0f;
            if (fraction >= start && fraction <= end) {
                alpha = (fraction - start) / stepSize;
            } else if (fraction > end) {
                alpha = 1;
            }
            return alpha;
        }

    };

    private ValueAnimator.AnimatorUpdateListener mAnimatorYUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        // Holds the previous animated value so each update rescales the current height by
        // new/last, which gives original × newFraction without storing the original heights.
        private float lastFraction = 1;

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int childrenCount = mNotificationsContainer.getChildCount();
            float newFraction = (Float) animation.getAnimatedValue();
            // A value larger than the last one means a new run has started at 1 after an earlier
            // run ended near 0, so the baseline is reset.
            if (lastFraction < newFraction) {
                lastFraction = 1;
            }
            for (int i = 0; i < childrenCount; i++) {

                View v = mNotificationsContainer.getChildAt(i);
                if (mAdapter == null || mAdapter.canDismiss(v)) {
                    ViewGroup.LayoutParams params = v.getLayoutParams();
                    // With an original height of 200: last 1, new 0.5 gives 100; then new 0.25
                    // gives 100 / 0.5 × 0.25 = 50. The int cast truncates at each step.
                    params.height = (int) (params.height / lastFraction * newFraction);
                }
            }
            lastFraction = newFraction;
            // Changing the LayoutParams fields in place does not trigger a layout pass by itself.
            mNotificationsContainer.requestLayout();
        }
    };

    public StatusBarNotificationPlugin(Context context) {
        super(context);
        // The plugin starts hidden; showHidePlugin later schedules a refresh once the adapter has
        // items.
        setAllowByDefault(true);
        setVisible(false);
        mHandler = ExecutorsController.INSTANCE.UI_THREAD;
        // Inflated without a parent; it joins the slider only when onAttachedToActivity posts
        // setView.
        mMainLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.sb_notification_plugin_layout, null, false);
        mNotificationsContainer = (LinearLayout) mMainLayout.findViewById(R.id.sb_notifications_container);
        mScrollViewContainer = (SBScrollView) mMainLayout.findViewById(R.id.sb_scroll_view);
        mClearAllBtn = mMainLayout.findViewById(R.id.sb_clear_all_btn);
        mClearAllBtn.setOnClickListener(mClearAllClickListener);
        mEventsNotificationListener = new EventsNotificationListener();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        mNotificationsSensitiveContentRetriever = NotificationSecurityFactory.create(mContext, mPreferences);
    }

    public void setNotificationState(String state) {
        // A repeated state is ignored, and null means no state has been set yet. state must not be
        // null. The old AllNotificationsListAdapter is deactivated before being replaced.
        if (mCurrentState == null || !mCurrentState.equals(state)) {
            if (mAdapter instanceof AllNotificationsListAdapter) {
                ((AllNotificationsListAdapter) mAdapter).setConnected(false);
            }
            // States are compared with resource strings: the disable value drops the adapter and
            // empties the container, the SMS-and-calls value uses NotificationListAdapter, and any
            // other value uses AllNotificationsListAdapter.
            if (state.equals(getContext().getString(R.string.disable_notifications_value))) {
                mAdapter = null;
                mNotificationsContainer.removeAllViews();
            } else if (state.equals(getContext().getString(R.string.sms_and_calls_notifications_value))) {
                mAdapter = new NotificationListAdapter(getContext(), this);
            } else {
                mAdapter = new AllNotificationsListAdapter(getContext(), this);
            }
            // A new adapter starts with showAllContent true, so this call brings it into line with
            // the security setting before the state is stored.
            updatePluginState();
            mCurrentState = state;
        }
    }

    @Override
    protected void onAttachedToActivity(@NonNull Activity activity) {
        super.onAttachedToActivity(activity);

        // Posted, so the layout is attached on a later pass of the UI loop rather than during the
        // attach call.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAnimatedChildWithView.setView(mMainLayout);
            }
        });

    }

    @Override
    public void update(int screen, boolean showToUser) {

    }

    @Override
    public INotification getNotification(int screen) {
        // The same listener serves every screen; updateNotificationCount keeps its count current.
        return mEventsNotificationListener;
    }

    @Override
    public void unlock(int screen) {

    }

    /**
     * Always this plugin contains only 1 item.
     */
    @Override
    public int getScreenCount(LockerActivity.PluginViewType pluginViewType) {
        return 1;
    }

    @Override
    public void updatePluginState() {
        super.updatePluginState();
        if (mAdapter != null) {
            // Full content is shown only when the security value equals the show-all-content
            // string; any other value turns it off.
            boolean isShowAllContent = mNotificationsSensitiveContentRetriever.getNotificationSecurity()
                    .equals(getContext().getString(R.string.notifcation_security_show_all_content_value));
            if (mAdapter.isShowAllContent() != isShowAllContent) {
                mAdapter.setShowAllContent(isShowAllContent);
                // A rebuild is posted only when the flag actually changes; the runnable reads
                // mAdapter when it runs, not when it is posted.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }


    @Override
    public String getName() {
        return getContext().getString(R.string.missed_events_plugin_name);
    }

    @Override
    public String getDescription() {
        return getContext().getString(R.string.missed_events_plugin_description);
    }

    @Override
    public String getScreenInfo(int screen) {
        return null;
    }

    @Override
    public Intent getSettingsIntent() {
        return null;
    }

    @Override
    public String getScreenDescription(int screen) {
        return null;
    }

    @Override
    public Drawable getIcon(BitmapResolver.BitmapCallback callback) {
        return getDefaultSettingsIcon();
    }

    @Override
    public Drawable getDefaultSettingsIcon() {
        return getContext().getResources().getDrawable(R.drawable.settings_notifications_icon);
    }

    @Override
    public Drawable getDefaultExpandedIcon() {
        String iconSelectionColor = getContext().getResources().getString(R.string.drawable_icon_missedcallsmessage_color);
        return AppUtils.loadPreloadDrawableDefault(iconSelectionColor);
    }

    @Override
    public Drawable getDefaultCollapsedIcon() {
        String iconSelectionGrey = getContext().getResources().getString(R.string.drawable_icon_missedcallsmessage);
        return AppUtils.loadPreloadDrawableDefault(iconSelectionGrey);
    }

    @Override
    public void onExpand(SliderChild caller) {
        super.onExpand(caller);
        mIsExpanded = true;
        // Permission handling is skipped only when the resolved state is "show all notifications".
        if (!this.mContext.getString(R.string.show_all_notifications_value).equals(
                StatusBarHelper.resolveNotificationsState(mContext, PreferenceManager.getDefaultSharedPreferences(mContext)))) {
            handleMissingPermissionsIfNeeded();
        }
        if (mAdapter != null) {
            mAdapter.onExpanded();
        }
        if (mClearAllBtn != null) {
            // The button is hidden at the end of a clear-all, so each expansion shows it again.
            mClearAllBtn.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onScreenDisplayStatusChange(int screen, boolean displayed) {
        super.onScreenDisplayStatusChange(screen, displayed);
        if (displayed && mAdapter != null) {
            mAdapter.onScreenDisplayed();
        }
    }

    private void handleMissingPermissionsIfNeeded() {
        PermissionRequester permissionRequester = PermissionRequester.getInstance();
        boolean isAllowedPhone = permissionRequester.areGroupGranted(PermissionsGroup.MISSED_EVENTS_PHONE);
        boolean isAllowedSms = permissionRequester.areGroupGranted(PermissionsGroup.MISSED_EVENTS_SMS);
        // If phone is granted, SMS is treated as the missing group; otherwise phone is, even if
        // SMS is also missing.
        PermissionsGroup notGranted = isAllowedPhone ? PermissionsGroup.MISSED_EVENTS_SMS : PermissionsGroup.MISSED_EVENTS_PHONE;

        PermissionsManager permissionsManager = new PermissionsManager();

        boolean neverAskAgain = permissionsManager.isNeverAskAgain(notGranted, mContext);

        // Nothing is requested when both groups are granted or the chosen group is stored as
        // never-ask-again.
        if ((isAllowedPhone && isAllowedSms) || neverAskAgain) {
            //do nothing
        } else {
            // Taken with onCollapse, this state machine requests permissions on every second
            // expansion while they are missing. NEVER_CHECKED requests and collapse moves it to
            // BEFORE_USER_RESPONSE; the next expand moves it to AFTER_USER_RESPONSE; the following
            // collapse goes back to NEVER_CHECKED.
            switch (mNeedsToAskForPermission) {
                case PERMISSION_NEVER_CHECKED:
                    ILockScreenPlugin plugin = com.evririo.lockscreen.plugins.controller.PluginsController.getDefaultInstance().getStatusBarNotificationPlugin();
                    permissionRequester.requestPermissions(PermissionRequestReason.USE_FEATURE, notGranted);
                    // After the request, this plugin is reopened at screen 0.
                    LockerActivity.getCurrentActivity().openPlugin(plugin.getPluginId(), 0, false);

                    break;
                case PERMISSION_CHECKED_BEFORE_USER_RESPONSE:
                    mNeedsToAskForPermission = PermissionPluginState.PERMISSION_CHECKED_AFTER_USER_RESPONSE;
            }
        }
        // The stored never-ask-again flag is reset to false for each group found granted.
        if (isAllowedPhone) {
            permissionsManager.saveNeverAskAgain(PermissionsGroup.MISSED_EVENTS_PHONE, mContext, false);
        }
        if (isAllowedSms) {
            permissionsManager.saveNeverAskAgain(PermissionsGroup.MISSED_EVENTS_SMS, mContext, false);
        }
    }

    @Override
    public void onCollapse(SliderChild caller) {
        super.onCollapse(caller);
        // The adapter hooks run only for a collapse that follows an expand, and they run back to
        // back.
        if (mAdapter != null && mIsExpanded) {
            mAdapter.onCollapsed();
            mAdapter.onCollapseFinished();
        }
        // A hide was requested by closeStarter, and the plugin is still enabled with nothing to
        // show, so the activity is asked to refresh. The flag is cleared in every case.
        if (mTryToHidePlugin && isEnabled() && !canBeEnabled()) {
            LockerActivity activity = LockerActivity.getCurrentActivity();
            if (activity != null) {
                LockerActivity.scheduleRefresh();
            }
        }
        mTryToHidePlugin = false;
        if (mIsExpanded) {
            mIsExpanded = false;
            // Only collapses after an expansion advance the permission state; see
            // handleMissingPermissionsIfNeeded.
            switch (mNeedsToAskForPermission) {
                case PERMISSION_NEVER_CHECKED:
                    mNeedsToAskForPermission = PermissionPluginState.PERMISSION_CHECKED_BEFORE_USER_RESPONSE;
                    break;
                case PERMISSION_CHECKED_AFTER_USER_RESPONSE:
                    mNeedsToAskForPermission = PermissionPluginState.PERMISSION_NEVER_CHECKED;
                    break;
            }
        }
    }

    @Override
    public String getPluginId() {
        // Fixed id, used for GA reports and when openPlugin reopens this plugin.
        return "com.evririo.lockscreen.plugins.MissedEventsPlugin";
    }

    LinearLayout getNotificationsContainer() {
        return mNotificationsContainer;
    }

    SBScrollView getScrollViewContainer() {
        return mScrollViewContainer;
    }

    void updateNotificationCount(int count) {
        // Visibility is updated before the count reaches the listener.
        showHidePlugin();
        mEventsNotificationListener.setCount(count);
    }

    public boolean canBeEnabled() {
        // Enabled only when an adapter exists and has at least one item.
        return mAdapter != null && mAdapter.getCount() > 0;
    }

    /**
     * Shows or hides plugin
     */
    private void showHidePlugin() {
        LockerActivity activity = LockerActivity.getCurrentActivity();
        // While the locker activity is paused, nothing changes.
        if (activity != null && activity.isPaused()) {
            return;
        }
        boolean thisPluginIsActiveChild;
        SliderPanel sliderPanel = LockerActivity.getCurrentSliderPanel();
        SliderChild active = sliderPanel != null ? sliderPanel.getActiveChild() : null;
        if (sliderPanel != null && active != null) {
            thisPluginIsActiveChild = equals(active.getPlugin());
        } else {
            // With no panel or no active child, the plugin counts as active.
            thisPluginIsActiveChild = true;
        }

        if (thisPluginIsActiveChild) { // work only on active child
            // A refresh is scheduled when items exist but the plugin is disabled, or when it is
            // collapsed, enabled and empty. When it is expanded and empty, it is collapsed
            // instead.
            if ((canBeEnabled() && !isEnabled()) || (!mIsExpanded && isEnabled() && !canBeEnabled())) {
                LockerActivity.scheduleRefresh();
            } else if (isEnabled() && !canBeEnabled() && mIsExpanded) {
                closeStarter();
            }
        }
    }

    /**
     * Sets content according with changes if adapter is {@link NotificationListAdapter}
     * and no dismiss animation is running, otherwise content is ignored.
     *
     * @param content - list of all actual notification data for present.
     */
    public void onMissedEventUpdated(Collection<NotificationItem> content) {
        // Only the SMS-and-calls adapter takes this content.
        if (mAdapter instanceof NotificationListAdapter) {
            if (!mDismissAnimationRunning) {
                ((NotificationListAdapter) mAdapter).setNotifications(content);
            }
        }
    }

    void closeStarter() {
        // The flag lets the following onCollapse decide whether to schedule a refresh that hides
        // the plugin.
        mTryToHidePlugin = true;
        SliderPanel panel = LockerActivity.getCurrentSliderPanel();
        SliderChild currentActiveChild = panel != null ? panel.getActiveChild() : null;
        // The active child is collapsed only when it hosts this plugin.
        if (currentActiveChild != null && currentActiveChild.getPlugin().equals(this)) {
            currentActiveChild.collapse(true);
        }
    }

    @Override
    public void onInterstitialStateChange(@NonNull AdWrapper ad, @NonNull AdWrapper.IInterstitialsStateListener.AdState state) {
        super.onInterstitialStateChange( ad,  state);
        switch (state) {
            case STARTED:
                // Any earlier timeout is cancelled and a new one is scheduled 100 ms after the ad
                // timeout: 5 seconds gives 5100 ms.
                mHandler.removeCallbacks(mRemoveLoadingAnimationTask);
                int duration = ad.getTimeoutSeconds();
                mRemoveLoadingAnimationTask.setDurationSeconds(duration);
                mHandler.postDelayed(mRemoveLoadingAnimationTask, duration * 1000L + 100L);
                // falls through: the loading view is refreshed as well
            case ABOUT_TO_SHOW:
                boolean hasProgressBar = ad.shouldShowLoading();
                // The old loading view is removed first, so at most one is ever attached.
                mMainLayout.removeView(mInterstitialLoadingView);
                mInterstitialLoadingView = null;
                if (hasProgressBar) {
                    mInterstitialLoadingView = new DotsLoadingView(mContext).startAnimation();
                    mInterstitialLoadingView.setBackgroundColor(Color.WHITE);
                    mInterstitialLoadingView.setVisibility(View.VISIBLE);
                    mMainLayout.addView(mInterstitialLoadingView);
                }
                break;

            case FAILED:
            case SHOWN:
                // On failure or display, the timeout is cancelled and the loading view is removed
                // after 300 ms.
                mHandler.removeCallbacks(mRemoveLoadingAnimationTask);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        mMainLayout.removeView(mInterstitialLoadingView);
                        mInterstitialLoadingView = null;
                    }
                }, 300);
        }
    }

    //region inner classes
    private class RemoveLoadingAnimationTask implements Runnable {

        /**
         * Kept so run() can report the timeout in milliseconds.
         */
        private int durationSeconds;

        //region setters
        public void setDurationSeconds(int durationSeconds) {
            this.durationSeconds = durationSeconds;
        }
        //endregion

        @Override
        public void run() {
            // Timeout fallback: the loading view is removed if still present, and the ad is
            // cancelled with the timeout in milliseconds as text (5 gives "5000").
            if (mMainLayout!=null && mInterstitialLoadingView!=null) {
                mMainLayout.removeView(mInterstitialLoadingView);
                mInterstitialLoadingView = null;
            }
            String adDuration = Long.toString(durationSeconds * 1000L);

            cancelLoadingAd(adDuration);
        }
    }
    //endregion
}

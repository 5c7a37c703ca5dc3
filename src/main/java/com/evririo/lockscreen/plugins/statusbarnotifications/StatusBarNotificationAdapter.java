/*
 * Base for adapters that draw notification views straight into the plugin's notifications
 * container instead of through a list view. notifyDataSetChanged rebuilds that container from
 * getView, and onDismiss removes a swiped view and reports it to GA. The plugin switches
 * showAllContent when its security setting changes and then rebuilds. The lifecycle hooks at the
 * end do nothing here and are driven by the plugin's expand, collapse and display events.
 */
package com.evririo.lockscreen.plugins.statusbarnotifications;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.suspendMonetization.MonetizationAsset;

/**
 * Base adapter for the notification views shown by {@link StatusBarNotificationPlugin}.
 * Its views are placed directly into the plugin's notifications container.
 */
public abstract class StatusBarNotificationAdapter extends BaseAdapter implements
        View.OnClickListener, SwipeDismissTouchListener.DismissCallbacks {

    private Context mContext;
    private StatusBarNotificationPlugin plugin;
    /**
     * Starts true; StatusBarNotificationPlugin.updatePluginState flips it to match the security
     * setting and then posts a rebuild.
     */
    private boolean showAllContent;

    StatusBarNotificationAdapter(Context context, StatusBarNotificationPlugin plugin) {
        this.showAllContent = true;
        this.mContext = context;
        this.plugin = plugin;
    }

    /**
     * Returning false opts every view out of swipe dismissal, and the plugin's clear-all animation
     * also moves only children for which this returns true, so subclasses override it to opt views
     * in.
     */
    @Override
    public boolean canDismiss(Object token) {
        return false;
    }

    @Override
    public void onDismiss(View view, Object token) {
        ViewGroup parent = plugin.getNotificationsContainer();
        // The container's transition is saved and removed so the swiped view disappears at once
        // instead of animating a second time, then restored for later changes.
        LayoutTransition layoutTransitionSaved = parent.getLayoutTransition();
        parent.setLayoutTransition(null);
        parent.removeView(view);
        parent.setLayoutTransition(layoutTransitionSaved);
        GA.getInstance(getContext()).reportPluginSwipeClear(getPlugin().getPluginId());
    }

    boolean isShowAllContent() {
        return showAllContent;
    }

    void setShowAllContent(boolean showAllContent) {
        this.showAllContent = showAllContent;
    }

    protected Context getContext() {
        return mContext;
    }

    protected StatusBarNotificationPlugin getPlugin() {
        return plugin;
    }

    @Override
    public void notifyDataSetChanged() {
        // Super is not called, so registered data observers are not notified; the container is
        // emptied and every position is rebuilt in order with a null convertView, so no view is
        // reused, and a count of 0 leaves it empty.
        getPlugin().getNotificationsContainer().removeAllViews();
        for (int i = 0; i < getCount(); i++) {
            LinearLayout notificationContainer = getPlugin().getNotificationsContainer();
            View view = getView(i, null, notificationContainer);
            getPlugin().getNotificationsContainer().addView(view);
        }
    }

    protected boolean canShowAsset(MonetizationAsset asset) {
        return Application.getInstance().getSuspendMonetization().isMonetizationEnabled(asset);
    }

    /**
     * The plugin calls this once its clear-all shrink animation has ended.
     */
    public void trackDismissal(){
        GA.getInstance(getContext()).reportPluginClearAll(getPlugin().getPluginId());
    }
    /**
     * No-op hooks: the plugin calls onExpanded on expand, onCollapsed then onCollapseFinished on a
     * collapse that follows an expand, and onScreenDisplayed when its screen becomes displayed.
     */
    public void onCollapsed() {
    }
    public void onExpanded() {
    }

    public void onCollapseFinished() {
    }
    public void onScreenDisplayed() {
    }
}

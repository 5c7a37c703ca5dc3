package com.evririo.lockscreen.plugins.musicplayer;

import android.content.Context;
import android.view.Gravity;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.musicplayer.model.Track;
import com.evririo.lockscreen.plugins.musicplayer.ui.NotificationHelper;
import com.evririo.lockscreen.widgets.MusicPlayerWidget;
import com.evririo.lockscreen.widgets.WidgetManager;

/**
 * Shows the player's current track and state in the media notification and in the lock screen's
 * music widget, and takes both away.
 */
public class MediaNotifier {

    private final MusicPlayer player;
    private NotificationHelper notificationHelper;
    private MusicPlayerWidget widget;
    /**
     * Set when the user closes the widget; it shows again when playback starts again.
     */
    private boolean widgetClosed;

    public MediaNotifier(MusicPlayer player) {
        this.player = player;
    }

    /**
     * @param started whether playback has just come out of the stopped or paused state
     */
    public void update(boolean started) {
        final Track track = player.getCurrentTrack();
        final Context context = player.getContext();
        if (track == null || context == null) {
            return;
        }
        if (notificationHelper == null) {
            notificationHelper = new NotificationHelper(context);
            notificationHelper.setUpViews();
        }
        notificationHelper.updateNotification(track, player.getPlayingState());

        if (started) {
            widgetClosed = false;
        }
        final WidgetManager widgetManager = getWidgetManager();
        if (widgetManager != null && !widgetClosed) {
            if (widget == null) {
                widget = new MusicPlayerWidget(context, Gravity.NO_GRAVITY, this);
                widget.setCallback(player);
            }
            widgetManager.displayPlayerWidget(widget);
            widget.setState(track, player.getPlayingState());
        }
    }

    public void hide() {
        if (notificationHelper != null) {
            notificationHelper.remove();
        }
        final WidgetManager widgetManager = getWidgetManager();
        if (widget != null && widgetManager != null) {
            widgetManager.removePlayerWidget();
        }
        widget = null;
    }

    /**
     * The widget's close button: it leaves the lock screen until playback starts again.
     */
    public void removeWidget(MusicPlayerWidget musicPlayerWidget) {
        widgetClosed = true;
        final WidgetManager widgetManager = getWidgetManager();
        if (widgetManager != null) {
            widgetManager.removePlayerWidget();
        }
        if (musicPlayerWidget == widget) {
            widget = null;
        }
    }

    private static WidgetManager getWidgetManager() {
        final LockerActivity activity = LockerActivity.getCurrentActivity();
        return activity != null ? activity.getDrawController().getWidgetManager() : null;
    }
}

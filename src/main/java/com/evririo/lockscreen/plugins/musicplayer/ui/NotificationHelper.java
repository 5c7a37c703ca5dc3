/*
 * Builds and posts the player's media notification under the fixed ID 100, using a RemoteViews
 * layout whose buttons send broadcasts to MusicPlayerBroadcastReceiver. setUpViews must run first,
 * because updateNotification uses the RemoteViews, builder and pending intents it creates. Each
 * update writes the track text and switches the play button between the pause and resume intents.
 * It then posts right away, while the album art is fetched, rounded and cached, and is posted a
 * second time only if no newer update or removal has happened in the meantime.
 */
package com.evririo.lockscreen.plugins.musicplayer.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.RemoteViews;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.musicplayer.MusicPlayer;
import com.evririo.lockscreen.plugins.musicplayer.MusicPlayerBroadcastReceiver;
import com.evririo.lockscreen.plugins.musicplayer.imagedownload.BitmapCache;
import com.evririo.lockscreen.plugins.musicplayer.imagedownload.ImageSearchManager;
import com.evririo.lockscreen.plugins.musicplayer.imagedownload.ImageSearcher;
import com.evririo.lockscreen.plugins.musicplayer.model.Track;

public class NotificationHelper {

    private final NotificationManager mNotificationManager;
    private final Context context;
    private android.app.Notification.Builder builder;
    private RemoteViews remoteViews;
    private PendingIntent resumePendingIntent;
    private PendingIntent pausePendingIntent;
    /**
     * Each update takes a new value and remove increments it, so a late image callback can tell it
     * is stale. Being volatile makes a write on one thread visible to a callback that reads it on
     * another.
     */
    private volatile int imageRequestId;

    public NotificationHelper(Context context) {
        this.context = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void setUpViews() {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.music_player_notification);

        Intent resumeIntent = new Intent(context, MusicPlayerBroadcastReceiver.class);
        resumeIntent.setAction("com.evririo.lockscreen.plugins.musicplayer.notification.action.play");
        // All intents share request code 0, but their actions differ, so each one yields its own
        // PendingIntent instead of replacing another.
        resumePendingIntent = PendingIntent.getBroadcast(context, 0, resumeIntent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.music_player_notification_play, resumePendingIntent);

        Intent mainIntent = new Intent(context, MusicPlayerBroadcastReceiver.class);
        mainIntent.setAction("com.evririo.lockscreen.plugins.musicplayer.notification.action.main");
        PendingIntent mainPendingIntent = PendingIntent.getBroadcast(context, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.music_player_notification_container, mainPendingIntent);

        Intent pauseIntent = new Intent(context, MusicPlayerBroadcastReceiver.class);
        pauseIntent.setAction("com.evririo.lockscreen.plugins.musicplayer.notification.action.pause");
        // The pause intent is not bound here; updateNotification binds it to the play button while
        // playing.
        pausePendingIntent = PendingIntent.getBroadcast(context, 0, pauseIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent prevIntent = new Intent(context, MusicPlayerBroadcastReceiver.class);
        prevIntent.setAction("com.evririo.lockscreen.plugins.musicplayer.notification.action.prev");
        PendingIntent prevPendingIntent = PendingIntent.getBroadcast(context, 0, prevIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent nextIntent = new Intent(context, MusicPlayerBroadcastReceiver.class);
        nextIntent.setAction("com.evririo.lockscreen.plugins.musicplayer.notification.action.next");
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 0, nextIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent mStopIntent = new Intent(context, MusicPlayerBroadcastReceiver.class);
        mStopIntent.setAction("com.evririo.lockscreen.plugins.musicplayer.notification.action.stop");
        PendingIntent mStopPendingIntent = PendingIntent.getBroadcast(context, 0, mStopIntent, PendingIntent.FLAG_IMMUTABLE);


        remoteViews.setOnClickPendingIntent(R.id.music_player_notification_prev, prevPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.music_player_notification_next, nextPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.music_player_notification_stop, mStopPendingIntent);

        builder = new Notification.Builder(context);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setOngoing(true);
        builder.setSmallIcon(R.drawable.music_player_play_s);
    }

    public void updateNotification(final Track track, MusicPlayer.PlayingState playingState) {
        remoteViews.setTextViewText(R.id.music_player_notification_track_name, track.getTitle());
        remoteViews.setTextViewText(R.id.music_player_notification_artist_name, track.getArtistName());
        if (playingState == MusicPlayer.PlayingState.Playing) {
            remoteViews.setImageViewResource(R.id.music_player_notification_play, R.drawable.music_player_notification_pause_selector);
            remoteViews.setOnClickPendingIntent(R.id.music_player_notification_play, pausePendingIntent);
            // An ongoing notification cannot be swiped away, so it can only be dismissed when
            // playback is not in the Playing state.
            builder.setOngoing(true);
        } else {
            remoteViews.setImageViewResource(R.id.music_player_notification_play, R.drawable.music_player_notification_play_selector);
            remoteViews.setOnClickPendingIntent(R.id.music_player_notification_play, resumePendingIntent);
            builder.setOngoing(false);
        }
        remoteViews.setImageViewResource(R.id.music_player_notification_track_image, R.drawable.music_player_album);
        // The suffix gives the rounded notification bitmap a cache key of its own, apart from the
        // plain album key.
        final String imageKey = ImageSearcher.buildKey(ImageSearcher.Type.Album, track.getLabel()) + "notification";
        // Example: an update for track A takes ID 1 and starts loading. An update for track B
        // takes ID 2 before A's image arrives, so A's callback caches its bitmap but returns
        // without overwriting B's image.
        final int requestId = ++imageRequestId;
        Bitmap bitmap = BitmapCache.getBitmap(imageKey);
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.music_player_notification_track_image, bitmap);
        } else {
            track.loadImage(new ImageSearchManager.BitmapCallback() {
                @Override
                public void onComplete(Bitmap bmp) {
                    if (bmp != null) {
                        // Any exception while rounding, caching or posting is printed and dropped,
                        // and the placeholder stays shown.
                        try {
                            bmp = roundBitmap(bmp);
                            BitmapCache.putBitmap(imageKey, bmp);
                            // The cache is filled before the stale check, so a discarded image is
                            // still reused by a later update of the same album.
                            if (requestId != imageRequestId) {
                                return;
                            }
                            remoteViews.setImageViewBitmap(R.id.music_player_notification_track_image, bmp);
                            builder.setContent(remoteViews);
                            mNotificationManager.notify(100, builder.build());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        // This first post shows either the cached art or the placeholder, and the callback may
        // post again once the art arrives.
        builder.setContent(remoteViews);
        mNotificationManager.notify(100, builder.build());
    }

    private Bitmap roundBitmap(Bitmap bmp) {
        // The output keeps the source size. The oval is drawn as a mask in the height-by-height
        // square at the left, and SRC_IN then paints the source only where that mask is. Example:
        // a 200x150 bitmap gives a 150-pixel circle of the image at the left, with the other 50
        // columns transparent.
        Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only this color's alpha matters, because SRC_IN keeps the mask's coverage and takes the
        // color from the source.
        final int color = 0xffff0000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bmp.getHeight(), bmp.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, rect, rect, paint);
        return output;
    }

    public void remove() {
        // Incrementing the ID first makes any pending image callback stale, so it cannot re-post
        // the notification after the cancel.
        imageRequestId++;
        mNotificationManager.cancel(100);
    }

    /**
     * Cancels the same ID 100 without needing a helper instance that has been set up.
     */
    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(100);
    }

}

package com.evririo.lockscreen.plugins.musicplayer.ui;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.ref.WeakReference;

import com.evririo.lockscreen.plugins.musicplayer.adapter.PlayerActionListener;
import com.evririo.lockscreen.plugins.musicplayer.adapter.PopulateTask;
import com.evririo.lockscreen.plugins.musicplayer.adapter.TrackListAdapter;
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;

/**
 * Track list; reloads its contents each time the DAO reports a media change.
 */
public class TracksView extends MusicPlayerListView {

    private TrackListAdapter tracksAdapter;

    public TracksView(Context context) {
        super(context);

        initialize();
    }

    public TracksView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize();
    }

    /**
     * The adapter must exist before the change listener or the first refresh uses it. Only the
     * one-argument and three-argument constructors call this.
     */
    protected void initialize() {
        tracksAdapter = new TrackListAdapter(getContext());
        MusicPlayerDao.getInstance().addChangeListener(newChangeListener(this));

        setAdapter(tracksAdapter);
        refreshTracks();
    }

    /**
     * The listener holds the view weakly, so a discarded view can be collected.
     */
    private static MusicPlayerDao.ChangeListener newChangeListener(TracksView view) {
        final WeakReference<TracksView> viewRef = new WeakReference<TracksView>(view);
        return new MusicPlayerDao.ChangeListener() {
            @Override
            public void onMediaChanged() {
                TracksView tracksView = viewRef.get();
                if (tracksView != null) {
                    tracksView.refreshTracks();
                }
            }
        };
    }

    /**
     * Each call starts a new PopulateTask; the adapter is notified only when the task calls
     * onAction.
     */
    private void refreshTracks() {
        new PopulateTask(tracksAdapter, new PlayerActionListener() {
            @Override
            public void onAction() {
                tracksAdapter.notifyDataSetChanged();
            }
        }).execute();
    }

}

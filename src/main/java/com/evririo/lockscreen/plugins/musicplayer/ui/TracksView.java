package com.evririo.lockscreen.plugins.musicplayer.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.evririo.lockscreen.plugins.musicplayer.adapter.PlayerActionListener;
import com.evririo.lockscreen.plugins.musicplayer.adapter.PopulateTask;
import com.evririo.lockscreen.plugins.musicplayer.adapter.TrackListAdapter;
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;

/**
 * Track list; reloads its contents each time the DAO reports a media change.
 */
public class TracksView extends MusicPlayerListView {

    private TrackListAdapter tracksAdapter;
    // The DAO holds its listeners weakly, so the view keeps its own.
    private MusicPlayerDao.ChangeListener changeListener;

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
        changeListener = new MusicPlayerDao.ChangeListener() {
            @Override
            public void onMediaChanged() {
                refreshTracks();
            }
        };
        MusicPlayerDao.getInstance().addChangeListener(changeListener);

        setAdapter(tracksAdapter);
        refreshTracks();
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

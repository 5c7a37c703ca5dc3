package com.evririo.lockscreen.plugins.musicplayer.ui;

import android.content.Context;

import java.lang.ref.WeakReference;

import com.evririo.lockscreen.plugins.musicplayer.adapter.AlbumListAdapter;
import com.evririo.lockscreen.plugins.musicplayer.adapter.PlayerActionListener;
import com.evririo.lockscreen.plugins.musicplayer.adapter.PopulateTask;
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;

/**
 * Album list; item selections go to switcherHost, which AlbumSwitcher supplies.
 */
public class AlbumsView extends MusicPlayerListView {

    private PlayerCallback switcherHost;
    private AlbumListAdapter adapter;

    public AlbumsView(Context context, PlayerCallback switcherHost) {
        super(context);

        this.switcherHost = switcherHost;

        adapter = new AlbumListAdapter(getContext(), this.switcherHost);
        setAdapter(adapter);

        // First load. The listener below repeats it on every DAO media change.
        populate();

        MusicPlayerDao.getInstance().addChangeListener(newChangeListener(this));
    }

    /**
     * The listener holds the view weakly, so a discarded view can be collected.
     */
    private static MusicPlayerDao.ChangeListener newChangeListener(AlbumsView view) {
        final WeakReference<AlbumsView> viewRef = new WeakReference<AlbumsView>(view);
        return new MusicPlayerDao.ChangeListener() {
            @Override
            public void onMediaChanged() {
                AlbumsView albumsView = viewRef.get();
                if (albumsView != null && albumsView.adapter != null) {
                    albumsView.populate();
                }
            }
        };
    }

    /**
     * Each call starts a new task, and the adapter is notified when that task's callback runs.
     */
    public void populate() {
        new PopulateTask(adapter, new PlayerActionListener() {
            @Override
            public void onAction() {
                adapter.notifyDataSetChanged();
            }
        }).execute();
    }
}

/*
 * Shows the album list and hands its switcher host to the adapter. A PopulateTask fills the
 * adapter at once and again whenever the DAO reports a media change, and each task's completion
 * callback calls notifyDataSetChanged so the list redraws with the new data.
 */
package com.evririo.lockscreen.plugins.musicplayer.ui;

import android.content.Context;

import com.evririo.lockscreen.plugins.musicplayer.adapter.AlbumListAdapter;
import com.evririo.lockscreen.plugins.musicplayer.adapter.PlayerActionListener;
import com.evririo.lockscreen.plugins.musicplayer.adapter.PopulateTask;
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;

public class AlbumsView extends MusicPlayerListView {

    private PlayerCallback switcherHost;
    private AlbumListAdapter adapter;
    // The DAO holds its listeners weakly, so the view keeps its own.
    private MusicPlayerDao.ChangeListener changeListener;

    public AlbumsView(Context context, PlayerCallback switcherHost) {
        super(context);

        this.switcherHost = switcherHost;

        adapter = new AlbumListAdapter(getContext(), this.switcherHost);
        setAdapter(adapter);

        populate();

        changeListener = new MusicPlayerDao.ChangeListener() {
            @Override
            public void onMediaChanged() {
                if (adapter != null) {
                    populate();
                }
            }
        };
        // Registration comes after the first populate, so the listener only triggers later
        // reloads.
        MusicPlayerDao.getInstance().addChangeListener(changeListener);
    }

    public void populate() {
        new PopulateTask(adapter, new PlayerActionListener() {
            @Override
            public void onAction() {
                adapter.notifyDataSetChanged();
            }
        }).execute();
    }
}

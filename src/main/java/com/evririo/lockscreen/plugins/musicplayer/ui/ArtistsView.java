/*
 * Shows the artist list and hands its switcher host to the adapter. initialize builds the adapter,
 * registers a DAO change listener that reloads it, attaches the adapter and starts the first
 * reload. Each reload runs a PopulateTask whose completion callback calls notifyDataSetChanged.
 */
package com.evririo.lockscreen.plugins.musicplayer.ui;

import android.content.Context;

import com.evririo.lockscreen.plugins.musicplayer.adapter.ArtistListAdapter;
import com.evririo.lockscreen.plugins.musicplayer.adapter.PlayerActionListener;
import com.evririo.lockscreen.plugins.musicplayer.adapter.PopulateTask;
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;

public class ArtistsView extends MusicPlayerListView {

    private ArtistListAdapter adapter;
    private PlayerCallback switcherHost;
    // The DAO holds its listeners weakly, so the view keeps its own.
    private MusicPlayerDao.ChangeListener changeListener;

    public ArtistsView(Context context, PlayerCallback switcherHost) {
        super(context);

        this.switcherHost = switcherHost;
        initialize();
    }

    protected void initialize() {
        // The adapter must exist before the listener is registered, because any change callback
        // reloads through it.
        adapter = new ArtistListAdapter(getContext(), switcherHost);

        changeListener = new MusicPlayerDao.ChangeListener() {
            @Override
            public void onMediaChanged() {
                refreshArtists();
            }
        };
        MusicPlayerDao.getInstance().addChangeListener(changeListener);

        setAdapter(adapter);
        refreshArtists();
    }

    /**
     * Each call starts a new task, so several quick changes run several tasks on the same adapter.
     */
    private void refreshArtists() {
        new PopulateTask(adapter, new PlayerActionListener() {
            @Override
            public void onAction() {
                adapter.notifyDataSetChanged();
            }
        }).execute();
    }
}

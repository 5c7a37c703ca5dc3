/*
 * Virtual playlist with id 0 and a localized name. Its tracks come from the DAO's play-queue query
 * rather than from stored playlist contents.
 */
package com.evririo.lockscreen.plugins.musicplayer.model;

import android.content.Context;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;

import java.util.List;

public final class MostPlayedPlaylist extends Playlist {

    public MostPlayedPlaylist(Context context) {
        super(0L, context.getResources().getString(R.string.music_player_playlist_most_played));
    }

    @Override
    public List<Track> getTracks() {
        return MusicPlayerDao.getInstance().getPlayQueueSongs();
    }
}

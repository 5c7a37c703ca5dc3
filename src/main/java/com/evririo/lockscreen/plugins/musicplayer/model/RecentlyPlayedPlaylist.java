/*
 * Virtual playlist with id 0 and a localized name. Its tracks come from the DAO's play-history
 * query instead of from stored contents.
 */
package com.evririo.lockscreen.plugins.musicplayer.model;

import android.content.Context;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;

import java.util.List;

public final class RecentlyPlayedPlaylist extends Playlist {

    public RecentlyPlayedPlaylist(Context context) {
        super(0L, context.getString(R.string.music_player_playlist_recently_played));
    }


    @Override
    public List<Track> getTracks() {
        return MusicPlayerDao.getInstance().getHistorySongs();
    }
}

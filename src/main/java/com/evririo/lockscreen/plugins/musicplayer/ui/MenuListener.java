package com.evririo.lockscreen.plugins.musicplayer.ui;

import com.evririo.lockscreen.plugins.musicplayer.model.Playlist;

/**
 * Navigation of the playlists page: the list of playlists, one playlist, or its editor.
 */
public interface MenuListener {

    void onBack();

    void onEditPlaylist(Playlist playlist);

    void onPlaylistSelected(Playlist playlist);
}

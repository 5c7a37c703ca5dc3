/*
 * Supplies the external album table URI, the album id, name, artist and art columns, no row
 * filter, and an ascending album-name sort for the MediaQuery base class to run against the device
 * media store.
 */
package com.evririo.lockscreen.plugins.musicplayer.dao;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * Handles requests to the device database for albums.
 */
public class AlbumQuery extends MediaQuery {

    @Override
    Uri getUri() {
        return MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
    }

    @Override
    String[] getProjection() {
        return new String[] {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.AlbumColumns.ALBUM,
                MediaStore.Audio.AlbumColumns.ARTIST,
                MediaStore.Audio.AlbumColumns.ALBUM_ART
        };
    }

    @Override
    String getSelection() {
        // A null selection applies no filter, so every album row in the external store is matched.
        return null;
    }

    @Override
    String[] getSelectionArgs() {
        return new String[0];
    }

    @Override
    String getSortOrder() {
        return MediaStore.Audio.Albums.ALBUM + " ASC";
    }
}

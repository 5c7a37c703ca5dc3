package com.evririo.lockscreen.plugins.musicplayer.dao;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * Handles requests to the device database for artists.
 */
public class ArtistQuery extends MediaQuery {

    @Override
    Uri getUri() {
        return MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
    }

    @Override
    String[] getProjection() {
        return new String[] {
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST
        };
    }

    @Override
    String getSelection() {
        return null;
    }

    @Override
    String[] getSelectionArgs() {
        return new String[0];
    }

    @Override
    String getSortOrder() {
        return MediaStore.Audio.Artists.ARTIST + " ASC";
    }
}

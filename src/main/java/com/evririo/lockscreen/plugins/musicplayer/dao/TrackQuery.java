/*
 * Default query for audio tracks in external media storage: it selects seven columns, keeps only
 * music rows and sorts by title ascending. While the FLAC setting is off, the selection also drops
 * rows whose path ends in .flac. MusicPlayerDao's queries extend or replace this selection.
 */
package com.evririo.lockscreen.plugins.musicplayer.dao;

import android.net.Uri;
import android.provider.MediaStore;

import com.evririo.lockscreen.Application;

public class TrackQuery extends MediaQuery {

	@Override
	Uri getUri() {
		return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	}

	@Override
	String[] getProjection() {
		return new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.DATA};
	}

	@Override
	String getSelection() {
		String filterFlac = Application.getInstance().getComponentProvider().musicPlayer.flacSupported.get()?"":" AND " + MediaStore.Audio.Media.DATA +" NOT LIKE '%.flac'";
		return MediaStore.Audio.Media.IS_MUSIC+filterFlac;
	}

	@Override
	String[] getSelectionArgs() {
		// The base selection has no placeholders, so the argument array is empty; a subclass that
		// adds "?" clauses must return its own arguments.
		return new String[]{};
	}

	@Override
	String getSortOrder() {
		return MediaStore.Audio.Media.TITLE+" ASC";
	}

}

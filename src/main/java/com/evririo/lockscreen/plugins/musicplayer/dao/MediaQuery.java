/*
 * Describes one content query as a URI, projection, selection, selection arguments and sort order,
 * each supplied by a subclass.
 */
package com.evririo.lockscreen.plugins.musicplayer.dao;

import android.net.Uri;

public abstract class MediaQuery {

	abstract Uri getUri();
	
	abstract String[] getProjection();
	
	abstract String getSelection();
	
	abstract String[] getSelectionArgs();
	
	abstract String getSortOrder();
}

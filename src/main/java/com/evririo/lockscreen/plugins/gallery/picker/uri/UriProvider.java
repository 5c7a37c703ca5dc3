/*
 * Converts a file path to a Uri and grants receiving packages access to it.
 */
package com.evririo.lockscreen.plugins.gallery.picker.uri;

import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public interface UriProvider {

    public Uri toUri(String path);

    public void grantPermissions(Uri uri, List<ResolveInfo> infoList);

}

package com.evririo.lockscreen.plugins.gallery.picker.uri;

import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * This implementation does not provide a content:// URI, but a file:// URI.
 * No permissions need to be granted for it.
 */
public class FileUriBuilder implements UriProvider {

    @Override
    public Uri toUri(String path) {

        // The Uri is built straight from the path, so the receiving app opens the file itself.
        return new Uri.Builder().scheme("file").authority("").path(path).build();
    }

    @Override
    public void grantPermissions(Uri uri, List<ResolveInfo> infoList) {
        // do nothing
    }

}

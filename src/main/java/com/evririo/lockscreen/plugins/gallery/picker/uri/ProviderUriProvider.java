/*
 * Turns file paths into content URIs through FileProvider and grants read access on each URI to
 * the packages behind the given resolved activities, so apps receiving an intent can open the
 * file.
 */
package com.evririo.lockscreen.plugins.gallery.picker.uri;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.List;

public class ProviderUriProvider implements UriProvider {

    private final Context mContext;

    public ProviderUriProvider(Context context) {
        mContext = context;
    }

    @Override
    public Uri toUri(String path) {
        File file = new File(path);
        // The authority must match a FileProvider the app declares, and the file must lie under
        // one of its configured paths, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(mContext, "com.evririo.angrybirdsstart.provider", file);
    }

    @Override
    public void grantPermissions(Uri uri, List<ResolveInfo> infoList) {

        for (ResolveInfo info : infoList) {

            String packageName = info.activityInfo.packageName;

            // A read-only grant for the package of each resolved activity.
            mContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

}

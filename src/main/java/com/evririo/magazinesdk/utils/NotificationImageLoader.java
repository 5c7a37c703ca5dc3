/*
 * Downloads a notification image, decodes it and shrinks it to fit the screen. The image is stored
 * in BitmapCache, and the method returns a drawable together with a content URI built from the
 * package name and the cache id. The request runs synchronously through the shared HttpClient2
 * client, so the caller's thread blocks. Standalone helpers sit alongside it: a permission check,
 * a text dump of a request, the newest last known location, a device-model match and a
 * foreground-process test.
 */
package com.evririo.magazinesdk.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public final class NotificationImageLoader {

    /**
     * Pairs the decoded image with a content URI whose last path segment is the BitmapCache id.
     */
    public final static class LoadedImage {
        public BitmapDrawable drawable;
        public Uri uri;
        public LoadedImage(BitmapDrawable drawable, Uri uri) {
            this.drawable = drawable;
            this.uri = uri;
        }
    }

    public static LoadedImage loadNotificationImage(final Context context, final String url) throws IOException {
        Response response = null;
        String bitmapId = null;
        BufferedInputStream bufferedInputStream = null;
        InputStream is = null;
        Bitmap bitmap = null;

        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            response = HttpClient2.getInstance(context).newCall(request).execute();

            // Only status 200 is decoded; any other status leaves bitmap null and ends in the
            // "bitmap is empty" IOException.
            if (response.code() == 200) {
                is = response.body().byteStream();
                bufferedInputStream = new BufferedInputStream(is);

                bitmap = BitmapFactory.decodeStream(bufferedInputStream);

                String newETamp = response.header("etag");
                // The cache key joins URL and ETag, so a new ETag on the same URL gives a new
                // entry. For example, URL "u" with ETag "e" gives "ue", and with no ETag just "u".
                bitmapId = url + (TextUtils.isEmpty(newETamp) ? "" : newETamp);
            }

            if (bitmap == null) {
                throw new IOException("Failed to load bitmap - bitmap is empty");
            }
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The limit is the shorter screen side, so the image fits in either orientation; for
            // example, a 1080x1920 screen gives 1080.
            int maxScreenSize = Math.min(size.x, size.y);
            int maxBitmapSize = Math.max(bitmap.getWidth(), bitmap.getHeight());

            if (maxBitmapSize > maxScreenSize ) {
                // Both sides are divided by the same factor, which keeps the aspect ratio: a
                // 2160x1440 bitmap with limit 1080 has scale 2.0 and becomes 1080x720.
                float scale = (float) maxBitmapSize / (float) maxScreenSize;
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / scale), (int) (bitmap.getHeight() / scale), true);
            }

        } catch (OutOfMemoryError e) {
            // Running out of memory while decoding or scaling is reported as an IOException, so
            // callers handle one kind of failure.
            throw new IOException("Failed to load bitmap - bitmap is too large: OutOfMemoryError");
        } finally {

            if (bufferedInputStream != null) {
                bufferedInputStream.close();
            }

            if (response != null) {
                response.body().close();
            }
        }

        if (bitmap == null) {
            throw new IOException("Failed to load bitmap - bitmap is empty");
        }

        // bitmapId is non-null here because a non-null bitmap means the 200 branch ran.
        String cacheId = BitmapCache.getInstance(context).cacheBitmap(bitmapId, bitmap);

        return new LoadedImage(
                new BitmapDrawable(bitmap),
                Uri.parse("content://" + context.getPackageName() + ".magazinesdk.NotificationImageProvider/" + cacheId)
        );
    }

    // Checks whether the given permission is granted to this process
    public static boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    // some low-level debug description
    public static String describeRequest(Request request) {
        String bodyAsText;
        try {
            // The body is written into an in-memory okio Buffer and read back as UTF-8; an
            // IOException along the way gives "no body".
            Request copy = request.newBuilder().build();
            okio.Buffer buffer = new okio.Buffer();
            if (copy.body() != null) {
                copy.body().writeTo(buffer);
                bodyAsText = buffer.readUtf8();
            } else {
                bodyAsText = "no body";
            }
        } catch (IOException e) {
            bodyAsText = "no body";
        }
        return String.format(
                "REQUEST: method=[%s], url=[%s], headers=[%s], body=[%s]",
                request.method(),
                request.url(),
                request.headers(),
                bodyAsText
        );
    }

    // Returns the most recent last known location among the enabled providers
    public static Location getBestLastLocation(final Context context) {
        Location bestLocation = null;
        // Without either location permission, no provider is queried and null is returned.
        if (hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {

            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            final List<String> providers = locationManager.getProviders(true);

            // While bestLocation is null, each provider's result is taken as it is; once one is
            // set, a non-null location replaces it only if its getTime() is later.
            for (String provider : providers) {
                Location location = locationManager.getLastKnownLocation(provider);

                if (bestLocation == null) {
                    bestLocation = location;
                } else if (location != null) {
                    if (location.getTime() > bestLocation.getTime()) {
                        bestLocation = location;
                    }
                }
            }
        }
        return bestLocation;
    }

    public static boolean isLgeG3() {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String device = Build.DEVICE.toLowerCase();
        return manufacturer.equals("lge") && device.equals("g3");
    }

    public static boolean isAppInForeground(Context app) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> pids = am.getRunningAppProcesses();
        if(pids!=null) {
            String appName = app.getPackageName();
            for(RunningAppProcessInfo procInfo : pids) {
                // A match needs foreground importance and a process name equal to the package
                // name, so processes with other names never count.
                if (procInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && procInfo.processName.equals(appName)) {
                    return true;
                }
            }
        }
        return false;
    }
}

/*
 * Unpacks a theme zip archive from a download stream into the theme's folder under the cache
 * directory, showing a progress notification, and records the theme's descriptor. processStream
 * extracts only entries whose top-level name is listed in ServerTheme.ALL_FILES. It parses
 * theme.cfg with Gson while writing it, and advances the notification in ten-percent steps based
 * on the inherited contentLength. After all entries are written it cancels the notification and
 * writes a "done" marker holding the current time, which ServerThemeStore.contains checks.
 * getResult then returns the parsed descriptor.
 */
package com.evririo.lockscreen.theme.server;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.ResponseProcessor;
import com.evririo.start.server.recommender.model.ThemeSetter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ThemeDownloader extends
        ResponseProcessor<StoredThemeDescriptor> {
	
	private static final String TAG = ThemeDownloader.class.getSimpleName();

    private final Context mContext;
    /**
     * Set only at the end of a successful processStream. It is null before that, or when the
     * archive has no theme.cfg.
     */
    private StoredThemeDescriptor descriptor;
    private final ThemeSetter setter;
    /**
     * Shared by all instances, so the launcher icon is decoded once and reused by later downloads.
     */
    private static Bitmap largeIcon = null;

    @Override
    public StoredThemeDescriptor getResult() {
        return getDescriptor();
    }

    public ThemeDownloader(final Context context, final ThemeSetter setter) {
        mContext = context;
        this.setter = setter;
    }

    @Override
    public void processStream(final InputStream is, String fullContentType)
            throws ResponseProcessor.ProcessingResponseException {
        final long start = System.nanoTime();
        int bytesReadTotal = 0;
        int currentProgress = 0;
        final ZipInputStream bis = new ZipInputStream(
                new BufferedInputStream(is));
        final int iconResId;

        // Lollipop and later get the white icon variant as the small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iconResId = R.drawable.app_icon_white;
        } else {
            iconResId = R.drawable.app_icon;
        }

        if (largeIcon == null) {
            largeIcon = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.ic_launcher);
        }

        final NotificationManager mNotifyManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                mContext);
        mBuilder.setContentTitle(mContext.getString(R.string.theme_download_progress_bar_title)).setContentText(
                mContext.getString(R.string.theme_download_progress_bar_text)).setSmallIcon(iconResId)
                .setLargeIcon(largeIcon);

        // With a known length the bar is determinate from 0 to 100; otherwise it is shown as
        // indeterminate.
        if (contentLength > 0) {
            mBuilder.setProgress(100, 0, false);
        } else {
            mBuilder.setProgress(0, 0, true);
        }
        // The same id is used for every update and for cancel, so they all refer to one
        // notification.
        mNotifyManager.notify(938, mBuilder.build());

        StoredThemeDescriptor tmpDescriptor = null;
        try {
            final File dir = ServerThemeStore.getThemeDir(mContext, setter.getName());
            if (!dir.exists() && !dir.mkdirs())
                throw new IOException("mkdir: " + dir);

            for (ZipEntry e; (e = bis.getNextEntry()) != null; ) {
                final String name = e.getName();
                // Unlisted entries are skipped without being read; getNextEntry passes over their
                // remaining data.
                if (!isKnownEntry(e)) {
                    // ignore extra files here
                    Logger.i(TAG, "redundant archive element: " + name);
                } else {
                    if (e.isDirectory()) {
                        // Paths go through resolveEntry, which rejects any name whose canonical
                        // path leaves the theme folder.
                        final File f = resolveEntry(dir, name);
                        if(!f.exists()){
                            if(!f.mkdirs()) {
                                System.out.println("Problem creating Folder");
                            }
                        }
                    } else {
                        final File target = resolveEntry(dir, name);
                        final File parent = target.getParentFile();
                        if (!parent.exists() && !parent.mkdirs())
                            throw new IOException("mkdir: " + parent);
                        final OutputStream bos = new BufferedOutputStream(
                                new FileOutputStream(target));
                        byte[] bytesIn = new byte[1024];
                        int read = 0;
                        // theme.cfg is written to disk and also buffered so it can be parsed here.
                        // Its bytes do not count toward progress.
                        if ("theme.cfg".equals(name)) {
                            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            try {
                                while ((read = bis.read(bytesIn)) != -1) {
                                    bos.write(bytesIn, 0, read);
                                    baos.write(bytesIn, 0, read);
                                }
                                // Bytes are converted using the platform default charset.
                                final String tmpString = baos.toString();
                                try {
                                    final Gson gson = new Gson();
                                    final StoredThemeDescriptor tmpDesc = gson.fromJson(
                                            tmpString,
                                            StoredThemeDescriptor.class);
                                    tmpDescriptor = tmpDesc;
                                } catch (final JsonSyntaxException e1) {
                                    throw new ProcessingResponseException(e1);
                                }
                            } finally {
                                bos.close();
                            }
                        } else {
                            try {

                                while ((read = bis.read(bytesIn)) != -1) {
                                    bos.write(bytesIn, 0, read);
                                    bytesReadTotal += read;
                                    // Progress is counted in tenths. For example, with
                                    // contentLength 200000 and 45000 bytes read, 45000 / 200000 *
                                    // 10 = 2.25 truncates to 2 and is shown as 20 percent. The
                                    // notification is re-posted only when the tenth increases.
                                    final int newProgress = (int) ((float) bytesReadTotal
                                            / contentLength * 10);
                                    if (newProgress > currentProgress) {
                                        currentProgress = newProgress;
                                        if (contentLength > 0) {
                                            mBuilder.setProgress(100,
                                                    newProgress * 10, false);
                                            mNotifyManager.notify(938,
                                                    mBuilder.build());
                                        }
                                    }
                                }
                            } finally {
                                bos.close();
                            }
                        }
                    }
                }
            }
            // The marker is written last, so a failed or interrupted extraction leaves no done
            // file.
            mNotifyManager.cancel(938);
            writeDoneMarker(dir);
        } catch (IOException e1) {
            mNotifyManager.cancel(938);
            throw new ProcessingResponseException(e1);
        } finally {
            try {
                bis.close();
            } catch (IOException e) {
                Logger.w(TAG, e);
            }
            final long end = System.nanoTime();
            Logger.d(TAG, String.format(Locale.US, "process done. theme=%s execTime=%d microsec",
                    setter.getName(), TimeUnit.NANOSECONDS.toMicros(end - start)));
        }
        // Reached only on success, since both catch paths rethrow.
        descriptor = tmpDescriptor;
    }

    private static File resolveEntry(final File dir, final String name) throws IOException {
        final File f = new File(dir, name);
        // The trailing separator stops a sibling folder whose name begins with the theme name,
        // such as "night2" next to "night", from passing the prefix check.
        final String base = dir.getCanonicalPath() + File.separator;
        if (!f.getCanonicalPath().startsWith(base)) {
            throw new IOException("archive entry outside theme dir: " + name);
        }
        return f;
    }

    private static void writeDoneMarker(final File dir) throws IOException {
        final FileWriter fw = new FileWriter(dir + File.separator + "done");
        // Only the file's existence is checked by the store; the timestamp written into it is not
        // read there.
        fw.append(String.valueOf(System.currentTimeMillis()));
        fw.close();
    }

    private static boolean isKnownEntry(final ZipEntry e) {
        final String name = e.getName().trim();
        // Only the first path segment is checked; for example "res/drawable/a.png" is accepted
        // because of "res".
        final String parentName = name.split(File.separator)[0];
        return ServerTheme.ALL_FILES.contains(parentName);
    }

    public StoredThemeDescriptor getDescriptor() {
        return descriptor;
    }

}

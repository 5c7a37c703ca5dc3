/*
 * Models a theme that comes either from an installed activity (label, apk version and apk file
 * time read through PackageManager) or from a ThemeStyle with an explicit system flag and install
 * time. Each constructor builds two icon paths. One is a supplier behind getIcon. The other is an
 * IconLoader behind loadThumbnail that renders a bitmap on a serial executor, stores it in
 * cachedIcon and reports through a BitmapCallback. Later calls return cachedIcon directly.
 * Identity is the package name, the system flag removes rating and deletion, and getOrder sorts by
 * installTime.
 */
package com.evririo.lockscreen.theme;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.settings.ThemeSettingsActivity;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.BitmapResolver.BitmapCallback;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.MemoizingSupplier;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;

import java.io.File;
import java.util.EnumSet;

public class ActivityTheme extends AbstractTheme {


    private final MemoizingSupplier<Drawable> iconCache;

    private String label = null;
    /** System application can't be removed by user */
    private boolean system = false;

    /**
     * Modification time of the apk file in milliseconds. It is the getOrder sort key and stays 0
     * when it can't be read.
     */
    private long installTime;


    public ActivityTheme(Context context, final ActivityInfo activityInfo) {
        // readVersion is static so it can run inside the super call, before any field of this
        // object exists.
        super(activityInfo.packageName,readVersion(activityInfo,context.getPackageManager()));

        label = String.valueOf(activityInfo.loadLabel(context.getPackageManager()));

        // getIcon reads through this wrapper; the inner loadIcon asks the activity for its icon
        // using the captured context.
        iconCache = MemoizingSupplier.of(new Supplier<Drawable>() {
            @Override
            public Drawable get() {
                return loadIcon();
            }

            public Drawable loadIcon() {
                PackageManager packageManager = context.getPackageManager();
                return activityInfo.loadIcon(packageManager);
            }
        });

        // Activity themes are always user-installed here, so they report removable and all three
        // capabilities.
        system = false;

        // When applicationInfo is null, installTime keeps its default of 0.
        ApplicationInfo applicationInfo = activityInfo.applicationInfo;
        if (applicationInfo != null) {
            try {
                // File.lastModified returns 0 for a missing file; a null sourceDir makes the File
                // constructor throw, which the catch turns into 0.
                installTime = new File(applicationInfo.sourceDir).lastModified();
            } catch (Exception e) {
                Logger.w(TAG, "Problem reading install time from apk: " + getPackageName());
                installTime = 0;
            }
        }

        // The first call returns null and queues a background load; once doInBackground has stored
        // cachedIcon, calls return it synchronously. Until then every call queues another task.
        iconLoader = new IconLoader() {
            @Override
            public Drawable load(final BitmapCallback callback) {
                if (cachedIcon != null) return cachedIcon;

                //Async call prior to use
                executeTask(new AsyncTask<Void, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Void... arg0) {
                        BitmapDrawable drawable = PackageTheme.loadThumbnail(context, getPackageName());
                        cachedIcon = drawable;
                        // A null thumbnail, or a drawable with no bitmap, reaches onPostExecute as
                        // null and triggers onFailed.
                        return drawable == null? null : drawable.getBitmap();
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        // onPostExecute runs on the main thread, so callbacks may touch views.
                        super.onPostExecute(result);
                        if(callback != null){
                            if (result != null) {
                                callback.onBitmapLoaded(result);
                            } else {
                                callback.onFailed();
                            }
                        }
                    }

                });
                // Null tells the caller the image will arrive through the callback.
                return null;
            }
        };
    }


    public ActivityTheme(final ThemeStyle style, final boolean system, final long installTime) {
        // The description is only available from a ThemeStyle, so only this constructor passes it
        // to the parent.
        super(style.getPackageName(), style.getVersion(), style.getDescription());
        // checkedStyle is the final reference the background task uses to load the icon.
        final ThemeStyle checkedStyle = Preconditions.checkNotNull(style);
        label = style.getName();
        iconCache = MemoizingSupplier.of(new Supplier<Drawable>() {
            @Override
            public Drawable get() {
                return loadIcon();
            }

            public Drawable loadIcon() {
                // A null callback is passed, so the style must answer without notifying anyone.
                return style.getIcon(null);
            }
        });
        // Unlike the activity constructor, the caller decides the system flag and the sort key.
        this.system = system;
        this.installTime = installTime;

        iconLoader = new IconLoader() {
            @Override
            public Drawable load(final BitmapCallback callback) {
                if (cachedIcon != null) return cachedIcon;

                //Async call prior to use
                executeTask(new AsyncTask<Void, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Void... arg0) {
                        // The style renders the icon itself, and its result is cached exactly as
                        // in the activity path.
                        BitmapDrawable drawable = checkedStyle.loadIcon(callback);
                        cachedIcon = drawable;
                        return drawable == null? null : drawable.getBitmap();
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);
                        if(callback != null){
                            if (result != null) {
                                callback.onBitmapLoaded(result);
                            } else {
                                callback.onFailed();
                            }
                        }
                    }

                });
                return null;
            }
        };
    }

    /**
     * Parses the apk at publicSourceDir for its version name. It returns "unknown_version" when
     * applicationInfo is null or the archive can't be parsed, and whatever versionName holds
     * otherwise.
     */
    private static String readVersion(ActivityInfo activityInfo,PackageManager packageManager){
        String version = "unknown_version";
        ApplicationInfo applicationInfo = activityInfo.applicationInfo;
        if (applicationInfo != null ){
            PackageInfo pInfo  = packageManager.getPackageArchiveInfo(applicationInfo.publicSourceDir,
                    PackageManager.GET_META_DATA);
            if(pInfo!=null){
                version = pInfo.versionName;
            }
        }

        return version;
    }

    @Override
    public String getLabel(){
        return label;
    }

    @Override
    public int hashCode(){
        return getPackageName().hashCode();
    }

    @Override
    public boolean equals(Object obj){
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass()) return false;

        ActivityTheme that = (ActivityTheme)obj;
        // Package names compare without regard to case, and only between objects of exactly this
        // class.
        return getPackageName().equalsIgnoreCase(that.getPackageName());
    }

    @Override
    public boolean matchesPackage(ThemeStyle descriptor) {
        // A null descriptor never matches; otherwise packages compare case-insensitively, as in
        // equals.
        return (descriptor != null && getPackageName().equalsIgnoreCase(descriptor.getPackageName()));
    }

    @Override
    public boolean isRemovable() {
        return !system;
    }

    @Override
    public String toString(){
        return label;
    }

    @Override
    public EnumSet<SlimThemeCapability> getCapabilities() {
        // A fresh mutable set is built on each call. For example, a system theme ends with only
        // SHARE, a user theme with SHARE, RATE and DELETE.
        EnumSet<SlimThemeCapability> capabilities = EnumSet.of(SlimThemeCapability.SHARE, SlimThemeCapability.RATE, SlimThemeCapability.DELETE);
        if (system){
            capabilities.remove(SlimThemeCapability.RATE);
            capabilities.remove(SlimThemeCapability.DELETE);
        }
        return capabilities;
    }

    @Override
    public void configure(ThemeSettingsActivity activity) {
        // A "package:" URI with ACTION_DELETE opens the system uninstall screen for this theme's
        // package. Its outcome comes back to the activity's onActivityResult with request code
        // 100.
        Uri packageUri = Uri.parse("package:" + getPackageName());
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        activity.startActivityForResult(uninstallIntent, 100);
    }

    @Override
    public Drawable getIcon(BitmapResolver.BitmapCallback callback) {
        // The callback is ignored; the icon is returned synchronously from the supplier.
        return iconCache.get();
    }


    /**
     * Actual backing field for cached icon.
     */
    protected volatile Drawable cachedIcon;
    /**
     * Set by each constructor; loadThumbnail delegates to it.
     */
    protected IconLoader iconLoader;

    @Override
    public Drawable loadThumbnail(final BitmapCallback callback) {
        return iconLoader.load(callback);
    }

    @Override
    public long getOrder() {
        return installTime;
    }

    @TargetApi(11)
    protected static void executeTask(AsyncTask<Void, Void, Bitmap> task)
    {
        // From API 11 tasks share the app's serial executor so thumbnail loads run one at a time;
        // older platforms use execute.
        if (Build.VERSION.SDK_INT >= 11)
            task.executeOnExecutor(ExecutorsController.INSTANCE.SERIAL_EXECUTOR);
        else
            task.execute();
    }


    /**
     * Lets each constructor plug in its own thumbnail source behind the same cache-and-callback
     * logic.
     */
    protected interface IconLoader {
        Drawable load(BitmapCallback callback);
    }

    private static final String TAG = ActivityTheme.class.getSimpleName();
}

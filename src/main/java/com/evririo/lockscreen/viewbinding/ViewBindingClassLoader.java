/*
 * Loads classes whose names carry the ".xpb" marker from a dex file shipped in the assets of a
 * separately installed package, and leaves every other name to the parent loader. On each such
 * lookup, classIsBounded finds the package named before the marker. It accepts that package only
 * if it has an activity for the lookup action and a signature that matches this app's. loadLib
 * then copies the package's dex out of its assets and builds a DexClassLoader over it. One shared
 * instance holds the current package, and init must supply a context before any marked name is
 * loaded.
 */
package com.evririo.lockscreen.viewbinding;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.os.Build;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

/**
 * Class loader that loads classes of theme packages from the dex file bundled in their assets.
 */
public class ViewBindingClassLoader extends ClassLoader{

    private static String TAG = "VIEW_BINDING";

    /**
     * Holds the loader for mLastPackage only; it is replaced whenever a different package is bound
     * and stays null until the first accepted package.
     */
    private DexClassLoader dxLoader;

    // Last loaded package
    private String mLastPackage = "";

    private Context mContext;

    private String mDexPath;

    private AssetManager mAssets;

    /**
     * The parent is the loader of this class, so super.loadClass resolves every name that is not
     * bound to a theme package.
     */
    private ViewBindingClassLoader() {
        super(ViewBindingClassLoader.class.getClassLoader());
    }
    private static ViewBindingClassLoader instance;
    /**
     * Created lazily on first call, so every caller shares the same loaded package, dex path and
     * context.
     */
    public static ViewBindingClassLoader getInstance() {
        return (instance == null) ? (instance = new ViewBindingClassLoader()) : instance;
    }

    /**
     * @return current bundled dex file path
     */
    public String getDexPath() {
        return mDexPath;
    }

    /**
     * Init classloader
     * @param context context used to look up and load theme packages
     */
    public void init(Context context) {
        // Must run before loadClass sees a marked name, because classIsBounded reads the package
        // manager through mContext.
        mContext = context;
    }

    /**
     * Resolving a bound name relies on the side effect of classIsBounded, which has already
     * prepared dxLoader for that name's package.
     */
    @Override
    public Class<?> loadClass(String className) throws ClassNotFoundException {
        // If not bounded
        if (!classIsBounded(className)) {
            return super.loadClass(className);
        }
        else {
            return dxLoader != null ? dxLoader.loadClass(className) : null;
        }
    }

    /**
     * Checks if class bounded to XP package and ready to load
     * @param className
     * @return true if this is an XP package; false otherwise
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private boolean classIsBounded(String className) {
        // Get parent theme package name
        String packageName = className.split(".xpb")[0];
        // When the name has no ".xpb" marker, split returns the whole name, which this equality
        // check rejects; for example "com.theme.pkg.xpb.Clock" yields "com.theme.pkg" and passes
        // on.
        if (packageName == null || packageName.length() == 0 || packageName.equals(className)) {
            return false;
        }

        // A package qualifies only if it declares an activity for this action and is signed like
        // this app; being installed is not enough.
        String act="com.evririo.lockscreen.dynamic.theme.LOOKUP";
        Intent intent = new Intent(act, null);
        List<ResolveInfo> lst = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        Iterator it = lst.iterator();
        while (it.hasNext()) {
            ResolveInfo resolveInfo = (ResolveInfo) it.next();
            if (resolveInfo.activityInfo.packageName.equals(packageName)
                    && mContext.getPackageManager().checkSignatures(mContext.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH) {
                // Loading happens before returning true so that loadClass finds dxLoader set up
                // for this package.
                loadLib(packageName);
                return true;
            }
        }
        return false;
    }

    /**
     * Load bounded XP package
     * @param pkgName
     */
    private void loadLib(String pkgName) {
        // The loader is rebuilt only when the package changes; repeated lookups in one package
        // reuse it. Both fields are cleared first, so an exception in a later step leaves no
        // loader paired with the old package name.
        if (mLastPackage == null || !mLastPackage.equals(pkgName)) {
            mLastPackage = null;
            dxLoader = null;
            mDexPath = copyDexToExternal(pkgName);
            // Each package gets its own optimized-output directory, emptied before use so nothing
            // left from an earlier copy is picked up.
            final File dexOutputDir = mContext.getDir("outdex-" + pkgName, 0);
            if (dexOutputDir.exists()) {
                clearDir(dexOutputDir);
            }
            dxLoader = new DexClassLoader(mDexPath, dexOutputDir.getAbsolutePath(), null, mContext.getClassLoader());
            mLastPackage = pkgName;

            // The copied dex is removed once the loader has been built over it.
            File file = new File(mDexPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * This method copies the package's dex file from its assets to the app's private dex dir, because the class loader can't read from assets
     * @param pkg package name for which dex will copy
     * @return path to the dex from which the class can be loaded, or an empty string on failure
     */
    private String copyDexToExternal(String pkg) {
        // The copy goes to the app's private "dex" dir as "<pkg>.xpb.dex", and any earlier copy is
        // deleted first.
        final File dex = new File(mContext.getDir("dex", 0), pkg + ".xpb.dex");
        if (dex.exists()) {
            dex.delete();
        }
        dex.setReadable(true);

        try {
            // A package context gives access to the theme package's own assets, where the dex sits
            // under the same "<pkg>.xpb.dex" name.
            Context extContext = mContext.createPackageContext(pkg, 0);
            mAssets = extContext.getAssets();
            InputStream in = mAssets.open(pkg + ".xpb.dex");
            BufferedInputStream bis = new BufferedInputStream(in);
            OutputStream output = new BufferedOutputStream(new FileOutputStream(dex));
            byte[] data = new byte[8192];

            int count;
            // Copies in 8 KB chunks and stops when read no longer returns a positive count.
            while((count = bis.read(data, 0, data.length)) > 0) {
                output.write(data,0,count);
            }

            output.close();
            bis.close();
            return dex.getAbsolutePath();
        } catch (Exception e) {
            // Any failure while opening or copying is printed and reported to loadLib as an empty
            // path.
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Recursively deletes all content of the given dir, keeping the dir itself
     * @param dir dir to clear
     * @return false if some content could not be deleted
     */
    private static boolean clearDir(File dir) {
        // Deletes only the children and stops at the first one that fails; the directory itself
        // and any later children stay.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = recursiveClearDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Recursively deletes the given file or dir with all its content
     * @param dir file or dir to delete
     * @return true if deleted
     */
    private static boolean recursiveClearDir(File dir) {
        // Children go first because File.delete fails on a directory that still has content.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = recursiveClearDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}

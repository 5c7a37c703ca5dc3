package com.evririo.lockscreen.plugins.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.search.persistent.SearchProviderEntity;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.Logger;

/**
 * Class responsible for loading search related icons (both images and drawables).
 */
public class SearchIcons {

    private static Bitmap defaultInnerIcon;
    private static Bitmap settingsIcon;

    /**
     * Each bitmap is decoded once and kept in a static field for the life of the process.
     */
    private static void initBitmaps (Context context) {
        if (defaultInnerIcon == null) {
            defaultInnerIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.search_icon_my);
        }
        if (settingsIcon == null) {
            settingsIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.settings_icon_search);
        }

    }

    private static Bitmap resolveInnerIcon (Context context, String resourceUrl, Bitmap defaultIcon) {
        Bitmap resolvedBitmap = defaultIcon;
        // A null URL keeps the default. Any other URL replaces it with whatever the resolver
        // returns, and the caller falls back when that is null.
        if (resourceUrl != null) {
            resolvedBitmap = BitmapResolver.getInstance().resolveBitmap(resourceUrl, BitmapResolver.FetchMode.ASYNCHRONOUS);
        }
        return resolvedBitmap;
    }

    /**
     * Loads bitmap for inner icon either from its url or, if unavailable, from resources
     * @param context {@link android.content.Context} to
     *      load bitmaps
     * @param providerEntity provider entity to get inner icon url
     * @return the resolved {@link Bitmap}, or the default inner icon if none could be resolved
     */
    public static Bitmap getInnerIconBitmap (Context context, SearchProviderEntity providerEntity) {
        initBitmaps(context);
        Logger.debug("SearchUtils", "defaultInnerIconBitmap after initBitmaps = " + defaultInnerIcon);
        Bitmap resultBitmap = null;
        if (providerEntity != null) {
            resultBitmap = resolveInnerIcon(context, providerEntity.getInnerIconUrl(), defaultInnerIcon);
        }
        // Covers both a null provider and a resolver that returned null.
        if (resultBitmap == null) {
            resultBitmap = defaultInnerIcon;
        }
        return resultBitmap;
    }

}

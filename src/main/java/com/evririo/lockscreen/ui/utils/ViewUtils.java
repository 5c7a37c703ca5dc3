package com.evririo.lockscreen.ui.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.settings.LeafShortcut;
import com.evririo.lockscreen.ui.child.SliderShadow;
import com.evririo.start.server.recommender.model.Position;
import com.evririo.start.server.recommender.model.StarterUIConfiguration;

public class ViewUtils {
    private static int cachedValue = -1;

    /**
     * Euclidean distance truncated to int, e.g. (0,0) to (3,4) gives 5. The int squares overflow
     * for differences above 46340.
     */
    public static int distance(int x1, int y1, int x2, int y2) {
        int xDiff = x1 - x2;
        int yDiff = y1 - y2;
        return (int) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
    }

    @SuppressWarnings("deprecation")
    public static int getIconSizePx(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        // 30% of densityDpi, e.g. 480 dpi gives 144 px. Falls back to 48 when the density is
        // reported as 0.
        int dimenInPixelsByDPI = metrics.densityDpi != 0 ? (int)(metrics.densityDpi * 0.3) : 48;
        return dimenInPixelsByDPI;
    }

    /**
     * Unlisted categories get the platform help icon. A null category throws NullPointerException
     * from the switch.
     */
    public static int getCategoryIcon(LeafShortcut.Category category) {
        switch (category) {
            case Contact:
                return R.drawable.pref_icon_contacts;
            case Text:
                return R.drawable.pref_icon_myapps;
            case Camera:
                return R.drawable.pref_icon_camera;
            case Apps:
                return R.drawable.pref_icon_recent;
        }

        return android.R.drawable.ic_menu_help;
    }

    @SuppressWarnings("deprecation")
    public static Drawable getCategoryDrawable(Context context, LeafShortcut.Category category) {
        Resources res = context.getResources();
        Drawable result = res.getDrawable(getCategoryIcon(category));
        int iconSize = getIconSizePx(context);
        // Explicit bounds are needed when the drawable is drawn without a view sizing it, such as
        // a compound drawable.
        result.setBounds(0, 0, iconSize, iconSize);
        return result;
    }

    public static void setBitmapWithLoading(ImageView view, Bitmap bitmap) {
        setBitmapOrResource(view, bitmap, R.drawable.loading_padded);
    }

    /**
     * Fallback order is the bitmap, then resourceId, then dark gray when resourceId is 0.
     */
    public static void setBitmapOrResource(ImageView view, Bitmap bitmap, int resourceId) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else if (resourceId != 0) {
            view.setImageResource(resourceId);
        } else {
            view.setImageResource(android.R.color.darker_gray);
        }
    }

    /**
     * Checks if the bounds of two provided views intersect.
     */
    public static boolean overlaps(View v1, View v2) {
        Rect rect1 = new Rect(v1.getLeft(), v1.getTop(), v1.getRight(), v1.getBottom());
        Rect rect2 = new Rect(v2.getLeft(), v2.getTop(), v2.getRight(), v2.getBottom());
        // Positions are relative to each view's parent, so the result only makes sense for
        // siblings. Rect.intersect treats rectangles that only share an edge as not overlapping.
        // It also shrinks rect1, which is local here.
        return rect1.intersect(rect2);
    }

    /**
     * Returns true if current configuration prevents 'new layout' from being enabled in UI:
     * either the big screen flag is set or the new layout setting is off.
     */
    public static boolean isLayoutSuppressed() {
        // The big-screen resource flag is checked first and wins regardless of the setting.
        return Application.getInstance().getResources().getBoolean(R.bool.is_big_screen) ||
                !Application.getInstance().getComponentProvider().layoutSettings.newLayoutEnabled.get();
    }

    /**
     * Notifies {@link SliderShadow} about which position banners is in order to enable/disable appropriate shadow
     * @param sliderShadow the instance of {@link SliderShadow}
     * @param isTopPosition true if banner is displayed above the slider, otherwise the shadow under banner is enabled
     */
    private static void notifyBannerPosition(@Nullable SliderShadow sliderShadow, boolean isTopPosition) {
        if (sliderShadow != null) {
            sliderShadow.setShadowVisible(isTopPosition);
        }
    }

    /**
     * Adds the banner content to the banner wrapper, together with an appropriate shadow and optionally a black divider.
     * All elements are added in the order matching the banner position.
     * @param sliderShadow the instance of {@link SliderShadow}
     * @param mBannerWrapper The wrapper ViewGroup that is added to slider container
     * @param mBannerView view with banner content that would be added to wrapper
     * @param mStarterConfiguration to determine position of banner
     * @param notify true if a thin black divider should be added as well
     */
    public static void addBanner(@Nullable SliderShadow sliderShadow,
                                 @NonNull ViewGroup mBannerWrapper,
                                 @Nullable View mBannerView,
                                 @Nullable StarterUIConfiguration mStarterConfiguration,
                                 final boolean notify) {
        // The banner is appended first. For TOP the divider and shadow follow it, putting them
        // below the banner. Otherwise each is inserted at index 0. On an empty wrapper the bottom
        // order is shadow, divider, banner. Views that already have a parent are skipped, but a
        // new shadow view is created on every call.
        View shadowBelowAdView = createShadowView(mBannerWrapper.getContext());
        View blackDivider = notify ? createBlackDivider(mBannerWrapper.getContext()) : null;
        addViewIfDetached(mBannerWrapper, mBannerView, mBannerWrapper.getChildCount());
        if (mStarterConfiguration != null && mStarterConfiguration.getPosition() == Position.TOP) {
            notifyBannerPosition(sliderShadow, true);
            shadowBelowAdView.setBackgroundResource(R.drawable.top_banner_shadow);
            addViewIfDetached(mBannerWrapper, blackDivider, mBannerWrapper.getChildCount());
            addViewIfDetached(mBannerWrapper, shadowBelowAdView, mBannerWrapper.getChildCount());
        } else {
            notifyBannerPosition(sliderShadow, false);
            shadowBelowAdView.setBackgroundResource(R.drawable.bottom_banner_shadow);
            addViewIfDetached(mBannerWrapper, blackDivider, 0);
            addViewIfDetached(mBannerWrapper, shadowBelowAdView, 0);
        }
    }

    /**
     * Checks if a view is detached, in case is then attach it as a child
     *
     * @param viewGroup ViewGroup to attach view to
     * @param view      View to attach
     * @param index     Attach view at this index
     */
    public static void addViewIfDetached(ViewGroup viewGroup, View view, int index) {
        // Views that already have a parent are left in place, since addView would throw for them.
        if (view != null && view.getParent() == null) {
            viewGroup.addView(view, index);
        }
    }

    private static View createBlackDivider(Context context) {
        View view = new View(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) context.getResources().getDimension(R.dimen.banner_black_thin_line));
        view.setLayoutParams(layoutParams);
        view.setBackgroundResource(R.color.black);
        return view;
    }

    private static View createShadowView(Context context) {
        View view = new View(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                (int) context.getResources().getDimension(R.dimen.banner_shadow));
        view.setLayoutParams(layoutParams);
        // The shadow is drawn at 35% opacity.
        view.setAlpha(0.35f);
        return view;
    }

}

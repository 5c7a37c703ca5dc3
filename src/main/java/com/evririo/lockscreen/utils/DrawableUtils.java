/*
 * Builds the round and layered drawables used for contact and notification icons, tinted with the
 * theme's icon color. applyTheme stores the theme's rim drawable and color in static fields and
 * clears the two lazily built backgrounds, so they are rebuilt with the new color.
 * composeBackground draws on that rim, so applyTheme must run first. toCircleDrawable and
 * getDefaultBackground go through toCircleBitmap, and both compose methods go through
 * composeLayers.
 */
package com.evririo.lockscreen.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.theme.ThemeStyle;
import com.evririo.lockscreen.ui.utils.BitmapDecoder;

public class DrawableUtils {
    private static Drawable themeBackground, notificationsBackground;
    private static int iconsColor;
    private static Drawable defaultBackground;

    public static synchronized void applyTheme(ThemeStyle themeStyle) {
        // The cached backgrounds carry the old tint, so they are dropped here and rebuilt on their
        // next use.
        defaultBackground = null;
        notificationsBackground = null;
        themeBackground = themeStyle.getContactPhotoRim();
        iconsColor = themeStyle.getIconsColor();
        // MULTIPLY scales each channel of the rim by the icon color, so white parts of the rim
        // take the color exactly.
        themeBackground.setColorFilter(new PorterDuffColorFilter(iconsColor, PorterDuff.Mode.MULTIPLY));
    }

    public static Drawable toCircleDrawable(
            final Context context, final Drawable icon) {
        Drawable result;
        // The icon must be a BitmapDrawable or the cast throws; a null icon, or one without a
        // bitmap, gets the default round background.
        if (icon != null && ((BitmapDrawable) icon).getBitmap() != null) {
            final Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
            try {
                result = new BitmapDrawable(context.getResources(), toCircleBitmap(bitmap));
            } catch (OutOfMemoryError e) {
                // Fall back to the default background when there is no memory for the circle bitmap
                e.printStackTrace();
                // Calling again with null takes the else branch, which returns the cached default
                // background.
                result = toCircleDrawable(context, null);
            }
        } else {
            result = getDefaultBackground(context);
        }
        return result;
    }

    public static synchronized Drawable getDefaultBackground(Context context) {
        if (defaultBackground == null) {
            // Built once per theme from the current theme's toolbar background, then tinted like
            // the rim.
            final Bitmap bitmap = ((BitmapDrawable) Application.getInstance().getThemeManager()
                    .getCurrentTheme().getToolbarBackground()).getBitmap();
            defaultBackground = new BitmapDrawable(context.getResources(), toCircleBitmap(bitmap));
            defaultBackground.setColorFilter(new PorterDuffColorFilter(iconsColor, PorterDuff.Mode.MULTIPLY));
        }
        return defaultBackground;
    }

    public static Bitmap toCircleBitmap(final Bitmap input) {
        // The output is a square with the shorter side: a 100x60 input gives 60x60, with a circle
        // centered at (30,30) and radius 30. SRC_IN keeps input pixels only where the circle was
        // drawn. The input is drawn unscaled from the top-left, so for 100x60 only its left 60
        // columns appear.
        final int minSize = (input.getWidth() < input.getHeight()) ? input.getWidth() : input.getHeight();
        final Bitmap output = BitmapDecoder.createBitmap(minSize, minSize, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, input.getWidth(), input.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        canvas.drawCircle(minSize / 2, minSize / 2, minSize / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, rect, rect, paint);
        return output;
    }

    public static BitmapDrawable composeBackground(final Context context,
            final Drawable toDraw, boolean shouldScale, float scale) {
        final Resources res = context.getResources();
        return composeLayers(context, toDraw, shouldScale, scale,
                res.getDrawable(R.drawable.contacts_shine),
                res.getDrawable(R.drawable.contacts_radius_size),
                themeBackground
        );
    }

    public static Drawable composeNotificationBackground(final Context context, final Drawable toDraw) {
        if (notificationsBackground == null) {
            notificationsBackground = context.getResources().getDrawable(R.drawable.notifications_background);
            notificationsBackground.setColorFilter(new PorterDuffColorFilter(iconsColor, PorterDuff.Mode.MULTIPLY));
        }
        // Notification backgrounds get no shine layer and are never scaled.
        return composeLayers(context, toDraw, false, 1.0f, null,
                context.getResources().getDrawable(R.drawable.space_inside),
                notificationsBackground
        );
    }

    private static BitmapDrawable composeLayers(final Context context,
                                                final Drawable toDraw,
                                                boolean shouldScale,
                                                float scale,
                                                final Drawable shine,
                                                final Drawable space,
                                                final Drawable bg) {
        int width = bg.getIntrinsicWidth();
        int height = bg.getIntrinsicHeight();
        if (shouldScale) {
            // The int compound assignment truncates: an intrinsic width of 101 at scale 0.5 gives
            // 50.
            width *= scale;
            height *= scale;
        }
        final int drawableWidth = space.getIntrinsicWidth();
        final int drawableHeight = space.getIntrinsicHeight();

        final Bitmap result = BitmapDecoder.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);
        bg.setBounds(0, 0, width, height);
        if (shine != null) {
            final int shineWidth = shine.getIntrinsicWidth();
            final int shineHeight = shine.getIntrinsicHeight();
            // The shine is centered, and its offset is rounded down by integer division.
            int w = (width - shineWidth) / 2;
            int h = (height - shineHeight) / 2;
            shine.setBounds(w, h, shineWidth + w, shineHeight + h);
        }

        // The drawn item is centered with the size of the space drawable
        int w = (width - drawableWidth) / 2;
        int h = (height - drawableHeight) / 2;
        // The drawn item is resized to the space drawable's intrinsic size, not its own.
        toDraw.setBounds(w, h, drawableWidth + w, drawableHeight + h);

        // This order sets the stacking: background first, then the item, then the shine on top.
        bg.draw(canvas);
        toDraw.draw(canvas);
        if (shine != null) {
            shine.draw(canvas);
        }
        return new BitmapDrawable(context.getResources(), result);
    }


    /**
     * Returns the tinted rim set by applyTheme, or null before the first call.
     */
    public static Drawable getBackground() {
        return themeBackground;
    }
}

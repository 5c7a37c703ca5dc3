/*
 * Builds rounded background drawables whose resting color contrasts with the text color of the
 * first usable text view in a layout, while the pressed color is read from the device default
 * theme only once and kept in a static field shared by every later call. It also tests whether
 * this app's package appears in the secure setting of enabled notification listeners.
 * resolveNotificationsState relies on that test to move the stored notifications mode away from
 * the "show all" value when the listener is off, saving the corrected values and reporting the
 * change to GA.
 */
package com.evririo.lockscreen.plugins.statusbarnotifications;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.statistics.GA;

import java.util.Arrays;
import java.util.List;

public final class StatusBarHelper {
    /**
     * Text views with these ids are skipped when choosing the color source, so a price label never
     * decides the background color; only product_price is listed.
     */
    private static final List<Integer> productPriceIds = Arrays.asList(
            R.id.product_price
    );

    /**
     * Null until the first createPressedBackground call, then reused for the life of the process,
     * so later theme changes are not picked up.
     */
    private static Integer cachedPressedColor;

    /**
     * Returns a StateListDrawable that shows cachedPressedColor while pressed and the contrast
     * color otherwise, with both shapes using the same corner radius.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static Drawable createPressedBackground(Context context, ViewGroup parentView) {
        // try to find some text view to get the color from
        final TextView textView = findTextView(parentView);
        final int backgroundColor;
        if (textView != null) {
            final int color = textView.getCurrentTextColor();
            backgroundColor = pickContrastColor(color);
        } else {
            // Fallback when the tree has no usable text view; it is the same translucent white
            // that pickContrastColor returns for dark text.
            backgroundColor = 0xC8FFFFFF;
        }

        if (cachedPressedColor == null) {
            // read the theme's pressed highlight color once and cache it
            final TypedArray a = context.getTheme().obtainStyledAttributes(
                            android.R.style.Theme_DeviceDefault,
                            new int[]{
                                    android.R.attr.colorPressedHighlight
                            });
            cachedPressedColor = a.getColor(0, Color.WHITE);
            a.recycle();
        }

        // Six density-independent pixels in device pixels, e.g. 12 px at density 2.0; the eight
        // values below are the x and y radii of the four corners.
        final float cornerRadius = 6 * context.getResources().getDisplayMetrics().density;
        // setup color for not pressed state
        final ShapeDrawable backgroundShape = new ShapeDrawable(
                new RoundRectShape(
                        new float[]{
                                cornerRadius,
                                cornerRadius,
                                cornerRadius,
                                cornerRadius,
                                cornerRadius,
                                cornerRadius,
                                cornerRadius,
                                cornerRadius
                        },
                        null, null));
        backgroundShape.getPaint().setColor(backgroundColor);

        // setup color for pressed state
        final ShapeDrawable pressedShape = new ShapeDrawable(
                new RoundRectShape(
                        new float[]{
                                cornerRadius,
                                cornerRadius,
                                cornerRadius,
                                cornerRadius,
                                cornerRadius,
                                cornerRadius,
                                cornerRadius,
                                cornerRadius
                        },
                        null, null));
        pressedShape.getPaint().setColor(cachedPressedColor);

        final StateListDrawable states = new StateListDrawable();
        // Order matters because StateListDrawable uses the first entry that matches, and the empty
        // state set matches every state, so adding it first would hide the pressed shape.
        states.addState(new int[]{android.R.attr.state_pressed}, pressedShape);
        states.addState(new int[]{}, backgroundShape);

        return states;
    }

    /**
     * Depth-first search in child order that returns the first TextView whose id is not in
     * productPriceIds, or null if there is none; a skipped price TextView is not a ViewGroup here,
     * so it is never descended into.
     */
    private static TextView findTextView(ViewGroup parentView) {
        final int childCount = parentView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parentView.getChildAt(i);
            if (child instanceof TextView && !productPriceIds.contains(child.getId())) {
                return (TextView) child;
            } else if (child instanceof ViewGroup) {
                TextView childTextView = findTextView((ViewGroup) child);
                if (childTextView != null) {
                    return childTextView;
                }
            }
        }

        return null;
    }

    public static int pickContrastColor(int rgb) {
        // Weighted luma: white text gives 255, so contrast is 0 and the result is translucent
        // black; for gray 128 the contrast is about 0.498, which is below 0.5 and also gives
        // black.
        final float brightness = Color.red(rgb) * 0.299f + Color.green(rgb) * 0.587f + Color.blue(rgb) * 0.114f;
        final float contrast = 1.0f - brightness / 255.0f;
        return contrast < 0.5f ? 0xC8000000 : 0xC8FFFFFF;
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        boolean notificationListenerEnabled = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The match is a substring test on the raw setting string; below API 18 this method
            // returns false.
            String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            String packageName = context.getPackageName();

            if (enabledListeners != null && enabledListeners.contains(packageName)) {
                notificationListenerEnabled = true;
            }
        }

        return notificationListenerEnabled;
    }

    /**
     * Returns actual value after possible correction
     *
     * @param context Context
     * @param prefs   SharedPreferences
     * @return Actual value after possible correction
     */
    public static String resolveNotificationsState(Context context, SharedPreferences prefs) {
        String notificationsStateKey = context.getString(R.string.notifcaitions_state_setting_key);
        String previousNotificationsStateKey = context.getString(R.string.previous_notifcaitions_state_setting_key);
        String settingsDefaultValue = context.getString(R.string.notifcation_settings_default_value);
        String showAll = context.getString(R.string.show_all_notifications_value);
        // Both the stored state and the previous state fall back to the same default resource
        // value when missing.
        String previousNotificationState = prefs.getString(previousNotificationsStateKey, settingsDefaultValue);

        // actual state - previous state (explicitly enabled by user)
        String notificationsState = prefs.getString(notificationsStateKey, settingsDefaultValue);

        // A correction happens only when the stored mode is show-all but the listener permission
        // is not granted.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            && notificationsState.equals(showAll) && !isNotificationListenerEnabled(context))
        //if the user has enabled the option for 'show all notifications' but has disabled the 'allow listener' in Android Settings - change the preference value to disable notifications
        {
            SharedPreferences.Editor editor = prefs.edit();
            // Falling back to a previous value that is also show-all would change nothing, so that
            // previous value is replaced with the disable value and saved.
            if (previousNotificationState.equals(showAll)) {
                previousNotificationState = context.getString(R.string.disable_notifications_value);
                editor.putString(previousNotificationsStateKey, previousNotificationState);
            }
            GA.getInstance(context).reportSettingChange("Set Notifications Mode", "Android Notification Settings", notificationsState, previousNotificationState, "");

            // apply() writes in the background, so the corrected value is also put into the local
            // variable and returned directly.
            editor.putString(notificationsStateKey, previousNotificationState);
            editor.apply();
            notificationsState = previousNotificationState;
        }

        return notificationsState;
    }

}

/*
 * Lets the user pick a color from a vertical hue strip and a saturation/brightness square, and
 * stores it as an int in the default shared preferences under the setting_color_selection_key
 * string. The hsv array is the working state: both touch listeners write to it, and the cursor,
 * target and new-color preview read from it. onCreateDialogView loads the stored color, wires the
 * listeners and waits for the first layout pass before placing the cursor and target. OK saves the
 * working color, Defaults resets it while the dialog stays open, and Cancel only reports the
 * choice.
 */
package com.evririo.lockscreen.settings.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.colorPicker.ColorPickerKotak;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.Logger;

public class ColorPickerPreference extends DialogPreference {

    private static final String TAG = ColorPickerPreference.class.getSimpleName();

    View hueView;
    ColorPickerKotak satBriView;
    ImageView cursorView;
    ImageView oldColorView;
    ImageView newColorView;
    ImageView targetView;
    ViewGroup containerView;

    /**
     * Working color as Color.colorToHSV fills it: hue in degrees in [0, 360), saturation and
     * brightness in [0, 1]. It changes while the user drags; mColor and the stored preference
     * change only on OK.
     */
    float[] hsv = new float[3];

    /**
     * Last saved color. It starts at 0 and is the fallback when no color is stored yet, so a first
     * open shows hsv of 0, 0, 0.
     */
    private int mColor;
    private SharedPreferences mPreferences;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    protected void updateHueCursorPosition() {
        // Hue runs bottom to top: with a height of 300 and hue 120, y = 300 - 100 = 200. Hue 0
        // gives y equal to the height, and the check below moves it to the top instead.
        float y = hueView.getMeasuredHeight() - (getHue() * hueView.getMeasuredHeight() / 360);

        if (y == hueView.getMeasuredHeight()) {
            y = 0;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cursorView.getLayoutParams();
        // Margins are relative to the container, so its padding is subtracted and half the cursor
        // size is taken off to center the cursor on the point at the strip's left edge.
        params.leftMargin = (int) (hueView.getLeft() - Math.floor(cursorView.getMeasuredWidth() / 2) - containerView.getPaddingLeft());
        params.topMargin = (int) (y + hueView.getTop() - Math.floor(cursorView.getMeasuredHeight() / 2) - containerView.getPaddingTop());
        cursorView.setLayoutParams(params);
    }

    protected void updateSatBriTargetPosition() {
        // Saturation grows left to right and brightness falls top to bottom. On a 200 by 200
        // square, saturation 0.5 and brightness 0.25 give x = 100 and y = 150.
        float x = getSaturation() * satBriView.getMeasuredWidth();
        float y = (1 - getBrightness()) * satBriView.getMeasuredHeight();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
        params.leftMargin = (int) (x + satBriView.getLeft() - Math.floor(targetView.getMeasuredWidth() / 2) - containerView.getPaddingLeft());
        params.topMargin = (int) (y + satBriView.getTop() - Math.floor(targetView.getMeasuredHeight() / 2) - containerView.getPaddingTop());
        targetView.setLayoutParams(params);
    }

    /**
     * Updates only the preview and hsv. mColor and the preference stay as they are until OK is
     * pressed.
     */
    private void resetToDefaultColor() {
        int defaultColor = getDefaultColor();
        newColorView.setBackgroundColor(defaultColor);
        Color.colorToHSV(defaultColor, hsv);
    }

    private int getDefaultColor() {
        return ResourcesCompat.getColor(getContext().getResources(), R.color.theme_icon_color, null);
    }

    private int getColor() {
        // Color.HSVToColor(float[]) always returns a fully opaque color.
        return Color.HSVToColor(hsv);
    }

    private float getHue() {
        return hsv[0];
    }

    private float getSaturation() {
        return hsv[1];
    }

    private float getBrightness() {
        return hsv[2];
    }

    private void setHue(float hue) {
        hsv[0] = hue;
    }

    private void setSaturation(float saturation) {
        hsv[1] = saturation;
    }

    private void setBrightness(float brightness) {
        hsv[2] = brightness;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        //disabling title creation (removing header)
        builder.setPositiveButton(R.string.color_picker_ok, this)
                .setNeutralButton(R.string.color_picker_defaults, this)
                .setNegativeButton(R.string.color_picker_cancel, this)
                .setTitle(null);
    }

    @Override
    protected View onCreateDialogView() {
        Logger.debug(TAG, "onCreateDialogView");
        final Context context = getContext();

        // Read again each time the dialog view is built, so a color saved by an earlier OK is
        // shown. The current mColor is the default.
        mColor = mPreferences.getInt(context.getString(R.string.setting_color_selection_key),
                mColor);
        Color.colorToHSV(mColor, hsv);

        View view = LayoutInflater.from(context)
                .inflate(R.layout.color_picker_dialog, null);
        hueView = view.findViewById(R.id.ambilwarna_viewHue);
        satBriView = (ColorPickerKotak) view.findViewById(R.id.ambilwarna_viewSatBri);
        cursorView = (ImageView) view.findViewById(R.id.ambilwarna_cursor);
        oldColorView = (ImageView) view.findViewById(R.id.ambilwarna_warnaLama);
        newColorView = (ImageView) view.findViewById(R.id.ambilwarna_warnaBaru);
        targetView = (ImageView) view.findViewById(R.id.ambilwarna_target);
        containerView = (ViewGroup) view.findViewById(R.id.ambilwarna_viewContainer);

        satBriView.setHue(getHue());
        // Both previews start with the saved color. Only the new one follows the user's touches,
        // so the two can be compared.
        oldColorView.setBackgroundColor(mColor);
        newColorView.setBackgroundColor(mColor);

        hueView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Other actions, such as ACTION_CANCEL, fall through and are not consumed.
                if ((event.getAction() == MotionEvent.ACTION_MOVE) ||
                        (event.getAction() == MotionEvent.ACTION_DOWN) ||
                        (event.getAction() == MotionEvent.ACTION_UP)) {

                    float y = event.getY();
                    if (y < 0.f) {
                        y = 0.f;
                    }
                    if (y > hueView.getMeasuredHeight()) {
                        // Touches above or below the strip are clamped, so dragging past either
                        // end still gives a valid hue.
                        y = hueView.getMeasuredHeight() - 0.001f; // to avoid looping from end to start.
                    }
                    // With a height of 360, y = 90 gives hue 270 and y = 0 gives 360, which is
                    // turned into 0 below to keep hue in [0, 360).
                    float hue = 360.f - 360.f / hueView.getMeasuredHeight() * y;
                    if (hue == 360.f) {
                        hue = 0.f;
                    }
                    setHue(hue);

                    // update view
                    satBriView.setHue(getHue());
                    updateHueCursorPosition();
                    newColorView.setBackgroundColor(getColor());

                    return true;
                }
                return false;
            }
        });

        satBriView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_MOVE) ||
                        (event.getAction() == MotionEvent.ACTION_DOWN) ||
                        (event.getAction() == MotionEvent.ACTION_UP)) {

                    float x = event.getX();
                    float y = event.getY();

                    if (x < 0.f) {
                        x = 0.f;
                    }
                    if (x > satBriView.getMeasuredWidth()) {
                        x = satBriView.getMeasuredWidth();
                    }
                    if (y < 0.f) {
                        y = 0.f;
                    }
                    if (y > satBriView.getMeasuredHeight()) {
                        y = satBriView.getMeasuredHeight();
                    }

                    // With a width of 200 and x = 50, saturation is 0.25. With a height of 100 and
                    // y = 25, brightness is 0.75.
                    setSaturation(1.f / satBriView.getMeasuredWidth() * x);
                    setBrightness(1.f - (1.f / satBriView.getMeasuredHeight() * y));

                    // update view
                    updateSatBriTargetPosition();
                    newColorView.setBackgroundColor(getColor());
                    return true;
                }
                return false;
            }
        });

        // Measured sizes are still zero when the view is returned, so placement waits for the
        // first layout. The listener then removes itself, so later layout passes don't reposition
        // the cursor and target.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateHueCursorPosition();
                updateSatBriTargetPosition();
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        return view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GA tracker = GA.getInstance(getContext());
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                // hsv is reset before the position updates, because they read it.
                resetToDefaultColor();
                updateSatBriTargetPosition();
                updateHueCursorPosition();
                satBriView.setHue(getHue());
                tracker.reportWidgetColor("Default");
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                tracker.reportWidgetColor("Cancel");
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // Only OK writes the working color back to mColor and the preferences. Cancel
                // leaves both unchanged.
                setColor(getColor());
                tracker.reportWidgetColor("OK");
                break;
        }
    }

    private void setColor(final int color) {
        mColor = color;

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(getContext().getString(R.string.setting_color_selection_key), color);
        // apply() writes to disk asynchronously and doesn't report failure.
        editor.apply();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Ignores the XML attribute at index and always returns the theme_icon_color resource.
        return getDefaultColor();
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);

        final AlertDialog dialog = (AlertDialog) getDialog();
        // The dialog exists only after super.showDialog, so the button is fetched here. Replacing
        // its click listener sends Defaults straight to onClick without the dialog's own handler,
        // so the dialog stays open after a reset.
        final Button button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerPreference.this.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
            }
        };
        button.setOnClickListener(listener);
    }

}

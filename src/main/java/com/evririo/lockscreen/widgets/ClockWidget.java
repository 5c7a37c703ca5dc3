/*
 * Draws the current time as a lock-screen widget: 12-hour form with a smaller AM/PM suffix, or
 * 24-hour form, following the system setting. updateData formats the time into mTimeText and asks
 * the WidgetManager for a relayout when the text changes. updateStyle and setTextSize remeasure it
 * through measureText, which sets mWidth, mHeight, the baseline and the left margin that onDraw
 * uses. setSize takes a target width for a sample time, and the base text size and the largest
 * allowed scale are derived from it. The user's scale is kept in preferences as a percentage of
 * that base size. measureText and onDraw must place the suffix the same way, or the measured box
 * and the drawn text disagree.
 */
package com.evririo.lockscreen.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.theme.ThemeManager;
import com.evririo.lockscreen.utils.AppUtils;
import com.brilerex.plugin.utils.DisplayUtils;

import java.util.Calendar;
import java.util.Locale;

public class ClockWidget extends AbstractWidget {

    private static final String TIME_FORMAT_12 = "h:mm a";
    private static final String TIME_FORMAT_24 = "kk:mm";
    /**
     * Divisor for the suffix text size: at a digit size of 100 px the AM/PM part is drawn at about
     * 60 px. Both measureText and onDraw use it.
     */
    private static final float TIME_FORMAT_24_AM_PM_SCALE = 1.666667F;

    private String mTimeText;

    /**
     * Base text size before the user's percentage is applied; setDefaultWidth and setTextSize
     * replace it.
     */
    private float mTextSize = 80f;
    /**
     * Left bearing of the measured text, subtracted in onDraw so the glyphs start at x = 0.
     */
    private float mMarginLeft = 0.0f;

    /**
     * Ratio of the screen width to the sample time's width at mTextSize, which is the upper bound
     * for the user scale.
     */
    private float mMaxScaleValue;
    private float mDefaultWidth;

    private Rect mTempBounds = new Rect();

    private boolean mIs24HoureFormat;
    private Rect mTextBounds = new Rect();
    /**
     * Distance from the top of the text bounds to the baseline, so drawing at this y puts the top
     * of the glyphs at 0.
     */
    private int mTextBaseline = 0;

    public ClockWidget(Context context, int id, final WidgetManager manager) {
        super(context, id, manager, context.getString(R.string.screen_widget_clock_name),
                makeWidgetPersistenceData());
        // Cached so updateStyle can detect a change of the system 12/24-hour setting.
        mIs24HoureFormat = DateFormat.is24HourFormat(getContext());

        setTextShadowColor(ContextCompat.getColor(context, R.color.slider_shadow));

        // Reapplies the inherited opacity so the paint alpha and the shadow alpha start out
        // consistent.
        setOpacity(mOpacity);
    }

    static WidgetPersistenceData makeWidgetPersistenceData() {
        return new RegularPersistenceData(WidgetManager.getUniqueWidgetId(ClockWidget.class.getSimpleName()),
                "setting_screen_widgets_clock_enabled_key",
                Application.getInstance().getResources().getBoolean(R.bool.is_clock_widget_enabled),
                true, true);
    }

    @Override
    public float getMaxScaleValue() {
        return mMaxScaleValue;
    }

    @Override
    public void onMeasure(int parentWidth, int parentHeight) {
        // The size comes from the text, not from the parent, so measuring only refreshes the style
        // and the text bounds.
        updateStyle();
    }

    private void updateDimentions() {
        // A disabled widget, or one with no text yet, takes no space.
        if (isEnabled() && !TextUtils.isEmpty(mTimeText)) {
            measureText(mPaint.getPaint(), mTimeText, mTextBounds);
            mWidth = mTextBounds.width();
            mHeight = mTextBounds.height();
            // For bounds with top -60 and bottom 5, the height is 65 and the baseline is 60, which
            // equals -top.
            mTextBaseline = mTextBounds.height() - mTextBounds.bottom;
            mMarginLeft = mTextBounds.left;
        } else {
            mWidth = 0;
            mHeight = 0;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        LockerActivity activity = LockerActivity.getCurrentActivity();
        // While the activity is paused the time is refreshed on each draw, so the clock is current
        // when it is shown again.
        if (null != activity && activity.isPaused()) {
            updateData();
        }

        canvas.save();

        canvas.translate(-mMarginLeft, 0.0f);

        synchronized (mPaint) {
            // The last space splits the digits from AM/PM. In 24-hour form, or when there is no
            // space, the whole string is drawn once.
            int splitPos = mTimeText.lastIndexOf(" ");
            if (!mIs24HoureFormat && splitPos != -1) {
                mPaint.getPaint().getTextBounds(mTimeText, 0, splitPos, mTempBounds);
                // The suffix starts at right + left of the digit bounds, the same x that
                // measureText adds; for example, bounds 3..100 put the suffix at x = 103.
                final float totalWidth = mTempBounds.right + mTempBounds.left;
                canvas.drawText(mTimeText, 0, splitPos, 0, mTextBaseline, mPaint.getPaint());

                // AM/PM suffix is drawn smaller than the digits
                final float currentTextSize = mPaint.getTextSize();
                mPaint.setTextSize(currentTextSize / TIME_FORMAT_24_AM_PM_SCALE);
                canvas.drawText(mTimeText, splitPos + 1, mTimeText.length(), totalWidth,
                        mTextBaseline, mPaint.getPaint());
                // Restores the size so later measuring and drawing of the digits use the full
                // size.
                mPaint.setTextSize(currentTextSize);
            } else {
                canvas.drawText(mTimeText, 0, mTextBaseline, mPaint.getPaint());
            }
        }

        canvas.restore();
    }

    @Override
    public void updateStyle() {
        ThemeManager tm = getThemeManager();
        Typeface newFont = tm.getAltFont();
        setTypeface(newFont != null ? newFont : tm.getDefaultTheme().getTypeface());

        final boolean format24 = DateFormat.is24HourFormat(getContext());
        // Only a change of the 12/24-hour setting alters the sample width, so the max scale is
        // recomputed only then.
        if (mIs24HoureFormat != format24) {
            mIs24HoureFormat = format24;
            mMaxScaleValue = calculateMaxScaleValue();

            // If the current size now exceeds the bound, the saved percentage is clamped to it;
            // for example, a max scale of 2.7 stores 270.
            if (mPaint.getTextSize() > mTextSize * mMaxScaleValue) {
                saveSizeToPreference((int) (mMaxScaleValue * 100));
            }
        }

        setColorFromPreference();
        updateDimentions();
    }

    private int calculateWidth(Paint paint) {
        // Uses a fixed sample time, 08:08, so the width depends on the format and not on the
        // current minute; in English 12-hour form it reads 8:08 AM.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 8);
        now.set(Calendar.MINUTE, 8);

        final String defaultTimeStr = ((String) DateFormat.format(
                mIs24HoureFormat ? TIME_FORMAT_24 : TIME_FORMAT_12, now)).toUpperCase();

        Rect rect = new Rect();
        measureText(paint, defaultTimeStr, rect);

        return rect.width();
     }

    /**
     * Fills rect with the bounds of timeStr as onDraw lays it out: in 12-hour form, the digit
     * bounds widened by the smaller suffix placed at right + left. It changes the paint's size for
     * the suffix and then restores it, and it overwrites mTempBounds.
     */
    private synchronized void measureText(Paint paint, final String timeStr, Rect rect) {
        int splitPos = timeStr.lastIndexOf(" ");
        if (!mIs24HoureFormat && splitPos != -1) {
            final float currentTextSize = paint.getTextSize();
            paint.getTextBounds(timeStr, 0, splitPos, mTempBounds);
            rect.set(mTempBounds);
            paint.setTextSize(currentTextSize / TIME_FORMAT_24_AM_PM_SCALE);
            paint.getTextBounds(timeStr, splitPos + 1, timeStr.length(), mTempBounds);
            paint.setTextSize(currentTextSize);
            // Example: digits spanning 3..100 and a suffix whose right edge is 40 give rect.right
            // = 143.
            rect.right = rect.right + rect.left + mTempBounds.right;
        } else {
            paint.getTextBounds(timeStr, 0, timeStr.length(), mTempBounds);
            rect.set(mTempBounds);
        }
    }

    private float calculateMaxScaleValue() {
        // Largest scale at which the clock text still fits the screen width
        final float currentTextSize = mPaint.getPaint().getTextSize();
        // Measures at the base size, then puts back the user-scaled size on the shared paint.
        mPaint.getPaint().setTextSize(mTextSize);
        final int currentWidth = calculateWidth(mPaint.getPaint());
        mPaint.getPaint().setTextSize(currentTextSize);
        float xScale = ((float) (currentWidth)) / mDefaultWidth;
        float maxAvailableWidth =  DisplayUtils.getDisplayMetrics(mContext).widthPixels;
        // xScale cancels against mDefaultWidth, so the result is the screen width over the sample
        // width at mTextSize; for example, 1080 px over 400 px gives 2.7.
        final float valueWrtDefault =  maxAvailableWidth / xScale / mDefaultWidth;

        return valueWrtDefault;
    }

    public int getMaxWidth() {
        return isEnabled() ? mWidth : 0;
    }

    /**
     * Takes a target width for the sample time, derives the base text size from it, then
     * recomputes the max scale.
     */
    private void setDefaultWidth(float defaultWidth) {
        mDefaultWidth = defaultWidth;

        if (AppUtils.isPreloadOnExternalStorage()) {
            // On this path the base size is a fixed 42 dp, whatever the target width.
            mTextSize = 42 * mContext.getResources().getDisplayMetrics().density;
            setTextSize(mTextSize);
        } else {
            Paint paint = mPaint.getMeasurePaint();
            paint.setTextSize(mTextSize);
            // Scales the base size so the sample time is as wide as the target; for example, a 500
            // px target and a 250 px sample at size 80 give 160.
            setTextSize(mDefaultWidth / calculateWidth(paint) * mTextSize);
        }

        mMaxScaleValue = calculateMaxScaleValue();
    }

    @Override
    public void updateData() {
        String preTimeStr = mTimeText;
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        // to fit ALL CAPS requirements
        mTimeText = ((String) DateFormat.format(mIs24HoureFormat ? TIME_FORMAT_24 : TIME_FORMAT_12, now)).toUpperCase();

        // On API 18 and below, in a non-English default language whose am_string is not "AM", the
        // English marker is replaced with the localized am_string or pm_string.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2 && !Locale.getDefault().getLanguage().equals("en")
                && !mContext.getString(R.string.am_string).equals("AM")){
            if (mTimeText.contains("AM")){
                mTimeText = mTimeText.replace("AM", mContext.getString(R.string.am_string));
            }else {
                mTimeText = mTimeText.replace("PM", mContext.getString(R.string.pm_string));
            }
        }
        // A relayout is requested only when the displayed text differs from the previous text.
        if (!mTimeText.equals(preTimeStr)) {
            mWidgetManager.requestRelayout();
        }
    }

    private void setTextSize(float textSize) {
        // mTextSize keeps the base size, while the paint gets the base times the saved percentage;
        // for example, base 160 at 120 gives 192.
        mTextSize = textSize;

        float size = ((float) mPreference.getInt(
                mContext.getString(R.string.setting_screen_widget_clock_size_key),
                getDefaultSize(mContext))) / 100f;
        mPaint.setTextSize(size * mTextSize);
        updateDimentions();
    }

    @Override
    public int getSizeFromPreference() {
        return mPreference.getInt(mContext.getString(R.string.setting_screen_widget_clock_size_key),
            getDefaultSize(mContext));
    }

    @Override
    public void restoreDefaultSizes() {
        // Writes the default back asynchronously with apply; the paint is not resized here.
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putInt(mContext.getString(R.string.setting_screen_widget_clock_size_key),
            getDefaultSize(mContext));
        editor.apply();
    }

    @Override
    public void saveSizeToPreference(int size) {
        SharedPreferences.Editor editor=mPreference.edit();
        editor.putInt(mContext.getString(R.string.setting_screen_widget_clock_size_key), size);
        editor.apply();
    }

    @Override
    public boolean isScalableByUser() {
        return true;
    }

    @Override
    public void setOpacity(int opacity) {
        super.setOpacity(opacity);

        mPaint.setAlpha(mOpacity);
        // scale the shadow color's alpha (0xAARRGGBB) by the widget opacity
        int opacityAsHex = (int) ((mOpacity / 255f) * (mTextShadowColor >>> 24));
        // shift back into the alpha byte and keep the RGB part
        int colorWithPreservedOpacity = (opacityAsHex << 24) | (mTextShadowColor & 0xffffff);

        // Example: a shadow alpha of 128 at opacity 128 becomes 64, and at opacity 255 it stays
        // 128.
        mPaint.setShadowLayer(2.0f, 2.0f, 2.0f, colorWithPreservedOpacity);
    }

    @Override
    public int getDefaultSize(Context context) {
        return Application.getInstance().getComponentProvider().widgetSizeSettings.clockWidgetSize.get();
    }

    @Override
    public void onResume () {
        super.onResume();
        // Style runs first so the 12/24-hour flag is current before updateData formats the time.
        updateStyle();
        updateData();
    }

    @Override
    public void setSize(float textSize) {
        // For this widget the size is a target width, not a text size, and getSize returns that
        // width.
        setDefaultWidth(textSize);
    }

    @Override
    public float getSize() {
        return mDefaultWidth;
    }
}

/*
 * Draws the day of the week and the date as a lock-screen widget, on one line or on two centered
 * lines. setLines chooses the line count. updateData fills the lines either from the system
 * date-format setting or from the default locale's medium date, and asks the WidgetManager for a
 * relayout only when a line changes. setSize sets a base text size, which setTextSize scales by
 * the user's saved percentage, enlarges for two lines, and uses to remeasure the width, the height
 * and the largest allowed scale. onDraw stacks the lines using the ascent and descent recorded
 * during measuring.
 */
package com.evririo.lockscreen.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.theme.ThemeManager;
import com.brilerex.plugin.utils.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateWidget extends AbstractWidget {


    /**
     * One entry per drawn line; the array length is the line count.
     */
    private String[] mText = new String[1];

    private static final String DAY_FORMAT = "EEEE";
    /**
     * Line metrics set by getWidgetHeight and used by onDraw to place each baseline.
     */
    private int mAscent;
    private int mDescent;
    /**
     * Base size as passed to setSize, before the zte_mode override, the two-line factor and the
     * user percentage.
     */
    private float mTextSize;
    private float mMaxScaleValue;
    private Typeface mTypeface;

    public DateWidget(final Context context, int id, WidgetManager manager) {
        super(context, id, manager, context.getString(R.string.screen_widget_date_name),
                makeWidgetPersistenceData());
        // Checks, only when assertions are enabled, that the hard-coded key matches the string
        // resource.
        assert makeWidgetPersistenceData().getEnabledPersistanceKey().equals(
                context.getString(R.string.setting_screen_widgets_date_enabled_key));

        setTextShadowColor(ContextCompat.getColor(context, R.color.slider_shadow));
        setOpacity(mOpacity);
    }

    static WidgetPersistenceData makeWidgetPersistenceData() {
        return new RegularPersistenceData(WidgetManager.getUniqueWidgetId(DateWidget.class.getSimpleName()),
                "setting_screen_widgets_date_enabled_key", Application.getInstance()
                        .getResources().getBoolean(R.bool.is_date_widget_enabled), true, true);
    }

    public synchronized void setLines(int count) {
        // With the settings date format only one line is used, whatever count is asked for.
        final int lines = isuseFromSettingsDateFormat() ? 1 : count;
        // The lines are kept while their count stays, so a relayout that sets the same count finds
        // the text unchanged and asks for no further relayout.
        if (mText.length != lines) {
            mText = new String[lines];
        }
        // Refills the lines; a new array starts with all nulls, so the change check in updateData
        // requests a relayout.
        updateData();
    }

    @Override
    public void onMeasure(int parentWidth, int parentHeight) {
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        synchronized (mPaint) {
            int ofs = 0;
            // Each line is centered in the widget width. For ascent 30 and descent 8, the
            // baselines fall at 30 and 68.
            final int width = getWidth();
            for (int i = 0; i < mText.length; i++) {
                ofs += mAscent;
                String str = mText[i];
                canvas.drawText(str, (width - (int) mPaint.getPaint().measureText(str)) / 2f, ofs,
                        mPaint.getPaint());
                ofs += mDescent;
            }
        }
    }

    private synchronized int getWidgetHeight(final Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Metrics are taken as magnitudes because FontMetrics reports ascent as a negative value.
        mAscent = (int) Math.abs(fontMetrics.ascent);
        mDescent = (int) Math.abs(fontMetrics.descent);

        // Enlarge line metrics for Burmese locales
        try {
            String language = Locale.getDefault().getISO3Language();
            if ("mya".equalsIgnoreCase(language) || "bur".equalsIgnoreCase(language)) {
                // The compound assignment truncates back to int, so an ascent of 31 becomes 46.
                mAscent *= 1.5f;
                mDescent *= 1.5f;
            }
        } catch (Exception e) {
        }

        // The height is one ascent plus one descent for each line.
        return (mAscent + mDescent) * mText.length;
    }

    private synchronized int getWidth(final Paint paint) {
        int result = 0;
        int nextWidth;
        for (String str : mText) {
            // The width is that of the widest line.
            nextWidth = (int) paint.measureText(str);
            if (nextWidth > result) {
                result = nextWidth;
            }
        }
        return result;
    }

    private void updateDimentions() {
        // Only the first line is checked for text; a disabled widget or an empty first line gets a
        // zero size.
        if (isEnabled() && !TextUtils.isEmpty(mText[0])) {
            Paint paint = mPaint.getPaint();
            mWidth = getWidth(paint);
            mHeight = getWidgetHeight(paint);
        } else {
            mWidth = 0;
            mHeight = 0;
        }
    }

    @Override
    public void updateStyle() {
        Typeface previousTypeface = mTypeface;
        ThemeManager tm = getThemeManager();
        // The main font is preferred and the alternative font is the fallback. A relayout is
        // requested only when the font object changes.
        mTypeface = tm.getFont();
        if (mTypeface == null) {
            mTypeface = tm.getAltFont();
        }
        if (previousTypeface != mTypeface) {
            setTypeface(mTypeface);
            mWidgetManager.requestRelayout();
        }
        setColorFromPreference();
    }


    private boolean isuseFromSettingsDateFormat() {
        return Application.getInstance().getComponentProvider().dateFormatSettings.useDateFormatFromSettings.get();
    }


    @Override
    public void updateData() {
        boolean isChanged = false;
        final Date date = new Date();

        // A copy of the lines before the update, used by the change check at the end.
        String[] beforeChangeValue = mText.clone();

        if (isuseFromSettingsDateFormat()) {
            // use the system's date format setting
            String dayWeek = DateFormat.format(DAY_FORMAT, date).toString();

            java.text.DateFormat dateFormat = DateFormat.getDateFormat(mContext);
            String pattern = null;
            // A pattern is available only from SimpleDateFormat; otherwise the medium
            // date format is used.
            if (dateFormat instanceof SimpleDateFormat) {
                pattern = ((SimpleDateFormat) dateFormat).toPattern();
            }

            String dateTime;
            // An empty or missing pattern falls back to the medium date format; otherwise the
            // pattern is reformatted in the configuration locale.
            if (TextUtils.isEmpty(pattern)) {
                dateTime = DateFormat.getMediumDateFormat(mContext).format(date);
            } else {
                dateTime = new SimpleDateFormat(pattern,
                        mContext.getResources().getConfiguration().locale).format(date);
            }

            // Two lines show the day and the date separately, while one line shows only the date
            // in this mode.
            if (mText.length > 1) {
                mText[0] = dayWeek;
                mText[1] = dateTime;
            } else {
                mText[0] = dateTime;
            }
        } else {
            // Default-locale medium date plus the day name; on one line the two are joined by a
            // space.
            java.text.DateFormat dateFormat = java.text.DateFormat
                    .getDateInstance(java.text.DateFormat.MEDIUM);
            String dayWeek = new SimpleDateFormat("EEEE").format(date);
            String dateTime = dateFormat.format(date);

            if (mText.length > 1) {
                mText[0] = dayWeek;
                mText[1] = dateTime;
            } else {
                mText[0] = dayWeek + " " + dateTime;
            }
        }

        // A length change counts as a change. Otherwise the lines are compared until the first
        // difference.
        isChanged = beforeChangeValue.length != mText.length;
        if (beforeChangeValue.length == mText.length) {
            for (int i = 0; !isChanged && i < mText.length; i++) {
                isChanged |= !TextUtils.equals(beforeChangeValue[i], mText[i]);
            }
        }
        if (isChanged) {
            mWidgetManager.requestRelayout();
        }
    }

    @Override
    public void setSize(float textSize) {
        setTextSize(textSize);
    }

    @Override
    public float getSize() {
        return mTextSize;
    }

    private void setTextSize(float textSize) {
        mTextSize = textSize;

        // In zte_mode the base is replaced by a fixed 12 dp, while mTextSize keeps the passed
        // value.
        if (mContext.getResources().getBoolean(R.bool.zte_mode)) {
            final float density = mContext.getResources().getDisplayMetrics().density;
            textSize = 12 * density;
        }

        float size = ((float) mPreference.getInt(
                mContext.getString(R.string.setting_screen_widget_date_size_key),
                getDefaultSize(mContext))) / 100f;
        // Two lines get 1.45 times the base; for example, base 40 becomes 58, and a saved 120 then
        // gives a paint size of 69.6.
        if (mText.length > 1) {
            textSize *= 1.45f;
        }
        mPaint.setTextSize(size * textSize);
        // The max scale is computed against the possibly enlarged base, not against mTextSize.
        calculateMaxScaleValue(textSize);
        updateDimentions();
    }

    @Override
    public void restoreDefaultSizes() {
        SharedPreferences.Editor editor=mPreference.edit();
        editor.putInt(mContext.getString(R.string.setting_screen_widget_date_size_key), getDefaultSize(mContext));
        editor.apply();
    }

    @Override
    public int getSizeFromPreference() {
        return mPreference.getInt(mContext.getString(R.string.setting_screen_widget_date_size_key),
            getDefaultSize(mContext));
    }

    @Override
    public void saveSizeToPreference(int size) {
        SharedPreferences.Editor editor=mPreference.edit();
        editor.putInt(mContext.getString(R.string.setting_screen_widget_date_size_key), size);
        editor.apply();
    }

    @Override
    public float getMaxScaleValue() {
        return mMaxScaleValue;
    }

    private void calculateMaxScaleValue(final float defaultSize) {
        // Largest scale at which the date text still fits the screen width
        Paint paint = mPaint.getMeasurePaint();
        paint.setTextSize(defaultSize);
        // xScale cancels out, so the result is the screen width over the widest line at
        // defaultSize; for example, 1080 / 290 is about 3.72.
        float xScale = (float) getWidth(paint) / defaultSize;
        float maxAvailableWidth =  DisplayUtils.getDisplayMetrics(mContext).widthPixels;
        final float valueWrtDefault =  maxAvailableWidth / xScale / defaultSize;

        mMaxScaleValue = valueWrtDefault;
    }

    @Override
    public boolean isScalableByUser() {
        return true;
    }

    @Override
    public void setOpacity(int opacity) {
        super.setOpacity(opacity);

        mPaint.setAlpha(opacity);
        // scale the shadow color's alpha (0xAARRGGBB) by the widget opacity
        int opacityAsHex = (int) ((mOpacity / 255f) * (mTextShadowColor >>> 24));
        // shift back into the alpha byte and keep the RGB part
        int colorWithPreservedOpacity = (opacityAsHex << 24) | (mTextShadowColor & 0xffffff);

        // Example: a shadow alpha of 128 at opacity 64 becomes 32.
        mPaint.setShadowLayer(2.0f, 2.0f, 2.0f, colorWithPreservedOpacity);
    }

    @Override
    public int getDefaultSize(Context context) {
        return Application.getInstance().getComponentProvider().widgetSizeSettings.dateWidgetSize.get();
    }

    /**
     * Returns the actual line count, which can differ from the count passed to setLines.
     */
    public int getLinesCount() {
        return mText.length;
    }
}

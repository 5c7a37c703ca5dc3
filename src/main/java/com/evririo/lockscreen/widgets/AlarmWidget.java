/*
 * Shows the next alarm time beside an SVG alarm icon tinted with the paint color. updateData reads
 * the next alarm from AlarmManager on API 21+ and from the system setting string otherwise. When
 * the text changes, it remeasures and requests a relayout. setSize scales the text by a stored
 * percentage, and measureView computes the icon bounds, the text position and the widget's width
 * and height. On API 21+ a broadcast receiver refreshes the data when the next alarm changes; it
 * is registered in onResume and removed in onPause.
 */
package com.evririo.lockscreen.widgets;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.theme.ThemeManager;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.Logger;
import com.larvalabs.svgandroid.SVGParser;

public class AlarmWidget extends AbstractWidget {
    /**
     * The icon's picture is set in setColorFromPreference, so until then the drawable has none.
     */
    private TranslucentPictureDrawable mAlarmIcon;

    private int mTextBaseline = 0;
    private int mImagePadding;
    private int mTextXPosition = 0;
    private float mTextSize;
    private Rect mBounds = new Rect();
    private String mAlarmText;
    private Picture mPicture;
    private IntentFilter mIntentFilter;
    private boolean mAlarmChangeRecieverRegistered = false;

    /**
     * The 12-hour pattern yields text such as "Mon 7:05 AM".
     */
    private static final String TIME_FORMAT_12 = "EEE h:mm a";
    private static final String TIME_FORMAT_24 = "EEE kk:mm";

    private static final String TAG = AlarmWidget.class.getSimpleName();

    static WidgetPersistenceData makeWidgetPersistenceData() {
        return new RegularPersistenceData(
                WidgetManager.getUniqueWidgetId(AlarmWidget.class.getSimpleName()),
                Application.getInstance().getResources().getString(R.string.setting_screen_widgets_alarm_enabled_key),
                Application.getInstance().getResources().getBoolean(R.bool.is_alarm_widget_enabled),
                true,
                true);
    }

    public AlarmWidget(final Context context, int originAnchor,
            final WidgetManager widgetManager) {
        super(context, originAnchor, widgetManager, context.getString(R.string.screen_widget_alarm_name), makeWidgetPersistenceData());

        mAlarmIcon = new TranslucentPictureDrawable(context.getResources(), null);
        // 6 dp of padding converted to pixels, for example 12 px at density 2.0.
        mImagePadding = (int)(6.0f * mContext.getResources().getDisplayMetrics().density);

        setTextShadowColor(ContextCompat.getColor(context, R.color.slider_shadow));

        setOpacity(mOpacity);
    }

    @Override
    public int getDefaultSize(final Context context) {
        return Application.getInstance().getComponentProvider().textAndIconSettings.alarmWidgetSize.get().intValue();
    }

    @Override
    public void restoreDefaultSizes() {
        // Stores the component provider's default under the size key, replacing the user's value.
        SharedPreferences.Editor edit = mPreference.edit();

        edit.putInt(mContext.getString(R.string.setting_screen_widget_alarm_size_key),
                getDefaultSize(mContext)
                );
        edit.apply();
    }

    @Override
    public int getSizeFromPreference() {
        return mPreference.getInt(mContext.getString(R.string.setting_screen_widget_alarm_size_key),
                                  getDefaultSize(mContext));
    }

    @Override
    public void saveSizeToPreference(int seekBarProgress) {
        SharedPreferences.Editor edit = mPreference.edit();
        edit.putInt(mContext.getString(R.string.setting_screen_widget_alarm_size_key),
                seekBarProgress);
        edit.apply();
    }

    @Override
    public void updateStyle() {
        final Typeface oldTypeface = mPaint.getTypeface();
        final ThemeManager themeManager = getThemeManager();
        Typeface newTypeface = themeManager.getFont();
        if (newTypeface == null) {
            newTypeface = themeManager.getAltFont();
        }
        // Relayout is requested only when the typeface object changes, since the text metrics
        // depend on it. The alternate font is used when the theme has no font.
        if (oldTypeface != newTypeface) {
            setTypeface(newTypeface);
            mWidgetManager.requestRelayout();
        }

        setColorFromPreference();
    }

    @Override
    public void setColorFromPreference() {

        // The old color is captured so the SVG is re-rendered only on a color change or when no
        // picture exists yet.
        int color = mPaint.getColor();

        super.setColorFromPreference();

        if (color != mPaint.getColor() || null == mPicture) {
            // The parser replaces white in the resource with the current paint color.
            mPicture = SVGParser.getSVGFromResource(mContext.getResources(), R.raw.ic_alarm_white, Color.WHITE, mPaint.getColor()).getPicture();
            mAlarmIcon.setPicture(mPicture);
        }
    }

    @Override
    public boolean isScalableByUser() {
        return true;
    }

    @Override
    public void updateData() {
        // When the widget is disabled in settings, the current text is kept unchanged.
        if (!Application.getInstance().getComponentProvider().widgetSettings.alarmWidgetEnabled.get().booleanValue()) {
            Logger.debug(TAG, "updateData() - disable alarm widget! Return!");
        } else {
            String previousVal = mAlarmText;
            if (Build.VERSION.SDK_INT >= 21) {
                final String format;
                if (DateFormat.is24HourFormat(getContext())) {
                    format = TIME_FORMAT_24;
                } else {
                    format = TIME_FORMAT_12;
                }
                final AlarmManager.AlarmClockInfo alarmClockInfo =
                        ((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock();
                if (alarmClockInfo != null) {
                    mAlarmText = (String) DateFormat.format(format, alarmClockInfo.getTriggerTime());
                } else {
                    mAlarmText = null;
                }
            } else {
                mAlarmText = Settings.System.getString(mContext.getContentResolver(),
                        Settings.System.NEXT_ALARM_FORMATTED);
            }

            // Remeasures only when the text appeared, disappeared or changed. For example, "Mon
            // 7:05 AM" becoming null takes the first branch, while null to null or an equal string
            // keeps the current layout.
            if ((null != previousVal && null == mAlarmText) || (null != mAlarmText && !mAlarmText.equals(previousVal))) {
                measureView();
                mWidgetManager.requestRelayout();
            }
        }
    }

    @Override
    public float getSize() {
        return mTextSize;
    }

    @Override
    public void setSize(float size) {
        mTextSize = size;
        //Scaling text correctly from setting
        final int prefSetting = getSizeFromPreference();
        // The size preference is a percentage: size 40 with a stored 150 gives a text size of 60.
        final float scaleByPref = prefSetting/100f;
        mPaint.setTextSize(size * scaleByPref);

        measureView();
    }

    @Override
    public void onMeasure(int maxWidth, int maxHeight) {
        // unused
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Null or empty text draws nothing, matching the 0x0 size from measureView.
        if ((null == mAlarmText) || (mAlarmText.isEmpty())) {
            return;
        }

        mAlarmIcon.draw(canvas);

        canvas.drawText(mAlarmText, mTextXPosition, mTextBaseline, mPaint.getPaint());
    }

    @Override
    public float getMaxScaleValue() {
        // the value indicates max size an icon can be scaled to, relatively to its original size
        return 2f;
    }

    @Override
    public void setOpacity(int opacity) {
        super.setOpacity(opacity);
        mPaint.setAlpha(opacity);

        // Scales the shadow's alpha by the opacity and keeps its RGB. Opacity 128 with shadow
        // alpha 255 gives (int)(128/255f*255) = 128 in the top byte.
        int shadow = (int)(mOpacity / 255f * Color.alpha(mTextShadowColor)) << 24 | mTextShadowColor & 0x00FFFFFF;
        mPaint.setShadowLayer(2.f, 2.f, 2.f, shadow);

        mAlarmIcon.setAlpha(mOpacity);
    }

    @Override
    public void onResume() {
        super.onResume();

        // updateData and the receiver registration run on the UI thread. Calls from other threads
        // are posted there.
        if (AppUtils.isMainThread()) {
            resumeTask();
        } else {
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    resumeTask();
                }
            };
            ExecutorsController.INSTANCE.UI_THREAD.post(task);
        }
    }

    private void resumeTask() {
        updateData();

        // The flag keeps registration and unregistration paired, since unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && !mAlarmChangeRecieverRegistered) {
            if (mIntentFilter == null) {
                mIntentFilter = new IntentFilter();
                mIntentFilter.addAction(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED);
            }
            mContext.registerReceiver(mAlarmChangedReceiver, mIntentFilter);
            mAlarmChangeRecieverRegistered = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && mAlarmChangeRecieverRegistered) {
            mContext.unregisterReceiver(mAlarmChangedReceiver);
            mAlarmChangeRecieverRegistered = false;
        }
    }

    private void measureView() {
        // A disabled widget or missing text sizes to 0x0, so layout reserves no space for it.
        if (!isEnabled() || (mAlarmText == null) || (mAlarmText.isEmpty())) {
            mWidth = 0;
            mHeight = 0;
        } else {
            mPaint.getPaint().getTextBounds(mAlarmText, 0, mAlarmText.length(), mBounds);
            int textWidth = mBounds.width();
            int textHeight = mBounds.height();

            // The icon is a square 1.3 times the text height. Text 20 px tall gives a 26 px icon,
            // and the text starts at 26 plus the padding.
            int imgHeight = (int)(textHeight * 1.3f);

            mAlarmIcon.setBounds(0, 0, imgHeight, imgHeight);
            mTextXPosition = imgHeight + mImagePadding;
            // Centers the text bounds in the icon height. height minus bottom equals -top, the
            // part above the baseline. For top -15 and bottom 5: (26-20)/2 + 15 = 18.
            mTextBaseline = ((imgHeight- textHeight) / 2) + (mBounds.height() - mBounds.bottom);

            mWidth = textWidth + mImagePadding + imgHeight;
            mHeight = imgHeight;
        }
    }

    private BroadcastReceiver mAlarmChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered without a handler runs onReceive on the main thread, so
            // updateData stays on the UI thread.
            updateData();
        }
    };

}

/*
 * Places the clock, date, battery and alarm widgets in horizontally centered rows, stacked from
 * the top as battery, clock, date, alarm, while the emergency button lays itself out. Widget sizes
 * come from fractions of the screen height or width, and the date switches between one and two
 * lines depending on whether the battery row is shown. setWidgetSameLine positions each row and
 * widens mBounds, which layoutWidgets resets at the start so the bounds always cover only the
 * current layout.
 */
package com.evririo.lockscreen.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;

import com.evririo.angrybirdsstart.R;

import java.util.ArrayList;
import java.util.List;

// Centered widgets Align Pattern
class CenteredPattern implements IWidgetAlignPattern {

    private WidgetManager mWm;
    private ClockWidget mClockWidget;
    private DateWidget mDateWidget;
    private BatteryWidget mBatteryWidget;
    private EmergencyDialerBtnWidget mEmergencyDialerBtnWidget;
    private AlarmWidget mAlarmWidget;

    private int mVerticalPadding;
    private int mHorizontalPadding;
    private Rect mBounds;
    private Context mContext;

    /**
     * The widget references are read from the WidgetManager once here, so they must already be
     * created when this pattern is built.
     */
    public CenteredPattern(WidgetManager wm) {
        mBounds = new Rect();
        mWm = wm;
        mContext = wm.getContext();
        mVerticalPadding = (int) mContext.getResources().getDimension(R.dimen.widgets_vertical_padding);
        mHorizontalPadding = (int) mContext.getResources().getDimension(R.dimen.widgets_horizontal_padding);
        mClockWidget = mWm.mClockWidget;
        mDateWidget = mWm.mDateWidget;
        mBatteryWidget = mWm.mBatteryWidget;
        mEmergencyDialerBtnWidget = mWm.mEmergencyDialerBtnWidget;
        mAlarmWidget = mWm.getAlarmWidget();
    }


    @Override
    public void layoutWidgets(int width, int height) {
        
        if(mBatteryWidget.isEnabled()){
            mDateWidget.setLines(1);
        }
        else{
            mDateWidget.setLines(2);

        }
        float scaleDate = 0.125f;
        float scaleForBattery = 0.15f;
        float scaleD = mBatteryWidget.isEnabled()?scaleForBattery : scaleDate;
        // Example: height 1920 gives maxHeight 422, so the date text is about 63 with the battery
        // shown and about 53 without; the clock uses 63% of the width.
        int maxHeight = (int) (height * 0.22f);
        int maxWidth = width;
        mDateWidget.setSize(maxHeight * scaleD);
        mBatteryWidget.setSize(maxHeight * 0.15f);
        mClockWidget.setSize(maxWidth * 0.63f);
        mAlarmWidget.setSize(maxHeight * 0.15f);

        float density = mContext.getResources().getDisplayMetrics().density;
        int gap = height / 15;
        // Left starts at the largest int so the first row's x replaces it; right starts at 0.
        mBounds.set(Integer.MAX_VALUE, 0, 0, 0);
        mBounds.top = gap;

        int popUpDeltaY = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0
                : gap;

        // Layout Emergency button
        mEmergencyDialerBtnWidget.layout(width, height);

        // Example: height 1920 gives gap 128 in portrait, 0 in landscape; the value is then raised
        // to at least the vertical padding.
        if (popUpDeltaY < mVerticalPadding) {
            popUpDeltaY = mVerticalPadding;
        }

        final List<AbstractWidget> firstRow = new ArrayList<>();
        final List<AbstractWidget> secondRow = new ArrayList<>();
        final List<AbstractWidget> thirdRow = new ArrayList<>();
        final List<AbstractWidget> fourthRow = new ArrayList<>();
        boolean clockIsEnabled = mClockWidget.isEnabled();
        boolean dateIsEnabled = mDateWidget.isEnabled();
        boolean batteryIsEnabled = mBatteryWidget.isEnabled();
        boolean alarmIsEnabled = mAlarmWidget.isEnabled();

        if (clockIsEnabled) {
            thirdRow.add(mClockWidget);
        }

        if (batteryIsEnabled) {
            firstRow.add(mBatteryWidget);
        }

        if (dateIsEnabled) {
            secondRow.add(mDateWidget);
        }

        if (alarmIsEnabled) {
            fourthRow.add(mAlarmWidget);
        }

        // Portrait adds the vertical padding again and landscape removes it, so with padding 20
        // portrait starts the first row at 148.
        popUpDeltaY = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? popUpDeltaY
                + mVerticalPadding : popUpDeltaY - mVerticalPadding;
        int nextRowY = popUpDeltaY;

        // Battery row first, then 27dp, then the clock row, then 20dp; the clock row is placed
        // even when empty.
        nextRowY = setWidgetSameLine(width, firstRow.size() > 0 ? setWidgetSameLine(width,
                nextRowY, firstRow) + (int) (27 * density) : nextRowY, thirdRow) + (int) (20 * density);

        if (secondRow.size() > 0) {
            if (mContext.getResources().getBoolean(R.bool.zte_mode)) {
                nextRowY = (int) (nextRowY + 5 * mContext.getResources().getDisplayMetrics().density);
            }
            nextRowY = setWidgetSameLine(width, nextRowY, secondRow) + (int) (20 * density);
        }

        // Without an alarm row the bottom keeps the trailing 20dp gap of the row above.
        mBounds.bottom = fourthRow.size() > 0 ? setWidgetSameLine(width, nextRowY, fourthRow)
                : nextRowY;
    }

    @Override
    public Rect getWidgetsBounds() {
        return mBounds;
    }

    /**
     * Returns the y just below the row's tallest widget so the caller can stack the next row.
     */
    private int setWidgetSameLine(final int width, final int y, final List<AbstractWidget> widgets) {
        int widgetsCount = widgets.size();
        int contentWidth = widgetsCount > 1 ? (widgetsCount - 1) * mHorizontalPadding : 0;
        int maxHeight = 0;

        for (int i = 0; i < widgetsCount; i++) {
            AbstractWidget w = widgets.get(i);

            contentWidth += w.getWidth();
            maxHeight = w.getHeight() > maxHeight ? w.getHeight() : maxHeight;
        }

        // Example: widths 100 and 60 with padding 10 give content 170; on a 1080 screen x starts
        // at 455.
        int x = (width - contentWidth) / 2;

        if (x < mBounds.left) {
            mBounds.left = x;
        }

        for (int i = 0; i < widgetsCount; i++) {
            AbstractWidget w = widgets.get(i);

            // Each widget is centered vertically on the tallest one in the row.
            w.setPosition(x, y + (maxHeight - w.getHeight()) / 2);
            x += w.getWidth() + mHorizontalPadding;
        }

        // Drops the padding added after the last widget, so the example row ends at 625.
        x -= mHorizontalPadding;

        if (mBounds.right < x) {
            mBounds.right = x;
        }

        return y + maxHeight;
    }

    @Override
    public String getPrefKey() {
        return mContext.getString(R.string.wp_centered);
    }

}

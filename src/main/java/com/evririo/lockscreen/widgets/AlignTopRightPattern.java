/*
 * Stacks the clock, battery, date and alarm widgets against the right edge below the settings
 * icon. Sizes are set first so that widths and heights are current. Each widget is then positioned
 * relative to the ones placed before it. The date uses one line when the battery widget is enabled
 * and two otherwise.
 */
package com.evririo.lockscreen.widgets;

import android.content.Context;
import android.graphics.Rect;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ui.DrawController;
import com.evririo.lockscreen.ui.SettingsIcon;

class AlignTopRightPattern implements IWidgetAlignPattern {

    private WidgetManager mWm;
    private DrawController mDc;
    private Context mContext;
    private Rect mBounds = new Rect();

    // widgets
    private ClockWidget mClockWidget;
    private DateWidget mDateWidget;
    private BatteryWidget mBatteryWidget;
    private AbstractWidget mEmergencyDialerBtnWidget;
    private AlarmWidget mAlarmWidget;

    public AlignTopRightPattern(WidgetManager wm, DrawController dc) {
        mWm = wm;
        mDc = dc;
        mContext = mWm.getContext();

        mClockWidget = mWm.mClockWidget;
        mDateWidget = mWm.mDateWidget;
        mBatteryWidget = mWm.mBatteryWidget;
        mEmergencyDialerBtnWidget = mWm.mEmergencyDialerBtnWidget;
        mAlarmWidget = mWm.getAlarmWidget();
    }

    @Override
    public void layoutWidgets(int width, int height) {

        if (mBatteryWidget.isEnabled()) {
            mDateWidget.setLines(1);
        } else {
            mDateWidget.setLines(2);
        }

        float scale = mContext.getResources().getDisplayMetrics().density;

        // The clock scales with screen width, while the others scale with density. At density 2,
        // battery is 25 px, and date and alarm are 27 px.
        mClockWidget.setSize(width * 0.41f);
        mBatteryWidget.setSize((int)(12.5 * scale));
        mDateWidget.setSize((int)(13.5 * scale));
        mAlarmWidget.setSize((int)(13.5 * scale));

        mEmergencyDialerBtnWidget.layout(width, height);

        SettingsIcon settingsIcon = mDc.getSettingsIcon();

        // -- real layout begins here --

        int maxY = settingsIcon.getY() + settingsIcon.getHeight();
        int rightMargin = (int)(11.5 * scale);

        // clock widget
        {
            // A disabled or unmeasured clock reserves 130 dp of width so the stack below keeps its
            // place.
            int clockWidth = mClockWidget.isEnabled() && mClockWidget.getWidth() > 0 ? mClockWidget.getWidth() : (int)(130 * scale);
            // At density 2 the clock top sits (int)41 - (int)13 = 28 px below the icon.
            mClockWidget.setPosition(width - clockWidth - rightMargin, maxY + (int)(20.5 * scale) - (int)(6.5 * scale));
        }

        // battery
        {
            // The battery is left-aligned with the clock above it, or right-aligned on its own
            // when the clock is disabled.
            int nextX =  mClockWidget.isEnabled() ? mClockWidget.getX() : width - mBatteryWidget.getWidth() - rightMargin;
            int addMargin = mClockWidget.isEnabled() ? (int)(9.5 * scale) : 0;
            mBatteryWidget.setPosition(nextX, mClockWidget.getY() - mBatteryWidget.getHeight() - addMargin);
        }

        // date
        {
            mDateWidget.setPosition(width - mDateWidget.getWidth() - rightMargin, mClockWidget.getY() + mClockWidget.getHeight() + (int)(9f * scale));
        }

        // alarm
        {
            // The alarm is centered under the date, or under the clock when the date is off, if
            // that reference is wider. For example, width 1080, reference 400, alarm 200 and
            // margin 23 give 1080-200-23-100 = 757.
            int refWidth = 0;

            if (mDateWidget.isEnabled()) {
                refWidth = mDateWidget.getWidth();
            } else if (mClockWidget.isEnabled()) {
                refWidth = mClockWidget.getWidth();
            }

            int nextX = 0;
            if (refWidth > mAlarmWidget.getWidth()) {
                nextX = width - refWidth / 2 - rightMargin - mAlarmWidget.getWidth() / 2;
            } else {
                // When no reference is wider, the alarm is right-aligned at the margin.
                nextX = width - mAlarmWidget.getWidth() - rightMargin;
            }
            mAlarmWidget.setPosition(nextX, mDateWidget.getY() + mDateWidget.getHeight() + (int)(9f * scale));
        }
    }

    @Override
    public Rect getWidgetsBounds() {
        return mBounds;
    }

    @Override
    public String getPrefKey() {
        return mContext.getString(R.string.wp_alignTopRight);
    }

}

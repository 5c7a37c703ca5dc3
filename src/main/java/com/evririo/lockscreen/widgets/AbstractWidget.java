/*
 * Base for drawable lock-screen widgets. It holds an anti-aliased paint, the widget's preferences
 * obtained from its persistence data, and the manager it reports to. Subclasses supply size, data
 * and style handling. onResume and onPause register and unregister a preference listener, which
 * asks the manager for a widget update when one of the widget's boolean preference keys changes.
 */
package com.evririo.lockscreen.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.NonNull;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.theme.ThemeManager;
import com.evririo.lockscreen.ui.SynchronizedPaint;
import com.evririo.lockscreen.ui.child.BaseChild;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AbstractWidget extends BaseChild implements
SharedPreferences.OnSharedPreferenceChangeListener {

    protected final SynchronizedPaint mPaint = new SynchronizedPaint( new Paint() );
    protected final String mWidgetName;
    protected final SharedPreferences mPreference;
    protected final WidgetManager mWidgetManager;
    protected int mTextShadowColor;

    private final WidgetPersistenceData widgetPersistence;
    /**
     * Only the keys of boolean preferences are collected, once, in the constructor. Changes to any
     * other key are ignored by onSharedPreferenceChanged.
     */
    private final Collection<String> allPreferenceKeys;

    public AbstractWidget(Context context, int originAnchor,
            WidgetManager widgetManager, String widgetName, WidgetPersistenceData widgetPersistence) {
        super(context, originAnchor);
        this.widgetPersistence = widgetPersistence;
        mPreference = widgetPersistence.getPreferences(context);
        mPaint.setAntiAlias(true);
        mWidgetName = widgetName;
        mWidgetManager = widgetManager;

        allPreferenceKeys = new ArrayList<String>();
        for ( WidgetPreference widgetPreference : widgetPersistence.getAllBooleanPreferences() ) {
            allPreferenceKeys.add( widgetPreference.getPersistanceKey() );
        }
    }


    @Override
    public boolean isAnimated() {
        return false;
    }

    protected void setTypeface(Typeface mTypeface) {
        mPaint.setTypeface(mTypeface);
    }

    public void setColorFromPreference() {
        // Falls back to the current theme's text color when no color is stored.
        int color = mPreference.getInt(
                mContext.getString(R.string.setting_color_selection_key),
                getThemeManager().getCurrentTheme().getTextColor());
        // If user set color
        if (color != 0) {
            mPaint.setColor(color);
            // Opacity is reapplied because setColor replaces the alpha channel along with the RGB.
            mPaint.setAlpha(mOpacity);
        }
    }

    /**
     * Returns 0 by default; subclasses with a size setting override it.
     */
    public int getSizeFromPreference() {
        return 0;
    }

    public void restoreDefaultSizes() {}

    public abstract float getSize();

    /**
     * get default text size
     */
    public abstract int getDefaultSize(Context context);

    public abstract boolean isScalableByUser();

    public abstract void setSize(float sizeProgress);
    public abstract void updateData();
    public abstract void saveSizeToPreference(int seekbarValue);
    public float getMaxScaleValue() {return 0f;}

    public void setTextShadowColor(int color) {
        mTextShadowColor = color;

        // Reapplying the current opacity lets subclasses that override setOpacity rebuild their
        // shadow from the new color.
        setOpacity(mOpacity);
    }

    public final String getName() {
        return mWidgetName;
    }

    /**
     * @return true in case widget is allowed in settings.
     */
    public final boolean isEnabled() {
        // Reads the enabled state through the persistence data on every call instead of caching
        // it.
        return widgetPersistence.isEnabled(mContext);
    }

    /**
     * Must be paired with onPause so the listener does not stay registered on the preferences.
     */
    public void onResume() {
        mPreference.registerOnSharedPreferenceChangeListener(this);
    }

    public void onPause() {
        mPreference.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Posts an update only for the boolean preference keys gathered in the constructor.
        if ( allPreferenceKeys.contains(key) ) {
            mWidgetManager.postWidgetsUpdate();
        }
    }

    public WidgetPersistenceData getPersistance() {
        return widgetPersistence;
    }

    public abstract void updateStyle();

    @NonNull
    protected final ThemeManager getThemeManager() {
        return Application.getInstance().getThemeManager();
    }

}

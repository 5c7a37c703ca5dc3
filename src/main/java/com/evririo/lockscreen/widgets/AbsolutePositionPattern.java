/*
 * Keeps a stored x, y, size and line count for each widget so widgets stay where they were placed.
 * Widgets with no stored spec, and the overall bounds, come from a fallback alignment pattern.
 * When no fallback is passed, the constructor rebuilds the fallback from its saved name and loads
 * specs from default shared preferences. Otherwise it stores the given pattern's key and captures
 * the enabled widgets' current geometry. layoutWidgets applies the specs, onWidgetMove records
 * drags, and saveState writes specs marked unsaved back to preferences.
 */
package com.evririo.lockscreen.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.preference.PreferenceManager;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ui.DrawController;

import java.util.HashMap;

public class AbsolutePositionPattern implements IWidgetAlignPattern {

    /**
     * Suffixes appended to each widget's id to form its preference keys, for example id + ".posX".
     */
    public static final String KEY_POS_X = ".posX";
    public static final String KEY_POS_Y = ".posY";
    public static final String KEY_LINES = ".lines";
    public static final String KEY_SIZE = ".size";
    public static final String DEFAULT_PATTERN_KEY = "absolutePatternDefault";

    private WidgetManager mWm;
    private DrawController mDc;
    private Context mContext;
    private IWidgetAlignPattern mDefaultPattern;

    /**
     * A value of -1 in any field means no value. unsaved marks specs that saveState must write.
     */
    private class LayoutSpec {
        private int x = -1;
        private int y = -1;
        private float size = -1;
        private int lineNum = -1;
        private boolean unsaved = false;
        public LayoutSpec(int x, int y, float size) {
            this.x = x;
            this.y = y;
            this.size = size;
        }
    }

    /**
     * One spec per widget. layoutWidgets adds any missing entries for enabled widgets before
     * reading them.
     */
    private HashMap<AbstractWidget, LayoutSpec> mLayoutSpecs = new HashMap<AbstractWidget, LayoutSpec>();

    public AbsolutePositionPattern(WidgetManager wm, DrawController dc, IWidgetAlignPattern defaultPattern) {
        mWm = wm;
        mDc = dc;
        mContext = mWm.getContext();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());

        mDefaultPattern = defaultPattern;
        // With no fallback given, state is restored: the fallback is rebuilt from the saved
        // pattern name, which defaults to the centered pattern string.
        if (null == mDefaultPattern) {
            mDefaultPattern = mWm.createPatternByName(prefs.getString(DEFAULT_PATTERN_KEY, mContext.getString(R.string.wp_centered)));

            for (AbstractWidget widget : mWm.getAllWidgets()) {
                String key = widget.getPersistance().getWidgetId();
                int posX = prefs.getInt(key + KEY_POS_X, -1);
                int posY = prefs.getInt(key + KEY_POS_Y, -1);
                float size = prefs.getFloat(key + KEY_SIZE, -1);
                int lineNum = prefs.getInt(key + KEY_LINES, -1);
                // A widget is restored only when both coordinates were saved. Size may still be -1
                // if it was never stored, and lineNum stays -1 unless a non-negative count was
                // stored.
                if (posX >= 0 && posY >= 0) {
                    LayoutSpec spec = new LayoutSpec(posX, posY, size);
                    if (lineNum >= 0) {
                        spec.lineNum = lineNum;
                    }
                    mLayoutSpecs.put(widget, spec);
                }
            }
        } else {
            // With a fallback given, the pattern is switching into absolute mode. The fallback's
            // key is persisted so a later restore can rebuild it, and each enabled widget's
            // current geometry is captured as unsaved.
            String mDefaultPatternKey = mDefaultPattern.getPrefKey();
            prefs.edit().putString(DEFAULT_PATTERN_KEY, mDefaultPatternKey).apply();

            for (AbstractWidget widget : mWm.getEnabledWidgets()) {
                LayoutSpec spec = new LayoutSpec(widget.getX(), widget.getY(), widget.getSize());
                if (widget instanceof DateWidget) {
                    spec.lineNum = ((DateWidget) widget).getLinesCount();
                }
                spec.unsaved = true;

                mLayoutSpecs.put(widget, spec);
            }
        }
    }

    @Override
    public void layoutWidgets(int width, int height) {
        // make sure all enabled widgets have values
        for (AbstractWidget w : mWm.getEnabledWidgets()) {
            // Running the fallback layout positions the widgets, and the missing widget's geometry
            // is then copied from it. This fallback run can repeat once per missing widget.
            if (!mLayoutSpecs.containsKey(w)) {
                mDefaultPattern.layoutWidgets(width, height);

                LayoutSpec spec = new LayoutSpec(w.getX(), w.getY(), w.getSize());
                spec.unsaved = true;
                if (w instanceof DateWidget) {
                    spec.lineNum = ((DateWidget) w).getLinesCount();
                }
                mLayoutSpecs.put(w, spec);
            }
        }

        // Every enabled widget has a spec by now, so get does not return null here.
        for (AbstractWidget w : mWm.getEnabledWidgets()) {
            LayoutSpec spec = mLayoutSpecs.get(w);

            if (w instanceof DateWidget) {
                ((DateWidget) w).setLines(spec.lineNum);
            }
            w.setSize(spec.size);
            w.setPosition(spec.x, spec.y);
        }
    }

    @Override
    public Rect getWidgetsBounds() {
        // Bounds come from the fallback pattern, not from the stored positions.
        return mDefaultPattern.getWidgetsBounds();
    }

    @Override
    public String getPrefKey() {
        return mContext.getString(R.string.wp_absolute);
    }

    public void saveState() {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(
                mContext.getApplicationContext()).edit();
        for (AbstractWidget w : mLayoutSpecs.keySet()) {
            LayoutSpec spec = mLayoutSpecs.get(w);

            // Only captured or moved specs are written, because specs loaded from preferences
            // start with unsaved false. The flag is left set afterwards, so repeated calls write
            // those entries again.
            if (spec.unsaved) {
                String key = w.getPersistance().getWidgetId();

                edit.putInt(key + KEY_POS_X, spec.x)
                    .putInt(key + KEY_POS_Y, spec.y)
                    .putFloat(key + KEY_SIZE, spec.size);
                if (spec.lineNum >= 0) {
                    edit.putInt(key + KEY_LINES, spec.lineNum);
                }
            }
        }
        // All entries go out in one batch, and apply writes asynchronously.
        edit.apply();
    }

    /**
     * The widget must already have a spec, because an unknown widget makes get return null and the
     * field writes throw NullPointerException. Size and line count are left as they were.
     */
    public void onWidgetMove(AbstractWidget widget) {
        LayoutSpec spec = mLayoutSpecs.get(widget);
        spec.x = widget.getX();
        spec.y = widget.getY();
        spec.unsaved = true;
    }
}

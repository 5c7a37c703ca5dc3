/*
 * Checkbox preference that differs only in taking its default style from the preferenceToggleStyle
 * theme attribute.
 */
package com.evririo.lockscreen.settings.views;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.evririo.angrybirdsstart.R;

public class TogglePreference extends CheckBoxPreference {

    public TogglePreference(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.preferenceToggleStyle);
    }
}

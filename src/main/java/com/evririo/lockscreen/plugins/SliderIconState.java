package com.evririo.lockscreen.plugins;

import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.statistics.GA;

/**
 * Represents state of changed icon
 *
 */
public class SliderIconState {
    private final ILockScreenPlugin plugin;

    private Drawable icon;
    private long consumedTime;
    private long changeTime;
    private long setTime;

    /** Used for statistics to know changed icon was set from setter*/
    private String setterName;


    public SliderIconState(final ILockScreenPlugin plugin) {
        this.plugin = plugin;
    }

    public Drawable getIcon(){
        return icon;
    }

    /** Returns true if changed icon is set and consumed */
    public boolean isChangedIconConsumed(final Drawable sliderIcon){
        // Consumed implies set.
        return isChangedIconSet(sliderIcon) && consumedTime == changeTime;
    }

    /** Returns true if changed icon is the given one and marked as set */
    public boolean isChangedIconSet(final Drawable sliderIcon){
        // The drawable is compared by identity. Each setIcon moves changeTime forward, which voids
        // earlier set and consumed marks. For example, setTime 1000 with changeTime 2000 is not
        // set. Before any setIcon all times are 0, so null counts as set.
        return icon == sliderIcon && setTime == changeTime;
    }

    public void markChangedIconConsumed(final Drawable sliderIcon){
        if(isChangedIconSet(sliderIcon)){
            // Consumption is recorded only for an icon already marked as set.
            consumedTime = changeTime;
        }
    }

    public void markChangedIconSet(final Drawable sliderIcon) {
        if(sliderIcon == icon) {
            setTime = changeTime;
        }
    }

    public synchronized void setIcon(final Drawable drawable, String setterName) {
        this.icon = drawable;
        // The timestamp acts as the version of the current icon.
        changeTime = System.currentTimeMillis();
        this.setterName = setterName;
    }

    public void sendStatistics() {
        // A changeTime of 0 means setIcon was never called.
        if(changeTime != 0 && plugin.isEnabled()) {
            GA.getInstance(Application.getInstance()).reportNotificationIconImpression(setterName, plugin.getPluginId());
        }
    }
}

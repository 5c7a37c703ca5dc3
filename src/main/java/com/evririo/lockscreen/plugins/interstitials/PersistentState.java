package com.evririo.lockscreen.plugins.interstitials;

import android.support.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Display count state of one interstitial trigger, kept between runs.
 */
@DatabaseTable
public class PersistentState {

    @DatabaseField(id = true)
    private String trigger;

    @DatabaseField
    private int displayCount;

    @DatabaseField
    private Date firstRetrievalInCycle;

    private transient boolean dirty;

    PersistentState() {
        // for ORMLite
    }

    public PersistentState(String trigger, int displayCount, @Nullable Date firstRetrievalInCycle) {
        this.trigger = trigger;
        this.displayCount = displayCount;
        this.firstRetrievalInCycle = firstRetrievalInCycle;
    }

    public String getTrigger() {
        return trigger;
    }

    public int getDisplayCount() {
        return displayCount;
    }

    public void setDisplayCount(int displayCount) {
        dirty |= this.displayCount != displayCount;
        this.displayCount = displayCount;
    }

    @Nullable
    public Date getFirstRetrievalInCycle() {
        return firstRetrievalInCycle;
    }

    public void setFirstRetrievalInCycle(@Nullable Date firstRetrievalInCycle) {
        dirty = true;
        this.firstRetrievalInCycle = firstRetrievalInCycle;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirtyFlag() {
        dirty = false;
    }

    @Override
    public String toString() {
        return "PersistentState{" + trigger + ", count=" + displayCount + ", first=" + firstRetrievalInCycle + "}";
    }
}

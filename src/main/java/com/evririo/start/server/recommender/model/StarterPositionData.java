/*
 * Pairs a starter name with an integer position; both can be changed through setters.
 */
package com.evririo.start.server.recommender.model;

import com.evririo.lockscreen.utils.KeepClass;

public class StarterPositionData implements KeepClass {
    /**
     * Sentinel near the top of the int range, distinct from Integer.MAX_VALUE; nothing in this
     * class assigns it.
     */
    public static final int POSITION_UNSET = Integer.MAX_VALUE - 1;
    private String starterName;
    private int position;

    public StarterPositionData(String starterName, int position) {
        this.starterName = starterName;
        this.position = position;
    }

    public String getStarterName() {
        return starterName;
    }

    public void setStarterName(String starterName) {
        this.starterName = starterName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

package com.evririo.lockscreen.ui.orbit;

import android.graphics.Point;

import com.evririo.lockscreen.ui.ChildContainer;
import com.evririo.lockscreen.ui.child.BaseChild;

/**
 * Base for per-child animation steps. The constructor ignores root; subclasses get the child count
 * from prepareLayout.
 */
public abstract class Transformer {

    protected int childCount;

    public Transformer(ChildContainer root) {
    }

    /**
     * Get child absolute position that was calculated in prepareLayout
     *
     * @param index the index of the child in root viewtree
     * @param child child to calculate transform values
     *
     * @param progress transformation progress
     * @return the child position, or null when not provided
     */
    public Point getPosition(int index, BaseChild child, float progress) {
        // The default returns null, so callers must handle a missing position.
        return null;
    }

    /**
     * Called after the new children of the root are added to provide transformation preparation
     */
    public void prepareLayout(ChildContainer root, int width, int height) {
        if (root != null) {
            childCount = root.getChildCount();
        } else {
            // A null root is treated as a single child.
            childCount = 1;
        }
    }

    /**
     * Called after prepareLayout method before each animation step
     *
     * @param index the index of the child in root viewtree
     * @param child child to calculate transform values
     * @param progress transformation progress
     */
    public abstract void transformChild(int index, BaseChild child, float progress);
}

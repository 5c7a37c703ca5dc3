package com.evririo.lockscreen.viewbinding;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * <code>CleanableLayout</code> is sub class of {@link RelativeLayout}, used in themes.
 * <p> Used to recursively clean it's children and to add inheritors of {@link com.evririo.lockscreen.viewbinding.Cleanable} to it.
 */
public class CleanableLayout extends RelativeLayout implements Cleanable{

    /**
     * List of the added Cleanable children.
     */
    protected ArrayList<Cleanable> mCleanables = new ArrayList<Cleanable>();

    /**
     * Constructor.
     *
     * @param context current context
     */
    public CleanableLayout(Context context) {
        super(context);
    }

    /**
     * Add Cleanable to children list.
     *
     * @param clean cleanable to add
     */
    public void addCleanable(Cleanable clean) {
        // Null is accepted here and skipped at clean time; an entry added twice is cleaned twice.
        mCleanables.add(clean);
    }

    /** {@inheritDoc} */
    @Override
    public void clean() {
        //recursively clean all it's children
        for (int i = 0; i < getChildCount(); i++) {
            // Only direct children are visited; deeper levels are reached through nested
            // CleanableLayouts cleaning their own children.
            View view = getChildAt(i);
            if (view instanceof Cleanable) {
                ((Cleanable)view).clean();
            }
        }

        //clean all the added Cleanables
        for (Cleanable cleanable:mCleanables) {
            if (cleanable != null) {
                cleanable.clean();
            }
        }
    }
}

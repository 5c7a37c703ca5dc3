/*
 * A child that draws one Drawable at its intrinsic size, or takes no space when none is set.
 */
package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.ui.child.BaseChild;

public class DrawableChild extends BaseChild {

    public DrawableChild(Context ctx, int id) {
        super(ctx, id);    
    }
    
    Drawable icon;

    @Override
    public void onMeasure(int w, int h) {
        if (icon != null) {
            mWidth = icon.getIntrinsicWidth();
            mHeight = icon.getIntrinsicHeight();
            icon.setBounds(0, 0, mWidth, mHeight);
        } else {
            mWidth = 0;
            mHeight = 0;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (icon != null) {
            icon.draw(canvas);
        }
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        // Runs layout again so onMeasure picks up the new icon's intrinsic size; onMeasure ignores
        // the size passed in.
        layout(mWidth, mHeight);
    }
    
}

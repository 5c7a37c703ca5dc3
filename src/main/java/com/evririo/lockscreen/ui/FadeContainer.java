/*
 * A container that draws nothing itself and turns its scroll offset into an opacity for registered
 * Fadeable items and the opposite alpha for the activity background.
 */
package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.ui.child.BaseChild;

import java.util.ArrayList;

public class FadeContainer extends ChildContainer {

    public FadeContainer(Context ctx, BaseChild parent, int id) {
        super(ctx, parent, id);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // We don't draw anything
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    ArrayList<Fadeable> fadeables = new ArrayList<Fadeable>();

    @Override
    public void onLayout() {
        super.onLayout();
        setOffset(mWidth / 2, mHeight / 2);
    }

    @Override
    public void setScroll(float offset) {
        super.setScroll(offset);

        // An offset of 0 gives 255, -0.5 gives 127, and -1 or less gives 0; positive offsets clamp
        // to 255.
        int fadePow = (int) (255 + offset * 255);

        if (fadePow > 255) fadePow = 255;
        else if (fadePow < 0) fadePow = 0;

        for (Fadeable fader : fadeables)
            fader.setOpacity(fadePow);

        // transform background
        int bgAlpha = 255 - fadePow;

        LockerActivity slider = LockerActivity.getCurrentActivity();
        // With no current activity, only the fadeables change.
        if (slider != null)
            slider.setBackgroundAlpha(bgAlpha);
    }

    public void addFadeable(Fadeable fadeable) {
        fadeables.add(fadeable);
    }

}

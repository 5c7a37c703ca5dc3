/*
 * Puts an Android View into the child tree by handing drawing, show and hide, layout and shadow
 * visibility to a SliderShadow helper. onMeasure is empty, so mWidth and mHeight stay 0 and the
 * inherited onLayout offset is (0,0). Sizes from layoutChild go to this class's own width and
 * height fields instead.
 */
package com.evririo.lockscreen.ui.child;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.evririo.lockscreen.ui.sliderPlugin.SliderViewController;

public class ViewAnimatedChild extends BaseAnimatedChild {

    protected View mView;
    protected int width, height;

    protected final SliderShadow viewHelper = new SliderShadow();


    public ViewAnimatedChild(Context context, int id) {
        super(context, id);
    }

    public void setView(View view) {
        mView = view;
        viewHelper.setView(mView);
    }

    public void setAnimationEnabled(boolean enabled) {
        viewHelper.setAnimationEnabled(enabled);
    }

    public void setSliderViewController(SliderViewController controller) {
        viewHelper.setSliderViewController(controller);
    }

    @Override
    protected void onProgress() {
    }

    @Override
    public void onMeasure(int parentWidth, int parentHeight) {
    }

    @Override
    @SuppressLint("WrongCall")
    public void onDraw(Canvas canvas) {
        viewHelper.onDraw(canvas);
    }

    /**
     * The screen index is not used; only show decides between showing and hiding the view.
     */
    public void onScreenDisplayStatusChange(int displayedScreenIndex, boolean show) {
        if (!show) {
            viewHelper.hide();
        } else {
            viewHelper.show();
        }
    }

    public void release() {
    }

    /**
     * Lays the view out at the top offset yOffset, with left 0 and the new width and height.
     */
    public void layoutChild(int newWidth, int newHeight, int yOffset) {
        width = newWidth;
        height = newHeight;

        viewHelper.layout(0, yOffset, newWidth, newHeight);
    }

    public void setShown(boolean status) {
        viewHelper.setShadowVisible(status);
    }

    public void hide() {
        viewHelper.hide();
    }
}

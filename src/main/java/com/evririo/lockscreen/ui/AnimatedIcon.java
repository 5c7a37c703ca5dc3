/*
 * Shows a ring target icon as either its active drawable or a transparent placeholder, and fades
 * its alpha through an IntAnimator when it is pressed or released. The constructor sets the hit
 * radius from screen density and lays the icon out at its intrinsic size. updateIcon, setPressed
 * and the ring callbacks swap mIcon and lay it out again. onDraw reads the fader on every frame to
 * set the drawable's alpha. Theme colours are applied as a multiply filter through update or
 * applyIconsColor, and setPressed reports each change to an optional RingUpdateListener.
 */
package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.theme.ThemeManager;
import com.evririo.lockscreen.ui.animation.IntAnimator;
import com.evririo.lockscreen.ui.animation.Tween;
import com.evririo.lockscreen.ui.child.ShortcutChild;

public class AnimatedIcon extends ShortcutChild implements Tween.TweenListener, PressListener {

    private Drawable mIcon;
    private IntAnimator fader;

    private Drawable activeIcon, emptyIcon;
    private RingUpdateListener ringListener;
    private final ThemeManager theme;

    public AnimatedIcon(Context ctx, Drawable icon, int id, ThemeManager theme) {
        super(ctx, id);
        this.activeIcon = icon;
        this.emptyIcon = new ColorDrawable(0);
        this.theme = theme;
        mIcon = this.activeIcon;

        float density = mContext.getResources().getDisplayMetrics().density;
        // The radius is 30dp on any screen: at density 2.0 it comes to 60 pixels.
        setRadius((int) (30.f * density));
        layout(mIcon.getIntrinsicWidth(), mIcon.getIntrinsicHeight());

        fader = new IntAnimator();
        // onDraw reads the fader's values as alpha, so they lie between 0 and 255; onPressed
        // starts it with false and onReleased starts it with true.
        fader.setup(750, 255, 0);
    }
    
    public void update(){
        applyIconsColor();
    }
    
    public void applyIconsColor(){
        int color = theme.getCurrentTheme().getIconsColor();
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
        // Both fields get the filter because mIcon may be the transparent placeholder instead of
        // activeIcon.
        activeIcon.setColorFilter(filter);
        mIcon.setColorFilter(filter);
    }
    
    public void setActiveIcon(Drawable icon) {
        if(icon == null){
            // A null icon falls back to the default theme's icon, so activeIcon is not left null.
            icon = theme.getDefaultTheme().getDefaultIcon();
        }
       activeIcon = icon;
       updateIcon();
       setAnimateAxes(false, false);
    }

    private boolean ringPressed = false;

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mIcon.draw(canvas);

        // The alpha is set after the draw call, so the value read here takes effect the next time
        // the icon is drawn.
        int fadeOpacity = fader.getValue(SystemClock.uptimeMillis());

        mIcon.setAlpha(fadeOpacity);
    }

    @Override
    public void onMeasure(int w, int h) {
        mHeight = h;
        mWidth = w;

        // The bounds fill the measured size, so the drawable is scaled to whatever size layout
        // passes in.
        mIcon.setBounds(0, 0, mWidth, mHeight);
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public boolean isAnimated() {
           return false;
    }

    public synchronized void updateIcon() {
        mIcon = activeIcon;
        layout(mIcon.getIntrinsicWidth(), mIcon.getIntrinsicHeight());

    }

    public synchronized void forceIconUpdate(){
        updateIcon();
    }

    @Override
    public boolean onRingDown(int x, int y) {
        ringPressed = true;
        updateIcon();
        mUnderRing = false;
        return super.onRingDown(x, y);
    }

    @Override
    public boolean onRingUp(int x, int y) {
        ringPressed = false;
        // A release always deselects and returns false, so it adds nothing to a container's
        // combined handled result.
        setSelected(false);
        return false;
    }

    @Override
    public void finishAnimation() {
        super.finishAnimation();
    }

    public void resetAndRedraw() {
        updateIcon();

        // Asks the SurfaceView singleton to redraw after the icon swap.
        SurfaceView.getInstance().invalidateView();
    }

    @Override
    public void onStart(Tween tween) {
    }

    @Override
    public void onRepeat(Tween tween) {
    }

    @Override
    public void onEnd(Tween tween) {
    }

    public synchronized void setPressed(boolean pressed) {
        if (pressed) {
            // Pressed shows the active icon; released swaps to the transparent ColorDrawable,
            // which has no intrinsic size of its own.
            mIcon = activeIcon;
        } else {
            mIcon = emptyIcon;
        }

        layout(mIcon.getIntrinsicWidth(), mIcon.getIntrinsicHeight());

        if (ringListener != null) {
            ringListener.onRingUpdate(pressed);
        }
    }

    @Override
    public void onPressed() {
        fader.start(SystemClock.uptimeMillis(), false);
    }

    @Override
    public void onReleased() {
        fader.start(SystemClock.uptimeMillis(), true);
    }

    public void setRingListener(RingUpdateListener ringListener) {
        this.ringListener = ringListener;
    }
}

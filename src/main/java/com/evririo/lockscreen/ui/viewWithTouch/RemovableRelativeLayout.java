/*
 * A ChildRelativeLayout that can be dragged sideways. Horizontal scroll deltas from its gesture
 * detector shift the drawn content by animatedX and fade the children in proportion to the
 * distance. When a drag ends or is cancelled away from zero, the AnimationListener is told to
 * start. onScrollFinished then puts the offset, alpha and layout params back to rest.
 */
package com.evririo.lockscreen.ui.viewWithTouch;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.evririo.lockscreen.ui.sliderPlugin.scroller.ScrollFinishedListener;
import com.evririo.lockscreen.ui.touchHandling.IGestureDetector;
import com.evririo.lockscreen.ui.touchHandling.ScrollListener;

/**
 * Relative layout that can be scrolled horizontally out of view, in terms of its animated x and y.
 * Its children fade out as it moves away.
 */
public class RemovableRelativeLayout extends ChildRelativeLayout implements ScrollFinishedListener, ScrollListener {

    private AnimationListener animationListener;

    private int animatedX = 0;
    private int animatedY = 0;
    
    public interface AnimationListener {
        public void start();
    }

    public RemovableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
    	getGestureController().setScrollType(IGestureDetector.ScrollType.HORIZONTAL);
    	getGestureController().setScrollListener(this);
    }

    /**
     * Sets acertain alpha value to all child views, API >=11 sets using "alpha" fields, while API 10 uses
     * animation.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setAlphaToChildren(float alpha) {
        for (int i = 0; i < getChildCount(); i++) {
        	// Views below API 11 have no setAlpha, so a zero-length AlphaAnimation with fillAfter
        	// holds the alpha instead.
        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
        		// Sets alpha for old devices
                AlphaAnimation anim = new AlphaAnimation(alpha, alpha);
                anim.setDuration(0);
                anim.setFillAfter(true);
                getChildAt(i).startAnimation(anim);
        	}
        	else{
	        	// Sets alpha for API >= 11 (HC)
        		getChildAt(i).setAlpha(alpha);
        	}
        }
    }

    @Override
    public void draw(Canvas canvas) {
	   canvas.save();
	   // The shift happens only at draw time, so the view's laid-out bounds stay where they were.
	   canvas.translate(animatedX, 0);
	   super.draw(canvas);
	   canvas.restore();
	}

    @Override
    public boolean onTouch(MotionEvent event) {
    	// A release or cancel with a nonzero offset starts the listener, so a listener must be set
    	// because it is called without a null check.
    	if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) &&
    			Math.abs(animatedX) > 0){
    		animationListener.start();
    	}
    	return super.onTouch(event);
    }

    public int getAnimatedX() {
        return animatedX;
    }

    public int getAnimatedY() {
        return animatedY;
    }

    public int getAnimatedEndX() {
        return getWidth();
    }

    public void setAnimatedX(int animatedX) {
        this.animatedX = animatedX;
        // Alpha falls linearly with distance. On a 300-wide view an offset of -30 gives (300 - 30)
        // / 300 = 0.9, and an offset of the full width gives 0.
        setAlphaToChildren((float)(getWidth() - Math.abs(this.animatedX)) / getWidth());
    }

    public int getAnimatedEndY() {
        return getHeight();
    }

    public void setAnimatedY(int animatedY) {
        this.animatedY = animatedY;
        // The cast needs this view's params to be RelativeLayout params, and the height is changed
        // in place on that object.
        RelativeLayout.LayoutParams relParams = (LayoutParams) getLayoutParams();
        relParams.height = this.animatedY;
    }

    @Override
    public void onScrollFinished() {
        this.animatedY = 0;
        this.animatedX = 0;
        setAlphaToChildren(1f);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public AnimationListener getAnimationListener() {
        return animationListener;
    }

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

	@Override
	public void onScroll(int dX) {
		// The delta is subtracted first and the result is passed on, so from 0 a delta of 30
		// leaves animatedX at -30.
		setAnimatedX(animatedX-=dX);
	}

	@Override
	public void onFling(int x, int y, int velX, int velY) {
		
	}

	@Override
	public void onDown() {
	}

	@Override
	public void cancel() {
    	// This cancels only the detector, not the delegate, so the delegate's pressed-state reset
    	// does not run here.
    	if (Math.abs(animatedX) > 0){
    		animationListener.start();
    	}
		getGestureController().cancel();
	}
}

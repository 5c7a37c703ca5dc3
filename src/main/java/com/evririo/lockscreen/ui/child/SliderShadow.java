/*
 * Keeps a shadowed RelativeLayout that holds a given view and places it through a
 * SliderViewController at the bounds last passed to layout. show does nothing until setView has
 * given a view; it then builds the layout on the UI thread and marks the shadow shown. A later
 * onDraw adds the layout to the controller once, guarded by the added flag, with margins taken
 * from the bounds plus the top system inset. hide removes and drops the layout so the next show
 * builds a new one, and setView swaps the hosted view while the layout is on screen.
 */
package com.evririo.lockscreen.ui.child;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.sliderPlugin.SliderViewController;

public class SliderShadow {
	protected  RelativeLayout sliderView = null;
	protected SliderViewController mSliderViewController;
	public boolean attached = false;
	protected boolean added = false;
	protected boolean shown = false;
	private View mView;
	private final Rect bounds = new Rect();
	private boolean shadowVisible = true;
	private boolean animationEnabled = true;

	public SliderShadow() {
	}

	public void setSliderViewController(SliderViewController mSliderViewController) {
		this.mSliderViewController = mSliderViewController;
	}

	@SuppressLint("DrawAllocation")
	public void onDraw(final Canvas canvas) {
		if(mView != null) {

			if (mSliderViewController == null) {
				// Fall back to the current LockerActivity.
				mSliderViewController = LockerActivity.getCurrentActivity();
				if (mSliderViewController == null) {
					return;
				}
			}

			// Adding waits until show has run and its posted task has built sliderView; setting
			// added first keeps later draws from adding the same layout twice.
			if (shown && !added && sliderView != null && mView != null) {
				added = true;
				final RelativeLayout.LayoutParams layoutParams = SliderShadow.createLayoutParams(bounds);
				mSliderViewController.addSliderView(sliderView, layoutParams, mView, animationEnabled);
			}

		}
	}

	/**
	 * Example: bounds (10, 20, 110, 70) with a top inset of 24 give a 100x50 layout with
	 * leftMargin 10 and topMargin 44.
	 */
	private static RelativeLayout.LayoutParams createLayoutParams(Rect b) {
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(b.width(), b.height());
		layoutParams.leftMargin = b.left;
		layoutParams.topMargin = b.top + getTopOffset();
		return layoutParams;
	}

    /**
     * Returns 0 when there is no current LockerActivity, so the margins then use the raw bounds.
     */
    private static int getTopOffset() {
        LockerActivity activity =LockerActivity.getCurrentActivity();
        return activity != null ? LockerActivity.getCurrentActivity().getSystemInsets().top : 0;
    }

	public void show() {
		if(mView != null) {
            // Drops any cached drawing of the view so it is drawn afresh once shown.
            mView.destroyDrawingCache();
			if(sliderView == null) {
				ExecutorsController.INSTANCE.UI_THREAD.post(new Runnable() {
					@Override
					public void run() {
						// Checked again inside the task, since an earlier posted task may have
						// built sliderView before this one runs.
						if(sliderView == null) {
							if(mSliderViewController == null) {
								// Fall back to the current LockerActivity, as onDraw does.
								mSliderViewController = LockerActivity.getCurrentActivity();
							}
							if(mSliderViewController != null) {
								final Context context = mSliderViewController.getContext();
								sliderView = new ShadowLayout(context);
							}
						}

						// Invalidating after the layout is built gives onDraw a new chance to add
						// it.
						SurfaceView surfaceView = SurfaceView.getInstance();
						if(surfaceView != null)
							surfaceView.invalidateView();
					}
				});
			}
			// shown is set at once, before the posted task runs; onDraw still waits for sliderView
			// to exist.
			shown = true;
			SurfaceView surfaceView = SurfaceView.getInstance();
			if(surfaceView != null)
				surfaceView.invalidateView();
		}
	}

	public void hide() {
		shown = false;
		// If the shadow was shown but not yet added, nothing is removed and sliderView is kept for
		// a later show.
		if (added) {
			added = false;
			if (null != mSliderViewController) {
				mSliderViewController.removeSliderView(sliderView);
			}
			sliderView = null;
		}
	}

	public void setView(View v) {
		// A layout already on screen shows this view in place of the one before.
		if (added && v != mView) {
			sliderView.removeView(mView);
			if (v != null) {
				sliderView.addView(v);
			}
		}
		mView = v;
	}

	public void layout(int left, int top, int width, int height) {
		// Bounds are stored even when no layout exists, so a layout added later uses them.
		bounds.set(left, top, left + width, top + height);
		final View sliderView = this.sliderView;
		if (sliderView != null) {
			// Only the margins are updated here; the width and height stay as they were when the
			// layout was added.
			if (sliderView.getParent() != null) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((ViewGroup) sliderView).getLayoutParams();
				lp.leftMargin = bounds.left;
				lp.topMargin = bounds.top + getTopOffset();
				sliderView.getParent().requestLayout();
			}
		}
	}



	public void setAnimationEnabled(boolean animationEnabled) {
		this.animationEnabled = animationEnabled;
	}

	public void setShadowVisible(boolean shadowVisible) {
		this.shadowVisible = shadowVisible;
	}

	private class ShadowLayout extends RelativeLayout {

	    private GradientDrawable shadowDrawable;

		public ShadowLayout(Context context) {
			super(context);

			// The gradient runs from the slider_shadow_new_guidelines colour at the top to
			// transparent; alpha 90 of 255 makes it about 35% opaque.
			shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
			        ContextCompat.getColor(context, R.color.slider_shadow_new_guidelines), Color.TRANSPARENT});
            shadowDrawable.setAlpha(90);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			if (attached == false) {
				attached = true;

			}
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);

			// Drawn after the children, so the shadow lies over the top edge of the hosted view.
			if(shadowVisible) {
			    shadowDrawable.draw(canvas);
			}
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);

			// The shadow band is 15 pixels high, spans the full width and starts at the layout's
			// top edge.
			final int shadowHeight = 15;
			shadowDrawable.setBounds(0, 0, getWidth(), shadowHeight);
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();

			// attached is the outer SliderShadow field; it is set on attaching or first drawing
			// and cleared here.
			attached = false;

		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();

			if (attached == false) {

				attached = true;
			}
		}
	}
}

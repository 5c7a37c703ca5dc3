/*
 * Drives the search panel's entry, exit and swipe-to-dismiss motion, and reports through
 * PanelListener when the panel has fully expanded or collapsed. show() plays one of two
 * view-animation sequences and sets the direction to expand. slideOut() plays a slide-out and sets
 * it to collapse, and the shared animationListener turns that direction into onExpand or
 * onCollapse when the animation ends. Touches on the tap view feed a GestureDetector that drags
 * the panel leftward; on release, settleGesture either snaps it back or animates it off-screen,
 * calling onCollapse in the latter case. mDirection is the shared state: 1 for expand, -1 for
 * collapse, 0 for idle.
 */
package com.evririo.lockscreen.plugins.search;

import android.animation.Animator;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.evririo.angrybirdsstart.R;

public final class SearchPanelAnimator {

    private Context mContext;

    private Animation slideOutAnimation;
    private View panelView;
	private View tapView;

    /**
     * Last movement direction: 1 when expanding or dragging back right, -1 when collapsing or
     * dragging left, 0 when idle; settleGesture and animationListener both read it.
     */
    private int mDirection = 0;
	/**
	 * Panel X when the current touch began; both the drag offset and the snap-back target are
	 * measured from it.
	 */
	private float downX = 0;
	private GestureDetector mGestureDetector;
	private PanelListener listener;

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consumed = mGestureDetector.onTouchEvent(event);
			// Returning true on up or cancel stops the view's own click handling from running.
			if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				settleGesture();
				consumed = true;
			}
			return consumed;
		}
	};

	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown is needed for GestureDetector to deliver the later scroll
			// and tap events.
			downX = panelView.getX();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			boolean consumed = false;
			// Only drags to the left of the touch-down point move the panel, so it never goes
			// right of its starting X. For example, downX 0 with touch-down at raw 300 and the
			// finger at raw 220 gives newX = 0 - 80 = -80.
			if (e2.getRawX() <= e1.getRawX()) {
				float oldX = panelView.getX();
				float newX = downX - (e1.getRawX() - e2.getRawX());
				panelView.setX(newX);
				// Direction follows the latest step: moving further left than the previous frame
				// means collapse, and drifting back toward the start means snap back.
				if (newX < oldX) {
					mDirection = -1;
				} else {
					mDirection = 1;
				}
				consumed = true;
			}
			return consumed;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Re-dispatches the tap as a click on the tap view, because the consuming touch
			// listener blocks the normal click path.
			tapView.performClick();
			return true;
		}
	};

	private Animator.AnimatorListener collapseAnimatorListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Runs only when a leftward settle animation finishes, meaning the panel is
			// off-screen.
			if (listener != null) {
				listener.onCollapse();
			}
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}
	};

    public interface PanelListener {
        void onExpand();
        void onCollapse();
    }
    /**
     * Keeps the application context for loading the slide-out animation later. The touch listener
     * goes on the tap view, so drags on that view move the panel view.
     */
    public SearchPanelAnimator(Context ctx, View panel, View tapView, PanelListener listener) {
        mContext = ctx.getApplicationContext();
        mGestureDetector = new GestureDetector(ctx, mGestureListener);
        panelView = panel;
		this.tapView = tapView;
		this.tapView.setOnTouchListener(touchListener);
        this.listener = listener;
    }

    public final void show(View searchBar, View suggestions, int fromX, int fromY, final boolean scaleIn) {
        // Set before starting so that animationListener reports onExpand when the suggestions
        // animation ends.
        mDirection = 1;
        if (scaleIn) {
            animateScaleIn(searchBar, suggestions);
        } else {
            animateSlideIn(searchBar, suggestions, fromX, fromY);
        }
    }

    /**
     * The bar first slides horizontally from fromX to its place while held fromY down, then from
     * 200 ms moves by -fromY, so the vertical offsets cancel. For example, fromX 120 and fromY 300
     * end at (0, 300 - 300). Suggestions then unfold vertically from 400 ms, and only their
     * animation carries the listener.
     */
    private void animateSlideIn(View searchBar, View suggestions, int fromX, int fromY) {
        AnimationSet transitionAnimationSetSB = new AnimationSet(true);
        TranslateAnimation barTanslateX = new TranslateAnimation(fromX, 0, fromY, fromY);
        barTanslateX.setRepeatCount(0);
        barTanslateX.setStartTime(0);
        barTanslateX.setDuration(200);
        barTanslateX.setFillAfter(true);

        TranslateAnimation barTanslateY = new TranslateAnimation(0, 0, 0, -fromY);
        barTanslateY.setRepeatCount(0);
        barTanslateY.setStartOffset(200);
        barTanslateY.setDuration(200);
        barTanslateY.setFillAfter(true);

        transitionAnimationSetSB.addAnimation(barTanslateX);
        transitionAnimationSetSB.addAnimation(barTanslateY);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setStartOffset(400);
        scaleAnimation.setAnimationListener(animationListener);

        if(searchBar!=null) {
            searchBar.startAnimation(transitionAnimationSetSB);
        }
        if(suggestions!=null) {
            suggestions.startAnimation(scaleAnimation);
        }
    }

    /**
     * The bar grows horizontally from its centre over 200 ms, while a rise from 15% of the
     * parent's height below runs from 300 ms for 100 ms. Suggestions unfold from 500 ms, and their
     * end triggers onExpand.
     */
    private void animateScaleIn(View searchBar, View suggestions) {
        AnimationSet transitionAnimationSetSB = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setDuration(200);
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.15f, Animation.RELATIVE_TO_PARENT, 0.0f);
        ta.setRepeatCount(0);
        ta.setStartOffset(300);
        ta.setDuration(100);
        ta.setFillAfter(true);
        transitionAnimationSetSB.addAnimation(ta);
        transitionAnimationSetSB.addAnimation(scaleAnimation);

        ScaleAnimation scalaAnimationView = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
        scalaAnimationView.setDuration(200);
        scalaAnimationView.setStartOffset(500);
        scalaAnimationView.setAnimationListener(animationListener);

        if(searchBar!=null) {
            searchBar.startAnimation(transitionAnimationSetSB);
        }
        if(suggestions!=null) {
            suggestions.startAnimation(scalaAnimationView);
        }
    }

    public void slideOut() {
        // The null check turns later calls into no-ops once a slide-out has started, so one
        // slide-out gives one onCollapse; the field is never reset.
        if(slideOutAnimation == null) {
            mDirection = -1;
            slideOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_left);
            slideOutAnimation.setAnimationListener(animationListener);
            panelView.startAnimation(slideOutAnimation);
        }
    }

    private void settleGesture() {
        // Does nothing unless a drag set a direction and actually moved the panel, so a plain tap
        // leaves it in place.
        if(mDirection != 0 && panelView.getX() != downX) {
            float finalX = downX;
            // Leftward drags finish fully off-screen to the left; for example, downX 0 and width
            // 720 give finalX -720. Otherwise the panel returns to downX.
            if (mDirection == -1) {
                finalX = downX - panelView.getWidth();
            }
            ViewPropertyAnimator animator = panelView.animate().x(finalX).setDuration(300);
            if (mDirection == -1) {
                animator.setListener(collapseAnimatorListener);
            } else {
                // panelView.animate() returns the view's shared ViewPropertyAnimator, so clearing
                // the listener stops an earlier collapse listener from firing onCollapse after a
                // snap-back.
                animator.setListener(null);
            }
            animator.start();
            // Reset so that a later release without a new drag does nothing.
            mDirection = 0;
        }
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if(listener != null) {
                // Maps the direction set by show() or slideOut() to the matching callback; an
                // animation that ends with direction 0 reports nothing.
                if(mDirection == 1) {
                    listener.onExpand();
                } else if (mDirection == -1) {
                    listener.onCollapse();
                }
                mDirection = 0;
            }
        }
    };

}

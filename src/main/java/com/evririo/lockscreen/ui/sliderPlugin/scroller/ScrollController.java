/*
 * Turns slider callbacks into a vertical scroll offset and tells the recycling pager which page is
 * current and which is the target to prefill. onOffsetChanged picks a neighbour screen once per
 * drag, clamps it to valid pages and scales the offset by pager height. onPageChanged clears the
 * offset and target and lets the pager swap buffers. While refreshing, the nested animator
 * supplies both the offset and the arrow rotation instead of the drag.
 */
package com.evririo.lockscreen.ui.sliderPlugin.scroller;

import android.util.Pair;

import com.evririo.lockscreen.ui.sliderPlugin.AnimationTimer;
import com.evririo.lockscreen.ui.sliderPlugin.BannerVisibilityListener;
import com.evririo.lockscreen.ui.sliderPlugin.SlidingControler;

/**
 * Controller that synchronizes content screen with its outer representation.
 */
public class ScrollController implements SlidingControler.ScrollListener, SliderPluginAware {
	private RecyclingPager pager;
	/** The currently active screen */
	private int mCurrentScreen;
	/** The offset of the view target page. -1 if no target screen available*/
	private int targetScreen;
	private int scrollOffset;
	private boolean wrapPending;
	private boolean refreshing;
	/* Refresh related */
	private BannerVisibilityListener slider;
	private ScrollAnimator animator;
	private RefreshScroll refreshHeader;
	private boolean scrollDisabled;

	@Override
	public void onOffsetChanged(float offset) {
		if (pager == null) return;
		if (refreshing) {
			//override vertical scroll in this case
			updateAnimation();
		} else if (offset == 0) {
			scrollOffset = 0;
			targetScreen = -1;
			pager.setTargetPage(targetScreen);
			refreshHeader.showPullDown();
		} else if (offset > 1 || offset < -1) {
			// out of range: ignore
		} else {
			// compute a target screen and set appropriately
			if (targetScreen == -1) {
				// The target is chosen only once per drag, while targetScreen is still -1.
				int tmpScreen;
				if (offset < 0) {
					tmpScreen = getCurrentScreen()-1;
				} else {
					tmpScreen  = getCurrentScreen()+1;
				}
				// check bounds:
				boolean tmpScreenOutOfBounds = tmpScreen < 0 || tmpScreen >= pager.getCount();
				// Example with 5 pages on page 4: a positive offset gives 5, which is clamped back
				// to 4, and wrapPending is set unless scrolling is disabled.
				if (tmpScreenOutOfBounds) {
					if (offset < 0) {
						tmpScreen = 0;
					} else {
						tmpScreen = pager.getCount()-1;
					}
				}
				targetScreen = tmpScreen;
				wrapPending = tmpScreenOutOfBounds && !scrollDisabled;
				pager.setTargetPage(targetScreen);
			}
			// Example with a height of 800: an offset of -0.25 gives 200, and 0.25 gives -200, so
			// the sign is the opposite of the offset's.
			scrollOffset = (int) (pager.mHeight * Math.abs(offset));
			scrollOffset *= offset < 0 ? 1 : -1;
			if (refreshing) {
				scrollOffset = Math.max(scrollOffset, refreshHeader.getHeight());
			}
		}
	}

	private void updateAnimation() {
		if (animator.isFinished()) {
			Pair<Integer, Integer> framePair = animator.computeFrame();
			refreshHeader.setRotationOffset(framePair.second);
			scrollOffset = framePair.first;
		}
	}

	@Override
	public void onPageChanged(int startPage, int endPage) {
		scrollOffset = 0;
		setCurrentScreen(endPage);
		targetScreen = -1;
		// The screen index is recorded before the null check, so it stays current even with no
		// pager attached.
		if (pager == null) return;
		pager.setCurrentPage(getCurrentScreen());
		pager.setTargetPage(targetScreen);
	}

	@Override
	public void setSliderPlugin(BannerVisibilityListener sliderPlugin) {
		this.slider = sliderPlugin;
	}

	private int getCurrentScreen() {
		return mCurrentScreen;
	}

	private void setCurrentScreen(int currentScreen) {
		mCurrentScreen = currentScreen;
	}

	/**
	 * Animator that handles the refresh animations
	 */
	static class ScrollAnimator {

		private long duration = 2000;
		private long totalTime = 720L;
		private final float lowThreshold = 0.1f;
		private final float highThreshold = 0.8f;
		private int delta = 0;
		private int origin = 0;
		private AnimationTimer timer = new AnimationTimer();

		public ScrollAnimator() {
			timer.setDuration(duration);
		}

		public void setOrigin(int origin) {
			this.origin = origin;
		}

		public void setTarget(int target) {
			delta = target - origin;
		}

		public void setDuration(long duration) {
			this.duration = duration;
			timer.setDuration(this.duration);
		}

		public void start() {
			timer.start();
		}

		public boolean isFinished() {
			return timer.isRunning();
		}

		/**
		 * Rotation grows as 720 times progress. With origin 100 and delta -100, progress 0.05
		 * gives 100 + 0.5 × -100 = 50. Progress 0.9 gives 100 × 0.1 / 0.2 = 50. Between the two
		 * thresholds, the offset holds at origin.
		 */
		public Pair<Integer, Integer> computeFrame() {
			float progress = timer.getInterpolatedProgress();
			int nextRotation = (int) (totalTime * progress);
			int nextYOffset = origin;
			if (progress <= lowThreshold) {
				nextYOffset = (int) (origin + (1 - progress / lowThreshold) * delta);
			} else if (progress >= highThreshold) {
				nextYOffset = (int) (origin * (1 - progress) / (1 - highThreshold));
			}
			return new Pair<Integer, Integer>(nextYOffset, nextRotation);
		}
	}
}

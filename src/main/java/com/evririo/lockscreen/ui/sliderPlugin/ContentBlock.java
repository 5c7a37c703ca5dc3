/*
 * Draws a plugin's slider screens as a horizontally swipeable panel, with a collapse/expand height
 * animation, shadows and an optional banner, and routes touches inside it. A sliding controller
 * reports drag progress through onOffsetChanged, which builds the neighbouring child on demand and
 * drives every visible child's progress. It reports finished page turns through onPageChanged,
 * which promotes that neighbour to current and notifies the screen listener. show and collapse
 * start a timer whose onFinish commits the target state and starts the children's entry
 * animations. Children are measured with the size stored by layout, so children created before
 * layout are measured at 0 by 0. Screen indices wrap around at both ends of the slider screen
 * count.
 */
package com.evririo.lockscreen.ui.sliderPlugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity.PluginViewType;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.SlideListener;
import com.evririo.lockscreen.plugins.interstitials.InterstitialsManager;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.child.AbstractAnimatedChild;
import com.evririo.lockscreen.ui.child.AbstractAnimatedChild.ProgressDirection;
import com.evririo.lockscreen.ui.child.BaseChild;
import com.evririo.lockscreen.ui.child.ViewAnimatedChild;
import com.evririo.lockscreen.ui.orbit.TimedValueAnimator;
import com.evririo.lockscreen.ui.sliderPlugin.scroller.ClickDetector;
import com.evririo.lockscreen.ui.sliderPlugin.scroller.ListChild;
import com.evririo.lockscreen.ui.sliderPlugin.scroller.SliderPluginAware;
import com.evririo.lockscreen.ui.touchHandling.TouchListener;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.server.recommender.model.Position;
import com.google.common.base.Preconditions;

/**
 * {@code ContentBlock} draws plugins inners screens
 * and handles user horizontal touches
 * 
 */
class ContentBlock implements SlidingControler.ScrollListener, AnimationTimer.FinishListener {
	/**
	 * Defines screen changes callback
	 * 
	 */
	public interface OnScreenChangeListener {
		/**
		 * Called when {@code ContentBlock} switches plugin internal screen
		 * 
		 * @param currentScreen
		 *            current screen index (0-based)
		 * @param isCompletely
		 *            {@code false} if scrolling is in progress and
		 *            {@code true} if switch is completed
		 * @param state
		 *            current expansion state
		 */
		void onScreenChanged(int currentScreen, boolean isCompletely, State state);
	}
	
	/**
	 * Collapsed draws nothing, Animated draws a height that grows or shrinks with slideAnimator,
	 * and Expanded draws the full height.
	 */
	public enum State {
		Collapsed,
		Expanded,
		Animated
	}
	
	/**
	 * Tracks which receiver owns the current gesture. With None, the next event is offered to the
	 * banner, then the current child, then the delegate. The other values send events straight to
	 * that owner.
	 */
	private static enum TouchState {
		None,
		Delegate,
		InnerChild
	}
	
	private static final String TAG = ContentBlock.class.getSimpleName();

	/**
	 * Event handler
	 */
	private OnScreenChangeListener screenChangeListener;
	/**
	 * The screen shown now.
	 */
	private AbstractAnimatedChild	currentChild;
	/**
	 * The neighbour being swiped in. It is null when no swipe is in progress.
	 */
	private AbstractAnimatedChild	nextChild;
	/**
	 * The screen after the current one, drawn beside it when the current child is narrower than
	 * the block.
	 */
	private AbstractAnimatedChild followingChild;
	/**
	 * Unwrapped index the swipe is heading to. It may be -1 or equal to the screen count, and then
	 * outOfRange is set.
	 */
	private int				targetScreen;
	private boolean			outOfRange;

	private final int			topShadowHeight = 15;
	private final int			bottomShadowHeight = 20;
	private TouchListener	touchDelegate	= null;
	// if extended mode is enabled
	private State expansionState = State.Collapsed;
	private TouchState touchState = TouchState.None;
	/**
	 * Set while anything animates, and consumed by the first isAnimated call after everything
	 * stops.
	 */
	private boolean animationPending = false;
	private State targetState = null;
	private AnimationTimer  slideAnimator = new AnimationTimer();
	/**
	 * The height last drawn is kept here when a collapse/expand begins, so a reversed animation
	 * continues from the current edge.
	 */
	private int animationStartHeight = 0;
	private int visibleHeight = 0;
	private int followingScreen;
	private int containerWidth;

	/**
	 * Slide value (0..1) from current child to other screen 1 - full slide, 0 -
	 * full "look" to source state
	 */
	private float			progress		= 0;
	// horizontal offset of the next child
	private int				currentOffset	= 0;
	private int				nextOffset		= 0;
	private int mHeight;

	private ILockScreenPlugin	mPlugin;
	private int					mWidth;

	private Context				mContext		= null;
	private Paint				mPaint;
	private Paint				mBackgroundPaint;
	private GradientDrawable	bottomShadow, topShadow;

	// "real" index of current child
	int							mCurrentScreen;
	private int offsetY;
	/**
	 * startAnimation sets this to the collapse flag, so an expanding block draws only nextChild
	 * until onFinish turns it on.
	 */
	private boolean innerChildEnabled = true;
	private boolean keepVisible = false;
	
	/**
	 * Attached only when a banner exists (see updateChildListeners), so banner is non-null here.
	 * The banner is shown again when a list child's animator stops.
	 */
	private final TimedValueAnimator.Listener innerListener = new TimedValueAnimator.Listener() {

		@Override
		public void onStart(TimedValueAnimator animator) {

		}

		@Override
		public void onStop(TimedValueAnimator animator) {
			banner.show(true);
		}
	};
	private boolean listenerAttached;
	/**
	 * Every event that lands in the block goes through this detector, but its click callback does
	 * nothing.
	 */
	private final ClickDetector touchHandler = new ClickDetector(new ClickDetector.ClickListener() {

		@Override
		public void onClick() {
		}

		});
	private final BannerPlugin banner;
	/**
	 * Given to SliderPluginAware children so they can hide or show the banner. show works only
	 * while expanded and keepVisible is set.
	 */
	private final BannerVisibilityListener bannerListener = new BannerVisibilityListener() {

		@Override
		public void hide() {
			banner.hide(true);
		}

		@Override
		public void show() {
			if(expansionState == State.Expanded && isKeepVisible())
				banner.show(true);
		}

		@Override
		public boolean isAnimating() {
			return banner.isAnimating();
		}
	};

	/**
	 * Initializes new {@code ContentBlock}
	 * 
	 * @param context
	 *            application context
	 * @param borderColor
	 *            block border color
	 * @param backgroundColor
	 *            block background color
	 * @param bannerPlugin
	 *            banner shown in the block, may be {@code null}
	 */
	public ContentBlock(Context context, int borderColor, int backgroundColor, BannerPlugin bannerPlugin) {
		mContext = context;
		mContext.getResources();
		
		// Collapse and expand each take 250 ms.
		slideAnimator.setDuration(250L);
		slideAnimator.setListener(this);

		mPaint = new Paint();
		mPaint.setColor(borderColor);

		mBackgroundPaint = new Paint();
		mBackgroundPaint.setColor(backgroundColor);

		// Both shadows fade from the shadow colour to fully transparent (0), top to bottom.
		bottomShadow = new GradientDrawable(Orientation.TOP_BOTTOM, 
				new int[] {ContextCompat.getColor(context, R.color.slider_shadow), 0});
		topShadow = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int[] {ContextCompat.getColor(context, R.color.slider_shadow_new_guidelines),0});
		
		// Children are not drawn until a collapse starts or an expand finishes.
		innerChildEnabled = false;
		this.banner = bannerPlugin;
		
	}

	/**
	 * Sets screen change listener
	 * 
	 * @param screenChangeListener
	 *            screen change callback
	 */
	public void setScreenChangeListener(
			OnScreenChangeListener screenChangeListener) {
		this.screenChangeListener = screenChangeListener;
	}

	public void setTouchDelegate(TouchListener delegate) {
	    touchDelegate = delegate;
	}

    /**
     * Touches are mapped into block coordinates, and a hit needs both axes inside [0, size]
     * inclusive. For example, containerWidth 720 and mWidth 600 give an x offset of 120, so a
     * touch at x 150 becomes local x 30.
     */
    public boolean onTouch(MotionEvent me) {
    	boolean res = false;
        if (mPlugin != null) {
            float x = me.getX() - getOffsetX();
            float y = me.getY() - offsetY;

            boolean hitX = ((x >= 0) && (x <= mWidth));
            boolean hitY = ((y >= 0) && (y <= mHeight));

            boolean hit = hitX && hitY;
            
            // A shifted copy is used so the caller's event is left unchanged. The copy is recycled
            // at the end.
            MotionEvent meNew = MotionEvent.obtain(me);
            meNew.setLocation(x, y);

            // the event is shifted to local coordinates of the block
            if (hit) {
            	touchHandler.onTouch(meNew);
            	
	            switch (touchState) {
	            case InnerChild:
	            	res = getCurrentChild().onTouch(meNew);
	            	break;
	            case Delegate:
	            	res = touchDelegate.onTouch(meNew);
	            	break;
	            // With no owner, a banner that consumes the event ends handling. Otherwise the
	            // current child, then the delegate, may claim the gesture and the other is
	            // cancelled. setTouchDelegate must have been called, because the delegate is used
	            // without a null check.
	            default:// none            		
            		if(banner != null) {
                		if(banner.onTouch(meNew)) {
                			break;
                		}
                	}
            		if(getCurrentChild().onTouch(meNew)) {
	                    touchState = TouchState.InnerChild;
	                    touchDelegate.cancel();
	                    res = true;
	                } else if(touchDelegate.onTouch(meNew)) {
	                    touchState = TouchState.Delegate;
	                    getCurrentChild().cancel();
	                    res = true;
	                }
	            	break;
	            }
            }
            
            if(!hit) {
            	// touch left the block: cancel the inner child
            	if (touchState == TouchState.InnerChild){
            		getCurrentChild().cancel();
            	}
            }
            
            // Ownership ends when the touch leaves the block or the owner rejects an event, and
            // the current child's animation is then finished.
            if(!hit || (!res && touchState != TouchState.None)) {
            	touchState = TouchState.None;
            	getCurrentChild().finishAnimation();
            }
            
            if (meNew.getAction() == MotionEvent.ACTION_UP) {
            	touchState = TouchState.None;
            }

            meNew.recycle();
            // The result reports only whether the event landed inside the block, not which
            // receiver consumed it.
            res = hit;
        }
        return res;
    }

	public void finishAnimation() {
		getCurrentChild().finishAnimation();
	}

	/**
	 * Draws plugin and it content
	 * Draws sliding effect
	 * 
	 * @param canvas 
	 * 		drawing canvas
	 */
	public void draw(Canvas canvas) {
	    // Keeps the shared surface redrawing while the banner animates.
	    if (banner != null && banner.isAnimating()) {
	        SurfaceView.getInstance().invalidateView();
	    }

	    if(expansionState != State.Collapsed) {
	        visibleHeight = mHeight;
	        if(expansionState == State.Animated) {
		        // For example, collapsing from 400 at 0.25 gives (1 - 0.25) * 400 = 300. Expanding
		        // from 100 to 400 at 0.5 gives 0.5 * 300 + 100 = 250.
		        float value = slideAnimator.getInterpolatedProgress();
		        if(targetState == State.Collapsed) {
		            visibleHeight = (int) ((1 - value) * animationStartHeight);
		        } else { // Expanding
		            visibleHeight = (int) (value * (mHeight - animationStartHeight)) + animationStartHeight;
		        }
	        }
	        
	        canvas.save();
	        canvas.translate(getOffsetX(), offsetY);
	        canvas.drawRect(0, 0, mWidth, visibleHeight, mBackgroundPaint);
	        
	        // The clip hides whatever part of the children lies below the animated edge.
	        canvas.clipRect(0, 0, mWidth, visibleHeight);
	        
	        // draw side views
			if (nextChild != null) {
				canvas.save();
				// currentOffset is plus or minus the current child's width, set by onOffsetChanged
				// from the swipe direction.
				canvas.translate(currentOffset, 0);
				nextChild.draw(canvas);
				canvas.restore();
			}

			if (innerChildEnabled) {
				if (followingChild != null) {
					canvas.save();
					canvas.translate(nextOffset, 0);
					followingChild.draw(canvas);
					canvas.restore();
				}
				getCurrentChild().draw(canvas);
			}
	        
			if (visibleHeight == mHeight) {
	            // draw shadows only when container is fully expanded
	            topShadow.setBounds(0, 0, mWidth, topShadowHeight);
	            topShadow.setAlpha(90);
	            topShadow.draw(canvas);

	            bottomShadow.setBounds(0, visibleHeight , mWidth, visibleHeight + bottomShadowHeight);
				bottomShadow.draw(canvas);			
	        }

	        if(banner != null) {
	        	banner.draw(canvas);
	        }
	        
	        canvas.restore();
	    }
	}

	public void show(){
		startAnimation(false);
	}
	
	public void collapse(boolean animate) {
	    if (animate) {
	        startAnimation(true);
	    } else {
    	    // Without animation the state jumps straight to Collapsed and visibleHeight keeps its
    	    // last value. Both paths hide the banner without animation.
    	    targetState = State.Collapsed;
            expansionState = targetState;
        }
        hideBanner();
	}
	
	public void hideBanner() {
        if (banner != null){
            banner.hide(false);
        }
	}

	private void startAnimation(boolean collapse) {
	       // Expanding hides the children until onFinish, while collapsing keeps them drawn as
	       // they shrink. The start height is the last drawn height, so a reversal mid-animation
	       // begins from the current edge.
	       targetState = collapse ? State.Collapsed : State.Expanded;
           expansionState = State.Animated;

           innerChildEnabled = collapse;
           // prepare animation
           animationStartHeight = visibleHeight;

           if(currentChild instanceof ViewAnimatedChild && collapse){
        	   ((ViewAnimatedChild)currentChild).onScreenDisplayStatusChange(0, false);
           }
           
           slideAnimator.start();
	}
	
	/**
	 * Arranges plugin content block
     * 
     * @param width
	 *            plugin width
	 * @param height
	 *            plugin height
	 * @param offsetY
	 *            vertical offset of the block
	 * @param containerWidth
	 *            width of the container
	 */
	@SuppressLint("WrongCall")
    public void layout(int width, int height, int offsetY, int containerWidth) {
		// Only stores geometry and places the banner. Existing children keep their earlier
		// measurement until createChild rebuilds them.
		this.offsetY = offsetY;
		this.containerWidth  = containerWidth;
		this.mWidth = width;
		this.mHeight = height;
		
	    if (banner != null) {
	        int bannerHeight = BannerPlugin.getBannerHeight(mContext, mWidth);
	        banner.setPosition(0, this.offsetY);
	        banner.layoutBanner(mWidth, bannerHeight, mHeight);
	    }
	}

	/**
	 * Checks whether collapse/expand animation or the current child animation
	 * is running. After an animation ends, <code>true</code> is returned once more.
	 * 
	 * @return <code>true</code> if animation is running or <code>false</code>
	 *         otherwise
	 */
	public boolean isAnimated() {
	    // Always false with no plugin or while collapsed. Each call also updates animationPending,
	    // so only one call gets the extra true.
	    boolean res = false;
	    if (mPlugin != null){
	        if (expansionState != State.Collapsed){
	            if (expansionState == State.Animated || getCurrentChild().isAnimated()){
	                res = true;
	                animationPending = true;
	            } else if (animationPending) {
	                res = true;
	                animationPending = false;
	            } else {
	                res = false;
	            }
	        } else {
	            res = false;
	        }
	    }
	    return res;
	}

	@Override
	public void onOffsetChanged(float slide) {
		// progress is the magnitude of the swipe. A negative slide heads to the previous screen
		// and a positive one to the next.
		progress = Math.abs(slide);
		if (progress == 0) {
			// current child is fully visible
			resetSwipe();
			
			outOfRange = false;
			getCurrentChild().resetAnimation();
		} else if (progress >= 1) {
			// do nothing, waiting, when container will receive new screen
			// notification
		} else {
			// For example, current 2 with slide 0.3 targets 3, and with -0.3 targets 1. Neighbours
			// are rebuilt only on the first movement or when the direction flips, not on every
			// update.
			int newTargetScreen = mCurrentScreen + ((slide < 0) ? -1 : +1);
			if (nextChild == null || newTargetScreen != targetScreen) {
				ProgressDirection direction = ProgressDirection.RIGHT;
				if (slide > 0) {
					direction = ProgressDirection.LEFT;
				}

				currentOffset = (slide > 0) ? getCurrentChild().getWidth() : -getCurrentChild().getWidth();
				targetScreen = newTargetScreen;
				// Targets past either end only set outOfRange and build no new neighbour, so
				// swipes do not wrap at the edges even though wrapScreenIndex would.
				if (targetScreen < 0 || targetScreen >= mPlugin.getScreenCount(PluginViewType.Slider)) {
					outOfRange = true;
				} else {
					outOfRange = false;
					nextChild = createChild(wrapScreenIndex(targetScreen));
					nextChild.resetAnimation();
					nextChild.setProgressDirection(direction);
					nextChild.setDelay(getCurrentChild().getWidth());
				}
				getCurrentChild().resetAnimation();
				getCurrentChild().setProgressDirection(direction);

				prepareFollowingChild(direction);
			}
			if (nextChild != null) {
				nextChild.setProgress(progress);
			}

			if (followingChild != null) {
				followingChild.setProgress(progress);
			}
			
    		getCurrentChild().setProgress(progress);
		}
	}

	/**
	 * Runs only when the current child is narrower than the block. Swiping back, the following
	 * screen is current + 1, and swiping forward it is the one after the target. For example,
	 * current 2 and target 3 give 4, while target 1 gives 3. The child is rebuilt only when that
	 * index changes.
	 */
	private void prepareFollowingChild(ProgressDirection direction) {
		if (getCurrentChild().getWidth() < mWidth) {
			int newFollowingScreen;
			if(targetScreen < mCurrentScreen) {
				newFollowingScreen = mCurrentScreen + 1;
			} else {
				newFollowingScreen = targetScreen + 1;
			}
			
			if (newFollowingScreen != followingScreen) {
				followingScreen = newFollowingScreen;

				if (followingScreen < mPlugin.getScreenCount(PluginViewType.Slider)) {
					followingChild = createChild(wrapScreenIndex(followingScreen));
					followingChild.setDelay(getCurrentChild().getWidth());
					followingChild.resetAnimation();

					nextOffset = currentOffset + nextChild.getWidth();
				} else {
					followingChild = null;
				}
			}
		}
		if (followingChild != null) {
			followingChild.setProgressDirection(direction);
		}
	}

	/**
	 * Adds new plugin to the block
	 * 
	 * @param newPlugin
	 *            adding plugin
	 */
	public void setPlugin(ILockScreenPlugin newPlugin) {
		attachPlugin(newPlugin, 0);
	}

	/**
	 * Set plugin as actual - it will be shown immediately
	 * 
	 * @param plugin
	 *            plugin to show
	 * @param screenToShow
	 *            index of the screen to show
	 */
	public void attachPlugin(ILockScreenPlugin plugin, int screenToShow) {
		// checkNotNull throws NullPointerException for a null plugin. The requested screen index
		// is then wrapped.
		mPlugin = Preconditions.checkNotNull(plugin);
		selectScreen(screenToShow);
	}

	/**
	 * Builds a fresh current child and moves the banner listeners onto it. During a swipe the
	 * neighbour is rebuilt too. When expanded, the plugin is told the new screen is displayed.
	 */
	public void selectScreen(int index) {
		mCurrentScreen = wrapScreenIndex(index);
		setCurrentChild(createChild(mCurrentScreen));
		if(currentChild instanceof ViewAnimatedChild){
			((ViewAnimatedChild)currentChild).layoutChild(mWidth, mHeight, offsetY);
		}
		if (progress > 0 && !outOfRange) {
			nextChild = createChild(targetScreen);
		}
			
		if(expansionState == State.Expanded) {
			mPlugin.onScreenDisplayStatusChange(mCurrentScreen, true);
		}
	}
	
	/**
	 * Wires children only when a banner exists. listenerAttached records whether the last
	 * SliderPluginAware child handled got the listener, and onFinish reads it to decide whether to
	 * show the banner itself.
	 */
	private void updateChildListeners(AbstractAnimatedChild child, boolean remove) {
	    if (banner != null) {
	        if (child instanceof SliderPluginAware) {
	            ((SliderPluginAware)child).setSliderPlugin(remove ? null : bannerListener);
	            listenerAttached = !remove;
	        }
	        if (child instanceof ListChild) {
	            ((ListChild)child).setOuterListener(remove ? null : innerListener);
	        } 
	    }
	}
	
	public int getCurrentScreen() {
		return mCurrentScreen;
	}
	
	@SuppressLint("WrongCall")
	private synchronized AbstractAnimatedChild createChild(int index) {
		AbstractAnimatedChild child = mPlugin.getChild(index, PluginViewType.Slider);
		applyBannerOffset(child);

		if (banner != null && child.getId() == R.id.loading) {
			child.onMeasure(mWidth, mHeight - banner.getHeight());
		} else {
			child.onMeasure(mWidth, mHeight);
		}

		return child;
	}

	/**
	 * With a top banner, a child whose y is less than the banner height is pushed down by that
	 * height, so with a 50 px banner y 20 becomes 70. Otherwise y is reset to 0.
	 */
	private void applyBannerOffset(BaseChild child) {
        if (banner != null && banner.getStarterConfig() != null
			&& banner.getStarterConfig().getPosition() == Position.TOP ) {
			if(child.getY() - banner.getHeight() < 0) {
				child.setPosition(child.getX(), child.getY() + banner.getHeight());
			}
        } else {
        	child.setPosition(child.getX(), 0);
        }
    }

	/**
	 * Wraps by one step only. With 5 screens, 5 and 7 become 0, and -1 becomes 4.
	 */
	private int wrapScreenIndex(int index) {
    	int count = mPlugin.getScreenCount(PluginViewType.Slider);
		index = index >= count ? 0 : index < 0 ? count - 1 : index;
		return index;
	}

	/**
	 * The block is right-aligned in its container.
	 */
	public int getOffsetX() {
		return containerWidth - mWidth;
	}

	@Override
	public void onPageChanged(final int slide, int currIndex) {
	    Logger.verbose(TAG,ContentBlock.class.getName() + ".nextSlid(increase=" + slide + ";currIndex=" + currIndex + ")");
	    if(screenChangeListener != null && expansionState == State.Expanded) {
			screenChangeListener.onScreenChanged(mCurrentScreen, false, expansionState);
		}
        mCurrentScreen = wrapScreenIndex(mCurrentScreen + ((slide < 0) ? -1 : +1));
        if (nextChild == null) {
            selectScreen(mCurrentScreen);
        } else {
		    if(mPlugin instanceof SlideListener) {
		    	// The task reads mCurrentScreen when it runs, not when it is submitted.
		    	ExecutorsController.INSTANCE.QUEUE_EXECUTOR.submit(new Runnable() {
					@Override
					public void run() {
					    ((SlideListener)mPlugin).onSlide(mCurrentScreen);
					}
				});
		    }
			setCurrentChild(nextChild);
			if(screenChangeListener != null && expansionState == State.Expanded) {
				screenChangeListener.onScreenChanged(mCurrentScreen, true, expansionState);
			}
        }
		if (nextChild != null) {
			resetSwipe();
		}
		getCurrentChild().resetAnimation();
		InterstitialsManager.getInstance(mContext).triggerPluginEvent(mPlugin, "starterFlipPage");
	}

	/**
	 * When the current child is narrower than the block, this prepares current + 1 as the
	 * following child, one current-child width to the right. Otherwise it clears it. It always
	 * ends with no nextChild.
	 */
	private void resetSwipe() {
		if (getCurrentChild().getWidth() < mWidth) {
			int newFollowingScreen = mCurrentScreen + 1;

			if (newFollowingScreen != followingScreen || followingChild != null) {
				followingScreen = newFollowingScreen;
				followingChild = null;

				// if the following screen equals to the actual target screen,
				// we can rearrange the existing next child and add it as the
				// following.
				if (followingScreen == targetScreen) {
					followingChild = nextChild;
				}

				if(newFollowingScreen < mPlugin.getScreenCount(PluginViewType.Slider)) {
					followingChild = createChild(wrapScreenIndex(followingScreen));
				}

				if (followingChild != null) {
					nextOffset = getCurrentChild().getWidth();
					followingChild.resetAnimation();
					followingChild.setDelay(nextOffset);
				}
			}
		} else {
			followingScreen = 0;
			followingChild = null;
		}

		nextChild = null;		
	}

    int getWidth() {
        return mWidth;
    }

    @Override
	public void onFinish() {
    	// Commits targetState. The listener hears true for Expanded and false for Collapsed.
    	// Finishing an expand starts the children's animations and enables child drawing. The
    	// banner is shown directly only if no child took the banner listener.
    	expansionState = targetState;
        if (screenChangeListener != null){
        	if(expansionState == State.Expanded) {
        		screenChangeListener.onScreenChanged(mCurrentScreen, true, expansionState);
        	} else if(expansionState == State.Collapsed) {
        		screenChangeListener.onScreenChanged(mCurrentScreen, false, expansionState);
        	}
        }
        if (expansionState == State.Expanded && !innerChildEnabled) {
            getCurrentChild().startAnimation();
            if (followingChild != null) {
                followingChild.startInAnimation();
            }
            innerChildEnabled = true;
            if(! listenerAttached) {
                if (banner != null){
                    banner.show(false);
                }
            }
        }
	}

	public void setOpacity(int opacity) {
	}

	private AbstractAnimatedChild getCurrentChild() {
		return currentChild;
	}

	private void setCurrentChild(AbstractAnimatedChild newCurrentChild) {
		// Listeners move only when the child really changes, so setting the same child again keeps
		// its listener.
		if (currentChild != newCurrentChild){
			updateChildListeners(currentChild, true);
			currentChild = newCurrentChild;
			updateChildListeners(currentChild, false);
		}
	}

    public boolean isKeepVisible() {
        return keepVisible;
    }

    public void setKeepVisible(boolean keepVisible) {
        this.keepVisible = keepVisible;
    }
}

/*
 * Dims a window to zero brightness once no touch or key input has arrived for a set period, and
 * restores the earlier brightness on the next input. attachWindow wraps the window's
 * Window.Callback in a DimmerWindowCallback, which reports touches and keys to onUserActivity and
 * forwards every call. onUserActivity undims, stamps the time and reschedules dimTask. dimTask
 * recomputes the remaining wait when it runs and reposts itself if input came later.
 * updateSettings takes the period from preferences or the system screen-off timeout.
 */
package com.evririo.lockscreen.ui.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.utils.Logger;

import java.lang.ref.WeakReference;

public class ScreenDimmer {

    @SuppressWarnings("unused")
    private static final String TAG = ScreenDimmer.class.getSimpleName();
    /**
     * Dimmer state; nextState() gives the state after setEnabled() is called.
     */
    private enum State {
        PAUSED {
            @Override
            public State nextState(final boolean isEnabled) {
                return isEnabled ? RUNNING : PAUSED;
            }
        },
        RUNNING {
            @Override
            public State nextState(final boolean isEnabled) {
                return isEnabled ? RUNNING : PAUSED;
            }
        },
        /**
         * STOPPED maps every flag to itself, so only resume() can leave it.
         */
        STOPPED {
            @Override
            public State nextState(final boolean isEnabled) {
                return STOPPED;
            }
        },
        ;

        public abstract State nextState(final boolean isEnabled);
    }

	/**
	 * The 30 s default applies until updateSettings replaces it from preferences.
	 */
	private long dimPeriodMillis = 30000L;

    /**
     * Contains {@literal true} if window was dimmed
     * by current dimmer
     */
	private boolean dimmed;
    /**
     * Held weakly so the dimmer does not keep the window alive; getWindow then returns null.
     */
    private WeakReference<Window> windowRef;
    private Context mContext;
    private Handler handler;
    private Runnable dimTask;
    private boolean isEnabled;
    /**
     * Uptime of the latest input; dimTask measures the remaining wait from it.
     */
    private long lastActivityTime;
    /**
     * Brightness to put back on undim, taken from the window each time it dims; a negative value
     * means the window had no brightness override.
     */
    private float savedBrightness;

    /**
     * Changed only by setEnabled, resume and stopDimming; dimTask reads isEnabled rather than this
     * state.
     */
    private State state = State.PAUSED;

	public ScreenDimmer(Window window, Context arg) {
        mContext = arg;
        // All posting and removal of dimTask goes through this shared Handler from
        // ExecutorsController.
        handler = ExecutorsController.INSTANCE.UI_THREAD;
        // Construction counts as activity, so the first dim comes at least one period later.
        this.lastActivityTime = SystemClock.uptimeMillis();
		this.savedBrightness = 1.0f;
		this.dimmed = false;
        this.isEnabled = true;
        attachWindow(window);
        this.dimTask = new Runnable() {
			@Override
			public void run() {
                // Drops other queued copies of this runnable, which updateSettings and setEnabled
                // post without removing first, so at most one copy stays queued after a run.
                handler.removeCallbacks(this);
				long now = SystemClock.uptimeMillis();
				// Example: period 30000, last input at uptime 10000 and the task running at 25000
				// give a delay of 15000, so it reposts for the remaining 15 s instead of dimming
				// early.
				long delay = lastActivityTime + getDimPeriod() - now;
				if (delay > 0) {
					// User activity after task was posted, repost task
					handler.postDelayed(this, delay);
				} else if (isEnabled()) {
					dimScreen(true);
				} else {
                    // While disabled, the task keeps reposting each full period, so dimming picks
                    // up again without a new post once the flag turns true.
                    handler.postDelayed(this, getDimPeriod());
                }
			}
        };

        // Sets the period and posts the first dimTask, so it has to come after dimTask is assigned
        // above.
        updateSettings(arg);
	}

	/**
	 * Leaves isEnabled false and reads no settings, so the period stays at its 30 s default.
	 */
	public ScreenDimmer(Window window) {
        handler = ExecutorsController.INSTANCE.UI_THREAD;
        this.isEnabled = false;
		attachWindow(window);
	}

	public Window getWindow() {
        return windowRef.get();
	}

	private void dimScreen(boolean dim) {
        Logger.debug(TAG, "dimScreen dim=" + dim);
		// Null once the window has been collected; then only a warning is logged and dimmed is
		// left as it was.
		Window window = getWindow();
		if (window == null) {
            Logger.w(TAG, "not attached to window");
		} else if (dimmed == dim) {
            Logger.debug(TAG, "redundant call");
		} else {
			WindowManager.LayoutParams lp = window.getAttributes();
            {
		        if (dim) {
		            savedBrightness = lp.screenBrightness;
		            lp.screenBrightness = 0.0f;
		        } else {
		            lp.screenBrightness = savedBrightness;
		        }
		        // Changes to the attributes take effect only when they are written back with
		        // setAttributes.
		        window.setAttributes(lp);
		        dimmed = dim;
	        }
		}
	}

	/**
	 * Should be called when user activity happens (touch/key events).
	 */
	public void onUserActivity() {
        // Brightness comes back on the same input that ends the idle period, before the timer
        // restarts.
        if (dimmed) {
			dimScreen(false);
		}
        this.lastActivityTime = SystemClock.uptimeMillis();
        // Removing first keeps a single queued dimTask, due one full period after this input.
        handler.removeCallbacks(this.dimTask);
        handler.postDelayed(this.dimTask, getDimPeriod());
	}

	public void stopDimming() {
        // setEnabled leaves STOPPED unchanged and posts nothing while stopped; resume is the way
        // out.
        state = State.STOPPED;
        handler.removeCallbacks(this.dimTask);
    }

	public void updateSettings(Context context) {
	    String periodDefault = context.getString(
	                R.string.screen_dim_period_default_value);
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String s = prefs.getString(context.getString(
                R.string.pref_screen_dim_key),
                periodDefault);
        int newDimPeriodSeconds;
        // The system choice follows the screen-off timeout in milliseconds; for example, 60000
        // becomes a 60 s period.
        if (s.equals(context.getString(R.string.screen_dim_period_use_system))) {
            int screenOffTimeoutMillis = -1;
            try {
                screenOffTimeoutMillis = Settings.System.getInt(context.getContentResolver(),
                       Settings.System.SCREEN_OFF_TIMEOUT);
            } catch (Settings.SettingNotFoundException e) {
                // A missing setting is logged and falls back to 30 s.
                assert false;
                Logger.logException(TAG, e);
                // use default period
                screenOffTimeoutMillis = 30*1000;
            }
            newDimPeriodSeconds = screenOffTimeoutMillis / 1000;
        } else {
            // Any other value is parsed as whole seconds; a non-numeric string throws
            // NumberFormatException out of this method.
            newDimPeriodSeconds = Integer.valueOf(s);
        }
        // Zero or negative values become 1314000 s, and so does a system timeout under 1000 ms,
        // which divides to 0.
        if (newDimPeriodSeconds <= 0) {
            // Non-positive period means "never": use a very long period
            newDimPeriodSeconds = 1314000;
        }

        assert newDimPeriodSeconds > 0;

        // The multiplication is done in int before widening to long: 1314000 gives 1314000000 ms,
        // and values up to 2147483 s stay exact.
        this.dimPeriodMillis = newDimPeriodSeconds * 1000;
        // A copy that is already queued still works, because dimTask re-reads the period when it
        // runs.
        handler.postDelayed(this.dimTask, getDimPeriod());

        Logger.debug(TAG, "updateSettings newDimPeriodSeconds="+newDimPeriodSeconds);
	}

	private long getDimPeriod(){
	    return dimPeriodMillis;
	}

	public void attachWindow(Window window) {
        // A null window is ignored and the current window stays attached.
        if (window != null) {
            {
                Window oldWindow = windowRef != null ? windowRef.get() : null;
                // Puts back the callback wrapped earlier, so a replaced window stops reporting to
                // this dimmer; re-attaching the same window unwraps it before rewrapping, so two
                // wrappers are not stacked.
                if (oldWindow != null) {
                    Window.Callback cb = oldWindow.getCallback();
                    if (cb instanceof DimmerWindowCallback) {
                        DimmerWindowCallback dwcb = (DimmerWindowCallback) cb;
                        oldWindow.setCallback(dwcb.delegate);
                    }
                }
            }
            windowRef = new WeakReference<Window>(window);
            {
                Window.Callback cb = window.getCallback();
                // A window with no callback gets no wrapper, so its input never reaches
                // onUserActivity.
                if (cb != null) {
                    window.setCallback(new DimmerWindowCallback(cb, this));
                }
            }
        }
	}

	public boolean isEnabled() {
		return this.isEnabled;
	}

    public void setEnabled(boolean isEnabled) {
        // The transition uses the new flag before isEnabled itself is updated below.
        this.state = this.state.nextState(isEnabled);
        // Disabling still posts dimTask, which then only reposts itself each period until the
        // dimmer is enabled.
        if (this.state != ScreenDimmer.State.STOPPED) {
            Logger.debug(TAG, "setEnabled() - post dimTask!");
            handler.postDelayed(this.dimTask, getDimPeriod());
        }
        this.isEnabled = isEnabled;
    }

    public void resume() {
        // Assigning RUNNING first is what lets resume leave STOPPED, since nextState never does.
        this.state = State.RUNNING;
        setEnabled(true);
    }

    /**
     * Wraps a window's original callback and forwards every call to it; only touch and key
     * dispatch also report activity.
     */
    public static final class DimmerWindowCallback implements Window.Callback {

        /**
         * Weak so that a window outliving the dimmer does not keep it alive; a collected dimmer
         * simply stops receiving activity.
         */
        private WeakReference<ScreenDimmer> dimmerRef;
        /**
         * Public so that attachWindow can restore the original callback when the dimmer moves to
         * another window.
         */
        public final Window.Callback delegate;

        /**
         * Private, so wrappers come only from ScreenDimmer, which creates them in attachWindow.
         */
        private DimmerWindowCallback(Window.Callback delegate, ScreenDimmer dimmer) {
            this.dimmerRef = new WeakReference<ScreenDimmer>(dimmer);
            this.delegate = delegate;
        }

        private ScreenDimmer getDimmer() {
            return dimmerRef.get();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            ScreenDimmer dimmer = getDimmer();
            if (dimmer != null) {
                // Activity is reported before delegating, so brightness is restored and the waking
                // touch is still delivered to the original callback.
                dimmer.onUserActivity();
            }
            return delegate.dispatchTouchEvent(event);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            ScreenDimmer dimmer = getDimmer();
            if (dimmer != null) {
                dimmer.onUserActivity();
            }
            return delegate.dispatchKeyEvent(event);
        }

        @SuppressLint("NewApi")
        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            // Shortcut, trackball and generic motion events only forward and do not count as
            // activity.
            return delegate.dispatchKeyShortcutEvent(event);
        }

        @Override
        public boolean dispatchTrackballEvent(MotionEvent event) {
            return delegate.dispatchTrackballEvent(event);
        }

        @SuppressLint("NewApi")
        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            return delegate.dispatchGenericMotionEvent(event);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(
                AccessibilityEvent event) {
            return delegate.dispatchPopulateAccessibilityEvent(event);
        }

        @Override
        public View onCreatePanelView(int featureId) {
            return delegate.onCreatePanelView(featureId);
        }

        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            return delegate.onCreatePanelMenu(featureId, menu);
        }

        @Override
        public boolean onPreparePanel(int featureId, View view, Menu menu) {
            return delegate.onPreparePanel(featureId, view, menu);
        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            return delegate.onMenuOpened(featureId, menu);
        }

        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            return delegate.onMenuItemSelected(featureId, item);
        }

        @Override
        public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
            delegate.onWindowAttributesChanged(attrs);
        }

        @Override
        public void onContentChanged() {
            delegate.onContentChanged();
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            delegate.onWindowFocusChanged(hasFocus);
        }

        @Override
        public void onAttachedToWindow() {
            delegate.onAttachedToWindow();
        }

        @SuppressLint("MissingSuperCall")
        @Override
        public void onDetachedFromWindow() {
            delegate.onDetachedFromWindow();
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            delegate.onPanelClosed(featureId, menu);
        }

        @Override
        public boolean onSearchRequested() {
            return delegate.onSearchRequested();
        }

        @Override
        public boolean onSearchRequested(SearchEvent searchEvent) {
            return delegate.onSearchRequested(searchEvent);
        }

        @SuppressLint("NewApi")
        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            return delegate.onWindowStartingActionMode(callback);
        }

        @Nullable
        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
            return delegate.onWindowStartingActionMode(callback, type);
        }

        @SuppressLint("NewApi")
        @Override
        public void onActionModeStarted(ActionMode mode) {
            delegate.onActionModeStarted(mode);
        }

        @SuppressLint("NewApi")
        @Override
        public void onActionModeFinished(ActionMode mode) {
            delegate.onActionModeFinished(mode);
        }
    }
}

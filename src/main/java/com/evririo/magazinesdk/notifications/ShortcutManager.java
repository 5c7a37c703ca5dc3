package com.evririo.magazinesdk.notifications;

import android.animation.ValueAnimator;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.animation.Animator;
import android.content.SharedPreferences;

import com.evririo.magazinesdk.Magazine;
import com.evririo.magazinesdk.MagazineResources;
import com.evririo.magazinesdk.config.ShortcutConfig;
import com.evririo.magazinesdk.config.SyncUrl;
import com.evririo.magazinesdk.reporting.ReportingManager;
import com.evririo.magazinesdk.storage.ShortcutPrefs;
import com.evririo.magazinesdk.synchronization.SyncService;
import com.evririo.magazinesdk.ui.ArrowAlphaUpdateListener;
import com.evririo.magazinesdk.ui.ArrowView;
import com.evririo.magazinesdk.ui.ArrowFlipUpdateListener;
import com.evririo.magazinesdk.ui.ArrowCloseOnEndListener;
import com.evririo.magazinesdk.utils.Logger;
import com.evririo.magazinesdk.utils.NotificationImageLoader;

import java.util.Arrays;

/**
 * The manager uses the {@link com.evririo.magazinesdk.ui.ArrowView} to display and animate a shortcut
 * to start a magazine.
 * <p/>
 * A horizontal swipe on the shortcut starts the magazine with a transition animation that depends on
 * the screen side the shortcut is attached to.
 * <p/>
 * After a long press the shortcut can be dragged. When released, it sticks to the nearest screen edge
 * and its normalized position is stored.
 */
public final class ShortcutManager implements Handler.Callback, TouchGestureDetector.GestureCallback {

    private static final String TAG = "MzSdk:ShortcutManager";

    Context mContext;
    /**
     * Is the shortcut enabled.
     */
    boolean mEnabled = false;
    /**
     * The {@link WindowManager} which handles a window for a shortcut.
     */
    WindowManager mWindowManager;
    /**
     * The current size of screen to convert normalized position to it's pixels.
     */
    Point mScreenSize = new Point();
    /**
     * Position of the shortcut in the pixels.
     */
    Point mPosition = new Point();

    /**
     * The view which represents a shortcut.
     */
    ArrowView mShortcutView;
    /**
     * Is currently a dragging operation performed by the user.
     */
    private boolean mDragging = false;
    /**
     * The value determines whether the user started moving in horizontal direction.
     */
    private boolean mSwiping = false;
    /**
     * Width and height of the shortcut view in pixels.
     */
    private int mWidth, mHeight;
    /**
     * Position of the view when the gesture started.
     */
    private int mStartX, mStartY;
    /**
     * The intent which opens the magazine from the shortcut.
     */
    private Intent mShortcutIntent;
    /**
     * Handler to display the shortcut.
     */
    private Handler mHandler;
    /**
     * Is the intro animation pending for the shortcut.
     */
    private boolean mIntroPending = true;
    /**
     * Does the shortcut has to be currently hidden.
     */
    private boolean mSuppressed = false;
    ShortcutConfig mSettings;

    /**
     * Create a new shortcut manager.
     *
     * @param context the context used by the manager, preferably application context.
     */
    public ShortcutManager(final Context context) {
        // The context is kept for the manager's lifetime, so an application context avoids holding
        // an Activity.
        mContext = context;
        // The Handler is bound to the creating thread's Looper, so handleMessage runs on that
        // thread and the constructor must run on a thread with a Looper.
        mHandler = new Handler(this);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The screen size is read only here, so later rotations do not change it and every
        // pixel/normalized conversion uses these values.
        mWindowManager.getDefaultDisplay().getSize(mScreenSize);
        ShortcutConfig settings = mSettings = ShortcutConfig.load(mContext);
        // The shortcut needs both the config flag and the user preference; when this is false no
        // show request is ever queued and onSystemAction ignores every event.
        mEnabled = settings.shortcutAvailable && ShortcutPrefs.isShortcutEnabled(mContext);

        int widthResRes = MagazineResources.DimenRes.mz_sdk_shortcut_container_width;
        // on API 23/24 another container width is used, unless the permission is granted
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.M || Build.VERSION.SDK_INT == Build.VERSION_CODES.N) &&
                !NotificationImageLoader.hasPermission(mContext, "android.packageinstaller.permission.TRACK_PERMISSION_DIALOG_VISIBILITY")) {
            widthResRes = MagazineResources.DimenRes.mz_sdk_shortcut_container_width_23_24_api;
        }
        mWidth = (int) mContext.getResources().getDimension(widthResRes);
        mHeight = (int) mContext.getResources().getDimension(MagazineResources.DimenRes.mz_sdk_shortcut_container_height);
        // The stored position is normalized to the screen, e.g. (1.0, 0.5) on a 1080x1920 screen
        // gives (1080, 960).
        toPixels(ShortcutPrefs.getShortcutPosition(mContext), mPosition);
        if (mEnabled) {
            mShortcutIntent = createShortcutIntent();
            final boolean keyguardUnlocked = !((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
            final boolean appNotInForeground = !NotificationImageLoader.isAppInForeground(mContext);
            Logger.info(TAG, "Try to display shortcut, keyguard not blocking: " + keyguardUnlocked + ", host app not in foreground: " + appNotInForeground);
            if (keyguardUnlocked && appNotInForeground) {
                // Message 1 is the only one handleMessage acts on. It is queued only when the
                // keyguard is not blocking input and the host app is not in front.
                mHandler.sendEmptyMessageDelayed(1, 300);
            }
        }
    }

    /**
     * A broadcast from the system has been received.
     *
     * @param action type of action which has been performed.
     */
    public final void onSystemAction(final String action) {
        if (!mEnabled) { // don't process events, if shortcut is disabled
            return;
        }

        switch (action) {
            case (Intent.ACTION_SCREEN_ON):
                // Each screen-on lowers the hint countdown by one, and it can go below zero.
                // handleMessage plays the hint once it is at or below zero, then resets it.
                int duration = ShortcutPrefs.getShortcutHintCountdown(mContext);
                ShortcutPrefs.setShortcutHintCountdown(mContext, --duration);
                break;
            case (Intent.ACTION_SCREEN_OFF):
                // Without an intent handleMessage shows nothing, so the shortcut stays hidden
                // until USER_PRESENT builds a new one.
                mShortcutIntent = null;
                // make sure shortcut view will be hidden
                hideShortcut();
                break;
            case (Intent.ACTION_USER_PRESENT):
                // The intro fade is replayed after every unlock.
                mIntroPending = true;
                mShortcutIntent = createShortcutIntent();
                mHandler.sendEmptyMessageDelayed(1, 300);
                break;
        }
    }

    /**
     * Hide a shortcut if it was shown.
     */
    private void hideShortcut() {
        // cancel a pending request to show the shortcut
        mHandler.removeMessages(1);
        // mark shortcut as a gone view to make it "invisible" to the user
        if (mShortcutView != null) {
            // GONE keeps the view attached to its window; only removeShortcutView detaches it.
            mShortcutView.setVisibility(View.GONE);
        }
    }

    /**
     * Set suppressed state of the shortcut
     */
    public final void setSuppressed(final boolean suppressed) {
        // Setting the same state again changes nothing and queues no extra show request.
        if (suppressed != mSuppressed) {
            // remove update - if scheduled
            mHandler.removeMessages(1);
            mSuppressed = suppressed;
            if (mSuppressed) {
                hideShortcut();
            } else {
                // This only asks for a show; handleMessage still does nothing while the intent is
                // null or the shortcut is disabled.
                mHandler.sendEmptyMessageDelayed(1, 300);
            }
        }
    }

    /**
     * Creates an intent to be used be the shortcut.
     *
     * @return the built intent or {@code null} if not synchronized yet or the url is empty.
     */
    private Intent createShortcutIntent() {
        Intent intent = null;
        // if we're not yet synchronized with server, don't show the shortcut
        if (SyncService.hasSyncedBefore(mContext)) {
            final SyncUrl syncUrl = SyncUrl.load(mContext);
            if (!TextUtils.isEmpty(syncUrl.url)) {
                intent = new Intent(mContext, ShortcutActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                // non-Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.putExtra("magazine_url_bundle_key", syncUrl.url);
            }
        }
        return intent;
    }

    /**
     * Remove the shortcut from a window.
     */
    final void removeShortcutView() {
        // remove the original shortcut view - if it exists
        if (mShortcutView != null && mShortcutView.getParent() != null) {
            // A view that is not attached has no parent, and removing it from the WindowManager
            // would fail.
            mWindowManager.removeView(mShortcutView);
        }
    }

    /**
     * Updates a position of the shortcut using {@link WindowManager}.
     */
    final void updateViewPosition() {
        // The shortcut view must already be attached with WindowManager.LayoutParams.
        final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mShortcutView.getLayoutParams();
        layoutParams.x = mPosition.x;
        layoutParams.y = mPosition.y;
        mWindowManager.updateViewLayout(mShortcutView, layoutParams);
    }

    @Override
    public final void onDown() {
        final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mShortcutView.getLayoutParams();
        // The gesture starts from the window's actual coordinates, and onScroll adds the finger
        // offset to them.
        mStartX = layoutParams.x;
        mStartY = layoutParams.y;
    }

    @Override
    public final void onScroll(final MotionEvent e1, final MotionEvent e2) {
        final float dx = e2.getRawX() - e1.getRawX();
        final float dy = e2.getRawY() - e1.getRawY();

        // Raw coordinates keep the offset stable while the window moves under the finger. Outside
        // a drag, a move counts as a swipe when it goes rightward, or leftward from a shortcut not
        // at x = 0, with vertical travel of at most one view height. The last scroll decides.
        if (mDragging) {
            // Side is judged by the view centre, e.g. on a 1080 px screen with a 100 px view, x =
            // 500 gives centre 550 > 540, so RIGHT.
            final ArrowView.Gravity currentGravity = (mPosition.x + mWidth / 2 > mScreenSize.x / 2) ? ArrowView.Gravity.RIGHT : ArrowView.Gravity.LEFT;
            final ArrowView view = mShortcutView;
            // flip the arrow with an animation when it crosses the middle of the screen
            if (currentGravity != view.gravity) {
                if (view.reverseAnimator != null && view.reverseAnimator.isRunning()) {
                    view.reverseAnimator.cancel();
                }
                view.gravity = currentGravity;
                // 1 to 0 to 1 shrinks the arrow and grows it back pointing the new way.
                view.reverseAnimator = ValueAnimator.ofFloat(1.0f, 0.0f, 1.0f);
                view.reverseAnimator.setInterpolator(new LinearOutSlowInInterpolator());
                view.reverseAnimator.setDuration(300);
                view.reverseAnimator.addUpdateListener(new ArrowFlipUpdateListener(view));
                view.reverseAnimator.start();
            }
            mPosition.x = (int) (mStartX + dx);
            mPosition.y = (int) (mStartY + dy);
            updateViewPosition();
            // check if the shortcut was moved horizontally
        } else if (((mStartX > 0 && dx < 0) || dx > 0) && (Math
                .abs(dy) <= mHeight)) {
            // the vertical movement must stay within the shortcut height
            mSwiping = true;
        } else {
            // Any other movement cancels a swipe detected earlier in the same gesture.
            mSwiping = false;
        }
    }

    @Override
    public final void onLongPress() {
        // Stays true until onUp resets it, so every scroll until then moves the window.
        mDragging = true;
        // morph the arrow into a home shape to give user a sign - yes, it's movable
        mShortcutView.morphTo(true);
        // vibrate only if the permission android.Manifest.permission.VIBRATE is granted
        if (NotificationImageLoader.hasPermission(mContext, "android.permission.VIBRATE")) {
            final Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrator.vibrate throws a SecurityException without the VIBRATE permission.
            vibrator.vibrate(50); // 50 ms
        }
    }

    @Override
    public final void onUp() {
        if (mDragging) {
            // The snap duration scales with distance to the nearest edge, e.g. width 1080, x = 270
            // gives 300 * 270 / 540 = 150 ms, and 0 ms when already at an edge.
            final int viewCenter = mScreenSize.x / 2; // middle-point on x.

            // the duration is proportional to the distance from the nearest screen edge
            final float bottomAnimDuration = 300 * ((float) Math.abs((mPosition.x > viewCenter ? mScreenSize.x - mPosition.x : mPosition.x)) / viewCenter);

            // The target edge follows the gravity set during the drag, not the release point.
            final int xTo = (mShortcutView.getGravity() == ArrowView.Gravity.RIGHT) ? mScreenSize.x : 0;

            final ValueAnimator va = ValueAnimator.ofInt(mPosition.x, xTo);
            va.setDuration((int) bottomAnimDuration);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    mPosition.x = (Integer) animation.getAnimatedValue();
                    updateViewPosition();
                }
            });
            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(final Animator animation) { }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    // reset shortcut shape and position
                    mShortcutView.morphTo(false);
                    // The position is set again exactly to the edge after the animation, so the
                    // stored value is always 0 or the screen width.
                    mPosition.x = mShortcutView.getGravity() == ArrowView.Gravity.RIGHT ? mScreenSize.x : 0;
                    updateViewPosition();
                    //now mPosition contains current screen point. Convert it to normalized, so next time it will be displayed on the relative
                    //position, regardless of screen orientation or resolution
                    final PointF normalizedLocation = new PointF();
                    // For example, x = 1080 on a 1080 px screen stores 1.0 and y = 960 of 1920
                    // stores 0.5.
                    normalizedLocation.x = (float)mPosition.x / mScreenSize.x;
                    normalizedLocation.y = (float)mPosition.y / mScreenSize.y;
                    //update shortcut position
                    final SharedPreferences.Editor editor = mContext.getSharedPreferences("com.evririo.magazinesdk.MAGAZINE_COMMON_DATA_STORAGE", Context.MODE_PRIVATE).edit();
                    editor.putFloat("shortcut_position_x_key", normalizedLocation.x);
                    editor.putFloat("shortcut_position_y_key", normalizedLocation.y);
                    editor.apply();
                    // report the new side of the shortcut
                    String newPosition = normalizedLocation.x > 0 ? "Right" : "Left";
                    // Any x above zero is reported as the right side.
                    ReportingManager.startEvent(mContext, "changeMagazinePosition")
                            .put("new_position", newPosition)
                            .send();
                }

                @Override
                public void onAnimationCancel(final Animator animation) { }

                @Override
                public void onAnimationRepeat(final Animator animation) { }
            });
            va.start();
        }
        // check if arrow was just horizontally swiped, and start magazine
        if (mSwiping && mShortcutIntent != null) {
            // pick the transition animations by the side the shortcut is on
            final boolean sourceLeft = mShortcutView.getGravity() == ArrowView.Gravity.LEFT;
            final int startAnim = sourceLeft ? MagazineResources.AnimRes.mz_sdk_shortcut_slide_in_left : MagazineResources.AnimRes.mz_sdk_shortcut_slide_in_right;
            final int endAnim = sourceLeft ? MagazineResources.AnimRes.mz_sdk_shortcut_slide_out_left : MagazineResources.AnimRes.mz_sdk_shortcut_slide_out_right;

            // The extras are written into the stored intent and overwritten on each swipe.
            mShortcutIntent.putExtra("extra_animation in", startAnim);
            mShortcutIntent.putExtra("extra_animation out", endAnim);
            mContext.startActivity(mShortcutIntent);
            ReportingManager.startEvent(mContext, "shortcutOpenMagazine")
                    .put("open_method", Magazine.OpenMethod.SWIPE.getOpenMethod())
                    .send();
        }
        // gesture was finished, reset the state
        mDragging = false;
        // The state is reset so the next gesture starts as neither drag nor swipe.
        mSwiping = false;
    }

    /**
     * Calculates normalized point to screen size.
     *
     * @param pointOut calculated point
     */
    final void toPixels(final PointF pointIn, final Point pointOut) {
        // The cast truncates toward zero, e.g. 0.5 * 1919 gives 959.
        pointOut.x = (int) (pointIn.x * mScreenSize.x);
        pointOut.y = (int) (pointIn.y * mScreenSize.y);
    }

    @Override
    public final boolean handleMessage(final Message msg) {
        // Returning false leaves other message codes to the Handler's default handling.
        if (msg.what != 1) {
            return false;
        }

        // The message is consumed but the shortcut is not shown while suppressed, disabled or
        // without an intent.
        if (mSuppressed || mShortcutIntent == null || !mEnabled) {
            return true;
        }
        if (mShortcutView == null) {
            mShortcutView = new ArrowView(mContext);
            mShortcutView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Touches go through the gesture detector, which calls back onDown, onScroll,
            // onLongPress and onUp.
            mShortcutView.setOnTouchListener(new TouchGestureDetector(mContext, this));
        }

        // attach the view to a window - if it's not yet associated with a screen
        if (mShortcutView.getParent() == null) {
            int x = mPosition.x, y = mPosition.y;
            if (mShortcutView != null && mShortcutView.getParent() == null) {
                // do not permit window to get focus -> FLAG_NOT_FOCUSABLE
                // the window does not interact with the input method -> FLAG_ALT_FOCUSABLE_IM
                // allow for translucent pixels in the window -> TRANSLUCENT
                final int shortcutLayer = Build.VERSION.SDK_INT > 17 ? WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                // TYPE_TOAST is used above API 17, otherwise TYPE_SYSTEM_ALERT, which needs the
                // system-alert-window permission.
                final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(mWidth, mHeight,
                        x, y, shortcutLayer,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                        PixelFormat.TRANSLUCENT);
                // LEFT|TOP makes x and y offsets from the top-left corner, matching mPosition.
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                // invoke window manager
                mWindowManager.addView(mShortcutView, layoutParams);
            }
            // adjust arrow direction
            final boolean right = mPosition.x > 0;
            // Saved positions sit at 0 or the screen width, so any positive x means the right
            // edge.
            if (right){
                mShortcutView.setGravity(ArrowView.Gravity.RIGHT);
            } else {
                mShortcutView.setGravity(ArrowView.Gravity.LEFT);
            }

        }
        // This also brings back a view hidden by hideShortcut.
        mShortcutView.setVisibility(View.VISIBLE);

        // fade the shortcut to a translucent state, once per intro
        if (mIntroPending) {
            final ArrowView view = mShortcutView;
            // A fade already running is left alone, but the intro flag is still cleared.
            if (view.idleAnimator == null || !view.idleAnimator.isRunning()) {
                view.paint.setAlpha(255);
                view.invalidate();
                // Alpha goes from opaque 255 to 216, about 85 percent.
                view.idleAnimator = ValueAnimator.ofInt(255, 216);
                view.idleAnimator.setDuration(300);
                view.idleAnimator.setStartDelay(500);
                view.idleAnimator.addUpdateListener(new ArrowAlphaUpdateListener(view));
                view.idleAnimator.start();
            }
            mIntroPending = false;
        }
        final int animationHintInterval = mSettings.animationHintInterval;
        // play the hint animation once the countdown is over
        if (animationHintInterval > 0 && ShortcutPrefs.getShortcutHintCountdown(mContext) <= 0) {
            final ArrowView view = mShortcutView;
            // A fresh copy, so writes to mCurrentPoints do not alter mArrowPoints.
            view.currentPoints = Arrays.copyOf(view.closedPoints, view.closedPoints.length);
            view.updatePath();
            if (view.morphAnimator != null && view.morphAnimator.isRunning()) {
                view.morphAnimator.cancel();
            }
            view.paint.setAlpha(255);
            view.morphAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
            view.morphAnimator.setDuration(200);
            view.morphAnimator.setStartDelay(500);
            view.morphAnimator.addUpdateListener(view.new ShapeMorphListener(view.closedPoints, view.openRightPoints));
            view.morphAnimator.addListener(new ArrowCloseOnEndListener(view));
            view.morphAnimator.start();
            ShortcutPrefs.setShortcutHintCountdown(mContext, animationHintInterval);
            ReportingManager.startEvent(mContext, "magazineAnimation").send();
        }

        return true;
    }
}

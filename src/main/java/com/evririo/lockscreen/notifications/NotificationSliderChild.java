/*
 * Draws one AbstractNotification's view as a child of the slider panel, positions it from the
 * notification's image position, and forwards touches that land on it. The panel's lifecycle and
 * visibility listeners drive show and hide, and visibility changes are posted through a
 * main-looper Handler. show and setNotification start the template's primary animation and record
 * an impression, while hide runs the secondary animation before going invisible. If a notification
 * is set while hidden, a delayed runnable reports a missed display unless show or
 * clearNotification cancels it first. Drawer-attached positions follow the panel's scroll offset
 * in both drawing and hit testing.
 */
package com.evririo.lockscreen.notifications;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.notifications.animation.NotificationAnimation;
import com.evririo.lockscreen.notifications.ui.TemplateBuilder;
import com.evririo.lockscreen.ui.OverlayImage;
import com.evririo.lockscreen.ui.OverlayPositioner;
import com.evririo.lockscreen.ui.child.BaseChild;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.evririo.lockscreen.ui.sliderPlugin.SliderPanel;
import com.evririo.lockscreen.ui.touchHandling.TouchListener;

import java.lang.ref.WeakReference;

public class NotificationSliderChild extends BaseChild implements Handler.Callback {

    private AbstractNotification     notification;
    private WeakReference<SliderChild>           childRef;
    private NotificationAnimation    animator;

    /**
     * Posted by setNotification with a 3 s delay when the child is not visible; show and
     * clearNotification remove it.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (notification != null) {
                notification.reportMissedDisplay();
            }
        }
    };

    /**
     * The panel's start hides the notification, and its end shows it again.
     */
    private SliderPanel.LifecycleListener sliderStartEndListener = new SliderPanel.LifecycleListener() {
        @Override
        public void onStart() {
            hide();
        }

        @Override
        public void onEnd() {

            show();
        }
    };

    private SliderPanel.VisibilityListener visibilityListener = new SliderPanel.VisibilityListener() {
        @Override public void onVisibilityChanged(final boolean isOpen) {
            // Posting instead of calling directly makes show and hide run on the main thread
            // through handleMessage.
            final Message msg = mHandler.obtainMessage(MSG_NOTIFY_VISIBILITY_CHANGED, isOpen);
            mHandler.sendMessage(msg);
        }
    };

    private SliderPanel sliderPanel;
    private float closeButtonMargin;
    private static final int MSG_NOTIFY_VISIBILITY_CHANGED = 1;
    private final Handler mHandler;

    public NotificationSliderChild(final Context context, final int width, SliderPanel sliderPanel) {
        super(context, width);

        // The absolute value is kept so the TEMPLATE_A offset in onLayout subtracts a positive
        // margin whatever the dimension's sign.
        this.closeButtonMargin = Math.abs(context.getResources().getDimension(R.dimen.layout_a_close_btn_margin_top));
        this.sliderPanel = sliderPanel;

        setVisible(false);
        // Created on the main looper with this object as its callback, so handleMessage runs
        // there.
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public void onMeasure(final int w, final int h) {
        mWidth = w;
        mHeight = h;
    }

    @Override
    public void onLayout() {
        // Layout waits until onMeasure has stored a positive size and a notification is set.
        if ((mWidth <= 0) || (mHeight <= 0)) {
            return;
        }

        if (notification == null) {
            return;
        }

        final View view = notification.getView();

        // coords[2] and coords[3] hold the x and y of the view's center
        int[] coords = OverlayPositioner.getInstance().decodePosition(notification.getImagePosition(), view
                .getWidth(), view.getHeight(), notification.getTargetStarter());
        // Centers the view on the decoded point; a 200 px wide view with center x 500 gets a left
        // edge of 400.
        view.setX(coords[2] - view.getWidth() / 2);
        view.setY(coords[3] - view.getHeight() / 2);

        if(notification.getImagePosition() == OverlayImage.ImagePosition.SPECIFIC_RIGHT_TO_DRAWER && notification
                .getTargetStarter() != null) {
            // The slider child for the target starter is looked up on each layout, and the weak
            // reference is replaced.
            SliderChild sliderChild = sliderPanel.findChildByPluginId(notification.getTargetStarter());
            childRef = new WeakReference<>(sliderChild);
            if (notification.getTemplate() == TemplateBuilder.Template.TEMPLATE_A) {
                // TEMPLATE_A is centered on its height minus the close button margin. A height of
                // 200 and a margin of 20 give 180, so the top sits 90 above center instead of 100,
                // which moves the view 10 px down.
                int animY = (int) (view.getHeight() - closeButtonMargin);
                view.setY(coords[3] - animY / 2);
            } else if (notification.getTemplate() == TemplateBuilder.Template.TEMPLATE_D && sliderChild != null) {
                // When the template builder reports that it handled the swipe layout, the view is
                // measured again because its size may have changed.
                if(notification.getTemplateBuilder().handleSwipe(view, coords, sliderChild, sliderPanel)) {
                    measureView(view);
                }
            } else {
                view.setY(coords[3] - view.getHeight() / 2);
            }
        }else{
            view.setY(coords[3] - view.getHeight() / 2);
        }
        // X is set again after the branches so that it uses the width after any re-measure.
        view.setX(coords[2] - view.getWidth() / 2);
    }

    public WeakReference<SliderChild> getSliderChildRef(){
        // Looks up the slider child on each call and replaces childRef, so the reference reflects
        // the current panel.
        SliderChild sliderChild = sliderPanel.findChildByPluginId(notification.getTargetStarter());
        childRef= new WeakReference<>(sliderChild);
        return childRef;
    }

    @Override
    public void onDraw(final Canvas c) {
        if (notification == null || !mVisible) {
            return;
        }

        final View view = notification.getView();
        float left = view.getX();
        float top = getViewTop();

        final int save = c.save();
        boolean isAnimated = isAnimated();
        // While an animation runs, the animator draws the frame; otherwise the view is drawn
        // translated to its position. Both paths restore the canvas to the saved count, so the
        // translation does not leak to later drawing.
        if (animator != null && isAnimated) {
            animator.onDraw(c);
            c.restoreToCount(save);
        } else {
            c.translate(left, top);
            view.draw(c);
            c.restoreToCount(save);
        }
    }

    private float getViewTop() {
        final View view = notification.getView();
        float top = view.getY();
        if (notification.getImagePosition() == OverlayImage.ImagePosition.SPECIFIC_RIGHT_TO_DRAWER &&
                notification
                .getTargetStarter() != null) {
            // Drawer-attached notifications move with the panel, so the scroll offset is added to
            // the stored Y.
            top += sliderPanel.getScrollOffset();
        }
        return top;
    }

    @Override
    public boolean isAnimated() {
        return animator == null ? false : animator.isRunning();
    }

    @Override
    public boolean onTouch(final MotionEvent e) {
        boolean result = false;

        if (notification == null) {
            return result;
        }

        if (isVisible()) {
            final float x = e.getX();
            final float y = e.getY();
            final View view = notification.getView();

            if (view instanceof TouchListener) {
                TouchListener touchView = ((TouchListener) view);
                MotionEvent event;
                float left = view.getX();
                float top = getViewTop();

                // Coordinates are converted to the view's own space: a touch at (150, 420) on a
                // view at (100, 400) reaches it as (50, 20).
                if(isTouchInside(e)) {
                    event = MotionEvent.obtain(e.getDownTime(), e.getEventTime(), e.getAction(), x - left, y - top,
                            e.getMetaState());
                    result = touchView.onTouch(event);
                    // The obtained event comes from Android's pool and is recycled once the view
                    // has handled it.
                    event.recycle();
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        // A down inside the view is always reported as consumed, whatever the view
                        // returned.
                        result = true;
                    }
                }else{
                    result = false;
                    // An up or cancel outside the bounds cancels the view's pending touch, so a
                    // press that slid off does not stay active.
                    if (e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction() == MotionEvent.ACTION_UP) {
                        touchView.cancel();
                    }
                }
            }
        }

        return result;
    }

    public boolean isTouchInside(final MotionEvent e) {
        boolean result = false;
        if (notification == null) {
            return result;
        }

        // Only views that implement TouchListener take touches, so other views never count as hit.
        if(!(notification.getView() instanceof TouchListener)) {
            return result;
        }

        final float x = e.getX();
        final float y = e.getY();
        float left = notification.getView().getX();
        float top = getViewTop();
        float right = left + notification.getView().getWidth();
        float bottom = top + notification.getView().getHeight();
        // The bounds are inclusive on every edge and use getViewTop, so the scroll offset is
        // included.
        result = x >= left && x <= right && y >= top && y <= bottom;
        return result;
    }

    public void onPause() {
        // Pausing stops any animation and hides the child without running the secondary animation.
        if (animator != null && animator.isRunning()) {
            animator.stop();
        }
        setVisible(false);
        LockerActivity.invalidateCurrentActivity();
    }

    public void show() {


        setVisible(true);
        // Cancels the pending missed-display report, since the notification is now shown.
        mHandler.removeCallbacks(hideRunnable);

        if (notification == null) {
            return;
        }
        if (notification.getImagePosition() == OverlayImage.ImagePosition.SPECIFIC_RIGHT_TO_DRAWER) {
            // Drawer-attached positions depend on the slider child, so layout is recomputed before
            // showing.
            relayout();
        }
        // When consumeRingUpPending returns true, no impression is recorded for this show.
        if (!sliderPanel.consumeRingUpPending()) {
            notification.recordImpression();
        }
        if(notification != null) {
            animator = notification.getTemplateBuilder().selectPrimary(notification);
            // The animation runs only when the notification animation preference is on; otherwise
            // the view simply becomes visible.
            if (animator != null && isEnabledInSettings()) {
                animator.attachSlider(sliderPanel);
                animator.start();
            }

            LockerActivity.invalidateCurrentActivity();
        }
    }

    public void hide() {
        if (notification == null) {
            setVisible(false);
            return;
        }

        animator = notification.getTemplateBuilder().selectSecondary(notification);
        if(animator != null && isEnabledInSettings()) {
            animator.attachSlider(sliderPanel);
            // The exit animation runs for 200 ms, and only its end makes the child invisible, so
            // the child keeps drawing while it animates out.
            animator.setDuration(200);
            animator.setListener(new NotificationAnimation.AnimationListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    setVisible(false);
                }
            });
            animator.start();
        }else{
            // Without an animation, or with animations turned off, the child hides immediately.
            setVisible(false);
        }

        LockerActivity.invalidateCurrentActivity();
    }

    public void relayout() {
        layout(mWidth, mHeight);
    }

    public void setNotification(final AbstractNotification notification) {
        // The view is measured and laid out at the origin first, so its width and height are known
        // when onLayout centers it.
        measureView(notification.getView());
        this.notification = notification;
        if(this.notification != null) {
            this.notification.setListener(this);
        }
        layout(mWidth, mHeight);

        // If visible, the primary animation starts and an impression is recorded now; if hidden,
        // the missed-display report is scheduled for 3 s later.
        if (isVisible()) {
            animator = this.notification.getTemplateBuilder().selectPrimary(this.notification);
            if (animator != null && isEnabledInSettings()) {
                animator.attachSlider(sliderPanel);
                animator.start();
            }
            notification.recordImpression();
        } else {
            mHandler.postDelayed(hideRunnable, 3000L);
        }

        LockerActivity.invalidateCurrentActivity();
    }

    private void measureView(final View view) {
        // Both dimensions default to UNSPECIFIED, and only positive layout params become EXACTLY.
        // A width of 300 is forced, while MATCH_PARENT or WRAP_CONTENT, being negative, leave it
        // unconstrained.
        int widthMS = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMS = widthMS;

        final ViewGroup.LayoutParams lp = view.getLayoutParams();

        if (lp != null) {
            if (lp.width > 0) {
                widthMS = View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY);
            }

            if (lp.height > 0) {
                heightMS = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
            }
        }

        view.measure(widthMS, heightMS);
        // Laying out at the origin gives the view its measured size; its place on screen is set
        // separately through setX and setY.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    public void clearNotification() {
        // Cancels the missed-display report, drops the notification and stops any animation, so
        // onDraw and onTouch return early afterwards.
        mHandler.removeCallbacks(hideRunnable);
        notification = null;
        if (animator != null && animator.isRunning()) {
            animator.stop();
        }
        LockerActivity.invalidateCurrentActivity();
    }

    public ExpirableNotification getNotification(){
        return notification;
    }

    public SliderPanel.LifecycleListener getSliderStartEndListener() {
        return sliderStartEndListener;
    }

    public SliderPanel.VisibilityListener getVisibilityListener() {
        return visibilityListener;
    }

    public SliderPanel getSliderPanel() {
        return sliderPanel;
    }

    public boolean isEnabledInSettings() {
        return Application.getInstance().getComponentProvider().preferences.notificationAnimationEnabled.get();
    }


    @Override
    public boolean handleMessage(final Message msg) {
        boolean handled = false;
        if (msg.what == MSG_NOTIFY_VISIBILITY_CHANGED) {
            // msg.obj carries the isOpen flag, boxed when visibilityListener built the message.
            final boolean isOpen = (boolean) msg.obj;
            if (isOpen) {
                show();
            } else {
                hide();
            }
            handled = true;
        }
        // Only MSG_NOTIFY_VISIBILITY_CHANGED is handled; any other message returns false.
        return handled;
    }
}

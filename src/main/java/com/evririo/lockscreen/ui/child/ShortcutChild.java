/*
 * Shortcut child that grows as the ring pointer nears its centre and activates when released close
 * to it. Each ring event stores the point and measures its distance to the child. The distance
 * puts the ring in state 0 (outside the radius), 1 (inside the radius) or 2 (inside radius/2.5),
 * and the scale is derived from it. A release in state 2 activates the shortcut through the
 * ActionListener. Entering state 2 for a LeafShortcut-tagged child schedules a message on a static
 * handler 3000 later, which turns on edit mode for the activity's editable child. Leaving cancels
 * that message.
 */
package com.evririo.lockscreen.ui.child;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.settings.LeafShortcut;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.PhoneButton;
import com.evririo.lockscreen.ui.animation.PointAnimator;
import com.evririo.lockscreen.ui.utils.ViewUtils;
import com.evririo.lockscreen.utils.Logger;

public abstract class ShortcutChild extends BaseChild {

    /**
     * Static, so shared by every instance: it holds the tag name of the one pending edit-mode
     * selection, so the same tag is not scheduled again.
     */
    protected static String selectedTagName;

    private final int selectDelay = 3000;
    /**
     * A single handler shared by all instances, bound to the Looper of the thread that loads this
     * class.
     */
    private static final Handler mHandler= new SelectHandler();

    private static final class SelectHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Message 1 enters edit mode and message 2 drops any pending 1. Case 1 breaks only
            // inside its if; otherwise it falls through and also removes the other pending 1
            // messages.
            switch (msg.what) {
                case 1:
                    LockerActivity activity = LockerActivity.getCurrentActivity();
                    if (activity != null && !activity.isPaused()) {
                        Logger.debug(ShortcutChild.TAG, "handleMessage() - SELECTED is performed.");
                        activity.getDrawController().getChildController().getEditableChild().setEditMode(true);
                        break;
                    }
                    // otherwise drop the pending selection like UN_SELECTED
                case 2:
                    Logger.debug(ShortcutChild.TAG, "handleMessage() - UN_SELECTED is performed.");
                    removeMessages(1);
                default:
                    break;
            }
        }

    };

    /**
     * A scale of 0 on both axes means onDraw does no scaling at all.
     */
    private float scaleX = 0.0f;
    private float scaleY = 0.0f;

    protected int radius = 0;

    protected int lastX;
    protected int lastY;

    private boolean animateX = true;
    private boolean animateY = true;

    /**
     * 0 = outside the radius, 1 = inside the radius, 2 = inside the inner zone of radius/2.5.
     */
    protected int ringState = 0;

    /**
     * The scale grows to at most 1 + maxScale, which is 1.5 at distance 0.
     */
    private float maxScale = 0.5f;

    protected GA.StartupCallback tracker;

    private PointAnimator scaleAnimation = new PointAnimator(200, null);

    public ShortcutChild(Context context, int id) {
        super(context, id);
    }

    public final void setRadius(int radius) {
        this.radius = radius;
    }

    public final void setAnimateAxes(boolean x, boolean y) {
        animateX = x;
        animateY = y;
    }

    public final void resetScale() {
        scaleX = 0.0f;
        scaleY = 0.0f;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (scaleX != 0 || scaleY != 0) {
            canvas.scale(scaleX, scaleY, getWidth() * 0.5f, getHeight() * 0.5f);
        }
    }

    /**
     * Triggers the activation of the shortcut; if it belongs to a group, it first verifies that it
     * is the selected shortcut in its group.
     * @return True if the shortcut has actually been activated, false otherwise.
     */
    protected boolean performSelect() {
        boolean activated = false;
        if( mUniqueSelectorObserver == null || mUniqueSelectorObserver.isSelected(this)) {
            if (isSelected()) {
                mActionListener.onChildActivated(this);
                activated = true;
            }
        }
        return activated;
    }

    @Override
    public boolean onRingUp(int x, int y) {
        boolean handled = false;
        lastX = x;
        lastY = y;

        if (mActionListener != null) {
            updateScale();

            if (ringState == 2) {
                if (tracker != null) {
                    tracker.onCompleted();
                }

                handled = performSelect();
                // Cancels any pending edit-mode message owned by this child once it has been
                // released inside the inner zone.
                onRingDeselected();
            }
        }

        ringState = 0;

        return handled;
    }

    @Override
    public boolean onRingDown(int x, int y) {
        // A press is handled the same way as a move.
        return onRingMove(x, y);
    }

    @Override
    public boolean onRingMove(int x, int y) {
        lastX = x;
        lastY = y;
        updateScale();
        // Reports the event as handled only while the ring is inside the inner zone.
        return ringState == 2;
    }

    public void setStartupCallback(GA.StartupCallback tracker) {
        this.tracker = tracker;
    }

    protected int computeDistance(int x0, int y0, int x1, int y1) {
        return ViewUtils.distance(x0, y0, x1, y1);
    }

    /**
     * Example with radius 100 and distance 50: state 1, t = 0.5, easeIn = 0.0625, scale =
     * 0.5*0.9375+1 = 1.46875. At distance 100 or more the state is 0 and both scales stay 0, so
     * onDraw draws unscaled.
     */
    protected void updateScale() {
        final float distance = updateRingState();

        scaleX = 0;
        scaleY = 0;

        switch (ringState) {
            case 1:
            case 2:
                if (animateX) {
                    final float progress = easeIn(distance * 1f / radius);
                    scaleX = maxScale * (1f - progress) + 1f;
                }
                if (animateY) {
                    final float progress = easeIn(distance * 1f / radius);
                    scaleY = maxScale * (1f - progress) + 1f;
                }
            default:
        }

    }

    /**
     * Returns t to the fourth power, clamped to 0..1. For example, 0.5 gives 0.0625.
     */
    protected float easeIn(float t) {
        return t <= 0 ? 0f : (t >= 1 ? 1f : (float) Math.pow(t, 4));
    }

    /**
     * With radius 100 the inner zone is a distance under 40. The observer gets 1 -
     * distance/radius, which is negative beyond the radius: distance 150 gives -0.5.
     */
    protected float updateRingState() {
        float result = computeDistance(lastX, lastY, getX(), getY());
        if (result < (radius / 2.5f)) {
            ringState = 2;
        } else if (result < radius) {
            ringState = 1;
        } else {
            ringState = 0;
        }
        if (ringState == 2) {
            // Runs on every update. mUnderRing and shouldSelect keep repeated calls from
            // re-showing the hint or rescheduling the same tag.
            onRingSelected();
        } else {
            onRingDeselected();
        }
        if (mUniqueSelectorObserver != null) {
            mUniqueSelectorObserver.updateProgress(this, 1f - result * 1f / radius);
        }
        return result;
    }

    @Override
    protected void onRingSelected() {

        super.onRingSelected();

        String tagName;

        boolean isShortcut = getTag() instanceof LeafShortcut;

        tagName = getTagName(isShortcut);

        // Children that are neither LeafShortcut-tagged nor a PhoneButton clear the pending name
        // and stop. A PhoneButton without a LeafShortcut tag gets a null name, so shouldSelect
        // refuses it.
        if (isShortcut || (this instanceof PhoneButton)) {
            // nothing to do.
        } else {
            selectedTagName = null; // just clear
            return;
        }

        boolean bShould_add = shouldSelect(tagName);

        if (mHandler != null && bShould_add) {
            // The handler is shared, so this also drops a pending message scheduled by another
            // instance.
            mHandler.removeMessages(1); // clear the item for duplicate.
            scheduleSelect(tagName);
            setSelectedTagName(tagName); // only one can be in editmode.
        }
    }

    @Override
    protected void onRingDeselected() {
        super.onRingDeselected();

        boolean isShortcut = getTag() instanceof LeafShortcut;

        if (isShortcut || (this instanceof PhoneButton)) {
            // nothing to do.
        } else {
            return;
        }

        String tagName = getTagName(isShortcut);

        // Cancels only when this child owns the pending name.
        if ((tagName != null) &&
            selectedTagName != null && tagName.equals(selectedTagName)) {

            mHandler.removeMessages(1);
            selectedTagName = null;
        }
    }

    /**
     * The name is returned only for a LeafShortcut tag; otherwise the result is null.
     */
    protected String getTagName(boolean isShortcut) {
        if (isShortcut) {
            LeafShortcut shortcut = (LeafShortcut) getTag();
            return (String) shortcut.getName();
        }

        return null;
    }

    private void scheduleSelect(String tag) {
        Logger.debug(TAG, "onRingSelected() - Add in 3 secs.. tag is: " + tag);
        // schedule
        Message msg = mHandler.obtainMessage(1);
        mHandler.sendMessageDelayed(msg, selectDelay);
    }

    /**
     * Refuses a null name and the name that is already pending.
     */
    protected boolean shouldSelect(String tagname) {
        boolean bShould_add = true;
        if ((mHandler == null) ||
            (tagname == null)) {
            bShould_add = false;
        } else if (selectedTagName != null && tagname.equals(selectedTagName)) {
            bShould_add = false; // duplicate.
        }
        return bShould_add;
    }

    protected void setSelectedTagName(String tagname) {
        selectedTagName = tagname;
    }
}

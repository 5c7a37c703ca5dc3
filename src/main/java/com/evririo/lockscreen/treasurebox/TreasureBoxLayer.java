/*
 * Shows gift icons on a lockscreen layer and moves each gift through its states with countdown
 * timers. A GiftStore change calls reload, which loads gifts in the background and then, on the UI
 * thread, rebuilds the entry list in applyGifts and runs applyState on each entry. applyState
 * starts a GiftTimer whose onFinish calls applyState again for the next state, and adds or removes
 * the gift's view. Clicks and drags on a view come back through onClick and onDrag, which can end
 * a gift early. saveChanges writes back every gift whose state or position changed.
 */
package com.evririo.lockscreen.treasurebox;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.text.format.DateUtils;
import android.view.MotionEvent;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.treasurebox.Gift.State;
import com.evririo.lockscreen.ui.ClickListener;
import com.evririo.lockscreen.ui.DrawController;
import com.evririo.lockscreen.ui.DrawableChild;
import com.evririo.lockscreen.ui.OverlayImage;
import com.evririo.lockscreen.ui.OverlayPositioner;
import com.evririo.lockscreen.ui.child.BaseChild;
import com.evririo.lockscreen.ui.child.IOnDragListener;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.suspendMonetization.MonetizationAsset;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class TreasureBoxLayer extends BaseChild implements IOnDragListener, ClickListener {
    private static final String TAG = TreasureBoxLayer.class.getSimpleName();
    private DrawController mDrawController;
    private DrawableChild mTrashCan;
    /**
     * One entry per tracked gift, while mChilds holds only the views of INACTIVE or ACTIVE gifts.
     */
    private List<GiftEntry> gifts = new ArrayList<GiftEntry>();
    private BaseChild touchedView;
    private DataSetObserver mObserver;
    /**
     * Set at BeginDrag and cleared at EndDrag, so a gift that expires mid-drag can end the drag
     * before its view is removed.
     */
    private GiftView draggedView;

    public TreasureBoxLayer(Context context, int opacity, DrawController controller) {
        super(context, opacity);
        mDrawController = controller;
        mTrashCan = new DrawableChild(context, 0);
        mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                reload();
            }

        };
        // The store receives only a weak reference, so keeping mObserver as a field is what stops
        // the observer from being collected while this layer lives.
        GiftStore.getInstance(mContext).registerObserver(new WeakReference<>(mObserver));
    }

    @Override
    public void onMeasure(int w, int h) {
        mWidth = w;
        mHeight = h;
    }

    @Override
    public void onLayout() {
        // A saved position wins; otherwise the default position is decoded from the child's size,
        // so children not yet sized keep their current place.
        if (mWidth > 0 && mHeight > 0) {
            for (BaseChild child : mChilds) {
                Gift gift = ((GiftView) child).getItem().gift;
                if (gift.getOnscreenX() != null && gift.getOnscreenY() != null) {
                    child.setPosition(gift.getOnscreenX(), gift.getOnscreenY());
                } else {
                    OverlayImage.ImagePosition defaultPosition = gift.getDefaultPosition();
                    String drawerId = gift.getDrawerId();
                    if (child.getWidth() > 0 && child.getHeight() > 0) {
                        int[] xy = OverlayPositioner.getInstance().decodePosition(
                                defaultPosition, child.getWidth(), child.getHeight(), drawerId);
                        child.setPosition(xy[0], xy[1]);
                    }
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        mTrashCan.draw(canvas);
        // Drawing runs in reverse, so the first child ends up on top, which matches onTouch
        // checking children from the first.
        for (int i = mChilds.size() - 1; i >= 0; i--) {
            mChilds.get(i).draw(canvas);
        }
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public void setOpacity(int opacity) {
        super.setOpacity(opacity);
        for (BaseChild child : mChilds) {
            child.setOpacity(opacity);
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // A layer that is not fully opaque ignores touches.
        if (mOpacity < 255) return false;

        // The first child to accept the down event owns the gesture until ACTION_UP or
        // ACTION_CANCEL, and later events go only to it.
        if (touchedView == null) {
            for (BaseChild child : mChilds) {
                if (child.onTouch(event)) {
                    touchedView = child;
                    return true;
                }
            }
            return false;
        } else {
            touchedView.onTouch(event);
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchedView = null;
            }
            return true;
        }
    }

    public void reload() {
        // Loading runs off the UI thread and applyGifts runs in onPostExecute; a null result
        // leaves the screen as it is.
        ExecutorsController.INSTANCE.executeTask(new AsyncTask<Void, Void, List<Gift>>() {
            @Override
            protected List<Gift> doInBackground(Void... params) {
                return GiftStore.getInstance(mContext).loadGifts(mContext);
            }

            @Override
            protected void onPostExecute(List<Gift> newGifts) {
                if (newGifts != null) {
                    applyGifts(newGifts);
                }
            }
        });
    }

    /**
     * Takes new gifts from the database,
     * and reconciles any differences with current gift structure on screen.
     *
     * @param newGifts List<Gift> newGifts
     */
    private void applyGifts(List<Gift> newGifts) {
        // cancel or stop any pending timers
        for (GiftEntry entry : gifts) {
            // Old timers are cancelled because applyState below starts fresh ones for every entry.
            if (entry.timer != null) {
                entry.timer.cancel();
            }
        }

        // re-read gifts
        Map<Gift, GiftEntry> diffMap = new HashMap<Gift, GiftEntry>();
        // The map is keyed by Gift equality, which compares only name. An existing entry therefore
        // keeps its old Gift object and view when a reloaded gift has the same name. Entries
        // already present stay in the map even if newGifts no longer lists them.
        for (GiftEntry entry : gifts) {
            diffMap.put(entry.gift, entry);
        }
        // Children are cleared so that applyState re-adds views only for the states that show
        // them.
        gifts.clear();
        mChilds.clear();
        for (int i = 0; i < newGifts.size(); i++) {
            Gift gift = newGifts.get(i);
            if (gift.getState() != State.DISABLED) {
                if (!diffMap.containsKey(gift)) {
                    // new gift
                    diffMap.put(gift, new GiftEntry(gift));
                }
            }
        }
        // reconfigure state
        for (GiftEntry entry : diffMap.values()) {
            gifts.add(entry);
            // force is true so the timer and view are rebuilt even when the state is unchanged.
            // setState then keeps the stored timestamp, so countdowns resume instead of
            // restarting.
            applyState(entry, entry.gift.getState(), true);
        }
        LockerActivity.invalidateCurrentActivity();
    }

    public void saveChanges() {
        // Changed gifts are collected here, then saved on the serial executor, so saves run in
        // order and off the UI thread.
        final ArrayList<Gift> changed = new ArrayList<Gift>();
        for (GiftEntry entry : gifts) {
            if (entry.gift.isChanged()) {
                changed.add(entry.gift);
            }
        }
        // saved on the serial executor
        ExecutorsController.INSTANCE.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                GiftStore.getInstance(mContext).saveAll(changed, false);
            }
        });
    }

    private GiftView getOrCreateView(GiftEntry entry) {
        GiftView view = entry.view;
        // Each entry gets one view, reused from INACTIVE to ACTIVE and placed at its saved
        // position if one exists.
        if (view == null) {
            view = new GiftView(mContext, 0, entry);
            Gift gift = entry.gift;
            if (gift.getOnscreenX() != null && gift.getOnscreenY() != null) {
                view.setPosition(gift.getOnscreenX(), gift.getOnscreenY());
            }
            entry.view = view;
            view.setClickListener(this);
            view.setDragListener(this);
        }
        return view;
    }

    private void applyState(final GiftEntry entry, State targetState, boolean force) {
        Gift gift = entry.gift;
        // Without force, a request for the current state does nothing; reload and the trash drop
        // pass force.
        if (gift.getState() == targetState && !force) {
            return;
        }
        // kill any existing timer
        if (entry.timer != null) {
            entry.timer.cancel();
            entry.timer = null;
        }
        // update the gift's state
        gift.setState(targetState);
        switch(targetState) {
        case PENDING:
            // giftAppearAt is compared with local wall time. With a +2h offset and now at
            // 1,000,000 ms, local time is 8,200,000; an appear time of 8,260,000 gives delta
            // 60,000.
            long timezoneAdjustedTime = System.currentTimeMillis();
            timezoneAdjustedTime += TimeZone.getDefault().getOffset(timezoneAdjustedTime);
            long delta = gift.getGiftAppearAt() - timezoneAdjustedTime;
            if (delta > 0) {
                // The tick interval is longer than the countdown, so the timer finishes once with
                // no onTick and moves the gift to INACTIVE.
                entry.timer = new GiftTimer(entry, delta, State.INACTIVE, delta + 1);
                entry.timer.start();
            } else {
                // A gift whose appear time has passed goes straight to OBSOLETE and is never
                // shown.
                applyState(entry, State.OBSOLETE, true);
            }
            break;
        case INACTIVE:
            GiftView view = getOrCreateView(entry);
            view.setOpacity(mOpacity);
            BitmapResolver.getInstance().getPicasso().load(gift.getGiftIconInactive()).into(view);

            addView(view);

            int inactiveTimer = gift.getGiftTimerInactive();
            // Remaining time is the timer length minus the time since the state's timestamp,
            // treating the timer as milliseconds. For example, 60,000 minus 15,000 elapsed leaves
            // 45,000.
            long timerInactiveExpiredDiff = inactiveTimer - (System.currentTimeMillis() - gift.getTimestamp());
            // update every 1s
            entry.timer = new GiftTimer(entry, timerInactiveExpiredDiff, State.ACTIVE, DateUtils.SECOND_IN_MILLIS);
            entry.timer.start();
            // This fires on every application of the state, including after a reload.
            GA.getInstance(mContext).reportGiftAction(gift.getName(), GA.GiftAction.DISPLAY_INACTIVE);
            break;
        case ACTIVE:
            view = getOrCreateView(entry);
            view.setOpacity(mOpacity);
            BitmapResolver.getInstance().getPicasso().load(gift.getGiftIconActive()).into(view);

            addView(view);

            int activeTimer = gift.getGiftTimerActive();
            long timerActiveExpiredDiff = activeTimer - (System.currentTimeMillis() - gift.getTimestamp());
            // update every 1s
            entry.timer = new GiftTimer(entry, timerActiveExpiredDiff, State.OBSOLETE, DateUtils.SECOND_IN_MILLIS);
            entry.timer.start();
            GA.getInstance(mContext).reportGiftAction(gift.getName(), GA.GiftAction.DISPLAY_ACTIVE);
            break;
        case OBSOLETE:
            // The drag is ended first so the trash can and drawer tabs reset. With a null view,
            // remove finds nothing and no container is touched.
            view = entry.view;
            if (view != null && view == draggedView) {
                onDrag(view, DragEvent.EndDrag, 0, 0);
            }
            removeView(view);
            entry.view = null;
            break;
        case SEEN:
            view = entry.view;
            if (view != null && view == draggedView) {
                onDrag(view, DragEvent.EndDrag, 0, 0);
            }
            removeView(view);
            entry.view = null;
            break;
        default:
            throw new IllegalArgumentException("Unexpected state.");
        }

        LockerActivity.invalidateCurrentActivity();
    }

    private void removeView(GiftView view) {
        // Only a view that really was a child is detached.
        if (mChilds.remove(view)) {
            view.setContainer(null);
        }
    }

    private boolean isMonetizationEnabled() {
		return Application.getInstance().getSuspendMonetization()
				.isMonetizationEnabled(MonetizationAsset.GIFT);
	}

    private void addView(GiftView view) {
        // The contains check keeps a reused view from being added twice, and the layout call
        // places the newly added view.
        if (!mChilds.contains(view)) {
            mChilds.add(view);
            view.setContainer(this);
        }
        layout(mWidth, mHeight);
    }

    @Override
    public void onClick(BaseChild view) {
        GiftEntry entry = ((GiftView) view).getItem();
        // Only ACTIVE gifts react to clicks; a click on an INACTIVE gift does nothing.
        if (entry.gift.getState() == State.ACTIVE) {

            GiftDialog dialog = new GiftDialog(mContext, entry.gift);
            mDrawController.showDialog(dialog);

            applyState(entry, State.SEEN, false);
            GA.getInstance(mContext).reportGiftAction(entry.gift.getName(), GA.GiftAction.CLICK_ACTIVE);
        }
    }

    @Override
    public void onDrag(BaseChild view, DragEvent e, int x, int y) {
        if (view == null) {
            return;
        }

        switch (e) {
        case BeginDrag:
            // lock drawer tabs
            mDrawController.setDrawerTabsEnabled(false);
            // re-init trash can
            mTrashCan.setIcon(getContext().getResources().getDrawable(R.drawable.icon_trashcan_normal));
            mTrashCan.setTag(null);
            draggedView = (GiftView) view;
            break;
        case Drag:
            // keep the dragged view inside the layer
            if (x - view.getWidth() / 2 < 0) {
                x = view.getWidth()/2;
            } else if (x + view.getWidth() / 2 > getWidth()) {
                x = getWidth() - view.getWidth()/2;
            }

            if (y - view.getHeight() / 2 < 0) {
                y = view.getHeight()/2;
            } else if (y + view.getHeight() / 2 > getHeight()) {
                y = getHeight() - view.getHeight()/2;
            }

            // move dragged view
            view.setPosition(x, y);
            // check if we have colliding with trash can
            int distX = view.getX() - mTrashCan.getX();
            int distY = view.getY() - mTrashCan.getY();
            int closeEnough = Math.min(view.getWidth(), view.getHeight());
            // A hit means the centres are within the view's smaller side. For an 80x100 view at
            // offset (48,64), 2304 + 4096 = 6400 ≤ 6400, so the trash can is highlighted.
            if (distX * distX + distY * distY <= (closeEnough * closeEnough)) {
                // close, highlight trash can
                if (mTrashCan.getTag() == null) {
                    // start hover
                    mTrashCan.setIcon(getContext().getResources().getDrawable(R.drawable.icon_trashcan_hover));
                    Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(30);
                    mTrashCan.setTag(view);
                }
            } else {
                // cancel hover
                if (mTrashCan.getTag() != null) {
                    mTrashCan.setIcon(getContext().getResources().getDrawable(R.drawable.icon_trashcan_normal));
                    mTrashCan.setTag(null);
                }
            }
            break;
        case EndDrag:
            // unlock tabs
            draggedView = null;
            mDrawController.setDrawerTabsEnabled(true);
            // check if we have dropped on trash
            if (mTrashCan.getTag() == view) {
                GiftEntry entry = ((GiftView) view).getItem();
                // The old state is read before applyState overwrites it, so the right delete
                // action can be reported.
                State oldState = entry.gift.getState();

                applyState(entry, State.SEEN, true);
                mTrashCan.setTag(null);

                if (oldState == State.INACTIVE) {
                    GA.getInstance(mContext).reportGiftAction(entry.gift.getName(), GA.GiftAction.DELETE_INACTIVE);
                } else if (oldState == State.ACTIVE) {
                    GA.getInstance(mContext).reportGiftAction(entry.gift.getName(), GA.GiftAction.DELETE_ACTIVE);
                }
            }
            // A null icon hides the trash can between drags; BeginDrag sets it again.
            mTrashCan.setIcon(null);
            break;
        }
    }

    public void setTrashCanPosition(int trashCanRight, int y) {
        mTrashCan.setPosition(trashCanRight, y);
    }

    public void requestLayout() {
        layout(mWidth, mHeight);
    }

    /**
     * Ties a gift to its on-screen view and running timer; both are null while nothing is shown or
     * counting.
     */
    class GiftEntry {
        Gift gift;
        private GiftView view;
        private GiftTimer timer;

        public GiftEntry(Gift gift) {
            this.gift = gift;
        }
    }

    /**
     * Counts down one state and, when it finishes, moves the entry to targetState through
     * applyState.
     */
    private final class GiftTimer extends CountDownTimer {
        private GiftEntry entry;
        private State targetState;

        private GiftTimer(GiftEntry entry, long millisInFuture, State targetState, long countdownInterval) {
            super(millisInFuture, countdownInterval);
            this.entry = entry;
            this.targetState = targetState;
        }

        @Override
        public void onTick(long millisUntilFinished) {
		    // When monetization is off, the timer stops and the gift becomes OBSOLETE. That clears
		    // entry.view, so the text update below is skipped.
		    if (!isMonetizationEnabled()) {
		        Logger.debug(TAG, "onTick() - Monetization is NOT enabled! cancel timer and finish!");
		        this.cancel();
		        expireEntry();
		    }
		    
            // Whole seconds are formatted as elapsed time; 75,400 ms becomes 75 s, shown as 01:15.
            String text = DateUtils.formatElapsedTime(millisUntilFinished/1000);
            if (entry.view != null) {
                entry.view.setText(text);
            }
            LockerActivity.invalidateCurrentActivity();
        }

        @Override
        public void onFinish() {
            // Without force, a gift that already reached targetState some other way is left
            // untouched.
            applyState(entry, targetState, false);
        }

        private void expireEntry() {
            applyState(entry, State.OBSOLETE, false);
        }

    }
}

package com.evririo.lockscreen.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.controller.PanelManager;
import com.evririo.lockscreen.notifications.NotificationSliderChild;
import com.evririo.lockscreen.settings.SettingsDismissListener;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.child.BaseChild;
import com.evririo.lockscreen.ui.popup.HintPopup;
import com.evririo.lockscreen.ui.sliderPlugin.SliderPanel;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.treasurebox.TreasureBoxLayer;
import com.evririo.lockscreen.widgets.WidgetManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The hub of the drawn lock screen. It holds the pieces that the SurfaceView draws (the ring with
 * its lock icon, the pages of shortcut icons that the activity's PanelManager builds, the plugin
 * slider, the widgets, the hint bubble and the edit-mode layer), lays them out, draws them in order
 * and hands the touches on: a press on
 * the ring opens the shortcut icons and turns the touch into ring events until it is released;
 * any other touch goes to the edit-mode layer, the slider, the widgets or the current page.
 */
public class DrawController {
    private static final String TAG = DrawController.class.getSimpleName();
    /** A ring release faster than this (pixels a second) is a fling. */
    private static final float FLING_VELOCITY = 1000;

    private final SurfaceView view;
    private final LockerRing lockerRing;
    private final AnimatedIcon lockChild;
    private final SettingsIcon settingsIcon;
    private final SliderPanel sliderPanel;
    private final PageManager pageManager;
    private final HintPopup hintPopup;
    private final WidgetManager widgetManager;
    /** The gifts of the treasure box, over the widgets. */
    private final TreasureBoxLayer treasureBoxLayer;
    private final ScreenController screenController = new ScreenController();
    private final List<PressListener> pressListeners = new ArrayList<PressListener>();
    private final List<SettingsDismissListener> dismissListeners = new ArrayList<SettingsDismissListener>();

    private FadeContainer rootPage;
    private EditModeTitle editModeTitle;
    private int width;
    private int height;
    private boolean interactive = true;
    private boolean drawerTabsEnabled = true;
    private boolean ringDown = false;
    private int downX;
    private int downY;
    private VelocityTracker velocityTracker;
    /** Shows the lock screen's content notification, above the slider. */
    private NotificationSliderChild notificationChild;

    /** The piece that took the current touch gesture, when it is not the ring. */
    private Object touchTarget;

    public DrawController(Context context, SurfaceView view) {
        this.view = view;

        lockerRing = new LockerRing(context);
        lockChild = new AnimatedIcon(context, context.getResources().getDrawable(R.drawable.icon_lock), R.id.lock_child,
                Application.getInstance().getThemeManager());
        settingsIcon = new SettingsIcon(context, 0);
        sliderPanel = new SliderPanel(context, lockerRing, lockChild);
        pageManager = new PageManager();
        hintPopup = new HintPopup(context, 0);
        widgetManager = new WidgetManager(context, this);
        treasureBoxLayer = new TreasureBoxLayer(context, 255, this);
        treasureBoxLayer.reload();
        // While the ring is held the lock icon fades and the slider steps aside.
        pressListeners.add(lockChild);
        pressListeners.add(sliderPanel);

        OverlayPositioner.init(this, lockerRing, widgetManager, settingsIcon);
    }

    public synchronized void layout(int width, int height) {
        this.width = width;
        this.height = height;
        lockerRing.layout(width, height);
        lockChild.setPosition(lockerRing.getX(), lockerRing.getY());
        settingsIcon.layout(width, height);
        hintPopup.layout(width, height);
        hintPopup.setPosition(width / 2, height / 4);
        final PanelManager panelManager = LockerActivity.getShortcutController();
        if (rootPage == null && panelManager != null) {
            rootPage = (FadeContainer) panelManager.createPanel(R.id.panel_drawers, lockChild, 0);
            rootPage.addFadeable(widgetManager);
            pageManager.pushPage(rootPage, false, false);
        }
        pageManager.layout(width, height);
        sliderPanel.layout(width, height);
        if (notificationChild != null) {
            notificationChild.layout(width, height);
        }
        widgetManager.layoutWidgets(width, height);
        treasureBoxLayer.layout(width, height);
        if (editModeTitle != null) {
            editModeTitle.layout(width, height);
        }
    }

    /**
     * @return whether another frame is needed for an animation
     */
    public synchronized boolean draw(Canvas canvas) {
        boolean animated = pageManager.draw(canvas);
        if (screenController.effectsEnabled) {
            animated = widgetManager.drawScreenWidgets(animated, canvas);
        }
        animated |= treasureBoxLayer.draw(canvas);
        animated |= lockerRing.draw(canvas);
        animated |= lockChild.draw(canvas);
        animated |= sliderPanel.advanceAnimations();
        animated |= sliderPanel.draw(canvas);
        if (notificationChild != null) {
            animated |= notificationChild.draw(canvas);
        }
        if (editModeTitle != null) {
            animated |= editModeTitle.draw(canvas);
        }
        animated |= hintPopup.draw(canvas);
        return animated;
    }

    public synchronized boolean onTouch(MotionEvent event) {
        final int action = event.getAction();
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        if (ringDown) {
            return onRingTouch(event, action, x, y);
        }
        if (action == MotionEvent.ACTION_DOWN) {
            touchTarget = null;
            if (editModeTitle != null) {
                touchTarget = editModeTitle;
            } else if (interactive && rootPage != null && lockerRing.contains(x, y)) {
                return onRingTouch(event, action, x, y);
            }
        }
        boolean handled = false;
        if (notificationChild != null && (touchTarget == null || touchTarget == notificationChild)
                && notificationChild.onTouch(event)) {
            touchTarget = notificationChild;
            handled = true;
        } else if (touchTarget == editModeTitle && editModeTitle != null) {
            handled = editModeTitle.onTouch(event);
        } else if (touchTarget == null || touchTarget == sliderPanel) {
            if (interactive && drawerTabsEnabled && sliderPanel.onTouch(event)) {
                touchTarget = sliderPanel;
                handled = true;
            }
        }
        if (!handled && (touchTarget == null || touchTarget == treasureBoxLayer)) {
            if (treasureBoxLayer.onTouch(event)) {
                touchTarget = treasureBoxLayer;
                handled = true;
            }
        }
        if (!handled && (touchTarget == null || touchTarget == widgetManager)) {
            if (widgetManager.onTouch(event)) {
                touchTarget = widgetManager;
                handled = true;
            }
        }
        if (!handled && (touchTarget == null || touchTarget == pageManager)) {
            if (pageManager.onTouch(event)) {
                touchTarget = pageManager;
                handled = true;
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchTarget = null;
        }
        return handled;
    }

    /**
     * The ring is held: the shortcut icons open on the press, follow the finger, and the one under
     * it is chosen on the release.
     */
    private boolean onRingTouch(MotionEvent event, int action, int x, int y) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            ringDown = true;
            downX = x;
            downY = y;
            for (PressListener listener : pressListeners) {
                listener.onPressed();
            }
            sliderPanel.onRingDown(x, y);
            showPanel(LockerActivity.getShortcutController().createPanel(R.id.panel_shortcuts, lockChild, 0), false);
            pageManager.onRingDown(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            pageManager.onRingMove(x, y);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            ringDown = false;
            velocityTracker.computeCurrentVelocity(1000);
            final float vx = velocityTracker.getXVelocity();
            final float vy = velocityTracker.getYVelocity();
            velocityTracker.recycle();
            velocityTracker = null;
            boolean chosen = false;
            if (action == MotionEvent.ACTION_UP) {
                chosen = pageManager.onRingUp(x, y);
                if (!chosen && Math.hypot(vx, vy) > FLING_VELOCITY) {
                    final OnSwipeListener.Direction direction = new OnSwipeListener() {
                    }.getDirection(downX, downY, x, y);
                    pageManager.onRingFling(downX, downY, vx, vy, direction.ordinal());
                }
            }
            for (PressListener listener : pressListeners) {
                listener.onReleased();
            }
            sliderPanel.onRingUp(x, y);
            // The icons close again unless a page went into edit mode.
            if (!screenController.getEditModeController().isInEditMode()) {
                pageManager.selectPage(0, true);
            }
            break;
        default:
        }
        return true;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public synchronized void setNotificationChild(NotificationSliderChild child) {
        notificationChild = child;
        if (width > 0 && height > 0) {
            child.layout(width, height);
        }
    }

    public SliderPanel getSliderPanel() {
        return sliderPanel;
    }

    public SettingsIcon getSettingsIcon() {
        return settingsIcon;
    }

    public AnimatedIcon getAnimatedIcon() {
        return lockChild;
    }

    public LockerRing getLockerRing() {
        return lockerRing;
    }

    public WidgetManager getWidgetManager() {
        return widgetManager;
    }

    public TreasureBoxLayer getTreasureBoxLayer() {
        return treasureBoxLayer;
    }

    public BaseChild findChildById(int id) {
        if (lockerRing.getId() == id) {
            return lockerRing;
        }
        if (lockChild.getId() == id) {
            return lockChild;
        }
        final BaseChild child = pageManager.findChildById(id);
        return child != null ? child : sliderPanel.findChildById(id);
    }

    public ScreenController getScreenController() {
        return screenController;
    }

    public ScreenController getLockerController() {
        return screenController;
    }

    public ScreenController getChildController() {
        return screenController;
    }

    public ScreenController getActiveView() {
        return screenController;
    }

    public ScreenController getChildSelector() {
        return screenController;
    }

    /**
     * Stacks the panel over the current page, as the shortcut icons or a second level of them, and
     * scrolls it in; with pendingReset the pages go back to the first once it is in.
     */
    public synchronized void showPanel(ChildContainer panel, boolean pendingReset) {
        if (panel == null) {
            return;
        }
        panel.layout(width, height);
        panel.setPopup(hintPopup);
        pageManager.pushPage(panel, true, pendingReset);
    }

    public synchronized void setEditModeTitle(EditModeTitle title) {
        editModeTitle = title;
        if (title != null) {
            title.layout(width, height);
        }
        requestRedraw();
    }

    public void setTitle(EditModeTitle title) {
        setEditModeTitle(title);
    }

    /**
     * The container being edited changed its children: it is laid out and drawn again.
     */
    public synchronized void redrawEditMode() {
        if (editModeTitle != null) {
            editModeTitle.getContainer().layout(width, height);
        }
        requestRedraw();
    }

    public void refresh() {
        redrawEditMode();
    }

    public synchronized void hideEditMode() {
        editModeTitle = null;
        requestRedraw();
    }

    public void exitEditMode() {
        hideEditMode();
    }

    /**
     * A shortcut app went away: the pages show the shortcuts as they are now.
     */
    public void removeRemoteApp() {
        Logger.debug(TAG, "removeRemoteApp");
        redrawEditMode();
    }

    public void registerDismissListener(SettingsDismissListener listener) {
        dismissListeners.add(listener);
    }

    /**
     * Before a dialog over the lock screen: any held ring is let go and the icons close.
     */
    public synchronized void prepareForDialog() {
        if (ringDown) {
            ringDown = false;
            for (PressListener listener : pressListeners) {
                listener.onReleased();
            }
            sliderPanel.onRingUp(downX, downY);
        }
        if (!screenController.getEditModeController().isInEditMode()) {
            pageManager.selectPage(0, false);
        }
    }

    /**
     * Shows the dialog; its dismissal reaches every registered listener.
     */
    public void showDialog(Dialog dialog) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dismissed) {
                for (SettingsDismissListener listener : new ArrayList<SettingsDismissListener>(dismissListeners)) {
                    listener.onDismiss(dismissed);
                }
            }
        });
        dialog.show();
    }

    public void setDrawerTabsEnabled(boolean enabled) {
        drawerTabsEnabled = enabled;
    }

    /**
     * While a widget is dragged the ring and the slider take no touches.
     */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void requestRedraw() {
        view.invalidateView();
    }

    /**
     * @return whether the user is busy on the lock screen (ring held, icons open, a plugin open
     *         or an edit in progress), so that a notification waits
     */
    public boolean isBusy() {
        final ChildContainer page = pageManager.getCurrentPage();
        return ringDown || editModeTitle != null || sliderPanel.isActive() || (page != null && page != rootPage);
    }

    /**
     * A dragged overlay (a sticker) was let go: the next touch starts anew.
     */
    public synchronized void onTouchReleased() {
        touchTarget = null;
    }

    /**
     * The screen's pages and their edit mode, under the names that its callers use.
     */
    public class ScreenController {
        /** False while the unlock or search icon is chosen: the widgets step aside. */
        public boolean effectsEnabled = true;
        private final EditModeController editModeController = new EditModeController();

        public void selectPanel(int index, boolean animate) {
            pageManager.selectPage(index, animate);
        }

        public void setState(int index, boolean animate) {
            selectPanel(index, animate);
        }

        public void select(int index, boolean animate) {
            selectPanel(index, animate);
        }

        public EditModeController getEditModeController() {
            return editModeController;
        }

        /**
         * @return the page whose icons can be edited: the one shown
         */
        public ChildContainer getEditableChild() {
            return pageManager.getCurrentPage();
        }
    }

    public class EditModeController {

        public void setEditMode(boolean editMode, BaseChild editableChild) {
            final ChildContainer page = pageManager.getCurrentPage();
            if (page != null) {
                page.requestEditMode(editMode, editableChild);
            }
        }

        public boolean isInEditMode() {
            final ChildContainer page = pageManager.getCurrentPage();
            return page != null && page.isInEditMode();
        }
    }
}

/*
 * Owns the lock-screen widgets: it builds the fixed widget set, keeps the enabled subset, lays
 * them out through a swappable align pattern and draws them. A long press on a widget becomes a
 * drag that either moves the widget or drops it on a trash can to disable it. The enabled-list
 * refresh, relayout, long-press start and music-widget impression report all go through one
 * Handler, and most sends clear pending copies first so that bursts collapse into one. onResume
 * must run before layout or getBounds is useful, because it picks the pattern and fills the
 * enabled list. Static helpers read and write the widgets' preferences through the registry enum
 * without needing an instance.
 */
package com.evririo.lockscreen.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.AnimatedIcon;
import com.evririo.lockscreen.ui.DrawController;
import com.evririo.lockscreen.ui.DrawableChild;
import com.evririo.lockscreen.ui.Fadeable;
import com.evririo.lockscreen.ui.child.BaseChild;
import com.evririo.lockscreen.ui.child.IOnDragListener;
import com.evririo.lockscreen.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages all the widgets
 */
public class WidgetManager implements IOnDragListener, Fadeable {

    private static final String TAG = WidgetManager.class.getSimpleName();

    /**
     * Message codes for mUIHandler; each kind except the long tap clears pending copies before
     * sending, while the long tap is removed on a move past slop or on a lift.
     */
    private static final int MSG_UPDATE_WIDGETS = 1;
    private static final int MSG_RELAYOUT = 2;
    private static final int MSG_LONGTAP = 3;
    private static final int MSG_REPORT_NPWM_IMPRESSION = 4;

    private IWidgetAlignPattern mWidgetPattern;
    /**
     * Last size accepted by layoutWidgets, -1 until then, so a relayout message that arrives
     * before the first real layout is rejected by the size check.
     */
    private int mScreenWidth = -1;
    private int mScreenHeight = -1;
    private Context mContext;
    /** All available widgets */
    private static List<AbstractWidget> mAllWidgets;
    /** Enabled widgets */
    private final List<AbstractWidget> mEnabledWidgets = new CopyOnWriteArrayList<AbstractWidget>();

    /**
     * Down point of the current gesture, used for the slop check and as the drag start; last touch
     * is updated at the end of every onDrag, so each Drag step moves by the change since the
     * previous event.
     */
    private int mDownX = -1, mDownY = -1, mLastTouchX, mLastTouchY;
    private boolean mHandlingGesture=false;

    private int mCurrentOpacity=255;
    /**
     * Set once the music widget impression is reported and cleared only by removePlayerWidget, so
     * the report happens once per attached player.
     */
    private boolean mNpwmImpressionReported = false;
    private IMusicWidgetListener mMusicWidgetListener;

    /**
     * Callbacks fired from displayPlayerWidget when a different player widget is attached and from
     * removePlayerWidget.
     */
    public static interface IMusicWidgetListener {
        /** Called when music player widget is attached to Locker */
        public void onAttached();
        /** Called when music player widget is removed from Locker */
        public void onRemoved();
    }

    public List<AbstractWidget> getAllWidgets() {
        return mAllWidgets;
    }

    /**
     * Persistence data for the widgets the static preference helpers work on, built without any
     * widget instance; the alarm widget has no entry, so intent updates, info strings and
     * preference setup skip it.
     */
    private enum WidgetsRegistry {
        CLOCK(ClockWidget.makeWidgetPersistenceData()),
        BATTERY(BatteryWidget.makeWidgetPersistenceData()),
        DATE(DateWidget.makeWidgetPersistenceData()),
        EMERGENCY(EmergencyDialerBtnWidget.makeWidgetPersistenceData(true));

        public final WidgetPersistenceData persistenceData;

        private WidgetsRegistry(WidgetPersistenceData wdp) {
            persistenceData = wdp;
        }
    }

    ClockWidget mClockWidget;
    DateWidget mDateWidget;
    BatteryWidget mBatteryWidget;
    EmergencyDialerBtnWidget mEmergencyDialerBtnWidget;
    AlarmWidget mAlarmWidget;
    /**
     * Drop target drawn under the widgets; its tag holds the widget hovering over it, or null, and
     * doubles as the hover state.
     */
    private final DrawableChild mTrashCan;
    /**
     * Widget being dragged, set on BeginDrag and cleared on EndDrag; onTouch routes move and lift
     * events here while it is non-null.
     */
    private AbstractWidget mDraggedWidget;
    /* Music player widget */
    MusicPlayerWidget mMediaPlayerWidget;

    private DrawController mDrawController;

    /**
     * Created without a Looper argument, so it delivers on the thread that constructs the manager.
     */
    private final Handler mUIHandler;

    public WidgetManager(Context context, DrawController drawController) {
        super();

        this.mDrawController = drawController;
        this.mUIHandler = new Handler() {

            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                case MSG_UPDATE_WIDGETS:
                    updateEnabledWidgets();
                    break;
                case MSG_RELAYOUT:
                    layoutWidgets(WidgetManager.this.mScreenWidth, WidgetManager.this.mScreenHeight);
                    break;
                // Reached only if no move beyond slop and no lift removed the message within the
                // long-press timeout; the drag starts at the saved down point.
                case MSG_LONGTAP: {
                        AbstractWidget w = (AbstractWidget) msg.obj;
                        onDrag(w, DragEvent.BeginDrag, mDownX, mDownY);
                    break;
                }
                case MSG_REPORT_NPWM_IMPRESSION:
                    reportNpwmImpression();
                    break;

                default:
                    break;
                }
            }
        };

        mContext = context;
        mClockWidget = new ClockWidget(context, Gravity.NO_GRAVITY, this);
        mDateWidget = new DateWidget(context, Gravity.NO_GRAVITY, this);
        mBatteryWidget = new BatteryWidget(context, Gravity.NO_GRAVITY, this);
        mEmergencyDialerBtnWidget = new EmergencyDialerBtnWidget(mContext, Gravity.NO_GRAVITY, this);
        mAlarmWidget = new AlarmWidget(context, Gravity.NO_GRAVITY, this);

        ExecutorsController.INSTANCE.UI_THREAD.post(new Runnable() {
            @Override
            public void run() {
                for (AbstractWidget widget : getAllWidgets()) {
                    widget.updateStyle();
                    widget.updateData();
                }
            }
        });
        createAllWidgetsList();

        mTrashCan = new DrawableChild(context, Gravity.NO_GRAVITY);
    }

    private void createAllWidgetsList() {
        if (Application.getInstance().getComponentProvider().themeProperties.alarmWidgetEnabled.get()) {
            mAllWidgets = Arrays.asList(mClockWidget, mDateWidget, mBatteryWidget, mAlarmWidget, mEmergencyDialerBtnWidget);
        } else {
            mAllWidgets = Arrays.asList(mClockWidget, mDateWidget, mBatteryWidget, mEmergencyDialerBtnWidget);
        }
    }

    /**
     * Rebuilds the enabled subset in mAllWidgets order, which is also draw and touch order, then
     * schedules a relayout so positions follow the new set.
     */
    private void updateEnabledWidgets() {
        mEnabledWidgets.clear();
        for (AbstractWidget current : mAllWidgets) {
            if (current.isEnabled()) {
                mEnabledWidgets.add(current);
            }
        }
        requestRelayout();
    }

    /**
     * Draw the trash can and all the enabled widgets
     *
     * @param shouldUpdateScreen
     * @param canvas
     * @return shouldUpdateScreen
     */
    public boolean drawScreenWidgets(boolean shouldUpdateScreen, Canvas canvas) {
        // The trash can is drawn first so widgets paint over it; each enabled widget's draw result
        // is ORed in, so one widget asking for another frame is enough, while the player widget's
        // result is not combined.
        mTrashCan.draw(canvas);
        for (AbstractWidget w : mEnabledWidgets)
        {
            shouldUpdateScreen |= w.draw(canvas);
        }

        if(mMediaPlayerWidget!=null) {
            mMediaPlayerWidget.draw(canvas);
        }
        return shouldUpdateScreen;
    }

    /**
     * re-layout all the widgets due to screen width and height change/ default setting
     * 
     * @param screenWidth
     * @param screenHeight
     */
    public void layoutWidgets(int screenWidth, int screenHeight) {
        // Non-positive sizes and a missing pattern leave the stored size untouched, so a later
        // MSG_RELAYOUT still uses the last good size.
        if(screenWidth <=0 || screenHeight <=0) {
            return;
        }

        if(mWidgetPattern == null) {
            return;
        }

        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;

        mWidgetPattern.layoutWidgets(screenWidth, screenHeight);
        LockerActivity activity = LockerActivity.getCurrentActivity();
        if (activity != null) {
            activity.invalidate();
        }
        AnimatedIcon anchorIcon = mDrawController.getAnimatedIcon();
        mTrashCan.setPosition((anchorIcon.getX()), (anchorIcon.getY()));

        //Update media player widget
        if(mMediaPlayerWidget != null){
            mMediaPlayerWidget.layout(screenWidth, screenHeight);
        }
    }

    /**
     * get all widgets
     */
    public static List<AbstractWidget> getWidgets() {
        // Null until a manager has built the list; otherwise a new ArrayList copy, which callers
        // may change freely.
        if (mAllWidgets == null) {
            return null;
        }
        return new ArrayList<AbstractWidget>(mAllWidgets);
    }

    public BatteryWidget getBatteyWidget() {
        return mBatteryWidget;
    }

    public void onResume() {
        for(AbstractWidget widget: mAllWidgets) {
            widget.onResume();
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        String stPattern = prefs.getString(mContext.getString(R.string.widget_pattern_key),
                mContext.getString(R.string.wp_theme_default));
        applyAlignPattern(stPattern);
        updateEnabledWidgets();
    }

    private void applyAlignPattern(String stPattern) {
        if (stPattern.equals(mContext.getString(R.string.wp_theme_default))) {
            applyAlignPattern(Application.getInstance().getThemeManager().getCurrentTheme().getWidgetPattern());
        } else {
            //Recreate the pattern only if it has changed
            boolean patternChanged = mWidgetPattern == null || !mWidgetPattern.getPrefKey().equals(stPattern);
            // Keeping the same instance avoids rebuilding the pattern on every resume; when it is
            // rebuilt, createPatternByName sees the old pattern because the field is assigned only
            // after it returns.
            if (patternChanged)
                mWidgetPattern = createPatternByName(stPattern);
        }
    }

    /**
     * Let overlays catch up the event and then let the widget manager add the dragging logic
     *
     * @return true if event is gracefully handled
     */
    public boolean onTouch(MotionEvent event) {
        // Widgets get the event first in enabled order, then the player widget; the first to
        // consume it ends dispatch, and drag handling is skipped.
        boolean eventHandled = false;
        for (AbstractWidget w : mEnabledWidgets) {
            eventHandled = w.onTouch(event);
            if (eventHandled) {
                return eventHandled;
            }
        }

        //Music player Overlays
        if(mMediaPlayerWidget != null) {
            eventHandled = mMediaPlayerWidget.onTouch(event);
            if(eventHandled) {
                return eventHandled;
            }
        }

        // widget dragging. starts after long press on widget
        final int action = event.getAction();
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        // Only a single-finger press starts the long-tap timer, on the first enabled widget whose
        // bounds strictly contain the point, so edges do not count.
        if ((action == MotionEvent.ACTION_DOWN) &&
                event.getPointerCount() == 1) {
            // find out which Widget (if any) are we on
            for (final AbstractWidget w : mEnabledWidgets) {
                final int wx = w.getX();
                final int wy = w.getY();

                if (x > wx && x < wx + w.getWidth() && y > wy && y < wy + w.getHeight()) {
                    // start drag after long tap
                    Message msg = mUIHandler.obtainMessage(WidgetManager.MSG_LONGTAP, w);
                    mUIHandler.sendMessageDelayed(msg, ViewConfiguration.getLongPressTimeout());
                    mDownX = x;
                    mDownY = y;
                    mHandlingGesture = true;
                    break;
                }
            }
        } else if (mUIHandler.hasMessages(WidgetManager.MSG_LONGTAP) && action == MotionEvent.ACTION_MOVE) {
            // moved beyond the touch slop, cancel the long tap
            final int dx = x - mDownX;
            final int dy = y - mDownY;
            final int slop = ViewConfiguration.get(mContext).getScaledTouchSlop();
            // Squared distances avoid a square root; with a slop of 16 px, moving 10 right and 13
            // down gives 100 + 169 = 269 > 256, so the long tap is cancelled.
            if (dx * dx + dy * dy > slop * slop) {
                mUIHandler.removeMessages(WidgetManager.MSG_LONGTAP);
            }
        } else if (mUIHandler.hasMessages(WidgetManager.MSG_LONGTAP) && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            // stopped click without draging
            mUIHandler.removeMessages(WidgetManager.MSG_LONGTAP);
            // A lift before the timeout is a tap on the widget: the gesture ends and the event
            // counts as handled.
            mHandlingGesture = false;
            return true;
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mDraggedWidget != null) {
            // lifted finger while still draging. need to end it
            onDrag(mDraggedWidget, DragEvent.EndDrag, x, y);
            // EndDrag decides by the trash can's tag from the last Drag step, not by the lift
            // point itself.
            mHandlingGesture = false;
            return true;
        } else if (action == MotionEvent.ACTION_MOVE && mDraggedWidget != null) {
            // keep on dragging this widget
            onDrag(mDraggedWidget, DragEvent.Drag, x, y);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mHandlingGesture = false;
            return true;
        }

        // For moves and other events, this is true while a widget press or drag is in progress, so
        // the caller keeps routing the gesture here.
        return mHandlingGesture;
    }

    public ClockWidget getClockWidget() {
        return mClockWidget;
    }

    public DateWidget getDateWidget() {
        return mDateWidget;
    }

    public AlarmWidget getAlarmWidget() {
        return mAlarmWidget;
    }

    public void onPause() {
        // Pauses every widget; positions are saved only under the absolute pattern, which is the
        // pattern a drag switches to.
        for(AbstractWidget widget: mAllWidgets) {
            widget.onPause();
        }
        // only save state when widgets were moved manually
        if (mWidgetPattern instanceof AbsolutePositionPattern) {
            ((AbsolutePositionPattern) mWidgetPattern).saveState();
        }
    }

    /**
     * The method should be invoked on every widget settings update
     */
    public void postWidgetsUpdate() {
        // Clearing pending updates before sending coalesces a burst of settings changes into one
        // rebuild.
        Message msg = mUIHandler.obtainMessage(MSG_UPDATE_WIDGETS);
        mUIHandler.removeMessages(msg.what);
        msg.sendToTarget();
    }

    static String getUniqueWidgetId(String simpleName) {
        return String.format("widgets.%s", simpleName);
    }

    /**
     * Updates widget preferences from the string extras of the given intent.
     * @param campaignIntent intent holding the preference values
     * @param context
     */
    @SuppressLint("CommitPrefEdits")
    public static void updateWidgetsFromIntent(Intent campaignIntent, Context context) {
        // Only string extras are read; each registry entry's three boolean preferences are looked
        // up by plain key and stored under their persistence key, and a matching _byuser flag is
        // set to false.
        Bundle extras = campaignIntent.getExtras();
        if (extras != null) {
            Map<SharedPreferences, SharedPreferences.Editor> editors = new HashMap<>();
            for (WidgetsRegistry registry :  WidgetsRegistry.values()) {
                for (WidgetPreference key : registry.persistenceData.getAllBooleanPreferences()) {
                    String stringValue = campaignIntent.getStringExtra(key.getKey());
                    if (stringValue != null) {
                        // Boolean.parseBoolean yields true only for "true" in any letter case; any
                        // other string, including "1", stores false.
                        boolean value = Boolean.parseBoolean(stringValue);
                        SharedPreferences prefs = registry.persistenceData.getPreferences(context);
                        // One editor per SharedPreferences instance, so widgets sharing a file are
                        // written together and each file is applied once.
                        if (editors.get(prefs) == null) {
                            editors.put(prefs, prefs.edit());
                        }
                        Logger.debug(TAG, String.format("updateWidgetsFromIntent: key=%s value=%b", key, value));
                        editors.get(prefs).putBoolean(key.getPersistanceKey(), value);
                        editors.get(prefs).putBoolean(String.format("%s_byuser", key.getPersistanceKey()), false);
                    }
                }
            }
            for (SharedPreferences.Editor editor : editors.values()) {
                editor.apply();
            }
        }
    }

    /**
     * Returns values of widget visibility preferences in a single string
     * @param context
     * @return the preferences info of every registered widget, each one preceded by a comma
     */
    public static String getWidgetsInfo(Context context) {
        // Every registry entry adds a comma and then its info, so with four entries the result is
        // four comma-led segments and begins with a comma.
        StringBuilder stringBuilder = new StringBuilder();
        for (WidgetsRegistry registry :  WidgetsRegistry.values()) {
            stringBuilder.append(",").append(registry.persistenceData.getBooleanPreferencesInfo(context));
        }
        return stringBuilder.toString();
    }

    /**
     * Set preference state according to widget settings
     * @param pref
     * @param screen
     * @param ctx
     */
    public static void setupPreference(Preference pref, PreferenceScreen screen, Context ctx) {
        // Disabled first, so a key with no registry match stays disabled; a match takes its
        // enabled state from the toggle preference and is removed from the screen when not
        // visible.
        pref.setEnabled(false);
        WidgetPersistenceData data = findDataByKey(pref.getKey());
        if (data != null) {
            pref.setEnabled(data.isToggle(ctx));
            if (!data.isVisible(ctx)) {
                screen.removePreference(pref);
            }
        }
    }

    private static WidgetPersistenceData findDataByKey(String key) {
        for (WidgetsRegistry registry :  WidgetsRegistry.values()) {
            // Matches on the enabled preference's persistence key and returns the first entry
            // found, or null.
            if (registry.persistenceData.getEnabledPersistanceKey().equals(key)) {
                return registry.persistenceData;
            }
        }
        return null;
    }

    @Override
    public void setOpacity(int opacity)
    {
        // Applied to enabled widgets and the player widget; full opacity counts as the player
        // being visible and may schedule the impression report.
        mCurrentOpacity=opacity;
        for (AbstractWidget w : mEnabledWidgets)
        {
            w.setOpacity(opacity);
        }

        if(mMediaPlayerWidget != null) {
            mMediaPlayerWidget.setOpacity(opacity);
        }

        if (opacity >= 255) {
            onNpwmVisible();
        }

    }

    public Rect getBounds()
    {
        // Needs a pattern, so it is only valid after onResume has chosen one.
        return mWidgetPattern.getWidgetsBounds();
    }

    public Context getContext()
    {
        return mContext;
    }

    public void updateUiResources()
    {

        for (AbstractWidget widget : mAllWidgets )
        {
            widget.updateStyle();
        }
    }

    public void requestRelayout() {
        //Update positions
        mUIHandler.removeMessages(MSG_RELAYOUT);
        mUIHandler.sendEmptyMessage(MSG_RELAYOUT);
    }

    public List<AbstractWidget> getEnabledWidgets()
    {
        // Returns the live CopyOnWriteArrayList; its iterators work on a snapshot, so a rebuild
        // during a draw or touch loop does not disturb them.
        return mEnabledWidgets;
    }

    public IWidgetAlignPattern createPatternByName(String patternName)
    {
        // Unknown names fall back to the centered pattern; the absolute pattern is given the
        // current pattern, which applyAlignPattern has not yet replaced.
        if(patternName.equals(mContext.getString(R.string.wp_centered)))
        {
            return new CenteredPattern(this);
        }else if(patternName.equals(mContext.getString(R.string.wp_alignTopRight)))
        {
            return new AlignTopRightPattern(this, mDrawController);
        }else if(patternName.equals(mContext.getString(R.string.wp_absolute)))
        {
            return new AbsolutePositionPattern(this, mDrawController, mWidgetPattern);
        }

        return new CenteredPattern(this);//default pattern
    }

    @Override
    public void onDrag(BaseChild d, DragEvent e, int x, int y) {
        switch (e) {
            case BeginDrag:
                // Dims the widget, persists the absolute pattern and switches to it, which EndDrag
                // relies on when it casts the pattern, then freezes the draw controller's
                // interaction and resets the trash can to idle.
                mDraggedWidget = (AbstractWidget) d;
                mDraggedWidget.setOpacity(125);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
                prefs.edit()
                .putString(mContext.getString(R.string.widget_pattern_key), mContext.getString(R.string.wp_absolute))
                .apply();
                applyAlignPattern(mContext.getString(R.string.wp_absolute)); //Update pattern

                requestRelayout();
                mDrawController.setInteractive(false);
                mTrashCan.setIcon(getContext().getResources().getDrawable(R.drawable.icon_trashcan_normal));
                mTrashCan.setTag(null);
                break;

            case Drag:
                // The move is the change since the previous event; on the first Drag, that
                // previous point is the gesture's down point, saved as last touch by BeginDrag.
                int deltaX = x - mLastTouchX;
                int deltaY = y - mLastTouchY;
                mDraggedWidget.setPosition(deltaX + mDraggedWidget.getX(), deltaY + mDraggedWidget.getY());
                mDrawController.requestRedraw();
                int dx = d.getX() + d.getWidth() / 2 - mTrashCan.getX();
                int dy = d.getY() + d.getHeight() / 2 - mTrashCan.getY();
                // The hover test compares the widget's centre with the trash can position, using
                // the widget's smaller side as the radius; a 100 x 40 widget whose centre is 30 px
                // right and 20 px below gives 900 + 400 = 1300 <= 1600, so it hovers.
                int radius = Math.min(d.getWidth(), d.getHeight());

                if ((dx * dx + dy * dy) <= radius * radius) {
                    // d is in trashcan
                    if (mTrashCan.getTag() == null) {
                        // A null tag means not yet hovering, so the icon swap and 30 ms vibration
                        // happen once per entry, not on each move.
                        mTrashCan.setIcon(getContext().getResources().getDrawable(R.drawable.icon_trashcan_hover));
                        Vibrator vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(30L);
                        mTrashCan.setTag(d);
                    }
                }
                else
                {
                    // d not in trashcan
                    if (mTrashCan.getTag() != null) {
                        mTrashCan.setIcon(getContext().getResources().getDrawable(R.drawable.icon_trashcan_normal));
                        mTrashCan.setTag(null);
                    }
                }
                break;

            case EndDrag:
                BaseChild child = d;
                // Dropped on the trash can: the widget's enabled preference is written false in
                // the default preferences; otherwise the absolute pattern records the new
                // position.
                if (mTrashCan.getTag() == d) {
                    AbstractWidget widget =  ((AbstractWidget)child);
                    WidgetPersistenceData data = widget.getPersistance();
                    final SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(mContext);
                    prefs2.edit()
                        .putBoolean(data.getEnabledPersistanceKey(), false)
                        .apply();

                    mTrashCan.setTag(null);
                }
                else
                {
                    ((AbsolutePositionPattern)mWidgetPattern).onWidgetMove(mDraggedWidget);
                }

                mDrawController.setInteractive(true);
                mDraggedWidget.setOpacity(255);
                mDraggedWidget = null;
                mTrashCan.setIcon(null);
                break;
        }
        // Stored after every event so the next Drag step measures from here.
        mLastTouchX = x;
        mLastTouchY = y;
    }

    public MusicPlayerWidget displayPlayerWidget(MusicPlayerWidget musicWidget) {
        // Passing the current widget again does nothing; a new one is matched to the current
        // opacity and relaid out, may schedule the impression report, and notifies the listener.
        if(musicWidget != mMediaPlayerWidget) {
            mMediaPlayerWidget = musicWidget;
            mMediaPlayerWidget.setOpacity(mCurrentOpacity);
            requestRelayout();

            if (mCurrentOpacity >= 255) {
                onNpwmVisible();
            }

            if (mMusicWidgetListener != null) {
                mMusicWidgetListener.onAttached();
            }
        }

        return mMediaPlayerWidget;
    }

    private void onNpwmVisible() {
        if (!mNpwmImpressionReported) {
            // The delay restarts on every visible signal, so the report runs 300 ms after the
            // latest one.
            mUIHandler.removeMessages(MSG_REPORT_NPWM_IMPRESSION);
            mUIHandler.sendEmptyMessageDelayed(MSG_REPORT_NPWM_IMPRESSION, 300);
        }
    }

    private void reportNpwmImpression() {
        // Reports only while a player widget is attached, not yet reported and the screen is on;
        // otherwise the flag stays false and a later visible signal tries again.
        if (mMediaPlayerWidget == null || mNpwmImpressionReported) {
            return;
        }

        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;
        if(Build.VERSION.SDK_INT >= 21) {
            isScreenOn = powerManager.isInteractive();
        }
        else {
            isScreenOn = powerManager.isScreenOn();
        }

        if (isScreenOn) {
            GA.getInstance(mContext).reportMusicWidget();
            mNpwmImpressionReported = true;
        }
    }

    public void removePlayerWidget() {
        // Clearing the flag lets the next attached player widget be reported again.
        mMediaPlayerWidget = null;
        mDrawController.requestRedraw();
        if (mMusicWidgetListener != null) {
            mMusicWidgetListener.onRemoved();
        }
        mNpwmImpressionReported = false;
    }

    public void setMusicWidgetListener(IMusicWidgetListener listener) {
        this.mMusicWidgetListener = listener;
    }

}

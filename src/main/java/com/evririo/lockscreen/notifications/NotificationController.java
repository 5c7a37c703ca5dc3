/*
 * Keeps an in-memory list of lockscreen notifications built from NotificationRepository, picks one
 * when a trigger fires and hands it to the host slider child once its content has loaded. The
 * repository observer calls loadNotifications. On the first load its background step restores the
 * persisted state of the last shown notification; on later loads it saves changed counters. It
 * then swaps the list on the main thread and tries to reactivate the restored notification.
 * onTriggerOccurs and onConnectionChanged gate on a chain of global checks, select candidates
 * whose display status is OK, order them into a Session and load its head; the load callbacks
 * either show it or move on to the next entry. The list, session and networkRetryTime are shared
 * across threads behind listLock, this object's monitor and a class-wide monitor around the state
 * file, and setHost must run before any method that reads host.
 */
package com.evririo.lockscreen.notifications;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;
import android.util.Pair;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.notifications.counters.EventCounter;
import com.evririo.lockscreen.notifications.ui.TemplateBuilder;
import com.evririo.lockscreen.receivers.ConnectListener;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.DrawController;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.evririo.lockscreen.ui.sliderPlugin.SliderPanel;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.assertions.Assertions;
import com.evririo.lockscreen.utils.Performance.Trace;
import com.evririo.lockscreen.utils.suspendMonetization.MonetizationAsset;
import com.evririo.lockscreen.widgets.WidgetManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Registers itself as a connection listener in the constructor; destroy is the only place that
 * unregisters it.
 */
public class NotificationController implements ConnectListener {
    private static final String TAG = NotificationController.class.getSimpleName();
    private static final String NOTIFICATION_STATE_SAVING_FILE_NAME = "notifications_saved_state_bundle";
    private static final String ACTIVE_NOTIFICATION_NAME_KEY = "active_notification_name_key";

    /**
     * Slider child that shows the current notification; it is dereferenced without null checks in
     * triggers, loads, saves and removals, so setHost must be called first.
     */
    private NotificationSliderChild host;
    private Context mContext;

    private DrawController drawController;

    private DataSetObserver mObserver;

    /**
     * One list instance for the controller's lifetime: setNotifications clears and refills it
     * rather than replacing it, so every reference handed out by getNotifications stays live.
     */
    private final List<AbstractNotification> notifications = new ArrayList<>();
    //remember if we already processed database load event
    private boolean loaded = false;
    /**
     * Guards the expiry pass, the swap in setNotifications and the copy taken by
     * saveNotifications; the swap also holds this object's monitor.
     */
    private final Lock listLock = new ReentrantLock();
    /**
     * Ordered queue of candidates for the current selection; a non-empty session counts as a
     * pending notification, and it is reset to an empty Session once a notification loads or a
     * selection is aborted.
     */
    private Session session = new Session();
    /**
     * Uptime in milliseconds of a trigger that failed with NO_CONNECTION; zero means no retry is
     * armed. Example: with a 5 minute retry interval and a failure at uptime 1,000,000, a
     * connection change at 1,200,000 is within the 300,000 ms window and retries.
     */
    private long networkRetryTime = 0;
    /**
     * Atomic because the widget callbacks set it while onNotificationLoaded reads it.
     */
    private final AtomicBoolean musicWidgetAttached = new AtomicBoolean(false);
    
    private final GA.SdkNotificationListener reporter;
    private final NotificationLimiter settings;
    private final GA analytics;
    private final NotificationRepository dataSource;
    private final ConnectionStateListener connectionListener;
    private WidgetManager.IMusicWidgetListener mMusicWidgetListener;

    /**
     * @param context The context
     * @param drawController
     */
    public NotificationController(Context context, final DrawController drawController) {
        // Wires the default limiter and the shared analytics, repository and connection singletons
        // into the injectable constructor below.
        this(context,
                drawController,
                new NotificationLimiter(context),
                GA.getInstance(context).getSdkListener(),
                GA.getInstance(context),
                NotificationRepository.getInstance(context),
                ConnectionStateListener.getInstance());
    }

    /**
     * Package-private so collaborators can be supplied directly, for example in tests.
     */
    NotificationController(@NonNull Context context,
                                @NonNull DrawController drawController,
                                @NonNull NotificationLimiter settings,
                                GA.SdkNotificationListener reporter,
                                GA analytics,
                                NotificationRepository dataSource,
                                ConnectionStateListener connectionListener) {
        mContext = context;
        this.drawController = drawController;
        this.analytics = analytics;
        this.reporter = reporter;
        // Every dataset change from the repository triggers a full reload of the list.
        mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                loadNotifications();
            }
        };

        this.dataSource = dataSource;
        // Only a WeakReference reaches the repository, so the mObserver field is what keeps the
        // observer reachable for as long as this controller lives.
        this.dataSource.registerObserver(new WeakReference<>(mObserver));
        this.settings = settings;
        this.connectionListener = connectionListener;
        this.connectionListener.addConnectListener(this);
        mMusicWidgetListener = new MusicWidgetListener();
    }

    protected NotificationLimiter getSettings() {
        return settings;
    }

    /**
     * Loads notifications from the database to memory
     * If not loaded before, restores saved notification state from a file and reactivates that
     * If loaded, saves changed notifications and the active notification's state
     */
    public void loadNotifications() {
        // doInBackground runs on the executor, while onPostExecute runs on the main thread as
        // AsyncTask defines, so the list swap and reactivation happen on the UI thread.
        final AsyncTask<Void, Void, List<NotificationDAO>> asyncTask = new AsyncTask<Void, Void, List<NotificationDAO>>() {

            @Override
            protected List<NotificationDAO> doInBackground(Void... params) {
                // The first load reads the saved-state file into mState; every later load writes
                // changed counters and the shown notification's state before the new rows are
                // read.
                if (!loaded) {
                    restoreSavedState();
                } else {
                    saveNotifications();
                }

                return dataSource.getEnabledNotifications();
            }

            @Override
            protected void onPostExecute(List<NotificationDAO> result) {
                setNotifications(result);

                // loaded must be true before reactivateActiveNotification, because that method
                // returns early while loaded is false.
                loaded = true;
                //should be called on already loaded items
                reactivateActiveNotification();
            }
        };
        ExecutorsController.INSTANCE.executeTask(asyncTask);
    }

    /**
     * Builds the replacement list outside the lock, then checks whether the shown notification's
     * name appears among the new rows. Example: shown "A" and new rows [B, C] leave
     * needToKeepCurrentNotice false, so A is removed after the swap. With nothing shown the flag
     * starts true, and an empty result with a notification shown removes it.
     */
    private void setNotifications(List<NotificationDAO> list) {
        List<AbstractNotification> old = getNotifications();
        List<AbstractNotification> replica = new ArrayList<>();
        ExpirableNotification current = host.getNotification();
        boolean needToKeepCurrentNotice = current == null;
        for (NotificationDAO dao : list) {
            if (!needToKeepCurrentNotice) {
                needToKeepCurrentNotice = dao.name.equals(current.getName());
            }
            replica.add(AbstractNotification.create(mContext, dao, this, reporter));
        }
        Logger.debugFormat(TAG, "setNotifications: oldNotifications=%s newNotifications=%s currentNotificationWillRemain=%b",
                old, replica, needToKeepCurrentNotice);
        // The swap holds both this monitor, shared with onTriggerOccurs and onConnectionChanged,
        // and listLock, shared with the expiry pass and the save snapshot.
        synchronized (this) {
            listLock.lock();
            try {
                // Clearing and refilling the existing instance keeps the list reference held by
                // other callers valid.
                old.clear();
                old.addAll(replica);
            } finally {
                listLock.unlock();
            }
        }
        if (!needToKeepCurrentNotice) {
            removeNotice(current);
        }
    }

    /**
     * Remove Expires Notification from Visible  collection
     */
    public void removeExpiredNotifications() {
        final Trace trace = Trace.getNull();
        // tryLock returns at once if another thread holds listLock, so the expiry pass is skipped
        // rather than waiting behind a swap or snapshot.
        if (!listLock.tryLock()) {
            return;
        }
        try {
            final ExpirableNotification currentNotice = host.getNotification();
            // The shown notice is judged by its own isExpired, while the list entries below are
            // judged by created plus duration. Example: created 1000 and duration 500 is dropped
            // once the clock passes 1500.
            if (currentNotice != null && currentNotice.isExpired()) {
                Logger.d(TAG, "removeExpiredNotices - removing: notice=" + currentNotice);
                removeNotice(currentNotice);
            }

            final List<AbstractNotification> notices = getNotifications();
            //remove from the end so that the remaining indices stay valid
            for (int i = notices.size() -1; i >=0; i--) {
                NotificationDAO notice = notices.get(i).getDao();
                if (System.currentTimeMillis() > notice.created + notice.duration) {
                    notices.remove(i);
                    Logger.d(TAG, "Notice expired! " + (System.currentTimeMillis() - (notice.created + notice.duration))
                            + " milliseconds ago!");
                }
            }
        } finally {
            listLock.unlock();
            trace.done();
        }
    }

    /**
     * Synchronized with the block in onConnectionChanged, so a screen trigger and a network retry
     * never run a selection at the same time.
     */
    @WorkerThread
    public synchronized void onTriggerOccurs(NotificationDAO.Trigger trigger, boolean network) {
        // Network-driven triggers are ignored entirely while caching is disabled.
        if (network && !settings.isCachingEnabled()) {
            return;
        }
        final Trace trace = Trace.getNull();
        Assertions.noOp();
        try {
            // Any trigger that gets this far disarms a pending network retry before the checks run
            // again.
            networkRetryTime = 0;
            host.getSliderPanel().clearRingUpPending();
            // The expiry pass runs for network triggers with caching on, or for any trigger with
            // caching off; a non-network trigger with caching on skips it.
            if (network || !settings.isCachingEnabled()) {
                removeExpiredOnUiThread();
            }
            String result = getGlobalResult();
            Logger.d(TAG, "onTriggerOccurs - globalResult: res=" + result);
            // A non-OK result stops selection. Only non-network triggers are reported, and only
            // NO_CONNECTION with a positive retry interval arms networkRetryTime for
            // onConnectionChanged.
            if (!Result.OK.equals(result)) {
                if (!network) {
                    reportGlobalResult(result, "Screen Turned ON", "");
                }
                if (Result.NO_CONNECTION.equals(result) && settings.getRetryIntervalMinutes() > 0) {
                    networkRetryTime = SystemClock.uptimeMillis();
                }
                return;
            }
            // The network flag goes into makeSelection's third argument, which decides both the
            // cachingEnable abort and whether stats are reported.
            makeSelection(trigger, false, network /* retry*/);
        } finally {
            trace.done();
        }
    }

    /**
     * Runs the expiry pass inline on the main thread. From a worker it posts the task and waits up
     * to one second on the task's own monitor; inside the Runnable, this is the Runnable, so
     * notifyAll wakes that wait. If post returns false, nothing runs and nothing waits.
     */
    private void removeExpiredOnUiThread() {
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                removeExpiredNotifications();
                synchronized (this) {
                    notifyAll();
                }
            }
        };

        if (AppUtils.isMainThread()) {
            task.run();
        } else if (ExecutorsController.INSTANCE.UI_THREAD.post(task)) {
            synchronized (task) {
                try {
                    task.wait(1000);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    //onTriggerOccurs() helper method
    private void makeSelection(NotificationDAO.Trigger trigger, boolean network, boolean screenIsOn) {
        // Candidates are those with status OK, and the counter tallies every status seen,
        // including OK.
        final Pair<List<AbstractNotification>, EventCounter> pair = selectNotifications(trigger);
        final List<AbstractNotification> candidates = pair.first;
        EventCounter eventCounter = pair.second;
        Logger.debugFormat(TAG, "onTriggerOccurs - selection: stats=%s setters=%s", eventCounter, candidates);
        // The session takes the prioritized order and the daily maximum from the limiter.
        session = new Session(prioritize(candidates), settings.getMaxPerDay(), screenIsOn);
        boolean haveNext = session.hasNext();

        // When the third argument is true and the session's first entry has cachingEnable false,
        // the whole selection is discarded with no report and no load.
        if(screenIsOn && haveNext && !session.nextPair().first.notificationDao.cachingEnable) {
            Logger.d(TAG, "makeSelection aborted on Screen OFF (cachingEnable = false), Setter = " + session.nextPair().first.getName());
            session = new Session();
        } else {
            // Stats are reported only when the third argument is false. onTriggerOccurs always
            // passes false as the second argument, so a retry report with its elapsed time since
            // networkRetryTime comes only from onConnectionChanged, and only when retry reporting
            // is enabled.
            if (!screenIsOn) {
                if (network) {
                    if (settings.isRetryReportEnabled()) {
                        long duration = SystemClock.uptimeMillis() - networkRetryTime;
                        reportStats(eventCounter, haveNext, "Network Retry", String.valueOf(duration));
                    }
                } else {
                    reportStats(eventCounter, haveNext, "Screen Turned ON", "");
                }
            }
            
            if (haveNext) {
                loadNextNotification();
            }
        }
    }

    /**
     * Reports the total count, the per-status counts as JSON, OK or EMPTY_SELECTION depending on
     * whether anything was selected, and the retry duration, which is empty for screen events.
     */
    private void reportStats(EventCounter eventCounter, boolean haveNext, @NonNull String eventName, @NonNull String timeToRetry) {
        GA.LockscreenEventBuilder builder = analytics.createLockscreenEventBuilder();
        builder.setEventName(eventName);
        builder.setFirstParam(eventCounter.getTotal());
        builder.setSecondParam(eventCounter.toJson());
        builder.setThirdParam(haveNext ? Result.OK : Result.EMPTY_SELECTION);
        builder.setFourthParam(timeToRetry);
        builder.report();
    }

    /**
     * Protected so subclasses can replace the ordering; draining the weighted random picker yields
     * every candidate in picked order.
     */
    @NonNull
    protected List<AbstractNotification> prioritize(@NonNull List<AbstractNotification> candidates) {
        return new WeightedRandomPicker<>(candidates).drain();
    }

    /**
     * The second parameter is filled only for DAILY_LIMIT, where it carries the configured maximum
     * per day.
     */
    private void reportGlobalResult(final String result, @NonNull final String eventName, @NonNull String timeToRetry) {
        GA.LockscreenEventBuilder builder = analytics.createLockscreenEventBuilder();
        builder.setEventName(eventName);
        builder.setFourthParam(timeToRetry);
        builder.setThirdParam(result);
        switch (result) {
            case Result.DAILY_LIMIT:
                builder.setSecondParam(settings.getMaxPerDay());
                break;
        }
        builder.report();

        // schedule a delayed flush of analytics events when there is no connection
        if (Result.NO_CONNECTION.equals(result)) {
            analytics.scheduleDelayedFlush();
        }
    }

    /**
     * Tells to start the setter with maximum Priority Order
     */
    private void loadNextNotification() {
        // Reached with an empty session only through a logic error, which is asserted and then
        // ignored.
        if (!session.hasNext()) {
            Assertions.assertTrue("should not be called when no session notifications left", false);
            return;
        }

        // The head stays in the session: makeSelection reads nextPair twice for the same entry,
        // and onNotificationLoadFailed calls session.remove before trying the next one.
        Pair<AbstractNotification, Session.PriorityInfo> next = session.nextPair();
        Logger.d(TAG, "mIsLoading = true");
        next.first.load(next.second);
    }

    /**
     * Selects the notifications whose display status for the trigger is OK
     *
     * @return return stats and notifications to process
     */
    private Pair<List<AbstractNotification>, EventCounter> selectNotifications(NotificationDAO.Trigger trigger) {
        // One Calendar instance judges every notification at the same moment.
        final Calendar now = Calendar.getInstance();
        List<AbstractNotification> candidates = new ArrayList<>();
        EventCounter eventCounter = new EventCounter();

        // Iterates the live list without listLock; the synchronized callers share this monitor
        // with the swap in setNotifications.
        List<AbstractNotification> all = getNotifications();

        for (AbstractNotification n: all) {
            String uid = n.getDisplayStatus(trigger, now);
            eventCounter.increment(uid);
            if (Result.OK.equals(uid)) {
                candidates.add(n);
            }
        }

        return Pair.create(candidates, eventCounter);
    }

    private String getGlobalResult() {
        // The first failing check wins, so order matters. Example: an empty list yields NO_DATA
        // even when offline, and a non-empty list with nothing pending and no network yields
        // NO_CONNECTION before the daily limit is ever checked.
        return getNotifications().isEmpty() ? Result.NO_DATA :
                hasPendingNotification() ? Result.SHOWN :
                !isNotificationAllowed() ? Result.NO_SHOW_PERMISSION :
                !connectionListener.isNetworkAllowed() ? Result.NO_CONNECTION :
                settings.isDailyLimitReached() ? Result.DAILY_LIMIT :
                settings.isWithinInterval() ? Result.WITHIN_INTERVAL :
                Result.OK;
    }

    private boolean isNotificationAllowed() {
        return Application.getInstance().getSuspendMonetization().isMonetizationEnabled(MonetizationAsset.NOTIFICATION);
    }

    public boolean hasPendingNotification() {
        // True while a notification is shown, while session entries remain, which covers a load in
        // progress, or while the draw controller is busy.
        return host.getNotification() != null || hasSessionNotifications() || drawController.isBusy();
    }

    public void setHost(NotificationSliderChild host) {
        this.host = host;
    }

    protected boolean isChildShown(AbstractNotification noticeSetter) {
        // True only if the panel has a child for the notification's target starter and that child
        // can be dragged.
        SliderPanel panel = host.getSliderPanel();
        SliderChild viewer = panel.findChildByPluginId(noticeSetter.getTargetStarter());
        return viewer != null && panel.canDragChild(viewer);
    }
    
    /**
     * callback for setter (notification type) that its resources were downloaded/loaded.
     * This means we should initiate its creation/rendering logic
     * This is called to activate('rise') the notification
     */
    public void onNotificationLoaded(@NonNull AbstractNotification notification) {
        Logger.d(TAG, "onNotificationLoaded: notification = [" + notification + "]");
        // The session is cleared whether or not the notification ends up shown.
        session = new Session();
        Logger.d(TAG, "mIsLoading = false");
        // The notification is dropped silently when the draw controller is busy, or when it uses
        // TEMPLATE_H while the music widget is attached.
        if (!drawController.isBusy()) {
            if (!isMusicWidgetAttached() || notification.getTemplate() != TemplateBuilder.Template.TEMPLATE_H) {
                host.setNotification(notification);
            }
        }
    }
    
    /**
     * called when setter content load failed
     */
    public void onNotificationLoadFailed(@NonNull AbstractNotification notification, @NonNull Exception e, @NonNull Session.PriorityInfo priorityInfo) {
        Logger.d(TAG, "onNotificationLoadFailed: notice = [" + notification + "], exception = [" + e + "], priorityInfo = ["
                + priorityInfo + "]");
        // A null priorityInfo is reported with the prefix "null_".
        String priority = priorityInfo == null ? "null_" : priorityInfo.getPriorityForReport();
        String serviceId = notification.getDao().targetStarter;
        reporter.onRetrievalError(notification.getName(), serviceId, priority + "failed to load", notification.getTemplateDescription(), e);
        analytics.scheduleDelayedFlush();
        // Drops the failed head and tries the next candidate; once the session is empty, nothing
        // more loads until the next trigger.
        session.remove();
        if (session.hasNext()) {
            loadNextNotification();
        } else {
            Logger.d(TAG, "mIsLoading = false");
        }
    }

    /**
     * Remove specified notice
     *
     * @param notice to remove
     */
    public void removeNotice(final ExpirableNotification notice) {
        // Delegates with selected set to false.
        removeNotice(notice, false);
    }

    /**
     * Removes the specified notification from the lockscreen UI if it is the one currently shown
     * and deletes its saved state
     *
     * @param notice notification to process
     * @param selected true if notice should be removed due to selection 
     */
    public void removeNotice(final ExpirableNotification notice, boolean selected) {
        // Compares by reference, so the call does nothing unless this exact object is the one the
        // host shows.
        if (host.getNotification() == notice) {
            host.clearNotification();
            notice.setSelected(selected);
            //separated asynch task for delete state
            ExecutorsController.INSTANCE.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (NotificationController.class) {
                        mContext.deleteFile(NOTIFICATION_STATE_SAVING_FILE_NAME);
                    }
                }
            });
        }
    }

    /**
     * saves the changed notifications into database and the state of the active notification.
     * 
     * note: safe to invoke in UI thread 
     */
    public void saveNotifications() {
        final List<NotificationDAO> active = new ArrayList<>();
        // Walks a copy of the list taken under listLock; reading each DAO's flag under its own
        // lock matches the writes in onNotificationRetrieved.
        final List<AbstractNotification> snapshot;
        listLock.lock();
        try {
            snapshot = new ArrayList<>(getNotifications());
        } finally {
            listLock.unlock();
        }
        for (AbstractNotification setter: snapshot) { 
            NotificationDAO dao = setter.getDao();
            synchronized (dao) {
                if (dao.isChanged) {
                    active.add(dao);
                }
            }
        }

        // Changed rows are written off the UI thread; nothing is written when no DAO is flagged.
        if (active.size() > 0) {
            ExecutorsController.INSTANCE.runOnNonUiThread(new Runnable() {
                @Override
                public void run() {
                    dataSource.updateCounters(active, false);
                }
            });
        }
        
        // Captures the shown notification now, so a later change on the host does not affect what
        // gets saved.
        final ExpirableNotification current = host.getNotification();
        if (current != null) {
            ExecutorsController.INSTANCE.runOnNonUiThread(new Runnable() {
                @Override
                public void run() {
                    saveActiveNotification(current);
                }
            });
        }
    }

    /**
     * Writes a Bundle holding the notification's name and its own saved state, marshalled through
     * a Parcel into the private state file, which replaces any earlier contents. I/O errors are
     * only logged.
     */
    private void saveActiveNotification(final ExpirableNotification notification) {
        synchronized (NotificationController.class) {
            final Bundle saveState = new Bundle();
            Logger.d(TAG, "saveActiveNotification: notification=" + notification);
            saveState.putString(ACTIVE_NOTIFICATION_NAME_KEY, notification.getName());
            notification.saveState(saveState);

            FileOutputStream fos = null;
            try {
                // NOTE: 0 or MODE_PRIVATE is expected mode here
                //noinspection ResourceType
                fos = mContext.openFileOutput(NOTIFICATION_STATE_SAVING_FILE_NAME, 0);
                final Parcel data = Parcel.obtain();
                saveState.writeToParcel(data, 0);
                fos.write(data.marshall());
                fos.flush();
            } catch (FileNotFoundException e1) {
                Logger.d(TAG, e1.getMessage());
            } catch (IOException e) {
                Logger.d(TAG, e.getMessage());
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reads the whole file into a buffer sized from the channel, unmarshals it into a Parcel and
     * reads it back as a Bundle into mState. It then deletes the file so the state is restored at
     * most once. A missing file is logged and leaves mState unchanged.
     */
    private void restoreSavedState() {
        synchronized (NotificationController.class) {
            FileInputStream fis = null;
            final Parcel parcel = Parcel.obtain();
            try {
                fis = mContext.openFileInput(NOTIFICATION_STATE_SAVING_FILE_NAME);
                final byte bytes[] = new byte[(int) fis.getChannel().size()];
                fis.read(bytes, 0, bytes.length);
                parcel.unmarshall(bytes, 0, bytes.length);
                parcel.setDataPosition(0);
                mState = parcel.readBundle();
                mContext.deleteFile(NOTIFICATION_STATE_SAVING_FILE_NAME);
            } catch (FileNotFoundException e) {
                Logger.d(TAG, e.getMessage());
            } catch (IOException e) {
                Logger.d(TAG, e.getMessage());
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                parcel.recycle();
            }
        }
    }

    /**
     * Filled on a background thread by restoreSavedState, then consumed and cleared on the main
     * thread by reactivateActiveNotification.
     */
    private Bundle mState;

    private void reactivateActiveNotification() {
        if ((mState == null) || (!loaded)) {
            return;
        }

        // check if state was not compromised for any reason
        boolean isStateConsistent = false;
        try {
            // Accessing the Bundle for the first time unparcels it, so any exception there is
            // treated as an inconsistent state and the restore is skipped.
            isStateConsistent = mState.containsKey(ACTIVE_NOTIFICATION_NAME_KEY);
        } catch (Exception ex) {
            Logger.d(TAG, "reactivateActiveNotification() - ", ex);
        }

        if(!isStateConsistent) {
            return;
        }

        //now let's process the bundle and make sure we do it the only one time
        final Bundle state = mState;
        // Cleared before matching, so the state is applied at most once even when no notification
        // matches.
        mState = null;

        final String name = state.getString(ACTIVE_NOTIFICATION_NAME_KEY);

        if (name == null) {
            return;
        }
        // Only the first notification with the saved name is considered; if it is expired or
        // disabled, the search stops without reactivating anything.
        for(AbstractNotification notification : getNotifications()) {
            if (!name.equals(notification.getName())) {
                continue;
            }

            //a notification was expired
            if (notification.isExpired()) {
                break;
            }

            //notification is not enabled, abort processing
            if (!notification.isNotificationEnabled()) {
                break;
            }

            Logger.d(TAG, "reactivateActiveNotification() - reactivating notification " + name);
            if (notification.restoreState(state)) {
                //just in case let's double check that our session is empty
                Assertions.assertTrue("should not overwrite non-empty session", !session.hasNext());
                // A single-entry session makes hasPendingNotification true, which blocks new
                // selections through the SHOWN result until a load callback clears the session.
                session = new Session(Collections.singletonList(notification), settings.getMaxPerDay(), false);
                notification.expire();
            }

            break;
        }
    }

    private boolean hasSessionNotifications() {
        return session.hasNext();
    }

    public void onNotificationRetrieved(@NonNull AbstractNotification mNotice) {
        Logger.d(TAG, "onNotificationRetrieved :notification = [" + mNotice + "]");
        NotificationDAO dao = mNotice.getDao();
        // Same DAO monitor that saveNotifications reads under. The counter goes up by one (3
        // becomes 4), impressions reset to 0, and isChanged queues the row for the next save.
        synchronized (dao) {
            dao.timestamp = System.currentTimeMillis();
            dao.counter++;
            dao.impressions = 0;
            dao.isChanged = true;
        }
    }

    public void onStart() {
        settings.incrementDailyCount();
    }

    public void onStop() {
        settings.markIntervalStart();
    }

    /**
     * Return the current notifications
     * List should not be made available to clients
     *
     * @return the notifications list itself
     */
    protected List<AbstractNotification> getNotifications() {
        // Hands out the live list, not a copy; only the swap, the expiry pass and the save
        // snapshot take listLock around it.
        return notifications;
    }

    @Override
    public void onConnectionChanged(Context context) {
        //let's process it on bg thread
        ExecutorsController.INSTANCE.runOnNonUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (NotificationController.this) {
                    // Returns unless a NO_CONNECTION failure armed networkRetryTime within the
                    // retry interval; when it is zero, the elapsed value is the whole uptime,
                    // which almost always exceeds the window.
                    if (SystemClock.uptimeMillis() - networkRetryTime > settings.getRetryIntervalMinutes() * 60000L) {
                        return;
                    }
                    String result = getGlobalResult();
                    Logger.d(TAG, "onTriggerOccurs - globalResult: res=" + result);
                    // Despite its name, screenIsOn only records whether every global check passed.
                    boolean screenIsOn = Result.OK.equals(result);
                    if (screenIsOn) {
                        // The third argument is true when LockerActivity is not showing, so in
                        // that case a head with cachingEnable false aborts the selection.
                        makeSelection(NotificationDAO.Trigger.ScreenON, true /* network */, !LockerActivity.isShowing() /*screen ON*/);
                    } else {
                        if (settings.isRetryReportEnabled()) {
                            long duration = SystemClock.uptimeMillis() - networkRetryTime;
                            reportGlobalResult(result, "Network Retry", String.valueOf(duration));
                        }
                    }
                    // Reset after every attempt, so each armed failure gets at most one retry.
                    networkRetryTime = 0;
                }
            }
        });
    }

    public void destroy() {
        connectionListener.removeConnectListener(this);
    }

    public WidgetManager.IMusicWidgetListener getMusicWidgetListener() {
        return mMusicWidgetListener;
    }

    private class MusicWidgetListener implements WidgetManager.IMusicWidgetListener {
        @Override
        public void onAttached() {
            musicWidgetAttached.set(true);
            AbstractNotification notification = (AbstractNotification) host.getNotification();
            if (notification != null && notification.getTemplate() == TemplateBuilder.Template.TEMPLATE_H) {
                removeNotice(notification, true);
            }
        }

        @Override
        public void onRemoved() {
            musicWidgetAttached.set(false);
        }
    }

    @VisibleForTesting
    public boolean isMusicWidgetAttached() {
        return musicWidgetAttached.get();
    }

    /**
     * Short status codes used both in comparisons and as report parameters; EMPTY_SELECTION is
     * only sent as a stats parameter.
     */
    private static class Result {
        static final String WITHIN_INTERVAL = "MI";
        static final String DAILY_LIMIT = "DL";
        static final String NO_CONNECTION = "NW";
        static final String OK = "OK";
        static final String SHOWN = "SS";
        static final String NO_DATA = "ZR";
        static final String NO_SHOW_PERMISSION = "NS";
        static final String EMPTY_SELECTION = "empty selection";
    }
}

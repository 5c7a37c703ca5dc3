/*
 * Keeps a comma-terminated list of user action strings in a private SharedPreferences file,
 * trimmed to 1000 entries on each recordEvent, with the entry count in storedCount. Every
 * preference write runs as a task on SERIAL_EXECUTOR: the constructor's task migrates legacy
 * events and counts them, recordEvent appends, and setLastSyncResult ends a sync. While the
 * flushing flag is set, new events go to an in-memory pending buffer; setLastSyncResult writes
 * that buffer after or in place of the stored list and clears the flag. getInstance returns null
 * until init runs.
 */
package com.evririo.lockscreen.statistics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.customization.CustomizationManager;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.Performance.Trace;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class UserActionsReporter {
    private static final String TAG = UserActionsReporter.class.getSimpleName();

    // One statically allocated singleton
    @SuppressLint("StaticFieldLeak")
    private static UserActionsReporter instance = null;
    private Context mContext;
    /**
     * Apart from its creation, used only inside SERIAL_EXECUTOR tasks: recordEvent appends to it
     * while flushing and setLastSyncResult empties it.
     */
    private StringBuilder pendingEvents = null;
    private AtomicBoolean flushing = null;
    private AtomicInteger storedCount = null;
    private AtomicInteger pendingCount = null;
    private final SharedPreferences prefs;
    private boolean userActivityAllowed;

    private UserActionsReporter(Context context) {
        mContext = context;
        prefs = context.getSharedPreferences(context.getPackageName() + "_user-actions",
                                             Context.MODE_PRIVATE);
        // Boolean.valueOf is true only for the text "true" in any case, so a missing or malformed
        // setting means false; it is read once, and a later init does not refresh it.
        userActivityAllowed = Boolean.valueOf(
                CustomizationManager.getInstance(context)
                        .getString("is_user_acitivty_report_allowed",
                           context.getString(R.string.config_customization_user_actions_is_allowed)));
        pendingEvents = new StringBuilder();
        flushing = new AtomicBoolean(false);
        storedCount = new AtomicInteger(0);
        pendingCount = new AtomicInteger(0);
        ExecutorsController.INSTANCE.SERIAL_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                migrateLegacyEvents();
                // The string "empty" marks an absent list. Because each entry ends with a comma
                // and split drops trailing empty strings, "a,b," counts as 2.
                String existingEvents = prefs.getString("customization_statistics_events", "empty");
                if (!existingEvents.equals("empty")) {
                    storedCount.getAndAdd(existingEvents.split(",").length);
                }
            }

            // Moves events kept in the default preferences into this reporter's own preferences
            private void migrateLegacyEvents() {
                Trace timer = Trace.getNull();
                SharedPreferences oldPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                String oldEvents = oldPrefs.getString("customization_statistics_events", "empty");
                if (!oldEvents.equals("empty")) {
                    try {
                        // The legacy list overwrites any list already in this file, and the
                        // finally block clears flushing even when saving throws, so recordEvent
                        // does not keep buffering.
                        setFlushing(true);
                        saveEvents(oldEvents);
                        oldPrefs.edit().remove("customization_statistics_events").apply();
                        Logger.debugFormat(
                                TAG,
                                "migrate ended: eventList.size=%s execTime[ms]=%s",
                                oldEvents.length(),
                                timer.getDuration());
                    } finally {
                        setFlushing(false);
                    }
                }

                timer.done();
            }
        });
    }

    public static UserActionsReporter getInstance() {
        return instance;
    }

    /**
     * Synchronized so concurrent first calls build one instance; later calls only swap the
     * context.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new UserActionsReporter(context);
        } else {
            instance.setContext(context);
        }
    }

    private void setContext(Context context) {
        mContext = context;
    }

    /**
     * When true, recordEvent buffers into pendingEvents instead of the stored list;
     * setLastSyncResult sets it back to false.
     */
    public void setFlushing(boolean isFlushing) {
        flushing.set(isFlushing);
    }

    public void recordEvent(String event) {
        ExecutorsController.INSTANCE.SERIAL_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                if (!flushing.get()) {
                    String events =
                            prefs.getString("customization_statistics_events", "empty");
                    StringBuilder sb = new StringBuilder();
                    if (!events.equals("empty")) {
                        sb.append(events);
                    }
                    sb.append(event).append(",");
                    storedCount.incrementAndGet();
                    // Keep at most 1000 stored events, dropping the oldest ones
                    while (storedCount.get() > 1000) {
                        // Each pass deletes up to and including the first comma, e.g. at count
                        // 1001 "a,b,..." loses "a," and the count falls to 1000; a count pushed
                        // higher by setLastSyncResult is trimmed over several passes.
                        int ind = sb.indexOf(",");
                        if (ind != -1) {
                            sb.delete(0, ind + 1);
                            storedCount.decrementAndGet();
                            Logger.debugFormat(TAG, "Counter: %s , Index: %s",
                                    storedCount, ind);
                        } else {
                            break;
                        }
                    }
                    saveEvents(sb.toString());
                } else {
                    pendingEvents.append(event).append(",");
                    pendingCount.incrementAndGet();
                }
            }
        });
    }

    private void saveEvents(@NonNull String events) {
        // apply writes to disk asynchronously but updates the in-memory value at once, so the next
        // getString sees it.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("customization_statistics_events", events);
        editor.apply();
    }

    public String getActions() {
        return loadEvents();
    }

    /**
     * Runs on the caller's thread, so recordEvent tasks still queued are not included. The
     * trailing comma is removed, e.g. "a,b," gives "a,b"; with nothing stored it returns "empty",
     * and an empty string left by a full flush is returned as is, which the length check allows.
     */
    private String loadEvents() {
        StringBuilder sb = new StringBuilder();
        String events = prefs.getString("customization_statistics_events", "empty");
        sb.append(events);
        if (sb.length() > 0) {
            if (!events.equals("empty")) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        Logger.debug(TAG, "getEventsFromShared, got these events: " + events);
        return sb.toString();
    }

    /**
     * With fullFlush true the stored list is replaced by the pending buffer, otherwise the buffer
     * is appended to it; e.g. 5 stored and 3 pending gives storedCount 3 or 8. The 1000 cap is not
     * applied here.
     */
    public void setLastSyncResult(final boolean fullFlush) {
        ExecutorsController.INSTANCE.SERIAL_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                StringBuilder eventList = new StringBuilder();
                if (!fullFlush) {
                    eventList.append(prefs.getString("customization_statistics_events", ""));
                }
                GA.getInstance(mContext).reportConnectionDate();
                eventList.append(pendingEvents.toString());
                prefs.edit().putString("customization_statistics_events", eventList.toString()).apply();
                pendingEvents.delete(0, pendingEvents.length());
                setFlushing(false);
                if (fullFlush) {
                    storedCount.set(pendingCount.getAndSet(0));
                } else {
                    storedCount.addAndGet(pendingCount.getAndSet(0));
                }
            }
        });
    }

    public boolean isUserActivityAllowed() {
        return userActivityAllowed;
    }
}

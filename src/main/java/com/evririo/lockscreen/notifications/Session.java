/*
 * Holds the notifications picked for one showing session, each paired with its priority info, and
 * hands them out in order. The constructor copies the list and builds one PriorityInfo per
 * notification, numbered from 1. The two lists are kept the same length and both shrink from the
 * front. next returns the head pair without advancing, so the caller must call remove to move on,
 * and hasNext reports whether any pair is left. PriorityInfo can be written to JSON and read back.
 */
package com.evririo.lockscreen.notifications;

import android.util.Log;
import android.util.Pair;

import com.evririo.lockscreen.utils.KeepClass;
import com.evririo.lockscreen.utils.assertions.Assertions;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Session implements Iterator<Pair<AbstractNotification, Session.PriorityInfo>> {
    private final List<AbstractNotification> notifications;
    private final List<PriorityInfo> priorityInfos;

    /**
     * Example: three notifications with a maximum of 2 yield infos with priorities 1, 2 and 3,
     * each with totalEligible 3 and maxNotifications 2; the maximum is recorded, not used to trim
     * the list.
     */
    public Session(List<AbstractNotification> notifications, int maxNotificationsForThisSession, boolean isScreenOff) {
        this.notifications = new ArrayList<>(notifications);
        int totalEligible = notifications.size();
        priorityInfos = new ArrayList<>(totalEligible);
        int priority = 0;
        while (priority < totalEligible) {
            priorityInfos.add(new PriorityInfo(priority + 1, totalEligible, maxNotificationsForThisSession, isScreenOff));
            priority++;
        }
        checkIdenticalState();
    }

    /**
     * An empty session, for which hasNext is false from the start.
     */
    public Session() {
        this(Collections.<AbstractNotification>emptyList(), 0, false);
    }

    private void checkIdenticalState() {
        Assertions.assertTrue("must have identical state", priorityInfos.size() == notifications.size());
    }

    @Override
    public boolean hasNext() {
        checkIdenticalState();
        return !priorityInfos.isEmpty();
    }

    @Override
    public Pair<AbstractNotification, PriorityInfo> next() {
        return nextPair();
    }

    /**
     * Always reads index 0, so calling it twice without remove returns the same pair; on an empty
     * session the list access throws IndexOutOfBoundsException.
     */
    public Pair<AbstractNotification, PriorityInfo> nextPair() {
        return Pair.create(notifications.get(0), priorityInfos.get(0));
    }

    @Override
    public void remove() {
        checkIdenticalState();
        // On an empty session, remove does nothing instead of throwing.
        if (notifications.size() > 0) {
            notifications.remove(0);
            priorityInfos.remove(0);
        }
    }

    public static class PriorityInfo implements KeepClass {
        private static final String TAG = PriorityInfo.class.getSimpleName();
        private static final Gson GSON = new Gson();

        /**
         * The 1-based position of the notification in the session.
         */
        public final int priority;
        /**
         * The total number of believed-eligible notifications.
         */
        public final int totalEligible;
        /**
         * The maximum number of Notifications allowed in the current Session.
         */
        public final int maxNotifications;
        /**
         * Stored as an int: the constructor maps true to 0 and false to 1, and demarshall maps 0
         * back to true, so the value survives a round trip.
         */
        public final int isScreenOff;

        public PriorityInfo(int priority, int totalEligible, int maxNotifications, boolean isScreenOff) {
            this.priority = priority;
            this.totalEligible = totalEligible;
            this.maxNotifications = maxNotifications;
            this.isScreenOff = isScreenOff ? 0 : 1;
        }

        /**
         * Example: priority 2 gives "D2_".
         */
        public String getPriorityForReport() {
            return "D" + priority + "_";
        }

        @Override
        public String toString() {
            return "priority=" + priority
                    + ", totalEligible=" + totalEligible
                    + ", maxNotifications=" + maxNotifications
                    + ", isScreenOff=" + isScreenOff;
        }

        /**
         * Gson writes the four instance fields; the static TAG and GSON are left out.
         */
        public String marshall() {
            return GSON.toJson(this);
        }

        /**
         * Logs and returns null for malformed JSON, a null result or a missing field; all four
         * keys are needed.
         */
        public static PriorityInfo demarshall(String json) {
            @SuppressWarnings("unchecked")
            Type type = new TypeToken<Map<String, Integer>>(){}.getType();
            Map<String, Integer> result;
            try {
                result = new Gson().fromJson(json, type);
            } catch (JsonParseException e1) {
                Log.i(TAG, "demarshall failed: json=" + json, e1);
                result = null;
            }
            if (result == null) {
                Log.i(TAG, "demarshall failed - no object: json=" + json);
                return null;
            }
            Integer priority = result.get("priority");
            Integer totalEligible = result.get("totalEligible");
            Integer maxNotifications = result.get("maxNotifications");
            Integer isScreenOff = result.get("isScreenOff");
            for (Integer field : Arrays.asList(priority, totalEligible, maxNotifications, isScreenOff)) {
                if (field == null) {
                    Log.i(TAG, "demarshall failed - empty field: json=" + json);
                    return null;
                }
            }
            return new PriorityInfo(priority, totalEligible, maxNotifications, isScreenOff == 0);
        }

        /**
         * Compares only priority, totalEligible and maxNotifications, so infos that differ just in
         * isScreenOff are equal; hashCode uses the same three fields.
         */
        @SuppressWarnings("RedundantIfStatement")
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PriorityInfo)) return false;
            PriorityInfo that = (PriorityInfo) o;
            if (priority != that.priority) return false;
            if (totalEligible != that.totalEligible) return false;
            if (maxNotifications != that.maxNotifications) return false;
            return true;
        }

        @Override
        public int hashCode() {
            return com.google.common.base.Objects.hashCode(priority, totalEligible, maxNotifications);
        }
    }
}

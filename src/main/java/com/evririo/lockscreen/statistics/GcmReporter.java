/*
 * Reports impression, click and dismissal of a CtGcmMessage through EventSink.reportEvent under
 * the category "GCMNotifications Action". The three public methods differ only in the action name
 * they pass to report, which puts the message type in val4, its URL in val5 and a Gson JSON object
 * of activation mode and message text in val7.
 */
package com.evririo.lockscreen.statistics;

import android.support.annotation.NonNull;

import com.evririo.lockscreen.ActivationMode;
import com.evririo.lockscreen.CtGcmMessage;
import com.evririo.lockscreen.utils.KeepClass;

public class GcmReporter {

    private final EventSink reporter;

    GcmReporter(@NonNull EventSink reporter) {
        this.reporter = reporter;
    }

    public void reportImpression(CtGcmMessage msg, ActivationMode activationMode) {
        report(msg, "Impression", activationMode);
    }

    public void reportClick(CtGcmMessage msg, ActivationMode activationMode) {
        report(msg, "Click", activationMode);
    }

    public void reportDismissed(CtGcmMessage msg, ActivationMode activationMode) {
        report(msg, "Dismissed", activationMode);
    }

    private void report(CtGcmMessage msg, String action, ActivationMode activationMode) {
        // packageName is always null here, and the flags are fixed: isFlurry true, isForBi and
        // addConnectionDate false.
        reporter.reportEvent(
                "GCMNotifications Action",
                action,
                null,
                msg.getType(),
                msg.getUrl(),
                new Report(activationMode, msg.getMessage()).toString(),
                true,
                false,
                false);
    }

    private static class Report implements KeepClass {
        private static final com.google.gson.Gson GSON = new com.google.gson.Gson();

        /**
         * Gson uses field names as JSON keys, so renaming activation_mode or notification_text
         * changes the reported payload; a default Gson leaves out null values.
         */
        private final ActivationMode activation_mode;
        private final String notification_text;

        public Report(ActivationMode activation_mode, String notification_text) {
            this.activation_mode = activation_mode;
            this.notification_text = notification_text;
        }

        @Override
        public String toString() {
            return GSON.toJson(this);
        }
    }
}

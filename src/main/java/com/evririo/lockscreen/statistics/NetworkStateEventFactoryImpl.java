/*
 * Builds one network diagnostics task at construction and submits that same Runnable to the queue
 * executor on each scheduleDiagnostics call. When it runs, the task snapshots the active network,
 * pings the address the supplier returns at that moment, and reports both as Gson JSON through
 * EventSink.reportEvent under "diagnose" and "nw_inf". The public constructor gathers the
 * connectivity manager, the shared executors and the ping address supplier from the running
 * application and hands them to the package-private one.
 */
package com.evririo.lockscreen.statistics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.utils.KeepClass;
import com.evririo.lockscreen.utils.transport.Ping;
import com.google.common.base.Supplier;

class NetworkStateEventFactoryImpl implements NetworkStateEventFactory {

    private static final com.google.gson.Gson GSON = new com.google.gson.Gson();
    private final Runnable diagnosticsTask;
    private final ExecutorsController executors;

    public NetworkStateEventFactoryImpl(EventSink eventSink, Context context) {
        this(
                eventSink,
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE),
                ExecutorsController.INSTANCE,
                Application.getInstance()
                        .getComponentProvider()
                        .integrationComponent
                        .addressForPing);
    }

    NetworkStateEventFactoryImpl(
            EventSink eventSink,
            ConnectivityManager connectivityManager,
            ExecutorsController executorsController,
            Supplier<String> addressForPing) {
        diagnosticsTask = new Runnable() {
            @Override
            public void run() {
                // The snapshot is taken when the task runs, not when it was scheduled; with no
                // active network getActiveNetworkInfo returns null and create falls back to an
                // empty report.
                final NetworkInfoReport networkInfoReport =
                        NetworkInfoReport.create(connectivityManager.getActiveNetworkInfo());
                final Ping ping = Ping.ping(addressForPing.get());
                // Network JSON goes in the packageName slot and ping JSON in val4; val5 and val7
                // are empty strings.
                eventSink.reportEvent(
                        "diagnose",
                        "nw_inf",
                        toJson(networkInfoReport),
                        toJson(ping),
                        "",
                        "",
                        true,
                        false,
                        false);
            }
        };
        this.executors = executorsController;
    }

    private String toJson(Object object) {
        return GSON.toJson(object);
    }

    @Override
    public void scheduleDiagnostics() {
        executors.QUEUE_EXECUTOR.execute(diagnosticsTask);
    }

    private static class NetworkInfoReport implements KeepClass {

        private final String type;
        private final String subtype;
        private final boolean roaming;
        private final NetworkInfo.DetailedState state;

        public static NetworkInfoReport create(@Nullable NetworkInfo networkInfo) {
            // A null network gives null type, subtype and state and roaming false; since a default
            // Gson skips null fields, that report serializes as {"roaming":false}.
            return networkInfo != null ? new NetworkInfoReport(
                    networkInfo.getTypeName(),
                            networkInfo.getSubtypeName(),
                            networkInfo.isRoaming(),
                            networkInfo.getDetailedState()) : new NetworkInfoReport(null, null, false, null);
        }

        private NetworkInfoReport(
                String type, String subtype, boolean roaming, NetworkInfo.DetailedState state) {
            this.type = type;
            this.subtype = subtype;
            this.roaming = roaming;
            this.state = state;
        }
    }
}

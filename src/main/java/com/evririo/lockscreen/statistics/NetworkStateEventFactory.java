/*
 * Schedules network diagnostics; NO_OP is a shared implementation that schedules nothing.
 */
package com.evririo.lockscreen.statistics;

interface NetworkStateEventFactory {

    void scheduleDiagnostics();

    NetworkStateEventFactory NO_OP = new NetworkStateEventFactory() {

        @Override
        public void scheduleDiagnostics() {
        }
    };
}

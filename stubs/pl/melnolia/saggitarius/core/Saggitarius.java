// Stand-in for the Saggitarius ad SDK (not served). No ad server stands behind it: every load ends by
// telling the handler that no advert came (no fill).
package pl.melnolia.saggitarius.core;

import android.content.Context;

import pl.melnolia.saggitarius.handler.SaggitariusHandlerAutomatic;

public final class Saggitarius {
    private static final Saggitarius INSTANCE = new Saggitarius();

    private boolean advertDebugEnabled;
    private boolean logsEnabled;

    public static Saggitarius getInstance() {
        return INSTANCE;
    }

    public void setAdvertDebugEnbaled(boolean enabled) {
        advertDebugEnabled = enabled;
    }

    public void setIsLogsEnabled(boolean enabled) {
        logsEnabled = enabled;
    }

    public PreparedAdvert prepareAdvert(Context context, SaggitariusConfig config, SaggitariusHandlerAutomatic handler) {
        return new PreparedAdvert(config, handler);
    }

    /** An ad request made ready by prepareAdvert. */
    public static final class PreparedAdvert {
        private final SaggitariusConfig config;
        private final SaggitariusHandlerAutomatic handler;

        PreparedAdvert(SaggitariusConfig config, SaggitariusHandlerAutomatic handler) {
            this.config = config;
            this.handler = handler;
        }

        public void loadAdvert() {
            handler.onAdvertError(new Exception("No advert for ad unit " + config.rekId + " (no fill)"));
        }
    }
}

// Stand-in for the Yahoo Search SDK (not served): the settings the app starts the SDK with.
package com.yahoo.mobile.client.share.search.settings;

import com.yahoo.mobile.client.share.search.location.SearchLocationManager;
import com.yahoo.mobile.client.share.search.util.SafeSearchEnum;

public final class SearchSDKSettings {
    final String appKey;
    final SearchLocationManager locationManager;
    final boolean voiceSearchEnabled;
    final SafeSearchEnum safeSearch;

    private SearchSDKSettings(Builder builder) {
        appKey = builder.appKey;
        locationManager = builder.locationManager;
        voiceSearchEnabled = builder.voiceSearchEnabled;
        safeSearch = builder.safeSearch;
    }

    public static void initializeSearchSDKSettings(Builder builder) {
        SearchSettingsManager.getInstance().settings = new SearchSDKSettings(builder);
    }

    public static final class Builder {
        private final String appKey;
        private SearchLocationManager locationManager;
        private boolean voiceSearchEnabled;
        private boolean consumptionModeEnabled;
        private SafeSearchEnum safeSearch = SafeSearchEnum.MODERATE;
        private boolean developerMode;

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder setSearchLocationManager(SearchLocationManager locationManager) {
            this.locationManager = locationManager;
            return this;
        }

        public Builder setVoiceSearchEnabled(boolean enabled) {
            voiceSearchEnabled = enabled;
            return this;
        }

        public Builder setConsumptionModeEnabled(boolean enabled) {
            consumptionModeEnabled = enabled;
            return this;
        }

        public Builder setSafeSearch(SafeSearchEnum safeSearch) {
            this.safeSearch = safeSearch;
            return this;
        }

        public Builder setDeveloperMode(boolean developerMode) {
            this.developerMode = developerMode;
            return this;
        }
    }
}

package com.evririo.magazinesdk;

import android.content.Context;
import android.content.Intent;

import com.evririo.magazinesdk.utils.KeepClass;

/**
 * Activity that shows the magazine web view for the URL passed in the {@link Intent} extra
 * {@link BaseActivity#URL_BUNDLE_KEY}.
 */
public final class MagazineActivity extends BaseActivity {

    /**
     * The builder used to generate intents for a specific URL for launching a
     * {@link MagazineActivity}. The URL is specified when this builder is instantiated.
     */
    public static final class IntentBuilder implements KeepClass {
        private String mUrl;

        /**
         * Package-private, so only code in this package can create a builder for a URL.
         */
        IntentBuilder(String url) {
            mUrl = url;
        }

        /**
         * Creates and returns the Intent with the given Context which will be used by the
         * MagazineActivity to load the specified {@link #mUrl} in the Activity.
         *
         * @param context {@link Context} which will be used to build the {@link Intent}
         * @return an Intent which will be used to launch the {@link MagazineActivity}.
         */
        public final Intent build(final Context context) {
            final Intent intent = new Intent(context, MagazineActivity.class);
            // NEW_TASK lets build() start the activity from a non-activity context such as the
            // application context, since without it such a start throws.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // BaseActivity.initializeView reads the URL back from this key.
            intent.putExtra(URL_BUNDLE_KEY, mUrl);

            return intent;
        }
    }
}

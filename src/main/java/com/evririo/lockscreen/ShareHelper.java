/*
 * Shares a store link for a package as plain text. share starts an AsyncTask whose background step
 * builds the store URL. When the market app is not used, it tries to shorten that URL through a
 * URL-shortening web service and falls back to the long URL. The UI-thread step formats the
 * message, picking a lock screen format when the shared package is this app, and opens a share
 * chooser. buildMarketUrl chooses between a Play Store URL and market prefixes read from
 * preferences, with resource strings as defaults.
 */
package com.evririo.lockscreen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.ShareCompat;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.ResponseProcessor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpException;

public class ShareHelper {
    private static final String TAG = ShareHelper.class.getSimpleName();

    /**
     * Keeps the activity for both steps: preferences and resources in the background, then message
     * strings and the chooser afterwards.
     */
    private static class ShareTask extends AsyncTask<Void, Void, String> implements DialogInterface.OnCancelListener {

        private Activity mActivity;
        private String mName;
        private String mPackageName;
        private String referrer;
        private String trackingTag;

        public ShareTask(Activity activity, String name, String packageName, String referrer, String trackingTag) {
            this.mActivity = activity;
            this.mName = name;
            this.referrer = referrer;
            this.trackingTag = trackingTag;
            this.mPackageName = packageName;
        }

        @Override
        protected String doInBackground(Void... params) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
            // The setting is stored as a string; Boolean.valueOf gives true only for "true",
            // ignoring case, and false for anything else.
            Boolean useGooglePlay = Boolean.valueOf(preferences.getString("marketUseGoogle", mActivity.getResources()
                    .getString(R.string.config_customization_MARKET_USE_GOOGLEPLAY)));
            boolean shouldUseMarket = AppUtils.shouldUseMarket(mActivity, "com.com.evririo.lockscreen.share",
                    useGooglePlay);

            String market = ShareHelper.buildMarketUrl(mActivity, mPackageName, referrer, trackingTag, shouldUseMarket);
            // When the market app is used, the URL is returned without shortening.
            if (shouldUseMarket) {
                return market;
            }

            String shortMarket = null;
            try {
                // The long URL is encoded as a single query value so that its own ? and & do not
                // split the request.
                String requestUrl = "https://tinyurl.com/api-create.php?url="
                        + URLEncoder.encode(market, "UTF-8");

                ResponseProcessor responseProcessor = new TextResponseProcessor();
                responseProcessor.fetch(new URL(requestUrl));
                shortMarket = (String) responseProcessor.getResult();
            } catch (UnsupportedEncodingException e) {
                Logger.w(TAG, e);
            } catch (MalformedURLException e) {
                Logger.w(TAG, e);
            } catch (IOException e) {
                Logger.w(TAG, e);
            } catch (HttpException e) {
                Logger.w(TAG, e);
            } catch(ResponseProcessor.ProcessingResponseException e) {
                Logger.w(TAG, e);
            }

            // Any caught exception leaves shortMarket null, so the long URL is shared instead.
            if(shortMarket == null) {
                // If not possible - share the long URL
                shortMarket = market;
            }

            return shortMarket;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            String format = mActivity.getString(R.string.share_item_message_format);
            // Sharing this app's own package uses the lock screen format; both formats receive the
            // name and the URL, in that order.
            if (mPackageName.equals(mActivity.getApplicationContext().getPackageName())) {
                format = mActivity.getString(R.string.share_lockscreen_message_format);
            }
            String subject = mActivity.getString(R.string.application_name);

            ShareCompat.IntentBuilder.from(mActivity)
                    .setChooserTitle(R.string.setting_share_text)
                    .setText(String.format(format, mName, result))
                    .setType("text/plain")
                    .setSubject(subject)
                    .startChooser();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // When used as a dialog's cancel listener, dismissing the dialog cancels the task and
            // may interrupt the background request.
            cancel(true);
        }

        private final class TextResponseProcessor extends ResponseProcessor {
            /**
             * Null until processStream runs, so getResult returns null if no stream was processed.
             */
            String responseBody;

            @Override
            public Object getResult() {
                return getResponseText();
            }

            @Override
            public void processStream(InputStream inputStream, String mimeType) throws ProcessingResponseException {
                // No charset is given, so the platform default charset decodes the response.
                InputStreamReader reader = new InputStreamReader(inputStream);
                StringBuilder builder = new StringBuilder();
                BufferedReader bufferedReader = new BufferedReader(reader);

                try {
                    // Lines are joined without separators, so a response of "abc" plus a newline
                    // yields "abc". A read failure keeps the text read so far.
                    String line = bufferedReader.readLine();
                    while (line != null) {
                        builder.append(line);
                        line = bufferedReader.readLine();
                    }
                } catch (IOException e) {
                    Logger.w(TAG, e);
                }

                responseBody = builder.toString();
            }

            public String getResponseText() {
                return responseBody;
            }
        }

    }

    /**
     * Returns at once, and the chooser appears only after both steps finish. AsyncTask.execute
     * must be called on the UI thread.
     */
    public static void share(Activity activity, String name, String packageName, String referrer, String trackingTag) {
        ShareTask shareTask = new ShareTask(activity, name, packageName, referrer, trackingTag);
        shareTask.execute();
    }

    private static String buildMarketUrl(Activity activity, String packageName, String referrer, String trackingTag,
            boolean useGooglePlay) {
         String market;
        // The flag received here is shouldUseMarket from doInBackground, not the stored
        // preference.
        if (useGooglePlay) {
            market = "https://play.google.com/store/apps/details?id=" + packageName
                    + buildReferralSuffix(activity, referrer, trackingTag);
        } else {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            // When the market app is not used, the stored preference decides again between a Play
            // Store link and the custom market prefixes.
            boolean isGoogle = Boolean.valueOf(pref.getString(
                    "marketUseGoogle",
                    activity.getApplicationContext().getResources()
                            .getString(R.string.config_customization_MARKET_USE_GOOGLEPLAY)));
            if (isGoogle) {
                market = "https://play.google.com/store/apps/details?id=" + packageName;
            } else {
                // Any package name containing the theme prefix uses the theme URL, and other
                // packages use the plugins URL. Each preference value is a prefix to which the
                // package name is appended.
                if (packageName.contains("com.evririo.lockscreen.theme")) {
                    market = pref.getString("marketThemeUrl",
                            activity.getApplicationContext().getResources()
                                    .getString(R.string.config_customization_MARKET_SEARCH_URI_FORMAT))
                            + packageName;
                } else {
                    market = pref.getString("marketPluginsUrl", activity.getApplicationContext().getResources()
                            .getString(R.string.config_customization_MARKET_URI)) + packageName;
                }

            }
            // Appended on this branch for both the Play Store and the custom URLs.
            market += buildReferralSuffix(activity, referrer, trackingTag);
        }
        return market;
    }

    /**
     * @param activity
     * @param referrer
     * @param trackingTag
     * @return the referral suffix, currently always an empty string
     */
    private static String buildReferralSuffix(Activity activity, String referrer, String trackingTag) {
        return "";
    }
}

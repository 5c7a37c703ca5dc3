/*
 * Manages the settings of one RSS plugin, chosen by the drawer_id extra, and closes at once if no
 * plugin matches. onCreate wires the feed list through PluginSettingsAdapter and a plugin-wide
 * enable checkbox stored in default shared preferences. It also wires a load-more button that
 * opens either a market search or a market URL built in the background. Between onResume and
 * onPause the activity listens for feed changes and reloads the list. A long press on a feed opens
 * a delete dialog and remembers the feed's package. onActivityResult later checks whether that
 * package is still installed and removes its feed if not.
 */
package com.evririo.lockscreen.plugins.rss;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.controller.RssPluginId;
import com.evririo.lockscreen.plugins.rss.feedAbstract.RssFeed;
import com.evririo.lockscreen.plugins.rss.serverRSS.FeedManager;
import com.evririo.lockscreen.plugins.rss.serverRSS.RssServerData;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.settings.AppDeleteDialog;
import com.evririo.lockscreen.settings.PluginInterface;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.DimmableActivity;
import com.evririo.lockscreen.utils.AdIdentifierProvider;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.Logger;
import com.brilerex.plugin.MainWebViewActivity;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.http.NameValuePair;

public class SettingsActivity extends DimmableActivity {

    private static final String TAG = SettingsActivity.class.getSimpleName();
    private ListView configsList;
    private PluginSettingsAdapter adapter;
    private GA analytics;
    private Button loadMoreButton;
    /**
     * The shared UI-thread handler, used to invalidate the list after a feed change.
     */
    private Handler handler = ExecutorsController.INSTANCE.UI_THREAD;
    private ArrayList<RssServerData> serverFeeds = new ArrayList<RssServerData>();
    private RSSPlugin plugin;
    /**
     * Registered in onResume and removed in onPause, so feed changes reload the list only while
     * this screen is in front.
     */
    private FeedManager.ChangeListener rssChangeListener = new FeedManager.ChangeListener() {
        @Override
        public void onChange() {
            adapter.reloadFeeds();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    configsList.invalidate();
                }
            });
        }
    };
    /**
     * The package of the feed last long-pressed. It is read and then cleared in onActivityResult.
     */
    private String pendingPackageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = GA.getInstance(getApplicationContext());
        setContentView(R.layout.rss_properties_activity);
        AppUtils.unlockOrientationIfBigScreen(this);

        Intent intent = getIntent();
        // Without the extra, the default plugin id is used.
        final Integer drawerId = intent.getIntExtra("drawer_id", RssPluginId.DEFAULT.getId());

        // An unknown drawer id has no plugin to edit, so the screen closes.
        plugin = PluginsController.getDefaultInstance().getRssPluginByIndex(drawerId);
        if (null == plugin) {
            finish();
            return;
        }
        if (null != plugin) {
            analytics.reportRssSettingOpened(plugin.getPluginIndex());
            setTitle(plugin.getName());
            loadMoreButton = (Button) findViewById(R.id.btn_get_more_configs);
            configsList = (ListView) findViewById(R.id.configs_list);
            adapter = new PluginSettingsAdapter(this, plugin);
            configsList.setAdapter(adapter);
            configsList.setOnItemLongClickListener(itemLongClickListener);
            // Fills the list the first time. onResume reloads it again.
            adapter.reloadFeeds();
        }

        // switch that enables or disables the plugin
        final View enableView = findViewById(R.id.enable_plugin);
        if( null != enableView && null != plugin ) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
            final String key = plugin.getPluginEnabledKeyByPackage();

            final TextView nameView = (TextView) enableView.findViewById(R.id.plugin_name);
            final TextView descriptionView = (TextView) enableView.findViewById(R.id.plugin_description);
            final CheckBox enableCheckBox = (CheckBox) enableView.findViewById(R.id.plugin_enable);
            final ImageView iconView = (ImageView) enableView.findViewById(R.id.plugin_icon);

            nameView.setText(plugin.getName());
            descriptionView.setText(plugin.getDescription());
            // A missing preference value reads as unchecked.
            boolean pluginEnabled = prefs.getBoolean(key, false);
            enableCheckBox.setChecked(pluginEnabled);
            iconView.setImageDrawable(plugin.getDefaultSettingsIcon());
            // Saves the new state with apply, which writes asynchronously, and then enables or
            // disables the plugin. setEnabled posts the layout work to the UI thread.
            enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(key, isChecked);
                    editor.apply();

                    final RSSPlugin plugin = SettingsActivity.this.plugin;
                    plugin.setEnabled(isChecked);
                }
            });
        }

        // The button is shown unless the caller passes show_load_button as false.
        if (intent.getBooleanExtra("show_load_button", true)) {
            loadMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Without an allowed network, only a toast is shown.
                    if (!ConnectionStateListener.getInstance().isNetworkAllowed()) {
                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.connection_state_no_network), Toast.LENGTH_SHORT).show();
                    } else {
                        // The market_use_apk preference is a string parsed with Boolean.valueOf,
                        // which gives true only for "true" in any letter case. Any other text,
                        // such as "yes", takes the URL branch.
                        if (Boolean.valueOf(PreferenceManager.getDefaultSharedPreferences(Application.getInstance())
                                .getString("market_use_apk",
                                        Application.getInstance().getResources().getString(R.string.config_customization_APK_USE_MARKET)))) {
                            openGooglePlayAtSearchId("com.evririo.lockscreen.plugins.rss");
                            analytics.reportRssLoadMore();



                        } else {

                            // The URL is built off the UI thread. The browse intent is started in
                            // onPostExecute, which runs on the UI thread.
                            ExecutorsController.INSTANCE.executeTask(new AsyncTask<Void, Void, String>() {
                                @Override
                                protected String doInBackground(Void... params) {

                                    final String marketUriStr = PreferenceManager.getDefaultSharedPreferences(Application.getInstance())
                                            .getString("marketPluginsUrl",
                                                    Application.getInstance().getResources().getString(R.string.config_customization_MARKET_URI));

                                    String marketUrl = marketUriStr;
                                    // Tracking and device parameters are appended only when
                                    // getLimitAdTracking reports false. Otherwise the configured
                                    // URL is used as it is.
                                    if (AdIdentifierProvider.getInstance().getLimitAdTracking() == Boolean.FALSE) {
                                        Uri.Builder builder = Uri.parse(AppUtils.appendCarrierParams(getApplicationContext(), marketUriStr)).buildUpon();
                                        for (NameValuePair nameValueParam : AdIdentifierProvider.getInstance().getDefaultParams()) {
                                            builder.appendQueryParameter(nameValueParam.getName(), nameValueParam.getValue());
                                        }
                                        // The builder's query parameters come first, then the
                                        // helpers' parameters joined with "&", and last
                                        // host_plugin set to the drawer id.
                                        String mainUri = AppUtils.appendPluginInstalledNames(builder.build().toString() + "&") + "&";

                                        String rssList =AppUtils.appendRssFeedParams(getApplicationContext(), mainUri) + "&";
                                        String appVersion =AppUtils.appendAppVersionParams(rssList);
                                        marketUrl = appVersion
                                                + "&host_plugin=" + String.valueOf(drawerId);

                                        marketUrl = AppUtils.getFeedsInPluginParams(getApplicationContext(), marketUrl, drawerId);
                                    }
                                    return marketUrl;
                                }

                                @Override
                                protected void onPostExecute(String marketUrl) {
                                    super.onPostExecute(marketUrl);

                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(marketUrl));

                                    String inAppBrowserFlag = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                            .getString("marketUseInAppBrowser", getApplicationContext().getResources().getString(R.string.config_customization_MARKET_USE_IN_APP_BROWSER));
                                    Boolean.valueOf(inAppBrowserFlag);
                                    // Only a URL whose isExternal parameter is "false" (in any
                                    // case) opens in the in-app web view, tagged with this class
                                    // name as sender. Any other URL goes to whichever app handles
                                    // ACTION_VIEW.
                                    if ("false".equalsIgnoreCase(Uri.parse(marketUrl).getQueryParameter("isExternal"))) {
                                        intent.putExtra(getApplicationContext().getResources().getString(R.string.in_app_browser_sender_param_name),
                                                SettingsActivity.class.getSimpleName());
                                        intent.setClass(getApplicationContext(), MainWebViewActivity.class);
                                    }
                                    startActivity(intent);
                                    analytics.reportRssLoadMore();
                                }
                            });
                        }

                    }
                }
            });
        } else {
            loadMoreButton.setVisibility(View.GONE);
        }
    }

        /**
         * The feed's package is remembered before the dialog opens, so onActivityResult can check
         * it later. A change reported by the dialog reloads the list. Returning true consumes the
         * long press.
         */
        private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick (AdapterView<?> parent, final View view, int position, long id){
            RssFeed feed = adapter.getFeed(position);
            PluginInterface pluginInterface = new PluginInterface(getApplicationContext(), feed);
            pendingPackageName = feed.getPackageName();
            AppDeleteDialog.showDeleteDialog(SettingsActivity.this, pluginInterface, new AppDeleteDialog.OnDeleteListener() {
                @Override
                public void onChange() {
                    adapter.reloadFeeds();
                    configsList.invalidate();
                }
            });
            return true;
            }
        };

    @Override
    public void onResume() {
        // Reloads on each return, so changes made elsewhere appear, and listens for further
        // changes until onPause.
        super.onResume();
        adapter.reloadFeeds();
        plugin.setListener(rssChangeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        plugin.removeListener(rssChangeListener);
    }

    /**
     * Updates the plugin's enable checkbox from the state of its feeds.
     */
    public void refreshEnableCheckBox() {
        View enableView = findViewById(R.id.enable_plugin);
        if (null != enableView) {
            CheckBox enableCheckBox = (CheckBox) enableView.findViewById(R.id.plugin_enable);
            if (null != enableCheckBox) {
                final boolean hasEnabledFeed = hasEnabledFeed();
                enableCheckBox.setChecked(hasEnabledFeed);
            }
        }
    }

    /**
     * A plugin that allows adding more feeds counts as enabled whatever its feeds are. Any other
     * plugin needs at least one enabled feed. For example, three feeds that are all disabled give
     * false, which unchecks the plugin.
     */
    private boolean hasEnabledFeed() {
        boolean hasEnabledFeed = false;
        if (!plugin.isAddMoreEnabled()) {
            Collection<RssFeed> feeds = plugin.getAllRssFeeds(getApplicationContext());
            for (RssFeed rssFeed : feeds) {
                if (rssFeed.isEnabled()) {
                    hasEnabledFeed = true;
                    break;
                }
            }
        } else {
            hasEnabledFeed = true;
        }
        return hasEnabledFeed;
    }

    private void openGooglePlayAtSearchId(String id) {
        if (!ConnectionStateListener.getInstance().isNetworkAllowed()) {
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.connection_state_no_network), Toast.LENGTH_SHORT).show();
        } else {
            // Opens the market search for the given id when a network is allowed.
            startActivity(AppUtils.getSearchInMarketIntent(this, id));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        boolean appRemoved = false;
        // Only request code 8 triggers the check for an installed package.
        if (requestCode == 8) {

            if (!TextUtils.isEmpty(pendingPackageName)) {
                // check whether the application is still installed
                PackageManager pm = getPackageManager();
                PackageInfo info = null;
                try {
                    // getPackageInfo throws NameNotFoundException for a package that is not
                    // installed. The exception is logged and info stays null, which marks the app
                    // as removed.
                    info = pm.getPackageInfo(pendingPackageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.w(TAG, e);
                }
                if (null == info) {
                    appRemoved = true;
                }
            }
            // The application is gone, so its feed is removed as well
            if (appRemoved) {
                // A manager with id -1 is created only to remove the feed by package name.
                FeedManager rss = new FeedManager(this, -1);
                rss.removeFeedByName(pendingPackageName);
            }
        }
        // Cleared after every result, so a later result never acts on a stale package.
        pendingPackageName = null;
    }
}

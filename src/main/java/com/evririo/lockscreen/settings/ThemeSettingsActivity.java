/*
 * Settings screen that lists themes and lets the user apply one, open its market page, delete it
 * through a long-press dialog, or fetch more themes. The list is rebuilt from ThemeManager on
 * creation, on every resume and after a deletion, sorted by label with optional virtual themes
 * appended. A long press stores the theme's package in mPackageName; when a result with request
 * code 100 arrives, that package is checked and, if it is gone, it is dropped from the stored
 * themes and from the locker's background. The more-themes button chooses between the intent from
 * getLoadMoreThemesIntent and a web page opened through MainWebViewActivity.
 */
package com.evririo.lockscreen.settings;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.theme.SelectableTheme;
import com.evririo.lockscreen.theme.SlimThemeCapability;
import com.evririo.lockscreen.theme.ThemeListAdapter;
import com.evririo.lockscreen.theme.ThemeManager;
import com.evririo.lockscreen.ui.DimmableActivity;
import com.evririo.lockscreen.utils.AdIdentifierProvider;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.server.recommender.model.ThemeSetter;
import com.google.common.collect.Lists;
import com.brilerex.plugin.MainWebViewActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import org.apache.http.NameValuePair;

public class ThemeSettingsActivity extends DimmableActivity {

    private static final String TAG = ThemeSettingsActivity.class.getSimpleName();
    private ListView themeListView;
    /**
     * Package of the theme last shown in the actions dialog; read when the request-code-100 result
     * arrives and reset to an empty string after every activity result.
     */
    private String mPackageName;

    private final AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long arg3) {
            // The item comes from the list's current adapter, which reloadThemeList replaces, so
            // the position refers to the latest theme list.
            final SelectableTheme selectableTheme = (SelectableTheme) themeListView.getAdapter().getItem(position);

            // The returned flag tells the list whether the long press was consumed; it is false
            // when the theme has no capabilities and no dialog is shown.
            return showThemeActions(selectableTheme);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView, so the window type is already configured
        // before any content is attached.
        getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);

        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.setting_theme_layout);

        AppUtils.unlockOrientationIfBigScreen(this);
        final GA tracker = GA.getInstance(getApplicationContext());
        tracker.reportThemeSettingOpened();

        final Button moreThemes = (Button) findViewById(R.id.load_more_themes);
        moreThemes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on every click rather than once at creation, so a connection that comes
                // or goes while the screen is open is honoured.
                boolean networkAllowed = ConnectionStateListener.getInstance().isNetworkAllowed();

                if (!networkAllowed) {
                    Toast.makeText(getApplicationContext(), getApplicationContext().
                            getString(R.string.connection_state_no_network), Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                            ThemeSettingsActivity.this.getApplicationContext());
                    // The preference is stored as a string; Boolean.valueOf gives true only for
                    // "true" in any letter case, so any other stored value or default resource
                    // means false.
                    boolean useMarket = Boolean.valueOf(sharedPreferences.getString(
                            "marketUseGoogle",
                            getResources().getString(R.string.config_customization_MARKET_USE_GOOGLEPLAY)));

                    // shouldUseMarket takes the theme search term and the flag and decides between
                    // the market intent path and the in-app web page.
                    if (AppUtils.shouldUseMarket(getApplicationContext(), "com.evririo.lockscreen.theme", useMarket)) {
                        startLoadMoreThemes();
                    } else {
                        openMoreThemesWeb(tracker);
                    }
                }
            }
        });

        themeListView = (ListView) findViewById(R.id.settings_theme_list);
        themeListView.setItemsCanFocus(false);

        // onResume runs right after onCreate and rebuilds the list again, so on first start the
        // list is built twice.
        reloadThemeList();
    }

    /**
     * doInBackground supplies the query parameters; onPostExecute, on the main thread, builds the
     * URL from them and launches the wrapped ACTION_VIEW intent. The intent object is created up
     * front and filled in only after the task finishes.
     */
    private void openMoreThemesWeb(final GA tracker) {
        tracker.reportThemeLoadMore();

        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        ExecutorsController.INSTANCE.executeTask(new AsyncTask<Void, Void, List<NameValuePair>>() {
            @Override
            protected List<NameValuePair> doInBackground(Void... params) {
                // When getLimitAdTracking is Boolean.TRUE an empty list is returned, so no
                // identifier parameters are appended; any other value falls through to the default
                // params.
                return (AdIdentifierProvider.getInstance().getLimitAdTracking() == Boolean.TRUE)
                        ? new ArrayList<NameValuePair>()
                        : AdIdentifierProvider.getInstance().getDefaultParams();
            }

            @Override
            protected void onPostExecute(List<NameValuePair> result) {
                super.onPostExecute(result);
                String marketSearchFormat = getApplicationContext().getResources().getString(R.string.config_customization_MARKET_SEARCH_URI_FORMAT);

                // A null result skips all query building, and the raw MARKET_SEARCH_URI_FORMAT
                // resource string is opened as the URL.
                if (result != null) {
                    // The base URL comes from the marketThemeUrl preference, with the format
                    // resource as its default, and each name/value pair becomes a URL-encoded
                    // query parameter.
                    Uri.Builder builder = Uri.parse(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("marketThemeUrl", marketSearchFormat)).buildUpon();
                    for (NameValuePair res : result) {
                        builder.appendQueryParameter(res.getName(), res.getValue());
                    }

                    // A trailing '&' is added to the built string before the theme and app version
                    // helpers add their own parameters.
                    marketSearchFormat = builder.build().toString().concat("&");
                    marketSearchFormat = AppUtils.appendAppVersionParams(
                            AppUtils.appendThemeParams(getApplicationContext(), marketSearchFormat));

                }
                intent.setData(Uri.parse(marketSearchFormat));
                Intent launchIntent = MainWebViewActivity.createLaunchIntent(intent, false, getApplicationContext());

                startActivity(launchIntent);
            }
        }, new Void[0]);
    }

    /**
     * Passes SETTINGS_ACTIVITY, so when the alternative load-more method is configured the
     * external activity receives the "StartLoadMore" extra.
     */
    private void startLoadMoreThemes() {
        AppUtils.startActivityConsideringKeyguard(this, getLoadMoreThemesIntent(this, From.SETTINGS_ACTIVITY));
    }

    @Override
    public void onResume(){
        super.onResume();

        // checkCurrentlySetTheme runs before the rebuild; rebuilding on each resume picks up
        // themes installed or removed while another activity was in front.
        Application.getInstance().getThemeManager().checkCurrentlySetTheme();
        reloadThemeList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // Only request code 100 is handled. mPackageName must have been set by
            // showThemeActions beforehand; if it is empty, isPackageInstalled reports true and
            // nothing is removed.
            if (100 == requestCode) {
                boolean isPackageInstalled = isPackageInstalled(mPackageName, this);
                if (!isPackageInstalled) {
                    // Theme package no longer installed -> remove it from the stored themes.
                    ThemeSetter theme = new ThemeSetter();
                    theme.setName(mPackageName);
                    ThemeManager themeManager = Application.getInstance().getThemeManager();
                    themeManager.removeStoredTheme(theme);
                    reloadThemeList();

                    // If the removed package was also the preferred background, the running locker
                    // activity, if there is one, drops its dynamic background. equals is called on
                    // getPreferredBackground's result, so that result is expected to be non-null.
                    if (themeManager.getPreferredBackground().equals(mPackageName)) {
                        final LockerActivity lcoker = LockerActivity.getCurrentActivity();
                        if (null != lcoker) {
                            lcoker.removeDynamicBackground();
                        }
                    }
                }
            }

        // Cleared after every result, whatever the request code, so a stale package is never
        // checked on a later result.
        mPackageName = "";
    }

    /**
     * An empty or null name counts as installed, so "no package remembered" means nothing to
     * remove; otherwise a NameNotFoundException from getPackageInfo means the package is not
     * installed.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        if (TextUtils.isEmpty(packagename)) {
            return true;
        }
        final PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Rebuilds the adapter from ThemeManager each time. The comparator handed to getAllThemes
     * orders themes by label without regard to case, and the entries from getNoThemes are appended
     * after that list, outside that order.
     */
    public void reloadThemeList() {

        final Comparator<SelectableTheme> comparator = new Comparator<SelectableTheme>() {

            @Override
            public int compare(SelectableTheme object1, SelectableTheme object2) {
                return compareByLabel(object1, object2);
            }

            public int compareByLabel(SelectableTheme t1, SelectableTheme t2) {
                // Case is ignored, so "alpha" sorts before "Beta"; labels must be non-null.
                return t1.getLabel().compareToIgnoreCase(t2.getLabel());
            }

        };

        final ThemeManager themeManager = Application.getInstance().getThemeManager();

        // Copied into a new mutable list so that the virtual entries can be appended.
        final List<SelectableTheme> themes = Lists.newArrayList(themeManager.getAllThemes(comparator));

        if (ThemeManager.isVirtualThemeEnabled(this)) {
            themes.addAll(ThemeManager.getNoThemes(this));
        }
        setupThemeList(themes, themeManager);
    }

    /**
     * Each reload installs a fresh adapter and item-click listener; the listener reads items from
     * the adapter it was created with.
     */
    private void setupThemeList(final List<SelectableTheme> themes, final ThemeManager themeManager) {
        final ListAdapter adapter = new ThemeListAdapter(this, themes, themeManager);
        themeListView.setAdapter(adapter);
        themeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                SelectableTheme selectableTheme = (SelectableTheme) adapter.getItem(pos);

                final String packageName = selectableTheme.getPackageName();

                // Start Google Play app for selected theme.
                if (selectableTheme.isRemovable()
                        && !packageName.equalsIgnoreCase(themeManager.getDefaultTheme().getPackageName())) {
                    // Reached for a removable theme whose package differs, ignoring case, from the
                    // default theme's; the screen closes after opening the market query. The
                    // default theme and non-removable themes are activated in place instead.
                    openGooglePlayPage(packageName);
                    finish();
                } else {
                    // Apply the theme.
                    selectableTheme.activate(ThemeSettingsActivity.this);
                }
            }
        });
        themeListView.setOnItemLongClickListener(longClickListener);
    }

    /**
     * Shows a dialog titled with the theme label that lists only the DELETE capability from the
     * theme's set. actions and capabilitiesNames are filled in the same loop, so a dialog index
     * maps to the matching action. The dialog appears whenever the set is non-empty, even if it
     * holds no DELETE, and the theme's package is then remembered for onActivityResult. An empty
     * set shows nothing and returns false.
     */
    public boolean showThemeActions(final SelectableTheme theme) {
        boolean handled = false;
        ArrayList<CharSequence> capabilitiesNames = new ArrayList<CharSequence>();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(theme.getLabel());

        final List<SlimThemeCapability> actions = Lists.newArrayList();
        EnumSet<SlimThemeCapability> capabilities = theme.getCapabilities();

        if (!capabilities.isEmpty()) {
            for (final SlimThemeCapability capability : SlimThemeCapability.values()) {

                if (capabilities.contains(capability)) {
                    if (capability.equals(SlimThemeCapability.DELETE)) {
                        actions.add(capability);
                        capabilitiesNames.add(getString(capability.resId));
                    }
                }
            }

            builder.setItems(capabilitiesNames.toArray(new CharSequence[capabilitiesNames.size()]),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int pos) {
                            assert (pos < actions.size());
                            actions.get(pos).handleAction(theme, ThemeSettingsActivity.this);
                        }
                    }
            );

            AlertDialog alert = builder.create();

            alert.show();
            // Remembered after the dialog is shown; onActivityResult uses it to check whether the
            // package is still installed.
            mPackageName = theme.getPackageName();
            handled = true;
        }
        return handled;
    }

    private void openGooglePlayPage(String packageName) {
        AppUtils.openMarket(this, buildGooglePlayQuery(packageName));
    }

    private String buildGooglePlayQuery(String packageName) {
        // The package name fills the format specifier in the virtual_theme_gp_query_string
        // resource.
        return String.format(getString(R.string.virtual_theme_gp_query_string), packageName);
    }


    /**
     * Chooses the intent by comparing the configured loadMoreMethod with the default and
     * alternative method names from resources. The alternative targets an external activity by
     * explicit component and action and passes from.getExtra() as "from". If nothing resolves that
     * intent, or the method is unknown, the market search intent is used instead. Every returned
     * intent carries FLAG_ACTIVITY_NEW_TASK, which a non-activity context needs, and
     * FLAG_ACTIVITY_NO_HISTORY, so the launched activity is not kept once the user leaves it.
     */
    public static Intent getLoadMoreThemesIntent(Context context, From from) {

        String loadMoreMethodDefault = context.getString(R.string.load_more_method_default);
        String loadMoreMethodGionee = context.getString(R.string.load_more_method_gionee);

        Application application = Application.getInstance();
        String loadMoreTheme = application.getComponentProvider().themeConfig.loadMoreMethod.get();
        Intent intent;
        if (loadMoreTheme.equals(loadMoreMethodDefault)) {
            intent = AppUtils.getSearchInMarketIntent(context, "com.evririo.lockscreen.theme");
        } else if (loadMoreTheme.equals(loadMoreMethodGionee)) {
            intent = new Intent();
            String activityName = "gn.oversea.onlinewallpaper.activities.StartListActivity";
            String packName = "gn.oversea.onlinewallpaper";
            ComponentName component = new ComponentName(packName, activityName);
            intent.setComponent(component);
            intent.setAction("com.gionee.onlinewallpaper.SHOW_START_ACTIVITY");

            intent.putExtra("from", from.getExtra());

            // resolveActivity returns null when no installed activity matches the component, and
            // that triggers the market fallback.
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                Logger.w(TAG, "getLoadMoreThemesIntent - unresolved:" + intent);
                intent = AppUtils.getSearchInMarketIntent(context, "com.evririo.lockscreen.theme");
            }
        } else {
            Logger.e(TAG, "getLoadMoreThemesIntent - unknown method: " + loadMoreTheme);
            intent = AppUtils.getSearchInMarketIntent(context, "com.evririo.lockscreen.theme");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }

    /**
     * Names the entry point that asked for more themes; its extra string is sent only with the
     * alternative load-more intent.
     */
    public enum From {
        SETTINGS_ACTIVITY {
            @Override
            public String getExtra() {
                return "StartLoadMore";
            }
        }, SLIDING_MENU {
            @Override
            public String getExtra() {
                return "StartMoreThemes";
            }
        };

        public abstract String getExtra();
    }
}

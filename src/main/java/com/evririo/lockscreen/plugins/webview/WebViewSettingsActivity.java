/*
 * Settings screen for one WebView plugin, selected by the starter name passed in the launching
 * intent. onCreate resolves the plugin and its enabled-preference key, then binds a header row
 * whose checkbox enables or disables the whole plugin. When the plugin has more than one visible
 * URL entry, a list lets each entry be toggled. The header checkbox and the entry toggles are kept
 * in step: enabling the plugin while no entry is enabled turns every entry on, and toggling
 * entries up from none or down to none flips the plugin. Changed entry flags are written to UrlDao
 * only in onPause, after which the plugin reloads its data.
 */
package com.evririo.lockscreen.plugins.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.activities.BaseActivity;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.webview.db.UrlDao;
import com.evririo.lockscreen.plugins.webview.db.UrlEntry;
import com.evririo.lockscreen.settings.PluginPreferences;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.ImageViewTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * WebView plugin settings activity.
 */
public class WebViewSettingsActivity extends BaseActivity {

    /**
     * Key read from the intent; it is used both to find the plugin in PluginsController and to
     * load its URL entries.
     */
    private String mStarterName;
    private SharedPreferences mSharedPreferences;
    private ImageView pluginIcon;
    private TextView pluginName;
    private TextView pluginDescription;
    /**
     * Preference key holding the plugin's enabled flag. It is set to an empty string when the
     * plugin is not a WebViewPlugin.
     */
    private String mKey;
    private CheckBox enableCheckBox;
    /**
     * Built in onCreate before bindPluginView attaches it, so the header checkbox's first
     * setChecked runs with no listener.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener;

    /**
     * Starts empty so that refreshConfigList can check its size even without a starter name. The
     * list is replaced by the UrlDao result, and ConfigAdapter reads rows from it by position.
     */
    private List<UrlEntry> webViewEntries = new ArrayList<>();
    private ListView configsList;
    /**
     * Stays null while the list is hidden, which is why onEnableChanged checks it before
     * notifying.
     */
    private BaseAdapter configAdapter;
    /**
     * Set by any entry toggle or by the bulk enable in onEnableChanged; onPause saves only when
     * this is true.
     */
    private boolean configChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_properties_activity);
        // initialize must run first, because it reads the starter name that every plugin lookup
        // below depends on.
        initialize();
        ILockScreenPlugin plugin = PluginsController.getDefaultInstance().getPluginByKey(mStarterName);
        // When the starter name matches no plugin, the screen closes before preferences or the
        // header row are bound.
        if (plugin == null) {
            finish();
            return;
        }
        if (plugin instanceof WebViewPlugin) {
            setTitle(plugin.getName());
        }
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        resolvePluginKey();
        createCheckedListener();
        bindPluginView();
    }

    /**
     * On pause store the entries and update plugin data (if the config was changed)
     */
    @Override
    public void onPause() {
        // Pausing with no toggles made skips both the database write and the plugin reload; this
        // runs whether the user is leaving the screen or finishing it.
        if(configChanged) {
            UrlDao urlDao = UrlDao.getInstance(getApplicationContext());
            // Only the enabled flags of the in-memory entries are written.
            urlDao.updateEnabled(webViewEntries);
            updatePluginState();
        }
        super.onPause();
    }

    /**
     * Update internal plugin fields an tell to store changes
     */
    private void updatePluginState() {
        // The plugin reload runs on the shared queue executor rather than the UI thread, and it
        // looks the plugin up again when it runs.
        ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ILockScreenPlugin plugin = PluginsController.getDefaultInstance().getPluginByKey(mStarterName);
                if (plugin instanceof WebViewPlugin) {
                    ((WebViewPlugin) plugin).updateData();
                }
            }
        });
    }

    /**
     * Initialize View, retrieve starter name
     */
    private void initialize() {
        Intent intent = getIntent();
        if (intent != null) {
            // Without an intent the name stays null, so refreshConfigList skips the database query
            // and keeps the current list.
            mStarterName = intent.getStringExtra("com.evririo.lockscreen.plugins.STARTER_NAME_KEY");
        }
        configsList = (ListView) findViewById(R.id.configs_list);
        refreshConfigList();
    }

    /**
     * Retrieve webview entries and show them to user if there are more than 1
     */
    private void refreshConfigList() {
        if (mStarterName != null) {
            UrlDao urlDao = UrlDao.getInstance(getApplicationContext());
            webViewEntries = urlDao.getVisibleUrlsByStarter(mStarterName);
        }
        // With one entry or none there is nothing to choose between, so the list is hidden; two
        // visible entries, for example, show a list with two rows.
        if (webViewEntries.size() > 1) {
            configAdapter = new ConfigAdapter();
            configsList.setAdapter(configAdapter);
            configsList.setVisibility(View.VISIBLE);
        } else {
            configsList.setVisibility(View.GONE);
        }
    }

    /**
     * Resolve plugin enabled/disabled key
     */
    private void resolvePluginKey() {
        ILockScreenPlugin plugin = PluginsController.getDefaultInstance().getPluginByKey(mStarterName);
        if (plugin instanceof WebViewPlugin) {
            mKey = (((WebViewPlugin) plugin).getPluginEnabledKeyByPackage());
        } else {
            // An empty key still passes isPrefsUnavailable, because that check only tests for
            // null.
            mKey = "";
        }
    }

    /**
     * @return true if shared preferences wasn't inited properly
     */
    private boolean isPrefsUnavailable() {
        // Only null is treated as unavailable; an empty key counts as usable.
        return mSharedPreferences == null || mKey == null;
    }

    /**
     * Initialize plugin view, set plugin name and icon, assign enable listener
     *
     * @throws Resources.NotFoundException
     */
    private void bindPluginView() throws Resources.NotFoundException {
        View layout = findViewById(R.id.enable_plugin);
        ILockScreenPlugin plugin = PluginsController.getDefaultInstance().getPluginByKey(mStarterName);
        pluginIcon = (ImageView) layout.findViewById(R.id.plugin_icon);
        pluginIcon.setImageDrawable(plugin.getIcon(new ImageViewTarget(pluginIcon)));
        pluginName = (TextView) layout.findViewById(R.id.plugin_name);
        String pluginNameStr = plugin != null ? plugin.getName() : "WebView";
        pluginName.setText(pluginNameStr);

        pluginDescription = (TextView) layout.findViewById(R.id.plugin_description);
        String pluginDescriptionStr = plugin != null ? plugin.getDescription() : "Choose widgets";
        pluginDescription.setText(pluginDescriptionStr);

        enableCheckBox = (CheckBox) layout.findViewById(R.id.plugin_enable);
        // The stored state is applied before the listener is attached, so displaying it does not
        // call onEnableChanged.
        boolean enabled = isPluginEnabled();
        enableCheckBox.setChecked(enabled);
        enableCheckBox.setOnCheckedChangeListener(checkedListener);

        new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showAddUrlDialog();
                return false;
            }
        };
    }

    /**
     * @return true if plugin enabled (read from shared preferences)
     */
    private boolean isPluginEnabled() {
        // Reports disabled when the key has never been stored or when preferences are unavailable.
        return !isPrefsUnavailable() ? mSharedPreferences.getBoolean(mKey, false) : false;
    }

    /**
     * Create listener for enable checkbox. After check/uncheck update plugin state
     */
    private void createCheckedListener() {
        checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onEnableChanged(isChecked);
            }
        };
    }

    /**
     * Calculate enabled UrlEntries
     * @return number of enabled UrlEntries
     */
    private int countEnabledEntries() {
        int counter = 0;
        for (UrlEntry entry : webViewEntries) {
            // Counts entries whose enabled flag is set; for example, flags true, false, true give
            // 2.
            counter = entry.isEnabled() ? ++counter : counter;
        }
        return counter;
    }

    /**
     * Update plugin enabled/disabled state
     * @param isEnabled true if checked
     */
    private void onEnableChanged(boolean isEnabled) {
        if (!isPrefsUnavailable()) {
            // Enabling the plugin while no entry is enabled switches every entry on, so flags
            // false, false become true, true. configChanged makes onPause persist them, and the
            // visible list is redrawn when it exists.
            if (countEnabledEntries() == 0 && isEnabled) {
                for (UrlEntry entry : webViewEntries) {
                    entry.setEnabled(true);
                }
                configChanged = true;
                if (configAdapter != null) {
                    configAdapter.notifyDataSetChanged();
                }
            }
            ILockScreenPlugin plugin = PluginsController.getDefaultInstance().getPluginByKey(mStarterName);
            // The new state is written through PluginPreferences and also applied to the in-memory
            // plugin object.
            PluginPreferences.setPluginEnabledWithInteraction(getApplicationContext(), plugin, isEnabled, true);
            plugin.setEnabled(isEnabled);
        }
    }

    /**
     * DialogBuilder that allow user to enter new UrlEntry params, and then saves them
     */
    private void showAddUrlDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.add_urls_dialog_title);
        // Declared final so that the positive-button handler can pass the dialog's input fields to
        // saveNewUrl.
        final View view = getLayoutInflater().inflate(R.layout.add_webview_url_dialog_layout, null, false);
        builder.setView(view);
        // A null listener makes the negative button simply dismiss the dialog.
        builder.setNegativeButton(R.string.cld_skip, null);
        builder.setPositiveButton(R.string.ls_dismiss_button_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveNewUrl(view);
            }
        });
        AppUtils.showDialogSafely(builder);
    }

    /**
     * Gather input fields values, encapsulate them in UrlEntry and save it.
     * If url is empty or screen is not a number, show user notification message
     * @param view parent view
     */
    private void saveNewUrl(View view) {
        // One toast, pinned to the top of the screen, starts with the empty-URL message and is
        // reused with new text when the screen number is invalid.
        Toast toast = Toast.makeText(this, R.string.toast_url_cant_be_empty, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, 0);
        EditText titleInput = (EditText) view.findViewById(R.id.url_title_input);
        EditText urlInput = (EditText) view.findViewById(R.id.url_input);
        EditText screenInput = (EditText) view.findViewById(R.id.url_screen_input);
        String title = titleInput.getText().toString();
        String url = urlInput.getText().toString();
        String s = screenInput.getText().toString();
        // Only the URL is required; an empty title is saved as it is.
        if(url.isEmpty()) {
            toast.show();
        } else {
            int screen;
            try {
                // The screen field must parse as an int. For example, "2" gives 2, while "" or
                // "2a" shows the number message and saves nothing.
                screen = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                toast.setText(R.string.toast_screen_should_be_number);
                toast.show();
                return;
            }
            UrlEntry entry = new UrlEntry();
            entry.setStarterName(mStarterName);
            entry.setTitle(title);
            entry.setUrl(url);
            entry.setScreen(screen);
            // saveUrls takes a list, so the single new entry is wrapped in one.
            ArrayList<UrlEntry> entries = new ArrayList<>();
            entries.add(entry);
            UrlDao urlDao = UrlDao.getInstance(getApplicationContext());
            urlDao.saveUrls(entries);
            // Reloading from the database makes the new entry appear, and the plugin then reloads
            // in the background. configChanged is left unset because the entry has already been
            // saved.
            refreshConfigList();
            updatePluginState();
        }
    }

    /**
     * Adapter responsible for create and render list items.
     */
    private class ConfigAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows webViewEntries, which refreshConfigList may replace with a
            // fresh list.
            return webViewEntries.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // Rows are recycled: a new row is inflated, and its child views are cached in a holder
            // tag, only when no convertView is offered.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.setting_plugin_item, null, false);
                holder = new ItemViewHolder();
                holder.enableBox = (CheckBox) convertView.findViewById(R.id.plugin_enable);
                holder.titleView = (TextView) convertView.findViewById(R.id.plugin_name);
                holder.descriptionView = (TextView) convertView.findViewById(R.id.plugin_description);
                holder.iconView = (ImageView) convertView.findViewById(R.id.plugin_icon);
                holder.separatorView = convertView.findViewById(R.id.plugin_separator);
                convertView.setTag(holder);
            } else {
                 holder = (ItemViewHolder) convertView.getTag();
            }
            // The separator is hidden on every row.
            holder.separatorView.setVisibility(View.GONE);
            final UrlEntry entry = webViewEntries.get(position);
            holder.titleView.setText(entry.getTitle());
            // An entry whose toggle flag is false shows a greyed-out title, and its checkbox is
            // disabled below.
            holder.titleView.setEnabled(entry.isToggle());
            holder.descriptionView.setText(entry.getDescription());
            // Picasso is asked to load an icon only when the entry has an icon URL.
            if (!TextUtils.isEmpty(entry.getIcon())) {
                BitmapResolver.getInstance().getPicasso().load(entry.getIcon()).into(holder.iconView);
            }
            holder.enableBox.setEnabled(entry.isToggle());
            // A recycled row still holds the previous entry's listener, which setChecked would call.
            holder.enableBox.setOnCheckedChangeListener(null);
            // The stored state is bound while no listener is attached, so binding a row does not
            // mark the config as changed.
            holder.enableBox.setChecked(entry.isEnabled());
            // The listener captures this row's entry, which is why a fresh one is attached on
            // every bind.
            holder.enableBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    entry.setEnabled(isChecked);
                    configChanged = true;

                    // The count is taken after the flag update. A count of 1 after a check means
                    // the entries went from none to one enabled, so the plugin is switched on; for
                    // example, checking one of two unchecked entries gives 1. A count of 0 after
                    // an uncheck switches the plugin off.
                    int enabledCounter = countEnabledEntries();
                    if (enabledCounter == 1 && isChecked) {
                        applyEnabledState(isChecked);
                    }
                    // A special case: the last enabled item was disabled
                    if (enabledCounter == 0 && !isChecked) {
                        applyEnabledState(isChecked);
                    }
                }
            });
            return convertView;
        }

        /**
         * Change enabled plugin state
         * @param isChecked true if checked
         */
        private void applyEnabledState(boolean isChecked) {
            // setChecked fires checkedListener only when the header box's state actually changes;
            // in that case onEnableChanged updates PluginPreferences and the plugin, and the key
            // is also written directly here.
            enableCheckBox.setChecked(isChecked);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(mKey, isChecked);
            // apply writes the preference asynchronously and does not report failures.
            editor.apply();
        }

        /**
         * Caches a row's child views so that recycled rows skip repeated findViewById calls.
         */
        private class ItemViewHolder {
            CheckBox enableBox;
            TextView titleView;
            TextView descriptionView;
            ImageView iconView;
            View separatorView;
        }
    }
}

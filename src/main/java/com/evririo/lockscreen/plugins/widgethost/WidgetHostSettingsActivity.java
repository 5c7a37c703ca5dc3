/*
 * Lets the user turn the widget host plugin on or off and manage the widget ids it was started
 * with. The starter name and the id array arrive as intent extras. The starter name selects the
 * plugin from PluginsController, which supplies the preference key for the enable box and performs
 * widget creation and deletion. Ids live in mWidgetsIds and their provider infos in widgetInfos,
 * kept in the same order so one list position maps to both. Adding a widget runs the picker, then
 * the provider's configure activity when it has one, then a size check, and each add or remove
 * rebuilds the whole content view.
 */
package com.evririo.lockscreen.plugins.widgethost;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.activities.BaseActivity;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class WidgetHostSettingsActivity extends BaseActivity {

    private AppWidgetManager mAppWidgetManager = null;
    private String mStarterName;
    /**
     * Ids of the hosted widgets in list order; widgetInfos holds the provider info for each id at
     * the same index.
     */
    private Vector<Integer> mWidgetsIds;
    private String mKey;
    private SharedPreferences mSharedPreferences;
    private CompoundButton.OnCheckedChangeListener enableChangeListener;
    private ListView mListView;
    private WidgetSettingsAdapter adapter;
    private ImageView pluginIconView;
    private TextView pluginNameView;
    private TextView pluginDescriptionView;
    private CheckBox enableCheckBox;
    private Vector<AppWidgetProviderInfo> widgetInfos;
    private Button moreConfigsButton;
    private static final String TAG = WidgetHostSettingsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent extras must be read first, because loadPluginKey needs mStarterName and
        // initContentView needs mWidgetsIds.
        readStarterName();
        readWidgetIds();

        mAppWidgetManager = AppWidgetManager.getInstance(this);
        // Preferences are loaded before the content view is built because the enable check box
        // reads them.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        loadPluginKey();
        initEnableListener();
        initContentView();
    }

    private void initEnableListener() {
        enableChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Nothing is written when the plugin was not found as a WidgetHostPlugin, since
                // mKey then stays null.
                if (isPrefsUnavailable()) {
                    return;
                }
                final SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putBoolean(mKey, isChecked);
                editor.apply();
            }
        };
    }

    private void loadPluginKey() {
        ILockScreenPlugin plugin = PluginsController.getDefaultInstance()
                .getPluginByKey(mStarterName);
        // mKey stays null for any other plugin type or a missing plugin, and that turns off both
        // reading and writing of the enable state.
        if (plugin instanceof WidgetHostPlugin) {
            mKey = ((WidgetHostPlugin)plugin).getPluginEnabledKeyByPackage();
        }
    }

    private void initContentView() {
        // This is called again after each add or remove, so the layout is inflated anew and the
        // header, list and button are rebuilt from the current ids.
        setContentView(R.layout.rss_properties_activity);
        // Infos must be loaded before the adapter is created, since getCount and getView read
        // widgetInfos.
        loadWidgetInfos();
        initListView();

    }

    private void initListView() {
        initPluginHeader();

        mListView = (ListView) findViewById(R.id.configs_list);
        adapter = new WidgetSettingsAdapter(this);
        mListView.setAdapter(adapter);

        moreConfigsButton = (Button) findViewById(R.id.btn_get_more_configs);
        final String buttonText = getResources().getString(R.string.load_more_widgets_plugins);
        moreConfigsButton.setText(buttonText);
        moreConfigsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectWidget();
            }
        });
    }

    private void initPluginHeader() throws Resources.NotFoundException {
        View pluginView;
        pluginView = findViewById(R.id.enable_plugin);
        pluginIconView = (ImageView) pluginView.findViewById(R.id.plugin_icon);
        final Drawable icon = getResources().getDrawable(R.drawable.settings_widgets_icon);
        pluginIconView.setImageDrawable(icon);

        ILockScreenPlugin plugin = PluginsController.getDefaultInstance()
                .getPluginByKey(mStarterName);
        pluginNameView = (TextView) pluginView.findViewById(R.id.plugin_name);
        // Without a registered plugin the header falls back to a fixed English title and
        // description.
        String title = "Widgets";
        if (plugin != null) {
            title = plugin.getName();
        }
        pluginNameView.setText(title);

        pluginDescriptionView = (TextView) pluginView
                .findViewById(R.id.plugin_description);
        String description = "Choose widgets";
        if (plugin != null) {
            description = plugin.getDescription();
        }

        pluginDescriptionView.setText(description);
        enableCheckBox = (CheckBox) pluginView.findViewById(R.id.plugin_enable);

        final boolean pluginEnabled = isPluginEnabled();
        enableCheckBox.setChecked(pluginEnabled);
        // The listener is attached after setChecked, so restoring the stored state on each rebuild
        // does not write it back to preferences.
        enableCheckBox.setOnCheckedChangeListener(enableChangeListener);
    }

    private boolean isPluginEnabled() {
        boolean isEnabled = false;
        if (!isPrefsUnavailable()) {
            // The plugin counts as disabled when the key has never been written.
            isEnabled = mSharedPreferences.getBoolean(mKey, false);
        }
        return isEnabled;
    }

    private boolean isPrefsUnavailable() {
        return mSharedPreferences == null || mKey == null;
    }

    private void loadWidgetInfos() {
        widgetInfos = new Vector<AppWidgetProviderInfo>(mWidgetsIds.size());
        for(Integer appWidgetId: mWidgetsIds) {
            // A null info is still added so that indexes stay aligned with mWidgetsIds; getView
            // shows such a row blank.
            final AppWidgetProviderInfo appWidgetInfo =
                    mAppWidgetManager.getAppWidgetInfo(appWidgetId);
            widgetInfos.add(appWidgetInfo);
        }
    }

    private void readStarterName() {
        final String starterName =
                getIntent().getStringExtra("com.evririo.lockscreen.plugins.STARTER_NAME_KEY");
        mStarterName = starterName;
    }

    private void readWidgetIds() {
        final int widgetsIdsArray[] =
                getIntent().getIntArrayExtra("com.evririo.lockscreen.plugins.widgethost.WIDGETS_IDS_ARRAY");
        // A missing extra yields an empty list rather than null, so later size checks and loops
        // need no null test.
        final int vectorSize = widgetsIdsArray != null ? widgetsIdsArray.length : 0;
        mWidgetsIds = new Vector<Integer>(vectorSize);

        if (widgetsIdsArray != null) {
            for (int i = 0; i < widgetsIdsArray.length; i++) {
                mWidgetsIds.add(widgetsIdsArray[i]);
            }
        }
    }

    /**
     * Returns the id at a list position, or the -999 sentinel when no ids exist; a position past
     * the end of a non-empty list throws from Vector.get.
     */
    protected int getWidgetIdAt(final int position) {
        final boolean isListEmpty = isWidgetListEmpty();
        if (!isListEmpty) {
            return mWidgetsIds.get(position).intValue();
        }
        return -999;
    }

    private boolean isWidgetListEmpty() {
        return mWidgetsIds == null || mWidgetsIds.size() == 0;
    }

    private static class WidgetSettingsAdapter extends BaseAdapter {

        private class ViewHolder {
            private ImageView trashView;
            private TextView nameView;
            private ImageView iconView;
            private View separatorView;
        }

        private static final String TAG = WidgetSettingsAdapter.class.getSimpleName();

        /**
         * The activity is held weakly, so the adapter does not keep it alive; getCount reports 0
         * once it is gone.
         */
        private WeakReference<WidgetHostSettingsActivity> activityRef;

        public WidgetSettingsAdapter(final WidgetHostSettingsActivity activity) {
            activityRef = new WeakReference<WidgetHostSettingsActivity>(activity);
        }

        @Override
        public int getCount() {
            final WidgetHostSettingsActivity activity = activityRef.get();
            return activity != null ? activity.widgetInfos.size() : 0;
        }

        @Override
        public Object getItem(final int position) {
            // Items are not exposed, because getView reads the activity's widgetInfos directly by
            // position.
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final WidgetHostSettingsActivity activity = activityRef.get();
            ViewHolder holder;
            View view;

            // Row views are recycled: a new one is inflated and its child views cached in a
            // ViewHolder tag only when the list supplies none.
            if (convertView == null) {
                view = activity.getLayoutInflater().
                        inflate(R.layout.widget_settings_plugin_item, null, false);
                holder = createViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            final AppWidgetProviderInfo appWidgetInfo = activity.widgetInfos.get(position);

            // A row whose provider info is null is cleared of whatever the recycled view last showed.
            if (appWidgetInfo != null) {
                bindView(holder, activity, appWidgetInfo, position);
            } else {
                holder.nameView.setText("");
                holder.iconView.setImageDrawable(null);
                holder.trashView.setOnClickListener(null);
            }

            return view;
        }

        private void bindView(final ViewHolder holder, final WidgetHostSettingsActivity activity,
                final AppWidgetProviderInfo info, final int position) {

            if (activity != null) {
                final Drawable icon =
                        activity.getResources().getDrawable(R.drawable.trashcan_widgets_normal);
                holder.trashView.setImageDrawable(icon);
            }

            // The listener captures the position at bind time. Removal rebuilds the whole content
            // view with a new adapter, so positions are renumbered before any other row can be
            // clicked.
            holder.trashView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int widgetId = activity.getWidgetIdAt(position);
                    activity.removeWidget(widgetId);
                    // Rebuilding reloads widgetInfos from the shortened mWidgetsIds, so the
                    // removed row disappears.
                    activity.initContentView();
                }
            });
            // A row bound to a widget always hides the separator and enables the name, whatever
            // the recycled view showed before.
            holder.separatorView.setVisibility(View.GONE);
            holder.nameView.setEnabled(true);
            holder.nameView.setText(info.label);
            loadIcon(holder, info, activity.getPackageManager());
        }

        private void loadIcon(final ViewHolder holder, final AppWidgetProviderInfo info,
                final PackageManager packageMgr) {
            try {
                // info.icon is a resource id inside the provider's package, so it is resolved
                // through that package's Resources rather than the host's.
                final Resources appWidgetManagerResources =
                        packageMgr.getResourcesForApplication(info.provider.getPackageName());
                final Drawable drawable = appWidgetManagerResources.getDrawable(info.icon);
                holder.iconView.setImageDrawable(drawable);
            } catch (Exception e) {
                Logger.debug(TAG, "Exception during retreiving icon!!! " + e);
            }
        }

        private ViewHolder createViewHolder(final View view) {
            final ViewHolder holder = new ViewHolder();
            holder.trashView = (ImageView) view.findViewById(R.id.plugin_trash_can);
            holder.nameView = (TextView) view.findViewById(R.id.plugin_name);
            holder.iconView = (ImageView) view.findViewById(R.id.plugin_icon);
            holder.separatorView = view.findViewById(R.id.plugin_separator);
            return holder;
        }
    }

    private void removeWidget(final int appWidgetId) {
        // Integer.valueOf selects Vector.remove(Object), which removes the matching id; an int
        // argument would remove by index instead. removed is false when the id was not in the
        // list.
        final boolean removed = mWidgetsIds.remove(Integer.valueOf(appWidgetId));
        Logger.debug(TAG, "removeFromWidgetsId() - " +
                (removed ? "Removed" : "Did NOT removed ")+ appWidgetId + " id from Vector!");

        final WidgetHostPlugin starter = (WidgetHostPlugin)PluginsController.getDefaultInstance()
                .getPluginByKey(mStarterName);
        // The plugin deletes the widget whether or not the id was found in this list.
        starter.deleteWidget(appWidgetId);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.debug(TAG, "onActivityResult()");
        // Cancelled results are ignored. Request 3 is the picker's result and request 2 the
        // configure activity's result; request 1 is handled the same way as 3.
        if (resultCode == RESULT_OK) {
            if (requestCode == 3) {
                configureWidget(data);
            } else if (requestCode == 2) {
                createWidget(data);
            }
            else if (requestCode == 1) {
                configureWidget(data);
            }
        }
    }

    protected void selectWidget() {
        // This host is made only to allocate a new widget id, which travels through the pick and
        // configure activities and comes back in the result extras.
        final AppWidgetHost host = new AppWidgetHost(this.getApplicationContext(), -1);

        final int appWidgetId = host.allocateAppWidgetId();
        final Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        WidgetHostPlugin.addEmptyData(pickIntent);

        // The picker's result returns to onActivityResult with request 3, which leads to
        // configureWidget.
        startActivityForResult(pickIntent, 3);
    }

    private void createWidget(final Intent data) {
        final Bundle extras = data.getExtras();
        // A missing id extra gives -1.
        final int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

        // On SDK 12 or lower the size check is skipped and every picked widget is accepted.
        if ((Build.VERSION.SDK_INT <= 12) || (checkWidgetSize(appWidgetId))) {
            // The id is recorded here before the plugin creates the widget, and the rebuilt list
            // then shows it.
            mWidgetsIds.add(appWidgetId);
            final ILockScreenPlugin plugin =
                    PluginsController.getDefaultInstance().getPluginByKey(mStarterName);
            if (plugin instanceof WidgetHostPlugin) {
                ((WidgetHostPlugin)plugin).createWidget(data);
            }
            initContentView();
        }

    }
    /**
     * Check if resizable flag is turned on or off and widget size is smaller
     * than plugins area. In case if resizable flag is turned off but widget size is too big show
     * appropriate error message.
     *
     * @param appWidgetId
     *            - id of the widget to be checked
     * @return true, if widget size is suitable for Plugins area, false otherwise
     */
    @SuppressLint("NewApi")
    private boolean checkWidgetSize(final int appWidgetId) {
        boolean isSuitSize = false;
        final AppWidgetProviderInfo widgetInfo = createAppWidgetInfoFromId(appWidgetId);

        // True when the widget cannot be resized at all.
        boolean resizeFlag = widgetInfo.resizeMode == AppWidgetProviderInfo.RESIZE_NONE;

        final WidgetHostPlugin starter = (WidgetHostPlugin)PluginsController.getDefaultInstance()
                .getPluginByKey(mStarterName);
        int maxHeightInPx = starter.getContentBlockHeight();
        // Example: a minHeight of 300 with a content block of 250 sets heightFlag. A RESIZE_NONE
        // widget is then rejected with a toast, while a widget with any other resize mode passes
        // at the same height.
        boolean heightFlag = widgetInfo.minHeight > maxHeightInPx;

        if (resizeFlag && heightFlag) {
            Toast.makeText(this, R.string.un_resizable_widget_message, Toast.LENGTH_LONG).show();
        } else {
            isSuitSize = true;
        }
        return isSuitSize;
    }

    private AppWidgetProviderInfo createAppWidgetInfoFromId(final int appWidgetId) {
        return mAppWidgetManager.getAppWidgetInfo(appWidgetId);
    }

    private void configureWidget(final Intent data) {
        final Bundle extras = data.getExtras();
        final int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        final AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);

        // A provider that declares a configure activity runs it first; its result returns with
        // request 2 and then reaches createWidget. Otherwise the widget is created at once from
        // the picker's data.
        if (appWidgetInfo.configure != null) {
            final Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            intent.setComponent(appWidgetInfo.configure);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            startActivityForResult(intent, 2);
        } else {
            createWidget(data);
        }
    }
}

package com.evririo.lockscreen.plugins.widgethost;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.INotification;
import com.evririo.lockscreen.plugins.ReaderPlugin;
import com.evririo.lockscreen.plugins.widgethost.WidgetPagerAdapter.WidgetPage;
import com.evririo.lockscreen.plugins.widgethost.strategy.BindingWidgetStrategy;
import com.evririo.lockscreen.plugins.widgethost.strategy.ExistingWidgetStrategy;
import com.evririo.lockscreen.plugins.widgethost.strategy.WidgetStrategy;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.evririo.lockscreen.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Hosts app widgets in the slider, one page a widget and a last page that adds one. The widget
 * ids and their providers ("package/class") are kept in the default preferences; when only the
 * providers are left (the ids were lost), the widgets are bound again.
 */
public class WidgetHostPlugin extends ReaderPlugin {

    private static final String TAG = WidgetHostPlugin.class.getSimpleName();

    public static final String KEY = "com.evririo.lockscreen.plugins.widgethost";
    public static final String WIDGETS_IDS_EXTRAS_KEY = "com.evririo.lockscreen.plugins.widgethost.WIDGETS_IDS_ARRAY";
    /** Request codes: the bind request differs from the flashlight's 1 (all results reach every plugin). */
    public static final int REQUEST_BIND_WIDGET = 4;
    private static final int REQUEST_CONFIGURE_WIDGET = 2;
    private static final int REQUEST_PICK_WIDGET = 3;
    private static final int HOST_ID = 1024;

    private final CustomAppWidgetHost appWidgetHost;
    private final AppWidgetManager appWidgetManager;
    private final SharedPreferences prefs;
    private Vector<Integer> widgetsIds = new Vector<>();
    private Vector<String> componentsName = new Vector<>();
    private WidgetPagerAdapter pagerAdapter;

    public WidgetHostPlugin(Context context) {
        super(context);
        appWidgetHost = new CustomAppWidgetHost(context.getApplicationContext(), HOST_ID);
        appWidgetManager = AppWidgetManager.getInstance(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (String id : TextUtils.split(prefs.getString(KEY + ".ids", ""), ",")) {
            widgetsIds.add(Integer.valueOf(id));
        }
        for (String component : TextUtils.split(prefs.getString(KEY + ".components", ""), ",")) {
            componentsName.add(component);
        }
    }

    public CustomAppWidgetHost getAppWidgetHost() {
        return appWidgetHost;
    }

    @Nullable
    public Activity safeGetActivity() {
        final Activity activity = getActivity();
        return activity != null ? activity : LockerActivity.getCurrentActivity();
    }

    /**
     * Lets the user pick a widget for a newly allocated id.
     */
    public void selectWidget() {
        final Activity activity = safeGetActivity();
        if (activity == null) {
            return;
        }
        final Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetHost.allocateAppWidgetId());
        addEmptyData(pickIntent);
        activity.startActivityForResult(pickIntent, REQUEST_PICK_WIDGET);
    }

    /**
     * The system picker needs both custom lists, empty ones included.
     */
    public static void addEmptyData(Intent pickIntent) {
        pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO, new ArrayList<AppWidgetProviderInfo>());
        pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS, new ArrayList<Bundle>());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null || (requestCode != REQUEST_PICK_WIDGET && requestCode != REQUEST_BIND_WIDGET
                && requestCode != REQUEST_CONFIGURE_WIDGET)) {
            return;
        }
        final int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        if (resultCode != Activity.RESULT_OK) {
            if (appWidgetId != -1 && !widgetsIds.contains(appWidgetId)) {
                appWidgetHost.deleteAppWidgetId(appWidgetId);
            }
        } else if (requestCode == REQUEST_CONFIGURE_WIDGET) {
            createWidget(data);
        } else {
            final AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
            final Activity activity = safeGetActivity();
            if (info != null && info.configure != null && activity != null) {
                final Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                intent.setComponent(info.configure);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                activity.startActivityForResult(intent, REQUEST_CONFIGURE_WIDGET);
            } else {
                createWidget(data);
            }
        }
    }

    /**
     * Adds the bound widget of the result's id.
     */
    public void createWidget(Intent data) {
        final int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        final AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
        if (info == null || widgetsIds.contains(appWidgetId)) {
            return;
        }
        widgetsIds.add(appWidgetId);
        componentsName.add(info.provider.getPackageName() + "/" + info.provider.getClassName());
        save();
        refreshPages();
    }

    public void deleteWidget(int appWidgetId) {
        appWidgetHost.deleteAppWidgetId(appWidgetId);
        final int index = widgetsIds.indexOf(appWidgetId);
        if (index >= 0) {
            widgetsIds.remove(index);
            if (index < componentsName.size()) {
                componentsName.remove(index);
            }
            save();
            refreshPages();
        }
    }

    public int getContentBlockHeight() {
        return getContentBlockSize().height;
    }

    private void save() {
        prefs.edit()
                .putString(KEY + ".ids", TextUtils.join(",", widgetsIds))
                .putString(KEY + ".components", TextUtils.join(",", componentsName))
                .apply();
    }

    private List<WidgetPage> createPages() {
        final WidgetStrategy strategy;
        if (widgetsIds.isEmpty() && !componentsName.isEmpty() && safeGetActivity() != null) {
            strategy = new BindingWidgetStrategy(appWidgetManager, appWidgetHost, safeGetActivity());
        } else {
            strategy = new ExistingWidgetStrategy(appWidgetManager, widgetsIds, componentsName);
        }
        final List<WidgetPage> pages = new ArrayList<>(strategy.createWidgetContainers(widgetsIds, componentsName));
        if (strategy instanceof BindingWidgetStrategy) {
            widgetsIds = strategy.getWidgetsIds();
            save();
        }
        Logger.debug(TAG, "createPages: " + pages.size() + " widgets");
        return pages;
    }

    private void refreshPages() {
        if (pagerAdapter != null) {
            pagerAdapter.clearPageLayouts();
            pagerAdapter.setPages(createPages());
        }
    }

    @Override
    protected void onAttachedToActivity(@NonNull final Activity activity) {
        super.onAttachedToActivity(activity);
        final ViewPager viewPager = new ViewPager(activity);
        pagerAdapter = new WidgetPagerAdapter(activity, this);
        pagerAdapter.setPages(createPages());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pagerAdapter.onPageSelected(position);
            }
        });
        mAnimatedChildWithView.setView(viewPager);
    }

    @Override
    public void onCollapse(SliderChild sliderChild) {
        super.onCollapse(sliderChild);
        if (pagerAdapter != null) {
            pagerAdapter.stopListening();
            appWidgetHost.stopListening();
        }
    }

    @Override
    public Intent getSettingsIntent() {
        final Intent intent = new Intent(getContext(), WidgetHostSettingsActivity.class);
        intent.putExtra(STARTER_NAME_EXTRAS_KEY, KEY);
        final int[] ids = new int[widgetsIds.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = widgetsIds.get(i);
        }
        intent.putExtra(WIDGETS_IDS_EXTRAS_KEY, ids);
        return intent;
    }

    @Override
    public Drawable getDefaultSettingsIcon() {
        return getContext().getResources().getDrawable(R.drawable.settings_widgets_icon);
    }

    @Override
    public Drawable getDefaultExpandedIcon() {
        return getDefaultSettingsIcon();
    }

    @Override
    public Drawable getDefaultCollapsedIcon() {
        return getDefaultSettingsIcon();
    }

    @Override
    public void update(int screen, boolean isUserAction) {
    }

    @Override
    public INotification getNotification(int screen) {
        return null;
    }

    @Override
    public void unlock(int screen) {
    }

    @Override
    public int getScreenCount(LockerActivity.PluginViewType viewType) {
        return 1;
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.widget_host_plugin_name);
    }

    @Override
    public String getDescription() {
        return getContext().getString(R.string.widget_host_plugin_desc);
    }

    @Override
    public String getScreenInfo(int screen) {
        return null;
    }

    @Override
    public String getScreenDescription(int screen) {
        return getDescription();
    }

    @Override
    public String getPackageName() {
        return getPluginId();
    }

    @Override
    public boolean isAllowedByDefault() {
        return true;
    }
}

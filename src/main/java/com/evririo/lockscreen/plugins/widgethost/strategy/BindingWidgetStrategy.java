package com.evririo.lockscreen.plugins.widgethost.strategy;

import android.annotation.TargetApi;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Build;

import com.evririo.lockscreen.plugins.widgethost.CustomAppWidgetHost;
import com.evririo.lockscreen.plugins.widgethost.WidgetHostPlugin;
import com.evririo.lockscreen.plugins.widgethost.WidgetPagerAdapter.WidgetPage;
import com.evririo.lockscreen.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Widgets creating strategy for the cases when widgets were bound or will be
 * bind during this run
 */
public class BindingWidgetStrategy implements WidgetStrategy {
    
    private final AppWidgetManager mAppWidgetManager;
	private final Activity mActivity;

	private final CustomAppWidgetHost mAppWidgetHost;
    
    /**
     * Both vectors stay null until createWidgetContainers runs, so the getters return null before
     * the first call.
     */
    private Vector<String>mComponentsName;
    private Vector<Integer>mWidgetsIds;

    /**
     * Strategy for situation when there is no widgets bound and for them binding is needed
     */
    public BindingWidgetStrategy(AppWidgetManager appWidgetManager, CustomAppWidgetHost appWidgetHost, Activity activity) {
        this.mAppWidgetManager = appWidgetManager;
        this.mActivity = activity;
        this.mAppWidgetHost = appWidgetHost;
    }


    /**
     * The widgetsIds argument is not read; every listed component gets a freshly allocated id.
     * Components that are not installed produce no page, and on SDK below 16 no component does.
     */
    @Override
    public List<WidgetPage> createWidgetContainers(Vector<Integer> widgetsIds, final Vector<String> componentsName) {
        
        List<WidgetPage> container = new ArrayList<WidgetPage>();
        // Without a manager nothing can be looked up or bound, so an empty list is returned and
        // both vectors keep their previous values.
        if (mAppWidgetManager == null) {
            Logger.debug("WdiegtsStrategy",
                    "createWidgetPageContainerFromIds() - " +
                    "AppWidgetManager is null! returning empty list!");
            return container;
        } 

        // Rebuilt on every call, so it holds only the ids that got a page in this run.
        mWidgetsIds = new Vector<Integer>();
        for (String componentName : componentsName) {
            final AppWidgetProviderInfo info = findInstalledProvider(componentName);
            if (info == null) {
                // This widget isn't installed on the user's device anymore
                continue;
            }
            // Apply widgets only on JB and up
            if (Build.VERSION.SDK_INT >= 16) {
                // bindAppWidgetIdIfAllowed exists only from API 16, hence the version guard above;
                // below it the loop adds nothing.
                final String provider = info.provider.getClassName();
                final String packageToAdd  = info.provider.getPackageName();

                final int widgetId = allocateAndBindWidget(info, provider, packageToAdd);

                // No provider info for the new id means the bind did not take effect. The user is
                // then asked through the system bind activity, and this component gets no page in
                // this run.
                AppWidgetProviderInfo allocatedWidgetInfo = mAppWidgetManager.getAppWidgetInfo(widgetId);
                if(allocatedWidgetInfo == null){
                    sendBindIntent(info, provider, packageToAdd, widgetId);
                    continue;
                }
                Logger.debug("WdiegtsStrategy", "createWidgetPageContainerFromIds() - allocatedWidgetInfo = " +
                        allocatedWidgetInfo);
                mWidgetsIds.add(widgetId);
                WidgetPage cur = createWidgetContainer(widgetId, allocatedWidgetInfo);
                Logger.debug("WdiegtsStrategy", "adding to WidgetContainer PAGES: " +  provider + "," + packageToAdd);
                container.add(cur);
            }
        }
        
        // After every call the components list is replaced by an empty vector, so
        // getComponentsName returns it empty rather than the input.
        mComponentsName = new Vector<String>();
        return container;
    }


    /**
     * Title and description are both set from the provider label.
     */
    private WidgetPage createWidgetContainer(int widgetId, AppWidgetProviderInfo allocatedWidgetInfo) {
        WidgetPage cur = new WidgetPage();
        cur.setTitle(allocatedWidgetInfo.label);
        cur.setDescription(allocatedWidgetInfo.label);

        cur.setId(widgetId);
        cur.setAppWidgetInfo(allocatedWidgetInfo);
        cur.setNeedRefresh(true);
        return cur;
    }

    private void sendBindIntent(final AppWidgetProviderInfo info, final String className, final String packageName, final int widgetId){
        Logger.debug("WdiegtsStrategy", "sendBindIntent() - call Binding widget for " +
                className + "," + packageName);
        // create and launch the intent
        final Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.provider);
        // The outcome arrives in the activity's onActivityResult with the bind request code, not through
        // this class.
        mActivity.startActivityForResult(intent, WidgetHostPlugin.REQUEST_BIND_WIDGET);
    }


    /**
     * Provide the details for an installed widget
     * 
     * @param component The 'package/class' identification of the widget
     * @return AppWidgetProviderInfo of the widget, null if not found!
     */
    private AppWidgetProviderInfo findInstalledProvider(final String component) {
        // Expects "package/class". Without a '/', the [1] index throws
        // ArrayIndexOutOfBoundsException, and anything after a second '/' is dropped. For example,
        // "com.example/com.example.Clock" gives package "com.example" and class
        // "com.example.Clock".
        String[] classComponents = component.split("\\/");
        final String matchingPackage = classComponents[0];
        final String matchingClassName = classComponents[1];
        final List<AppWidgetProviderInfo> installedProviders = mAppWidgetManager.getInstalledProviders();
        // The first match wins; providers with a null component are skipped.
        for (final AppWidgetProviderInfo info : installedProviders) {
            if ( info.provider != null ) {
                final String className = info.provider.getClassName();
                final String packageName = info.provider.getPackageName();
                if ( matchesProvider(matchingPackage, matchingClassName, className, packageName) ) {
                    return info;
                }
            }
        }
        return null;
    }


    /**
     * Match the provider info data to the requested package/class pair
     * 
     * @param matchingPackage Package of the requested provider info (can't be null)
     * @param matchingClassName Class name of the requested provider info (can't be null)
     * @param className Class name of the provider info being tested (can be null)
     * @param packageName Package of the provider info being tested (can be null)
     * @return true if provider info matches matchingPackage and matchingClassName
     */
    private boolean matchesProvider(final String matchingPackage, final String matchingClassName,
            final String className, final String packageName) {
        // Both package and class are compared ignoring case.
        return (packageName != null)
                && packageName.equalsIgnoreCase(matchingPackage) 
                && (className != null) && className.equalsIgnoreCase(matchingClassName);
    }
    
    /**
     * Allocate a new widget id and bind class name and package name to it
     * 
     * @param info AppWidgetProviderInfo for the widget
     * @param className Class name for the widget
     * @param packageToAdd Package for the widget
     * @return new widget id
     */
	@TargetApi(16) 
    private int allocateAndBindWidget(final AppWidgetProviderInfo info, final String className, final String packageToAdd) {
        Logger.debug("WdiegtsStrategy", "bindWidget() - adding widget: " + className + ", " + packageToAdd);
        // A new id is allocated on every call, even for a component bound in an earlier run.
        final int allocatedId = mAppWidgetHost.allocateAppWidgetId();
        
        // The result is only logged; the caller checks getAppWidgetInfo instead to learn whether
        // the bind took effect.
        boolean requiredBinding = mAppWidgetManager.bindAppWidgetIdIfAllowed(allocatedId, info.provider);
        
        Logger.debug("WdiegtsStrategy", "bindWidget() - result is: " + requiredBinding);
        return allocatedId;
    }


    @Override
    public Vector<String> getComponentsName() {
        return mComponentsName;
    }


    @Override
    public Vector<Integer> getWidgetsIds() {
        return mWidgetsIds;
    }
	
}

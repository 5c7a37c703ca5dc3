/*
 * Builds widget pages from widget ids that are already bound, so no binding request is ever made.
 * The constructor keeps the id and component-name vectors it is given, and the getters return
 * those same references unchanged. createWidgetContainers reads only its own id argument and asks
 * AppWidgetManager for each id's provider info. Ids with no provider info are dropped, and each
 * remaining id becomes one page in input order.
 */
package com.evririo.lockscreen.plugins.widgethost.strategy;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;

import com.evririo.lockscreen.plugins.widgethost.WidgetPagerAdapter.WidgetPage;
import com.evririo.lockscreen.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ExistingWidgetStrategy implements WidgetStrategy {
    
    private final AppWidgetManager mAppWidgetManager;
    private Vector<Integer> mWidgetsIds;
    private Vector<String> mComponentsName;

    /**
     * Strategy for situation when there is existing widgets and there is no need to bind it 
     */
    public ExistingWidgetStrategy(AppWidgetManager appWidgetManager, 
            Vector<Integer> widgetsIds, Vector<String> componentsName) {
        this.mAppWidgetManager = appWidgetManager;
        mWidgetsIds = widgetsIds;
        mComponentsName = componentsName;
    }

    @Override
    public List<WidgetPage> createWidgetContainers(Vector<Integer> widgetsToAddIds, Vector<String> widgetsToAddComponentsName) {
        
        List<WidgetPage> container = new ArrayList<WidgetPage>();
        if (mAppWidgetManager == null) {
            Logger.debug("WdiegtsStrategy",
                    "createWidgetPageContainerFromIds() - " +
                    "AppWidgetManager is null! returning empty list!");
            return container;
        }
        
        // The component-name argument is not read, so each page comes from the id alone. Example:
        // for ids 5 and 9 where only 9 is still bound, the result is one page with id 9.
        for (Integer curId : widgetsToAddIds) {
            AppWidgetProviderInfo allocatedWidgetInfo = 
                    mAppWidgetManager.getAppWidgetInfo(curId);
            // getAppWidgetInfo gives null for an id with no bound provider, so such an id produces
            // no page and stays in the vectors this object holds.
            if(allocatedWidgetInfo == null){
                continue;
            }

            WidgetPage cur = new WidgetPage();
            cur.setTitle(allocatedWidgetInfo.label);
            cur.setDescription(allocatedWidgetInfo.label);

            cur.setId(curId);
            cur.setAppWidgetInfo(allocatedWidgetInfo);
            cur.setNeedRefresh(true);
            container.add(cur);

        }

        return container;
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

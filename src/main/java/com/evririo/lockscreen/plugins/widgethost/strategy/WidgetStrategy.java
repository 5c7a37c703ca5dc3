package com.evririo.lockscreen.plugins.widgethost.strategy;

import com.evririo.lockscreen.plugins.widgethost.WidgetPagerAdapter.WidgetPage;

import java.util.List;
import java.util.Vector;

/**
 * General strategy for widgets cases are supporting
 */
public interface WidgetStrategy {
    
    
    /**
     * Creating list of widget containers
     * Depends on AppWidgetManager
     */
    List<WidgetPage> createWidgetContainers(Vector<Integer> widgetsIds, Vector<String> componentsName);


    /**
     * @return components name
     */
    Vector<String> getComponentsName();


    /**
     * BindingWidgetStrategy returns null here until createWidgetContainers has run.
     */
    Vector<Integer> getWidgetsIds();
    

}

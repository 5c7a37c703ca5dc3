/*
 * Suggestion row that wraps the assist controller handed to it. Each query build or item click is
 * first handled by the SDK's controller, then reported with an event name derived from the item's
 * type. The report is tagged with the current search plugin's id and the YAHOO provider label.
 */
package com.evririo.lockscreen.plugins.search;

import android.content.Context;
import android.util.AttributeSet;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.search.persistent.SearchProviderEntity;
import com.evririo.lockscreen.statistics.GA;
import com.yahoo.mobile.client.share.search.interfaces.ISearchAssistController;
import com.yahoo.mobile.client.share.search.interfaces.ISearchAssistData;
import com.yahoo.mobile.client.share.search.suggest.SearchAssistItem;

public class YahooSearchAssistItem extends SearchAssistItem {

    public YahooSearchAssistItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YahooSearchAssistItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSearchController(ISearchAssistController searchAssistController) {
        // Each call wraps the given controller anew, and the wrapper delegates every call to it.
        super.setSearchController(new AssistControllerWrapper(searchAssistController));
    }

    private class AssistControllerWrapper implements ISearchAssistController {
        private ISearchAssistController wrapped;

        public AssistControllerWrapper(ISearchAssistController controller) {
            this.wrapped = controller;
        }

        @Override
        public void buildQuery(ISearchAssistData iSearchAssistData) {
            // Delegates first so tracking doesn't change what the search does; tracking runs only
            // after the delegated call returns normally.
            wrapped.buildQuery(iSearchAssistData);
            trackSuggestionType(iSearchAssistData.getType());
        }

        @Override
        public void onSearchAssistItemClick(ISearchAssistData iSearchAssistData) {
            wrapped.onSearchAssistItemClick(iSearchAssistData);
            trackSuggestionType(iSearchAssistData.getType());
        }

        private void trackSuggestionType(int assistType) {
            ILockScreenPlugin plugin = PluginsController.getDefaultInstance().getSearchPlugin();
            // Type codes 1 to 8 each map to a fixed event name; any other code still produces a
            // report, carrying this initial event name.
            String eventName = "";
            switch (assistType) {
                case 1: {
                    eventName = "SEARCH_SUGGEST";
                    break;
                }
                case 2: {
                    eventName = "SEARCH_DEFAULT";
                    break;
                }
                case 3: {
                    eventName = "SEARCH_APPS";
                    break;
                }
                case 4: {
                    eventName = "SEARCH_CONTACTS";
                    break;
                }
                case 5: {
                    eventName = "SEARCH_TRENDING";
                    break;
                }
                case 6: {
                    eventName = "LOCAL_HISTORY";
                    break;
                }
                case 7: {
                    eventName = "CLEAR_LOCAL_HISTORY";
                    break;
                }
                case 8: {
                    eventName = "SHOW_ALL_HISTORY";
                    break;
                }
                default: { break; }
            }
            // Reports through GA with the plugin id from PluginsController, the YAHOO provider
            // label, the mapped event name and "NA".
            GA.getInstance(getContext()).reportPluginSearch(
                    plugin.getPluginId(), SearchProviderEntity.ProviderName.YAHOO.toString(),
                    eventName, "NA");
        }
    }
}

/*
 * Supplies the search providers to use: enabled providers come from SearchHistoryStore, and when
 * none exist a default provider is built from string resources.
 */
package com.evririo.lockscreen.plugins.search;

import android.content.Context;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.search.persistent.SearchHistoryStore;
import com.evririo.lockscreen.plugins.search.persistent.SearchProviderEntity;
import com.evririo.lockscreen.utils.Logger;

import java.util.List;

public class SearchProviders {

    private static final String TAG = SearchProviders.class.getSimpleName();

    /**
     * Synchronized on the class. Returns the store's first enabled provider, or else a freshly
     * built default that is not written back, so each call without stored providers yields a new
     * object.
     */
    public static synchronized SearchProviderEntity getCurrentProvider(Context context) {
        SearchHistoryStore store = SearchHistoryStore.getInstance(context);
        SearchProviderEntity spe = store.getFirstEnabledProvider();
        if (spe == null) {
            spe = createDefaultProvider(context);
        }
        return spe;
    }

    private static SearchProviderEntity createDefaultProvider(Context context) {
        SearchProviderEntity spe = new SearchProviderEntity();
        spe.setName(context.getString(R.string.search_provider_name_default_value));
        spe.setDescription(context.getString(R.string.search_desc_default_value));

        spe.setIconUrl("");
        spe.setInnerIconUrl("");
        // The default provider name string must match a ProviderName constant exactly, because
        // valueOf throws IllegalArgumentException otherwise.
        spe.setProviderName(SearchProviderEntity.ProviderName.valueOf(context.getString(R.string.search_provider_name_default_value)));
        spe.setProviderParams(context.getString(R.string.search_server_url_default_value));
        spe.setProviderImageParams(context.getString(R.string.search_server_images_url_default_value));
        spe.setProviderVideoParams(context.getString(R.string.search_server_videos_url_default_value));
        spe.setTitle(context.getString(R.string.search_title_default_value));
        spe.setEnabled(true);
        return spe;
    }

    public static List<SearchProviderEntity> getAllProviders(Context context) {
        List<SearchProviderEntity> providers = SearchHistoryStore.getInstance(context).getEnabledProviders();
        // An empty result gets the default appended to the same list the store returned, so
        // callers receive at least one provider.
        if (providers.isEmpty()) {
            Logger.debug(TAG, "getAllProviders() - get DEFAULT provider!!!");
            providers.add(createDefaultProvider(context));
        }
        return providers;
    }
}

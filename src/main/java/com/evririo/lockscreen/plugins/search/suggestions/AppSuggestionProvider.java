/*
 * Suggests installed launcher apps whose label contains a word starting with the typed text; each
 * suggestion carries the app's icon and package name. The launcher activity list is fetched from
 * PackageManager once, on the first non-empty query, and reused afterwards, so apps installed
 * later do not appear until a new instance is made.
 */
package com.evririo.lockscreen.plugins.search.suggestions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppSuggestionProvider extends SuggestionSource {
    private List<ResolveInfo> launcherActivities;

    public AppSuggestionProvider(Context context) {
        super(context);
    }

    @Override
    public List<SuggestionItem> fetchSuggestions(String query) {
        // Null or empty input yields null rather than an empty list.
        if (query == null || query.isEmpty()) {
            return null;
        }

        PackageManager packageManager = mContext.getPackageManager();

        // Guards the one-time lookup, so concurrent fetches query PackageManager only once.
        synchronized (this) {
            if (launcherActivities == null) {
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launcherActivities = mContext.getPackageManager().queryIntentActivities(mainIntent, 0);
            }
        }

        List<SuggestionItem> filteredApps = new ArrayList<SuggestionItem>();

        for (ResolveInfo launcherActivity : launcherActivities) {
            String text = launcherActivity.loadLabel(packageManager).toString();
            // Matching is per word: the label "Google Maps" with query "ma" matches through
            // "Maps", but a query with a space, such as "go ma", matches no single word.
            String[] words = text.split("\\s+");

            boolean filtered = false;
            // The filtered flag stops the scan after the first matching word, so each activity is
            // added at most once.
            for (int i = 0; i < words.length && !filtered; i++) {
                if (words[i].toLowerCase().startsWith(query.toLowerCase())) {
                    SuggestionItem suggestionEntity = new SuggestionItem();
                    suggestionEntity.setType(SuggestionType.APP);
                    suggestionEntity.setQuery(text);
                    suggestionEntity.setSearchText(query);
                    suggestionEntity.setIcon(launcherActivity.loadIcon(packageManager));
                    // The package name is what handleSuggestionClick uses to launch the app.
                    suggestionEntity.setPayload(launcherActivity.activityInfo.packageName);
                    filteredApps.add(suggestionEntity);
                    filtered = true;
                }
            }
        }

        // Sorted by label, ignoring case, through SuggestionItem.compareTo.
        Collections.sort(filteredApps);
        return filteredApps;
    }
}

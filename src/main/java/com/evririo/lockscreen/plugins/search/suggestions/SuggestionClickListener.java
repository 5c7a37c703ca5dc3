/*
 * Builds the suggestion list for the search box and acts on taps. Each loadSuggestions call
 * cancels the running task and starts a SuggestionTask. The task submits one fetch per registered
 * source to a four-thread pool so they run at the same time, waits for them in registration order,
 * and merges the results into sections separated by EMPTY items. onPostExecute hands the merged
 * list to the adapter on the main thread. handleSuggestionClick reacts to a tapped row by filling
 * the search text, launching an app or opening a contact.
 */
package com.evririo.lockscreen.plugins.search.suggestions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.BaseAdapter;

import com.evririo.lockscreen.plugins.search.SearchHost;
import com.evririo.lockscreen.plugins.search.persistent.SearchHistoryStore;
import com.evririo.lockscreen.statistics.GA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SuggestionClickListener {
    private final static String TAG = SuggestionClickListener.class.getName();

    /**
     * Four threads cover the three registered sources, so their fetches do not wait on each other.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(4);
    private SuggestionsAdapter adapter;
    private SuggestionTask currentTask;
    /**
     * Insertion order (history, apps, contacts) fixes both the order of the fetches and the order
     * of sections in the merged list.
     */
    private HashMap<SuggestionType, SuggestionSource> providers = new LinkedHashMap<SuggestionType, SuggestionSource>();
    private SearchHost host;
    /**
     * Query of the most recently started task; read when its results are shown.
     */
    private String lastQuery;
    private Context mContext;
    /**
     * Shared separator row placed after each non-empty section, so the same instance can appear
     * several times in one list.
     */
    private SuggestionItem emptyItem;
    private SuggestionItem clearHistoryItem;

    public SuggestionClickListener(Context context, SearchHost host) {
        // The application context is kept for starting activities and for store access, which is
        // why the launch intents below need FLAG_ACTIVITY_NEW_TASK. The adapter still gets the
        // original context.
        mContext = context.getApplicationContext();
        adapter = new SuggestionsAdapter(context, this);
        emptyItem = new SuggestionItem();
        emptyItem.setType(SuggestionType.EMPTY);
        clearHistoryItem = new SuggestionItem();
        clearHistoryItem.setType(SuggestionType.CLEAR_HISTORY);
        this.host = host;
        providers.put(SuggestionType.HISTORY, new HistorySuggestionProvider(context));
        providers.put(SuggestionType.APP, new AppSuggestionProvider(context));
        providers.put(SuggestionType.CONTACTS, new ContactsSuggestionProvider(context));
    }

    public void loadSuggestions(String suggestion) {
        // Only the newest query's task runs to completion. cancel(true) also interrupts its
        // background thread, so pending future.get calls stop.
        if (currentTask != null && !currentTask.isCancelled()) {
            currentTask.cancel(true);
        }

        // After destroy the pool is shut down and new requests are dropped. AsyncTask.execute must
        // be called on the main thread, so this method must be too.
        if (!executor.isShutdown()) {
            lastQuery = suggestion;
            currentTask = new SuggestionTask();
            currentTask.execute(suggestion);
        }
    }

    private void displaySuggestions(List<SuggestionItem> suggestions) {
        // Replaces the adapter contents, then passes lastQuery to host.openSearchUrl.
        adapter.setSuggestions(suggestions);
        host.openSearchUrl(lastQuery);
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void destroy() {
        if (currentTask != null && !currentTask.isCancelled()) {
            currentTask.cancel(true);
        }
        // shutdownNow interrupts running fetches. The executor cannot be restarted, so
        // loadSuggestions does nothing from then on.
        executor.shutdownNow();
    }

    boolean handleSuggestionClick(SuggestionItem suggestion) {

        // Returns false only for types not listed below, such as EMPTY separators, leaving the tap
        // to the caller.
        boolean handled = true;
        switch (suggestion.getType()) {
            // Text suggestions copy their query into the search box; all three of these types set
            // the hint "History".
            case WEB_AUTOCOMPLETE:
            case TRENDING:
            case HISTORY:
                host.setSearchText(suggestion.getQuery());
                host.setSearchHint("History");
                break;
            case SEARCH_WEB:
                host.setSearchText(suggestion.getQuery());
                host.setSearchHint("Native");
                break;
            case APP:
                String packageName = (String) suggestion.getPayload();
                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
                // Needed because mContext is the application context, and starting an activity
                // from outside an Activity requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                GA.getInstance(mContext).reportPluginSearch(host.getPlugin().getPluginId(), host.getSearchProvider().getName(), "Apps", "NA");
                break;
            case CONTACTS:
                String contactId = (String) suggestion.getPayload();
                Intent contactIntent = new Intent(Intent.ACTION_VIEW);
                // The payload is the contact id stored by ContactsSuggestionProvider, appended to
                // the contacts content URI.
                contactIntent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId)));
                contactIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(contactIntent);
                GA.getInstance(mContext).reportPluginSearch(host.getPlugin().getPluginId(), host.getSearchProvider().getName(), "Contacts", "NA");
                break;
            case CLEAR_HISTORY:
                host.clearQuery();
                break;
            default:
                handled = false;
        }

        return handled;
    }

    public void clearHistory() {
        SearchHistoryStore.getInstance(mContext).clearHistory();
    }

    /**
     * Runs the fan-out and the merge on the AsyncTask background thread; a null result means the
     * task was cancelled.
     */
    private class SuggestionTask extends AsyncTask<String, Void, List<SuggestionItem>> {

        @Override
        protected List<SuggestionItem> doInBackground(String... params) {
            return querySuggestions(params);
        }

        protected List<SuggestionItem> querySuggestions(String... params) {
            final String query = params[0];
            HashMap<SuggestionType, Future<List<SuggestionItem>>> result = new LinkedHashMap<SuggestionType, Future<List<SuggestionItem>>>();
            Future<List<SuggestionItem>> futureResponse;

            // Stops submitting once cancelled. Each callable also checks isCancelled before
            // fetching, so queued work skips its source.
            for (final SuggestionType providerType : providers.keySet()) {
                if (isCancelled()) {
                    break;
                }
                Callable<List<SuggestionItem>> callable = new Callable<List<SuggestionItem>>() {
                    @Override
                    public List<SuggestionItem> call() throws Exception {
                        return queryProvider();
                    }

                    public List<SuggestionItem> queryProvider() throws Exception {
                        if (isCancelled()) {
                            return null;
                        }

                        final SuggestionSource provider = providers.get(providerType);
                        return provider.fetchSuggestions(query);
                    }
                };
                futureResponse = executor.submit(callable);
                result.put(providerType, futureResponse);
            }

            LinkedHashMap<SuggestionType, List<SuggestionItem>> suggestionResults = new LinkedHashMap<SuggestionType, List<SuggestionItem>>();
            // targeted counts non-empty text sources (web autocomplete and history), and virtual
            // counts the other non-empty sources. Together they decide the section sizes below.
            int targeted = 0;
            int virtual = 0;
            List<SuggestionItem> response;

            for (SuggestionType providerType : result.keySet()) {
                Future<List<SuggestionItem>> future = result.get(providerType);
                if (isCancelled()) {
                    future.cancel(true);
                    continue;
                }

                try {
                    //get response
                    response = future.get();
                    if (response != null && response.size() > 0) {
                        if (providerType == SuggestionType.WEB_AUTOCOMPLETE || providerType == SuggestionType.HISTORY) {
                            targeted++;
                        } else {
                            virtual++;
                        }
                    }
                    suggestionResults.put(providerType, response);
                } catch (InterruptedException | ExecutionException e) {
                    suggestionResults.put(providerType, null);
                }
            }

            if (isCancelled()) {
                return null;
            }

            // All non-empty text sources together count as one extra section.
            if (targeted > 0) {
                virtual++;
            }

            List<SuggestionItem> lastResult = new ArrayList<SuggestionItem>();
            // Empty query: only history is shown, followed by the clear-history row; with no
            // history the list stays empty.
            if (query == null || query.isEmpty()) {
                List<SuggestionItem> items = suggestionResults.get(SuggestionType.HISTORY);
                if (items != null && items.size() > 0) {
                    lastResult.addAll(items);
                    lastResult.add(clearHistoryItem);
                }
            } else {
                // Section sizes shrink as more sections are non-empty. History alone gives 6
                // history rows. History plus apps gives virtual 2, so 3 history rows and 3 app
                // rows. History, apps and contacts give virtual 3, so 3 history rows and 2 rows
                // for each other source.
                int historyCount = virtual > 1 ? 3 : 6;
                int providersCount = virtual > 2 ? 2 : virtual > 1 ? 3 : 6;

                List<SuggestionItem> items = suggestionResults.get(SuggestionType.HISTORY);
                if (items != null) {
                    // Removed so the generic loop below does not add history a second time.
                    suggestionResults.remove(SuggestionType.HISTORY);
                    addItems(items, lastResult, historyCount);
                }

                items = suggestionResults.get(SuggestionType.WEB_AUTOCOMPLETE);
                if (items != null) {
                    suggestionResults.remove(SuggestionType.WEB_AUTOCOMPLETE);
                    // Web autocomplete only fills the space history left, and lastResult.size()
                    // includes the separator added after history. For example, with historyCount
                    // 6, two history rows plus their separator leave room for three autocomplete
                    // rows.
                    if (lastResult.size() < historyCount) {
                        addItems(items, lastResult, historyCount - lastResult.size());                   }
                }

                // Remaining sources in registration order, each capped at providersCount and
                // followed by a separator.
                for (SuggestionType providerType : suggestionResults.keySet()) {
                    items = suggestionResults.get(providerType);
                    if (items != null && items.size() != 0) {
                        addItems(items, lastResult, providersCount);
                    }
                }

                // Drops the trailing separator so the list does not end with an empty row.
                if (lastResult.size() > 0) {
                    int endPos = lastResult.size() - 1;
                    SuggestionItem lastItem = lastResult.get(endPos);
                    if (lastItem.getType() == SuggestionType.EMPTY) {
                        lastResult.remove(endPos);
                    }
                } else {
                    // Nothing matched anywhere: offer a single row that searches the web for the
                    // typed text.
                    SuggestionItem suggestionEntity = new SuggestionItem();
                    suggestionEntity.setQuery(query);
                    suggestionEntity.setType(SuggestionType.SEARCH_WEB);
                    lastResult.add(suggestionEntity);
                }
            }

            return lastResult;
        }

        /**
         * Appends at most max items, then one separator if the source list had any items at all.
         */
        private void addItems(List<SuggestionItem> suggestionItems, List<SuggestionItem> lastResult, int max) {
            int count = 0;
            for (SuggestionItem item : suggestionItems) {
                if (count >= max) {
                    break;
                }

                lastResult.add(item);
                count++;
            }

            if (suggestionItems.size() > 0) {
                lastResult.add(emptyItem);
            }
        }

        @Override
        protected void onPostExecute(List<SuggestionItem> lists) {
            // Clears the reference so the next loadSuggestions does not try to cancel a finished
            // task.
            currentTask = null;
            if (isCancelled()) {
                return;
            }

            if (lists != null) {
                displaySuggestions(lists);
            }
        }
    }
}

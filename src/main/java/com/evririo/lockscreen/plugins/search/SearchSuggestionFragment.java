/*
 * Shows the suggestion list for the hosting search screen; the list's adapter comes from the
 * host's suggestion controller, scrolling hides the keyboard, and resuming shows it.
 */
package com.evririo.lockscreen.plugins.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evririo.angrybirdsstart.R;

public class SearchSuggestionFragment extends Fragment {

    private SearchHost host;
    private ListView suggestionsList;

    public SearchSuggestionFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must implement SearchHost or this cast throws ClassCastException;
        // onCreateView and the listeners rely on host being set here first.
        host = (SearchHost) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup content = (ViewGroup) inflater.inflate(R.layout.search_suggestion_layout, container, false);
        suggestionsList = (ListView) content.findViewById(R.id.suggestions_list);
        suggestionsList.setAdapter(host.getSuggestionsController().getAdapter());
        suggestionsList.setOnScrollListener(scrollListener);
        return content;
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Fires on every scroll-state change, including the return to idle, so the keyboard
            // stays hidden while the user browses suggestions.
            host.hideKeyboard();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the keyboard each time the fragment resumes.
        host.showKeyboard();
    }



}

/*
 * Shows web results for the host activity's current query in a pull-to-refresh WebView, building
 * each search URL by formatting the provider's template with the URL-encoded query. onAttach takes
 * the host and the web template, onCreateView wires the WebView, its event listener, the tap
 * listener, the retry button and the optional Web/Image/Video tabs, and onStart runs the first
 * search. Picking a tab swaps the template and searches again. The inner listener switches between
 * the loading, results and no-connection views, and clears history once a new search page
 * finishes, using the shared historyClearPending flag. Before each navigation (new search, back
 * step or followed link), exposeBridgeTo attaches the "webReport" JavaScript bridge only when the
 * target page shares the template's scheme and authority.
 */
package com.evririo.lockscreen.plugins.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.webview.JsReportingBridge;
import com.evririo.lockscreen.plugins.webview.WebView;
import com.evririo.lockscreen.plugins.webview.WebViewListenerAdapter;
import com.evririo.lockscreen.statistics.GA;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.handmark.pulltorefresh.library.BottomBarProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Hold search result WebView, performing searches, navigation, etc.
 */
public class WebSearchFragment extends Fragment implements
        RadioGroup.OnCheckedChangeListener,
        BottomBarProvider {

    /**
     * Host activity, cast in onAttach; it supplies the query, the search provider, the plugin id
     * and the query hint.
     */
    private SearchHost searchHost;

    /** Search URL template */
    private String urlTemplate;

    /** Search web component */
    private PullToRefreshWebView resultsView;

    /** Reporting bridge, exposed only to the search provider's own pages */
    private JsReportingBridge bridge;

    /** Handler for WebView events */
    private SearchWebViewListener eventsListener;

    /** Loading indicator */
    private View loadingView;

    /** Radio group for tabs */
    private RadioGroup tabsGroup;

    /**
     * Set after each new search load and consumed in onPageFinished, so history is cleared again
     * once the new results page has loaded.
     */
    private boolean historyClearPending = false;
    private View mNoConnectionView;
    /**
     * Search type sent with each analytics event; tab changes switch it among "Web", "Image" and
     * "Video".
     */
    private String searchTypeLabel = "Web";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The activity must implement SearchHost, or this cast throws ClassCastException and the
        // fragment cannot attach.
        searchHost = (SearchHost) getActivity();

        // Search URL template is stored in provider params field
        urlTemplate = searchHost.getSearchProvider().getProviderParams();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup fragment = (ViewGroup) inflater.inflate(R.layout.web_search_fragment_layout, container, false);

        eventsListener = new SearchWebViewListener();
        resultsView = (PullToRefreshWebView) fragment.findViewById(R.id.web_search_results_webview);
        // The listener is set here, before onStart loads anything, so the first page's events
        // already drive the loading and error views.
        resultsView.getRefreshableView().setEventsListener(eventsListener);

        bridge = new JsReportingBridge(this.getActivity().getApplicationContext(),searchHost.getPlugin().getPluginId());
        // The bridge is registered up front under "webReport"; exposeBridgeTo later adds or
        // removes it for each page.
        resultsView.getRefreshableView().addJavascriptInterface(bridge, "webReport");
        // The tap listener returns false from onTouch, so the WebView still scrolls and follows
        // links normally.
        resultsView.getRefreshableView().setOnTouchListener(new WebViewTapListener(inflater.getContext()));
        // Hands the tab group to the pull-to-refresh view as its bottom bar; it stays null when no
        // tabs are shown.
        resultsView.setBottomBarProvider(this);
        loadingView = fragment.findViewById(R.id.loading_view);

        mNoConnectionView = fragment.findViewById(R.id.webview_no_connection_view);
        TextView refreshButton = (TextView) mNoConnectionView.findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the error flag before reloading lets onPageFinished and
                // onProgressChanged show the results view again.
                if (resultsView.getRefreshableView() != null) {
                    eventsListener.setError(false);
                    resultsView.getRefreshableView().reload();
                }
            }
        });
        
        setupSearchTabs(fragment);

        return fragment;
    }

    /**
     * Tabs appear only when the provider has a non-empty image or video template, and the Web tab
     * always counts toward the weight sum. With images only the sum is 2, and with both it is 3.
     * When neither exists, tabsGroup stays null and no listener is set.
     */
    private void setupSearchTabs(View fragment) {
        String imageParams = searchHost.getSearchProvider().getProviderImageParams();
        String videoParams = searchHost.getSearchProvider().getProviderVideoParams();
        boolean imagePresent = imageParams != null
                && !imageParams.isEmpty();
        boolean videoPresent = videoParams != null
                && !videoParams.isEmpty();

        if (imagePresent || videoPresent) {
            tabsGroup = (RadioGroup) fragment.findViewById(R.id.search_tabs);
            tabsGroup.setVisibility(View.VISIBLE);
            tabsGroup.setOnCheckedChangeListener(this);

            // Change tab weight
            int weightSum = 1;
            if (imagePresent) {
                RadioButton buttonImages = (RadioButton) tabsGroup.findViewById(R.id.images);
                buttonImages.setVisibility(View.VISIBLE);
                weightSum++;
            }
            if (videoPresent) {
                RadioButton viewVideos = (RadioButton) tabsGroup.findViewById(R.id.videos);
                viewVideos.setVisibility(View.VISIBLE);
                weightSum++;
            }
            tabsGroup.setWeightSum(weightSum);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Load search page
        loadSearchUrl();
    }

    private void loadSearchUrl() {
        String url;
        try {
            // The template must hold one format specifier for the encoded query; a template
            // needing more arguments makes String.format throw.
            url = String.format(urlTemplate, URLEncoder.encode(searchHost.getSearchQuery(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = "";
        }
        resultsView.getRefreshableView().stopLoading();
        // History is cleared now and again in onPageFinished through historyClearPending, so a
        // back step cannot return to an earlier search.
        resultsView.getRefreshableView().clearHistory();
        // The bridge is decided before loadUrl so that it matches the page about to load.
        exposeBridgeTo(url);
        resultsView.getRefreshableView().loadUrl(url);
        historyClearPending = true;
        GA.getInstance(getActivity().getApplicationContext()).reportPluginSearch(
                        searchHost.getPlugin().getPluginId(),
                        searchHost.getSearchProvider().getName(),
                        searchHost.getQueryHint(),
                        searchTypeLabel);
    }

    /**
     * Stops any load and drops history when the fragment stops; onStart runs a fresh search when
     * it becomes visible again.
     */
    @Override
    public void onStop() {
        super.onStop();
        resultsView.getRefreshableView().stopLoading();
        resultsView.getRefreshableView().clearHistory();
    }

    /**
     * Handle back-button action.
     * @return true if back-button is handled by WebView and shouldn't be propagated further, false if not.
     */
    public boolean handleBackButton() {
        // Reads the URL of the previous entry (current index minus one) so the bridge can be set
        // for that page before goBack starts loading it. The error flag is cleared so the earlier
        // page can be shown.
        if (resultsView.getRefreshableView().canGoBack()) {
            eventsListener.setError(false);
            WebBackForwardList history = resultsView.getRefreshableView().copyBackForwardList();
            exposeBridgeTo(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
            resultsView.getRefreshableView().goBack();
            return true;
        }
        return false;
    }

    /**
     * Adds the reporting bridge for a page on the search URL's scheme and host, and removes it for
     * any other page; the change applies to the page about to load.
     */
    private void exposeBridgeTo(String url) {
        Uri page = Uri.parse(url);
        Uri provider = Uri.parse(urlTemplate);
        if ((provider.getScheme() + "://" + provider.getEncodedAuthority())
                .equalsIgnoreCase(page.getScheme() + "://" + page.getEncodedAuthority())) {
            resultsView.getRefreshableView().addJavascriptInterface(bridge, "webReport");
        } else {
            resultsView.getRefreshableView().removeJavascriptInterface("webReport");
        }
    }

    @Override
    public ViewGroup getBottomBar() {
        return tabsGroup;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each known tab swaps the template and label and then starts a fresh search; any other id
        // is ignored.
        switch (checkedId) {
            case R.id.web:
                urlTemplate = searchHost.getSearchProvider().getProviderParams();
                searchTypeLabel = "Web";
                loadSearchUrl();
                break;
            case R.id.images:
                urlTemplate = searchHost.getSearchProvider().getProviderImageParams();
                searchTypeLabel = "Image";
                loadSearchUrl();
                break;
            case R.id.videos:
                urlTemplate = searchHost.getSearchProvider().getProviderVideoParams();
                searchTypeLabel = "Video";
                loadSearchUrl();
                break;
            default:
                break;
        }
    }

    /**
     * Handle tapping on WebView
     */
    private class WebViewTapListener extends GestureDetector.SimpleOnGestureListener
            implements View.OnTouchListener {

        /**
         * Detector that receives every touch event of the WebView and calls back into this
         * listener.
         */
        private GestureDetector mDetector;

        public WebViewTapListener(Context context) {
            mDetector = new GestureDetector(context, this);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Events go to the detector only for gesture detection; returning false leaves
            // handling to the WebView.
            mDetector.onTouchEvent(event);
            return false;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // GestureDetector reports later gestures, such as confirmed single taps, only after
            // onDown returns true.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Returns false only when there is no WebView; the result does not change touch
            // handling, because onTouch always returns false.
            WebView webView = resultsView.getRefreshableView();
            if (webView == null) {
                return false;
            }

            android.webkit.WebView.HitTestResult hit = webView.getHitTestResult();
            if (hit == null) {
                return true;
            }

            hit.getType();

            return true;
        }
    }

    /**
     * Handle events from search WebView
     */
    public class SearchWebViewListener extends WebViewListenerAdapter {

        /**
         * True between onPageStarted and onPageFinished or an error; onProgressChanged reveals
         * content only while it is set.
         */
        private boolean pageLoading = false;
        /**
         * Set by onReceivedError and cleared by retry or a back step; while it is true, the
         * results view stays hidden.
         */
        private boolean loadError = false;

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            // Each page start shows the loading indicator, including link clicks inside results.
            loadingView.setVisibility(View.VISIBLE);
            pageLoading = true;
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            loadingView.setVisibility(View.GONE);
            // After an error, finishing the page does not hide the no-connection view.
            if (!isError()){
                resultsView.setVisibility(View.VISIBLE);
                mNoConnectionView.setVisibility(View.GONE);
            }
            pageLoading = false;

            // Only the first finished page after a new search clears history, leaving that results
            // page as the start of back navigation.
            if (historyClearPending) {
                view.clearHistory();
                historyClearPending = false;
            }
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            // Hides results and shows the no-connection view with its refresh button, which
            // reloads the page.
            loadingView.setVisibility(View.GONE);
            pageLoading = false;
            setError(true);
            resultsView.setVisibility(View.GONE);
            mNoConnectionView.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            // Every link loads inside this WebView; only the provider's own pages keep the bridge.
            exposeBridgeTo(url);
            // Returning false lets this WebView load the link itself instead of handing it to
            // another app.
            return false;
        }

        @Override
        public void onFormResubmission (android.webkit.WebView view, Message dontResend, Message resend) {
            // Form resubmissions are always resent, without asking the user.
            resend.sendToTarget();
        }

        @Override
        public void onProgressChanged (android.webkit.WebView view, int newProgress) {
            // Example: at 60% progress with a content height above zero, the indicator hides and
            // results appear before the load finishes.
            if (pageLoading && view.getContentHeight() > 0 && newProgress > 50) { // Show the page once it is more than half loaded
                loadingView.setVisibility(View.GONE);
                if (!isError()) {
                    resultsView.setVisibility(View.VISIBLE);
                    mNoConnectionView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public boolean onJsAlert (android.webkit.WebView view, String url, String message, JsResult result) {
            // Alerts are confirmed at once with no dialog; returning true tells the WebView the
            // alert was handled.
            result.confirm();
            return true;
        }

        public boolean isError() {
            return loadError;
        }

        public void setError(boolean error) {
            this.loadError = error;
        }
    }

}

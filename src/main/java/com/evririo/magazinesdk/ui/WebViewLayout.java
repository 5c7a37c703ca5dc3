/*
 * Hosts the magazine WebView in a frame with pull-to-refresh, an error view with a refresh button,
 * and a loading indicator. The constructor wires the WebView to a DownloadHandler, a
 * MagazineWebChromeClient and a MagazineWebViewClient, which report back through the
 * MagazineWebListener methods here. The host activity forwards lifecycle, back presses and
 * activity results through the MagazineContainer methods. State kept between calls covers the
 * pending file chooser, the full-screen custom view with its saved system UI flags, a queued URL,
 * and the multi-window host used for popups.
 */
package com.evririo.magazinesdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.evririo.magazinesdk.R;

/**
 * View that encapsulates the WebView and the controls needed for navigation in the Magazine.
 *
 * @see MagazineHost
 * @see MagazineWebListener
 * @see MagazineContainer
 */
public class WebViewLayout extends FrameLayout implements
        Handler.Callback,
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        MagazineWebListener,
        MagazineContainer,
        LoadingListener{

    protected MagazineHost host;

    public WebView webView;
    private MagazineWebViewClient webViewClient;

    private WebChromeClient.CustomViewCallback customViewCallback;
    private View customView;
    private View errorView;
    private View refreshButton;
    private DotsLoadingView loadingDots;
    private SdkSwipeToRefreshLayout swipeRefresh;
    /**
     * Also keeps, in its index field, the system UI flags saved while a custom view is full
     * screen.
     */
    private PlacementHolder fullScreenHelper;
    private FileChooserHolder pendingFileChooser;
    private FullScreenVideoCallback fullScreenCallback;
    /**
     * Queued URL, loaded and cleared on the next history change that is not a reload.
     */
    public String pendingUrl;
    public String currentUrl;
    /**
     * True for windows made by createWindow; their custom views stay inside this layout instead of
     * covering the activity.
     */
    private boolean isPopup = false;

    /**
     * Non-null only for the top-level MagazineWebViewLayout and the popups it opens; while it is
     * null, createWindow refuses new windows.
     */
    MagazineWebViewLayout multiWindowHost;
    private boolean adTriggerEnabled;

    public WebViewLayout(MagazineHost host) {
        super(host.getHostActivity());
        this.host = host;
        fullScreenHelper = new PlacementHolder(this.host);

        View main = inflate(host.getHostActivity(), R.layout.mz_sdk_webview_layout, this);

        webView = (WebView) main.findViewById(R.id.mz_sdk_webview);
        webView.setDownloadListener(new DownloadHandler(getContext().getApplicationContext()));
        webView.setWebChromeClient(new MagazineWebChromeClient(getContext().getApplicationContext(), this));
        webViewClient = new MagazineWebViewClient(this, getContext().getApplicationContext());
        webView.setWebViewClient(webViewClient);

        errorView = main.findViewById(R.id.mz_sdk_error_view);
        refreshButton = errorView.findViewById(R.id.mz_sdk_refresh_button);
        refreshButton.setOnClickListener(this);

        loadingDots = (DotsLoadingView) main.findViewById(R.id.mz_sdk_animated_dots);

        swipeRefresh = (SdkSwipeToRefreshLayout) main.findViewById(R.id.mz_sdk_swipe_to_refresh_container);
        swipeRefresh.setEnabled(this.host.isPullToRefreshEnabled());
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.mz_sdk_progress_color);
        // Pull-to-refresh starts only when the page is scrolled to the top; otherwise the gesture
        // scrolls the page.
        swipeRefresh.setCanChildScrollUpCallback(new SdkSwipeToRefreshLayout.CanChildScrollUpCallback() {
            @Override
            public final boolean canScrollUp() {
                return webView.getScrollY() > 0;
            }
        });

        Context context = getContext();
        // Read once at construction, with a stored config value taking precedence over the
        // resource default, so a later config change needs a new layout.
        adTriggerEnabled = context.getSharedPreferences("com.evririo.magazinesdk.MAGAZINE_CUSTOMIZATION_CONFIG_DATA_STORAGE", Context.MODE_PRIVATE)
                .getBoolean("sdk_web_ad_trigger_enabled_key",
                        context.getResources().getBoolean(R.bool.mz_sdk_web_ad_trigger_enabled_def_value));
    }


    @Override
    public final void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Request code 115 must match the one used in showFileChooser, and results arriving with
        // no pending chooser are ignored.
        if(115 == requestCode && pendingFileChooser != null){
            FileChooserHolder fileChooser = pendingFileChooser;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // parseResult yields null when the user cancels; pre-Lollipop WebViews take a
                // single Uri, which is passed only on RESULT_OK.
                fileChooser.fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            } else {
                Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
                fileChooser.singleFileCallback.onReceiveValue(result);
            }
            // Clearing the chooser ensures its callback is answered only once.
            pendingFileChooser = null;
        }
    }

    @Override
    public final boolean onBackPressed() {
        // Back is handled in this order: leave full screen first, then go back in history while
        // clearing the stale error flag, and otherwise return false so the activity handles it.
        boolean res = true;

        if (customView != null)
            hideCustomView();
        else if(webView.canGoBack()){

            webViewClient.hasError = false;
            webView.goBack();
        }
        else
            res = false;

        return res;
    }

    @Override
    public final void onDestroy(){
        webView.destroy();
    }


    @Override
    public final void onPause(){
        webView.onPause();
        // Stops the dots animation while paused; onResume restarts it.
        loadingDots.radiusAnimator.cancel();
    }

    @Override
    public final void onResume(){
        webView.onResume();
        // resumeTimers acts on every WebView in the process, not only this one.
        webView.resumeTimers();
        loadingDots.startAnimation();
    }


    /**
     * Returns null here; MagazineWebViewLayout overrides this to return itself.
     */
    @Override
    public View getView() {
        return null;
    }

    @Override
    public boolean handleMessage(Message msg){
        return false;
    }

    @Override
    public final void showFileChooser(FileChooserHolder fileChooser, String fileType){
        pendingFileChooser = fileChooser;

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // An empty type accepts any file.
        contentSelectionIntent.setType(fileType.isEmpty() ? "*/*" : fileType);
        host.getHostActivity().startActivityForResult(contentSelectionIntent, 115);
    }


    @Override
    public final void onProgressChanged(boolean progressInAction){
        // Only the end of loading is handled: it stops the swipe spinner, re-enables the refresh
        // button and hides the dots. The start of loading is ignored.
        if (!progressInAction) {
            swipeRefresh.setRefreshing(false);
            refreshButton.setClickable(true);
            loadingDots.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setNavigationVisible(boolean hasError){
        // Called with the client's error flag after each page finishes, and with true on a
        // main-frame error.
        int newVisibility = hasError ? View.VISIBLE : View.GONE;
        errorView.setVisibility(newVisibility);
        refreshButton.setClickable(true);
    }

    @Override
    public void onRefresh() {
        reloadPage();
    }


    @Override
    public final void setRefreshing(boolean reloaded) {
        // Runs from doUpdateVisitedHistory; a reload keeps the queued URL for the next navigation.
        if (pendingUrl != null && !reloaded) {
            webView.loadUrl(pendingUrl);
            pendingUrl = null;
        }
    }

    @Override
    public final boolean createWindow(Message resultMsg){
        boolean res = false;

        if(multiWindowHost != null){
            res = true;
            // The popup is a plain WebViewLayout on the same host; tagging its WebView with the
            // layout lets closeWindow find the layout from the WebView alone.
            WebViewLayout popup = new WebViewLayout(host);
            popup.isPopup = true;
            popup.getWebView().setTag(popup);

            // Sending the message hands the popup WebView to the opening page, so it must be
            // placed in the transport first.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popup.getWebView());
            resultMsg.sendToTarget();

            multiWindowHost.openWindow(popup);
        }

        // Returning false when there is no host tells the WebView that no window was created.
        return res;
    }

    @Override
    public final void closeWindow(WebView webView){
        if(multiWindowHost != null){
            // Relies on the tag set in createWindow. The popup loses its host link, so it can no
            // longer open windows.
            WebViewLayout layout = (WebViewLayout) webView.getTag();
            MagazineWebViewLayout owner = multiWindowHost;
            layout.multiWindowHost = null;

            // Only the dialog currently shown is dismissed, so closing a popup that was already
            // replaced leaves the newer one open.
            if(owner.windowDialog != null && layout.equals(owner.windowDialog.layout)){
                owner.windowDialog.dismiss();
                owner.windowDialog = null;
            }
        }
    }

    @Override
    public final void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        customViewCallback = callback;
        customView = view;
        customView.setBackgroundColor(Color.BLACK);
        // A popup lives in a dialog, so its custom view is added inside this layout; otherwise the
        // view covers the activity through its decor view.
        if(isPopup){
            addView(customView);
        }
        else{
            ViewGroup decorView = (ViewGroup) host.getHostActivity().getWindow().getDecorView();
            decorView.addView(customView);
            PlacementHolder helper = fullScreenHelper;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                View hostDecorView = helper.owner.getHostActivity().getWindow().getDecorView();
                // Saves the current flags so hideCustomView can restore them.
                helper.index = hostDecorView.getSystemUiVisibility();
                // immersive sticky full screen, navigation and status bars hidden
                hostDecorView.setSystemUiVisibility(5894);
            }
        }

        if (fullScreenCallback != null)
            fullScreenCallback.onFullScreenOpened();
    }

    @Override
    public final void hideCustomView() {
        // Removal mirrors showCustomView with the same isPopup choice, and the saved flags are
        // restored only for non-popups.
        if(customView != null){
            if(isPopup){
                removeView(customView);
            }
            else{
                ViewGroup decorView = (ViewGroup) host.getHostActivity().getWindow().getDecorView();
                decorView.removeView(customView);
                PlacementHolder helper = fullScreenHelper;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    helper.owner.getHostActivity().getWindow().getDecorView().setSystemUiVisibility(helper.index);
                }
            }

            customView = null;
            if (fullScreenCallback != null)
                fullScreenCallback.onFullScreenClosed();
        }

        // The WebView's callback is notified and cleared even when no custom view was showing.
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }


    public void setFullScreenVideoCallback(FullScreenVideoCallback callback) {
        fullScreenCallback = callback;
    }

    public WebView getWebView() {
        return webView;
    }


    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.mz_sdk_refresh_button){
            // The button stays disabled until the next page result re-enables it through
            // onProgressChanged or setNavigationVisible, so repeated taps do not start extra
            // reloads.
            refreshButton.setClickable(false);
            reloadPage();
            loadingDots.setVisibility(View.VISIBLE);
        }
    }


    private void reloadPage() {
        // Clearing the flag first lets a successful reload hide the error view in onPageFinished.
        webViewClient.hasError = false;
        webView.reload();
    }


    @Override
    public final void hideLoading() {
        loadingDots.setVisibility(View.GONE);
    }


    @Override
    public final void loadMagazineUrl(String url) {
        // Holds the URL last requested through this method, not the page shown after later
        // navigation.
        currentUrl = url;
        getWebView().loadUrl(url);
    }

    /**
     * Receives the error code to be sent to the web app once an Interstitial ad triggering occurs
     */
    public final void onAdResult(int errorCode) {
        // Ignored when the ad trigger is disabled by config. Otherwise the code is stored on the
        // client and sent now if the page already finished, or at the next onPageFinished without
        // an error.
        if (adTriggerEnabled) {
            webViewClient.adErrorCode = errorCode;
            webViewClient.adErrorReceived = true;
            webViewClient.sendInterstitialTrigger(webView);
        }
    }
}

/*
 * Top-level magazine layout that exposes the settings and events bridges to page JavaScript and
 * acts as the multi-window host. Popups made by WebViewLayout.createWindow are shown one at a time
 * in a WebViewDialogFragment and closed again through closeWindow. The ad mediator is passed
 * through to the events bridge.
 */
package com.evririo.magazinesdk.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.webkit.WebView;

import com.evririo.magazinesdk.MagazineEventsListener;
import com.evririo.magazinesdk.interstitials.WebViewAdMediator;

/**
 * {@link WebViewLayout} with multi window support: it opens additional windows
 * in a dialog on request and closes them.
 *
 * @see WebViewLayout
 * @see MagazineWebListener
 * @see MagazineContainer
 *
 */
public final class MagazineWebViewLayout extends WebViewLayout{
    private MagazineSdkEventsBridge eventsBridge;

    WebViewDialogFragment windowDialog;

    public MagazineWebViewLayout(MagazineHost host, MagazineEventsListener listener) {
        super(host);

        WebView wView = getWebView();

        MagazineSettingsBridge settingsBridge = new MagazineSettingsBridge(host.getHostActivity().getApplicationContext());
        wView.addJavascriptInterface(settingsBridge, "MagazineSettings");

        eventsBridge = new MagazineSdkEventsBridge(host.getHostActivity().getApplicationContext(), listener, this);
        wView.addJavascriptInterface(eventsBridge, "MagazineSdkEventsBridge");

        // Setting itself as host is what makes createWindow accept new windows; a WebViewLayout
        // without a host refuses them.
        super.multiWindowHost = this;
    }


    public final void openWindow(WebViewLayout layout){
        if(windowDialog != null){
            windowDialog.dismiss();
        }
        // Popups share this host, so a window opened from inside a popup replaces the current
        // dialog instead of stacking on it.
        layout.multiWindowHost = this;
        windowDialog = WebViewDialogFragment.newInstance(layout);
        final WebViewDialogFragment dialog = windowDialog;
        FragmentManager manager = host.getHostActivity().getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Any fragment still registered under the tag is removed in the same transaction that
        // shows the new one, so at most one dialog with that tag exists.
        Fragment dialogFragment = manager.findFragmentByTag("com.evririo.magazinesdk.WebViewWindowDialog");
        if(dialogFragment != null){
            transaction.remove(dialogFragment);
        }

        dialog.show(transaction, "com.evririo.magazinesdk.WebViewWindowDialog");
    }

    public final void setWebViewAdMediator(WebViewAdMediator mediator) {
        eventsBridge.setWebViewAdMediator(mediator);
    }

    @Override
    public final View getView() {
        return this;
    }
}

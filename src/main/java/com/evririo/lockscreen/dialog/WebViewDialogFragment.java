/*
 * Hosts a popup WebView in a frameless dialog, fed through a WebViewTransport message. newInstance
 * stores the message, and onCreateView creates the WebView, hands it to the transport and sends
 * the message once. The listener sends URLs that are not network, file or about URLs to an
 * external app when one resolves. Under LockerActivity, it also swaps fullscreen custom views into
 * their own container. The dialog is resized on start and on configuration change, and the back
 * key walks web history in portrait.
 */
package com.evririo.lockscreen.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.webview.WebViewListenerAdapter;
import com.evririo.lockscreen.utils.Logger;
import com.brilerex.plugin.utils.DisplayUtils;

public class WebViewDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = WebViewDialogFragment.class.getCanonicalName();

    /**
     * The plugins WebView subclass, not android.webkit.WebView; it takes the events listener
     * below.
     */
    private com.evririo.lockscreen.plugins.webview.WebView mWebView;
    /**
     * mCustomView and customViewCallback are set together in onShowCustomView and cleared together
     * in onHideCustomView.
     */
    private View mCustomView;

    private FrameLayout customViewContainer;
    private FrameLayout webViewContainer;

    private WebChromeClient.CustomViewCallback customViewCallback;

    private WebViewListenerAdapter mDialogListener = new WebViewListenerAdapter() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean redirectConsumed = false;
            if (!URLUtil.isNetworkUrl(url.toLowerCase()) && !URLUtil.isFileUrl(url.toLowerCase()) && !URLUtil.isAboutUrl(url.toLowerCase()) ){
                redirectConsumed = openInExternalApp(url);
            }else{
                Logger.debug(TAG, "shouldOverrideUrlLoading: false for url:"+url);
            }
            return redirectConsumed;
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            FragmentActivity activity = getActivity();
            // Outside LockerActivity, the adapter default runs and no container swap happens.
            if (!(activity instanceof LockerActivity)){
                super.onShowCustomView(view, callback);
                return;
            }

            LockerActivity lockerActivity = (LockerActivity)activity;
            if (lockerActivity != null && !lockerActivity.isFinishing()){
                lockerActivity.lockLandscapeOrientation();
            }

            mCustomView = view;
            customViewCallback = callback;

            // Hides the web content and shows the custom view in its own container until
            // onHideCustomView.
            mWebView.setVisibility(View.GONE);
            customViewContainer.addView(view);
            customViewContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            FragmentActivity activity = getActivity();
            if (!(activity instanceof LockerActivity)){
                super.onHideCustomView();
                return;
            }

            LockerActivity lockerActivity = (LockerActivity)activity;
            if (lockerActivity != null && !lockerActivity.isFinishing()){
                lockerActivity.lockLandscapeOrientation();
            }

            // Restores the WebView and then notifies the callback that fullscreen ended, but only
            // when a custom view was actually shown.
            customViewContainer.removeAllViews();
            customViewContainer.setVisibility(View.GONE);

            mWebView.setVisibility(View.VISIBLE);
            if (mCustomView != null) {
                customViewCallback.onCustomViewHidden();
                mCustomView = null;
                customViewCallback = null;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Runs the same scheme check when a page starts loading; the result is not used here.
            if (!URLUtil.isNetworkUrl(url.toLowerCase()) && !URLUtil.isFileUrl(url.toLowerCase()) && !URLUtil.isAboutUrl(url.toLowerCase()) ){
                openInExternalApp(url);
            }
        }

        private boolean openInExternalApp(String url) {
            boolean redirectConsumed;
            Uri webpage = Uri.parse(url);
            Intent otherAppIntent = new Intent(Intent.ACTION_VIEW, webpage);
            // resolveActivity returns null when no installed activity handles the URI.
            if (otherAppIntent.resolveActivity(Application.getInstance().getPackageManager()) != null) {
                Logger.debug(TAG, "resolveActivityForUrl: found activity to handle:"+url);
                FragmentActivity activityCreatedOurSelf = getActivity();
                LockerActivity lockerActivity = activityCreatedOurSelf instanceof LockerActivity ?
                        (LockerActivity) activityCreatedOurSelf :
                        null;
                if (lockerActivity!=null){
                    // In LockerActivity, the current plugin is reloaded before the external app
                    // opens.
                    lockerActivity.reloadCurrentPlugin(false);
                }
                otherAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, which is
                // added just above.
                Application.getInstance().startActivity(otherAppIntent);
                // The dialog closes once the URL is handed to the other app.
                dismiss();
                redirectConsumed = true;
            } else {
                //no application to handle the URL, let webview handle this
                Logger.debug(TAG, "resolveActivityForUrl: no activity to handle:" + url);
                redirectConsumed = false;
            }
            return redirectConsumed;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    };
    /**
     * Held only until onCreateView uses it, then cleared.
     */
    private Message message;

    public static WebViewDialogFragment newInstance(Message webViewTransportMessage) {
        WebViewDialogFragment res = new WebViewDialogFragment();
        res.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        res.message = webViewTransportMessage;
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its fields across activity recreation. Because message is
        // cleared after first use, a recreated view does not send it again.
        this.setRetainInstance(true);
    }

    /**
     * @param savedInstanceState In most cases this is null.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview_dialog, container);

        webViewContainer = (FrameLayout) view.findViewById(R.id.web_view_container);

        // Measures to the exact sizes in the specs, ignoring content size, so the WebView fills
        // its container; for example, a 1000 px spec measures 1000 px.
        mWebView = new com.evririo.lockscreen.plugins.webview.WebView(getContext()){
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            }
        };

        webViewContainer.addView(mWebView);

        customViewContainer = (FrameLayout) view.findViewById(R.id.dialog_video_view);

        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setEventsListener(mDialogListener);

        // message.obj must be a WebView.WebViewTransport. Sending the message delivers the new
        // WebView to its opener, and clearing the field ensures it is sent at most once.
        if (message != null) {
            ((WebView.WebViewTransport) message.obj).setWebView(mWebView);
            message.sendToTarget();
            message = null;
        }

        view.findViewById(R.id.close_dialog).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        adjustDialogSize();
    }

    protected void adjustDialogSize() {
        // Does nothing when there is no dialog window.
        if (getDialog() != null) {
            Point size = getScreenSize();
            float wF = 1f;
            float hF = 1f;
            // Portrait uses 95% of width and height; landscape uses full width and 94% of height.
            // For example, 1080x1920 in portrait gives 1026x1824, with fractions truncated by the
            // int cast.
            if(isPortrait()) {
                wF = 0.95f;
                hF = 0.95f;
            } else {
                wF = 1f;
                hF = 0.94f;
            }

            int width = (int) (size.x * wF);
            int height = (int) (size.y * hF);
            Window window = getDialog().getWindow();
            window.setGravity(Gravity.CENTER);
            window.setLayout(width, height);
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    protected Point getScreenSize() {
        final android.view.WindowManager w = getActivity().getWindowManager();
        final android.graphics.Point size = new android.graphics.Point();
        // API 13 and later fill the point with getSize; earlier versions read the deprecated width
        // and height getters.
        if (android.os.Build.VERSION.SDK_INT >= 13) {
            w.getDefaultDisplay().getSize(size);
        } else {
            final android.view.Display d = w.getDefaultDisplay();
            size.x = d.getWidth();
            size.y = d.getHeight();
        }
        return size;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Forwards the fragment's resume and pause to the WebView, so it resumes and pauses along
        // with the fragment.
        mWebView.onResume();
    }
    @Override
    public void onPause(){
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean print = false;
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Consumes back only on key-up, with history to return to, and in portrait. In
                    // any other case it returns false, so back reaches the dialog's own handling.
                    if(event.getAction() == KeyEvent.ACTION_UP && mWebView.canGoBack() && isPortrait()){
                        mWebView.goBack();
                        print = true;
                    }
                    break;
                }
                return print;
            }
        });
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Switch according to the clicked element

        switch (v.getId()) {

        case R.id.close_dialog:
            dismiss();
            break;
        }
    }

    public WebViewListenerAdapter getDialogListener() {
        return mDialogListener;
    }

    private boolean isPortrait() {
        return DisplayUtils.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT ? true : false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the size for the new orientation, so for example a switch to landscape moves
        // to full width and 94% height.
        adjustDialogSize();
    };

    @Override
    public void onDestroy(){
        // Clears the dialog reference on the WebView class and drops the view fields before the
        // fragment is destroyed.
        com.evririo.lockscreen.plugins.webview.WebView.setDialog(null);
        mWebView = null;
        customViewContainer = null;
        super.onDestroy();
    }
}

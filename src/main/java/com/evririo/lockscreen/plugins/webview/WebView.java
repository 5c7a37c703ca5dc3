/*
 * Applies JavaScript, storage, zoom, geolocation, multiple-window and cookie settings when
 * constructed, then installs internal client and chrome clients that route callbacks to the
 * adapter given to setEventsListener. setWebChromeClient is overridden, so an outside chrome
 * client only stores a second receiver, and that receiver gets nothing but progress updates.
 * Page-opened windows that the listener does not handle are shown in a WebViewDialogFragment. A
 * new window dismisses the previous dialog, while closing a window or calling dismissDialog
 * dismisses the dialog and clears it.
 */
package com.evririo.lockscreen.plugins.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebViewClient;

import com.evririo.lockscreen.dialog.WebViewDialogFragment;

/**
 * WebView that sends its client and chrome callbacks to one WebViewListenerAdapter and falls back to the
 * default behaviour when none is set. It also tracks one window dialog shared by all instances.
 */
public class WebView extends android.webkit.WebView {

	public interface PageCallback
	{
	}
	
	/**
	 * Serves as both the client and the chrome listener; when null, most routed callbacks fall
	 * back to the platform default.
	 */
	private WebViewListenerAdapter eventsListener = null;
	private TitleListener titleListener;
	private PageCallback pageCallback = null;

	/**
	 * Set by onCreateWindow or setDialog; the custom-view callbacks use its dialog listener when
	 * no events listener is set.
	 */
	private static WebViewDialogFragment dialog = null;

	/**
	 * Each override reads the listener at call time, so setEventsListener affects later callbacks
	 * without reinstalling this client.
	 */
	private WebViewClient internalWebViewClient = new WebViewClient() {
		@Override
		public WebResourceResponse shouldInterceptRequest(final android.webkit.WebView view, final WebResourceRequest request) {
			// The default returns null, which lets the WebView load the resource itself.
			InterceptRequestListener shouldInterceptListener = getListener();
			return shouldInterceptListener != null
					? shouldInterceptListener.shouldInterceptRequest(view, request)
					: super.shouldInterceptRequest(view, request);
		}

		@Override
		public boolean shouldOverrideUrlLoading(final android.webkit.WebView view, final String url) {
			// The default returns false, so the WebView loads the URL unless a listener returns
			// true.
			UrlOverrideListener urlOverrideListener = getListener();
			return urlOverrideListener != null
					? urlOverrideListener.shouldOverrideUrlLoading(view, url)
					: super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onFormResubmission(final android.webkit.WebView view, final Message dontResend, final Message resend) {
			// The default answers with dontResend, so without a listener a form post is not
			// submitted again.
			FormResubmissionListener formResubmissionListener = getListener();
			if (formResubmissionListener != null) {
				formResubmissionListener.onFormResubmission(view, dontResend, resend);
			} else {
				super.onFormResubmission(view, dontResend, resend);
			}
		}

		@Override
		public void onPageStarted(final android.webkit.WebView view, final String url, final Bitmap favicon) {
			PageStartedListener pageStartedListener = getListener();
			if (pageStartedListener != null) {
				pageStartedListener.onPageStarted(view, url, favicon);
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(final android.webkit.WebView view, final String url) {
			PageFinishedListener pageFinishedListener = getListener();
			if (pageFinishedListener != null) {
				pageFinishedListener.onPageFinished(view, url);
			} else {
				super.onPageFinished(view, url);
			}
		}

		@Override
		public void onReceivedError(final android.webkit.WebView view, final int errorCode, final String description,
				final String failingUrl) {
			ReceivedErrorListener receivedErrorListener = getListener();
			if (receivedErrorListener != null) {
				receivedErrorListener.onReceivedError(view, errorCode, description, failingUrl);
			} else {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		}

	};

	private WebChromeClient internalChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(final android.webkit.WebView view, final int newProgress) {
			// Progress goes first to the listener or the default, then also to any client given to
			// setWebChromeClient. That client receives no other callback.
			ProgressListener progressListener = getWebChromeClientListener();
			if (progressListener != null) {
				progressListener.onProgressChanged(view, newProgress);
			} else {
				super.onProgressChanged(view, newProgress);
			}
			if (customChromeClient != null) {
				customChromeClient.onProgressChanged(view, newProgress);
			}
		}

		@Override
		public void onReceivedTitle(final android.webkit.WebView view, final String title) {
			// The title reaches titleListener whether or not an events listener is set.
			super.onReceivedTitle(view, title);
			if(titleListener != null)
				titleListener.onTitleReceived(title);
		}

		@Override
		public void onReachedMaxAppCacheSize(final long requiredStorage, final long quota,
											 final WebStorage.QuotaUpdater quotaUpdater) {
			// Passing false clears only the in-memory cache, not disk files, before the default
			// quota handling runs.
			clearCache(false);
			super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
		}

		@Override
		public boolean onJsAlert(final android.webkit.WebView view, final String url, final String message, final JsResult result) {
			// The default returns false, letting the WebView show its own alert.
			JsAlertListener jsAlertListener = getWebChromeClientListener();
			return jsAlertListener != null
					? jsAlertListener.onJsAlert(view, url, message, result)
					: super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// Ask the user before granting geolocation for this request, without retaining the permission
			final Context context = getContext();
			// A non-Activity context or a finishing Activity cannot host a dialog, so the request
			// is denied without asking.
			if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
				callback.invoke(origin, false, false);
				return;
			}
			new AlertDialog.Builder(context)
					.setTitle(origin)
					.setMessage("This page wants to use your location.")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialogInterface, final int which) {
							callback.invoke(origin, true, false);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialogInterface, final int which) {
							callback.invoke(origin, false, false);
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(final DialogInterface dialogInterface) {
							// Cancelling, for example with back, also denies, so each way out of
							// the dialog answers the callback.
							callback.invoke(origin, false, false);
						}
					})
					.show();
		}

		// Legacy file chooser callback
		public void openFileChooser(final ValueCallback<Uri> uploadMsg) {
			// These legacy callbacks have no default path; only a file chooser listener handles
			// them.
			FileChooserListener fileChooserListener = getWebChromeClientListener();
			if (fileChooserListener != null) {
				fileChooserListener.openFileChooser(uploadMsg);
			}
		}

		// Legacy file chooser callback with accept type
		public void openFileChooser(final ValueCallback uploadMsg, final String acceptType) {
			FileChooserListener fileChooserListener = getWebChromeClientListener();
			if (fileChooserListener != null) {
				fileChooserListener.openFileChooser(uploadMsg, acceptType);
			}
		}

		// Legacy file chooser callback with accept type and capture; hidden in the public SDK, so
		// it overrides without the annotation
		public void openFileChooser(final ValueCallback<Uri> uploadMsg, final String acceptType, final String capture) {
			FileChooserListener fileChooserListener = getWebChromeClientListener();
			if (fileChooserListener != null) {
				fileChooserListener.openFileChooser(uploadMsg, acceptType, capture);
			}
		}

		// API > 20
		@Override
		public boolean onShowFileChooser(final android.webkit.WebView webView, final ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
			// The default returns false, meaning no chooser was shown.
			FileChooserListener fileChooserListener = getWebChromeClientListener();
			return fileChooserListener != null
					? fileChooserListener.onShowFileChooser(webView, filePathCallback, fileChooserParams)
					: super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
		}

		@Override
		public void onShowCustomView(final View view, final CustomViewCallback callback) {
			// On API 14 and 15, full-screen video is left to the platform default. On other
			// versions it goes to the events listener, or else to the tracked dialog's listener,
			// and nothing happens if neither exists.
			if (Build.VERSION.SDK_INT != Build.VERSION_CODES.ICE_CREAM_SANDWICH
					&& Build.VERSION.SDK_INT != Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				VideoViewCallbacks videoViewCallbacks = getWebChromeClientListener();
				if (videoViewCallbacks != null) {
					videoViewCallbacks.onShowCustomView(view, callback);
				} else if (dialog != null) {
					dialog.getDialogListener().onShowCustomView(view, callback);
				}
			} else {
				super.onShowCustomView(view, callback);
			}
		}

		@Override
		public void onHideCustomView() {
			if (Build.VERSION.SDK_INT != Build.VERSION_CODES.ICE_CREAM_SANDWICH
					&& Build.VERSION.SDK_INT != Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				VideoViewCallbacks videoViewCallbacks = getWebChromeClientListener();
				if (videoViewCallbacks != null) {
					videoViewCallbacks.onHideCustomView();
				} else if (dialog != null) {
					dialog.getDialogListener().onHideCustomView();
				}
			} else {
				super.onHideCustomView();
			}
		}

		@Override
		public View getVideoLoadingProgressView() {
			// Without a listener, and always on API 14 and 15, the platform default view is
			// returned.
			if (Build.VERSION.SDK_INT != Build.VERSION_CODES.ICE_CREAM_SANDWICH
					&& Build.VERSION.SDK_INT != Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				VideoViewCallbacks videoViewCallbacks = getWebChromeClientListener();
				if (videoViewCallbacks != null) {
					return videoViewCallbacks.getVideoLoadingProgressView();
				}
			}
			return super.getVideoLoadingProgressView();
		}

		@Override
		public boolean onCreateWindow(final android.webkit.WebView view, final boolean isDialog, final boolean isUserGesture, final Message resultMsg) {
			// The previous window dialog is dismissed before every new window, including one the
			// listener then handles.
			if (dialog != null) {
				dialog.dismiss();
			}
			WebWindowListener webWindowListener = getWebChromeClientListener();
			// A listener that returns false falls through to the built-in dialog path, the same as
			// having no listener.
			if (webWindowListener != null
					&& webWindowListener.onCreateWindow(view, isDialog, isUserGesture, resultMsg)) {
				return true;
			} else {
				// The dialog needs a FragmentActivity's fragment manager. Other contexts get the
				// default, which returns false, so no window is created.
				if (!(getContext() instanceof FragmentActivity)) {
					return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
				}
				FragmentActivity context = (FragmentActivity) getContext();
				if (context == null || context.isFinishing()) {
					return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
				}
				// The new dialog replaces the static reference; returning true tells the WebView
				// that the window request is being handled.
				dialog = WebViewDialogFragment.newInstance(resultMsg);
				dialog.show(context.getSupportFragmentManager(), "web_view_dialog");
				return true;
			}
		}

		@Override
		public void onCloseWindow(final android.webkit.WebView window) {
			// The listener is told first. The tracked dialog is then dismissed and cleared,
			// whichever WebView's window closed.
			WebWindowListener webWindowListener = getWebChromeClientListener();
			if (webWindowListener != null) {
				webWindowListener.onCloseWindow(window);
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = null;
		}
	};

	/**
	 * Stored by setWebChromeClient instead of being installed; read only in onProgressChanged.
	 */
	private WebChromeClient customChromeClient;

	/**
	 * Both getters return the same adapter, typed as the client-side or chrome-side listener so
	 * the callbacks can assign it to the narrower interfaces.
	 */
	private WebViewClientListener getListener() {
		return eventsListener;
	}

	private WebViewChromeListener getWebChromeClientListener() {
		return eventsListener;
	}

	public WebView(final Context context) {
		super(context);
		initSettings();
	}

	public WebView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initSettings();
	}
	
	/**
	 * Loads the URL only after the delegated constructor has applied the settings and installed
	 * the internal clients.
	 */
	public WebView(final Context context, final String URL) {
		this(context);

		loadUrl(URL);
	}

	@Override
	public void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * Runs from both framework constructors, so every instance gets these settings and clients.
	 */
	private void initSettings() {
		setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
		setScrollbarFadingEnabled(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus(View.FOCUS_DOWN);

		WebSettings settings = getSettings();
		// Passwords and form data typed into pages are not stored by the WebView.
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		// Together with setSupportMultipleWindows(true) below, this lets page scripts open windows
		// that arrive at onCreateWindow.
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		// Below API 19 the database path is set under the app's data directory. From 19 on, the
		// WebView manages that path itself, so the call is skipped.
		if (Build.VERSION.SDK_INT < 19) {
			settings.setDatabasePath("/data/data/" + getContext().getPackageName() + "/databases/");
		}
		settings.setAppCacheEnabled(true);
		settings.setBuiltInZoomControls(true);
		// Pinch zoom stays available while the on-screen zoom buttons are hidden.
		hideDisplayZoomControls(settings);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		settings.setLoadWithOverviewMode(true);
		settings.setGeolocationEnabled(true);
		settings.setSupportMultipleWindows(true);

		initCookies();

		// setWebViewClient is not overridden here, so a later outside call would replace the
		// internal routing client.
		setWebViewClient(internalWebViewClient);
		// Goes through super because this class's setWebChromeClient only stores the given client.
		super.setWebChromeClient(internalChromeClient);
	}

	private void initCookies() {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Third-party cookie acceptance is set per WebView and exists only from Lollipop.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.setAcceptThirdPartyCookies(this, true);
		}
		CookieManager.setAcceptFileSchemeCookies(true);
	}

	/**
	 * The version check keeps setDisplayZoomControls, added in API 11, from running on older
	 * devices.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void hideDisplayZoomControls(final WebSettings settings) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			settings.setDisplayZoomControls(false);
		}
	}

	public void setOnTitleListener(final TitleListener onTitleListener) {
		this.titleListener = onTitleListener;
	}

	/**
	 * Takes effect for all later client and chrome callbacks; null restores the default handling.
	 */
	public void setEventsListener(final WebViewListenerAdapter listener) {
		eventsListener = listener;
	}

	public WebViewListenerAdapter getEventsListener() {
		return eventsListener;
	}

	/**
	 * The internal chrome client stays installed and forwards only progress changes to this
	 * client.
	 */
	@Override
	public void setWebChromeClient(final WebChromeClient chromeClient) {
		this.customChromeClient = chromeClient;
	}

	/**
	 * The method is used to set the created dialog separately
	 *
	 * @param mDialog - the dialog to keep track of
	 */
	public static void setDialog(WebViewDialogFragment mDialog) {
		// Replaces the reference without dismissing any dialog already tracked.
		dialog = mDialog;
	}

	/**
	 * Dismisses and clears the currently tracked window dialog, if any.
	 */
	public static void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	public interface TitleListener {
		void onTitleReceived(String title);
	}
}

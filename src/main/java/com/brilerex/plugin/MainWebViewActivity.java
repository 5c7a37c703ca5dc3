package com.brilerex.plugin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.WebBasedConfigurationHandler;
import com.evririo.lockscreen.activities.WebViewController;
import com.evririo.lockscreen.plugins.coupon.CouponRequestParams;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.DimmableActivity;
import com.evririo.lockscreen.utils.AdIdentifierProvider;
import com.evririo.lockscreen.utils.KeepClass;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.Typefaces;
import com.brilerex.plugin.js.SMSSender;
import com.brilerex.plugin.settings.DefaultUrlProvider;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * This class is the WebView in the main LockScreen app.
 */
public class MainWebViewActivity extends DimmableActivity implements android.content.DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener
{
	private static boolean mIsVisible = false;
	private final WebViewController activityTracker = WebViewController.getInstance();

	// /////////////////////////////////////////////////////////////////////////////////////////
	// Private members
	// /////////////////////////////////////////////////////////////////////////////////////////
	String mUrl = null;

	private String senderName;

	private WebView webView;

	private View mNoConnectionView;

	private JSMenuEnabler menuEnabler = null;

	private boolean paused;

	private PowerManager.WakeLock wakeLock;

	private static final String TAG = "MainWebViewActivity";

	private final int loadingDialogId = 1;

	private final int errorDialogId = 2;

	/** Current loading dialog being show to the user */
	private Dialog loadingDialog;

	/** Current error dialog being show to the user */
	private AlertDialog errorDialog;

	private boolean hasConnectionError = false;

	// /////////////////////////////////////////////////////////////////////////////////////////
	// Overridden methods
	// /////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.livescreen_main_web_view);

		// Wake lock that keeps the screen on while a page is loading
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, getClass().getName());

		// Prepare the WebView.
		setUpWebView();
	}
	@Override
	protected Dialog onCreateDialog(int id, final Bundle params)
	{
		Dialog dialog = null;
		loadingDialog = null;
		errorDialog = null;

		switch (id)
		{
			case loadingDialogId:
				loadingDialog = new Dialog(this)
				{
					@Override
					public void show()
					{
						super.show();
						getDimmer().attachWindow(loadingDialog.getWindow());
					}

					@Override
					public void dismiss()
					{
						super.dismiss();
						getDimmer().attachWindow(getWindow());
					}
				};
				dialog = loadingDialog;
				loadingDialog.setContentView(R.layout.loading_layout);

				// Make the background transparent (so it can be blurred)
				loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				loadingDialog.setCancelable(false);
				loadingDialog.setOnCancelListener(this);

				// Acquire a wake lock in order to prevent the screen from turning off while dialog is showing
				wakeLock.acquire();
				wakeLock.setReferenceCounted(false);
				Logger.d(TAG, "Starting loading dialog, disable screen off");
				break;

			case errorDialogId:
				// Show the dialog that will inform to the user that the web site cannot be accessed
				errorDialog = new AlertDialog(this)
				{
					@Override
					public void onBackPressed()
					{
						cancel();
					}
				};
				dialog = errorDialog;
				errorDialog.setButton(getResources().getString(R.string.ls_web_error_button_label), this);
				errorDialog.setCancelable(false);
				errorDialog.setOnCancelListener(this);
				errorDialog.setIcon(R.drawable.app_icon);
				errorDialog.setTitle(getString(R.string.ls_web_error_title));
				String message = (params != null) ? params.getString("error_message") : "";
				errorDialog.setMessage(message);
				break;

			default:
				break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle params)
	{
		if (id == errorDialogId)
		{
			AlertDialog errorDialog = ((AlertDialog) dialog);
			String message = (params != null) ? params.getString("error_message") : String.format(
					getString(R.string.ls_web_error_msg), 99); // Generic error
			errorDialog.setMessage(message);
		}
	}

	@Override
	public void onResume()
	{
		mIsVisible = true;
		paused = false;
		super.onResume();
		registerReceiver(shutDownReceiver,
				new IntentFilter(getResources().getString(R.string.action_shut_down_web_activity)));

		mUrl = getUrlFromIntent(getIntent());

		if (mUrl != null)
		{
			ExecutorsController.INSTANCE.executeTask(new AsyncTask<Void, Void, List<NameValuePair>>()
			{
				@Override
				protected List<NameValuePair> doInBackground(Void... params)
				{
					return AdIdentifierProvider.getInstance().getDefaultParams();
				}

				@Override
				protected void onPostExecute(List<NameValuePair> result)
				{
					super.onPostExecute(result);
					loadUrlWithParams(result);
				}
			});
		}
	}

	/**
	 * Loads {@link MainWebViewActivity#mUrl} using params added with {@link CouponRequestParams}
	 */
	private void loadUrlWithParams(List<NameValuePair> list)
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		CouponRequestParams.addSimParams(tm, list);
		CouponRequestParams.addLocationParams(list, this);
        CouponRequestParams.addCellParams(tm, list);
        CouponRequestParams.addLocaleParams(list);

		Uri.Builder builder = Uri.parse(mUrl).buildUpon();
		for (NameValuePair pair : list)
		{
			builder.appendQueryParameter(pair.getName(), pair.getValue());
		}

		mUrl = builder.build().toString();
		String btnSourceFromApp = Application.getInstance().getAppVersionInfo().versionName;
		mUrl = mUrl == null ? DefaultUrlProvider.getDefaultUrl(btnSourceFromApp) : mUrl;
		Logger.d(TAG, "Loading " + mUrl);

		if (ConnectionStateListener.getInstance().isNetworkAllowed())
		{
			webView.loadUrl(mUrl);
		}
		else
		{
			showNoNetworkDialog();
		}
		GA.getInstance(getApplicationContext()).reportUrlOpened(senderName, mUrl);
	}

	private String getUrlFromIntent(Intent intent)
	{
		String url = null;
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			url = intent.getExtras().getString(
					getResources().getString(R.string.msg_action_url_param_name));
			senderName = intent.getExtras().getString(
					getResources().getString(R.string.in_app_browser_sender_param_name));
		}
		if (url == null)
		{
			url = intent.getDataString();
			if (url == null)
			{
				Logger.e(TAG, "Did not get any URL!!!\n\n\n" + "*************************\n"
						+ "Closing Activity.\n" + "***************************\n\n\n");
				finish();
			}
		}
		if (senderName == null)
		{
			senderName = "";
		}

		mUrl = url;
		return url;
	}

	@Override
	public void onPause()
	{
		Logger.d(TAG, "onPause() was called");
		super.onPause();
		mIsVisible = false;
		paused = true;
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		mUrl = getUrlFromIntent(getIntent());
		handleSpecialUrl(mUrl);
		activityTracker.register(this);
	}

	@Override
	public void onStop()
	{
		Logger.d(TAG, "onStop() was called");
		if (loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}
		if (errorDialog != null && errorDialog.isShowing())
		{
			errorDialog.dismiss();
		}

		super.onStop();
		activityTracker.unregister(this);
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// Helper classes
	// /////////////////////////////////////////////////////////////////////////////////////////

	/** The client for Web View
	 * <ul>
	 * <li>Allows all links to be hadled inside our MainWebViewAtivity client and not be deployed the
	 * standard android Web View dialog</li>
	 * <li>Turns off Loading indicator maintained inside this client as soon as page loading
	 * finished</li>
	 * </ul>
	 */
	private class PageWebViewClient extends WebViewClient implements ProgressListener
	{
		private boolean pageLoading = true;
		private int errorCode = 0;

		/** A handler used to track page timeout */
		private Handler handler = null;

		/** Used to be able to cancel a page load timeout */
		private Runnable timeoutRunnable = null;

		private int progress = 0;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Logger.debugFormat("MainWebViewActivity", "shouldOverrideUrlLoading: url=%s", url);
			boolean handeled = false;
			if (view.getUrl() != null && url != null)
			{
				GA.getInstance(getApplicationContext()).reportUrlClicked(senderName, url);
			}

			if (url.startsWith("market") || url.startsWith("external"))
			{
				handeled = true;
				handleSpecialUrl(url);
			}
			else if (url.startsWith("coupon"))
			{
				url = url.replaceFirst("coupon(.*)", "http$1");
				view.loadUrl(url);
				handeled = true;
			}
			else if (url.startsWith("appconfig://"))
			{
				Intent subscribeIntent = new Intent(getApplicationContext(),
						WebBasedConfigurationHandler.class);
				subscribeIntent.setData(Uri.parse(url.replace("appconfig://", "")));
				getApplicationContext().startService(subscribeIntent);
				handeled = true;
			}

			return handeled;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			if (!paused && !handleSpecialUrl(url))
			{
				showDialog(loadingDialogId);
				// Track the page load timeout ourselves
				handler = new Handler();
				timeoutRunnable = new Runnable()
				{
					@Override
					public void run()
					{
						pageLoading = false;
					}
				};
				handler.postDelayed(timeoutRunnable, 20000);// 20 seconds
				handler.postDelayed(new TimeoutPoller(), 300);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			hasConnectionError = true;
			webView.setVisibility(View.GONE);
			mNoConnectionView.setVisibility(View.VISIBLE);
			webView.stopLoading();
			this.errorCode = errorCode;
			pageLoading = false;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			if (!hasConnectionError)
			{
				webView.setVisibility(View.VISIBLE);
				mNoConnectionView.setVisibility(View.GONE);
			}
			pageLoading = false;
			cancelTimeout();
			if (loadingDialog != null && loadingDialog.isShowing())
			{
				dismissDialog(loadingDialogId);
				Logger.d(TAG, "Dismiss loading dialog release screen wake lock");
			}

			if (errorCode != 0 || progress < 25)
			{
				Logger.w(TAG, "errorCode: " + errorCode + "  newProgress: " + progress);
			}

			if (wakeLock.isHeld())
			{
				wakeLock.release();
			}
		}

		/** Cancel this handler from managing the timeout if any exist */
		private void cancelTimeout()
		{
			if (handler != null)
			{
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
		}

		/**
		 * The runnable used to check the page status
		 */
		private class TimeoutPoller implements Runnable
		{
			@Override
			public void run()
			{
				if (pageLoading && progress < 25)
				{
					handler.postDelayed(new TimeoutPoller(), 300);
				}
				else
				{
					cancelTimeout();
				}
			}
		}

		@Override
		public void updateProgress(int newProgress)
		{
			progress = newProgress;
		}
	}

	private interface ProgressListener
	{
		public void updateProgress(int newProgress);
	}

	private class ProgressChromeClient extends WebChromeClient
	{
		private ProgressListener progressListener;

		public ProgressChromeClient(ProgressListener progressListener)
		{
			super();
			this.progressListener = progressListener;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			if (view == webView)
			{
				progressListener.updateProgress(newProgress);
			}
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// Private methods
	// /////////////////////////////////////////////////////////////////////////////////////////

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void setUpWebView()
	{
		webView = new WebView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		webView.setLayoutParams(layoutParams);
		ViewGroup webViewLayout = (ViewGroup) findViewById(R.id.main_web_view_layout);
		webViewLayout.addView(webView);
		menuEnabler = new JSMenuEnabler();

		PageWebViewClient pageClient = new PageWebViewClient();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setWebViewClient(pageClient);

		webView.setWebChromeClient(new ProgressChromeClient(pageClient));
		webView.addJavascriptInterface(new SMSSender(), "SMSSender");
		webView.addJavascriptInterface(menuEnabler, "menuEnabler");

		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.setOnTouchListener(new TouchGestureListener());

		webView.setDownloadListener(new DownloadListener()
		{

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength)
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		mNoConnectionView = createNoConnectionView(webViewLayout);
		mNoConnectionView.setVisibility(View.GONE);
		webViewLayout.addView(mNoConnectionView);
	}

	private View createNoConnectionView(ViewGroup parent)
	{
		View noConnectionView = getLayoutInflater().inflate(
				R.layout.webview_no_connection_layout, parent, false);
		TextView tvTitle = (TextView) noConnectionView.findViewById(R.id.no_connection_title);
		tvTitle.setTypeface(Typefaces.WhitneyMedium.getInstance(getApplicationContext()));
		TextView tvMessage = (TextView) noConnectionView.findViewById(R.id.no_connection_message);
		tvMessage.setTypeface(Typefaces.WhitneyBook.getInstance(getApplicationContext()));

		((TextView) noConnectionView.findViewById(R.id.refresh_button))
				.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						webView.reload();
						hasConnectionError = false;
					}
				});
		return noConnectionView;
	}

	private class TouchGestureListener extends GestureDetector.SimpleOnGestureListener implements
			View.OnTouchListener
	{
		private GestureDetector mDetector;
		private View touchedView;

		TouchGestureListener()
		{
			super();
			mDetector = new GestureDetector(MainWebViewActivity.this, this);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			touchedView = v;
			mDetector.onTouchEvent(event);
			// tell the touched view, that we didnt handle this event and the touched view should
			// handle it (handle zoom, scroll etc.)
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			boolean wasHandled = false;
			if (touchedView != null)
			{
				WebView.HitTestResult hitTestResult = ((WebView) touchedView).getHitTestResult();
				String url = "";
				int type = 0;
				if (hitTestResult != null)
				{
					type = hitTestResult.getType();
					if (hitTestResult.getExtra() != null
							&& (type == WebView.HitTestResult.SRC_ANCHOR_TYPE
									|| type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE))
					{
						url = hitTestResult.getExtra();
					}
				}
				GA.getInstance(getApplicationContext()).reportTap(senderName, url, type);
				wasHandled = true;
			}

			return wasHandled;
		}
	}

	/**
	 * Implements some JS methods that needed by some page script
	 */
	private class JSMenuEnabler implements KeepClass
	{
		private boolean isEnabled = false;
		private String url = null;

		@JavascriptInterface
		public void setEnabled(String url)
		{
			isEnabled = true;
			this.url = url;
		}

		@JavascriptInterface
		public void setDisabled()
		{
			isEnabled = false;
			this.url = null;
		}

		@JavascriptInterface
		public String getUrl()
		{
			return url;
		}
	}

	/**
	 * Routes the intent to this activity unless it should be opened externally. An
	 * "isExternal" query parameter in the intent data overrides the given flag and is removed.
	 */
	public static Intent createLaunchIntent(Intent intent, boolean isLockIntent, Context context)
	{

		Intent newIntent = null;
		if (intent != null)
		{
			newIntent = intent;
			Uri uri = intent.getData();
			String newUriAsString = null;
			String isExternalValue = uri.getQueryParameter("isExternal");

			if (isExternalValue != null)
			{
				isLockIntent = Boolean.parseBoolean(isExternalValue);
				String uriAsString = uri.getQuery();
				newUriAsString = uriAsString.replace("isExternal=" + isExternalValue, "");
				newIntent.setData(uri.buildUpon().clearQuery().query(newUriAsString).build());
			}

			if (!isLockIntent)
			{
				newIntent = newIntent.setClass(context, MainWebViewActivity.class);
			}
		}

		return newIntent;
	}

	/**
	 * Shows a network error dialog that offers to open the wireless settings.
	 */
	public void showNoNetworkDialog()
	{
		if (mIsVisible)
		{
			final Resources resources = getResources();
			String title = resources.getString(R.string.ls_no_network_connection_title);
			String message = resources.getString(R.string.ls_no_network_connection_message);
			String positiveButton = resources.getString(R.string.ls_no_network_connection_settings_button_label);
			String negativeButton = resources.getString(R.string.ls_no_network_connection_dismiss_button_label);

			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(title);
			alertDialogBuilder.setMessage(message);

			alertDialogBuilder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(final DialogInterface dialog, final int which)
				{
					dialog.cancel();
					onBackPressed();
				}
			});
			alertDialogBuilder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(final DialogInterface dialog, final int id)
				{
					dialog.cancel();
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			});

			final AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}

	@Override
	protected void onDestroy()
	{
		Logger.d(TAG, "onDestroy()");
		super.onDestroy();

		ViewGroup webViewView = (ViewGroup) findViewById(R.id.main_web_view_layout);
		webViewView.removeAllViews();

		webView.destroy();
		menuEnabler = null;

		if (wakeLock != null && wakeLock.isHeld())
		{
			wakeLock.release();
		}

		unregisterReceiver(shutDownReceiver);
	}

	private BroadcastReceiver shutDownReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equalsIgnoreCase(
					MainWebViewActivity.this.getResources().getString(
							R.string.action_shut_down_web_activity)))
			{
				Logger.d(TAG, "shutDown() called -> finish()");
				finish();
			}
		}
	};

	@Override
	public void onBackPressed()
	{
		hasConnectionError = false;
		Logger.w(TAG, "mMainWebView.canGoBack(): " + webView.canGoBack());
		if (webView != null)
		{
			if (webView.canGoBack())
			{
				webView.goBack();
			}
			else
			{
				super.onBackPressed();
			}
		}

	}

	/**
	 * Opens market, external and Play Store links outside the app and closes this activity.
	 * 
	 * @return whether the URL was handled
	 */
	boolean handleSpecialUrl(String url)
	{
		boolean handeled = false;
		if (url != null
				&& (url.startsWith("market") || url.startsWith("external") || url.contains("play.google.com")))
		{
			handeled = true;
			if (url.startsWith("external"))
			{
				url = url.replaceFirst("external(.*)", "http$1");
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}

		return handeled;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		Logger.w(TAG, "onCancel was called with dialog: " + dialog);
		onBackPressed(); // The cancel event occurs only when the user closes the dialog by pressing
						 // the back button
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		// If a user clicks on the close button we just dismiss the dialog and go back
		dialog.dismiss();

		onBackPressed();
	}
}

/*
 * Backs a ViewPager of reader pages, where each page is a container holding a pull-to-refresh web
 * view and a hidden no-connection view. Pages live in mPages as holders, and their views are built
 * lazily on the first instantiateItem and reused afterwards. destroyItem only detaches a
 * container, and the web views are really destroyed only in removePage and clearPages. A listener
 * for each page decides where clicked links go, switches between the progress and error views, and
 * reports one impression per page. The same listener handles file choosers, full-screen video and
 * pop-up windows, and the full-screen view state is shared by the whole adapter.
 */
package com.evririo.lockscreen.notifications;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.WebBasedConfigurationHandler;
import com.evririo.lockscreen.customtabs.UrlOpener;
import com.evririo.lockscreen.plugins.ReaderPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.rss.FeedUtils;
import com.evririo.lockscreen.notifications.NextArticleView.NextArticleData;
import com.evririo.lockscreen.plugins.webview.DownloadStarter;
import com.evririo.lockscreen.plugins.webview.FileChooserCallback;
import com.evririo.lockscreen.plugins.webview.FullscreenVideoListener;
import com.evririo.lockscreen.plugins.webview.PopupWindowHandler;
import com.evririo.lockscreen.plugins.webview.WebViewListenerAdapter;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.sliderPlugin.AnimatedImageView;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.Typefaces;
import com.evririo.start.server.recommender.model.Position;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * It extends {@link PagerAdapter} so it holds list of {@link PullToRefreshWebView} and uses it for assigning view
 * at PagerView.
 *
 */
public class WebViewPagerAdapter extends PagerAdapter {
	private static final String TAG = WebViewPagerAdapter.class.getSimpleName();

	/**
	 * Keeps the URL and the {@link PullToRefreshWebView}. Serves as both parent 
	 * of {@link #mWebView} and item in {@link #mPages}.
	 */
	private class PageHolder{
		/**
		 * This may still be null when the holder is created; instantiateItem then fills it from
		 * the notification's source id.
		 */
		String url;
		PullToRefreshWebView mWebView;
		/**
		 * The container stays null until the first instantiateItem, and that null check decides
		 * whether the views still need building.
		 */
		ViewGroup mContainer;
		NextArticleData mNotification;
		
		public PageHolder(String url, NextArticleData notification) {
			this.url = url;
			this.mNotification = notification;
		}
	}
	
	private Activity mActivity;
	private List<PageHolder> mPages = new ArrayList<PageHolder>();
	/**
	 * Only one full-screen custom view exists for all pages, held here together with its callback
	 * until hideCustomView or a replacement clears it.
	 */
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private String mPluginId;
	private NotificationDAO.Source mSource;
	/**
	 * This stores the position last passed to instantiateItem, which the pager also calls for
	 * neighbouring pages, not only for the page on screen.
	 */
	private int mCurrentPosition;
	private Position mPosition;
	
	public WebViewPagerAdapter(final NextArticleData notification, final Activity activity, String pluginId, NotificationDAO.Source source, Position position) {
		super();
		this.mActivity = activity;
		// The adapter starts with exactly one page, so getCount is at least 1 until removePage or
		// clearPages shrinks the list.
		this.mPages.add(new PageHolder(notification.getSourceId(), notification));
		this.mSource = source;
		this.mPluginId = pluginId;
		mPosition = position;
		
	}
	
	@Override
    public int getItemPosition(Object object)
    {
      // PageHolder does not override equals, so this is an identity lookup. A removed holder
      // yields POSITION_NONE, which makes the pager drop its view. The remaining holders report
      // their new index: after removing page 0 of three, the old page 2 reports 1.
      int index = mPages.indexOf (object);
     
      return index == -1 ? POSITION_NONE : index;
    }
	
    @SuppressLint("InflateParams")
    @Override
	public Object instantiateItem(ViewGroup container, int position) {
    	PageHolder page=mPages.get(position);
    	mCurrentPosition=position;
		//if the web view object is not yet created at the {@link PageHolder}
    	if(page.mContainer==null){
    		// The container is inflated without a parent, so it gets its layout params only when
    		// the pager adds it.
    		ViewGroup parentView = (ViewGroup) LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.reader_webview_item,null, false);
    		// Passing parentView with attach set to false gives the web view the right layout
    		// params. It is then added explicitly at index 0 so it sits beneath the no-connection
    		// view.
    		final PullToRefreshWebView webView = (PullToRefreshWebView) LayoutInflater.from(mActivity).inflate(R.layout.refreshable_webview, parentView,false);

    		webView.setPosition(mPosition);
    		
    		webView.getRefreshableView().setDownloadListener(new DownloadStarter(mActivity));
    		AnimatedImageView progressBar = (AnimatedImageView) parentView.findViewById(R.id.loading_progress);
    		View connectionErrorView = createNoConnectionView(parentView,page);
    		// The listener keeps the URL as it is at this point, and the fallback below updates
    		// only the holder.
    		WebViewClientListener listener = new WebViewClientListener(progressBar,page.url);
    		listener.setNoConnectionView(connectionErrorView);
    		// This link gives the listener access to the page's notification for impression
    		// tracking.
    		listener.mPage=page;
    		webView.getRefreshableView().setEventsListener(listener);
    		parentView.addView(webView, 0);
    		parentView.addView(connectionErrorView);
			page.mContainer=parentView;
			page.mWebView=webView;
			
    		if(page.url==null && page.mNotification!=null){
    			page.url=page.mNotification.getSourceId();
    		}
    		if(page.url!=null){
    			page.mWebView.getRefreshableView().loadUrl(page.url);
    		}
    		
    	}
    	
    	// This runs for reused containers too, which is only valid because destroyItem removed the
    	// container from the pager before.
    	container.addView(page.mContainer);
    	return page;
    }
    
	/**
	 * Create a default no connection view, to be used in case we get a no connection WebView error
	 */
    private View createNoConnectionView(ViewGroup parentView,final PageHolder pageHolder) {
    	View noConnectionView=LayoutInflater.from(mActivity).inflate(R.layout.webview_no_connection_layout, parentView, false);
		((TextView)noConnectionView.findViewById(R.id.no_connection_title)).setTypeface(Typefaces.WhitneyMedium.getInstance(mActivity.getApplicationContext()));
    	((TextView)noConnectionView.findViewById(R.id.no_connection_message)).setTypeface(Typefaces.WhitneyBook.getInstance(mActivity.getApplicationContext()));
    	TextView refreshButton=(TextView)noConnectionView.findViewById(R.id.refresh_button);
    	refreshButton.setTypeface(Typefaces.WhitneyBook.getInstance(mActivity.getApplicationContext()));
    	refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The web view is null until the page has been instantiated, so a tap before then
				// does nothing.
				if (pageHolder.mWebView != null) {
					((WebViewClientListener)pageHolder.mWebView.getRefreshableView().getEventsListener()).setError(false);
					pageHolder.mWebView.getRefreshableView().reload();
				}
			}
		});
    	
    	//set invisible as a default state
    	noConnectionView.setVisibility(View.GONE);
    	
		return noConnectionView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
    	PageHolder page=(PageHolder)object;
    	// The container is only detached and the web view stays alive in the holder, so paging
    	// back reuses it without reloading.
    	container.removeView(page.mContainer);
	}
	
	@Override
	public int getCount() {
		return mPages.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page's container is the view the pager associates with each holder.
		return ((object instanceof PageHolder) && view==((PageHolder)object).mContainer);
	}
	
	/**
	 * Add new {@link #PageHolder} to the {@link #mPages} and notify the {@link ViewPager} that the data set has been updated
	 * @param notification The notification to add to the reader webview, pagerview adapter
	 */
	public void addNotification(final NextArticleData notification){
		PageHolder page=new PageHolder(notification.getSourceId(), notification);
		mPages.add(page);
		// This makes the pager query getItemPosition, so the new page at the end becomes
		// reachable.
		notifyDataSetChanged();
	}
	
	/**
	 * Remove the WebView from the {@link #mPages} and notify the {@link ViewPager} that the data set has been updated
	 * @param position The current position opened at the {@link ViewPager}
	 */
	public void removePage(final int position){
		// The position must be valid, or List.get throws. The web view is destroyed before the
		// holder leaves the list.
		PageHolder page=mPages.get(position);
		destroyWebView(page);
		mPages.remove(position);
		notifyDataSetChanged();
	}
	
	public void clearPages(){
		for(PageHolder page:mPages){
			destroyWebView(page);
		}
		// Unlike removePage, this does not call notifyDataSetChanged after emptying the list.
		mPages.clear();
	}
	
	/**
	 * Destroy the web view and release resources held by
	 * The {@link WebView} instance. Call this method only when the
	 * instance is no longer used; this method clears the DOM tree.
	 * 
	 * @param page The web page holder to release it's web view resources
	 */
	private void destroyWebView(PageHolder page) {
		if(page.mWebView!=null){
			Logger.debug(TAG, "destroyWebview()" + page.mWebView);
			// Loading is stopped and history and cache are cleared before destroy, because the web
			// view cannot be used after destroy.
			page.mWebView.getRefreshableView().stopLoading();
			page.mWebView.getRefreshableView().clearHistory();
			page.mWebView.getRefreshableView().clearCache(false);
			page.mWebView.getRefreshableView().destroy();
		}
	}
	
	private class WebViewClientListener extends WebViewListenerAdapter implements PopupWindowHandler.UrlReceiver
	{
	    View mNoConnectionView;
		AnimatedImageView mProgressView;
		/**
		 * This flag ensures at most one impression report per page, however many times the
		 * progress callback fires.
		 */
		boolean mStatsSent=false;
		boolean mError=false;
		String mPageUrl;
		PageHolder mPage;
		
		private final com.google.common.base.Supplier<Boolean> mMagazineEnabled;
		
		private PopupWindowHandler mPopupHandler;

		public WebViewClientListener(AnimatedImageView progressView, String pageUrl) {
			mProgressView=progressView;
			mPageUrl=pageUrl;
			mPopupHandler = new PopupWindowHandler(mActivity.getApplicationContext(), this);

			// The Supplier is kept rather than its value, so each onCreateWindow sees the flag as
			// it is at that moment.
			mMagazineEnabled = Application.getInstance().getComponentProvider().featureFlags.magazineEnabled;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the web view loading the URL itself. about: URLs are
				// blocked, network and file URLs load in place, and the custom scheme goes to a
				// service and is blocked. Any other URL is blocked only when an external app
				// accepted it.
				boolean result = true;
				if (URLUtil.isAboutUrl(url.toLowerCase()) ) {
					result = true;
					
				}
				else if(URLUtil.isNetworkUrl(url.toLowerCase()) || URLUtil.isFileUrl(url.toLowerCase())){
					result = false;
				}else if(url.startsWith("evririo-start://")){
					//hand the url over to the configuration handler service
					Intent serviceIntent = new Intent(Application.getInstance(), WebBasedConfigurationHandler.class);
					// The scheme prefix is stripped, so the prefix followed by "settings?x=1" is
					// passed to the service as "settings?x=1".
					serviceIntent.setData(Uri.parse(url.replace("evririo-start://", "")));
					Application.getInstance().startService(serviceIntent);
				}else{
					result = openExternalUrl(url);
				}
				
				return result;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
	    	
	    	// The empty branch means only URLs outside the network, file and about schemes are
	    	// handed to an external app when a page starts.
	    	if( URLUtil.isNetworkUrl(url.toLowerCase())
	    			|| URLUtil.isFileUrl(url.toLowerCase())
	    			|| URLUtil.isAboutUrl(url.toLowerCase()) ){
	    	}else{
	    		openExternalUrl(url);
	    	}
	    	if(mProgressView!=null){
				mProgressView.setVisibility(View.VISIBLE);
	    	}
		}

		/**
		 * Open the specified url as external source by finding the suitable
		 * activity for it
		 * 
		 * @param url
		 *            The url to open
		 * 
		 * @return true - if matched activity was found, false - if no suitable found
		 */
	    private boolean openExternalUrl(String url){
	    	boolean retVal = false;

	    	Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			//If the application is not installed, we do nothing
			if (intent.resolveActivity(Application.getInstance().getPackageManager()) != null) {
				Logger.debug(TAG, "resolveActivityForUrl: found activity to handle:"+url);
				LockerActivity lockerActivity = LockerActivity.getCurrentActivity();
				if (lockerActivity != null) {
					// The current plugin is reloaded with false before the external activity
					// launches.
					lockerActivity.reloadCurrentPlugin(false);
				}
				// NEW_TASK is required because the activity is started from the application
				// context rather than an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Application.getInstance().startActivity(intent);
				retVal = true;
			} else {
				Logger.debug(TAG, "resolveActivityForUrl: no activity to handle:"+url);
			}
			return retVal;
	    }
	    
	    
		@Override
		public void onPageFinished(WebView webView, String url) {
			if(mProgressView!=null){
				mProgressView.setVisibility(View.GONE);
				((com.evririo.lockscreen.plugins.webview.WebView) webView).onScrollChanged(
						webView.getScrollX(), webView.getScrollY(), webView.getScrollX(), webView.getScrollY());
			}
		}
		
		@Override
		public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) 
		{
				mProgressView.setVisibility(View.GONE);
				// setError shows the error view and hides progress only on a change of state, so
				// the views are also set directly here.
				setError(true);
				webView.setVisibility(View.GONE);
				mNoConnectionView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onProgressChanged(WebView webView, int newProgress) {
			// The progress indicator is hidden only once content has height and progress passes
			// 80. For example, 85 with a content height of 0 keeps it visible.
			if(webView.getContentHeight()>0 && newProgress>80){
				if(mProgressView!=null){
					mProgressView.setVisibility(View.GONE);	
					
					// After an error the web view stays hidden, so a late progress callback cannot
					// replace the error screen.
					if(!isError()){
						webView.setVisibility(View.VISIBLE);
						mNoConnectionView.setVisibility(View.GONE);
					}
					
					// The report needs the page link, an unsent flag, a non-null page URL and an
					// available network; if the network is down, a later callback can still
					// report.
					if(mPage!=null&&!mStatsSent&&mPageUrl!=null&&FeedUtils.isNetworkAvailable()){
						String eventTag=mPage.mNotification.getTrackingPrefix();
						if(TextUtils.isEmpty(eventTag)){
							// TextUtils.isEmpty covers both null and "", so either one falls back
							// to the source's value.
							eventTag=mSource.getValue();
						}
						GA.getInstance(mActivity.getApplicationContext()).reportPluginImpressionNullable(mPluginId, 
								eventTag, mPage.mNotification.getSourceId());
						mStatsSent=true;	
					}
				}
			}	
		}
		
		
		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			// The three older single-Uri callbacks and the newer array callback all go to
			// launchFileChooser, wrapped so that only one of the two callback slots is set.
			launchFileChooser(new FileChooserCallback(null, uploadMsg), "*/*");
		}
		 
		@Override
		public void openFileChooser( ValueCallback uploadMsg, String acceptType ) {
			launchFileChooser(new FileChooserCallback(null, uploadMsg), acceptType);
		}
		 
		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			launchFileChooser(new FileChooserCallback(null, uploadMsg), acceptType);
		}
		 
		@Override
		public boolean onShowFileChooser( WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams  ) {
			launchFileChooser(new FileChooserCallback(filePathCallback, null), "*/*");
		 	return true;
		}
		
		private void launchFileChooser(final FileChooserCallback callback, final String acceptType) {
			// The chooser opens only when the plugin with this id is a ReaderPlugin and a locker
			// activity exists. The callback is stored on that plugin before the intent is sent.
			if (PluginsController.getDefaultInstance().getPluginById(mPluginId) instanceof ReaderPlugin && LockerActivity.getCurrentActivity()!=null) {
				LockerActivity.getCurrentActivity().softPause2(true);
				final ReaderPlugin readerPlugin = (ReaderPlugin) PluginsController
						.getDefaultInstance().getPluginById(mPluginId);
				readerPlugin.setFileChooserCallback(callback);
	
				Intent fileChooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
				fileChooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
				final String defaultType = "*/*";
				fileChooserIntent.setType(acceptType == null || acceptType.isEmpty() ? defaultType : acceptType);
	
				mActivity.startActivityForResult(fileChooserIntent, 247);
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		    // Alerts are confirmed at once without any dialog, and returning true tells the web
		    // view the alert was handled.
		    result.confirm();
		    return true;
		}
		
		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			// Form resubmission always resends without asking the user.
			resend.sendToTarget();
		}

		public boolean isError() {
			return mError;
		}

		
		public void setError(boolean error) {
			// The views change only when the state actually flips, so repeated calls with the same
			// value leave them alone, while mError is always updated.
			if(error && error!=this.mError){
				mNoConnectionView.setVisibility(View.VISIBLE);
				mProgressView.setVisibility(View.GONE);
			} else if(!error && error!=this.mError){
				mNoConnectionView.setVisibility(View.GONE);
				mProgressView.setVisibility(View.VISIBLE);
			}
			this.mError = error;
		}

		public void setNoConnectionView(View noConnection) {
			this.mNoConnectionView = noConnection;
		}
		
		/**
		 * Full screen video, process in dedicated activity 
		 */
		@Override
		public void onShowCustomView(View view, final WebChromeClient.CustomViewCallback callback)
		{
			// On large screens the callback is told at once, posted to the UI thread, that the
			// custom view is hidden, so full-screen mode is never entered.
			if(mActivity.getResources().getBoolean(R.bool.is_big_screen)){
				//Allow to open video in full screen mode only on mobile devices
				ExecutorsController.INSTANCE.UI_THREAD.post(new Runnable() {
					
					@Override
					public void run() {
						callback.onCustomViewHidden();
					}
				});
				return;
			}
			if (mActivity instanceof FullscreenVideoListener) {
				final FullscreenVideoListener videoPlugin = (FullscreenVideoListener) mActivity;
				
				// A custom view that is already shown has its callback told it was hidden before
				// the new view takes its place.
				if (mCustomView != null) {          
					mCustomViewCallback.onCustomViewHidden();
					mCustomView = null;
				}
	
				mCustomView = view;
				mCustomViewCallback = callback;
				videoPlugin.enterVideoLandscapeMode(mCustomView);
			}
	    }

	    @Override
		public void onHideCustomView() {
	        hideCustomView();
	    }
		
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

			// Pop-up windows are handled only for the magazine source while the flag is on.
			// Returning false means the web view creates no new window.
			if (mSource == NotificationDAO.Source.MAGAZINE && mMagazineEnabled.get()) {
				mPopupHandler.handleCreateWindow(resultMsg);
				return true;
			} else {
				return false;
			}
		}
		
		@Override
		public void onUrlReceived(final String url) {
			LockerActivity lockerActivity = LockerActivity.getCurrentActivity();
			if (lockerActivity != null) {
				// The locker is soft-paused before the URL opener takes over.
				lockerActivity.softPause2(true);
			}
			
			new UrlOpener(mActivity, false).openUrl(url);
		}
	};

	/**
	 * Checks whether a full screen custom view is currently shown
	 * @return true if a custom view is shown, false otherwise
	 */
	public boolean hasCustomView() {
        return mCustomView != null;   
    }
	
	/**
	 * Hides the element that makes the web view display full screen
	 */
	public void hideCustomView() {
		if(hasCustomView()){
			// If the activity does not implement FullscreenVideoListener, mCustomView stays set
			// and hasCustomView keeps returning true.
			if (mActivity instanceof FullscreenVideoListener) {
				((FullscreenVideoListener) (mActivity)).hideVideo();  
				mCustomViewCallback.onCustomViewHidden();
				mCustomView = null;
			}
		}
	}
	
	/**
	 * Get the web view instance in a current position
	 * @param position The position of a web view in {@link ViewPager}   
	 * @return The PullToRefreshWebView instance in a current position
	 */
	public PullToRefreshWebView getWebView(final int position){
		// This returns null for a page the pager has not instantiated yet.
		return mPages.get(position).mWebView;
	}
	
	/**
	 * Handle page back navigation
	 *  
	 * @param viewPager The reader view pager
	 * @return true if no  specific handle by the view pager
	 */
	public boolean handleBack(ViewPager viewPager){
		int currentPosition=viewPager.getCurrentItem();
		boolean retVal = true;
		PageHolder myPageHolder=mPages.get(currentPosition);
		// Back first walks the current page's web view history. The method returns false when it
		// consumed the event, and true when the caller must handle back itself.
		if((myPageHolder.mWebView!=null)&&(myPageHolder.mWebView.getRefreshableView().canGoBack())){
			myPageHolder.mWebView.getRefreshableView().goBack();
			retVal = false;
		}
		return retVal;
	}
	
	/**
	 * Get The URL in a current position
	 * @param position The position of a web view in {@link ViewPager}   
	 * @return The URL in a current position
	 */
	public String getPageUrl(final int position){
		// This can be null for a page whose notification supplied no source id and that has not
		// been instantiated yet.
		return mPages.get(position).url;
	}
}

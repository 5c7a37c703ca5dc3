/*
 * Shows a Saggitarius advert as a banner inside the lock screen slider. show builds a hidden
 * container once, and createBannerView parses the ad unit id, inflates and attaches the layout,
 * then loads an advert for slot "003" on a new thread. When an advert arrives, the handler's
 * onAdvert and the listener's onAdvertLoaded both try to reveal it. Revealing means registering
 * the activity callbacks, calling showBanner and reporting one impression, and the advertShown
 * flag lets whichever path runs first do it. Errors from either path set the load-failed flag,
 * pass control to the banner listener or hide the plugin, and report an error text built from a
 * numeric code. release drops the container, empties it two seconds later and unregisters the
 * callbacks.
 */
package com.evririo.lockscreen.ui.sliderPlugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.utils.ViewUtils;
import com.evririo.lockscreen.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.HashMap;

import pl.melnolia.saggitarius.constructor.SaggitariusAdvert;
import pl.melnolia.saggitarius.core.Saggitarius;
import pl.melnolia.saggitarius.core.SaggitariusConfig;
import pl.melnolia.saggitarius.core.SaggitariusWebView;
import pl.melnolia.saggitarius.factory.ISaggitariusFactory;
import pl.melnolia.saggitarius.handler.SaggitariusHandlerAutomatic;
import pl.melnolia.saggitarius.listener.AdEventListener;
import pl.melnolia.saggitarius.listener.AdvertError;
import pl.melnolia.saggitarius.pojo.Response;
import pl.melnolia.saggitarius.pojo.adverts.AdvertType;

/**
 * Banner plugin that loads a Saggitarius advert for slot "003" on a background thread and shows it
 * inside bannerContainer. An advert is shown and reported at most once per createBannerView call.
 */
public class SaggitariusBannerPlugin extends BannerPlugin {

    private static final String TAG = SaggitariusBannerPlugin.class.getSimpleName();

    /**
     * Advert types handled by the banner slot. The key of the map is the id of the slot.
     */
    private static final EnumSet<AdvertType.ADVERT_TYPE>                    advertTypes      = EnumSet.of( AdvertType.ADVERT_TYPE.NATIVE_BANNER, AdvertType.ADVERT_TYPE.AD_MOB_BANNER );
    /**
     * Static, so every instance shares it. Each constructor call puts the same advertTypes set
     * under "003", so building more plugins only overwrites that one entry. The map is handed to
     * the SaggitariusHandlerAutomatic created in createBannerView.
     */
    private static final HashMap<String,EnumSet<AdvertType.ADVERT_TYPE> >   slotAdvertTypes = new HashMap<>();

    /** View used as main banner container. */
    private LinearLayout bannerContainer;

    /** Saggitarius advertisement listener. */
    private AdEventListener adEventListener = new AdEventListener()
    {
        // Receives the factory of a loaded advert. The reveal sequence here matches the one in the
        // handler's onAdvert, and advertShown decides which of them performs it.
        @Override
        public void onAdvertLoaded( final ISaggitariusFactory pAdvertise )
        {
            // Clears the failure flag, because show refuses to create anything while
            // isLoadFailed() is true.
            setLoadFailed( false );

            if( getBannerListener() != null )
            {
                // The flag is checked inside the posted runnable rather than before posting, so a
                // runnable posted later still sees the value set by an earlier one on the UI
                // thread.
                getBannerListener().postToUi( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if( !advertShown )
                        {
                            // Unregistering first keeps the same callback object from being
                            // registered twice when an earlier reveal already added it. Once
                            // registered, new activities get the lock screen flags and paused web
                            // view activities are finished.
                            Application.getInstance().unregisterActivityLifecycleCallbacks( lifecycleCallbacks );
                            Application.getInstance().registerActivityLifecycleCallbacks( lifecycleCallbacks );
                            slideInRunning = true;

                            showBanner( bannerContainer );

                            // Display associated view.
                            pAdvertise.showAdvert();

                            GA.getInstance( getContext() ).reportBannerImpressionDetails(
                                    mPluginId, getSliderId(), getProvider(), "Banner" );
                            // Set only after the impression is reported. createBannerView resets
                            // it to false before each new load.
                            advertShown = true;
                        }
                    }
                } );
            } else // No banner listener: show directly.
            {
                // Without a banner listener the same sequence runs on whichever thread delivered
                // onAdvertLoaded.
                if( !advertShown )
                {
                    Application.getInstance().unregisterActivityLifecycleCallbacks( lifecycleCallbacks );
                    Application.getInstance().registerActivityLifecycleCallbacks( lifecycleCallbacks );
                    slideInRunning = true;

                    showBanner( bannerContainer );

                    // Display associated view.
                    pAdvertise.showAdvert();

                    GA.getInstance( getContext() ).reportBannerImpressionDetails(
                            mPluginId, getSliderId(), getProvider(), "Banner" );
                    advertShown = true;
                }
            }
        }

        // advertError may be null, and then -1 is reported, which reportLoadError turns into
        // "unknown (-1)".
        @Override
        public void onAdvertError(@Nullable final AdvertError advertError )
        {
            // From now on show does nothing until a later successful load clears the flag.
            setLoadFailed( true );

            // A banner listener decides how a failed load is handled; otherwise the plugin hides
            // itself with hide(false).
            if( getBannerListener() != null )
            {
                getBannerListener().onLoadFailed();
            }
            else
            {
                hide(false);
            }
            reportLoadError( advertError == null ? -1 : advertError.getmErrorCode() );
        }

        @Override
        public void onAdvertClicked()
        {
            // Clicks are reported with an empty string as the third argument and "Banner" as the
            // label, with no provider, unlike the impression report.
            GA.getInstance( getContext() ).reportBannerClickWithFlags( mPluginId, getSliderId(),
                    "", "Banner" );
        }

        @Override
        public void onAdvertClosed(){}

        @Override
        public void onAdvertLeftApplication(){}
    };

    /** Finishes paused Saggitarius web view activities and tracks the last created activity. */
    private android.app.Application.ActivityLifecycleCallbacks lifecycleCallbacks = new android.app.Application.ActivityLifecycleCallbacks()
    {
        @Override
        public void onActivityStopped( Activity activity ){}

        @Override
        public void onActivityStarted( Activity activity ){}

        @Override
        public void onActivitySaveInstanceState( Activity activity, Bundle outState ){}

        @Override
        public void onActivityResumed( Activity activity ){}

        // When a Saggitarius web view activity pauses, the callback unregisters itself before
        // finishing that activity. After this, activities created later no longer get the lock
        // screen flags until the next reveal registers the callback again.
        @Override
        public void onActivityPaused( Activity activity )
        {
            if( activity instanceof SaggitariusWebView )
            {
                Application.getInstance().unregisterActivityLifecycleCallbacks( this );
                activity.finish();
            }
        }

        @Override
        public void onActivityDestroyed( Activity activity )
        {
            // Objects.equal is null-safe, so after the reference is cleared, get() returns null
            // and no longer matches a real activity. Only the activity recorded in
            // onActivityCreated causes the reference to be dropped.
            if( com.google.common.base.Objects.equal( activityRef.get(), activity ) )
            {
                activityRef.clear();
            }
        }

        @Override
        public void onActivityCreated( Activity activity, Bundle savedInstanceState )
        {
            // Each created activity replaces the cached reference, so while the callbacks are
            // registered it points to the most recently created activity.
            activityRef = new WeakReference<Activity>( activity );
            // Allow the activity to show over the lock screen.
            activity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD );
        }
    };

    /** Saggitarius ad unit ID. */
    private String mAdUnitId;
    /** Context used for views and configuration. */
    private Context mContext;

    /** Boolean indication of whether banner advertisement has been shown on the screen.  */
    private boolean advertShown;

    /** Weak reference to cached activity instance. */
    @NonNull
    private WeakReference<Activity> activityRef = new WeakReference<Activity>( null );

    /**
     * Constructor for advertisement banner plugin.
     *
     * @param pAdUnitId Saggitarius ad unit ID.
     */
    public SaggitariusBannerPlugin(     Context pContext,
                                        int pSliderId,
                                        String pPluginId,
                                        String pPluginTitle,
                                        String pPluginType,
                                        String pAdUnitId )
    {
        super( pContext, pSliderId, pPluginId, pPluginTitle, pPluginType );

        mAdUnitId       = pAdUnitId;
        mContext        = pContext;


        // These calls run on every construction and change global settings of the Saggitarius
        // singleton: debug adverts are turned off and logging is turned on.
        Saggitarius.getInstance().setAdvertDebugEnbaled(false);
        Saggitarius.getInstance().setIsLogsEnabled( true );
        slotAdvertTypes.put("003", advertTypes);
    }

    /**
     * Creates the hidden banner view, if not created yet.
     */
    @Override
    public void show(boolean pPopulate)
    {
        // Both guards must pass. isShown and isLoadFailed read state that the base class keeps
        // through setShown and setLoadFailed.
        if( !isShown() && !isLoadFailed() )
        {
            if( !isMonetizationEnabled() )
            {
                Logger.debug( TAG, "show() - MonetizationAsset is NOT enabled! return!" );
                return;
            }

            // Marked as shown before creation, so the flag stays set even if createBannerView
            // returns early.
            setShown( true );

            // An existing container is reused, so createBannerView, and with it a new advert load,
            // runs only while bannerContainer is null: on the first show, or after release has
            // nulled it.
            if( bannerContainer == null )
            {
                createBannerView();
                // Creation may have been aborted, e.g. on an invalid ad unit id.
                if( bannerContainer != null )
                {
                    // Both views start hidden, and they stay hidden until a reveal path calls
                    // showBanner with bannerContainer.
                    bannerView.setVisibility( View.GONE );
                    bannerContainer.setVisibility( View.GONE );
                }
            }
        }
    }

    /**
     * Releases the banner container.
     */
    @Override
    public void release()
    {
        if( bannerContainer != null )
        {
            // Delay child removing.
            final ViewGroup container = bannerContainer;
            // The local copy keeps the old container reachable for the delayed runnable, because
            // the field is set to null straight away below.
            ExecutorsController.INSTANCE.UI_THREAD.postDelayed( new Runnable()
            {
                @Override
                public void run()
                {
                    container.removeAllViews();
                }
            }, 2000 );
        }

        bannerContainer     = null;
        // A load that completes after this point must not register the callbacks again.
        advertShown         = true;
        Application.getInstance().unregisterActivityLifecycleCallbacks( lifecycleCallbacks );
    }

    /**
     * Creates advertisement banner view.
     */
    @Override
    protected void createBannerView()
    {
        // Monetization availability check.
        if( !isMonetizationEnabled() )
        {
            Logger.debug( TAG, "createBannerView() - MonetizationAsset is NOT enabled! return!" );
            return;
        }

        // Create configuration using ad unit identifier.
        int rekID;
        // The ad unit id must be a decimal integer. For example, "1234" gives rekID 1234, while
        // "12a" throws. That case is reported as code 3, "invalid request", and nothing is
        // created, so bannerContainer stays null and show skips hiding the views.
        try {
            rekID = Integer.parseInt(mAdUnitId);
        } catch (NumberFormatException ex) {
            reportLoadError(3);
            Logger.debug(TAG, "not a valid unit id (rekId)! return!");
            return;
        }

        Logger.debug( TAG, "createBannerView: adUnitId=" + mAdUnitId );
        final SaggitariusConfig config = new SaggitariusConfig( mContext.getApplicationContext(), rekID, null, "" );

        // Get slider shortcut pane view instance.
        bannerView = (LinearLayout) View.inflate( mContext, R.layout.wp_banner_layout, null );

        // Create advertisement banner parent container.
        final LinearLayout container = new LinearLayout( mContext );
        // The outer container fills the width, wraps its height and takes weight 1 in its parent.
        // ViewUtils.addBanner then attaches it to slidingChild together with bannerView.
        LayoutParams params = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
        params.weight       = 1.0f;
        container.setOrientation( LinearLayout.VERTICAL );
        container.setBackgroundResource( R.color.banner_background );
        container.setGravity( Gravity.CENTER);
        container.setLayoutParams( params );


        // Add view container.
        bannerContainer = new LinearLayout( mContext );
        // A new LayoutParams object is created for bannerContainer instead of changing the one
        // already set on the outer container.
        params              = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
        params.weight       = 1.0f;
        bannerContainer.setGravity( Gravity.CENTER);
        bannerContainer.setLayoutParams( params );
        container.addView(bannerContainer);
        // Setup main slider layout view container.
        ViewUtils.addBanner(slidingChild, bannerView,
                container, getStarterConfig(), true);
        // slidingChild is given bannerView as its view, and bannerContainer inside the outer
        // container is where the advert is placed.
        slidingChild.setView(bannerView);



        // Do Saggitarius API asynchronously.
        advertShown = false;
        // advertShown is reset just before the load starts, so the first advert of this load can
        // be revealed. prepareAdvert and loadAdvert then run off the UI thread.
        new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                Saggitarius.getInstance().prepareAdvert(mContext.getApplicationContext(), config, new SaggitariusHandlerAutomatic(slotAdvertTypes)
                {
                    @Override
                    public void onAdvert( final SaggitariusAdvert pSaggitariusAdvert,
                                          final String            pSlot,
                                          final Response          pResponse )
                    {
                        // Only slot "003" is acted on, and adverts delivered for any other slot
                        // are ignored.
                        if( pSlot.equals( "003" ) )
                        {
                            ExecutorsController.INSTANCE.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // showAdvert runs on every delivery for the slot, even after a
                                    // reveal; only the registration, showBanner and impression
                                    // report are guarded by advertShown. Passing adEventListener
                                    // connects the listener callbacks above to this advert.
                                    pSaggitariusAdvert.showAdvert(pSlot, bannerContainer, adEventListener);

                                    if (!advertShown) {
                                        Application.getInstance().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                                        Application.getInstance().registerActivityLifecycleCallbacks(lifecycleCallbacks);
                                        slideInRunning = true;

                                        showBanner(bannerContainer);

                                        GA.getInstance(getContext()).reportBannerImpressionDetails(
                                                mPluginId, getSliderId(), getProvider(), "Banner");
                                        advertShown = true;
                                    }
                                }
                            });

                        }
                    }

                    @Override
                    public void onAdvertNotHandled( String pSlot, AdvertType.ADVERT_TYPE pType )
                    {
                        // An advert type the handler does not handle is only logged: no flag
                        // changes and no error is reported.
                        Logger.debug( TAG, "onAdvertNotHandled: Slot(" + pSlot + "), Type(" + pType + ")" );
                    }

                    @Override
                    public void onAdvertError( Exception pException )
                    {
                        // Handler errors carry an exception instead of an error code, so they are
                        // reported as -1, which becomes "unknown (-1)".
                        setLoadFailed( true );

                        if( getBannerListener() != null )
                        {
                            getBannerListener().onLoadFailed();
                        }
                        else
                        {
                            hide(false);
                        }

                        reportLoadError( -1 );
                        // If the exception has no message, string concatenation logs it as "null".
                        Logger.e( TAG, "onAdvertError: " + pException.getMessage() );
                    }
                } )
                .loadAdvert();
            }
        } ).start();
    }

    /**
     * Reports errors during advertisement information loading process.
     *
     * @param pErrorCode    Error code to report.
     */
    private void reportLoadError(int pErrorCode)
    {
        String  errorMsg;

        // Codes 0 to 3 map to fixed texts. Any other value, including the -1 used for null errors
        // and handler exceptions, becomes "unknown (" + code + ")", e.g. "unknown (-1)". Code 3 is
        // also what createBannerView sends for a non-numeric ad unit id.
        switch( pErrorCode )
        {
        case 0:
            errorMsg = "network error";
            break;

        case 1:
            errorMsg = "no fill";
            break;

        case 2:
            errorMsg = "internal server error";
            break;

        case 3:
            errorMsg = "invalid request";
            break;

        default:
            errorMsg = "unknown (" + pErrorCode + ")";
            break;
        }

        // Every load failure is reported with "Banner" as the label, using mContext rather than
        // getContext().
        GA.getInstance( mContext )
          .reportBannerLoadFailed( mPluginId, getSliderId(), errorMsg, "Banner" );
    }
}

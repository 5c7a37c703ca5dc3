/*
 * Supplies the device's last known location from two sources: the fused location API, through a
 * lazily built GoogleApiClient, and the enabled LocationManager providers as a fallback. Every
 * result passes through updateLocation, which stores it in volatile fields and notifies listeners
 * only when it is non-null. The client is created on first use, which onBackgroundStart triggers
 * early on a worker thread. connect must be called before onConnected can deliver a fused
 * location, and getLocation falls back to the providers whenever nothing is stored.
 */
package com.evririo.lockscreen.devoptions;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.partner.lifecycle.WorkerCallback;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.MemoizingSupplier;
import com.evririo.lockscreen.utils.Performance.Trace;
import com.evririo.lockscreen.utils.permissions.PermissionRequester;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.common.base.Supplier;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Provides location of the phone.
 */
public class LocationProvider implements WorkerCallback {
    private static final String TAG = LocationProvider.class.getSimpleName();

    // Flag used to determine if the location should be refreshed
    private volatile boolean locationAvailable;
    /**
     * Written only by updateLocation. It may be null, and a later null result replaces an earlier
     * non-null one.
     */
    private volatile Location lastLocation;

    private final GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {

        @Override
        public void onConnected(final Bundle bundle) {
            // Runs once the client connects. A SecurityException here, such as when location
            // permission is missing, is logged and leaves the stored location unchanged.
            try {
                updateLocation(LocationServices.FusedLocationApi.getLastLocation(googleApiClient.get()));
            } catch (final SecurityException e) {
                Logger.w(TAG, "Problem connecting to Google Services. Error: " + e.getMessage(), e);
            }
        }

        @Override
        public void onConnectionSuspended(final int arg0)  {
            Logger.debug(TAG, "onConnectionSuspended() called with: " +
                    "arg0 = [" + arg0 + "]");
        }
    };
    private final GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {

        @Override
        public void onConnectionFailed(@NonNull final ConnectionResult connectionResult) {
            Logger.i(TAG, "failed to connect to location client");
        }
    };

    /**
     * A copy-on-write set, so updateLocation iterates over a snapshot and changes made during
     * notification don't throw.
     */
    private final Set<OnLocationAvailableListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * The client is built on the first get. The builder reads context, which the constructor
     * assigns, so get must not run before construction finishes.
     */
    private Supplier<GoogleApiClient> googleApiClient = MemoizingSupplier.of(new Supplier<GoogleApiClient>() {
        @Override
        public GoogleApiClient get() {
            final Trace trace = Trace.start(TAG, "GoogleApiClient.init");
            final GoogleApiClient client = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API) //to get the location
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(connectionFailedListener)
                    .build();
            trace.done();
            return client;
        }
    });
    private final Context context;

    LocationProvider(@NonNull final Context context) {
        this.context = context.getApplicationContext();

        final boolean playServicesAvailable = isPlayServicesAvailable();
        Logger.debug(TAG, "service available is: " + playServicesAvailable);
        // Without Play Services, the constructor loads a provider-based location at once instead
        // of waiting for the fused client.
        if (!playServicesAvailable) {
            updateLocation(findLastKnownLocation(Application.getInstance()));
        }
    }

    @Override
    public void onBackgroundStart() {
        // Builds the client on the background thread, so a later connect doesn't pay the build
        // cost.
        googleApiClient.get(); // pre-init
    }

    /**
     * Please use {@link ServiceLocator#getService(Class)} instead.
     */
    @Deprecated
    @NonNull
    public static LocationProvider getInstance() {
        return Application.getInstance().getComponent(LocationProvider.class);
    }

    private boolean isPlayServicesAvailable() {
        final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        final int result = googleAPI.isGooglePlayServicesAvailable(Application.getInstance());
        if (result == ConnectionResult.SUCCESS) {
            Logger.debug(TAG, "Google Play services is available.");
            return true;
        }
        return false;
    }

    /**
     * Returns newest location.
     *
     * @return the newest location
     */
    public Location getLocation() {
        // no location is available yet
        if (!locationAvailable) {
            // After any null result, each call queries the providers again until one returns a
            // location.
            updateLocation(findLastKnownLocation(Application.getInstance()));
        }
        return lastLocation;
    }

    public void connect() {
        final Trace trace = Trace.getNull();
        if (googleApiClient != null) {
            googleApiClient.get().connect();
        }
        trace.done();
    }

    public void disconnect() {
        // get builds the client here if neither connect nor onBackgroundStart has built it yet.
        googleApiClient.get().disconnect();
    }

    /**
     * Returns the most recent last known location of all enabled providers.
     */
    @Nullable
    private static Location findLastKnownLocation(final Context context) {
        final PermissionRequester permissionRequester = PermissionRequester.getInstance();
        // Either coarse or fine permission is enough. With neither, null is returned and
        // updateLocation clears the stored location.
        if (!permissionRequester.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
                && !permissionRequester.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return null;
        }

        final LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        final List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;

        for (final String provider : providers) {
            final Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the newest fix: fixes at 1000 ms and 3000 ms leave the 3000 ms one. While
            // bestLocation is null it takes any result, even null, so a later provider can still
            // win.
            if (bestLocation == null || (location != null && location.getTime() > bestLocation.getTime())) {
                bestLocation = location;
            }
        }
        return bestLocation;
    }

    private void updateLocation(final Location location) {
        lastLocation = location;
        // Listeners fire on every non-null update, even when the location has not changed.
        locationAvailable = lastLocation != null;
        if (locationAvailable) {
            for(OnLocationAvailableListener listener : listeners) {
                listener.onLocationAvailable();
            }
        }
    }

    public interface OnLocationAvailableListener {
        /**
         * Called when a location becomes available. This method doesn't pass a location, because location can be
         * retrieved on demand using {@link LocationProvider#getLocation()}
         */
        void onLocationAvailable();
    }

}

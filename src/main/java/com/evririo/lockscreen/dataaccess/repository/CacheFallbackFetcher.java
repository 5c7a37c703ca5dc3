/*
 * Builds a DataCall that picks its source on every execution. If the connectivity check passes, it
 * runs the network call and writes each successful result to the cache before handing it on;
 * otherwise it runs the cache call directly. The cache write runs off the UI thread, and the
 * caller's success callback is then posted back to the UI thread.
 */
package com.evririo.lockscreen.dataaccess.repository;

import android.support.annotation.NonNull;

import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.dataaccess.calls.DataAccessException;
import com.evririo.lockscreen.dataaccess.calls.DataCall;
import com.evririo.lockscreen.dataaccess.calls.DataWriter;
import com.evririo.lockscreen.dataaccess.calls.UiThreadCallback;
import com.evririo.lockscreen.utils.Logger;
import com.google.common.base.Preconditions;

public class CacheFallbackFetcher<ResultType> {
    private static final String TAG = CacheFallbackFetcher.class.getSimpleName();

    /**
     * Stores network results; a failed write is logged and does not stop delivery.
     */
    private final DataWriter<ResultType, DataAccessException> cacheWriter;
    private final ConnectivityCheck connectivityCheck;

    public CacheFallbackFetcher(@NonNull DataWriter<ResultType, DataAccessException> cacheWriter,
                                @NonNull ConnectivityCheck connectivityCheck) {
        this.cacheWriter = Preconditions.checkNotNull(cacheWriter);
        this.connectivityCheck = Preconditions.checkNotNull(connectivityCheck);
    }

    private boolean isConnected() {
        return connectivityCheck.isConnected();
    }

    /**
     * @param cacheCall to execute when not connected.
     * @param networkCall to execute when connected.
     * @return a composite call.
     */
    @NonNull
    public DataCall<ResultType, DataAccessException> createFallbackCall(
            @NonNull final DataCall<ResultType, DataAccessException> cacheCall,
            @NonNull final DataCall<ResultType, DataAccessException> networkCall
    ) {
        Preconditions.checkNotNull(cacheCall);
        Preconditions.checkNotNull(networkCall);
        // Nothing runs until execute is called, and connectivity is checked anew on each execute.
        return new DataCall<ResultType, DataAccessException>() {
            @Override
            public void execute(@NonNull final UiThreadCallback<ResultType, DataAccessException> callback) {
                Preconditions.checkNotNull(callback);
                if(isConnected()) {
                    networkCall.execute(new UiThreadCallback<ResultType, DataAccessException>() {
                        @Override
                        public void onSuccess(final ResultType data) {
                            ExecutorsController.INSTANCE.runOnNonUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The callback gets the data only after this write returns
                                        // or fails, so after a successful write a later cache read
                                        // sees the new data.
                                        cacheWriter.put(data);
                                    } catch (DataAccessException e) {
                                        Logger.w(TAG, e);
                                    }
                                    ExecutorsController.INSTANCE.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onSuccess(data);
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onFailure(final DataAccessException e) {
                            // A network failure goes straight to the caller, without a fallback to
                            // the cache and without re-posting to the UI thread.
                            callback.onFailure(e);
                        }
                    });
                } else {
                    cacheCall.execute(callback);
                }
            }
        };
    }

    /**
     * Current network state, queried once per execute.
     */
    public interface ConnectivityCheck {
        boolean isConnected();
    }
}

/*
 * Bridges Retrofit's Callback to a UiThreadCallback, moving every outcome onto the UI thread
 * before delivering it. A response outside the 2xx range is turned into a failure built from the
 * raw response's text, and every failure reaches the data callback as a DataAccessException.
 */
package com.evririo.lockscreen.dataaccess.calls;

import com.evririo.lockscreen.ExecutorsController;
import com.google.common.base.Preconditions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitCallbackAdapter<DataType> implements Callback<DataType> {

    private final UiThreadCallback<DataType, DataAccessException> dataCallback;

    private RetrofitCallbackAdapter(UiThreadCallback<DataType, DataAccessException> dataCallback) {
        // A null callback is rejected here with NullPointerException, at creation rather than when
        // a response arrives.
        this.dataCallback = Preconditions.checkNotNull(dataCallback);
    }

    public static <DataType> Callback<DataType> create(
            UiThreadCallback<DataType, DataAccessException> dataCallback) {
        return new RetrofitCallbackAdapter<>(dataCallback);
    }

    @Override
    public void onResponse(final Call<DataType> call, final Response<DataType> response) {
        ExecutorsController.INSTANCE.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) {
                    // The body may be null, for instance on a 204 response, which the @Nullable
                    // contract allows.
                    dataCallback.onSuccess(response.body());
                } else {
                    onFailure(call, new Exception(response.raw().toString()));
                }
            }
        });
    }

    @Override
    public void onFailure(final Call<DataType> call, final Throwable t) {
        ExecutorsController.INSTANCE.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dataCallback.onFailure(DataAccessException.from(t));
            }
        });
    }
}

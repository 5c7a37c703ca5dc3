/*
 * Turns a Retrofit Call into a DataCall whose result first goes through a converter function.
 * execute wraps the caller's callback in a ConvertingCallback, wraps that in a
 * RetrofitCallbackAdapter and enqueues the call, so a response travels adapter, then converter,
 * then caller, and the conversion runs on the UI thread.
 */
package com.evririo.lockscreen.dataaccess.calls;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;

import retrofit2.Call;
import retrofit2.Callback;

public class RetrofitDataCall<SourceType, ResponseType> implements DataCall<ResponseType,
        DataAccessException> {
    private final Call<SourceType> call;
    private final Function<SourceType, ResponseType> converter;

    /**
     * Both arguments are checked for null in the constructor, so a null fails here, before any
     * request is sent.
     */
    public static <SourceType, ResponseType> DataCall<ResponseType, DataAccessException> create(
                                                                @NonNull Call<SourceType> call,
                                                                @NonNull Function<SourceType,
                                                                        ResponseType> converter) {
        return new RetrofitDataCall<>(call, converter);
    }

    private RetrofitDataCall(Call<SourceType> call, Function<SourceType,
            ResponseType> converter) {
        this.call = Preconditions.checkNotNull(call);
        this.converter = Preconditions.checkNotNull(converter);
    }

    @Override
    public void execute(@NonNull UiThreadCallback<ResponseType, DataAccessException> callback) {
        UiThreadCallback<SourceType, DataAccessException> convertingCallback =
                new ConvertingCallback<>(callback, this.converter);
        Callback<SourceType> retrofitCallback = RetrofitCallbackAdapter.create(convertingCallback);
        // Retrofit lets a Call be enqueued only once, so a second execute on the same instance
        // throws IllegalStateException instead of repeating the request.
        call.enqueue(retrofitCallback);
    }

    private static class ConvertingCallback<SourceType, ResponseType> implements UiThreadCallback<SourceType,
            DataAccessException> {

        private final UiThreadCallback<ResponseType, DataAccessException> callback;
        private final Function<SourceType, ResponseType> converter;

        public ConvertingCallback(UiThreadCallback<ResponseType, DataAccessException> callback,
                                  Function<SourceType, ResponseType> converter) {
            this.callback = callback;
            this.converter = converter;
        }

        @Override
        public void onSuccess(@Nullable SourceType data) {
            // The source value can be null when the HTTP body is null, so the converter must
            // accept null.
            ResponseType result = converter.apply(data);
            callback.onSuccess(result);
        }

        @Override
        public void onFailure(@Nullable DataAccessException failure) {
            // Failures skip the converter and pass through unchanged.
            callback.onFailure(failure);
        }
    }

}

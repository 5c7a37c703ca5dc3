/*
 * Fetches gallery items over HTTP through a Retrofit GalleryApi and wraps each Retrofit call in a
 * RetrofitDataCall that extracts the data from the ApiResponse envelope. create assembles the
 * client from the shared Gson instance, a derived OkHttp client with short timeouts, and the queue
 * executor for callbacks. The list request carries parameters built from the Context, so that
 * Context is kept for every getAll.
 */
package com.evririo.lockscreen.plugins.startergallery.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.customization.HttpClientFactory;
import com.evririo.lockscreen.dataaccess.repository.Repository;
import com.evririo.lockscreen.dataaccess.calls.DataAccessException;
import com.evririo.lockscreen.dataaccess.calls.DataCall;
import com.evririo.lockscreen.dataaccess.calls.RetrofitDataCall;
import com.evririo.lockscreen.persistency.DatabaseHelper;
import com.evririo.lockscreen.plugins.startergallery.model.ApiRequest;
import com.evririo.lockscreen.plugins.startergallery.model.ApiResponse;
import com.evririo.lockscreen.plugins.startergallery.model.GalleryItem;
import com.evririo.lockscreen.utils.assertions.Assertions;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A network execution wrapper using {@link GalleryApi} to retrieve data.
 */
class RemoteGalleryDataSource implements Repository<GalleryItem> {

    private final GalleryApi api;
    /**
     * Needed only to build the ApiRequest parameters for getAll.
     */
    private final Context context;

    @NonNull
    public static Repository<GalleryItem> create(String baseUrl, Context context) {
        Gson gson = DatabaseHelper.getGson();
        // newBuilder derives a separate client from the shared one, so the 3 s connect and 2 s
        // read timeouts below apply only to this service.
        OkHttpClient.Builder httpClientBuilder = HttpClientFactory.getHttpClient().newBuilder();
        //request timeouts
        httpClientBuilder.connectTimeout(3, TimeUnit.SECONDS).readTimeout(2, TimeUnit.SECONDS);

        // Callbacks run on the shared queue executor, not on Android's main thread. Retrofit
        // rejects a base URL that does not end in a slash, and the relative paths in GalleryApi
        // are resolved against it.
        GalleryApi service = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(ExecutorsController.INSTANCE.QUEUE_EXECUTOR)
                .baseUrl(baseUrl)
                .client(httpClientBuilder.build())
                .build()
                .create(GalleryApi.class);

        return new RemoteGalleryDataSource(service, context);
    }

    /**
     * Both arguments are required: checkNotNull throws NullPointerException on null, so a bad
     * argument fails at construction rather than on the first request.
     */
    public RemoteGalleryDataSource(GalleryApi api, Context context) {
        this.context = Preconditions.checkNotNull(context);
        this.api = Preconditions.checkNotNull(api);
    }

    @WorkerThread
    @Override
    public DataCall<List<GalleryItem>, DataAccessException> getAll() {
        // Throws when called on the main thread. ApiRequest.create, which collects the request
        // parameters, is marked for worker threads.
        Assertions.assertNotMainThread();
        return RetrofitDataCall.create(
                api.fetchItems(ApiRequest.create(context)),
                ApiResponse.<List<GalleryItem>>responseExtractor());
    }

    @Override
    public DataCall<GalleryItem, DataAccessException> getById(String id) {
        // There is no thread assertion here, because this request needs only the id in its path
        // and builds no parameters.
        return RetrofitDataCall.create(api.fetchItem(id), ApiResponse.<GalleryItem>responseExtractor());
    }
}

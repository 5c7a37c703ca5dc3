/*
 * Serves gallery items by pairing a database-backed store with a remote HTTP source. Each request
 * builds one call on the local store and one on the remote source and passes both to a
 * CacheFallbackFetcher, which was built with the local store's writer and a connectivity check.
 * getAll hands the building of its calls to a supplier given to ThreadedDataCall, while getById
 * builds its calls directly.
 */
package com.evririo.lockscreen.plugins.startergallery.data;

import android.support.annotation.NonNull;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.dataaccess.ConnectionChecks;
import com.evririo.lockscreen.dataaccess.repository.CacheFallbackFetcher;
import com.evririo.lockscreen.dataaccess.repository.EntityRepository;
import com.evririo.lockscreen.dataaccess.repository.OrmRepository;
import com.evririo.lockscreen.dataaccess.repository.Repository;
import com.evririo.lockscreen.dataaccess.calls.DataAccessException;
import com.evririo.lockscreen.dataaccess.calls.DataCall;
import com.evririo.lockscreen.dataaccess.calls.ThreadedDataCall;
import com.evririo.lockscreen.plugins.startergallery.model.GalleryItem;
import com.google.common.base.Supplier;
import com.j256.ormlite.dao.Dao;

import java.util.List;

/**
 * A {@link GalleryRepository} implementation that combines a local database store
 * with a remote source.
 */
public class CachedGalleryRepository implements GalleryRepository {

    private final CacheFallbackFetcher<List<GalleryItem>> listCache;
    private final CacheFallbackFetcher<GalleryItem> itemCache;
    /**
     * Backed by the GalleryItem DAO. Its item and list writers go to the two fetchers, and its
     * calls are the first argument of every fallback call.
     */
    private final EntityRepository<GalleryItem> localStore;
    private final Repository<GalleryItem> remoteSource;

    public CachedGalleryRepository(Application application) {
        localStore = createLocalStore(application);

        // The endpoint preference is read once, here, and bound as the Retrofit base URL for the
        // life of this repository.
        remoteSource = RemoteGalleryDataSource.create(application.getComponentProvider().stringPreferences.startersGalleryEndpoint.get(),
                application);

        // Both fetchers get this same check instance.
        CacheFallbackFetcher.ConnectivityCheck connectivityCheck = ConnectionChecks.createConnectionCheck();
        itemCache = new CacheFallbackFetcher<>(localStore.getItemWriter(), connectivityCheck);
        listCache = new CacheFallbackFetcher<>(localStore.getListWriter(), connectivityCheck);
    }

    @NonNull
    private static EntityRepository<GalleryItem> createLocalStore(Application application) {
        // The DAO key is a String because GalleryItem's id field is its database id.
        Dao<GalleryItem, String> dao = application.getPersistencyManager().getDao(GalleryItem.class);
        return new OrmRepository<>(dao);
    }

    /**
     * The calls are built inside the supplier rather than here, because the remote getAll asserts
     * that it is not running on the main thread.
     */
    @Override
    public DataCall<List<GalleryItem>, DataAccessException> getAll() {
        return new ThreadedDataCall<>(new Supplier<DataCall<List<GalleryItem>, DataAccessException>>() {
            @Override
            public DataCall<List<GalleryItem>, DataAccessException> get() {
                return fetchAll();
            }
        });
    }

    private DataCall<List<GalleryItem>, DataAccessException> fetchAll() {
        return listCache.createFallbackCall(localStore.getAll(), remoteSource.getAll());
    }

    @Override
    public DataCall<GalleryItem, DataAccessException> getById(String id) {
        // Both calls are built on the caller's thread; the remote getById has no thread check.
        return itemCache.createFallbackCall(localStore.getById(id), remoteSource.getById(id));
    }
}

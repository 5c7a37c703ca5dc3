package com.evririo.lockscreen.plugins.startergallery.data;

import com.evririo.lockscreen.dataaccess.calls.DataAccessException;
import com.evririo.lockscreen.dataaccess.calls.DataCall;
import com.evririo.lockscreen.plugins.startergallery.model.GalleryItem;

import java.util.List;

/**
 * Gallery items repository interface
 */
public interface GalleryRepository {

    /**
     * Get gallery item by id
     * @param id item id
     * @return gallery item data call
     */
    DataCall<GalleryItem, DataAccessException> getById(String id);

    /**
     * Get all gallery items
     * @return data call
     */
    DataCall<List<GalleryItem>, DataAccessException> getAll();
}

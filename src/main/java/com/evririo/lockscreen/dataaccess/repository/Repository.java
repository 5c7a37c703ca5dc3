/*
 * Read access to stored entities: a deferred DataCall for one entity by string id, or for all.
 */
package com.evririo.lockscreen.dataaccess.repository;

import com.evririo.lockscreen.dataaccess.calls.DataAccessException;
import com.evririo.lockscreen.dataaccess.calls.DataCall;

import java.util.List;

public interface Repository<T> {
    DataCall<T, DataAccessException> getById(String id);
    DataCall<List<T>, DataAccessException> getAll();
}

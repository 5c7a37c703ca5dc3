/*
 * Adds writers to Repository's read calls: one stores a single entity, the other a whole list.
 */
package com.evririo.lockscreen.dataaccess.repository;

import android.support.annotation.NonNull;

import com.evririo.lockscreen.dataaccess.calls.DataAccessException;
import com.evririo.lockscreen.dataaccess.calls.DataWriter;

import java.util.List;

public interface EntityRepository<T> extends Repository<T> {
    @NonNull
    DataWriter<T, DataAccessException> getItemWriter();
    @NonNull
    DataWriter<List<T>, DataAccessException> getListWriter();
}

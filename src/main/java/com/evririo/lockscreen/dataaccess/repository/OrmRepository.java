/*
 * Implements the repository over an ORMLite Dao keyed by String ids. Read calls query the Dao on
 * ExecutorsController's queue executor and post the result, or a wrapped failure, to the UI
 * thread. The two writers run synchronously on the calling thread and turn SQLExceptions into
 * DataAccessException. The list writer makes the stored set match the given list.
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
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OrmRepository<DataType> implements EntityRepository<DataType> {

    private static final String TAG = OrmRepository.class.getSimpleName();
    /**
     * Shared by the read calls and both writers.
     */
    private final Dao<DataType, String> dao;
    private final DataWriter<DataType, DataAccessException> itemWriter;
    private final DataWriter<List<DataType>, DataAccessException> listWriter;

    public OrmRepository(final Dao<DataType, String> dao) {
        this.dao = dao;
        itemWriter = new DataWriter<DataType, DataAccessException>() {
            @Override
            public void put(DataType writtenObject) throws DataAccessException {
                try {
                    // ORMLite inserts the object, or updates the row that has the same id.
                    OrmRepository.this.dao.createOrUpdate(writtenObject);
                } catch (SQLException e) {
                    throw DataAccessException.from(e);
                }
            }
        };
        // Makes the table match the list: stored rows not equal to any given item are deleted,
        // then each item is created or updated. Example: stored A, B, C and given B, C, D deletes
        // A and writes B, C, D; an empty list deletes every stored row.
        listWriter = new DataWriter<List<DataType>, DataAccessException>() {
            @Override
            public void put(List<DataType> writtenObject) throws DataAccessException {
                try {
                    // Delete stored entries missing from the new list, then store the list
                    final List<DataType> exitingMailsCache = new ArrayList<>(dao.queryForAll());
                    // Matching uses DataType.equals, so under identity equality no freshly queried
                    // row matches, and all rows are deleted before being written back.
                    exitingMailsCache.removeAll(writtenObject);
                    dao.delete(exitingMailsCache);
                    for (DataType liveMail : writtenObject) {
                        OrmRepository.this.dao.createOrUpdate(liveMail);
                    }
                } catch (SQLException e) {
                    throw DataAccessException.from(e);
                }
            }
        };
    }

    @Override
    public DataWriter<DataType, DataAccessException> getItemWriter() {
        return itemWriter;
    }

    @Override
    @NonNull
    public DataWriter<List<DataType>, DataAccessException> getListWriter() {
        return listWriter;
    }

    /**
     * Each execute queues a fresh queryForAll. The callback always runs on the UI thread, with the
     * list on success or the wrapped exception on failure.
     */
    @Override
    public DataCall<List<DataType>, DataAccessException> getAll() {
        return new DataCall<List<DataType>, DataAccessException>() {
            @Override
            public void execute(final UiThreadCallback<List<DataType>, DataAccessException> callback) {
                // A null callback fails at once on the calling thread, before anything is queued.
                Preconditions.checkNotNull(callback);
                ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final List<DataType> result = queryAll();
                            ExecutorsController.INSTANCE.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(result);
                                }
                            });
                        } catch (final DataAccessException exception) {
                            ExecutorsController.INSTANCE.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(exception);
                                }
                            });
                        }
                    }
                });
            }

            // Logs the SQLException before wrapping it, unlike findById.
            public List<DataType> queryAll() throws DataAccessException {
                try {
                    return OrmRepository.this.dao.queryForAll();
                } catch (SQLException e) {
                    Logger.logException(TAG, e);
                    throw DataAccessException.from(e);
                }
            }
        };
    }

    @Override
    public DataCall<DataType, DataAccessException> getById(final String id) {
        return new DataCall<DataType, DataAccessException>() {
            @Override
            public void execute(final UiThreadCallback<DataType, DataAccessException> callback) {
                ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final DataType result = findById(id);
                            ExecutorsController.INSTANCE.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(result);
                                }
                            });
                        } catch (final DataAccessException exception) {
                            // Logged here as a warning because findById itself does not log.
                            Logger.w(TAG, exception);
                            ExecutorsController.INSTANCE.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(exception);
                                }
                            });
                        }
                    }
                });
            }
        };
    }

    /**
     * Synchronous lookup meant for a worker thread; ORMLite returns null when no row has this id.
     */
    private DataType findById(String id) throws DataAccessException {
        try {
            return dao.queryForId(id);
        } catch (SQLException e) {
            throw DataAccessException.from(e);
        }
    }

}

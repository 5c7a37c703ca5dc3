package com.evririo.lockscreen.utils;

import com.google.common.base.Preconditions;

/**
 * Most simple type of {@link DataAccess} that handles type-safe identifier making in a single place.
 * <p>
 *     Keeps responsibility for identifying of data objects, not their actual placing.
 * </p>
 */
public abstract class AbstractDataAccess<ObjectType> implements DataAccess<ObjectType, String> {
    /**
     * Id retriever implementation.
     * @param <T> the type of object (to be identified).
     */
    public static interface IdFactory<T> {
        /**
         * Must return the same id for an object each time; otherwise removeObject targets a
         * different entry than the one putObject stored.
         */
        String getId(final T object);
    }

    /**
     * One shared instance. The cast in nullFactory holds for any type arguments because create
     * ignores its input and only returns null.
     */
    private static final Factory<Object, Object> NULL_FACTORY = new Factory<Object, Object>() {
        @Override
        public Object create(Object o) {
            return null;
        }
    };
    private final IdFactory<ObjectType> idFactory;

    public AbstractDataAccess(final IdFactory<ObjectType> idFactory) {
        this.idFactory = Preconditions.checkNotNull(idFactory);
    }

    public final void putObject(final ObjectType object) throws DAOException {
        put(idFactory.getId(object), object);
    }

    public final void removeObject(final ObjectType object) throws DAOException {
        remove(idFactory.getId(object));
    }

    protected IdFactory<ObjectType> getIdFactory() {
        return idFactory;
    }

    /**
     * Factory for getOrCreate whose create always returns null.
     */
    public static <ObjectType, IdType> Factory<ObjectType, IdType> nullFactory() {
        return (Factory<ObjectType, IdType>) NULL_FACTORY;
    }
}

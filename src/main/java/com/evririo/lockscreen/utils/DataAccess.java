package com.evririo.lockscreen.utils;

import java.util.Collection;

/**
 * Store of objects keyed by id. Every operation may throw DAOException.
 */
public interface DataAccess<ObjectType,IdType> {
    /**
     * Retrieve or creates an object for its specified id.
     *
     * @param id the id of the object.
     * @param factory used to create the object.
     * @throws DAOException
     */
    ObjectType getOrCreate(final IdType id, final Factory<ObjectType, IdType> factory) throws DAOException;

    /**
     * Put the object for its specified id.
     * @param id the id of the object.
     * @param object the object to store.
     * @throws DAOException
     */
    void put(final IdType id, final ObjectType object) throws DAOException;

    boolean contains(final IdType id) throws DAOException;

    /**
     * Get all objects.
     *
     * @throws DAOException
     */
    Collection<ObjectType> getAll() throws DAOException;

    void remove(final IdType id) throws DAOException;

    /**
     * Supplies the object that getOrCreate creates for an id.
     */
    public interface Factory<ObjectType, IdType> {
        ObjectType create(final IdType id);
    }
}

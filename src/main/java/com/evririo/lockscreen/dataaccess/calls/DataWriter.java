/*
 * Contract for storing one value, which may fail with a typed exception.
 */
package com.evririo.lockscreen.dataaccess.calls;

public interface DataWriter<WrittenType, WriteExceptionType extends Exception> {
    void put(WrittenType data) throws WriteExceptionType;
}

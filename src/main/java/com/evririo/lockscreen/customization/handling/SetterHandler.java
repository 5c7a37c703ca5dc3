package com.evririo.lockscreen.customization.handling;

import android.support.annotation.NonNull;

import com.evririo.start.server.recommender.model.GeneralSetter;

import java.util.concurrent.ExecutionException;

/**
 * Each implementation's data type must be unique within a registry. A second handler with the same
 * type replaces the first.
 */
public interface SetterHandler {

    /**
     * @return {@link GeneralSetter#getDataType()}
     */
    @NonNull
    String getDataType();

    /**
     * Handles data provided with the passed generalSetter.
     *
     * @throws ParsingException if it is impossible to parse content of the {@link GeneralSetter#getData() data field}
     * @throws VerificationException if provided data cannot be applied to the local data model
     *     (e.g. because it some contradiction appeared) at the moment
     * @throws ExecutionException on unpossibility to successfully complete business logic
     */
    void handle(@NonNull GeneralSetter generalSetter) throws ParsingException, VerificationException, ExecutionException;
}

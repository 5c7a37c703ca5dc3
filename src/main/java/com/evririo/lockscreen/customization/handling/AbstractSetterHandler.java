package com.evririo.lockscreen.customization.handling;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.evririo.start.server.recommender.model.GeneralSetter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.concurrent.ExecutionException;

/**
 * Base class for Handlers which are working with POJO data model from start-rec-server.
 * Initializes data provided by {@link #parseData(GeneralSetter) parsing},
 * {@link #verifyData(Object, GeneralSetter) verifying} and then performs business logic with
 * that data by {@link #applyData(Object, GeneralSetter) applying} it.
 *
 * @param <SetterData> POJO data model from start-rec-server.
 */
abstract class AbstractSetterHandler<SetterData> implements SetterHandler {
    /**
     * One Gson instance is shared by every handler subclass. Gson instances can be reused across
     * threads.
     */
    private static final Gson gson = new Gson();

    private final Class<? extends SetterData> dataClass;
    private final String dataType;

    /**
     * @param dataClass POJO data model from start-rec-server
     * @param dataType {@link GeneralSetter#getDataType()}
     */
    protected AbstractSetterHandler(@NonNull Class<? extends SetterData> dataClass, @NonNull String dataType) {
        this.dataClass = dataClass;
        this.dataType = dataType;
    }


    @Override
    public final void handle(@NonNull GeneralSetter generalSetter) throws ParsingException, VerificationException, ExecutionException {
        // Each step runs only if the previous one returned without throwing, so applyData never
        // sees data that failed parsing or verification.
        final SetterData data = parseData(generalSetter);
        verifyData(data, generalSetter);
        applyData(data, generalSetter);
    }

    /**
     * Parses data type. Could be overridden for special needs.
     */
    @NonNull
    protected SetterData parseData(@NonNull GeneralSetter generalSetter) throws ParsingException {
        try {
            SetterData data = gson.fromJson(generalSetter.getData(), dataClass);
            // Gson yields null for null or empty JSON input. That case is rejected here so later
            // steps can rely on a non-null object.
            if (data == null) {
                throw new ParsingException("empty data object");
            }
            // Completion runs before verification, so fields it fills in are also checked. A
            // ParsingException it throws propagates unwrapped.
            if (data instanceof PostParseCompletable) {
                ((PostParseCompletable) data).completeDataAfterParsing(generalSetter);
            }
            return data;
        } catch (JsonSyntaxException je) {
            throw new ParsingException(je);
        }
    }

    /**
     * @param data result of {@link #parseData(GeneralSetter)}
     * @throws VerificationException on inability to apply provided data
     */
    @CallSuper
    protected void verifyData(@NonNull SetterData data, @NonNull GeneralSetter generalSetter) throws VerificationException {
        // Overrides must call super so data-level Verifiable checks still run.
        if (data instanceof Verifiable) {
            ((Verifiable) data).verify();
        }
    }

    /**
     * @param data result of {@link #parseData(GeneralSetter)}
     * @throws ExecutionException on impossibility of successful execution to occur
     * (e.g.: trying to disable plugin with unknown name)
     */
    protected abstract void applyData(@NonNull SetterData data, @NonNull GeneralSetter generalSetter) throws ExecutionException;

    @NonNull
    @Override
    public String getDataType() {
        return dataType;
    }
}

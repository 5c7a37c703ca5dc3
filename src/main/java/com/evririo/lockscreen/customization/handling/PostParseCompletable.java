package com.evririo.lockscreen.customization.handling;

import android.support.annotation.NonNull;

import com.evririo.start.server.recommender.model.GeneralSetter;

/**
 * Allows doing some additional completing of data after parsing.
 */
public interface PostParseCompletable {
    /**
     * Called after Gson parsing and before verification. Throwing fails the whole setter.
     */
    void completeDataAfterParsing(@NonNull GeneralSetter generalSetter) throws ParsingException;
}

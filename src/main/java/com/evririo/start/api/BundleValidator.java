/*
 * Checks Android Bundles before use and throws InvalidObjectException when a check fails. validate
 * rejects a null bundle and then requires every key in mandatoryKeys. validateAll only checks that
 * the array and each element are non-null, and returns the same array.
 */
package com.evririo.start.api;

import android.os.Bundle;

import java.io.InvalidObjectException;
import java.util.Arrays;
import java.util.Collection;

public class BundleValidator {

    /**
     * Keys are checked in this order, and the exception names the first one that is absent.
     */
    private static final Collection<String> mandatoryKeys = Arrays.asList(
            "title1",
            "itemText",
            "starterIcon1",
            "settingIcon",
            "contentTemplate"
    );

    public static Bundle[] validateAll(Bundle[] rawContents) throws InvalidObjectException {
        checkNotNull(rawContents);
        for (Bundle rawContent : rawContents) {
            checkNotNull(rawContent);
        }
        return rawContents;
    }

    public static Bundle validate(Bundle rawContent) throws InvalidObjectException {
        checkNotNull(rawContent);
        checkMandatoryKeys(rawContent, mandatoryKeys);
        return rawContent;
    }

    private static void checkNotNull(Object object) throws InvalidObjectException {
        if (object == null) {
            throw new InvalidObjectException("null");
        }
    }

    private static void checkMandatoryKeys(Bundle rawContent, Collection<String> mandatoryKeys) throws InvalidObjectException {
        for (String key : mandatoryKeys) {
            // containsKey is true even for a key mapped to null, so only the key's presence is
            // required, not a value.
            if (!rawContent.containsKey(key)) {
                throw new InvalidObjectException("missing mandatory key: " + key);
            }
        }
    }
}

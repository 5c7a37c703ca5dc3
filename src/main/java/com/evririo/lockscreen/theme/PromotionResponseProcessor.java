/*
 * Parses a response body as a JSON array of ThemePromotion objects with Gson and keeps the
 * resulting list. Both getResult and getPromotions return that list.
 */
package com.evririo.lockscreen.theme;

import com.evririo.lockscreen.utils.ResponseProcessor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/**
 * Responsible for converting promotions responses into usable promotion objects.
 *
 */
public class PromotionResponseProcessor extends ResponseProcessor {
    /**
     * Starts as an immutable empty list, so callers get an empty list rather than null before any
     * body has been parsed.
     */
    private List<ThemePromotion> promotions = Collections.emptyList();

    @Override
    public Object getResult() {
        return getPromotions();
    }

    @Override
    public void processStream(InputStream theInputStream, final String url) throws ProcessingResponseException {
        final Gson gson = new GsonBuilder().create();
        if (theInputStream != null) {
            Scanner scanner = new Scanner(theInputStream, "UTF-8");
            // The \\A delimiter matches only at the start of input, so the whole stream becomes
            // one token and next() returns the full body.
            scanner.useDelimiter("\\A");
            if (scanner.hasNext()) {
                final String content = scanner.next();
                promotions =  gson.fromJson(content, new TypeToken<ArrayList<ThemePromotion>>(){}.getType());
            }
        }
    }

    public List<ThemePromotion> getPromotions() {
        return promotions;
    }
}

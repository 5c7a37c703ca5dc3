package com.evririo.lockscreen.persistency;

import com.evririo.lockscreen.plugins.rss.AdTypes;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Persists a list of {@link AdTypes} as JSON text.
 */
public class AdTypesPersister extends JsonPersister {

    private static final AdTypesPersister SINGLETON = new AdTypesPersister();

    private AdTypesPersister() {
        super(new TypeToken<List<AdTypes>>() { }.getType());
    }

    public static AdTypesPersister getSingleton() {
        return SINGLETON;
    }
}

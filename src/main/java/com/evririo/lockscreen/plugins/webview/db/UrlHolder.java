/*
 * Gathers UrlEntry objects in a synchronized list; getUrls hands out that live list, so callers
 * iterating it must synchronize on it.
 */
package com.evririo.lockscreen.plugins.webview.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UrlHolder {

    private List<UrlEntry> urls;

    public UrlHolder() {
        urls = Collections.synchronizedList(new ArrayList<UrlEntry>());
    }

    public void add(UrlEntry entry) {
        this.urls.add(entry);
    }

    public List<UrlEntry> getUrls() {
        return this.urls;
    }
}

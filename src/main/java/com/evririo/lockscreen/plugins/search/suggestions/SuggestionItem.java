/*
 * One row of the suggestion list: display text, the typed text it matched, an optional icon, a
 * type, and a source-specific payload such as a package name or contact id.
 */
package com.evririo.lockscreen.plugins.search.suggestions;

import android.graphics.drawable.Drawable;

public class SuggestionItem  implements Comparable{
    private String query;
    private Drawable mIcon;
    private String searchText;
    private Object payload;
    private SuggestionType type;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public SuggestionType getType() {
        return type;
    }

    public void setType(SuggestionType type) {
        this.type = type;
    }

    /**
     * Raw Comparable: comparing with anything other than a SuggestionItem throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareQuery((SuggestionItem) another);
    }

    public int compareQuery(SuggestionItem another) {
        // Orders by query text ignoring case, e.g. "apple" before "Banana"; both queries must be
        // non-null.
        return query.toLowerCase().compareTo(another.getQuery().toLowerCase());
    }

    @Override
    public String toString() {
        return this.query + " " + this.type.toString();
    }
}

/*
 * Kinds of suggestion rows; EMPTY marks a separator between sections.
 */
package com.evririo.lockscreen.plugins.search.suggestions;

public enum SuggestionType {
    WEB_AUTOCOMPLETE,
    APP,
    HISTORY,
    CONTACTS,
    TRENDING,
    CLEAR_HISTORY,
    SEARCH_WEB,
    EMPTY
}

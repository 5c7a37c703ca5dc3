package com.evririo.lockscreen.plugins.rss.engine.yahoo.model;

import com.evririo.lockscreen.utils.KeepClass;

import java.util.ArrayList;

/**
 * The article list the Yahoo feed URL answers with (read by Gson); on failure it carries an error.
 */
public class Response implements KeepClass {
    private ArrayList<Article> articles;
    private String error;

    public boolean isSucessful() {
        return error == null && articles != null;
    }

    public ArrayList<Article> getArticles() {
        return articles;
    }

    public String getError() {
        return error;
    }
}

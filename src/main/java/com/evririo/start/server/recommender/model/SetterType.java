package com.evririo.start.server.recommender.model;

/**
 * Kind of a setter sent by the recommender.
 */
public enum SetterType {
    RSS, ON_OFF_APP, EXTERNAL_PLUGIN, GENERAL, SEARCH, BANNER, SHORTCUT, THEME, COUPON, DRAWER, YOUTUBE
}

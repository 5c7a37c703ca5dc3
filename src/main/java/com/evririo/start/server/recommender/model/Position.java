package com.evririo.start.server.recommender.model;

/**
 * Where a starter's extra view is placed.
 */
public enum Position {
    TOP, BOTTOM
}

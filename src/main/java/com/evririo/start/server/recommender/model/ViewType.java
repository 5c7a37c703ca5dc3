package com.evririo.start.server.recommender.model;

/**
 * The starter view a {@link StarterUIConfiguration} applies to.
 */
public enum ViewType {
    BANNER, NEXT_ARTICLE
}

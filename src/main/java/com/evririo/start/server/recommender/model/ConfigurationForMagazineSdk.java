package com.evririo.start.server.recommender.model;

/**
 * Magazine SDK activation values sent by the server. An absent value is null.
 */
public class ConfigurationForMagazineSdk {

    public String activationKey;

    public String publisherId;

    public String subPublisherId;

    public Boolean isShortcutAvailable;

    @Override
    public String toString() {
        return "ConfigurationForMagazineSdk{" +
                "activationKey='" + activationKey + '\'' +
                ", publisherId='" + publisherId + '\'' +
                ", subPublisherId='" + subPublisherId + '\'' +
                ", isShortcutAvailable=" + isShortcutAvailable +
                '}';
    }
}

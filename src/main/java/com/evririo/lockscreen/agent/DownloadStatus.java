package com.evririo.lockscreen.agent;

/**
 * Where the last download of a downloader stands.
 */
public enum DownloadStatus {
    /**
     * A download was stopped part way; it is resumed.
     */
    DOWNLOAD_PENDING,
    /**
     * No download is under way (the last one, if any, ended); a new one is started.
     */
    DOWNLOAD_ALREADY_COMPLETED
}

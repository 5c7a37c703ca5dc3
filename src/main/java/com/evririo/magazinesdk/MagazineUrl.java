package com.evririo.magazinesdk;

import com.evririo.magazinesdk.utils.KeepClass;

/**
 * The magazine URL handed to the host.
 */
public final class MagazineUrl implements KeepClass {
    public final String url;

    public MagazineUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }
}

package com.evririo.magazinesdk.ui;

/**
 * Pairs an owning host with an index, which starts at zero.
 */
final class PlacementHolder {
    int index;

    MagazineHost owner;

    public PlacementHolder(MagazineHost owner) {
        this.owner = owner;
    }
}

// Stand-in for svg-android (not served): a parsed SVG image as a Picture; androidsvg draws it.
package com.larvalabs.svgandroid;

import android.graphics.Picture;

public final class SVG {
    private final Picture picture;

    SVG(Picture picture) {
        this.picture = picture;
    }

    public Picture getPicture() {
        return picture;
    }
}

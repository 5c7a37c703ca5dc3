// Stand-in for svg-android (not served): an SVG that could not be parsed.
package com.larvalabs.svgandroid;

public final class SVGParseException extends RuntimeException {
    public SVGParseException(Throwable cause) {
        super(cause);
    }
}

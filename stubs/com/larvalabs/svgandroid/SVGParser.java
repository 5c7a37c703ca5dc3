// Stand-in for svg-android (not served): reads SVG documents, handing the parsing and drawing on to
// androidsvg (com.caverock:androidsvg). A search colour given in the document as #rrggbb or #rgb is
// replaced by the replace colour before parsing, as svg-android does.
package com.larvalabs.svgandroid;

import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SVGParser {
    private SVGParser() {
    }

    public static SVG getSVGFromInputStream(InputStream in) throws SVGParseException {
        return parse(read(in));
    }

    public static SVG getSVGFromResource(Resources resources, int resId, int searchColor, int replaceColor)
            throws SVGParseException {
        String text = read(resources.openRawResource(resId));
        String replacement = Matcher.quoteReplacement(hex(replaceColor));
        String search = hex(searchColor).substring(1);
        String pattern = "#(?:" + search;
        if (search.charAt(0) == search.charAt(1) && search.charAt(2) == search.charAt(3)
                && search.charAt(4) == search.charAt(5)) {
            pattern += "|" + search.charAt(0) + search.charAt(2) + search.charAt(4);
        }
        pattern += ")(?![0-9a-fA-F])";
        text = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(text).replaceAll(replacement);
        return parse(text);
    }

    private static String hex(int color) {
        return String.format(Locale.US, "#%06x", color & 0xFFFFFF);
    }

    private static SVG parse(String text) {
        try {
            return new SVG(com.caverock.androidsvg.SVG.getFromString(text).renderToPicture());
        } catch (com.caverock.androidsvg.SVGParseException e) {
            throw new SVGParseException(e);
        }
    }

    private static String read(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new SVGParseException(e);
        }
    }
}

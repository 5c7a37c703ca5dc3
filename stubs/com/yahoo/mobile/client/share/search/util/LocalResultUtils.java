// Stand-in for the Yahoo Search SDK (not served): how local results show their rating, price and
// opening state.
package com.yahoo.mobile.client.share.search.util;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.yahoo.mobile.client.share.search.ui.view.RatingView;

public final class LocalResultUtils {
    private static final int YELP_COLOR = 0xFFD32323;
    private static final int YAHOO_COLOR = 0xFF720E9E;

    private LocalResultUtils() {
    }

    public static void setYelpRating(RatingView view, String rating, Context context) {
        setRating(view, rating, YELP_COLOR);
    }

    public static void setYahooRating(RatingView view, String rating, Context context) {
        setRating(view, rating, YAHOO_COLOR);
    }

    private static void setRating(RatingView view, String rating, int color) {
        try {
            view.setRating(Float.parseFloat(rating), color);
        } catch (NumberFormatException e) {
            view.setRating(0, color);
        }
    }

    /** "Open" or "Closed" for "1"/"true" or "0"/"false"; nothing for an unknown state. */
    public static void setOpenStatus(TextView view, String isOpen, Context context) {
        if ("1".equals(isOpen) || "true".equalsIgnoreCase(isOpen)) {
            view.setText("Open");
            view.setTextColor(Color.rgb(0x2E, 0x7D, 0x32));
        } else if ("0".equals(isOpen) || "false".equalsIgnoreCase(isOpen)) {
            view.setText("Closed");
            view.setTextColor(Color.rgb(0xC6, 0x28, 0x28));
        } else {
            view.setText("");
        }
    }

    /** One "$" for each price level: 3 gives "$$$". */
    public static String getSymbolicPriceText(int level) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < level; i++) {
            text.append('$');
        }
        return text.toString();
    }
}

package com.evririo.lockscreen.ui;

/**
 * The states and screen positions of an image drawn over the lock screen (stickers,
 * notifications, gifts). OverlayPositioner turns a position into screen coordinates.
 */
public class OverlayImage {

    public enum State {
        INERT, INVISIBLE, GONE
    }

    public enum ImagePosition {
        TOP_LEFT, TOP_CENTER, CENTER_LEFT, CENTER_CENTER, CENTER_CENTER_OFF_PANEL, CENTER_RIGHT,
        BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT,
        SPECIFIC_LEFT_TO_SETTINGS, SPECIFIC_BELOW_SETTINGS,
        SPECIFIC_LEFT_TO_PANEL, SPECIFIC_ABOVE_PANEL, SPECIFIC_RIGHT_TO_PANEL, SPECIFIC_BELOW_PANEL,
        SPECIFIC_LEFT_TO_START, SPECIFIC_ABOVE_START, SPECIFIC_RIGHT_TO_START, SPECIFIC_BELOW_START,
        SPECIFIC_RIGHT_TO_DRAWER;

        /**
         * @return the form stored in the database, which getImagePosition reads back
         */
        public String getValue() {
            return name();
        }

        /**
         * @return the position with this name (case ignored), or null when the name is null or
         *         unknown
         */
        public static ImagePosition getImagePosition(String name) {
            if (name != null) {
                for (ImagePosition position : values()) {
                    if (position.name().equalsIgnoreCase(name.trim())) {
                        return position;
                    }
                }
            }
            return null;
        }
    }
}

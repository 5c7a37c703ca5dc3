/*
 * Setter of type SHORTCUT carrying an icon URL, a ShortcutLocation and an order.
 */
package com.evririo.start.server.recommender.model;

public class ShortcutSetter extends AbstractSetter {
    private String iconUrl;
    private ShortcutLocation shortcutLocation;
    /**
     * Boxed Integer, so the order may be null; a caller that unboxes it must handle that.
     */
    private Integer order;

    /**
     * Sets the type at construction, so every instance reports SHORTCUT.
     */
    public ShortcutSetter() {
        type = SetterType.SHORTCUT;
    }

    public String getIconUrl() {
        return iconUrl;
    }


    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public ShortcutLocation getShortcutLocation() {
        return shortcutLocation;
    }

    public void setShortcutLocation(ShortcutLocation shortcutLocation) {
        this.shortcutLocation = shortcutLocation;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    @Override
    public String toString() {
        return "ShortcutSetter{" +
                "iconUrl='" + iconUrl + '\'' +
                ", shortcutLocation=" + shortcutLocation +
                ", order=" + order +
                "} " + super.toString();
    }
}

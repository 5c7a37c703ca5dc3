/*
 * Setter of type ON_OFF_APP with three persisted Boolean flags, each true until set otherwise.
 */
package com.evririo.start.server.recommender.model;

import com.j256.ormlite.field.DatabaseField;

public class OnOffApp extends AbstractSetter {

    /**
     * No column name is given, so ORMLite names the column after the field.
     */
    @DatabaseField
    private Boolean enable = true;

    @DatabaseField
    private Boolean toggle = true;

    @DatabaseField
    private Boolean visible = true;

    public OnOffApp() {
        type = SetterType.ON_OFF_APP;
    }

    /**
     * The flags are boxed Booleans, so a setter may store null and a caller that unboxes the
     * result must allow for that.
     */
    public Boolean isEnable() {
        return enable;
    }

    public Boolean isToggle() {
        return toggle;
    }

    public void setToggle(Boolean toggle) {
        this.toggle = toggle;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public Boolean isVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        return "OnOffApp{" +
                "enable=" + enable +
                ", toggle=" + toggle +
                ", visible=" + visible +
                "} " + super.toString();
    }
}

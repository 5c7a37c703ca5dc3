/*
 * A setter of the drawer kind that adds expanded and collapsed slider icon strings to the on/off
 * fields it inherits. Its constructor tags the type as DRAWER, and getCopySetter returns a fresh
 * copy.
 */
package com.evririo.start.server.recommender.model;

public class DrawerSetter extends OnOffApp{
    private String sliderIconExpanded;
    private String sliderIconCollapsed;

    public DrawerSetter() {
        this.type = SetterType.DRAWER;
    }

    public String getSliderIconExpanded() {
        return sliderIconExpanded;
    }

    public void setSliderIconExpanded(final String sliderIconExpanded) {
        this.sliderIconExpanded = sliderIconExpanded;
    }

    public String getSliderIconCollapsed() {
        return sliderIconCollapsed;
    }

    public void setSliderIconCollapsed(final String sliderIconCollapsed) {
        this.sliderIconCollapsed = sliderIconCollapsed;
    }

    @Override
    public AbstractSetter getCopySetter() {
        // Building a new DrawerSetter sets its type to DRAWER, the two inherited helpers fill the
        // parent fields, and then the icon strings are copied; the copy shares the same String
        // references.
        DrawerSetter copySetter = new DrawerSetter();
        copyAbstractFields(copySetter);
        copyOnOffFields(copySetter);
        copySetter.setSliderIconCollapsed(getSliderIconCollapsed());
        copySetter.setSliderIconExpanded(getSliderIconExpanded());
        return copySetter;
    }

    @Override
    public String toString() {
        return "DrawerSetter{" +
                "sliderIconExpanded= " + sliderIconExpanded +
                "sliderIconCollapsed= " + sliderIconCollapsed +
                "} " + super.toString();
    }
}

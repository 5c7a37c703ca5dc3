package com.evririo.lockscreen.theme;

/**
 * Holds a single option of a theme: its resource type, id and value.
 * Used as a helper for creating theme objects.
 *
 */
class ThemeOption {
    private int themeId;
    private ResourceType resourceType;
    private String mValue;

    /**
     * The ID stays 0 until setID is called. With this constructor the value stays null until
     * setValue.
     */
    public ThemeOption(final ResourceType aResourceType) {
        resourceType = aResourceType;
    }

    public ThemeOption(ResourceType argResourceType, String defaultValue) {
        this(argResourceType);
        mValue = defaultValue;
    }

    public int getID() {
        return themeId;
    }

    public void setID(int aId) {
        themeId = aId;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    @Override
    public String toString() {
        return "ThemeOption: " +
                "[id: " + themeId + "], " +
                "[type: " + resourceType + "], " +
                "[val: " + mValue + "]";
    }

}

/*
 * Extends a drawer row with richer starter content: an image given by URL or resource, text with
 * style, highlighted words, color, size and link, and a loading-indicator flag. Objects arrive
 * three ways: fromSetter parses a GeneralSetter's JSON data with Gson, ORMLite rebuilds stored
 * rows, and Builder assembles them in code. Only Builder can set the transient text resource id,
 * so isFromServer reports whether that id still holds its -1 default. equals checks these fields
 * before the parent's, while hashCode covers only the fields declared here.
 */
package com.evririo.start.server.recommender.model;

import android.support.annotation.Nullable;

import com.evririo.lockscreen.utils.Logger;
import com.google.common.base.Objects;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Arrays;

public class EnrichedDrawerData extends DrawerData {

    private static final String TAG = EnrichedDrawerData.class.getSimpleName();

    /**
     * A {@link #starterEnrichedTextResId} default value.
     */
    private static final int ENRICHED_TEXT_RES_ID_DEFAULT = -1;

    @DatabaseField
    private String starterEnrichedUrlImage;

    @DatabaseField
    private int starterEnrichedImageResource;

    @DatabaseField
    private String starterEnrichedText;

    @DatabaseField
    private String starterEnrichedTextStyled;

    /**
     * ORMLite stores the whole array as one Java-serialized value in a single column.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private String[] starterEnrichedTextStyledWordInText;

    @DatabaseField
    private String starterEnrichedTextColor;

    @DatabaseField
    private float starterEnrichedTextSize;

    @DatabaseField
    private String starterEnrichedTextLink;

    /**
     * The initializer makes this true, so stored rows and parsed JSON that lack this value show
     * the loading indicator.
     */
    @DatabaseField
    private boolean starterLoadingIndicatorEnabled = true;

    /**
     * It has no DatabaseField and is transient, so neither ORMLite nor Gson reads or writes it.
     * Objects from the database or from JSON keep -1, and only Builder can supply another value.
     */
    private transient int starterEnrichedTextResId = ENRICHED_TEXT_RES_ID_DEFAULT;

    /**
     * Gson calls this no-argument constructor when parsing, so defaults survive for keys missing
     * from the JSON. Without it, Gson would allocate the object without running initializers,
     * leaving the indicator flag false and the resource id 0.
     */
    private EnrichedDrawerData() {
        super(null, null, null, null, null, false);
        starterLoadingIndicatorEnabled = true;
        starterEnrichedTextResId = ENRICHED_TEXT_RES_ID_DEFAULT;
    }

    /**
     * Fills only the name; every enriched field keeps its default, for example the indicator flag
     * true and the resource id -1.
     */
    public EnrichedDrawerData(String starterName) {
        super(starterName);
    }

    @Nullable
    public static EnrichedDrawerData fromSetter(GeneralSetter setter) {
        EnrichedDrawerData drawerData = null;
        if (setter != null) {
            try {
                drawerData = new Gson().fromJson(setter.getData(), EnrichedDrawerData.class);
                if (drawerData != null) {
                    drawerData.setOriginator(setter);
                }
            } catch (JsonSyntaxException e) {
                Logger.debug(TAG, "Invalid data received in DRAWER");
            }
        }
        return drawerData;
    }

    public String getStarterEnrichedUrlImage() {
        return starterEnrichedUrlImage;
    }

    public int getStarterEnrichedImageResource() {
        return starterEnrichedImageResource;
    }

    public String getStarterEnrichedText() {
        return starterEnrichedText;
    }

    public int getStarterEnrichedTextResId() {
        return starterEnrichedTextResId;
    }

    /**
     * True while the resource id is still -1. fromSetter output and a built object that never set
     * the id both report true, while Builder().starterEnrichedTextResId(42).build() reports false.
     */
    public boolean isFromServer() {
        return starterEnrichedTextResId == ENRICHED_TEXT_RES_ID_DEFAULT;
    }

    public String getStarterEnrichedTextStyle() {
        return starterEnrichedTextStyled;
    }

    public String[] getStarterEnrichedTextStyledWordInText() {
        return starterEnrichedTextStyledWordInText;
    }

    public String getStarterEnrichedTextColor() {
        return starterEnrichedTextColor;
    }

    public float getStarterEnrichedTextSize() {
        return starterEnrichedTextSize;
    }

    public String getStarterEnrichedTextLink() {
        return starterEnrichedTextLink;
    }

    public boolean isStarterLoadingIndicatorEnabled() {
        return starterLoadingIndicatorEnabled;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the word array's contents rather than an identity hash; the
        // parent's text is appended last.
        return "EnrichedDrawerData{" +
                "starterEnrichedImageResource=" + starterEnrichedImageResource +
                ", starterEnrichedUrlImage='" + starterEnrichedUrlImage + '\'' +
                ", starterEnrichedText='" + starterEnrichedText + '\'' +
                ", starterEnrichedTextStyled='" + starterEnrichedTextStyled + '\'' +
                ", starterEnrichedTextStyledWordInText=" +
                Arrays.toString(starterEnrichedTextStyledWordInText) +
                ", starterEnrichedTextColor='" + starterEnrichedTextColor + '\'' +
                ", starterEnrichedTextSize=" + starterEnrichedTextSize +
                ", starterEnrichedTextLink='" + starterEnrichedTextLink + '\'' +
                ", starterLoadingIndicatorEnabled=" + starterLoadingIndicatorEnabled +
                ", starterEnrichedTextResId=" + starterEnrichedTextResId +
                "} " + super.toString();
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = true;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            EnrichedDrawerData that = (EnrichedDrawerData) o;

            // The fields declared here are compared first, and the parent is asked only when they
            // all match; the parent's check then adds drawerId, originator and the display fields.
            if (starterEnrichedImageResource != that.starterEnrichedImageResource ||
                    Float.compare(that.starterEnrichedTextSize, starterEnrichedTextSize) != 0 ||
                    starterLoadingIndicatorEnabled != that.starterLoadingIndicatorEnabled ||
                    starterEnrichedTextResId != that.starterEnrichedTextResId ||
                    !Objects.equal(starterEnrichedUrlImage, that.starterEnrichedUrlImage) ||
                    !Objects.equal(starterEnrichedText, that.starterEnrichedText) ||
                    !Objects.equal(starterEnrichedTextStyled, that.starterEnrichedTextStyled) ||
                    !Objects.equal(starterEnrichedTextStyledWordInText, that.starterEnrichedTextStyledWordInText) ||
                    !Objects.equal(starterEnrichedTextColor, that.starterEnrichedTextColor) ||
                    !Objects.equal(starterEnrichedTextLink, that.starterEnrichedTextLink)) {
                result = false;
            } else {
                // result is always true at this point, so the parent's answer becomes the result.
                result &= super.equals(o);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Leaves out the parent's fields; because equal objects match on every field listed here,
        // they still hash alike.
        return Objects.hashCode(
                starterEnrichedUrlImage,
                starterEnrichedImageResource,
                starterEnrichedText,
                starterEnrichedTextStyled,
                starterEnrichedTextStyledWordInText,
                starterEnrichedTextColor,
                starterEnrichedTextSize,
                starterEnrichedTextLink,
                starterLoadingIndicatorEnabled,
                starterEnrichedTextResId);
    }

    /**
     * Collects values for the private Builder constructor. Its defaults match the class, with the
     * indicator flag true and the resource id -1, and shouldDisplaySecurity feeds the parent's
     * shouldShowSecurity.
     */
    public static class Builder {
        private String starterName;
        private String starterType;
        private String sliderIconExpanded;
        private String sliderIconCollapsed;
        private String settingsIcon;
        private boolean shouldDisplaySecurity;
        private String starterEnrichedUrlImage;
        private int starterEnrichedImageResource;
        private String starterEnrichedText;
        private String starterEnrichedTextStyled;
        private String[] starterEnrichedTextStyledWordInText;
        private String starterEnrichedTextColor;
        private float starterEnrichedTextSize;
        private String starterEnrichedTextLink;
        private boolean starterLoadingIndicatorEnabled = true;
        private int starterEnrichedTextResId = ENRICHED_TEXT_RES_ID_DEFAULT;

        public Builder() {
        }

        public Builder starterName(String val) {
            starterName = val;
            return this;
        }

        public Builder starterType(String val) {
            starterType = val;
            return this;
        }

        public Builder sliderIconExpanded(String val) {
            sliderIconExpanded = val;
            return this;
        }

        public Builder sliderIconCollapsed(String val) {
            sliderIconCollapsed = val;
            return this;
        }

        public Builder settingsIcon(String val) {
            settingsIcon = val;
            return this;
        }

        public Builder shouldDisplaySecurity(boolean val) {
            shouldDisplaySecurity = val;
            return this;
        }

        public Builder starterEnrichedUrlImage(String val) {
            starterEnrichedUrlImage = val;
            return this;
        }

        public Builder starterEnrichedImageResource(int val) {
            starterEnrichedImageResource = val;
            return this;
        }

        public Builder starterEnrichedText(String val) {
            starterEnrichedText = val;
            return this;
        }

        public Builder starterEnrichedTextStyled(String val) {
            starterEnrichedTextStyled = val;
            return this;
        }

        public Builder starterEnrichedTextStyledWordInText(String[] val) {
            starterEnrichedTextStyledWordInText = val;
            return this;
        }

        public Builder starterEnrichedTextColor(String val) {
            starterEnrichedTextColor = val;
            return this;
        }

        public Builder starterEnrichedTextSize(float val) {
            starterEnrichedTextSize = val;
            return this;
        }

        public Builder starterEnrichedTextLink(String val) {
            starterEnrichedTextLink = val;
            return this;
        }

        public Builder starterLoadingIndicatorEnabled(boolean val) {
            starterLoadingIndicatorEnabled = val;
            return this;
        }

        public Builder starterEnrichedTextResId(int val) {
            starterEnrichedTextResId = val;
            return this;
        }

        /**
         * Each call makes a new object from the current values; drawerId stays 0, originator null
         * and isAddNewEnabled false, because the builder has no setters for them.
         */
        public EnrichedDrawerData build() {
            return new EnrichedDrawerData(this);
        }
    }

    /**
     * Passes the six parent values through the parent's longer constructor, then copies each
     * enriched field, including the resource id, which no other path sets.
     */
    private EnrichedDrawerData(Builder builder) {
        super(builder.starterName, builder.starterType, builder.sliderIconExpanded,
                builder.sliderIconCollapsed, builder.settingsIcon, builder.shouldDisplaySecurity);
        starterEnrichedUrlImage = builder.starterEnrichedUrlImage;
        starterEnrichedImageResource = builder.starterEnrichedImageResource;
        starterEnrichedTextStyled = builder.starterEnrichedTextStyled;
        starterEnrichedTextStyledWordInText = builder.starterEnrichedTextStyledWordInText;
        starterEnrichedTextColor = builder.starterEnrichedTextColor;
        starterEnrichedTextSize = builder.starterEnrichedTextSize;
        starterEnrichedTextLink = builder.starterEnrichedTextLink;
        starterEnrichedText = builder.starterEnrichedText;
        starterEnrichedTextResId = builder.starterEnrichedTextResId;
        starterLoadingIndicatorEnabled = builder.starterLoadingIndicatorEnabled;
    }
}

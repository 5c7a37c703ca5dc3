/*
 * Describes one starter's drawer as an ORMLite row: its name and type, the expanded, collapsed and
 * settings icon strings, two display flags, a generated id and a link to the GeneralSetter it came
 * from. The no-argument constructor serves ORMLite. The two other constructors fill a new object
 * either by name alone or by name plus display fields, and the longer one chains through the
 * shorter. equals and hashCode use the same nine fields, so they stay consistent, and Columns
 * exposes the indexed column name for queries.
 */
package com.evririo.start.server.recommender.model;

import com.evririo.lockscreen.utils.KeepClass;
import com.google.common.base.Objects;
import com.j256.ormlite.field.DatabaseField;

public class DrawerData implements KeepClass {

    /**
     * Indexed, so queries that filter on the column named by Columns.STARTER_NAME can use the
     * index rather than reading every row.
     */
    @DatabaseField(columnName = Columns.STARTER_NAME, index = true)
    private String starterName;

    @DatabaseField
    private String starterType;

    @DatabaseField
    private String sliderIconExpanded;

    @DatabaseField
    private String sliderIconCollapsed;

    @DatabaseField
    private String settingsIcon;

    /**
     * No setter is shown, so this stays false unless ORMLite loads a stored value or Gson fills it
     * while parsing a subclass.
     */
    @DatabaseField
    private boolean isAddNewEnabled = false;

    @DatabaseField
    private boolean shouldShowSecurity;

    // Generated primary id
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private int drawerId;

    /**
     * The row stores only the setter's id. foreignAutoCreate inserts the GeneralSetter first if it
     * has no id yet, and foreignAutoRefresh loads its full fields whenever this row is read.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private GeneralSetter originator;

    public GeneralSetter getOriginator() {
        return originator;
    }

    public void setOriginator(final GeneralSetter originator) {
        this.originator = originator;
    }

    public DrawerData() {
    }

    public DrawerData(final String starterName, final String starterType, final String slideIconExpanded, final String slideIconCollapsed,
                      final String settingsIcon, final boolean shouldShowSecurity) {
        // Delegates the name to the single-argument constructor, then sets the display fields;
        // isAddNewEnabled keeps its false default and originator stays null.
        this(starterName);
        this.starterType = starterType;
        this.sliderIconExpanded = slideIconExpanded;
        this.sliderIconCollapsed = slideIconCollapsed;
        this.settingsIcon = settingsIcon;
        this.shouldShowSecurity = shouldShowSecurity;
    }

    public DrawerData(final String starterName) {
        this.starterName = starterName;
    }

    public String getStarterName() {
        return starterName;
    }

    public void setStarterName(final String starterName) {
        this.starterName = starterName;
    }

    public String getStarterType() {
        return starterType;
    }

    public String getSliderIconExpanded() {
        return sliderIconExpanded;
    }

    public String getSliderIconCollapsed() {
        return sliderIconCollapsed;
    }

    public String getSettingsIcon() {
        return settingsIcon;
    }

    public boolean isAddNewEnabled() {
        return isAddNewEnabled;
    }

    public boolean shouldShowSecurity() {
        return shouldShowSecurity;
    }

    /**
     * Because allowGeneratedIdInsert is on, a non-zero id set here is kept when the row is
     * created, while 0 lets the database generate one.
     */
    public void setDrawerId(final int drawerId) {
        this.drawerId = drawerId;
    }

    public int getDrawerId() {
        return drawerId;
    }

    @Override
    public String toString() {
        return "DrawerData{" +
                "drawerId=" + drawerId +
                ", starterName='" + starterName + '\'' +
                ", starterType='" + starterType + '\'' +
                ", sliderIconExpanded='" + sliderIconExpanded + '\'' +
                ", sliderIconCollapsed='" + sliderIconCollapsed + '\'' +
                ", settingsIcon='" + settingsIcon + '\'' +
                ", isAddNewEnabled=" + isAddNewEnabled +
                ", shouldShowSecurity=" + shouldShowSecurity +
                ", originator=" + originator +
                '}';
    }

    @Override
    public boolean equals(final Object o) {
        // Comparing getClass rather than using instanceof means a DrawerData never equals an
        // EnrichedDrawerData, which keeps equals symmetric across the two classes.
        boolean result = true;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            DrawerData that = (DrawerData) o;
            // Every persisted field must match, including drawerId and originator, so a stored row
            // with id 7 and an unsaved copy with id 0 are not equal even if all display fields
            // agree.
            if (isAddNewEnabled != that.isAddNewEnabled ||
                    shouldShowSecurity != that.shouldShowSecurity ||
                    drawerId != that.drawerId ||
                    !Objects.equal(starterName, that.starterName) ||
                    !Objects.equal(starterType, that.starterType) ||
                    !Objects.equal(sliderIconExpanded, that.sliderIconExpanded) ||
                    !Objects.equal(sliderIconCollapsed, that.sliderIconCollapsed) ||
                    !Objects.equal(settingsIcon, that.settingsIcon) ||
                    !Objects.equal(originator, that.originator)) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal objects get equal hashes.
        return Objects.hashCode(
                starterName,
                starterType,
                sliderIconExpanded,
                sliderIconCollapsed,
                settingsIcon,
                isAddNewEnabled,
                shouldShowSecurity,
                drawerId,
                originator);
    }

    /**
     * STARTER_NAME is the same constant used as the indexed starterName column name, so query code
     * can refer to that column without repeating the string.
     */
    public static class Columns {
        public static final String STARTER_NAME = "starterName";
    }
}

/*
 * Base model for a setter sent by the server, persisted with ORMLite with name as the id column.
 * getCopySetter builds a new instance of the concrete subclass chosen by the type field. It fills
 * the copy through copyAbstractFields and copyOnOffFields plus setters specific to that subclass.
 * equals and hashCode use the same seven base fields, while compareTo orders setters by
 * probability alone.
 */
package com.evririo.start.server.recommender.model;

import com.j256.ormlite.field.DatabaseField;

public class AbstractSetter implements Comparable<AbstractSetter>{

    /**
     * name is the database id, so two setters with the same name map to one row.
     */
    @DatabaseField(id = true)
    private String name;
    @DatabaseField
    private String title;
    @DatabaseField
    private String description;
    /**
     * compareTo unboxes this value, so it must be non-null whenever setters are compared or
     * sorted.
     */
    @DatabaseField
    private Double probability;
    /**
     * type selects the concrete class in getCopySetter and also takes part in equals, hashCode and
     * toString.
     */
    @DatabaseField
    protected SetterType type;
    @DatabaseField
    protected Integer pluginID;
    @DatabaseField
    private String overridingEnvironmentTag; //If set overrides the global environment tag.

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Double getProbability() {
        return probability;
    }

    public void setProbability(Double probability) {
        this.probability = probability;
    }

    public String getOverridingEnvironmentTag() {
        return overridingEnvironmentTag;
    }

    public void setOverridingEnvironmentTag(String overridingEnvironmentTag) {
        this.overridingEnvironmentTag = overridingEnvironmentTag;
    }

    public SetterType getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(SetterType type) {
        this.type = type;
    }

    /**
     * Creates a copy based on the actual concrete setter type.
     * @return Create a copy of the AbstractSetter, or null for an unhandled type
     */
    public AbstractSetter getCopySetter(){
        AbstractSetter copySetter;
        // Switching on a null type throws NullPointerException, so type must be set before
        // copying. Each case casts this to the subclass matching its type, and a mismatch throws
        // ClassCastException.
        switch (this.getType()) {
            case RSS:
                // Copying an RSS setter is handed entirely to RssSetter.copy, without calling
                // copyAbstractFields here.
                copySetter = ((RssSetter)this).copy();
                break;
            case ON_OFF_APP:
                copySetter = new OnOffApp();
                copyAbstractFields(copySetter);
                copyOnOffFields((OnOffApp) copySetter);

                break;
            case EXTERNAL_PLUGIN:
                copySetter = new ExternalPluginSetter();
                copyAbstractFields(copySetter);
                // Passing an ExternalPluginSetter where an OnOffApp is expected compiles only
                // because it is an OnOffApp subtype. The same holds for the general, search,
                // banner, theme and coupon cases.
                copyOnOffFields((ExternalPluginSetter) copySetter);

                ((ExternalPluginSetter) copySetter).setIconUrl(((ExternalPluginSetter) this).getIconUrl());
                ((ExternalPluginSetter) copySetter).setImageUrl(((ExternalPluginSetter) this).getImageUrl());
                ((ExternalPluginSetter) copySetter).setActionUrl(((ExternalPluginSetter) this).getActionUrl());
                ((ExternalPluginSetter) copySetter).setPackageName(((ExternalPluginSetter) this).getPackageName());
                ((ExternalPluginSetter) copySetter).setContentTitle(((ExternalPluginSetter) this).getContentTitle());
                ((ExternalPluginSetter) copySetter).setContentText(((ExternalPluginSetter) this).getContentText());

                break;
            case GENERAL:
                // General copies also carry the raw data string and its data type, which
                // AdConfiguration.fromSetter reads.
                copySetter = new GeneralSetter();
                copyAbstractFields(copySetter);
                copyOnOffFields((GeneralSetter) copySetter);

                ((GeneralSetter) copySetter).setData(((GeneralSetter) this).getData());
                ((GeneralSetter) copySetter).setDataType(((GeneralSetter) this).getDataType());

                break;
            case SEARCH:
                copySetter = new SearchUrlSetter();
                copyAbstractFields(copySetter);
                copyOnOffFields((SearchUrlSetter) copySetter);

                ((SearchUrlSetter) copySetter).setUrl(((SearchUrlSetter) this).getUrl());
                ((SearchUrlSetter) copySetter).setLogoUrl(((SearchUrlSetter) this).getLogoUrl());
                ((SearchUrlSetter) copySetter).setHint(((SearchUrlSetter) this).hint);
                ((SearchUrlSetter) copySetter).setSearchInnerIcon(((SearchUrlSetter) this).searchInnerIcon);

                break;
            case BANNER:
                copySetter = new BannerSetter();
                copyAbstractFields(copySetter);
                copyOnOffFields((BannerSetter) copySetter);

                ((BannerSetter) copySetter).setLogoUrl(((BannerSetter) this).getLogoUrl());
                ((BannerSetter) copySetter).setUrl(((BannerSetter) this).getUrl());
                ((BannerSetter) copySetter).setStarterName(((BannerSetter) this).getStarterName());

                break;
            case SHORTCUT:
                copySetter = new ShortcutSetter();
                // The shortcut case copies the base fields but calls no copyOnOffFields; it adds
                // only location, order and icon URL.
                copyAbstractFields(copySetter);
                ((ShortcutSetter) copySetter).setShortcutLocation(((ShortcutSetter) this).getShortcutLocation());
                ((ShortcutSetter) copySetter).setOrder(((ShortcutSetter) this).getOrder());
                ((ShortcutSetter) copySetter).setIconUrl(((ShortcutSetter) this).getIconUrl());

                break;
            case THEME:
                copySetter = new ThemeSetter();
                copyAbstractFields(copySetter);
                copyOnOffFields((ThemeSetter) copySetter);

                ((ThemeSetter) copySetter).setLogoUrl(((ThemeSetter) this).getLogoUrl());
                ((ThemeSetter) copySetter).setThemeFileUrl(((ThemeSetter) this).getThemeFileUrl());
                ((ThemeSetter) copySetter).setThemeVersion(((ThemeSetter) this).getThemeVersion());
                ((ThemeSetter) copySetter).setThumbnailUrl((((ThemeSetter) this).getThumbnailUrl()));

                break;
            case COUPON:
                // Coupon copies carry only the base and on/off fields.
                copySetter = new CouponSetter();
                copyAbstractFields(copySetter);
                copyOnOffFields((CouponSetter) copySetter);

                break;
            default:
                // Any other SetterType value returns null, so callers must handle a null result.
                copySetter = null;
        }
        return copySetter;
    }

    /**
     * Copies title, name, description, pluginID and the overriding environment tag onto the
     * target; this method sets neither probability nor type.
     */
    public void copyAbstractFields(AbstractSetter absSetter) {
        absSetter.setTitle(this.title);
        absSetter.setName(this.name);
        absSetter.setDescription(this.getDescription());
        absSetter.setPluginID(this.pluginID);
        absSetter.setOverridingEnvironmentTag(this.getOverridingEnvironmentTag());
    }

    /**
     * Casts this to OnOffApp, so it may only be called on on/off setters; otherwise it throws
     * ClassCastException.
     */
    public void copyOnOffFields(OnOffApp oooSetter) {
        oooSetter.setVisible(((OnOffApp) this).isVisible());
        oooSetter.setEnable(((OnOffApp) this).isEnable());
        oooSetter.setToggle(((OnOffApp) this).isToggle());
    }

    public Integer getPluginID() {
        return pluginID;
    }

    public void setPluginID(Integer pluginID) {
        this.pluginID = pluginID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means instances of different subclasses are never equal, even
        // when their base fields match. Fields declared only in subclasses are not compared.
        if (o == null || getClass() != o.getClass()) return false;

        AbstractSetter that = (AbstractSetter) o;

        if (description != null ? !description.equals(that.description) : that.description != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (overridingEnvironmentTag != null ? !overridingEnvironmentTag.equals(that.overridingEnvironmentTag) : that.overridingEnvironmentTag != null)
            return false;
        if (pluginID != null ? !pluginID.equals(that.pluginID) : that.pluginID != null) return false;
        if (probability != null ? !probability.equals(that.probability) : that.probability != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (type != that.type) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields as equals, combined with multiplier 31 and with null counted
        // as 0. With only name set, the result is name.hashCode() multiplied by 31 six times,
        // wrapping on int overflow.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (probability != null ? probability.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (pluginID != null ? pluginID.hashCode() : 0);
        result = 31 * result + (overridingEnvironmentTag != null ? overridingEnvironmentTag.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AbstractSetter{" +
                "name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", probability=" + probability +
                ", type=" + type +
                ", pluginID=" + pluginID +
                ", overridingEnvironmentTag='" + overridingEnvironmentTag + '\'' +
                "} ";
    }

    @Override
    public int compareTo(AbstractSetter another) {
        // Unboxes both probabilities, so a null on either side throws NullPointerException. For
        // 0.4 against 0.7 this returns -1, and two setters at 0.5 return 0 even when equals is
        // false.
        return probability > another.getProbability() ? 1 :
                probability.equals(another.getProbability()) ? 0 : -1;
    }
}

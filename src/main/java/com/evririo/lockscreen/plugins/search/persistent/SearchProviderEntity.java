/*
 * Holds one search provider's settings: names, descriptive text, the URL templates used for web,
 * image and video searches, icon URLs and an enabled flag. Gson fills it from a server setter's
 * JSON data in fromSetter, and it travels between Android components as a Parcelable. Field names
 * use snake_case, matching the JSON keys Gson maps by default and the search_provider table
 * columns.
 */
package com.evririo.lockscreen.plugins.search.persistent;

import android.os.Parcel;
import android.os.Parcelable;

import com.evririo.lockscreen.utils.KeepClass;
import com.evririo.start.server.recommender.model.GeneralSetter;
import com.google.gson.Gson;

public class SearchProviderEntity implements Parcelable, KeepClass {
    private String name;
    private String title;
    private String description;
    /**
     * Defaults to SEARCH_URL when Gson's data has no provider_name, because Gson calls the public
     * no-argument constructor and keeps field initialisers.
     */
    private ProviderName provider_name = ProviderName.SEARCH_URL;
    /**
     * Web search template; WebSearchFragment formats it with the encoded query and compares its
     * scheme and host with pages to decide the bridge.
     */
    private String provider_params;
    /**
     * Image and video templates; when empty or null, WebSearchFragment hides the matching tab.
     */
    private String provider_image_params;
    private String provider_video_params;
    /**
     * Defaults to OFF when the JSON data has no autocomplete_sdk value.
     */
    private AutocompleteSdkName autocomplete_sdk = AutocompleteSdkName.OFF;
    private String icon_url;
    private String inner_icon_url;
    private boolean enabled;

	public static enum ProviderName implements KeepClass {
		YAHOO, SEARCH_URL;
    }

    public static enum AutocompleteSdkName implements KeepClass {
        OFF
    }

    public SearchProviderEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone would
     * shift every later field.
     */
    private SearchProviderEntity(Parcel in) {
        name = in.readString();
        title = in.readString();
        description = in.readString();
        // Enums travel as Serializable objects, so a null value survives the round trip.
        provider_name = (ProviderName) in.readSerializable();
        provider_params = in.readString();
        provider_image_params = in.readString();
        provider_video_params = in.readString();
        autocomplete_sdk = (AutocompleteSdkName) in.readSerializable();
        icon_url = in.readString();
        inner_icon_url = in.readString();
        // The enabled flag is stored as one byte, where any non-zero value reads as true.
        enabled = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(title);
        out.writeString(description);
        out.writeSerializable(provider_name);
        out.writeString(provider_params);
        out.writeString(provider_image_params);
        out.writeString(provider_video_params);
        out.writeSerializable(autocomplete_sdk);
        out.writeString(icon_url);
        out.writeString(inner_icon_url);
        out.writeByte((byte) (enabled ? 1 : 0));
    }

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ProviderName getProviderName() {
        return provider_name;
    }

    public void setProviderName(ProviderName provider_name) {
        this.provider_name = provider_name;
    }

    public String getProviderParams() {
        return provider_params;
    }

    public void setProviderParams(String provider_params) {
        this.provider_params = provider_params;
    }

    public String getProviderImageParams() {
        return provider_image_params;
    }

    public void setProviderImageParams(String provider_image_params) {
        this.provider_image_params = provider_image_params;
    }

    public String getProviderVideoParams() {
        return provider_video_params;
    }

    public void setProviderVideoParams(String provider_video_params) {
        this.provider_video_params = provider_video_params;
    }

    public AutocompleteSdkName getAutocompleteSdk() {
        return autocomplete_sdk;
    }

    public void setAutocompleteSdk(AutocompleteSdkName provider_autocomplete_sdk) {
        this.autocomplete_sdk = provider_autocomplete_sdk;
    }

    public String getIconUrl() {
        return icon_url;
    }

    public void setIconUrl(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getInnerIconUrl() {
        return inner_icon_url;
    }

    public void setInnerIconUrl(String inner_icon_url) {
        this.inner_icon_url = inner_icon_url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static SearchProviderEntity fromSetter(Gson gson, GeneralSetter setter) {
        // Setter data must be JSON for this class. If Gson returns null for absent data, the first
        // setter call below fails. Name, title, description and enabled always come from the
        // setter, overriding any values in the JSON.
        final SearchProviderEntity searchProvider = gson.fromJson(setter.getData(), SearchProviderEntity.class);
        searchProvider.setName(setter.getName());
        searchProvider.setTitle(setter.getTitle());
        searchProvider.setDescription(setter.getDescription());
        searchProvider.setEnabled(setter.isEnable());
        return searchProvider;
    }

    /**
     * Parcelable factory that Android uses to rebuild instances and arrays from a Parcel through
     * the private constructor.
     */
    public static final Creator<SearchProviderEntity> CREATOR = new Creator<SearchProviderEntity>() {
        @Override public SearchProviderEntity createFromParcel(Parcel source) {
            return new SearchProviderEntity(source);
        }
        @Override public SearchProviderEntity[] newArray(int size) {
            return new SearchProviderEntity[size];
        }
    };
}

/*
 * Holds one gallery entry. It is both an ORMLite table row and the type that API responses are
 * parsed into. Identity rests on id alone: equals and hashCode ignore every other field, so two
 * copies of an item with different titles or visibility are equal. This matches id being the
 * table's primary key.
 */
package com.evririo.lockscreen.plugins.startergallery.model;

import com.evririo.lockscreen.persistency.RecommenderResponsePersister;
import com.evririo.lockscreen.utils.KeepClass;
import com.evririo.start.server.recommender.api.RecommenderResponse;
import com.google.common.base.Objects;
import com.j256.ormlite.field.DatabaseField;

/**
 * A simple POJO to hold the gallery item data
 */
public class GalleryItem implements KeepClass {

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String starterName;

	@DatabaseField
	private String title;

	@DatabaseField
	private String desc;

	@DatabaseField
	private String iconUrl;

	@DatabaseField
	private boolean visible;

	/**
	 * A custom persister class converts this object to and from its database column.
	 */
	@DatabaseField(persisterClass = RecommenderResponsePersister.class)
	private RecommenderResponse recommendationResponse;

	public boolean isVisible() {
		return visible;
	}

	public String getId() {
		return id;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getStarterName() {
		return starterName;
	}

	public RecommenderResponse getRecommendationResponse() {
		return recommendationResponse;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// The comparison uses getClass, not instanceof, so an instance of a subclass never equals
		// a plain GalleryItem.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		return Objects.equal(this.id, ((GalleryItem)o).id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

	/**
	 * visible is left out of this text.
	 */
	@Override
	public String toString() {
		return "GalleryItem{" +
				"id='" + id + '\'' +
				", starterName='" + starterName + '\'' +
				", title='" + title + '\'' +
				", desc='" + desc + '\'' +
				", iconUrl='" + iconUrl + '\'' +
				", recommendationResponse=" + recommendationResponse +
				'}';
	}
}

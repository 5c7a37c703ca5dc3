package com.fentario.OBSDK.Entities;

import java.io.Serializable;

/**
 * One recommended article.
 */
public interface OBRecommendation extends Serializable {

    String getContent();

    String getSourceName();

    OBThumbnail getThumbnail();

    boolean isPaid();

    boolean shouldOpenInCustomTabs();
}

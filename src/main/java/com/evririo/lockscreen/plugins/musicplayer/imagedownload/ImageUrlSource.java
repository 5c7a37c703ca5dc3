/*
 * Contract that maps a search query and image type to an image URL.
 */
package com.evririo.lockscreen.plugins.musicplayer.imagedownload;

public interface ImageUrlSource {
	public String resolveImageUrl(String query, ImageSearcher.Type type);
}

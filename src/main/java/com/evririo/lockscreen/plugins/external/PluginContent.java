/*
 * Mutable holder for one content item's display fields: text, URIs, a bitmap and six optional
 * colors. Each color setter parses a string with Color.parseColor, which throws
 * IllegalArgumentException on unknown input; the field then keeps its previous value because the
 * assignment never happens. A color getter returns null until that color is set. The static
 * describeBundles builds a log-friendly summary of bundle arrays that shows only their keys.
 */
package com.evririo.lockscreen.plugins.external;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashSet;

public class PluginContent {
    /**
     * A null color means the content specified none, so callers need their own default.
     */
    private Integer titleColor = null;
    private Integer textColor = null;
    private Integer linkColor = null;
    private Integer backgroundColor = null;
    private Integer borderColor = null;
    private Integer highlightColor = null;

    private String title, text, caption;
    private Uri imageUri, linkUri;
    private String subtitle;
    /**
     * The array is stored and returned as the same reference, so changes made by the caller show
     * up here.
     */
    private Uri uris[];
    private Bitmap bitmap;

    public Integer getTitleColor() {
        return titleColor;
    }

    /**
     * Accepts forms such as "#RRGGBB" or "#AARRGGBB"; an unknown string throws before assignment,
     * leaving the old value.
     */
    public void setTitleColor(String titleColor) throws IllegalArgumentException {
        this.titleColor = Color.parseColor(titleColor);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public Uri getLinkUri() {
        return linkUri;
    }

    public void setLinkUri(Uri linkUri) {
        this.linkUri = linkUri;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Uri[] getUris() {
        return uris;
    }

    public void setUris(Uri[] uris) {
        this.uris = uris;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Integer getTextColor() {
        return textColor;
    }

    /**
     * Same parsing rule as setTitleColor: on a parse failure the previous text color is kept.
     */
    public void setTextColor(String textColor) throws IllegalArgumentException {
        this.textColor = Color.parseColor(textColor);
    }

    public Integer getLinkColor() {
        return linkColor;
    }

    public void setLinkColor(String linkColor) throws IllegalArgumentException {
        this.linkColor = Color.parseColor(linkColor);
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) throws IllegalArgumentException {
        this.backgroundColor = Color.parseColor(backgroundColor);
    }

    public Integer getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String borderColor) throws IllegalArgumentException {
        this.borderColor = Color.parseColor(borderColor);
    }

    public Integer getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(String highlightColor) throws IllegalArgumentException {
        this.highlightColor = Color.parseColor(highlightColor);
    }

    /**
     * Values are never included, only key sets. Two bundles, one with keys x and y plus a null,
     * give something like "{[x, y], null, }", with a trailing separator and key order decided by
     * the HashSet; a null array gives "null".
     */
    public static String describeBundles(Bundle[] bundles) {
        String desc;

        if (bundles == null) {
            desc = "null";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            for (Bundle bundle : bundles) {
                if (bundle != null) {
                    sb.append(new HashSet<String>(bundle.keySet()));
                } else {
                    sb.append("null");
                }
                sb.append(", ");
            }
            sb.append("}");
            desc = sb.toString();
        }

        return desc;

    }
}

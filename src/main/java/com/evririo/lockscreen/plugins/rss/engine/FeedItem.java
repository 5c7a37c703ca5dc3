package com.evririo.lockscreen.plugins.rss.engine;

import android.net.Uri;

import com.evririo.lockscreen.plugins.rss.feedAbstract.FeedArticle;
import com.evririo.lockscreen.plugins.rss.feedAbstract.RSSArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One item read from a feed. Its date is parsed from the date string (RSS and Atom formats); an
 * item without a readable date counts as created when it was read.
 */
public class FeedItem {
    private static final String[] DATE_FORMATS = {
            "EEE, dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm:ss zzz", "dd MMM yyyy HH:mm:ss Z",
            "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ss'Z'"};

    private String title;
    private String description;
    private String imageUrl;
    private String dateString;
    private Uri link;
    private Date date = new Date();

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(final String dateString) {
        this.dateString = dateString;
        for (final String format : DATE_FORMATS) {
            try {
                date = new SimpleDateFormat(format, Locale.US).parse(dateString.trim());
                return;
            } catch (java.text.ParseException | IllegalArgumentException e) {
                // try the next format
            }
        }
    }

    public Uri getLink() {
        return link;
    }

    public void setLink(final String link) {
        this.link = link == null ? null : Uri.parse(link.trim());
    }

    public Date getDate() {
        return date;
    }

    public Float getRating() {
        return null;
    }

    public String getImpressionUrl() {
        return null;
    }

    public RSSArrayAdapter.ViewType getViewType() {
        return RSSArrayAdapter.ViewType.NORMAL;
    }

    public FeedArticle.Tracker getEntryKind() {
        return null;
    }

    public boolean isValid() {
        return title != null && link != null;
    }

    /**
     * Newer items come first.
     */
    public int compareByDate(final FeedItem other) {
        return other.date.compareTo(date);
    }

    @Override
    public String toString() {
        return "FeedItem[title=" + title + ", link=" + link + ", date=" + date + "]";
    }
}

package com.evririo.lockscreen.plugins.rss.engine;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the items of an RSS ("item") or Atom ("entry") document from its URL.
 */
public class RssAtomFeed extends UrlFeed {

    public RssAtomFeed(final String url) {
        super(url);
    }

    @Override
    public List<FeedItem> fetchItems() throws IOException, ParseException {
        final InputStream in = getInputStream();
        if (in == null) {
            throw new IOException("no content from " + url);
        }
        try {
            final XmlPullParser parser = Xml.newPullParser();
            // Tags are matched with their prefixes ("dc:date", "media:thumbnail").
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            return parse(parser);
        } catch (XmlPullParserException e) {
            throw new ParseException(e);
        } finally {
            in.close();
        }
    }

    private static List<FeedItem> parse(final XmlPullParser parser) throws XmlPullParserException, IOException {
        final List<FeedItem> items = new ArrayList<>();
        FeedItem item = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                final String tag = parser.getName();
                if ("item".equals(tag) || "entry".equals(tag)) {
                    item = new FeedItem();
                } else if (item != null) {
                    readField(parser, tag, item);
                }
            } else if (event == XmlPullParser.END_TAG && item != null
                    && ("item".equals(parser.getName()) || "entry".equals(parser.getName()))) {
                if (item.isValid()) {
                    items.add(item);
                }
                item = null;
            }
        }
        return items;
    }

    private static void readField(final XmlPullParser parser, final String tag, final FeedItem item)
            throws XmlPullParserException, IOException {
        if ("title".equals(tag)) {
            item.setTitle(parser.nextText().trim());
        } else if ("description".equals(tag) || "summary".equals(tag)
                || ("content".equals(tag) && item.getDescription() == null)) {
            item.setDescription(parser.nextText().trim());
        } else if ("link".equals(tag)) {
            final String rel = parser.getAttributeValue(null, "rel");
            if (rel == null || "alternate".equals(rel)) {
                final String href = parser.getAttributeValue(null, "href");
                item.setLink(href != null ? href : parser.nextText());
            }
        } else if (Arrays.asList(DATE_TAGS).contains(tag)) {
            item.setDateString(parser.nextText());
        } else if (Arrays.asList(ENCLOSURE_TAGS).contains(tag) && item.getImageUrl() == null) {
            item.setImageUrl(parser.getAttributeValue(null, "url"));
        }
    }
}

/*
 * Parses an XML deals document into a list of DealAd objects, acting as a ResponseProcessor whose
 * result is that list. processStream sets up a pull parser on the stream, moves to the root
 * element and calls parseDeals. parseDeals walks the root's direct children, hands each deal
 * element to parseDeal and skips any other element whole with skipElement. parseDeal copies the
 * known child elements into setters and returns null for deals missing an image, title or landing
 * URL, so those never reach the list. Any exception while parsing is wrapped in
 * ProcessingResponseException, and deals keeps its previous value.
 */
package com.evririo.lockscreen.ads;

import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Xml;

import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.ResponseProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DealsXmlParser extends ResponseProcessor {
    private static final String TAG = DealsXmlParser.class.getSimpleName();

    /**
     * Starts as the immutable empty list, so getDeals returns an empty list, not null, before any
     * successful parse.
     */
    private List<DealAd> deals = Collections.emptyList();
    /**
     * Shared by all instances; dates are read as day-month-year with a 24-hour time, in the
     * device's default time zone.
     */
    private static final SimpleDateFormat dateFormat;
    static {
        dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getDefault());
    }

    @Override
    public Object getResult() {
        return getDeals();
    }

    public List<DealAd> getDeals() {
        return deals;
    }

    @Override
    public void processStream(InputStream inputStream, String charset)
        throws ResponseProcessor.ProcessingResponseException {
        XmlPullParser parser = Xml.newPullParser();
        try {
            // With namespace processing off, getName returns the raw tag name, prefix included.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, charset);
            // Moves past the prolog and whitespace to the root's start tag; text before it makes
            // nextTag throw.
            parser.nextTag();
            deals = parseDeals(parser);
        } catch (Exception e) {
            throw new ResponseProcessor.ProcessingResponseException(e);
        }
    }

    private List<DealAd> parseDeals(XmlPullParser parser)
    throws XmlPullParserException, IOException, ParseException {
        List<DealAd> deals = new ArrayList<DealAd>(1);

        // The root must be <deals>; any other root throws XmlPullParserException, which
        // processStream wraps.
        parser.require(XmlPullParser.START_TAG, null, "deals");

        // Each child is consumed up to its own end tag by parseDeal or skipElement, so the first
        // END_TAG this loop meets is the root's. Text and whitespace events between children are
        // passed over.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("deal")) {
                DealAd deal = parseDeal(parser);
                if(deal != null)deals.add(deal);
            } else {
                skipElement(parser);
            }
        }

        return deals;
    }

    /**
     * Must be called on the deal start tag and returns with the parser on the deal end tag.
     * Unknown children are skipped, and a repeated field element overwrites the earlier value.
     */
    private DealAd parseDeal(XmlPullParser parser)
    throws XmlPullParserException, IOException, ParseException {
        parser.require(XmlPullParser.START_TAG, null, "deal");
        DealAd deal = new DealAd();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            // Each field element is expected to hold one text node: next() moves to the text, and
            // the second next() moves to its end tag. An empty element ends at the first next()
            // and leaves its field unset.
            if (name.equals("deal_id")) {
                if (parser.next() == XmlPullParser.END_TAG) continue;
                // Non-numeric text throws NumberFormatException, which ends the whole document's
                // parse, not just this deal.
                deal.setId(Integer.parseInt(parser.getText()));
                parser.next();
            } else if (name.equals("deal_name")) {
                if (parser.next() == XmlPullParser.END_TAG) continue;
                // Html.fromHtml decodes entities and strips markup, so "Fish &amp; Chips" is
                // stored as "Fish & Chips".
                deal.setName(Html.fromHtml(parser.getText()).toString());
                parser.next();
            } else if (name.equals("deal_title")) {
                if (parser.next() == XmlPullParser.END_TAG) continue;
                deal.setTitle(Html.fromHtml(parser.getText()).toString());
                parser.next();
            } else if (name.equals("end_date")) {
                if (parser.next() == XmlPullParser.END_TAG) continue;
                // Text that does not fit the date format throws ParseException and aborts the
                // whole parse.
                deal.setEndDate(parseDate(parser.getText()));
                parser.next();
            } else if (name.equals("image_url")) {
                if (parser.next() == XmlPullParser.END_TAG) continue;
                String urlstr = parser.getText();
                // Without an image URL the deal stays empty and is dropped at the end of this
                // method.
                if(!TextUtils.isEmpty(urlstr))
                    deal.setImageUrl(new URL(urlstr));
                parser.next();
            } else if (name.equals("landing_url")) {
                if (parser.next() == XmlPullParser.END_TAG) continue;
                deal.setLandingUrl(Uri.parse(parser.getText()));
                parser.next();
            } else if (name.equals("deal_promotion")) {
                if (parser.next() == XmlPullParser.END_TAG) continue;
                deal.setPromotion(Html.fromHtml(parser.getText()).toString());
                parser.next();
            } else if (name.equals("validity_period")) {
                if (parser.next() == XmlPullParser.END_TAG) continue;
                // Minutes become milliseconds, so "30" gives 1,800,000. The long factor keeps
                // large minute counts from overflowing int.
                deal.setValidityPeriod(Integer.parseInt(parser.getText()) * 60000L);
                parser.next();
            } else if (name.equals("banner_url")) {
                if (parser.next() == XmlPullParser.END_TAG) continue;
                // Text that is not a valid URL throws MalformedURLException and aborts the whole
                // parse.
                deal.setBannerUrl(new URL(parser.getText()));
                parser.next();
            } else if (name.equals("request_id")) {
                if (parser.next() == XmlPullParser.END_TAG) continue;
                deal.setRequestId(parser.getText());
                parser.next();
            } else if (name.equals("deal_price")) {
                if (parser.next() == XmlPullParser.END_TAG) continue;
                deal.setPrice(parser.getText());
                parser.next();
            } else if (name.equals("discount")) {
                if (parser.next() == XmlPullParser.END_TAG) continue;
                deal.setDiscount(parser.getText());
                parser.next();
            } else if (name.equals("is_external")) {
                if (parser.next() == XmlPullParser.END_TAG) continue;
                try {
                    // Boolean.valueOf gives true only for "true" in any case; every other text
                    // gives false.
                    deal.setExternal(Boolean.valueOf(parser.getText()));
                } catch (Exception e) {
                    Logger.e(TAG, "problem parsing is_external attribute: " + e.getMessage(), e);
                }
                parser.next();
            } else {
                skipElement(parser);
            }
        }
        // A deal missing any of the three required fields is reported as null so that parseDeals
        // leaves it out.
        return deal.isEmpty() ? null : deal;
    }

    private Date parseDate(String dateStr) throws ParseException {
        return dateFormat.parse(dateStr);
    }

    /**
     * Skips the current element with everything nested in it by counting depth. For <a><b/></a>:
     * start a is depth 1, start b 2, end b 1, end a 0. It stops on the element's own end tag,
     * which the caller's next() then steps past.
     */
    private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
     }
}

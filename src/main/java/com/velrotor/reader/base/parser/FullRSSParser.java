/*
 * Parses an RSS byte array once, in the constructor, with an XmlPullParser, and keeps both the
 * finished items and the raw bytes for the getters. The child elements of each item are gathered
 * into a string map keyed by element name. When the item closes, toFullRSS turns that map into a
 * FullRSS, and published reformats its pubDate on the way. Malformed XML reaches the caller as an
 * IOException.
 */
package com.velrotor.reader.base.parser;

import android.util.Xml;

import com.velrotor.reader.base.model.FullRSS;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the items of an RSS 2.0 feed: guid, link, title, description, category, pubDate and the image of an
 * {@code enclosure} or {@code media:content} (with its width and height).
 */
public class FullRSSParser {

    private final byte[] xml;
    /**
     * Filled only while the constructor parses, and getFullRSSItems hands out this same list.
     */
    private final List<FullRSS> items = new ArrayList<>();

    public FullRSSParser(byte[] xml) throws IOException {
        this.xml = xml;
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding from the XML declaration or the
            // leading bytes.
            parser.setInput(new ByteArrayInputStream(xml), null);
            // This stays null outside an item, so the channel's own title, link and similar
            // elements are ignored.
            Map<String, String> item = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // getName is null for text events, so every condition below tests the event type
                // before it reads name.
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG && name.equals("item")) {
                    item = new HashMap<>();
                } else if (event == XmlPullParser.START_TAG && item != null) {
                    // Image elements contribute attributes, not text, and a later image element in
                    // the same item overwrites the url, width and height of an earlier one.
                    if (name.equals("enclosure") || name.equals("content")) {
                        item.put("image", parser.getAttributeValue(null, "url"));
                        item.put("width", parser.getAttributeValue(null, "width"));
                        item.put("height", parser.getAttributeValue(null, "height"));
                    } else {
                        // nextText reads the text and moves to the end tag, so a repeated element
                        // such as a second category overwrites the first. An element with child
                        // elements makes it throw, which ends the whole parse.
                        item.put(name, parser.nextText().trim());
                    }
                } else if (event == XmlPullParser.END_TAG && name.equals("item") && item != null) {
                    items.add(toFullRSS(item));
                    // Resetting the map means stray elements between items are skipped until the
                    // next item opens.
                    item = null;
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException("The RSS feed is no valid XML", e);
        }
    }

    private static FullRSS toFullRSS(Map<String, String> item) {
        FullRSS.ImageSize size = new FullRSS.ImageSize(); // 0 x 0 when the feed gives no size
        // A size is set only when both attributes are present, and a non-numeric value throws
        // NumberFormatException out of the constructor.
        if (item.get("width") != null && item.get("height") != null) {
            size.width = Integer.parseInt(item.get("width"));
            size.height = Integer.parseInt(item.get("height"));
        }
        // Items without a guid use their link as their identifier.
        String guid = item.get("guid") != null ? item.get("guid") : item.get("link");
        return new FullRSS(guid, item.get("link"), item.get("title"), item.get("description"), item.get("category"),
                item.get("image"), size, published(item.get("pubDate")));
    }

    /** The RFC 822 date of the feed as yyyy-MM-dd HH:mm in the device's time zone. */
    private static String published(String pubDate) {
        if (pubDate == null) {
            return null;
        }
        try {
            // E.g. "Tue, 03 Jun 2008 11:05:30 +0000" becomes 2008-06-03 11:05 on a device in UTC
            // and 13:05 on one at UTC+2.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT)
                    .format(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(pubDate));
        } catch (ParseException e) {
            // An unreadable date gives null, the same as a missing one.
            return null;
        }
    }

    public List<FullRSS> getFullRSSItems() {
        return items;
    }

    public byte[] getXml() {
        return xml;
    }
}

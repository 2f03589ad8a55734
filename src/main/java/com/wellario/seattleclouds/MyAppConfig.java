/*
 * Reads app.xml into a map of named properties and a map of pages keyed by page id. parse walks
 * the start tags in document order: prop and page elements fill the two maps, and image and field
 * elements are added to the most recently started Page. Tags with any other name are skipped.
 */
package com.wellario.seattleclouds;

import android.util.Xml;

import com.wellario.feedback.FeedbackField;
import com.wellario.seattleclouds.mosaic.MosaicImage;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class MyAppConfig
{
    private final Map<String, String> props = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();

    public Map<String, String> getProps() {
        return props;
    }

    public Map<String, Page> getPages() {
        return pages;
    }

    /**
     * Null when app.xml has no admobpublisherid prop.
     */
    public String getAdMobPublisherId() {
        return props.get("admobpublisherid");
    }

    // image and field elements belong to the page before them
    public void parse( InputStream in ) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        Page page = null;
        for ( int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next() ) {
            if ( event != XmlPullParser.START_TAG ) continue;
            String tag = parser.getName();
            if ( tag.equals("prop") ) {
                // A later prop with the same name replaces the earlier value.
                props.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
            } else if ( tag.equals("page") ) {
                page = new Page(parser);
                // A page with a repeated page id replaces the earlier page, and one without a
                // pageid attribute is stored under the null key.
                pages.put(page.getPageid(), page);
            } else if ( tag.equals("image") ) {
                page.mosaicImages.add(new MosaicImage(parser.getAttributeValue(null, "src"), parser.getAttributeValue(null, "link")));
            } else if ( tag.equals("field") ) {
                page.fields.add(new FeedbackField(parser.getAttributeValue(null, "name")));
            }
        }
    }
}

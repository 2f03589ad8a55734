/*
 * Keeps every attribute of one page element by name, together with the mosaic images and feedback
 * fields that MyAppConfig.parse adds after it. The getters read attributes by name and return null
 * when one is absent, except the page type and the two ad types, which have defaults.
 */
package com.wellario.seattleclouds;

import com.wellario.feedback.FeedbackField;
import com.wellario.seattleclouds.mosaic.MosaicImage;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// A page element of app.xml
public class Page
{
    private final Map<String, String> attributes = new HashMap<>();
    public ArrayList<MosaicImage> mosaicImages = new ArrayList<>();
    public ArrayList<FeedbackField> fields = new ArrayList<>();

    /**
     * The parser must be positioned on the page start tag, since the attribute calls read the
     * current element.
     */
    Page( XmlPullParser parser ) {
        for ( int i = 0; i < parser.getAttributeCount(); i++ ) {
            attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
    }

    // A page without a type is a web page
    public String getPagetype() {
        String type = attributes.get("pagetype");
        return type == null ? "html" : type;
    }

    // 1 is AdMob; no ad where none is given
    private int adType( String name ) {
        String value = attributes.get(name);
        // Surrounding spaces are trimmed, so a value of " 1 " gives 1; a value that is not a
        // number throws NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    public int getTopAdType() { return adType("topadtype"); }
    public int getBottomAdType() { return adType("bottomadtype"); }
    public String getPageid() { return attributes.get("pageid"); }
    public String getHeaderimage() { return attributes.get("headerimage"); }
    public String getSendtoaddress() { return attributes.get("sendtoaddress"); }
    public String getSubmitbutton() { return attributes.get("submitbutton"); }
    public String getConfirmmessage() { return attributes.get("confirmmessage"); }
}

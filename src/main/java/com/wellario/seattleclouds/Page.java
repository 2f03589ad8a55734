package com.wellario.seattleclouds;

import com.wellario.feedback.FeedbackField;
import com.wellario.seattleclouds.mosaic.MosaicImage;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

// A page element of app.xml
public class Page
{
    private final String pageid;
    private final String pagetype;
    private final String headerimage;
    private final String sendtoaddress;
    private final String submitbutton;
    private final String confirmmessage;
    private final int topAdType;
    private final int bottomAdType;
    public List<MosaicImage> mosaicImages = new ArrayList<MosaicImage>();
    public List<FeedbackField> fields = new ArrayList<FeedbackField>();

    Page( XmlPullParser parser ) {
        pageid = parser.getAttributeValue(null, "pageid");
        String type = parser.getAttributeValue(null, "pagetype");
        pagetype = type == null ? "html" : type;
        headerimage = parser.getAttributeValue(null, "headerimage");
        sendtoaddress = parser.getAttributeValue(null, "sendtoaddress");
        submitbutton = parser.getAttributeValue(null, "submitbutton");
        confirmmessage = parser.getAttributeValue(null, "confirmmessage");
        topAdType = adType(parser.getAttributeValue(null, "topadtype"));
        bottomAdType = adType(parser.getAttributeValue(null, "bottomadtype"));
    }

    // No ad where none is given
    private static int adType( String value ) {
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    public String getPageid() { return pageid; }
    public String getPagetype() { return pagetype; }
    public String getHeaderimage() { return headerimage; }
    public String getSendtoaddress() { return sendtoaddress; }
    public String getSubmitbutton() { return submitbutton; }
    public String getConfirmmessage() { return confirmmessage; }
    public int getTopAdType() { return topAdType; }
    public int getBottomAdType() { return bottomAdType; }
}

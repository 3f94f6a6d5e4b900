// Stand-in for the vendor SDK class com.dorvofen.attribution.AttributionParser (binary SDK, not served):
// reads the library notices shipped in the app's assets as notices.xml:
// <notices><notice name="...">text</notice>...</notices>.
package com.dorvofen.attribution;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AttributionParser {

    public static final String NOTICES_ASSET = "notices.xml";

    public static class Notice {
        public String name;
        public String noticeText;
    }

    public static List<Notice> parse(InputStream in) throws Exception {
        List<Notice> notices = new ArrayList<Notice>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "notice".equals(parser.getName())) {
                Notice notice = new Notice();
                notice.name = parser.getAttributeValue(null, "name");
                notice.noticeText = parser.nextText().trim();
                notices.add(notice);
            }
        }
        return notices;
    }
}

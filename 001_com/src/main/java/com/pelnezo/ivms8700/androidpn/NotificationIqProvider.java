/*
 * Parses the body of a notification IQ stanza into a NotificationIq by reading pull-parser events
 * until the closing notification tag. Text of the id, apiKey, ext and message child elements is
 * copied into the matching fields; other elements are skipped, and fields whose elements are
 * absent stay unset.
 */
package com.pelnezo.ivms8700.androidpn;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class NotificationIqProvider implements IQProvider {

    public NotificationIqProvider() {
    }

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        
        NotificationIq notification = new NotificationIq();
        
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    if ("id".equals(parser.getName())) {
                        // Each start tag matches at most one of these names; nextText reads the
                        // element's text and leaves the parser on that element's end tag.
                        notification.setId(parser.nextText());
                    }
                    if ("apiKey".equals(parser.getName())) {
                        notification.setApiKey(parser.nextText());
                    }
                    if ("ext".equals(parser.getName())) {
                        notification.setExt(parser.nextText());
                    }
                    if ("message".equals(parser.getName())) {
                        notification.setMessage(parser.nextText());
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Only the closing tag of the outer notification element ends the loop; end
                    // tags of child elements are passed over.
                    if ("notification".equals(parser.getName())) {
                        done = true;
                    }
                }
            
        }
        
        return notification;
    }

}

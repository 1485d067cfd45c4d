/*
 * Carries a push notification as a custom smack IQ packet. getChildElementXML writes its four
 * string fields as a notification element in the androidpn:iq:notification namespace.
 */
package com.pelnezo.ivms8700.androidpn;

import org.jivesoftware.smack.packet.IQ;

/**
 * This class represents a notification IQ packet.
 */
public class NotificationIq extends IQ {

    private String id;

    private String apiKey;

    private String message;

    private String ext;

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<notification xmlns=\"androidpn:iq:notification\">");
        if (id != null) {
            buf.append("<id>").append(id).append("</id>");
        }
        if (apiKey != null) {
            buf.append("<apiKey>").append(apiKey).append("</apiKey>");
        }
        if (message != null) {
            buf.append("<message>").append(message).append("</message>");
        }
        if (ext != null) {
            buf.append("<ext>").append(ext).append("</ext>");
        }
        buf.append("</notification>");
        return buf.toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}

// Stand-in for the push SDK's message entity (a vendor push service, not rebuilt): reads title, text and ticker
// from the "body" object (or the top level) and the "extra" object into a map.
package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {
    public String title;
    public String text;
    public String ticker;
    public Map<String, String> extra = new HashMap<>();

    public UMessage(JSONObject json) throws Exception {
        JSONObject body = json.optJSONObject("body");
        if (body == null) {
            body = json;
        }
        title = body.optString("title", null);
        text = body.optString("text", null);
        ticker = body.optString("ticker", null);
        JSONObject ext = json.optJSONObject("extra");
        if (ext != null) {
            for (Iterator<String> it = ext.keys(); it.hasNext(); ) {
                String key = it.next();
                extra.put(key, ext.optString(key));
            }
        }
    }
}

// Stand-in for Umeng push's UMessage (not served): the fields of a pushed message JSON
// {"msg_id", "display_type", "body": {"title", "text", "custom"}, "extra": {...}}.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Only these six fields are read here, while Umeng's UMessage also carries others, such as ticker
 * and after_open.
 */
public class UMessage {
    public String msg_id;
    public String display_type;
    public String title;
    public String text;
    public String custom;
    public Map<String, String> extra;

    public UMessage(JSONObject json) throws JSONException {
        msg_id = json.optString("msg_id");
        display_type = json.optString("display_type");
        JSONObject body = json.getJSONObject("body");
        title = body.optString("title");
        text = body.optString("text");
        custom = body.optString("custom");
        JSONObject ex = json.optJSONObject("extra");
        if (ex != null) {
            extra = new HashMap<>();
            for (Iterator<String> it = ex.keys(); it.hasNext(); ) {
                String k = it.next();
                extra.put(k, ex.optString(k));
            }
        }
    }
}

/*
 * Builds an event object with getTrackJson and writes events to the log under the tag GrowingIO;
 * the field-based track drops the event name from the object because it is logged as the line's
 * first word.
 */
package com.norbelia.rx_base.utils;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Usage events of the modules. No analytics SDK is linked, so events are written to the log.
 */
public class GrowingIOUtils {
    private static final String TAG = "GrowingIO";

    public static JSONObject getTrackJson(String event, String page, String module, String type, String desc) {
        JSONObject json = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so null arguments leave their
            // field out.
            json.put("event", event);
            json.put("page", page);
            json.put("module", module);
            json.put("type", type);
            json.put("desc", desc);
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
        return json;
    }

    public static void track(Context context, String event, String page, String module, String type, String desc) {
        JSONObject json = getTrackJson(event, page, module, type, desc);
        json.remove("event");
        track(context, event, json);
    }

    public static void track(Context context, String event, JSONObject properties) {
        Log.i(TAG, event + " " + (properties == null ? "{}" : properties.toString()));
    }
}

/*
 * Fetches the recorded positions for one out-work ID through "GetEmployeeLocation". On success, it
 * reduces the reply to a plain list of points before notifying OkListenerSource. The background
 * step only builds the request and calls ServiceHelper. onPostExecute runs the usual null, empty
 * and success checks and then calls track. Any JSONException from track is caught there and sent
 * to FailedListenerSource.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Reads the track of an out-work and hands it on as the screen draws it: a JSON array of
 * {latitude, longitude}. The server answers with its records under "List" (or the array itself).
 */
public class GetEmployeeLocatioinAsync extends AsyncTask<Void, Void, SoapObject> {

    private Context mContext;
    private int mOutID;
    private String mError;
    public ListenerSource OkListenerSource;
    public ListenerSource FailedListenerSource;

    public GetEmployeeLocatioinAsync(Context context, int outID) {
        mContext = context;
        mOutID = outID;
        OkListenerSource = new ListenerSource();
        FailedListenerSource = new ListenerSource();
    }

    @Override
    protected SoapObject doInBackground(Void... params) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
        map.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
        map.put("OutID", mOutID);
        SoapObject result = null;
        try {
            result = ServiceHelper.Invoke("GetEmployeeLocation", map, mContext);
        } catch (Exception e) {
            mError = e.getMessage();
        }
        return result;
    }

    @Override
    protected void onPostExecute(SoapObject result) {
        if (result == null) {
            FailedListenerSource.notifyEvent(TextUtils.isEmpty(mError) ? "网络异常，请稍后重试" : mError);
            return;
        }
        String xml = result.getPropertyCount() > 0 ? result.getProperty(0).toString() : "";
        if (TextUtils.isEmpty(xml)) {
            FailedListenerSource.notifyEvent("服务器没有返回数据");
            return;
        }
        try {
            ResponseResult response = XmlHelper.deResponseResultSerialize(xml);
            if (!response.isSuccess()) {
                FailedListenerSource.notifyEvent(response.getErrorMessage());
                return;
            }
            // OK listeners receive track's JSON array of points rather than the raw response text.
            OkListenerSource.notifyEvent(track(response.toString()));
        } catch (Exception e) {
            FailedListenerSource.notifyEvent(e.toString());
        }
    }

    /** the points of the reply, in its order, as [{latitude, longitude}] */
    static String track(String reply) throws JSONException {
        // A null or blank reply ends with the empty array "[]" rather than an error.
        String text = reply == null ? "" : reply.trim();
        // Text starting with "[" is taken as the record list itself. Text starting with "{" is
        // read for its "List" member, and a missing or non-array "List" gives null. Any other text
        // also gives null, so the loop never runs. Malformed JSON throws here.
        JSONArray records = text.startsWith("[") ? new JSONArray(text)
                : text.startsWith("{") ? new JSONObject(text).optJSONArray("List") : null;
        JSONArray points = new JSONArray();
        for (int i = 0; records != null && i < records.length(); i++) {
            JSONObject r = records.optJSONObject(i);
            // Array elements that are not objects are skipped.
            if (r == null) continue;
            JSONObject point = new JSONObject();
            for (Iterator<String> k = r.keys(); k.hasNext(); ) {
                String key = k.next();
                // Keys are matched ignoring case and written out lower-cased. For example,
                // {"Latitude":"22.5","Longitude":113.9} becomes
                // {"latitude":22.5,"longitude":113.9}, because optDouble also parses numeric
                // strings. If one record holds the same key in two cases, the one met last wins.
                if (key.equalsIgnoreCase("latitude") || key.equalsIgnoreCase("longitude")) {
                    double value = r.optDouble(key);
                    // Values that cannot be read as numbers come back as NaN and are left out.
                    if (!Double.isNaN(value)) point.put(key.toLowerCase(Locale.US), value);
                }
            }
            // A record missing either coordinate is dropped whole, so every output point has both,
            // and input order is kept.
            if (point.has("latitude") && point.has("longitude")) points.put(point);
        }
        return points.toString();
    }
}

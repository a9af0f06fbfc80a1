/*
 * Sends the end of one out-work record, with coordinates and a log text, to the
 * UpdateOutWorkEndTime service and reports the outcome through two listener sources.
 * doInBackground runs on a worker thread, boxes the id and the two doubles into the request map,
 * and records any exception message. onPostExecute parses the first reply property as a
 * ResponseResult. On success it passes a string to OK rather than a Boolean, which differs from
 * the plain submit tasks.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;

import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * Ends an out-work at the position given, with its work log. Hands on the server's answer, the
 * message id of the out-work's workflow ("0" when the server starts none), which the screen reads
 * as a number.
 */
public class UpdateOutWorkEndTimeAsync extends AsyncTask<Void, Void, SoapObject> {

    private Context mContext;
    private int mOutWorkID;
    /**
     * Latitude and longitude are sent as given with no range check, so a caller default such as
     * 0.0 reaches the server unchanged.
     */
    private double mLatitude;
    private double mLongitude;
    /**
     * May be null or empty; it goes into the map as passed.
     */
    private String mWorkLog;
    private String mError;
    public ListenerSource OkListenerSource;
    public ListenerSource FailedListenerSource;

    public UpdateOutWorkEndTimeAsync(Context context, int outWorkID, double latitude, double longitude, String workLog) {
        mContext = context;
        mOutWorkID = outWorkID;
        mLatitude = latitude;
        mLongitude = longitude;
        mWorkLog = workLog;
        OkListenerSource = new ListenerSource();
        FailedListenerSource = new ListenerSource();
    }

    @Override
    protected SoapObject doInBackground(Void... params) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
        map.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
        map.put("OutWorkID", mOutWorkID);
        map.put("Latitude", mLatitude);
        map.put("Longitude", mLongitude);
        map.put("WorkLog", mWorkLog);
        SoapObject result = null;
        try {
            result = ServiceHelper.Invoke("UpdateOutWorkEndTime", map, mContext);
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
            // The string form of the parsed response is trimmed, and blank text becomes "0". For
            // example, "  " becomes "" and then "0", while " 57 " becomes "57".
            String msgId = response.toString().trim();
            OkListenerSource.notifyEvent(TextUtils.isEmpty(msgId) ? "0" : msgId);
        } catch (Exception e) {
            FailedListenerSource.notifyEvent(e.toString());
        }
    }
}

/*
 * Calls the GetVacationItems SOAP operation with IDs passed to execute rather than to the
 * constructor. The background step reads the first two Integer parameters, defaulting missing ones
 * to 0, and catches call failures into mError. onPostExecute only filters out a null or empty
 * reply. The parsed ResponseResult goes to listenerSource whether or not it reports success, so
 * that check falls to the listener.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;

import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * Reads the lines and attachments of a leave application (VacationItems XML). Run with the
 * application's ID and its AccessoryID; the listener gets the ResponseResult.
 */
public class GetVacationItemsAsync extends AsyncTask<Integer, Void, SoapObject> {

    private Context mContext;
    private String mError;
    /**
     * These are named differently from the OkListenerSource/FailedListenerSource pairs in the
     * sibling tasks, so callers must use these names here.
     */
    public ListenerSource listenerSource;
    public ListenerSource failListenerSource;

    public GetVacationItemsAsync(Context context) {
        mContext = context;
        listenerSource = new ListenerSource();
        failListenerSource = new ListenerSource();
    }

    @Override
    protected SoapObject doInBackground(Integer... params) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
        map.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
        // For execute(12) this sends ID=12 and AccessoryID=0. execute() with no arguments sends 0
        // for both.
        map.put("ID", params.length > 0 ? params[0] : 0);
        map.put("AccessoryID", params.length > 1 ? params[1] : 0);
        SoapObject result = null;
        try {
            result = ServiceHelper.Invoke("GetVacationItems", map, mContext);
        } catch (Exception e) {
            mError = e.getMessage();
        }
        return result;
    }

    @Override
    protected void onPostExecute(SoapObject result) {
        if (result == null) {
            failListenerSource.notifyEvent(TextUtils.isEmpty(mError) ? "网络异常，请稍后重试" : mError);
            return;
        }
        String xml = result.getPropertyCount() > 0 ? result.getProperty(0).toString() : "";
        if (TextUtils.isEmpty(xml)) {
            failListenerSource.notifyEvent("服务器没有返回数据");
            return;
        }
        try {
            listenerSource.notifyEvent(XmlHelper.deResponseResultSerialize(xml));
        } catch (Exception e) {
            failListenerSource.notifyEvent(e.toString());
        }
    }
}

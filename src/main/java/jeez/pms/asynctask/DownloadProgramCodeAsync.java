/*
 * Fetches the plan codes for the configured database and user through the GetProgramCode SOAP
 * call. A worker thread makes the request, and the UI-thread callback sends either a failure
 * String or the raw ResponseResult. The task takes no inputs beyond the Context, so every run
 * sends the same two parameters read from stored configuration. As with the other download tasks,
 * listeners should be added before execute(), because the outcome is delivered once when the task
 * completes.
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
 * Reads the plan codes (ProgramCodes XML); the listener gets the ResponseResult.
 */
public class DownloadProgramCodeAsync extends AsyncTask<Void, Void, SoapObject> {

    private Context mContext;
    /**
     * Holds the exception message from Invoke for onPostExecute; it stays null when the exception
     * message is null.
     */
    private String mError;
    public ListenerSource listenerSource;
    public ListenerSource failListenerSource;

    public DownloadProgramCodeAsync(Context context) {
        mContext = context;
        listenerSource = new ListenerSource();
        failListenerSource = new ListenerSource();
    }

    @Override
    protected SoapObject doInBackground(Void... params) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
        map.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
        SoapObject result = null;
        try {
            result = ServiceHelper.Invoke("GetProgramCode", map, mContext);
        } catch (Exception e) {
            mError = e.getMessage();
        }
        return result;
    }

    @Override
    protected void onPostExecute(SoapObject result) {
        // A null result means Invoke threw or returned nothing. The exception message is
        // preferred, and a fixed network-error text is used when it is null or empty.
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
            // The response goes to listeners even when the server marks it unsuccessful; only an
            // XML parse exception diverts it to the failure source.
            ResponseResult response = XmlHelper.deResponseResultSerialize(xml);
            listenerSource.notifyEvent(response);
        } catch (Exception e) {
            failListenerSource.notifyEvent(e.toString());
        }
    }
}

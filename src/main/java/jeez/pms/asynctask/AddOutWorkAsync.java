/*
 * Sends a caller-supplied value string to the service operation named by Config.ADDOUTWORK off the
 * UI thread and routes the reply to OkListenerSource or FailedListenerSource. The value is passed
 * through unchanged with the configured database number and user ID. An invocation failure is kept
 * in mError and reported first in onPostExecute. The reply's first property is parsed as a
 * ResponseResult, whose success flag picks the listener; parse errors and other failures in
 * onPostExecute go to the failure source as the exception's toString text.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;

import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class AddOutWorkAsync extends AsyncTask<Void, Void, SoapObject> {

    private Context mContext;
    public ListenerSource OkListenerSource;
    public ListenerSource FailedListenerSource;
    private Exception mError;
    /**
     * Already-built request payload, supplied at construction, so execute is called with no
     * arguments.
     */
    private String mValue;

    public AddOutWorkAsync(Context context, String value) {
        mContext = context;
        OkListenerSource = new ListenerSource();
        FailedListenerSource = new ListenerSource();
        mValue = value;
    }

    @Override
    protected SoapObject doInBackground(Void... params) {
        SoapObject result = null;
        HashMap<String, Object> apigmap = new HashMap<String, Object>();
        apigmap.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
        apigmap.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
        apigmap.put("Value", mValue);
        try {
            result = ServiceHelper.Invoke(Config.ADDOUTWORK, apigmap, mContext);
        } catch (Exception e) {
            mError = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(SoapObject result) {
        if (mError != null) {
            FailedListenerSource.notifyEvent(mError.getMessage());
        }
        // The outer try catches a failure while reading property 0 of the reply, which the inner
        // try does not cover.
        try {
            String xml = "";
            if (result != null) {
                xml = result.getProperty(0).toString();
            }
            // A null result leaves xml empty, so after an invocation error only the mError message
            // is reported.
            if (!TextUtils.isEmpty(xml)) {
                ResponseResult resultString = null;
                try {
                    resultString = XmlHelper.deResponseResultSerialize(xml);
                    if (resultString.isSuccess()) {
                        OkListenerSource.notifyEvent(resultString.toString());
                    } else {
                        FailedListenerSource.notifyEvent(resultString.getErrorMessage());
                    }
                } catch (Exception e) {
                    FailedListenerSource.notifyEvent(e.toString());
                }
            }
        } catch (Exception e) {
            FailedListenerSource.notifyEvent(e.toString());
        }
    }
}

/*
 * Posts a prebuilt plan-completion value string to the service's "AddPlanCompletion" operation off
 * the UI thread and reports the result to OkListenerSource or FailedListenerSource. doInBackground
 * logs the request map, invokes the service, and keeps only the exception message in errMsg. When
 * no result came back, onPostExecute sends errMsg to the failure source. Otherwise the first reply
 * property is parsed as a ResponseResult: success delivers its toString text, a failed result
 * delivers its error message, and any exception is reported as the exception's toString.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class AddPlanCompletionAsync extends AsyncTask<Void, Void, SoapObject> {

    private Context mContext;
    private String value;
    public ListenerSource OkListenerSource;
    public ListenerSource FailedListenerSource;
    /**
     * Message of the invocation exception; it stays null when the call returned null without
     * throwing, so the failure event can carry null.
     */
    private String errMsg;

    public AddPlanCompletionAsync(Context context, String value) {
        mContext = context;
        this.value = value;
        OkListenerSource = new ListenerSource();
        FailedListenerSource = new ListenerSource();
    }

    @Override
    protected SoapObject doInBackground(Void... params) {
        SoapObject result = null;
        HashMap<String, Object> apigmap = new HashMap<String, Object>();
        apigmap.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
        apigmap.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
        apigmap.put("Value", value);

        // Logs the full request map, including the value payload, at debug level.
        Log.d("devlog", apigmap.toString());
        try {
            result = ServiceHelper.Invoke("AddPlanCompletion", apigmap, mContext);
        } catch (Exception e) {
            errMsg = e.getMessage();
        }
        return result;
    }

    @Override
    protected void onPostExecute(SoapObject result) {
        try {
            String xml = "";
            if (result != null) {
                xml = result.getProperty(0).toString();
            } else {
                // Here xml stays empty, so the parsing block below is skipped and this is the only
                // event.
                FailedListenerSource.notifyEvent(errMsg);
            }

            if (!TextUtils.isEmpty(xml)) {
                Log.i("AddPlanCompletionAsync", xml);
                ResponseResult resultString;
                try {
                    resultString = XmlHelper.deResponseResultSerialize(xml);
                    if (resultString.isSuccess()) {
                        // If toString returns null, the success path reports the fixed message to
                        // the failure source instead.
                        if (resultString.toString() != null) {
                            OkListenerSource.notifyEvent(resultString.toString());
                        } else {
                            FailedListenerSource.notifyEvent("提交计划出错啦");
                        }
                    } else {
                        Log.e("AddPlanCompletionAsync", resultString.getErrorMessage());
                        FailedListenerSource.notifyEvent(resultString.getErrorMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FailedListenerSource.notifyEvent(e.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FailedListenerSource.notifyEvent(e.toString());
        }
    }
}

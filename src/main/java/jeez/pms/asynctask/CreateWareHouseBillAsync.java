/*
 * Sends a warehouse bill value string to the service operation named by Config.CREATEWAREHOUSEBILL
 * in the background and reports the outcome to OkListenerSource or FailedListenerSource. The
 * string is the first execute argument, sent with the configured database number and user ID. An
 * invocation exception is logged and leaves the result null. On the UI thread the first reply
 * property is parsed as a ResponseResult, and the object itself, not a string, is passed to
 * whichever listener its success flag selects.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class CreateWareHouseBillAsync extends AsyncTask<String, Void, SoapObject> {
    private Context _cxt;
    public ListenerSource OkListenerSource;
    public ListenerSource FailedListenerSource;

    public CreateWareHouseBillAsync(Context cxt) {
        _cxt = cxt;
        OkListenerSource = new ListenerSource();
        FailedListenerSource = new ListenerSource();
    }

    @Override
    protected SoapObject doInBackground(String... params) {
        SoapObject result = null;

        // Taken as is from the first execute argument, so the caller must pass a ready-made
        // payload string.
        String value = params[0];

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("DbName", CommonHelper.getConfigSingleStringKey(_cxt, "DbNumber"));
        param.put("UserID", CommonHelper.getConfigSingleIntKey(_cxt, "UserID"));
        param.put("Value", value);
        try {
            result = ServiceHelper.Invoke(Config.CREATEWAREHOUSEBILL, param, _cxt);
        } catch (Exception e) {
            Log.e(Config.CREATEWAREHOUSEBILL, e.toString());
        }
        return result;
    }

    @Override
    protected void onPostExecute(SoapObject result) {
        String xml = "";
        if (result != null) {
            xml = result.getProperty(0).toString();
            if (!TextUtils.isEmpty(xml)) {
                ResponseResult resultModel = null;
                try {
                    resultModel = XmlHelper.deResponseResultSerialize(xml);
                    if (resultModel.isSuccess()) {
                        if (OkListenerSource != null) {
                            OkListenerSource.notifyEvent(resultModel);
                        }
                    } else if (FailedListenerSource != null) {
                        FailedListenerSource.notifyEvent(resultModel);
                    }
                } catch (Exception e) {
                    if (FailedListenerSource != null) {
                        // When parsing threw, resultModel is still null, so the failure event
                        // carries null, as it does for a null SOAP result below.
                        FailedListenerSource.notifyEvent(resultModel);
                    }
                }
            }
        } else if (FailedListenerSource != null) {
            FailedListenerSource.notifyEvent(null);
        }
    }
}

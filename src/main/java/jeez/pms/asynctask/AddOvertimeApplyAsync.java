/*
 * Submits an OvertimeApply to the service's "AddJiaBan" operation in the background and hands the
 * outcome to a single listener source. The apply is serialized to XML by CommonHelper and sent
 * with the configured database number and user ID. An invocation exception is only logged, so the
 * caller learns of it as a null result. onPostExecute passes the parsed ResponseResult object
 * itself to the listener whether or not it reports success, leaving the caller to inspect
 * isSuccess.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import jeez.pms.bean.OvertimeApply;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class AddOvertimeApplyAsync extends
        AsyncTask<OvertimeApply, Void, SoapObject> {
    private Context _cxt;
    public ListenerSource listnerSource;

    public AddOvertimeApplyAsync(Context cxt) {
        _cxt = cxt;
        listnerSource = new ListenerSource();
    }

    @Override
    protected SoapObject doInBackground(OvertimeApply... params) {
        SoapObject result = null;
        String value = CommonHelper.createOvertimeApplyXml(params[0]);
        HashMap<String, Object> parmas = new HashMap<String, Object>();
        parmas.put("DbName",
                CommonHelper.getConfigSingleStringKey(_cxt, "DbNumber"));
        parmas.put("UserID",
                CommonHelper.getConfigSingleIntKey(_cxt, "UserID"));
        parmas.put("Value", value);
        try {
            result = ServiceHelper.Invoke("AddJiaBan", parmas, _cxt);
        } catch (Exception e) {
            Log.e("AddOvertimeApplyAsync", "AddJiaBan failed", e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(SoapObject result) {
        String xml = "";
        if (result != null) {
            xml = result.getProperty(0).toString();
            if (!TextUtils.isEmpty(xml)) {
                Log.i("xml", xml);
                ResponseResult resultString = null;
                try {
                    resultString = XmlHelper.deResponseResultSerialize(xml);
                    // Both branches notify with the same object; listeners tell success from
                    // failure by checking the ResponseResult.
                    if (!resultString.isSuccess()) {
                        if (listnerSource != null) {
                            listnerSource.notifyEvent(resultString);
                        }
                    } else {
                        if (listnerSource != null) {
                            listnerSource.notifyEvent(resultString);
                        }
                    }
                } catch (Exception e) {
                    if (listnerSource != null) {
                        // If parsing threw, resultString is still null here, so the listener
                        // receives null.
                        listnerSource.notifyEvent(resultString);
                    }
                }
            }
        } else if (listnerSource != null) {
            listnerSource.notifyEvent(null);
        }
    }
}

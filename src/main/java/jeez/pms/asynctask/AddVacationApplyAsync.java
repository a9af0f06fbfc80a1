/*
 * Submits a VacationApply to the service's "AddVacationApply" operation in the background and
 * routes the outcome to listnerSource or failListenerSource. The apply is converted to XML by
 * CommonHelper and sent with the configured database number and user ID. An invocation exception
 * is kept in mError, and its message is reported first on the UI thread. A non-null reply has its
 * first property logged and parsed as a ResponseResult, whose success flag selects which source is
 * notified.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.VacationApply;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class AddVacationApplyAsync extends
        AsyncTask<VacationApply, Void, SoapObject> {
    private Context _cxt;
    public ListenerSource listnerSource;
    public ListenerSource failListenerSource;
    /**
     * Set on the worker thread in doInBackground and read in onPostExecute after the task
     * finishes.
     */
    private Exception mError;

    public AddVacationApplyAsync(Context cxt) {
        _cxt = cxt;
        listnerSource = new ListenerSource();
        failListenerSource = new ListenerSource();
    }

    @Override
    protected SoapObject doInBackground(VacationApply... params) {
        SoapObject result = null;
        // Only params[0] is read, so execute needs at least one VacationApply.
        String value = CommonHelper.createVacationApplyXml(params[0]);
        HashMap<String, Object> parmas = new HashMap<String, Object>();
        parmas.put("DbName",
                CommonHelper.getConfigSingleStringKey(_cxt, "DbNumber"));
        parmas.put("UserID",
                CommonHelper.getConfigSingleIntKey(_cxt, "UserID"));
        parmas.put("Value", value);
        try {
            result = ServiceHelper.Invoke("AddVacationApply", parmas, _cxt);
        } catch (Exception e) {
            mError = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(SoapObject result) {
        if (mError != null) {
            failListenerSource.notifyEvent(mError.getMessage());
        }
        if (result != null) {
            // Logged before the empty check, so an empty reply is still written to the log but
            // yields no event.
            String xml = result.getProperty(0).toString();
            Log.i("xml", xml);
            if (!TextUtils.isEmpty(xml)) {
                ResponseResult resultString = null;
                try {
                    resultString = XmlHelper.deResponseResultSerialize(xml);
                    // Success delivers the ResponseResult's toString text; failure delivers its
                    // error message string.
                    if (resultString.isSuccess()) {
                        if (listnerSource != null) {
                            listnerSource.notifyEvent(resultString.toString());
                        }
                    } else if (failListenerSource != null) {
                        failListenerSource.notifyEvent(resultString.getErrorMessage());
                    }
                } catch (Exception e) {
                    if (failListenerSource != null) {
                        // the response may not have been parsed at all
                        failListenerSource.notifyEvent(resultString != null
                                ? resultString.getErrorMessage() : e.getMessage());
                    }
                }
            }
        }
    }
}

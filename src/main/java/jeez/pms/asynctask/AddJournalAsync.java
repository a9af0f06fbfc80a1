/*
 * Submits a Journal to the service's "AddLogs" operation on a background thread and reports the
 * outcome through two listener sources. doInBackground serializes the journal with CommonHelper,
 * adds the configured database number and user ID, and stores any invocation exception in mError.
 * onPostExecute then runs on the UI thread, sends the mError message to the failure source, and
 * parses the first property of the SOAP reply as a ResponseResult. The parsed success flag chooses
 * between the success and failure sources.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;

import jeez.pms.bean.Journal;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class AddJournalAsync extends AsyncTask<Journal, Void, SoapObject> {

    private Context _cxt;
    public ListenerSource listnerSource;
    public ListenerSource faiListenerSource;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order, so
     * the UI thread sees the value set on the worker.
     */
    private Exception mError;

    public AddJournalAsync(Context cxt) {
        _cxt = cxt;
        listnerSource = new ListenerSource();
        faiListenerSource = new ListenerSource();
    }

    @Override
    protected SoapObject doInBackground(Journal... params) {
        SoapObject result = null;

        // Only the first argument is used, so execute must be given at least one Journal.
        String value = CommonHelper.createJournalXml(params[0]);

        HashMap<String, Object> parmas = new HashMap<String, Object>();
        parmas.put("DbName",
                CommonHelper.getConfigSingleStringKey(_cxt, "DbNumber"));
        parmas.put("UserID",
                CommonHelper.getConfigSingleIntKey(_cxt, "UserID"));
        parmas.put("Value", value);
        try {
            result = ServiceHelper.Invoke("AddLogs", parmas, _cxt);
        } catch (Exception e) {
            mError = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(SoapObject result) {
        if (mError != null) {
            faiListenerSource.notifyEvent(mError.getMessage());
        }
        String xml = "";
        if (result != null) {
            // The service reply is expected in property 0 as an XML string; an empty string
            // produces no callback at all.
            xml = result.getProperty(0).toString();
            if (!TextUtils.isEmpty(xml)) {
                ResponseResult resultString = null;
                try {
                    resultString = XmlHelper.deResponseResultSerialize(xml);
                    if (resultString.isSuccess()) {
                        if (listnerSource != null) {
                            listnerSource.notifyEvent(resultString.toString());
                        }
                    } else if (faiListenerSource != null) {
                        faiListenerSource.notifyEvent(resultString.getErrorMessage());
                    }
                } catch (Exception e) {
                    if (faiListenerSource != null) {
                        faiListenerSource.notifyEvent(e.getMessage());
                    }
                }
            }
        }
    }

}

/*
 * Fetches the current user's sent-mail list with one call to Config.GETSENDEMAILBOX, run as an
 * Android AsyncTask. doInBackground makes the SOAP call off the UI thread and keeps any exception.
 * onPostExecute runs afterwards on the UI thread, reports that exception, and parses the reply.
 * parsexml unwraps the response XML into Email items and passes them, or null, to
 * OkListenerSource.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.Email;
import jeez.pms.bean.Emails;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class DownloadSentEmailAsync extends AsyncTask<Void, Void, SoapObject> {
    private Context mContext;
    public ListenerSource OkListenerSource;
    public ListenerSource FailedListenerSource;
    /**
     * Written in doInBackground and read in onPostExecute. AsyncTask runs these one after the
     * other, so the value set in the background is seen here.
     */
    private Exception mError;

    public DownloadSentEmailAsync(Context context) {
        mContext = context;
        OkListenerSource = new ListenerSource();
        FailedListenerSource = new ListenerSource();
    }

    @Override
    protected SoapObject doInBackground(Void... params) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("DbName", CommonHelper.getConfigSingleStringKey(
                mContext, "DbNumber"));
        hashMap.put("UserID", CommonHelper.getConfigSingleIntKey(
                mContext, "UserID"));
        // MessageID is sent as a fixed 0.
        hashMap.put("MessageID", 0);

        SoapObject soapObject = null;
        try {
            soapObject = ServiceHelper.Invoke(Config.GETSENDEMAILBOX,
                    hashMap, mContext);
        } catch (Exception ex) {
            // Kept for onPostExecute, which reports it.
            mError = ex;
        }
        return soapObject;
    }

    @Override
    protected void onPostExecute(SoapObject result) {
        // When an exception was kept, result is null, so only the failure event fires.
        if (mError != null) {
            FailedListenerSource.notifyEvent(mError.getMessage());
        }
        if (result != null) {
            String xml = result.getProperty(0).toString();
            parsexml(xml);
        }
    }

    /**
     * OkListenerSource gets the list when it is non-empty. It gets null when the list is empty or
     * missing, or when the inner XML is empty. Nothing fires for an empty reply, an unsuccessful
     * response, or a null Emails object.
     */
    private void parsexml(String str) {
        if (!TextUtils.isEmpty(str)) {
            ResponseResult response;
            try {
                response = XmlHelper.deResponseResultSerialize(str);
                if (response.isSuccess()) {
                    String xml = response.toString();
                    if (!TextUtils.isEmpty(xml)) {
                        Emails emails = XmlHelper.deEmailSerialize(xml);
                        if (emails != null) {
                            List<Email> items = emails.getList();
                            if (items != null && items.size() > 0) {
                                if (OkListenerSource != null) {
                                    OkListenerSource.notifyEvent(items);
                                }
                            } else {
                                if (OkListenerSource != null) {
                                    OkListenerSource.notifyEvent(null);
                                }
                            }
                        }
                    } else {
                        if (OkListenerSource != null) {
                            OkListenerSource.notifyEvent(null);
                        }
                    }
                }
            } catch (Exception ex) {
                // Reports ex.toString(), which includes the exception class name, unlike the
                // getMessage() used in onPostExecute.
                if (FailedListenerSource != null) {
                    FailedListenerSource.notifyEvent(ex.toString());
                }
            }
        }
    }
}

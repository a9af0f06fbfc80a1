/*
 * Asks the service operation named by Config.DELETEAFFIX, off the UI thread, to delete the
 * attachment with the given ID. The ID is sent as the Value parameter alongside the configured
 * database number and user ID. An invocation exception is stored in mError, and its message goes
 * to FailedListenerSource when the task ends. parseXml then turns the first reply property into a
 * ResponseResult and gives OkListenerSource its boolean success flag, so a failed deletion still
 * arrives on the success source as false.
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

public class DeleteAffixAsync extends AsyncTask<Void, Void, SoapObject> {

    private Context mContext;
    private int mID;
    private Exception mError;
    public ListenerSource OkListenerSource;
    public ListenerSource FailedListenerSource;

    public DeleteAffixAsync(Context context, int id) {
        mContext = context;
        OkListenerSource = new ListenerSource();
        FailedListenerSource = new ListenerSource();
        mID = id;
    }

    @Override
    protected SoapObject doInBackground(Void... params) {
        SoapObject result = null;
        HashMap<String, Object> apigmap = new HashMap<String, Object>();
        apigmap.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
        apigmap.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
        apigmap.put("Value", mID);
        try {
            result = ServiceHelper.Invoke(Config.DELETEAFFIX, apigmap, mContext);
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
        String xml = "";
        if (result != null) {
            xml = result.getProperty(0).toString();
        }
        parseXml(xml);
    }

    /**
     * An empty string, as produced when the call returned null, is ignored; a parse exception goes
     * to the failure source as its toString text.
     */
    private void parseXml(String xml) {
        if (!TextUtils.isEmpty(xml)) {
            ResponseResult resultModel = null;
            try {
                resultModel = XmlHelper.deResponseResultSerialize(xml);
                if (OkListenerSource != null) {
                    OkListenerSource.notifyEvent(resultModel.isSuccess());
                }
            } catch (Exception e) {
                if (FailedListenerSource != null) {
                    FailedListenerSource.notifyEvent(e.toString());
                }
            }
        }
    }
}

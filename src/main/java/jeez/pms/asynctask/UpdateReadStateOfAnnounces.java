/*
 * Fires the UpdateReadStateOfAnnounces service call for one announce id and only writes problems
 * to the log under the class-name tag. The class has no listener sources, so callers cannot learn
 * the outcome. doInBackground returns null when Invoke throws. onPostExecute returns early on
 * null, on no properties or on an empty first property, and logs the error message of a reply that
 * parses but is not successful.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * Marks a notice (通告) read for the user; nothing waits for the answer, a failure is only logged.
 */
public class UpdateReadStateOfAnnounces extends AsyncTask<Void, Void, SoapObject> {

    private static final String tag = "UpdateReadStateOfAnnounces";
    private Context mContext;
    private int mID;

    public UpdateReadStateOfAnnounces(Context context, int id) {
        mContext = context;
        mID = id;
    }

    @Override
    protected SoapObject doInBackground(Void... params) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
        map.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
        map.put("AnnounceID", mID);
        try {
            return ServiceHelper.Invoke("UpdateReadStateOfAnnounces", map, mContext);
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null", so Log.e always
            // receives a message.
            Log.e(tag, String.valueOf(e.getMessage()));
            return null;
        }
    }

    @Override
    protected void onPostExecute(SoapObject result) {
        // A missing or empty reply is dropped without logging, unlike the failed-parse and
        // unsuccessful cases below.
        if (result == null || result.getPropertyCount() == 0) {
            return;
        }
        String xml = result.getProperty(0).toString();
        if (TextUtils.isEmpty(xml)) {
            return;
        }
        try {
            ResponseResult response = XmlHelper.deResponseResultSerialize(xml);
            if (!response.isSuccess()) {
                Log.e(tag, String.valueOf(response.getErrorMessage()));
            }
        } catch (Exception e) {
            Log.e(tag, e.toString());
        }
    }
}

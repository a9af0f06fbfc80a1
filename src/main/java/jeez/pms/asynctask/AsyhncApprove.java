/*
 * Sends an approval action on a message to the service's "HandleUnDealAndSaveData" operation in
 * the background and reports the outcome through OkListenerSource and FailedListenerSource. The
 * constructor captures the message ID, opinion, bill data XML, user list, version and action type,
 * while the approve flag comes from the first execute argument. onPostExecute reports any stored
 * invocation error, then parses the first reply property as a ResponseResult. A failed result
 * sends its error message; a successful one sends the boolean success flag when actType is 2 and
 * the result's toString text otherwise.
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

public class AsyhncApprove extends AsyncTask<Boolean, Void, SoapObject> {

    private Context mContext;
    private int mMsgID;
    private String mOpinion;
    private String BillData;
    private String mUserList;
    private int mVersion;
    /**
     * Sent to the service as actType and also checked in onPostExecute, where 2 makes the success
     * event a Boolean rather than a String.
     */
    private int actType;
    public ListenerSource OkListenerSource;
    public ListenerSource FailedListenerSource;
    private Exception mError;
    private static final String tag = "AsyhncApprove";

    public AsyhncApprove(Context context, int id, String opinion,
            String commitDataXml, String userlist, int version, int actType) {
        mVersion = version;
        mContext = context;
        mMsgID = id;
        mOpinion = opinion;
        BillData = commitDataXml;
        mUserList = userlist;
        this.actType = actType;
        OkListenerSource = new ListenerSource();
        FailedListenerSource = new ListenerSource();
    }

    @Override
    protected SoapObject doInBackground(Boolean... params) {
        SoapObject result = null;
        HashMap<String, Object> apigmap = new HashMap<String, Object>();
        apigmap.put("DbName",
                CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
        apigmap.put("UserID",
                CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
        apigmap.put("MsgID", mMsgID);
        // The approve flag is the first execute argument, so execute must be called with at least
        // one Boolean.
        apigmap.put("bApprove", params[0]);
        apigmap.put("BillData", BillData);
        apigmap.put("AproveOpinion", mOpinion);
        apigmap.put("UserList", mUserList);
        apigmap.put("version", mVersion);
        apigmap.put("actType", actType);
        try {
            result = ServiceHelper.Invoke("HandleUnDealAndSaveData", apigmap,
                    mContext);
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
        if (!TextUtils.isEmpty(xml)) {
            Log.i(tag, xml.toString() + "68");
            ResponseResult resultString = null;
            try {
                resultString = XmlHelper.deResponseResultSerialize(xml);
                // A null parse result produces no event at all.
                if (resultString != null) {
                    if (!resultString.isSuccess()) {
                        FailedListenerSource.notifyEvent(resultString
                                        .getErrorMessage());
                    } else {
                        Log.i(tag, resultString.toString() + "75");
                        if (actType == 2) {
                            // With actType 2 the listener always receives Boolean true, because
                            // this branch is reached only when isSuccess is true.
                            OkListenerSource.notifyEvent(resultString.isSuccess());
                        } else {
                            OkListenerSource.notifyEvent(resultString.toString());
                        }
                    }
                }
            } catch (Exception e) {
                FailedListenerSource.notifyEvent(e.getMessage());
            }
        }
    }
}

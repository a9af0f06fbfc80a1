package jeez.pms.chat.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;

/**
 * Gags or ungags (禁言) a whole group ("SetAllMembersGag", run with the group id) or one member
 * ("SetMemberGag", run with the group id and the member's employee id). The handler gets what 105
 * on success, or what 104 with the server's error text ("" when there is none).
 */
public class SetForbidTalkAsyn extends AsyncTask<Integer, Void, String> {

    public static final int SUCCESS = 105;
    public static final int FAIL = 104;
    private Context mContext;
    private String mMethod;
    private Handler mHandler;
    private boolean mIsForbid;

    public SetForbidTalkAsyn(Context context, String method, Handler handler, boolean isForbid) {
        mContext = context;
        mMethod = method;
        mHandler = handler;
        mIsForbid = isForbid;
    }

    /** null on success, else the error text */
    @Override
    protected String doInBackground(Integer... params) {
        try {
            JSONObject json = new JSONObject();
            json.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
            json.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
            json.put("CurEmployeeID", CommonHelper.getConfigSingleIntKey(mContext, Config.EMPLOYEEID));
            json.put("GroupID", params.length > 0 ? params[0] : 0);
            json.put("GroupType", CommonUtils.Current_GroupType);
            if (params.length > 1) {
                json.put(Config.EMPLOYEEID, params[1]);
            }
            json.put("IsGag", mIsForbid);
            String reply = ChatBiz.CallWebService(mContext, mMethod, json.toString());
            if (reply == null) {
                return "";
            }
            JSONObject root = new JSONObject(reply);
            return root.optBoolean("IsSuccess") ? null : root.optString("ErrorMessage");
        } catch (Exception e) {
            return e.getMessage() == null ? "" : e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String error) {
        Message msg = mHandler.obtainMessage();
        msg.what = error == null ? SUCCESS : FAIL;
        msg.obj = error;
        mHandler.sendMessage(msg);
    }
}

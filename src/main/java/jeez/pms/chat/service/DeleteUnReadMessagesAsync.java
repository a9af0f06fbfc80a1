/*
 * Sends one DeleteUnReadMessages call off the main thread. The call carries the user's database,
 * user id and employee id from config, the group, the current group type and a time stamp.
 */
package jeez.pms.chat.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;

/**
 * Tells the server that the user has fetched the unread messages of a group up to the send time
 * given (ms); nothing waits for the answer.
 */
public class DeleteUnReadMessagesAsync extends AsyncTask<Long, Void, String> {

    private static final String tag = "DeleteUnReadMessages";
    private Context mContext;
    private int mGroupID;

    public DeleteUnReadMessagesAsync(Context context, int groupID) {
        mContext = context;
        mGroupID = groupID;
    }

    @Override
    protected String doInBackground(Long... params) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
        map.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
        map.put(Config.EMPLOYEEID, CommonHelper.getConfigSingleIntKey(mContext, Config.EMPLOYEEID));
        map.put("GroupID", mGroupID);
        map.put("GroupType", CommonUtils.Current_GroupType);
        // The send time is the first execute argument; executing with none sends 0.
        map.put("MaxTimeStamp", params.length > 0 ? params[0] : 0L);
        try {
            // The reply is not read and a failure is only logged, so callers learn nothing either
            // way.
            ChatBiz.Invoke("DeleteUnReadMessages", map, mContext);
        } catch (Exception e) {
            Log.e(tag, String.valueOf(e.getMessage()));
        }
        // There is no onPostExecute, so the null result goes nowhere.
        return null;
    }
}

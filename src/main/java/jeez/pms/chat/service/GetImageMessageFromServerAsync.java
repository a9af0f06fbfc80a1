/*
 * Calls GetImageMessageFromServer off the main thread with the database, user, message id and
 * message type. It then reports the result on the handler's thread from onPostExecute.
 */
package jeez.pms.chat.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import java.util.HashMap;

import jeez.pms.common.CommonHelper;

/**
 * Fetches the original picture of an image message. The handler gets what 0 with the picture
 * (base64) or what 1 with the error text.
 */
public class GetImageMessageFromServerAsync extends AsyncTask<String, Void, String> {

    public static final int SUCCESS = 0;
    public static final int FAIL = 1;
    private Context mContext;
    private int mMessageID;
    private int mMessageType;
    private Handler mHandler;
    /**
     * Set in doInBackground only when no picture comes back, and read in onPostExecute as the FAIL
     * text.
     */
    private String mError;

    public GetImageMessageFromServerAsync(Context context, int messageID, int messageType, Handler handler) {
        mContext = context;
        mMessageID = messageID;
        mMessageType = messageType;
        mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
        map.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
        map.put("MessageID", mMessageID);
        map.put("MessageType", mMessageType);
        try {
            // A missing result or property throws here and is caught below, so the exception text
            // becomes the error.
            String reply = ChatBiz.Invoke("GetImageMessageFromServer", map, mContext).getProperty(0).toString();
            JSONObject json = new JSONObject(reply);
            // optBoolean gives false when IsSuccess is absent, which counts as failure. A success
            // reply without MessageData makes getString throw, which also ends in FAIL.
            if (json.optBoolean("IsSuccess")) {
                return json.getString("MessageData");
            }
            mError = json.optString("ErrorMessage");
        } catch (Exception e) {
            mError = e.toString();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String image) {
        Message msg = mHandler.obtainMessage();
        // A reply {IsSuccess:false, ErrorMessage:"x"} sends what 1 with "x".
        msg.what = image != null ? SUCCESS : FAIL;
        msg.obj = image != null ? image : mError;
        mHandler.sendMessage(msg);
    }
}

package jeez.pms.chat.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;

import jeez.pms.chat.entity.ChatMsgEntity;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;

/**
 * Fetches the thumbnail of an image message and saves it; the message then carries the file in
 * its thumbnail path. The handler gets what 7 with the message, or what 8 with it when the
 * thumbnail could not be had.
 */
public class GetThumbnailTextMessageAsync extends AsyncTask<ChatMsgEntity, Void, ChatMsgEntity> {

    public static final int SUCCESS = 7;
    public static final int FAIL = 8;
    private Context mContext;
    private Handler mHandler;
    private ChatMsgEntity mEntity;

    public GetThumbnailTextMessageAsync(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    @Override
    protected ChatMsgEntity doInBackground(ChatMsgEntity... params) {
        mEntity = params[0];
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
        map.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
        map.put("MessageID", mEntity.getMessageID());
        map.put("MessageType", mEntity.getMessagetype());
        try {
            String reply = ChatBiz.Invoke("GetThumbnailTextMessage", map, mContext).getProperty(0).toString();
            JSONObject json = new JSONObject(reply);
            if (json.optBoolean("IsSuccess")) {
                String path = CommonUtils.saveImageThumbNailFile(json.getString("MessageData"));
                if (!TextUtils.isEmpty(path)) {
                    mEntity.setImageThumbnailFilePath(path);
                    return mEntity;
                }
            }
        } catch (Exception e) {
            // reported below as FAIL
        }
        return null;
    }

    @Override
    protected void onPostExecute(ChatMsgEntity entity) {
        Message msg = mHandler.obtainMessage();
        msg.what = entity != null ? SUCCESS : FAIL;
        msg.obj = mEntity;
        mHandler.sendMessage(msg);
    }
}

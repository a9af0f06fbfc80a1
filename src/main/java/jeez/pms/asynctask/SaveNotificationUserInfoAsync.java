/*
 * Registers the device's push channel and notification user with the service through the
 * Config.SAVENOTIFICATIONUSERINFO operation, then reports the parsed result. doInBackground sends
 * the configured database and user IDs along with the channel ID, the notification user ID, a
 * device type of 3 and the push channel ID. onPostExecute hands the first response property to
 * parseXml. Success is reported as true on OkListenerSource, a null response or an unsuccessful
 * result as false on FailedListenerSource, and a parse error as its text.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * 保存推送用户信息异步
 *
 */
public class SaveNotificationUserInfoAsync extends AsyncTask<Void, Void, SoapObject> {
    private Context mContext;
    private String mChannelID;
    private String mNotiUserID;
    public ListenerSource OkListenerSource;
    public ListenerSource FailedListenerSource;
    private int pushID;

    public SaveNotificationUserInfoAsync(Context context, String channelID, String notiUserID, int pushID) {
        mContext = context;
        mChannelID = channelID;
        mNotiUserID = notiUserID;
        OkListenerSource = new ListenerSource();
        FailedListenerSource = new ListenerSource();

        this.pushID = pushID;
    }

    @Override
    protected SoapObject doInBackground(Void... params) {
        SoapObject so = null;

        HashMap<String, Object> ps = new HashMap<>();
        ps.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
        ps.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
        ps.put(Config.CHANNELID, mChannelID);
        ps.put(Config.NOTIUSERID, mNotiUserID);
        // This is the same device type constant that StopNotificationUserInfoAsync sends.
        ps.put(Config.DEVICETYPE, 3);
        ps.put(Config.PUSHCHANNELID, pushID);

        // An exception from Invoke is swallowed and leaves so null, which onPostExecute reports as
        // false, so a transport error looks the same to callers as a server rejection.
        try {
            //获取SoapObject对象
            so = ServiceHelper.Invoke(Config.SAVENOTIFICATIONUSERINFO, ps, mContext);

        } catch (Exception e) {
        }
        return so;
    }

    @Override
    protected void onPostExecute(SoapObject result) {
        //获取了SoapObject后,调用parseXml进行解析
        if (result != null) {
            try {
                // parseXml catches its own errors, so this catch only covers reading property 0,
                // and it notifies no listener.
                parseXml(result.getProperty(0).toString());
            } catch (Exception e) {
            }
        } else {
            if (FailedListenerSource != null)
                FailedListenerSource.notifyEvent(false);
        }
    }


    private void parseXml(String xmlString) {

        // An empty response string notifies neither listener.
        if (!TextUtils.isEmpty(xmlString)) {

            try {

                //解析
                Log.i("DevAlpha", xmlString);

                ResponseResult resp = XmlHelper.deResponseResultSerialize(xmlString);

                // If deserialization returns null, this call throws, and the catch below reports
                // the exception text.
                if (resp.isSuccess()) {
                    if (OkListenerSource != null) {
                        OkListenerSource.notifyEvent(true);
                    }
                } else {
                    if (FailedListenerSource != null)
                        FailedListenerSource.notifyEvent(false);
                }

            } catch (Exception e) {
                if (FailedListenerSource != null)
                    FailedListenerSource.notifyEvent(e.toString());
            }
        }
    }
}

/*
 * Unregisters a push channel and notification user through the StopNotificationUserInfo SOAP
 * operation. It sends the same parameter set as SaveNotificationUserInfoAsync: the configured
 * database and user IDs, channel ID, notification user ID, device type 3 and push channel ID. An
 * exception in doInBackground is only printed and leaves the result null, which onPostExecute
 * reports as false on FailedListenerSource. A response goes to parseXml, which reports true on
 * success, false on an unsuccessful result, and the exception text when parsing fails.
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
 * 停止推送用户信息异步
 *
 */
public class StopNotificationUserInfoAsync extends
		AsyncTask<Void, Void, SoapObject> {

	private Context mContext;
	private String mChannelID;
	private String mNotiUserID;
	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;
	private int pushID;

	public StopNotificationUserInfoAsync(Context context, String channelID,
			String notiUserID, int pushID) {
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

		HashMap<String, Object> ps = new HashMap<String, Object>();
		ps.put("DbName",
				CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
		ps.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));

		ps.put(Config.CHANNELID, mChannelID);
		ps.put(Config.NOTIUSERID, mNotiUserID);
		ps.put(Config.DEVICETYPE, 3);

		ps.put(Config.PUSHCHANNELID, pushID);
		try {
			// These logs sit inside the try, so any exception they raise is caught like an Invoke
			// failure and yields a null result.
			Log.i("channelid",mChannelID);
			Log.i("notiuserid",mNotiUserID);
			// 获取SoapObject对象
			so = ServiceHelper.Invoke("StopNotificationUserInfo", ps,
					mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return so;
	}

	@Override
	protected void onPostExecute(SoapObject result) {
		// 获取了SoapObject后,调用parseXml进行解析
		if (result != null) {
			// An exception from reading property 0 is reported through FailedListenerSource.
			try {
				// Unlike SaveNotificationUserInfoAsync, an exception from reading property 0 here
				// reaches FailedListenerSource as text.
				parseXml(result.getProperty(0).toString());
			} catch (Exception e) {
				if (FailedListenerSource != null)
					FailedListenerSource.notifyEvent(e.toString());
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

				// 解析
				Log.i("wj", xmlString);

				ResponseResult resp = XmlHelper
						.deResponseResultSerialize(xmlString);

				// If deserialization returns null, this call throws, and the catch reports the
				// exception text instead of false.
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

/*
 * Sends an ID to the Config.STOPCALENDAR SOAP operation and reports the response. The constructor
 * parameter is named notiUserID, but its value is stored in mID and sent under the key Value. An
 * Invoke exception reaches FailedListenerSource through mError. A response is handed to parseXml,
 * which fires OkListenerSource with the parsed success flag whether that flag is true or false.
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

public class StopCalendarAsync extends AsyncTask<Void, Void, SoapObject> {

	private Context mContext;
	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;
	private Exception mError;

	private int mID;

	public StopCalendarAsync(Context context, int notiUserID) {
		mContext = context;
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();

		this.mID = notiUserID;
	}

	@Override
	protected SoapObject doInBackground(Void... params) {
		SoapObject so = null;

		HashMap<String, Object> ps = new HashMap<String, Object>();
		ps.put("DbName",
				CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
		ps.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
		ps.put("Value", mID);

		try {
			// 获取SoapObject对象
			so = ServiceHelper.Invoke(Config.STOPCALENDAR, ps, mContext);

		} catch (Exception e) {
			// result stays null, so onPostExecute reports only this error and skips parseXml.
			mError = e;
		}
		return so;
	}

	@Override
	protected void onPostExecute(SoapObject result) {
		if (mError != null) {
			FailedListenerSource.notifyEvent(mError.getMessage());
		}
		// 获取了SoapObject后,调用parseXml进行解析
		if (result != null) {
			parseXml(result.getProperty(0).toString());
		}
	}

	private void parseXml(String xmlString) {

		if (!TextUtils.isEmpty(xmlString)) {

			try {

				// 解析
				ResponseResult resp = XmlHelper
						.deResponseResultSerialize(xmlString);

				// Both outcomes go to OkListenerSource, so callers must check the Boolean payload;
				// FailedListenerSource here receives only exception text.
				if (OkListenerSource != null)
					OkListenerSource.notifyEvent(resp.isSuccess());
			} catch (Exception e) {
				if (FailedListenerSource != null)
					FailedListenerSource.notifyEvent(e.toString());
			}
		}
	}
}

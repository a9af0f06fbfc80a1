/*
 * Starts a new communication by sending a CommunicateUpBean as JSON to the StartCommunication SOAP
 * operation and reporting the parsed outcome. The bean is serialized with Gson once, in the
 * constructor, so changes made to the bean after construction are not sent. doInBackground keeps
 * any Invoke exception in mError, and onPostExecute reports that first. It then parses the first
 * response property into a ResponseResult and fires OkListenerSource with a fixed success message,
 * or FailedListenerSource with the server's error message or the exception text.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import jeez.pms.bean.CommunicateUpBean;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class SendCommunicateAsycTask extends AsyncTask<Void, Void, SoapObject> {

	private Context mContext;
	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;
	private Exception mError;
	private CommunicateUpBean mBean;
	private String mJson;

	public SendCommunicateAsycTask(Context context, CommunicateUpBean bean) {
		mContext = context;
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
		mBean = bean;
		// The JSON is built on the creating thread, so doInBackground only reads the finished
		// string.
		mJson = new Gson().toJson(mBean);
	}

	@Override
	protected SoapObject doInBackground(Void... params) {

		SoapObject result = null;

		HashMap<String, Object> ps = new HashMap<String, Object>();
		ps.put("DbName",
				CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
		ps.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));

		ps.put("Value", mJson);

		try {
			result = ServiceHelper.Invoke("StartCommunication", ps, mContext);
		} catch (Exception e) {
			// Kept for onPostExecute, which reports it.
			mError = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(SoapObject result) {
		// A failed Invoke leaves result null, so only this notification fires in that case.
		if (mError != null) {
			FailedListenerSource.notifyEvent(mError.getMessage());
		}
		if (result != null) {
			String xml = result.getProperty(0).toString();
			// An empty first property notifies neither listener.
			if (!TextUtils.isEmpty(xml)) {
				Log.i("xml", xml);
				// 解析xml
				try {
					ResponseResult rr = XmlHelper
							.deResponseResultSerialize(xml);

					if (rr.isSuccess()) {
						if (OkListenerSource != null)
							OkListenerSource.notifyEvent("发送成功");
					} else {
						if (FailedListenerSource != null)
							FailedListenerSource.notifyEvent(rr
									.getErrorMessage());
					}
				} catch (Exception e) {
					if (FailedListenerSource != null)
						FailedListenerSource.notifyEvent(e.toString());
				}
			}
		}

	}

}

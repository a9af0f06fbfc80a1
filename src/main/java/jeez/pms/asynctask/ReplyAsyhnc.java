/*
 * Posts a reply to the communication message identified by MsgID to the ReplyCommunication SOAP
 * operation and reports the parsed result. The message ID and reply text are fixed at
 * construction, and the Boolean execute arguments are never read. An exception from Invoke goes
 * straight to FailedListenerSource from doInBackground and leaves the result null, so
 * onPostExecute then does nothing. Otherwise the first property of the response is parsed into a
 * ResponseResult, whose success flag picks the listener.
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

public class ReplyAsyhnc extends AsyncTask<Boolean, Void, SoapObject> {
	private Context mContext;
	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;
	private int mMsgID;
	private String Content;
	private static final String tag = "AsyhncApprove";

	public ReplyAsyhnc(Context context, int MsgID, String content) {
		mContext = context;
		mMsgID = MsgID;
		Content = content;
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
	}

	protected SoapObject doInBackground(Boolean... params) {
		SoapObject so = null;
		HashMap<String, Object> ps = new HashMap<String, Object>();
		ps.put("DbName",
				CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
		ps.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
		ps.put("MsgID", mMsgID);
		ps.put("content", Content);
		try {
			so = ServiceHelper.Invoke("ReplyCommunication", ps, mContext);
		} catch (Exception e) {
			// This notifyEvent runs on the background thread, while every other notification in
			// this class runs in onPostExecute on the UI thread.
			FailedListenerSource.notifyEvent(e.getMessage());
		}
		return so;
	}

	protected void onPostExecute(SoapObject result) {
		if (result != null) {
			String xml = result.getProperty(0).toString();
			if (!TextUtils.isEmpty(xml)) {
				Log.i(tag, xml.toString() + "68");

				ResponseResult rp;
				try {

					rp = XmlHelper.deResponseResultSerialize(xml);
					// A null parse result notifies neither listener, so the caller gets no
					// callback.
					if (rp != null) {

						if (rp.isSuccess() == false) {
							FailedListenerSource
									.notifyEvent(rp.getErrorMessage());
						} else {
							Log.i(tag, rp.toString() + "75");
							// The payload is always the Boolean true, because this branch runs
							// only when isSuccess() is true.
							OkListenerSource.notifyEvent(rp.isSuccess());
						}
					}
				} catch (Exception e) {
					FailedListenerSource.notifyEvent(e.getMessage());
				}
			}
		}
	}
}

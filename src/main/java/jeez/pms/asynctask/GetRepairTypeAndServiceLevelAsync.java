/*
 * Fetches repair types and service levels from the GetRepairTypeAndServiceLevel service method and
 * parses the same reply into one of two bean types, chosen by tag. doInBackground sends the stored
 * database number and user id and keeps any exception message in errorMessage. onPostExecute
 * parses the first property of the reply. It sends OkListenerSource a RepairAndLevelType for tag 1
 * or a RepairTypeAndLevelType for tag 2.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import jeez.pms.bean.RepairAndLevelType;
import jeez.pms.bean.RepairTypeAndLevelType;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * 获取报修类型和服务等级
 * 
 * 
 */
public class GetRepairTypeAndServiceLevelAsync extends
		AsyncTask<Void, Void, SoapObject> {

	private Context mContext;
	private String errorMessage;
	/**
	 * 1 or 2 picks the parser; any other value parses nothing and sends no event for a non-empty
	 * reply.
	 */
	private int tag;
	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;

	public GetRepairTypeAndServiceLevelAsync(Context context, int tag) {
		mContext = context;
		this.tag = tag;
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
	}

	@Override
	protected SoapObject doInBackground(Void... params) {

		HashMap<String, Object> request = new HashMap<String, Object>();

		request.put("DbName",
				CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));

		request.put("UserID",
				CommonHelper.getConfigSingleIntKey(mContext, "UserID"));

		SoapObject response = null;
		try {
			response = ServiceHelper.Invoke("GetRepairTypeAndServiceLevel",
					request, mContext);

		} catch (Exception e) {

			// Kept for onPostExecute, which sends it when the reply is null.
			errorMessage = e.getMessage();
			e.printStackTrace();
			// String.valueOf turns a null message into the text "null", so Log.e always gets a
			// string.
			Log.e("devlog", String.valueOf(errorMessage));
		}

		return response;
	}

	@Override
	protected void onPostExecute(SoapObject result1) {

		try {

			String result = "";

			if (result1 != null) {
				result = result1.getProperty(0).toString();
				// An empty reply sends no event to either listener.
				if (!TextUtils.isEmpty(result)) {

					Log.i("GetRepairTypeAndServiceLevelAsync", result);

					try {
						// tag 决定返回结果的解析类型
						if (tag == 1) {
							RepairAndLevelType types = XmlHelper
									.deRepairAndLevelTypeSerialize(result);
							// A null parse result sends no event.
							if (types != null) {
								OkListenerSource.notifyEvent(types);
							}
						} else if (tag == 2) {
							RepairTypeAndLevelType types = XmlHelper
									.deRepairTypeAndLevelTypeSerialize(result);
							if (types != null) {

								OkListenerSource.notifyEvent(types);
							}
						}

					} catch (Exception e) {
						FailedListenerSource.notifyEvent(e.toString());
					}
				}
			} else {
				if (FailedListenerSource != null) {
					// errorMessage is null when the call returned null without throwing.
					FailedListenerSource.notifyEvent(errorMessage);
				}
			}
		} catch (Exception ex) {
			FailedListenerSource.notifyEvent(ex.toString());
		}
	}
}

/*
 * Fetches either the check items or the device areas from the web service, chosen by typeId, and
 * reports the outcome through two listener sources. doInBackground builds the request from the
 * stored database number and user id, calls the service and keeps any exception message in errMsg.
 * onPostExecute runs on the UI thread. It unwraps the first property of the SOAP reply, parses it
 * first as a ResponseResult and then as ReCheckItems, and sends the items to OkListenerSource or a
 * message to FailedListenerSource.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import jeez.pms.bean.ReCheckItems;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * 获取复验巡检项目异步类
 * 
 * 
 */
public class GetCJReCheckItemsAsync extends AsyncTask<Void, Void, SoapObject> {

	private Context mContext;
	private String errMsg;
	/**
	 * 1 selects GetCJCheckItems and 2 selects GetCJDeviceAreas; any other value makes no call, so
	 * the response stays null and the failure event carries errMsg, which is null then.
	 */
	private int typeId;
	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;

	public GetCJReCheckItemsAsync(Context context, int typeId) {
		mContext = context;
		this.typeId = typeId;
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
			if (typeId == 1) {
				response = ServiceHelper.Invoke("GetCJCheckItems", request,
						mContext);
			} else if (typeId == 2) {
				response = ServiceHelper.Invoke("GetCJDeviceAreas", request, mContext);
			}

		} catch (Exception ex) {
			// Only the message is kept; the null response that follows sends it to the failed
			// listener in onPostExecute.
			errMsg = ex.getMessage();
		}

		return response;
	}

	@Override
	protected void onPostExecute(SoapObject result1) {

		try {
			String result = "";
			if (result1 != null) {
				// The service reply carries its XML as the first property, and its string form is
				// what both parsers read.
				result = result1.getProperty(0).toString();
			} else {
				// The result then stays empty and parsing is skipped, so a null reply raises
				// exactly one failure event.
				FailedListenerSource.notifyEvent(errMsg);
			}

			if (!TextUtils.isEmpty(result)) {

				Log.i("GetCJReCheckItemsAsync", result);
				ResponseResult res = null;
				try {
					res = XmlHelper.deResponseResultSerialize(result);
					if (res.isSuccess()) {
						// The payload inside the envelope is taken from res.toString() and fed to
						// the second parser.
						if (res.toString() != null) {
							ReCheckItems reCheckItems = null;
							try {
								reCheckItems = XmlHelper
										.deReCheckItemsSerialize(res.toString());
							} catch (Exception e) {
								e.printStackTrace();
								FailedListenerSource.notifyEvent(e.toString());
							}

							// A failed inner parse leaves reCheckItems null, so only the failure
							// event is sent and no success follows.
							if (reCheckItems != null) {
								OkListenerSource.notifyEvent(reCheckItems);
							}
						} else {
							FailedListenerSource.notifyEvent("获取复验项目出错啦");
						}
					} else {
						Log.e("GetCJReCheckItemsAsync", res.getErrorMessage());
						FailedListenerSource.notifyEvent(res.getErrorMessage());
					}

				} catch (Exception e) {
					e.printStackTrace();
					FailedListenerSource.notifyEvent(e.toString());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			FailedListenerSource.notifyEvent(ex.toString());
		}
	}

}

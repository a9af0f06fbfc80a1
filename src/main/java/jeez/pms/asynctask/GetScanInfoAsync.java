/*
 * Sends a scanned code to the Scan service method and returns the decoded information as a string.
 * doInBackground adds the code and the OnlyBaseInfo flag to the stored database number and user
 * id, and keeps any thrown exception in mError. onPostExecute reports that error, then parses the
 * reply XML as a ResponseResult. It passes the result's string form to OkListenerSource, or its
 * error message to FailedListenerSource.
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

/**
 * 获取扫码信息异步类
 * 
 * 
 */
public class GetScanInfoAsync extends AsyncTask<Void, Void, SoapObject> {

	private Context mContext;
	private String code;
	/**
	 * Sent as-is as the OnlyBaseInfo request field.
	 */
	private int OnlyBaseInfo;
	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;
	private Exception mError;

	public GetScanInfoAsync(Context context, String code, int OnlyBaseInfo) {
		mContext = context;
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
		this.code = code;
		this.OnlyBaseInfo = OnlyBaseInfo;
	}

	@Override
	protected SoapObject doInBackground(Void... params) {

		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("DbName",
				CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
		request.put("UserID",
				CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
		request.put("Code", code);
		request.put("OnlyBaseInfo", OnlyBaseInfo);

		SoapObject response = null;
		try {
			response = ServiceHelper.Invoke("Scan", request, mContext);
		} catch (Exception ex) {
			// Kept for onPostExecute, which reports it.
			mError = ex;
		}

		return response;
	}

	@Override
	protected void onPostExecute(SoapObject result1) {
		// A kept exception leaves the reply null, so in that case this is the only event.
		if (mError != null) {
			FailedListenerSource.notifyEvent(mError.getMessage());
		}

		try {
			String result = "";
			if (result1 != null) {
				// The reply XML is the first property of the SOAP object.
				result = result1.getProperty(0).toString();
			}

			if (!TextUtils.isEmpty(result)) {

				Log.i("GetScanInfoAsync", result);
				try {
					ResponseResult ScanInfo = XmlHelper
							.deResponseResultSerialize(result);
					if (ScanInfo.isSuccess()) {
						// The listener gets the payload as the result's toString form, left for
						// the caller to parse.
						OkListenerSource.notifyEvent(ScanInfo.toString());
					} else {
						FailedListenerSource.notifyEvent(ScanInfo
								.getErrorMessage());
					}
				} catch (Exception e) {
					FailedListenerSource.notifyEvent(e.toString());
				}

			}
		} catch (Exception ex) {
			FailedListenerSource.notifyEvent(ex.toString());
		}
	}

}

/*
 * Queries the status of a scan-code payment by toll bill number through the QueryWftScanPayByToll
 * service method. doInBackground sends the stored database number, the user id and one bill
 * number, and keeps any thrown exception in mError. onPostExecute reports that error, then parses
 * the reply XML as a ResponseResult. It passes the result's string form to OkListenerSource, or
 * its error message to FailedListenerSource.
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
 * 查询扫码支付状态异步类
 * 
 * 
 */
public class GetFeePutCodePayStatuAsync extends AsyncTask<Void, Void, SoapObject> {

	private Context mContext;
	/**
	 * Holds one bill number or a comma-separated list; only the first number is queried.
	 */
	private String BillNO;
	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;
	private Exception mError;

	public GetFeePutCodePayStatuAsync(Context context, String billNO) {
		mContext = context;
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
		BillNO = billNO;
	}

	@Override
	protected SoapObject doInBackground(Void... params) {

		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("DbName",
				CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
		request.put("UserID",
				CommonHelper.getConfigSingleIntKey(mContext, "UserID"));

		// 多个单号时只取第一个
		if (BillNO.contains(",")) {
			// For example, "B01,B02,B03" sends TollBillNo "B01", and a leading comma, as in
			// ",B02", sends an empty string. BillNO must not be null, because contains is called
			// on it.
			request.put("TollBillNo", BillNO.substring(0, BillNO.indexOf(",")));
		} else {
			request.put("TollBillNo", BillNO);
		}

		SoapObject response = null;
		try {
			response = ServiceHelper.Invoke("QueryWftScanPayByToll", request,
					mContext);
		} catch (Exception ex) {
			// Kept for onPostExecute, which reports it.
			mError = ex;
		}

		return response;
	}

	@Override
	protected void onPostExecute(SoapObject result1) {
		// A kept exception means the response is null, so no further event follows this one.
		if (mError != null) {
			FailedListenerSource.notifyEvent(mError.getMessage());
		}

		try {
			// Stays empty for a null reply, which skips the parsing below.
			String result = "";
			if (result1 != null) {
				result = result1.getProperty(0).toString();
			}

			if (!TextUtils.isEmpty(result)) {

				Log.i("QueryWftScanPayByToll", result);
				try {
					ResponseResult wftScanPayResult = XmlHelper
							.deResponseResultSerialize(result);
					// Success listeners receive the result's string form.
					if (wftScanPayResult.isSuccess()) {
						OkListenerSource.notifyEvent(wftScanPayResult
								.toString());
					} else {
						FailedListenerSource.notifyEvent(wftScanPayResult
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

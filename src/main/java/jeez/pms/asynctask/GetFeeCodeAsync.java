/*
 * Submits a scan-code payment for a customer's bills to the SubmitWftScanPay service method on a
 * background thread and reports the reply on the UI thread. The request carries the stored
 * database number and user id, the customer, the bill numbers, the amount and the scanned auth
 * code. A thrown exception is kept in mError. onPostExecute first reports mError, then unwraps the
 * reply XML and parses it as a ResponseResult. It sends the result's string form to
 * OkListenerSource on success, or its error message to FailedListenerSource otherwise.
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
 * 提交扫码支付异步类
 * 
 * 
 */
public class GetFeeCodeAsync extends AsyncTask<Void, Void, SoapObject> {

	private Context mContext;
	/**
	 * A TollRecType of -1 leaves that field out of the request entirely.
	 */
	private int TollRecType, customerID;
	private String BillNOs, AmountTotal, Code;
	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;
	private Exception mError;

	public GetFeeCodeAsync(Context context, int customerid, int TollRecType,
			String BillNOs, String AmountTotal, String Code) {
		mContext = context;
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
		this.customerID = customerid;
		this.TollRecType = TollRecType;
		this.BillNOs = BillNOs;
		this.AmountTotal = AmountTotal;
		this.Code = Code;
	}

	@Override
	protected SoapObject doInBackground(Void... params) {

		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("DbName",
				CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
		request.put("UserID",
				CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
		request.put("CustomerID", customerID);
		// With -1 the key is absent rather than sent as -1; for example, 3 adds TollRecType=3 and
		// -1 adds nothing.
		if (TollRecType != -1) {
			request.put("TollRecType", TollRecType);

		}
		request.put("BillNOs", BillNOs);
		// AmountTotal is passed as the string it was given, under the key Amount.
		request.put("Amount", AmountTotal);
		request.put("AuthCode", Code);

		SoapObject response = null;
		try {
			response = ServiceHelper.Invoke("SubmitWftScanPay", request,
					mContext);
		} catch (Exception ex) {
			// Kept for onPostExecute, which reports it.
			mError = ex;
		}

		return response;
	}

	@Override
	protected void onPostExecute(SoapObject result1) {
		// When the call threw, the response is null, so the empty result skips the rest and this
		// is the only event.
		if (mError != null) {
			FailedListenerSource.notifyEvent(mError.getMessage());
		}

		try {
			String result = "";
			if (result1 != null) {
				// The reply XML is read from the first property of the SOAP object.
				result = result1.getProperty(0).toString();
			}

			if (!TextUtils.isEmpty(result)) {

				Log.i("SubmitWftScanPay", result);
				try {
					ResponseResult wftScanPayResult = XmlHelper
							.deResponseResultSerialize(result);
					if (wftScanPayResult.isSuccess()) {
						// Success listeners receive a String, the toString form of the parsed
						// result, not the ResponseResult itself.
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

/*
 * Asks the workflow service for the current handler of a bill and delivers the parsed
 * news-and-opinions data. The constructor stores the value, entity id and bill id. doInBackground
 * sends them, with the stored database number and user id, to the method named by
 * Config.GETWORKFLOWNOWDEALMAN and keeps any exception in mError. onPostExecute unwraps the reply
 * XML, parses it as a ResponseResult and then parses its string form as GetOneNewsAndOpinions. It
 * sends that object to OkListenerSource, or a message to FailedListenerSource.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * 
 * 获取当前处理人
 */
public class GetNowDealerAsync extends AsyncTask<Void, Void, SoapObject> {

	private Context mContext;
	private int mBillID, mEntityID, mAccessoriesID;
	private String mValue;
	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;
	private Exception mError;

	/**
	 * The parameter order is value, entity id, then bill id, which differs from the field order;
	 * the compiler will not catch the two ints being swapped.
	 */
	public GetNowDealerAsync(Context context, String value, int entityid,
			int billid) {
		mContext = context;
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
		mValue = value;
		mEntityID = entityid;
		mBillID = billid;

	}

	@Override
	protected SoapObject doInBackground(Void... params) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("DbName",
				CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
		request.put("UserID",
				CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
		request.put("Value", mValue);
		request.put("entityId", mEntityID);
		request.put("BillID", mBillID);
		request.put(Config.ACCESSORIESID, mAccessoriesID);
		// Logs the three request inputs for tracing; mValue is logged under the tag mSourceID.
		Log.i("mBillID", String.valueOf(mBillID));
		Log.i("mEntityID", String.valueOf(mEntityID));
		Log.i("mSourceID", String.valueOf(mValue));

		SoapObject response = null;
		try {
			response = ServiceHelper.Invoke(
					Config.GETWORKFLOWNOWDEALMAN, request, mContext);
		} catch (Exception ex) {
			// A failed call is kept here and reported from onPostExecute, on the UI thread.
			mError = ex;
		}

		return response;
	}

	@Override
	protected void onPostExecute(SoapObject so) {
		// The error is reported only when there is no reply; a null reply with no error raises no
		// event at all.
		if (so == null && mError != null) {
			FailedListenerSource.notifyEvent(mError.getMessage());
		}

		try {
			String xml = "";
			if (so != null) {
				xml = so.getProperty(0).toString();
			}

			if (!TextUtils.isEmpty(xml)) {
				try {
					ResponseResult result = XmlHelper
							.deResponseResultSerialize(xml);
					Log.i("result", result.toString());
					if (result.isSuccess()) {
						// The XML for the second parse is the ResponseResult's toString form.
						String opinion = result.toString();
						Log.i("opinion", opinion);
						GetOneNewsAndOpinions getOneNewsAndOpinion = XmlHelper
								.deGetOneNewsAndOpinionssSerialize(opinion);

						// Listeners receive the GetOneNewsAndOpinions object, not a string.
						OkListenerSource.notifyEvent(getOneNewsAndOpinion);

					} else {
						FailedListenerSource.notifyEvent(result
								.getErrorMessage());
					}
				} catch (Exception e) {
					// Errors while parsing either layer are logged and reported to the failed
					// listener.
					Log.e("wj",e.toString());
					FailedListenerSource.notifyEvent(e.toString());
				}

			}
		} catch (Exception ex) {
			FailedListenerSource.notifyEvent(ex.toString());
		}
	}

}

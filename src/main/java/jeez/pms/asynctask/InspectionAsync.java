/*
 * Builds an inspection XML document from a list of InspectionContentModel items on a background
 * thread, posts it with the configured database and user IDs to the CreateMaintainRouteForAndroid
 * SOAP operation, and reports the outcome on the UI thread. Callers register on oklistenerSource
 * or failedListenerSource and pass the list as the first argument to execute. doInBackground
 * records any failure in mError, and onPostExecute reads it after the service response has been
 * parsed into a ResponseResult.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.InspectionContentModel;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class InspectionAsync extends
		AsyncTask<List<InspectionContentModel>, Void, SoapObject> {
	private Context mContext;
	public ListenerSource oklistenerSource;
	public ListenerSource failedListenerSource;
	private Exception mError;

	public InspectionAsync(Context context) {
		mContext = context;
		oklistenerSource = new ListenerSource();
		failedListenerSource = new ListenerSource();
	}

	@Override
	protected SoapObject doInBackground(List<InspectionContentModel>... params) {
		SoapObject result = null;
		// Only the first list is read; any further execute arguments are ignored.
		List<InspectionContentModel> list = params[0];
		String value = "";
		try {
			value = CommonHelper.createInspectionXml(list, mContext);
		} catch (Exception e) {
			// A failure while building the XML ends the task before any service call, so
			// onPostExecute sees a null result and reports only this fixed message.
			mError = new Exception("提交失败，请尝试重新提交");
			return null;
		}

		HashMap<String, Object> ps = new HashMap<String, Object>();
		ps.put("DbName",
				CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
		ps.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
		ps.put("Value", value);
		Log.i("xml", value);
		try {
			result = ServiceHelper.Invoke("CreateMaintainRouteForAndroid", ps,
					mContext);
		} catch (Exception e) {
			// Kept for onPostExecute, which reports it.
			mError = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(SoapObject result) {
		// Both places that set mError leave result null, so this error and the response branch
		// below never fire together.
		if (mError != null) {
			failedListenerSource.notifyEvent(mError.getMessage());
		}
		if (result != null) {
			String xml = result.getProperty(0).toString();
			if (!TextUtils.isEmpty(xml)) {
				try {
					ResponseResult responseResult = XmlHelper
							.deResponseResultSerialize(xml);
					if (responseResult.isSuccess()) {
						// Success carries a null payload, so listeners get no message text.
						oklistenerSource.notifyEvent(null);
					} else {
						failedListenerSource.notifyEvent(responseResult
								.getErrorMessage());
					}
				} catch (Exception e) {
					// toString includes the exception class name, unlike the getMessage text used
					// for mError.
					failedListenerSource.notifyEvent(e.toString());
				}
			}
		}
	}
}

/*
 * Loads the organisation and department list for the stored user from the GetOrgAndDept service
 * method. doInBackground keeps the message of any thrown exception in errMsg and returns the reply
 * or null. onPostExecute parses the reply XML as Orgs and sends its non-empty list to
 * OkListenerSource. Every other outcome sends one message to FailedListenerSource: a null reply,
 * empty or anyType{} text, a null Orgs, an empty list or a parse error.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.Org;
import jeez.pms.bean.Orgs;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * 获取组织和部门
 * 
 * 
 */
public class GetOrgAndDeptAsync extends AsyncTask<Void, Void, SoapObject> {

	private Context mContext;
	/**
	 * Set only when the call throws; stays null otherwise.
	 */
	private String errMsg;

	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;

	public GetOrgAndDeptAsync(Context context) {
		mContext = context;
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
			response = ServiceHelper.Invoke("GetOrgAndDept", request,
					mContext);

		} catch (Exception ex) {
			if (ex != null) {
				errMsg = ex.getMessage();
			}
		}

		return response;
	}

	@Override
	protected void onPostExecute(SoapObject result1) {

		try {
			String result = "";
			if (result1 != null) {
				result = result1.getProperty(0).toString();
			} else {
				// A null response is reported once, with the error message if there is one.
				FailedListenerSource.notifyEvent(errMsg != null ? errMsg : "没有数据");
				// Returning here keeps the empty-result branch below from sending a second
				// failure.
				return;
			}

			// ksoap2 renders an empty element as "anyType{}", so that text is treated the same as
			// an empty reply.
			if (!TextUtils.isEmpty(result) && !result.equals("anyType{}")) {
				Log.i("GetOrgAndDeptAsync", result);
				try {
					// Unlike the other reply handlers here, this reply is parsed directly into
					// Orgs, with no ResponseResult envelope.
					Orgs orgs = XmlHelper.deOrgAndDeptSerialize(result);
					if (orgs != null) {
						List<Org> orgList = orgs.getList();
						// A parsed but empty list counts as a failure, so success listeners always
						// get at least one Org.
						if (orgList != null && orgList.size() > 0) {
							OkListenerSource.notifyEvent(orgList);
						} else {
							FailedListenerSource.notifyEvent("没有数据");
						}
					} else {
						FailedListenerSource.notifyEvent("获取组织机构失败");
					}
				} catch (Exception e) {
					FailedListenerSource.notifyEvent(e.toString());
				}
			} else {
				FailedListenerSource.notifyEvent("没有数据");
			}
		} catch (Exception ex) {
			FailedListenerSource.notifyEvent(ex.toString());
		}
	}

}

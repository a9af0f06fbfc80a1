/*
 * Sends a list of HandleMaintainPlan records to the HandleMaintianPlan service as XML and reports
 * the outcome to one listener as a ResponseResult. The first list passed to execute is serialized
 * and sent with the configured database and user. If the call throws, the exception is logged and
 * the result stays null. onPostExecute turns a null result into a failed ResponseResult with a
 * fixed message. Otherwise it passes on the deserialized response, whether it succeeded or not.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.HandleMaintainPlan;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * 保养计划处理
 * 
 */
public class HandleMaintainPlanAsycTask extends
		AsyncTask<List<HandleMaintainPlan>, Void, SoapObject> {

	private Context _cxt;
    public ListenerSource listnerSource;
	
	public HandleMaintainPlanAsycTask(Context context){
		this._cxt = context;
		listnerSource = new ListenerSource();
	}
	
	@Override
	protected SoapObject doInBackground(List<HandleMaintainPlan>... params) {
		String xml = CommonHelper.createHandlerMaintainXml(params[0]);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("DbName",
				CommonHelper.getConfigSingleStringKey(_cxt, "DbNumber"));
		map.put("UserID",
				CommonHelper.getConfigSingleIntKey(_cxt, "UserID"));
		map.put("Value", xml);
		SoapObject result = null;
		try {
			// The operation name is sent exactly as spelled here.
			result = ServiceHelper.Invoke("HandleMaintianPlan",
					map, _cxt);
		} catch (Exception e) {
			Log.e("HandleMaintainPlan", "HandleMaintianPlan call failed", e);
		}
		return result;
	}

	@Override
	protected void onPostExecute(SoapObject result) {
		// An empty body leaves the listener unnotified; a null result notifies it with a failed result.
		if(result!=null){
			String xml = result.getProperty(0).toString();
			Log.i("xml",xml);
			if(!TextUtils.isEmpty(xml)){
				ResponseResult results = null;
				try {
					results = XmlHelper.deResponseResultSerialize(xml);
					// Success and failure pass the same object to the same listener, so callers
					// check the result themselves.
					if (!results.isSuccess()) {
						if (listnerSource != null) {
								listnerSource.notifyEvent(results);
						}
					} else {
						if (listnerSource != null) {
							listnerSource.notifyEvent(results);
						}
					}

				}catch (Exception ex) {
					if (listnerSource != null) {
							// If deserialization threw, results is still null and the listener
							// receives null.
							listnerSource.notifyEvent(results);
					}
				}
			}
		} else if (listnerSource != null) {
			ResponseResult failed = new ResponseResult();
			failed.setErrorMessage("网络异常，请稍后重试");
			listnerSource.notifyEvent(failed);
		}
	}
        
}

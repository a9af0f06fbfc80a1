/*
 * Submits a list of CheckWork records to the HandleCheckWork service as XML and reports the result
 * to one listener. doInBackground serializes the first list, sends it with the configured database
 * and user, and sets invokeFailed if the call throws. onPostExecute reports a call that threw as a
 * failed ResponseResult with a fixed message. Otherwise it passes on the parsed response, whether
 * it succeeded or not.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.CheckWork;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * 
 * <p>
 * Description:签到
 * <p>
 */
public class HandlerCheckWorkAsync extends AsyncTask<List<CheckWork>,Void,SoapObject>{

	private Context _cxt;
    public ListenerSource listnerSource;
	/**
	 * Separates a call that threw from a null result returned without an exception; only the first
	 * is reported.
	 */
	private boolean invokeFailed;
	
	public HandlerCheckWorkAsync(Context context){
		this._cxt = context;
		listnerSource = new ListenerSource();
	}
	
	@Override
	protected SoapObject doInBackground(List<CheckWork>... params) {
		// Only params[0] is read; any further lists passed to execute are ignored.
		String xml = CommonHelper.createHandlerWorkCheckXml(params[0]);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("DbName",
				CommonHelper.getConfigSingleStringKey(_cxt, "DbNumber"));
		map.put("UserID",
				CommonHelper.getConfigSingleIntKey(_cxt, "UserID"));
		map.put("Value", xml);
		SoapObject result = null;
		try {
			result = ServiceHelper.Invoke("HandleCheckWork",
					map, _cxt);
		} catch (Exception e) {
			invokeFailed = true;
			Log.e("HandlerCheckWorkAsync", "HandleCheckWork call failed", e);
		}
		return result;
	}

	@Override
	protected void onPostExecute(SoapObject result) {
		
		// A failed service call notifies the listener with a failed result; an empty body produces no event.
		if (result == null && invokeFailed && listnerSource != null) {
			ResponseResult failed = new ResponseResult();
			failed.setErrorMessage("网络异常，请稍后重试");
			listnerSource.notifyEvent(failed);
		}
		if(result!=null){
			String xml = result.getProperty(0).toString();
			Log.i("xml",xml);
			if(!TextUtils.isEmpty(xml)){
				ResponseResult results = null;
				try {
					results = XmlHelper.deResponseResultSerialize(xml);
					// Both outcomes go to the same listener with the same object.
					if (!results.isSuccess()) {
						if (listnerSource != null) {
								listnerSource.notifyEvent(results);
						}
					} else {
						if (listnerSource!= null) {
							listnerSource
									.notifyEvent(results);
						}
					}

				} catch (Exception ex) {
					if (listnerSource != null) {
							// results stays null when deserialization throws, so the listener may
							// receive null.
							listnerSource.notifyEvent(results);
					}

				}
			}
		}
		
	}

	
}

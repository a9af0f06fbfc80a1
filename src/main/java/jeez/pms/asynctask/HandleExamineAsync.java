/*
 * Submits a list of Examine records to the CreateAndHandleExamineCheck service as one XML value
 * and reports the outcome through a single listener. doInBackground serializes params[0], sends it
 * with the configured database and user, and records whether the call threw. onPostExecute builds
 * a failed ResponseResult with a fixed message for a call that threw. Otherwise it hands the
 * parsed ResponseResult to the listener, whether it succeeded or not.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.Examine;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class HandleExamineAsync extends AsyncTask<List<Examine>, Void, SoapObject> {

	private Context _cxt;
	/**
	 * Set on the worker thread in doInBackground and read in onPostExecute, which runs after it.
	 */
	private boolean _invokeFailed;
    public ListenerSource listnerSource;
	
	public HandleExamineAsync(Context context){
		this._cxt = context;
		listnerSource = new ListenerSource();
	}
	
	@Override
	protected SoapObject doInBackground(List<Examine>... params) {
		// Only the first list passed to execute is used.
		String xml = CommonHelper.handlerexamineToXml(params[0]);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("DbName",
				CommonHelper.getConfigSingleStringKey(_cxt, "DbNumber"));
		map.put("UserID",
				CommonHelper.getConfigSingleIntKey(_cxt, "UserID"));
		map.put("Value", xml);
		SoapObject result = null;
		try {
			result = ServiceHelper.Invoke("CreateAndHandleExamineCheck",
					map, _cxt);
		} catch (Exception e) {
			Log.e("HandleExamineAsync", "CreateAndHandleExamineCheck failed", e);
			_invokeFailed = true;
		}
		return result;
	}

	@Override
	protected void onPostExecute(SoapObject result){
		
		// A failed call notifies a failed result; any other null result or an empty body notifies nothing.
		if (result == null && _invokeFailed && listnerSource != null) {
			ResponseResult failed = new ResponseResult();
			failed.setErrorMessage("网络异常，请稍后重试");
			listnerSource.notifyEvent(failed);
		}
		if(result!=null)
		{
				String xml = result.getProperty(0).toString();
				Log.i("xml", xml);
				if(!TextUtils.isEmpty(xml)){
				ResponseResult results = null;
				try {
					results = XmlHelper.deResponseResultSerialize(xml);
					// Both branches pass the same object, so the listener tells success from
					// failure by the result itself.
					if (!results.isSuccess()) {
						if (listnerSource != null) {
								listnerSource.notifyEvent(results);
						}

					} else {
						if (listnerSource != null) {
							listnerSource
							.notifyEvent(results);
						}
					}

				} catch (Exception ex) {
					if (listnerSource != null) {
							// results is still null if parsing threw, so the listener can receive
							// null.
							listnerSource.notifyEvent(results);
					}
				}
			}
			
		}
		
	}
	
}

/*
 * Loads the content of one announcement through an AsyncTask, taking the announcement ID as the
 * first execute argument and sending it with DbName and UserID to GetAnnouncesContent.
 * onPostExecute parses the reply into a ResponseResult. On success it gives the whole object to
 * listenerSource; otherwise it passes the error text to failListenerSource.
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

public class GetAnnounceContentAsync extends AsyncTask<Integer, Void, SoapObject> {
	private  Context _cxt;
	public ListenerSource listenerSource;
	public ListenerSource failListenerSource;
	private Exception _error;
	
	public GetAnnounceContentAsync(Context cxt) {
		_cxt = cxt;
		listenerSource = new ListenerSource();
		failListenerSource = new ListenerSource();
	}
	@Override
	protected SoapObject doInBackground(Integer... params) {
		// execute must be given at least one non-null Integer; with no argument or a null one,
		// this line throws on the worker thread.
		int announceID = params[0];
		HashMap<String, Object> dic = new HashMap<String, Object>();
		dic.put("DbName", CommonHelper.getConfigSingleStringKey(_cxt, "DbNumber"));
		dic.put("UserID", CommonHelper.getConfigSingleIntKey(_cxt, "UserID"));
		dic.put("AnnounceID", announceID);
		SoapObject result = null;
		try {
			 result = ServiceHelper.Invoke("GetAnnouncesContent", dic, _cxt);
		} catch (Exception e) {
			// The failure is kept here and reported from onPostExecute, on the UI thread.
			_error = e;
		}
		return result;
	}
	@Override
	protected void onPostExecute(SoapObject result) {
		// A null result with no stored exception, meaning the service returned null, reaches
		// neither listener.
		if(result == null && _error != null){
			failListenerSource.notifyEvent(_error.getMessage());
		}
		if(result != null){
			String xml = result.getProperty(0).toString();
			Log.i("GetAnnounceContentAsync", xml);
			// An empty reply text also fires neither listener.
			if(!TextUtils.isEmpty(xml)){
				try {
					ResponseResult response= XmlHelper.deResponseResultSerialize(xml);
					Log.i("GetAnnounceContentAsync", response.toString());
					if(response.isSuccess()){
						listenerSource.notifyEvent(response);
					}else{
						failListenerSource.notifyEvent(response.getErrorMessage());
					}
				} catch (Exception e) {
					// Only parse failures reach this catch, and they report the exception's
					// toString rather than its message.
					if(failListenerSource != null)
					failListenerSource.notifyEvent(e.toString());
				}
				
			}
		}
		super.onPostExecute(result);
	}
}

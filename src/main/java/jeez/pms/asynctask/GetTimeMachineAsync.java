/*
 * Calls the GetTimeMachine service for the configured database and user after a fixed two-second
 * delay and passes the outcome to one of two listeners. The string form of a successful
 * ResponseResult goes to the ok listener. A failed response, a null SOAP result or any parsing
 * exception goes to the failed listener as a message.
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

public class GetTimeMachineAsync extends AsyncTask<Void,Void,SoapObject> {

	private Context mContext;
	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;
	private String errMsg;
	
	public GetTimeMachineAsync(Context context) {
		mContext = context;
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
	}
	
	@Override
	protected SoapObject doInBackground(Void... params) {
	    try{
	    	// Every call waits 2000 ms first; if the wait is interrupted, the stack trace is
	    	// printed and the request still goes ahead.
	    	Thread.sleep(2 * 1000);
	    }catch(InterruptedException ie){
           ie.printStackTrace();
	    }
		SoapObject soapObject = null;
		HashMap<String,Object> paramsMap = new HashMap<String,Object>();
	    paramsMap.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
	    paramsMap.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
		try {
			soapObject = ServiceHelper.Invoke("GetTimeMachine", paramsMap, mContext);
		} catch (Exception ex) {
			if(ex!=null)
			{
				// Kept for onPostExecute, which sends it to the failed listener when the result is
				// null.
				errMsg = ex.getMessage();
			}
		}
		return soapObject;
	}
	
	@Override
	protected void onPostExecute(SoapObject result) {
		
		try{
			String xml = "";
			if(result!=null){
				xml = result.getProperty(0).toString();
			}else{
				// xml stays empty here, so the checks below are skipped and this is the only
				// event.
				FailedListenerSource.notifyEvent(errMsg);
			}
			
			if(!TextUtils.isEmpty(xml)){
				Log.i("GetTimeMachineAsync", xml);
				try{
					ResponseResult responseResult = XmlHelper.deResponseResultSerialize(xml);
					if(responseResult.isSuccess()){
						Log.i("GetTimeMachineAsync", responseResult.toString());
						// The ok event carries the response's string form, not the parsed object.
						OkListenerSource.notifyEvent(responseResult.toString());
					}else{
						FailedListenerSource.notifyEvent(responseResult.getErrorMessage());
					}
				}catch(Exception ex){
					FailedListenerSource.notifyEvent(ex.toString());
				}
			}
		}catch(Exception ex){
			FailedListenerSource.notifyEvent(ex.toString());
		}
		
	}
}

/*
 * Deletes one calendar entry on the server through a SOAP call off the UI thread and reports the
 * outcome to two listener sources. doInBackground sends the stored database number, user ID and
 * entry ID, and keeps any thrown exception in mError. onPostExecute then either reports that error
 * or deserializes the reply and passes its success flag on.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;

import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class DeleteCalendarAsync extends AsyncTask<Void, Void, SoapObject> {

	private Context mContext;
	private String mSubject;
	private String mStartTime;
	private String mEndTime;
	private int mID;
	
	
	/**
	 * Receives a Boolean, the server's success flag, so a refused delete arrives here as false;
	 * FailedListenerSource receives String messages.
	 */
	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;
	private Exception mError;
	public DeleteCalendarAsync(Context mContext, String mSubject,
			String mStartTime, String mEndTime, int mID) {
		super();
		this.mContext = mContext;
		this.mSubject = mSubject;
		this.mStartTime = mStartTime;
		this.mEndTime = mEndTime;
		this.mID = mID;
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
	}
	
	@Override
	protected SoapObject doInBackground(Void... params) {
		// The DbNumber setting is sent under the parameter name DbName.
		String dbName = CommonHelper.getConfigSingleStringKey(mContext, "DbNumber");
		int userID = CommonHelper.getConfigSingleIntKey(mContext, "UserID");
		
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("DbName", dbName);
		values.put("UserID", userID);
		// The entry ID travels under the key value.
		values.put("value", mID);
		
		
		
		SoapObject result = null;
		try {
			result = ServiceHelper.Invoke(Config.DELETECALENDAR, values, mContext);
			
		} catch (Exception e) {
			// Kept for onPostExecute, which reports it; result stays null.
			mError = e;
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(SoapObject result) {
		if (mError != null) {
			FailedListenerSource.notifyEvent(mError.getMessage());
		}
		// A null result means the call threw, and that was reported above.
		if(result != null){
			// The first property of the SOAP reply carries the response XML as text.
			String xmlResult = result.getProperty(0).toString();
			parseXml(xmlResult);
		}
	}
	
	private void parseXml(String xmlResult){
		//解析xml
 		if(!TextUtils.isEmpty(xmlResult)){
 			try {
 				ResponseResult response = XmlHelper.deResponseResultSerialize(xmlResult);
 				if(OkListenerSource != null){
 					OkListenerSource.notifyEvent(response.isSuccess());
 				}
			} catch (Exception e) {
				if(FailedListenerSource != null){
					// Uses toString, so the message includes the exception class name, unlike the
					// getMessage text sent from onPostExecute.
					FailedListenerSource.notifyEvent(e.toString());
				}
			}

 		}
	}

	
	
	
}

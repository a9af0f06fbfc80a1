/*
 * Deletes one mail message on the server through a SOAP call in the background and reports the
 * result to listener sources on the UI thread. The request carries the stored database number and
 * user ID plus the message ID. A thrown exception is kept and reported as a failure; otherwise the
 * first reply property is deserialized and its success flag goes to OkListenerSource.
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

public class DeleteEmailAsync extends AsyncTask<Void, Void, SoapObject>{

	/**
	 * OkListenerSource gets a Boolean that is false when the server refuses; FailedListenerSource
	 * gets String messages.
	 */
	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;
	private Context mContext;
	private int mMessageID;
	private Exception mException;
	
	public DeleteEmailAsync(Context mContext, int mMessageID) {
		super();
		this.mContext = mContext;
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
		this.mMessageID = mMessageID;
	}


	@Override
	protected SoapObject doInBackground(Void... params) {
		
		
		// Config values are read inside doInBackground, on the worker thread.
		String dbNumber = CommonHelper.getConfigSingleStringKey(mContext, "DbNumber");
		int UserId = CommonHelper.getConfigSingleIntKey(mContext, "UserID");
		
		HashMap<String,Object> values = new HashMap<String, Object>();
    	values.put("DbName",dbNumber );
        values.put("UserID", UserId);
        // The message ID is sent under the key MessageID.
        values.put("MessageID", mMessageID);

        
        SoapObject result = null;
        try {
        	
			result = ServiceHelper.Invoke(Config.DELETEEMAIL, values, mContext);
			
			
		} catch (Exception e) {
			// This runs on the background thread, so the failure is kept and reported on the UI
			// thread in onPostExecute; result stays null.
			mException = e;
		}
        return result;
		
	}
    
   
	@Override
    protected void onPostExecute(SoapObject result)
    {
		// A null result means the call threw; the kept failure is reported here.
		if (mException != null)
		{
			FailedListenerSource.notifyEvent(mException.getMessage());
		}
		else if (result != null)
        {
            // Only reached when no exception was kept; property 0 holds the reply XML.
            String xmlResult = result.getProperty(0).toString();

            //解析xml
	 		parsexml(xmlResult);
        }


    }
    
    
    private void parsexml(String xmlResult){

 		// Empty XML fires no listener at all.
 		if(!TextUtils.isEmpty(xmlResult)){
 			try {
 				ResponseResult response = XmlHelper.deResponseResultSerialize(xmlResult);
 				if(OkListenerSource != null){
 					// The success flag comes from ResponseResult, so a server-side failure is
 					// delivered here, not to FailedListenerSource.
 					OkListenerSource.notifyEvent(response.isSuccess());
 				}
			} catch (Exception e) {
				if(FailedListenerSource != null){
					// A malformed reply is reported with e.toString, class name included.
					FailedListenerSource.notifyEvent(e.toString());
				}
			}

 		}
    }
}

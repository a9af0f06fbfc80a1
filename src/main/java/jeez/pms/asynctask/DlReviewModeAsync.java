/*
 * Replaces the locally stored review modes with the list from the GetReviewMode SOAP service, on a
 * plain background thread. run clears the ReviewModeDb table first, then requests the list with
 * the stored database number and user ID. It prepends a blank ReviewMode and saves the combined
 * list. Listeners are called on the worker thread: OkListenerSource gets true after saving, and
 * FailedListenerSource gets a message when the list is missing or empty or a step throws.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.ReviewMode;
import jeez.pms.bean.ReviewModes;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ReviewModeDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class DlReviewModeAsync implements Runnable {

	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;
	private Context mContext;
	
	public DlReviewModeAsync(Context mContext) {
		super();
		this.mContext = mContext;
		
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
	}
	/**
	 * Each call starts a new thread.
	 */
	public void download(){
		Thread thread = new Thread(this);
		thread.start();
	}
	@Override
	public void run() {
		try {
			ReviewModeDb reviewModeDb = new ReviewModeDb();
			// Clearing happens before the request, so a failed or empty download leaves the table
			// empty.
			reviewModeDb.deleteAll();
			DatabaseManager.getInstance().closeDatabase();
			
			String dbName = CommonHelper.getConfigSingleStringKey(mContext,"DbNumber");
	    	int userID = CommonHelper.getConfigSingleIntKey(mContext, "UserID");
	    	HashMap<String,Object> values = new HashMap<String, Object>();
	    	values.put("DbName",dbName );
	        values.put("UserID",userID);
	        SoapObject result = null;
	        String method = "GetReviewMode";
	        result = ServiceHelper.Invoke(method, values, mContext);
	        
	        // A null reply or empty XML returns without notifying either listener.
	        if(result == null){
	        	return;
	        }
	        
	        String xmlResult= result.getProperty(0).toString();
	        
	        if(TextUtils.isEmpty(xmlResult)){
	        	return;
	        }
	        
	        Log.i("ReviewMode", xmlResult);
	        
	        try {
	        	Log.i("ReviewMode", xmlResult);
	        	
	        	if (!TextUtils.isEmpty(xmlResult)) {
					
	        		List<ReviewMode> mainList = new ArrayList<ReviewMode>();
	        		ReviewMode mode = new ReviewMode();
	        		// The blank mode sits at index 0 ahead of the server items, so 3 modes from
	        		// the server are stored as 4 rows.
	        		mainList.add(mode);
					ReviewModes source = XmlHelper.deReviewModesSerialize(xmlResult);
					if (source != null) {
						List<ReviewMode> list = source.getLists();
						if (list != null && list.size() > 0) {
							// Nothing is saved when the server list is empty; only the no-data
							// message is sent.
							mainList.addAll(list);
							//存储到数据库
							new ReviewModeDb().add(mainList);
							DatabaseManager.getInstance().closeDatabase();
							if(OkListenerSource != null){
					        	OkListenerSource.notifyEvent(true);
					        }
						} else {
							if(FailedListenerSource != null){
					        	FailedListenerSource.notifyEvent("回访方式没有数据");
					        }
						}
					} else {
						// A null deserialization result gets the download-error message.
						if(FailedListenerSource != null){
				        	FailedListenerSource.notifyEvent("下载回访方式出错了");
				        }
					}
	        	}else{
	        		if(FailedListenerSource != null){
			        	FailedListenerSource.notifyEvent("下载回访方式出错了");
			        }
	        	}
			} catch (Exception e) {
				FailedListenerSource.notifyEvent(e.toString());
			}
		} catch (Exception e) {
			// Covers failures before parsing, such as the database clear or the SOAP call, and
			// reports getMessage.
			Log.e("wj", e.toString());
			if(FailedListenerSource != null){
				FailedListenerSource.notifyEvent(e.getMessage());
			}
		}
	}

}

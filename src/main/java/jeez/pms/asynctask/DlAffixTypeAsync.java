/*
 * Refreshes the locally stored affix types from the server on a plain background thread. run first
 * calls deleteType and reads the highest stored type pair. It sends those two IDs with the
 * database number and user ID to the GETMYAFFIXTYPE service. When the reply succeeds, it
 * deserializes the payload as BaseItems and inserts them through AffixDb. Listeners are notified
 * on that worker thread, not the UI thread, and each AffixDb use is followed by closing the shared
 * DatabaseManager connection.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.BaseItem;
import jeez.pms.bean.BaseItems;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.AffixDb;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class DlAffixTypeAsync implements Runnable{

	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;
	private Context mContext;
	public DlAffixTypeAsync(Context mContext) {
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
			AffixDb affixDb = new AffixDb();
			affixDb.deleteType();
			//获取最新的信息
			int myAffixTypeID = 0;
			int affixDetailTypeID = 0;
			// A null result leaves both IDs at 0, so a table with no stored types sends 0 and 0.
			ContentValue contentValue = affixDb.getMaxType();
			DatabaseManager.getInstance().closeDatabase();
			if(contentValue != null){
				// The tag is parsed as an int; a non-numeric tag throws and reaches the outer
				// catch, which reports getMessage.
				myAffixTypeID = Integer.parseInt(contentValue.getTag());
				affixDetailTypeID = contentValue.getValue();
			}
			
			
			String dbNumber = CommonHelper.getConfigSingleStringKey(mContext, "DbNumber");
			int userID = CommonHelper.getConfigSingleIntKey(mContext, "UserID");
					
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("DbName", dbNumber);
			map.put("UserID", userID);
			map.put(Config.MYAFFIXTYPEID, myAffixTypeID);
			map.put(Config.AFFIXDETAILTYPEID, affixDetailTypeID);
			
			SoapObject result = ServiceHelper.Invoke(Config.GETMYAFFIXTYPE, map, mContext);
			// A null reply or empty XML ends the run with no listener notified.
			if(result != null){
				String xml = result.getProperty(0).toString();
				
				if(!TextUtils.isEmpty(xml)){
					Log.i("affixtype", xml);
					try{
						ResponseResult response = XmlHelper.deResponseResultSerialize(xml);
			    		if(response.isSuccess()){
			    			// The ResponseResult's toString supplies the BaseItems XML.
			    			String baseItemXml = response.toString();
			    			if(!TextUtils.isEmpty(baseItemXml)){
			    				BaseItems baseItems = XmlHelper.deBaseItemsSerialize(baseItemXml);
			    				if(baseItems != null){
			    					List<BaseItem> list = baseItems.getBaseItems();
			    					if(list != null && list.size() > 0){
			    						
			    						//存入到数据库中
			    						AffixDb db = new AffixDb();
			    						db.insertType(list);
			    						DatabaseManager.getInstance().closeDatabase();
			    					}
			    				}
			    			}
			    			// Fires true even when the list was empty and nothing was inserted.
			    			if(OkListenerSource != null){
			    				OkListenerSource.notifyEvent(true);
			    			}
			    		}
			    		else{
			    			// A server-side failure reports the server's own error message.
			    			FailedListenerSource.notifyEvent(response.getErrorMessage());
			    		}
					}
					catch (Exception e) {
						FailedListenerSource.notifyEvent(e.toString());
					}
				}
				
			}
		} catch (Exception e) {
			// Failures before parsing, such as the database calls or the SOAP call, are logged and
			// reported with getMessage.
			Log.e("wj", e.toString());
			if(FailedListenerSource != null){
				FailedListenerSource.notifyEvent(e.getMessage());
			}
		}

	}

}

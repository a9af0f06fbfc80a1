/*
 * Replaces the locally stored satisfaction levels with those from the GetSatisfactionLevel SOAP
 * service, on a plain background thread. run empties SatisfactionDb, requests the list with the
 * stored database number and user ID, and saves it behind one empty Satisfaction entry. Listener
 * callbacks run on that worker thread: true goes to OkListenerSource after saving, and otherwise a
 * message goes to FailedListenerSource.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.Satisfaction;
import jeez.pms.bean.Satisfactions;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.SatisfactionDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class DlSatisfactionAsync implements Runnable {

	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;
	private Context mContext;
	public DlSatisfactionAsync(Context mContext) {
		super();
		this.mContext = mContext;
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
	}
	/**
	 * Each call starts a separate thread.
	 */
	public void download(){
		Thread thread = new Thread(this);
		thread.start();
	}
	@Override
	public void run() {
		try {
			SatisfactionDb db = new SatisfactionDb();
			// Runs before the request, so if the call fails or returns nothing the table stays
			// empty.
			db.deleteAll();
			DatabaseManager.getInstance().closeDatabase();
			
			
			String dbNumber = CommonHelper.getConfigSingleStringKey(
					mContext, "DbNumber");
			int userID = CommonHelper.getConfigSingleIntKey(mContext,
					"UserID");
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put("DbName", dbNumber);
			values.put("UserID", userID);
			SoapObject result = ServiceHelper.Invoke(
					"GetSatisfactionLevel", values, mContext);
			// No listener fires on a null reply or empty XML, so a caller waiting for a callback
			// gets none.
			if(result == null){
				return;
			}
			
			String xmlResult = result.getProperty(0).toString();
			
			if(TextUtils.isEmpty(xmlResult)){
				return;
			}
			
			Log.i("Satisfaction", xmlResult);
			
			try {
				Log.i("Satisfaction", xmlResult);
				if (!TextUtils.isEmpty(xmlResult)) {
					
					List<Satisfaction> mainList = new ArrayList<Satisfaction>();
					//添加一个空数据
					Satisfaction tempModel = new Satisfaction();
					// The empty entry comes first, so 5 levels from the server are stored as 6
					// rows.
					mainList.add(tempModel);
					
					Satisfactions source = XmlHelper
							.deSatisfactionsSerialize(xmlResult);
					if (source != null) {
						List<Satisfaction> list = source.getLists();
						if (list != null && list.size() > 0) {
							mainList.addAll(list);
							//存储到数据库
							new SatisfactionDb().add(mainList);
							// Closes the shared connection used for the add, matching the close
							// after deleteAll.
							DatabaseManager.getInstance().closeDatabase();
							if(OkListenerSource != null){
								OkListenerSource.notifyEvent(true);
							}
						} else {
							if(FailedListenerSource != null){
								// An empty server list saves nothing and sends the no-data
								// message.
								FailedListenerSource.notifyEvent("客户回访满意度没有数据");
								
							}
						}
					} else {
						if(FailedListenerSource != null){
							// A null deserialization result is reported as a download error.
							FailedListenerSource.notifyEvent("下载客户回访满意度出错了");
							
						}
					}
				} else {
					if(FailedListenerSource != null){
						FailedListenerSource.notifyEvent("客户回访满意度出错了");
						
					}
				}
			} catch (Exception e) {
				FailedListenerSource.notifyEvent(e.toString());
			}
		} catch (Exception e) {
			// Failures outside the inner try, such as the SOAP call throwing, are logged and
			// reported with getMessage.
			Log.e("wj", e.toString());
			if(FailedListenerSource != null){
				FailedListenerSource.notifyEvent(e.getMessage());
			}
		}
	}
	
	

}

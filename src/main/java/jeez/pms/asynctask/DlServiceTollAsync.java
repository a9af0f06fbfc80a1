/*
 * Replaces the locally stored service toll standards with those from the GetServiceTollStandard
 * SOAP service, on a plain background thread. run empties ServiceTollDb, requests the list with
 * the stored database number and user ID, and saves it behind a placeholder entry with ID 0.
 * Callbacks run on the worker thread: true goes to OkListenerSource after saving, and otherwise a
 * message goes to FailedListenerSource.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.ServiceToll;
import jeez.pms.bean.ServiceTolls;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.ServiceTollDb;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class DlServiceTollAsync implements Runnable {

	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;
	private Context mContext;
	public DlServiceTollAsync(Context mContext) {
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
			ServiceTollDb db = new ServiceTollDb();
			// The table is emptied before the network call, so any later failure leaves it empty.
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
					"GetServiceTollStandard", values, mContext);
			// A null reply or empty XML ends the run without any callback.
			if(result == null){
				return;
			}
			
			String xmlResult = result.getProperty(0).toString();
			
			if(TextUtils.isEmpty(xmlResult)){
				return;
			}
			
			Log.i("ServiceToll", xmlResult);
			
			try {
				Log.i("ServiceToll", xmlResult);
				if (!TextUtils.isEmpty(xmlResult)) {
					
					List<ServiceToll> mainList = new ArrayList<ServiceToll>();
					//添加一个"请选择"占位项
					ServiceToll tempModel = new ServiceToll();
					tempModel.setID(0);
					tempModel.setName("请选择");
					mainList.add(tempModel);
					
					ServiceTolls source = XmlHelper
							.deServiceTollsSerialize(xmlResult);
					if (source != null) {
						List<ServiceToll> list = source.getLists();
						if (list != null && list.size() > 0) {
							// The placeholder stays at index 0, so 2 standards from the server
							// become 3 stored rows.
							mainList.addAll(list);
							//存储到数据库
							if(mainList.size() > 0){
								new ServiceTollDb().add(mainList);
								DatabaseManager.getInstance().closeDatabase();
							}
							if(OkListenerSource != null){
								OkListenerSource.notifyEvent(true);
							}
						} else {
							if(FailedListenerSource != null){
								// An empty server list stores nothing and reports the no-data
								// message.
								FailedListenerSource.notifyEvent("收费标准没有数据");
								
							}
						}
					} else {
						if(FailedListenerSource != null){
							// A null deserialization result is reported as a download failure.
							FailedListenerSource.notifyEvent("收费标准下载失败");
							
						}
					}
				} else {
					if(FailedListenerSource != null){
						FailedListenerSource.notifyEvent("收费标准下载失败");
						
					}
				}
			} catch (Exception e) {
				FailedListenerSource.notifyEvent(e.toString());
			}
		} catch (Exception e) {
			// Exceptions from the clear, the config reads or the SOAP call land here and report
			// getMessage.
			Log.e("wj", e.toString());
			if(FailedListenerSource != null){
				FailedListenerSource.notifyEvent(e.getMessage());
			}
		}
	}
}

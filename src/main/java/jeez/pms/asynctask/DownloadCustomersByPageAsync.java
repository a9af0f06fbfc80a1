/*
 * Downloads every customer page by page from the service and stores them, overlapping each page's
 * insert with the next request. download checks the network and claims the static
 * SelfInfo.isdowncustomer flag through claimDownload before start runs on the new thread. start
 * empties CustomerDb, then loops: each request passes the id of the last customer received, each
 * non-empty page is inserted on a helper thread, and the loop ends on the first reply that is not
 * a non-empty page. The static ifShowLoadingBar is set to 1 before each request and to 0 when a
 * reply or parse error ends paging, for callers reading getifShowLoadingBar.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.CustomerInfo;
import jeez.pms.bean.Customers;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.SelfInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.CustomerDb;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class DownloadCustomersByPageAsync {
	private Context mContext;
	private int UserID;
	public ListenerSource OkListenerSource,FailedListenerSource;
	/**
	 * Static, so it is shared by all instances and read through getifShowLoadingBar.
	 */
	public static int ifShowLoadingBar;
	private SharedPreferences sp;
	public static int  getifShowLoadingBar(){
		return ifShowLoadingBar;
	}
	public DownloadCustomersByPageAsync(Context context) {
		mContext = context;
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
		UserID = CommonHelper.getConfigSingleIntKey(mContext, "UserID");
		sp = mContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
	}
	
	public void download(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(!CommonHelper.isConnectNet(mContext)){
					// With no network the flag is not claimed, and listeners get a message string
					// rather than null.
					if(FailedListenerSource!=null){FailedListenerSource.notifyEvent("没有网络,请检查网络设置");}
					return;
				}
				if(!claimDownload()){
					if(FailedListenerSource!=null){FailedListenerSource.notifyEvent(null);}
					return;
				}else{
					start();
				}
			}
		}).start();
		
	}
	
	/**
	 * Static synchronized, so the test and set of the flag run as one step across all instances;
	 * the first caller gets true, later ones false until start resets the flag.
	 */
	private static synchronized boolean claimDownload(){
		if(SelfInfo.isdowncustomer){
			return false;
		}
		SelfInfo.isdowncustomer = true;
		return true;
	}
	
	private void start(){
		try {
			Log.i("customer", "开始删数据库.......");
			new CustomerDb().deleteAll();
			DatabaseManager.getInstance().closeDatabase();
			Log.i("customer", "结束删数据库.......");
			int times = 0;
			// id of the last customer received, used to request the next page
			int maxid = 0;
			Thread insertThread = null;
			try {
			while(true){
			times++;
			HashMap<String,Object> params = new HashMap<String, Object>();
			params.put("DbName",CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
			params.put("UserID",CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
			params.put("Value",maxid);
			Log.i("customer", "DBNAME    " + CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
			Log.i("customer", "USERID    " + CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
			Log.i("customer", "第"+times+"次获取==>"+maxid);
			ifShowLoadingBar=1;
			Log.i("customer", times + "开始访问");
			SoapObject object = ServiceHelper.Invoke("GetNewCustomers",params,mContext);
			// A null result ends the download as a failure.
			if(object!=null){
				String objStr = object.getProperty(0).toString();
				if(!TextUtils.isEmpty(objStr)){
					if(objStr.equals("anyType{}")){
						ifShowLoadingBar=0;
					}else{
					try {
						ResponseResult response=XmlHelper.deResponseResultSerialize(objStr);
						Log.i("customer", times + "访问结束");
						if(!response.isSuccess()){
							ifShowLoadingBar=0;
						}
						else{
							final Customers customers = XmlHelper.deCustomersSerialize(response.toString());
							if((customers==null||customers.getCustomer()==null||customers.getCustomer().size()==0) ){
								ifShowLoadingBar=0;
							}else{
								// Declared final so the insert thread's Runnable can use it.
								final List<CustomerInfo> list = customers.getCustomer();
								maxid= list.get(list.size()-1).getID();
								if(list!=null && list.size()>0){
									// Each page is inserted on its own thread so the next request
									// does not wait. The previous insert is joined first, and the
									// last one is joined before OkListenerSource fires.
									if(insertThread!=null){insertThread.join();}
									insertThread = new Thread(new Runnable() {
										
										@Override
										public void run() {
											Log.i("customer", "开始录数据!!!!!!!!!!!、、、、、、");
											new CustomerDb().add(list, CommonHelper.getConfigSingleIntKey(mContext,"UserID"));
											DatabaseManager.getInstance().closeDatabase();
											Log.i("customer", "录数据结束@@@@@@@@@@@@@@@@@@@、、、、、、、、、、、、、、");
										}
									});
									insertThread.start();
									
								}
								continue;
							}
						}
					} catch (Exception er) {
						ifShowLoadingBar=0;
						// Rethrowing sends parse errors to the catch below, which resets the flag
						// and passes the message to FailedListenerSource.
						throw er;
					}
					}
				}else{
					ifShowLoadingBar=0;
					}
				// A "anyType{}" reply, an empty page or a failed response all end
				// the download as a success.
				if(insertThread!=null){insertThread.join();}
				SelfInfo.isdowncustomer = false;
				if(OkListenerSource!=null){OkListenerSource.notifyEvent(true);}
				return;
				}else{
					// A null reply waits for any pending insert before reporting failure with
					// null.
					ifShowLoadingBar=0;
					if(insertThread!=null){insertThread.join();}
					SelfInfo.isdowncustomer = false;
					if(FailedListenerSource!=null){FailedListenerSource.notifyEvent(null);}
					return;
				}
			}
			}
			 catch (Exception e) {
				// Reached by a rethrown parse error, an exception from Invoke, or an interrupted
				// join.
				SelfInfo.isdowncustomer = false;
				if(FailedListenerSource!=null){FailedListenerSource.notifyEvent(e.getMessage());}
			}
		} catch (Exception e) {
			// Reached only by an exception thrown before the inner try, such as from deleteAll.
			SelfInfo.isdowncustomer = false;
			e.printStackTrace();
			if(FailedListenerSource!=null){FailedListenerSource.notifyEvent(e.getMessage());}
		}
	}
}

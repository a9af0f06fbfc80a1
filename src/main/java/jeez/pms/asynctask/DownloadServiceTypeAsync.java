/*
 * Downloads service types and service large types on a background thread, and replaces the local
 * TypeDb and LargeTypeDb tables with them. download() uses the shared SelfInfo.isdownlargtype flag
 * as a busy marker. If it is already set, the failure listener fires at once; otherwise download()
 * sets it and starts run() on a new thread. run() empties both tables and calls GetServiceType,
 * then GetServiceLargeType, and stores each list under the configured UserID. After the first
 * call, every branch clears the flag before firing either the OK listener with true or the failure
 * listener with null or an exception message.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.LargeType;
import jeez.pms.bean.SelfInfo;
import jeez.pms.bean.ServiceLargeType;
import jeez.pms.bean.ServiceType;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.LargeTypeDb;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.TypeDb;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 获取后台服务类别
 * */
public class DownloadServiceTypeAsync implements Runnable  {

	/**
	 * 下载执行成功监听器
	 */
	public ListenerSource OkListenerSource;
	
	/**
	 * 下载执行失败监听器
	 */
	public ListenerSource FailedListenerSource;
	
	private Context mContext;
	
	public DownloadServiceTypeAsync(Context aContext) {
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
		mContext = aContext;
		
	}
	
	public void download() {
		// The flag is read and set on the caller's thread before the worker starts, so only run()
		// ever clears it, and callers learn of completion only through the listeners.
		if(SelfInfo.isdownlargtype){
			if(FailedListenerSource != null){
				FailedListenerSource.notifyEvent(null);
			}
		}else{
			SelfInfo.isdownlargtype = true;
			new Thread(this).start();
		}
		

	}

	@Override
	public void run() {
		// Both tables are emptied before any request, so a failed download leaves them empty
		// rather than holding the previous data.
		new TypeDb().deleteAll();
		DatabaseManager.getInstance().closeDatabase();
		new LargeTypeDb().deleteAll();
		DatabaseManager.getInstance().closeDatabase();
		HashMap<String, Object> dic = new HashMap<String, Object>();
		dic.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
		dic.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
		SoapObject result = null;
		try {
			result = ServiceHelper.Invoke("GetServiceType", dic, mContext);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null result covers both an exception from Invoke and a null reply, and each is
		// reported as failure with a null payload.
		if(result != null){
			String xml = result.getProperty(0).toString();
			Log.i("wj", xml);
			if(!TextUtils.isEmpty(xml)){
				try {
					ServiceType type = XmlHelper.deServiceItemSerialize(xml);
					// A missing or empty type list skips the insert but still goes on to request
					// the large types.
					if(type.getType()!=null && type.getType().size() > 0){
						new TypeDb().add(type.getType(), CommonHelper.getConfigSingleIntKey(mContext,"UserID"));
						DatabaseManager.getInstance().closeDatabase();
					}
					dic = new HashMap<String, Object>();
					dic.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
					dic.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
					// Any exception from this second call or its parsing is caught below and
					// reported with its message.
					result = ServiceHelper.Invoke("GetServiceLargeType", dic, mContext);
					String xmlLargeType = result.getProperty(0).toString();
					Log.i("服务大类", xmlLargeType);
					if(!TextUtils.isEmpty(xmlLargeType)){
						
						
						ServiceLargeType serviceLargeType = XmlHelper.deServiceItemSerialize1(xmlLargeType);
						if(serviceLargeType != null){
							List<LargeType> list = serviceLargeType.getType();
							// A parsed object with no list still gets a new list, so the
							// large-type table receives at least the ID 0 entry whenever
							// deserialization returns non-null.
							if(list == null){
								list = new ArrayList<LargeType>();
							}
							
								//在首位添加一个空名称、ID为0的服务大类
								LargeType all = new LargeType();
								all.setName("");
								all.setID(0);
								list.add(0, all);
							

							if(list!=null && list.size() > 0){
								new LargeTypeDb().add(list, CommonHelper.getConfigSingleIntKey(mContext,"UserID"));
								DatabaseManager.getInstance().closeDatabase();
							}
						}
					}
					// Success is reported even when GetServiceLargeType returned an empty string
					// or no types.
					SelfInfo.isdownlargtype = false;
					if(OkListenerSource != null)
						OkListenerSource.notifyEvent(true);
				} catch (Exception e) {
					SelfInfo.isdownlargtype = false;
					if(FailedListenerSource != null){
						FailedListenerSource.notifyEvent(e.getMessage());
					}
				}finally{
					// Runs after both the success and the exception path, so the shared database
					// is closed even when a write fails partway.
					DatabaseManager.getInstance().closeDatabase();
				}
			}else{
				SelfInfo.isdownlargtype = false;
				if(FailedListenerSource != null){
					FailedListenerSource.notifyEvent(null);
				}
			}
		}else{
			SelfInfo.isdownlargtype = false;
			if(FailedListenerSource != null){
				FailedListenerSource.notifyEvent(null);
			}
		}
	
  }

}

/*
 * Downloads the warehouse list from the service named by Config.GETWAREHOUSE and replaces the
 * local WareHouseDb contents with it. download() checks the shared SelfInfo.isdownwarehouse flag
 * and fails with null while a download is running. Otherwise it sets the flag and runs start() on
 * a new thread. start() empties the table, sends one request, and stores any warehouses from a
 * successful reply under the UserID read at construction. Any non-null reply reports success, even
 * one with nothing usable; a null one reports failure.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.ContentValue;
import jeez.pms.bean.ContentValueList;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.SelfInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.WareHouseDb;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class DownloadWareHouseAsync {
	
	
	private Context mContext;
	/**
	 * Read once in the constructor and used when storing rows, while the request reads UserID from
	 * config again.
	 */
	private int UserID;

	/**
	 * 下载执行成功监听器
	 */
	public ListenerSource OkListenerSource;
	
	/**
	 * 下载执行失败监听器
	 */
	public ListenerSource FailedListenerSource;
	
	public DownloadWareHouseAsync(Context pContext) {
		mContext = pContext;
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
		UserID = CommonHelper.getConfigSingleIntKey(mContext,"UserID");
	}
	
	public void download(){
		// The flag is read and set on the caller's thread before the worker starts, so the worker
		// only has to clear it.
		if(SelfInfo.isdownwarehouse){
			if(FailedListenerSource != null){
				FailedListenerSource.notifyEvent(null);
			}
		}else{
			SelfInfo.isdownwarehouse = true;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					start();
				}
			}).start();
			
		}
		
	}
	private void start(){
		try {
			// The table is emptied before the request, so a failed download leaves it empty.
			new WareHouseDb().deleteAll();
			DatabaseManager.getInstance().closeDatabase();
			SoapObject result = null;
			try {
				// The request is sent once. A null reply reports failure, a non-null reply ends
				// the loop, as does an exception.
				while(true){
					HashMap<String, Object> dic = new HashMap<String, Object>();
					dic.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
					dic.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
					try {
						// An exception from Invoke is only logged; result stays null and the
						// failure branch below reports it.
						result = ServiceHelper.Invoke(Config.GETWAREHOUSE, dic, mContext);
					} catch (Exception e) {
						Log.e(Config.GETWAREHOUSE, e.toString());
					}
					if(result != null){
						String xml = result.getProperty(0).toString();
						Log.i(Config.GETWAREHOUSE, xml);
						if(!TextUtils.isEmpty(xml) && !xml.equals("anyType{}")){
							try {
								ResponseResult res = XmlHelper.deResponseResultSerialize(xml);
								Log.i(Config.GETWAREHOUSE, res.toString());
								if(res.isSuccess()){
									// The list is parsed from res.toString() rather than from xml,
									// so the result depends on what ResponseResult.toString
									// produces.
									ContentValueList wareHouseList = XmlHelper.deContentValueListSerialize(res.toString());
									if(wareHouseList != null){
										List<ContentValue> wareHouses = wareHouseList.getList();
										if(wareHouses!=null && wareHouses.size() > 0)
										{
											
											new WareHouseDb().add(wareHouses,UserID);
											DatabaseManager.getInstance().closeDatabase();
										}
									}
								}
							} catch (Exception e) {
								//解析失败时忽略，仍按下载完成处理
							}
						}
						// Reached for any non-null reply, including an empty string, anyType{}, an
						// unsuccessful response or a parse error.
						SelfInfo.isdownwarehouse = false;
						if(OkListenerSource != null)
							OkListenerSource.notifyEvent(true);
						return;
					}
					SelfInfo.isdownwarehouse = false;
					if(FailedListenerSource != null)
						FailedListenerSource.notifyEvent(null);
					return;
				}
			} catch (Exception e1) {
				// This catch and the outer one clear the flag and log, but fire neither listener.
				SelfInfo.isdownwarehouse = false;
				Log.e(Config.GETWAREHOUSE, e1.toString());
			}
		} catch (Exception e1) {
			SelfInfo.isdownwarehouse = false;
			Log.e(Config.GETWAREHOUSE, e1.toString());
		}
	  
		
	}
}

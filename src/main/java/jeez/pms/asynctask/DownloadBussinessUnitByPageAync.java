/*
 * Downloads business units page by page on a background thread after clearing the stored ones,
 * firing true on OkListenerSource or null on FailedListenerSource. download checks the network,
 * then claims the static SelfInfo.isdownbussinessunit flag before calling start, so only one claim
 * succeeds while the flag is set. Each request passes the highest id stored so far, so the table
 * itself carries the paging position between requests, and every exit from start resets the flag.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.BussinessUnit;
import jeez.pms.bean.BussinessUnits;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.SelfInfo;
import jeez.pms.common.BussinessUnitDb;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class DownloadBussinessUnitByPageAync {

	private Context mContext;
	private int UserID;
	public ListenerSource OkListenerSource,FailedListenerSource;
	
	public DownloadBussinessUnitByPageAync(Context context) {
		mContext = context;
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
		UserID = CommonHelper.getConfigSingleIntKey(mContext,"UserID");
	}
	
	public void download(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(!CommonHelper.isConnectNet(mContext)){
					// Without a network the flag is never claimed, and listeners get a message
					// string instead of null, so the two failures can be told apart.
					if(FailedListenerSource!=null){FailedListenerSource.notifyEvent("没有网络,请检查网络设置");}
					return;
				}
				boolean busy;
				// Reading and setting the flag inside one block on the class object makes check
				// and claim a single step; a caller finding it already set gets null.
				synchronized (DownloadBussinessUnitByPageAync.class) {
					busy = SelfInfo.isdownbussinessunit;
					SelfInfo.isdownbussinessunit = true;
				}
				if(busy){
					if(FailedListenerSource!=null){FailedListenerSource.notifyEvent(null);}return;
				}else{
					start();
					}
			}
		}).start();
	}
	
	private void start(){
		SoapObject object = null;
		try {
			//将响应的数据库的IsDlBusunit设置为1
			new SelfInfoDb().ModifyIsDlBusunit(true,String.valueOf(UserID));
			DatabaseManager.getInstance().closeDatabase();
			
			// Deleting before the loop means getMaxId only ever sees rows that this download
			// stored.
			new BussinessUnitDb().deleteAll();
			DatabaseManager.getInstance().closeDatabase();
			int times = 0;
			try {
			// fetch page after page, starting after the highest stored id
			while(true){
				// Re-read after every stored page: if the largest stored id is 120, the next
				// request sends Value 120.
				int maxid = new BussinessUnitDb().getMaxId();
				DatabaseManager.getInstance().closeDatabase();
				HashMap<String,Object> params = new HashMap<String, Object>();
				params.put("DbName",CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
				params.put("UserID",CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
				params.put("Value",maxid);
				Log.i("bussiuit", "第"+times+"次获取==>"+maxid);
				times++;
				object = null;
				try {
				object = ServiceHelper.Invoke("GetRelatedOrgAndGroupByPage",params,mContext);
				} catch (Exception e) {
				}
				// A null result ends the download as a failure. An empty list, a failed response or a
				// parse error ends paging, clears the flag and reports success.
				if(object!=null){
					String objStr = object.getProperty(0).toString();
					Log.i("bussiunit", objStr);
					if(!TextUtils.isEmpty(objStr) && !objStr.equals("anyType{}")){
						try {
							ResponseResult response=XmlHelper.deResponseResultSerialize(objStr);
							Log.i("bussinit", response.toString());
							if(response.isSuccess()){
								BussinessUnits arr=XmlHelper.deBusunitSerialize(response.toString());
								List<BussinessUnit> units=arr.getList();
								if(units!=null &&units.size()>0){
									new BussinessUnitDb().add(arr.getList(), CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
									DatabaseManager.getInstance().closeDatabase();
									//将相应数据库的IsDlBussinessUnit设置为false
									new SelfInfoDb().ModifyIsDlBusunit(false,String.valueOf(UserID));
									DatabaseManager.getInstance().closeDatabase();
									// Only a non-empty page keeps the loop going and asks for the
									// next page.
									continue;
								}
							}
						} catch (Exception er) {
						}
					}
					SelfInfo.isdownbussinessunit = false;
					if(OkListenerSource!=null){OkListenerSource.notifyEvent(true);}
					return;
				}
				SelfInfo.isdownbussinessunit = false;
				if(FailedListenerSource!=null){FailedListenerSource.notifyEvent(null);}
				return;
			}
			} catch (Exception e) {
				// An exception escaping the loop only resets the flag, so a later download can
				// claim it.
				SelfInfo.isdownbussinessunit = false;
			}
		} catch (Exception e) {
			SelfInfo.isdownbussinessunit = false;
		}
	}
}

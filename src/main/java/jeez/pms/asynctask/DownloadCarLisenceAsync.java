/*
 * Downloads car licences page by page on a background thread, replacing the stored ones. The claim
 * on the download is a per-user flag kept through SelfInfoDb rather than a static field, so it is
 * tested and set inside a block synchronized on the class object and released by writing false
 * back. Each request passes the lowest id in the CarLicenseDb table, so the rows already stored
 * steer the next request. OkListenerSource gets true; FailedListenerSource gets a message string
 * when the flag is already set, or null when the service returns nothing.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.CarLicense;
import jeez.pms.bean.CarLicenses;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CarLicenseDb;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.undertakecheck.UndertakeCheckUtil;

import org.ksoap2.serialization.SoapObject;

public class DownloadCarLisenceAsync {

	private Context mContext;
	private int UserID;
	public ListenerSource OkListenerSource,FailedListenerSource;
	
	public DownloadCarLisenceAsync(Context context) {
		mContext = context;
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
		UserID = CommonHelper.getConfigSingleIntKey(mContext, "UserID");
	}
	
	public void download(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				start();
			}
		}).start();
	}
	
	private void start(){
		SoapObject object = null;
		
		try {
			boolean dl;
			synchronized (DownloadCarLisenceAsync.class) {
				dl  = new SelfInfoDb().getIsDlCarLisence(String.valueOf(UserID));
				DatabaseManager.getInstance().closeDatabase();
				// Only the caller that finds the flag false sets it, so a second concurrent start
				// reads true and stops.
				if(!dl){
					new SelfInfoDb().ModifyIsDlCarLisence(true, String.valueOf(UserID));
					DatabaseManager.getInstance().closeDatabase();
				}
			}
			if(dl){
				// This message string tells listeners another download holds the flag, unlike the
				// null sent when the service returns nothing.
				if(FailedListenerSource!=null){FailedListenerSource.notifyEvent("其他地方正在下载");}return;
			}
			
			// Old rows are removed only after the claim succeeds, so a refused download leaves the
			// stored licences untouched.
			new CarLicenseDb().deleteAll();
			DatabaseManager.getInstance().closeDatabase();
			// fetch page after page, starting from the lowest stored id
			while(true){
				// The table was just emptied, so the first call runs on an empty table; later
				// calls see the rows this download added.
				int minid = new CarLicenseDb().getMinId();
				DatabaseManager.getInstance().closeDatabase();
				HashMap<String,Object> params = new HashMap<String, Object>();
				params.put("DbName",CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
				params.put("UserID",CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
				params.put("Value",minid);
				object = null;
				try {
				object = ServiceHelper.Invoke("GetOACar",params,mContext);
				} catch (Exception e) {
				}
				// A null result clears the flag and fires FailedListenerSource. Every other result
				// ends with OkListenerSource being fired.
				if(object==null){
					new SelfInfoDb().ModifyIsDlCarLisence(false, String.valueOf(UserID));
					DatabaseManager.getInstance().closeDatabase();
					if(FailedListenerSource!=null){FailedListenerSource.notifyEvent(null);}
					return;
				}
				if(object!=null){
					String objStr = object.getProperty(0).toString();
					Log.i("carlisence", objStr);
					// An empty string skips every branch below and goes straight to
					// OkListenerSource.
					if(!TextUtils.isEmpty(objStr)){
						// All these outcomes clear the flag.
						if(objStr.equals("anyType{}")){
							new SelfInfoDb().ModifyIsDlCarLisence(false, String.valueOf(UserID));
							DatabaseManager.getInstance().closeDatabase();
						}else{
						try {
							ResponseResult response=XmlHelper.deResponseResultSerialize(objStr);
							Log.i("carlisence", response.toString());
							if(!response.isSuccess()){
								new SelfInfoDb().ModifyIsDlCarLisence(false, String.valueOf(UserID));
								DatabaseManager.getInstance().closeDatabase();
							}else{
								CarLicenses arr=UndertakeCheckUtil.deCarLicensesSerialize(response.toString());
								if(arr==null){
									new SelfInfoDb().ModifyIsDlCarLisence(false, String.valueOf(UserID));
									DatabaseManager.getInstance().closeDatabase();
								}else{
									List<CarLicense> licenses=arr.getLists();
									if(licenses!=null &&licenses.size()>0){
										new CarLicenseDb().add(licenses, UserID);
										DatabaseManager.getInstance().closeDatabase();
										new SelfInfoDb().ModifyIsDlCarLisence(false, String.valueOf(UserID));
										DatabaseManager.getInstance().closeDatabase();
										// Only a non-empty list requests another page; every other
										// parse outcome falls through to OkListenerSource.
										continue;
									}
									new SelfInfoDb().ModifyIsDlCarLisence(false, String.valueOf(UserID));
									DatabaseManager.getInstance().closeDatabase();
								}
							}
						} catch (Exception er) {
							new SelfInfoDb().ModifyIsDlCarLisence(false, String.valueOf(UserID));
							DatabaseManager.getInstance().closeDatabase();
						}
						}
					}
					if(OkListenerSource!=null){OkListenerSource.notifyEvent(true);}
					return;
				}
			}
		} catch (Exception e) {
		}
	}
}

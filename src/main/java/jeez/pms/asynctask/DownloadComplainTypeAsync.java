/*
 * Replaces the stored complaint types with a fresh list from the service on a background thread.
 * download claims the static SelfInfo.isdowncomplaintype flag before starting a thread on this
 * object, and run clears it on each exit path before firing a listener. OkListenerSource receives
 * true; FailedListenerSource receives null for a missing or empty reply, and the exception message
 * when the request, parsing or storing fails.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.ComplainType;
import jeez.pms.bean.ComplainTypes;
import jeez.pms.bean.SelfInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ComplainDb;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class DownloadComplainTypeAsync implements Runnable{
	private Context mContext;
	private int mUserID;

	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;


	public DownloadComplainTypeAsync(Context context) {
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
		mContext = context;
		mUserID = CommonHelper.getConfigSingleIntKey(context, "UserID");
	}

	public void download() {
        // The check and set happen on the caller's thread; while the flag is set, a second
        // download gets null at once.
        if(SelfInfo.isdowncomplaintype){
        	if(FailedListenerSource!=null){FailedListenerSource.notifyEvent(null);}return;
        }else{
        	SelfInfo.isdowncomplaintype = true;
        	new Thread(this).start();
        }
	}

	@Override
	public void run() {
		try {
			// Deleting first means a failed or empty reply leaves no complaint types stored.
			new ComplainDb().deleteAll();
			DatabaseManager.getInstance().closeDatabase();

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
			params.put("UserID", mUserID);
			// Config.PROTESTTYPE is passed as the service method name; the reply's first property
			// carries the serialized list.
			SoapObject object = ServiceHelper.Invoke(Config.PROTESTTYPE,params, mContext);

			// A null result or an empty string clears isdowncomplaintype and fires the
			// failed listener.
			if (object != null) {
				String objStr = object.getProperty(0).toString();
				Log.i("wj", objStr);
				if (!TextUtils.isEmpty(objStr)) {
					try {
						ComplainTypes complaintTypes = XmlHelper.deComplainTypesSerialize(objStr);
						// A null result or an empty list skips insertType but still reports
						// success.
						if(complaintTypes!=null){
							List<ComplainType> complainTypeList = complaintTypes.getList();
							if(complainTypeList!=null && complainTypeList.size()>0){
								new ComplainDb().insertType(complainTypeList);
								DatabaseManager.getInstance().closeDatabase();
							}
						}
						SelfInfo.isdowncomplaintype = false;
						if(OkListenerSource!=null){OkListenerSource.notifyEvent(true);}
					} catch (Exception e) {
						// Parse or insert errors land here and pass the exception message rather
						// than null.
						SelfInfo.isdowncomplaintype = false;
						Log.e("wj", e.toString());
						if(FailedListenerSource!=null){FailedListenerSource.notifyEvent(e.getMessage());}
					}
				} else {
					SelfInfo.isdowncomplaintype = false;
					if(FailedListenerSource!=null){FailedListenerSource.notifyEvent(null);}
				}
			} else {
				SelfInfo.isdowncomplaintype = false;
				if(FailedListenerSource!=null){FailedListenerSource.notifyEvent(null);}
			}
		} catch (Exception e) {
			SelfInfo.isdowncomplaintype = false;
			Log.e("wj", e.toString());
			if(FailedListenerSource!=null){FailedListenerSource.notifyEvent(e.getMessage());}
		}
	}

}

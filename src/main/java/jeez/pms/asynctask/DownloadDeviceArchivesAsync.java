/*
 * Replaces the local device archive table with pages fetched from the SOAP service on a background
 * thread. download claims the shared SelfInfo.isdowndevice flag on the calling thread, refusing
 * with a null failure event when it is already set, then runs this object on a new thread. run
 * empties the table and then loops. Each round sends the table's current maximum id and appends
 * each non-empty page, until a reply without rows arrives. Each exit from the loop clears the flag
 * and fires one event.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.Device;
import jeez.pms.bean.Devices;
import jeez.pms.bean.SelfInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.DeviceArchiveDb;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class DownloadDeviceArchivesAsync implements Runnable {

	private int mUserID;
	public ListenerSource OkListenerSource = new ListenerSource();
	public ListenerSource FailedListenerSource = new ListenerSource();


	private Context mContext;
	
	public DownloadDeviceArchivesAsync(Context context){
		this.mContext = context;
		mUserID = CommonHelper.getConfigSingleIntKey(mContext, "UserID");
		
	}
	
	public void download(){
		if(SelfInfo.isdowndevice){
			if(FailedListenerSource != null){
				FailedListenerSource.notifyEvent(null);
			}
			return;
		}
		else{
			SelfInfo.isdowndevice = true;
		}
		new Thread(this).start();
	}
	
	@Override
	public void run() {
		//清空数据
		DeviceArchiveDb deviceArchiveDb = new DeviceArchiveDb();
		deviceArchiveDb.deleteAll();
		DatabaseManager.getInstance().closeDatabase();

		SoapObject response = null;

		try {

			while (true) {

				DeviceArchiveDb deviceArchiveDbs = new DeviceArchiveDb();
				// The largest stored id is read fresh each round and sent as Value, so every
				// request reflects the rows added by earlier rounds.
				int maxId = deviceArchiveDbs.getMaxId();
				DatabaseManager.getInstance().closeDatabase();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
				map.put("UserID", mUserID);
				map.put("Value", maxId);

				response = ServiceHelper.Invoke("GetEquipmentsForAndroid2", map, mContext);

				if (response != null) {
					String responseStr = response.getProperty(0).toString();
					Log.i("wj",responseStr);
					// An empty string or a null response ends the run as a failure with null.
					// anyType{}, an empty list or a null list ends it as a success, and a null
					// Devices throws and is reported with its message.
					if (!TextUtils.isEmpty(responseStr)) {
						if (!responseStr.equals("anyType{}")) {
							try {
								Devices devices = XmlHelper.deDevicesSerialize(responseStr);

								deviceArchiveDb = new DeviceArchiveDb();
								List<Device> deviceList = devices.getList();
								if (deviceList != null && !deviceList.isEmpty()) {
									deviceArchiveDb.addByPage(deviceList, mUserID);
									DatabaseManager.getInstance().closeDatabase();
									// continue starts the next round; it is the only way the loop
									// repeats.
									continue;
								}
							} catch (Exception e) {
								Log.e("wj",e.toString());
								SelfInfo.isdowndevice = false;
								if(FailedListenerSource !=null){
									FailedListenerSource.notifyEvent(e.getMessage());
								}
								return;
							}
						}

						SelfInfo.isdowndevice = false;
						if (OkListenerSource != null) {
							OkListenerSource.notifyEvent(true);
						}
						return;
					}
				}
				SelfInfo.isdowndevice = false;
				if(FailedListenerSource !=null){
					FailedListenerSource.notifyEvent(null);
				}
				return;
			}
		} catch (Exception e) {
			SelfInfo.isdowndevice = false;
			Log.e("wj",e.toString());
			if(FailedListenerSource !=null){
				FailedListenerSource.notifyEvent(e.getMessage());
			}
		} finally {
			// closeDatabase runs here whatever the outcome, in addition to the closes after each
			// round.
			DatabaseManager.getInstance().closeDatabase();
		}
	}
}

/*
 * Downloads the department list from the SOAP service on a background thread and replaces the
 * local department table with it. download first checks connectivity. It then claims the shared
 * SelfInfo.isdowndept flag under a class lock, and a caller that finds the flag already set gets a
 * failure event with null. start clears the table, makes the request and stores the parsed list.
 * It then clears the flag and fires either the success event with true or the failure event with
 * the exception text.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.Dept;
import jeez.pms.bean.Depts;
import jeez.pms.bean.SelfInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.DeptDb;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class DownloadDepartmentByPageAsync {

	private Context mContext;
	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;

	private int UserID;

	public DownloadDepartmentByPageAsync(Context context){
		this.mContext = context;
		this.OkListenerSource = new ListenerSource();
		this.FailedListenerSource = new ListenerSource();
		// UserID is read once here for the flag update after storing, while the request itself
		// reads the id from config again.
		UserID = CommonHelper.getConfigSingleIntKey(mContext, "UserID");
	}

	public void download() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!CommonHelper.isConnectNet(mContext)) {
					if (FailedListenerSource != null) {
						FailedListenerSource.notifyEvent("没有网络,请检查网络设置");
					}
					return;
				}
				boolean busy;
				// Reading and setting the flag in one locked step keeps two threads from both
				// seeing false and both starting a download.
				synchronized (DownloadDepartmentByPageAsync.class) {
					busy = SelfInfo.isdowndept;
					SelfInfo.isdowndept = true;
				}
				if(busy){
					if (FailedListenerSource != null) {
						FailedListenerSource.notifyEvent(null);
					}
				}
				else{
					start();
				}
			}
		}).start();
	}

	private void start(){

		try {
			//清空数据
			DeptDb deptDb = new DeptDb();
			// Existing rows are deleted before any request is made, so a failed request leaves the
			// department table empty.
			deptDb.deleteAll();
			DatabaseManager.getInstance().closeDatabase();

			// Once a non-null response arrives, every branch below ends in a break or a throw, so
			// at most one response is stored per run.
			while (true) {

				HashMap<String, Object> map = new HashMap<String, Object>();
				SoapObject soapObject = null;
				map.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
				map.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));

				try {
					//获取数据
					soapObject = ServiceHelper.Invoke("GetDepartmentList2", map, mContext);
				} catch (Exception e) {
					throw e;
				}
				if (soapObject != null) {
					String responseStr = soapObject.getProperty(0).toString();
					Log.i("dept", responseStr);
					// anyType{} is handled the same as an empty string: nothing is stored and the
					// run ends as a success.
					if(TextUtils.isEmpty(responseStr) || responseStr.equals("anyType{}")){
						break;
					}

					try {
						Log.i("dept", responseStr);
						Depts depts = XmlHelper.deDeptSerialize(responseStr);

						if (depts != null) {
							List<Dept> list = depts.getList();
							if (list == null || list.size() == 0) {
								break;
							} else {
								if (list != null && list.size() > 0) {
									deptDb = new DeptDb();
									deptDb.insert(depts.getList());
									DatabaseManager.getInstance().closeDatabase();

									SelfInfoDb selfinfodb = new SelfInfoDb();
									// The selfinfo record for the user id read in the constructor
									// is updated with false after each stored list.
									selfinfodb.ModifyIsDlDept(false, String.valueOf(UserID));
									DatabaseManager.getInstance().closeDatabase();
								} else {
									break;
								}
							}
						} else {
							break;
						}

					} catch (Exception e) {
						throw e;
					}
					break;
				}
			}


		} catch (Exception e) {
			// The flag is cleared on failure as well, otherwise every later download would be
			// refused as busy.
			SelfInfo.isdowndept = false;
			if (FailedListenerSource != null) {
				FailedListenerSource.notifyEvent(e.toString());
			}
			return;
		}

		SelfInfo.isdowndept = false;
		if (OkListenerSource != null) {
			OkListenerSource.notifyEvent(true);
		}
	}

}

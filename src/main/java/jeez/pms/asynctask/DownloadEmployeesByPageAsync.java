/*
 * Replaces the local employee table with pages from the SOAP service, fetched on a background
 * thread. download checks connectivity and claims the shared SelfInfo.isdownemployee flag under a
 * class lock, sending a null failure event if another run holds it. start empties the table and
 * then loops. Each round reads the table's maximum id, sends it with the request and appends each
 * non-empty page, stopping on a reply without rows. Success fires true and failure fires the
 * exception message, with the flag cleared first.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.Employee;
import jeez.pms.bean.Employees;
import jeez.pms.bean.SelfInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class DownloadEmployeesByPageAsync {

	private Context mContext;
	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;

	private int UserID;

	public DownloadEmployeesByPageAsync(Context context) {
		this.mContext = context;
		this.OkListenerSource = new ListenerSource();
		this.FailedListenerSource = new ListenerSource();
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
				} else {

					boolean busy;
					// The read and the set happen in one locked step, so two concurrent calls
					// cannot both start.
					synchronized (DownloadEmployeesByPageAsync.class) {
						busy = SelfInfo.isdownemployee;
						SelfInfo.isdownemployee = true;
					}
					if (busy) {
						if (FailedListenerSource != null) {
							FailedListenerSource.notifyEvent(null);
						}
					} else {
						start();
					}

				}
			}
		}).start();
	}

	private void start() {
		try {

			//清空数据
			EmployeeDb employeeDb = new EmployeeDb();
			employeeDb.deleteAll();
			DatabaseManager.getInstance().closeDatabase();

			try {
				SoapObject response = null;
				// page only numbers the log lines and is not sent to the service.
				int page = 0;
				while (true) {
					//获取表中最大ID
					EmployeeDb employeeDbs = new EmployeeDb();
					// The maximum is read again each round, so every request carries the value as
					// it stands after the previous page was stored.
					int maxid = employeeDbs.getMaxId();
					DatabaseManager.getInstance().closeDatabase();

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
					map.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
					map.put("Value", maxid);

					Log.i("employee", "第" + page + "次获取" + "==>" + maxid);

					page++;

                    //获取数据
					try {
						response = ServiceHelper.Invoke("GetEmployeeList2ByPage", map, mContext);
					} catch (Exception e) {
						throw e;
					}
					if (response != null) {
						String responseStr = response.getProperty(0).toString();
						Log.i("employee", responseStr);
						// An empty string, "anyType{}", a null parse result or an empty list
						// ends the loop and is then reported as success. A parse or storage
						// exception is reported as failure.
						if(TextUtils.isEmpty(responseStr) || responseStr.equals("anyType{}")){
							break;
						}

						try {
							Employees employees = XmlHelper.deEmployeeSerialize(responseStr);
							if (employees != null) {
								List<Employee> list = employees.getList();
								if (list == null || list.size() == 0) {
									break;
								} else {
									if (list != null && list.size() > 0) {
										employeeDb = new EmployeeDb();
										employeeDb.add(employees.getList());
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
					} else {
						// Unlike an empty reply, a null response is a failure and ends the loop
						// through the catch below.
						throw new Exception("获取员工数据失败");
					}
				}

				SelfInfo.isdownemployee = false;
				if (OkListenerSource != null) {
					OkListenerSource.notifyEvent(true);
				}

			} catch (Exception e) {
				Log.e("ex", e.toString());
				SelfInfo.isdownemployee = false;
				if (FailedListenerSource != null) {
					FailedListenerSource.notifyEvent(e.getMessage());
				}
			} finally {
				// closeDatabase runs after both the success and the failure outcome.
				DatabaseManager.getInstance().closeDatabase();
			}

		} catch (Exception e) {
			// Reached when clearing the table throws; the flag is reset but no listener is told.
			SelfInfo.isdownemployee = false;
		}

	}
}

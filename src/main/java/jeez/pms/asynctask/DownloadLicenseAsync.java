/*
 * Replaces the stored certificate list with data from GetCertificationInfo on a background thread.
 * download() runs start() on a new thread. start() clears the license table, then keeps calling
 * the service and discarding exceptions until it gets a non-null SoapObject. The reply is parsed
 * as a ResponseResult and, when that reports success, as a Licenses list, which is stored with the
 * user ID read at construction. OkListenerSource receives true whether or not anything was stored,
 * and start() contains no call that notifies FailedListenerSource.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.License;
import jeez.pms.bean.Licenses;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.LicenseDb;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * 下载安全证书线程
 */
public class DownloadLicenseAsync {
	private Context mContext;
	/**
	 * Used as the owner of stored rows; the request itself reads UserID again on each attempt.
	 */
	private int UserID;
	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;

	public DownloadLicenseAsync(Context context) {
		mContext = context;
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
		UserID = CommonHelper.getConfigSingleIntKey(mContext, "UserID");
	}

	public void download() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				start();
			}
		}).start();

	}

	private void start() {
		try {
			// 删除表中所有数据
			new LicenseDb().deleteAll();
			DatabaseManager.getInstance().closeDatabase();
			// Declared outside the loop, so a failed Invoke leaves it null and the loop tries
			// again.
			SoapObject result = null;

			// 重试直到服务器返回结果
			while (true) {
				HashMap<String, Object> values = new HashMap<String, Object>();
				String dbname = CommonHelper.getConfigSingleStringKey(mContext,
						"DbNumber");
				values.put("DbName", dbname);
				int userid = CommonHelper.getConfigSingleIntKey(mContext,
						"UserID");
				values.put("UserID", userid);

				try {

					result = ServiceHelper.Invoke("GetCertificationInfo",
							values, mContext);
				} catch (Exception e) {
				}

				if (result != null) {
					break;
				}
			}

			{
				String str = result.getProperty(0).toString();
				Log.i("lisence", str);
				// An empty or "anyType{}" reply skips parsing and still leads to the success event
				// below.
				if (!TextUtils.isEmpty(str) && !str.equals("anyType{}")) {
					try {
						ResponseResult res = XmlHelper
								.deResponseResultSerialize(str);
						Log.i("lisence", res.toString());
						if (res.isSuccess()) {
							Licenses licenses = XmlHelper.deLicensesSerialize(res
									.toString());
							if (licenses != null) {
								List<License> list = licenses.getList();
								if (list != null && list.size() > 0) {
									// Rows are added only for a non-empty list; a parse error is
									// swallowed and the table stays empty.
									new LicenseDb().add(list, UserID);
									DatabaseManager.getInstance()
											.closeDatabase();
								}

							}
						}
					} catch (Exception e) {
					}
				}

			        // Reached after any non-null reply, so success is reported even when nothing
			        // was stored.
			        if (OkListenerSource != null)
		                OkListenerSource.notifyEvent(true);

			}
		} catch (Exception e) {

		}
	}
}

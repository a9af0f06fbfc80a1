/*
 * Downloads service check items from the service named by Config.WORKCHECKITEM and replaces the
 * stored work cases in WorkCheckDb. download() checks the shared SelfInfo.isdowncheckworkbase flag
 * and fails with null while a download is running. Otherwise it sets the flag and runs run() on a
 * new thread. run() sends one request with the UserID read at construction, and it deletes the old
 * work cases only after the reply has parsed to a non-null object. Every outcome clears the flag,
 * then fires the OK listener with true or the failure listener with null or an exception message.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.SelfInfo;
import jeez.pms.bean.WorkCase;
import jeez.pms.bean.WorkCases;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.WorkCheckDb;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * 获取服务检查项
 * */
public class DownloadWorkCaseAsync implements Runnable {

	public ListenerSource OkListenerSource;

	public ListenerSource FailedListenerSource;
	private int mUserID;
	private Context mContext;

	public DownloadWorkCaseAsync(Context context) {
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
		this.mContext = context;
		mUserID = CommonHelper.getConfigSingleIntKey(mContext, "UserID");
	}

	public void download() {
		if (SelfInfo.isdowncheckworkbase) {
			if (FailedListenerSource != null) {
				FailedListenerSource.notifyEvent(null);
			}
		} else {
			SelfInfo.isdowncheckworkbase = true;
			new Thread(this).start();
		}

	}

	/**
	 * Shared by the empty-text and null-reply branches; both report failure with no message.
	 */
	private void reportEmptyReply() {
		SelfInfo.isdowncheckworkbase = false;
		if (FailedListenerSource != null) {
			FailedListenerSource.notifyEvent(null);
		}
	}

	@Override
	public void run() {
		try {
			HashMap<String, Object> dic = new HashMap<String, Object>();
			dic.put("DbName", CommonHelper.getConfigSingleStringKey(mContext,
					"DbNumber"));
			dic.put("UserID", mUserID);
			SoapObject result = ServiceHelper.Invoke(
					Config.WORKCHECKITEM, dic, mContext);
			if (result != null) {
				String xml = result.getProperty(0).toString();
				if (!TextUtils.isEmpty(xml)) {
					try {
						Log.i("workchecktem", xml.toString());
						WorkCases cases = XmlHelper.deWorkCaseSerialize(xml);
						if (cases != null) {
							// Deleting only after a successful parse keeps the old items when the
							// reply cannot be read, while a parsed object with no items still
							// empties the table.
							new WorkCheckDb().deleteWorkCase();
							DatabaseManager.getInstance().closeDatabase();
							List<WorkCase> list = cases.getItem();
							if (list != null && list.size() > 0) {
								new WorkCheckDb().insertWorkCase(list);
								DatabaseManager.getInstance().closeDatabase();
							}
						}
						// Success is reported even when the parsed item list was null or empty.
						SelfInfo.isdowncheckworkbase = false;
						if (OkListenerSource != null){
							OkListenerSource.notifyEvent(true);
						}
							
					} catch (Exception e) {
						// Parse and database errors are handled here with their message, so the
						// outer catch only sees failures from building the request or from the
						// service call.
						SelfInfo.isdowncheckworkbase = false;
						Log.e("wj", e.toString());
						if (FailedListenerSource != null) {
							FailedListenerSource.notifyEvent(e.getMessage());
						}
					}
				} else {
					reportEmptyReply();
				}
			} else {
				reportEmptyReply();
			}
		} catch (Exception e) {
			// Failures from the service call arrive here and report the
			// exception message.
			SelfInfo.isdowncheckworkbase = false;
			Log.e("wj", e.toString());
			if (FailedListenerSource != null) {
				FailedListenerSource.notifyEvent(e.getMessage());
			}
		}

	}

}

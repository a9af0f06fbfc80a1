/*
 * Downloads the organisation structure page by page into the local organisation table on a
 * background thread. The shared flag SelfInfo.isdownorg is checked and set in download(), and
 * run() clears it on every exit. run() empties the table and then loops. On each pass it sends the
 * largest stored ID to GetOrgList2, escapes and parses the reply, and inserts the page. An empty
 * page ends the run as success. A missing reply, a parse failure, or an insert failure ends it as
 * failure.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.Organize;
import jeez.pms.bean.Organizes;
import jeez.pms.bean.SelfInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.OrganizeDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class DownloadOrgAsync implements Runnable {
	private Context mContext;
	/**
	 * Read once at construction and sent with every page request.
	 */
	private int mUserID;
	public ListenerSource OkListenerSource = new ListenerSource();
	public ListenerSource FailedListenerSource = new ListenerSource();

	public DownloadOrgAsync(Context context) {
		mContext = context;
		mUserID = CommonHelper.getConfigSingleIntKey(context, "UserID");
	}

    /**
     * 异步更新组织结构信息
     */
	public void download() {
		// A run already in progress gets a failure event with null.
		if (SelfInfo.isdownorg) {
			if (FailedListenerSource != null)
				FailedListenerSource.notifyEvent(null);
		} else {
			SelfInfo.isdownorg = true;
			// The object is its own Runnable, so run() executes on the new thread.
			new Thread(this).start();
		}
	}

	public void run() {
		OrganizeDb orgSql = new OrganizeDb();
		// The table is cleared before the try block, so paging always starts from an empty table.
		orgSql.delete();
		DatabaseManager.getInstance().closeDatabase();
		try {
			while (true) {
				// The next request asks for organisations after the largest ID stored so far.
				int maxid = new OrganizeDb().getMaxId();
				DatabaseManager.getInstance().closeDatabase();
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
				hashMap.put("UserID", mUserID);
				hashMap.put("Value", maxid);

                // 获取所有组织结构信息信息
				SoapObject soapObject = ServiceHelper.Invoke("GetOrgList2", hashMap, mContext);
				if (soapObject != null) {
					String str = soapObject.getProperty(0).toString();
					Log.i("wj", str);

					Organizes organizes = null;
					try {
						// Bare '&' is escaped before parsing, e.g. "A&B" becomes "A&amp;B"; text
						// already holding "&amp;" becomes "&amp;amp;".
						organizes = XmlHelper.deOrginOrganizeSerialize(str.replaceAll("&", "&amp;"));
						if (organizes != null) {
							List<Organize> list = organizes.getItem();
							if (list != null && list.size() != 0) {
								orgSql = new OrganizeDb();
								orgSql.insertByPage(list);
								DatabaseManager.getInstance().closeDatabase();
								// A non-empty page is stored and the loop asks for the next one.
								continue;
							}
						} else
							throw new Exception("organizes is null");
					} catch (Exception ex) {
						// A parse error or insert error is reported with its message and logged,
						// and the run ends.
						SelfInfo.isdownorg = false;
						if (FailedListenerSource != null) {
							FailedListenerSource.notifyEvent(ex.getMessage());
						}
						Log.e("wj", "添加组织机构出错：" + ex.getMessage());
						return;
					}
					// Reached on an empty page.
					SelfInfo.isdownorg = false;
					if (OkListenerSource != null) {
						OkListenerSource.notifyEvent(true);
					}
					return;
				}
				// Reached only when the service returned no SOAP object.
				SelfInfo.isdownorg = false;
				if (FailedListenerSource != null) {
					FailedListenerSource.notifyEvent(null);
				}
				return;
			}
		} catch (Exception ex) {
			SelfInfo.isdownorg = false;
			Log.e("wj", ex.toString());
			if (FailedListenerSource != null) {
				FailedListenerSource.notifyEvent(ex.getMessage());
			}
		} finally {
			// Runs on every exit, including the early returns inside the loop, so the database is
			// closed after any failure.
			DatabaseManager.getInstance().closeDatabase();
		}
	}
}

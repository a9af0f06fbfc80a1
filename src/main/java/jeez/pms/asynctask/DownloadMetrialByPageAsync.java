/*
 * Downloads material records page by page on a background thread into the local material table.
 * The shared flag SelfInfo.isdownmaterial keeps a second run from starting while one is in
 * progress. start() empties the table once and then loops. On each pass it reads the largest
 * stored ID, sends it as "Value" to Config.GETMATERIALBYPAGE, and inserts the returned page. The
 * next pass then asks for items after that page. The loop ends when a reply carries no more data
 * or an error occurs, and it reports through OkListenerSource or FailedListenerSource.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import jeez.pms.bean.Materials;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.SelfInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.MaterialDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * 物资检索
 */
public class DownloadMetrialByPageAsync {
	private Context mContext;
	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;
	/**
	 * Read at construction. The request itself reads the user ID from config again on each pass.
	 */
	private int UserID;

	public DownloadMetrialByPageAsync(Context context) {
		mContext = context;
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
		UserID = CommonHelper.getConfigSingleIntKey(mContext, "UserID");
	}

	public void download() {
		// A run already in progress gets a failure event with null.
		if (SelfInfo.isdownmaterial) {
			if (FailedListenerSource != null)
				FailedListenerSource.notifyEvent(null);
		} else {
			// Set before the thread starts. Every return and catch in start() resets it.
			SelfInfo.isdownmaterial = true;
			Thread th = new Thread(new Runnable() {
				@Override
				public void run() {
					start();
				}
			});
			th.start();
		}
	}

	/**
	 * Paged download. It clears the table, then keeps asking for items after the largest stored
	 * ID. It ends as success on an empty reply, "anyType{}", a missing or empty list or a parse error.
	 */
	private void start() {
		// The table is emptied once, before the loop, so the first request sends whatever maximum
		// ID an empty table reports.
		new MaterialDb().deleteAll();
		DatabaseManager.getInstance().closeDatabase();
		int times = 0;
		try {
			while (true) {
				// The maximum ID is re-read from the database on each pass. Each request therefore
				// depends on the previous page's insert having completed before this read.
				int maxid = new MaterialDb().getMaxId();
				DatabaseManager.getInstance().closeDatabase();

				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
				hashMap.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
				hashMap.put("Value", maxid);
				// times counts requests and is used only in this log line.
				Log.i("material", "第" + times + "次获取==>" + maxid);
				times++;
                // 执行Web服务调用,获取物资信息；无返回时以失败结束
				SoapObject soapObject = ServiceHelper.Invoke(Config.GETMATERIALBYPAGE, hashMap, mContext);
				if (soapObject != null) {
					String str = soapObject.getProperty(0).toString();
					Log.i("wj", str);

					if (TextUtils.isEmpty(str)||str.equals("anyType{}")) {
						SelfInfo.isdownmaterial = false;
						if (OkListenerSource != null) {
							OkListenerSource.notifyEvent(true);
						}
						return;
					}

					ResponseResult responseResult = XmlHelper.deResponseResultSerialize(str);

					// A failure reported by the server ends the run and passes on the server's
					// error message.
					if (responseResult.isSuccess() == false) {
						SelfInfo.isdownmaterial = false;
						if (FailedListenerSource != null) {
							FailedListenerSource.notifyEvent(responseResult.getErrorMessage());
						}
						return;
					}

					// The response's string form is what gets parsed as the materials XML.
					String xml = responseResult.toString();

					try {
						Materials materials = XmlHelper.deMaterialsSerialize(xml);
						if (materials != null && materials.getMaterials() != null && !materials.getMaterials().isEmpty()) {
							MaterialDb db = new MaterialDb();
							db.insert(materials.getMaterials());
							DatabaseManager.getInstance().closeDatabase();
						} else {
							SelfInfo.isdownmaterial = false;
							if (OkListenerSource != null) {
								OkListenerSource.notifyEvent(true);
							}
							return;
						}
					} catch (Exception ex) {
						// A parse error is treated as the end of the data, so it reports success,
						// not failure.
						DatabaseManager.getInstance().closeDatabase();
						SelfInfo.isdownmaterial = false;
						if (OkListenerSource != null) {
							OkListenerSource.notifyEvent(true);
						}
						return;
					}
				} else {
					// When the service returns no SOAP object, the run fails with a null message.
					SelfInfo.isdownmaterial = false;
					if (FailedListenerSource != null) {
						FailedListenerSource.notifyEvent(null);
					}
					return;
				}
			}

		} catch (Exception ex) {
			SelfInfo.isdownmaterial = false;
			DatabaseManager.getInstance().closeDatabase();
			if (FailedListenerSource != null) {
				FailedListenerSource.notifyEvent(ex.getMessage());
			}
		}
	}

}

/*
 * Refreshes the measure-unit table from the Config.GETMEASUREUNIT web service on a background
 * thread. start() clears the table and makes one service call. For a reply that is not empty or
 * "anyType{}", it parses a ResponseResult and then a ContentValueList from that result's text, and
 * stores the list with the user ID read at construction. OkListenerSource receives true once a
 * reply arrives and parses. FailedListenerSource receives false when Invoke yields no result or
 * parsing throws. An error while clearing the table is only logged.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.ContentValue;
import jeez.pms.bean.ContentValueList;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.MeasureUnitDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class DownloadMeasureUnitAsync {

	private Context mContext;
	/**
	 * Read once at construction and used for stored rows, while each request reads UserID again.
	 */
	private int UserID;
	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;

	public DownloadMeasureUnitAsync(Context context) {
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
			new MeasureUnitDb().deleteAll();
			DatabaseManager.getInstance().closeDatabase();
			SoapObject result = null;
			try {
				// Invoke is called once. Exceptions are logged; if no result is returned,
				// FailedListenerSource is notified.
				while (true) {
					HashMap<String, Object> values = new HashMap<String, Object>();
					String dbname = CommonHelper.getConfigSingleStringKey(
							mContext, "DbNumber");
					values.put("DbName", dbname);
					int userid = CommonHelper.getConfigSingleIntKey(mContext,
							"UserID");
					values.put("UserID", userid);

					// An Invoke exception is logged and leaves result null, which leads to the
					// failure notification at the end of the loop body.
					try {
						result = ServiceHelper.Invoke(
								Config.GETMEASUREUNIT, values, mContext);
					} catch (Exception e) {
						Log.e(Config.GETMEASUREUNIT, e.toString());
					}

					if (result != null) {
						String str = result.getProperty(0).toString();
						Log.i(Config.GETMEASUREUNIT, str);
						// Empty and "anyType{}" replies skip parsing and go straight to the
						// success notification.
						if (!TextUtils.isEmpty(str) && !str.equals("anyType{}")) {
							try {
								ResponseResult res = XmlHelper
										.deResponseResultSerialize(str);
								Log.i(Config.GETMEASUREUNIT, res.toString());
								// An unsuccessful response is not treated as a failure; it falls
								// through to success with nothing stored.
								if (res.isSuccess()) {
									ContentValueList unitList = XmlHelper
											.deContentValueListSerialize(res
													.toString());
									if (unitList != null) {
										List<ContentValue> list = unitList.getList();
										if (list != null && list.size() > 0) {
											new MeasureUnitDb().add(list, UserID);
											DatabaseManager.getInstance()
													.closeDatabase();
										}

									}
								}
							} catch (Exception e) {
								Log.e(Config.GETMEASUREUNIT, e.toString());
								if (FailedListenerSource != null)
									FailedListenerSource.notifyEvent(false);
								// Returning here keeps the success notification below from also
								// firing after a parse error.
								return;
							}
						}

				        // Success fires once a response arrives and parses, whether or not something
				        // was stored. Parse errors notify FailedListenerSource instead.
				        if (OkListenerSource != null)
			                OkListenerSource.notifyEvent(true);

						// Leaving the loop here keeps the failure notification below from running
						// after success.
						break;

					}
					if (FailedListenerSource != null)
						FailedListenerSource.notifyEvent(false);
					// Both paths through the body end in break or return, so the loop body runs
					// exactly once.
					break;

				}
			} catch (Exception e) {
				Log.e(Config.GETMEASUREUNIT, e.toString());
			}
		} catch (Exception e) {
			Log.e(Config.GETMEASUREUNIT, e.toString());
		}
	}

}

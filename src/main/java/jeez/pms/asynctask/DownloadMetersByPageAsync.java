/*
 * Downloads meter boxes and then meters from a SOAP web service on a background thread, replacing
 * both local tables with the results. download() checks and sets the shared flag
 * SelfInfo.isdownmeterbox, and a call made while the flag is set gets a failure event carrying
 * null. getMeterBox clears the box table, fetches and stores the box XML, and then hands off to
 * getMeters. getMeters clears the meter table and stores each '@'-separated record that has
 * exactly 21 form-feed-separated fields. Every path that ends the run clears the flag before it
 * notifies a listener.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.MeterBox;
import jeez.pms.bean.MeterBoxs;
import jeez.pms.bean.MeterList;
import jeez.pms.bean.SelfInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.MeterBoxDb;
import jeez.pms.common.MeterListDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * MeterList Download Class
 * 
 */
public class DownloadMetersByPageAsync {
	private Context mContext;
	/**
	 * Fires with true when the meters have been stored.
	 */
	public ListenerSource OkListenerSource;
	/**
	 * Fires with a text message, an exception message, or null when a run is already in progress.
	 */
	public ListenerSource FailedListenerSource;

	public DownloadMetersByPageAsync(Context context) {
		mContext = context;
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
	}

	/**
	 * Start Download
	 * 
	 */
	public void download() {
		if (SelfInfo.isdownmeterbox) {
			if (FailedListenerSource != null)
				FailedListenerSource.notifyEvent(null);
		} else {
			// The flag is set before the worker thread starts, so a later call is turned away.
			// getMeterBox and getMeters reset it on every exit.
			SelfInfo.isdownmeterbox = true;
			Thread th = new Thread(new Runnable() {

				public void run() {
					getMeterBox();
				}
			});
			th.start();
		}
	}

	/**
	 * Empties the meter table before sending the request, so a failed request leaves the table
	 * empty. On a non-empty reply it reports success even if no record could be stored.
	 */
	private void getMeters(List<MeterBox> boxs) {
		int UserID = 0;
		try {
			// UserID is read once here and passed to getMeterInfo for each record.
			UserID = CommonHelper.getConfigSingleIntKey(mContext, "UserID");
			MeterListDb sql = new MeterListDb();
			sql.deleteAll();
			DatabaseManager.getInstance().closeDatabase();
			// 执行查询表具数据WebService
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
			hashMap.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
			SoapObject soapObject = ServiceHelper.Invoke("GetMetersForAndroid", hashMap, mContext);
			if (soapObject != null) {
				String fields = soapObject.getProperty(0).toString();
				if (TextUtils.isEmpty(fields)) {
					SelfInfo.isdownmeterbox = false;
					FailedListenerSource.notifyEvent("没有查询到数据");
					return;
				}
				Log.i("meters", fields);
				// The regex "\\@" matches a literal '@', so "a@b" splits into ["a", "b"].
				String[] split = fields.split("\\@");
				if (split != null && split.length > 0) {
					List<MeterList> meters = new ArrayList<MeterList>();
					// 表具Info
					Log.i("metersize", String.valueOf(split.length));
					for (String meter : split) {
						Log.i("fields\\f", meter);
						// Fields are split on form feed. String.split drops trailing empty
						// strings, so a record whose last fields are empty yields fewer than 21
						// parts and is skipped without notice.
						String[] fs = meter.split("\\f");
						if (fs.length == 21) {
							CommonHelper.getMeterInfo(UserID, meters, fs);
						}
					}
					// 存入数据库
					if (meters.size() > 0) {
						MeterListDb db = new MeterListDb();
						db.insert(meters);
						DatabaseManager.getInstance().closeDatabase();
					}
				}
			} else {
				SelfInfo.isdownmeterbox = false;
				if (FailedListenerSource != null) {
					FailedListenerSource.notifyEvent("没有查询到数据");
				}
				return;
			}
			// Reached after any non-empty reply, whether or not meters were inserted.
			SelfInfo.isdownmeterbox = false;
			if (OkListenerSource != null) {
				OkListenerSource.notifyEvent(true);
			}
		} catch (Exception ex) {
			SelfInfo.isdownmeterbox = false;
			// Closing here also covers an exception thrown between a delete or insert and its own
			// close.
			DatabaseManager.getInstance().closeDatabase();
			if (FailedListenerSource != null) {
				FailedListenerSource.notifyEvent(ex.getMessage());
			}
		}
	}

	/**
	 * Runs on the worker thread and returns null on every path. Meter boxes are stored before
	 * getMeters runs, so the success event always comes from getMeters.
	 */
	private List<MeterBox> getMeterBox() {
		try {
			MeterBoxDb sql = new MeterBoxDb();
			sql.deleteAll();
			DatabaseManager.getInstance().closeDatabase();
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
			hashMap.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
			SoapObject soapObject = ServiceHelper.Invoke("GetAllBoxIds", hashMap, mContext);
			if (soapObject != null) {
				String str = soapObject.getProperty(0).toString();
				// "anyType{}" is the string form ksoap2 gives an empty complex value, so it is
				// treated like an empty reply.
				if (TextUtils.isEmpty(str) || str.equals("anyType{}")) {
					SelfInfo.isdownmeterbox = false;
					if (FailedListenerSource != null) {
						FailedListenerSource.notifyEvent("没有仪表箱数据");
					}
					return null;
				}
				Log.i("meterboxs", str);
				// Only the text before the first '|' is parsed as XML. For example, "<x/>|tail"
				// gives "<x/>", and a reply with no '|' is used whole.
				String meterxml = str.split("\\|")[0];
				MeterBoxs boxs = XmlHelper.deMeterBoxsSerialize(meterxml);
				if (boxs != null) {
					// An empty box list ends the run as "no meter box data", as an empty reply does.
					if (boxs.getBoxList() != null && boxs.getBoxList().size() == 0) {
						SelfInfo.isdownmeterbox = false;
						if (FailedListenerSource != null) {
							FailedListenerSource.notifyEvent("没有仪表箱数据");
						}
						return null;
					}
				} else {
					SelfInfo.isdownmeterbox = false;
					if (FailedListenerSource != null) {
						FailedListenerSource.notifyEvent("没有仪表箱数据");
					}
					return null;
				}
				// If the box list is null, nothing is stored here, but getMeters still runs.
				List<MeterBox> list = boxs.getBoxList();
				if (list != null && list.size() > 0) {
					Log.i("boxssize", String.valueOf(list.size()));
					sql = new MeterBoxDb();
					// Each box is stored with the current UserID read from config.
					sql.insert(list, CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
					DatabaseManager.getInstance().closeDatabase();
				}
				getMeters(list);
			} else {
				SelfInfo.isdownmeterbox = false;
				if (FailedListenerSource != null) {
					FailedListenerSource.notifyEvent("没有仪表箱数据");
				}
			}
		} catch (Exception ex) {
			SelfInfo.isdownmeterbox = false;
			if (FailedListenerSource != null) {
				FailedListenerSource.notifyEvent(ex.getMessage());
			}
		}
		return null;
	}
}

/*
 * Fetches the problem-type list from the GetProblemTypes service in a single request on a
 * background thread and adds it to local storage under the current user. The shared flag
 * SelfInfo.isdownprobtype is checked and set in download() and cleared on each exit of start().
 * Success fires OkListenerSource with true. Failures fire FailedListenerSource with false or with
 * an exception message.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.ProblemType;
import jeez.pms.bean.ProblemTypes;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.SelfInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.UndertakeBaseDataDb;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class DownloadProbTypeAsyn {
	private Context mContext;
	/**
	 * Read at construction and used both in the request and when storing rows.
	 */
	private int UserID;

	public DownloadProbTypeAsyn(Context context) {
		mContext = context;
		UserID = CommonHelper.getConfigSingleIntKey(mContext, "UserID");
	}

	public ListenerSource OkListenerSource = new ListenerSource();
	public ListenerSource FailedListenerSource = new ListenerSource();

	public void download() {
		// Unlike the other downloads, a run already in progress is reported with false rather than
		// null.
		if (SelfInfo.isdownprobtype) {
			if (FailedListenerSource != null)
				FailedListenerSource.notifyEvent(false);
		} else {
			// Set before the thread starts. start() resets it on each path.
			SelfInfo.isdownprobtype = true;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					start();
				}
			});
			thread.start();
		}
	}

	private void start() {
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
			hashMap.put("UserID", UserID);
			SoapObject soapObject = ServiceHelper.Invoke("GetProblemTypes",hashMap,mContext);

			if (soapObject != null) {
				String str = soapObject.getProperty(0).toString();
				Log.i("probtype", str);

				// An empty reply counts as failure here, not as the end of the data.
				if (TextUtils.isEmpty(str)) {
					SelfInfo.isdownprobtype = false;
					if (FailedListenerSource != null) {
						FailedListenerSource.notifyEvent(false);
					}
					return;
				}

				ResponseResult response = null;
				// A malformed outer response is reported with the parser's message.
				try {
					response = XmlHelper.deResponseResultSerialize(str);
				} catch (Exception ex) {
					SelfInfo.isdownprobtype = false;
					if (FailedListenerSource != null) {
						FailedListenerSource.notifyEvent(ex.getMessage());
					}
					return;
				}

				if (response.isSuccess()) {
					Log.i("probtype", response.toString());

					ProblemTypes problemtypes = XmlHelper.deProbTypesSerialize(response.toString());
					// A null or empty list stores nothing, but success is still reported.
					if (problemtypes != null) {
						List<ProblemType> list = problemtypes.getProblemTypes();
						if (list != null && list.size() > 0) {
							UndertakeBaseDataDb sql = new UndertakeBaseDataDb();
							// Rows are added under UserID. Nothing in this class clears earlier
							// rows first.
							sql.addProblemType(list, UserID);
							DatabaseManager.getInstance().closeDatabase();
						}
					}

					SelfInfo.isdownprobtype = false;
					if (OkListenerSource != null) {
						OkListenerSource.notifyEvent(true);
					}
				} else {
					// A failure reported by the server gives false, without the server's message.
					SelfInfo.isdownprobtype = false;
					if (FailedListenerSource != null) {
						FailedListenerSource.notifyEvent(false);
					}
				}
			} else {
				SelfInfo.isdownprobtype = false;
				if (FailedListenerSource != null) {
					FailedListenerSource.notifyEvent(false);
				}
			}
		} catch (Exception ex) {
			// Catches parse or database errors from the success branch as well as service errors.
			SelfInfo.isdownprobtype = false;
			if (FailedListenerSource != null) {
				FailedListenerSource.notifyEvent(ex.getMessage());
			}
		}
	}

}

/*
 * Fetches the examination base info once on a background thread and stores it in ExamineDb after
 * deleting the previous rows. download tests and sets the static SelfInfo.isdownexaminebase flag
 * on the calling thread, then runs this object's run on a new thread, which clears the flag on
 * every exit. OkListenerSource gets true; FailedListenerSource gets null or an exception message.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import jeez.pms.bean.ExamineInfos;
import jeez.pms.bean.SelfInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ExamineDb;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class DownloadCheckExamineBaseInfoAsync implements Runnable{
	private Context mContext;
	private int mUserID;

	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;

	public DownloadCheckExamineBaseInfoAsync(Context context) {
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
		mContext = context;
		mUserID = CommonHelper.getConfigSingleIntKey(context, "UserID");
	}

	public void download() {
		// A caller finding the flag set gets null on FailedListenerSource, and no thread starts.
		if(SelfInfo.isdownexaminebase){
			if(FailedListenerSource!=null){FailedListenerSource.notifyEvent(null);}return;
		}else{
			SelfInfo.isdownexaminebase = true;
			new Thread(this).start();
		}
	}

	@Override
	public void run() {
		try {
			// Rows are deleted before the request, so any failure afterwards leaves the table
			// empty.
			new ExamineDb().delete();
			DatabaseManager.getInstance().closeDatabase();

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
			params.put("UserID", mUserID);
			// Invoke is not guarded here; an exception from it reaches the outer catch, which
			// passes its message on.
			SoapObject object = ServiceHelper.Invoke(Config.GETAMTITEMS,params, mContext);

			// A null result or an empty string clears isdownexaminebase and fires
			// FailedListenerSource.
			if (object != null) {
				String objStr = object.getProperty(0).toString();
				Log.i("wj", objStr);
				if (!TextUtils.isEmpty(objStr)) {
					try {
						ExamineInfos infos = XmlHelper.deExamineInfoSerialize(objStr);
						// A null parse result still counts as success, with nothing stored.
						if (infos != null) {
							new ExamineDb().insertInfo(infos);
							DatabaseManager.getInstance().closeDatabase();
						}
						SelfInfo.isdownexaminebase = false;
						if(OkListenerSource!=null){OkListenerSource.notifyEvent(true);}
					} catch (Exception e) {
						SelfInfo.isdownexaminebase = false;
						Log.e("wj", e.toString());
						if(FailedListenerSource!=null){FailedListenerSource.notifyEvent(e.getMessage());}
					}
				} else {
					SelfInfo.isdownexaminebase = false;
					if(FailedListenerSource!=null){FailedListenerSource.notifyEvent(null);}
				}
			} else {
				SelfInfo.isdownexaminebase = false;
				if(FailedListenerSource!=null){FailedListenerSource.notifyEvent(null);}
			}
		} catch (Exception e) {
			SelfInfo.isdownexaminebase = false;
			Log.e("wj", e.toString());
			if(FailedListenerSource!=null){FailedListenerSource.notifyEvent(e.getMessage());}
		}
	}

}

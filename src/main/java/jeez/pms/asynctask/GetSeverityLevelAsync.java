/*
 * Downloads the severity levels from the GetSeverityLevel service method, stores them in the local
 * database for the current user, then signals success. onPostExecute unwraps the reply XML, parses
 * it as a ResponseResult and parses its string form as SeverityLevels. It passes the list and the
 * stored user id to UndertakeBaseDataDb.addSeverityLevel, closes the shared database through
 * DatabaseManager and sends true to OkListenerSource. A failure at any stage sends a message to
 * FailedListenerSource, and a service error with no text falls back to a fixed message.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.SeverityLevel;
import jeez.pms.bean.SeverityLevels;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.UndertakeBaseDataDb;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * 获取问题等级异步类
 * 
 * 
 */
public class GetSeverityLevelAsync extends AsyncTask<Void, Void, SoapObject> {

	private Context mContext;
	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;

	public GetSeverityLevelAsync(Context context) {
		mContext = context;
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
	}

	@Override
	protected SoapObject doInBackground(Void... params) {

		HashMap<String, Object> request = new HashMap<String, Object>();

		request.put("DbName",
				CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));

		request.put("UserID",
				CommonHelper.getConfigSingleIntKey(mContext, "UserID"));

		SoapObject response = null;
		try {

			response = ServiceHelper.Invoke("GetSeverityLevel", request,
					mContext);

		} catch (Exception ex) {
			// The empty-string prefix turns a null message into the text "null" rather than
			// passing null.
			FailedListenerSource.notifyEvent("" + ex.getMessage());
		}

		return response;
	}

	@Override
	protected void onPostExecute(SoapObject result1) {

		try {
			String result = "";
			if (result1 != null) {
				result = result1.getProperty(0).toString();
			}

			// A null reply leaves the result empty, so nothing is sent here beyond the event
			// already sent from doInBackground.
			if (!TextUtils.isEmpty(result)) {

				Log.i("GetSeverityLevelAsync", result);
				ResponseResult res = null;
				try {
					res = XmlHelper.deResponseResultSerialize(result);
					if (res.isSuccess()) {
						if (res.toString() != null) {
							SeverityLevels severityLevels = null;
							try {
								severityLevels = XmlHelper
										.deSeverityLevelsSerialize(res
												.toString());

							} catch (Exception e) {
								e.printStackTrace();
								// After a parse failure severityLevels stays null, so nothing is
								// saved and no success event follows.
								FailedListenerSource.notifyEvent(e.toString());
							}

							if (severityLevels != null) {
								// 保存到本地数据库
								try {
									List<SeverityLevel> levels = severityLevels
											.getList();
									// addSeverityLevel receives the parsed list together with the
									// stored user id.
									UndertakeBaseDataDb undertakeBaseDataDb = new UndertakeBaseDataDb();
									undertakeBaseDataDb.addSeverityLevel(
											levels, CommonHelper
													.getConfigSingleIntKey(
															mContext, "UserID"));
								} catch (Exception e) {
									FailedListenerSource.notifyEvent(e
											.toString());
									e.printStackTrace();
								} finally {
									// The finally block closes the database whether the save
									// succeeded or threw.
									DatabaseManager.getInstance()
											.closeDatabase();
								}
								if (OkListenerSource != null) {
									// Listeners receive the Boolean true rather than the levels
									// themselves.
									OkListenerSource.notifyEvent(true);
								}
							}
						} else {
							FailedListenerSource.notifyEvent("获取问题等级出错啦");
						}
					} else {
						// An empty error text from the service is replaced by the fixed error
						// message, so listeners always get readable text.
						if(TextUtils.isEmpty(res.getErrorMessage())){
							FailedListenerSource.notifyEvent("获取问题等级出错啦");
						}else{
							FailedListenerSource.notifyEvent(res.getErrorMessage());
						}
						
					}

				} catch (Exception e) {
					e.printStackTrace();
					FailedListenerSource.notifyEvent(e.toString());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			FailedListenerSource.notifyEvent(ex.toString());
		}
	}

}

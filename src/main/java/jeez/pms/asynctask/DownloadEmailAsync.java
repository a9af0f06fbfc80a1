/*
 * Fetches a list of mail messages with an AsyncTask and delivers them to the success listener as a
 * List of Email. The request carries the database name, the user id, a message id bound and the
 * unread-only flag, and any exception is kept for onPostExecute. The reply is parsed twice: first
 * as a ResponseResult, and then the string form of that result is parsed as the mail list.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.Email;
import jeez.pms.bean.Emails;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class DownloadEmailAsync extends AsyncTask<Void, Void, SoapObject> {

	private Context mContext;
	private int mMinID;
	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;
	private Exception mError;
	
	private boolean mIsNoReaded = true;

	public DownloadEmailAsync(Context context, boolean isNoReaded, int minID){
		this.mContext = context;
		this.OkListenerSource = new ListenerSource();
		this.FailedListenerSource = new ListenerSource();
		this.mIsNoReaded = isNoReaded;
		this.mMinID = minID;
	}
	

	@Override
	protected SoapObject doInBackground(Void... params) {
		SoapObject response = null;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("DbName",
				CommonHelper.getConfigSingleStringKey(mContext,
						"DbNumber"));
		map.put("UserID",
				CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
		// The constructor's minID is sent under the MaxMessageId key.
		map.put("MaxMessageId", mMinID);
		map.put(Config.ISNOREADED, mIsNoReaded);

		try {
			response = ServiceHelper.Invoke("GetEmails", map,
					mContext);
		} catch (Exception e) {
			// Kept for onPostExecute, which reports it.
			mError = e;
		}
		return response;
	}

	@Override
	protected void onPostExecute(SoapObject result) {
		if (mError != null) {
			FailedListenerSource.notifyEvent(mError.getMessage());
		}
		String xml = "";
		if (result != null) {
			xml = result.getProperty(0).toString();
			parsexml(xml);
		}

	}

	/**
	 * 解析邮件列表的xml
	 * 
	 * @param str
	 */
	private void parsexml(String str) {
		if (TextUtils.isEmpty(str)) {
			return;
		}
		try {
			ResponseResult responseResult = XmlHelper.deResponseResultSerialize(str);
			// When isSuccess is false no event fires. A null ResponseResult throws here and is
			// reported to the failure listener with the exception text.
			if(responseResult.isSuccess()){
				String responseStr = responseResult.toString();
				
				List<Email> list = new ArrayList<Email>();
				// A successful result with an empty body gives the success listener an empty list.
				// A parsed body with no mails, or a null Emails, fires nothing.
				if (!TextUtils.isEmpty(responseStr)) {
					Emails emails = XmlHelper.deEmailSerialize(responseStr);
					if (emails != null) {
						list = emails.getList();
						if (list != null && list.size() > 0) {
							if (OkListenerSource != null) {
								OkListenerSource.notifyEvent(list);
							}
						}
					}
				}
				else {
					if (OkListenerSource != null) {
						OkListenerSource.notifyEvent(list);
					}
				}
			}
		} catch (Exception e) {
			if (FailedListenerSource != null) {
				FailedListenerSource.notifyEvent(e.toString());
			}
		}
	}

}

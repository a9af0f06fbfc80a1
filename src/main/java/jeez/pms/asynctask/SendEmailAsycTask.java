/*
 * Sends an email through the SendEmail SOAP operation on a background thread and reports the
 * parsed result. Every message field is captured in the constructor: flag, receiver, importance,
 * subject, content, an accessories string and the ID of an already uploaded attachment.
 * doInBackground adds the configured database and user IDs and logs each field before the call. An
 * Invoke exception is stored in mError and reported by onPostExecute, which otherwise parses the
 * first response property into a ResponseResult to choose between OkListenerSource and
 * FailedListenerSource.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * 发送邮箱异步任务
 *
 */
public class SendEmailAsycTask extends AsyncTask<Void, Void, SoapObject> {
	// 上下文变量
	private Context mContext;
	// 成功的事件源
	public ListenerSource OkListenerSource;
	// 失败的事件源
	public ListenerSource FailedListenerSource;
	private Exception mError;
	private int mFlag;
	private String mReceiver;
	private int mImportance;
	private String mSubject;
	private String mContent;
	private String mAccessories;
	// 上传文件的附件ID
	private int mAccessoryID;

	// 构造方法
	public SendEmailAsycTask(Context cxt, int flag, String receiver,
			int importance, String subject, String content, int accessoryID, String accessories) {
		mContext = cxt;
		// 初始化soure对象
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
		mFlag = flag;
		mReceiver = receiver;
		mImportance = importance;
		mSubject = subject;
		mContent = content;
		mAccessories = accessories;
		// 已上传的文件附件ID
		mAccessoryID = accessoryID;
	}

	@Override
	protected SoapObject doInBackground(Void... params) {

		SoapObject result = null;

		// Keys are passed to Invoke exactly as written, including their mixed casing such as
		// "flag", "Receiver" and "AccessoryId".
		HashMap<String, Object> ps = new HashMap<String, Object>();
		ps.put("DbName",
				CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
		ps.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
		ps.put("flag",mFlag);
		ps.put("Receiver", mReceiver);
		ps.put("importance", mImportance);
		ps.put("subject", mSubject);
		ps.put("content", mContent);
		ps.put("Accessories", mAccessories);
		ps.put("AccessoryId", mAccessoryID);

		// String.valueOf turns a null field into the text "null", so each Log call still gets a
		// non-null message.
		Log.i("flag", String.valueOf(mFlag));
		Log.i("mReceiver", String.valueOf(mReceiver));
		Log.i("mImportance", String.valueOf(mImportance));
		Log.i("mSubject", String.valueOf(mSubject));
		Log.i("mContent", String.valueOf(mContent));
		Log.i("mAccessories", String.valueOf(mAccessories));
		Log.i("accessoryid", String.valueOf(mAccessoryID));
		try {
			result = ServiceHelper.Invoke("SendEmail", ps, mContext);
		} catch (Exception e) {
			// Kept for onPostExecute, which reports it.
			mError = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(SoapObject result) {
		// The failed Invoke left result null, so this is the only event in that case, and it
		// carries getMessage rather than toString.
		if (mError != null) {
			FailedListenerSource.notifyEvent(mError.getMessage());
		}
		if (result != null) {
			String xml = result.getProperty(0).toString();
			// An empty first property is neither logged nor reported to any listener.
			if (!TextUtils.isEmpty(xml)) {
				Log.i("xml", xml);
				// 解析xml
				try {
					ResponseResult rr = XmlHelper
							.deResponseResultSerialize(xml);

					if (rr.isSuccess()) {
						if (OkListenerSource != null)
							OkListenerSource.notifyEvent("发送成功");
					} else {
						if (FailedListenerSource != null)
							FailedListenerSource.notifyEvent(rr
									.getErrorMessage());
					}
				} catch (Exception e) {
					// Parse failures, including a null ResponseResult, are reported as toString
					// text, which includes the exception class name.
					if (FailedListenerSource != null)
						FailedListenerSource.notifyEvent(e.toString());
				}
			}
		}

	}
}

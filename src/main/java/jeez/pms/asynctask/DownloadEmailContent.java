/*
 * Loads one mail message by id with an AsyncTask and hands the parsed ResponseResult, with the
 * content in its tag, to the success listener. The id is the first execute argument, and
 * mIsHasContent decides whether the body is requested. onPostExecute reports a stored exception
 * and stops quietly on an empty reply. Otherwise it sends a successful result to the success
 * listener and the error message of an unsuccessful one to the failure listener.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;

import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * 下载邮件的内容
 */
public class DownloadEmailContent extends AsyncTask<Integer, Void, SoapObject> {

	/**程序信息*/
	private Context mContext;
	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;
	private Exception mError;

	public boolean mIsHasContent;

	public DownloadEmailContent(Context context,boolean isHasContent){
		this.mContext = context;
		this.OkListenerSource = new ListenerSource();
		this.FailedListenerSource = new ListenerSource();

		this.mIsHasContent = isHasContent;
	}
	
	@Override
	protected SoapObject doInBackground(Integer... params) {

		// execute must be given at least one Integer; with none, this index throws.
		int id = params[0];

		/** 参数  */
		HashMap<String, Object> map = new HashMap<String, Object>();
		SoapObject response = null;

		/**公司代码*/
		map.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
		/**用户ID*/
		map.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
		/**微邮记录编号*/
		map.put("MessageID", id);
		
		/**是否获取邮件内容*/
		map.put(Config.ISHASCONTENT, mIsHasContent);
		try {
			response = ServiceHelper.Invoke("GetEmailContent", map,
					mContext);
		} catch (Exception e) {
			mError = e;
		}
		return response;
	}
	
	@Override
	protected void onPostExecute(SoapObject result) {
		if (mError != null) {
			FailedListenerSource.notifyEvent(mError.getMessage());
		}
		String str = "";
		try {

			if (result != null) {
				str = result.getProperty(0).toString();
			}

			if (TextUtils.isEmpty(str)) {
				return;
			}

		} catch (Exception e) {
			
			if (FailedListenerSource != null) {
				FailedListenerSource.notifyEvent(e.toString());
			}
			return;
		}

		try {
			ResponseResult responseResult = XmlHelper.deResponseResultSerialize(str);
			// A null ResponseResult fires no event.
			if(OkListenerSource!=null&&responseResult!=null){
				String content = responseResult.toString();
				
				if (responseResult.isSuccess()) {

					// A successful result without content is marked unsuccessful with a message
					// but still goes to the success listener, so listeners there need to check
					// isSuccess.
					if(content==null){
						responseResult.setSuccess(false);
						responseResult.setErrorMessage("没有内容哦!");
					
					}
					
					responseResult.setTag(content);
					// UI处理程序
					OkListenerSource.notifyEvent(responseResult);
				} else{
					FailedListenerSource.notifyEvent(responseResult.getErrorMessage());
				}
			}
		} catch (Exception e) {
			// 解析失败时通知失败监听
			if (FailedListenerSource != null) {
				FailedListenerSource.notifyEvent(e.toString());
			}
		}
	}


}

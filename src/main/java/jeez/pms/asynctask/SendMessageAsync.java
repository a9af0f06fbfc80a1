/*
 * Sends a text message through the SendMessage SOAP operation, taking the content and recipient
 * phone number from the first Message passed to execute. Any Invoke exception is kept in mError
 * and reported on failListenerSource by onPostExecute. Otherwise the first response property is
 * logged and parsed into a ResponseResult. The result is routed to listnerSource with the Boolean
 * true, or to failListenerSource with the server's error message.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import jeez.pms.bean.Message;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class SendMessageAsync extends AsyncTask<Message, Void, SoapObject> {
	private Context _cxt;
	public ListenerSource listnerSource;
	public ListenerSource failListenerSource;
	private Exception mError;

	public SendMessageAsync(Context context) {
		_cxt = context;
		listnerSource = new ListenerSource();
		failListenerSource = new ListenerSource();
	}

	@Override
	protected SoapObject doInBackground(Message... params) {
		SoapObject result = null;
		// 组装到发送短信的参数
		HashMap<String, Object> ps = new HashMap<String, Object>();
		ps.put("DbName",
				CommonHelper.getConfigSingleStringKey(_cxt, "DbNumber"));
		ps.put("UserID", CommonHelper.getConfigSingleIntKey(_cxt, "UserID"));
		// execute must be given at least one Message: only params[0] is read, and these lines run
		// outside the try.
		ps.put("Value", params[0].getContent());
		ps.put("Phone", params[0].getRecipient());
		try {
			result = ServiceHelper.Invoke("SendMessage", ps, _cxt);
		} catch (Exception e) {
			// Kept for onPostExecute; result stays null, so no response parsing follows.
			mError = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(SoapObject result) {
		if (mError != null) {
			failListenerSource.notifyEvent(mError.getMessage());
		}
		if (result != null) {
			String xml = result.getProperty(0).toString();
			// The logging happens before the empty check, so an empty response is still logged but
			// notifies no listener.
			Log.i("xml", xml);
			if (!TextUtils.isEmpty(xml)) {
				ResponseResult rr;
				try {
					rr = XmlHelper.deResponseResultSerialize(xml);
					if (rr.isSuccess()) {
						if (listnerSource != null)
							listnerSource.notifyEvent(rr.isSuccess());
					} else {
						if (failListenerSource != null)
							failListenerSource.notifyEvent(rr
									.getErrorMessage());
					}
				} catch (Exception e) {
					if (failListenerSource != null)
						failListenerSource.notifyEvent(e.getMessage());
				}

			}
		}
	}
}

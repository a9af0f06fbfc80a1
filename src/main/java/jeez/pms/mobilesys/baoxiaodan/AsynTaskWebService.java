/*
 * Calls one named SOAP web service method off the UI thread and reports the outcome to a Handler.
 * doInBackground adds the database name and user ID from configuration to the caller's parameter
 * map and invokes ServiceHelper. onPostExecute then parses the first property of the reply as a
 * ResponseResult. A success with a tag sends requestFlag carrying the result text; a failed or
 * tagless result sends 106; transport, empty-reply and parse errors send 104.
 */
package jeez.pms.mobilesys.baoxiaodan;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 通用的访问WebService的异步任务类
 * 
 */
public class AsynTaskWebService extends
		AsyncTask<String, Void, SoapObject> {

	private String methodName;
	private Context cxt;
	HashMap<String, Object> map = null;
	private Handler handler;
	private int requestFlag;
	/**
	 * Set on the background thread once an error message has been sent, so the null result that
	 * follows does not send a second one.
	 */
	private boolean failureReported;

	public AsynTaskWebService(Context _cxt, String _methodName,
			HashMap<String, Object> _map, Handler _handler, int _requestFlag) {
		this.cxt = _cxt;
		this.methodName = _methodName;
		this.map = _map;
		this.handler = _handler;
		this.requestFlag = _requestFlag;
	}

	@Override
	protected SoapObject doInBackground(String... arg0) {
		SoapObject response = null;
		try {
			// Writes into the caller's own map, so these two keys remain in it after the call. The
			// arguments passed to execute are not read.
			map.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
			map.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
			Log.i("devtrace", "DBNAME = "+CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
			Log.i("devtrace", "USERID = "+CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
			Log.i("devtrace", "map = "+map.toString());
			response = ServiceHelper.Invoke(methodName, map, cxt);
		} catch (XmlPullParserException e) {
			// The response stays null here; onPostExecute skips its own 104 message when this one was sent.
			failureReported = true;
			handler.obtainMessage(104, "Xml解析异常").sendToTarget();
		} catch (Exception e) {
			failureReported = true;
			handler.obtainMessage(104, "出现不明异常").sendToTarget();
		}

		return response;
	}

	@Override
	protected void onPostExecute(SoapObject result) {
		if (null != result) {
			// The first property of the SOAP reply is expected to hold the response XML as text.
			String xml = result.getProperty(0).toString();
			if (!TextUtils.isEmpty(xml)) {
				try {
					ResponseResult response = XmlHelper
							.deResponseResultSerialize(xml);

					Log.e(methodName + ":xml", xml.toString());

					if (response.isSuccess()) {

						// A success flag without a tag is still reported to the handler as a
						// failure.
						if (response.getTag() == null) {
							handler.obtainMessage(106,
									"请求失败").sendToTarget();
							return;
						}

						Log.e(methodName + ":response", response.toString());
						handler.obtainMessage(requestFlag, response.toString()).sendToTarget();
					} else {

						handler.obtainMessage(106,
								response.getErrorMessage()).sendToTarget();
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(104, "Xml解析异常").sendToTarget();
				}
			} else {
				handler.obtainMessage(104, "网络通信异常").sendToTarget();
			}
		} else if (!failureReported) {
			handler.obtainMessage(104, "网络通信异常").sendToTarget();
		}
	}

}

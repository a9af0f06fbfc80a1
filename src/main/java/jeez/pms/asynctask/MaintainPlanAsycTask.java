/*
 * Sends a maintenance plan list to the service on a background thread and reports the parsed
 * outcome on the UI thread. The constructor's UseNewEquipmentType flag selects both the XML
 * builder and the SOAP operation: 0 pairs createMaintainXml with CreateEquipmentMaintain, and 1
 * pairs createMaintainXml2 with CreateEquipmentMaintainV2. Exceptions from the service call are
 * kept in mError and reported first in onPostExecute. A parsed ResponseResult then decides between
 * okListenerSource and failedListenerSource.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.MaintianPlanViewModel;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * 维护计划异步任务
 *
 */
public class MaintainPlanAsycTask extends
		AsyncTask<List<MaintianPlanViewModel>, Void, SoapObject> {
	// 上下文变量
	private Context _cxt;
	// 成功的事件源
	public ListenerSource okListenerSource;
	// 失败的事件源
	public ListenerSource failedListenerSource;
	/**
	 * Set only in doInBackground when Invoke throws, and read on the UI thread in onPostExecute.
	 */
	private Exception mError;
	// 是否使用新的MaintainEquipmentType
	private int UseNewEquipmentType;

	/**
	 * 构造方法
	 */
	public MaintainPlanAsycTask(Context cxt, int UseNewEquipmentType) {
		_cxt = cxt;
		// 初始化事件源
		okListenerSource = new ListenerSource();
		failedListenerSource = new ListenerSource();
		this.UseNewEquipmentType = UseNewEquipmentType;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected SoapObject doInBackground(List<MaintianPlanViewModel>... params) {
		SoapObject result = null;
		String value = "";
		// For any flag other than 0 or 1, value stays empty and no operation is invoked, so result
		// and mError both stay null and neither listener fires.
		if (UseNewEquipmentType == 0) {
			value = CommonHelper.createMaintainXml(params[0]);
		} else if (UseNewEquipmentType == 1) {
			value = CommonHelper.createMaintainXml2(params[0]);
		}
		Log.i("xml", value);
		HashMap<String, Object> ps = new HashMap<String, Object>();
		ps.put("DbName",
				CommonHelper.getConfigSingleStringKey(_cxt, "DbNumber"));
		ps.put("UserID", CommonHelper.getConfigSingleIntKey(_cxt, "UserID"));
		ps.put("Value", value);
		try {
			if (UseNewEquipmentType == 0) {
				result = ServiceHelper.Invoke("CreateEquipmentMaintain", ps,
						_cxt);
			} else if (UseNewEquipmentType == 1) {
				result = ServiceHelper.Invoke("CreateEquipmentMaintainV2", ps,
						_cxt);
			}
		} catch (Exception e) {
			// Kept for onPostExecute, which reports it.
			mError = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(SoapObject result) {
		// A failed Invoke leaves result null, so a stored error is the only event reported.
		if (mError != null) {
			failedListenerSource.notifyEvent(mError.getMessage());
		}
		if (result != null) {
			String xml = result.getProperty(0).toString();
			if (!TextUtils.isEmpty(xml)) {
				try {
					ResponseResult rr = XmlHelper
							.deResponseResultSerialize(xml);
					if (rr.isSuccess()) {
						if (okListenerSource != null) {
							// The success event carries rr.toString() rather than a fixed message.
							okListenerSource.notifyEvent(rr.toString());
						}
					} else {
						if (failedListenerSource != null)
							failedListenerSource.notifyEvent(rr
									.getErrorMessage());
					}
				} catch (Exception e) {
					// 事件源回传失败的错误信息
					if (failedListenerSource != null)
						failedListenerSource.notifyEvent(e.getMessage());
				}
			}
		}
	}
}

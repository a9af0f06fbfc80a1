/*
 * Fetches the equipment maintenance plan with an AsyncTask and passes the parsed MaintainPlanData
 * to the success listener. doInBackground builds the request from config plus the max id given to
 * the constructor, and picks the service method by the equipment-type mode. Any error is kept in
 * mError. onPostExecute runs on the UI thread, reports any stored error, then parses a non-null
 * result.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import jeez.pms.bean.MaintainPlanData;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class DownloadDevicePlanAsync extends AsyncTask<Void, Void, SoapObject> {

	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;
	private Exception mError;
	private Context mContext;
	private int UseNewEquipmentType;
	private  String scancode;
	private int mMaxID = 0;

	public DownloadDevicePlanAsync(Context context, int useNewEquipmentType,String scancode,int maxID) {
		this.mContext = context;
		this.UseNewEquipmentType = useNewEquipmentType;
		this.scancode = scancode;
		this.mMaxID = maxID;
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected SoapObject doInBackground(Void... params) {
		SoapObject soapObject = null;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
		map.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
		map.put("MaxId", mMaxID);

		// With mode 1 the scan code is added and the V3 method is called, while mode 0 calls V2
		// without it. Any other mode sends nothing, returns null and so fires no event.
		if(UseNewEquipmentType==1)
			map.put("scancode", scancode);

		try {
			if(UseNewEquipmentType==0){
				soapObject = ServiceHelper.Invoke("GetEpuipMaintianPlanV2",
						map, mContext);
			}else if(UseNewEquipmentType==1){
				soapObject = ServiceHelper.Invoke("GetEpuipMaintianPlanV3",
						map, mContext);
			
			}
		}
		 catch (XmlPullParserException xmlException) {
			 // An XML parse failure from the call is reported with a fixed server-error message
			 // instead of its own text.
			 mError = new Exception("无法登陆服务器，服务器异常");
		}
		catch (Exception e) {
			mError = e;
		}

		return soapObject;
	}

	@Override
	protected void onPostExecute(SoapObject result) {
		if (mError != null) {
			FailedListenerSource.notifyEvent(mError.getMessage());
		}
		String xml = "";
		// A null result sends no event from here; if an exception caused it, it was reported
		// above.
		if (result != null) {
			xml = result.getProperty(0).toString();
			parsexml(xml);
		}
	}

	/**
	 * 解析xml
	 * 
	 */
	private void parsexml(String xml) {
		// An empty payload returns with no event, so the caller is not notified at all.
		if(TextUtils.isEmpty(xml)){
			return ;
		}
		try {
			if (!TextUtils.isEmpty(xml)) {
				
				Log.i("maintianplan", xml);
				MaintainPlanData maintainPlanData = XmlHelper.deMaintianPlanSerialize(xml);

				if(maintainPlanData!=null){
					OkListenerSource.notifyEvent(maintainPlanData);
				}
				else{
					// A null parse result still counts as success, with null as the payload.
					OkListenerSource.notifyEvent(null);
				}

			}
		} catch (Exception e) {
			FailedListenerSource.notifyEvent(e.toString());
		}
	}
}

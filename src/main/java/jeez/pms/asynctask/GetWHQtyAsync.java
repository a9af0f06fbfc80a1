/*
 * Fetches warehouse stock quantities for the given materials in one warehouse from the GetWHQty
 * service. The user ID is read when the task is built; the database name is read in
 * doInBackground. A call exception is kept in mError and reported in onPostExecute. A successful
 * reply is unwrapped twice, first into a ResponseResult and then its text into a GetWHQtyList, and
 * the ok listener gets the item list, or null when any layer is empty. A failed response or a
 * parsing exception sends a message to the failed listener.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.GetWHQtyEntity;
import jeez.pms.bean.GetWHQtyList;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class GetWHQtyAsync extends AsyncTask<Integer,Void,SoapObject>  {
	
	private static final String TAG = "GetWHQty";
	private Context mContext;
	/**
	 * Read when the task is built, so a later change of the configured user does not affect this
	 * request.
	 */
	private int UserID;
	private int mWarehouseid;
	private String mMaterials;
	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;
	private Exception mError;
	
	public GetWHQtyAsync(Context context,int wareHouseID,String materials){
		mContext = context;
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
		UserID = CommonHelper.getConfigSingleIntKey(mContext, "UserID");
		mWarehouseid = wareHouseID;
		mMaterials = materials;
	}

	@Override
	protected void onPostExecute(SoapObject results){
		// The SOAP result is null after a thrown call, so this is the only event in that case.
		if (mError != null) {
			FailedListenerSource.notifyEvent(mError.getMessage());
		}
		if(results!=null){
			String xml = results.getProperty(0).toString();
			
			if (!TextUtils.isEmpty(xml)) {
				Log.i("kucun", xml);
				try {
					ResponseResult responseResult = XmlHelper
							.deResponseResultSerialize(xml);
					// The ResponseResult's string form is the XML used for the second parse.
					String entityXml = "";
					if (responseResult != null) {
						entityXml = responseResult.toString();
						try {
							if (responseResult.isSuccess()) {
								if (!TextUtils.isEmpty(entityXml)) {
									GetWHQtyList entityList = XmlHelper
											.deWHQtyEntitySerialize(entityXml);

									if (entityList != null) {
										List<GetWHQtyEntity> datalist = entityList
												.getItems();
										// An empty item list is reported through the ok listener
										// with null rather than as a failure, so ok listeners must
										// handle null.
										if (datalist != null && datalist.size()>0) {
											if(OkListenerSource !=null){
												OkListenerSource.notifyEvent(datalist);
											}
											
										} else {
											if(OkListenerSource!=null){
												OkListenerSource.notifyEvent(null);
											}
										}
									} else {
										if(OkListenerSource!=null){
											OkListenerSource.notifyEvent(null);
										}
									}
								}else{
									if(OkListenerSource!=null){
										OkListenerSource.notifyEvent(null);
									}
								}
							} else {
								// A failure reported by the service passes along the response's
								// error message.
								if(FailedListenerSource!=null){
									FailedListenerSource.notifyEvent(responseResult.getErrorMessage());
								}
							}
						}catch(Exception ex){
							Log.e(TAG, ex.toString());
							if(FailedListenerSource!=null){
								FailedListenerSource.notifyEvent(ex.toString());
							}
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					if(FailedListenerSource!=null){
						FailedListenerSource.notifyEvent(e.toString());
					}
				}

			}
		}
		super.onPostExecute(results);
	}

	@Override
	protected SoapObject doInBackground(Integer... params) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
		map.put("UserID", UserID);
		// The warehouse ID is sent as a string; e.g. 12 becomes "12".
		map.put("WareHouseID", mWarehouseid + "");
		map.put("MaterialID", mMaterials);
		SoapObject result = null;
		try {
			result = ServiceHelper
					.Invoke("GetWHQty", map, mContext);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			// Kept for onPostExecute, which reports it.
			mError = e;
		}
		return result;
	}

}

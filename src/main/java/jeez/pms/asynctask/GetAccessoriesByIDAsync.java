/*
 * Fetches the attachment list for one attachment ID through an AsyncTask. doInBackground sends
 * DbName, UserID and AccID to GetAccessoriesByID, and stores any exception message in errMsg
 * instead of throwing. onPostExecute runs on the UI thread and unwraps the ResponseResult. It
 * passes the List<Accessory> to OkListenerSource, or passes a message to FailedListenerSource when
 * the reply is missing, the list is missing, the response is unsuccessful or parsing fails.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.Accessories;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**按ID获取附件列表
 *  
 */
 
public class GetAccessoriesByIDAsync extends AsyncTask<Void, Void, SoapObject> {

    /**
     * 成功后的回调
     */
    public ListenerSource OkListenerSource;
    
    
    /**
     * 失败后的回调
     */
    public ListenerSource FailedListenerSource;
    
   
private int accessoriesid;
private Context mContext;
/**
 * Written by doInBackground and read by onPostExecute; it stays null when the call returned null
 * without throwing.
 */
private String errMsg;

    public GetAccessoriesByIDAsync(Context context,
    		int aAccessoriesid) {
    	mContext = context;
    	accessoriesid = aAccessoriesid;
    
    	
        OkListenerSource = new ListenerSource();
        FailedListenerSource = new ListenerSource();
    }

    @Override
    protected SoapObject doInBackground(Void... params) {
        HashMap<String, Object> dic = new HashMap<String, Object>();
		dic.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
		dic.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
		dic.put("AccID", accessoriesid);
	    Log.d("liming",dic.toString());
        SoapObject result = null;
        try {
            result = ServiceHelper.Invoke("GetAccessoriesByID", dic,mContext);
        } catch (Exception e) {
            errMsg = e.getMessage();
        }
        return result;
    }

    @Override
    protected void onPostExecute(SoapObject result) {
        try {
            String xml = "";
            if (result != null){
                xml = result.getProperty(0).toString();
            }else {
                // With a null result, xml stays empty, so this is the only notification and the
                // parsing below is skipped.
                FailedListenerSource.notifyEvent(errMsg);
            }
			// A non-null reply whose text is empty fires neither listener.
			if(!TextUtils.isEmpty(xml)){
				Log.i("GetAccessoriesByIDAsync", xml);
				try {
					ResponseResult response= XmlHelper.deResponseResultSerialize(xml);
					if(response.isSuccess()){
						// The accessory list is parsed from response.toString(), not from the raw
						// reply.
						Accessories accessoriesitems= XmlHelper.deAccessoriesSerialize(response.toString());
						if(accessoriesitems!=null){
							List<Accessory> accessoriesitemList=accessoriesitems.getAccessoryList();
							// An empty but non-null list still counts as success.
							if(accessoriesitemList!=null)
								OkListenerSource.notifyEvent(accessoriesitemList);
							else
								FailedListenerSource.notifyEvent("附件为空");
						}else {
							FailedListenerSource.notifyEvent("附件为空");
						}
					}else{
						Log.e("GetAccessoriesByIDAsync", response.getErrorMessage());
						FailedListenerSource.notifyEvent(response.getErrorMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
					FailedListenerSource.notifyEvent(e.toString());
				}
			}
		} catch (Exception e) {
			// This outer catch covers getProperty and the null-result notification, which sit
			// outside the inner try.
			e.printStackTrace();
			FailedListenerSource.notifyEvent(e.toString());
		}
    }

}

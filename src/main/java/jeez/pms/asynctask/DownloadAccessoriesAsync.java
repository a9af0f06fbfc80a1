/*
 * Downloads one attachment by its entry ID through the DownLoadByEntryID SOAP service and hands
 * the Base64 reply to CommonHelper.downLoadByBase64 on the UI thread. doInBackground keeps any
 * exception message in msg. onPostExecute turns a null reply, an empty reply or the ksoap2
 * empty-element text into a failure message, and otherwise notifies OkListenerSource before saving
 * the file.
 */
package jeez.pms.asynctask;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;

import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;

import org.ksoap2.serialization.SoapObject;

public class DownloadAccessoriesAsync extends AsyncTask<Integer, Void, SoapObject>{

	/**
	 * Stays empty unless the call throws; a null exception message also counts as empty and gives
	 * the generic failure text.
	 */
	String msg ="";
	public ListenerSource OkListenerSource = new ListenerSource();
	public ListenerSource FailedListenerSource = new ListenerSource();
	private Context mContext;
	private int mAccessoryID;
	private String mFileName;
	private String mFileType;
	
	public DownloadAccessoriesAsync(Context mContext, int accessoryID,
			String fileName, String fileType) {
		super();
		this.mContext = mContext;
		this.mAccessoryID = accessoryID;
		this.mFileName = fileName;
		this.mFileType = fileType;
	}


	@Override
	protected SoapObject doInBackground(Integer... params) {
		SoapObject result = null;
		try {
			
			String dbName = CommonHelper.getConfigSingleStringKey(mContext,"DbNumber");
	    	int userID = CommonHelper.getConfigSingleIntKey(mContext, "UserID");
	    	HashMap<String,Object> values = new HashMap<String, Object>();
	    	values.put("DbName",dbName );
	        values.put("UserID",userID);
			// The attachment ID is sent under AccessoriesEntryID, with the database number under
			// DbName.
			values.put("AccessoriesEntryID", mAccessoryID);

			result = ServiceHelper.Invoke("DownLoadByEntryID", values, mContext);
			
		} catch (Exception e) {
			msg = e.getMessage();
		}
		return result;
	}

	@Override
    protected void onPreExecute()
    {

    }
	@Override
    protected void onPostExecute(SoapObject result)
    {
		if(result == null){
			if(TextUtils.isEmpty(msg)){
				this.FailedListenerSource.notifyEvent("下载失败");
			}else{
				this.FailedListenerSource.notifyEvent(msg);
			}
		}
		
        if (result != null)
        
        {
        	String xmlResult = result.getProperty(0).toString();
        	// anyType{} is how ksoap2 prints an empty element, so it is treated like no data.
        	if(TextUtils.isEmpty(xmlResult) || xmlResult.equals("anyType{}")){
        		this.FailedListenerSource.notifyEvent("下载文件失败，服务端返回空对象");
        	}else{
        		try
            	{
            		//文件名：数据库编号 + "d" + 附件ID
        		
                   OkListenerSource.notifyEvent(null);
                   // Replaces mFileName before the call; for example database number 01 and
                   // attachment ID 57 give 01d57.
                   CommonHelper.downLoadByBase64(xmlResult,
           			 mFileName = CommonHelper.getConfigSingleStringKey(mContext, "DbNumber") 
        			 + "d" + String.valueOf(mAccessoryID), mFileType, mContext);
            	}
            	catch (ActivityNotFoundException e) {
            		// Raised when no installed app can handle the file type.
            		this.FailedListenerSource.notifyEvent("对不起，你的手机不支持该文件格式或没有安装相应的阅读器");
				}
            	catch (Exception e) {
            		// Any other save error is reported with its message appended to a fixed
            		// prefix.
            		this.FailedListenerSource.notifyEvent("下载错误，错误信息：" + e.getMessage());
				}

        	}


        }


    }

}

/*
 * Downloads the system user list page by page from GetSysUsersByPage and rebuilds the local UserDb
 * table. download() runs on a new thread. Without a network it fails with a message; it then
 * claims the shared SelfInfo.isdownuser flag under a lock on the class object, and reports failure
 * with null if the flag is already held. start() empties the table and loops, sending the highest
 * stored user ID as MaxID, so each request continues from the rows the previous page stored. The
 * loop ends when the server marks the download finished, or on an empty, unsuccessful or
 * unparsable reply, and success is then reported.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.SelfInfo;
import jeez.pms.bean.User;
import jeez.pms.bean.Users1;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.UserDb;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class DownloadUserAsync{

	/**
	 * 下载执行成功监听器
	 */
	public ListenerSource OkListenerSource;
	
	/**
	 * 下载执行失败监听器
	 */
	public ListenerSource FailedListenerSource;
	
	private Context mContext;
	/**
	 * Read once in the constructor; the request map reads UserID from config again instead.
	 */
	private int UserID;
	
	public DownloadUserAsync(Context aContext) {
		mContext = aContext;
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
		UserID = CommonHelper.getConfigSingleIntKey(mContext,"UserID");
	}
	

	public void download() {
		new Thread(new Runnable() {
			public void run() {
				if(!CommonHelper.isConnectNet(mContext)){
					if(FailedListenerSource != null){
						FailedListenerSource.notifyEvent("没有网络,请检查网络设置");
					}
					return;
				}
				boolean busy;
				// Reading and setting the flag in one synchronized block stops two threads of this
				// class from both starting; start() clears it later without the lock.
				synchronized (DownloadUserAsync.class) {
					busy = SelfInfo.isdownuser;
					if(!busy){
						SelfInfo.isdownuser = true;
					}
				}
				if(busy){
					if(FailedListenerSource != null){
						FailedListenerSource.notifyEvent(null);
					}
				}else{
					start();	
				}
				
			}
		}).start();
		

	}
	
	
	
	private void start(){
		try {
			new UserDb().deleteAll();
			DatabaseManager.getInstance().closeDatabase();
			int  i = 0;
			try {
				while(true){
					// Because the table was emptied first, the first request sends whatever
					// getMaxId gives for an empty table, and later requests depend on the rows
					// just added.
					int maxId = new UserDb().getMaxId();
					DatabaseManager.getInstance().closeDatabase();
					HashMap<String,Object> dic = new HashMap<String,Object>();
					dic.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
					dic.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
					dic.put("MaxID", maxId);
					// The post-increment inside the log text numbers the attempts 0, 1, 2 and so
					// on.
					Log.i("user", "第"+i+++"次获取==>" + maxId);
					SoapObject result = null;
					try {
						result = ServiceHelper.Invoke("GetSysUsersByPage", dic,mContext);
					} catch (Exception e1) {
						e1.printStackTrace();
						// An exception from the service call ends the loop, and the download is
						// then still reported as successful.
						break;
					}
					// A null reply retries at once with the same MaxID, with no limit on the
					// number of attempts.
					if(result == null){
						continue;
					}
					String userInfo = result.getProperty(0).toString();
					Log.i("user", "xml = " + userInfo);
					if(!TextUtils.isEmpty(userInfo) && !userInfo.equals("anyType{}")){
						try {
							String usersXml = null;
							ResponseResult objResult =XmlHelper.deResponseResultSerialize(userInfo);
							if(objResult.isSuccess()){
								String tagValue = objResult.getTag();
								if(!TextUtils.isEmpty(tagValue)){
									// The user list arrives Base64-encoded in the Tag field and is
									// decoded to XML before it is parsed.
									usersXml =  CommonHelper.deBase64(tagValue);
									Log.i("user", "userInfo = " + usersXml);
									Users1 users1 = XmlHelper.deUsers1Serialize(usersXml);
									// Only a value of exactly 1 marks the last page; any other
									// value asks for the next page.
									int isFinish = users1.getIsDownloaded();
									List<User> users = users1.getUsers();
									if(users != null && users.size()>0){
										new UserDb().add(users);
										DatabaseManager.getInstance().closeDatabase();
									}
									//未下载完则继续获取下一页
									if(isFinish != 1){
										continue;
									}
								}
							}
						} catch (Exception e) {
							// A parse failure is only logged, and control falls through to the
							// break, so the download counts as finished.
							e.printStackTrace();
						}
					}
					break;
				}
				
				SelfInfo.isdownuser = false;
				if(OkListenerSource != null)
					OkListenerSource.notifyEvent(true);
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("ex", e.toString());
				SelfInfo.isdownuser = false;
				if(FailedListenerSource != null){
					FailedListenerSource.notifyEvent(e.getMessage());
				}
			}finally{
				DatabaseManager.getInstance().closeDatabase();
			}
	  } catch (Exception e1) {
			e1.printStackTrace();
			SelfInfo.isdownuser = false;
	  }
	}

}

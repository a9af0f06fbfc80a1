/*
 * Looks up a replacement host on a background thread when the stored address contains a marker
 * domain, saves a config, then passes the address and credentials to a callback.
 */
package jeez.pms.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;

/**动态域名解析服务
 */
public class DynamicDomainNameParse {

	private String mUrl;
	private String mUserName;
	private String mPwd;
	private Context mContext;
	
	public DynamicDomainNameParse(Context context,String url,String userName,String pwd){
		mUrl = url;
		mUserName = userName;
		mPwd = pwd;
		mContext = context;
	}
	
	/**
	 * True only when the lowercased address contains Config.JEEZSOFT_COM, which is the only case
	 * where the lookup runs.
	 */
	private boolean isParse(){
		return mUrl.toLowerCase().contains(Config.JEEZSOFT_COM);
	}
	
	public void connection(final loginCallback lc){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = mUrl;
				try{					
					Config config = new Config();
					config.setServerName("");
					if(isParse()){
						url = mUrl;
						// If the address has no colon, indexOf returns -1 and substring throws, so
						// control jumps to the catch and url stays unchanged.
						String serverName = url.substring(0,url.indexOf(':'));
						String dynamicDomainUrl = MessageFormat.format(Config.DYNAMIC_SERVER_URL, serverName);
						URL serverUrl = new URL(dynamicDomainUrl);
						URLConnection uc = serverUrl.openConnection();
						InputStream in = uc.getInputStream();
						InputStreamReader is = new InputStreamReader(in);
						BufferedReader buffer = new BufferedReader(is);
						try {
							serverName = buffer.readLine();
						} finally {
							buffer.close();
						}
						url = serverName + url.substring(url.indexOf(':'));
						config.setServerName(mUrl);
					}
					
					CommonHelper.updateConfig(mContext, config);
				}catch(Exception e){
					
				}
				// Reached even after an exception, so the callback may get the address as it stood
				// before the failure; it runs on the worker thread.
				if(lc != null){
					lc.callBack(url,mUserName,mPwd);
				}
			}
		}).start();
	}

	public interface loginCallback{
		void callBack(String url,String userName,String pwd);
	}
	
}

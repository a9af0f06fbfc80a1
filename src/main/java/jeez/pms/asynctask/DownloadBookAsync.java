package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.Book;
import jeez.pms.bean.Books;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.BookDb;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * Downloads the book list on a background thread and replaces every stored book. Success is
 * reported with true; FailedListenerSource is fired with false when the download cannot complete.
 */
public class DownloadBookAsync {

	private Context mContext;
	private int UserID;
	private static final int MAX_ATTEMPTS = 5;
	private static final long RETRY_DELAY_MS = 3000;
	public ListenerSource OkListenerSource,FailedListenerSource;
	
	public DownloadBookAsync(Context context) {
		mContext = context;
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
		UserID = CommonHelper.getConfigSingleIntKey(mContext, "UserID");
	}
	
	public void download(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				start();
			}
		}).start();
	}
	
	private void start(){
		SoapObject object = null;
		try {
			// retry, with a pause, until the service returns a response or the attempts run out
			int attempts = 0;
			while(true){
				HashMap<String,Object> params = new HashMap<String, Object>();
				params.put("DbName",CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
				params.put("UserID",CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
				try {
				object = ServiceHelper.Invoke("GetOABook",params,mContext);
				} catch (Exception e) {
				}
				// A null result repeats the request after a pause. Any non-null result ends the loop,
				// whether or not books were stored.
				if(object!=null){
					String objStr = object.getProperty(0).toString();
					Log.i("book", objStr);
					// Both an empty string and "anyType{}" leave no books stored and still count as
					// a finished download.
					if(!TextUtils.isEmpty(objStr) && !objStr.equals("anyType{}")){
						try {
							ResponseResult response=XmlHelper.deResponseResultSerialize(objStr);
							Log.i("book", response.toString());
							if(response.isSuccess()){
								Books arr=XmlHelper.deBooksSerialize(response.toString());
								// Stored books are deleted only once the response has been parsed.
								new BookDb().deleteAll();
								DatabaseManager.getInstance().closeDatabase();
								if(arr!=null){
									List<Book> books=arr.getList();
									if(books!=null &&books.size()>0){
										new BookDb().add(books, UserID);
										DatabaseManager.getInstance().closeDatabase();
									}
								}
							}
						} catch (Exception er) {
							if(FailedListenerSource!=null){FailedListenerSource.notifyEvent(false);}
							return;
						}
					}else{
						new BookDb().deleteAll();
						DatabaseManager.getInstance().closeDatabase();
					}
					
					break;
				}
				if(++attempts >= MAX_ATTEMPTS){
					if(FailedListenerSource!=null){FailedListenerSource.notifyEvent(false);}
					return;
				}
				Thread.sleep(RETRY_DELAY_MS);
			}
			
			if(OkListenerSource!=null){OkListenerSource.notifyEvent(true);}
		} catch (Exception e) {
		}
	}
}

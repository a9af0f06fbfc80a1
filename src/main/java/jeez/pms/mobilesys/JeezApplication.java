/*
 * Process-wide application object. On startup it installs multidex, keeps static handles to itself
 * and its context, initializes the shared database manager and registers for Umeng push. A
 * successful registration stores the device token in SelfInfo.PushChannelID and starts a task that
 * sends that token with the user's details. Static lists and a stack are exposed for other
 * screens, along with a lazily built preference helper and a held bitmap.
 */
package jeez.pms.mobilesys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import jeez.pms.asynctask.SaveNotificationUserInfoAsync;
import jeez.pms.bean.FilePath;
import jeez.pms.bean.SelfInfo;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.DbHelper;
import jeez.pms.common.SharePreferenceUtil;
import jeez.pms.mobilesys.umpush.MyUmPushService;

@SuppressLint("NewApi")
public class JeezApplication extends Application
{

  /**
   * Name of the preferences file that getSpUtil's helper reads and writes.
   */
  public  static final String SP_FILE_NAME = "push_msg_sp";
	private static JeezApplication mApplication;
	/**
	 * Application context, set in onCreate and null before it runs.
	 */
	private static Context mContext = null;
	public static List<Activity> GlobalActivitiesTask = new ArrayList<Activity>();
	public static List<FilePath> pathActivities = new ArrayList<FilePath>();
	public static Stack<String> PathView = null;
	private SharePreferenceUtil mSpUtil;

  @Override protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
  }
  public Bitmap mBitmap = null;
	
	@Override
  public void onCreate()
  {
      super.onCreate();
	    MultiDex.install(this);
      
      mApplication = this;
      Log.e("JeezDebug", "onCreate: " + android.os.Process.myPid() );
      // The database manager is initialized here once per process start, with a helper built on
      // this application.
      DatabaseManager.initializeInstance(new DbHelper(mApplication));
      mContext = getApplicationContext();
      // Registration comes after mContext is set, because the success callback passes mContext to
      // the upload task.
      registerUMPush();
  }

	private void registerUMPush() {
      PushAgent pushAgent = PushAgent.getInstance(this);
      pushAgent.register(new IUmengRegisterCallback() {

          @Override
          public void onSuccess(String deviceToken) {
              Log.i("JeezDebug","deviceToken: " + deviceToken);
              // The token is stored in SelfInfo before the upload starts, so other code can read
              // it even if the upload fails.
              SelfInfo.PushChannelID=  deviceToken;
              SaveNotificationUserInfoAsync async = new SaveNotificationUserInfoAsync(mContext,deviceToken,"",3);
              async.execute();
          }

          @Override
          public void onFailure(String s, String s1) {
              // A failed registration is only logged and leaves PushChannelID unchanged.
              Log.i("JeezDebug","Failure: s = " + s + ",s1 = " + s1);
          }
      });

      // Push message intents are delivered to MyUmPushService.
      pushAgent.setPushIntentServiceClass(MyUmPushService.class);
  }

  public static Context getContext()
	{
		return mContext;
	}

	/**
	 * Returns the instance saved in onCreate, or null if called before it.
	 */
	public static synchronized JeezApplication getInstance()
	{
		return mApplication;
	}

  /**
   * Synchronized so two first calls racing each other still create only one helper.
   */
  public synchronized SharePreferenceUtil getSpUtil() {
    if (mSpUtil == null) {
      mSpUtil = new SharePreferenceUtil(this, SP_FILE_NAME);
    }
    return mSpUtil;
  }

  /**
   * Keeps a strong reference to the bitmap until it is replaced or cleared with null.
   */
  public void setBitmap(Bitmap bitmap) {
      mBitmap = bitmap;
  }
	public Bitmap getBitmap() {
      return mBitmap;
  }
}

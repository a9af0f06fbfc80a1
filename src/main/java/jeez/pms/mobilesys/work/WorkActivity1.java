/*
 * Hosts a tab container whose child activities hold the user's work lists, and switches between
 * them with three header text buttons that it recolours to show the selection. onCreate registers
 * broadcast receivers and records the activity with AppManager. It then builds the header: the
 * avatar is loaded from a cached file, then fetched again through the GetNewHead web service, and
 * the decoded image is written back to the cache. Last, onCreate adds the tabs. Each onResume
 * clears notifications, broadcasts a refresh action for the current tab and fetches the avatar
 * again. Exiting takes two back presses within two seconds; the second stops UpdateActiveService,
 * reports the user offline and exits the app.
 */
package jeez.pms.mobilesys.work;

import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jeez.pms.bean.DownEntity;
import jeez.pms.bean.Head;
import jeez.pms.bean.PersonalData;
import jeez.pms.bean.UIRightItem;
import jeez.pms.chat.activity.MessageQueueActivity;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.chat.utils.ToastUtil;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.UpdateActiveService;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class WorkActivity1 extends TabActivity{
	/**
	 * Static, so it holds the tab host of the most recently created instance; it is assigned in
	 * initPagerViewer and used by switchToVoicePage.
	 */
	public static TabHost mTabHost;
	private ImageView more;
	Context context=null;
	private static final String tag = "WorkActivity1";
	//底部按钮
	public static final String TAB_Work = "work";

	/**
	 * Per-app heap limit in megabytes as reported by ActivityManager.getMemoryClass, captured once
	 * in onCreate.
	 */
	private int heapSize;//堆内存
	private MyBroadcastReceiver mReceiver;
	//顶部按钮
	private TextView t1;
	private TextView t2;
	private TextView t3;
	private TextView t4;
	/**
	 * Holds 0, 2 or 3, matching the positions handled by switchToVoicePage; switchRefreshData
	 * reads it to choose which refresh action to broadcast.
	 */
	private int tabindex = 0;//标识，代表顶部切换的标签
	/**
	 * Cached avatar file path, savePath + DbNumber + EmployeeID + ".jpg", built in initTextView
	 * and reused when a "finishemp" broadcast arrives.
	 */
	private String path = "" ;
	
	public static final int HPSIZE = 70;//头像尺寸
	
	private TextView tvFinishWork,tvMyApply;//申请类型控件区
	
 	private List<DownEntity> dataSource;
 	//企业微信顶部tab
 	public static final String TAB_MessageQueue = "message_queue";//企业微信
 	public static final String TAB_FINISHWORK = "tab_finishwork";//完成事务
 	public static final String TAB_MyApply = "tab_myapply";//我的申请
 	
 	/**
 	 * Back-press flag: set by the first press, cleared by MyTask two seconds later on the timer's
 	 * thread.
 	 */
 	private boolean first = false;
	/**
	 * Single timer for the back-press reset; it is cancelled in onDestroy, after which
	 * java.util.Timer rejects further schedule calls.
	 */
	private Timer timer = new Timer();
	//头像
	public static ImageView imhead;
	//员工ID
	private String EmployeeID;
	/** Called when the activity is first created. */
	 @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, or Android throws an
		// AndroidRuntimeException.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jz_tab_message); 
		context=this;
		
		IntentFilter filter = new IntentFilter();
        filter.addAction("cancelread"); 
        CancelRedBroadCast cancelRedBroadCast = new CancelRedBroadCast();
        registerReceiver(cancelRedBroadCast, filter);
        
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("addread"); 
        AddRedBroadCast addRedBroadCast = new AddRedBroadCast();
        registerReceiver(addRedBroadCast, filter1);
        
		mReceiver = new MyBroadcastReceiver();
        // One filter carries two actions, so MyBroadcastReceiver branches on intent.getAction() to
        // tell them apart.
        IntentFilter filter2 = new IntentFilter("receiver_unread_message_count");
        filter2.addAction("finishemp");
        registerReceiver(mReceiver, filter2);
        // Failures in registration with AppManager or in the memory query are swallowed, so the
        // header and tabs are still built.
        try
        {
        	AppManager.getAppManager().addActivity(this);//添加到堆栈 
        	ActivityManager actManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            heapSize = actManager.getMemoryClass();//堆内存
        }
        catch(Exception ex)
        {}
		
		Log.i("zhangjie", "WorkActivity1-onCreate");
		
		// initTextView runs first so that t1, tvFinishWork and tvMyApply exist before any
		// switchToVoicePage call recolours them; initPagerViewer then creates the tabs those calls
		// select.
		initTextView();
		initPagerViewer();  
	}
	 
	@Override
	protected void onRestart() {
		super.onRestart();
		if(CommonUtils.IsBack2MessageQueue){
			CommonUtils.IsBack2MessageQueue = false;
		}
	}
	 
	 
	/**
	* 初始化顶标头
	*/
	private void initTextView() {
		
		more = (ImageView)findViewById(R.id.bt_ohterwork);
		// The overflow button opens the finish-work and my-apply dialog anchored to itself.
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.showFinishWorkAndMyApplyDialog(WorkActivity1.this,more);
			}
		});
		
		t1 = (TextView)findViewById(R.id.text1);
		t1.setTextColor(getResources().getColor(R.color.orange));
		t1.setBackgroundResource(R.drawable.ios_tab_left_selsected);
		// t1 passes index 0, so MyOnClickListener skips the super-talk check and always selects
		// the work tab.
		t1.setOnClickListener(new MyOnClickListener(0));
		
		tvFinishWork = (TextView)findViewById(R.id.tvHouseRent);//完成任务
		tvFinishWork.setTextColor(Color.WHITE);
		tvMyApply = (TextView)findViewById(R.id.tvHouseSell);//我的申请
		tvMyApply.setTextColor(Color.WHITE);
		
		dataSource = new ArrayList<DownEntity>();
		String[] authorities={"邮件","签报","日程安排","加班","外勤","日志","出差","调休","休假","企业短信"};
		 
	    // Each label becomes a DownEntity whose key is the label and whose value is its index as a
	    // string: the first label gets "0" and the tenth gets "9".
	    for (int i=0; i<authorities.length; i++){
	    	DownEntity entity = new DownEntity();
	    	entity.setValue(String.valueOf(i));
	    	entity.setKey(authorities[i]);
	    	dataSource.add(entity);
	    }
		
		try {
			imhead = (ImageView)findViewById(R.id.imhead1);
			SelfInfoDb selfInfoDb = new SelfInfoDb();
			// The database is closed right after the read. If no personal data is available, the
			// exception is caught, EmployeeID stays null and the avatar fetch below is skipped.
			PersonalData personalData = selfInfoDb.getPersonalData();
			DatabaseManager.getInstance().closeDatabase();
			EmployeeID=personalData.getEmployeeID()+"";
			String DbNumber = CommonHelper.getConfigSingleStringKey(this,"DbNumber");
			path = CommonUtils.savePath+DbNumber+EmployeeID+".jpg" ;
			CommonUtils.setUserHeadImg(this, imhead, path); 
			
		} catch (Exception e) {
		}
	 
		// A server fetch needs an employee id; without one the header keeps whatever image
		// setUserHeadImg applied.
		if(EmployeeID!=null && !"".equals(EmployeeID)){
			getnewhead();
		}
		
		tvFinishWork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToVoicePage(2);//完成任务
			}
		});
		tvMyApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToVoicePage(3);
			}
		});
		 
		imhead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

	}
	//异步方法获取头像
		private void getnewhead() 
		{
			getnewheadAsync task = new getnewheadAsync();
			task.execute();
		}
		//异步获取头像
		private class getnewheadAsync extends AsyncTask<Void,Void,SoapObject>
		{	
			private String msg; 
			@Override
			protected void onPreExecute() 
			{
			}
			@Override
			protected SoapObject doInBackground(Void... params) 
			{
	        	// The request sends the database number, the stored UserID, a fixed UpdateTime
	        	// literal and the EmployeeID captured in initTextView.
	        	Map<String, Object> properties = new HashMap<String, Object>();
				String dbname = CommonHelper.getConfigSingleStringKey(WorkActivity1.this, "DbNumber");
				int UserID = CommonHelper.getConfigSingleIntKey(WorkActivity1.this,"UserID");
				properties.put("DbName", dbname);
				properties.put("UserID", UserID);
				properties.put("UpdateTime", "1799/1/2 00:00:00");
				properties.put("EmployeeID", EmployeeID);
				try 
				{
					// An XmlPullParserException is dropped without recording a message, while any
					// other exception stores its message in msg; both paths return null, which
					// onPostExecute ignores.
					return ServiceHelper.Invoke("GetNewHead", properties, WorkActivity1.this);
				} catch (XmlPullParserException e) 
				{
				} catch (Exception e) 
				{
					msg = e.getMessage();
				}
				return null;
			}
			@Override
			protected void onPostExecute(SoapObject result) 
			{
				if(result!=null)
				{
					// The first response property is an XML string that XmlHelper turns into a
					// Head holding an update time and Base64 picture data.
					String newheadinfo = result.getProperty(0).toString();
					if(!TextUtils.isEmpty(newheadinfo))
					{
						Log.i("newhead", newheadinfo);
						Head headEntity;
						try {
							// 解析自定义新头像实体Head
							headEntity = XmlHelper.deHeadSerialize(newheadinfo);
							@SuppressWarnings("unused")
							String UpdateTime = headEntity.getUpdatetime();
							String picdata = headEntity.getPicdata();
							if (!TextUtils.isEmpty(picdata)) {
								// Flag 0 is Base64.DEFAULT.
								byte[] decodedString = Base64.decode(picdata, 0);
								String dbname = CommonHelper.getConfigSingleStringKey(WorkActivity1.this,"DbNumber");
								String httppath = "/sdcard/Jeez-cache/"+ dbname + EmployeeID + ".jpg";
								String filename = dbname + EmployeeID + ".jpg";
								File file = new File(httppath);
								// Whether or not the cache file already exists, both branches
								// leave it holding exactly the newly decoded bytes.
								if (file.exists() == false) {
									FileOutputStream out = new FileOutputStream("/sdcard/Jeez-cache/" + filename);
									out.write(decodedString);
									out.close();
								}else{
									file.delete();
									FileOutputStream out = new FileOutputStream("/sdcard/Jeez-cache/" + filename);
									out.write(decodedString);
									out.close();
								}
								// The saved file is read back as a 60x60 thumbnail and given
								// rounded corners of radius 100 before it replaces the header
								// image.
								Bitmap photo = CommonHelper.getImageThumbnail(httppath, 60, 60);
								photo = CommonHelper.getRoundedCornerBitmap(photo, 100.0F);
								imhead.setImageBitmap(photo);
							} 
						} catch (Exception e) {
							e.printStackTrace();
						}	
					}
				}
			}
		}
	/**
	* 初始化ViewPager
	*/
	private void initPagerViewer() {
		mTabHost = getTabHost();
		TabHost.TabSpec spec1 = mTabHost.newTabSpec(TAB_Work).setIndicator(TAB_Work);
		Intent in1 = new Intent(this, MyWorkActivity.class);
		spec1.setContent(in1);
		mTabHost.addTab(spec1);
		
		TabHost.TabSpec spec2 = mTabHost.newTabSpec(TAB_MessageQueue).setIndicator(TAB_MessageQueue);
		Intent in2 = new Intent(this, MessageQueueActivity.class);
		spec2.setContent(in2);
		
		TabHost.TabSpec spec3 = mTabHost.newTabSpec(TAB_FINISHWORK).setIndicator(TAB_FINISHWORK);
		Intent in3 = new Intent(this, MyApprovalActivity.class);
		spec3.setContent(in3);
		
		TabHost.TabSpec spec5 = mTabHost.newTabSpec(TAB_MyApply).setIndicator(TAB_MyApply);
		Intent in5 = new Intent(this, MyApplicationActivity1.class);
		spec5.setContent(in5);
		
		
		//顶部TAB
		mTabHost.addTab(spec3);
		mTabHost.addTab(spec5);
		
		//控制推送的显示哪个页面
		if (CommonUtils.Notification_Type != 10) {
			if(CommonUtils.IsSuperTalkEnabled==1){
				mTabHost.setCurrentTabByTag(TAB_MessageQueue);
			}
			mTabHost.setCurrentTabByTag(TAB_Work);
		}
		
	}
	
	
	/**
	 * 顶部按钮的事件监听
	*/
	public class MyOnClickListener implements View.OnClickListener {

		private int index = 0;

		public MyOnClickListener(int i) {
			this.index = i;
		}

		@Override
		public void onClick(View v) {
			if(index!=0)
			{
				if(CommonUtils.IsSuperTalkEnabled==0){
					ToastUtil.toastShort(getApplicationContext(), "未开通超级对讲");
					return;
				}
			}
			switchToVoicePage(index); 
		}
	}
	
	
 
	/**
	 * pos 0 selects the work tab, pos 2 the finish-work tab and any other value the my-apply tab,
	 * for example 3. Each branch highlights one header button in orange, resets the other two to
	 * white and records the position in tabindex.
	 */
	private void switchToVoicePage(int pos){
		if (pos == 0) {
			mTabHost.setCurrentTabByTag(TAB_Work);
			t1.setTextColor(getResources().getColor(R.color.orange));
			t1.setBackgroundResource(R.drawable.ios_tab_left_selsected);
			tvFinishWork.setBackgroundResource(R.drawable.ios_tab_center);
			tvFinishWork.setTextColor(Color.WHITE);
			tvMyApply.setBackgroundResource(R.drawable.ios_tab_right);
			tvMyApply.setTextColor(Color.WHITE);
			
			tabindex = 0;
		} else if(pos==2){
			mTabHost.setCurrentTabByTag(TAB_FINISHWORK);
			t1.setTextColor(Color.WHITE);
			t1.setBackgroundResource(R.drawable.ios_tab_left);
			
			tvMyApply.setBackgroundResource(R.drawable.ios_tab_right);
			tvMyApply.setTextColor(Color.WHITE);	
			tvFinishWork.setBackgroundResource(R.drawable.ios_tab_center_selected);
			tvFinishWork.setTextColor(getResources().getColor(R.color.orange));
			
			tabindex = 2;
		}else{
			mTabHost.setCurrentTabByTag(TAB_MyApply);
			t1.setTextColor(Color.WHITE);
			t1.setBackgroundResource(R.drawable.ios_tab_left);
			
			tvMyApply.setBackgroundResource(R.drawable.ios_tab_right_selected);
			tvMyApply.setTextColor(getResources().getColor(R.color.orange));	
			tvFinishWork.setBackgroundResource(R.drawable.ios_tab_center);
			tvFinishWork.setTextColor(Color.WHITE);
			
			tabindex = 3;
		}
	}
	
	//判断UI权限
	private boolean isHasRight(int ID ,List<UIRightItem> rightitems){
		// A null or empty rights list grants every ID. Otherwise the ID must match some item: ID 5
		// against items with IDs 3 and 5 returns true.
		if(rightitems==null || rightitems.size()==0){
			return true ;
		}
		for(UIRightItem item : rightitems){
			if(item.getID()==ID){
				return true ;
			}
		}
		return false ;
	}
	
	private boolean isHasEntityID(int entityID ,List<Integer> recentFunID){
		// Same rule over plain ids; each Integer is unboxed during the loop.
		if(recentFunID==null || recentFunID.size()==0){
			return true ;
		}
		for(int id : recentFunID){
			if(id==entityID){
				return true ;
			}
		}
		return false ;
	}
	
	//按返回键按钮，提示退出
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only non-UP back events are consumed here, so one physical press counts once; every
		// other key event goes to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() != KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// A second press within two seconds stops the keep-alive service, sends the
				// offline state and exits through AppManager.
				if (first) {
					UpdateActiveService.isStart = false;
					Intent intentm = new Intent(context, UpdateActiveService.class);
					stopService(intentm);
					updateloginactivestate();//置用户的登录状态为离线
					AppManager.getAppManager().AppExit(context);
				} else {
					first = true;
					Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
					// MyTask clears first after 2000 ms, so two presses further apart than that
					// only show the toast again.
					timer.schedule(new MyTask(), 2000); // 2秒后重置退出标识
				}
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	
	 class MyTask extends TimerTask {

		@Override
		public void run() {
			first = false;
		}
	}
	 //置用户的登录状态为离线
		private void updateloginactivestate() 
		{
			// Runs on its own thread so the service call stays off the UI thread; every exception
			// is ignored.
			new Thread(new Runnable() {
				@Override
				public void run() 
				{
					try
					{
						SelfInfoDb selfInfoDb = new SelfInfoDb();
						String clientid = selfInfoDb.getClientID();
						DatabaseManager.getInstance().closeDatabase();
						Map<String, Object> properties = new HashMap<String, Object>();
						properties.put("ClientID", clientid);
						properties.put("isLogin", false);
						ServiceHelper.Invoke("UpdateLoginActiveState", properties, context);
					}catch(Exception e){} 
				}
			}).start();
		}
		/**
		 * Both red-mark receivers return immediately on any broadcast they get.
		 */
		public class AddRedBroadCast extends BroadcastReceiver{
			@Override
			public void onReceive(Context context, Intent intent) {
				return;			
			}		
		}
		public class CancelRedBroadCast extends BroadcastReceiver{
			@Override
			public void onReceive(Context context, Intent intent) {
				return;			
			}		
		}
		
		/**
		 * tabindex 0 broadcasts "mywork" and 2 broadcasts "myapprove"; with tabindex 3 no
		 * broadcast is sent.
		 */
		private void switchRefreshData(){
			if (tabindex==0){//我的个人待办-------我的工作
				Intent intent = new Intent();
				intent.setAction("mywork");
				sendBroadcast(intent);
			}else if (tabindex==2){//我的审批-----完成任务
				Intent intent = new Intent();
				intent.setAction("myapprove");
				sendBroadcast(intent);
			}else if (tabindex==2){//未处理任务-----未处理任务
				Intent intent = new Intent();
				intent.setAction("myundealed");
				sendBroadcast(intent);
			}
		}
	@Override
	protected void onDestroy() {
		// Only mReceiver is unregistered; cancelling the timer stops any pending MyTask from
		// running after destruction.
		unregisterReceiver(mReceiver);  
		timer.cancel();
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		CommonUtils.clearAppNotifications(context);
		// A notification type of 10 is consumed once and reset to -1, so later resumes take the
		// else branch.
		if (CommonUtils.Notification_Type == 10) {
			CommonUtils.Notification_Type = -1;
		}else{
			switchRefreshData();
		}
		switchRefreshData();
		// Each resume starts a new avatar fetch task.
		getnewhead();//获取头像
		super.onResume();
	}


	class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("receiver_unread_message_count".equals(intent.getAction())) {
				intent.getIntExtra("unread_message_count", 0);
			}else if("finishemp".equals(intent.getAction())){
				// On "finishemp" the header image is reloaded from the cached avatar file at path.
				CommonUtils.setUserHeadImg(WorkActivity1.this, imhead, path); 
			}
			
		}
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child result with RESULT_OK, whatever the request code, is broadcast as
		// "receiver_exit_or_dissolve_group".
		if(resultCode == RESULT_OK){
			Intent intent = new Intent("receiver_exit_or_dissolve_group");
			sendBroadcast(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}

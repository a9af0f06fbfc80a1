/*
 * Hosts the main screen after login: a TabHost with three tabs (Work, AddressBook, WorkModule)
 * switched by three radio buttons, with the last chosen tab kept under "num" in the "Config"
 * SharedPreferences and restored on the next launch. Around the tabs it refreshes the launcher
 * badge count, runs QR scans that either ask the server to open a door or look up a scan record
 * and open a matching detail screen, refreshes the avatar from the server into a local cache file,
 * switches the app back to online login, and toggles a batch-approval header through broadcasts.
 * Background threads and async tasks report back through the Handler field, which runs on the main
 * thread and closes the shared loadingBar dialog. onCreate sets the static fields (instance, sp,
 * mth and the radio buttons), and the static getClick relies on them, so it can only run after
 * onCreate.
 */
package jeez.pms.mobilesys;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.Zxing.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import jeez.pms.asynctask.GetNotiCountAsync;
import jeez.pms.asynctask.GetScanInfoAsync;
import jeez.pms.bean.Employee;
import jeez.pms.bean.Head;
import jeez.pms.bean.NotiCount;
import jeez.pms.bean.PersonalData;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.ScanEntity;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.chat.utils.TimeUtils;
import jeez.pms.chat.utils.ToastUtil;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.addressbook.AddressbookActivity;
import jeez.pms.mobilesys.addressbook.AddressbookActivity2;
import jeez.pms.mobilesys.deviceinfo.DeviceInfoActivity;
import jeez.pms.mobilesys.inspection.InspectionPointItemActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity1;
import jeez.pms.mobilesys.work.MyApprovalActivity;
import jeez.pms.mobilesys.work.MyWorkActivity;
import jeez.pms.shortcutbadger.ShortcutBadger;
import jeez.pms.slipbutton.SlipButton;
import jeez.pms.view.CommonDialog;
import jeez.pms.view.MySlipSwitch;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class TabHosActivity2 extends TabActivity {

	/**
	 * Tab tag. findviews, undealBtnClick and getClick switch tabs by the literal strings "Work",
	 * "AddressBook" and "WorkModule", so these constants and those literals must stay equal.
	 */
	public static final String TAB_Work = "Work";// 工作模块

	public static final String TAB_AddressBook = "AddressBook";// 通讯录模块

	public static final String TAB_Wechat = "Wechat";

	public static final String TAB_Server = "WorkModule"; // 扩展模块

	public static RadioButton one;

	public static RadioButton two;

	private RelativeLayout rl_otherwork;

	private RelativeLayout rl_saoyisao;

	public static RadioButton three;

	public static RadioButton four;

	private ImageView imhead;

	private ImageView bt_add;

	private ImageView imhead1;

	private RelativeLayout rl_status_bar;

	/**
	 * Height of the system status bar in pixels. findviews adds it to the title bar height, and
	 * showTabMoreDialog subtracts it again to place the popup.
	 */
	private int statusBarHeight;

	private LinearLayout ll_open_door;

	private LinearLayout ll_changebanner;

	private LinearLayout ll_setting;

	private LinearLayout ll_help_center;

	private LinearLayout ll_aboutapp;

	private LinearLayout ll_changecode;

	private TextView tv_quxiao;

	private TextView tv_complete;

	private TextView tv2;

	private LinearLayout ll_update;

	public RadioGroup radioGroup;

	/**
	 * Shared TabHost, static so that getClick can switch tabs without an instance. findviews
	 * assigns it.
	 */
	public static TabHost mth;

	/**
	 * Set in onCreate before findviews, because the click handlers, setBadgerCount and the scan
	 * code start intents and tasks with it.
	 */
	public static TabHosActivity2 instance;

	/**
	 * Timestamp from CommonHelper.gettime. getupdate sends it as "lastTime", and handler case 0
	 * renews it.
	 */
	private String time;

	private TextView tv_name;

	private TextView tv_post;

	private LinearLayout ll_selfinfo;

	private int width;

	public static final int HPSIZE = 70;

	private int heapSize;

	/**
	 * The "Config" preferences. This class reads and writes "num", "badgerCount", "haveNewUndeal",
	 * "badgeUpdateTime", "ApiVersion", "ShowEmployeesByTree" and "isfree" in it.
	 */
	public static SharedPreferences sp;

	private boolean isEnableService = false;

	private AlertDialog dialog;

	private boolean isOffline = false;

	/**
	 * Starts as "0". setSmallHead replaces it with the employee id from the local database. It
	 * names the cached avatar file and is sent in the GetNewHead request.
	 */
	private String EmployeeID = "0";

	public static boolean isDrag;

	private MyBroadcastReceiver mMyBroadCast;

	/**
	 * True while the batch-approval header is shown: imhead1 and rl_otherwork hidden, the cancel
	 * and agree buttons visible. The "more" dialog and not_select_bill set it. Cancel, complete
	 * and submit_completed clear it.
	 */
	private boolean isBatch = false;
	/**
	 * Index of the tab last saved under "num": 1 is Work, 2 is AddressBook, 3 is WorkModule, and 0
	 * means nothing has been saved yet.
	 */
	private int number;

	/**
	 * Read from "isfree" in findviews. It picks which activity fills the WorkModule tab.
	 */
	private boolean isfree;

	private MySlipSwitch myslipswitch;

	private SlipButton slipbutton1;

	private TextView t1;

	private int userrole;

	private MySlipSwitch myslipswitch1;

	private boolean IsNonetLogin;

	protected boolean isUnderLine;

	// 查看是否从通知栏打开的
	private boolean fromNotification;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The window feature has to be requested before setContentView on the next line. Otherwise
		// Android throws when the content is set.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去掉标题栏
		setContentView(R.layout.qqredide_activity_main);
		CommonHelper.initSystemBar1(TabHosActivity2.this);
		statusBarHeight = CommonHelper.getStatusBarHeight(TabHosActivity2.this);
		// Assigned before findviews, which reads "num", "ApiVersion" and other keys through this
		// field.
		sp = getSharedPreferences("Config", MODE_PRIVATE);
		// 获取设备分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 获取屏幕分辨率 , 获取默认堆栈以及最大堆栈
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		heapSize = manager.getMemoryClass();
		width = dm.widthPixels;

		instance = this;

		// 获取是否从通知栏打开
		Intent intent = getIntent();
		if (intent != null) {
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		// Builds the views and the tabs and restores the saved tab. It relies on instance, sp and
		// statusBarHeight, which are set above.
		findviews();
		try {
			AppManager.getAppManager().addActivity(this);
			time = CommonHelper.gettime(TabHosActivity2.this);

		} catch (Exception e) {
			Toast.makeText(TabHosActivity2.this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		// Actions sent by other screens: an avatar change and the end or empty result of a batch
		// submission. The receiver is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("change_head_complete");
		filter.addAction("submit_completed");
		filter.addAction("not_select_bill");
		mMyBroadCast = new MyBroadcastReceiver();
		registerReceiver(mMyBroadCast, filter);

		// Refreshes the badge on every creation, regardless of the "haveNewUndeal" flag that
		// onResume checks.
		setBadgerCount();

	}

	@Override
	protected void onResume() {
		// The badge is refetched on resume only when "haveNewUndeal" is set. A successful count
		// fetch in setBadgerCount clears the flag, so later resumes skip the request until
		// something sets it again.
		boolean haveNewUndeal = sp.getBoolean("haveNewUndeal", false);
		Log.d("badgerCount", "haveNewUndeal = " + haveNewUndeal);
		if (haveNewUndeal){
			setBadgerCount();
		}

		super.onResume();
	}

	/**
	 * 设置角标数目
	 */
	private void setBadgerCount() {
		// Runs GetNotiCountAsync. On success the reply XML is parsed into a NotiCount, and its
		// total becomes the launcher badge. For example, a total of 5 is stored as "badgerCount" =
		// 5 and applied to the icon, and the update time is recorded. A parse failure leaves
		// notiCount null, so nothing is changed. On failure, a non-null message is shown as a
		// toast.
		GetNotiCountAsync getNotiCountAsync = new GetNotiCountAsync(instance);
		getNotiCountAsync.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object o, Object obj) {
				if (obj != null) {
					NotiCount notiCount = null;
					try {
						notiCount = XmlHelper.deNotiCountSerialize(obj.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (notiCount != null) {
						int totalCount = notiCount.getTotalCount();
						Log.d("badgerCount", "totalCount = " + totalCount);

						// 修改配置中角标数目
						sp.edit().putInt("badgerCount", totalCount).commit();
						sp.edit().putBoolean("haveNewUndeal", false).commit();
						Log.d("badgerCount", "角标数量 = " + totalCount);
						ShortcutBadger.applyCount(instance, totalCount);
						long time = System.currentTimeMillis();
						sp.edit().putLong("badgeUpdateTime", time).commit();

					}
				}
			}
		});
		getNotiCountAsync.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object o, Object obj) {
				if (obj != null) {
					Toast.makeText(TabHosActivity2.this, obj.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
		getNotiCountAsync.execute();
	}

	/**
	 * 获取扫描结果信息
	 * @param url
	 */
	private void getScanData(String url) {
		// Looks up the scanned code on the server and hands the result to the handler. A record
		// with businessType 0 goes to case 8, which routes by code type. Any other businessType
		// goes to case 10, the inspection point screen. A null or empty reply, a parse exception
		// or a failed task all post 9. Each of these paths reaches a handler case that closes the
		// loader opened in onActivityResult.
		GetScanInfoAsync getScanInfoAsync = new GetScanInfoAsync(instance,url,0);
		getScanInfoAsync.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object o, Object obj) {
				if (obj != null) {
					String result = obj.toString();
					Log.i("TabHosActivity2", result);
					if(!TextUtils.isEmpty(result)) {
						try {
							ScanEntity scanEntity = XmlHelper.deScanEntitySerialize(result);
							// The message is taken from the pool before the branch. Only its what
							// code differs between the two cases.
							Message msg = handler.obtainMessage();
							msg.obj = scanEntity;
							int businessType = scanEntity.getBusinessType();
							if (businessType==0){
								msg.what = 8;
								TabHosActivity2.this.handler.sendMessage(msg);
							}else {
								msg.what = 10;
								TabHosActivity2.this.handler.sendMessage(msg);
							}

						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(9);
						}
					}else{
						handler.sendEmptyMessage(9);
					}
				}else{
					handler.sendEmptyMessage(9);
				}
			}
		});
		getScanInfoAsync.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object o, Object obj) {
				handler.sendEmptyMessage(9);
				Log.e("TabHosActivity2",obj.toString());
			}
		});
		getScanInfoAsync.execute();
	}



	/**
	 * 升级对话框
	 */
	private void upgradeDialog(final Context c) {
		// Left button closes the dialog. Right button closes it, shows the "downloading" loader
		// and starts SoftwareUpgradeUtility, whose hide callback closes that loader when the
		// utility calls it.
		CommonDialog dialogcancelorder = new CommonDialog(c, "发现新版本，是否升级", "下次再说", "立即升级") {

			@Override
			public void onBtnRightClick() {
				dismiss();
				loading1(TabHosActivity2.this, "下载中...");

				// The file name is the date pattern, which ends in a space, followed by hour and
				// minute, for example "yyyy-MM-dd HH:mm" filled in.
				String fileName = getNowDate() + getNowTime();
				SoftwareUpgradeUtility upgradeUtility = new SoftwareUpgradeUtility(TabHosActivity2.this, fileName,
						TabHosActivity2.this);

				upgradeUtility.update(new SoftwareUpgradeUtility.HideCallback() {

					@Override
					public void hide() {
						loadingBar.dismiss();
					}
				});

			}

			@Override
			public void onBtnLeftClick() {
				dismiss();
			}

		};
		dialogcancelorder.show();
	}

	/**
	 * 获取当前日期字符串（格式:yyyy-MM-dd ）
	 * 
	 * @return
	 */
	protected static String getNowDate() {
		// The trailing space in the pattern is what separates the date from the time when
		// upgradeDialog joins the two strings.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd ");
		String date = format.format(new Date(System.currentTimeMillis()));
		return date;
	}

	/**
	 * 获取当前时间字符串（格式:HH:mm 時:分）
	 * 
	 * @return
	 */
	protected static String getNowTime() {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		String date = format.format(new Date(System.currentTimeMillis()));
		return date;
	}

	public static final String downUrl = "http://downloads.example/upfiles/app.apk";

	/**
	 * 更新检查
	 */
	private void getupdate() {
		// Runs the CheckUpdateForAndroid call off the main thread. A reply of "1" posts nothing.
		// Any other non-empty reply posts 2, which closes the loader and, when isCheckUpdate is
		// set, shows the "already latest" toast. Exceptions are swallowed, so a failed check shows
		// nothing.
		new Thread(new Runnable() {
			public void run() {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("lastTime", time);
				try {
					SoapObject resultObj = ServiceHelper.Invoke1("CheckUpdateForAndroid", map, TabHosActivity2.this);

					if (resultObj != null) {

						String result = resultObj.getProperty(0).toString();
						if (!TextUtils.isEmpty(result)) {
							Log.i("update", result);
							if (result.equals("1")) {

							} else {
								handler.sendEmptyMessage(2);

							}
						}
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * 获取最新头像数据
	 */
	private void getnewhead() {
		// EmployeeID starts as "0" and is only replaced in setSmallHead. findviews calls this
		// method after setSmallHead.
		if (!TextUtils.isEmpty(EmployeeID)) {
			new getnewheadAsync().execute();
		}
	}

	/**
	 * Fetches the current avatar for EmployeeID. doInBackground makes the SOAP call off the main
	 * thread, and onPostExecute writes the image and updates imhead1 on the main thread.
	 */
	private class getnewheadAsync extends AsyncTask<Void, Void, SoapObject> {

		private String msg;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected SoapObject doInBackground(Void... arg0) {

			// DbName, UserID and EmployeeID identify the avatar. UpdateTime is a fixed string
			// rather than a stored timestamp.
			String dbNumber = CommonHelper.getConfigSingleStringKey(TabHosActivity2.this, "DbNumber");
			int userId = CommonHelper.getConfigSingleIntKey(TabHosActivity2.this, "UserID");

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("DbName", dbNumber);
			map.put("UserID", userId);
			map.put("UpdateTime", "1799/1/2 00:00:00");
			map.put("EmployeeID", EmployeeID);

			Log.i("headTrace", "TabHosActivity2-EmployeeID = " + EmployeeID);
			SoapObject resultObj = null;
			try {
				// An XmlPullParserException is dropped silently, and any other exception keeps its
				// message in msg. In both cases the result stays null, and onPostExecute does
				// nothing.
				resultObj = ServiceHelper.Invoke("GetNewHead", map, TabHosActivity2.this);
			} catch (XmlPullParserException e) {

			} catch (Exception e) {
				msg = e.getMessage();
			}
			return resultObj;
		}

		@Override
		protected void onPostExecute(SoapObject result) {

			if (result != null) {
				// The first property holds the serialized Head XML. Its picdata field is the image
				// in Base64.
				String str = result.getProperty(0).toString();

				if (!TextUtils.isEmpty(str)) {
					Log.i("newhead", str);

					try {
						final Head head = XmlHelper.deHeadSerialize(str);
						head.getUpdatetime();
						String data = head.getPicdata();
						if (!TextUtils.isEmpty(data)) {
							byte[] bis = Base64.decode(data, Base64.DEFAULT);
							String DNUMBER = CommonHelper.getConfigSingleStringKey(TabHosActivity2.this, "DbNumber");
							// This is the same path setSmallHead reads, so the written file
							// becomes the cached avatar on the next launch, even without a
							// network.
							String hpath = "/sdcard/Jeez-cache/" + DNUMBER + EmployeeID + ".jpg";
							String hname = DNUMBER + EmployeeID + ".jpg";
							File file = new File(hpath);

							// An existing file is deleted first and then rewritten, so the cache
							// always holds the latest download.
							if (!file.exists()) {
								FileOutputStream fos = new FileOutputStream("/sdcard/Jeez-cache/" + hname);
								try {
									fos.write(bis);
								} finally {
									fos.close();
								}

							} else {
								file.delete();
								FileOutputStream fos = new FileOutputStream("/sdcard/Jeez-cache/" + hname);
								try {
									fos.write(bis);
								} finally {
									fos.close();
								}
							}
							// Scales the file to a 60 by 60 thumbnail and rounds the corners with
							// radius 100 before showing it in the header.
							Bitmap bitmap = CommonHelper.getImageThumbnail(hpath, 60, 60);
							Bitmap roundBitmap = CommonHelper.getRoundedCornerBitmap(bitmap, 100);
							imhead1.setImageBitmap(roundBitmap);
						}
					}

					catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}

	}

	/**
	 * 修改在线活动状态
	 */
	protected void updateloginactivestate() {
		// Reports ClientID with isLogin false on a background thread. Any failure, including in
		// SelfInfoDb, is ignored.
		new Thread(new Runnable() {
			public void run() {
				try {
					SelfInfoDb db = new SelfInfoDb();
					String clientId = db.getClientID();

					HashMap<String, Object> map = new HashMap<String, Object>();

					map.put("ClientID", clientId);
					map.put("isLogin", false);

					ServiceHelper.Invoke("UpdateLoginActiveState", map, TabHosActivity2.this);

				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * Reuses one ProgressDialog for every loading state. The context argument only matters the
	 * first time, when the dialog is created. Later calls just restyle it, show it again and
	 * change its text.
	 */
	public void loading1(Context context, String text) {
		if (loadingBar == null) {
			loadingBar = new ProgressDialog(context);
		}
		loadingBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
		loadingBar.setCanceledOnTouchOutside(false);
		Window window = loadingBar.getWindow();
		// 层叠背景显示
		WindowManager.LayoutParams lp = window.getAttributes();
		// Dims what lies behind the dialog to 0.8 and makes the dialog itself 0.8 opaque.
		lp.dimAmount = 0.8f;
		lp.alpha = 0.8f;
		window.setAttributes(lp);
		loadingBar.show();
		// The custom layout replaces the dialog's content after show. The dialog_title lookup on
		// the next lines depends on that layout being set first.
		loadingBar.setContentView(R.layout.dialog_content);
		TextView tv = (TextView) loadingBar.findViewById(R.id.dialog_title);
		tv.setText(text);
	}

	/**
	 * Message codes: 0 shows the check loader, 1 offers the upgrade, 2 means no update, 4 means
	 * switched online, 5 and 6 are switch failures, 7 exits the app, 8 and 10 open scan result
	 * pages, and 9 means no scan data. loginSys posts 5 for its -1, -2 and other non-positive
	 * results.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loading1(TabHosActivity2.this, "正在检测");
				// Case 0 also renews the timestamp that getupdate sends as lastTime.
				time = CommonHelper.gettime(TabHosActivity2.this);
				break;

			case 1:
				if (loadingBar != null) {
					loadingBar.dismiss();
				}
				upgradeDialog(TabHosActivity2.this);
				break;

			case 4:

				Config config = new Config();
				config.setIsUnderLine(false);
				CommonHelper.updateConfig(TabHosActivity2.this, config);
				Toast.makeText(TabHosActivity2.this, "切换在线成功", Toast.LENGTH_SHORT).show();
				if (loadingBar != null) {
					loadingBar.dismiss();
				}
				break;

			case 5:
				Toast.makeText(TabHosActivity2.this, "切换失败，请检查服务器配置是否正确", Toast.LENGTH_SHORT).show();
				if (loadingBar != null) {
					loadingBar.dismiss();
				}
				break;
			case 6:
				Toast.makeText(TabHosActivity2.this, "切换失败，系统异常", Toast.LENGTH_SHORT).show();
				if (loadingBar != null) {
					loadingBar.dismiss();
				}
				break;
				
			case 2:
				if (loadingBar != null) {
					loadingBar.dismiss();
				}
				if (isCheckUpdate == true) {
					Toast.makeText(TabHosActivity2.this, "当前版本为最新版本", Toast.LENGTH_SHORT).show();
					isCheckUpdate = false;
				}
				break;
			case 7:
				AppManager.getAppManager().AppExit(TabHosActivity2.this);
				break;
			case 8:
				ScanEntity scanEntity = (ScanEntity) msg.obj;
				Intent intent = null;
				int codeType = scanEntity.getCodeType();

				// Code types 1 and 2 both open DeviceInfoActivity, and 3 and 4 both open
				// MeterActivity. Type 5 opens CustomerInfoActivity2 only when the customer id is
				// non-zero. Any other type shows "no data found". The early returns close the
				// loader themselves, because they skip the shared dismiss at the end of the case.
				if (codeType==1){ // 唯一码  直接跳转到设备详情
					intent = new Intent(instance,DeviceInfoActivity.class);
				}else if (codeType==2){  // 设备码  直接跳转到设备详情
					intent = new Intent(instance,DeviceInfoActivity.class);
				}else if (codeType==3){ // 仪表码
					intent = new Intent(instance,MeterActivity.class);
				}else if (codeType==4){  // 资产码
					intent = new Intent(instance,MeterActivity.class);
				}else if (codeType==5){  // 客户二维码
					int customerId = scanEntity.getCustomerID();
					if (customerId==0){
						Toast.makeText(TabHosActivity2.this,"未找到相关客户信息",Toast.LENGTH_SHORT).show();
						if (loadingBar != null) {
							loadingBar.dismiss();
						}
						return;
					}else{
						intent = new Intent(instance,CustomerInfoActivity2.class);
					}
				}else {
					if (loadingBar != null) {
						loadingBar.dismiss();
					}
					Toast.makeText(TabHosActivity2.this, "未找到相关数据", Toast.LENGTH_SHORT).show();
					return;
				}



				// The target screen receives the whole ScanEntity as a Serializable extra under
				// the key "ScanEntity".
				Bundle bundle = new Bundle();
				bundle.putSerializable("ScanEntity", scanEntity);
				intent.putExtras(bundle);
				Log.i("TabHosActivity2","codetype = "+scanEntity.getCodeType());
				startActivity(intent);
				if (loadingBar != null) {
					loadingBar.dismiss();
				}
				break;
			case 9:
				if (loadingBar != null) {
					loadingBar.dismiss();
				}
				// The same "no data" case gives a different toast depending on whether the device
				// currently has a network connection.
				if (CommonHelper.isConnectNet(TabHosActivity2.this)) {
					Toast.makeText(TabHosActivity2.this, "未找到相关数据", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(TabHosActivity2.this, "没有连接到网络,请检查网络设置", Toast.LENGTH_SHORT).show();
				}
				break;
			case 10:
				ScanEntity scanEntity1 = (ScanEntity) msg.obj;
				// Any businessType other than 0 lands here, regardless of code type, and opens the
				// inspection point screen with the scanned entity.
				Intent intent1 = new Intent(instance,InspectionPointItemActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putSerializable("ScanEntity", scanEntity1);
				intent1.putExtras(bundle1);
				Log.i("TabHosActivity2","codetype = "+scanEntity1.getCodeType());
				startActivity(intent1);
				if (loadingBar != null) {
					loadingBar.dismiss();
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only case 2 reads this flag. It shows its toast once and resets the flag to false.
	 */
	private boolean isCheckUpdate = false;
	private ProgressDialog loadingBar;

	/**
	 * 切换为在线登录
	 */
	protected void loginSys() {
		// A positive login reply is the user id and is saved with the credentials and the online
		// flag. -1, -2 and any other non-positive value post 5. A null reply posts 5 and an
		// exception posts 6.
		loading1(TabHosActivity2.this, "正在切换");

		// The stored credentials are read on the main thread and captured as finals, so the
		// background thread below only does the network call.
		String dbNumber = CommonHelper.getConfigSingleStringKey(TabHosActivity2.this, "DbNumber");
		final String username = CommonHelper.getConfigSingleStringKey(TabHosActivity2.this, "UserName");
		final String password = CommonHelper.getConfigSingleStringKey(TabHosActivity2.this, "Password");

		final HashMap<String, Object> loginMap = new HashMap<String, Object>();
		loginMap.put("DbName", dbNumber);
		loginMap.put("UserName", username);
		loginMap.put("Password", password);

		new Thread(new Runnable() {
			public void run() {
				try {
					SoapObject resultObj = ServiceHelper.Invoke("Login", loginMap, TabHosActivity2.this);

					if (resultObj != null) {

						String result = resultObj.getProperty(0).toString();
						// A non-numeric reply makes parseInt throw. The catch below turns that
						// into message 6, not 5.
						int isOK = Integer.parseInt(result);

						if (isOK > 0) {

							Config config = new Config();
							config.setUserName(username);
							config.setPassword(password);
							config.setUserID(isOK);
							config.setIsUnderLine(false);
							CommonHelper.updateConfig(TabHosActivity2.this, config);
							handler.sendEmptyMessage(4);
						} else if (isOK == -1) {
							handler.sendEmptyMessage(5);
						} else if (isOK == -2) {
							handler.sendEmptyMessage(5);
						} else {
							handler.sendEmptyMessage(5);
						}
					} else {
						handler.sendEmptyMessage(5);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(6);
				}
			}
		}).start();
	}

	/**
	 * Finds a LinearLayout row, makes a click on it start the given activity, and returns the row.
	 * ll_aboutapp and ll_update both open AboutAppActivity.
	 */
	private LinearLayout open(int id, final Class<?> screen) {
		LinearLayout item = (LinearLayout) findViewById(id);
		item.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(TabHosActivity2.this, screen));
			}
		});
		return item;
	}

	private void findviews() {

		t1 = (TextView) findViewById(R.id.text1);

		bt_add = (ImageView) findViewById(R.id.bt_otherwork);

		rl_otherwork = (RelativeLayout) findViewById(R.id.rl_otherwork);

		// The "more" button opens the popup with scan, batch approval, approvals and applications.
		rl_otherwork.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTabMoreDialog(instance);
			}
		});

		tv_quxiao = (TextView) findViewById(R.id.tv_quxiao);
		tv_complete = (TextView) findViewById(R.id.tv_edit);
		// Leaves batch mode: restores the avatar and "more" button, hides the cancel and agree
		// buttons, and broadcasts "batch_cancel" to the listening screen.
		tv_quxiao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isBatch = false;
				imhead1.setVisibility(View.VISIBLE);
				rl_otherwork.setVisibility(View.VISIBLE);
				tv_quxiao.setVisibility(View.GONE);
				tv_complete.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.setAction("batch_cancel");
				sendBroadcast(intent);
				
			}
		});
		// Leaves batch mode and broadcasts "batch_submit". The avatar and "more" button come back
		// only when the "submit_completed" broadcast arrives in MyBroadcastReceiver.
		tv_complete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isBatch = false;
				 tv_quxiao.setVisibility(View.GONE);
				tv_complete.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.setAction("batch_submit");
				sendBroadcast(intent);

			}
		});

		rl_saoyisao = (RelativeLayout) findViewById(R.id.rl_saoyisao);
		imhead1 = (ImageView) findViewById(R.id.imhead1);

		rl_status_bar = (RelativeLayout) findViewById(R.id.rl_status_bar);
		// The title bar is 50dp plus the status bar height. For example, at density 3 with a 72px
		// status bar it becomes 150 + 72 = 222px.
		if (statusBarHeight>0){
			int titleHeight = CommonUtils.dip2px(this,50);
			ViewGroup.LayoutParams layoutParams = rl_status_bar.getLayoutParams();
			layoutParams.height = titleHeight+statusBarHeight;
			rl_status_bar.setLayoutParams(layoutParams);
		}

		ll_selfinfo = open(R.id.ll_selfinfo, jeez.pms.mobilesys.selfinfo.SelfInfoActivity.class);
		ll_changecode = open(R.id.ll_changecode, ChangePasswordActivity.class);
		ll_setting = open(R.id.ll_setting, SettingActivity.class);
		ll_aboutapp = open(R.id.ll_aboutapp, AboutAppActivity.class);
		ll_update = open(R.id.ll_update, AboutAppActivity.class);
		ll_changebanner = open(R.id.ll_changebanner, ChangeCompanyBannerActivity.class);
		ll_open_door = open(R.id.ll_open_door, jeez.pms.mobilesys.opendoor.OpenDoorActivity.class);
		myslipswitch = (MySlipSwitch) findViewById(R.id.myslipswitch);
		// Only switching the slider on triggers loginSys. Switching it off does nothing here.
		myslipswitch.SetOnChangedListener("online", new jeez.pms.slipbutton.OnChangedListener() {
			public void OnChanged(String name, boolean checkState) {
				if (checkState) loginSys();
			}
		});
		// setSmallHead must run first: it sets EmployeeID, which getnewhead sends and uses for the
		// cache file name.
		setSmallHead();
		getnewhead();

		// 个人信息头像
		imhead1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		 two = (RadioButton) findViewById(R.id.radio_button1);
		 two.setChecked(true);
		 three = (RadioButton) findViewById(R.id.radio_button2);
		 four = (RadioButton) findViewById(R.id.radio_button3);
		mth = this.getTabHost();
		
		SharedPreferences spf = getSharedPreferences("Config", Context.MODE_PRIVATE);
		isfree = spf.getBoolean("isfree", false);

		// Tabs are added in the order Work, AddressBook, WorkModule. The first one added is the
		// current tab until a saved choice selects another.
		TabHost.TabSpec ts2 = mth.newTabSpec(TAB_Work).setIndicator(TAB_Work);
		Intent intent3 = new Intent(this, MyWorkActivity.class);
		ts2.setContent(intent3);
		mth.addTab(ts2);

		TabHost.TabSpec ts3 = mth.newTabSpec(TAB_AddressBook).setIndicator(TAB_AddressBook);
		// Servers reporting ApiVersion 40500 or higher may ask for the tree address book through
		// ShowEmployeesByTree == 1. For example, ApiVersion 40400 always gets AddressbookActivity.
		int apiversion = sp.getInt("ApiVersion", 0);
		if (apiversion >= 40500) {
			int showEmployeesByTree = sp.getInt("ShowEmployeesByTree", 0);
			if (showEmployeesByTree == 1) {
				Intent intent1 = new Intent(this, AddressbookActivity2.class);
				ts3.setContent(intent1);
			}
			else {
				Intent intent1 = new Intent(this, AddressbookActivity.class);
				ts3.setContent(intent1);
			}
		} else {
			Intent intent1 = new Intent(this, AddressbookActivity.class);
			ts3.setContent(intent1);
		}
		mth.addTab(ts3);

		TabHost.TabSpec ts7 = mth.newTabSpec(TAB_Server).setIndicator(TAB_Server);
		
		// Free accounts get WorkModuleForFreeActviity in the third tab. Others get
		// WorkModuleActivity.
		if (isfree == true) {
			Intent intent7 = new Intent(this, WorkModuleForFreeActviity.class);
			ts7.setContent(intent7);
			Log.i("isfree", "true");
		} else {
			Intent intent7 = new Intent(this, WorkModuleActivity.class);
			ts7.setContent(intent7);
			Log.i("isfree", "false");
		}

		mth.addTab(ts7);

 
		// Restores the tab saved under "num" together with its title, header buttons and radio
		// state. The radio click listeners are attached further down, so performClick here runs
		// none of them. A value of 0 or any other number only broadcasts "mywork" and keeps the
		// default Work tab with radio two checked.
		number = sp.getInt("num", 0);
		if (number == 1) {
			t1.setText(getResources().getString(R.string.nav_mywork));
			sendBroadcast(new Intent("mywork"));
			
			if (isBatch) {
				rl_otherwork.setVisibility(View.GONE);
				rl_saoyisao.setVisibility(View.GONE);
				imhead1.setVisibility(View.GONE);
				
				tv_quxiao.setVisibility(View.VISIBLE);
				tv_complete.setVisibility(View.VISIBLE);
			} else {
				imhead1.setVisibility(View.VISIBLE);
				rl_otherwork.setVisibility(View.VISIBLE);
				rl_saoyisao.setVisibility(View.GONE);
				
				tv_quxiao.setVisibility(View.GONE);
				tv_complete.setVisibility(View.GONE);
			}
			
			two.setChecked(true);
			mth.setCurrentTabByTag("Work");
			two.performClick();

		} else if (number == 2) {
			t1.setText(getResources().getString(R.string.title_addressbook));
			
			if (isBatch) {
				
				tv_quxiao.setVisibility(View.GONE);
				tv_complete.setVisibility(View.GONE);
			}
			
			imhead1.setVisibility(View.VISIBLE);
			rl_otherwork.setVisibility(View.GONE);
			rl_saoyisao.setVisibility(View.GONE);
			three.setChecked(true);
			mth.setCurrentTabByTag("AddressBook");
			three.performClick();
		} else if (number == 3) {
			t1.setText(getResources().getString(R.string.title_work));
		
			if (isBatch) {
				
				tv_quxiao.setVisibility(View.GONE);
				tv_complete.setVisibility(View.GONE);
			}
			
			imhead1.setVisibility(View.VISIBLE);
			rl_otherwork.setVisibility(View.GONE);
			rl_saoyisao.setVisibility(View.VISIBLE);
			four.setChecked(true);
			mth.setCurrentTabByTag("WorkModule");
			four.performClick();
		} else {
			sendBroadcast(new Intent("mywork"));
		}

		// Opening from a notification moves to the Work tab through the same path as a tap on
		// radio two, and requests the badge count again. onCreate requests it once more after
		// findviews returns.
		if (fromNotification){
			two.setChecked(true);
			undealBtnClick();

			//刷新角标数字
			setBadgerCount();
		}

		// Radio two does not switch tabs directly. undealBtnClick first checks the network.
		two.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				undealBtnClick();
			}
		});

		three.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				t1.setText(getResources().getString(R.string.title_addressbook));

				if (isBatch) {

					tv_quxiao.setVisibility(View.GONE);
					tv_complete.setVisibility(View.GONE);
				}

				imhead1.setVisibility(View.VISIBLE);
				rl_otherwork.setVisibility(View.GONE);
				rl_saoyisao.setVisibility(View.GONE);
				mth.setCurrentTabByTag("AddressBook");
				// Saving the index here is what makes the next launch reopen this tab.
				sp.edit().putInt("num", 2).commit();
			}
		});

		four.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				t1.setText(getResources().getString(R.string.title_work));
				if (isBatch) {
					tv_quxiao.setVisibility(View.GONE);
					tv_complete.setVisibility(View.GONE);
				}

				imhead1.setVisibility(View.VISIBLE);
				rl_otherwork.setVisibility(View.GONE);
				rl_saoyisao.setVisibility(View.VISIBLE);
				mth.setCurrentTabByTag("WorkModule");
				sp.edit().putInt("num", 3).commit();
			}
		});

		// Starts the scanner with request code 1. The result comes back in onActivityResult.
		rl_saoyisao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(instance, CaptureActivity.class);
				TabHosActivity2.this.startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * 待办按钮点击事件
	 */
	private void undealBtnClick() {
		// With no network it shows a toast and falls back to the saved tab. Saved 2 returns to
		// AddressBook and saved 3 to WorkModule, re-checking their radios. Saved 0 or 1 changes
		// nothing beyond the toast. With a network it opens Work, broadcasts "mywork", shows the
		// batch or normal header according to isBatch, and saves 1.
		boolean connectNet = CommonHelper.isConnectNet(TabHosActivity2.this);
		if (!connectNet) {
			Toast.makeText(TabHosActivity2.this, "没有连接到网络,请检查网络设置", Toast.LENGTH_LONG).show();
			number = sp.getInt("num", 0);

			if (number == 2) {
				t1.setText(getResources().getString(R.string.title_addressbook));

				if (isBatch) {

					tv_quxiao.setVisibility(View.GONE);
					tv_complete.setVisibility(View.GONE);
				}

				imhead1.setVisibility(View.VISIBLE);
				rl_otherwork.setVisibility(View.GONE);
				rl_saoyisao.setVisibility(View.GONE);
				three.setChecked(true);
				mth.setCurrentTabByTag("AddressBook");
				sp.edit().putInt("num", 2).commit();
			} else if (number == 3) {
				t1.setText(getResources().getString(R.string.title_work));

				if (isBatch) {
					tv_quxiao.setVisibility(View.GONE);
					tv_complete.setVisibility(View.GONE);
				}

				imhead1.setVisibility(View.VISIBLE);
				rl_otherwork.setVisibility(View.GONE);
				rl_saoyisao.setVisibility(View.VISIBLE);
				four.setChecked(true);
				mth.setCurrentTabByTag("WorkModule");
				sp.edit().putInt("num", 3).commit();
			}
		} else {
			t1.setText(getResources().getString(R.string.nav_mywork));
			sendBroadcast(new Intent("mywork"));

			if (isBatch) {
				rl_otherwork.setVisibility(View.GONE);
				rl_saoyisao.setVisibility(View.GONE);
				imhead1.setVisibility(View.GONE);
				tv_quxiao.setVisibility(View.VISIBLE);
				tv_complete.setVisibility(View.VISIBLE);
			} else {
				imhead1.setVisibility(View.VISIBLE);
				rl_otherwork.setVisibility(View.VISIBLE);
				rl_saoyisao.setVisibility(View.GONE);
				tv_quxiao.setVisibility(View.GONE);
				tv_complete.setVisibility(View.GONE);
			}

			mth.setCurrentTabByTag("Work");
			sp.edit().putInt("num", 1).commit();
		}
	}

	/**
	 * 设置个人信息头像
	 */
	private void setSmallHead() {


		// The database is closed right after each read. Any exception is swallowed. If it happens
		// before EmployeeID is assigned, EmployeeID keeps "0".
		try {
			SelfInfoDb db = new SelfInfoDb();
			PersonalData selfInfo = db.getPersonalData();
			DatabaseManager.getInstance().closeDatabase();

			EmployeeID = String.valueOf(selfInfo.getEmployeeID());

			String DNUMBER = CommonHelper.getConfigSingleStringKey(instance, "DbNumber");
			String hpath = "/sdcard/Jeez-cache/" + DNUMBER + EmployeeID + ".jpg";
			File file = new File(hpath);
			// A cached avatar file wins. Without one, a default head is chosen by the workmate
			// record: sex 2 shows the female icon, and any other value or a missing record shows
			// the male icon.
			if (file.exists()) {
				Bitmap bitmap = CommonHelper.getImageThumbnail(hpath, 60, 60);
				if (bitmap != null) {
					Bitmap roundBitmap = CommonHelper.getRoundedCornerBitmap(bitmap, 100);
					imhead1.setImageBitmap(roundBitmap);
					imhead.setImageBitmap(roundBitmap);
				}
			} else {
				EmployeeDb employeeDb = new EmployeeDb();
				Employee workmateInfo = employeeDb.getWorkmateInfoByEmployeeId(String.valueOf(EmployeeID));
				DatabaseManager.getInstance().closeDatabase();

				if (workmateInfo != null && workmateInfo.getSex() == 2) {
					imhead1.setImageResource(R.drawable.head_female);
					imhead.setImageResource(R.drawable.head_female);
				} else {
					imhead1.setImageResource(R.drawable.head_male);
					imhead.setImageResource(R.drawable.head_male);
				}
			}
		} catch (Exception e) {
		}



	}

	/**
	 * Shows a popup anchored at the top right, 10dp from the right edge. Its items open the
	 * scanner, enter batch approval mode, open my approvals, or open my applications. The popup
	 * closes when touched outside.
	 */
	private void showTabMoreDialog(Context context){
		View rootView = LayoutInflater.from(context).inflate(R.layout.tab_more_dialog,null);
		final Dialog dialog = new Dialog(context, R.style.recordFrameWindowStyle);
		dialog.setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.RIGHT | Gravity.TOP); // 此处可以设置dialog显示的位置

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = CommonUtils.dip2px(context,10); // 新位置X坐标
		int statusbarHeight = rl_status_bar.getHeight();
		// The measured title bar height minus the status bar part, which is the 50dp bar itself.
		// In the density 3 example, 222 - 72 = 150px.
		lp.y = statusbarHeight - statusBarHeight; // 新位置Y坐标
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度

		dialog.onWindowAttributesChanged(lp);
		dialog.setCanceledOnTouchOutside(true); // 点击外部可以消失
		dialog.show();

		TextView tv_item1 = (TextView) rootView.findViewById(R.id.tv_item1);
		TextView tv_item2 = (TextView) rootView.findViewById(R.id.tv_item2);
		TextView tv_item3 = (TextView) rootView.findViewById(R.id.tv_item3);
		TextView tv_item4 = (TextView) rootView.findViewById(R.id.tv_item4);


		tv_item1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(instance, CaptureActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		tv_item2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Enters batch mode: hides the avatar and "more" button, shows cancel and a
				// complete button labelled "agree", and broadcasts "isBatch" to the listening
				// screen.
				isBatch = true;
				imhead1.setVisibility(View.GONE);
				rl_otherwork.setVisibility(View.GONE);
				tv_quxiao.setVisibility(View.VISIBLE);
				tv_complete.setVisibility(View.VISIBLE);
				tv_complete.setText("同意");
				Intent intent = new Intent();
				intent.setAction("isBatch");
				sendBroadcast(intent);
				dialog.dismiss();

			}
		});

		tv_item3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,MyApprovalActivity.class);
				context.startActivity(intent);
				dialog.dismiss();
			}
		});

		tv_item4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,MyApplicationActivity1.class);
				context.startActivity(intent);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Switches to tab n (1 Work, 2 AddressBook, 3 WorkModule) through the static fields and saves
	 * the choice. Any other value falls back to Work. It does not update the title text or the
	 * header buttons.
	 */
	public static void getClick(int n) {

		if (n == 1) {
			two.setChecked(true);
			mth.setCurrentTabByTag("Work");
			sp.edit().putInt("num", 1).commit();
		} else if (n == 2) {
			three.setChecked(true);
			mth.setCurrentTabByTag("AddressBook");
			sp.edit().putInt("num", 2).commit();
		} else if (n == 3) {
			four.setChecked(true);
			mth.setCurrentTabByTag("WorkModule");
			sp.edit().putInt("num", 3).commit();
		} else {
			two.setChecked(true);
			mth.setCurrentTabByTag("Work");
			sp.edit().putInt("num", 1).commit();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 扫描结果回调
		if (resultCode == RESULT_CANCELED && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String scanCode = bundle.getString("bar_code");
				Log.i("TabHosActivity2","scanCode = "+scanCode);
				// Door-opening codes go straight to getOpenDoorResult without a loader. Every
				// other code shows a loader, which getScanData's handler messages later close.
				if (scanCode.contains("ScanSelOpenDoor")) { 	//扫码开门协议
					getOpenDoorResult(scanCode);
				}else {
					//如果不是扫码开门协议，就弹出 等待对话框
					loading1(instance, "请稍候...");
					getScanData(scanCode);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * 解析扫码开门的二维码内容，传递到服务端，请求执行开门指令。
	 *
	 * @param scanCode //扫码得到的协议字符串，如："ScanSelOpenDoor://IPAddr=192.168.0.30&Port=61050&DoorNumber=25196153948592462&CodeTime=603146433";
	 */
	private void getOpenDoorResult(String scanCode) {
		String ipAddr = "";
		String port = "";
		String codeTime = "";
		String nDoorNum = "";
		String[] split = scanCode.split("&");
		if (split != null && split.length > 0) {
			for (int i = 0; i < split.length; i++) {
				String temp = split[i];
				if (temp.contains("DoorNumber")) {
					nDoorNum = temp.substring(temp.indexOf("=") + 1);
				} else if (temp.contains("IPAddr")) {
					ipAddr = temp.substring(temp.indexOf("=") + 1);
				} else if (temp.contains("Port")) {
					port = temp.substring(temp.indexOf("=") + 1);
				} else if (temp.contains("CodeTime")) {
					codeTime = temp.substring(temp.indexOf("=") + 1);
				}
			}
		}


		// All four fields must be non-empty. Otherwise only a "parameter error" toast is shown and
		// no request is sent.
		if (!TextUtils.isEmpty(nDoorNum) && !TextUtils.isEmpty(ipAddr)
				&& !TextUtils.isEmpty(port) && !TextUtils.isEmpty(codeTime)) {
			final String dbName = CommonHelper.getConfigSingleStringKey(TabHosActivity2.this, "DbNumber");
			final int userId = CommonHelper.getConfigSingleIntKey(TabHosActivity2.this, "UserID");
			final int peopleType = 3;
			final String doorNumber = nDoorNum;
			final String ipAddress = ipAddr;
			final String port1 = port;
			final String codeTime1 = codeTime;

			final HashMap<String, Object> map = new HashMap<>();
			map.put("DbName", dbName);
			map.put("UserID", userId);
			map.put("PeopleType", peopleType);
			map.put("DoorNumber", doorNumber);
			map.put("IPAddress", ipAddress);
			map.put("Port", port1);
			map.put("CodeTime", codeTime1);
			// Besides the scanned values, the request carries the current time from TimeUtils.
			map.put("CommunityTime", TimeUtils.getTimeNow());

			new Thread(new Runnable() {
				@Override
				public void run() {
					// 开启新线程，请求服务端执行开门
					SoapObject resultObj = null;
					try {
						resultObj = ServiceHelper.Invoke("WsInsScanOpenDoor", map, TabHosActivity2.this);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// A null reply or an empty result string opens no result screen.
					if (resultObj != null) {
						String resultStr = resultObj.getProperty(0).toString();
						if (!TextUtils.isEmpty(resultStr)) {
							// "anyType{}" is how ksoap2 renders an empty element. It is shown as a
							// failure with result code 0 and no message.
							if (resultStr.equals("anyType{}")) {// 失败
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Intent openDoorResultIntent = new Intent(TabHosActivity2.this, ScanCodeResultActivity.class);
										openDoorResultIntent.putExtra(ScanCodeResultActivity.INTENT_KEY_RESULT_CODE, 0);
										startActivity(openDoorResultIntent);
									}
								});
							} else {
								ResponseResult responseResult = null;
								try {
									// A parsed ResponseResult decides between code 1 and code 0.
									// On failure, a non-empty error message is passed along. A
									// parse exception shows code 0.
									responseResult = XmlHelper.deResponseResultSerialize(resultStr);
									final boolean isSuccess = responseResult.isSuccess();
									final ResponseResult finalResponseResult = responseResult;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Intent openDoorResultIntent = new Intent(TabHosActivity2.this, ScanCodeResultActivity.class);
											if (isSuccess) {// 成功
												openDoorResultIntent.putExtra(ScanCodeResultActivity.INTENT_KEY_RESULT_CODE, 1);
											} else {// 失败
												openDoorResultIntent.putExtra(ScanCodeResultActivity.INTENT_KEY_RESULT_CODE, 0);
												if (!TextUtils.isEmpty(finalResponseResult.getErrorMessage())) {
													openDoorResultIntent.putExtra(ScanCodeResultActivity.INTENT_KEY_RESULT_MSG, finalResponseResult.getErrorMessage());
												}
											}
											startActivity(openDoorResultIntent);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Intent openDoorResultIntent = new Intent(TabHosActivity2.this, ScanCodeResultActivity.class);
											openDoorResultIntent.putExtra(ScanCodeResultActivity.INTENT_KEY_RESULT_CODE, 0);
											startActivity(openDoorResultIntent);
										}
									});
								}
							}
						}
					}
				}
			}).start();
		} else {
			ToastUtil.toastShort(this, "参数错误");
		}

	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mMyBroadCast);
		super.onDestroy();
	}



	/**
	 * Inner receiver registered in onCreate for three actions. It changes the header views and
	 * isBatch on the activity it belongs to.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				final String action = intent.getAction();
				if ("change_head_complete".equals(action)) {
					// 刷新头像
					getnewhead();
					// getnewhead only starts an async task, so setSmallHead first shows the cached
					// or default head. The server image replaces imhead1 when the task finishes.
					setSmallHead();
				} else if ("submit_completed".equals(action)) {// 取消或提交单据返回此广播
					isBatch = false;
					imhead1.setVisibility(View.VISIBLE);
					rl_otherwork.setVisibility(View.VISIBLE);
					tv_quxiao.setVisibility(View.GONE);
					tv_complete.setVisibility(View.GONE);
				} else if ("not_select_bill".equals(action)) {// 當未选择单据时返回此广播
					// Re-enters batch mode and shows cancel and complete again. The avatar and
					// "more" button visibility are left as they are.
					isBatch = true;
					tv_quxiao.setVisibility(View.VISIBLE);
					tv_complete.setVisibility(View.VISIBLE);
				}
			}
		}

	}
}

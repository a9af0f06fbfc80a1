/*
 * Meter-reading screen. The user picks a meter box in a spinner or scans its code, walks that
 * box's meter list, and enters the current reading on a custom wheel or number keyboard. Box and
 * meter rows come from the local MeterBoxDb and MeterListDb once the base-class sync calls
 * SyncOkListener; the chosen box ID and list position are written through CommonHelper config so a
 * new instance starts from the stored position. With the offline switch ("FreeMeter" preference)
 * on, a reading is stored in MeterDb; otherwise AsyncMeterService sends it to the AddMeterData
 * SOAP call and writes the returned meter rows back. After each save goToNext moves to the next
 * unfinished meter, then offers the box's unfinished meters, then moves to the next ID in boxIds.
 * Barcodes arrive either as Bluetooth scanner broadcasts handled by myReceiver or as
 * CaptureActivity results handled by onActivityResult.
 */
package jeez.pms.mobilesys;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.Zxing.CaptureActivity;
import com.residemenu.main.lib.Utils;
import com.smartshell.bluetooth.SmartshellBt;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jeez.pms.bean.BackMsg;
import jeez.pms.bean.LastMeter;
import jeez.pms.bean.MTS;
import jeez.pms.bean.MeterBox;
import jeez.pms.bean.MeterEntity;
import jeez.pms.bean.MeterList;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.Result;
import jeez.pms.bean.ScanEntity;
import jeez.pms.bean.SelfInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.KeyBoardView;
import jeez.pms.common.MeterBoxDb;
import jeez.pms.common.MeterDb;
import jeez.pms.common.MeterListDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.slipbutton.OnChangedListener;
import jeez.pms.slipbutton.SlipButton;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.DropdownList;
import jeez.pms.view.MyScrollView;
import jeez.pms.view.TextBox;
import jeez.pms.wheelview.NumberBoardView;
import jeez.pms.wheelview.WheelKeyBoardView;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 抄表界面
 */
public class MeterActivity extends BaseActivity {
	
	/**
	 * Request code for a meter barcode scan; onActivityResult sends the returned bar_code to
	 * scanFindMeter.
	 */
	private final int REQUEST_CODE = 0;//扫描仪扫描标识
	/**
	 * Request code for a box barcode scan; onActivityResult sends the returned bar_code to
	 * findBoxs.
	 */
	private final int REQUEST_BOXCODE = 1;//扫描仪扫描箱编号标识
	private final static String TAG = "MeterActivity";
	/**
	 * Passed as the first argument to every CommonHelper.getNoFinishMeters query in this class.
	 */
	private final int DAYS = 0;
	/**
	 * Upper bound on a reading, checked by validate and by the text watcher: 9999999 passes,
	 * 10000000 is rejected.
	 */
	private final int MAXBACK = 9999999;//最大回程
	
	/**
	 * Vibration length in milliseconds for playBeepSoundAndVibrate, and the beep volume set on
	 * both channels.
	 */
	private static final long VIBRATE_DURATION = 200L;
	private static final float BEEP_VOLUME = 0.10f;
	/**
	 * Broadcast actions handled by myReceiver: DATA carries "kind" and "smartshell_data", ACK
	 * carries an "ack" int.
	 */
	private static final String ACTION_SMARTSHELL_DEVICE_DATA = "action.broadcast.smartshell.data";
	private static final String ACTION_SMARTSHELL_DEVICE_ACK ="com.smartshell.device.ack";
	//修改后的返回码
	public final static int RETURN_CODE = 1;
	//增加列表不完成
	public final static int RETURN_NOFINISH = 2;
	/**
	 * When true, isFinish does not show its "还有N个未抄" count alert; getExtraData sets it only after
	 * its first isFinish call.
	 */
	public boolean isLoadNotFinish;
	/**
	 * onCreateDialog builds a date picker only for this id.
	 */
	private static final int DATE_DIALOG_ID = 0;
	// 数字键盘
	private static final int Number_DIALOG_ID = 1;
	private Context cxt;
	private TextView title;
	private GestureDetector mGesture;
	private KeyBoardView mKeyBoardView;
	private EditText emeter_nowreadnum;// 本次读数
	private EditText emeter_date;// 读抄日期
	private ImageButton bt_back;
	private ImageView imgBtn_btndate;// 读抄日期按钮
	private ImageView imgbtn_meterNo;// 扫码按钮
	private ImageView imgbtn_mbox;//扫描仪表箱
	private Button meter_exit;// 退出按钮
	private Button meter_save;// 保存按钮
	private AutoCompleteTextView auto_metercode;// 仪表编号
	private TextBox emeter_des;// 仪表描述
	private Spinner boxsp;// 仪表箱号
	/**
	 * Closed in onDestroy if it was ever set.
	 */
	private Cursor MeterCursor;
	private EditText editTextInTextBox;
	private LinearLayout ll_des;
	private TextView tView;
	// 记录有无扫码功能
	private boolean isHasScanner;
	//新增列表
	private Button btn_meterhistory;//抄表历史列表
	// 新增列表上一次读书
	private TextView tv_lastNum;
	// 新增列表上一次日期
	private TextView tv_lastDate;
	private TextView tv_lastHang;
	private TextView tv_Multiple;
	// 本次行度
	private TextView tv_Hang;
	private TextView tv_line;
	private Dialog dialog;
	private TextView dialog_textview;
	private Button btn_forget;
	private List<MeterList> noFinishMetersList;
	private ListView lv_autometer;
	private ImageView btn_add;
	private ImageView btn_reduce;
	private AutoMeterAdapter da;
	/**
	 * Current box ID. It is set from the spinner row tag, from config BoxID, from a scanned
	 * meter's box, or by gotoNextBox, and switchMeterBox persists it.
	 */
	private int boxid;
	/**
	 * IDs of the boxes still to be read, filled by getMeterBox. gotoNextBox removes the finished
	 * box. Save treats a null or empty list as "all read" and offers a restart.
	 */
	private List<Integer> boxIds;
	//初始化的列表
	private List<MeterList> initList;
	/**
	 * True when this instance was started with the isForget extra and shows unread meters instead
	 * of a box's list.
	 */
	private boolean isForget;
	//记录未完成的抄表
	private List<MeterList> mNoDoneListByBoxID;
	private LinearLayout ll_bt;
	//是否离线抄表
	private boolean isUnderLine; 
	/**
	 * Scan passed in by the launcher. bindMeterBox processes it once the box spinner is bound.
	 */
	private ScanEntity scanEntity;
	
	/**
	 * Meter currently shown in the form. add and reduce use its getMP/getMV as limits, the watcher
	 * uses it for usage, and getValues uses it for the identity when no entity is being edited.
	 */
	private MeterList selectedItem;
	//列表选择项index
	private int selectedItemIndex = -1;
	/**
	 * Next list position worked out by goToNext and doNoFinishMeters.
	 */
	private Integer lvIndex;

	/**
	 * While true, goToNext rebuilds the list from MeterDb's unread meters after every save.
	 */
	private boolean isClickForget;
	/**
	 * Set when a MeterEntity is passed as RowObject. An offline save then returns RETURN_CODE and
	 * closes the screen instead of advancing.
	 */
	private boolean isUpdate = false;
	
	/**
	 * Entity being saved or edited. It is cleared after a successful local add, a successful
	 * server reply, or a failed submit that was stored locally.
	 */
	private MeterEntity _me;

	private Button btdelete;// 删除键
	private Button btconfirm;// 确认键
	private Button btcancel;// 取消键
	private Button btswitch;//切换成轮盘
	private NumberBoardView numberBoardView;//数字键盘
	private WheelKeyBoardView wheelKeyBoardView;//轮盘键盘
	private TextView tv_confirm;// 确定按钮
	private TextView tv_cancel;// 取消按钮
	private TextView tv_change;//切换数字键盘的按钮

	/**
	 * Reading text captured by getValues and used by validate and the local update calls.
	 */
	private String number;
	/**
	 * Taken on every touch of the reading field; both keyboard cancel buttons put it back.
	 */
	private String initial_num;//初始内容，用来取消输入的时候还原内容用

	/**
	 * Set by touchListener from the button touched; the long-press thread reads it to choose add
	 * or reduce.
	 */
	private int add = 0;//长按时的操作：0为加，1为减
	private boolean isAdd = true;//是否持续长按
	
	private List<MeterBox> meterBoxList;
	
	private String date;
	private String meterNo;
	private String meterDes;
	private String meterName;
	/**
	 * These two flags, set by the scan buttons, decide whether myReceiver treats a Bluetooth
	 * barcode as a box code or a meter code.
	 */
	private boolean isMbox;//是否是仪表箱
	private boolean isMeter;//是否是仪表

	private MyScrollView scrollView;
	private RelativeLayout rl_change;
	private SlipButton slipButton;
	private int width;
	/**
	 * Set after launching the forget screen. While true, each scan tap creates a new SmartshellBt,
	 * and ack 1001 shows no link error.
	 */
	private boolean isRegister = false;
	private boolean isconnect = true;
	private int isPub;
	private SmartshellBt smartshellbtobj;
	public static SharedPreferences sp;
	/**
	 * Set when myReceiver gets ack 1000; later scan taps then show the shoot prompt at once.
	 */
	private boolean isConectBuleTooth = false;//是否连接上蓝牙
	/**
	 * Refreshed from Utils.checkBlueToothFor on every click. Non-null sends scans through the
	 * Bluetooth path; null opens CaptureActivity.
	 */
	private String address;
	private boolean vibrate;
	/**
	 * Previous usage values and tolerance percent used by calcuActual's range check; filled from
	 * the selected meter row or by GetLastMeterDataAsync.
	 */
	private double LastCount,LastLastCount,AbnormalRatio,LastReadCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title request has to come before setContentView below, or the window feature can
		// no longer be changed.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示系统的标题栏
		setContentView(R.layout.activity_meter);
		CommonHelper.initSystemBar(this);
		AppManager.getAppManager().addActivity(this);
		// Static, so other code can read the same "Config" preferences through MeterActivity.sp.
		sp = getSharedPreferences("Config", 0);
		isUnderLine = sp.getBoolean("FreeMeter", false);
		//获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		width = dm.widthPixels;  
		cxt = this;
		// The loading bar stays up until bindMeterBox hides it after the sync has loaded the
		// boxes.
		loading(MeterActivity.this, "请稍候...");
		// Views must exist before Sync, because the sync callback binds data into them.
		init();
		// Initial network state; myReceiver updates it on each connectivity broadcast.
		isconnect = CommonHelper.isConnectNet(this.cxt);
		// 数据同步，完成后回调
		super.Sync(cxt,MeterActivity.this,2);
		OkListenerSource.addListener(SyncOkListener);
		// 注册接收smartshellbtobj 发送过来的广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SMARTSHELL_DEVICE_DATA);
		filter.addAction(ACTION_SMARTSHELL_DEVICE_ACK);
		filter.addAction("backofdrain");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Registered for Bluetooth data and ack, the forget-screen return signal, and connectivity
		// changes; unregistered in onDestroy.
		registerReceiver(myReceiver, filter);

	}
	
	/**
	 * Builds the views, applies forget mode and launch extras, then wires the back button.
	 */
	private void init() {
		// Feeds touchListener's events into MyGesture, which runs the hold-to-repeat add and
		// reduce loop.
		mGesture = new GestureDetector(new MyGesture());
		initView();
		// Runs after initView because it hides views created there; in forget mode it also creates
		// the adapter, so the following initListViewIndex can apply the stored index.
		initForget();
		
		//获取用户选择项
		initListViewIndex();
		
		// Runs after initView because edit mode fills and hides views created there.
		getExtraData();//获取传递过来的参数
		
		// Both branches set the same title; only online mode relabels the save button as submit.
		if(isUnderLine){
			title.setText("仪表抄表");
		}else{
			title.setText("仪表抄表");
			meter_save.setText("提交");
		}
		bt_back = (ImageButton)findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		// Back closes any custom keyboard. In forget mode it first broadcasts "backofdrain" so the
		// instance that launched this one restores its reading and usage.
		bt_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				wheelKeyBoardView.setVisibility(View.GONE);
				numberBoardView.setVisibility(View.GONE);
				ll_bt.setVisibility(View.VISIBLE);
				if(isForget){
					isForget = false;
					Intent i = new Intent();
					i.setAction("backofdrain");
					sendBroadcast(i);
				}
				finish();
			}
		});
	}

	/**
	 * 检查是否为未抄读
	 */
	private void initForget() {
		// In forget mode, the box spinner, box scan and offline switch are hidden and isFinish
		// loads every unread meter; isClickForget keeps goToNext reloading that list after each
		// save.
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				isForget = bundle.getBoolean("isForget");
				if(isForget){
					btn_forget.setVisibility(View.GONE);
					//隐藏仪表箱
					$(DropdownList.class, R.id.sp_meterbox).setVisibility(View.GONE);
					imgbtn_mbox.setVisibility(View.GONE);
					//隐藏开关
					rl_change.setVisibility(View.GONE);
					//加载未抄的仪表
					isFinish();
					isClickForget = true;
				}
			}
		}
	}

	/**
	 * 获取仪表箱数据并初始化
	 */
	private void getMeterBox() {
		// Loads all boxes from local storage and releases the shared database before using the
		// result.
		meterBoxList = new MeterBoxDb().query();
		DatabaseManager.getInstance().closeDatabase();
		// With no boxes, boxIds stays null, the spinner is not bound and Save shows the restart
		// dialog.
		if (meterBoxList.size() > 0) {
			boxIds = new ArrayList<Integer>();
			for(MeterBox box: meterBoxList){
				boxIds.add(box.getBoxID());
			}
			bindMeterBox(meterBoxList);
			initMeterBoxIndex();
		}
	}

	/**
	 * Moves the list and form to the stored "lvIndex". Both switchMeterBox and init call it.
	 */
	private void initListViewIndex() {
		Integer lvIndex = CommonHelper.getConfigSingleIntKey(cxt, "lvIndex");
		// goToNext stores -1 in forget mode, so -1 and a missing key both map to the first row.
		if (lvIndex == null || lvIndex == -1) {
			lvIndex = 0;//默认选中项为0
		}
		// Before any adapter exists there is nothing to select, so the call does nothing.
		if(da == null) return;
		da.setSelectedIndex(lvIndex);
		da.notifyDataSetChanged();
		lv_autometer.setSelection(lvIndex);
		// Fills the form from the row at that index of initList, which is expected to match the
		// adapter's rows.
		gotoFill(lvIndex,initList);
		selectAllNum();
		
	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		// 仪表抄表标题
		title = $(TextView.class, R.id.titlestring);
		// 仪表控制面板
		$(LinearLayout.class, R.id.ll_meterPanel);
		// 仪表编号
		auto_metercode = $(AutoCompleteTextBox.class, R.id.auto_metercode).getAuto();
		// 读抄日期
		emeter_date = $(TextBox.class, R.id.et_readdate).getEditText();
		// 本次读数
		emeter_nowreadnum = $(EditText.class, R.id.et_nowreadnum);
		// 仪表描述
		emeter_des = $(TextBox.class, R.id.et_des);
		// 隐藏仪表描述的分割线
		tv_line = (TextView)emeter_des.findViewById(R.id.tv_line);
		// The description TextBox's divider is hidden, and its inner EditText gets a 5 dp left
		// margin below.
		tv_line.setVisibility(View.GONE);
		// 原编辑框
		editTextInTextBox = emeter_des.getEditText();
		// 5 dp in pixels, rounded by adding 0.5 before truncating: at density 1.5 this gives 7.5 +
		// 0.5 = 8 px, at density 2.0 it gives 10.5, which truncates to 10 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()) + 0.5f);
		editTextInTextBox.setLayoutParams(params);
		// Touching the description hides both custom keyboards and brings back the button bar;
		// returning false lets the field still take focus and the soft keyboard.
		editTextInTextBox.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ll_bt.setVisibility(View.VISIBLE);
				wheelKeyBoardView.setVisibility(View.GONE);
				numberBoardView.setVisibility(View.GONE);
				return false;
			}
		});

		// 读抄日期控件
		imgBtn_btndate = $(ImageView.class, R.id.ibtn_readdate);
		// 仪表编号控件
		imgbtn_meterNo = $(ImageView.class, R.id.imgbtn_meter);
		//仪表箱
		imgbtn_mbox = (ImageView)findViewById(R.id.imgbtn_mbox);
		// 退出控件
		meter_exit = $(Button.class, R.id.btn_meterexit);
		// 仪表抄表历史列表
		btn_meterhistory = $(Button.class, R.id.bt_tlist);
		// 抄表未完成列表
		btn_forget = $(Button.class,R.id.btn_forget);
		// 加控件
		btn_add = $(ImageView.class, R.id.btn_add);
		// 减控件
		btn_reduce = $(ImageView.class, R.id.btn_reduce);
		// 保存控件
		meter_save = $(Button.class, R.id.btn_metersave);
		// 本次行度
		tv_Hang = $(TextView.class, R.id.tv_Hang);
		// 上次读数
		tv_lastNum = $(TextView.class, R.id.tv_lastNum);
		
		tv_lastDate = (TextView) findViewById(R.id.tv_lastDate);
		tv_lastHang = (TextView) findViewById(R.id.tv_lastHang);
		tv_Multiple = (TextView)findViewById(R.id.tv_Multiple);
		
		// 抄表手动列表
		lv_autometer = $(ListView.class, R.id.lv_autometer);

		meter_exit.setOnClickListener(clicListener);
		meter_save.setOnClickListener(clicListener);
		btn_meterhistory.setOnClickListener(clicListener);
		btn_forget.setOnClickListener(clicListener);
		btn_add.setOnClickListener(clicListener);
		btn_add.setOnTouchListener(touchListener);
		btn_reduce.setOnTouchListener(touchListener);
		btn_reduce.setOnClickListener(clicListener);
		imgBtn_btndate.setOnClickListener(clicListener);
		imgbtn_meterNo.setOnClickListener(clicListener);
		imgbtn_mbox.setOnClickListener(clicListener);
		auto_metercode.setOnItemClickListener(autoItemClick);
		// Undoes the focus lock that autoItemClick puts on the code field after a suggestion is
		// picked.
		auto_metercode.setOnClickListener(focuseChangeListener);
		emeter_nowreadnum.addTextChangedListener(watcher);
		lv_autometer.setOnItemClickListener(itemClickListener);

		// The read date defaults to today; gotoFill and the scan handlers reset it to today on
		// every meter change.
		emeter_date.setText(getNowDate());
		// 设置编辑框字体颜色
		auto_metercode.setTextColor(Color.BLACK);

		// 仪表箱
		boxsp = $(DropdownList.class, R.id.sp_meterbox).getSp();
		boxsp.setOnItemSelectedListener(boxspSelected);
		//初始化自定义标题
		setWinTitle();
		//初始化离线状态
		isUnderLine = sp.getBoolean("FreeMeter", false);
		rl_change = (RelativeLayout) findViewById(R.id.rl_change);
		slipButton = (SlipButton)findViewById(R.id.slipbutton);
		// Writes the value just read back to "FreeMeter" so the switch and the preference agree
		// from the start.
		if(isUnderLine){
			slipButton.setChecked(true);
			sp.edit().putBoolean("FreeMeter", true).commit();
		}else{
			slipButton.setChecked(false);
			sp.edit().putBoolean("FreeMeter", false).commit();
		}
		setSaveButtonState(cxt, meter_save, isUnderLine);
		// Toggling the switch changes offline mode at once, persists it and restyles the save
		// button; saves that come later follow the new mode.
		slipButton.SetOnChangedListener("", new OnChangedListener() {
			@Override
			public void OnChanged(String strName,boolean CheckState) {
				if(CheckState){
					slipButton.setChecked(true);
					sp.edit().putBoolean("FreeMeter", true).commit();
					isUnderLine = true;
				}else{
					slipButton.setChecked(false);
					sp.edit().putBoolean("FreeMeter", false).commit();
					isUnderLine = false;
				}
				//设置保存按钮的背景
				setSaveButtonState(cxt, meter_save, isUnderLine);
			}
		});
		
		// tv1 is sized to the screen width minus the switch image width minus 20 dp: for example
		// 1080 − 120 − 60 (density 3.0) = 900 px.
		int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, cxt.getResources().getDisplayMetrics());
		int width2 = getResources().getDrawable(R.drawable.ic_kai).getIntrinsicWidth();
		tView = (TextView)findViewById(R.id.tv1);
		tView.setWidth(width-width2-px);
		
		//禁止本次读数弹出系统输入法
		 if (Build.VERSION.SDK_INT <= 10) {//如果版本号小于11（3.0）
			 // Up to API 10, TYPE_NULL alone keeps the system keyboard away from the reading
			 // field.
			 emeter_nowreadnum.setInputType(InputType.TYPE_NULL);

	        } else {
	            // On newer versions the window starts with the soft keyboard hidden, and
	            // setShowSoftInputOnFocus(false) is called by reflection; a failure is only
	            // logged.
	            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	            try {
	                Class<EditText> cls = EditText.class;
	               
	                Method setShowSoftInputOnFocus;
	                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",
	                        boolean.class);
	                setShowSoftInputOnFocus.setAccessible(true);
	                setShowSoftInputOnFocus.invoke(emeter_nowreadnum, false);
	                
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
		 
		 //切换到轮盘
		 wheelKeyBoardView = (WheelKeyBoardView)findViewById(R.id.wheelkeyboardview);
		 tv_confirm = wheelKeyBoardView.getTv_confirm();
		 tv_cancel = wheelKeyBoardView.getTv_cancel();
		 tv_change = wheelKeyBoardView.getTv_change();
		 scrollView = (MyScrollView) findViewById(R.id.scrollview);
		 ll_bt = (LinearLayout)findViewById(R.id.ll_bt);
		 
		 //切换到数字
		 numberBoardView = (NumberBoardView)findViewById(R.id.numberboardview);
			btdelete = numberBoardView.getBtdelete();
			btconfirm = numberBoardView.getBtconfirm();
			btcancel = numberBoardView.getBtcancel();
			btswitch = numberBoardView.getBtswitch();
			// Wheel cancel hides the wheel and puts back the text saved when the field was
			// touched.
			tv_cancel.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					//隐藏轮盘键盘
					wheelKeyBoardView.setVisibility(View.GONE);
					ll_bt.setVisibility(View.VISIBLE);
					emeter_nowreadnum.setText(initial_num);
					wheelKeyBoardView.setValue(initial_num);
				}
			});
			// Wheel confirm runs the save button's click, then clears the number pad's buffer so
			// the next meter starts empty.
			tv_confirm.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					meter_save.performClick();
					numberBoardView.setStr("");
				}
			});
			// Switches to the number pad, remembers the choice under "IsWheelBoard", seeds the pad
			// with the current text, and scrolls to the bottom after layout so the pad is visible.
			tv_change.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//隐藏轮盘键盘
					wheelKeyBoardView.setVisibility(View.GONE);
					//显示数字键盘
					numberBoardView.setVisibility(View.VISIBLE);
					//记住切换模式
					sp.edit().putBoolean("IsWheelBoard", false).commit();
					numberBoardView.setStr(emeter_nowreadnum.getText().toString());
				//移动scrollview
				scrollView.post(new Runnable() {
							@Override
							public void run() {
								scrollView.fullScroll(View.FOCUS_DOWN);
							}
				});
				}
			});

			// Hold-to-delete: one delete on press, then a Timer repeats it after 500 ms and every
			// 100 ms; holding for 1.2 s gives 1 + 8 deletes.
			btdelete.setOnTouchListener(new OnTouchListener() {
				Timer timer;
				TimerTask task = null;

				@Override
				public boolean onTouch(View biew, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Message 2 makes handler remove the last character on the main thread;
						// the timer thread only posts messages.
						handler.sendEmptyMessage(2);
						timer = new Timer();
						task = new TimerTask() {
							@Override
							public void run() {
								handler.sendEmptyMessage(2);
							}
						};
						timer.schedule(task, 500, 100);
						break;
					// Up or cancel stops the repeat timer.
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if (timer != null) {
							timer.cancel();
							timer = null;
							if (task != null) {
								task = null;
							}
						}
						break;
					}
					// The touch is consumed, so the delete button's own click handling does not
					// run.
					return true;
				}
			});
			// 退出
			btcancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Pad cancel hides the pad and restores both the field and the pad buffer to
					// the text saved on touch.
					numberBoardView.setVisibility(View.GONE);
					ll_bt.setVisibility(View.VISIBLE);
					emeter_nowreadnum.setText(initial_num);
					numberBoardView.setStr(initial_num);
				}
			});

			// 确定
			btconfirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// Pad confirm works like wheel confirm: it saves through the save button, then
					// clears the pad buffer.
					meter_save.performClick();
					numberBoardView.setStr("");
				}
			});
			
			// 切换键盘
			btswitch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// If the text is longer than 6 digits by CommonHelper.getLength, the wheel
					// keeps its old value and a toast asks to use the number pad, but the wheel
					// still opens.
					numberBoardView.setVisibility(View.GONE);
					if (CommonHelper.getLength(emeter_nowreadnum.getText().toString()) > 6) {
						Toast.makeText(cxt, "此数字超过轮盘键盘能显示的数字，请切换到数字键盘", Toast.LENGTH_LONG).show();
					} else {
						wheelKeyBoardView.setValue(emeter_nowreadnum.getText().toString());
					}
					wheelKeyBoardView.setVisibility(View.VISIBLE);
					//记住切换模式
					sp.edit().putBoolean("IsWheelBoard", true).commit();
					ll_bt.setVisibility(View.GONE);
					scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.fullScroll(View.FOCUS_DOWN);
								}
					});
				}
			});
			
			// Every pad key press copies the pad's whole buffer into the reading field.
			numberBoardView.setOnClick(new NumberBoardView.OnRefreshHandler() {
				@Override
				public void Update() {
					emeter_nowreadnum.setText(numberBoardView.getStr());
				}
			});
			
		
			// Touching the reading field opens the keyboard last used, or closes it if one is
			// already showing.
			emeter_nowreadnum.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Captured on every touch event, so the cancel buttons restore whatever was in
					// the field before this touch.
					initial_num = emeter_nowreadnum.getText().toString();
					// On press, the system keyboard is shown and then hidden for the description
					// field, which closes any open soft keyboard, and the description loses focus.
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm1.showSoftInput(editTextInTextBox, InputMethodManager.SHOW_FORCED); // 显示输入法
						imm1.hideSoftInputFromWindow(editTextInTextBox.getWindowToken(), 0); // 强制隐藏键盘
						emeter_des.getEditText().clearFocus();
						if (wheelKeyBoardView.getVisibility() == View.VISIBLE || numberBoardView.getVisibility() == View.VISIBLE) {
							//判断若键盘已经弹出，则隐藏键盘
							wheelKeyBoardView.setVisibility(View.GONE);
							numberBoardView.setVisibility(View.GONE);
							ll_bt.setVisibility(View.VISIBLE);
						}
						else
						{
							//记住切换模式
							if (sp.getBoolean("IsWheelBoard", false) == true) {
								if (CommonHelper.getLength(emeter_nowreadnum.getText().toString()) > 6) {
									Toast.makeText(cxt, "此数字超过轮盘键盘能显示的数字，请切换到数字键盘", Toast.LENGTH_LONG).show();
								} else {
									wheelKeyBoardView.setValue(emeter_nowreadnum.getText().toString());
								}
								wheelKeyBoardView.setVisibility(View.VISIBLE);
								numberBoardView.setVisibility(View.GONE);
								sp.edit().putBoolean("IsWheelBoard", true).commit();
							} else {
								numberBoardView.setVisibility(View.VISIBLE);
								wheelKeyBoardView.setVisibility(View.GONE);
								sp.edit().putBoolean("IsWheelBoard", false).commit();
							}
							ll_bt.setVisibility(View.GONE);
						//移动scrollview
						scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView.fullScroll(View.FOCUS_DOWN);
									}
						});
						
						}
					}
					// Consuming the touch keeps the EditText from placing a cursor or opening an
					// input method itself.
					return true;
				}
			
			});
		
			// Copies the wheel value into the field only while the current text's integer part has
			// at most 6 digits: "1234.56" gives length 4 and is updated, "12345678" gives 8 and is
			// left alone.
			wheelKeyBoardView.setOnClick(new WheelKeyBoardView.OnUpDateHandler() {
				@Override
				public void Update() {
					String str = emeter_nowreadnum.getText().toString();
					Log.i("str", str);
					int length = 0;
					if (!TextUtils.isEmpty(str)) {
						if (str.contains(".")) {

							length = str.substring(0, str.lastIndexOf("."))
									.length();
							Log.i("length", String.valueOf(length));
						} else {
							length = str.length();
							Log.i("length", String.valueOf(length));
						}
					}
					if (length <= 6) {
						emeter_nowreadnum.setText(wheelKeyBoardView.getValue());
					}
				}
			});
			
			// A tap on the scroll area closes the keyboards only when the wheel is showing.
			scrollView.setOnClickListener(new OnClickListener() {						
						@Override
						public void onClick(View v) {
							if (wheelKeyBoardView.getVisibility() == View.VISIBLE) {
								wheelKeyBoardView.setVisibility(View.GONE);
								numberBoardView.setVisibility(View.GONE);
								ll_bt.setVisibility(View.VISIBLE);
							}
						}
			});
	}
	
	/**
	 * 切换仪表箱
	 */
	private void switchMeterBox(){
		 
		// Persists the new box ID, loads that box's meters into initList, rebuilds the list and
		// jumps to the stored index; with an empty result the previous adapter stays in place.
		MeterListDb db = new MeterListDb();
		Config config = new Config();
		config.setBoxID(boxid);
		CommonHelper.updateConfig(cxt, config);
		List<MeterList> lists = db.getMetersByBoxID(boxid);
		initList = lists;
		DatabaseManager.getInstance().closeDatabase();
		Log.i(TAG + " listsize:", String.valueOf(lists.size()));
		if (lists != null  && !lists.isEmpty()) {
			da = new AutoMeterAdapter(cxt, 0, lists);
			lv_autometer.setAdapter(da);
		
			//初始化默认选中项
			initListViewIndex();
		}
	}
	
	/**
	 * 获取当前仪表箱的仪表并绑定列表
	 */
	private List<MeterList> getFilterMeters() {
		// Rebuilds the list from GetMeterByBoxId for the current boxid. gotoNextBox fills the form
		// from the returned list.
		List<MeterList> lists = new MeterListDb().GetMeterByBoxId(boxid);
		DatabaseManager.getInstance().closeDatabase();
		if (lists != null && lists.size() > 0) {
			da.clear();
			da = new AutoMeterAdapter(cxt, 0, lists);
			lv_autometer.setAdapter(da);
		}
		return lists;
	}

	/**
	 * 绑定临时仪表箱
	 * 
	 * @param boxes
	 */
	public void bindMeterBox(List<MeterBox> boxes) {
		// The spinner rows come from MySpinnerAdapter, which tags each row with its box ID for
		// boxspSelected.
		MySpinnerAdapter myadapter = new MySpinnerAdapter(
				cxt, R.layout.spinner_item, boxes);
		myadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		boxsp.setAdapter(myadapter);
		boxsp.setOnItemSelectedListener(boxspSelected);
		// Hides the bar shown in onCreate; a launch ScanEntity then shows it again until its
		// lookup ends.
		hideLoadingBar();
		// A scan passed by the launcher is handled 500 ms later: codeType 3 looks up a box code, 4
		// a meter code; other types only leave the loading bar shown.
		if (scanEntity != null) {
			loading(cxt, "请稍候...");
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					int codeType = scanEntity.getCodeType();
					String scanCode = scanEntity.getScanCode();
					Log.d("chenyu", "scanCode = " + scanCode);
					// 仪表箱编号
					if (codeType == 3) {
						findBoxs(scanCode);
					}
					// 仪表编号
					else if (codeType == 4) {
						scanFindMeter(scanCode);
					}
				}
			}, 500);
		}
	}

	/**
	 * 仪表箱中SPINNER选择事件
	 */
	private AdapterView.OnItemSelectedListener boxspSelected = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View tview, int pos,
				long id) {
			// The selected view is the TextView from MySpinnerAdapter.getView; a null view or a
			// missing box-ID tag ends the handler without changing boxid.
			TextView tv = (TextView) tview; // 找到当前选中列表项的ID
			if (tv == null) {
				return;
			}

			int boxid_new = 0;
			if( tv.getTag()!=null) {
				boxid_new = Integer.parseInt(tv.getTag().toString());
			}else{
				return;
			}
			//不同的仪表箱重新加载列表
			boxid = boxid_new;
			Log.i("boxid", "" + boxid);
			switchMeterBox();
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	
	/**
	 * Any message shows mKeyBoardView for the reading field.
	 */
	private Handler popupHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mKeyBoardView.show(emeter_nowreadnum, emeter_nowreadnum);
		}

	};
	
	/**
	 * 给定位置的列表项设值
	 * 
	 * @param selectedIndex
	 */
	private void gotoFill(int selectedIndex,List<MeterList> list) {
		// With no meters, the box spinner and list are hidden and the reading is selected for
		// typing.
		if (list == null || list.size() == 0) {
			setLayoutPosition();
			return;
		}
		// An index past the end, for example a stored index from a longer list, leaves the form as
		// it is.
		if (selectedIndex >= list.size())
			return;

		MeterList selectedMeterItem = list.get(selectedIndex);
		selectedItem = selectedMeterItem;
		emeter_date.setText(getNowDate());
		
		String no = selectedMeterItem.getNo();
		if (!TextUtils.isEmpty(no)) {
			auto_metercode.setText(no);
		}else{
			String name = selectedMeterItem.getName();
			if(!TextUtils.isEmpty(name)){
				auto_metercode.setText(name);
			}
		}

		// 保留两位小数，去除多余的0
		String num = String.valueOf(Float.parseFloat(String.format("%.2f", selectedMeterItem.getNum())));
		try {
			emeter_nowreadnum.requestFocus();
			// The field starts from the last reading, so entering the new value means editing it;
			// the watcher recalculates usage from this text.
			emeter_nowreadnum.setText(num);
			tv_lastNum.setText("上次读数:" + "" + num);
			if(!TextUtils.isEmpty(selectedMeterItem.getDate())){
				tv_lastDate.setText("上次读数日期:" + CommonHelper.getstandardDate(selectedMeterItem.getDate()));
			}
			LastCount = selectedMeterItem.getLastCount();
			LastLastCount = selectedMeterItem.getLastLastCount();
			AbnormalRatio = selectedMeterItem.getAbnormalRatio();
			tv_lastHang.setText("上次行度:" + String.format("%.2f", LastCount));
			tv_Multiple.setText("倍率:" + String.format("%.4f", selectedMeterItem.getMP()));
			tv_Multiple.setVisibility(View.VISIBLE);
			if(selectedMeterItem.getMP() == 0)tv_Multiple.setVisibility(View.GONE);
			// SelfInfo.Value is set before the "startscroll" broadcast goes out.
			SelfInfo.Value = num;
			Intent i = new Intent();
			i.setAction("startscroll");
			sendBroadcast(i);
			// The toast fires only when the wheel is already open and the value has more than 6
			// digits. Any exception in this block is swallowed, so the form may be left partly
			// filled.
			if (CommonHelper.getLength(emeter_nowreadnum.getText().toString()) > 6
					&& wheelKeyBoardView.getVisibility() == View.VISIBLE) {
				Toast.makeText(cxt, "此数字超过轮盘键盘能显示的数字，请切换到数字键盘", Toast.LENGTH_LONG).show();
			}
			}catch (Exception exception) {}
	}

	/**
	 * Spinner adapter for boxes: each row shows the box name and carries the box ID as its tag.
	 */
	private class MySpinnerAdapter extends ArrayAdapter {
		List<MeterBox> list;
		Context cxt;
		int rid = 0;

		public MySpinnerAdapter(Context context, int resource,
				List<MeterBox> objects) {
			super(context, resource, objects);
			this.cxt = context;
			this.list = objects;
			this.rid = resource;
		}

		/**
		 * Reuses convertView when it is given; rows outside the list, or with a null box, keep the
		 * old text and tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = null;
			if (convertView == null) {
				tv = (TextView) LayoutInflater.from(cxt).inflate(rid, null);
			} else {
				tv = (TextView) convertView;
			}
			if (list != null && list.size() > 0 && position < list.size()) {
				MeterBox box = list.get(position);
				if (box != null) {
					tv.setText(box.getBoxName());
					tv.setTag(box.getBoxID());
				}
			}
			return tv;
		}

		/**
		 * Returns the box name, or "" when the list is empty or the box is null.
		 */
		@Override
		public String getItem(int position) {
			if (list != null && list.size() > 0) {
				MeterBox box = list.get(position);
				if (box != null) {
					return box.getBoxName();
				}
			}
			return "";
		}
	}

	/**
	 * 初始化仪表箱默认index
	 */
    private void initMeterBoxIndex()
	{
		// Restores the last box ID from config; the value is unboxed into the int field.
		boxid = CommonHelper.getConfigSingleIntKey(cxt, "BoxID");
	}
	
	/**
	 * 自动完成框搜索监听
	 */
	private OnItemClickListener autoItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 将找到的菜单项的编号赋给文本框
			TextView tv = (TextView) view;
			// Expects the picked item to carry a box ID tag, as MyCursorAdapter rows do, and
			// reloads that box's meters into the list.
			int boxId = Integer.parseInt(tv.getTag().toString());
			//重新设置
			List<MeterList> lists = new MeterListDb().GetMeterByBoxId(boxId);
			DatabaseManager.getInstance().closeDatabase();
			da.clear();
			da = new AutoMeterAdapter(cxt, 0, lists);
			lv_autometer.setAdapter(da);
			//重新保存
			Config config = new Config();
			// Stores the box and resets the list index to 0 so the next restore starts at the
			// first meter.
			config.setBoxID(boxId);
			config.setLVIndex(0);
			CommonHelper.updateConfig(cxt, config);
			// The picked text fills the code field, the cursor moves to its end, and the field
			// stops taking focus until focuseChangeListener turns focus back on.
			String meterno = tv.getText().toString();
			if (!TextUtils.isEmpty(meterno)) {
				auto_metercode.setText(meterno);
				int length = meterno.length();
				auto_metercode.setSelection(length);// 移动光标
				auto_metercode.setFocusableInTouchMode(false);// 此时文本框不获得焦点
				auto_metercode.setFocusable(false);
			}
		}
	};

	/**
	 * 自动完成框获取焦点监听
	 */
	private OnClickListener focuseChangeListener = new OnClickListener() {
		// A tap on the code field makes it focusable again.
		public void onClick(View v) {
			auto_metercode.setFocusableInTouchMode(true);
			auto_metercode.setFocusable(true);
		}
	};

	/**
	 * 隐藏仪表箱及仪表列表
	 */
	private void setLayoutPosition() {
		// 仪表箱
		ImageView iv = $(ImageView.class, R.id.iv_line);
		// Hides the spinner, its separator and the meter list; used in edit mode and when a box
		// has no meters.
		boxsp.setVisibility(View.GONE);
		iv.setVisibility(View.GONE);
		lv_autometer.setVisibility(View.GONE);
		selectAllNum();
	}

	private void selectAllNum() {
		emeter_nowreadnum.selectAll();//选中
	}

	/**
	 * Hides the soft keyboard for the reading field's window.
	 */
	private void hideInput() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(emeter_nowreadnum.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 仪表列表点击事件
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A new meter starts with an empty pad buffer and description, and the position is
			// persisted at once.
			numberBoardView.setStr("");
			emeter_des.setText("");
			// 保存列表索引
			saveLvIndex(position);
			da.setSelectedIndex(position);
			// The row's tag is its MeterList, set in AutoMeterAdapter.getView. The name overwrites
			// the number in the code field when both are present.
			Object selectedObj = view.getTag();
			if (selectedObj != null) {
				MeterList l = (MeterList) selectedObj;
				selectedItem = l;
				if (!TextUtils.isEmpty(l.getNo())) {
					auto_metercode.setText(l.getNo());
				}
				String name = l.getName();
				if (!TextUtils.isEmpty(name)) {
					auto_metercode.setText(name);
				}
				// The stored row is read again so that isPub, last reading, date, usage history
				// and multiplier reflect the database rather than the list item.
				MeterList meterListByNameAndNo = new MeterListDb().getMeterListByNameAndNo(l.getName(), l.getNo());
				DatabaseManager.getInstance().closeDatabase();
				isPub = meterListByNameAndNo.isPub();
				String num = String.valueOf( meterListByNameAndNo.getNum());
				// "%.2f" then parse: a stored 3.456 shows as 3.46, 5 shows as 5.0.
				tv_lastNum.setText("上次读数:" + Float.parseFloat(String.format("%.2f", Float.parseFloat(num))));
				if (!TextUtils.isEmpty(meterListByNameAndNo.getDate())) {
					tv_lastDate.setText("上次读数日期:" + CommonHelper.getstandardDate(meterListByNameAndNo.getDate()));
				}
				LastCount = meterListByNameAndNo.getLastCount();
				LastLastCount = meterListByNameAndNo.getLastLastCount();
				AbnormalRatio = meterListByNameAndNo.getAbnormalRatio();
				tv_lastHang.setText("上次行度:" + String.format("%.2f", LastCount));
				tv_Multiple.setText("倍率:" + String.format("%.4f", meterListByNameAndNo.getMP()));
				tv_Multiple.setVisibility(View.VISIBLE);
				if(meterListByNameAndNo.getMP() == 0)tv_Multiple.setVisibility(View.GONE);

				emeter_nowreadnum.setText("" + Float.parseFloat(String.format("%.2f", Float.parseFloat(num))));
				SelfInfo.Value = String.format("%.2f", Float.parseFloat(num));
				Intent i = new Intent();
				i.setAction("startscroll");
				sendBroadcast(i);
				if (CommonHelper.getLength(emeter_nowreadnum.getText()
						.toString()) > 6
						&& wheelKeyBoardView.getVisibility() == View.VISIBLE) {
					Toast.makeText(cxt, "此数字超过轮盘键盘能显示的数字，请切换到数字键盘",
							Toast.LENGTH_LONG).show();
				}
			}
			da.notifyDataSetChanged();
			selectAllNum();
		}
	};

	@Override
	protected void onResume(){
		// Creates the beep player on resume if there is none.
		initBeepSound();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Removes this receiver and the wheel keyboard's receiver, closes the cursor, stops the
		// Bluetooth job and releases the beep player.
		unregisterReceiver(myReceiver);
		unregisterReceiver(wheelKeyBoardView.getMyBroadCast());
		if (MeterCursor != null) {
			MeterCursor.close();
		}
		if(smartshellbtobj!=null)
			smartshellbtobj.ExitJob();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * 扫描条码查找仪表编号
	 * 
	 * @param code
	 */
	private void scanFindMeter(String code) {
		// Outside forget mode, the code is matched exactly against getNo in the current box's
		// list. If nothing matches, findMetersFromAllBoxs searches every box; with an empty list
		// only the loading bar is hidden.
		if(!isForget){
			if (initList != null && initList.size() > 0) {

				boolean isSelectedItem = false;
				int selectedItemIndex = 0;
				for (int i = 0; i < initList.size(); i++) {
					MeterList l = initList.get(i);
					String meterNo = l.getNo();
					if (code.equals(meterNo)) {
						isSelectedItem = true;
						selectedItemIndex = i;
						 selectedItem = l;
						break;
					}
				}
				// On a match the row is highlighted, scrolled to and persisted, and the form is
				// filled from the stored row like a list tap.
				if (isSelectedItem) {
						// 找到了列表项，重置列表的焦点
					da.setSelectedIndex(selectedItemIndex);
					da.notifyDataSetChanged();
					// 滚到相应的位置
					lv_autometer.setSelection(selectedItemIndex);
					Config config = new Config();
					config.setLVIndex(selectedItemIndex);
					CommonHelper.updateConfig(cxt, config);
					auto_metercode.setText(selectedItem.getName());
					emeter_date.setText(getNowDate());
					MeterList meterListByNameAndNo = new MeterListDb().getMeterListByNameAndNo(selectedItem.getName(), selectedItem.getNo());
					DatabaseManager.getInstance().closeDatabase();
					isPub = meterListByNameAndNo.isPub();
					// Here the reading field gets the stored number as String.valueOf gives it,
					// not trimmed to two decimals as in gotoFill.
					emeter_nowreadnum.setText(String.valueOf(meterListByNameAndNo.getNum()));
					tv_lastNum.setText("上次读数:" + Float.parseFloat(String.format("%.2f", Float.parseFloat(selectedItem.getNum()+""))));
					if(!TextUtils.isEmpty(selectedItem.getDate())){
						tv_lastDate.setText("上次读数日期:" + CommonHelper.getstandardDate(selectedItem.getDate()));
					}
					LastCount = meterListByNameAndNo.getLastCount();
					LastLastCount = meterListByNameAndNo.getLastLastCount();
					AbnormalRatio = meterListByNameAndNo.getAbnormalRatio();
					tv_lastHang.setText("上次行度:" + String.format("%.2f", LastCount));
					tv_Multiple.setText("倍率:" + String.format("%.4f", meterListByNameAndNo.getMP()));
					tv_Multiple.setVisibility(View.VISIBLE);
					if(meterListByNameAndNo.getMP() == 0)tv_Multiple.setVisibility(View.GONE);
					SelfInfo.Value = String.format("%.2f", selectedItem.getNum());
					Intent i = new Intent();
					i.setAction("startscroll");
					sendBroadcast(i);
					if (CommonHelper.getLength(emeter_nowreadnum.getText()
							.toString()) > 6
							&& wheelKeyBoardView.getVisibility() == View.VISIBLE) {
						Toast.makeText(cxt, "此数字超过轮盘键盘能显示的数字，请切换到数字键盘",
								Toast.LENGTH_LONG).show();
					}
					hideLoadingBar();
				} else{
					findMetersFromAllBoxs(code,isSelectedItem);
				}
				return;
			}
			hideLoadingBar();
		}else{
			// In forget mode the lookup runs against the unread list instead.
			findMetersFromForget(code);
		}
	}
	
	private void findMetersFromForget(String code){
		// 查找全部未抄表
		List<MeterList> lists = CommonHelper.getNoFinishMeters(cxt, DAYS, -1);
		// Looks the scanned code up across all meters, then matches that meter's name in the
		// unread list and selects the same position in the adapter. If no meter has that code, or
		// none of the unread meters has its name, an alert shows; with an empty unread list
		// nothing is selected.
		MeterList list = new MeterListDb()
		.getMeterListByScanCode(code);
		DatabaseManager.getInstance().closeDatabase();
		if (list != null) {
			if (lists != null && lists.size() > 0) {
				boolean isSelectedItem = false;
				int selectedIndex = 0;
				for (int i = 0; i < lists.size(); i++) {
					MeterList ntl = lists.get(i);
					String boxname = ntl.getName();
					if (list.getName().equals(boxname)) {
						isSelectedItem = true;
						selectedIndex = i;
						selectedItem = ntl;
						break;
					}
				}

				if (isSelectedItem) {
					da.setSelectedIndex(selectedIndex);
					da.notifyDataSetChanged();
					// 滚到相应的位置
					lv_autometer.setSelection(selectedIndex);
					Config config = new Config();
					config.setLVIndex(selectedIndex);
					CommonHelper.updateConfig(cxt, config);
					auto_metercode.setText(selectedItem.getName());
					emeter_date.setText(getNowDate());
					MeterList meterListByNameAndNo = new MeterListDb().getMeterListByNameAndNo(selectedItem.getName(), selectedItem.getNo());
					DatabaseManager.getInstance().closeDatabase();
					isPub = meterListByNameAndNo.isPub();
					emeter_nowreadnum.setText(String.valueOf(meterListByNameAndNo.getNum()));
					tv_lastNum.setText("上次读数:" + Float.parseFloat(String.format("%.2f", Float.parseFloat(selectedItem.getNum()+""))));
					if(!TextUtils.isEmpty(selectedItem.getDate())){
						tv_lastDate.setText("上次读数日期:" + CommonHelper.getstandardDate(selectedItem.getDate()));
					}
					LastCount = meterListByNameAndNo.getLastCount();
					LastLastCount = meterListByNameAndNo.getLastLastCount();
					AbnormalRatio = meterListByNameAndNo.getAbnormalRatio();
					tv_lastHang.setText("上次行度:" + String.format("%.2f", LastCount));
					tv_Multiple.setText("倍率:" + String.format("%.4f", meterListByNameAndNo.getMP()));
					tv_Multiple.setVisibility(View.VISIBLE);
					if(meterListByNameAndNo.getMP() == 0)tv_Multiple.setVisibility(View.GONE);
					SelfInfo.Value = String.format("%.2f", selectedItem.getNum());
					Intent i = new Intent();
					i.setAction("startscroll");
					sendBroadcast(i);
					if (CommonHelper.getLength(emeter_nowreadnum.getText()
							.toString()) > 6
							&& wheelKeyBoardView.getVisibility() == View.VISIBLE) {
						Toast.makeText(cxt, "此数字超过轮盘键盘能显示的数字，请切换到数字键盘",
								Toast.LENGTH_LONG).show();
					}
				} else {
					alert("没有找到对应仪表");
				}
			}
		} else {
			alert("没有找到对应仪表");
		}
		hideLoadingBar();
	}

	/**
	 * 已经获取到符合条件的仪表箱列表，扫码查找仪表箱的编号
	 * 
	 * @param code
	 * @return
	 */
	private boolean findBoxs(String code) {
		// Matches the scanned code against each box's getScanCode. A match moves the spinner; no
		// match alerts. The return value tells whether a box was found.
		boolean isSelectedItem  = false;
		int selectedItemIndex = 0;
		for (int i = 0; meterBoxList != null && i < meterBoxList.size(); i++) {
			MeterBox l = meterBoxList.get(i);
			String boxNo = l.getScanCode();
			if (code.equals(boxNo)) {
				isSelectedItem = true;
				selectedItemIndex = i;
				break;
			}
		}
		// A box match selects the box in the spinner and puts the form on the first meter of
		// initList. With an empty initList only the box is selected.
		if (isSelectedItem) {
			// Moving the spinner triggers boxspSelected through the spinner's listener, which
			// reloads initList for that box.
			boxsp.setSelection(selectedItemIndex);
			if (initList == null || initList.isEmpty()) {
				hideLoadingBar();
				return true;
			}
			selectedItem = initList.get(0);
			da.setSelectedIndex(0);
			da.notifyDataSetChanged();
			// 滚到相应的位置
			lv_autometer.setSelection(0);
			Config config = new Config();
			config.setLVIndex(0);
			CommonHelper.updateConfig(cxt, config);
			auto_metercode.setText(selectedItem.getName());
			emeter_date.setText(getNowDate());
			MeterList meterListByNameAndNo = new MeterListDb().getMeterListByNameAndNo(selectedItem.getName(), selectedItem.getNo());
			DatabaseManager.getInstance().closeDatabase();
			isPub = meterListByNameAndNo.isPub();
			emeter_nowreadnum.setText(String.valueOf(meterListByNameAndNo.getNum()));
			tv_lastNum.setText("上次读数:" + Float.parseFloat(String.format("%.2f", Float.parseFloat(selectedItem.getNum()+""))));
			if(!TextUtils.isEmpty(selectedItem.getDate())){
				tv_lastDate.setText("上次读数日期:" + CommonHelper.getstandardDate(selectedItem.getDate()));
			}
			LastCount = meterListByNameAndNo.getLastCount();
			LastLastCount = meterListByNameAndNo.getLastLastCount();
			AbnormalRatio = meterListByNameAndNo.getAbnormalRatio();
			tv_lastHang.setText("上次行度:" + String.format("%.2f", LastCount));
			tv_Multiple.setText("倍率:" + String.format("%.4f", meterListByNameAndNo.getMP()));
			tv_Multiple.setVisibility(View.VISIBLE);
			if(meterListByNameAndNo.getMP() == 0)tv_Multiple.setVisibility(View.GONE);
			SelfInfo.Value = String.format("%.2f", selectedItem.getNum());
			Intent i = new Intent();
			i.setAction("startscroll");
			sendBroadcast(i);
			if (CommonHelper.getLength(emeter_nowreadnum.getText()
					.toString()) > 6
					&& wheelKeyBoardView.getVisibility() == View.VISIBLE) {
				Toast.makeText(cxt, "此数字超过轮盘键盘能显示的数字，请切换到数字键盘",
						Toast.LENGTH_LONG).show();
			}
		} else {
			alert("没有找到对应的仪表箱");
		}
		hideLoadingBar();
		return isSelectedItem;
	}
	// 从全部仪表中查找
	private void findMetersFromAllBoxs(String code, boolean isSelectedItem) {
		// A meter found by scan code switches the spinner and list to its box, then selects it by
		// name in the reloaded list.
		int selectedItemIndex = 0;
		// 根据扫描码查找仪表
		MeterList list = new MeterListDb().getMeterListByScanCode(code);
		DatabaseManager.getInstance().closeDatabase();
		if (list != null) {
			boxid = list.getBoxID();
			// 选中boxsp
			if (meterBoxList != null && meterBoxList.size() > 0) {
				// Position of the meter's box in meterBoxList; if no box matches, the loop ends
				// with index equal to the list size.
				int index = 0;
				for (MeterBox box : meterBoxList) {
					if (box.getBoxID() == boxid) {
						break;
					}
					index++;
				}
				// A negative box ID selects the first spinner row.
				if(boxid < 0){
					index = 0;
				}
				boxsp.setSelection(index);
				// switchMeterBox runs synchronously, so initList already holds the new box's
				// meters when the name search below runs.
				switchMeterBox();
			}

			if (initList != null && initList.size() > 0) {
				for (int i = 0; i < initList.size(); i++) {
					MeterList ntl = initList.get(i);
					String boxname = ntl.getName();
					// Matching is by name, not number: the first row with the same name wins.
					if (list.getName().equals(boxname)) {
						isSelectedItem = true;
						selectedItemIndex = i;
						selectedItem = ntl;
						break;
					}
				}

				if (isSelectedItem) {
					da.setSelectedIndex(selectedItemIndex);
					// 滚到相应的位置
					lv_autometer.setSelection(selectedItemIndex);
					Config config = new Config();
					config.setLVIndex(selectedItemIndex);
					CommonHelper.updateConfig(cxt, config);
					auto_metercode.setText(selectedItem.getName());
					emeter_date.setText(getNowDate());
					MeterList meterListByNameAndNo = new MeterListDb().getMeterListByNameAndNo(selectedItem.getName(), selectedItem.getNo());
					DatabaseManager.getInstance().closeDatabase();
					isPub = meterListByNameAndNo.isPub();
					emeter_nowreadnum.setText(String.valueOf(meterListByNameAndNo.getNum()));
					tv_lastNum.setText("上次读数:" + Float.parseFloat(String.format("%.2f", Float.parseFloat(selectedItem.getNum()+""))));
					if(!TextUtils.isEmpty(selectedItem.getDate())){
						tv_lastDate.setText("上次读数日期:" + CommonHelper.getstandardDate(selectedItem.getDate()));
					}
					LastCount = meterListByNameAndNo.getLastCount();
					LastLastCount = meterListByNameAndNo.getLastLastCount();
					AbnormalRatio = meterListByNameAndNo.getAbnormalRatio();
					tv_lastHang.setText("上次行度:" + String.format("%.2f", LastCount));
					tv_Multiple.setText("倍率:" + String.format("%.4f", meterListByNameAndNo.getMP()));
					tv_Multiple.setVisibility(View.VISIBLE);
					if(meterListByNameAndNo.getMP() == 0)tv_Multiple.setVisibility(View.GONE);
					SelfInfo.Value = String.format("%.2f", selectedItem.getNum());
					Intent i = new Intent();
					i.setAction("startscroll");
					sendBroadcast(i);
					if (CommonHelper.getLength(emeter_nowreadnum.getText()
							.toString()) > 6
							&& wheelKeyBoardView.getVisibility() == View.VISIBLE) {
						Toast.makeText(cxt, "此数字超过轮盘键盘能显示的数字，请切换到数字键盘",
								Toast.LENGTH_LONG).show();
					}
				} else {
					alert("没有找到对应仪表");
				}
			}
		} else {
			alert("没有找到对应仪表");
		}
		hideLoadingBar();
	}

	/**
	 * 加载全部未抄的仪表
	 */
	private void isFinish() {
		// Runs the unread-meter query twice, giving two separate lists, one for the adapter and
		// one for initList, and shows the first unread meter.
		try {
			noFinishMetersList = CommonHelper.getNoFinishMeters(cxt, DAYS, -1);
			initList = CommonHelper.getNoFinishMeters(cxt, DAYS, -1);
			if (noFinishMetersList != null && noFinishMetersList.size() > 0) {
				int size = noFinishMetersList.size();
				// The count alert appears unless isLoadNotFinish is already true.
				if (!isLoadNotFinish) {
					alert("还有" + size + "个未抄");
				}
				boxsp.setVisibility(View.GONE);
				if (da != null) {
					da.clear();
				}
				da = new AutoMeterAdapter(cxt, 0, noFinishMetersList);
				lv_autometer.setAdapter(da);
				gotoFill(0, noFinishMetersList);
				selectAllNum();
				return;
			}
			// With no unread meters, the field is cleared and focused for manual entry.
			alert("没有漏抄的表");
			emeter_nowreadnum.setText("");
			emeter_nowreadnum.requestFocus();
		} catch (Exception e) {
			alert("出错了，错误信息：" + e.getMessage());
			Log.e("acme", e.toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 0 with a non-null Intent is read; the scanned text comes in the
		// "bar_code" extra.
		if (requestCode == REQUEST_CODE) {
			if (resultCode == 0 && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String code = bundle.getString("bar_code");
					Log.d("chenyu", "bar_code = " + code);
					auto_metercode.setText(code);
					scanFindMeter(code);
				}
			}
		} else if (requestCode == REQUEST_BOXCODE && resultCode == 0 && data != null) {
			// A box scan result goes straight to findBoxs.
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String code = bundle.getString("bar_code");
				Log.i(TAG, "findBoxs " + code);
				findBoxs(code);
			}
		}
	}

	/**
	 * 重新启动仪表抄表
	 */
	private void reStartMeter() {
		// Restart after every box is done: puts all box IDs back, resets the stored index and
		// selects the first box, whose listener reloads the list.
		if (meterBoxList != null && meterBoxList.size() > 0) {
			for(MeterBox box: meterBoxList){
				boxIds.add(box.getBoxID());
			}
			Config config = new Config();
			config.setLVIndex(0);
			CommonHelper.updateConfig(cxt, config);
			// The animated setSelection form is used; selecting row 0 again goes through
			// boxspSelected to reload that box.
			boxsp.setSelection(0, true);
		}
	}

	// 监听事件
	private OnClickListener clicListener = new OnClickListener() {
		public void onClick(View v) {
			// The Bluetooth scanner address is checked on every click, so pairing changes are seen
			// without reopening the screen.
			address = Utils.checkBlueToothFor();
			switch (v.getId()) {
			case R.id.ibtn_readdate:
				selectDateDialog(emeter_date, cxt);
				break;
			case R.id.btn_metersave:
					Save();
				break;
			case R.id.btn_meterexit:
				finish();
				break;
			case R.id.imgbtn_mbox:
				// With a Bluetooth scanner, box mode is set, the connection dialog is created once
				// and reused afterwards, and the scanner job is started; without one, the camera
				// scanner opens for a box code.
				if(address != null){
					isMbox = true;
					isMeter = false;
					Log.i(TAG, "仪表箱" + isMbox + "," + isMeter);
					if (dialog == null) {
						showCustomDialog();
					} else {
						dialog.show();
					}
					// Once ack 1000 has been received, the dialog shows the shoot prompt right
					// away.
					if(isConectBuleTooth){
						dialog_textview.setText(getString(R.string.shoot_ma));
					}
					// While isRegister is true, the old job is stopped and a new SmartshellBt
					// starts on every tap; otherwise connectBuleTooth creates it only once.
					if (isRegister) {
						if (smartshellbtobj != null)
							smartshellbtobj.ExitJob();
						smartshellbtobj = new SmartshellBt(MeterActivity.this);
						smartshellbtobj.SetSmartlink(true);
						smartshellbtobj.DoJob(address);
					} else {
						connectBuleTooth(address);
					}
				}else{
					Intent i = new Intent(cxt, CaptureActivity.class);
					startActivityForResult(i, REQUEST_BOXCODE);
				}
				break;
			case R.id.imgbtn_meter:
				//有蓝牙扫码设备时通过蓝牙扫码
				//否则跳转进入条形码界面，扫码后返回
				if(address!=null){
					// Same Bluetooth flow as the box button, but in meter mode, so the next
					// barcode goes to scanFindMeter.
					isMbox = false;
					isMeter = true;
					Log.i(TAG, "仪表:" + isMbox + "," + isMeter);
					if (dialog == null) {
						showCustomDialog();
						if (isForget) {
							dialog_textview.setText(getString(R.string.shoot_ma));
						}
					} else {
						dialog.show();
					}
					if(isConectBuleTooth){
						dialog_textview.setText(getString(R.string.shoot_ma));
					}
					if (isRegister) {
						if (smartshellbtobj != null)
							smartshellbtobj.ExitJob();
						smartshellbtobj = new SmartshellBt(MeterActivity.this);
						smartshellbtobj.SetSmartlink(true);
						smartshellbtobj.DoJob(address);
					} else {
						connectBuleTooth(address);
					}
				}else if(!isHasScanner){
					// Without a Bluetooth address and with isHasScanner false, the camera scanner
					// opens; its result comes back under REQUEST_CODE.
					Intent intent = new Intent(cxt,
							CaptureActivity.class);
					startActivityForResult(intent, REQUEST_CODE);
				}
				
				break;
			case R.id.btn_add:
				add();
				break;
			case R.id.btn_reduce:
				reduce();
				break;
			case R.id.bt_tlist:
				wheelKeyBoardView.setVisibility(View.GONE);
				numberBoardView.setVisibility(View.GONE);
				ll_bt.setVisibility(View.VISIBLE);
				Intent itent = new Intent(cxt, MeterListActivity.class);
				startActivity(itent);
				break;
			case R.id.btn_forget:
				// Stashes the reading and the usage text in SelfInfo so the "backofdrain"
				// broadcast can restore them when the forget screen closes.
				SelfInfo.fnowread = emeter_nowreadnum.getText().toString();
				String fnow = tv_Hang.getText().toString();
				// Keeps the text after the last colon: "本次行度:12.30" gives "12.30".
				SelfInfo.fnowhang = fnow.substring(fnow.lastIndexOf(":") + 1, fnow.length());
				Intent itents = new Intent(cxt, MeterActivity.class);
				itents.putExtra("isForget", true);
				startActivity(itents);
				// Set after launching the forget screen; it changes how later scan taps and ack
				// 1001 behave here.
				isRegister = true;
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Restart dialog: OK restarts reading from the first box, any other button only closes the
	 * dialog.
	 */
	private DialogInterface.OnClickListener finishMeterClickListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			if (which == Dialog.BUTTON_POSITIVE) {
				reStartMeter();
			} else {
				dialog.dismiss();
			}
		}
	};

	// 下一个仪表箱列表
	private DialogInterface.OnClickListener noFinishlistener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			// OK jumps to the first unread meter of this box; cancel moves on to the next box.
			if (which == Dialog.BUTTON_POSITIVE) {
				// 重置
				MeterList l = mNoDoneListByBoxID.get(0);
				if (l != null)
					doNoFinishMeters(l);
			} else {
				dialog.dismiss();
				// 加载再下一个可抄表的仪表箱
				gotoNextBox();
			}

		}
	};

	/**
	 * 日期对话框点击
	 */
	private DatePickerDialog.OnDateSetListener dateClickCallback = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is 0-based, so 0 is written as 1; the current time from BaseActivity is
			// appended with no separator.
			String time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth
					+ BaseActivity.getNowTime();
			emeter_date.setText(time);
		}
	};

	/**
	 * 提交仪表数据
	 */
	
	private void Save() {
		// A null or empty boxIds means no box is left to read, so a restart is offered instead of
		// saving.
		if (boxIds == null || boxIds.size() == 0) {
			AlertDialog dialog = alertDialog(cxt, "抄表已完成,是否重新开始！");
			dialog.setTitle("提示");
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
					finishMeterClickListener);
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
					finishMeterClickListener);
			dialog.show();
		} else {
			saveInfo();
			emeter_des.setText("");
		}
	}

	private void saveInfo() {
		// Form values are gathered before validate, because validate checks the date and number
		// fields set here.
		getValues();
		boolean validate = validate();
		if (!validate)
			return;
		// Looks up an existing local record by meter name and isPub; with none, a new entity is
		// built.
		MeterDb mdb = new MeterDb();

		//根据仪表名称查找
		_me = mdb.getMeterEntityByMeterName(meterName,isPub);
		
		if(_me == null){
			newMeterEntity();
			// Offline new record: stored under the configured UserID, the selected row is marked
			// saved and done so the list greys it, and the form advances.
			if(isUnderLine){
				int userId = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
				mdb.add(_me, userId);
				// Cleared before goToNext so goToNext advances to the next meter instead of
				// redisplaying this entity.
				_me = null;
				if(da != null){
				int index = da.getSelectedIndex();
				if(initList != null && initList.size() > 0){
					initList.get(index).setSave(true);
					initList.get(index).setIsDone(true);
					Log.i("cy", "设置成功");
				  }
				}
				goToNext();
			}else{
				//上传给服务器
				new AsyncMeterService().execute();
			}
			DatabaseManager.getInstance().closeDatabase();
		}else{
			// An existing record is refreshed from the form; online, it is submitted with its kId,
			// so a failed submit updates it rather than adding a copy.
			getMeterEntity();	
			if(!isUnderLine){
				DatabaseManager.getInstance().closeDatabase();
				new AsyncMeterService().execute();
			}
			else{
				// Offline edit updates the local row by kId with the current form values.
				boolean isSuccess = mdb.updateById(_me.getkId(), meterNo, date, number, _me.getSaveTime(),
					meterName,meterDes);
				DatabaseManager.getInstance().closeDatabase();
				//更新时走的逻辑
				if (isUpdate) {
					// In edit mode the result flag goes back to the caller with RETURN_CODE and
					// the screen closes.
					Intent i = getIntent();
					i.putExtra("flag", isSuccess);
					setResult(RETURN_CODE, i);
					alert("修改成功");
					finish();
				} else {
					if (isSuccess) {
						if(da != null){
						  int index = da.getSelectedIndex();
						if(initList != null && initList.size() > 0){
							initList.get(index).setSave(true);
							initList.get(index).setIsDone(true);
							}
						}
						_me = null;
						goToNext();
					} else {
						alert("修改失败");
					}
				}
			}
		}
	}

	/**
	 * Copies the form values into _me; the save time is today's date string followed by the
	 * current time string.
	 */
	private void getMeterEntity() {
		_me.setMeterNo(meterNo);
		_me.setMeterName(meterName);
		_me.setReadDate(date);
		_me.setCurCount(number);
		_me.setDes(meterDes);
		_me.setSaveTime(getNowDate() + getNowTime());
		_me.setIsPub(isPub);
	}

	private void newMeterEntity() {
		// Creates the entity that getMeterEntity then fills.
		_me = new MeterEntity();
		getMeterEntity();
	}

	/**
	 * 重置界面项
	 */
	private void goToNext() {
		// Moves the form on after a save. In forget mode it first rebuilds the list from the
		// unread meters; with an entity still set it shows that entity; otherwise it advances the
		// stored index to the next unfinished row, or checks the box once the last row is done.
		if(da == null) return;
		List<MeterList> list = da.list;
		// Forget mode leaves itself once the unread query comes back empty.
		if(isClickForget){
			int userId = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
			list = new MeterDb().findNoReadingMeter(userId, 0, -1);
			DatabaseManager.getInstance().closeDatabase();
			if(list==null||list.size()==0){
				isClickForget=false;
			}
			da.clear();
			da = new AutoMeterAdapter(cxt, 0, list);
			lv_autometer.setAdapter(da);
			Config config = new Config();
			// Stores -1 so the step below turns it into index 0: -1 + 1 = 0.
			config.setLVIndex(-1);
			CommonHelper.updateConfig(cxt, config);
		}
		// Shows the remaining entity again and highlights every row whose number equals its meter
		// number.
		if (_me != null) {
			String no = _me.getMeterNo();
			auto_metercode.setText(no);
			emeter_date.setText(getNowDate());
			emeter_nowreadnum.setText("" + Float.parseFloat(String.format("%.2f", Float.parseFloat(_me.getCurCount()))));
		
			auto_metercode.requestFocus();
			if (list != null && list.size() > 0) {
				int index = 0;
				for (MeterList l : list) {
					if (!TextUtils.isEmpty(l.getNo())
							&& l.getNo().equals(_me.getMeterNo())) {
						da.setSelectedIndex(index);
						da.notifyDataSetChanged();
					}
					index++;
				}
			}
		} else {
			if (da != null) {
				da.notifyDataSetChanged();
			} else {
				return;
			}
			// An empty list stops here with no alert.
			if (list == null || list.isEmpty()) {
				return;
			}
			// 重置之前获取选中的index
			lvIndex = CommonHelper.getConfigSingleIntKey(cxt, "lvIndex");
			if (lvIndex == null) {
				lvIndex = 0;
			}
			
			//将抄过的表排除掉
			if(lvIndex == list.size() - 1){
				// After the last row, the box is checked for unread meters before moving to
				// another box.
				isForgetMeters(boxid);
				return;
			}else{
				// Example: stored index 2 in a list of 5 gives 3, then fetchNoDoneIndex skips
				// finished rows, and the result is persisted, highlighted, scrolled to and filled.
				lvIndex += 1;
				lvIndex = fetchNoDoneIndex(lvIndex,list);
				saveLvIndex(lvIndex);
				da.setSelectedIndex(lvIndex);
				da.notifyDataSetChanged();
				lv_autometer.setSelection(lvIndex);
				gotoFill(lvIndex, list);
				selectAllNum();
			}
			
		}
	}
	
	/**
	 * 获取到下一个没抄的表
	 * @return
	 */
	private int fetchNoDoneIndex(int oldIndex,List<MeterList> list){
		// Returns oldIndex if that row is unfinished, else the first unfinished row after it, else
		// oldIndex. With done flags [no, yes, yes, no], 1 gives 3; with [no, yes, yes], 1 gives 1.
		// oldIndex must be below list.size().
		int  newIndex = oldIndex;
		MeterList meter = list.get(newIndex);
		if(!meter.isIsDone()){
			return newIndex;
		}else{
			for(int i = oldIndex + 1;i < list.size();i++){
				meter = list.get(i);
				if(!meter.isIsDone()){
					newIndex = i;
					break;
				}
			}
		}
		return newIndex;
	}

	/**
	 * 检查此仪表箱中是否有漏抄的仪表
	 */
	private void isForgetMeters(int boxid){
		//查找此仪表箱内漏抄的数目
			List<MeterList> lists = CommonHelper.getNoFinishMeters(cxt, DAYS, boxid);
			// Asks the database for unread meters in this box; if there are any, a dialog offers
			// to go back to them, otherwise the next box loads.
			mNoDoneListByBoxID = lists;
			if (lists != null && lists.size() > 0) {
				int size = lists.size();
				AlertDialog dialog = alertDialog(cxt, "该仪表箱还有" + size
						+ "个表未抄,是否继续抄表?");
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
						noFinishlistener);
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
						noFinishlistener);
				dialog.show();
			} else {
				// 加载再下一个可抄表的仪表箱
				gotoNextBox();
			}	
	}
	
	private void gotoNextBox(){
		//再次将已经抄完的仪表箱去除
				Config config = new Config();
				// Integer.valueOf makes remove match by value, not position: [7, 3, 9] with boxid
				// 3 becomes [7, 9], while remove(3) would look for a fourth element.
				if(boxIds!=null && boxIds.size() > 0){
					boxIds.remove(Integer.valueOf(boxid));
				}
				if(boxIds!=null && boxIds.size() != 0){
					// The first remaining box becomes current; the spinner, config and list
					// follow, and the form shows its first meter.
					boxid = boxIds.get(0).intValue();
					selectedMeterBox(false);
					config.setBoxID(boxid);
					config.setLVIndex(0);
					CommonHelper.updateConfig(cxt, config);
					List<MeterList> boxListByID = getFilterMeters();
					gotoFill(0, boxListByID);
					selectAllNum();
				}
				else{
					// With no box left only the index resets; the next Save then sees the empty
					// boxIds and offers a restart.
					config.setLVIndex(0);
					CommonHelper.updateConfig(cxt, config);
				}
	}
	
	
	
	/**
	 * 定位到指定的未抄仪表
	 */
	private void doNoFinishMeters(MeterList l) {
		// Finds the adapter row with the same name as l; with no match, row 0 is used. The row is
		// then persisted, highlighted and shown.
		String boxName = l.getName();
		int selectedIndex = 0;
		List<MeterList> lists = da.list;
		if (lists != null && lists.size() > 0) {
			for (int i = 0; i < lists.size(); i++) {
				MeterList ntl = lists.get(i);
				String boxname = ntl.getName();
				if (boxname.equals(boxName)) {
					selectedIndex = i;
					break;
				}
			}
			lvIndex = selectedIndex;
			// 存储
			Config config = new Config();
			config.setLVIndex(lvIndex);
			CommonHelper.updateConfig(cxt, config);

			da.setSelectedIndex(lvIndex);
			da.notifyDataSetChanged();

			lv_autometer.setSelection(lvIndex);

			gotoFill(lvIndex, lists);
			selectAllNum();
		}

	}

	/**
	 * Selects boxid's row in the spinner; a negative ID selects row 0, and smooth chooses the
	 * animated form of setSelection.
	 */
	private void selectedMeterBox(boolean smooth) {
		if (meterBoxList != null && meterBoxList.size() > 0) {
			int index = 0;
			for (MeterBox box : meterBoxList) {
				if (box.getBoxID() == boxid) {
					break;
				}
				index++;
			}
			if (boxid < 0) {
				index = 0;
			}
			
			if(!smooth)
				boxsp.setSelection(index);
			else
				boxsp.setSelection(index, true);
		}
	}
	
	private boolean validate() {
		// Checks run in this order, and the first failure alerts and focuses its field: meter
		// code, date, reading, then the 9999999 limit.
		if (TextUtils.isEmpty(auto_metercode.getText().toString())) {
			alert("请扫描仪表号");
			auto_metercode.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(date)) {
			alert("请填写读数日期");
			emeter_date.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(number)) {
			alert("请填写本次读数");
			emeter_nowreadnum.requestFocus();
			return false;
		}
		
		if (Float.parseFloat(number) > MAXBACK) {
			alert("读数超过最大回程");
			emeter_nowreadnum.requestFocus();
			return false;
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DATE_DIALOG_ID gets a dialog, a date picker opened on today; other ids return null.
		Dialog dialog = null;
		if (id == DATE_DIALOG_ID) {
			Calendar c = Calendar.getInstance();
			int mYear = c.get(Calendar.YEAR);
			int mMonth = c.get(Calendar.MONTH);
			int mDay = c.get(Calendar.DAY_OF_MONTH);
			dialog = new DatePickerDialog(this, dateClickCallback, mYear, mMonth, mDay);
		}
		return dialog;
	}

	private void saveLvIndex(int index){
		// Persists the list position through config; initListViewIndex and goToNext read it back
		// as "lvIndex".
		Config config = new Config();
		config.setLVIndex(index);
		CommonHelper.updateConfig(cxt, config);
	}

	/**
	 * Main-thread end of the long-press loop: 0 adds, 1 reduces, then the whole reading is
	 * selected.
	 */
	private Handler addhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				add();
				}
			if (msg.what == 1) {
				reduce();
			}
			selectAllNum();
		}
	};

	// 减操作

	private void reduce() {
		// Lowers the integer part by one and keeps the decimal part as typed: "25.75" becomes
		// "24.75".
		String hnow = emeter_nowreadnum.getText().toString();
		if (!TextUtils.isEmpty(hnow)) {
			// The cast truncates toward zero, so "1.9" gives 1, then 0 after the subtraction.
			int point = (int) Float.parseFloat(hnow);

			point = point - 1;

			// When the new integer part is 0, for example from "1.5", the text is left unchanged.
			if (point != 0) {
				int index = hnow.lastIndexOf(".");
				if (index > -1) {
					// A result at or below selectedItem.getMP() is refused with an alert and the
					// text is unchanged.
					double douHnow = CommonHelper.getStrToDou(point+ hnow.substring(index));
					// 从当前项获取行度系数
					if (douHnow <= selectedItem.getMP()) {
						alert("读数已到最小值");
						return;
					}
					emeter_nowreadnum.setText(point + hnow.substring(index));
				} else {
					double douReadCount = CommonHelper.getStrToDou(point + "");
					if (douReadCount <= selectedItem.getMP()) {
						alert("读数已到最小值");
						return;
					}
					emeter_nowreadnum.setText(point + "");
				}
			}
			selectAllNum();
		}
	}

	// 加操作
	private void add() {
		// Raises the integer part by one and keeps the decimal part as typed: "25.75" becomes
		// "26.75"; if the result is at or above selectedItem.getMV(), for example MV 26, an alert
		// shows and the text stays.
		String hnow = emeter_nowreadnum.getText().toString();
		if (!TextUtils.isEmpty(hnow)) {
			int point = (int) Float.parseFloat(hnow);

			point = point + 1;
			int index = hnow.lastIndexOf(".");
			if (index > -1) {
				double douHnow = CommonHelper.getStrToDou(point+ hnow.substring(index));
				if (douHnow >= selectedItem.getMV()) {
					alert("读数已到最大值");
					return;
				}
				emeter_nowreadnum.setText(point + hnow.substring(index));
				
			} else {
				double douReadCount = CommonHelper.getStrToDou(point + "");
				if (douReadCount >= selectedItem.getMV()) {
					alert("读数已到最大值");
					return;
				}
				emeter_nowreadnum.setText(point + "");
			}

			selectAllNum();
		}

	}

	private View.OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Records which button is under the finger; touchListener is attached only to the add
			// and reduce buttons.
			if (v.getId() == R.id.btn_add)
				add = 0;
			if (v.getId() == R.id.btn_reduce)
				add = 1;
			// isAdd is cleared on finger-up or cancel, which stops the repeat thread started by onLongPress.
			// The field add is set on every touch event, so the loop follows the button being
			// held.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				isAdd = false;
			}
			// Every event goes to mGesture; a long press there starts the repeat loop.
			return mGesture.onTouchEvent(event);
		}
	};

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// After each edit, a non-empty numeric reading for a selected meter updates the usage
			// display; a reading above MAXBACK alerts instead.
			boolean isEmpty = TextUtils.isEmpty(s);
			if(!isEmpty){
				if(selectedItem != null){
					String readCount = s.toString();
					try {
						float fReadCount = Float.parseFloat(readCount);
						if(fReadCount>MAXBACK){
							alert("读数超过最大回程");
							return;
						}
						calcuActual(fReadCount,selectedItem);
					} catch (Exception exception) {
						// Text that will not parse, such as ".", is ignored until it becomes a
						// number.
						return;
					}
				}
			}
		}
	};

	/**
	 * 计算实用水量，判断是否正常，将字体颜色置红
	 * @param readCount
	 * @param selectedItem2
	 */
	private void calcuActual(double readCount, MeterList selectedItem2) {
		// Reads the meter row again, computes usage with CommonHelper.calActualCount from its
		// stored values and the new reading, and colours tv_Hang by whether the reading fell or
		// the usage is outside tolerance.
		if(selectedItem2 == null) return;
		MeterListDb listDb = new MeterListDb();
		MeterList listByNameAndNo = listDb.getMeterListByNameAndNo(selectedItem2.getName(), selectedItem2.getNo());
		DatabaseManager.getInstance().closeDatabase();
		// Refreshes isPub from the database, so saveInfo and getMeterEntity use the stored value.
		isPub = listByNameAndNo.isPub();
		//读数在各档不一样故用抄表列表中的读数
		double result = CommonHelper.calActualCount( listByNameAndNo.getMV(), readCount, listByNameAndNo.getNum(), listByNameAndNo.getWR(), listByNameAndNo.isPub(), listByNameAndNo.getPP(), listByNameAndNo.getMP());
		tv_Hang.setText("本次行度:" + String.format("%.2f", result));
		// A reading below the last one turns the usage red; the tolerance check below replaces
		// that colour whenever the usage is not 0.00.
		if(readCount<listByNameAndNo.getNum()){
			tv_Hang.setTextColor(Color.RED);
		}else{
			tv_Hang.setTextColor(Color.parseColor("#2486d9"));
		}
		// Tolerance is AbnormalRatio percent around the two previous usages. LastCount 100,
		// LastLastCount 80, ratio 20 gives an upper limit of 120 and a lower limit of 64: 130 is
		// red, 90 is blue.
		if(!String.format("%.2f", result).equals("0.00")){
			if(LastCount >= LastLastCount){
				if(result > LastCount * (1 + AbnormalRatio / 100) || result < LastLastCount * (1 - AbnormalRatio / 100)){
					tv_Hang.setTextColor(Color.RED);
				}else{
					tv_Hang.setTextColor(Color.parseColor("#2486d9"));
				}
			}else if(LastCount < LastLastCount){
				// When the older usage is larger the bounds swap: LastCount 80, LastLastCount 100,
				// ratio 20 still gives 120 and 64.
				if(result > LastLastCount * (1 + AbnormalRatio / 100) || result < LastCount * (1 - AbnormalRatio / 100)){
					tv_Hang.setTextColor(Color.RED);
				}else{
					tv_Hang.setTextColor(Color.parseColor("#2486d9"));
				}
			}
		
		}
	}

	private void getExtraData() {
		// Reads the launch extras: an optional ScanEntity, an optional RowObject that puts the
		// screen in edit mode, and a "noFinish" flag that loads unread meters.
		Intent i = getIntent();
		Bundle b = i.getExtras();
		if (b != null) {
			scanEntity = (ScanEntity) b.getSerializable("ScanEntity");
		}
		// isUpdate is set whenever the RowObject extra is present, even when it deserialises to
		// null.
		if (i.hasExtra("RowObject")) {
			if ((b != null)) {
				MeterEntity me = (MeterEntity) b.getSerializable("RowObject");
				_me = me;
				isUpdate = true;
				if (me != null) {
					//隐藏历史列表和未抄按钮
					btn_meterhistory.setVisibility(View.GONE);
					btn_forget.setVisibility(View.GONE);
					isPub = _me.getIsPub();
					String currNum = _me.getCurCount();
					// The stored reading is shown trimmed to two decimals, for example "7.25".
					emeter_nowreadnum.setText(""
							+ Float.parseFloat(String.format("%.2f", Float.parseFloat(currNum))));
					emeter_des.setText(_me.getDes());
					auto_metercode.setText(_me.getMeterName());
					emeter_date.setText(_me.getReadDate());
					//隐藏仪表箱
					findViewById(R.id.sp_meterbox).setVisibility(View.GONE);
					// Edit mode hides scanning, the box spinner, the list and the customer block,
					// so only the record's fields can change.
					imgbtn_mbox.setVisibility(View.GONE);
					imgbtn_meterNo.setVisibility(View.GONE);
					findViewById(R.id.ll_customers).setVisibility(View.GONE);
					setLayoutPosition();
				}
			}
		}
		//判断传递过来的参数是否标识为未抄读
		if(i.hasExtra("noFinish")){
			// isFinish runs before isLoadNotFinish is set, so the count alert still shows on this
			// first load.
			isFinish();
			isLoadNotFinish = true;
			isClickForget = true;
		}

	}

	private void getValues() {
		// Edit mode keeps the entity's number and name; otherwise they come from selectedItem, and
		// with neither they keep their earlier values.
		if (_me != null) {
			meterNo = _me.getMeterNo();
			meterName = _me.getMeterName();
		} else {
			if(selectedItem != null){
				meterNo = selectedItem.getNo();
				meterName = selectedItem.getName();
			}
		}
		// An empty description is stored as "" rather than null.
		date = emeter_date.getText().toString();
		number = emeter_nowreadnum.getText().toString();
		if (!TextUtils.isEmpty(emeter_des.getText().toString())) {
			meterDes = emeter_des.getText().toString();
		} else {
			meterDes = "";
		}
	}
	private void setWinTitle(){
		// Four titles: new or edit, depending on _me at call time, combined with offline or
		// online.
		if(isUnderLine){
			if(_me == null){
				setTitle("新增" + this.getText(R.string.funcitem_newmeterdata) + "(离线)");
			}else{
				setTitle("修改" + this.getText(R.string.funcitem_newmeterdata) + "(离线)");
			}
		}else{
			if(_me == null){
				setTitle("新增" + this.getText(R.string.funcitem_newmeterdata) + "(在线)");
			}else{
				setTitle("修改" + this.getText(R.string.funcitem_newmeterdata) + "(在线)");
			}
		}
	}
	// 数据同步回调函数
	private MyEventListener SyncOkListener = new MyEventListener() {
		public void doEvent(Object sender, Object args) {
			// The box load is posted through handler with a 10 ms delay, so it runs on the main
			// thread.
			handler.postDelayed(new Runnable() {			
				@Override
				public void run() {
					getMeterBox();
				}
			}, 10);
		}
	};
	private void connectBuleTooth(String address){// 初始化蓝牙
		Log.i(TAG, "" + (smartshellbtobj == null));
		// Starts the scanner job only when none exists yet.
		if (smartshellbtobj == null) {
			smartshellbtobj = new SmartshellBt(this);
			smartshellbtobj.SetSmartlink(true);
			smartshellbtobj.DoJob(address);
		}
	}
	
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// One receiver for four kinds of broadcast, told apart by action.
			String action = intent.getAction();
			int kind = 0;
			if (ACTION_SMARTSHELL_DEVICE_DATA.equals(action)) {
				// For kind 1, the "barcode:" prefix is removed, the dialog closed, and the code
				// sent to the meter or box lookup according to the mode the last scan tap set.
				kind = intent.getIntExtra("kind", 0);
				String s ;
				switch (kind) {
				case 1:
					s = intent.getStringExtra("smartshell_data").replace("barcode:", "");
					Log.i(TAG, s);
					if (dialog != null) {
						dialog.dismiss();
					}
					if (!isMbox && isMeter) {
						auto_metercode.setText(s);
						scanFindMeter(s);
						Log.i(TAG, "scanFindMeter" + s);
					}
					if(isMbox && !isMeter){
						Log.i(TAG,"findBoxs"+s);
						findBoxs(s);
					}
					break;
				case 2:
					s = intent.getStringExtra("smartshell_data");
					break;
				case 3:
					s = intent.getStringExtra("smartshell_data");
					break;
				default:
					s = intent.getStringExtra("smartshell_data");
					break;
				}
			}
			if (ACTION_SMARTSHELL_DEVICE_ACK.equals(action)) {
				kind = intent.getIntExtra("ack", 0);
				// Ack 1000 marks the scanner as connected and switches the dialog to the shoot
				// prompt.
				if (kind == 1000) {
					isConectBuleTooth = true;
					if(dialog_textview!=null)
						dialog_textview.setText(getString(R.string.shoot_ma));
				} else if (kind == 1001) {
					// Ack 1001 shows the link-error text only while isRegister is false.
					if(!isRegister){
						if (dialog != null) {
							dialog.show();
						}
						if(dialog_textview!=null)
							dialog_textview.setText(getString(R.string.link_err));
					}
				} else {
					// Any other ack value shows the generic error text.
					if (dialog != null) {
						dialog.show();
					}
					if(dialog_textview!=null)
						dialog_textview.setText(getString(R.string.err));
				}
			}
			// On connectivity change, auto-login is attempted when "IsNonetLogin" is set and a
			// network is active; isconnect always follows the active network.
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				SharedPreferences config = cxt.getSharedPreferences("Config",0);
				boolean IsNonetLogin = config.getBoolean("IsNonetLogin", false);
				if(IsNonetLogin){
					NetworkInfo activeNetwork = CommonHelper.getActiveNetwork(context);
					if(activeNetwork != null)
					{
						CommonHelper.AutoLogin(context,0,false);
					}
				}
				NetworkInfo activeNetwork = CommonHelper.getActiveNetwork(context);
				if(activeNetwork != null)
				{
					isconnect = true;
				}
				else
				{
					isconnect = false;
				}
			}
			//从未抄页面返回时恢复本次读数和行度
			if(action.equals("backofdrain")){
				// Restores the reading and usage stashed before the forget screen opened, then
				// clears the stash so a second broadcast writes empty text.
				emeter_nowreadnum.setText(SelfInfo.fnowread);
				tv_Hang.setText("本次行度:" + SelfInfo.fnowhang);
				SelfInfo.fnowread = "";
				SelfInfo.fnowhang = "";
			}
		}
	};
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// Message 1 saves; message 2 deletes one character and keeps the number pad buffer in
			// step.
			switch (msg.what) {
			case 1:// 调用保存的方法
				Save();
				break;

			case 2:// 调用删除
				CommonHelper.setEditTextCursorLocation(emeter_nowreadnum);
				String str = emeter_nowreadnum.getText().toString();
				// "123.4" becomes "123." in both the field and the pad.
				if (str.length() >= 1) {
					emeter_nowreadnum.setText(str.substring(0,
							str.length() - 1));
					numberBoardView.setStr(str.substring(0,
							str.length() - 1));
					CommonHelper.setEditTextCursorLocation(emeter_nowreadnum);
				} else {
					emeter_nowreadnum.setText("");
					numberBoardView.setStr("");
				}
				break;
			}
			// Every message also hides the loading bar.
			hideLoadingBar();
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes a custom keyboard if one is open; otherwise it signals the launching
		// instance in forget mode and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (wheelKeyBoardView.getVisibility() == View.VISIBLE
					|| numberBoardView.getVisibility() == View.VISIBLE) {
				wheelKeyBoardView.setVisibility(View.GONE);
				numberBoardView.setVisibility(View.GONE);
				ll_bt.setVisibility(View.VISIBLE);
				InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				 imm1.showSoftInput(editTextInTextBox, InputMethodManager.SHOW_FORCED);
				imm1.hideSoftInputFromWindow(editTextInTextBox.getWindowToken(), 0); // 强制隐藏键盘
				emeter_des.getEditText().clearFocus();
			} else {
				if(isForget){
					isForget = false;
					Intent i = new Intent();
					i.setAction("backofdrain");
					sendBroadcast(i);
				}
				finish();
			}
		}
		// Returning false for every key leaves further key handling to the system.
		return false;
	}
      
	/**
	 * Long-press driver for the add and reduce buttons, fed by touchListener.
	 */
	private class MyGesture implements GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(MotionEvent arg0) {
			// Each press arms the loop; finger-up in touchListener or a single tap disarms it.
			isAdd = true;
			return false;
		}

		@Override
		public boolean onFling(MotionEvent arg0, MotionEvent arg1,
				float arg2, float arg3) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent arg0) {
			// 长按时持续加减
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A background thread posts one step every 100 ms while isAdd stays true, so
					// holding for 1 s after the long press gives about 10 steps.
					while (isAdd) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							Log.e("acme", e.toString());
						}
						// add can change between steps, since touchListener sets it on every touch
						// event.
						if (add == 0)
							addhandler.sendEmptyMessage(0);
						if (add == 1)
							addhandler.sendEmptyMessage(1);
					}
				}
			}).start();
		}

		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
				float arg2, float arg3) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent arg0) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			isAdd = false;
			return false;
		}
	}
	
	private void showCustomDialog() {
		// The Bluetooth status dialog with an animated image; dialog_textview is kept so
		// myReceiver and the scan buttons can change its text.
		dialog = new Dialog(MeterActivity.this, R.style.load_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.activity_blueconnection);
		ImageView imageView = (ImageView) dialog.findViewById(R.id.img);
		dialog_textview = (TextView) dialog.findViewById(R.id.tv);
		// The image's background must be an AnimationDrawable, or the cast fails.
		AnimationDrawable ad = (AnimationDrawable) imageView.getBackground();
		ad.start();
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}
	
	/**
	 * Calls the GetLastMeterData service for a meter number, reading and date, then updates the
	 * previous-usage fields used by calcuActual.
	 */
	private class GetLastMeterDataAsync extends AsyncTask<Void, Void, SoapObject> {
		private String msg;
		private String Meterno, number, readDate;
		
		public GetLastMeterDataAsync(String Meterno, String number, String readDate) {
			this.Meterno = Meterno;
			this.number = number;
			this.readDate = readDate;
		}

		@Override
		protected SoapObject doInBackground(Void... voids) {
			// Parameters: database name and user ID from config, plus the three constructor
			// values.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
			params.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
			params.put("MeterNo", Meterno);
			params.put("Number", number);
			params.put("ReadDate", readDate);
			if(!TextUtils.isEmpty(Meterno))
			Log.i("meterno", Meterno);
			if(!TextUtils.isEmpty(number))
			Log.i("number", number);
			if(!TextUtils.isEmpty(readDate))
			Log.i("readdate", readDate);
			SoapObject result = null;
			try {
				// An XML parse failure reports a server error; other exceptions keep their message
				// for the null-result report below.
				result = ServiceHelper.Invoke("GetLastMeterData", params, cxt);
			} catch (XmlPullParserException xe) {
				hideLoadingBar();
				sendErrorMsg("无法登陆服务器，服务器异常");
			} catch (Exception e) {
				
				msg = e.getMessage();
			}
			// A null result hides the loading bar and reports the stored message.
			if(result == null){
				hideLoadingBar();
				sendErrorMsg(msg);
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
		}

		
		@Override
		protected void onPostExecute(SoapObject result) {
			if(result!=null){
				// The first property holds the response XML; an empty string is ignored.
				String xml = result.getProperty(0).toString();
		
				if (!TextUtils.isEmpty(xml)) {	
					try{
						Log.i("lastmeterdata",xml);
						// Only a successful ResponseResult is parsed further, as LastMeter data;
						// parse errors are only printed.
						ResponseResult deResponseResultSerialize = XmlHelper.deResponseResultSerialize(xml);				
						if(deResponseResultSerialize.isSuccess()){
							Log.i("lastmeterdata",deResponseResultSerialize.toString());
							// The new values replace the previous-usage fields, and the multiplier
							// label is hidden.
							LastMeter LastMeterData = XmlHelper.deLastMeterSerialize(deResponseResultSerialize.toString());
				
							LastReadCount = LastMeterData.getLastReadCount();
							LastCount = LastMeterData.getLastCount();
							LastLastCount = LastMeterData.getLastLastCount();
							AbnormalRatio = LastMeterData.getAbnormalRatio();
							tv_lastHang.setText("上次行度:" + String.format("%.2f", LastCount));
							tv_Multiple.setVisibility(View.GONE);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}	
				}
			}
		}
	}
	
	private void initBeepSound() {
		// The beep player is prepared once and reused.
		if (mediaPlayer == null) {
			// 在音乐流上播放提示音
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			// Volume keys control the music stream, which the beep also plays on.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// If loading fails the player stays null, and playBeepSoundAndVibrate then skips
				// the sound.
				mediaPlayer = null;
			}
		}
	}
	private void playBeepSoundAndVibrate() {
		// Plays the prepared beep; the completion listener rewinds it for the next play.
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
		// Vibrates only when the vibrate flag is true.
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final OnCompletionListener beepListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};
	/**
	 * Created in initBeepSound and released in onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	
	/**
	 * 提交抄表数据到服务器的异步任务
	 */
	private class AsyncMeterService extends AsyncTask<Void, Void, SoapObject> {
		
		/**
		 * Holds the exception message from doInBackground for the error report.
		 */
		String msg = null;
		
		@Override
		protected void onPreExecute() {
			// Shown until onPostExecute or a failed call hides it.
			loading(cxt, "正在提交数据...");
		}

		@Override
		protected SoapObject doInBackground(Void... results) {
			// Serialises the current entity and sends it with the configured database name and
			// user ID to AddMeterData.
			String xml = CommonHelper.MeterToXml(_me);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
			params.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
			params.put("Value", xml);
			SoapObject result = null;
			try {
				result = ServiceHelper.Invoke("AddMeterData", params, cxt);
			} catch (Exception e) {
				msg =  e.getMessage();
			}
			// A failed call hides the bar and reports the message from the background thread.
			if(result == null){
				hideLoadingBar();
				sendErrorMsg(msg);
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			// Runs only if the task is cancelled.
			alert(getText(R.string.server_error) + msg);
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			hideLoadingBar();
			String xml = "";
			if (result != null) {
				// The reply's first property is the result XML; an empty reply ends here without a
				// message.
				xml = result.getProperty(0).toString();
				if (!TextUtils.isEmpty(xml)) {
					Log.i(TAG,"xml = " + xml);
					Result r = null;
					try {
						// A parse failure alerts its message and stops.
						r = XmlHelper.deSerialize(xml);
					} catch (Exception e) {
						alert(e.getMessage());
						return;
					}
					if (r != null) {
						//返回成功(表示数据提交成功)
						if(r.getFlag() == 1){
							// Flag 1 means accepted. The rest of the success handling runs only
							// when the reply carries a non-empty list of meter rows.
							BackMsg bm = r.getBackMsg();
							if (bm != null) {
								MTS mts = bm.getMTS();
								if(mts != null){
									List<MeterList> mt = mts.getMt();
									if (mt != null && mt.size() > 0) {
										MeterListDb mdb = new MeterListDb();
										// Each returned row updates the local meter list matched
										// by name, or is added if that name is new.
										for (MeterList L : mt) {
											//先根据名称查询出数据进行更新，如果没有则进行新增
											if (mdb.existsByName(L.getName())) {
												
												isAdd = false;
												mdb.updateSingle(L.getNum(), L.getMP(), L.getPP(), L.getMV(), L.getWR(), L.getName(), L.getDate(),L.isPub(),L.isIsDone());
											} else {
												mdb.add(L.getNo(), L.isPub(), L.getMP(), L.getPP(), L.getMV(), 
														L.getWR(), L.getNum(), L.getName(), L.getDate(), 
														L.getHouseID(), L.getType(), L.getBoxID(), L.getBoxNumber(), 
														L.getBoxName(), L.getBoxScanCode(),L.getBoxIndex(),L.getUserID(), L.getShortNum());
												isAdd = true;
											}
										}
										DatabaseManager.getInstance().closeDatabase();
										//删除本地已提交的抄表记录
										if(_me != null){
											// The local copy of the submitted record is deleted by
											// kId, and the entity cleared so goToNext advances.
											new MeterDb().deleteById(_me.getkId());
											_me = null;
											DatabaseManager.getInstance().closeDatabase();
										}
										// The form moves on before the success alert shows.
										goToNext();
										alert("提交成功");
									}
								}
							}
						}
						else {
							// On a rejected submit the reading is kept locally: a kId of 0 adds a
							// new row, otherwise the existing row is updated.
							MeterDb mdb = new MeterDb();
							int userId = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
							if(_me != null)
							{
								if (_me.getkId() == 0) {
									mdb.add(_me, userId);
								}else{
									mdb.updateById(_me.getkId(), meterNo, date, number, _me.getSaveTime(),_me.getMeterName(),meterDes);
								}
							}
							
							DatabaseManager.getInstance().closeDatabase();
							_me = null;
							goToNext();
							// The alert includes the server's reason; the form has already moved
							// on.
							alert("提交失败,已经将该次抄表信息保存到本地抄表数据中。\n失败原因：" + r.getMessage(),true);
						}
					} else {
						alert("系统异常");
					}
				}
			}
		}
	}
	
	/**
	 * Suggestion rows from a Cursor: column 2 is the text, column 3 an int tag that autoItemClick
	 * reads as a box ID.
	 */
	private class MyCursorAdapter extends CursorAdapter {
		
		public MyCursorAdapter(Context context, Cursor c,
				boolean autoRequery) {
			super(context, c, autoRequery);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			TextView tv = (TextView) LayoutInflater.from(cxt).inflate(
					R.layout.auto_complete_item, null);
			setView(tv, cursor);
			return tv;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			setView(view, cursor);
		}

		/**
		 * newView and bindView both fill the row through this method, so new and reused views look
		 * the same.
		 */
		private void setView(View view, Cursor cursor) {
			TextView tv = (TextView) view;
			tv.setText(cursor.getString(2));
			tv.setTag(cursor.getInt(3));
		}
		
		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			return super.runQueryOnBackgroundThread(constraint);
		}

		@Override
		public CharSequence convertToString(Cursor cursor) {
			// Returns null for every cursor, so picking a suggestion puts no text in the field;
			// autoItemClick sets it instead.
			return null;
		}
	
	}
	
	/**
	 * List adapter for meters; each row shows the name and carries its MeterList as the view tag
	 * that itemClickListener reads.
	 */
	private class AutoMeterAdapter extends ArrayAdapter<MeterList> {
		List<MeterList> list;
		/**
		 * Highlighted position, set by the handlers before they refresh the list; it starts at 0.
		 */
		private int _selectedIndex;
		private Context cxt;

		public AutoMeterAdapter(Context context, int resource,
				List<MeterList> objects) {
			super(context, resource, objects);
			this.cxt = context;
			this.list = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				view = LayoutInflater.from(cxt).inflate(
						R.layout.meter_auto_list_item, null);
			} else {
				view = convertView;
			}
			// 5 dp in pixels, used as vertical padding and doubled for the left padding.
			int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, cxt.getResources().getDisplayMetrics());
			
			if (list != null && !list.isEmpty()) {
				MeterList meterList = list.get(position);
				if (meterList != null) {
					TextView tv = (TextView) view
							.findViewById(R.id.tv_autometerCode);
					tv.setPadding(px * 2, px, 0, px);
					tv.setTextSize(14);
					tv.setTextColor(getResources().getColor(R.color.edgray));
					tv.setText(meterList.getName());
					view.setTag(meterList);
				}
			
				// The selected row gets a light blue background, others white.
				if (_selectedIndex == position) {
					view.setBackgroundColor(Color.parseColor("#C6EBF7"));
				} else {
					view.setBackgroundColor(Color.WHITE);
				}
				
				// Finished meters are grey even when selected, because this colour is set last.
				if(meterList.isIsDone()){
					view.setBackgroundColor(Color.GRAY);
				}
			}
			return view;
		}

		public void setSelectedIndex(int position) {
			_selectedIndex = position;
		}

		public int getSelectedIndex() {
			return _selectedIndex;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Every refresh also scrolls the list to the activity's selectedItemIndex field.
			lv_autometer.setSelection(selectedItemIndex);
		}
	}
}

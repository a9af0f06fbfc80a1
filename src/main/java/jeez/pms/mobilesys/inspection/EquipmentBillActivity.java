/*
 * Shows the user's locally stored inspection bills in a list and opens a chosen bill in
 * InspectionLineShowActivity, either to read it or to stop it. Downloads run in two stages. A date
 * dialog sets how many days ahead to fetch, a base-info task reports a bill id, and then a bill
 * task fetches that bill. Listeners fire on worker threads and post codes to one Handler, which
 * hides the loading bar and rebinds the list on the main thread. An offline switch, stored as the
 * "Inspect" preference, blocks downloads. Uploading sends pending inspection records to a web
 * service one at a time.
 */
package jeez.pms.mobilesys.inspection;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jeez.pms.adapter.InspectionBillAdapter;
import jeez.pms.asynctask.DownloadInspectionBaseInfoAsync;
import jeez.pms.asynctask.DownloadInspectionBillAsync;
import jeez.pms.bean.EquipmentBill;
import jeez.pms.bean.InspectionContentModel;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.InspectionDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;
import jeez.pms.slipbutton.OnChangedListener;
import jeez.pms.slipbutton.SlipButton;
import jeez.pms.view.CommonDialog;

public class EquipmentBillActivity extends BaseActivity {

	/**
	 * One pending record is sent per request, so the number of upload rounds equals the number of
	 * stored records.
	 */
	private static final int PAGESIZE = 1;
	private int UserID;
	/**
	 * Comes from the "count" extra. When it is 1, bindListView either opens the bill whose id
	 * matches billID or starts the download flow.
	 */
	private int count;
	/**
	 * Mirrors the "Inspect" preference. While it is true, downloadClick refuses to download, and
	 * bindData's cursor check does not count rows as downloaded.
	 */
	private boolean isUnderLine;
	/**
	 * The bill handed to InspectionLineShowActivity by equipGo. It is set by item click, group
	 * click, context menu or auto-selection.
	 */
	private EquipmentBill mEquipmentBill;
	private ImageButton bt_back;
	private Button btn_downloadInspection;
	private Button btnList;
	private Button btnExit;
	private Button btnStop;
	private ListView mListView;
	private InspectionDb mInspectionDb;
	private InspectionBillAdapter mInspectionBillAdapter;
	private int mClickPosition;
	private List<EquipmentBill> mEquipmentBillList;
	/**
	 * Sent as the "isStop" extra. Stop paths set it true and normal reading paths set it false.
	 */
	private boolean mIsStop;
	private Context mContext;
	/**
	 * Assigned in onCreate before onStart and the switch listener read or write it.
	 */
	public static SharedPreferences sp;
	private SlipButton slipButton;
	private int width;
	private TextView tView;
	private double mPageCount; // 总页数
	private int mPageIndex; // 页索引
	// 是否从巡检线路界面返回
	private boolean fromInspectionLine;
	private int billID;
	/**
	 * Whole days from today to the chosen end date. Both download tasks receive it.
	 */
	private int Days;
	private final int REQUESTCODE = 0;
	private final int DATE_DIALOG = 1;
	/**
	 * Decides whether the download button asks for confirmation before showing the date dialog.
	 */
	private boolean isDownloadOk = false;

	/**
	 * Preferences, screen width and the intent extras are read before initView and getLocal,
	 * because those use width, count, billID and fromInspectionLine.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_equipment_bill);
		CommonHelper.initSystemBar(this);

		mContext = this;
		AppManager.getAppManager().addActivity(this);
		CrashHandler.getInstance().init(this);

		sp = getSharedPreferences("Config", Context.MODE_PRIVATE);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		width = dm.widthPixels;
		UserID = CommonHelper.getConfigSingleIntKey(mContext, "UserID");

		Intent intent = getIntent();
		if (intent != null) {
			count = intent.getIntExtra("count", 0);
			billID = intent.getIntExtra("billID", 0);
			fromInspectionLine = intent
					.getBooleanExtra("fromInspectionLine", false);
		}
		initView();
		getLocal();
		Sync(mContext, this, 2);

		// The receiver registered here is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("finish_inspection_task");// 结束此界面
		filter.addAction("finish_upload_offLineData");// 上传接口上传结束绑定列表数据
		registerReceiver(myReceiver, filter);

	}

	@Override
	protected void onStart() {
		// Re-read each time the screen becomes visible, so the switch matches a value changed
		// elsewhere. The same value is then written back.
		isUnderLine = sp.getBoolean("Inspect", false);
		if (isUnderLine) {
			slipButton.setChecked(true);
			sp.edit().putBoolean("Inspect", true).commit();
		} else {
			slipButton.setChecked(false);
			sp.edit().putBoolean("Inspect", false).commit();
		}

		super.onStart();
	}

	/**
	 * First counts every pending record for the user, with Integer.MAX_VALUE as the limit, and
	 * returns silently when there are none. Otherwise it uploads on a background thread. Each
	 * round serializes records to XML and calls CreateMaintainRouteForAndroid with DbName, UserID
	 * and the XML. Results reach the handler as code 1 for an error or code 3 for success.
	 */
	private void uploadBill() {
		InspectionDb db = new InspectionDb();
		List<InspectionContentModel> list = db.getInspectionContent(
				Integer.MAX_VALUE, String.valueOf(UserID));
		// The database is closed right after each query, the same pattern used throughout this
		// activity.
		DatabaseManager.getInstance().closeDatabase();
		if (list == null) {
			return;
		}
		int count = list.size();
		if (count == 0) {
			return;
		}
		// With PAGESIZE 1, three pending records give mPageCount 3.0, so the loop makes three
		// passes.
		mPageCount = Math.ceil(count / PAGESIZE);
		loading(mContext, "正在上传...");
		// 开启上传线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				InspectionDb db = new InspectionDb();
				List<InspectionContentModel> list = db.getInspectionContent(
						PAGESIZE, String.valueOf(UserID));
				DatabaseManager.getInstance().closeDatabase();
				Message message = handler.obtainMessage();
				for (int page = 0; page < mPageCount; page++) {
					String xmlValue = null;
					try {
						xmlValue = CommonHelper.createInspectionXml(list,
								mContext);
					} catch (Exception e) {
						message.what = 1;
						message.obj = "提交失败，请尝试重新提交！";
						handler.sendMessage(message);
						return;
					}
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("DbName", CommonHelper.getConfigSingleStringKey(
							mContext, "DbNumber"));
					map.put("UserID", CommonHelper.getConfigSingleIntKey(
							mContext, "UserID"));
					map.put("Value", xmlValue);
					try {
						String Response = ServiceHelper.Invoke(
								"CreateMaintainRouteForAndroid", map, mContext)
								.getProperty(0).toString();
						// An empty response neither deletes records nor reports an error.
						if (!TextUtils.isEmpty(Response)) {
							ResponseResult result = null;
							result = XmlHelper.deResponseResultSerialize(Response);
							// On success the sent rows are deleted by id so they are not uploaded
							// again.
							if (result.isSuccess()) {
								int listCount = list.size();
								int[] ids = new int[listCount];
								int index = 0;
								for (InspectionContentModel item : list) {
									ids[index] = item.getID();
									++index;
								}
								if (listCount > 0) {
									db.deleteInspectionContent(ids);
								}
							} else {
								message.what = 1;
								message.obj = result.getErrorMessage();
								handler.sendMessage(message);
							}
						}
					} catch (Exception ex) {
						message.what = 1;
						message.obj = ex.toString();
						handler.sendMessage(message);
						return;
					}
				}
				// Code 3 shows the text and hides the loading bar.
				message.what = 3;
				message.obj = "上传成功";
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 定义接收系统广播的对象
	 */
	private final BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Connectivity changes trigger an automatic login only when the IsNonetLogin flag is
			// set and a network is active. The two custom actions close this screen or rebind the
			// list.
			final String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				SharedPreferences sp = mContext.getSharedPreferences("Config",
						0);
				boolean IsNonetLogin = sp.getBoolean("IsNonetLogin", false);
				if (IsNonetLogin) {
					// 当前连接的网络
					if (CommonHelper.getActiveNetwork(context) != null) {
						CommonHelper.AutoLogin(context, 0, false);
					}
				}
			} else if ("finish_inspection_task".equals(action)) {
				finish();
			} else if ("finish_upload_offLineData".equals(action)) {
				bindData();
			}
		}
	};

	/**
	 * Runs on the main thread. Code 0 carries a bill id in arg1 and starts the bill download. Code
	 * 2 ends a download by hiding the loading bar and rebinding. Code 3 reports success. Code 4
	 * only rebinds. Code 1 shows an optional error and hides the loading bar.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int billID = msg.arg1;
				if (billID > 0) {
					download(billID);
				}
				break;
			case 2:
				Object obj = msg.obj;
				hideLoadingBar();
				bindListView();
				break;
			case 3:
				alert(msg.obj.toString());
				hideLoadingBar();
				break;
			case 4:
				bindData();
				break;
			case 1:
				if (msg.obj != null) {
					alert(msg.obj.toString());
				}
				hideLoadingBar();
				break;
			default:
				break;
			}
		}
	};

	private MyEventListener XunJianListener = new MyEventListener() {
		@Override
		public void doEvent(Object object, Object obj) {
			mIsStop = false;
			equipGo();
		}
	};
	private MyEventListener StopListener = new MyEventListener() {
		@Override
		public void doEvent(Object object, Object obj) {
			mIsStop = true;
			gotoStop();
		}
	};
	/**
	 * The base-info task reports the bill id as an object whose text must parse as an integer. It
	 * is forwarded as arg1 so the bill download starts from the main thread.
	 */
	private MyEventListener OkListenerSource = new MyEventListener() {
		@Override
		public void doEvent(Object object, Object obj) {
			Message message = handler.obtainMessage();
			message.what = 0;
			message.arg1 = Integer.parseInt(obj.toString());
			handler.sendMessage(message);

		}
	};
	/**
	 * The error is posted before the rebind, so the alert appears and the list then shows whatever
	 * local data remains.
	 */
	private MyEventListener FailedListenerSource = new MyEventListener() {
		@Override
		public void doEvent(Object object, Object obj) {
			Message message = handler.obtainMessage();
			message.what = 1;
			message.obj = obj;
			handler.sendMessage(message);
			handler.sendEmptyMessage(4);
		}
	};

	/**
	 * 把数据设置到列表上
	 */
	private void bindListView() {
		// bindData rebuilds the adapter and returns the fresh bill list used for matching below.
		List<EquipmentBill> equipmentBillList = bindData();
		// 说明是从巡检线路的抄表结束或返回的时候过来的
		if (fromInspectionLine) {
			return;
		}

		// Auto path. If billID is 42 and a listed bill has id 42, that bill opens at once.
		// Otherwise downloadClick runs, which may show the offline alert, a confirmation or the
		// date dialog.
		if (count == 1) {
			boolean isEixt = false;
			for (EquipmentBill item : equipmentBillList) {
				if (item.getBillID() == billID) {
					isEixt = true;
					mIsStop = false;
					mEquipmentBill = item;
					break;
				}
			}
			if (isEixt) {
				equipGo();
			} else {
				downloadClick();
			}
		}
	}

	private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Each group view carries its bill as its tag. Returning false keeps the default
			// expand and collapse behaviour.
			mEquipmentBill = (EquipmentBill) v.getTag();
			return false;
		}
	};

	/**
	 * 获取本地数据
	 */
	private List<EquipmentBill> bindData() {
		// Builds two views of the local bills: a cursor for the adapter and a list that item
		// clicks index by position.
		mInspectionDb = new InspectionDb();
		Cursor billCursor = mInspectionDb.getInspectionBills();
		// Cursor rows count as downloaded only while the offline switch is off. A non-empty list
		// sets the flag either way.
		if (billCursor != null && billCursor.getCount() > 0) {
			if (!isUnderLine) {
				isDownloadOk = true;
			}
		}
		mEquipmentBillList = mInspectionDb.getInspectionBillsList();
		if (mEquipmentBillList.size() > 0) {
			isDownloadOk = true;
		}
		// The old cursor is captured before the adapter is replaced. It is closed only after the
		// new adapter is set, and only if it is a different object, so the list never shows a
		// closed cursor and no cursor is closed twice.
		Cursor oldCursor = mInspectionBillAdapter != null ? mInspectionBillAdapter
				.getCursor() : null;
		// The adapter keeps this cursor open until the next rebind or onDestroy closes it.
		mInspectionBillAdapter = new InspectionBillAdapter(mContext, 0,
				billCursor, new String[] { "Line", "PlanTime" }, null,
				SimpleCursorAdapter.FLAG_AUTO_REQUERY);

		mListView.setAdapter(mInspectionBillAdapter);
		if (oldCursor != null && oldCursor != billCursor) {
			oldCursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
		return mEquipmentBillList;
	}

	private AdapterView.OnItemClickListener listViewOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The click position indexes mEquipmentBillList, which bindData refreshes on every
			// rebind.
			mEquipmentBill = mEquipmentBillList.get(position);
			mClickPosition = position;
			mIsStop = false;
			equipGo();
		}
	};

	private void prepareDownloadBill() {
		// 此处需要下载基础的数据
		loading(mContext, "正在下载...");

		// A new pool is created for each download. shutdown below lets the submitted task finish
		// but accepts nothing further, so the threads end afterwards.
		ThreadPoolExecutor exec = new ThreadPoolExecutor(15, 200, 10,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		DownloadInspectionBaseInfoAsync download = new DownloadInspectionBaseInfoAsync(
				mContext, Days);
		download.OkListenerSource.addListener(OkListenerSource);
		download.FailedListenerSource.addListener(FailedListenerSource);
		download.executeOnExecutor(exec);
		exec.shutdown();
	}

	private void getLocal() {
		bindListView();
	}

	private void initView() {
		btn_downloadInspection = $(Button.class, R.id.btn_downloadInspection);
		btnList = $(Button.class, R.id.bt_tlist);
		btnExit = $(Button.class, R.id.btn_equipExit);
		btnStop = $(Button.class, R.id.btn_stop);
		mListView = $(ListView.class, R.id.lv_equipmentBill);

		btn_downloadInspection.setOnClickListener(myClickListener);
		btnList.setOnClickListener(myClickListener);
		btnExit.setOnClickListener(myClickListener);
		btnStop.setOnClickListener(myClickListener);

		TextView tv = $(TextView.class, R.id.titlestring);
		tv.setText("巡检任务");

		mListView.setOnCreateContextMenuListener(createContextMenuListener);

		// 返回的图标
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		// 返回的监听事件
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 抄表事件的接收
		mListView.setOnItemClickListener(listViewOnClickListener);

		// 离线巡检开关
		slipButton = (SlipButton) findViewById(R.id.slipbutton);
		// Each toggle writes "Inspect" immediately and updates isUnderLine, so the next download
		// attempt sees the new mode.
		slipButton.SetOnChangedListener("", new OnChangedListener() {
			@Override
			public void OnChanged(String CheckName, boolean checkState) {
				if (checkState) {
					slipButton.setChecked(true);
					sp.edit().putBoolean("Inspect", true).commit();
					isUnderLine = true;
				} else {
					slipButton.setChecked(false);
					sp.edit().putBoolean("Inspect", false).commit();
					isUnderLine = false;
				}
			}
		});

		// 根据手机的屏幕的大小来确定TextView的长度
		float typedValue = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
						.getDisplayMetrics());
		// The label's width is the screen width minus the switch icon's width minus a 20dp margin.
		// For example, a 1080px screen at density 3 with a 120px icon gives 1080 − 120 − 60 =
		// 900px.
		int marginSize = (int) typedValue;
		int intrinsicWidth = getResources()
				.getDrawable(R.drawable.ic_kai).getIntrinsicWidth();

		tView = (TextView) findViewById(R.id.tv1);
		tView.setWidth((width - intrinsicWidth - marginSize));
	}

	private View.OnCreateContextMenuListener createContextMenuListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			// The long-pressed row's tag supplies the bill. Both items share id 0 and differ only
			// in order: 1 means stop, 2 means cancel.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			mEquipmentBill = (EquipmentBill) info.targetView.getTag();
			menu.add(0, 0, 1, "停检");
			menu.add(0, 0, 2, "取消");
		}
	};

	/**
	 * 上下文菜单点击后的处理事件
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only order 1 acts. Returning false lets normal menu handling continue.
		if (item.getOrder() == 1) {
			mIsStop = true;
			gotoStop();
		}
		return false;
	}

	/**
	 * 按钮点击
	 */
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_downloadInspection:
				downloadClick();
				break;
			case R.id.bt_tlist:
				openList();
				break;
			case R.id.btn_equipExit:
				finish();
				break;
			case R.id.btn_stop:
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 下载按钮事件
	 */
	private void downloadClick() {
		// Offline mode refuses to download. With nothing downloaded yet, the date dialog opens
		// directly. Otherwise the user confirms first.
		if (isUnderLine) {
			alert("离线状态不能下载");
		} else {

			if (!isDownloadOk) {
				selectEndDateDialog(this);
			} else {

				// A limit of 1 is enough to tell whether any unsubmitted record exists.
				InspectionDb db = new InspectionDb();
				List<InspectionContentModel> list = db.getInspectionContent(1,
						String.valueOf(UserID));
				DatabaseManager.getInstance().closeDatabase();
				if (list == null || list.size() == 0) {
					// 重新下载
					new CommonDialog(mContext, "已经下载成功，是否重新下载", "取消", "确定") {

						@Override
						public void onBtnRightClick() {
							this.dismiss();
							selectEndDateDialog(EquipmentBillActivity.this);
						}

						@Override
						public void onBtnLeftClick() {
							this.dismiss();
						}

					}.show();
				} else {
					new CommonDialog(mContext,
							"您有本地存储的未提交的巡检单，重新下载将会覆盖本地数据,是否重新下载",
							"去提交", "重新下载") {

						@Override
						public void onBtnRightClick() {
							this.dismiss();
							selectEndDateDialog(EquipmentBillActivity.this);
						}

						@Override
						public void onBtnLeftClick() {
							this.dismiss();
							openList();
						}
					}.show();
				}
			}
		}
	}

	/**
	 * 选择结束日期
	 */
	private void selectEndDateDialog(Context context) {
		// Lets the user pick a date only, then turns it into a day offset and starts the download
		// if that offset is not negative.
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dateandtimepicker,
				(ViewGroup) null);
		// 只需要设置日期即可
		DatePicker datePicker = (DatePicker) layout
				.findViewById(R.id.datepicker);
		// 隐藏时间选择
		View timePicker = layout.findViewById(R.id.timepicker);
		timePicker.setVisibility(View.GONE);
		TextView title = (TextView) layout.findViewById(R.id.tv_title);
		title.setText("选择截止日期");
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		// An array is used so the anonymous listener can update the effectively final holder. It
		// defaults to today, so pressing the button without changing the date gives Days 0.
		final String[] selectedDate = new String[2];
		// Calendar months start at zero, hence the +1, which keeps the text in the yyyy-MM-dd form
		// getDays parses.
		selectedDate[0] = year
				+ "-"
				+ CommonHelper.doubleFormat((month + 1)) + "-"
				+ CommonHelper.doubleFormat(day);
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker datePicker, int year,
					int month, int day) {
				String sdate = year + "-" + CommonHelper.doubleFormat((month + 1))
						+ "-" + CommonHelper.doubleFormat(day);
				selectedDate[0] = sdate;
			}
		});

		// 实例化构建对话框的对象
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout)
				.setPositiveButton("设置",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// A date three days ahead gives 3 and starts the download.
								// Yesterday gives −1, shows the alert and downloads nothing.
								Days = getDays(selectedDate[0]);
								if (Days < 0) {
									alert("截止日期应大于或等于当前日期");
									return;
								}
								// 去下载，并在下载回调中执行一些操作
								prepareDownloadBill();
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * 停检事件
	 */
	private void gotoStop() {
		// Stopping uses the same screen as reading. The only difference is the isStop extra, set
		// true by the callers.
		equipGo();
	}

	/**
	 * 抄表事件
	 */
	private void equipGo() {
		// A result code of 1 from this screen triggers a rebind in onActivityResult.
		Intent intent = new Intent(mContext, InspectionLineShowActivity.class);
		intent.putExtra("EquipmentBill", mEquipmentBill);
		intent.putExtra("isStop", mIsStop);
		startActivityForResult(intent, REQUESTCODE);
	}

	/**
	 * Activity回调事件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other result codes leave the list unchanged.
		if (resultCode == 1) {// 巡检服务抄表结束时返回的值
			bindData();
		}
	}

	/**
	 * 下载号单
	 * 
	 * @param billID
	 */
	private void download(int billID) {
		// Uses the Days chosen earlier and the bill id from the base-info stage. The listeners
		// post code 2 on completion or code 1 on failure.
		DownloadInspectionBillAsync download = new DownloadInspectionBillAsync(
				mContext, Days, billID);
		download.completeListenerSource.addListener(downloadCompleteBillListener);
		download.failedListenerSource.addListener(downloadFailedBillListener);
		download.start();
	}

	private MyEventListener downloadCompleteBillListener = new MyEventListener() {
		@Override
		public void doEvent(Object sender, Object obj) {
			Message message = handler.obtainMessage();
			message.what = 2;
			message.obj = obj;
			handler.sendMessage(message);
		}
	};
	private MyEventListener downloadFailedBillListener = new MyEventListener() {
		@Override
		public void doEvent(Object sender, Object obj) {
			Message message = handler.obtainMessage();
			message.what = 1;
			message.obj = obj;
			handler.sendMessage(message);
		}
	};

	/**
	 * 获取选择的天数
	 * 
	 * @param endTime
	 * @return
	 */
	private int getDays(String endTime) {
		// Returns 0 for an empty string or a date that cannot be parsed.
		int Days = 0;
		if (!TextUtils.isEmpty(endTime)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			java.util.Date now;
			try {
				// Formatting and then reparsing today removes the time of day, so both values fall
				// on midnight and a partial day is not counted.
				now = sdf.parse(sdf.format(new Date()));
				java.util.Date date = sdf.parse(endTime);
				// For a date three days ahead, 259,200,000 ms divided by 86,400,000 gives 3. The
				// cast truncates toward zero.
				Days = (int) ((date.getTime() - now.getTime()) / (24 * 60 * 60 * 1000));
			} catch (ParseException e) {
			}
		}
		return Days;
	}

	/**
	 * 打开巡检历史列表
	 */
	private void openList() {
		Intent intent = new Intent(mContext, InspectionListActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mInspectionBillAdapter != null) {
			Cursor c = mInspectionBillAdapter.getCursor();
			if (c != null) {
				c.close();
			}
		}
		unregisterReceiver(myReceiver);
	}

	
	/**
	 * Saves the picked date as the "Days" config string in year-month-day form without zero
	 * padding. onCreateDialog later reads it back to preset the picker.
	 */
	private DatePickerDialog.OnDateSetListener dateCallbackDateSetListener =new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
				int dayOfMonth) {
			String sDate = year + "-" + (monthOfYear + 1) + "-"
					+ (dayOfMonth);
			Config config = new Config();
			config.setDays(sDate);
			CommonHelper.updateConfig(mContext, config);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("时间设置");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only one options item exists, so any selection opens the date dialog.
		showDialog(DATE_DIALOG);
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// If the saved string fails to parse, these stay 0 and the picker starts from them.
		int year = 0;
		int month = 0;
		int day = 0;
		Calendar cal = Calendar.getInstance();
		String sdate = CommonHelper.getConfigSingleStringKey(mContext,
				"Days");
		if (!TextUtils.isEmpty(sdate)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				java.util.Date now = sdf.parse(sdate);
				// The old Date getters count years from 1900 and months from zero, which matches
				// what DatePickerDialog expects for the month.
				year = now.getYear() + 1900;
				month = now.getMonth();
				day = now.getDate();
			} catch (ParseException e) {
			}
		} else {
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
		}
		return new DatePickerDialog(this, dateCallbackDateSetListener, year,
				month, day);
	}

}

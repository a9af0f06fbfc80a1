/*
 * Shows the user's colleagues as an alphabetically indexed list with search and pull-to-refresh.
 * Employees are read from the local EmployeeDb, copied into SortModel rows that each carry a sort
 * letter, and sorted by PinyinComparator. Those rows feed a WorkerAdapter behind an XListView, a
 * letter SideBar and a text filter. Every screen change is routed through the handler's message
 * codes, so background syncs, downloads and timers only post messages. A label on tv_edit also
 * toggles a group-wide mute state.
 */
package jeez.pms.mobilesys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jeez.pms.adapter.WorkerAdapter;
import jeez.pms.asynctask.DownloadEmployeesByPageAsync;
import jeez.pms.bean.Employee;
import jeez.pms.bean.SortModel;
import jeez.pms.chat.service.SetForbidTalkAsyn;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.chat.utils.ToastUtil;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.NeedDataSync;
import jeez.pms.mobilesys.xlistview.XListView;
import jeez.pms.view.ClearEditText;
import jeez.pms.view.SideBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同事
 */
public class WorkerActivity1 extends BaseActivity implements
		XListView.IXListViewListener {

	private WorkerAdapter adapter;
	private ClearEditText mClearEditText;
	private TextView dialog;
	private SideBar sideBar;
	private XListView sortListView;
	private ImageButton bt_back;
	private ImageView im_shead;
	private Context cxt;
	private int UserID;
	private ScrollView scrollview;
	private TextView tv_sname;
	private TextView tv_spost, tv_edit;
	private RelativeLayout rl_title;
	private LinearLayout ll_selfinfo, ll_search1, ll_edittext;
	private TextView titlestring;
	private Button search_button;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Full sorted row list built from the database; filterData always filters from this list, so
	 * it must stay unfiltered.
	 */
	private List<SortModel> SourceDateList;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	/**
	 * Raw employees from the last database query; a non-empty value also tells the sidebar
	 * listener that an adapter has been built.
	 */
	private List<Employee> list;

	private int start_index, end_index;
	/**
	 * Set true when a sync prepares and false when it succeeds or fails.
	 */
	private boolean isasync = false;
	private int param;// 0表示点项，1表示搜索
	/**
	 * Built with the no-argument constructor, so it uses the looper of the creating thread (the
	 * main thread in onCreate), which lets worker threads and listeners change views by posting
	 * codes here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:

				break;
			case 3:// 提示无更新
				// Code 3 comes from a failed sync and only hides the loading text.
				hideLoadingText();
				break;
			case 4:// 弹窗提示
				// obj is cast directly, so a non-String obj would throw ClassCastException here.
				String result = (String) msg.obj;
				alert(result);
				break;
			case 6:
				if (msg.obj != null) {
					alert(msg.obj.toString());
				}
				break;
			case 7:
				displaydata();
				break;
			case 8:
				getdata();
				break;
			case 9:
				hideLoadingBar();
				break;
			case 10:
				// Code 10 makes the search field focusable, focuses it and opens the soft
				// keyboard; the search-box click and the 500 ms timers post it.
				mClearEditText.setFocusable(true);
				mClearEditText.setFocusableInTouchMode(true);
				mClearEditText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) mClearEditText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mClearEditText, 0);
				break;
			case 11:
				try {
					// Code 11 follows a successful pull-to-refresh download: the list is rebuilt
					// from the database, and on an empty result the old adapter stays in place.
					EmployeeDb employeeDb = new EmployeeDb();
					list = employeeDb.query();
					DatabaseManager.getInstance().closeDatabase();
					if (list != null && list.size() > 0) {

						Log.i("cyx", "获取同事历史数据");
						SourceDateList = filledData1(list);
						// 根据a-z进行排序源数据
						Collections.sort(SourceDateList, pinyinComparator);
						adapter = new WorkerAdapter(cxt, SourceDateList);
						sortListView.setAdapter(adapter);

					}
				} catch (Exception e) {
					Log.e("cyx", "刷新同事数据失败", e);
					alert("刷新同事数据失败");
				}
				// Called on success and on failure so the pull-to-refresh header always closes.
				sortListView.stopRefresh();
				break;
			case 12:
				String msg12 = (String) msg.obj;
				if (msg12 != null) {
					alert(msg12);
				}
				sortListView.stopRefresh();
				break;

			case 103:
				// msg.obj is dereferenced without a null check, so this code needs a non-null
				// payload.
				parseForbidInfo(msg.obj.toString());
				break;
			case 104:
				hideLoadingBar();
				ToastUtil.toastShort(WorkerActivity1.this,
						msg.obj.toString());
				break;
			case 105:
				hideLoadingBar();
				// The outcome message is picked from the label's current text, and the label then
				// flips, so the next click asks for the reverse action.
				if ("全体禁言".equals(tv_edit.getText().toString())) {
					ToastUtil.toastShort(WorkerActivity1.this, "禁言成功");
					tv_edit.setText("解除禁言");
					tv_edit.setVisibility(View.GONE);
				} else {
					ToastUtil.toastShort(WorkerActivity1.this, "解除禁言成功");
					tv_edit.setText("全体禁言");
					tv_edit.setVisibility(View.GONE);
				}
				break;
			}
			// Runs after the switch for every message, including codes with no case.
			hideLoadingBar();
		}
	};

	private MyEventListener SyncOkListener = new MyEventListener() {

		@Override
		public void doEvent(Object sender, Object data) {
			handler.sendEmptyMessage(7);
		}

	};

	private MyBroadCast1 MyBroadCast1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but before setContentView.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.deptworker);
		CommonHelper.initSystemBar(this);
		cxt = this;
		AppManager.getAppManager().addActivity(this);
		isUnderLine = CommonHelper.getConfigSingleboolKey(this, "isUnderLine");
		UserID = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
		Intent intent = getIntent();
		if (intent != null) {
			// Defaults to 0 when the extra is absent.
			param = intent.getIntExtra("param", 0);
			Log.i("param", String.valueOf(param));
		}
		initViews();
		loadingText(cxt);
		filldata();
		// The mute status is only requested when this global flag is exactly 1.
		if (CommonUtils.IsSuperTalkEnabled == 1) {
			getIsForbidTalkStatus();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("finishemp");
		MyBroadCast1 = new MyBroadCast1();
		// Paired with unregisterReceiver in onDestroy; each "finishemp" broadcast reloads the
		// list.
		registerReceiver(MyBroadCast1, filter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When the flag is set on return to this screen, the activity closes itself.
		if (CommonUtils.IsBack2MessageQueue) {
			finish();
		}
	}

	private void forbidOrAllowSuperTalk() {
		if (CommonHelper.IsConnectNet(cxt)) {
			loading(this, "正在提交...");
			// True only while the label shows the mute-all text, so the request direction follows
			// the label rather than any stored state.
			boolean isForbid = "全体禁言".equals(tv_edit.getText().toString());
			SetForbidTalkAsyn task = new SetForbidTalkAsyn(cxt,
					"SetAllMembersGag", handler, isForbid);
			loading(cxt, "正在提交数据...");
			task.execute(0);
		} else {
			ToastUtil.toastShort(cxt, "没有连接到网络,请检查网络设置");
		}
	}

	protected void parseForbidInfo(final String data) {
		try {
			JSONObject mData = new JSONObject(data);
			// optBoolean returns false for missing keys, so a reply without IsHaveRight leaves the
			// label untouched. Invalid JSON is caught below and only logged.
			if (mData.optBoolean("IsHaveRight")) {
				if (mData.optBoolean("IsAllGag")) {
					// IsAllGag true means everyone is currently muted, so the label offers to lift
					// it. In every branch the label ends up hidden.
					tv_edit.setText("解除禁言");
					tv_edit.setVisibility(View.GONE);
				} else {
					tv_edit.setText("全体禁言");
					tv_edit.setVisibility(View.GONE);
				}
				tv_edit.setVisibility(View.VISIBLE);
				tv_edit.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getIsForbidTalkStatus() {
		if (CommonHelper.IsConnectNet(cxt)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The request body is assembled on a worker thread from stored config:
					// database number, user and employee ids, a fixed GroupID of 0 and the current
					// group type.
					JSONObject postdata = new JSONObject();
					try {
						String MyDbNumber = CommonHelper
								.getConfigSingleStringKey(cxt, "DbNumber");
						int MyUserID = CommonHelper.getConfigSingleIntKey(cxt,
								"UserID");
						int CurEmployeeID = CommonHelper.getConfigSingleIntKey(
								cxt, Config.EMPLOYEEID);
						int GroupID = 0;
						int GroupType = CommonUtils.Current_GroupType;
						postdata.put("DbName", MyDbNumber);
						postdata.put("UserID", MyUserID);
						postdata.put("CurEmployeeID", CurEmployeeID);
						postdata.put("GroupID", GroupID);
						postdata.put("GroupType", GroupType);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			ToastUtil.toastShort(cxt, "没有连接到网络,请检查网络设置");
		}
	}

	private void filldata() {
		// Loading is deferred to message 8 so getdata runs on the handler's thread after onCreate
		// finishes.
		handler.sendEmptyMessage(8);
	}

	/**
	 * Reached through message 7 after a successful sync. It re-reads the database, shows the
	 * sidebar even if no rows came back, then starts another sync in mode 0.
	 */
	protected void displaydata() {
		try {
			EmployeeDb employeeDb = new EmployeeDb();
			list = employeeDb.query();
			DatabaseManager.getInstance().closeDatabase();
			if (list != null && list.size() > 0) {
				SourceDateList = filledData1(list);
				// 根据a-z进行排序源数据
				Collections.sort(SourceDateList, pinyinComparator);
				adapter = new WorkerAdapter(cxt, SourceDateList);
				sortListView.setAdapter(adapter);
			}
			sideBar.setVisibility(View.VISIBLE);
			hideLoadingText();
			sync(this, 0);
			// In search mode the field is focused 500 ms later. The Timer runs on its own thread,
			// so it posts code 10 instead of touching views.
			if (param == 1) {
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						handler.sendEmptyMessage(10);
					}
				}, 500);
			}
		} catch (Exception e) {
			Log.e("cyx", "加载同事数据失败", e);
			hideLoadingText();
			alert("加载同事数据失败");
		}
	}

	/**
	 * First load: cached rows are shown at once and refreshed by a mode-0 sync. An empty database
	 * instead starts a mode-1 sync, which hides the sidebar and search field until data arrives.
	 */
	private void getdata() {
		try {
			EmployeeDb employeeDb = new EmployeeDb();
			list = employeeDb.query();
			DatabaseManager.getInstance().closeDatabase();
			if (list != null && list.size() > 0) {

				Log.i("cyx", "获取同事历史数据");
				SourceDateList = filledData1(list);
				// 根据a-z进行排序源数据
				Collections.sort(SourceDateList, pinyinComparator);
				adapter = new WorkerAdapter(cxt, SourceDateList);
				sortListView.setAdapter(adapter);
				sideBar.setVisibility(View.VISIBLE);
				hideLoadingText();
				if (param == 1) {
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							handler.sendEmptyMessage(10);
						}
					}, 500);
				}
				sync(this, 0);
			} else {
				sync(this, 1);
			}
		} catch (Exception e) {
			Log.e("cyx", "加载同事数据失败", e);
			hideLoadingText();
			alert("加载同事数据失败");
		}
	}

	/**
	 * The listeners are attached before Sync is called. The param argument shadows the field and
	 * only selects whether the index views are hidden during prepare.
	 */
	private void sync(final Activity activity, final int param) {
		NeedDataSync sync = new NeedDataSync(cxt);
		sync.PrepareListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object data) {
				isasync = true;
				if (param == 1) {
					sideBar.setVisibility(View.GONE);
					ll_edittext.setVisibility(View.GONE);
				}
			}
		});
		sync.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object result) {
				isasync = false;

				if (result != null) {
					// parseBoolean accepts only "true", ignoring case. Any other result, such as
					// "false" or "1", leaves the list as it is.
					if (Boolean.parseBoolean(result.toString())) {
						handler.sendEmptyMessage(7);
					}
				}
			}

		});
		sync.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object result) {
				isasync = false;
				Log.i("cyx", "不更新");
				// The failure payload is attached but case 3 ignores it and only hides the loading
				// text.
				Message msg = handler.obtainMessage();
				msg.obj = result;
				msg.what = 3;
				handler.sendMessage(msg);
			}
		});
		sync.Sync(activity);
	}

	/**
	 * Called from a worker thread by onRefresh. Its listeners post codes 11 and 12, so the
	 * resulting reload and stopRefresh run on the handler's thread.
	 */
	private void getemployee() {
		DownloadEmployeesByPageAsync dea = new DownloadEmployeesByPageAsync(cxt);
		dea.download();
		dea.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object data) {
				handler.sendEmptyMessage(11);
			}
		});
		dea.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object data) {
				Message msg = handler.obtainMessage();
				msg.what = 12;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		});
	}

	private void initViews() {
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				forbidOrAllowSuperTalk();
			}
		});
		ll_edittext = (LinearLayout) findViewById(R.id.ll_edittext);
		ll_edittext.setVisibility(View.GONE);
		ll_search1 = (LinearLayout) findViewById(R.id.ll_search1);
		ll_search1.setVisibility(View.VISIBLE);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		rl_title.setVisibility(View.VISIBLE);
		search_button = (Button) findViewById(R.id.search_button);
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WorkerActivity1.this.finish();
			}
		});
		titlestring = (TextView) findViewById(R.id.titlestring);
		titlestring.setText("同事");
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		// Converts 12 dp to pixels for the current screen and truncates to int; at a density of
		// 2.0 this gives 24 px.
		int textSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 12, getResources()
						.getDisplayMetrics());
		sideBar.setTextSize(textSize);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		sortListView = (XListView) findViewById(R.id.country_lvcountry);
		// Only pull-to-refresh is enabled, which is why onLoadMore can stay empty.
		sortListView.setPullLoadEnable(false);
		sortListView.setXListViewListener(this);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (list != null && list.size() > 0) {
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position);
					}
				}

			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				Intent intent = new Intent(WorkerActivity1.this,
						WorkerInfoActivity.class);
				// The row position is shifted down by one before lookup, so list row 1 maps to
				// adapter item 0.
				intent.putExtra("sortmodel",
						(SortModel) adapter.getItem(position - 1));
				// The unmute label means everyone is muted, so the detail screen is told that a
				// group-wide mute is active.
				if ("解除禁言".equals(tv_edit.getText().toString())) {
					intent.putExtra("isAllForbidTalk", true);
				}
				startActivityForResult(intent, 2);
			}
		});

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		ll_search1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening search swaps the title bar for the edit box, then posts code 10 to focus
				// it and show the keyboard.
				rl_title.setVisibility(View.GONE);
				ll_search1.setVisibility(View.GONE);
				ll_edittext.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(10);
			}
		});
		search_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rl_title.setVisibility(View.VISIBLE);
				// Clearing the text before hiding the box resets the filter through the
				// TextWatcher, and the keyboard is then closed using the field's window token.
				mClearEditText.setText("");
				mClearEditText.clearFocus();
				mClearEditText.setFocusable(false);
				ll_search1.setVisibility(View.VISIBLE);
				ll_edittext.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) mClearEditText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);
			}
		});
		
	}

	private List<SortModel> filledData(String[] date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * Each employee's fields are copied into a new SortModel row, giving one row per employee in
	 * the same order, before sorting.
	 */
	private List<SortModel> filledData1(List<Employee> list) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < list.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(list.get(i).getName());
			sortModel.setDepartment(list.get(i).getDeptName());
			sortModel.setPost(list.get(i).getGangwei());
			sortModel.setPhone(list.get(i).getPhone());
			sortModel.setMobilephone(list.get(i).getMobile());
			sortModel.setEmployeeid(list.get(i).getEmployeeID());
			sortModel.setAccessoriesid(list.get(i).getAccessoryid());
			sortModel.setUserid(list.get(i).getUserid());
			sortModel.setUpdatetime(list.get(i).getUpdateTime());
			sortModel.setSex(list.get(i).getSex());
			sortModel.setNamePY(list.get(i).getNamePY());
			// 汉字转换成拼音
			String pinyin = "";
			// Pinyin is only read for named employees. A null name leaves pinyin empty, and
			// sortString then becomes "", which sorts the row under "#".
			if (list.get(i).getName() != null) {
				pinyin = list.get(i).getPinyin();
				sortModel.setPinyin(pinyin);
			}
			// Only the first letter decides the section; for example, "zhang" gives "Z" and "3li"
			// gives "#".
			String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1)
					.toUpperCase() : "";
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}

		return mSortList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		if (SourceDateList == null) {
			return;
		}
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// An empty query reuses SourceDateList itself rather than a copy, so the sort below
		// reorders the source list in place.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else if (SourceDateList != null) {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				String namePY = sortModel.getNamePY();
				// A row matches on the exact name substring, the name with case ignored, or the
				// NamePY field with case ignored; for example, the query "Lei" matches the name
				// "li lei" through the lowercase check.
				if (name != null && (name.indexOf(filterStr.toString()) != -1
						|| name.toLowerCase().indexOf(
								filterStr.toString().toLowerCase()) != -1
						|| namePY.toLowerCase().contains(
								filterStr.toLowerCase()))) {
					filterDateList.add(sortModel);
				}
			}
		}
		// With no adapter yet, nothing is shown, but the filtered list is still built.
		if (filterDateList != null && adapter != null) {
			// 根据a-z进行排序
			Collections.sort(filterDateList, pinyinComparator);
			adapter.updateListView(filterDateList);
		}

	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate before the superclass teardown.
		unregisterReceiver(MyBroadCast1);
		super.onDestroy();
	}

	private class MyBroadCast1 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads through message 8, the same path as the first load.
			filldata();
		}
	}

	@Override
	public void onRefresh() {
		// Starts the download on a new thread; the header closes later through code 11 or 12.
		new Thread(new Runnable() {

			@Override
			public void run() {
				getemployee();
			}
		}).start();
	}

	@Override
	public void onLoadMore() {
		
	}
}

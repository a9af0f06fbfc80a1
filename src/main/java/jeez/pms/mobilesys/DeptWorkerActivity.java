/*
 * Shows the employees of one department or organization as a searchable list sorted by the first
 * letter of each name, with a letter side bar and pull-to-refresh. onCreate binds the views, reads
 * the group id and type from the Intent, and then calls getdata, which posts message 7 to the
 * handler. In the handler, that message reads the local employee database, turns each Employee
 * into a SortModel, sorts the rows and sets a new WorkerAdapter. A pull refresh starts a download
 * whose result comes back to the handler as message 8 or 9, and a "finishemp" broadcast runs
 * getdata again. The fields list, SourceDateList and adapter are shared by the handler, the search
 * box and the side bar, and the text of tvAllForbidTalk serves as the current group-mute state.
 */
package jeez.pms.mobilesys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.WorkerAdapter;
import jeez.pms.asynctask.DownloadEmployeesByPageAsync;
import jeez.pms.asynctask.GetdeptworkerAsync;
import jeez.pms.bean.Employee;
import jeez.pms.bean.Employees;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.SortModel;
import jeez.pms.chat.service.SetForbidTalkAsyn;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.chat.utils.ToastUtil;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.xlistview.XListView;
import jeez.pms.view.ClearEditText;
import jeez.pms.view.SideBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 企业下面的个人通讯录
 * 
 * Intent 参数: deptname, id, type
 */
public class DeptWorkerActivity extends BaseActivity implements XListView.IXListViewListener{

	/**
	 * The pull-refresh list. This activity is its refresh listener, and paging is switched off in
	 * initViews.
	 */
	private XListView sortListView;
	private TextView dialog;
	private SideBar sideBar;
	private WorkerAdapter adapter;
	private ClearEditText mClearEditText;

	/**
	 * Replaced by findlocaldata or parsexmltolist, and read by the side bar before it looks up a
	 * position.
	 */
	private List<Employee> list; // 本地缓存员工列表
	private int UserID;
	/**
	 * The department or organization id from the "id" extra, which is 0 when absent. It selects
	 * the database query, is stored on every SortModel and is sent as GroupID.
	 */
	private int id_2;
	/**
	 * From the "type" extra: 1 queries by department and 0 by organization. Any other value leaves
	 * list unchanged.
	 */
	private int type;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * The full sorted rows. filterData always filters from this list, so clearing the search box
	 * restores every row.
	 */
	private List<SortModel> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private RelativeLayout rl_title;
	private TextView titlestring;
	private ImageButton bt_back;
	private Context cxt;
	private LinearLayout ll_edittext;
	private TextView tvAllForbidTalk;
	
	private boolean isclick=false;
	private static String[] nicks = { "阿妹b", "阿妹a", "陈奕迅", "周杰伦", "曾一鸣",
			"成龙", "王力宏", "汪峰", "王菲", "那英", "张伟", "张学友", "李德华", "郑源", "白水水",
			"白天不亮", "陈龙", "陈丽丽", "哈林", "高进", "高雷", "阮今天",
			 "龚琳娜", "苏醒", "苏永康", "陶喆", "沙宝亮",
			 "宋冬野", "宋伟", "袁成杰", "戚薇", "齐大友", "齐天大圣",
			 "品冠", "吴克群", "BOBO", "Jobs", "动力火车", "伍佰", "#蔡依林", "$123456789$", "Jack", "~夏先生",
			"阿妹f",};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// the next line.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.deptworker);
		CommonHelper.initSystemBar(this);
		cxt = this;
		UserID=CommonHelper.getConfigSingleIntKey(this, "UserID");
		
		// initViews must run first because filldata writes the title views and setlistener
		// attaches to the back button and the mute label.
		initViews();
		filldata();
		setlistener();
		getdata();
		
		// The mute status is only queried when the shared flag equals exactly 1.
		if (CommonUtils.IsSuperTalkEnabled == 1) {
			getIsForbidTalkStatus();
		}
		
		// This receiver is unregistered in onDestroy, so the two calls must stay paired.
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("finishemp");
		MyBroadCast1 = new MyBroadCast1();
		registerReceiver(MyBroadCast1, filter1);
	}

	
	private class MyBroadCast1 extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the list from the local database through the same delayed path as startup.
			getdata();
		}
		
	}
	private MyBroadCast1 MyBroadCast1;
	
	
	@Override
	protected void onRestart(){
		super.onRestart();
		
		// When the shared flag is set, the activity finishes as soon as it is returned to instead
		// of showing again.
		if (CommonUtils.IsBack2MessageQueue) {
			finish();
		}
	}
	
	
	/**
	 * Reads IsHaveRight and IsAllGag from the JSON. optBoolean yields false for a missing key, so
	 * a reply without IsHaveRight changes nothing. Otherwise the label becomes "解除禁言" when all
	 * members are muted and "全体禁言" when not. Later code reads that text back as the state, and the
	 * last setVisibility call decides whether the label shows.
	 */
	protected void parseForbidInfo(String result) {
		JSONObject json;
		try {
			json = new JSONObject(result);

			boolean haveRight = json.optBoolean("IsHaveRight");
			if (haveRight) {
				if (json.optBoolean("IsAllGag")) {
					tvAllForbidTalk.setText("解除禁言");
					tvAllForbidTalk.setVisibility(View.GONE);
				} else {
					tvAllForbidTalk.setText("全体禁言");
					tvAllForbidTalk.setVisibility(View.GONE);
				}
				tvAllForbidTalk
						.setVisibility(View.VISIBLE);
				tvAllForbidTalk.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/** 获取禁言信息  */
	private void getIsForbidTalkStatus(){
		
		// With no network, a toast is shown and nothing else runs.
		if (!CommonHelper.IsConnectNet(cxt)) {
			ToastUtil.toastShort(cxt, "没有连接到网络,请检查网络设置");
			return;
		}

		new Thread(new Runnable() {
			public void run() {
				// Collects the database name, user, current employee, group id and group type into
				// one JSON object on a background thread.
				JSONObject json = new JSONObject();
				try {
					json.put("DbName", CommonHelper.getConfigSingleStringKey(cxt,
							"DbNumber"));
					json.put("UserID", CommonHelper.getConfigSingleIntKey(cxt,
							"UserID"));
					json.put("CurEmployeeID", CommonHelper.getConfigSingleIntKey(cxt,Config.EMPLOYEEID));
					json.put("GroupID", id_2);
					json.put("GroupType", CommonUtils.Current_GroupType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	/**
	 * The label text chooses the request: "全体禁言" sends true to mute everyone, and anything else
	 * sends false. The handler is passed to the task, and its cases 105 and 104 deal with success
	 * and failure.
	 */
	private void forbidOrAllowSuperTalk() {
		 if (!CommonHelper.IsConnectNet(cxt)) {
		 ToastUtil.toastShort(cxt, "没有连接到网络,请检查网络设置");
		 return;
		 }

		loading(this, "正在提交...");
		boolean isFobiddenTalk = "全体禁言".equals(tvAllForbidTalk.getText()
				.toString());
		SetForbidTalkAsyn setForbidTalkAsyn = new SetForbidTalkAsyn(cxt,
				"SetAllMembersGag", handler, isFobiddenTalk);
		loading(cxt, "正在提交数据...");
		setForbidTalkAsyn.execute(new Integer[] { id_2 });
	}
	protected void findlocaldata() {
		try {

			// Picks the query by type and closes the shared database afterwards. Any exception is
			// swallowed, so list keeps its previous value.
			EmployeeDb empdb = new EmployeeDb();
			if (type == 1)
				list = empdb.GetempbydeptID(id_2);
			else if (type == 0)
				list = empdb.GetempbyorgID(id_2);
			DatabaseManager.getInstance().closeDatabase();
		
		} catch (Exception e) {
		}
	}

	/**
	 * Deserializes the server XML into Employees and runs the same convert, sort and bind steps as
	 * message 7. An empty string or a null result leaves the screen unchanged.
	 */
	protected void parsexmltolist(Object obj) {
		String result = obj.toString();
		if (!TextUtils.isEmpty(result)) {
			try {
				Log.i("deptworker",result);
				Employees data = XmlHelper.deEmployeeSerialize(result);
				if (data != null) {
					this.list = data.getList();
					if (list != null && list.size() > 0) {
						SourceDateList = filledData1(list);
						// 根据 a-z 进行排序源数据
						Collections.sort(SourceDateList, pinyinComparator);
						adapter = new WorkerAdapter(cxt, SourceDateList);
						sortListView.setAdapter(adapter);
						sideBar.setVisibility(View.VISIBLE);
						ll_edittext.setVisibility(View.VISIBLE);
						hideLoadingText();
					} else{
						hideLoadingText();
						loadingText(cxt, "没有数据");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows loading text, waits 500 ms on a worker thread and then sends message 7. The database
	 * read and the adapter work therefore run on the handler's thread.
	 */
	private void getdata() {
		loadingText(cxt);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(500);
					handler.sendEmptyMessage(7);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	//企业下面的个人组织结构
	private void getserverdata() {
		// A success reaches the handler as message 2 with the XML, an error result as message 3,
		// and a failure as message 4.
		GetdeptworkerAsync getdeptworkerAsync = new GetdeptworkerAsync(cxt,
				id_2, type);
		getdeptworkerAsync.listenerSource.addListener(callbacklistener);
		getdeptworkerAsync.failListenerSource.addListener(failedlisener);
		getdeptworkerAsync.execute();
	}

	/**
	 * Created in a field initializer with no Looper argument, so it is bound to the thread that
	 * builds the activity. Every callback hands its work to this handler rather than touching the
	 * views directly.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (msg.obj != null)
					parsexmltolist(msg.obj);
				break;
			case 3:
				String s = (String) msg.obj;
				alert(s);
				hideLoadingText();
				break;
			case 4:
				String s1 = (String) msg.obj;
				alert(s1);
				hideLoadingText();
				break;
			case 6:
				if (msg.obj != null)
					alert(msg.obj.toString());
				hideLoadingText();
				break;
			case 7:
				findlocaldata();
				// An empty or null list replaces the spinner with the "没有数据" text instead of
				// binding an adapter.
				if (list != null && list.size() > 0) {
					SourceDateList = filledData1(list);
					// 根据 a-z 进行排序源数据
					Collections.sort(SourceDateList, pinyinComparator);
					adapter = new WorkerAdapter(DeptWorkerActivity.this, SourceDateList);
					sortListView.setAdapter(adapter);
					sideBar.setVisibility(View.VISIBLE);
					ll_edittext.setVisibility(View.VISIBLE);
					hideLoadingText();
				}else{
					hideLoadingText();
					loadingText(cxt, "没有数据");
				}
				break;
			case 8:
				findlocaldata();
				if (list != null && list.size() > 0) {
					SourceDateList = filledData1(list);
					// 根据 a-z 进行排序源数据
					Collections.sort(SourceDateList, pinyinComparator);
					adapter = new WorkerAdapter(DeptWorkerActivity.this, SourceDateList);
					sortListView.setAdapter(adapter);
					sideBar.setVisibility(View.VISIBLE);
					ll_edittext.setVisibility(View.VISIBLE);
				}
				// Both refresh outcomes, 8 and 9, end the pull indicator. A refresh that finds no
				// rows keeps the old adapter.
				sortListView.stopRefresh();
				break;
			case 9:
				String s2 = (String) msg.obj;
				if (s2 != null)
					alert(s2);
				sortListView.stopRefresh();
				break;

			case 103:
				// msg.obj must be non-null here, because toString is called on it.
				parseForbidInfo(msg.obj.toString());
				break;
			case 105:
				hideLoadingBar();
						// The label still holds the pre-request text. "全体禁言" means a mute just
						// succeeded, so the label flips and the next click sends the opposite
						// request.
						if ("全体禁言".equals(tvAllForbidTalk
								.getText().toString())) {
							ToastUtil.toastShort(DeptWorkerActivity.this, "禁言成功");
							tvAllForbidTalk.setText("解除禁言");
							tvAllForbidTalk
									.setVisibility(View.GONE);
						} else {
							ToastUtil.toastShort(DeptWorkerActivity.this,
									"解除禁言成功");
							tvAllForbidTalk.setText("全体禁言");
							tvAllForbidTalk
									.setVisibility(View.GONE);
						}
				break;
			case 104:

				hideLoadingBar();

				ToastUtil.toastShort(DeptWorkerActivity.this, msg
						.obj.toString());
				break;
			}

		};
	};

	
	//企业下面的个人列表
	private void getemployee() {
		// Runs on the worker thread started by onRefresh. A success sends message 8, which rereads
		// the local database, and a failure sends message 9 carrying the failure data.
		DownloadEmployeesByPageAsync task = new DownloadEmployeesByPageAsync(
				cxt);
		task.download();
		task.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object data) {
				handler.sendEmptyMessage(8);
			}
		});
		task.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object data) {
				Message msg = handler.obtainMessage();
				msg.what = 9;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Null data is ignored. Otherwise the result's success flag decides between message 2 with the
	 * tag and message 3 with the error text.
	 */
	private MyEventListener callbacklistener = new MyEventListener() {

		@Override
		public void doEvent(Object sender, Object data) {
			if (data != null) {
				ResponseResult result = (ResponseResult) data;
				Message msg = handler.obtainMessage();
				if (result.isSuccess()) {
					msg.what = 2;
					msg.obj = result.getTag();
					handler.sendMessage(msg);
				} else {
					msg.what = 3;
					msg.obj = result.getErrorMessage();
					handler.sendMessage(msg);
				}
			}
		}
	};

	/**
	 * Forwards non-null failure data as text in message 4, which alerts and hides the loading
	 * text.
	 */
	private MyEventListener failedlisener = new MyEventListener() {

		@Override
		public void doEvent(Object sender, Object data) {
			if (data != null) {
				Message msg = handler.obtainMessage();
				msg.what = 4;
				msg.obj = data.toString();
				handler.sendMessage(msg);
			}
		}

	};

	/**
	 * The back button closes the activity, and the mute label toggles the group mute through
	 * forbidOrAllowSuperTalk.
	 */
	private void setlistener() {

		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvAllForbidTalk.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				forbidOrAllowSuperTalk();
			}
		});
	}

	/**
	 * 没用
	 *
	 */
	private class getdeptworkerheadAsync extends
			AsyncTask<Void, Void, SoapObject> {

		/**
		 * Keeps the last exception message, which is shown when the service call returns nothing.
		 */
		private String msg;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected SoapObject doInBackground(Void... arg0) {
			HashMap<String, Object> props = new HashMap<String, Object>();
			props.put("DbName",
					CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
			props.put("UserID",
					CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
			Log.i("employeeid", String.valueOf(list.get(0).getEmployeeID()));
			props.put("Value",  list.get(0).getEmployeeID());
			SoapObject so = null;
			try {
				so = ServiceHelper.Invoke(Config.GETEMPLOYEESHEADBYID, props,
						cxt);
			} catch (XmlPullParserException e) {
				sendErrorMsg("无法登陆服务器，服务器异常");
			} catch (Exception e) {
				msg = e.getMessage();
			}
			if (so == null) {
				hideLoadingBar();
				sendErrorMsg(msg);
			}
			return so;
		}

		@Override
		protected void onPostExecute(SoapObject so) {
			if (so != null) {
				String hstring = so.getProperty(0).toString();
				if (!TextUtils.isEmpty(hstring)) {
					Log.i("hcyx", hstring);
					try {
						ResponseResult result = XmlHelper
								.deResponseResultSerialize(hstring);
						if (result != null) {
							String hxml = result.toString();
							if (hxml != null) {
								Log.i("hxml", hxml);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}

	}

	/**
	 * Missing "id" and "type" extras both default to 0. The title bar is shown only when a
	 * "deptname" extra is present.
	 */
	private void filldata() {
		Intent intent = getIntent();
		if (intent != null) {
			String deptname = intent.getStringExtra("deptname");
			id_2 = intent.getIntExtra("id", 0);
			type = intent.getIntExtra("type", 0);
			Log.i("id", String.valueOf(id_2));
			Log.i("type", String.valueOf(type));
			if (deptname != null) {
				rl_title.setVisibility(View.VISIBLE);
				titlestring.setText(deptname);
			}
		}
	}

	// 初始化控件
	private void initViews() {
		ll_edittext=(LinearLayout)findViewById(R.id.ll_edittext);
		
		rl_title = (RelativeLayout)findViewById(R.id.rl_title);
		titlestring = (TextView) findViewById(R.id.titlestring);
		titlestring.setTextColor(Color.WHITE);
		titlestring.setSingleLine(true);
		tvAllForbidTalk = (TextView) findViewById(R.id.tv_edit);
		
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);

		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		// Converts 12 dp to pixels for the side bar letters. For example, at a density of 2.0 the
		// result is 24 px.
		int textSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 12, getResources()
						.getDisplayMetrics());
		sideBar.setTextSize(textSize);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sortListView = (XListView) findViewById(R.id.country_lvcountry);
		sortListView.setPullLoadEnable(false);
		sortListView.setXListViewListener(this);//刷新监听器
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (list != null && list.size() > 0) {
					// The adapter finds the first row for the touched letter. A result of -1 means
					// no row starts with it, and the list does not scroll.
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
				// Organization lists (type 0) set group type 2, and every other type sets 3,
				// before the detail screen opens.
				if(type==0)
					CommonUtils.Current_GroupType = 2;
				else 
					CommonUtils.Current_GroupType = 3;
				Intent intent = new Intent(DeptWorkerActivity.this,
						WorkerInfoActivity.class);
				// The list position is one higher than the adapter index, so position 1 opens the
				// first SortModel.
				intent.putExtra("sortmodel",
						(SortModel) adapter.getItem(position - 1));
				// 处于全体禁言状态时传递标记
				if ("解除禁言".equals(tvAllForbidTalk
						.getText().toString())) {
					intent.putExtra("isAllForbidTalk", true);
				}
				startActivity(intent);
			}
		});

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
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

	}

	/**
	 * Builds rows from plain name strings. Each name's pinyin is reduced to its upper-cased first
	 * letter: a name read as "zhang" gets "Z", and one starting with "1" falls under "#".
	 */
	private List<SortModel> filledData(String[] data) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < data.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(data[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(data[i]);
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
	 * Copies each Employee's fields into a SortModel, with every row getting id_2 as its id. An
	 * empty pinyin leaves sortString as "", which fails the A–Z test and lands under "#".
	 */
	private List<SortModel> filledData1(List<Employee> list) {

		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < list.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setId(id_2);
			sortModel.setSex(list.get(i).getSex());
			sortModel.setName(list.get(i).getName());
			sortModel.setDepartment(list.get(i).getDeptName());
			sortModel.setPost(list.get(i).getGangwei());
			sortModel.setEmail(list.get(i).getEmail());
			sortModel.setPhone(list.get(i).getPhone());
			sortModel.setMobilephone(list.get(i).getMobile());
			sortModel.setCulturedegree(list.get(i).getCulturedegree());
			sortModel.setBirthday(list.get(i).getBirthday());
			sortModel.setBirthaddress(list.get(i).getBirthaddress());
			sortModel.setAddress(list.get(i).getAddress());
			sortModel.setEmployeeid(list.get(i).getEmployeeID());
			sortModel.setAccessoriesid(list.get(i).getAccessoryid());
			sortModel.setUserid(list.get(i).getUserid());
			sortModel.setUpdatetime(list.get(i).getUpdateTime());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(list.get(i).getName());
			String sortString = "";
			if (pinyin.length() > 0)
				sortString = pinyin.substring(0, 1).toUpperCase();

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
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// An empty filter shows the full source list again. Otherwise a name matches if it
		// contains the text as typed or ignoring case, so "jack" finds "Jack".
		if (TextUtils.isEmpty(filterStr)) {
			// Reuses SourceDateList itself rather than a copy, so the sort below reorders the
			// source list in place.
			filterDateList = SourceDateList;
		} else if (SourceDateList != null) {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString()) != -1
						|| name.toLowerCase().indexOf(
								filterStr.toString().toLowerCase()) != -1) {
					filterDateList.add(sortModel);
				}
			}
		}

		// Before any data is bound the adapter is null, and typing in the box then has no effect.
		if (filterDateList != null && adapter != null) {
			// 根据a-z进行排序
			Collections.sort(filterDateList, pinyinComparator);
			adapter.updateListView(filterDateList);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(MyBroadCast1);
		super.onDestroy();
	}


	@Override
	public void onRefresh() {
		// The download is started from a new thread, and its results return through handler
		// messages 8 and 9.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getemployee();
			}
		}).start();
	}


	/**
	 * Left empty because setPullLoadEnable(false) turns off loading more rows.
	 */
	@Override
	public void onLoadMore() {
		
	}
}

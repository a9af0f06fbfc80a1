/*
 * Offline recheck screen: the user picks check items, devices, organisation levels, an issue
 * number, a severity level and a saved/unsaved state, and matching issues are read from the local
 * database through RecheckDB and listed. Separately, the save button loads locally stored recheck
 * issues into a queue and submits them to the server one at a time with HandleCJCheckIssueAsync.
 * Each query result and submission outcome is turned into a numbered message on the handler, which
 * updates the list, advances the queue or shows the final alert. The selection maps, their
 * comma-joined ID strings, issueList, recheckIssues and failNum are shared by the listeners, the
 * handler and onActivityResult.
 */
package jeez.pms.mobilesys.undertakecheck;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import jeez.pms.adapter.ReCheckIssuesAdapter;
import jeez.pms.asynctask.HandleCJCheckIssueAsync;
import jeez.pms.bean.Issue;
import jeez.pms.bean.ReCheckItem;
import jeez.pms.bean.RecheckIssue;
import jeez.pms.bean.SeverityLevel;
import jeez.pms.bean.SortModel;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.RecheckDB;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.xlistview.XListView;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.CommonDialog;
import jeez.pms.view.DropdownList;
import jeez.pms.view.TextBox;

/**
 * 离线复验
 */
public class LocalRecheckActivity extends BaseActivity {

	private Button bt_uncheck, bt_saved, bt_search, bt_tlist;
	private ImageButton ib_orderBtn,bt_back;
	private TextView title, tv_lixian;
	private TextView tv_BtLine;//已保存、未保存按钮之间的分割线
	private Context cxt;
	private AutoCompleteTextView auto_check_item, auto_building,
			auto_device;
	private ImageView iv_check_item, iv_building, iv_device;
	private EditText issue_num;
	private TextView tv_tips, tv_issues_title, tv_issueTishi;
	private RelativeLayout ly_issues_title;
	private XListView lv_issue;
	private LinearLayout ll_other_content, ll_btn_container,ll_bt;
	private Spinner sp_severity_level;
	private ReCheckIssuesAdapter adapter;
	private Button btn_download, btn_save;

	/** 检查项Map */
	private HashMap<Integer, ReCheckItem> recheckItemMap = new HashMap<Integer, ReCheckItem>();
	/** 设备Map */
	private HashMap<Integer, ReCheckItem> deviceMap = new HashMap<Integer, ReCheckItem>();
	/** 选择公司Map */
	private HashMap<Integer, SortModel> orgMap = new HashMap<Integer, SortModel>();
	/** 小区Map */
	private HashMap<Integer, SortModel> communiteMap = new HashMap<Integer, SortModel>();
	/** 楼栋Map */
	private HashMap<Integer, SortModel> buildingMap = new HashMap<Integer, SortModel>();
	/** 房间Map */
	private HashMap<Integer, SortModel> houseMap = new HashMap<Integer, SortModel>();

	/** 检查项ID */
	private String recheckItemIDs = "";
	/** 设备ID */
	private String deviceIDs = "";

	/**
	 * Read once in onCreate and passed as text to every RecheckDB call, so it must be set before
	 * any query.
	 */
	private int UserID;
	/**
	 * Replaced, not filled in place, by each getLocalIssues call; messages 5 and 7 build a new
	 * adapter over the new list.
	 */
	private List<Issue> issueList = new ArrayList<Issue>();

	/** 更多条件是否展开 */
	private boolean isConExp = false;
	/** 已保存是否选中 */
	private boolean bt_savedIS = true;
	/** 未保存是否选中 */
	private boolean bt_uncheckIS = true;

	/** 问题等级状态ID */
	private int severityLevelID;
	private String severityLevelName; 

	/**
	 * Issue numbers whose submission failed, each followed by a comma, such as "A1,B2,"; message 6
	 * trims the last comma and the dialog clears it.
	 */
	private String failNum = "";

	/** 排序字段 */
	private int orderBy = 1;
	
	/**
	 * Submission queue: the head is the issue in flight, and it is removed on both success
	 * (message 4) and failure (message 1) so the loop always advances.
	 */
	private List<RecheckIssue> recheckIssues;
	
	/**
	 * Message 2 inserts a blank entry with ID 0 at the front, the same ID that request 5 resets
	 * severityLevelID to.
	 */
	private List<SeverityLevel> severityList;

	/**
	 * Runs on the main thread and is the single place where query results and submission outcomes
	 * change the UI or the queue.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: // 提交失败，继续提交下一条
					// Only errors whose text starts with this network prefix are alerted at once;
					// other failures are reported together through failNum when the queue ends.
					if (msg.obj != null && msg.obj.toString().startsWith("没有连接到网络")) {
						alert(msg.obj.toString(), true);
					}
					// The head is removed before calling getRecheckLocalData, so the same issue is
					// not sent again.
					if (recheckIssues != null && recheckIssues.size() > 0) {
						recheckIssues.remove(0);
					}
					getRecheckLocalData();
					break;
				case 2: // 绑定问题等级
					if (severityList != null && severityList.size() > 0) {
						SeverityLevel level = new SeverityLevel();
						level.setID(0);
						level.setName("");
						severityList.add(0, level);
						bindLevelType(severityList);
					}
					break;
				case 3:
					// Reuses the existing adapter when there is one and only asks it to redraw.
					if (adapter == null) {
						adapter = new ReCheckIssuesAdapter(cxt, issueList, true);
						lv_issue.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					lv_issue.setVisibility(View.VISIBLE);
					tv_issueTishi.setVisibility(View.GONE);
					tv_issues_title.setVisibility(View.VISIBLE);
					hideLoadingBar();
					break;
				case 4: // 提交成功，删除本地记录后继续提交下一条
					if (recheckIssues != null && recheckIssues.size() > 0) {
						// The ID is read from the head before remove(0), because after removal
						// index 0 is the next issue.
						int issueID = recheckIssues.get(0).getID();
						new RecheckDB().deleteIssueByID(String.valueOf(UserID), String.valueOf(issueID));
						// Each RecheckDB use is followed by closeDatabase on the shared
						// DatabaseManager, here too.
						DatabaseManager.getInstance().closeDatabase();
						recheckIssues.remove(0);
					}
					getRecheckLocalData();
					break;
				case 5: // 没有数据
					hideLoadingBar();
					// A fresh adapter over the current list replaces the old one so rows from an
					// earlier query are not left on screen.
					adapter = new ReCheckIssuesAdapter(cxt, issueList, true);
					lv_issue.setAdapter(adapter);
					lv_issue.setVisibility(View.GONE);
					tv_issueTishi.setVisibility(View.VISIBLE);
					tv_issues_title.setVisibility(View.VISIBLE);
					alert("没有数据");
					break;
				case 6: // 全部提交结束
					hideLoadingBar();
					// With failures, the break skips the "提交完成" alert and the list refresh; both
					// are left to the dialog's button, for example "A1,B2," becomes "A1,B2" in the
					// message.
					if (!TextUtils.isEmpty(failNum)) {
						failNum = failNum.substring(0, failNum.length() - 1);
						showDownloadOk();
						break;
					}
					alert("提交完成");
					getLocalIssues();
					break;
				case 7: // 显示查询结果
					adapter = new ReCheckIssuesAdapter(cxt, issueList, true);
					lv_issue.setAdapter(adapter);
					lv_issue.setVisibility(View.VISIBLE);
					tv_issueTishi.setVisibility(View.GONE);
					tv_issues_title.setVisibility(View.VISIBLE);
					hideLoadingBar();
					break;
				case 9: // 排序
					// msg.obj must hold an integer in text form, or parseInt throws.
					orderBy = Integer.parseInt(msg.obj.toString());
					// With neither a check item nor an issue number, only the new order is stored,
					// since getLocalIssues would just show its empty-criteria alert.
					if (TextUtils.isEmpty(recheckItemIDs)
							&& TextUtils.isEmpty(issue_num.getText().toString())) {
						break;
					}
					hideInputSoft(LocalRecheckActivity.this);
					loading(cxt, "请稍候...");
					getLocalIssues();
					break;
				default:
					break;
			}
		}
	};

	// 问题等级选择的点击事件
	private AdapterView.OnItemSelectedListener severityLevelClcik = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
								   int position, long id) {
			if (view != null) {
				TextView tv = (TextView) view;
				if (tv != null) {
					severityLevelName = tv.getText().toString();
					Log.i("recheck_log", "问题等级name" + severityLevelName);
					Object tagObj = tv.getTag();
					if (tagObj != null)
						severityLevelID = Integer.parseInt(tagObj.toString());
				}

			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recheck);
		CommonHelper.initSystemBar(this);
		cxt = this;
		UserID = CommonHelper.getConfigSingleIntKey(this, "UserID");
		AppManager.getAppManager().addActivity(this);
		CrashHandler.getInstance().init(this);

		initView();
		setListener();

		selectSeverityLevel();
	}


	/**
	 * One step of the submission loop: sends the head of recheckIssues, and messages 4 and 1
	 * remove that head and call back here, until an empty queue sends message 6.
	 */
	protected void getRecheckLocalData(){
		if(recheckIssues!=null && recheckIssues.size()>0){
			loading(cxt, "正在提交...");
			RecheckIssue recheckIssue = recheckIssues.get(0);
			if(recheckIssue != null){
				saveToServer(recheckIssue);
			}
		}else{
			handler.sendEmptyMessage(6);
		}
	}
	
	
	/**
	 * 提示窗口
	 */
	private void showDownloadOk() {
		String msg = "问题编号: " + failNum + "提交失败";
		CommonDialog dialog = new CommonDialog(cxt, msg, "", "确定") {

			@Override
			public void onBtnRightClick() {
				failNum = "";
				dismiss();
				getLocalIssues();
			}

			@Override
			public void onBtnLeftClick() {

			}
		};
		dialog.show();
		dialog.setCancelable(false);
	}
	
	
	/**
	 * 上传复验问题信息
	 */
	protected void saveToServer(final RecheckIssue recheckIssue) {

		final String crXml = UndertakeCheckUtil.createRecheckIssueXml(recheckIssue);

		HandleCJCheckIssueAsync handleNewCJCheckIssueAsync = new HandleCJCheckIssueAsync(
				cxt, crXml);

		handleNewCJCheckIssueAsync.OkListenerSource
				.addListener(new MyEventListener() {
					@Override
					public void doEvent(Object sender, Object e) {

						handler.sendEmptyMessage(4);
					}
				});
		handleNewCJCheckIssueAsync.FailedListenerSource
				.addListener(new MyEventListener() {
					@Override
					public void doEvent(Object sender, Object e) {

						Message msg = handler.obtainMessage();
						if (e != null) {
							msg.obj = e;
						} else {
							msg.obj = "提交失败";
						}
						msg.what = 1;
						handler.sendMessage(msg);
						failNum += recheckIssue.getNumber() + ",";
					}
				});

		handleNewCJCheckIssueAsync.execute();
	}


	/**
	 * 初始化
	 */
	private void initView() {

		title = $(TextView.class, R.id.titlestring);
		title.setText("离线复验");

		bt_saved = $(Button.class, R.id.bt_saved);
		bt_uncheck = $(Button.class, R.id.bt_uncheck);

		bt_saved.setSelected(true);
		bt_uncheck.setSelected(true);

		ib_orderBtn = $(ImageButton.class, R.id.ib_orderBtn);
		bt_back = $(ImageButton.class, R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		bt_tlist = $(Button.class, R.id.bt_tlist);
		bt_tlist.setVisibility(View.GONE);

		tv_lixian = $(TextView.class, R.id.tv_cehui);
		tv_lixian.setText("离线");
		tv_lixian.setVisibility(View.GONE);

		auto_check_item = $(AutoCompleteTextBox.class, R.id.auto_check_item)
				.getAuto();
		auto_building = $(AutoCompleteTextBox.class, R.id.auto_building)
				.getAuto();
		auto_device = $(AutoCompleteTextBox.class, R.id.auto_device).getAuto();

		iv_check_item = $(ImageView.class, R.id.iv_check_item);
		iv_building = $(ImageView.class, R.id.iv_building);
		iv_device = $(ImageView.class, R.id.iv_device);

		issue_num = $(TextBox.class, R.id.tb_issue_num).getEditText();

		sp_severity_level = $(DropdownList.class, R.id.sp_severity_level)
				.getSp();

		ll_other_content = $(LinearLayout.class, R.id.ll_other_content);

		bt_search = $(Button.class, R.id.bt_search);

		tv_tips = $(TextView.class, R.id.tv_tips);
		tv_issues_title = $(TextView.class, R.id.tv_issues_title);
		tv_BtLine = $(TextView.class, R.id.tv_BtLine);
		tv_issueTishi = $(TextView.class, R.id.tv_issueTishi);
		tv_issueTishi.setVisibility(View.VISIBLE);
		lv_issue = $(XListView.class, R.id.lv_issue);
		lv_issue.setPullLoadEnable(false);
		lv_issue.setPullRefreshEnable(false);

		lv_issue.setVisibility(View.GONE);
		tv_issueTishi.setVisibility(View.VISIBLE);

		ll_other_content.setVisibility(View.GONE);
		isConExp = false;
		tv_tips.setText("更多条件");
		tv_tips.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		ly_issues_title = $(RelativeLayout.class, R.id.ly_issues_title);
		ll_btn_container = $(LinearLayout.class, R.id.ll_btn_container);
		   
		ll_btn_container.setVisibility(View.VISIBLE);
		
		ll_bt = $(LinearLayout.class, R.id.ll_bt);
		
		btn_download = $(Button.class, R.id.btn_download);
		btn_save = $(Button.class, R.id.btn_save);
		

	}

	// 获取位置(距离top的距离)
	int titleTop = 0;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		titleTop = ly_issues_title.getTop();
	}

	/**
	 * 事件
	 */
	private void setListener() {
		ib_orderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This is called by hand so that titleTop is current before the dialog opens. It does
				// not wait for a focus change.
				onWindowFocusChanged(true);
				CommonHelper.showTabMoreDialog(LocalRecheckActivity.this, handler,
						titleTop, orderBy);
			}
		});
		// 已保存
		bt_saved.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Keeps at least one of the two state buttons selected: with both selected, a
				// click clears saved only; if saved is cleared while unsaved is already off,
				// unsaved is selected again. The divider uses linecolor only when both are
				// selected, and the list is queried again only when a check item or issue number
				// is set.
				if (bt_savedIS) {
					// 两个按钮不能同时取消选中
					if (!bt_uncheckIS) {
						bt_uncheck.setSelected(true);
						bt_uncheckIS = true;
					}
					bt_saved.setSelected(false);
					bt_savedIS = false;
				} else {
					bt_saved.setSelected(true);
					bt_savedIS = true;
				}
				if (bt_savedIS && bt_uncheckIS) {
					tv_BtLine.setBackgroundResource(R.color.linecolor);
				} else {
					tv_BtLine.setBackgroundResource(R.color.add_text_color);
				}
				if (!TextUtils.isEmpty(recheckItemIDs)
						|| !TextUtils.isEmpty(issue_num.getText().toString())) {
					hideInputSoft(LocalRecheckActivity.this);
					loading(cxt, "请稍候...");
					getLocalIssues();	
				}
				
			}
		});
		// 未保存
		bt_uncheck.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same toggle as the saved button with the two roles swapped.
				if (bt_uncheckIS) {
					// 两个按钮不能同时取消选中
					if (!bt_savedIS) {
						bt_saved.setSelected(true);
						bt_savedIS = true;
					}
					bt_uncheck.setSelected(false);
					bt_uncheckIS = false;
				} else {
					bt_uncheck.setSelected(true);
					bt_uncheckIS = true;
				}
				if (bt_savedIS && bt_uncheckIS) {
					tv_BtLine.setBackgroundResource(R.color.linecolor);
				} else {
					tv_BtLine.setBackgroundResource(R.color.add_text_color);
				}
				if (!TextUtils.isEmpty(recheckItemIDs)
						|| !TextUtils.isEmpty(issue_num.getText().toString())) {
					hideInputSoft(LocalRecheckActivity.this);
					loading(cxt, "请稍候...");
					getLocalIssues();	
				}
				
			}
		});

		// 返回
		bt_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// 离线
		tv_lixian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// 检查项目
		iv_check_item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// typeID 1 and the current recheckItemMap under "Map" go to the picker; its result
				// is handled as request 1 in onActivityResult.
				Bundle mBundle = new Bundle();
				Intent it = new Intent(cxt, SelectRecheckItemActivity.class);
				mBundle.putInt("typeID", 1);
				mBundle.putSerializable("Map", recheckItemMap);
				it.putExtra("isOffLine",true);
				it.putExtras(mBundle);
				startActivityForResult(it, 1);
			}
		});
		// 所属组织
		iv_building.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// All four organisation maps are sent and come back under the same keys as request
				// 3.
				Intent intent = new Intent(cxt, RoomOrgActivity.class);
				intent.putExtra("houseMap", houseMap);
				intent.putExtra("buildingMap", buildingMap);
				intent.putExtra("communiteMap", communiteMap);
				intent.putExtra("orgMap", orgMap);
				intent.putExtra("isOffLine",true);
				startActivityForResult(intent, 3);
			}
		});
		// 设备
		iv_device.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same picker as check items with typeID 2 and deviceMap; the result is request 2.
				Bundle mBundle = new Bundle();
				Intent it = new Intent(cxt, SelectRecheckItemActivity.class);
				mBundle.putInt("typeID", 2);
				mBundle.putSerializable("Map", deviceMap);
				it.putExtra("isOffLine",true);
				it.putExtras(mBundle);
				startActivityForResult(it, 2);
			}
		});

		// 问题等级
		sp_severity_level.setOnItemSelectedListener(severityLevelClcik);

		// 搜索
		bt_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputSoft(LocalRecheckActivity.this);
				loading(cxt, "请稍候...");
				getLocalIssues();	
			
			}
		});

		// 下载
		btn_download.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Request 5; a return with result code 2 clears all filters and hides the list.
				Intent it = new Intent(cxt,RecheckActivity.class);
				it.putExtra("download",true);
				startActivityForResult(it, 5);
			}
		});
		
		// 保存
		btn_save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Fills the submission queue for this user from the local store and starts the
				// loop; an empty or null result only shows an alert.
				RecheckDB db = new RecheckDB();
				recheckIssues = db.getRecheckIssue(String.valueOf(UserID), 1);
				DatabaseManager.getInstance().closeDatabase();
				if(recheckIssues!=null && recheckIssues.size()>0){
					getRecheckLocalData();	
				}else{
					alert("没有可提交的数据");
				}
				
				
			}
		});
		
		// 条目
		lv_issue.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// position is shifted down by one before indexing issueList, so list row 1 maps to
				// issueList[0].
				Issue issue = issueList.get(position - 1);
				Intent intent = new Intent(cxt, RecheckDetailActivity.class);
				intent.putExtra("isOffLine",true);
				Log.d("recheck_log","issueid = "+issue.getIssueId());
				intent.putExtra("IssueID", issue.getIssueID());
				// Request 4; a return with result code 2 runs the query again so edits made in the
				// detail screen show up.
				startActivityForResult(intent, 4);
			}
		});

		// 控制展开
		tv_tips.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isConExp and the label text are switched together so the label always names the
				// action of the next tap.
				if (isConExp) {
					isConExp = false;
					ll_other_content.setVisibility(View.GONE);
					tv_tips.setText("更多条件");
				} else {
					isConExp = true;
					ll_other_content.setVisibility(View.VISIBLE);
					tv_tips.setText("收起条件");
				}
			}
		});

	}

	/**
	 * Requires a check item ID list or an issue number, otherwise it hides the loading bar and
	 * alerts. The state buttons map to the state argument: both or neither selected gives 2, only
	 * saved 1, only unsaved 0. Of the organisation maps only building and house IDs are passed;
	 * the query runs on the calling thread and its result is shown through message 7, or message 5
	 * when empty.
	 */
	private void getLocalIssues(){
		if (TextUtils.isEmpty(recheckItemIDs)
				&& TextUtils.isEmpty(issue_num.getText().toString())) {
            hideLoadingBar();
			alert("查验项目和问题编号不能同时为空");
			return;
		}
		String buildingID = getID(buildingMap);
		String houseID = getID(houseMap);
		String number = "";
		if (issue_num.getText() != null) {
			number = issue_num.getText().toString();
		}
		int state = 0;
		if ((bt_savedIS && bt_uncheckIS) || (!bt_savedIS && !bt_uncheckIS)) {
			state = 2;
		} else if (bt_savedIS && !bt_uncheckIS) {
			state = 1;
		} else if (!bt_savedIS && bt_uncheckIS) {
			state = 0;
		}

		RecheckDB db = new RecheckDB();
		issueList = db.queryIssues(String.valueOf(UserID), recheckItemIDs,
				number, buildingID, houseID, deviceIDs, severityLevelID, state,orderBy);
		DatabaseManager.getInstance().closeDatabase();

		if (issueList != null && issueList.size() > 0) {
			handler.sendEmptyMessage(7);
		} else {
			handler.sendEmptyMessage(5);
		}
	}


	/**
	 * Joins the IDs of the map's values with commas and no trailing comma, for example IDs 3 and 8
	 * give "3,8" in HashMap iteration order; an empty map gives an empty string.
	 */
	private String getID(HashMap<Integer, SortModel> map) {
		String value = "";
		Iterator iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry entry = (Entry) iterator.next();
			int itemID = ((SortModel) entry.getValue()).getId();
			value += itemID + ",";
		}
		if (value.length() > 0) {
			return value.substring(0, value.length() - 1);
		} else {
			return value;
		}
	}

	/**
	 * Appends each name plus a comma to the given prefix and keeps the trailing comma, so calls
	 * can be chained and the caller trims once, for example "" then "A," then "A,B,".
	 */
	private String getName(String name, HashMap<Integer, SortModel> map) {
		Iterator iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry entry = (Entry) iterator.next();
			String itemID = ((SortModel) entry.getValue()).getName();
			name += itemID + ",";
		}
		return name;
	}

	
	/**
	 * 获取问题等级
	 */
	private void selectSeverityLevel() {
		RecheckDB db = new RecheckDB();
		severityList = db.querySeverityLevel(UserID);
		DatabaseManager.getInstance().closeDatabase();
		if (severityList != null && severityList.size() > 0) {
			handler.sendEmptyMessage(2);
		}
	}

		
	/**
	 * Only result code 2 from a child screen is acted on; every other result code is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择页面返回结果码为2
		if (resultCode == 2) {
			String name = "";
			switch (requestCode) {
				// recheckItemIDs is rebuilt from the full map, children included, while the
				// displayed names use the deduplicated map, so a selected parent shows only its
				// own name.
				case 1: // 检查项
					if (data == null)
						return; // Activity enColse,Do nothing;
					recheckItemMap = (HashMap<Integer, ReCheckItem>) data
							.getSerializableExtra("Map");
					recheckItemIDs = "";
					Iterator iterator = recheckItemMap.entrySet().iterator();
					while (iterator.hasNext()) {
						Entry entry = (Entry) iterator.next();
						int itemID = ((ReCheckItem) entry.getValue()).getID();
						recheckItemIDs += itemID + ",";
					}
					if (recheckItemIDs.length() > 0) {
						recheckItemIDs = recheckItemIDs.substring(0,
								recheckItemIDs.length() - 1);
					}
					HashMap<Integer, ReCheckItem> repeatItem = new HashMap<Integer, ReCheckItem>();
					getNoRepeatedMap(repeatItem, recheckItemMap);
					iterator = repeatItem.entrySet().iterator();
					while (iterator.hasNext()) {
						Entry entry = (Entry) iterator.next();
						String itemName = ((ReCheckItem) entry.getValue()).getName();
						name += itemName + ",";
					}
					if (name.length() > 0) {
						auto_check_item.setText(name.substring(0,
								name.length() - 1));
					} else {
						auto_check_item.setText(name);
					}
					break;

				case 2: // 设备
					if (data == null)
						return; // Activity enColse,Do nothing;
					deviceMap = (HashMap<Integer, ReCheckItem>) data
							.getSerializableExtra("Map");
					deviceIDs = "";
					Iterator iterator2 = deviceMap.entrySet().iterator();
					while (iterator2.hasNext()) {
						Entry entry = (Entry) iterator2.next();
						int itemID = ((ReCheckItem) entry.getValue()).getID();
						deviceIDs += itemID + ",";
					}
					if (deviceIDs.length() > 0) {
						deviceIDs = deviceIDs.substring(0, deviceIDs.length() - 1);
					}
					HashMap<Integer, ReCheckItem> repeatDevice = new HashMap<Integer, ReCheckItem>();
					getNoRepeatedMap(repeatDevice, deviceMap);
					iterator2 = repeatDevice.entrySet().iterator();
					while (iterator2.hasNext()) {
						Entry entry = (Entry) iterator2.next();
						String itemName = ((ReCheckItem) entry.getValue()).getName();
						name += itemName + ",";
					}
					if (name.length() > 0) {
						auto_device.setText(name.substring(0, name.length() - 1));
					} else {
						auto_device.setText(name);
					}
					break;

				// Names are chained in order organisation, community, building, house, and the
				// single trailing comma is trimmed.
				case 3: // 所属组织
					if (data == null)
						return; // Activity enColse,Do nothing;
					houseMap = (HashMap<Integer, SortModel>) data
							.getSerializableExtra("houseMap");
					buildingMap = (HashMap<Integer, SortModel>) data
							.getSerializableExtra("buildingMap");
					communiteMap = (HashMap<Integer, SortModel>) data
							.getSerializableExtra("communiteMap");
					orgMap = (HashMap<Integer, SortModel>) data
							.getSerializableExtra("orgMap");
					name = getName(name, orgMap);
					name = getName(name, communiteMap);
					name = getName(name, buildingMap);
					name = getName(name, houseMap);
					if (name.length() > 0) {
						auto_building.setText(name.substring(0, name.length() - 1));
					} else {
						auto_building.setText(name);
					}
					break;

				case 4:
					getLocalIssues();
					break;
				// Clears the item, device, house and building selections and their text, resets
				// the issue number and severity level, reloads the levels and hides the list.
				case 5:
					recheckItemMap.clear();
					recheckItemIDs = "";
					auto_check_item.setText("");

					deviceMap.clear();
					deviceIDs = "";
					auto_device.setText("");

					houseMap.clear();
					buildingMap.clear();
					auto_building.setText("");

					issue_num.setText("");
					severityLevelID = 0;
					severityLevelName = "";
					selectSeverityLevel();

					lv_issue.setVisibility(View.GONE);
					tv_issueTishi.setVisibility(View.VISIBLE);
					tv_issues_title.setVisibility(View.VISIBLE);

					break;

				default:
					break;
			}
		}
	}
	
	
	/**
	 * Copies every entry and then removes each item's descendants, so only the top-most selected
	 * items remain: a parent P and its child C both selected leave only P. Removal is by child ID,
	 * so this only works when the map's keys are the item IDs.
	 */
	private void getNoRepeatedMap(HashMap<Integer, ReCheckItem> repeatMap,
								  HashMap<Integer, ReCheckItem> map) {
		repeatMap.putAll(map);
		Iterator iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry entry = (Entry) iterator.next();
			ReCheckItem item = (ReCheckItem) entry.getValue();
			removeRepetitiveItem(item, repeatMap);
		}
	}

	/**
	 * Walks getList depth first, removing children and then their own children from the map.
	 */
	private void removeRepetitiveItem(ReCheckItem item,
									  HashMap<Integer, ReCheckItem> map) {
		List<ReCheckItem> items = item.getList();
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				ReCheckItem childItem = items.get(i);
				map.remove(childItem.getID());
				removeRepetitiveItem(childItem, map);
			}
		}

	}

	/**
	 * 绑定问题等级
	 */
	protected void bindLevelType(List<SeverityLevel> data) {
		LevelAdapter adapter = new LevelAdapter(cxt, R.layout.spinner_item,
				data);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_severity_level.setAdapter(adapter);
	}

	/**
	 * Each level's name becomes the text and its ID the tag of a TextView, which onItemSelected
	 * reads back.
	 */
	private class LevelAdapter extends ArrayAdapter {

		List<SeverityLevel> list;
		int rid = 0;
		Context cxt;

		public LevelAdapter(Context cxt, int textViewResourceId,
							List<SeverityLevel> list) {
			super(cxt, textViewResourceId, list);
			this.cxt = cxt;
			this.list = list;
			this.rid = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) { // 若convertView==null，则重新创建，否则使用convertView
				LayoutInflater vi;
				vi = LayoutInflater.from(cxt);
				v = vi.inflate(rid, null);
			}

			TextView tv = (TextView) v;
			if (list != null && list.size() > 0) {
				SeverityLevel st = list.get(position);
				tv.setText(st.getName());
				tv.setTag(st.getID());
			}
			return v;
		}

		@Override
		public String getItem(int position) {
			if (list != null && list.size() > 0) {
				 SeverityLevel st = this.list.get(position);
				 if (st != null) {
					 return st.getName();
				 }
			 }
			return "";
		}
	}

}

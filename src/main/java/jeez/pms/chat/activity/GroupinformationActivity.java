/*
 * Shows one chat group's details and lets the user change its settings or leave it.
 * GetGroupListAsync fetches the group detail from a web service, and parseXML fills filterData and
 * membersid from it, which feed the member grid. getCompleteFilterData then fills in each member's
 * details from the local employee database. Toggling the do-not-disturb or mute-all switch starts
 * a background request, and a failure flips the switch back through setBackSlipButton. Exiting or
 * dissolving the group asks for confirmation first, and on success clears the local chat records
 * and broadcasts the group id. onCreate must read the extras before initData, because the tasks
 * started there send groupID.
 */
package jeez.pms.chat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.Employee;
import jeez.pms.bean.SortModel;
import jeez.pms.chat.adapter.ChatImageAdapter;
import jeez.pms.chat.manager.ChatDBManager;
import jeez.pms.chat.service.ChatBiz;
import jeez.pms.chat.service.SetForbidTalkAsyn;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.chat.utils.ToastUtil;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.NeedDataSync;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CharacterParser;
import jeez.pms.mobilesys.R;
import jeez.pms.slipbutton.OnChangedListener;
import jeez.pms.slipbutton.SlipButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Implements OnClickListener for the back button, exit button and name row, and OnChangedListener
 * for both slip buttons, which OnChanged tells apart by the string tag each was registered with.
 */
public class GroupinformationActivity extends BaseActivity implements View.OnClickListener,OnChangedListener {
	private static final String tag = "GroupinformationActivity";
	private ImageButton vtc_bt_back;
	private TextView vtc_tv;
	private TextView vtc_confirm;
	private TextView et_groupname;
	private SlipButton slipBtnNotDisturb;// 消息免打扰
	private SlipButton slipBtnForbidTalk;// 全员禁言
	/**
	 * Starts from the isForbid extra, is set on every mute toggle and reset when the request
	 * fails, and is broadcast on back and on destroy.
	 */
	private boolean isForbid;// 全员禁言
	private TextView tv_agi;
	private GridView gv_agi;
	private Button btn_exit_agi;
	private RelativeLayout namelayout; // 更改群名称
	private View layGroupInfo, layForbidTalk;

	private Context cxt;
	/**
	 * Stays true until parseXML compares the first member with the current employee, so the grid
	 * and the rename row act as if the user were the creator until the detail loads.
	 */
	private boolean isGroupCreate = true;
	/**
	 * Picks the exit dialog (true) or the dissolve dialog (false); getMemberById sets it to false
	 * only for the creator of a type 1, 6 or 7 group.
	 */
	private boolean isExit = true;
	private int groupID;
	private String groupName;
	private boolean havedata = false;
	private List<SortModel> members;
	private List<String> sortletters = new ArrayList<String>();
	/**
	 * Employee ids in the same order as filterData; parseXML and changeTransEmployeeIdArray
	 * rebuild it.
	 */
	private int[] membersid;
	private List<Employee> list;
	private boolean issync = false;
	/**
	 * The same list instance is handed to ChatImageAdapter, so it is changed in place and the grid
	 * is refreshed with notifyDataSetChanged.
	 */
	private List<SortModel> filterData = new ArrayList<SortModel>();
	private CharacterParser characterParser;
	private ChatImageAdapter adapter;
	private ChatDBManager chatManager;
	/**
	 * MemberID of the first MemberList entry, later sent as HolderID when dissolving; it stays 0
	 * if the detail never loaded.
	 */
	private int groupcreateid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_groupinformation);
		CommonHelper.initSystemBar(this);
		cxt = this;
		AppManager.getAppManager().addActivity(this);
		// One receiver handles all three actions below and is unregistered once in onDestroy.
		receive = new MyReceiverByName();
		IntentFilter filter = new IntentFilter();
		filter.addAction("namebygroup");
		registerAppReceiver(receive, filter);
		registerAppReceiver(receive, new IntentFilter("changename"));
		registerAppReceiver(receive,new IntentFilter("receiver_add_group_member"));
		// The starting Intent must carry extras; getExtras otherwise returns null and getInt
		// throws.
		Bundle bundle = getIntent().getExtras();
		groupID = bundle.getInt("GroupID");
		groupName = bundle.getString("GroupName");
		isForbid = bundle.getBoolean("isForbid");
		initView();
		initData();
	}
	
	/**
	 * From API 33 the receiver is registered as not exported, so broadcasts from other apps don't
	 * reach it; older versions use the two-argument form.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 初始化view
	private void initView() {
		vtc_bt_back = (ImageButton) findViewById(R.id.vtc_bt_back);
		vtc_bt_back.setImageResource(R.drawable.imageback);
		vtc_bt_back.setOnClickListener(this);
		vtc_tv = (TextView) findViewById(R.id.vtc_tv);
		vtc_tv.setText("群组资料");
		vtc_confirm = (TextView) findViewById(R.id.vtc_confirm);
		vtc_confirm.setVisibility(View.GONE);
		et_groupname = (TextView) findViewById(R.id.et_groupname);
		slipBtnNotDisturb = (SlipButton) findViewById(R.id.slipbutton1);
		slipBtnForbidTalk = (SlipButton) findViewById(R.id.slipButtonForbidAllTalk);
		// OnChanged treats any tag other than "IsNotDisturb" as the mute-all switch.
		slipBtnForbidTalk.SetOnChangedListener("ForbidTalk", this);
		tv_agi = (TextView) findViewById(R.id.tv_agi);
		gv_agi = (GridView) findViewById(R.id.gv_agi);
		btn_exit_agi = (Button) findViewById(R.id.btn_exit_agi);
		namelayout = (RelativeLayout) findViewById(R.id.layout1_agi);
		layGroupInfo = findViewById(R.id.layGroupInfo);
		layForbidTalk = findViewById(R.id.layForbidTalk);
	}

	private void initData() {
		namelayout.setOnClickListener(this);
		btn_exit_agi.setOnClickListener(this);
		slipBtnNotDisturb.SetOnChangedListener("IsNotDisturb", this);
		characterParser = CharacterParser.getInstance();// 汉字转拼音字符串
		// The result comes back in onPostExecute on the main thread, which calls parseXML.
		new GetGroupListAsync()
				.execute(new Integer[] { groupID });
		
		gv_agi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The adapter is built with isGroupCreate, so for a type 1 creator positions 0 and
				// 1 are the add and delete tiles and members start at 2; for example, position 4
				// shows filterData.get(2).
				if (isGroupCreate && CommonUtils.Current_GroupType == 1) {
							if (position == 0) {// 添加
								// The add page opens only once the member ids are known.
								if (membersid.length != 0) {
									Bundle bundle = new Bundle();
									bundle.putIntArray("MemberIds", membersid);
									bundle.putInt("fromPage", 1);
									bundle.putInt("groupID", groupID);
									nextActivity(CreateGroupActivity2.class,bundle);
								}
							} else if (position == 1) {// 删除
								// With a single member, who is the creator, the delete tile opens
								// that member's detail instead of the delete page.
								if (membersid.length == 1) {
									CommonUtils.turnToGroupMemberDetail(GroupinformationActivity.this, filterData.get(0), slipBtnForbidTalk.NowChoose);
								} else {
									Bundle bundle = new Bundle();
									bundle.putIntArray("MemberIds", membersid);
									bundle.putInt("fromPage", 1);
									bundle.putInt("groupID", groupID);
									List<SortModel> l = new ArrayList<SortModel>();
									l.addAll(filterData);
									// Removes the current employee from the copy so the creator
									// can't pick themselves; only the first match is removed.
									for (int i = 0; i < l.size(); i++) {
										if (l.get(i).getEmployeeid() == CommonHelper.getConfigSingleIntKey(cxt,Config.EMPLOYEEID)) {
											l.remove(i);
											break;
										}
									}
									// filledData makes fresh copies with sort letters, so the
									// delete page never touches the grid's own models.
									bundle.putSerializable("isSelectedMember",(Serializable) filledData(l));
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(),DeleteMemberActivity.class);
									intent.putExtras(bundle);
									// Request code 5 is handled in onActivityResult, which removes
									// the returned members from the grid.
									startActivityForResult(intent, 5);
								}
							} else {
								SortModel model = filterData.get(position - 2);
								model.setId(groupID);
								CommonUtils.turnToGroupMemberDetail(GroupinformationActivity.this, model, slipBtnForbidTalk.NowChoose);
							}
				} else {
					// Without the add and delete tiles, the grid position maps directly to
					// filterData.
					SortModel model = filterData.get(position);
					model.setId(groupID);
					CommonUtils.turnToGroupMemberDetail(GroupinformationActivity.this, model, slipBtnForbidTalk.NowChoose);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vtc_bt_back:
			// Sends the current mute state before finishing; onDestroy sends the same broadcast
			// again.
			Intent intent = new Intent();
			intent.setAction("isForbid");
			intent.putExtra("isForbid", isForbid);
			sendBroadcast(intent);
			finish();
			break;
		case R.id.btn_exit_agi:
			if (isExit) {
				showConfirmExitGroupDialog();
			} else {
				showConfirmDissolveGroupDialog();
			}
			break;
		case R.id.layout1_agi:
			// Only the creator may rename the group; the current name is passed so the rename page
			// can show it.
			if (isGroupCreate) {
				Bundle bundle = new Bundle();
				bundle.putInt("frompage", 1);
				bundle.putInt("groupId", groupID);
				bundle.putString("groupName", et_groupname.getText().toString().trim());
				nextActivity(ChangeChatNameActivity.class,bundle);
			}
			break;
		}
	}
	/**
	 * Flips the switch back to its previous state with its change listener disabled, so the reset
	 * doesn't call OnChanged and send another request; invalidate redraws it.
	 */
	private void setBackSlipButton(SlipButton button){
		button.isChgLsnOn = false;
		button.setChecked(!button.NowChoose);  
		button.isChgLsnOn = true;
		button.invalidate();
	}
	// 点击退出群时显示对话框
		public void showConfirmExitGroupDialog() {
			new android.app.AlertDialog.Builder(this)
					.setTitle("您确定要退群吗？退群后聊天记录将被清空")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									new SignOutGroupAsyn()
											.execute(new Integer[] { groupID });
								}
							}).setNegativeButton("取消", null).show();
		}

		// 点击解组时显示对话框
		public void showConfirmDissolveGroupDialog() {
			new android.app.AlertDialog.Builder(this)
					.setTitle("您确定要解散本群吗？解散后聊天记录将被清空")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									new DissolveGroupAsyn()
											.execute(new Integer[]{groupID});
								}
							}).setNegativeButton("取消", null).show();
		}
		
		/**
		 * Creates the DB manager on first use, deletes this user's records for the group, sets the
		 * shared exit flag to 1, broadcasts the group id and closes the page.
		 */
		private void deleteGroupChatContent() {
			if(null==chatManager){
				chatManager = new ChatDBManager();
			}
			chatManager.deleteChatRecordByUserIdAndGroupId(CommonHelper.getConfigSingleIntKey(cxt, "UserID"), groupID);
			CommonUtils.Flag_Eixt_Or_Dissolve_Group = 1;
			Intent noticeChatRecordList = new Intent("receiver_exit_or_dissolve_group");
			noticeChatRecordList.putExtra("GroupID", groupID);
			sendBroadcast(noticeChatRecordList);
			finish();
		}
	protected void displaydata() {
	}
	// 获取跟多群信息
		private void parseXML(String str) {
			try {
				JSONObject root = new JSONObject(str);
				boolean IsSuccess = root.getBoolean("IsSuccess");
				if (IsSuccess) {
					et_groupname.setText(root.getString("GroupName"));
					slipBtnNotDisturb.setChecked(root.optBoolean("IsNotDisturbed"));
					slipBtnForbidTalk.setChecked(root.optBoolean("IsGag"));
					tv_agi.setText("全部成员 ("+ root.getInt("Total") + "人)");
					boolean IsHaveRight = root.optBoolean("IsHaveRight");
					// The mute-all row appears only if the server grants the right and the group
					// type is not 1, 6 or 7.
					if (IsHaveRight && CommonUtils.Current_GroupType != 1 && CommonUtils.Current_GroupType != 7 && CommonUtils.Current_GroupType != 6) {
						layForbidTalk.setVisibility(View.VISIBLE);
					}

					JSONArray jsonA = root.getJSONArray("MemberList");
					filterData.clear();
					// membersid and filterData are built from the same loop, so index i refers to
					// the same member in both.
					membersid = new int[jsonA.length()];
					for (int i = 0; i < jsonA.length(); i++) {
						JSONObject jsonObetc = jsonA.getJSONObject(i);
						SortModel sortModel = new SortModel();
						// The first member entry is treated as the creator and compared with the
						// logged-in employee id.
						if (i == 0) {
							groupcreateid = jsonObetc.optInt("MemberID");
							if (groupcreateid == CommonHelper.getConfigSingleIntKey(cxt,Config.EMPLOYEEID)) {
								isGroupCreate = true;
							} else {
								isGroupCreate = false;
							}
						}// 是否是群组的创建者	
						membersid[i]=jsonObetc.optInt("MemberID");
						sortModel.setEmployeeid(jsonObetc.optInt("MemberID"));
						sortModel.setName(jsonObetc.optString("MemberName"));
						filterData.add(sortModel);
					}
					// The grid, the exit button and the adapter are set up only after the member
					// list is parsed.
					getMemberById(membersid);
				} else {
					String errorMsg = root.optString("ErrorMessage");
					if(!TextUtils.isEmpty(errorMsg)){
						ToastUtil.toastShort(cxt, errorMsg);
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		private SortModel AddSortModel(Employee employee) {
			SortModel s = new SortModel();
			s.setName(employee.getName());
			s.setSex(employee.getSex());
			s.setDepartment(employee.getDeptName());
			s.setPost(employee.getGangwei());
			s.setEmail(employee.getEmail());
			s.setPhone(employee.getPhone());
			s.setMobilephone(employee.getMobile());
			s.setCulturedegree(employee.getCulturedegree());
			s.setBirthday(employee.getBirthday());
			s.setBirthaddress(employee.getBirthaddress());
			s.setAddress(employee.getAddress());
			s.setEmployeeid(employee.getEmployeeID());
			s.setAccessoriesid(employee.getAccessoryid());
			s.setUserid(employee.getUserid());
			s.setUpdatetime(employee.getUpdateTime());
			return s;
		}

		/**
		 * Replaces each member that matches a local employee with a full model from AddSortModel;
		 * members with no match keep only their id and name. If the local table is empty it starts
		 * a sync and leaves filterData unchanged. Any exception is only logged.
		 */
		private void getCompleteFilterData() {
			try {
				list = new EmployeeDb().query();
				if (list != null && list.size() != 0) {
					for (int i = 0; i < filterData.size(); i++) {
						for (int j = 0; j < list.size(); j++) {
							if (filterData.get(i).getEmployeeid() == list.get(j).getEmployeeID()) {
								// Removing and inserting at the same index keeps the order and
								// size, so membersid still lines up with filterData.
								filterData.remove(i);
								filterData.add(i, AddSortModel(list.get(j)));
								break;
							}
						}
					}
				} else {
					sync(GroupinformationActivity.this, 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Sets the exit button from the group type: type 1 shows dissolve to the creator and exit
		 * to others, types 6 and 7 show dissolve to the creator only, and any other type hides it.
		 * Nothing is shown if there are no members.
		 */
		private void getMemberById(int[] membersid) {
			getCompleteFilterData();
			if (filterData != null && filterData.size() > 0) {
			    layGroupInfo.setVisibility(View.VISIBLE);
			    switch(CommonUtils.Current_GroupType) {
			    case 1:
			    	if (isGroupCreate) {//若为群主
			    		btn_exit_agi.setVisibility(View.VISIBLE);
			    		btn_exit_agi.setText("解散");
						isExit = false;	
					}else{
						btn_exit_agi.setVisibility(View.VISIBLE);
						btn_exit_agi.setText("退出");
						isExit = true;
					}
			    	break;
			    case 7:
			    case 6:
			    	if (isGroupCreate) {//若为群主
			    		btn_exit_agi.setVisibility(View.VISIBLE);
			    		btn_exit_agi.setText("解散");
						isExit = false;	
					}else{
						btn_exit_agi.setVisibility(View.GONE);
					}
			    	break;
			    default:
			    	btn_exit_agi.setVisibility(View.GONE);
			    }
				// The adapter is created here only, and memberChanged relies on it existing.
				adapter = new ChatImageAdapter(cxt,filterData,isGroupCreate);
				gv_agi.setAdapter(adapter);
			}
		}

		/**
		 * Holds the activity as a lock while it registers the listener and starts the sync. A
		 * result whose text parses as true posts message 0 to the handler.
		 */
		private void sync(Activity activity, int source) {
			synchronized (cxt) {
				NeedDataSync dataSync = new NeedDataSync(cxt);
				dataSync.OkListenerSource.addListener(new MyEventListener() {
					@Override
					public void doEvent(Object arg0, Object arg1) {
						issync = false;
						if (arg1 != null && Boolean.parseBoolean(arg1.toString())) {
							handler.sendEmptyMessage(0);
						}
					}
				});
				dataSync.Sync(activity);
			}
		}

		/**
		 * Copies each model field by field and sets its sort letter from the first pinyin
		 * character. For example, pinyin "zhang" gives "Z", while an empty or non-letter start
		 * gives "#".
		 */
		private List<SortModel> filledData(List<SortModel> data) {
			List<SortModel> l = new ArrayList<SortModel>();
			for (int i = 0; i < data.size(); i++) {
				SortModel sortModel = new SortModel();
				sortModel.setName(data.get(i).getName());
				sortModel.setSex(data.get(i).getSex());
				sortModel.setDepartment(data.get(i).getDepartment());
				sortModel.setPost(data.get(i).getPost());
				sortModel.setEmail(data.get(i).getEmail());
				sortModel.setPhone(data.get(i).getPhone());
				sortModel.setMobilephone(data.get(i).getMobilephone());
				sortModel.setCulturedegree(data.get(i).getCulturedegree());
				sortModel.setBirthday(data.get(i).getBirthday());
				sortModel.setBirthaddress(data.get(i).getBirthaddress());
				sortModel.setAddress(data.get(i).getAddress());
				sortModel.setEmployeeid(data.get(i).getEmployeeid());
				sortModel.setAccessoriesid(data.get(i).getAccessoriesid());
				sortModel.setUserid(data.get(i).getUserid());
				sortModel.setUpdatetime(data.get(i).getUpdatetime());
				// 汉字转换成拼音
				String pinyin = characterParser.getSelling(data.get(i).getName());
				String sortString;
				if (pinyin.length() > 0) {
					sortString = pinyin.substring(0, 1).toUpperCase();
				} else {
					sortString = "";
				}
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					sortModel.setSortLetters(sortString.toUpperCase());
				} else {
					sortModel.setSortLetters("#");
				}
				l.add(sortModel);
			}
			return l;
		}

		/**
		 * Runs on the main thread; FAIL and SUCCESS come from SetForbidTalkAsyn, which is given
		 * this handler in OnChanged.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SetForbidTalkAsyn.FAIL:
					hideLoadingBar();
					// After the revert, NowChoose shows the state before the failed request. For
					// example, an unmute request that fails puts the switch back on, so NowChoose
					// is true and the unmute-failed text is shown, unless the server sent its own
					// message.
					setBackSlipButton(slipBtnForbidTalk);
					isForbid = slipBtnForbidTalk.NowChoose;
					if(!TextUtils.isEmpty(msg.obj.toString())){
						ToastUtil.toastShort(cxt, msg.obj.toString());
					}else{
						if (slipBtnForbidTalk.NowChoose) {
							ToastUtil.toastShort(cxt, "解除禁言失败");
						} else
							ToastUtil.toastShort(cxt, "设置禁言失败");
					}
					break;
				case SetForbidTalkAsyn.SUCCESS:
					hideLoadingBar();
					break;
				case 0:
					displaydata();
					break;
				case 1:
					setBackSlipButton(slipBtnNotDisturb);
					break;
				}
			}
		};

		@Override
		public void OnChanged(String str, boolean checkState) {
			// Without a network connection the switch is reverted and no request is sent.
			if (!CommonHelper.IsConnectNet(cxt)) { 
				if("IsNotDisturb".equals(str)){
					setBackSlipButton(slipBtnNotDisturb);
				}else{
					setBackSlipButton(slipBtnForbidTalk);
				}
				ToastUtil.toastShort(cxt, "没有连接到网络,请检查网络设置");
				return;
			}
			if("IsNotDisturb".equals(str)){
				new SetMessageDisturbedAsyn(cxt,checkState).execute(new Integer[] { groupID });
			}else{
				// isForbid is set before the request succeeds; the FAIL branch of the handler sets
				// it back from the reverted switch.
				isForbid = checkState;
				SetForbidTalkAsyn asyn = new SetForbidTalkAsyn(cxt,"SetAllMembersGag", handler, checkState);
				loading(cxt, "正在提交数据...");
				asyn.execute(new Integer[] { groupID });
			}
	
		}

		MyReceiverByName receive;

		/**
		 * 接收其他页面改变文本框内容的广播接收者
		 * 
		 */
		public class MyReceiverByName extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				// "changename" reads the "Name" extra, while any other action, such as
				// "namebygroup", reads "name".
				if ("changename".equals(intent.getAction())) {
					String name = intent.getStringExtra("Name");
					et_groupname.setText(name);
				} else if ("receiver_add_group_member".equals(intent.getAction())) {
					List<SortModel> selectList = (List<SortModel>) intent.getSerializableExtra("SelectList");
					if (selectList != null && selectList.size() > 0) {
						// Replaces the whole member list with the selection, then refreshes the
						// count, the grid and membersid.
						filterData.clear();
						filterData.addAll(selectList);
						memberChanged();
					}
				} else if (intent != null) {
					String name = intent.getStringExtra("name");
					et_groupname.setText(name);
				}
			}
		}

		/**
		 * Sends the do-not-disturb choice for the group and reverts the switch if the server does
		 * not confirm it.
		 */
		private class SetMessageDisturbedAsyn extends AsyncTask<Integer, Void, String> {
			private Context cxt;
			private boolean isDisturb;
			public SetMessageDisturbedAsyn(Context cxt, boolean b) {
				this.cxt = cxt;
				this.isDisturb = b;
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loading(cxt, "正在提交数据...");
			}

			@Override
			protected String doInBackground(Integer... params) {
				JSONObject param = new JSONObject();
				String valCity = null;
				try {
					param.put("DbName", CommonHelper.getConfigSingleStringKey(cxt,"DbNumber"));
					param.put("UserID", CommonHelper.getConfigSingleIntKey(cxt,"UserID"));
					param.put(Config.EMPLOYEEID, CommonHelper.getConfigSingleIntKey(cxt,Config.EMPLOYEEID));
					param.put("GroupID", params[0]);
					param.put("GroupType", CommonUtils.Current_GroupType);
					param.put("IsNotDisturbed", isDisturb);
					// Returns null if building the JSON or the call throws, and onPostExecute
					// treats null as a failure.
					valCity = ChatBiz.CallWebService(GroupinformationActivity.this,"SetMessageDisturbed", param.toString());
					Log.e(tag, "valcity=" + valCity + "\nparam="+ param.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return valCity;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				hideLoadingBar();
				// A null result or IsSuccess false reverts the switch; a reply that isn't valid
				// JSON only logs the error and leaves the switch as set.
				if (result == null) {
					setBackSlipButton(slipBtnNotDisturb);
					ToastUtil.toastShort(cxt, "设置免打扰失败");
				} else {
					try {
						JSONObject root = new JSONObject(result);
						boolean IsSuccess = root.optBoolean("IsSuccess");
						if (!IsSuccess) {
							setBackSlipButton(slipBtnNotDisturb);
							ToastUtil.toastShort(cxt, "设置免打扰失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Calls GetGroupDetailByID; the first SOAP property holds the JSON text that parseXML
		 * reads.
		 */
		public class GetGroupListAsync extends
				AsyncTask<Integer, Void, SoapObject> {
			@Override
			protected void onPreExecute() {
				loading(cxt, "正在加载数据.....");
			}

			@Override
			protected SoapObject doInBackground(Integer... params) {
				int id = params[0];

				HashMap<String, Object> rpc = new HashMap<String, Object>();
				rpc.put("DbName", CommonHelper.getConfigSingleStringKey(cxt,"DbNumber"));
				rpc.put("UserID",CommonHelper.getConfigSingleIntKey(cxt,"UserID"));
				rpc.put(Config.EMPLOYEEID,CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID));
				rpc.put("GroupID", id);
				rpc.put("GroupType", CommonUtils.Current_GroupType);
				SoapObject result = null;
				try {
					result = ChatBiz.Invoke("GetGroupDetailByID", rpc, cxt);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				if (result == null) {
					Toast.makeText(getApplicationContext(), "获取数据失败",
							Toast.LENGTH_SHORT).show();
					hideLoadingBar();
				} else {
					String root = result.getProperty(0).toString();
					parseXML(root);
					hideLoadingBar();
				}
				super.onPostExecute(result);
			}
		}

		/**
		 * Calls SignOutGroup. On success the local records are cleared and the page closes; a
		 * false IsSuccess only hides the loading bar.
		 */
		public class SignOutGroupAsyn extends AsyncTask<Integer, Void, SoapObject> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loading(cxt, "正在加载数据.....");
			}

			@Override
			protected SoapObject doInBackground(Integer... params) {
				int groupId = params[0];
				HashMap<String, Object> paramsArr = new HashMap<String, Object>();
				paramsArr.put("DbName",	CommonHelper.getConfigSingleStringKey(cxt,"DbNumber"));
				paramsArr.put("UserID", CommonHelper.getConfigSingleIntKey(cxt,	"UserID"));
				paramsArr.put(Config.EMPLOYEEID,
						CommonHelper.getConfigSingleIntKey(cxt,Config.EMPLOYEEID));
				paramsArr.put("GroupID", groupId);
				SoapObject result = null;
				try {
					result = ChatBiz.Invoke("SignOutGroup", paramsArr, cxt);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				if (result == null) {
					Toast.makeText(getApplicationContext(), "网络出问题了", Toast.LENGTH_SHORT).show();
					hideLoadingBar();
				} else {
					String root = result.getProperty(0).toString();
					
					JSONObject object;
					try {
						object = new JSONObject(root);
						boolean success = object.getBoolean("IsSuccess");
						if (success) {
							deleteGroupChatContent();
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}
					hideLoadingBar();
				}
				super.onPostExecute(result);
			}
		}

		public class DissolveGroupAsyn extends
				AsyncTask<Integer, Void, SoapObject> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loading(cxt, "正在加载数据.....");
			}

			@Override
			protected SoapObject doInBackground(Integer... params) {
				int groupId = params[0];
				HashMap<String, Object> paramsArr = new HashMap<String, Object>();
				paramsArr.put("DbName",	CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
				paramsArr.put("UserID", CommonHelper.getConfigSingleIntKey(cxt,	"UserID"));
				// groupcreateid comes from the first member parsed in parseXML.
				paramsArr.put("HolderID", groupcreateid);
				paramsArr.put("GroupID", groupId);
				paramsArr.put("GroupType", CommonUtils.Current_GroupType);
				SoapObject result = null;
				try {
					result = ChatBiz.Invoke("DissolveGroup", paramsArr, cxt);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(SoapObject result) {
				if (result == null) {
					Toast.makeText(getApplicationContext(), "网络出问题了", Toast.LENGTH_SHORT).show();
					hideLoadingBar();
				} else {
					String root = result.getProperty(0).toString();
					JSONObject object;
					try {
						object = new JSONObject(root);
						boolean success = object.getBoolean("IsSuccess");
						if (success) {
							deleteGroupChatContent();
						}else{
							// Unlike sign-out, a failed dissolve shows the server's ErrorMessage.
							ToastUtil.toastShort(GroupinformationActivity.this, object.optString("ErrorMessage"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					hideLoadingBar();
				}
				super.onPostExecute(result);
			}

		}
		@Override
		protected void onDestroy() {
			// Unregistering the receiver removes all three filters registered for it in onCreate.
			unregisterReceiver(receive);
			Intent intent = new Intent();
			intent.setAction("isForbid");
			intent.putExtra("isForbid", isForbid);
			sendBroadcast(intent);
			super.onDestroy();
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only a RESULT_OK return from the delete page (request code 5) changes the member
			// list.
			if (resultCode==RESULT_OK) {
				switch (requestCode) {
				case 5:
					List<SortModel> deleteList = (List<SortModel>)data.getSerializableExtra("DeleteList");
					if (deleteList != null && deleteList.size() > 0) {
						for (int i = 0; i < deleteList.size(); i++) {
							// j-- rechecks the index that the next element shifted into, so every
							// entry with a deleted id is removed, duplicates included.
							for (int j = 0; j < filterData.size(); j++) {
								if (deleteList.get(i).getEmployeeid() == filterData.get(j).getEmployeeid()) {
									filterData.remove(j);
									j--;
								}
							}
						}
						memberChanged();
					}
					break;
				}
			}
		}

		// 群成员列表有变化的话，刷新界面
		private void memberChanged() {
			// The count comes from filterData, so it matches the grid instead of the server's
			// Total. It needs the adapter that getMemberById creates.
			tv_agi.setText("全部成员 (" + filterData.size() + "人)");
			adapter.notifyDataSetChanged();
			changeTransEmployeeIdArray(filterData);
		}

		/**
		 * Rebuilds membersid in list order so the add and delete pages get the current member ids.
		 */
		private void changeTransEmployeeIdArray(List<SortModel> selectList) {
			membersid = new int[selectList.size()];
			for (int i = 0; i < membersid.length; i++) {
				membersid[i] = selectList.get(i).getEmployeeid();
			}
		}
}

/*
 * Shows a paged grid of rooms for one building, community or organization, with keyword search,
 * pull-down reload and pull-up load-more, and opens DispatchTypeActivity for a room that has
 * customers. Each fetch runs through GetHousesV2Async, whose success and failure listeners post
 * messages to a main-thread Handler that appends rooms to roomList and refreshes the adapter.
 * MaxID is the paging value passed to each fetch and is reset to 0 whenever the list is cleared.
 * The first unfiltered list, passed in or fetched, is kept in firstInList so leaving search can
 * restore it without a request. A "DispatchSubmitComplete" broadcast closes the screen.
 */
package jeez.pms.mobilesys.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.adapter.DispatchRoomAdapter;
import jeez.pms.asynctask.GetHousesV2Async;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.InspectionDispatch;
import jeez.pms.bean.Room;
import jeez.pms.bean.RoomCustomers;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.ClearEditText;
import jeez.pms.view.PullToRefreshView;

public class RoomSelectActivity extends BaseActivity {
	private GridView gv_room;
	private Button btn_dishistory;	//派工列表按钮
	private List<Room> roomList = new ArrayList<Room>();
	private DispatchRoomAdapter adapter;
	private int buildingID;		//楼栋ID
	private int communityID;	//小区ID
	private int orgID;			//组织ID
	/**
	 * Set to the ID of the last room in each non-empty batch and passed to the next
	 * GetHousesV2Async request; every path that clears roomList also sets it back to 0.
	 */
	private int MaxID = 0;
	private Context cxt;
	private PullToRefreshView pullToRefreshView;
	/**
	 * Sent with every fetch; it is null when the intent has no "SearchStr" extra, until a search
	 * or resetSearchStatus assigns it.
	 */
	private String SearchStr = "";		//搜索的关键字
	private String search;
	private LinearLayout ll_search1;
	private Button bt_pre;
	private LinearLayout ll_edittext;
	private Button search_button;
	private ClearEditText mClearEditText;
	private BroadcastReceiver receiver;
	private ImageButton bt_back;
	private TextView search_text;
	private TextView titlestring;
	/**
	 * True from the keyboard search action until resetSearchStatus runs.
	 */
	private boolean isSearch = false;
	/**
	 * True only while a footer request is pending; it picks "没有更多数据" over "没有数据" for an empty or
	 * failed result.
	 */
	private boolean isLoadMore = false;
	private boolean isFirstIn = true;	//判断是否是第一次进入
	/**
	 * Unfiltered list restored by resetSearchStatus; filled either from the intent or from the
	 * first successful non-search fetch.
	 */
	private List<Room> firstInList = new ArrayList<Room>();

	private InspectionDispatch inspection;
	private RelativeLayout rl_title;

	/**
	 * Messages: what 1 carries a List of rooms to append, 2 carries error text, 3 opens the
	 * keyboard; every message first hides the loading bar.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideLoadingBar();
			switch (msg.what) {
			case 1:
				pullToRefreshView.onHeaderRefreshComplete();
				pullToRefreshView.onFooterRefreshComplete();
				if (msg.obj != null) {
					List<Room> rList = (List<Room>) msg.obj;
					// An empty batch only alerts and returns, leaving roomList and MaxID
					// untouched, so the rooms already shown stay.
					if (rList.size() == 0) {
						if (isLoadMore) {
							alert("没有更多数据");
						} else {
							alert("没有数据");
						}
						isLoadMore = false;
						return;
					}
					MaxID = rList.get(rList.size()-1).getID();
					roomList.addAll(rList);
					// The adapter is created on the first non-empty batch and holds roomList
					// itself, so later additions only need notifyDataSetChanged.
					if (adapter == null) {
						adapter = new DispatchRoomAdapter(cxt,roomList);
						gv_room.setAdapter(adapter);
					}else {
						adapter.notifyDataSetChanged();
					}
					isLoadMore = false;
				}
				break;
			case 2:
				// Both indicators are stopped because this message can follow either a header or a
				// footer request.
				pullToRefreshView.onHeaderRefreshComplete();
				pullToRefreshView.onFooterRefreshComplete();
				if (msg.obj != null) {
					alert(msg.obj.toString());
				}
				break;
			case 3:
				// Focusability is restored here because resetSearchStatus turns it off.
				mClearEditText.setFocusable(true);
				mClearEditText.setFocusableInTouchMode(true);
				mClearEditText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) mClearEditText
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mClearEditText, 0);
			default:
				break;
			}
		};
	};
	private int ItemID;
	private boolean IsItem;
	private String insDescription;
	private List<Accessory> accList; //巡检附件列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_room_select);

		CommonHelper.initSystemBar(this);
		AppManager.getAppManager().addActivity(this);

		cxt = this;

		Intent intent = getIntent();
		inspection = (InspectionDispatch) intent.getSerializableExtra("Inspection");
		buildingID = intent.getIntExtra("BuildingID",0);//楼栋id
		communityID = intent.getIntExtra("CommunityID",0);//小区id
		orgID = intent.getIntExtra("OrgID",0);//组织id
		search = intent.getStringExtra("search");
		SearchStr = intent.getStringExtra("SearchStr");
		// May be null when the caller passed no list.
		firstInList = (List<Room>) intent.getSerializableExtra("roomList");
		IsItem = intent.getBooleanExtra("IsItem", false);
		ItemID = intent.getIntExtra("ItemID", 0);
		insDescription = intent.getStringExtra("Description");
		accList = (List<Accessory>) intent.getSerializableExtra("AccList");
		
		initViews();
		setListener();
		// A non-empty list from the caller is shown through the same handler path as a fetch, and
		// isFirstIn is cleared so a later fetch does not replace the cached list.
		if ((firstInList != null) && (firstInList.size() > 0)) {
			isFirstIn = false;
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = firstInList;
			handler.sendMessage(msg);
		}else {
			getRoom();
		}
		//注册广播
		IntentFilter filter = new IntentFilter("DispatchSubmitComplete");
		receiver = new MyBroadcastReceiver();
		// Unregistered in onDestroy.
		registerReceiver(receiver, filter);
	}

	private void initViews() {
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		ll_edittext = (LinearLayout) findViewById(R.id.ll_edittext);
		// Starts in browse mode: the search entry row is shown and the text field row hidden.
		ll_edittext.setVisibility(View.GONE);
		ll_search1 = (LinearLayout) findViewById(R.id.ll_search1);
		ll_search1.setVisibility(View.VISIBLE);
		search_button = (Button)findViewById(R.id.search_button);
		search_button.setVisibility(View.VISIBLE);
		mClearEditText = (ClearEditText)findViewById(R.id.filter_edit);
		mClearEditText.setHint("房间");
		search_text = $(TextView.class,R.id.search_text);
		search_text.setText("房间");
		titlestring = $(TextView.class, R.id.titlestring);
		titlestring.setText("选择房间");
		bt_back = $(ImageButton.class, R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageedit);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		gv_room = $(GridView.class, R.id.gv_room);
		pullToRefreshView = $(PullToRefreshView.class,R.id.pulltoreferesh);
		bt_pre = $(Button.class,R.id.bt_pre);
		btn_dishistory = $(Button.class,R.id.bt_tlist);
		btn_dishistory.setVisibility(View.VISIBLE);
	}

	private void setListener() {
		//派工列表按钮监听
		btn_dishistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cxt,MyApplicationActivity.class);
				intent.putExtra("EntityID", 506);
				intent.putExtra("Title", "派工列表");
				startActivity(intent);
			}
		});
		//返回按钮监听
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button does not finish the screen; it hands the choice to a dialog,
				// while bt_pre finishes directly.
				CommonUtils.showDialogToDispatchEdit(cxt);
			}
		});
		//上一步按钮监听
		bt_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//搜索按钮监听
		ll_search1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//显示搜索框，隐藏ll_search1
				rl_title.setVisibility(View.GONE);
				ll_search1.setVisibility(View.GONE);
				ll_edittext.setVisibility(View.VISIBLE);
				//弹出键盘
				handler.sendEmptyMessage(3);
			}
		});
		//取消按钮（恢复原始状态）
		search_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputSoft(mClearEditText);
				//隐藏搜索框
				resetSearchStatus();
			}
		});
		//搜索监听
		mClearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Other editor actions return false so the default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					//隐藏键盘
					hideInputSoft(mClearEditText);
					//发送搜索请求到服务器
					SearchStr = mClearEditText.getText().toString();
					isSearch = true;
					// Clearing the list and resetting MaxID before fetching makes the search
					// results replace the grid instead of being appended.
					roomList.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					MaxID = 0;
					getRoom();
					return true;
				}
				return false;
			} 
		}); 
		//刷新监听
		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The adapter is notified right after clearing, so the grid never shows rooms the
				// list no longer holds. The new batch arrives through the handler.
				MaxID = 0;
				roomList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getRoom();
			}
		});
		//加载更多监听
		pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// roomList and MaxID are kept, so the new batch is appended after the rooms
				// already shown.
				isLoadMore = true;
				getRoom();
			}
		});
		//item点击监听
		gv_room.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DispatchRoomAdapter dapter = (DispatchRoomAdapter) parent.getAdapter();
				Room r = dapter.getItem(position);
				if (r != null) {
					RoomCustomers rc = r.getCustomers();
					// A room is only accepted with at least one customer in its customer list;
					// otherwise the user is asked to choose again.
					if ((rc != null) && (rc.getList() != null) && (rc.getList().size() > 0)) {
						if (isSearch) {
							// Leaving search here also refills the grid from firstInList, so
							// returning to this screen shows the unfiltered list.
							resetSearchStatus();
						}
						view.setSelected(true);
						// The room carries this screen's org and community IDs into the next
						// screen.
						r.setOrgID(orgID);
						r.setCommunityID(communityID);
						Intent intent = new Intent(RoomSelectActivity.this, DispatchTypeActivity.class);
						intent.putExtra("Room", r);
						intent.putExtra("Inspection", inspection);
						if (IsItem) {
							intent.putExtra("Description", insDescription);
							intent.putExtra("IsItem", true);
							intent.putExtra("ItemID", ItemID);
							// Passed as an ArrayList so putExtra takes the Serializable overload.
							intent.putExtra("AccList", (ArrayList<Accessory>)accList);
						}
						startActivity(intent);
					}else {
						alert("当前房间没有对应客户，请重新选择");
					}
				}else {
					alert("获取不到该房间信息");
				}
			}
		}); 
	}

	/**
	 * 重置搜索状态属性
	 */
	private void resetSearchStatus() {
		// Restores browse mode, empties the grid, and resets the cursor and keyword; the grid is
		// refilled only when firstInList is non-empty, otherwise it stays empty until a pull
		// refresh.
		rl_title.setVisibility(View.VISIBLE);
		mClearEditText.setText("");
		mClearEditText.clearFocus();
		mClearEditText.setFocusable(false);
		ll_search1.setVisibility(View.VISIBLE);
		ll_edittext.setVisibility(View.GONE);
		isSearch = false;
		roomList.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		MaxID = 0;
		SearchStr = "";
		if ((firstInList != null) && (firstInList.size() > 0)) {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = firstInList;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 根据楼栋、小区或组织ID获取房间列表
	 */
	private void getRoom() {
		// The most specific non-zero ID wins and the others are sent as 0; for example building 0,
		// community 8, org 3 gives getdata(0, 8, 0), and all zeros sends all zeros.
		if (buildingID!=0) {
			getdata(buildingID,0,0);
		}else if (communityID != 0) {
			getdata(0,communityID,0);
		}else if (orgID != 0) {
			getdata(0,0,orgID);
		}else {
			getdata(0,0,0);
		}
	}
	private void getdata(int buidingid,int communityID,int orgid){
		// MaxID and SearchStr are read now, when the task is built, so later changes do not affect
		// this request.
		GetHousesV2Async async = new GetHousesV2Async(cxt, MaxID, buidingid, communityID, orgid, SearchStr);
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object arg0, Object object) {
				if (object != null) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = object;
					handler.sendMessage(msg);
					// Only the first successful fetch outside search is cached. resetSearchStatus
					// reuses it to restore the unfiltered list without another request.
					if (isFirstIn && !isSearch) {	//第一次进入，需要保存房间列表
						isFirstIn = false;
						firstInList = (List<Room>) object;
					}
				}
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object object) {
				if (object != null) {
					// A "没有数据" failure during load-more is reworded to say there is no more data;
					// a null failure gets a generic error text.
					if (object.toString().equals("没有数据") && isLoadMore) {
						object = "没有更多数据";
					}
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = object;
					handler.sendMessage(msg);
				}else {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = "获取房间出错了";
					handler.sendMessage(msg);
				}
				// Cleared on failure as well, so the next empty result is not reported as
				// load-more.
				isLoadMore = false;
			}
		});
		async.execute();
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	//广播接收者
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// Only this action closes the screen; other broadcasts are ignored.
				if (action.equals("DispatchSubmitComplete")) {
					finish();
				}
			}
		}
	}
}

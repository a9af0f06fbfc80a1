/*
 * Shows the communities passed in by the launching screen in a grid and lets the user open the
 * building step for one of them, or search by name. All grid and keyboard changes go through the
 * handler's numbered messages: 1 binds the initial list, 3 opens the keyboard, 4 shows filtered
 * results, 5 restores the full list, 6 opens the room screen, and 2 reports a room-search failure.
 * A search first filters the local community list, and only when nothing matches does it ask the
 * server for rooms. Dispatch data from the intent, plus the single-item extras when IsItem is set,
 * is forwarded to whichever screen comes next.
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

import jeez.pms.adapter.DispatchCommunityAdapter;
import jeez.pms.asynctask.GetHousesV2Async;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.Community;
import jeez.pms.bean.InspectionDispatch;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.ClearEditText;

public class CommunitySelectActivity extends BaseActivity {

	private Context cxt;
	private LinearLayout ll_edittext;//搜索框的控件

	private Button bt_pre, btn_dishistory;// 上一步
	private ImageButton bt_back;
	private GridView gv_community;

	private List<Community> commList;
	private DispatchCommunityAdapter adapter;

	private InspectionDispatch inspection;
	private BroadcastReceiver receiver;

	/**
	 * When true, the description, item ID and attachment list read in getData are forwarded to the
	 * next screen as well.
	 */
	private boolean IsItem;
	private String insDescription;
	private int ItemID;
	private List<Accessory> accList;
	
	/**
	 * Defaults to 0 when the intent has no OrgID extra, and is passed both to the next screen and
	 * to the room query.
	 */
	private int orgID;//组织机构ID

	private ClearEditText mClearEditText;//自定义的搜索EditText
	/**
	 * Set only by the keyboard search action and reset to empty by resetSearchStatus; it feeds
	 * both the local filter and the room query.
	 */
	private String SearchStr = "";//搜索的内容
	private boolean isSearch = false;//是否是搜索，
	private Button search_button;//搜索框上的取消按钮
	private LinearLayout ll_search1;
	/**
	 * Reused for every search: getSearchData clears it before filling, so adapters built on it
	 * show the latest result.
	 */
	private List<Community> searchList = new ArrayList<Community>();//搜索出的结果
	private RelativeLayout rl_title;//标题栏的layout控件
	private TextView titlestring;
	private TextView search_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_community_select);
		CommonHelper.initSystemBar(this);
		AppManager.getAppManager().addActivity(this);
		cxt = this;
	
		initViews();
		setListener();

		// getData does not bind the list directly; it posts message 1, so the grid adapter is set
		// on a later loop pass.
		getData();

		// Lets the dispatch flow close this screen once a submission completes; the receiver is
		// unregistered in onDestroy.
		IntentFilter filter = new IntentFilter("DispatchSubmitComplete");
		receiver = new MyBroadcastReceiver();
		registerReceiver(receiver, filter);
	}

	private void initViews() {
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		ll_edittext = 	(LinearLayout)findViewById(R.id.ll_edittext);
		// The search edit row starts hidden behind the tappable ll_search1 placeholder; the two
		// swap when search mode starts and ends.
		ll_edittext.setVisibility(View.GONE);
		ll_search1 	= (LinearLayout)findViewById(R.id.ll_search1);
		ll_search1.setVisibility(View.VISIBLE);
		search_button = (Button)findViewById(R.id.search_button);
		search_button.setVisibility(View.VISIBLE);

		mClearEditText 	= (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.setHint("管理区/房间");
	
		search_text = $(TextView.class, R.id.search_text);
		search_text.setText("管理区/房间");
		//标题栏的内容
		titlestring = $(TextView.class,R.id.titlestring);
		titlestring.setText("选择管理区");
		
		bt_back = $(ImageButton.class, R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageedit);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		gv_community = $(GridView.class, R.id.gv_community);
		bt_pre = $(Button.class, R.id.bt_pre);

		btn_dishistory = $(Button.class, R.id.bt_tlist);
		btn_dishistory.setVisibility(View.VISIBLE);
	}

	private void setListener() {

		btn_dishistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cxt,
						MyApplicationActivity.class);
				intent.putExtra("EntityID", 506);
				intent.putExtra("Title", "派工列表");
				startActivity(intent);
			}
		});
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.showDialogToDispatchEdit(cxt);
			}
		});

		bt_pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ll_search1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isSearch = true;
				rl_title.setVisibility(View.GONE);
				ll_search1.setVisibility(View.GONE);
				ll_edittext.setVisibility(View.VISIBLE);
				// Message 3 makes the edit box focusable again, because resetSearchStatus turns
				// focusability off, and then shows the keyboard.
				handler.sendEmptyMessage(3);//弹出输入框
			}
		});
		
		search_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideInputSoft(mClearEditText);
				resetSearchStatus();
			}
		});
		
		mClearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				//隐藏输入法,并且开始搜索
				  if(actionId==EditorInfo.IME_ACTION_SEARCH){
					hideInputSoft(mClearEditText);
					SearchStr = mClearEditText.getText().toString();
					getSearchData();
					return true;
				}
				return false;
			}
		});

		gv_community.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// The cast holds because every adapter this class sets on the grid is a
				// DispatchCommunityAdapter.
				Community item = ((DispatchCommunityAdapter) parent.getAdapter())
						.getItem(position);
				if (item != null) {
					int id = item.getID();
					// An ID of 0 is treated as a community with no building data, and no
					// navigation happens.
					if (id != 0) {
						// Leaving search mode here also posts message 5, so the full list is back
						// when the user returns to this screen.
						if(isSearch)resetSearchStatus();//控制搜索框的隐藏
						view.setSelected(true);
						Intent intent = new Intent(
								CommunitySelectActivity.this,
								BuildingSelectActivity.class);
						intent.putExtra("Inspection", inspection);
						intent.putExtra("CommunityID", id);
						intent.putExtra("OrgID", orgID);
						if(IsItem){//单项提交
							intent.putExtra("Description", insDescription);
							intent.putExtra("IsItem", true);
							intent.putExtra("ItemID", ItemID);
							intent.putExtra("AccList", (ArrayList<Accessory>)accList);
						}
						startActivity(intent);
					} else {
						alert("该管理区下没有楼栋信息");
					}
				} else {
					alert("获取不到该管理区信息");
				}
			}
		});
	}
	
	private void resetSearchStatus() {
		//控制搜索框的隐藏
		isSearch = false;
		rl_title.setVisibility(View.VISIBLE);
		mClearEditText.setText("");
		//将焦点移至别处
		mClearEditText.clearFocus();
		// Turning focusability off keeps the hidden edit box from taking focus or the keyboard
		// until message 3 turns it back on.
		mClearEditText.setFocusable(false);
		ll_search1.setVisibility(View.VISIBLE);
		ll_edittext.setVisibility(View.GONE);
		SearchStr = "";
		handler.sendEmptyMessage(5);
	}

	//对数据进行筛选
	private void getSearchData() {
		searchList.clear();
		if (commList != null && commList.size() > 0) {
			for (Community data : commList) {
				if (CommonUtils.contain2(data.getName(), SearchStr)) {
					searchList.add(data);
				}
			}
			if (searchList.size() > 0) {
				handler.sendEmptyMessage(4);
			} else {
				getRoomData();
			}
		}else {
			alert("没有搜索的相关数据");
		}
	}
	
	
	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String closeStr = intent.getAction();
				if (closeStr.equals("DispatchSubmitComplete")) {
					finish();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();

	}

	/**
	 * Reads the dispatch state from the launching intent. IsItem defaults to false and ItemID to
	 * 0.
	 */
	private void getData() {
		Intent intent = getIntent();
		inspection = (InspectionDispatch) intent.getSerializableExtra("Inspection");
		
		this.IsItem = intent.getBooleanExtra("IsItem", false);
		this.ItemID = intent.getIntExtra("ItemID", 0);
		this.insDescription = intent.getStringExtra("Description");
		this.accList = (List<Accessory>) intent.getSerializableExtra("AccList");

		List<Community> list = (ArrayList<Community>) intent
				.getSerializableExtra("CommunityList");
		this.orgID = intent.getIntExtra("OrgID", 0);

		// On a missing or empty list, commList stays null, so the grid stays empty and any later
		// search only shows the "no data" alert.
		if (list != null && list.size() > 0) {
			Message message = handler.obtainMessage();
			message.what = 1;
			message.obj = list;
			handler.sendMessage(message);
		} else {
			alert("没有数据");
		}
	}

	/**
	 * Shows the loading bar and runs GetHousesV2Async with orgID and SearchStr. A non-null success
	 * result becomes message 6. A failure becomes message 2 with the returned text or a default
	 * text. A null success result posts no message.
	 */
	private void getRoomData() {
		loading(cxt, "请稍候...");
		GetHousesV2Async async = new GetHousesV2Async(cxt,
				0,0,0,orgID,SearchStr);
		async.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object arg) {
				if (arg != null) {
					Message message = handler.obtainMessage();
					message.what = 6;
					message.obj = arg;
					handler.sendMessage(message);
				} 
			}
		});
		
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object arg) {
				if (arg != null) {
					Message message = handler.obtainMessage();
					message.what = 2;
					message.obj = arg;
					handler.sendMessage(message);
				}else {
					Message message = handler.obtainMessage();
					message.what = 2;
					message.obj = "搜索房间出错了";
					handler.sendMessage(message);
				}
			}
		});
		async.execute();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, including ones that were not preceded by loading().
			hideLoadingBar();
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					commList = (ArrayList<Community>) msg.obj;
					adapter = new DispatchCommunityAdapter(cxt, commList);
					gv_community.setAdapter(adapter);
				}
				break;
			case 2:
				if(msg.obj != null)alert(msg.obj.toString());
				// The room query only runs after the local filter found nothing, so searchList is
				// empty here and the grid is cleared to show no matches.
				if(msg.obj.toString().equals("没有数据")){//如果后台没有返回值，则初始化解析的结果
					adapter = new DispatchCommunityAdapter(cxt, searchList);
					gv_community.setAdapter(adapter);
				}
				break;
				
			case 3://输入框弹出
				mClearEditText.setFocusable(true);
				mClearEditText.setFocusableInTouchMode(true);
				mClearEditText.requestFocus();  
				InputMethodManager imm = (InputMethodManager)mClearEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.showSoftInput(mClearEditText,0);
				break;
			case 4://显示搜索结果
				adapter = new DispatchCommunityAdapter(cxt, searchList);
				gv_community.setAdapter(adapter);
				break;
			case 5:
				adapter = new DispatchCommunityAdapter(cxt, commList);
				gv_community.setAdapter(adapter);
				break;
			// The room screen gets the found rooms and the search text together with the same
			// dispatch extras as the building screen.
			case 6:
				if(msg.obj != null){
					List houselist = (List)msg.obj;
					Intent intent = new Intent(CommunitySelectActivity.this,RoomSelectActivity.class);
					intent.putExtra("Inspection", inspection);
					intent.putExtra("roomList", (ArrayList)houselist);
					intent.putExtra("SearchStr", SearchStr);
					intent.putExtra("OrgID", orgID);
					
					if(IsItem){//单项提交
						intent.putExtra("Description", insDescription);
						intent.putExtra("IsItem", true);
						intent.putExtra("ItemID", ItemID);
						intent.putExtra("AccList", (ArrayList<Accessory>)accList);
					}
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};
}

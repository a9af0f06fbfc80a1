/*
 * Shows the buildings of one community in a grid so a dispatch can move on to room selection, and
 * lets the user narrow that grid by building name or fall back to a room search. onCreate reads
 * the dispatch context from the launching intent, builds the views and listeners, then starts the
 * building download. Both the download and the room search report back through the handler by
 * message code, so grid and dialog updates run on the main thread. The full list lives in
 * buildingList and the filtered matches in searchList, and the grid's adapter is rebuilt whenever
 * the shown list changes. Both the grid tap and the room search open RoomSelectActivity with the
 * same inspection, community, organisation and optional item extras, and a DispatchSubmitComplete
 * broadcast closes the screen.
 */
package jeez.pms.mobilesys.dispatch;

import android.annotation.SuppressLint;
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

import jeez.pms.adapter.DispatchBuildingAdapter;
import jeez.pms.asynctask.GetBuildingsSearchAsync;
import jeez.pms.asynctask.GetHousesV2Async;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.Building;
import jeez.pms.bean.InspectionDispatch;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.ClearEditText;

public class BuildingSelectActivity extends BaseActivity {
    private ImageButton bt_back;
    private GridView gv_building;
    /**
     * Holds the building set from the last successful load; it stays null until message 1 arrives,
     * which getSearchData checks before filtering.
     */
    private List<Building> buildingList;
    /**
     * Reused by every search: getSearchData clears it first, then refills it with the buildings
     * whose names match SearchStr.
     */
    private List<Building> searchList = new ArrayList<Building>();
    private Button bt_pre;//上一步
    private LinearLayout ll_search1,ll_edittext;
    private ClearEditText mClearEditText;
    private Button search_button;
    private TextView search_text;
    /**
     * Holds the current search text; it is passed to the room search and on to RoomSelectActivity,
     * and reset to empty when the search bar is closed.
     */
    private String SearchStr = "";
    private boolean isSearch = false;
    private RelativeLayout rl_title;
    private Button btn_dishistory;
    private DispatchBuildingAdapter adapter;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
     */
    private BroadcastReceiver receiver;
    private InspectionDispatch inspection;
    private TextView titlestring;
    private int communityID, orgID;
    private Context cxt;
    /**
     * When true, the description, item ID and accessory list are forwarded to RoomSelectActivity
     * with the other extras; otherwise they are read but not passed on.
     */
    private boolean IsItem;
    private int ItemID;
    private String insDescription;
    private List<Accessory> accList;

    /**
     * Dispatches by message code: 1 shows the loaded buildings, 2 alerts an error text, 3 opens
     * the keyboard on the search field, 4 shows the filtered list, 5 restores the full list, 6
     * opens room selection with search results. hideLoadingBar runs first for every code.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            hideLoadingBar();
            switch (msg.what) {
                case 1:
                    if(msg.obj!=null){
                        // Replaces the whole list; an empty result only alerts and leaves any
                        // earlier adapter on the grid.
                        buildingList=(List<Building>)msg.obj;
                        if(buildingList.size()==0){
                            alert("没有数据");
                        }else{
                            adapter = new DispatchBuildingAdapter(cxt, buildingList);
                            gv_building.setAdapter(adapter);
                        }
                    }
                    break;
                case 2:
                    if(msg.obj!=null){
                        alert(msg.obj.toString());
                    }
                    // When the failure text equals the no-data message, the grid switches to
                    // searchList. A room search reaches this point only after no building matched,
                    // so searchList is then empty and the grid is cleared.
                    if(msg.obj.toString().equals("没有数据")){
                        adapter = new DispatchBuildingAdapter(cxt, searchList);
                        gv_building.setAdapter(adapter);
                    }
                    break;
                case 3:
                    // Focusability is set again here because resetSearchStatus turns it off when
                    // the search bar is closed.
                    mClearEditText.setFocusable(true);
                    mClearEditText.setFocusableInTouchMode(true);
                    mClearEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) mClearEditText
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mClearEditText, 0);
                    break;
                case 4:
                    adapter = new DispatchBuildingAdapter(cxt, searchList);
                    gv_building.setAdapter(adapter);
                    break;
                case 5:
                    adapter = new DispatchBuildingAdapter(cxt, buildingList);
                    gv_building.setAdapter(adapter);
                    break;
                case 6:
                    if (msg.obj != null){
                        // Sends the ready room results and the search text but no building ID,
                        // unlike the grid tap. The cast to ArrayList requires the delivered list
                        // to be an ArrayList at runtime.
                        List ls =(List) msg.obj;
                        Intent intent = new Intent(BuildingSelectActivity.this, RoomSelectActivity.class);
                        intent.putExtra("Inspection", inspection);
                        intent.putExtra("roomList", (ArrayList)ls);
                        intent.putExtra("CommunityID", communityID);
                        intent.putExtra("OrgID",orgID);
                        intent.putExtra("SearchStr",SearchStr);
                        if(IsItem){
                            intent.putExtra("Description", insDescription);
                            intent.putExtra("IsItem", true);
                            intent.putExtra("ItemID", ItemID);
                            intent.putExtra("AccList", (ArrayList<Accessory>)accList);
                        }
                        startActivity(intent);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);                          //去除系统标题,即默认显示的应用程序名称
        setContentView(R.layout.activity_building_select);
        CommonHelper.initSystemBar(this);
        AppManager.getAppManager().addActivity(this);
        cxt =this;
        Intent intent = getIntent();
        // Absent int and boolean extras default to 0 or false. The inspection, description and
        // accessory list come back null if missing.
        inspection = (InspectionDispatch)intent.getSerializableExtra("Inspection");
        communityID = intent.getIntExtra("CommunityID",0);
        orgID = intent.getIntExtra("OrgID",0);
        IsItem = intent.getBooleanExtra("IsItem", false);
        ItemID = intent.getIntExtra("ItemID", 0);
        insDescription = intent.getStringExtra("Description");
        accList = (List<Accessory>) intent.getSerializableExtra("AccList");
        initViews();
        setListener();
        getdata();
        // Once a dispatch is submitted further along the flow, the receiver finishes this screen
        // so it leaves the back stack.
        IntentFilter filter = new IntentFilter("DispatchSubmitComplete");
        receiver = new MyBroadcastReceiver();
        registerReceiver(receiver,filter);
    }

    /**
     * 广播
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores null intents and any other action, even though the filter admits only this
            // one.
            if(intent==null|| !intent.getAction().equals("DispatchSubmitComplete"))
                return ;
            finish();
        }
    }

    private void initViews() {
        rl_title=(RelativeLayout) findViewById(R.id.rl_title);
        ll_edittext=(LinearLayout)findViewById(R.id.ll_edittext);
        // Starts in browse mode: the collapsed search entry is shown and the input row stays
        // hidden until the entry is tapped.
        ll_edittext.setVisibility(View.GONE);
        ll_search1=(LinearLayout)findViewById(R.id.ll_search1);
        ll_search1.setVisibility(View.VISIBLE);
        search_button=(Button) findViewById(R.id.search_button);
        search_button.setVisibility(View.VISIBLE);
        mClearEditText=(ClearEditText)findViewById(R.id.filter_edit);
        mClearEditText.setHint("楼栋/房间");
        search_text=$(TextView.class,R.id.search_text);
        search_text.setText("楼栋/房间");
        titlestring = $(TextView.class, R.id.titlestring);
        titlestring.setText("选择楼栋");
        bt_back = $(ImageButton.class, R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageedit);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        gv_building = $(GridView.class, R.id.gv_building);
        bt_pre = $(Button.class, R.id.bt_pre);//上一步
        btn_dishistory = $(android.widget.Button.class, R.id.bt_tlist); //派工列表
        btn_dishistory.setVisibility(View.VISIBLE);
    }

    private void setListener() {
        btn_dishistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BuildingSelectActivity.this.cxt, MyApplicationActivity.class);
                // Opens the list screen with a fixed entity ID and title; the ID is passed as is.
                intent.putExtra("EntityID", 506);
                intent.putExtra("Title", "派工列表");
                BuildingSelectActivity.this.startActivity(intent);
            }
        });
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does not finish directly; it hands control to
                // CommonUtils.showDialogToDispatchEdit with this activity's context.
                CommonUtils.showDialogToDispatchEdit(BuildingSelectActivity.this.cxt);
            }

        });
        bt_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes only this screen, returning to whatever launched it.
                finish();
            }
        });
        ll_search1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the title bar and swaps the collapsed entry for the input row. Focus and
                // keyboard are requested through message 3, so they run after this click returns.
                isSearch = true;
                rl_title.setVisibility(View.GONE);
                ll_search1.setVisibility(View.GONE);
                ll_edittext.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(3);
            }
        });
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as cancel: it closes the keyboard and restores the unfiltered grid through
                // resetSearchStatus.
                hideInputSoft(mClearEditText);
                resetSearchStatus();
            }
        });
        mClearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //点击搜索
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    hideInputSoft(mClearEditText);
                    // Only the keyboard's search action starts a search, so typing alone never
                    // filters the grid.
                    SearchStr = mClearEditText.getText().toString();
                    getSearchData();
                    return true;
                }
                return false;
            }
        });
        gv_building.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Reads the adapter from the grid rather than the field, so position indexes
                // whichever list is shown, full or filtered.
                DispatchBuildingAdapter adapter = (DispatchBuildingAdapter)parent.getAdapter();
                Building building = adapter.getItem(position);
                if(building!=null){
                    view.setSelected(true);
                    int buildingID = building.getID();
                    // Passes only the building ID; room loading for that building is left to
                    // RoomSelectActivity.
                    Intent intent = new Intent(BuildingSelectActivity.this, RoomSelectActivity.class);
                    intent.putExtra("Inspection", inspection);
                    intent.putExtra("BuildingID", buildingID);
                    intent.putExtra("CommunityID", communityID);
                    intent.putExtra("OrgID",orgID);
                    if(IsItem){
                        intent.putExtra("Description", insDescription);
                        intent.putExtra("IsItem", true);
                        intent.putExtra("ItemID", ItemID);
                        intent.putExtra("AccList", (ArrayList<Accessory>)accList);
                    }
                    startActivity(intent);
                }else{
                    alert("获取不到该楼栋信息");
                }
            }
        });
    }
    /**
     * Returns the screen to browse mode. It clears the text and focus, makes the field unfocusable
     * until message 3 restores it, empties SearchStr and posts message 5 to show the full list
     * again.
     */
    private void resetSearchStatus(){
        isSearch = false;
        rl_title.setVisibility(View.VISIBLE);
        mClearEditText.setText("");
        mClearEditText.clearFocus();
        mClearEditText.setFocusable(false);
        ll_search1.setVisibility(View.VISIBLE);
        ll_edittext.setVisibility(View.GONE);
        SearchStr = "";
        handler.sendEmptyMessage(5);
    }
    /**
     * Filters buildings locally first and queries rooms only when no building name matches.
     * Example: with buildings A1, A2 and B1, if contain2 matches A1 and A2 for the text,
     * searchList holds those two and message 4 shows them. If it matches none, getRoomData runs
     * with the same text.
     */
    private void getSearchData(){
        searchList.clear();
        if(buildingList!=null && buildingList.size()>0){
            for (Building building : buildingList) {
                if (CommonUtils.contain2(building.getName(), SearchStr)) {
                    searchList.add(building);
                }
            }
            if (searchList.size() > 0)
                handler.sendEmptyMessage(4);
            else
                getRoomData();
        }else{
            // Without a loaded building list no search is attempted, not even the room search.
            alert("没有搜索的相关数据");
        }
    }

    /**
     * 获取楼栋列表
     */
    private void getdata(){
        // Loads the buildings for the passed community and organisation. Success posts code 1;
        // failure posts code 2 with the task's message or a fixed fallback text.
        GetBuildingsSearchAsync async = new GetBuildingsSearchAsync(cxt, communityID, orgID,"");
        async.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object arg) {
                // A success with a null result posts nothing, so the grid keeps its current state.
                if (arg != null) {
                    android.os.Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = arg;
                    handler.sendMessage(message);
                }
            }
        });
        async.FailedListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object arg) {
                if(arg!=null){
                    android.os.Message message = handler.obtainMessage();
                    message.what = 2;
                    message.obj = arg;
                    handler.sendMessage(message);
                }else{
                    android.os.Message message = handler.obtainMessage();
                    message.what = 2;
                    message.obj = "获取楼栋出错了";
                    handler.sendMessage(message);
                }
            }
        });
        async.execute();
    }

    /**
     * 房间搜索
     */
    private  void getRoomData(){
        // The bar shown here is removed by hideLoadingBar when message 6 or 2 arrives.
        loading(cxt, "请稍候...");
        // Searches rooms in the community by SearchStr. Results go to message 6; failures go to
        // message 2 with the task's text or a fixed fallback.
        GetHousesV2Async async = new GetHousesV2Async(cxt, 0, 0,communityID, 0, SearchStr);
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
                if(arg!=null){
                    android.os.Message message = handler.obtainMessage();
                    message.what = 2;
                    message.obj = arg;
                    handler.sendMessage(message);
                }else{
                    android.os.Message message = handler.obtainMessage();
                    message.what = 2;
                    message.obj = "搜索房间出错了";
                    handler.sendMessage(message);
                }
            }
        });
        async.execute();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver does not outlive the activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}

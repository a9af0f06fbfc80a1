/*
 * Shows a pageable, searchable grid of rooms and returns the room the user taps to the calling
 * screen. onCreate reads the building, community and org ids plus an optional preloaded room list
 * from the intent. It either replays that list through handler message 1 or asks getRoom to fetch
 * a page. getRoom and getdata start a GetHousesV2Async request whose success or failure is posted
 * back to the handler as message 1 or 2, and the handler appends rows to roomList and advances the
 * MaxID paging cursor. Search, pull-to-refresh and load-more all work by resetting or keeping
 * MaxID and roomList before fetching again.
 */
package jeez.pms.mobilesys.expressdelivery;

import android.content.Context;
import android.content.Intent;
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
import jeez.pms.bean.Room;
import jeez.pms.bean.RoomCustomer;
import jeez.pms.bean.RoomCustomers;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.view.ClearEditText;
import jeez.pms.view.PullToRefreshView;

/**
 *配送房间选择
 */
public class SellectRoomActivity extends BaseActivity {
    /**
     * Paging cursor sent with each request: 0 asks for the first page, otherwise it holds the ID
     * of the last room of the most recent non-empty page.
     */
    private int MaxID = 0;
    private  Context cxt;
    private DispatchRoomAdapter adapter;
    /**
     * Backing list of the adapter; the adapter is built over this same instance, so it is cleared
     * and appended to but never reassigned.
     */
    private List<Room> roomList = new ArrayList<>();
    private int buildingID,communityID,orgID;
    private GridView gv_room;
    private PullToRefreshView pullToRefreshView;
    private Button btn_dishistory,bt_pre,search_button;
    private TextView search_text;
    private ClearEditText mClearEditText;
    private String search;
    /**
     * Filter text sent with every request, empty outside search mode; getStringExtra leaves it
     * null when the caller sent no "SearchStr" extra.
     */
    private String SearchStr ="";
    /**
     * True from an IME search action until resetSearchStatus runs; while set, a fetched first page
     * is not cached into firstInList.
     */
    private boolean isSearch = false;
    /**
     * Set only by the footer pull, so the handler and failure listener can tell "no more data"
     * from "no data"; cleared after each response.
     */
    private boolean isLoadMore = false;
    private LinearLayout ll_search1,ll_edittext;
    private ImageButton bt_back;
    private TextView titlestring;
    private RelativeLayout rl_title;
    /**
     * Stays true until a first page has been cached or supplied, so the cache in firstInList is
     * written at most once.
     */
    private boolean isFirstIn = true;
    private List<Room> firstInList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_room_select);
        CommonHelper.initSystemBar(this);
        AppManager.getAppManager().addActivity(this);
        cxt = this;
        Intent intent = getIntent();
        buildingID = intent.getIntExtra("BuildingID",0);
        communityID = intent.getIntExtra("CommunityID",0);
        orgID = intent.getIntExtra("OrgID",0);
        search = intent.getStringExtra("search");
        SearchStr = intent.getStringExtra("SearchStr");
        // Caller-supplied rooms; when present they act as the cached first page that
        // resetSearchStatus replays.
        firstInList = (List<Room>) intent.getSerializableExtra("roomList");
        initViews();
        setListener();
        // A preloaded list is shown through message 1 without any request, which also sets MaxID
        // to its last room so a later footer pull continues after it.
        if(firstInList!=null&&firstInList.size()>0){
            isFirstIn = false;
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = firstInList;
            handler.sendMessage(msg);
        }else{
            //初始化数据
            getRoom();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        ll_edittext = (LinearLayout) findViewById(R.id.ll_edittext);
        // The search editor starts hidden; tapping the collapsed search bar swaps it in.
        ll_edittext.setVisibility(View.GONE);
        ll_search1 = (LinearLayout) findViewById(R.id.ll_search1);
        ll_search1.setVisibility(View.VISIBLE);
        search_button = (Button) findViewById(R.id.search_button);
        search_button.setVisibility(View.VISIBLE);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        mClearEditText.setHint("房间");
        search_text = $(TextView.class, R.id.search_text);
        search_text.setText("房间");
        titlestring = $(TextView.class, R.id.titlestring);
        titlestring.setText("选择房间");
        bt_back = $(ImageButton.class, R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        gv_room = $(GridView.class, R.id.gv_room);
        pullToRefreshView = $(PullToRefreshView.class, R.id.pulltoreferesh);
        bt_pre = $(Button.class,R.id.bt_pre);
        bt_pre.setVisibility(View.GONE);
        btn_dishistory = $(Button.class,R.id.bt_tlist);
        btn_dishistory.setVisibility(View.GONE);
    }

    /**
     * 事件
     */
    private void setListener(){
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_search1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_title.setVisibility(View.GONE);
                ll_search1.setVisibility(View.GONE);
                ll_edittext.setVisibility(View.VISIBLE);
                // Message 3 makes the editor focusable, focuses it and opens the keyboard, after
                // the editor row has been made visible.
                handler.sendEmptyMessage(3);
            }
        });
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputSoft(mClearEditText);
                // This button leaves search mode rather than running a search; searching is
                // started only by the keyboard's search action below.
                resetSearchStatus();
            }
        });
        mClearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideInputSoft(mClearEditText);
                    // A new search restarts paging: the list is emptied, MaxID returns to 0 and
                    // the typed text becomes the filter for this and later requests.
                    SearchStr = mClearEditText.getText().toString();
                    isSearch = true;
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
        pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Header refresh reloads from the first page but keeps SearchStr and isSearch, so
                // the current filter still applies.
                MaxID = 0;
                roomList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getRoom();
            }
        });
        pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // MaxID is left as is, so the request asks for rooms after the last one shown.
                isLoadMore = true;
                getRoom();
            }
        });
        gv_room.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DispatchRoomAdapter roomAdapter = (DispatchRoomAdapter) parent.getAdapter();
                Room room = roomAdapter.getItem(position);
                if (room!=null){
                    RoomCustomers customers = room.getCustomers();
                    // Only a room with at least one customer can be chosen; others trigger an
                    // alert and the screen stays open.
                    if (customers!=null&&customers.getList()!=null&&customers.getList().size()>0){
                        if (isSearch){
                            resetSearchStatus();
                        }
                        view.setSelected(true);
                        // The room is stamped with the org and community ids from the intent
                        // before it is returned with result code 2.
                        room.setOrgID(orgID);
                        room.setCommunityID(communityID);
                        Intent intent = new Intent();
                        intent.putExtra("Room",room);
                        setResult(2, intent);
                        finish();
                    }else {
                        alert("当前房间没有对应客户，请重新选择");
                    }
                }else {
                    alert("获取不到该房间信息");
                }
            }
        });
        gv_room.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DispatchRoomAdapter roomAdapter = (DispatchRoomAdapter) parent.getAdapter();
                Room room = roomAdapter.getItem(position);
                if (room!=null){
                    RoomCustomers customers = room.getCustomers();
                    if (customers!=null&&customers.getList()!=null&&customers.getList().size()>0){
                        // The long press shows the name of the first customer in the room's list.
                        String name = ((RoomCustomer) customers.getList().get(0)).getName();
                        alert("户主姓名:"+name);
                    }else {
                        alert("当前房间没有对应客户，请重新选择");
                    }
                }else {
                    alert("获取不到该房间信息");
                }
                // Returning true consumes the long press, so the normal click handler does not
                // also select the room.
                return true;
            }
        });
    }

    /**
     * Restores browse mode: title bar back, editor cleared and hidden, filter emptied, paging
     * reset to MaxID 0.
     */
    private void resetSearchStatus(){
        rl_title.setVisibility(View.VISIBLE);
        mClearEditText.setText("");
        mClearEditText.clearFocus();
        // Making the editor unfocusable keeps the keyboard closed until message 3 enables focus
        // again.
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
        // Browsing resumes from the cached first page without a request; with no cache, the grid
        // stays empty until the user pulls to refresh.
        if(firstInList!=null&&firstInList.size()>0){
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = firstInList;
            handler.sendMessage(msg);
        }
    }

    /**
     * 用于处理列表刷新问题
     */
    private Handler handler = new Handler(){
        // Runs on the thread that created the handler; message 1 is a room page, 2 an error text,
        // 3 a request to open the keyboard.
        public void handleMessage(android.os.Message msg) {
            /**
             * 公共
             * 隐藏加载提示
             */
            hideLoadingBar();
            switch (msg.what) {
                case 1:
                    // Both refresh indicators are ended, since the handler cannot tell whether the
                    // header or footer pull started the request.
                    pullToRefreshView.onHeaderRefreshComplete();
                    pullToRefreshView.onFooterRefreshComplete();
                    if (msg.obj != null) {
                        List<Room> tempList = (List<Room>) msg.obj;
                        // An empty page leaves roomList and MaxID unchanged, so a further footer
                        // pull sends the same cursor again.
                        if (tempList.size() == 0) {
                            if (isLoadMore){
                                alert("没有更多数据");
                            }else {
                                alert("没有数据");
                            }
                            isLoadMore = false;
                            return;
                        }
                        // For a page whose rooms have IDs 10, 11 and 12, MaxID becomes 12 and the
                        // next footer pull sends 12.
                        MaxID = tempList.get(tempList.size()-1).getID();
                        roomList.addAll(tempList);
                        // The adapter is created on the first non-empty page and reused
                        // afterwards, since it wraps roomList itself.
                        if (adapter == null){
                            adapter = new DispatchRoomAdapter(cxt,roomList);
                            gv_room.setAdapter(adapter);
                        }else {
                            adapter.notifyDataSetChanged();
                        }
                        isLoadMore = false;
                    }
                    break;
                case 2:
                    pullToRefreshView.onHeaderRefreshComplete();
                    pullToRefreshView.onFooterRefreshComplete();
                    if (msg.obj!=null){
                        // Failure text comes from the failure listener in getdata, already
                        // translated for load-more when needed.
                        alert(msg.obj.toString());
                    }
                    break;
                case 3:
                    mClearEditText.setFocusable(true);
                    mClearEditText.setFocusableInTouchMode(true);
                    mClearEditText.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager)mClearEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mClearEditText,0);
                    break;
            }
        }
    };

    /**
     * 获取房间数据
     */
    private void getRoom(){
        // Only the most specific non-zero id is sent: with building 5 and community 3, the call is
        // getdata(5, 0, 0); with none set, all three are 0.
        if(buildingID!=0){
            getdata(buildingID,0,0);
        }else if(communityID!=0){
            getdata(0,communityID,0);
        }else if(orgID!=0){
            getdata(0,0,orgID);
        }else {
            getdata(0,0,0);
        }
    }

    /**
     * 获取房间
     * @param buildingID 楼号
     * @param communityID 小区
     * @param orgID 集团
     */
    private void getdata(int buildingID,int communityID,int orgID) {
        // MaxID and SearchStr are read when the task is created, so the request reflects paging
        // and filter state at that moment.
        GetHousesV2Async getHousesV2Async = new GetHousesV2Async(cxt,MaxID,buildingID,communityID,orgID,SearchStr);
        getHousesV2Async.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object o, Object o1) {
                if (o1!=null){
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = o1;
                    handler.sendMessage(msg);
                    // Only the first successful page outside search is kept in firstInList.
                    // resetSearchStatus replays it instead of fetching again. When a list arrived
                    // through the intent, isFirstIn is already false, so that list is kept.
                    if (isFirstIn && !isSearch){
                        isFirstIn = false;
                        firstInList = (List<Room>) o1;
                    }
                }
            }
        });
        getHousesV2Async.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object o, Object o1) {
                if (o1!=null){
                    // A "no data" failure during load-more is reworded so the user sees that the
                    // end of the list was reached.
                    if (o1.toString().equals("没有数据")) {
                        if (isLoadMore){
                            o1 = "没有更多数据";
                        }
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.obj = o1;
                    handler.sendMessage(msg);
                }else {
                    // A failure without a message still produces an alert through message 2, using
                    // a generic error text.
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.obj = "获取房间出错了";
                    handler.sendMessage(msg);
                }
                // Cleared here because the handler's message 2 branch does not reset isLoadMore.
                isLoadMore = false;
            }
        });
        getHousesV2Async.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

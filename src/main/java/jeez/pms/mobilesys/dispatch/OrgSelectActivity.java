/*
 * Lets the user pick an organization for a dispatch, or search organizations by name and fall back
 * to a room search when none match. onCreate reads the dispatch context from the intent, builds
 * the views, wires the listeners and starts GetOrgAndCommunityAsync. Async callbacks and most UI
 * switches post numbered messages to the shared handler, which runs on the main thread and swaps
 * the grid adapter between the full orgList and the filtered searchList. Picking an organization
 * with communities opens CommunitySelectActivity, and a room search result opens
 * RoomSelectActivity, both carrying the same dispatch extras. A DispatchSubmitComplete broadcast
 * finishes the screen, and onDestroy unregisters that receiver and clears the shared dispatch
 * entity.
 */
package jeez.pms.mobilesys.dispatch;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.adapter.DispatchOrgAdapter;
import jeez.pms.asynctask.GetHousesV2Async;
import jeez.pms.asynctask.GetOrgAndCommunityAsync;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.Communities;
import jeez.pms.bean.Community;
import jeez.pms.bean.InspectionDispatch;
import jeez.pms.bean.RoomCustmerOrg;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.ClearEditText;

public class OrgSelectActivity extends BaseActivity {

    private Context cxt;
    /**
     * Current query text; set only when the keyboard search action fires, reset to empty by
     * resetSearchStatus, and passed to the room search and to RoomSelectActivity.
     */
    private String SearchStr = "";
    private GridView gv_org;
    private TextView titlestring;
    private Button bt_tlist;//派工列表
    /**
     * Full list from the organization request; stays null until handler message 1 arrives, so a
     * search before then finds nothing to filter.
     */
    private List<RoomCustmerOrg> orgList;
    private DispatchOrgAdapter adapter;
    private BroadcastReceiver receiver;

    /**
     * Filtered subset of orgList, cleared and rebuilt on each getSearchData call; the grid shows
     * it on message 4.
     */
    private List<RoomCustmerOrg> searchList = new ArrayList<>();
    private ImageButton bt_back;
    private TextView search_text;
    private ClearEditText mClearEditText;
    private Button search_button;
    private LinearLayout ll_search1, ll_edittext;
    private RelativeLayout rl_title;
    /**
     * Dispatch context read from the launching intent and forwarded to the next selection screen;
     * the description, item ID and accessories are forwarded only when IsItem is true.
     */
    private InspectionDispatch inspection;
    private boolean IsItem;
    private int ItemID;
    private String insDescription;
    private List<Accessory> accList;
    public SharedPreferences pre;
    /**
     * Whether the one-time hint dialog should still appear; read from preferences in initViews
     * with a default of true.
     */
    private boolean isfirstDis = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_org_select);
        CommonHelper.initSystemBar(this);
        AppManager.getAppManager().addActivity(this);
        cxt = this;
        Intent intent = getIntent();
        // Without an intent the dispatch fields keep their defaults: null objects, false and 0.
        if (intent != null) {
            inspection = (InspectionDispatch) intent.getSerializableExtra("Inspection");
            IsItem = intent.getBooleanExtra("IsItem", false);
            ItemID = intent.getIntExtra("ItemID", 0);
            insDescription = intent.getStringExtra("Description");
            accList = (List<Accessory>) intent.getSerializableExtra("AccList");
        }
        // getdata relies on the views and the handler being ready, so it runs after initViews and
        // setListener.
        initViews();
        setListener();
        getdata();

        // Registered for the whole lifetime of the activity and unregistered in onDestroy; the
        // receiver closes this screen once a dispatch submit completes.
        IntentFilter intentFilter = new IntentFilter("DispatchSubmitComplete");
        receiver = new MyBroadcastReceiver();
        registerReceiver(receiver, intentFilter);
    }

    private void initViews() {
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        ll_edittext = (LinearLayout) findViewById(R.id.ll_edittext);
        // Starts in browse mode: the edit box is hidden and only the tappable search bar shows;
        // the ll_search1 click listener swaps them.
        ll_edittext.setVisibility(View.GONE);
        ll_search1 = (LinearLayout) findViewById(R.id.ll_search1);
        ll_search1.setVisibility(View.VISIBLE);
        search_button = (Button) findViewById(R.id.search_button);
        search_button.setVisibility(View.VISIBLE);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        mClearEditText.setHint("组织机构/房间");
        search_text = $(TextView.class, R.id.search_text);
        search_text.setText("组织机构/房间");
        titlestring = $(TextView.class, R.id.titlestring);
        titlestring.setText("选择组织机构");
        bt_back = $(ImageButton.class, R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageedit);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        gv_org = $(GridView.class, R.id.gv_org);
        bt_tlist = $(Button.class, R.id.bt_tlist);
        bt_tlist.setVisibility(View.VISIBLE);


        // The flag read here is written false the first time the organization list loads
        // successfully, so later visits skip the hint.
        pre = getSharedPreferences("longinvalue", 0);
        isfirstDis = pre.getBoolean("isfirstDis", true);
    }


    /**
     * Shows the hint overlay full screen with a dimmed background; it closes on a tap outside or
     * on the image, and is called only from handler case 1 while isfirstDis is true.
     */
    public void FirstDisDialog() {
        View view = LayoutInflater.from(cxt).inflate(R.layout.jz_first_dis_popu, null);
        final Dialog dialog = new Dialog(cxt, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        Window window = dialog.getWindow();

        WindowManager.LayoutParams wl = window.getAttributes();
        WindowManager m = window.getWindowManager();
        Display d = m.getDefaultDisplay();
        // 为获取屏幕宽、高
        wl.x = 0;
        // Uses the display height as the window's y offset; width and height are then forced to
        // match the parent.
        wl.y = d.getHeight();

        // 背景变暗程度
        wl.dimAmount = 0.8f;
        wl.width = FrameLayout.LayoutParams.MATCH_PARENT;
        wl.height = FrameLayout.LayoutParams.MATCH_PARENT;
        // Applies the edited attributes before show so the dialog opens with them.
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        ImageView img2 = (ImageView) view.findViewById(R.id.imageView2);
        // 点击后关闭弹窗
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void setListener() {
        bt_tlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the generic application list for entity 506 with the dispatch-list title.
                Intent intent = new Intent(cxt, MyApplicationActivity.class);
                intent.putExtra("EntityID", 506);
                intent.putExtra("Title", "派工列表");
                startActivity(intent);
            }
        });


        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow does not finish directly; it goes through the same CommonUtils
                // dialog as the hardware back key.
                CommonUtils.showDialogToDispatchEdit(cxt);
            }
        });

        ll_search1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters search mode: the title bar is hidden, and message 3 focuses the edit box
                // and raises the keyboard when the handler runs.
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
                hideInputSoft(mClearEditText);
                // Acts as cancel: it leaves search mode and restores the full list rather than
                // running a query.
                resetSearchStatus();
            }
        });

        mClearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action triggers filtering; other actions return false
                // so the system handles them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideInputSoft(mClearEditText);
                    SearchStr = mClearEditText.getText().toString();
                    getSearchData();
                    return true;
                }
                return false;
            }
        });


        gv_org.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Reads the adapter from the parent, so the item comes from whichever list, full
                // or filtered, is currently shown.
                DispatchOrgAdapter adapter = (DispatchOrgAdapter) parent.getAdapter();
                RoomCustmerOrg org = adapter.getItem(position);
                int orgID = org.getID();
                Communities comunities = org.getComunities();
                // An organization needs at least one community to go further; a null wrapper and
                // an empty list both show the same alert and stay on this screen.
                if (comunities != null) {
                    ArrayList<Community> list = (ArrayList<Community>) comunities.getList();
                    if (list != null && list.size() > 0) {
                        // Search mode is reset before leaving, so coming back shows the full list
                        // again.
                        if (isSearch) {
                            resetSearchStatus();
                        }
                        view.setSelected(true);
                        Intent intent = new Intent(OrgSelectActivity.this, CommunitySelectActivity.class);
                        intent.putExtra("Inspection", inspection);
                        intent.putExtra("CommunityList", list);
                        intent.putExtra("OrgID", orgID);
                        // Item extras are added only for item dispatches; otherwise
                        // CommunitySelectActivity receives just the inspection, the communities
                        // and the organization ID.
                        if (IsItem) {
                            intent.putExtra("Description", insDescription);
                            intent.putExtra("IsItem", true);
                            intent.putExtra("ItemID", ItemID);
                            intent.putExtra("AccList", (ArrayList<Accessory>) accList);
                        }
                        startActivity(intent);
                    } else {
                        alert("该组织机构下没有管理区");
                    }
                } else {
                    alert("该组织机构下没有管理区");
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key on key down so the activity is not closed directly; other keys get
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            CommonUtils.showDialogToDispatchEdit(cxt);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True from opening the search box until resetSearchStatus; the grid click uses it to decide
     * whether to reset before navigating.
     */
    private boolean isSearch = false;

    /**
     * Returns to browse mode: clears and unfocuses the edit box, shows the title and search bar
     * again, empties SearchStr and posts message 5 to put the full orgList back in the grid.
     */
    private void resetSearchStatus() {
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
     * Filters orgList by name with CommonUtils.contain2. For example, with three organizations of
     * which one matches, searchList holds that one and message 4 shows it; with no match, the same
     * text is sent as a room search instead. A null or empty orgList does nothing.
     */
    private void getSearchData() {
        searchList.clear();
        if (orgList != null && orgList.size() > 0) {
            for (RoomCustmerOrg org : orgList) {
                if (CommonUtils.contain2(org.getName(), SearchStr)) {
                    searchList.add(org);
                }
            }
            if (searchList.size() > 0) {
                handler.sendEmptyMessage(4);
            } else {
                getRoomData();
            }
        }
    }

    /**
     * Loads organizations with their communities; success posts message 1 with the list, and a
     * null success result posts nothing.
     */
    private void getdata() {
        loading(cxt, "请稍候...");
        GetOrgAndCommunityAsync async = new GetOrgAndCommunityAsync(cxt);
        async.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object arg0, Object arg1) {
                if (arg1 != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = arg1;
                    handler.sendMessage(msg);
                }
            }
        });
        // Failure posts message 2 with the error or a default text, then message 4, which shows
        // searchList; that list is still empty unless a search has already run.
        async.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object arg0, Object arg1) {
                if (arg1 != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.obj = arg1;
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.obj = "获取组织机构出错了";
                    handler.sendMessage(msg);
                }

                handler.sendEmptyMessage(4);

            }
        });
        async.execute();
    }

    private void getRoomData() {
        loading(cxt, "请稍候...");
        // The room search is driven only by the query text; the four numeric arguments are passed
        // as zero.
        GetHousesV2Async async = new GetHousesV2Async(cxt, 0, 0, 0, 0, SearchStr);
        async.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object arg0, Object arg1) {
                // Results go to message 6, which opens RoomSelectActivity; a null result posts
                // nothing.
                if (arg1 != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 6;
                    msg.obj = arg1;
                    handler.sendMessage(msg);
                }
            }
        });
        async.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object arg0, Object arg1) {
                if (arg1 != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.obj = arg1;
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.obj = "搜索房间出错了";
                    handler.sendMessage(msg);
                }
            }
        });
        async.execute();
    }

    /**
     * Created on the main thread, so it applies every UI update posted by the async listeners.
     * Each message first hides the loading indicator, including the UI-only codes 3, 4 and 5.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoadingBar();
            List list = null;
            switch (msg.what) {
                case 1:
                    // The hint dialog shows once: the flag is written false after the first
                    // successful load, whether or not the list is empty.
                    if (isfirstDis) {
                        FirstDisDialog();
                    }
                    pre.edit().putBoolean("isfirstDis", false).commit();

                    if (msg.obj != null) {
                        orgList = (List<RoomCustmerOrg>) msg.obj;
                        // An empty result alerts and returns before an adapter is set, so the grid
                        // keeps whatever it showed before.
                        if (orgList.size() == 0) {
                            alert("没有数据");
                            return;
                        }
                        adapter = new DispatchOrgAdapter(cxt, orgList);
                        gv_org.setAdapter(adapter);
                    }
                    break;
                case 2:
                    if (msg.obj != null) {
                        alert(msg.obj.toString());
                    }
                    // When the failure text equals the same no-data message that case 1 alerts,
                    // the grid switches to searchList.
                    if (msg.obj.toString().equals("没有数据")) {
                        adapter = new DispatchOrgAdapter(cxt, searchList);
                        gv_org.setAdapter(adapter);
                    }
                    break;
                case 3:
                    // Focus must be re-enabled here because resetSearchStatus turns it off each
                    // time search mode ends.
                    mClearEditText.setFocusable(true);
                    mClearEditText.setFocusableInTouchMode(true);
                    mClearEditText.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager)
                            mClearEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mClearEditText, 0);
                    break;
                case 4:
                    adapter = new DispatchOrgAdapter(cxt, searchList);
                    gv_org.setAdapter(adapter);
                    break;
                case 5:
                    adapter = new DispatchOrgAdapter(cxt, orgList);
                    gv_org.setAdapter(adapter);
                    break;
                case 6:
                    if (msg.obj != null) {
                        list = (List) msg.obj;
                        Intent intent = new Intent(OrgSelectActivity.this, RoomSelectActivity.class);
                        intent.putExtra("Inspection", inspection);
                        // The raw list is cast to ArrayList so it can travel as a serializable
                        // extra, together with the query text.
                        intent.putExtra("roomList", (ArrayList) list);
                        intent.putExtra("SearchStr", SearchStr);
                        if (IsItem) {
                            intent.putExtra("Description", insDescription);
                            intent.putExtra("IsItem", true);
                            intent.putExtra("ItemID", ItemID);
                            intent.putExtra("AccList", (ArrayList<Accessory>) accList);
                        }
                        startActivity(intent);
                    }
                    break;

            }

        }

    };

    @Override
    protected void onDestroy() {
        // Clears the shared static dispatch entity in DispatchHelper whenever this screen is
        // destroyed, including after a submit broadcast.
        if (DispatchHelper.dispatchEntity != null) {
            DispatchHelper.dispatchEntity = null;
        }
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Inner, non-static receiver so it can call finish on this activity; it checks the action
     * again even though the filter admits only DispatchSubmitComplete.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("DispatchSubmitComplete")) {
                finish();
            }
        }
    }

    private long preTime = 0;

}

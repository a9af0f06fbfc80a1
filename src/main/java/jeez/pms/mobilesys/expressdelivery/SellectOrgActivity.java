/*
 * Lets the user pick an organisation, then a management area and building through
 * SellectCommunityActivity, and returns the chosen Building and Community to its own caller. The
 * organisations, each carrying its Communities, are loaded by GetOrgAndCommunityAsync behind a
 * loading dialog. The task's success and failure listeners post to a Handler that binds the grid,
 * and the search-bar listeners post codes to the same Handler to open the keyboard, show a name
 * filter, or return to the full list. Tapping an organisation passes its community list and ID as
 * extras. A result code 2 from that screen is forwarded under the same code before this one
 * finishes.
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

import jeez.pms.adapter.DispatchOrgAdapter;
import jeez.pms.asynctask.GetOrgAndCommunityAsync;
import jeez.pms.bean.Building;
import jeez.pms.bean.Communities;
import jeez.pms.bean.Community;
import jeez.pms.bean.RoomCustmerOrg;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.view.ClearEditText;

public class SellectOrgActivity extends BaseActivity {

    private LinearLayout ll_edittext, ll_search1;
    private RelativeLayout rl_title;
    private ClearEditText mClearEditText;
    private Button btn_dishistory;
    private GridView gv_org;
    private TextView titlestring;
    private TextView search_text;
    private ImageButton bt_back;
    private Button search_button;

    private Context cxt;
    private DispatchOrgAdapter adapter;
    /**
     * Organisations from the async load, assigned by message 1 even when the list is empty; the
     * search filter and message 5 both read it.
     */
    private List<RoomCustmerOrg> orgList;

    private String SearchStr = "";
    /**
     * Cleared and refilled by each search; message 4 binds it, including after a failed load.
     */
    private List<RoomCustmerOrg> searchList = new ArrayList<RoomCustmerOrg>();
    /**
     * Set while the search box is open, so an item tap knows to restore browse mode before
     * leaving.
     */
    private boolean isSearch = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_org_select);
        CommonHelper.initSystemBar(this);
        AppManager.getAppManager().addActivity(this);
        cxt = this;
        initViews();
        setListener();
        // Starts the async load; handler already exists because it is a field initialised during
        // construction.
        getdata();
    }

    protected void onDestroy() {
        super.onDestroy();
    }


    private void initViews() {
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        ll_edittext = (LinearLayout) findViewById(R.id.ll_edittext);
        // Browse mode at start: only the tappable search bar shows, and the edit box is hidden.
        ll_edittext.setVisibility(View.GONE);
        ll_search1 = (LinearLayout) findViewById(R.id.ll_search1);
        ll_search1.setVisibility(View.VISIBLE);
        search_button = (Button) findViewById(R.id.search_button);
        search_button.setVisibility(View.VISIBLE);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        mClearEditText.setHint("组织机构");
        search_text = $(TextView.class, R.id.search_text);
        search_text.setText("组织机构");

        titlestring = $(TextView.class, R.id.titlestring);
        titlestring.setText("选择组织机构");
        bt_back = $(ImageButton.class, R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        gv_org = $(GridView.class, R.id.gv_org);

        btn_dishistory = $(Button.class, R.id.bt_tlist);
        btn_dishistory.setVisibility(View.GONE);
    }

    private void setListener() {
        bt_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_search1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens search mode; message 3 focuses the box and shows the keyboard.
                isSearch = true;
                rl_title.setVisibility(View.GONE);
                ll_search1.setVisibility(View.GONE);
                ll_edittext.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(3);
            }
        });


        search_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Cancels search: hides the keyboard, clears the text and rebinds the full list.
                hideInputSoft(mClearEditText);
                resetSearchStatus();
            }

        });

        mClearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action filters, and returning true consumes it; other
                // actions fall through with false.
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                // The item comes from the grid's current adapter, so the position indexes the list
                // actually shown, filtered or not.
                DispatchOrgAdapter adapter = (DispatchOrgAdapter) parent.getAdapter();
                RoomCustmerOrg roomCustmerOrg = adapter.getItem(position);
                int orgID = roomCustmerOrg.getID();
                // Each organisation carries its communities; a missing or empty list gives an
                // alert instead of opening the next screen.
                Communities cmmlist = roomCustmerOrg.getComunities();
                if (cmmlist != null) {
                    // Cast to ArrayList so it can go into the intent as a Serializable extra;
                    // SellectCommunityActivity reads it back under CommunityList.
                    ArrayList<Community> list = (ArrayList<Community>) cmmlist.getList();
                    if (list != null && list.size() > 0) {
                        if (isSearch) {
                            // Leaving search mode first means the full list shows when the user
                            // comes back.
                            resetSearchStatus();
                        }
                        view.setSelected(true);
                        Intent intent = new Intent(SellectOrgActivity.this, SellectCommunityActivity.class);
                        intent.putExtra("CommunityList", list);
                        intent.putExtra("OrgID", orgID);
                        // Request code 1 pairs with the check in onActivityResult.
                        startActivityForResult(intent, 1);
                    } else {
                        alert("该组织机构下没有管理区");
                    }
                } else {
                    alert("该组织机构下没有管理区");
                }


            }
        });
    }

    /**
     * Resets to browse mode; the edit box is made unfocusable while hidden, and message 3 turns
     * focus back on when search reopens.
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
     * 查询搜索
     **/
    private void getSearchData() {
        // Name filter via CommonUtils.contain2 over orgList, keeping order; no matches only
        // alerts, and with no loaded organisations nothing happens at all.
        searchList.clear();
        if (orgList != null && orgList.size() > 0) {
            for (RoomCustmerOrg roomCustmerOrg : orgList) {
                if (CommonUtils.contain2(roomCustmerOrg.getName(), SearchStr)) {
                    searchList.add(roomCustmerOrg);
                }
            }
            if (searchList.size() > 0) {
                handler.sendEmptyMessage(4);
            } else {
                alert("没有搜索的相关数据");
            }
        }
    }

    private void getdata() {
        // The loading dialog is closed by hideLoadingBar at the start of every handler message.
        loading(cxt, "请稍候...");
        GetOrgAndCommunityAsync async = new GetOrgAndCommunityAsync(cxt);
        async.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object msg) {
                // Message 1 takes the success result as the organisation list; a null result posts
                // nothing.
                if (msg != null) {
                    Message m = handler.obtainMessage();
                    m.what = 1;
                    m.obj = msg;
                    handler.sendMessage(m);
                }

            }
        });
        async.FailedListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object msg) {
                // Message 2 alerts the failure text, or a fixed fallback text when none is given.
                if (msg != null) {
                    Message m = handler.obtainMessage();
                    m.what = 2;
                    m.obj = msg;
                    handler.sendMessage(m);
                } else {
                    Message m = handler.obtainMessage();
                    m.what = 2;
                    m.obj = "获取组织机构出错了";
                    handler.sendMessage(m);
                }
                // Queued after message 2, so the grid is then bound to searchList, which is empty
                // unless a search has already run.
                handler.sendEmptyMessage(4);
            }


        });
        // Runs the task; both listeners report back only through handler messages.
        async.execute(new Void[0]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No data from the community screen leaves this one open for another choice.
        if (data == null) {
            return;
        }
        switch (resultCode) {

            case 2:
                // Takes the Building and Community the community screen returned and, if a
                // building is present, returns both under result code 2 and finishes, so the whole
                // picker chain closes.
                if (requestCode == 1) {
                    Building building = (Building) data.getSerializableExtra("Building");
                    Community comm = (Community) data.getSerializableExtra("Community");
                    if (building != null) {
                        Intent intent = new Intent();
                        intent.putExtra("Building", building);
                        intent.putExtra("Community", comm);
                        setResult(2, intent);
                        finish();
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Field-initialised, so it is bound to the looper of the thread that built the activity; each
     * message first hides the loading bar.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            hideLoadingBar();
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        orgList = (List<RoomCustmerOrg>) msg.obj;
                        // An empty load alerts and returns early, leaving the grid without an
                        // adapter.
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
                    // The grid is rebound to searchList only when the alerted text is the no-data
                    // message.
                    if (msg.obj.toString().equals("没有数据")) {
                        adapter = new DispatchOrgAdapter(cxt, searchList);
                        gv_org.setAdapter(adapter);
                    }
                    break;
                case 3:
                    // Focus was turned off by resetSearchStatus, so it is restored before
                    // requesting focus and showing the keyboard.
                    mClearEditText.setFocusable(true);
                    mClearEditText.setFocusableInTouchMode(true);
                    mClearEditText.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager)
                            mClearEditText.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mClearEditText, 0);
                    break;
                case 4:
                    // Shows the filter result, or the still-empty list after a failed load.
                    adapter = new DispatchOrgAdapter(cxt, searchList);
                    gv_org.setAdapter(adapter);
                    break;
                case 5:
                    // Back to the full organisation list.
                    adapter = new DispatchOrgAdapter(cxt, orgList);
                    gv_org.setAdapter(adapter);
                    break;
            }
        }
    };

}

/*
 * Lets the user pick a management area (a Community) from a list handed in by the caller,
 * optionally filtered by name, and then pick a building through SellectBuildingActivity. The
 * community list and org ID arrive as intent extras. Every change to the grid goes through a
 * Handler whose message codes the listeners post: 1 binds the full list, 3 opens the keyboard, 4
 * shows the filter result and 5 returns to the full list. When the building picker returns result
 * code 2 with a Building, that building and the chosen Community are passed back under the same
 * code and this screen finishes.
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

import jeez.pms.adapter.DispatchCommunityAdapter;
import jeez.pms.bean.Building;
import jeez.pms.bean.Community;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.view.ClearEditText;

public class SellectCommunityActivity extends BaseActivity {

    private LinearLayout ll_edittext, ll_search1;
    private ClearEditText mClearEditText;
    private RelativeLayout rl_title;
    private Button btn_dishistory, bt_pre;
    private GridView gv_community;
    private TextView titlestring;
    private TextView search_text;
    private ImageButton bt_back;
    private Button search_button;

    private Handler handler;
    private Context cxt;
    private DispatchCommunityAdapter adapter;
    /**
     * Full list received through the intent and bound by message 1; each search filters it, and
     * message 5 rebinds it.
     */
    private List<Community> commList;
    /**
     * Last tapped Community, kept so onActivityResult can return it together with the building
     * chosen on the next screen.
     */
    private Community mCommunity;
    /**
     * Org ID from the intent, 0 if absent; it is only forwarded to the building picker.
     */
    private int orgID;

    private String SearchStr = "";
    /**
     * True while the search box is shown; an item tap while it is set restores the title bar and
     * full list before the next screen opens.
     */
    private boolean isSearch = false;
    /**
     * The same list is reused for every search: getSearchData clears and refills it, and message 4
     * binds it to the grid.
     */
    private List<Community> searchList = new ArrayList<Community>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_community_select);
        CommonHelper.initSystemBar(this);
        AppManager.getAppManager().addActivity(this);
        cxt = this;
        initViews();
        setListener();
        // getData posts to handler, which already exists because the instance initializer below
        // runs during construction, before onCreate.
        getData();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        ll_edittext = (LinearLayout) findViewById(R.id.ll_edittext);
        // Starts in browse mode: the editable search box is hidden and only the tappable search
        // bar shows.
        ll_edittext.setVisibility(View.GONE);
        ll_search1 = (LinearLayout) findViewById(R.id.ll_search1);
        ll_search1.setVisibility(View.VISIBLE);
        search_button = (Button) findViewById(R.id.search_button);
        search_button.setVisibility(View.VISIBLE);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        mClearEditText.setHint("管理区");
        search_text = $(TextView.class, R.id.search_text);
        search_text.setText("管理区");

        titlestring = $(TextView.class, R.id.titlestring);
        titlestring.setText("选择管理区");
        bt_back = $(ImageButton.class, R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        gv_community = $(GridView.class, R.id.gv_community);
        bt_pre = $(Button.class, R.id.bt_pre);
        bt_pre.setVisibility(View.GONE);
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
                // Enters search mode: the title and search bar hide, the edit box appears, and
                // message 3 gives it focus and opens the keyboard.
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
                // Acts as cancel: hides the keyboard and returns to browse mode with the full
                // list.
                hideInputSoft(mClearEditText);
                resetSearchStatus();
            }

        });

        mClearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs the filter, and returning true consumes
                // it; other actions return false so default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                // Reads the item from the grid's current adapter rather than the field, so the
                // position indexes whichever list is bound, filtered or full.
                DispatchCommunityAdapter adapter = (DispatchCommunityAdapter) parent.getAdapter();
                mCommunity = adapter.getItem(position);
                if (mCommunity != null) {
                    int cId = mCommunity.getID();
                    // An ID of 0 is treated as an area with no buildings, so the building picker
                    // is not opened.
                    if (cId != 0) {
                        if (isSearch) {
                            // Leaves search mode first so the grid shows the full list again on
                            // return.
                            resetSearchStatus();
                        }
                        view.setSelected(true);
                        Intent intent = new Intent(SellectCommunityActivity.this, SellectBuildingActivity.class);
                        intent.putExtra("CommunityID", cId);
                        intent.putExtra("OrgID", orgID);
                        // Request code 1 is what onActivityResult checks before forwarding the
                        // chosen building.
                        startActivityForResult(intent, 1);
                    } else {
                        alert("该管理区下没有楼栋信息");
                    }

                } else {
                    alert("获取不到该管理区信息");
                }
            }
        });

    }

    /**
     * Restores browse mode; making the edit box unfocusable keeps it from taking focus while
     * hidden, and message 3 makes it focusable again next time.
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
        // Filters commList by name with CommonUtils.contain2 into searchList, keeping list order;
        // with no matches only an alert appears and the grid keeps what it showed.
        searchList.clear();
        if (commList != null && commList.size() > 0) {
            for (Community community : commList) {
                if (CommonUtils.contain2(community.getName(), SearchStr)) {
                    searchList.add(community);
                }
            }
            if (searchList.size() > 0) {
                handler.sendEmptyMessage(4);
            } else {
                alert("没有搜索的相关数据");
            }
        } else {
            alert("没有搜索的相关数据");
        }
    }

    /**
     * 获取管理区
     */
    private void getData() {
        Intent intent = getIntent();
        // Reads the list under CommunityList and the org ID under OrgID, the same keys
        // SellectOrgActivity puts.
        ArrayList<Community> list = (ArrayList<Community>) intent.getSerializableExtra("CommunityList");
        orgID = intent.getIntExtra("OrgID", 0);

        // A missing or empty list only alerts; no adapter is set, so the grid stays empty.
        if (list != null && list.size() > 0) {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = list;
            // Binding is left to the handler, so the grid fills after onCreate returns.
            handler.sendMessage(msg);
        } else {
            alert("没有数据");
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A return without data leaves this screen open for another choice.
        if (data == null) {
            return;
        }
        switch (resultCode) {

            // Result code 2 on request 1 with a non-null Building means a building was picked; it
            // is passed up with mCommunity under the same code and this screen closes, so both
            // pickers unwind together.
            case 2:
                if (requestCode == 1) {
                    Building building = (Building) data.getSerializableExtra("Building");
                    if (building != null) {
                        Intent intent = new Intent();
                        intent.putExtra("Building", building);
                        intent.putExtra("Community", mCommunity);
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

    {
        // Created in an instance initializer, so it is bound to the creating thread's looper and
        // ready before onCreate runs; every message hides the loading bar first.
        handler = new Handler() {
            public void handleMessage(Message msg) {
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
                        if (msg.obj != null) {
                            alert(msg.obj.toString());
                        }
                        // The grid is rebound to searchList only when the alerted text is the
                        // no-data message.
                        if (msg.obj.toString().equals("没有数据")) {
                            adapter = new DispatchCommunityAdapter(cxt, searchList);
                            gv_community.setAdapter(adapter);
                        }
                        break;
                    case 3:
                        // Focusability is restored here because resetSearchStatus turned it off;
                        // requestFocus and showSoftInput then open the keyboard on the box.
                        mClearEditText.setFocusable(true);
                        mClearEditText.setFocusableInTouchMode(true);
                        mClearEditText.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager)
                                mClearEditText.getContext().getSystemService(INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(mClearEditText, 0);
                        break;
                    case 4:
                        // Shows the latest filter result.
                        adapter = new DispatchCommunityAdapter(cxt, searchList);
                        gv_community.setAdapter(adapter);
                        break;
                    case 5:
                        // Returns to the full list from the intent.
                        adapter = new DispatchCommunityAdapter(cxt, commList);
                        gv_community.setAdapter(adapter);
                        break;
                }
            }
        };
    }


}

/*
 * Shows a two-tab address book: an Organization tab listing departments and organizations sorted
 * by pinyin initial with a letter side bar, and a My Groups tab listing chat groups that can be
 * filtered by name. Department rows are read from the local database (DeptDb) on the main thread
 * through the handler: message 1 runs getdata, message 2 runs displaydata after a successful sync,
 * and message 4 rereads after a pull-to-refresh download. Broadcast receivers registered in
 * onCreate trigger reloads and keep the group lists in step with group creation, exit and
 * renaming, and onDestroy must unregister them. Both tabs share one XListView, whose adapter is
 * swapped between the department adapter and the group SimpleAdapter according to the checked
 * radio button. The flags havedata, haveloadingtext and isAlreadyGetGroupInfo record how far
 * loading has gone, so that the loading text and the group request are not repeated.
 */
package jeez.pms.mobilesys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jeez.pms.adapter.DepartmentAdapter;
import jeez.pms.asynctask.DownloadDepartmentByPageAsync;
import jeez.pms.bean.Dept;
import jeez.pms.bean.SelfInfo;
import jeez.pms.bean.SortModel;
import jeez.pms.chat.activity.ChatActivity;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.chat.utils.ToastUtil;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.DeptDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.NeedDataSync;
import jeez.pms.mobilesys.xlistview.XListView;
import jeez.pms.view.ClearEditText;
import jeez.pms.view.SideBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IXListViewListener so that pulling down the list calls onRefresh and onLoadMore;
 * load-more is turned off in initViews, so only onRefresh is reached.
 */
public class DepartmentActivity extends BaseActivity implements
        XListView.IXListViewListener {


    private static final String tag = "DepartmentActivity";

    private ClearEditText mClearEditText;

    private XListView sortListView;

    private SideBar sideBar;

    private DepartmentAdapter adapter;

    private TextView dialog;

    private CharacterParser characterParser;

    private PinyinComparator pinyinComparator;

    private Context cxt;

    private MyBroadCast MyBroadCast;

    private MyBroadCast1 MyBroadCast1;

    private MyBroadCast2 MyBroadCast2;

    private boolean issync = false;

    /**
     * Becomes true the first time the database returns at least one department row. While it is
     * false, filldata shows the loading text and the "dept" broadcast triggers a reload.
     */
    private boolean havedata = false;

    /**
     * Makes sure filldata shows the loading text at most once, even when several broadcasts arrive
     * before data exists.
     */
    private boolean haveloadingtext = false;

    /**
     * Holds the distinct index letters gathered by filledData1. Entries stay across reloads, and
     * the contains check adds each letter only once, so a reload with the same names leaves it
     * unchanged.
     */
    private List<String> sortletters = new ArrayList<String>();

    /**
     * Holds the last rows read from DeptDb. The side bar treats a non-empty list as the sign that
     * adapter has been built, because each path that fills it with rows also builds adapter.
     */
    private List<Dept> depts;

    private List<SortModel> SourceDateList;

    private View layRadioGroup;

    private RadioButton rbOrganization, rbGroup;

    private ImageView ivAllSuperTalk;

    /**
     * Group search text saved by switchToOrganization when it clears the shared edit box, and put
     * back by showSearchFrame on return to the group tab.
     */
    private String searchCondition = "";

    private SimpleAdapter groupAdapter;

    private LinearLayout ll_edittext;

    private RelativeLayout rl_all;

    /**
     * The group rows the SimpleAdapter displays: either all of backList or the subset that matches
     * the search. It holds the same map objects as backList, so changing a map in one list changes
     * it in the other.
     */
    private List<Map<String, String>> groupList = new ArrayList<Map<String, String>>();

    /**
     * Complete group list that searchData filters from. It is rebuilt by message 103 and changed
     * by the create and exit broadcasts.
     */
    private List<Map<String, String>> backList = new ArrayList<Map<String, String>>();

    /**
     * Target of the chat started from this screen. turnToSuperTalk fills it first, and message 102
     * may overwrite it with the id and name from the response before ChatActivity opens.
     */
    private SortModel talkSortOrg = new SortModel();

    /**
     * Set when the group list request starts and cleared only when message 104 reports failure.
     * switchToGroup therefore does not send a second request while one is running or after a
     * success. It is volatile because the flag is read and written from the main thread and from
     * refresh threads.
     */
    private volatile boolean isAlreadyGetGroupInfo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jz_workmate_organization);
        cxt = this;
        // Views are looked up before any receiver is registered, because every receiver path
        // touches sideBar, rl_all or the list.
        initViews();
        IntentFilter filter = new IntentFilter();
        filter.addAction("dept");
        MyBroadCast = new MyBroadCast();
        // One receiver instance is registered under four filters. Android merges these, so it gets
        // all four actions, and the single unregisterReceiver call in onDestroy removes every
        // filter.
        this.registerReceiver(MyBroadCast, filter);
        this.registerReceiver(MyBroadCast, new IntentFilter("receiver_create_group_success"));
        this.registerReceiver(MyBroadCast, new IntentFilter("receiver_exit_or_dissolve_group"));
        this.registerReceiver(MyBroadCast, new IntentFilter("changename"));

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("finishemp");
        MyBroadCast1 = new MyBroadCast1();
        this.registerReceiver(MyBroadCast1, filter1);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("finishdept");
        MyBroadCast2 = new MyBroadCast2();
        this.registerReceiver(MyBroadCast2, filter2);
    }

    /**
     * Runs when the finishdept broadcast arrives, or on a dept broadcast while no data exists. The
     * first time without data it hides the side bar and "all" row and shows the loading text. The
     * actual read is always queued as message 1, so getdata runs later on the handler's thread,
     * after the receiver returns.
     */
    private void filldata() {
        if (!havedata && !haveloadingtext) {
            sideBar.setVisibility(View.GONE);
            rl_all.setVisibility(View.GONE);
            haveloadingtext = true;
            loadingText(cxt, "正在努力加载中...");
        }
        handler.sendEmptyMessage(1);
    }

    /**
     * Reached through message 2 when a sync reports success with arg "true". It rereads the
     * database and rebuilds the sorted department list and letter headers. The list, search box,
     * side bar and "all" row are shown only if the Organization tab is checked; otherwise the
     * adapter waits for switchToOrganization.
     */
    protected void displaydata() {
        try {
            depts = new DeptDb().getDeptAndOrgforAddressbook();
            DatabaseManager.getInstance().closeDatabase();
            if (depts != null && depts.size() > 0) {
                havedata = true;
                if (depts.size() > 0) {
                    SourceDateList = filledData1(depts);
                    Collections.sort(SourceDateList, pinyinComparator);
                    // One placeholder SortModel per collected initial gives the adapter its
                    // section headers. For example, pinyin "caiwu", "cangku" and "renshi" give the
                    // letters C and R, so l has two models and sorts to C, R.
                    List<SortModel> l = new ArrayList<SortModel>();
                    if (sortletters != null) {
                        for (int i = 0; i < sortletters.size(); i++) {
                            SortModel sortmodel = new SortModel();
                            sortmodel.setSortLetters(sortletters.get(i));
                            l.add(sortmodel);
                        }
                    }
                    Collections.sort(l, pinyinComparator);

                    adapter = new DepartmentAdapter(this, SourceDateList, l);
                    if (rbOrganization.isChecked()) {
                        sortListView.setVisibility(View.VISIBLE);
                        sortListView.setAdapter(adapter);
                        ll_edittext.setVisibility(View.VISIBLE);
                        sideBar.setVisibility(View.VISIBLE);
                        rl_all.setVisibility(View.VISIBLE);
                    }
                }
                sync(this, 0);
            }
            // The loading text is hidden whether or not rows were found, so an empty database does
            // not leave the spinner text up.
            hideLoadingText();
        } catch (Exception e) {
        }
    }

    /**
     * First load after filldata. If cached rows exist, it shows them at once and syncs in the
     * background with param 0. If the table is empty, it calls sync with param 1 so that the
     * prepare step hides the side bar, the "all" row and the search box until data arrives.
     */
    private void getdata() {
        try {
            depts = new DeptDb().getDeptAndOrgforAddressbook();
            DatabaseManager.getInstance().closeDatabase();
            if (depts != null && depts.size() > 0) {
                havedata = true;
                if (depts.size() > 0) {
                    Log.i("cyx", "获取部门历史数据");
                    SourceDateList = filledData1(depts);
                    Collections.sort(SourceDateList, pinyinComparator);
                    List<SortModel> l = new ArrayList<SortModel>();
                    if (sortletters != null) {
                        for (int i = 0; i < sortletters.size(); i++) {
                            SortModel sortmodel = new SortModel();
                            sortmodel.setSortLetters(sortletters.get(i));
                            l.add(sortmodel);
                        }
                    }
                    Collections.sort(l, pinyinComparator);

                    adapter = new DepartmentAdapter(this, SourceDateList, l);
                    // The adapter is attached only while the Organization tab is checked. The
                    // loading text is also hidden only here, so on the group tab it stays until
                    // the group result arrives.
                    if (rbOrganization.isChecked()) {
                        sortListView.setVisibility(View.VISIBLE);
                        sortListView.setAdapter(adapter);
                        sideBar.setVisibility(View.VISIBLE);
                        ll_edittext.setVisibility(View.VISIBLE);
                        rl_all.setVisibility(View.VISIBLE);
                        hideLoadingText();
                    }
                }
                sync(this, 0);
            } else {
                // Param 1 marks the no-data case, which the prepare listener in sync uses to hide
                // the organization-only views.
                sync(this, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new NeedDataSync and attaches the prepare, success and failure listeners
     * before calling Sync, so that events raised during Sync reach them. The block is synchronized
     * on the activity, so two calls (for example from a receiver and from getdata) set up their
     * syncs one after the other.
     */
    private void sync(Activity activity, final int param) {
        synchronized (cxt) {
            final NeedDataSync sync = new NeedDataSync(cxt);
            // 开始同步
            sync.PrepareListenerSource.addListener(new MyEventListener() {
                @Override
                public void doEvent(Object source, Object arg) {
                    issync = true;
                    if (param == 1) {
                        sideBar.setVisibility(View.GONE);
                        rl_all.setVisibility(View.GONE);
                        ll_edittext.setVisibility(View.GONE);
                    }
                }
            });
            // 同步成功
            sync.OkListenerSource.addListener(new MyEventListener() {
                @Override
                public void doEvent(Object source, Object arg) {
                    issync = false;
                    // Boolean.parseBoolean is true only for the text "true", ignoring case. Any
                    // other result, including null, leaves the list as it is.
                    if (arg != null && Boolean.parseBoolean(arg.toString())) {
                        handler.sendEmptyMessage(2);
                    }
                }
            });
            // 同步失败
            sync.FailedListenerSource.addListener(new MyEventListener() {
                @Override
                public void doEvent(Object source, Object arg) {
                    issync = false;
                    // The failure is posted as message 3 with the sync's argument. The handler has
                    // no case for 3, so only its trailing hideLoadingBar runs.
                    Message msg = handler.obtainMessage();
                    msg.obj = arg;
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            });
            sync.Sync(activity);
        }
    }

    /**
     * The finishdept action reloads the department list from the database through filldata.
     */
    private class MyBroadCast2 extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            filldata();
        }
    }

    /**
     * The finishemp action starts a background sync that does not hide any views (param 0).
     */
    private class MyBroadCast1 extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            sync(DepartmentActivity.this, 0);
        }
    }

    /**
     * Handles the group broadcasts and, for any other action (the dept one), the first department
     * load.
     */
    private class MyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("receiver_create_group_success".equals(intent.getAction())) {
                // 创建群组成功后，更新我的群组
                if (groupAdapter != null && intent != null) {
                    Map<String, String> map = new HashMap<String, String>();
                    // The id is stored as a string because the SimpleAdapter maps are all
                    // string-valued. The new map is added to both lists, so it shows at once and
                    // is kept by the next searchData.
                    map.put("groupId", "" + intent.getExtras().getInt("GroupID"));
                    map.put("groupName", intent.getExtras().getString("GroupName"));
                    groupList.add(map);
                    backList.add(map);
                    groupAdapter.notifyDataSetChanged();
                }
            } else if ("receiver_exit_or_dissolve_group".equals(intent.getAction())) {
                if (groupAdapter != null && intent != null) {
                    // An id of -1 means the extra was missing, and then nothing is removed. Stored
                    // ids are parsed back to int for the comparison.
                    int groupId = intent.getIntExtra("GroupID", -1);
                    if (groupId != -1) {
                        for (int i = 0; i < backList.size(); i++) {
                            if (groupId == Integer.parseInt(backList.get(i).get("groupId"))) {
                                // backList.remove returns the map itself, and groupList holds that
                                // same map when it is shown, so it can be removed there by equality.
                                // The loop stops at the first match, so if an id appears twice only
                                // the first entry goes.
                                Map<String, String> removed = backList.remove(i);
                                groupList.remove(removed);
                                groupAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            } else if ("changename".equals(intent.getAction())) {
                // The rename is searched only in groupList, the visible list. Because the maps are
                // shared, the put also updates the same entry in backList. A group currently
                // hidden by the search filter is not found and keeps its old name.
                int id = intent.getIntExtra("Id", -1);
                String name = intent.getStringExtra("Name");
                if (id != -1 && groupList != null) {
                    for (int i = 0; i < groupList.size(); i++) {
                        if (id == Integer.parseInt(groupList.get(i).get("groupId"))) {
                            groupList.get(i).put("groupName", name);
                            groupAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } else { // dept
                // Loads only while no department data exists; later dept broadcasts just reapply
                // the super-talk visibility.
                if (!havedata) {
                    filldata();
                }
                hideOrShowSuperTalk();
            }
        }
    }

    /**
     * Created with the no-argument constructor while the activity is being built on the main
     * thread, so every message is handled on the main thread, where the views may be touched.
     * After any case, the trailing hideLoadingBar runs.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    getdata();
                    break;
                case 2:
                    displaydata();
                    break;
                // Unlike getdata, this path leaves havedata and the side bar's visibility as they
                // are and attaches the adapter only on the Organization tab. stopRefresh always
                // runs afterwards, so the pull header closes even when the read fails or returns
                // no rows.
                case 4: // 下载数据完成，从数据库中拿出数据
                    try {
                        DeptDb db = new DeptDb();
                        depts = db.getDeptAndOrgforAddressbook();
                        DatabaseManager.getInstance().closeDatabase();
                        if (depts != null && depts.size() > 0) {
                            SourceDateList = filledData1(depts);
                            Collections.sort(SourceDateList, pinyinComparator);
                            List<SortModel> l = new ArrayList<SortModel>();
                            if (sortletters != null) {
                                for (int i = 0; i < sortletters.size(); i++) {
                                    SortModel sortmodel = new SortModel();
                                    sortmodel.setSortLetters(sortletters.get(i));
                                    l.add(sortmodel);
                                }
                            }
                            Collections.sort(l, pinyinComparator);

                            adapter = new DepartmentAdapter(DepartmentActivity.this, SourceDateList, l);
                            if (rbOrganization.isChecked()) {
                                sortListView.setVisibility(View.VISIBLE);
                                sortListView.setAdapter(adapter);
                            }
                        }
                    } catch (Exception e) {
                    }
                    sortListView.stopRefresh();
                    break;
                case 5:
                    // msg.obj carries the download's failure text. When it is null, no alert is
                    // shown and only the refresh header is closed.
                    String str = (String) msg.obj;
                    if (str != null) {
                        alert(str);
                    }
                    sortListView.stopRefresh();
                    break;
                case 102: // 获取超级讲聊的结果【成功】
                    hideLoadingBar();
                    try {
                        String info = msg.obj.toString();
                        JSONObject jsonObject = new JSONObject(info);
                        // For group types 5, 6 and 7 the chat id and name come from the server
                        // response. For the other types the values copied by turnToSuperTalk are
                        // kept. A JSON error is logged, and ChatActivity still opens with whatever
                        // talkSortOrg holds.
                        if (CommonUtils.Current_GroupType == 7 || CommonUtils.Current_GroupType == 6
                                || CommonUtils.Current_GroupType == 5) {
                            talkSortOrg.setId(jsonObject.optInt("GroupID"));
                            talkSortOrg.setName(jsonObject.optString("GroupName"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(DepartmentActivity.this, ChatActivity.class);
                    intent.putExtra("GroupID", talkSortOrg.getId());
                    intent.putExtra("GroupName", talkSortOrg.getName());
                    startActivity(intent);
                    break;
                case 103: // 获取我的群组结果【成功】
                    hideLoadingText();
                    sortListView.stopRefresh();
                    try {
                        // Both lists are cleared and then filled from the parsed result.
                        // backList.addAll copies references, so both lists share the same maps. If
                        // parsing throws, addAll is never reached and both lists stay empty.
                        groupList.clear();
                        backList.clear();
                        groupList.addAll(parseGroupListInfo(msg.obj.toString()));
                        backList.addAll(groupList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A new adapter is bound to groupList each time. The list view receives it
                    // only while the group tab is checked; otherwise switchToGroup attaches it
                    // later.
                    groupAdapter = new SimpleAdapter(cxt, groupList, R.layout.jz_group_item, new String[]{"groupName"},
                            new int[]{R.id.tvGroupName});
                    if (rbGroup.isChecked()) {
                        showSearchFrame();
                        sortListView.setVisibility(View.VISIBLE);
                        sortListView.setAdapter(groupAdapter);
                    }
                    break;
                case 104: // 我的群组结果【失败】
                    // Clearing the flag lets the next switch to the group tab send the request
                    // again.
                    isAlreadyGetGroupInfo = false;
                    hideLoadingBar();
                    hideLoadingText();
                    ToastUtil.toastShort(DepartmentActivity.this, msg.obj.toString());
                    break;
            }
            hideLoadingBar();
        }

    };

    private MyEventListener SyncOkListener = new MyEventListener() {
        @Override
        public void doEvent(Object source, Object arg) {
            handler.sendEmptyMessage(2);
        }
    };

    /**
     * Only hides the tab bar and the all-staff talk button when the feature flag is 0. Nothing
     * here makes them visible again.
     */
    private void hideOrShowSuperTalk() {
        if (CommonUtils.IsSuperTalkEnabled == 0) {
            layRadioGroup.setVisibility(View.GONE);
            ivAllSuperTalk.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        layRadioGroup = findViewById(R.id.layRadioGroup);

        ivAllSuperTalk = (ImageView) findViewById(R.id.ivAllSuperTalk);
        ivAllSuperTalk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Type 5 falls into the last branch of turnToSuperTalk, so the chat type becomes
                // 5, an all-staff talk.
                SortModel model = new SortModel();
                model.setName("全体员工");
                model.setType(5);
                turnToSuperTalk(model);
            }
        });
        hideOrShowSuperTalk();

        rbOrganization = (RadioButton) findViewById(R.id.radio_button1);
        // Organization is the default tab, so department data that loads before any tab change is
        // attached to the list.
        rbOrganization.setChecked(true);
        rbGroup = (RadioButton) findViewById(R.id.radio_button2);
        rbOrganization.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchToOrganization();
            }
        });
        rbGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network, the group tab cannot load. The check is put back on
                // Organization, and the list keeps its current content.
                if (!CommonHelper.IsConnectNet(cxt)) {
                    ToastUtil.toastShort(cxt, "没有连接到网络,请检查网络设置");
                    rbOrganization.setChecked(true);
                } else {
                    switchToGroup();
                }
            }
        });

        ll_edittext = (LinearLayout) findViewById(R.id.ll_edittext);
        ll_edittext.setBackgroundColor(getResources().getColor(R.color.jz_gray_F7));
        rl_all = (RelativeLayout) findViewById(R.id.rl_all);
        rl_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Group type 5 is set before opening WorkerActivity1 from the all-staff row.
                CommonUtils.Current_GroupType = 5;
                Intent intent = new Intent(DepartmentActivity.this,
                        WorkerActivity1.class);
                startActivity(intent);
            }
        });
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        // Converts 12 dp to pixels for the index letters. For example, at a display density of 2.0
        // this gives 24 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        sideBar.setTextSize(size);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                if (depts != null && depts.size() > 0) {
                    // getPositionForSection returns -1 when no row starts with the touched letter,
                    // and the jump is then skipped. List positions are one ahead of adapter
                    // positions, as the item click handler's position - 1 also shows, hence the
                    // +1.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        sortListView.setSelection(position + 1);
                    }
                }
            }
        });

        sortListView = (XListView) findViewById(R.id.country_lvcountry);
        sortListView.setPullLoadEnable(false);
        sortListView.setXListViewListener(this);
        sortListView.setOnScrollListener(new MyListOnScroll());
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (rbOrganization.isChecked()) {
                    // Adapter index is position - 1. A type 0 row (organization) sets chat type 2,
                    // and any other type sets 3, before DeptWorkerActivity opens with the row's
                    // name, id and type.
                    if (((SortModel) adapter.getItem(position - 1)).getType() == 0) {
                        CommonUtils.Current_GroupType = 2;
                    } else {
                        CommonUtils.Current_GroupType = 3;
                    }
                    Intent intent = new Intent(DepartmentActivity.this,
                            DeptWorkerActivity.class);
                    intent.putExtra("deptname", ((SortModel) adapter
                            .getItem(position - 1)).getName());
                    intent.putExtra("id", ((SortModel) adapter
                            .getItem(position - 1)).getId());
                    Log.i("id", ((SortModel) adapter.getItem(position - 1))
                            .getId() + "");
                    intent.putExtra("type", ((SortModel) adapter
                            .getItem(position - 1)).getType());
                    Log.i("type", ((SortModel) adapter.getItem(position - 1))
                            .getType() + "");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(cxt, ChatActivity.class);
                    // Indexes the filtered groupList, so the clicked row matches what the adapter
                    // displays.
                    intent.putExtra("GroupID", Integer.parseInt(groupList.get(position - 1).get("groupId")));
                    intent.putExtra("GroupName", groupList.get(position - 1).get("groupName"));
                    CommonUtils.Current_GroupType = 1;
                    startActivity(intent);
                }
            }
        });

        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        // With input type TYPE_NULL, the box gets no keyboard on the Organization tab. A tap opens
        // WorkerActivity1 with param 1 instead, while showSearchFrame switches the box to text
        // input on the group tab.
        mClearEditText.setInputType(InputType.TYPE_NULL);
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change refilters the groups, including the programmatic setText
                // calls. switchToOrganization's setText("") refills groupList with all of
                // backList, because every name contains the empty string.
                searchData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mClearEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rbOrganization.isChecked()) {
                    Intent intent = new Intent(DepartmentActivity.this,
                            WorkerActivity1.class);
                    intent.putExtra("param", 1);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Needs a network, then copies the target's id and name into talkSortOrg and shows the loading
     * text before the background work starts.
     */
    public void turnToSuperTalk(final SortModel sortOrg) {
        if (!CommonHelper.IsConnectNet(cxt)) {
            ToastUtil.toastShort(cxt, "没有连接到网络,请检查网络设置");
            return;
        }
        talkSortOrg.setId(sortOrg.getId());
        talkSortOrg.setName(sortOrg.getName());
        loading(getParent(), "正在发起对讲...");
        new Thread(new Runnable() {

            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("DbName",
                            CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
                    json.put("UserID",
                            CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
                    json.put(Config.EMPLOYEEID,
                            CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID));
                    json.put("GroupID", sortOrg.getId());
                    // Chat type from row type: an organization gives 2 if it is the user's own
                    // organization, otherwise 6. A department gives 3 if it is the user's own
                    // department, otherwise 7. Anything else gives 5. For example, a type 1 row
                    // whose id equals SelfInfo.DepartmentID gives 3.
                    if (sortOrg.getType() == 0) {
                        if (SelfInfo.OrganizationID == sortOrg.getId()) {
                            CommonUtils.Current_GroupType = 2;
                        } else {
                            CommonUtils.Current_GroupType = 6;
                        }
                    } else if (sortOrg.getType() == 1) {
                        if (SelfInfo.DepartmentID == sortOrg.getId()) {
                            CommonUtils.Current_GroupType = 3;
                        } else {
                            CommonUtils.Current_GroupType = 7;
                        }
                    } else {
                        CommonUtils.Current_GroupType = 5;
                    }
                    json.put("GroupType", CommonUtils.Current_GroupType);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The group search text is saved before the box is cleared, because the box is shared between
     * the tabs. With no department adapter yet, only the loading text is shown and the list stays
     * hidden.
     */
    private void switchToOrganization() {
        hideLoadingText();
        sortListView.stopRefresh();
        if (adapter != null) {
            rl_all.setVisibility(View.VISIBLE);
            searchCondition = mClearEditText.getText().toString().trim();
            mClearEditText.setText("");
            mClearEditText.clearFocus();
            mClearEditText.setInputType(InputType.TYPE_NULL);
            ll_edittext.setVisibility(View.VISIBLE);
            sideBar.setVisibility(View.VISIBLE);
            sortListView.setPullRefreshEnable(true);
            sortListView.setVisibility(View.VISIBLE);
            sortListView.setAdapter(adapter);
        } else {
            loadingText(cxt);
            ll_edittext.setVisibility(View.GONE);
            sortListView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the organization-only views and reuses the group adapter if one exists. Otherwise it
     * requests the list once and only shows the loading text while an earlier request is still
     * marked as running.
     */
    private void switchToGroup() {
        hideLoadingText();
        rl_all.setVisibility(View.GONE);
        sideBar.setVisibility(View.GONE);
        sortListView.stopRefresh();
        if (groupAdapter != null) {
            showSearchFrame();
            sortListView.setVisibility(View.VISIBLE);
            sortListView.setAdapter(groupAdapter);
        } else {
            sortListView.setVisibility(View.GONE);
            ll_edittext.setVisibility(View.GONE);
            // 如果都没有，就动态获取
            if (!isAlreadyGetGroupInfo) {
                getGroupListInfo();
            } else {
                loadingText(cxt);
            }
        }
    }

    /**
     * Switches the box to text input and restores the saved search. The setText call triggers
     * searchData, so the list shows the same filter as before, with the cursor at the end.
     */
    private void showSearchFrame() {
        mClearEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        mClearEditText.setText(searchCondition);
        mClearEditText.setSelection(searchCondition.length());
        ll_edittext.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds groupList in place from backList by case-sensitive substring match. For example,
     * with names "Sales team" and "Finance", the condition "team" keeps one row and "Team" keeps
     * none. The list is changed in place so that the existing SimpleAdapter sees the change.
     */
    private void searchData(String condition) {
        groupList.clear();
        for (Map<String, String> map : backList) {
            if (map.get("groupName").contains(condition)) {
                groupList.add(map);
            }
        }
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns early without a network and leaves the flag unchanged. The loading text is shown
     * only when no request is already marked. The flag is then set before the thread starts.
     */
    private void getGroupListInfo() {
        if (!CommonHelper.IsConnectNet(cxt)) {
            ToastUtil.toastShort(cxt, "没有连接到网络,请检查网络设置");
            return;
        }
        if (!isAlreadyGetGroupInfo) {
            loadingText(cxt);
        }
        isAlreadyGetGroupInfo = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("DbName",
                            CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
                    json.put("UserID",
                            CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
                    json.put(Config.EMPLOYEEID,
                            CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Turns {"GroupList":[{"GroupID":12,"GroupName":"A"}]} into one map {groupId="12",
     * groupName="A"}. A missing GroupID becomes "0" and a missing name becomes "". A null input
     * gives an empty list, while a missing GroupList array throws, which message 103 catches.
     */
    private List<Map<String, String>> parseGroupListInfo(String src) throws Exception {
        List<Map<String, String>> retList = new ArrayList<Map<String, String>>();
        if (src != null) {
            JSONObject jsonObject = new JSONObject(src);
            JSONArray jsonArray = jsonObject.getJSONArray("GroupList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Map<String, String> map = new HashMap<String, String>();
                map.put("groupId", "" + object.optInt("GroupID"));
                map.put("groupName", object.optString("GroupName"));
                retList.add(map);
            }
        }

        return retList;
    }

    /**
     * 为ListView填充数据
     */
    private List<SortModel> filledData(String[] date) {
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < date.length; i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(date[i]);
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(date[i]);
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
     * Converts database rows to list models and records each row's index letter in sortletters.
     * Pinyin is read only when the name is non-null; otherwise it stays "" and the row is filed
     * under "#".
     */
    private List<SortModel> filledData1(List<Dept> dept) {
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < dept.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(dept.get(i).getName());
            sortModel.setId(dept.get(i).getDeptID());
            sortModel.setType(dept.get(i).getType());
            sortModel.setOrgId(dept.get(i).getOrgID());
            String pinyin = "";
            if (dept.get(i).getName() != null) {
                pinyin = dept.get(i).getPinyin();
                sortModel.setPinyin(pinyin);
            }
            String sortString = "";
            // Only the first character of the pinyin is used. For example, "zonghe" gives "Z",
            // while "1bu" or an empty string gives "#" after the [A-Z] test below.
            if (pinyin.length() > 0) {

                sortString = pinyin.substring(0, 1).toUpperCase();
            }


            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
                if (!sortletters.contains(sortString.toUpperCase())) {
                    sortletters.add(sortString.toUpperCase());
                }
            } else {
                sortModel.setSortLetters("#");
                if (!sortletters.contains("#")) {
                    sortletters.add("#");
                }
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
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
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

    private final class MyListOnScroll implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (SCROLL_STATE_IDLE == scrollState) {
                view.getLastVisiblePosition();
                view.getCount();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            int lastItem = sortListView.getLastVisiblePosition() + 1;

        }
    }

    @Override
    protected void onDestroy() {
        // Each call removes every filter registered for that receiver. This matches the
        // registrations made in onCreate, so none of them outlives the activity.
        unregisterReceiver(MyBroadCast);
        unregisterReceiver(MyBroadCast1);
        unregisterReceiver(MyBroadCast2);
        super.onDestroy();
    }

    /**
     * Downloads departments page by page. Success posts message 4 to reread the database, and
     * failure posts message 5 with the error text for an alert.
     */
    private void getdept() {
        DownloadDepartmentByPageAsync ob = new DownloadDepartmentByPageAsync(
                cxt);
        ob.download();
        ob.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object source, Object arg) {
                handler.sendEmptyMessage(4);
            }
        });
        ob.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object source, Object arg) {
                Message msg = handler.obtainMessage();
                msg.what = 5;
                msg.obj = arg;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onRefresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (rbGroup.isChecked()) {
                    getGroupListInfo();
                } else {
                    getdept();
                }
            }
        }).start();
    }

    @Override
    public void onLoadMore() {
    }

}

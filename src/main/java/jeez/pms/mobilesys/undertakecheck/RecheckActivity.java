/*
 * Drives the recheck issue screen. The user picks conditions: check items, location, area or
 * device, severity level and issue number. These are turned into a JSON-style condition string. In
 * search mode the string pages server results into a pull-to-load list; in download mode it first
 * wipes the user's local recheck rows, then stores server batches until the server reports
 * completion. Async tasks report through listener callbacks that post numbered messages to the
 * handler, and all UI updates happen there. Picker screens return their selections through
 * onActivityResult with result code 2, and the returned maps are kept so each picker can be
 * reopened with the earlier choice.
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
import jeez.pms.asynctask.DownCJCheckIssuesAsync;
import jeez.pms.asynctask.GetCJCheckIssuesAsync;
import jeez.pms.asynctask.GetSeverityLevelAsync;
import jeez.pms.bean.Issue;
import jeez.pms.bean.Issues;
import jeez.pms.bean.ReCheckItem;
import jeez.pms.bean.ReCheckItems;
import jeez.pms.bean.RecheckIssues;
import jeez.pms.bean.SeverityLevel;
import jeez.pms.bean.SortModel;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.RecheckDB;
import jeez.pms.common.UndertakeBaseDataDb;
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
 * @Description: 复验
 */
public class RecheckActivity extends BaseActivity implements XListView.IXListViewListener {

    private ImageButton bt_back;
    private ImageButton ib_orderBtn;
    private Button bt_saved;
    private Button bt_uncheck;
    private Button bt_tlist;
    private AutoCompleteTextView auto_check_item;
    private AutoCompleteTextView auto_building;
    private AutoCompleteTextView auto_device;
    private ImageView iv_check_item;
    private ImageView iv_building;
    private ImageView iv_device;
    private TextView title, tv_tips;
    private LinearLayout ll_btn_container, ll_other_content;
    private RelativeLayout ly_issues_title;
    private XListView lv_issue;

    private EditText issue_num;
    private Context cxt;
    /**
     * Full selection returned by the item picker opened with typeID 1, including children of
     * selected parents; it is sent back to the picker so the previous choice is shown again.
     */
    private HashMap<Integer, ReCheckItem> map = new HashMap<Integer, ReCheckItem>();
    /**
     * Full selection returned by the picker opened with typeID 2, kept for the same reason as map.
     */
    private HashMap<Integer, ReCheckItem> deviceMap = new HashMap<Integer, ReCheckItem>();
    /**
     * The four location maps are always replaced together from the location picker result and
     * always passed back to it together.
     */
    private HashMap<Integer, SortModel> orgMap = new HashMap<Integer, SortModel>();
    private HashMap<Integer, SortModel> communiteMap = new HashMap<Integer, SortModel>();
    private HashMap<Integer, SortModel> buildingMap = new HashMap<Integer, SortModel>();
    private HashMap<Integer, SortModel> houseMap = new HashMap<Integer, SortModel>();
    private Spinner sp_severity_level;
    // 复验问题条件--问题等级ID
    private int severityLevelID;
    /**
     * Display name of the chosen severity level, recorded by the spinner listener; only the ID
     * goes into the condition.
     */
    private String severityLevelName;
    /**
     * Comma-separated IDs of the chosen check items after child items are removed; empty means
     * none chosen, and a search then needs an issue number instead.
     */
    private String recheckItemIDs = "";
    /**
     * Comma-separated area or device IDs, built the same way as recheckItemIDs; empty leaves
     * CJAreaDeviceID out of the condition.
     */
    private String deviceIDs = "";
    private List<Issue> issueList = new ArrayList<Issue>();
    /**
     * Severity levels read from the local database; handler case 2 inserts a blank entry with ID 0
     * at its head before binding it to the spinner.
     */
    private List<SeverityLevel> severityList;
    private LinearLayout ll_bt;
    /**
     * Taken from the launching intent; true switches the screen to download mode, which changes
     * the title, the button label and what the search button does.
     */
    private boolean download = false;
    /**
     * Tracks whether the extra-conditions panel is expanded so the tips link can toggle it.
     */
    private boolean isConExp = false;
    private Button bt_search;
    private TextView tv_lixian;
    /**
     * When a later batch fails with the no-data message, this flag turns the result into a
     * completed download (code 6) rather than nothing to download (code 10).
     */
    private boolean isLoaded = false;// 是否从服务器下载过数据
    /**
     * Last condition string built by getSearchCondition; load-more, download continuation and the
     * reload after returning from the detail screen all reuse it.
     */
    private String value;
    /**
     * Read from saved config in onCreate; scopes local inserts, deletes and severity queries to
     * the current user.
     */
    private int UserID;
    /**
     * Sort order sent with every search; handler case 9 replaces it with the value chosen in the
     * sort dialog.
     */
    private int orderBy = 1;

    // 选择问题等级时记录名称和ID
    private AdapterView.OnItemSelectedListener severityLevelClcik = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (view != null) {
                TextView tv = (TextView) view;
                severityLevelName = tv.getText().toString();
                Log.i("zhangjie", "问题等级name" + severityLevelName);
                Object tag = tv.getTag();
                if (tag != null) {
                    severityLevelID = Integer.parseInt(tag.toString());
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
        Sync(cxt, this, 2);
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to search mode when the extra is missing.
            download = intent.getBooleanExtra("download", false);
        }

        initView();
        setListener();
        setChildHandler(handler);
        selectSeverityLevel();
    }

    /**
     * Looks up every view and sets the initial state: the result list and the button bar are
     * hidden, and the extra conditions are collapsed. It then labels the screen for download mode
     * or search mode.
     */
    private void initView() {
        title = $(TextView.class, R.id.titlestring);
        ib_orderBtn = $(ImageButton.class, R.id.ib_orderBtn);

        bt_back = $(ImageButton.class, R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);

        bt_saved = $(Button.class, R.id.bt_saved);
        bt_uncheck = $(Button.class, R.id.bt_uncheck);
        bt_tlist = $(Button.class, R.id.bt_tlist);
        bt_tlist.setVisibility(View.GONE);

        tv_lixian = $(TextView.class, R.id.tv_cehui);

        // The custom input boxes wrap an inner AutoCompleteTextView; only that inner view is kept,
        // so picked names can be written into it.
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
        ly_issues_title = $(RelativeLayout.class, R.id.ly_issues_title);
        ll_btn_container = $(LinearLayout.class, R.id.ll_btn_container);
        ll_other_content = $(LinearLayout.class, R.id.ll_other_content);
        bt_search = $(Button.class, R.id.bt_search);

        tv_tips = $(TextView.class, R.id.tv_tips);

        lv_issue = $(XListView.class, R.id.lv_issue);
        // Pull-to-load stays on so onLoadMore can fetch the next page; pull-to-refresh is off,
        // which leaves onRefresh unused.
        lv_issue.setPullLoadEnable(true);
        lv_issue.setPullRefreshEnable(false);
        lv_issue.setXListViewListener(this);
        lv_issue.setVisibility(View.GONE);

        ll_other_content.setVisibility(View.GONE);
        isConExp = false;
        tv_tips.setText("更多条件");
        tv_tips.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        ll_bt = $(LinearLayout.class, R.id.ll_bt);
        ll_bt.setVisibility(View.GONE);

        // In download mode no result list is shown, so the list title is hidden and the search
        // button starts a download.
        if (download) {
            title.setText("离线复验下载");
            tv_lixian.setVisibility(View.GONE);
            ly_issues_title.setVisibility(View.GONE);
            bt_search.setText("下载");
        } else {
            title.setText("复验");
            tv_lixian.setText("离线");
            tv_lixian.setVisibility(View.VISIBLE);
            bt_search.setText("搜索");
        }
    }

    /**
     * Vertical position used to place the sort dialog; it stays 0 until the window first gains
     * focus.
     */
    int titleTop = 0;

    @Override
    public void onWindowFocusChanged(boolean arg0) {
        super.onWindowFocusChanged(arg0);
        // titleTop stores the title bar's top position, which is used to place the sort dialog.
        titleTop = ly_issues_title.getTop();// 获取标题栏的顶部位置

    }

    private void setListener() {
        // The sort dialog reports the chosen order back through the handler as message 9.
        ib_orderBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called directly so that titleTop is current before the dialog is positioned.
                onWindowFocusChanged(true);
                CommonHelper.showTabMoreDialog(RecheckActivity.this, handler, titleTop, orderBy);
            }
        });

        bt_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_lixian.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(cxt, LocalRecheckActivity.class);
                startActivity(intent);
            }
        });
        // Opens the check-item picker with request code 1; the selection comes back in
        // onActivityResult case 1.
        iv_check_item.setOnClickListener(new OnClickListener() {
            // 复验项目
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(cxt, SelectRecheckItemActivity.class);
                bundle.putInt("typeID", 1);
                bundle.putSerializable("Map", map);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });

        // Opens the location picker with request code 3 and the current four maps; isOffLine false
        // marks this as the online screen.
        iv_building.setOnClickListener(new OnClickListener() {
            // 位置:楼栋等
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(cxt, RoomOrgActivity.class);
                intent.putExtra("houseMap", houseMap);
                intent.putExtra("buildingMap", buildingMap);
                intent.putExtra("communiteMap", communiteMap);
                intent.putExtra("orgMap", orgMap);
                intent.putExtra("isOffLine", false);

                startActivityForResult(intent, 3);
            }
        });

        // Same picker as the check items but with typeID 2 and request code 2, so the result fills
        // the device field instead.
        iv_device.setOnClickListener(new OnClickListener() {
            // 区域或设备
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(cxt, SelectRecheckItemActivity.class);
                bundle.putInt("typeID", 2);
                bundle.putSerializable("Map", deviceMap);
                intent.putExtras(bundle);
                startActivityForResult(intent, 2);
            }
        });
        sp_severity_level.setOnItemSelectedListener(severityLevelClcik);
        bt_search.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new search must replace the list, so the load-more flag is cleared before the
                // condition is built.
                isLoadMore = false;
                hideInputSoft(RecheckActivity.this);
                getSearchCondition();
            }
        });

        lv_issue.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list reports positions one higher than the index in issueList, so one is
                // subtracted.
                Issue issue = issueList.get(position - 1);
                Intent intent = new Intent(cxt, RecheckDetailActivity.class);
                intent.putExtra("isOffLine", false);
                Log.d("zhangjie", "issueid = " + issue.getIssueId());
                intent.putExtra("IssueID", issue.getIssueID());
                // Request code 4 makes the list reload from the first page when the detail screen
                // returns result 2.
                startActivityForResult(intent, 4);
            }
        });
        tv_tips.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the extra-conditions panel and swaps the link text between expand and
                // collapse.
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
     * Downloads issues in batches and stores each batch locally for UserID. After a stored batch,
     * the server's IsDownloaded flag decides what happens next: 0 calls this method again with the
     * returned CurTemporaryID as the new start, and 1 posts message 6. For example, a first call
     * with 0 that returns cursor 40 and flag 0 leads to a second call with 40. Because each next
     * request is started from the callback, batches are requested strictly one after another.
     */
    private void downloadCJCheckIssues(String condition, int maxTemporaryId) {
        DownCJCheckIssuesAsync downCJCheckIssuesAsync = new DownCJCheckIssuesAsync(
                cxt, condition, maxTemporaryId);
        downCJCheckIssuesAsync.OkListenerSource
                .addListener(new MyEventListener() {
                    @Override
                    public void doEvent(Object source, Object earg) {
                        if (earg != null) {
                            RecheckIssues recheckIssues = (RecheckIssues) earg;

                            RecheckDB recheckDB = new RecheckDB();
                            recheckDB.insertIssues(recheckIssues, UserID);
                            // The database is closed after each batch, so each insert opens and
                            // closes its own connection.
                            DatabaseManager.getInstance().closeDatabase();

                            int isDownloaded = recheckIssues.getIsDownloaded();
                            // Kept in a field so the next request and handler case 8 can see how
                            // far the download got.
                            temporaryId = recheckIssues.getCurTemporaryID();
                            isLoaded = true;

                            if (isDownloaded == 0) {
                                // 还有数据没有下载完，继续去下载
                                downloadCJCheckIssues(value, temporaryId);
                            } else if (isDownloaded == 1) {
                                // 下载完毕
                                handler.sendEmptyMessage(6);
                            }
                        }
                    }
                });

        // A no-data failure after stored batches means the download simply finished. The same
        // failure before any batch means nothing could be downloaded. Any other failure goes to
        // case 8 with its text, or with a fixed message when no text came back.
        downCJCheckIssuesAsync.FailedListenerSource
                .addListener(new MyEventListener() {

                    @Override
                    public void doEvent(Object source, Object earg) {
                        Message msg = handler.obtainMessage();
                        if (earg != null) {
                            if ("没有可下载的数据".equals(earg.toString())) {
                                if (isLoaded) {
                                    msg.what = 6;
                                } else {
                                    msg.what = 10;
                                }
                            } else {
                                msg.obj = earg;
                                msg.what = 8;
                            }
                        } else {
                            msg.obj = "获取查验问题失败";
                            msg.what = 8;
                        }
                        handler.sendMessage(msg);
                    }
                });
        downCJCheckIssuesAsync.execute();
    }

    /**
     * A single-button, non-cancelable dialog. Confirming it sets result code 2 for the caller and
     * closes the screen, so the user must acknowledge the outcome.
     */
    private void showDownloadOk(String title) {
        CommonDialog commonDialog = new CommonDialog(cxt, title, "", "确定") {

            @Override
            public void onBtnRightClick() {
                dismiss();
                setResult(2);
                finish();
            }

            @Override
            public void onBtnLeftClick() {

            }
        };
        commonDialog.show();
        commonDialog.setCancelable(false);
    }

    /**
     * Builds the condition as a hand-written JSON object with string values. OrderBy is always
     * present; every other key is added only when it has a value. For example, orderBy 1,
     * recheckItemIDs "3,5" and severity level 2 produce
     * {"OrderBy":"1","CheckItemID":"3,5","SeverityLevelID":"2"}.
     */
    protected void getSearchCondition() {
        // 获取复验的几个条件
        String orgs = getID(orgMap);
        String communites = getID(communiteMap);
        String building = getID(buildingMap);
        String house = getID(houseMap);
        String issueNum = "";
        if (issue_num.getText() != null) {
            issueNum = issue_num.getText().toString();
        }
        // At least one of check items or issue number is required; otherwise the search is refused
        // with an alert and no condition is built.
        if (TextUtils.isEmpty(recheckItemIDs)
                && TextUtils.isEmpty(issue_num.getText().toString())) {
            hideLoadingBar();
            alert("查验项目和问题编号不能同时为空");
            return;
        }

        value = "{";
        value = value + "\"OrderBy\":\"" + orderBy + "\",";

        if (recheckItemIDs.length() > 0) {
            value = value + "\"CheckItemID\":\"" + recheckItemIDs + "\",";
        }
        // Building and house selections become comma-separated ID lists through getID.
        if (building.length() > 0) {
            value = value + "\"BuildID\":\"" + building + "\",";
        }
        if (house.length() > 0) {
            value = value + "\"HouseID\":\"" + house + "\",";
        }
        if (deviceIDs.length() > 0) {
            value = value + "\"CJAreaDeviceID\":\"" + deviceIDs + "\",";
        }
        // ID 0 is the blank spinner entry, so no severity filter is added.
        if (severityLevelID != 0) {
            value = value + "\"SeverityLevelID\":\"" + severityLevelID + "\",";
        }
        if (issueNum.length() > 0) {
            // 转义用户输入，避免破坏条件的JSON格式
            String escapedIssueNum = issueNum.replace("\\", "\\\\").replace("\"", "\\\"");
            value = value + "\"IssueNumber\":\"" + escapedIssueNum + "\",";
        }
        // Every key ends with a comma, so the last one is cut before the closing brace. OrderBy is
        // always appended, so the string is always longer than the opening brace.
        if (value.length() > 1) {
            value = value.substring(0, value.length() - 1);
        }
        value = value + "}";
        Log.i("zhangjie", value);
        // Download mode asks for confirmation first, because downloading clears local data. Search
        // mode starts again from offset 0.
        if (download) {
            showHasLocalDataTip();
        } else {
            loading(cxt, "请稍候...");
            maxID = 0;
            loadSearchData(value, 0, orderBy);
        }
    }

    /**
     * @Description: 重新下载前提示将覆盖本地数据
     * @return void
     */
    private void showHasLocalDataTip() {
        new CommonDialog(cxt, "重新下载将覆盖所有的本地数据,是否继续", "否",
                "是") {

            @Override
            public void onBtnRightClick() {
                dismiss();
                if (CommonHelper.isConnectNet(cxt)) {
                    loading(cxt, "请稍候...");
                    RecheckDB recheckDB = new RecheckDB();
                    recheckDB.delete(String.valueOf(UserID));
                    DatabaseManager.getInstance().closeDatabase();
                    downloadCJCheckIssues(value, 0);
                } else {
                    alert("没有连接到网络,请检查网络设置");
                }
            }

            @Override
            public void onBtnLeftClick() {
                dismiss();
            }
        }.show();
    }

    /**
     * Number of issues loaded so far in the current search, passed as the offset for the next
     * page. For example, a first page of 20 rows sets it to 20, and the next load-more asks from
     * 20.
     */
    private int maxID;
    /**
     * True while a pull-to-load request is in flight: results are appended rather than replacing
     * the list, and the list footer must be stopped.
     */
    private boolean isLoadMore;
    /**
     * Cursor returned by the last stored download batch; the next batch request starts from it.
     */
    private int temporaryId;

    /**
     * Fetches one page of issues. A non-empty page adds its size to maxID, then is appended
     * (message 3) or replaces the list (message 7). An empty page posts 5. A success with no
     * payload posts nothing.
     */
    private void loadSearchData(String value, int maxId, int orderBy) {
        GetCJCheckIssuesAsync getCJCheckIssuesAsync = new GetCJCheckIssuesAsync(
                cxt, value, maxId, orderBy);
        getCJCheckIssuesAsync.OkListenerSource
                .addListener(new MyEventListener() {

                    @Override
                    public void doEvent(Object source, Object earg) {
                        if (earg != null) {
                            Issues issues = (Issues) earg;
                            List<Issue> list = issues.getIssues();
                            if (list != null && list.size() > 0) {
                                maxID = maxID + list.size();
                                if (isLoadMore) {
                                    issueList.addAll(list);
                                    handler.sendEmptyMessage(3);
                                } else {
                                    // issueList is replaced by a new list object, so the existing
                                    // adapter would still show the old one; case 7 builds a new
                                    // adapter for that reason.
                                    issueList = list;
                                    handler.sendEmptyMessage(7);
                                }
                            } else {
                                handler.sendEmptyMessage(5);
                            }
                        }

                    }
                });
        // Always reports the error through case 4. For a fresh search it also clears the list, and
        // case 3 then shows it empty, so stale rows from an earlier search do not remain.
        getCJCheckIssuesAsync.FailedListenerSource
                .addListener(new MyEventListener() {

                    @Override
                    public void doEvent(Object source, Object earg) {

                        Message msg = handler.obtainMessage();
                        if (earg != null) {
                            msg.obj = earg;
                        } else {
                            msg.obj = "获取查验问题失败";
                        }
                        msg.what = 4;
                        handler.sendMessage(msg);
                        if (!isLoadMore) {
                            issueList.clear();
                            handler.sendEmptyMessage(3);
                        }
                    }
                });
        getCJCheckIssuesAsync.execute();
    }

    /**
     * Runs on the main thread. Codes: 1 error alert; 2 severity levels ready; 3 list changed; 4
     * search failed; 5 empty page; 6 download finished; 7 new search results; 8 download failed; 9
     * sort order chosen; 10 nothing to download; 0x3001 reload severity levels.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        alert(msg.obj.toString(), true);
                    }
                    hideLoadingBar();
                    break;

                case 2:
                    // A blank entry with ID 0 is put first so the user can choose no severity
                    // filter; selectSeverityLevel always reads a fresh list before this runs.
                    if (severityList != null && severityList.size() > 0) {
                        SeverityLevel severityLevel = new SeverityLevel();
                        severityLevel.setID(0);
                        severityLevel.setName("");
                        severityList.add(0, severityLevel);
                        bindLevelType(severityList);
                    }
                    hideLoadingBar();
                    break;

                case 3:
                    if (isLoadMore) {
                        lv_issue.stopLoadMore();
                    }
                    // The adapter is created on first use and reused afterwards, which works
                    // because appends and clears change the same list object it holds.
                    if (adapter == null) {
                        adapter = new ReCheckIssuesAdapter(cxt, issueList, false);
                        lv_issue.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    lv_issue.setVisibility(View.VISIBLE);
                    hideLoadingBar();
                    break;
                case 4:
                    if (isLoadMore) {
                        lv_issue.stopLoadMore();
                    }
                    hideLoadingBar();
                    alert(msg.obj.toString());
                    break;
                case 5:
                    if (isLoadMore) {
                        lv_issue.stopLoadMore();
                        alert("没有更多数据");
                    } else {
                        alert("没有数据");
                        lv_issue.setVisibility(View.GONE);
                    }
                    hideLoadingBar();
                    break;
                case 6:
                    hideLoadingBar();
                    // When the activity is already finishing, a plain alert is shown instead of
                    // the dialog, whose confirm button would finish the screen.
                    if (isFinishing()) {
                        alert("下载完成");
                    } else {
                        showDownloadOk("下载完成");
                    }
                    break;
                case 7:
                    adapter = new ReCheckIssuesAdapter(cxt, issueList, false);
                    lv_issue.setAdapter(adapter);
                    lv_issue.setVisibility(View.VISIBLE);
                    hideLoadingBar();
                    break;
                case 8:
                    // A cursor still at 0 is treated as the whole download failing. Otherwise some
                    // batches were stored, and the user is told the download finished with some
                    // failures.
                    if (temporaryId == 0) {
                        // 第一次获取整体失败
                        alert(msg.obj.toString());
                    } else {
                        if (isFinishing()) {
                            alert("下载完成");
                        } else {
                            showDownloadOk("下载完成，部分单据下载失败");
                            alert(msg.obj.toString());
                        }
                    }
                    hideLoadingBar();
                    break;
                case 9:
                    // The new order only triggers a search when the condition would pass the same
                    // check as getSearchCondition: check items or an issue number present.
                    orderBy = Integer.parseInt(msg.obj.toString());
                    if (!TextUtils.isEmpty(recheckItemIDs)
                            || !TextUtils.isEmpty(issue_num.getText().toString())) {
                        maxID = 0;
                        isLoadMore = false;
                        hideInputSoft(RecheckActivity.this);
                        getSearchCondition();
                    }
                    break;
                case 10:
                    hideLoadingBar();
                    if (isFinishing()) {
                        alert("没有可下载数据");
                    } else {
                        showDownloadOk("没有可下载数据");
                    }
                    break;
                case 0x3001:
                    selectSeverityLevel();
                    break;

                default:
                    break;
            }
        }

        ;
    };
    private ReCheckIssuesAdapter adapter;

    /**
     * Prefers the severity levels cached in the local database. When none are cached, they are
     * fetched from the server, and the success callback calls this method again to read and bind
     * the stored result.
     */
    private void selectSeverityLevel() {
        UndertakeBaseDataDb undertakeBaseDataDb = new UndertakeBaseDataDb();
        severityList = undertakeBaseDataDb.querySeverityLevel(UserID);
        DatabaseManager.getInstance().closeDatabase();

        if (severityList != null && severityList.size() > 0) {
            handler.sendEmptyMessage(2);
        } else {
            getSeverityData();
        }

    }

    private void getSeverityData() {
        // The loading indicator is hidden by handler case 1 on error, or by case 2 after a
        // successful reload.
        loading(cxt, "请稍候...");
        GetSeverityLevelAsync getSeverityLevelAsync = new GetSeverityLevelAsync(cxt);
        getSeverityLevelAsync.OkListenerSource
                .addListener(new MyEventListener() {

                    @Override
                    public void doEvent(Object source, Object earg) {
                        if (earg != null) {
                            // The task reports success as a boolean in string form; a false result
                            // posts nothing.
                            boolean isSuccess = Boolean.parseBoolean(earg.toString());
                            if (isSuccess) {
                                selectSeverityLevel();
                            }
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.obj = "获取严重等级出错啦";
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    }
                });
        getSeverityLevelAsync.FailedListenerSource
                .addListener(new MyEventListener() {

                    @Override
                    public void doEvent(Object source, Object earg) {
                        Message msg = handler.obtainMessage();
                        msg.obj = earg.toString();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                });
        getSeverityLevelAsync.execute();
    }

    /**
     * @Description: 给问题等级赋值
     * @param list
     * @return void
     */
    protected void bindLevelType(List<SeverityLevel> list) {
        LevelAdapter levelAdapter = new LevelAdapter(cxt, R.layout.spinner_item, list);
        levelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_severity_level.setAdapter(levelAdapter);
    }

    /**
     * Spinner adapter over SeverityLevel objects. getView shows the name and tags the view with
     * the level ID that the selection listener reads. The row layout's root is cast to TextView,
     * so it must be a TextView.
     */
    private class LevelAdapter extends ArrayAdapter {
        Context cxt;
        List<SeverityLevel> list;
        int rid = 0;

        public LevelAdapter(Context context, int view_rid, List<SeverityLevel> objects) {
            super(context, view_rid, objects);
            this.cxt = context;
            this.list = objects;
            this.rid = view_rid;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Inflated without a parent; the recycled view is reused whenever the spinner
                // supplies one.
                view = LayoutInflater.from(cxt).inflate(rid, null);
            }
            TextView tv = (TextView) view;
            if (list != null && list.size() > 0) {
                SeverityLevel severityLevel = list.get(position);
                tv.setText(severityLevel.getName());
                tv.setTag(severityLevel.getID());
            }
            return tv;
        }

        /**
         * Returns the level name rather than the object, or an empty string when the list is empty
         * or the entry is null.
         */
        @Override
        public String getItem(int position) {
            if (list != null && list.size() > 0) {
                SeverityLevel severityLevel = list.get(position);
                if (severityLevel != null) {
                    return severityLevel.getName();
                }
            }

            return "";
        }
    }

    /**
     * Joins the IDs of all values with commas and trims the last comma. Maps with IDs 4 and 9 give
     * "4,9" or "9,4", following HashMap iteration order. An empty map gives "".
     */
    private String getID(HashMap<Integer, SortModel> map) {
        Iterator<Entry<Integer, SortModel>> iterator = map.entrySet()
                .iterator();
        String id = "";
        while (iterator.hasNext()) {
            Entry<Integer, SortModel> entry = iterator.next();
            SortModel sortModel = entry.getValue();
            id = id + sortModel.getId() + ",";
        }
        if (id.length() > 0) {
            return id.substring(0, id.length() - 1);
        }
        return id;
    }

    /**
     * Appends every value's name followed by a comma to the given prefix and returns the result
     * without trimming. Callers chain several maps and cut the final comma once; for example, "A,"
     * plus a map holding B gives "A,B,".
     */
    private String getName(String name, HashMap<Integer, SortModel> map) {
        Iterator<Entry<Integer, SortModel>> iterator = map.entrySet()
                .iterator();

        while (iterator.hasNext()) {
            Entry<Integer, SortModel> entry = iterator.next();
            SortModel sortModel = entry.getValue();
            name = name + sortModel.getName() + ",";
        }

        return name;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == 2) {
            String name = "";
            switch (requestCode) {
                case 1:
                    if (intent == null) {
                        return;
                    }
                    // The full returned map is kept for reopening the picker; the deduplicated
                    // copy alone decides the displayed names and the IDs sent to the server.
                    map = (HashMap<Integer, ReCheckItem>) intent
                            .getSerializableExtra("Map");
                    HashMap<Integer, ReCheckItem> hashMap = new HashMap<Integer, ReCheckItem>();
                    getNoRepeatedMap(hashMap, map);
                    recheckItemIDs = "";
                    // Names and IDs are built with trailing commas in the same order, then each is
                    // trimmed once below.
                    for (Entry<Integer, ReCheckItem> entry : hashMap.entrySet()) {
                        // 最终返回的hashmap的key是ID，value是item
                        ReCheckItem item = entry.getValue();
                        name = name + item.getName() + ",";
                        recheckItemIDs = recheckItemIDs + item.getID() + ",";
                    }
                    if (name.length() > 0) {
                        auto_check_item.setText(name
                                .substring(0, name.length() - 1));
                    } else {
                        auto_check_item.setText(name);
                    }
                    if (recheckItemIDs.length() > 0) {
                        recheckItemIDs = recheckItemIDs.substring(
                                0, recheckItemIDs.length() - 1);
                    }
                    break;

                case 2:
                    if (intent == null) {
                        return;
                    }
                    deviceMap = (HashMap<Integer, ReCheckItem>) intent.getSerializableExtra("Map");
                    HashMap<Integer, ReCheckItem> deviceHashMap = new HashMap<>();
                    getNoRepeatedMap(deviceHashMap, deviceMap);
                    deviceIDs = "";
                    for (Entry<Integer, ReCheckItem> entry : deviceHashMap.entrySet()) {
                        // 最终返回的hashmap的key是ID，value是item
                        ReCheckItem item = entry.getValue();
                        name = name + item.getName() + ",";
                        deviceIDs = deviceIDs + item.getID() + ",";
                    }
                    if (name.length() > 0) {
                        auto_device.setText(name
                                .substring(0, name.length() - 1));
                    } else {
                        auto_device.setText(name);
                    }
                    if (deviceIDs.length() > 0) {
                        deviceIDs = deviceIDs.substring(0, deviceIDs.length() - 1);
                    }

                    break;
                case 3:

                    if (intent == null) {
                        return;
                    }
                    houseMap = (HashMap<Integer, SortModel>) intent.getSerializableExtra("houseMap");
                    buildingMap = (HashMap<Integer, SortModel>) intent.getSerializableExtra("buildingMap");
                    communiteMap = (HashMap<Integer, SortModel>) intent.getSerializableExtra("communiteMap");
                    orgMap = (HashMap<Integer, SortModel>) intent.getSerializableExtra("orgMap");

                    // The four levels are chained in the order organisation, community, building,
                    // house, and the last comma is trimmed once.
                    name = getName(name, orgMap);
                    name = getName(name, communiteMap);
                    name = getName(name, buildingMap);
                    name = getName(name, houseMap);

                    if (name.length() > 0) {
                        name = name.substring(0, name.length() - 1);
                    }

                    auto_building.setText(name);
                    break;
                // Coming back from the detail screen reloads from the first page with the last
                // condition, so changes made there show up.
                case 4:
                    isLoadMore = false;
                    maxID = 0;
                    loadSearchData(value, 0, orderBy);
                    break;
            }
        }
    }

    // 先复制所有选中项，再去掉已被其父项包含的子项
    private void getNoRepeatedMap(HashMap<Integer, ReCheckItem> destinationMap, HashMap<Integer, ReCheckItem> sourceMap) {
        destinationMap.putAll(sourceMap);
        Iterator<Entry<Integer, ReCheckItem>> iterator = sourceMap
                .entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<Integer, ReCheckItem> entry = iterator.next();
            ReCheckItem item = entry.getValue();
            removeRepetitiveItem(item, destinationMap);
        }
    }

    // 递归所有的子选项，将其子项在当前的map中去除掉
    private void removeRepetitiveItem(ReCheckItem item, HashMap<Integer, ReCheckItem> destinationMap) {

        ReCheckItems reCheckItems = item.getReCheckItems();
        if (reCheckItems != null) {
            List<ReCheckItem> list = reCheckItems.getList();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    ReCheckItem childItem = list.get(i);
                    // 将其子项在当前的map中去除掉
                    destinationMap.remove(childItem.getID());

                    // 递归所有的子选项，将其子项在当前的map中去除掉
                    removeRepetitiveItem(childItem, destinationMap);
                }
            }
        }
    }

    @Override
    public void onLoadMore() {
        isLoadMore = true;
        loadSearchData(value, maxID, orderBy);
    }

    @Override
    public void onRefresh() {

    }

}

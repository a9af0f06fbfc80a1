/*
 * Shows a pinyin-sorted, searchable list of employees or users read from the local database and
 * returns the picked rows to the calling activity. The "param" extra sets the mode: "single"
 * returns one Employee at once, "more" collects checked rows into selectstr and empids and returns
 * them ';'-joined, and the two recipient modes record name(phone) or name(email) entries. Loading
 * goes through the handler: filldata posts LOADEMPLOYEE, getdata or getdatabykey binds a new
 * WorkerSelectAdapter and starts NeedDataSync, and a successful sync posts LOADWORKERSELECT so
 * displaydata rebinds from the database. Broadcast receivers registered in onCreate and released
 * in onDestroy trigger reloads, and pull-to-refresh downloads employees before reloading through
 * message 8. When isBatch is set, a collapsible header describes the workflow item being handled.
 */
package jeez.pms.mobilesys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jeez.pms.adapter.WorkerSelectAdapter;
import jeez.pms.asynctask.DownloadEmployeesByPageAsync;
import jeez.pms.asynctask.WorkFlowAfterSelectedUserAsync;
import jeez.pms.bean.ContentItem;
import jeez.pms.bean.Employee;
import jeez.pms.bean.SelfInfo;
import jeez.pms.bean.SortModel;
import jeez.pms.bean.User;
import jeez.pms.bean.WorkItemInfo;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.NeedDataSync;
import jeez.pms.common.UserDb;
import jeez.pms.imageutil.AsyncImageLoader;
import jeez.pms.imageutil.CallbackImpl;
import jeez.pms.mobilesys.xlistview.XListView;
import jeez.pms.view.ClearEditText;
import jeez.pms.view.SideBar;

/**
 * Implements the XListView listener so that pull-to-refresh reaches onRefresh; onLoadMore is also
 * required but pull-to-load is switched off in initViews.
 */
public class WorkerSelectActivity extends BaseActivity implements
        XListView.IXListViewListener {

    private ImageButton bt_back;

    /**
     * 显示字母的TextView
     */
    private TextView dialog;

    /**
     * 侧边栏
     */
    private SideBar sideBar;

    /**
     * 下拉刷新
     */
    private XListView sortListView;

    /**
     * 中文转化成拼音的类
     */
    private CharacterParser characterParser;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

    /**
     * Full sorted row list from the latest load that returned rows; it stays null until then.
     * filterData filters from it, and the sidebar checks it before jumping.
     */
    private List<SortModel> SourceDateList;
    /**
     * 右侧搜索栏
     */
    private LinearLayout ll_search1;

    /**
     * input box
     */
    private LinearLayout ll_edittext;

    /**
     * 搜索按钮
     */
    private Button search_button;

    /**
     * 标题栏的标题
     */
    private TextView titlestring;

    /**
     * 编辑搜索框
     */
    private ClearEditText mClearEditText;

    /**
     * Replaced by a new instance on every load. The click handler reads its public map (row index
     * to checked flag) and list directly, so both must stay aligned with the rows on screen.
     */
    private WorkerSelectAdapter adapter;

    /**
     * Static, so it is shared by every instance and outlives finish(). Each opening clears it, so
     * it holds only the rows checked in this session. Each entry has the form "id(name)", or
     * "name(phone)" / "name(email)" for recipient modes.
     */
    public static List<String> selectstr = new ArrayList<String>();

    /**
     * Ids of the checked rows: user ids in user mode, employee ids otherwise. The same list is
     * handed to every adapter built here and to updateListView, so picks are not lost when the
     * list is rebuilt or filtered.
     */
    private List<String> empids = new ArrayList<String>();

    /**
     * 完成按钮
     **/
    private TextView textview_confirm;

    private List<Employee> list;
    private List<User> userList;
    private Context cxt;
    /**
     * Mode string from the intent. onCreate, initViews, the click listeners and onDestroy all call
     * equals on it, so the caller must supply the "param" extra or the activity fails on start.
     */
    private String param;
    private boolean param1;
    private int type;

    /**
     * 是否正在同步数据
     */
    private boolean isasync = false;

    /**
     * Becomes true once any load returns rows. It keeps filldata from showing the loading text
     * again and makes MyBroadCast skip reloads.
     */
    private boolean havedata = false;
    /**
     * Ensures filldata shows the loading text at most once for each instance.
     */
    private boolean haveloadingtext = false;

    private String title;

    /**
     * Search key from the intent; getStringExtra may leave it null, which TextUtils.isEmpty treats
     * as empty. A non-empty key routes loading to getdatabykey.
     */
    private String key = "";

    private RelativeLayout rl_title; // 标题栏
    private LinearLayout ll_title; // 流程描述
    private ImageView iv_jiantou; // 展开、收起
    private ImageView iv_head; // 头像
    private TextView tv_name; // 申请人
    private TextView tv_subject;
    private TextView tv_type;
    private WorkItemInfo workItemInfo; // 流程对象
    private LinearLayout ll_content; // 展开的流程内容
    private LinearLayout ll_bottom; // 底部标签、确定
    private LinearLayout ll_tips; // 详细描述
    private boolean isExpandable = false; // 是否展开标志位
    private TextView tv_cancel; // 取消button
    private TextView tv_confirm; // 确定button
    /**
     * When true, the back key runs dealSelectedUser instead of closing, and confirming with
     * nothing checked shows an alert instead of closing.
     */
    private boolean aftersubmit = false; // 是否提交审批
    /**
     * groupPosition and childPosition are copied back into the single-select result so the caller
     * can tell which of its rows the pick belongs to.
     */
    private int groupPosition;
    private int childPosition;

    /**
     * When true, initViews shows the ll_tips header filled from workItemInfo.
     */
    private boolean isBatch = false; // 是否批量审批
    private String undeal_type = ""; // 未办事项类型

    private int UserID;
    private int id_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Android window rules require requestWindowFeature to be called before
        // setContentView, so this order must be kept.
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.workerselect);
        Log.i("WorkerSelectActivity", "onCreate");
        cxt = this;
        // 从intent获取数据,并初始化一些变量
        Intent intent = getIntent();
        if (intent != null) {
            Log.i("zhangjie", "intent != null");
            key = intent.getStringExtra("key");
            param = intent.getStringExtra("param");
            groupPosition = intent.getIntExtra("groupPosition", 0);
            childPosition = intent.getIntExtra("childPosition", 0);
            isBatch = intent.getBooleanExtra("isBatch", false);
            undeal_type = intent.getStringExtra("undeal_type");
            workItemInfo = (WorkItemInfo) intent.getSerializableExtra("WorkItemInfo");
            title = intent.getStringExtra("title");
            // Every later branch checks title.equals("选择用户") to choose users over employees, so a
            // caller that passes "选择职员" is switched to user mode here. A null title leaves
            // employee mode in place.
            if (title != null && title.equals("选择职员")) {
                title = "选择用户";
            }
            aftersubmit = intent.getBooleanExtra("aftersubmit", false);
        }
        // A new session starts with no row checked (empids is empty), so picks left by a session
        // that was not confirmed must not be returned.
        selectstr.clear();
        // initViews must run first because setlistener attaches to the views it finds; it also
        // reads param, isBatch and workItemInfo, which are set above.
        initViews(); // 初始化通讯录界面
        setlistener(); // 点击监听

        // 收发邮件的外部收件人选择
        if (param.equals("短信外部收件人")
                || param.equals("邮件外部收件人")) {
            // 注册本地广播
            IntentFilter filter = new IntentFilter();
            // Recipient modes do not load right away; they wait for a "semployee" broadcast, and
            // MyBroadCast then loads only if no rows have arrived yet.
            filter.addAction("semployee");
            MyBroadCast = new MyBroadCast();
            registerReceiver(MyBroadCast, filter);
        } else {
            // Every other mode starts loading at once.
            filldata();
        }

        // 注册本地广播
        IntentFilter filter = new IntentFilter();
        // A "finishemp" broadcast reloads the list in every mode, and the receiver is registered
        // whether or not the one above was.
        filter.addAction("finishemp");
        MyBroadCast1 = new MyBroadCast1();
        this.registerReceiver(MyBroadCast1, filter);

    }

    /**
     * The database read does not happen here: a worker thread posts LOADEMPLOYEE, so getdata or
     * getdatabykey runs later on the handler's thread, after onCreate has returned.
     */
    private void filldata() {
        // The loading text appears only before the first successful load, and haveloadingtext
        // stops a second call from showing it again.
        if (!havedata && !haveloadingtext) {
            haveloadingtext = true;
            loadingText(cxt, "正在努力加载中...");
        }
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1);
                    handler.sendEmptyMessage(LOADEMPLOYEE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * Takes no arguments, so it is a separate method from Activity.setContentView(int). It
     * rebuilds ll_content from the work item's name/value pairs and clears old rows first, so
     * calling it twice does not stack content.
     */
    private void setContentView() {
        ll_content.removeAllViews();
        List<ContentItem> items = workItemInfo.getItems();
        if (items != null && items.size() > 0) {
            LinearLayout ll_totle = new LinearLayout(cxt);
            ll_totle.setOrientation(LinearLayout.VERTICAL);
            // Sizes are given in dp and converted to pixels: rows with a value get a fixed 25dp
            // height, and 10dp is used as padding.
            int height = CommonUtils.dip2px(cxt, 25);
            int padding = CommonUtils.dip2px(cxt, 10);
            ll_totle.setPadding(0, 0, 0, padding);
            // The loop walks every item but only the first four add a row; with six items, indexes
            // 4 and 5 are skipped.
            for (int i = 0; i < items.size(); i++) {
                // 最多显示前4项
                if (i < 4) {
                    LinearLayout ll = new LinearLayout(cxt);
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    String name = items.get(i).getName();
                    String value = items.get(i).getValue();

                    // An item with an empty name still adds an empty row layout, because ll is
                    // added below whatever the name holds.
                    if (!TextUtils.isEmpty(name)) {
                        TextView tv_title = new TextView(cxt);
                        // The height is fixed only when a value sits beside the title; a title
                        // with no value wraps its own text.
                        if (!TextUtils.isEmpty(value)) {
                            tv_title.setHeight(height);
                        }
                        tv_title.setText(name + ":");
                        tv_title.setTextSize(14);
                        tv_title.setTextColor(cxt.getResources().getColor(
                                R.color.gray_font));
                        ll.addView(tv_title);
                        if (!TextUtils.isEmpty(value)) {
                            TextView tv_value = new TextView(cxt);
                            tv_value.setText(value);
                            tv_value.setTextSize(14);
                            tv_value.setPadding(padding, 0, padding, 0);
                            tv_value.setTextColor(cxt.getResources().getColor(
                                    R.color.title_text_color));
                            ll.addView(tv_value);
                        }
                    }
                    ll_totle.addView(ll);
                }

            }
            ll_content.addView(ll_totle);
        }
    }

    /**
     * Chooses whose avatar to show and loads it from the local cache, or falls back to a
     * placeholder by sex and an asynchronous load.
     */
    private void setHead() {
        int entityId = workItemInfo.getEntityID();
        // For entity ids -2 and -3 the real entity id is taken from the first comma-separated
        // field of extendData; "123,x" gives 123. A non-numeric field makes parseInt throw.
        if (entityId == -2 || entityId == -3) {
            String extendData = workItemInfo.getExtendData();
            if (!TextUtils.isEmpty(extendData)) {
                entityId = Integer.parseInt(extendData.split(",")[0]);
            }
        }
        int handle_id = 0;
        // These two entity ids show the signed-in employee's picture; every other id shows the
        // work item's employee.
        if (entityId == 2271098 || entityId == 2272249) {
            handle_id = SelfInfo.EmployeeID;
        } else {
            handle_id = workItemInfo.getEmployeeID();
        }
        String dbNumber = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
        // The cache file name joins DbNumber and the employee id directly: DbNumber "01" with id
        // 57 gives "0157.jpg".
        String path = "/sdcard/Jeez-cache/" + dbNumber + handle_id
                + ".jpg";
        File f = new File(path);
        if (f.exists()) {
            // A cached file is decoded as a 60x60 thumbnail and given rounded corners; if rounding
            // returns null, the view keeps whatever it showed before.
            Bitmap images_head = CommonHelper.getImageThumbnail(path,
                    60, 60);
            Bitmap bitmap = CommonHelper.getRoundedCornerBitmap(
                    images_head, 100);
            if (bitmap != null) {
                iv_head.setImageBitmap(bitmap);
            }
        } else {
            // Sex id 2 gets the female placeholder and any other value the male one, so the view
            // never stays blank while the picture loads.
            if (workItemInfo.getSexID() == 2) {
                iv_head.setImageResource(R.drawable.head_female);
            } else {
                iv_head.setImageResource(R.drawable.head_male);
            }

            CallbackImpl callbackImpl = new CallbackImpl(iv_head,
                    String.valueOf(handle_id));
            AsyncImageLoader loader = new AsyncImageLoader();
            // A drawable returned at once replaces the placeholder; when the call returns null,
            // the placeholder stays in place here.
            Drawable drawable = loader
                    .loadDrawable(String.valueOf(handle_id), 0,
                            1, cxt, callbackImpl);
            if (drawable != null) {
                iv_head.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Runs on LOADWORKERSELECT after a sync reports new data and rebinds from the database. User
     * mode honours key, while employee mode always reads every employee.
     */
    protected void displaydata() {
        try {
            if (title != null && title.equals("选择用户")) {
                // 获取数据库中的用户
                if (!TextUtils.isEmpty(key)) {
                    UserDb userDb = new UserDb();
                    userList = userDb.GetempbyUserID(key);
                    DatabaseManager.getInstance().closeDatabase();
                } else {
                    UserDb userDb = new UserDb();
                    userList = userDb.query();
                    DatabaseManager.getInstance().closeDatabase();
                }

            } else {
                // 获取数据库中的职员
                EmployeeDb employeeDb = new EmployeeDb();
                list = employeeDb.query();
                DatabaseManager.getInstance().closeDatabase();
            }
            // In user mode list is never assigned and in employee mode userList is never assigned,
            // and title is fixed for the instance, so only one of these two blocks can run.
            if (list != null && list.size() > 0) {
                havedata = true;
                SourceDateList = filledData1(list);

                // 根据a-z进行排序源数据
                Collections.sort(SourceDateList, pinyinComparator);
                adapter = new WorkerSelectAdapter(cxt, SourceDateList,
                        param, title, empids);
                sortListView.setAdapter(adapter);
                sideBar.setVisibility(View.VISIBLE);
                // After rebinding, another sync with argument 0 starts, so the sidebar and search
                // box stay visible during it.
                sync(WorkerSelectActivity.this, 0);
            }
            if (userList != null && userList.size() > 0) {
                havedata = true;
                SourceDateList = filledData(userList);

                // 根据a-z进行排序源数据
                Collections.sort(SourceDateList, pinyinComparator);
                adapter = new WorkerSelectAdapter(cxt, SourceDateList,
                        param, title, empids);
                sortListView.setAdapter(adapter);
                sideBar.setVisibility(View.VISIBLE);
                sync(WorkerSelectActivity.this, 0);
            }

            hideLoadingText();
        } catch (Exception ex) {
        }
    }

    /**
     * First load when no key is given. If rows exist they are shown at once and a background sync
     * starts with argument 0. If the table is empty, sync starts with argument 1, which hides the
     * sidebar and search box until data arrives.
     */
    private void getdata() {
        try {
            if (title != null && title.equals("选择用户")) {
                // 获取数据库中的用户
                UserDb userDb = new UserDb();
                userList = userDb.query();
                DatabaseManager.getInstance().closeDatabase();
                if (userList != null && userList.size() > 0) {
                    Log.i("size",
                            String.valueOf(userList.size()));
                    havedata = true;
                    SourceDateList = filledData(userList);

                    // 根据a-z进行排序源数据
                    Collections.sort(SourceDateList, pinyinComparator);
                    adapter = new WorkerSelectAdapter(cxt, SourceDateList,
                            param, title, empids);
                    sortListView.setAdapter(adapter);
                    hideLoadingText();
                    sideBar.setVisibility(View.VISIBLE);
                    sync(WorkerSelectActivity.this, 0);
                } else {
                    sync(WorkerSelectActivity.this, 1);
                }
            } else {
                // 获取数据库中的职员
                EmployeeDb employeeDb = new EmployeeDb();
                list = employeeDb.query();
                DatabaseManager.getInstance().closeDatabase();
                if (list != null && list.size() > 0) {
                    havedata = true;
                    SourceDateList = filledData1(list);

                    // 根据a-z进行排序源数据
                    Collections.sort(SourceDateList, pinyinComparator);
                    adapter = new WorkerSelectAdapter(cxt, SourceDateList,
                            param, title, empids);
                    sortListView.setAdapter(adapter);
                    hideLoadingText();
                    sideBar.setVisibility(View.VISIBLE);
                    sync(WorkerSelectActivity.this, 0);
                } else {
                    sync(WorkerSelectActivity.this, 1);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as getdata, but both modes read only the rows matched by key through
     * GetempbyUserID. It is reached only when key is non-empty, so the log call gets a non-null
     * value.
     */
    protected void getdatabykey() {
        Log.i("key", key);
        try {
            if (title != null && title.equals("选择用户")) {
                UserDb userDb = new UserDb();
                userList = userDb.GetempbyUserID(key);
                DatabaseManager.getInstance().closeDatabase();
                if (userList != null && userList.size() > 0) {
                    Log.i("size",
                            String.valueOf(userList.size()));
                    havedata = true;
                    SourceDateList = filledData(userList);

                    // 根据a-z进行排序源数据
                    Collections.sort(SourceDateList, pinyinComparator);
                    adapter = new WorkerSelectAdapter(cxt, SourceDateList,
                            param, title, empids);
                    sortListView.setAdapter(adapter);
                    hideLoadingText();
                    sideBar.setVisibility(View.VISIBLE);
                    sync(WorkerSelectActivity.this, 0);
                } else {
                    sync(WorkerSelectActivity.this, 1);
                }
            } else {
                EmployeeDb employeeDb = new EmployeeDb();
                list = employeeDb.GetempbyUserID(key);
                DatabaseManager.getInstance().closeDatabase();
                if (list != null && list.size() > 0) {
                    Log.i("size",
                            String.valueOf(list.size()));
                    havedata = true;
                    SourceDateList = filledData1(list);

                    // 根据a-z进行排序源数据
                    Collections.sort(SourceDateList, pinyinComparator);
                    adapter = new WorkerSelectAdapter(cxt, SourceDateList,
                            param, title, empids);
                    sortListView.setAdapter(adapter);
                    hideLoadingText();
                    sideBar.setVisibility(View.VISIBLE);
                    sync(WorkerSelectActivity.this, 0);
                } else {
                    sync(WorkerSelectActivity.this, 1);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inside this method param is the int argument, which hides the String mode field. 1 means the
     * list was empty, so the sidebar and search box hide while the sync prepares; 0 leaves them
     * visible.
     */
    private void sync(Activity activity, final int param) {
        NeedDataSync sync = new NeedDataSync(cxt);
        // All three listeners are added before Sync is called, so no event that Sync fires is
        // missed.
        sync.PrepareListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object obj) {
                isasync = true;
                if (param == 1) {
                    sideBar.setVisibility(View.GONE);
                    ll_edittext.setVisibility(View.GONE);
                }
            }
        });
        sync.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object obj) {
                isasync = false;
                // The reload happens only when the result reads as true, compared ignoring case by
                // Boolean.parseBoolean; a null or any other result just clears isasync.
                if (obj != null && Boolean.parseBoolean(obj.toString())) {
                    handler.sendEmptyMessage(LOADWORKERSELECT);
                }
            }
        });

        sync.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object obj) {
                isasync = false;
                Message msg = handler.obtainMessage();
                msg.obj = obj;
                // Message 3 only hides the loading text; the failure object is attached but not
                // shown.
                msg.what = 3;
                handler.sendMessage(msg);
            }
        });
        sync.Sync(activity);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes only through dealSelectedUser when aftersubmit is set: message 11
        // closes the screen on success, and message 10 shows an alert on failure.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (aftersubmit) {
                dealSelectedUser();
            } else {
                hideInputSoft(mClearEditText);
                finish();
            }
        }
        // False is returned for every key, including back.
        return false;
    }

    private void setlistener() {
        // 按下后展开流程详情
        ll_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isExpandable mirrors whether ll_content is visible, and the arrow image is
                // switched with it.
                if (isExpandable) {
                    // 收起
                    isExpandable = false;
                    iv_jiantou
                            .setImageResource(R.drawable.ic_shixin_jiantou_you);
                    ll_content.setVisibility(View.GONE);
                } else {
                    // 展开
                    isExpandable = true;
                    iv_jiantou
                            .setImageResource(R.drawable.ic_shixin_jiantou_xia);
                    ll_content.setVisibility(View.VISIBLE);
                }
            }
        });

        // 搜索框
        ll_search1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ll_search1.setVisibility(View.GONE);
                ll_edittext.setVisibility(View.VISIBLE);
                // Focus and the keyboard are requested through message 12, so they run after this
                // click has made the input box visible.
                handler.sendEmptyMessage(12);
            }
        });

        // 取消搜索
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 外部收件人选择时隐藏标题栏
                if (param.equals("短信外部收件人") || param.equals("邮件外部收件人")) {
                    rl_title.setVisibility(View.GONE);
                }
                // Clearing the text also fires the TextWatcher, which calls filterData(""); the
                // explicit call below restores the full list even if the adapter was not yet set
                // when the text changed.
                mClearEditText.setText("");
                mClearEditText.clearFocus();
                mClearEditText.setFocusable(false);
                ll_search1.setVisibility(View.VISIBLE);
                ll_edittext.setVisibility(View.GONE);
                // The keyboard is hidden with the box's window token, so this must happen before
                // the box is detached.
                InputMethodManager inputMethodManager = (InputMethodManager) mClearEditText
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        mClearEditText.getWindowToken(), 0);
                filterData("");
            }
        });

        // 返回
        bt_back.setOnClickListener(new View.OnClickListener() {
            // Unlike the back key, this button closes the screen even when aftersubmit is set.
            public void onClick(View v) {
                hideInputSoft(mClearEditText);
                finish();
            }
        });

        // 右侧通讯录点击事件
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1 && SourceDateList != null
                        && SourceDateList.size() > 0) {
                    sortListView.setSelection(position);
                }
            }
        });

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Click positions count one leading header row, so position - 1 indexes the adapter;
            // tapping position 3 selects adapter row 2.
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Single select copies the row into an Employee and returns it at once with result
                // code 1.
                if (param.equals("single")) {

                    /**
                     * 单选
                     */
                    SortModel model = (SortModel) adapter
                            .getItem(position - 1);
                    Employee employee = new Employee();
                    employee.setName(model.getName());
                    employee.setNumber(model.getNumber());
                    employee.setEmployeeID(model.getEmployeeid());
                    employee.setOrgID(model.getOrgId());
                    employee.setOrgName(model.getOrg());
                    employee.setOrgNumber(model.getOrgNumber());
                    employee.setDeptID(model.getDeptID());
                    employee.setDeptName(model.getDepartment());

                    hideInputSoft(mClearEditText);
                    Intent intent = new Intent();
                    intent.putExtra("employee", employee);
                    intent.putExtra("groupPosition", groupPosition);
                    intent.putExtra("childPosition", childPosition);
                    WorkerSelectActivity.this.setResult(1, intent);

                    finish();
                } else if (param.equals("more")) {

                    /**
                     * 多选
                     */
                    if (!TextUtils.isEmpty(title)) {
                        if (title.equals("选择用户")) {
                            CheckBox checkBox = (CheckBox) view
                                    .findViewById(R.id.checkbox);
                            checkBox.toggle();
                            // The toggled state is stored before the loop, because the loop reads
                            // every checked flag from adapter.map.
                            adapter.map.put(position - 1, checkBox.isChecked());
                            // A user with id 0 still shows as checked, but the loop below never
                            // adds it to selectstr or empids.
                            if (adapter.list.get(position - 1).getUserid() == 0) {
                                Toast.makeText(cxt, "该用户没有关联系统", 0).show();
                            }
                            // 根据勾选状态同步已选列表
                            for (int i = 0; i < adapter.map.size(); i++) {
                                // The entry has the form id(name), such as "57(A)", and the
                                // confirm button splits it back at the parentheses.
                                String select = adapter.list.get(i).getUserid()
                                        + "(" + adapter.list.get(i).getName()
                                        + ")";
                                if (adapter.map.get(i)) {
                                    // 选中
                                    if (adapter.list.get(i).getUserid() != 0) { // 没有关联系统的用户不添加
                                        if (selectstr != null
                                                && !selectstr.contains(select)) {
                                            selectstr.add(select);
                                        }
                                        if (empids != null
                                                && !empids
                                                .contains(String
                                                        .valueOf(adapter.list
                                                                .get(i)
                                                                .getUserid()))) {
                                            empids.add(String
                                                    .valueOf(adapter.list.get(i)
                                                            .getUserid()));
                                        }

                                    }

                                } else {
                                    if (selectstr != null
                                            && selectstr.contains(select)) {
                                        selectstr.remove(select);

                                    }
                                    if (empids != null
                                            && empids.contains(String
                                            .valueOf(adapter.list
                                                    .get(i)
                                                    .getUserid()))) {
                                        empids.remove(String
                                                .valueOf(adapter.list.get(i)
                                                        .getUserid()));
                                    }
                                }
                            }
                        }
                    } else {
                        CheckBox checkBox = (CheckBox) view
                                .findViewById(R.id.checkbox);
                        checkBox.toggle();
                        // Same replay as user mode, but keyed by employee id, and no row is
                        // skipped for a zero id.
                        adapter.map.put(position - 1, checkBox.isChecked());
                        // 根据勾选状态同步已选列表
                        for (int i = 0; i < adapter.map.size(); i++) {
                            String select = adapter.list.get(i).getEmployeeid()
                                    + "(" + adapter.list.get(i).getName() + ")";
                            if (adapter.map.get(i)) {
                                // 选中
                                if (selectstr != null
                                        && !selectstr.contains(select)) {
                                    selectstr.add(select);
                                }
                                if (empids != null
                                        && !empids.contains(String
                                        .valueOf(adapter.list.get(i)
                                                .getEmployeeid()))) {
                                    empids.add(String.valueOf(adapter.list
                                            .get(i).getEmployeeid()));
                                }

                            } else {
                                if (selectstr != null
                                        && selectstr.contains(select)) {
                                    selectstr.remove(select);

                                }
                                if (empids != null
                                        && empids.contains(String
                                        .valueOf(adapter.list
                                                .get(i).getEmployeeid()))) {
                                    empids.remove(String.valueOf(adapter.list
                                            .get(i).getEmployeeid()));
                                }
                            }
                        }
                    }

                } else {
                    /**
                     * 邮件、短信选择收件人
                     */

                    CheckBox checkBox = (CheckBox) view
                            .findViewById(R.id.checkbox);
                    checkBox.toggle();
                    // Recipient modes check the row even when the phone or email is missing; the
                    // toast only warns about it.
                    adapter.map.put(position - 1, checkBox.isChecked());

                    if (param.equals("短信外部收件人")) {
                        if (TextUtils.isEmpty(adapter.list.get(position - 1)
                                .getMobilephone())) {
                            Toast.makeText(cxt, "没有该职员的移动电话", 0).show();
                        }
                    } else if (param.equals("邮件外部收件人")) {
                        if (TextUtils.isEmpty(adapter.list.get(position - 1)
                                .getEmail())) {
                            Toast.makeText(cxt, "没有该职员的邮箱地址", 0).show();
                        }
                    }

                    // 根据勾选状态同步已选列表
                    for (int i = 0; i < adapter.map.size(); i++) {
                        // Both entry forms are built for every row, but only the one matching the
                        // mode is used; a missing contact gives "Name()".
                        String smsselect = String.valueOf(adapter.list.get(i)
                                .getName())
                                + "("
                                + (TextUtils.isEmpty(adapter.list.get(i)
                                .getMobilephone()) ? "" : adapter.list
                                .get(i).getMobilephone()) + ")";
                        String mailselect = String.valueOf(adapter.list.get(i)
                                .getName())
                                + "("
                                + (TextUtils.isEmpty(adapter.list.get(i)
                                .getEmail()) ? "" : adapter.list
                                .get(i).getEmail()) + ")";

                        if (adapter.map.get(i)) {
                            if (param.equals("短信外部收件人")) {
                                if (selectstr != null
                                        && !selectstr.contains(smsselect)) {
                                    selectstr.add(smsselect);
                                }
                            } else if (param.equals("邮件外部收件人")) {
                                if (selectstr != null
                                        && !selectstr.contains(mailselect)) {
                                    selectstr.add(mailselect);
                                }
                            }
                            // empids holds employee ids in both recipient modes, whichever entry
                            // form selectstr gets.
                            if (empids != null
                                    && !empids.contains(String
                                    .valueOf(adapter.list.get(i)
                                            .getEmployeeid()))) {
                                empids.add(String.valueOf(adapter.list.get(i)
                                        .getEmployeeid()));
                            }

                        } else {
                            if (param.equals("短信外部收件人")) {
                                if (selectstr != null
                                        && selectstr.contains(smsselect)) {
                                    selectstr.remove(smsselect);

                                }
                            } else if (param.equals("邮件外部收件人")) {
                                if (selectstr != null
                                        && selectstr.contains(mailselect)) {
                                    selectstr.remove(mailselect);
                                }
                            }

                            if (empids != null
                                    && empids.contains(String
                                    .valueOf(adapter.list
                                            .get(i).getEmployeeid()))) {
                                empids.remove(String.valueOf(adapter.list.get(i)
                                        .getEmployeeid()));
                            }
                        }
                    }
                }
            }
        });

        // 根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {
            // Filtering runs on each change, so clearing the box brings back the full list.
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        });

        // 完成
        textview_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Only "more" mode returns a result here; in other modes a non-empty selection
                    // leaves the screen open.
                    if (selectstr != null && selectstr.size() > 0) {

                        if (param.equals("more")) {
                            String id = "";
                            String name = "";
                            for (int i = 0; i < selectstr.size(); i++) {
                                String str = selectstr.get(i);
                                // Each entry is split at its first "(" and last ")", and a ';'
                                // follows each part. ["12(A)", "34(B (C))"] gives id "12;34;" and
                                // name "A;B (C);".
                                String iidd = str.substring(0, str.indexOf("("))
                                        + ";";
                                id = id + iidd;
                                String iname = str.substring(
                                        str.indexOf("(") + 1,
                                        str.lastIndexOf(")"))
                                        + ";";
                                name = name + iname;
                            }
                            Log.i("id", id);
                            Log.i("name", name);

                            hideInputSoft(mClearEditText);
                            Intent intent = new Intent();
                            intent.putExtra("id", id);
                            intent.putExtra("name", name);

                            // All three static selection lists are cleared before returning, so no
                            // later screen starts with these picks.
                            selectstr.clear();
                            SelectCustomerActivity.selectstr.clear();
                            SelectBussinessUnitActivity.selectstr.clear();
                            WorkerSelectActivity.this.setResult(1, intent);

                            finish();
                        }
                    } else {
                        // With nothing selected the screen only closes when aftersubmit is false;
                        // otherwise an alert asks the user to pick someone first.
                        if (aftersubmit) {
                            alert("请先选择同事或用户");
                        } else {
                            hideInputSoft(mClearEditText);
                            finish();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

    }

    /**
     * 处理智能审批经过选择用户后的操作
     */
    private void dealSelectedUser() {
        // The task is built with zero ids and empty strings. Success posts 11, which hides the
        // keyboard and closes; failure posts 10 with a fixed alert text.
        WorkFlowAfterSelectedUserAsync async = new WorkFlowAfterSelectedUserAsync(
                cxt, 0, 0, 0, "", "");
        async.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object obj) {
                handler.sendEmptyMessage(11);
            }
        });
        async.FailedListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object obj) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = "请联系管理员检查系统是否为最新版本";
                handler.sendMessage(msg);
            }
        });
        async.execute();

    }

    /**
     * Message codes: 6 first load, 7 redisplay after sync, 3 hide loading after a failed sync, 8
     * reload after a refresh download, 9 refresh error, 10 alert, 11 close, 12 focus the search
     * box.
     */
    private static final int LOADWORKERSELECT = 7;
    private static final int LOADEMPLOYEE = 6;
    /**
     * Created with the activity on the main thread, so work posted from sync callbacks and worker
     * threads, including database reads, runs on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOADEMPLOYEE: // 填充界面
                    if (!TextUtils.isEmpty(key)) { // 检索
                        getdatabykey();
                    } else {
                        getdata();
                    }
                    break;
                case LOADWORKERSELECT:
                    displaydata();
                    break;
                case 3:
                    hideLoadingText();
                    break;
                case 8:
                    if (!TextUtils.isEmpty(key)) { // 检索
                        getdatabykey();
                    } else {
                        getdata();
                    }
                    // The refresh header is stopped after the reload, in both the success case and
                    // case 9.
                    sortListView.stopRefresh();
                    break;
                case 9:
                    String msgstr = (String) msg.obj;
                    if (msgstr != null) {
                        alert(msgstr);
                    }
                    sortListView.stopRefresh();
                    break;
                case 10:
                    if (msg.obj != null) {
                        alert((String) msg.obj);
                    }
                    break;
                case 11:
                    hideInputSoft(mClearEditText);
                    finish();
                    break;
                case 12:
                    mClearEditText.setFocusable(true);
                    mClearEditText.setFocusableInTouchMode(true);
                    mClearEditText.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) mClearEditText
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(mClearEditText, 0);
                    break;
            }
            // The loading bar is hidden after every message, whatever its code.
            hideLoadingBar();
        }
    };

    private MyEventListener SyncOkListener = new MyEventListener() {
        @Override
        public void doEvent(Object sender, Object obj) {
            handler.sendEmptyMessage(LOADWORKERSELECT);
        }
    };

    /**
     * 为ListView填充数据
     *
     * @param date
     * @return
     */
    private List<SortModel> filledData(String[] date) {
        // Builds rows from plain names, getting pinyin from characterParser. A name whose pinyin
        // starts with "z" gets "Z", and one starting with a digit gets "#".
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
     * 数据源为职员
     *
     * @param
     * @return
     */
    private List<SortModel> filledData1(List<Employee> list) {
        // Copies each employee into a SortModel and uses the pinyin stored on the Employee instead
        // of converting the name here.
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < list.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setDeptID(list.get(i).getDeptID());
            sortModel.setName(list.get(i).getName());
            sortModel.setDepartment(list.get(i).getDeptName());
            sortModel.setPost(list.get(i).getGangwei());
            sortModel.setPhone(list.get(i).getPhone());
            sortModel.setMobilephone(list.get(i).getMobile());
            sortModel.setEmployeeid(list.get(i).getEmployeeID());
            sortModel.setAccessoriesid(list.get(i).getAccessoryid());
            sortModel.setUserid(list.get(i).getUserid());
            sortModel.setUpdatetime(list.get(i).getUpdateTime());
            sortModel.setNumber(list.get(i).getNumber());
            sortModel.setEmail(list.get(i).getEmail());
            sortModel.setSex(list.get(i).getSex());
            sortModel.setOrgId(list.get(i).getOrgID());
            sortModel.setOrg(list.get(i).getOrgName());
            sortModel.setOrgNumber(list.get(i).getOrgNumber());
            // 汉字转换成拼音
            String sortString = "";
            String pinyin = "";
            // A null name leaves pinyin empty, so sortString stays "" and fails the [A-Z] match,
            // which puts the row under "#".
            if (list.get(i).getName() != null) {
                pinyin = list.get(i).getPinyin();
                sortModel.setPinyin(pinyin);
            }
            if (pinyin.length() > 0) {
                sortString = pinyin.substring(0, 1).toUpperCase();
            }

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
     * 数据源为所有用户
     *
     * @param date
     * @return
     */
    private List<SortModel> filledData(List<User> date) {
        // User rows carry only id, name, number and pinyin, so the employee-only fields stay
        // unset.
        List<SortModel> mSortList = new ArrayList<SortModel>();
        for (int i = 0; i < date.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setUserid(date.get(i).getID());
            sortModel.setName(date.get(i).getName());
            sortModel.setNumber(date.get(i).getNumber());
            // 汉字转换成拼音
            String sortString = "";
            String pinyin = "";
            if (date.get(i).getName() != null) {
                pinyin = date.get(i).getPinYin();
                sortModel.setPinyin(pinyin);
            }
            if (pinyin.length() > 0) {
                sortString = pinyin.substring(0, 1).toUpperCase();
            }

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
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // Does nothing until a load has produced rows and an adapter.
        if (SourceDateList == null || adapter == null) {
            return;
        }
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter reuses SourceDateList itself, so the sort below reorders the source
            // list in place.
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                // Matches names only, never pinyin, either as written or ignoring case: "an"
                // matches both "Ann" and "ANDY".
                if (name != null && (name.indexOf(filterStr.toString()) != -1
                        || name.toLowerCase().indexOf(
                        filterStr.toString().toLowerCase()) != -1)) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // empids is passed along so the rebuilt list keeps the same picks.
        adapter.updateListView(filterDateList, empids);
    }

    private void initViews() {
        // 搜索按钮
        ll_search1 = (LinearLayout) findViewById(R.id.ll_search1);
        ll_search1.setVisibility(View.VISIBLE);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        titlestring = (TextView) findViewById(R.id.titlestring);
        // 输入框
        ll_edittext = (LinearLayout) findViewById(R.id.ll_edittext);
        ll_edittext.setVisibility(View.GONE);
        search_button = (Button) findViewById(R.id.search_button);
        search_button.setVisibility(View.VISIBLE);

        bt_back = (ImageButton) findViewById(R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        // 确定、取消按钮
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_cancel = (TextView) findViewById(R.id.tv_cancle);
        textview_confirm = (TextView) findViewById(R.id.tv_edit);
        textview_confirm.setText("完成");
        // 底部布局
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);

        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        // 12dp is converted to pixels for the current screen density before being given to the
        // sidebar.
        int textsize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 12, getResources()
                        .getDisplayMetrics());
        sideBar.setTextSize(textsize);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        sortListView = (XListView) findViewById(R.id.country_lvcountry);
        // Pull-to-load is off; only pull-to-refresh, handled by onRefresh, is active.
        sortListView.setPullLoadEnable(false);
        sortListView.setXListViewListener(this);

        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

        ll_tips = (LinearLayout) findViewById(R.id.ll_tips);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        iv_jiantou = (ImageView) findViewById(R.id.iv_jiantou);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_subject = (TextView) findViewById(R.id.tv_subject);
        tv_type = (TextView) findViewById(R.id.tv_type);

        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        ll_content.setVisibility(View.GONE);
        // Single mode hides the bottom bar and the confirm button because a tap returns at once.
        // "more" shows confirm with the given title or a default. Recipient modes hide the whole
        // title bar.
        if (param.equals("single")) {
            ll_bottom.setVisibility(View.GONE);
            textview_confirm.setVisibility(View.GONE);
            // 标题栏
            titlestring.setText("选择职员");

            // 沉浸式状态栏
            CommonHelper.initSystemBar(this);
        } else if (param.equals("more")) {
            // 沉浸式状态栏
            CommonHelper.initSystemBar(this);
            if (!TextUtils.isEmpty(title)) {
                titlestring.setText(title);
            } else {
                titlestring.setText("选择职员");
            }
            textview_confirm.setVisibility(View.VISIBLE);
        } else {
            titlestring.setVisibility(View.GONE);
            rl_title.setVisibility(View.GONE);
        }

        // The header is filled only when a work item came with the intent; otherwise it stays
        // visible but empty.
        if (isBatch) {
            ll_tips.setVisibility(View.VISIBLE);
            Log.i("zhangjie", "isBatch = true");
            if (workItemInfo != null) {
                Log.i("zhangjie", "workItemInfo != null");
                tv_name.setText(workItemInfo.getSender());
                tv_subject.setText(workItemInfo.getSubject());
                tv_type.setText(undeal_type);
                setHead();
                setContentView();
            } else {
                Log.i("zhangjie", "workItemInfo = null");
            }
        } else {
            Log.i("zhangjie", "isBatch = false");
            ll_tips.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {

        // MyBroadCast is registered only in the two recipient modes, so it is unregistered only
        // then; MyBroadCast1 is always registered.
        if (param.equals("短信外部收件人") || param.equals("邮件外部收件人")) {
            unregisterReceiver(MyBroadCast);
        }
        unregisterReceiver(MyBroadCast1);
        super.onDestroy();
    }

    private MyBroadCast MyBroadCast;

    /**
     * Reacts to "semployee" and loads only while no rows have arrived, so repeated broadcasts
     * cause at most one load that succeeds.
     */
    private class MyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (!havedata) {
                filldata();
            }

        }

    }

    private MyBroadCast1 MyBroadCast1;

    /**
     * Reacts to "finishemp" and reloads every time, even when rows are already shown.
     */
    private class MyBroadCast1 extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            filldata();

        }
    }

    /**
     * A successful download posts 8, which reloads from the database and stops the refresh header.
     * A failure posts 9, whose obj the handler casts to String and shows.
     */
    private void getemployee() {

        DownloadEmployeesByPageAsync loadDataAsync = new DownloadEmployeesByPageAsync(
                cxt);
        loadDataAsync.download();
        loadDataAsync.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object obj) {
                // 返回数据成功
                handler.sendEmptyMessage(8);

            }
        });
        loadDataAsync.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object obj) {
                // 请求失败
                Message msg = handler.obtainMessage();
                msg.what = 9;
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onRefresh() {
        // The download runs on a new thread; its listeners only post messages, so view changes
        // return to the handler's thread.
        Thread t = new Thread(new Runnable() {
            public void run() {
                getemployee();
            }
        });
        t.start();

    }

    /**
     * Left empty; pull-to-load is switched off in initViews.
     */
    @Override
    public void onLoadMore() {
    }
}

/*
 * Shows a paged, pull-to-refresh list of work items and opens a screen that matches each tapped
 * item's kind. Data comes from GetWorkDataListAsync, whose success and failure listeners post
 * messages 0 and 6 to a main-thread Handler; the Handler rebuilds the adapter, scrolls the list
 * and re-enables it. Paging follows a cursor, mLastID, taken from the last row of each batch.
 * refresh() resets that cursor and sets isRefresh, so the next successful batch replaces the
 * stored rows instead of being appended. A returning child screen, a "myapprove" broadcast and the
 * pull gesture all lead back to refresh(), and leaving the screen broadcasts "mywork".
 */
package jeez.pms.mobilesys.work;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeez.pms.adapter.MyApplicationAdapter;
import jeez.pms.asynctask.GetWorkDataListAsync;
import jeez.pms.bean.Email;
import jeez.pms.bean.LicenseBorrow;
import jeez.pms.bean.Undeal;
import jeez.pms.bean.WorkItemInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CheckExamineActivity;
import jeez.pms.mobilesys.CheckWorkActivity;
import jeez.pms.mobilesys.ComplainActivity;
import jeez.pms.mobilesys.DeviceActivity;
import jeez.pms.mobilesys.DeviceMaintainActivity;
import jeez.pms.mobilesys.DispatchInfoActivity;
import jeez.pms.mobilesys.FlowInfoActivity;
import jeez.pms.mobilesys.LegacyProject.LegacyProjectActivity;
import jeez.pms.mobilesys.MeetingRoomActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.VehicleRequestActivity;
import jeez.pms.mobilesys.affix.NewAffixActivity;
import jeez.pms.mobilesys.bookborrow.BookBorrowActivity;
import jeez.pms.mobilesys.businessmanage.BusinessManageActivity;
import jeez.pms.mobilesys.calendar.NewCalendarActivity;
import jeez.pms.mobilesys.decorateinspect.DecorateInspectActivity;
import jeez.pms.mobilesys.emails.EmailDetailsActivity;
import jeez.pms.mobilesys.filetrans.FileTransActivity;
import jeez.pms.mobilesys.journal.SendJournalActivity;
import jeez.pms.mobilesys.licenseborrow.LicenseBorrowActivity;
import jeez.pms.mobilesys.licenseborrow.LicenseReturnActivity;
import jeez.pms.mobilesys.material.NewMaterialBillActivity;
import jeez.pms.mobilesys.outwork.StartOutWorkActivity;
import jeez.pms.mobilesys.overtimeapply.OvertimeApplyActivity;
import jeez.pms.mobilesys.planmanage.AddPlanCompletionActivity;
import jeez.pms.mobilesys.tiaoban.NewTiaoBanActivity;
import jeez.pms.mobilesys.tiaoxiu.NewTiaoxiuActivity;
import jeez.pms.mobilesys.travelapply.NewTravelApplyActivity;
import jeez.pms.mobilesys.undertakecheck.UndertakeCheckActivity;
import jeez.pms.mobilesys.worklog.WorkLogActivity;
import jeez.pms.mobilesys.xlistview.XListView;

public class MyApplicationActivity1 extends BaseActivity implements XListView.IXListViewListener {
    private Context cxt;
    private XListView listview;
    private TextView tv_title;
    private ImageButton bt_back;
    /**
     * Used only in the scroll-position arithmetic after a load; the server call itself pages by
     * mLastID, not by page size.
     */
    private final int PAGESIZE = 10;
    /**
     * Cursor sent with each request; 0 means start from the top, and after each non-empty batch it
     * becomes the LastID of that batch's final row.
     */
    private int mLastID = 0;
    public static final int UNDEAL_FLAG = 1;
    /**
     * Counts load-more pages since the last refresh; it is reset to 0 when a refresh result
     * arrives and is used to compute where to scroll.
     */
    private int mStartIndex = 0;
    private boolean isFirstLoading = true;
    /**
     * Every row loaded since the last refresh, in arrival order; the adapter is rebuilt over this
     * list after each successful load.
     */
    private List<WorkItemInfo> GolabEntityList = new ArrayList<WorkItemInfo>();
    private MyApplicationAdapter adapter;
    /**
     * Records whether the current request came from load-more (true) or refresh (false), so the
     * right XListView indicator is stopped when it ends.
     */
    private boolean isUp = false;
    /**
     * Full-screen text overlay added with addContentView, used both as the loading text and as the
     * empty-list message.
     */
    private TextView mLoading;
    private MyBroadCast mMyBroadCast;
    private LinearLayout ll_title;
    /**
     * Copied from the last clicked row and passed to GotoNewBill, which forwards the flag only for
     * bill type 506.
     */
    private int suspended;
    private String content;

    /**
     * Entity filter read from the launching intent; 0 takes the loadingText/initData start path,
     * any other value goes through handler message 1.
     */
    private int mEntityID = 0;
    private String title;
    /**
     * Every screen opened from this list uses this code, and onActivityResult reloads the list
     * whatever code or result comes back.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Set by every refresh path and cleared by the first successful result, which empties
     * GolabEntityList before appending.
     */
    private boolean isRefresh;

    private SharedPreferences sp;
    /**
     * Created in a field initializer while the activity is built, so it runs on the main thread;
     * the worker threads in onRefresh, onLoadMore and onCreate use it to move work onto the UI
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Pull refresh restarts from cursor 0. The list stays disabled until a message 0 or 6
            // arrives.
            if (msg.what == 4) {// 执行消息任务
                isUp = false;
                mLastID = 0;
                isRefresh = true;
                listview.setEnabled(false);
                getServerData();// 加载任务
            } else if (msg.what == 5) {
                // mLastID is left as it is, so the request continues after the last row already
                // shown instead of starting again from the top.
                isUp = true;
                mStartIndex++;
                listview.setEnabled(false);
                getServerData();
            } else if (msg.what == 6) {
                // Message 6 comes from failListenerSource with the failure object in obj, and its
                // text is shown as a toast.
                if (msg.obj != null) {
                    Toast.makeText(cxt, msg.obj.toString(), 0).show();
                }
                hideLoadingText();
                listview.setEnabled(true);
                if (isUp) {
                    listview.stopLoadMore();
                } else {
                    listview.stopRefresh();
                }
            } else {
                hideLoadingText();
                listview.setEnabled(true);
                if (isUp) {
                    listview.stopLoadMore();
                } else {
                    listview.stopRefresh();
                }
                if (msg.what == 0) {// 加载完成
                    try {
                        if (mEntityID != 0) {
                            mLoading.setVisibility(View.GONE);
                        } else {
                            hideLoadingText();
                        }

                        // size stays 0 when the stored list is empty, which selects the
                        // empty-message branch below.
                        int size = 0;
                        if (GolabEntityList != null && GolabEntityList.size() > 0) {
                            // The adapter is rebuilt over the whole accumulated list rather than
                            // being told about the new rows.
                            adapter = new MyApplicationAdapter(cxt, 0, GolabEntityList);
                            listview.setAdapter(adapter);
                            size = GolabEntityList.size();
                        }

                        // The overlay is created and attached only once; later empty results just
                        // make it visible again and set its text.
                        if (size == 0) {
                            if (mLoading == null) {
                                mLoading = new TextView(cxt);
                                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                                mLoading.setTextSize(16);
                                mLoading.setGravity(Gravity.CENTER);
                                MyApplicationActivity1.this.addContentView(mLoading, params);
                            }
                            mLoading.setVisibility(View.VISIBLE);
                            mLoading.setText("没有找到数据！");
                        } else if (msg.arg1 < size) {// 本次返回条数少于列表总数时，定位到当前页
                            listview.setSelection(mStartIndex * PAGESIZE + 1);
                        } else if (!isFirstLoading) {
                            // 非首次加载时，定位到上页最后一条记录
                            listview.setSelection(size - PAGESIZE + 1);
                        }
                    } catch (Exception e) {
                    }
                } else if (msg.what == 1) {// 加载
                    // Path for a nonzero mEntityID: a new overlay is built and attached on each
                    // message 1, with its text chosen from the IsNonetLogin setting and network
                    // state, and then the first load starts.
                    mLoading = new TextView(cxt);
                    SharedPreferences sp = cxt.getSharedPreferences("Config", Activity.MODE_PRIVATE);
                    if (sp.getBoolean("IsNonetLogin", false)) {
                        if (!CommonHelper.isConnectNet(cxt)) {
                            mLoading.setText("没有网络");
                        }
                    } else {
                        mLoading.setText("正在努力的加载中...");
                    }

                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT);
                    mLoading.setTextSize(16);
                    mLoading.setGravity(Gravity.CENTER);

                    MyApplicationActivity1.this.addContentView(mLoading, params);
                    System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@我是handler");
                    refresh();
                }
            }
            // Runs after every message type, so any progress bar opened by loading() in
            // onActivityResult is closed once the load finishes or fails.
            hideLoadingBar();

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above the layout inflation.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.myapplication);
        cxt = this;
        CommonHelper.initSystemBar(this);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives 0, which selects the unfiltered start path below.
            mEntityID = intent.getIntExtra("EntityID", 0);
            title = intent.getStringExtra("Title");
        }

        sp = getSharedPreferences("Config", MODE_PRIVATE);

        initview();
        setlistener();

        if (mEntityID == 0) {
            loadingText(cxt);
            initData();
        } else {
            // Message 1 is posted from a short worker thread, so the overlay and the first request
            // are set up after onCreate has returned.
            new Thread(new Runnable() {
                @SuppressWarnings("static-access")
                public void run() {
                    handler.sendEmptyMessage(1);// 执行
                }
            }).start();
        }

        // 注册BroadCast 接收器
        IntentFilter intentFilter = new IntentFilter();
        // Another screen can send "myapprove" to make this list reload; the receiver is
        // unregistered in onDestroy to match this registration.
        intentFilter.addAction("myapprove");
        mMyBroadCast = new MyBroadCast();
        registerReceiver(mMyBroadCast, intentFilter);
    }

    private void initData() {
        // Only updates the overlay text when one already exists; the request is started either
        // way.
        if (mLoading != null) {
            SharedPreferences sp = cxt.getSharedPreferences("Config", Activity.MODE_PRIVATE);
            if (sp.getBoolean("IsNonetLogin", false)) {
                if (!CommonHelper.isConnectNet(cxt)) {
                    mLoading.setText("没有网络");
                }
            } else {
                mLoading.setText("正在努力的加载中...");
            }
        }
        refresh();
    }

    private void initview() {
        listview = (XListView) findViewById(R.id.country_lvcountry);
        listview.setDividerHeight(0);
        // Turns on the footer pull, which calls onLoadMore; onRefresh comes from the header pull
        // through the same listener.
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        tv_title = (TextView) findViewById(R.id.titlestring);
        tv_title.setText("我的申请");
        Button bt_tlist = (Button) findViewById(R.id.bt_tlist);
        bt_tlist.setVisibility(View.GONE);
        bt_back = (ImageButton)findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		bt_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends "mywork" before finishing, the same as onBackPressed, so whoever listens
                // is told whichever way the user leaves.
                Intent intent = new Intent("mywork");
                sendBroadcast(intent);
            	finish();
            }
        });
        
    }

    private void getServerData() {
        try {
            GetWorkDataListAsync task = null;
            Log.i("wj", "获取申请");
            // Sends the current cursor, the fixed query type 2 and the entity filter; with mLastID
            // 0 the server returns the first batch.
            task = new GetWorkDataListAsync(cxt, mLastID, 2, mEntityID);
            // The listeners are attached before execute so that a fast result is still delivered
            // to OkListenerSource or failListenerSource.
            task.OklistenerSource.addListener(OkListenerSource);
            task.failListenerSource.addListener(failListenerSource);
            task.execute();
        } catch (Exception e) {
        }
    }

    private void setlistener() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row view carries its WorkItemInfo as its tag; rows without a tag are
                // ignored.
                Object obj = view.getTag();

                if (obj == null) {
                    return;
                }
                WorkItemInfo workItem = (WorkItemInfo) obj;

                Intent intent = new Intent();
                Bundle b = new Bundle();
                if (workItem != null) {
                    // Saved in fields so the default branch can pass them on to GotoNewBill.
                    content = workItem.getContent();
                    suspended = workItem.getSuspended();
                }
                // The entity ID selects the target screen; the kinds handled here get the row's
                // own entity object, and all others go through the Undeal bill routing in the
                // default branch.
                switch (workItem.getEntityID()) {
                    case 2271098:
                        // 日程、计划
                        Object calendar = workItem.getEntity();

                        b.putSerializable("Calendar", (Serializable) calendar);
                        Object joins = workItem.getJoins();
                        b.putSerializable("joins", (Serializable) joins);
                        b.putBoolean("FromMyApprove", true);
                        intent.setClass(cxt, NewCalendarActivity.class);
                        intent.putExtras(b);
                        startActivityForResult(intent, REQUEST_CODE);
                        break;
                    // Case -4 has no break, so it adds box "1" and then runs the -5 email code,
                    // opening the same detail screen with that extra.
                    case -4:
                        b.putString("box", "1");
                    case -5:// 接收邮件
                        Email em = (Email) workItem.getEntity();
                        // 重要程度
                        em.setImportanceName(em.getImportanceName());
                        b.putSerializable("email", em);
                        intent.setClass(cxt, EmailDetailsActivity.class);
                        intent.putExtras(b);
                        startActivityForResult(intent, REQUEST_CODE);
                        break;
                    case 2271154:
                        Object outWork = workItem.getEntity();
                        b.putSerializable("OutWork", (Serializable) outWork);
                        intent.setClass(cxt, StartOutWorkActivity.class);
                        intent.putExtras(b);
                        startActivityForResult(intent, REQUEST_CODE);
                        break;
                    case 2272284:
                        LicenseBorrow licenseBorrow = (LicenseBorrow) workItem.getEntity();
                        // When isIsReturn is true the borrow form opens by IDs with Type 3;
                        // otherwise the return screen receives the whole entity.
                        if (licenseBorrow.isIsReturn()) {
                            intent.putExtra("MsgID", licenseBorrow.getMsgID());
                            intent.putExtra("KID", licenseBorrow.getID());
                            intent.putExtra("SourceID", licenseBorrow.getSourceID());
                            intent.putExtra("Type", 3);
                            intent.setClass(cxt, LicenseBorrowActivity.class);
                            intent.putExtras(b);
                            startActivityForResult(intent, REQUEST_CODE);
                        } else {
                            b.putSerializable("LicenseBorrow", (Serializable) workItem.getEntity());
                            intent.setClass(cxt, LicenseReturnActivity.class);
                            intent.putExtras(b);
                            startActivityForResult(intent, REQUEST_CODE);
                        }
                        break;
                    default:
                        // The entity is cast to Undeal here, and a null entity leads to the
                        // empty-string path, which opens nothing.
                        Undeal undeal = (Undeal) workItem.getEntity();
                        String extendData;
                        if (undeal != null) {
                            extendData = undeal.getExtendData();
                        } else {
                            extendData = "";
                        }
                        if (!TextUtils.isEmpty(extendData)) {
                            // ExtendData is read as "billType,kID"; for example "648,15" gives
                            // bill type 648 and KID 15, which GotoNewBill opens in
                            // NewMaterialBillActivity.
                            String[] str = extendData.split(",");
                            int billType = Integer.parseInt(str[0]);
                            int kID = Integer.parseInt(str[1]);
                            // Any bill type that GotoNewBill does not handle falls back to the
                            // generic flow screen for the same MsgID.
                            if (!GotoNewBill(MyApplicationActivity1.this, undeal.getMsgID(), billType, kID, undeal.getSourceID(), 3, content, suspended))
                                gotoDefaultBill(undeal.getMsgID());
                        } else if (undeal != null) {
                            gotoDefaultBill(undeal.getMsgID());
                        }
                        break;
                }
            }
        });
        // Long press offers the action dialog at the row's screen position; returning true
        // consumes the event so the item click does not also fire.
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object tag = view.getTag();
                if (tag != null) {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    WorkItemInfo workItemInfo = (WorkItemInfo) tag;
                    // Rows with suspended equal to 1 get an alert instead of the dialog, and rows
                    // with MsgID 0 or less get nothing.
                    if (workItemInfo.getSuspended() == 1) {
                        alert("单据已被挂起，请先取消挂起才可操作");
                    } else if (workItemInfo.getMsgID() > 0) {
                        CommonHelper.chehuiDialog(cxt, workItemInfo.getMsgID(), 3, location, MyApplicationActivity1.this);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Opens a bill in its own screen with the given Type (3 my applications, 2 my approvals, read-only)
     * and the content of the clicked row. Only bill type 506 also gets the suspended flag. False when the
     * bill type has no screen of its own.
     */
    static boolean GotoNewBill(Activity cxt, int MsgID, int BillType, int KID, String SourceID, int type, String content, int suspended) {
        // The shared extras are set before the switch, so every target screen receives MsgID, KID,
        // SourceID, Type, ReadOnly and content.
        Intent intent = new Intent();
        intent.putExtra("MsgID", MsgID);
        intent.putExtra("KID", KID);
        intent.putExtra("SourceID", SourceID);
        intent.putExtra("Type", type);
        intent.putExtra("ReadOnly", type == 2 ? 1 : 0); // a done item is only looked at
        intent.putExtra("content", content);
        switch (BillType) {
            case 510:
                intent.setClass(cxt, ComplainActivity.class);
                break;
            case 648:
                intent.setClass(cxt, NewMaterialBillActivity.class);
                break;
            case 849:
                intent.setClass(cxt, VehicleRequestActivity.class);
                break;
            case 2270362:
                intent.setClass(cxt, BusinessManageActivity.class);
                break;
            case 2271156:
                intent.setClass(cxt, NewAffixActivity.class);
                break;
            case 2270950:
                intent.setClass(cxt, WorkLogActivity.class);
                break;
            case 2271904:
                intent.setClass(cxt, FileTransActivity.class);
                break;
            case 506:
                // Only this bill type gets IfDownload and the suspended flag in addition to the
                // shared extras.
                intent.putExtra("IfDownload", 1);
                intent.putExtra("Suspended", suspended);
                intent.setClass(cxt, DispatchInfoActivity.class);
                break;
            case 2271138:
                intent.setClass(cxt, NewTravelApplyActivity.class);
                break;
            case 2271154:
                intent.setClass(cxt, StartOutWorkActivity.class);
                break;
            case 874:
                intent.setClass(cxt, MeetingRoomActivity.class);
                break;
            case 875:
                intent.setClass(cxt, BookBorrowActivity.class);
                break;
            case 2272484:
                intent.setClass(cxt, NewTiaoBanActivity.class);
                break;
            case 2272285:
                intent.setClass(cxt, LicenseReturnActivity.class);
                break;
            case 2272249:
                intent.setClass(cxt, SendJournalActivity.class);
                break;
            case 2271944:
                intent.setClass(cxt, LegacyProjectActivity.class);
                break;
            case 2270392:
                intent.setClass(cxt, DeviceMaintainActivity.class);
                break;
            case 2270077:
                intent.setClass(cxt, CheckWorkActivity.class);
                break;
            case 2271976:
                intent.setClass(cxt, CheckExamineActivity.class);
                break;
            case 2270785:
                intent.setClass(cxt, NewTiaoxiuActivity.class);
                break;
            case 2270783:
                intent.setClass(cxt, OvertimeApplyActivity.class);
                break;
            case 2274370:
                intent.setClass(cxt, AddPlanCompletionActivity.class);
                break;
            case 2273125:
                intent.setClass(cxt, DecorateInspectActivity.class);
                break;
            case 2270395:
                intent.setClass(cxt, DeviceActivity.class);
                break;
            case 2273018:
                intent.setClass(cxt, UndertakeCheckActivity.class);
                break;
            default:
                // Unknown bill types fall back to the caller's flow view. The return skips
                // starting an intent with no target class.
                return false;
        }
        // Started on the passed activity with the shared request code, so that activity's own
        // onActivityResult runs when the bill screen returns.
        cxt.startActivityForResult(intent, REQUEST_CODE);
        return true;
    }

    private void gotoDefaultBill(int MsgID) {
        // Generic flow view for any message, opened with flag 1 and type 3 and the same request
        // code.
        Intent intent = new Intent(cxt, FlowInfoActivity.class);
        intent.putExtra("msgId", MsgID);
        intent.putExtra("flag", 1);
        intent.putExtra("type", 3);
        startActivityForResult(intent, REQUEST_CODE);
    }

    public void refresh() {
        System.out.println("2@@@@@@@@@@@@@@@@@@@@@@");
        // Clears the cursor and marks the next result as a replacement; the old rows stay on
        // screen until that result arrives.
        isRefresh = true;
        isFirstLoading = true;
        mLastID = 0;
        getServerData();
    }

    /**
     * 事件,接收任务完成事件
     */
    private MyEventListener OkListenerSource = new MyEventListener() {
        @SuppressWarnings("unchecked")
        public void doEvent(Object sender, Object result) {
            // A null result is ignored, so no message 0 is posted and the list is neither
            // refreshed nor re-enabled by this listener.
            if (result != null) {
                if (isRefresh) {
                    GolabEntityList.clear();
                    isRefresh = false;
                    mStartIndex = 0;
                }
                List<WorkItemInfo> tlist = (List<WorkItemInfo>) result;
                if (tlist != null && tlist.size() > 0) {
                    for (int i = 0; i < tlist.size(); i++) {
                        // GroupType 3 is rewritten to 2 before the rows reach the adapter, so the
                        // list shows those rows under group type 2.
                        if (tlist.get(i).getGroupType() == 3) {
                            tlist.get(i).setGroupType(2);
                        }
                    }
                }
                // Rows are appended; only a pending refresh, handled above, empties the list
                // first.
                GolabEntityList.addAll(tlist);
                Message message = handler.obtainMessage();
                message.what = 0;
                // The batch size goes in arg1 so the handler can tell a load-more batch (smaller
                // than the total) from a first page.
                message.arg1 = tlist.size();
                handler.sendMessage(message);
                if (tlist.size() > 0) {
                    // The cursor moves only when the batch has rows, so an empty load-more leaves
                    // it in place and the next pull asks for the same position.
                    mLastID = tlist.get(tlist.size() - 1).getLastID();
                }
            }
        }
    };

    private MyEventListener failListenerSource = new MyEventListener() {
        @Override
        public void doEvent(Object sender, Object result) {
            // Only a non-null failure object is forwarded; the handler shows it as a toast and
            // stops the pull indicator.
            if (result != null) {
                Message msg = handler.obtainMessage();
                msg.obj = result;
                msg.what = 6;
                handler.sendMessage(msg);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from a child screen, whatever its result code, shows a progress dialog and
        // reloads from the top; the handler's hideLoadingBar call closes it again.
        loading(cxt, "请稍候...");
        listview.setEnabled(false);
        refresh();
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class MyBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same overlay text update as initData, then a full reload, so a "myapprove" broadcast
            // always refreshes the list.
            if (mLoading != null) {
                SharedPreferences sp = cxt.getSharedPreferences("Config", Activity.MODE_PRIVATE);
                if (sp.getBoolean("IsNonetLogin", false)) {
                    if (!CommonHelper.isConnectNet(cxt)) {
                        mLoading.setText("没有网络");
                    }
                } else {
                    mLoading.setText("正在努力的加载中...");
                }
            }
            refresh();
        }

    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; the receiver must be removed before the
        // activity is destroyed.
        unregisterReceiver(mMyBroadCast);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // The pull callback only posts message 4; the handler resets the cursor, disables the list
        // and sends the request on the main thread.
        new Thread(new Runnable() {
            @SuppressWarnings("static-access")
            public void run() {
                handler.sendEmptyMessage(4);// 执行
            }
        }).start();
    }

    @Override
    public void onLoadMore() {
        new Thread(new Runnable() {
            @SuppressWarnings("static-access")
            public void run() {
                handler.sendEmptyMessage(5);// 执行
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // Notifies "mywork" listeners before the default back handling finishes the activity.
        Intent intent = new Intent("mywork");
        sendBroadcast(intent);
        super.onBackPressed();
    }
    
    
    

}

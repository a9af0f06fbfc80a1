/*
 * Shows the user's work items (mails, notices, messages, calendar entries and pending flow items)
 * in a pull-to-refresh list, opens the matching detail screen on tap, and runs a batch approval
 * mode. GetWorkDataListAsync delivers pages to OkListenerSource, which fills GolabEntityList and
 * posts to the shared handler; the handler binds the adapter and clears the refresh and load-more
 * flags. Broadcast actions switch batch mode on and off and start submission. submit() then takes
 * one checked item at a time through user pre-selection, approval and optional post-selection,
 * each ending in handler message 9 (failed) or 10 (done), which removes the item and calls
 * submit() again until nothing is left. Closing a detail screen refreshes the list and lowers the
 * launcher badge count kept in the "Config" preferences.
 */
package jeez.pms.mobilesys.work;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jeez.pms.adapter.MyWorkAdapter;
import jeez.pms.asynctask.AsyhncApprove;
import jeez.pms.asynctask.GetNotiCountAsync;
import jeez.pms.asynctask.GetWorkDataListAsync;
import jeez.pms.asynctask.GetWorkFlowAfterSelectedUserListAsync;
import jeez.pms.asynctask.WorkFlowAfterSelectedUserAsync;
import jeez.pms.asynctask.WorkFlowSelectedUserAsync;
import jeez.pms.bean.ContentItem;
import jeez.pms.bean.Email;
import jeez.pms.bean.EquipmentBill;
import jeez.pms.bean.NewScanBill;
import jeez.pms.bean.NotiCount;
import jeez.pms.bean.Undeal;
import jeez.pms.bean.WorkItemInfo;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.InspectionDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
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
import jeez.pms.mobilesys.PostRemind.PostRemindActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.VehicleRequestActivity;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.affix.NewAffixActivity;
import jeez.pms.mobilesys.announces.AnnounceDetailsActivity;
import jeez.pms.mobilesys.bookborrow.BookBorrowActivity;
import jeez.pms.mobilesys.businessmanage.BusinessManageActivity;
import jeez.pms.mobilesys.calendar.NewCalendarActivity;
import jeez.pms.mobilesys.decorateinspect.DecorateInspectActivity;
import jeez.pms.mobilesys.emails.EmailDetailsActivity;
import jeez.pms.mobilesys.filetrans.FileTransActivity;
import jeez.pms.mobilesys.inspection.EquipmentBillActivity;
import jeez.pms.mobilesys.inspection.InspectionLineShowActivity;
import jeez.pms.mobilesys.journal.SendJournalActivity;
import jeez.pms.mobilesys.licenseborrow.LicenseBorrowActivity;
import jeez.pms.mobilesys.licenseborrow.LicenseReturnActivity;
import jeez.pms.mobilesys.material.NewMaterialBillActivity;
import jeez.pms.mobilesys.message.SendMessageActivity;
import jeez.pms.mobilesys.overtimeapply.OvertimeApplyActivity;
import jeez.pms.mobilesys.planmanage.AddPlanCompletionActivity;
import jeez.pms.mobilesys.tiaoban.NewTiaoBanActivity;
import jeez.pms.mobilesys.tiaoxiu.NewTiaoxiuActivity;
import jeez.pms.mobilesys.travelapply.NewTravelApplyActivity;
import jeez.pms.mobilesys.undertakecheck.UndertakeCheckActivity;
import jeez.pms.mobilesys.worklog.WorkLogActivity;
import jeez.pms.mobilesys.xlistview.XListView;
import jeez.pms.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the XListView callbacks, so pulling down posts handler message 3 and pulling up posts
 * message 4, the same paths refresh() and load-more use.
 */
public class MyWorkActivity extends BaseActivity implements XListView.IXListViewListener {


    private XListView listview;
    private MyWorkAdapter adapter;


    private final int PAGESIZE = 10;
    /**
     * Request code for every detail screen opened from a tap; onActivityResult refreshes the list
     * only for this code with result 1 or 2.
     */
    private final int REQUEST_CODE = 1;

    /**
     * Paging cursor sent to GetWorkDataListAsync: zeroed by handler message 3 before a refresh,
     * then set to the last item's getLastID after each delivered page, so the next load-more
     * continues from there.
     */
    private int mLastID = 0;
    /**
     * Counts load-more requests since the last refresh: incremented by message 4 and zeroed when a
     * refresh page arrives.
     */
    private int mStartIndex = 0;
    // 是否第一次加载数据
    private boolean isFirstLoading = true;

    /**
     * Backing list handed to MyWorkAdapter; a refresh page clears it before appending, a load-more
     * page appends to it, and batch completion clears it.
     */
    private List<WorkItemInfo> GolabEntityList = new ArrayList<>();


    /**
     * Re-entry guard: while set, further message 3 posts are ignored; it is cleared when the
     * handler processes message 6 or any code it does not handle separately.
     */
    private boolean isRefresh;
    /**
     * Same guard for load-more and message 4, cleared at the same points as isRefresh.
     */
    private boolean isUp = false;

    private boolean isBatch = false; //是否是批量模式
    private Timer timer = new Timer();
    private boolean first = false;
    /**
     * Passed as the "flag" extra to FlowInfoActivity when a pending item has no dedicated screen.
     */
    public static final int UNDEAL_FLAG = 0;
    /**
     * Pending item last touched, either by a tap in batch mode or by submit() when it picks the
     * next item.
     */
    private Undeal undeal;
    /**
     * Checked items keyed by list position; types and workItemInfos use the same keys and are
     * added, removed and cleared together with it.
     */
    private Map<Integer, Undeal> batchs = new HashMap<>();
    private Map<Integer, String> types = new HashMap<>();
    private Map<Integer, WorkItemInfo> workItemInfos = new HashMap<>();
    /**
     * Message id of the item being submitted, read by every server task in the batch chain.
     */
    private int msgID = 0;
    /**
     * First field of the current item's extendData; when extendData is empty it keeps the previous
     * item's value.
     */
    private int entityId = 0;
    /**
     * Passed as arg1 with handler message 7, so WorkerSelectActivity returns under this code and
     * onActivityResult goes on to Approval.
     */
    private final static int SELECTEMPLOYEE = 3;// 选人
    /**
     * Request code whose result leads to dealSelectedUser with the bill id from the approval
     * response.
     */
    private final static int AFTERSELECTEMPLOYEE = 4;// 提交后选人
    /**
     * Comma-separated ids of chosen users; semicolons from the picker or server are replaced with
     * commas, and it is reset for each item in submit().
     */
    private String mUserList = "";
    /**
     * "Return" value of the approval response, passed to both after-selection tasks.
     */
    private String htReturn = "";
    /**
     * Collects name plus value of each failed item's first content entry, each followed by a
     * comma; shown when the batch ends and then emptied.
     */
    private String failedBillNo = "";
    /**
     * Map key of the item currently in the submit chain; handler messages 7, 9, 10 and 11 read and
     * remove entries by it.
     */
    private Integer position;

    /**
     * When true, the next successful page scrolls the list to the top; message 0 clears it
     * afterwards.
     */
    private boolean selectTop = false;
    private Context cxt;
    private MyBroadCast mMyBroadCast;
    private TextView tv_scan_tip;
    private RelativeLayout rl_scan_tip;

    private String content;
    /**
     * IsCommunicate, ReadOnly, IsQD, suspended, yanShou and CanAlterContact hold values from the
     * last tapped item and are forwarded as extras by GotoNewBill and gotoDefaultBill.
     */
    private int IsCommunicate = 0;
    private int suspended;
    private int ReadOnly = 0;
    private int IsQD = -1;
    private int yanShou;
    private int CanAlterContact=0;
    private SharedPreferences sp;
    /**
     * Bill id parsed from the approval response's "id", used by dealSelectedUser.
     */
    private int mBillID;
    /**
     * Set by failListenerSource when the list task reports a NewScanBill; message 0 shows the
     * inspection tip when its count is above zero.
     */
    private NewScanBill newScanBill = null;

    int index = 0;

    /**
     * Builds the view, registers for the five broadcast actions, then starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mywork);
        cxt = this;
        try {
            // Registration failure is printed and ignored so the screen still opens.
            AppManager.getAppManager().addActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sp = getSharedPreferences("Config", Context.MODE_PRIVATE);
        super.Sync(cxt, this, 2);

        initview();
        setlistener();
        loadingText(cxt);

        // The receiver is registered here and unregistered in onDestroy; both calls must stay
        // paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction("mywork");//刷新
        filter.addAction("change_head_complete");//更换头像成功
        filter.addAction("isBatch");//批量审批
        filter.addAction("batch_cancel");//取消批量
        filter.addAction("batch_submit");//批量提交
        mMyBroadCast = new MyBroadCast();
        registerReceiver(mMyBroadCast, filter);

        // Makes the first loaded page show from its top.
        selectTop = true;
        refresh();
    }

    /**
     * Unregisters the receiver and cancels the timer before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mMyBroadCast);
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Issues one page request starting after mLastID; a delivered list goes to OkListenerSource,
     * anything else to failListenerSource. Exceptions while setting it up are swallowed.
     */
    private void getServerData() {
        try {
            Log.i("MyWorkActivity", "获取工作");
            GetWorkDataListAsync async = new GetWorkDataListAsync(cxt, mLastID, 0, 0);
            async.OklistenerSource.addListener(OkListenerSource);
            async.failListenerSource.addListener(failListenerSource);
            async.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Enables pull-up loading and registers this activity for the pull callbacks.
     */
    private void initview() {

        rl_scan_tip = (RelativeLayout) findViewById(R.id.rl_scan_tip);
        tv_scan_tip = (TextView) findViewById(R.id.tv_scan_tip);
        listview = (XListView) findViewById(R.id.country_lvcountry);
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);

    }

    private void setlistener() {

        // Opens inspection work for the pending scan bills. With one bill it looks the bill up in
        // the local inspection database; for example count 1 and billID 42 with bill 42 stored
        // locally opens InspectionLineShowActivity with that bill and isStop false, otherwise
        // EquipmentBillActivity with the id. With several bills it goes straight to
        // EquipmentBillActivity; a count of zero or below does nothing.
        rl_scan_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (newScanBill != null) {
                    int count = newScanBill.getCount();
                    int billID = newScanBill.getBillID();

                    if (count == 1) {
                        // 直接进入巡检执行界面
                        InspectionDb inspectionDb = new InspectionDb();
                        List<EquipmentBill> bills = inspectionDb.getInspectionBillsList();
                        // The database is closed right after the list is read, before any intent
                        // is built.
                        DatabaseManager.getInstance().closeDatabase();
                        if (bills.size() > 0) {
                            boolean has = false;
                            EquipmentBill bill = null;
                            for (EquipmentBill bill1 : bills) {
                                if (bill1.getBillID() == billID) {
                                    has = true;
                                    bill = bill1;
                                    break;
                                }
                            }
                            if (has) {
                                Intent intent = new Intent(cxt, InspectionLineShowActivity.class);
                                intent.putExtra("count", count);
                                intent.putExtra("EquipmentBill", bill);
                                intent.putExtra("isStop", false);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(cxt, EquipmentBillActivity.class);
                                intent.putExtra("count", count);
                                intent.putExtra("billID", billID);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(cxt, EquipmentBillActivity.class);
                            intent.putExtra("count", count);
                            intent.putExtra("billID", billID);
                            startActivity(intent);
                        }
                    } else if (count > 1) {
                        Intent intent = new Intent(cxt, EquipmentBillActivity.class);
                        intent.putExtra("count", count);
                        intent.putExtra("billID", billID);
                        startActivity(intent);
                    }
                }
            }
        });

        // In batch mode a tap toggles the row's checkbox and selection maps; otherwise it opens
        // the detail screen chosen by the item's entity id.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                if (isBatch) {
                    CheckBox cb_undeal = (CheckBox) view.findViewById(R.id.cb_undeal);
                    TextView tv = (TextView) view.findViewById(R.id.tv_undeal_item_type);
                    String undeal_type = tv.getText().toString();
                    WorkItemInfo workItemInfo = (WorkItemInfo) view.getTag();
                    // Only pending items (entity id -2) that are not communications and whose IsQD
                    // is not 1 may be batch-approved; others are unchecked with an alert.
                    if (workItemInfo.getEntityID() == -2) {
                        Object obj = workItemInfo.getEntity();
                        undeal = (Undeal) obj;
                        Log.i("MyWorkActivity", "msgID = " + undeal.getMsgID());

                        if (workItemInfo.getIsCommunicate() == 0 && workItemInfo.getIsQD() != 1) {
                            // Checking and unchecking keep batchs, types and workItemInfos in step
                            // under the same position key.
                            if (cb_undeal.isChecked()) {
                                cb_undeal.setChecked(false);
                                batchs.remove(position);
                                types.remove(position);
                                workItemInfos.remove(position);

                            } else {
                                cb_undeal.setChecked(true);
                                batchs.put(position, undeal);
                                types.put(position, undeal_type);
                                workItemInfos.put(position, workItemInfo);

                            }
                        } else {
                            cb_undeal.setChecked(false);
                            alert("该单据不可以批量审批");
                        }
                    } else {
                        cb_undeal.setChecked(false);
                        alert("该单据不可以批量审批");
                    }
                } else {
                    Object obj = view.getTag();
                    // Rows without a tag are ignored.
                    if (obj == null) return;
                    WorkItemInfo workItemInfo = (WorkItemInfo) obj;
                    Intent intent = new Intent();

                    Bundle bundle = new Bundle();
                    // The flags are copied into fields because GotoNewBill reads them from there
                    // instead of from the item.
                    if (workItemInfo != null) {
                        content = workItemInfo.getContent();
                        IsCommunicate = workItemInfo.getIsCommunicate();
                        ReadOnly = workItemInfo.getReadOnly();
                        IsQD = workItemInfo.getIsQD();
                        CanAlterContact = workItemInfo.getCanAlterContact();
                        suspended = workItemInfo.getSuspended();
                        yanShou = 0;
                        // yanShou becomes 1 when the subject contains "验收"; only the dispatch
                        // route (506) forwards it.
                        if (workItemInfo.getSubject().contains("验收")) {
                            yanShou = 1;
                        }
                    }
                    // Ids -1, 881, 902 and 2271098 put the entity into the bundle and open their
                    // screen at the end; -2 hands off to GotoNewBill and returns; any other id
                    // does nothing.
                    int entityid = workItemInfo.getEntityID();
                    switch (entityid) {
                        case -1:// 邮件
                            Email email = (Email) workItemInfo.getEntity();
                            String importances = email.getImportanceName();
                            email.setImportanceName(importances);
                            bundle.putSerializable("email", email);
                            intent.setClass(MyWorkActivity.this, EmailDetailsActivity.class);
                            break;
                        case 881:// 通知
                            bundle.putSerializable("announce", (Serializable) workItemInfo.getEntity());
                            intent.setClass(MyWorkActivity.this, AnnounceDetailsActivity.class);
                            break;
                        case 902://短信
                            bundle.putSerializable("msg", (Serializable) workItemInfo.getEntity());
                            intent.setClass(MyWorkActivity.this, SendMessageActivity.class);
                            break;
                        case 2271098:// 日历
                            bundle.putSerializable("Calendar", (Serializable) workItemInfo.getEntity());
                            bundle.putSerializable("joins", workItemInfo.getJoins());
                            bundle.putBoolean("FromMyApprove", true);
                            intent.setClass(MyWorkActivity.this, NewCalendarActivity.class);
                            break;
                        case -2:// 待办
                            Undeal undeal = (Undeal) workItemInfo.getEntity();
                            // extendData is "k_ID,SourceID": for example "2270785,15" gives k_ID
                            // 2270785 and KID 15, which opens NewTiaoxiuActivity. It must hold at
                            // least two comma-separated integers, or parsing or indexing throws
                            // inside the click handler.
                            String extendData = undeal != null ? undeal.getExtendData() : "";
                            if (!TextUtils.isEmpty(extendData)) {
                                String[] values = extendData.split(",");
                                int k_ID = Integer.parseInt(values[0]);
                                int SourceID = Integer.parseInt(values[1]);
                                GotoNewBill(undeal.getMsgID(), k_ID, SourceID, undeal.getSourceID());
                                return;
                            }
                            // Pending items without extendData open nothing.
                            return;
                        default:
                            return;
                    }

                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });

    }

    /**
     * Adds the extras shared by every pending-item screen, then picks the screen class by k_ID; an
     * id not listed falls through to gotoDefaultBill, which uses different key spellings ("msgId",
     * "type").
     */
    private void GotoNewBill(int msgId, int k_ID, int sourceId, String sourceID) {
        Log.i("MyWorkActivity", "GotoNewBill-MsgID = " + msgId);

        Intent intent = new Intent();
        intent.putExtra("MsgID", msgId);
        intent.putExtra("KID", sourceId);
        intent.putExtra("SourceID", sourceID);
        intent.putExtra("Type", 1);
        intent.putExtra("IsCommunicate", IsCommunicate);
        intent.putExtra("ReadOnly", ReadOnly);
        intent.putExtra("content", content);
        intent.putExtra("undeal_isQD", IsQD);


        switch (k_ID) {
            case 2270785://调休申请
                intent.setClass(cxt, NewTiaoxiuActivity.class);
                break;
            case 2271944:// 遗留工程
                Log.i("MyWorkActivity", "LegacyProject");
                intent.setClass(cxt, LegacyProjectActivity.class);
                break;
            case 2270077:// 考勤
                intent.setClass(cxt, CheckWorkActivity.class);

                break;
            case 2270783://加班申请单
                intent.setClass(cxt, OvertimeApplyActivity.class);

                break;
            case 2271138:// 出差申请
                intent.setClass(cxt, NewTravelApplyActivity.class);

                break;
            case 2274370: //添加工作计划
                intent.setClass(cxt, AddPlanCompletionActivity.class);
                break;
            case 2271156:
                intent.setClass(cxt, NewAffixActivity.class);

                break;
            case 2270395:// 设备
                intent.setClass(cxt, DeviceActivity.class);
                break;
            case 2270950:// 工作日志
                intent.setClass(cxt, WorkLogActivity.class);
                break;
            case 2270392:// 设备维修
                intent.setClass(cxt, DeviceMaintainActivity.class);
                break;
            case 510:// 投诉
                intent.setClass(cxt, ComplainActivity.class);
                break;
            case 2272484://调班单
                intent.setClass(cxt, NewTiaoBanActivity.class);
                break;
            // Dispatch items also get IfDownload 1 and the suspended, acceptance and contact flags
            // captured at tap time.
            case 506://派工
                intent.putExtra("IfDownload", 1);
                intent.putExtra("Suspended", suspended);
                intent.putExtra("YanShou", yanShou);
                intent.putExtra("CanAlterContact", CanAlterContact);
                intent.setClass(cxt, DispatchInfoActivity.class);
                break;
            case 2271904://文件传阅
                intent.setClass(cxt, FileTransActivity.class);
                break;
            case 2272284://证照借阅
                intent.setClass(cxt, LicenseBorrowActivity.class);
                break;
            case 2272285://证照归还
                intent.setClass(cxt, LicenseReturnActivity.class);
                break;
            case 875:
                intent.setClass(cxt, BookBorrowActivity.class);
                break;
            case 849://车辆申请
                intent.setClass(cxt, VehicleRequestActivity.class);
                break;
            case 2274862://挂牌提醒
                intent.setClass(cxt, PostRemindActivity.class);
                break;
            case 874://会议室申请
                intent.setClass(cxt, MeetingRoomActivity.class);
                break;
            case 2270362:
                intent.setClass(cxt, BusinessManageActivity.class);
                break;
            case 2273125://装修巡检
                intent.setClass(cxt, DecorateInspectActivity.class);
                break;
            case 648://物料单
                intent.setClass(cxt, NewMaterialBillActivity.class);
                break;
            case 2273018:
                intent.setClass(cxt, UndertakeCheckActivity.class);
                break;
            case 2271976:
                intent.setClass(cxt, CheckExamineActivity.class);
                break;
            case 2272249:
                intent.setClass(cxt, SendJournalActivity.class);
                break;
            // Unlisted ids return here, so the startActivityForResult below never runs twice.
            default:
                gotoDefaultBill(msgId, k_ID, sourceId, sourceID);
                return;
        }
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Opens the generic flow screen; entityId carries k_ID and KID carries the numeric source id
     * from extendData, while SourceID is the item's own string.
     */
    private void gotoDefaultBill(int msgId, int k_ID, int sourceId, String sourceID) {
        Intent intent = new Intent(cxt, FlowInfoActivity.class);
        intent.putExtra("msgId", msgId);
        intent.putExtra("entityId", k_ID);
        intent.putExtra("KID", sourceId);
        intent.putExtra("SourceID", sourceID);
        intent.putExtra("type", 1);
        intent.putExtra("IsCommunicate", IsCommunicate);
        intent.putExtra("ReadOnly", ReadOnly);
        intent.putExtra("flag", UNDEAL_FLAG);
        Log.i("MyWorkActivity", "msgID = " + msgId);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Disables taps and posts message 3; the handler starts the request only when no refresh is
     * already running.
     */
    public void refresh() {
        System.out.println("0@@@@@@@@@@@@@@@@@@@@@@");
        isFirstLoading = true;
        listview.setEnabled(false);
        handler.sendEmptyMessage(3);
    }

    // 逐条提交批量选中的单据，全部处理完后刷新列表
    private void submit() {
        // Each item starts with no chosen users and no approval return value.
        mUserList = "";
        htReturn = "";
        // Takes whichever key the HashMap yields first, so items are not necessarily processed in
        // list order.
        Iterator<Integer> iterator = batchs.keySet().iterator();
        if (iterator.hasNext()) {
            position = iterator.next();
            Undeal entity = batchs.get(position);
            undeal = entity;
            msgID = entity.getMsgID();
            Log.i("MyWorkActivity", "submit-msgID = " + msgID);
            String extendData = entity.getExtendData();
            // entityId comes from the first field of extendData; an empty value leaves the
            // previous item's entityId in place.
            if (!TextUtils.isEmpty(extendData)) {
                String[] split = extendData.split(",");
                entityId = Integer.parseInt(split[0]);
                Log.i("MyWorkActivity", "entityId = " + entityId);
            }
            //提交前是否需要先选人
            WorkFlowBeforeSelectedUser();
        } else {
            // The map is empty, so the batch is over: batch mode ends, listeners are told with
            // "submit_completed", the list is cleared and reloaded, and either a success alert or
            // a dialog naming every failed bill appears. For example if A succeeds and B fails,
            // the dialog reads "单据:" + B's name and value + "," + "提交失败".
            isBatch = false;
            sendBroadcast(new Intent("submit_completed"));
            adapter.clearDataSet();
            adapter.setIsBatch(isBatch);
            GolabEntityList.clear();
            refresh();
            if (TextUtils.isEmpty(failedBillNo)) {
                alert("处理成功");
            } else {
                showfaildialog("单据:" + failedBillNo + "提交失败");
            }
            failedBillNo = "";
        }
    }

    /**
     * Shows a non-cancelable dialog with one confirm button; the text scrolls when long and the
     * width is 300dp converted to pixels. Any exception is swallowed.
     */
    private void showfaildialog(String msg) {
        try {
            final Dialog dialog = new Dialog(cxt, R.style.transparentFrameWindowStyle);
            View view = LayoutInflater.from(cxt).inflate(R.layout.one_button_dialog, null);

            TextView tv_content = (TextView) view.findViewById(R.id.tv__content);
            tv_content.setText(msg);
            tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());

            Button btn_ensure = (Button) view.findViewById(R.id.bt_ensure);

            int screenWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, cxt.getResources()
                    .getDisplayMetrics());

            dialog.show();
            dialog.addContentView(view, new LinearLayout.LayoutParams(screenWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            btn_ensure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Asks the server whether users must be picked before approving the current item. A JSON reply
     * with IsSelected true posts message 7 carrying UserList and request code 3; false posts
     * message 8 to approve directly; a null or empty reply, bad JSON, or a task failure posts
     * message 9.
     */
    private void WorkFlowBeforeSelectedUser() {
        Log.i("MyWorkActivity", "online+" + "WorkFlowBeforeSelectedUser");
        loading(cxt, "正在处理...");
        WorkFlowSelectedUserAsync flowAsync = new WorkFlowSelectedUserAsync(cxt, msgID, entityId);
        flowAsync.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object arg1) {
                if (arg1 != null) {
                    String result = arg1.toString();
                    Log.i("MyWorkActivity", result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            boolean isSelected = obj.getBoolean("IsSelected");
                            if (isSelected) { //是 提交前需要先选人
                                Log.i("MyWorkActivity", "online+" + "isSelected");
                                Message msg = handler.obtainMessage();
                                msg.what = 7;
                                msg.arg1 = 3;
                                msg.obj = obj.getString("UserList");
                                handler.sendMessage(msg);
                            } else { //否 直接提交审批
                                Log.i("MyWorkActivity", "online+" + "!isSelected");
                                handler.sendEmptyMessage(8);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(9); //用于记录处理失败的billNo
                        }
                    } else {
                        handler.sendEmptyMessage(9); //用于记录处理失败的billNo
                    }

                } else {
                    handler.sendEmptyMessage(9); //用于记录处理失败的billNo
                }
            }
        });

        flowAsync.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object arg1) {
                handler.sendEmptyMessage(9); //用于记录处理失败的billNo
            }

        });
        flowAsync.execute();
    }

    /**
     * Approves the current message with the chosen users and the given operation type; a
     * successful reply goes to IsAfterSelectedUser. A failure posts message 9 only when it carries
     * a value, otherwise nothing is posted.
     */
    private void Approval(int opType) {
        createUndertakeCheckListXml();
        AsyhncApprove approve = new AsyhncApprove(cxt, msgID, "", "", mUserList, 3, opType);
        Log.i("MyWorkActivity", "Approval-msgID = " + msgID);
        approve.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object arg1) {
                //判断后续是否还需要选人
                Log.i("MyWorkActivity", "提交成功,是否需要后选人");
                IsAfterSelectedUser(arg1.toString());
            }
        });
        approve.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object arg1) {
                //不用传递具体的错误
                if (arg1 != null)
                    handler.sendEmptyMessage(9); //用于记录处理失败的billNo
            }

        });
        approve.execute(true);
    }

    /**
     * Parses the approval reply: "id" (a numeric string) becomes mBillID and "Return" becomes
     * htReturn. For example {"IsSelected":false,"id":"7","Return":"r"} sets mBillID 7 and posts
     * message 10; IsSelected true fetches the post-submit user list; a null reply or JSON error
     * posts message 9.
     */
    private void IsAfterSelectedUser(Object obj) {
        if (obj == null) {
            handler.sendEmptyMessage(9); //用于记录处理失败的billNo
            return;
        }
        try {
            JSONObject object = new JSONObject(obj.toString());
            boolean isSelected = object.getBoolean("IsSelected");
            mBillID = Integer.parseInt(object.getString("id"));
            htReturn = object.getString("Return");//用于审批后选人提交标记
            if (isSelected) {//需要后选人
                AfterSelectedUser();
            } else {//不需要后选人

                Log.i("MyWorkActivity", "处理成功,不需后选人");
                handler.sendEmptyMessage(10);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(9); //用于记录处理失败的billNo
        }
    }

    private void AfterSelectedUser() {
        getSelectedUserList();
        Log.i("MyWorkActivity", "需要后选人");
    }

    /**
     * Fetches candidate users for the post-submit step using htReturn; semicolons become commas
     * and message 11 is posted even when the list is null or empty, while a task failure posts
     * message 9.
     */
    private void getSelectedUserList() {

        Log.i("MyWorkActivity", "getSelectedUserList()");
        GetWorkFlowAfterSelectedUserListAsync selectedUserListAsync = new GetWorkFlowAfterSelectedUserListAsync(cxt, htReturn);
        selectedUserListAsync.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object arg1) {
                String userList = "";
                if (arg1 != null) {
                    String userlist = arg1.toString();
                    userList = userlist.replace(';', ',');
                }
                Message msg = handler.obtainMessage();
                msg.what = 11;
                msg.obj = userList;
                handler.sendMessage(msg);
            }


        });
        selectedUserListAsync.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object arg1) {
                handler.sendEmptyMessage(9); //用于记录处理失败的billNo
            }

        });
        selectedUserListAsync.execute();
    }

    /**
     * Sends the users chosen after submit for the given bill; success with an empty mUserList
     * still counts as a failed item (message 9), otherwise message 10.
     */
    private void dealSelectedUser(int BillID) {
        WorkFlowAfterSelectedUserAsync afterSelectedUserAsync = new WorkFlowAfterSelectedUserAsync(cxt, msgID, entityId, BillID, mUserList, htReturn);
        afterSelectedUserAsync.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object arg1) {
                if (TextUtils.isEmpty(mUserList)) {

                    handler.sendEmptyMessage(9); //用于记录处理失败的billNo
                } else {

                    handler.sendEmptyMessage(10);
                }
            }

        });
        afterSelectedUserAsync.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object arg1) {
                handler.sendEmptyMessage(9); //用于记录处理失败的billNo
            }

        });
        afterSelectedUserAsync.execute();
    }

    /**
     * Returns a fixed XML document with a declaration and an empty BillInfos root.
     */
    public static String createUndertakeCheckListXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version='1.0' encoding='utf-8'?>");
        sb.append("<BillInfos>");
        sb.append("</BillInfos>");
        return sb.toString();
    }

    /**
     * Fetches the unread totals, parses them with XmlHelper, then stores the total as badgerCount,
     * clears haveNewUndeal, applies the total to the launcher icon and records the sync time. A
     * parse error leaves everything unchanged; a task failure shows its message as a toast.
     */
    private void setBadgerCount() {
        GetNotiCountAsync countAsync = new GetNotiCountAsync(cxt);
        countAsync.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object arg1) {
                if (arg1 != null) {
                    NotiCount notiCount = null;
                    try {
                        notiCount = XmlHelper.deNotiCountSerialize(arg1.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (notiCount != null) {
                        int totalCount = notiCount.getTotalCount();
                        sp.edit().putInt("badgerCount", totalCount).commit();
                        sp.edit().putBoolean("haveNewUndeal", false).commit();
                        Log.d("badgerCount", "角标数量 = " + totalCount);
                        ShortcutBadger.applyCount(cxt, totalCount);
                        long updateTime = System.currentTimeMillis();
                        sp.edit().putLong("badgeUpdateTime", updateTime).commit();
                    }
                }
            }
        });
        countAsync.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object arg1) {
                if (arg1 != null) {
                    Toast.makeText(cxt, arg1.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        countAsync.execute();
    }

    /**
     * Three result paths: a detail screen closed with result 1 or 2 outside batch mode, the
     * pre-approval user picker, and the post-approval user picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other result codes for detail screens are ignored, and in batch mode so are these.
        if (requestCode == REQUEST_CODE && (resultCode == 2 || resultCode == 1)) {
            if (!isBatch) {
                selectTop = true;
                refresh();

                // Lowers the stored badge by one, never below zero, e.g. 5 becomes 4 and 0 stays
                // 0, without waiting for the server.
                int badgerCount = sp.getInt("badgerCount", 0);
                if (badgerCount > 0) {
                    badgerCount--;
                }
                sp.edit().putInt("badgerCount", badgerCount).commit();
                Log.d("badgerCount", "角标数量 = " + badgerCount);
                ShortcutBadger.applyCount(cxt, badgerCount);

                long lastUpdate = sp.getLong("badgeUpdateTime", 0);
                long currentTime = System.currentTimeMillis();
                // Resyncs the badge from the server when the last sync is more than 3,600,000 ms
                // (one hour) old.
                if (currentTime - lastUpdate > 1000 * 60 * 60) {
                    setBadgerCount();
                }
            }
        } else if (requestCode == SELECTEMPLOYEE) {
            mUserList = "";
            // Leaving the picker without data counts the current item as failed and moves the
            // batch on.
            if (data == null) {
                handler.sendEmptyMessage(9); //用于记录处理失败的billNo
                return;
            }
            String id = data.getStringExtra("id");
            if (!TextUtils.isEmpty(id)) {
                mUserList = id.replace(';', ',');
            }
            Log.i("MyWorkActivity", "mUserList = " + mUserList);
            loading(cxt, "正在处理...");
            // Approves with operation type 3 using the users just chosen.
            Approval(3);

        } else if (requestCode == AFTERSELECTEMPLOYEE) {
            mUserList = "";
            // Without data mUserList stays empty, so dealSelectedUser reports the item as failed.
            if (data != null) {
                String ids = data.getStringExtra("id");
                if (!TextUtils.isEmpty(ids)) {
                    mUserList = ids.replace(';', ',');
                }
            }
            loading(cxt, "正在处理...");

            dealSelectedUser(mBillID);
        }
    }

    /**
     * Receives a page of items: a refresh clears the list and zeroes mStartIndex first, then the
     * page is appended and message 0 is posted with the page size in arg1. For an empty page
     * message 0 is still posted, then list.get(-1) throws; the catch swallows it and mLastID keeps
     * its old value.
     */
    private MyEventListener OkListenerSource = new MyEventListener() {

        @Override
        public void doEvent(Object sender, Object arg1) {
            Message msg = handler.obtainMessage();
            if (arg1 != null) {
                try {
                    if (isRefresh) {
                        GolabEntityList.clear();
                        mStartIndex = 0;
                    }
                    @SuppressWarnings("unchecked")
                    List<WorkItemInfo> list = (List<WorkItemInfo>) arg1;

                    GolabEntityList.addAll(list);
                    msg.what = 0;
                    msg.arg1 = list.size();
                    handler.sendMessage(msg);

                    mLastID = list.get(list.size() - 1).getLastID();
                } catch (Exception e) {

                }
            }
        }

    };

    /**
     * Disables taps until the handler finishes, then posts message 3, which is ignored while a
     * refresh is running.
     */
    @Override
    public void onRefresh() {
        listview.setEnabled(false);
        handler.sendEmptyMessage(3);
    }

    /**
     * Disables taps and posts message 4, which is ignored while a load-more is running.
     */
    @Override
    public void onLoadMore() {
        listview.setEnabled(false);
        handler.sendEmptyMessage(4);
    }

    /**
     * On a background thread reads the ClientID from the local database, closes it, and reports
     * the client as not logged in through the UpdateLoginActiveState service; any exception is
     * swallowed.
     */
    private void updateloginactivestate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SelfInfoDb selfInfoDb = new SelfInfoDb();
                    String clientID = selfInfoDb.getClientID();
                    DatabaseManager.getInstance().closeDatabase();
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("ClientID", clientID);
                    map.put("isLogin", false);
                    ServiceHelper.Invoke("UpdateLoginActiveState", map, cxt);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Runs every UI step on the main thread, keyed by message code: 3 refresh, 4 load more, 6 load
     * failure, 7 and 11 open the user picker, 8 approve, 9 and 10 finish one batch item; 0, 1 and
     * any other code stop the loading indicators.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                // Resets the cursor so the request starts from the first page.
                if (!isRefresh) {
                    mLastID = 0;
                    isRefresh = true;
                    getServerData();
                }
            } else if (msg.what == 4) {
                if (!isUp) {
                    mStartIndex++;
                    isUp = true;
                    getServerData();
                }
            } else if (msg.what == 6) {
                if (msg.obj != null) {
                    Toast.makeText(cxt, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
                hideLoadingText();

                if (isUp) {
                    listview.stopLoadMore();
                    isUp = false;
                }
                if (isRefresh) {
                    listview.stopRefresh();
                    isRefresh = false;
                }
                listview.setEnabled(true);
            } else if (msg.what == 7) {//选人
                hideLoadingBar();
                String handlerClick = msg.obj == null ? "" : msg.obj.toString();
                Intent intent = new Intent(cxt, WorkerSelectActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isBatch", true);
                bundle.putString("param", "more");
                bundle.putString("title", "选择用户");
                bundle.putString("undeal_type", types.get(position));
                if (!TextUtils.isEmpty(handlerClick)) {
                    bundle.putString("key", handlerClick);
                }
                bundle.putSerializable("WorkItemInfo", workItemInfos.get(position));
                intent.putExtras(bundle);
                startActivityForResult(intent, msg.arg1);
            } else if (msg.what == 8) {
                Approval(3);
            } else if (msg.what == 9) {
                WorkItemInfo workItemInfo = workItemInfos.get(position);
                List<ContentItem> items = workItemInfo.getItems();
                ContentItem item = items.get(0);
                String value = item.getValue();
                String name = item.getName();
                failedBillNo = failedBillNo + name + value + ",";
                batchs.remove(position);
                types.remove(position);
                workItemInfos.remove(position);
                submit();
            } else if (msg.what == 10) {
                batchs.remove(position);
                types.remove(position);
                workItemInfos.remove(position);
                submit();
            } else if (msg.what == 11) {
                String id = msg.obj == null ? "" : msg.obj.toString();
                Intent intent = new Intent(cxt, WorkerSelectActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isBatch", true);
                bundle.putString("param", "more");
                bundle.putString("title", "选择用户");
                bundle.putString("undeal_type", types.get(position));
                if (!TextUtils.isEmpty(id)) {
                    bundle.putString("key", id);
                    bundle.putBoolean("aftersubmit", true);
                }
                bundle.putSerializable("WorkItemInfo", workItemInfos.get(position));
                intent.putExtras(bundle);
                startActivityForResult(intent, AFTERSELECTEMPLOYEE);
            } else {
                hideLoadingText();
                hideLoadingBar();
                if (isUp) {
                    listview.stopLoadMore();
                    isUp = false;
                }
                if (isRefresh) {
                    listview.stopRefresh();
                    isRefresh = false;
                }
                if (msg.what == 0) {

                    try {
                        // The inspection tip is shown only while the stored scan bill has a count
                        // above zero.
                        if (newScanBill != null && newScanBill.getCount() > 0) {
                            rl_scan_tip.setVisibility(View.VISIBLE);
                            tv_scan_tip.setText("您有" + newScanBill.getCount() + "条巡检任务，点击去巡检");
                        } else {
                            rl_scan_tip.setVisibility(View.GONE);
                        }
                        int count = (GolabEntityList == null || GolabEntityList.size() <= 0) ? 0 : GolabEntityList
                                .size();
                        if (GolabEntityList != null && count > 0) {
                            // The adapter is created once on the first non-empty list; later pages
                            // only notify it.
                            if (adapter == null) {
                                adapter = new MyWorkAdapter(cxt, 0, GolabEntityList);
                                listview.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }

                        // An empty list shows the no-data text in place of items.
                        if (count == 0) {
                            loadingText(cxt, "没有找到数据！");
                        }
                        if (adapter != null) adapter.notifyDataSetChanged();

                        // Scrolls to the first row once after a refresh that asked for it, then
                        // clears the request.
                        if (selectTop) {
                            listview.setSelection(0);
                        }
                        selectTop = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 1) {
                    adapter = new MyWorkAdapter(cxt, 0, GolabEntityList);
                    listview.setAdapter(adapter);
                }

                // Taps are allowed again after every load result.
                listview.setEnabled(true);
            }
        }
    };

    /**
     * Receives the list task's non-list results: a NewScanBill is stored and nothing is posted, so
     * its tip appears with the next message 0; any other non-null value fails the cast and is
     * shown through message 6.
     */
    private MyEventListener failListenerSource = new MyEventListener() {

        @Override
        public void doEvent(Object sender, Object arg1) {
            if (arg1 != null) {
                try {
                    newScanBill = (NewScanBill) arg1;
                } catch (Exception e) {
                    Message msg = handler.obtainMessage();
                    msg.obj = arg1;
                    msg.what = 6;
                    handler.sendMessage(msg);
                }
            }
        }

    };

    /**
     * Clears the first flag when the timer fires.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            first = false;
        }
    }

    /**
     * Handles the five actions registered in onCreate.
     */
    private class MyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reloads only outside batch mode, because the selection maps are keyed by list
            // position.
            if ("mywork".equals(action)) {
                if (!isBatch) {
                    selectTop = true;
                    refresh();
                }
            } else if ("change_head_complete".equals(action)) {
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("isBatch".equals(action)) {
                isBatch = true;
                if (adapter != null) {
                    adapter.setIsBatch(isBatch);
                    adapter.notifyDataSetChanged();
                }
                if (GolabEntityList == null || GolabEntityList.size() == 0) {
                    alert("没有可以审批的单据");
                    sendBroadcast(new Intent("submit_completed"));
                }
            } else if ("batch_cancel".equals(action)) {
                isBatch = false;
                batchs.clear();
                types.clear();
                workItemInfos.clear();
                if (adapter != null) {
                    adapter.clearDataSet();
                    adapter.setIsBatch(isBatch);
                    adapter.notifyDataSetChanged();
                }
            } else if ("batch_submit".equals(action)) {
                if (batchs.size() == 0) {
                    alert("请选择需要审批的单据");
                    sendBroadcast(new Intent("not_select_bill"));
                } else {
                    loading(cxt, "正在处理...");
                    submit();
                }
            }
        }
    }
}

/*
 * Shows the current user's locally stored inspection records and uploads them to the server one
 * record at a time. On create it reads every stored record for the saved UserID into list and
 * binds the adapter. It also registers a connectivity receiver that retries login when the user
 * logged in without a network. Submit starts a chain: startUpload handles the record at index num,
 * either skipping it when a location is required but missing or starting an InspectionAsync. That
 * task's success or failure listener posts a message to handler, which advances num and calls
 * startUpload again. The counter num, the unLocation name list and the disabled list and submit
 * button hold the state of one run until it finishes or fails.
 */
package jeez.pms.mobilesys.inspection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.adapter.InspectionListAdapter;
import jeez.pms.asynctask.InspectionAsync;
import jeez.pms.bean.EquipmentBill;
import jeez.pms.bean.InspectionContentModel;
import jeez.pms.bean.InspectionListItemViewHodler;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.InspectionDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;
import jeez.pms.view.CommonDialog;

/**
 *
 *巡检任务列表界面
 * */

public class InspectionListActivity extends BaseActivity {

    private ImageButton bt_back;
    private Button sumit;
    private Context mContext;
    /**
     * Passed as the page size to getInspectionContent, so one query returns every stored record
     * for the user instead of a single page.
     */
    private static final int PAGESIZE = Integer.MAX_VALUE;
    /**
     * Backing data for the adapter; bindListView and delete clear and refill it in place, and the
     * upload chain indexes it by num, so its size is the N shown in "(n/N)".
     */
    private List<InspectionContentModel> list;
    private ListView mListView;
    private InspectionListAdapter mInspectionListAdapter;
    private SharedPreferences sp;
    private static final String TAG = "InspectionListActivity";
    private int UserID;
    /**
     * Row last long-pressed, set in createMenuListener and read by delete; if the pressed row has
     * no tag, the holder from an earlier press stays.
     */
    private InspectionListItemViewHodler mInspectionListItemViewHodler;
    private Button bt_tlist;
    /**
     * Records sent in the current InspectionAsync call; it holds one record, and handler case 0
     * reads its IDs to delete them locally after success.
     */
    private ArrayList<InspectionContentModel> submitList;
    /**
     * Comma-separated goal names skipped during a run for lacking coordinates; emptied when the
     * dialog is dismissed or when a run fails.
     */
    private String unLocation="";
    private TextView tv_progress_tip;
    private ProgressBar pb_inspection;
    private RelativeLayout rl_progress_bar;

    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Only sessions started without a network (Config flag IsNonetLogin) retry login,
                // and only once an active network exists.
                boolean isNoNetLogin = mContext.getSharedPreferences("Config", Context.MODE_PRIVATE).getBoolean("IsNonetLogin", false);
                if (isNoNetLogin) {
                    if ( CommonHelper.getActiveNetwork(context) != null) {
                        CommonHelper.AutoLogin(context, 0, false);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_inspection_list);
        CommonHelper.initSystemBar(this);
        mContext = this;
        // Config preferences; startUpload reads NeedScanTaskLocation from them.
        sp = getSharedPreferences("Config", Context.MODE_PRIVATE);
        AppManager.getAppManager().addActivity(this);
        CrashHandler.getInstance().init(this);
        UserID = CommonHelper.getConfigSingleIntKey(mContext, "UserID");
        list = new ArrayList<InspectionContentModel>();
        initView();
        // Must follow initView, because bindListView sets the adapter on mListView.
        bindListView();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroy; Android throws IllegalArgumentException
        // when unregistering a receiver that was never registered.
        registerReceiver(myReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    /**
     *
     * 为界面加载数据
     *
     */
    private void bindListView() {
        InspectionDb db = new InspectionDb();
        List<InspectionContentModel> content = db.getInspectionContent(PAGESIZE, String.valueOf(UserID));
        // The database is closed right after the read.
        DatabaseManager.getInstance().closeDatabase();
        // A non-null result replaces the contents of list and a new adapter is attached; a null
        // result only empties the existing adapter, if there is one.
        if (content != null) {
            Log.i(TAG, list.size() + "");
            list.clear();
            list.addAll(content);
            mInspectionListAdapter = new InspectionListAdapter(mContext, list);
            mListView.setAdapter(mInspectionListAdapter);
        } else {
            if (mInspectionListAdapter != null) {
                mInspectionListAdapter.mSource.clear();
                mInspectionListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     *
     * 初始化視圖
     *
     */
    private void initView() {
        rl_progress_bar = $(RelativeLayout.class, R.id.Rl_ins_list_progress_bar);
        // The progress panel stays hidden until a submission starts.
        rl_progress_bar.setVisibility(View.GONE);
        tv_progress_tip = $(TextView.class, R.id.tv_progress_tip);
        pb_inspection = $(ProgressBar.class, R.id.pb_inspection_list);
        sumit=(Button) findViewById(R.id.submit);
        sumit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveToServer();
            }
        });
        mListView=$(ListView.class, R.id.lv_inspection_list);
        mListView.setOnCreateContextMenuListener(createMenuListener);
        TextView titlestring = $(TextView.class, R.id.titlestring);
        titlestring.setText("巡检任务列表");
        bt_back = (ImageButton) findViewById(R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        bt_tlist = (Button) findViewById(R.id.bt_tlist);
        bt_tlist.setVisibility(View.GONE);

        bt_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 利用contextMenu做出长按效果，选择删除或取消
     */
    private View.OnCreateContextMenuListener createMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            Object object = info.targetView.getTag();
            if (object != null) {
                mInspectionListItemViewHodler = (InspectionListItemViewHodler) object;
            }
            // Both items share id 0, so onMenuItemSelected tells them apart by order: 1 deletes, 2
            // cancels.
            menu.add(0, 0, 1, "删除");
            menu.add(0, 0, 2, "取消");
        }
    };

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        // Order 2 (cancel) falls to default and only closes the menu.
        switch (item.getOrder()) {
            case 1: { //删除巡检任务
                delete();
                break;
            }
            default:
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     *
     * 删除ID对应的数据;刷新UI
     *
     */
    private void delete() {
        // No row has been long-pressed yet, so there is nothing to delete.
        if (mInspectionListItemViewHodler == null) {
            return;
        }
        int ID=mInspectionListItemViewHodler.getID();
        InspectionDb db = new InspectionDb();
        boolean isSuc = db.deleteInspectionContent(ID);
        DatabaseManager.getInstance().closeDatabase();
        // After a successful delete the records are read again and list is refilled in place, so
        // the existing adapter is only notified, not rebuilt; an empty or null result leaves list
        // empty.
        if (isSuc) {
            alert("删除成功");
            List<InspectionContentModel> content = db.getInspectionContent(PAGESIZE, String.valueOf(UserID));
            if (content != null && content.size() > 0) {
                list.clear();
                list.addAll(content);
                mInspectionListAdapter.notifyDataSetChanged();
            } else {
                list.clear();
                mInspectionListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     *
     * 开始提交巡检内容
     *
     */
    private void saveToServer() {
        // Stops before num is used as an index into an empty list.
        if (list.size() == 0) {
            alert("没有任何数据");
            return;
        }
        rl_progress_bar.setVisibility(View.VISIBLE);
        pb_inspection.setProgress(0);
        tv_progress_tip.setText("("+0+"/"+list.size()+")");
        // List and submit stay disabled for the run and are enabled again when it ends or fails.
        mListView.setEnabled(false);
        sumit.setEnabled(false);
        Log.i("jdoe", "list.size = " +list.size());
        Log.i("jdoe", "num = " +num);
       // num is reset to 0 at the end of every run and on failure, so each run starts from the
       // first record.
       startUpload(num);

    }

    /**
     * Called only with num as index; it either skips the record and recurses, or starts one upload
     * whose result comes back through handler.
     */
    private void startUpload(int index){

            // When Config NeedScanTaskLocation is 1 and both coordinates are 0, the record is not
            // sent. Example with 3 records where the second has no location: record 0 uploads,
            // handler sets num=1, startUpload(1) skips it and sets num=2, record 2 uploads,
            // handler sets num=3, which equals the size and ends the run.
            if(  sp.getInt("NeedScanTaskLocation", 0)==1
                    && (list.get(index).getLongitude()==0)
                    && (list.get(index).getLatitude()==0)){//再次检查提交的巡检定位信息
                unLocation += list.get(index).getGoalName() + ",";
                num++;
                if(num<list.size()){
                    startUpload(num);
                }else{
                    // End-of-run block, identical to the one in handler case 0: reset num, report,
                    // prune bills, broadcast, restore the UI and reload.
                    if(num==list.size()){
                        num=0;
                        if (TextUtils.isEmpty(unLocation)) {
                            alert("提交完成");
                        } else {
                            // Drops the trailing comma before adding the message, so "A,B,"
                            // becomes "A,B" followed by the text.
                            unLocation = unLocation.substring(0,unLocation.length()-1) + " 没有定位,请在线路列表定位后再提交";
                            CommonDialog commonDialog = new CommonDialog(mContext,
                                    unLocation, "", "确定") {

                                @Override
                                public void onBtnRightClick() {
                                    unLocation = "";
                                    dismiss();
                                }

                                @Override
                                public void onBtnLeftClick() {
                                    unLocation = "";
                                    dismiss();
                                }
                            };
                            commonDialog.show();
                        }


                        // Skipped records are not deleted here, so they appear again after
                        // bindListView reloads.
                        deleteAllCheckedLine();
                        // Announces with action finish_upload_offLineData that the upload run has
                        // ended.
                        sendBroadcast(new Intent("finish_upload_offLineData"));
                        rl_progress_bar.setVisibility(View.GONE);
                        mListView.setEnabled(true);
                        sumit.setEnabled(true);
                        bindListView(); // 刷新界面
                    }
                }
            }else{
                // One record per InspectionAsync; the next starts only after handler gets this
                // result, so uploads run one after another even on the thread pool.
                submitList = new ArrayList<InspectionContentModel>();
                submitList.clear();
                submitList.add(list.get(index));
                InspectionAsync inspectionAsync=new InspectionAsync(mContext);
                inspectionAsync.oklistenerSource.addListener(okListener);
                inspectionAsync.failedListenerSource.addListener(failedListener);
                inspectionAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, submitList );
            }


    }


    /* InspectionAsync 上传成功后监听器 */
    private MyEventListener okListener =new MyEventListener() {
        @Override
        public void doEvent(Object oSource, Object oResult) {
            // Posts to handler so progress, database and view updates run in handleMessage on the
            // handler's thread.
            Message msg = handler.obtainMessage();
            msg.what =0;
            handler.sendMessage(msg);

        }
    };

    /* InspectionAsync 上传失败后监听器 */
    private MyEventListener failedListener =new MyEventListener() {
        @Override
        public void doEvent(Object oSource, Object oResult) {
            Message msg = handler.obtainMessage();
            // oResult carries the failure reason, which handler shows with toString.
            msg.obj = oResult;
            msg.what =1;
            handler.sendMessage(msg);

        }
    };


    /**
     * Index of the next record and also the count of records processed in the current run; shared
     * by startUpload and handler.
     */
    private int num=0;

    /**
     * 处理巡检内容上传结果
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int sendResult = msg.what;
            switch (sendResult) {
                case 0:
                    num++;
                    // Integer percentage, e.g. 2 of 3 records gives 2*100/3 = 66.
                    pb_inspection.setProgress(num * 100 / list.size());
                    tv_progress_tip.setText("(" + num + "/" + list.size() + ")");
                    //删除已提交的巡检对象
                    InspectionDb db = new InspectionDb();
                    int[] IDs = new int[submitList.size()];
                    for(int i =0;i<submitList.size();i++){
                        IDs[i] = submitList.get(i).getID();
                    }
                    db.deleteInspectionContent(IDs);
                    DatabaseManager.getInstance().closeDatabase();

                    if(num<list.size()){
                        startUpload(num);
                    }else{
                        if(num==list.size()){
                            Log.i("jdoe", "list.size1 = " +list.size());
                            Log.i("jdoe", "num1 = " +num);
                            num=0;
                            if (TextUtils.isEmpty(unLocation)) {
                                alert("提交完成");
                            } else {
                                unLocation = unLocation.substring(0,unLocation.length()-1) + " 没有定位,请在线路列表定位后再提交";
                                CommonDialog commonDialog = new CommonDialog(mContext,
                                        unLocation, "", "确定") {

                                    @Override
                                    public void onBtnRightClick() {
                                        unLocation = "";
                                        dismiss();
                                    }

                                    @Override
                                    public void onBtnLeftClick() {
                                        unLocation = "";
                                        dismiss();
                                    }
                                };
                                commonDialog.show();
                            }

                            deleteAllCheckedLine();
                            sendBroadcast(new Intent("finish_upload_offLineData"));
                            rl_progress_bar.setVisibility(View.GONE);
                            mListView.setEnabled(true);
                            sumit.setEnabled(true);
                            bindListView(); // 刷新界面
                        }
                    }
                    break;
                case 1:
                default:
                    // Any failure ends the whole run; records uploaded earlier in it are already
                    // deleted, the rest stay, and num and unLocation are reset for the next run.
                    alert(msg.obj.toString());
                    num=0;
                    unLocation = "";
                    rl_progress_bar.setVisibility(View.GONE);
                    mListView.setEnabled(true);
                    sumit.setEnabled(true);
                    bindListView(); // 刷新界面
                    break;
            }
        }
    };

    /**
     * For each bill from getInspectionBillsList, deletes its info only when it has no unchecked
     * items and no unsubmitted content; the database is closed once after the loop.
     */
    private void deleteAllCheckedLine() {
        InspectionDb db=new InspectionDb();
        List<EquipmentBill> bills = db.getInspectionBillsList();
        if(bills!=null&&bills.size()>0){
            for(EquipmentBill bill:bills){
                int BillID = bill.getBillID();
                boolean isHasUnchecked= db.isHasUnchecked(BillID);
                boolean isHasUnsubmited = db.hasUnsubmitInspectionContent(BillID);
                if(!isHasUnchecked&&!isHasUnsubmited){
                    db.deleteInspectionBillInfo(String.valueOf(BillID));
                }

            }
        }
        DatabaseManager.getInstance().closeDatabase();


    }
}

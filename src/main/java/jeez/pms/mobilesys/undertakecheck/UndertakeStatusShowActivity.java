/*
 * Shows the check records of one bill as list sections, fetched page by page from a SOAP service.
 * onCreate reads BillID and CheckTypeID from the launching Intent and starts getServerData on a
 * single background thread. There, parseXml appends each page to checkList and requests the next
 * page while pages come back full. After the last page, the records are grouped either by building
 * or into one device section, depending on the first record's DeviceID, and the result reaches the
 * main-thread handler as message 3, which builds the adapter. A refresh broadcast, or a child
 * screen returning result code 2, restarts the chain from TemporaryID 0.
 */
package jeez.pms.mobilesys.undertakecheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jeez.pms.adapter.CheckListViewAdapter;
import jeez.pms.bean.CheckPlanBean;
import jeez.pms.bean.CheckPlanData;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.UndertakeCheckBean;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.chat.utils.ToastUtil;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DebugUtil;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;

import org.ksoap2.serialization.SoapObject;

public class UndertakeStatusShowActivity extends BaseActivity implements View.OnClickListener{
    private static final String tag = UndertakeStatusShowActivity.class.getSimpleName();

    private Context cxt;
    private ListView mListView;
    private CheckPlanData checkData;
    /**
     * BillID and CheckTypeID come from the Intent in onCreate and default to -1. TemporaryID is
     * the paging cursor: 0 for the first page, then the TemporaryID of the last record received.
     */
    private int BillID,CheckTypeID,TemporaryID = 0;
    private ImageButton bt_back;
    private TextView titlestring;
    private MyBroadcastReceiver mMyBroadCast;
    private List<CheckPlanBean> checkList = new ArrayList<>();
    private List<UndertakeCheckBean> listViewList = new ArrayList<UndertakeCheckBean>();
    /**
     * Chooses the grouping: -1 until a page with records has been parsed, 0 groups by building,
     * and above 0 gives one device section. restartFetch does not reset it.
     */
    private int firstDeviceID = -1;
    private View layTips;
    /**
     * Every fetch, including chained pages and restarts, runs in order on this one thread, so
     * pages are requested one after another.
     */
    private final ExecutorService fetchExecutor = Executors.newSingleThreadExecutor();
    /**
     * Raised by restartFetch; a queued fetch whose captured value no longer matches returns
     * without calling the service.
     */
    private int fetchGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jz_undertack_check_status_show);
        CommonHelper.initSystemBar(this);
        cxt = this;
        AppManager.getAppManager().addActivity(UndertakeStatusShowActivity.this);
        CrashHandler.getInstance().init(this);
        Intent intent = getIntent();
        BillID = intent.getIntExtra("BillID", -1);
        CheckTypeID = intent.getIntExtra("CheckTypeID", -1);
        Log.i(tag, "BillID=" + BillID + ",CheckTypeID=" + CheckTypeID);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh_data");
        mMyBroadCast = new MyBroadcastReceiver();
        // Registered here and unregistered in onDestroy; a refresh_data broadcast restarts the
        // fetch.
        registerReceiver(mMyBroadCast, intentFilter);
        initview();
        loadingText(cxt);
        getServerData();
    }

    private void getServerData() {
        // Once onDestroy has shut the executor down, nothing new is queued, so a running page
        // chain stops here.
        if (fetchExecutor.isShutdown()) return;
        final int generation = fetchGeneration;
        fetchExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Example: a chain queues its next fetch with generation 0 behind a restart task;
                // the restart raises the counter to 1, so that stale fetch skips and only the new
                // chain continues.
                if (generation != fetchGeneration) return;
                HashMap<String,Object> param = CommonUtils.getParamCommonHashMap(cxt);
                param.put("BillID", BillID);
                param.put("TemporaryID", TemporaryID);
                Log.i(tag, "TemporaryID="+TemporaryID);
                Log.i(tag,"param=" + param.toString());
                SoapObject so = null;
                try {
                    so = ServiceHelper.Invoke("GetCJCheckRecordBills", param, cxt);
                } catch (Exception e) {
                    e.printStackTrace();
                    // so stays null after a failure, so after the error message is sent the run
                    // ends at the null check below.
                    handler.sendEmptyMessage(1);
                }
                if(so == null) return;
                // The first property of the reply carries the XML text.
                String xml = so.getProperty(0).toString();
                DebugUtil.show(tag + "-so-xml", xml);

                // An empty reply shows the records from earlier pages, or reports that there is no data.
                if(TextUtils.isEmpty(xml)) {
                    // A value of -1 means no page has yielded records yet, so an empty first reply
                    // reports that there is no data.
                    if (firstDeviceID == 0)
                        reconstructHouseData();
                    else if (firstDeviceID > 0)
                        reconstructDeviceData();
                    else
                        handler.sendEmptyMessage(2);
                    return;
                }
                try {
                    ResponseResult result = XmlHelper.deResponseResultSerialize(xml);
                    if (result != null) {
                        String xmlStr = result.toString();
                        // A null result text ends paging like an empty reply, but while
                        // firstDeviceID is still -1 no message is sent.
                        if (xmlStr == null) {
                            if (firstDeviceID == 0)
                                reconstructHouseData();
                            else if (firstDeviceID > 0)
                                reconstructDeviceData();
                        } else {
                            DebugUtil.show(tag + "-xml-str", xmlStr);
                            parseXml(xmlStr);
                        }
                    } else {
                        if (firstDeviceID == 0)
                            reconstructHouseData();
                        else if (firstDeviceID > 0)
                            reconstructDeviceData();
                    }
                } catch (Exception e) {
                    // A parse failure shows the error toast; records already gathered in checkList
                    // are not shown.
                    handler.sendEmptyMessage(1);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The reset runs as a task on the fetch thread, so it waits for the request in progress and
     * clears checkList on the same thread that fills it.
     */
    private void restartFetch() {
        fetchExecutor.execute(new Runnable() {
            @Override
            public void run() {
                fetchGeneration++;
                TemporaryID = 0;
                checkList.clear();
                getServerData();
            }
        });
    }

    /**
     * Runs on the fetch thread and appends one page to checkList, then either requests the next
     * page or builds the grouped list.
     */
    private void parseXml(String xmlStr) {
        if(TextUtils.isEmpty(xmlStr)) return;
        try{
            checkData = XmlHelper.deSerializeCheckPlanData(xmlStr);
            if(checkData == null) return;
            List<CheckPlanBean> tempList = checkData.getContent().getItemList();
            // An empty page returns without posting any message.
            if(tempList == null ||tempList.size() == 0) return;
            checkList.addAll(tempList);
            // The last record's TemporaryID becomes the cursor for the next request, and the first
            // record's DeviceID picks the grouping.
            TemporaryID = tempList.get(tempList.size() -1).getTemporaryID();
            firstDeviceID = tempList.get(0).getDeviceID();
            Log.d(tag, "@@TemporaryID = " + TemporaryID);
            // A full page of 20 means more records may follow, so fetch the next page
            if(tempList.size() % 20 == 0){
                // Example: two pages of 20 records lead to a third request; if that reply is
                // empty, the 40 records are shown through the empty-reply branch of getServerData.
                // A page of 7 records ends the chain here instead.
                getServerData();
            }else{
                if(firstDeviceID == 0)
                    reconstructHouseData();
                else if(firstDeviceID > 0)
                    reconstructDeviceData();
            }
        }catch (Exception e){
            handler.sendEmptyMessage(1);
            e.printStackTrace();
        }
    }

    /**
     * Groups runs of consecutive records that share a building name into sections, in server
     * order. Example: buildings A, A, B, A give three sections, A with two records, B with one and
     * A with one, because only a change from the previous name opens a new section. The first
     * section starts empty and takes the first run.
     */
    private void reconstructHouseData() {
        if(checkList != null && checkList.size() > 0){
            String tempName = checkList.get(0).getBuildName();
            UndertakeCheckBean undertakeCheckBean = new UndertakeCheckBean();
            // A fresh list keeps a refresh from appending groups after the ones already shown.
            List<UndertakeCheckBean> listViewList = new ArrayList<UndertakeCheckBean>();
            listViewList.add(undertakeCheckBean);
            for(int i = 0;i < checkList.size(); i++){
                CheckPlanBean checkPlanBean = checkList.get(i);
                String buildName = checkPlanBean.getBuildName();
                if(buildName.equals(tempName)){
                    UndertakeCheckBean tempUC = listViewList.get(listViewList.size()-1);
                    List<CheckPlanBean> tempCheckList = tempUC.getPlanBeanList();
                    tempCheckList.add(checkPlanBean);
                    tempUC.setTitle(tempName);
                    tempUC.setPlanBeanList(tempCheckList);
                }else{
                    UndertakeCheckBean tempUC = new UndertakeCheckBean();
                    List<CheckPlanBean> tempCheckList = tempUC.getPlanBeanList();
                    tempCheckList.add(checkPlanBean);
                    tempUC.setTitle(buildName);
                    tempUC.setPlanBeanList(tempCheckList);
                    listViewList.add(tempUC);
                    tempName = buildName;
                }

            }
            // The list goes to the main thread as message 3, where it becomes the adapter's data.
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.obj = listViewList;
            handler.sendMessage(msg);
        }else{
            handler.sendEmptyMessage(2);
        }

    }

    /**
     * Puts every record into one section under a fixed title, with no grouping by building.
     */
    private void reconstructDeviceData(){
        if(checkList != null && checkList.size() > 0){
            UndertakeCheckBean undertakeCheckBean = new UndertakeCheckBean();
            List<UndertakeCheckBean> listViewList = new ArrayList<UndertakeCheckBean>();
            listViewList.add(undertakeCheckBean);
            List<CheckPlanBean> tempCheckList = undertakeCheckBean.getPlanBeanList();
            for(int i = 0;i < checkList.size(); i++){
                tempCheckList.add(checkList.get(i));
                undertakeCheckBean.setTitle("设备查验");
                undertakeCheckBean.setPlanBeanList(tempCheckList);
            }
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.obj = listViewList;
            handler.sendMessage(msg);
        }else{
            handler.sendEmptyMessage(2);
        }
    }

    private void initview() {
        mListView = $(ListView.class, R.id.undertake_check_listview);
        bt_back = (ImageButton) findViewById(R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        bt_back.setOnClickListener(this);
        titlestring = (TextView) findViewById(R.id.titlestring);
        titlestring.setText("承接查验");
        // layTips keeps its layout visibility until the first list arrives in message 3.
        layTips = findViewById(R.id.layTips);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 2 triggers a reload, whatever request code opened the child screen; it
        // shows a wait dialog and fetches every page again.
        switch(resultCode){
            case 2:
                loading(cxt, "请稍候...");
                restartFetch();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mMyBroadCast);
        // Tasks already queued may still run after shutdown, but getServerData queues no further
        // ones.
        fetchExecutor.shutdown();
    }

    /**
     * Runs on the main thread; every message first hides both loading indicators, navigation codes
     * included.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoadingText();
            hideLoadingBar();
            switch (msg.what){
                // 1 reports a failed call or parse, and 2 reports that there are no records.
                case 1:
                    ToastUtil.toastShort(cxt, "出错了!");
                    break;
                case 2:
                    ToastUtil.toastShort(cxt, "没有数据");
                    break;
                case 3:
                    layTips.setVisibility(View.VISIBLE);
                    listViewList = (List<UndertakeCheckBean>) msg.obj;
                    // A new adapter is built for each list and is given this handler, through
                    // which codes 4 to 8 can be sent with an Intent in obj.
                    CheckListViewAdapter mAdapter = new CheckListViewAdapter(cxt, listViewList, CheckTypeID, handler);
                    mListView.setAdapter(mAdapter);
                    break;
                case 4:{
                    Intent i = (Intent)msg.obj;
                    // Request codes 1, 2 and 3 mark which kind of child screen was opened, though
                    // onActivityResult checks only the result code.
                    startActivityForResult(i, 1);
                }
                    break;
                case 5:{
                    Intent i = (Intent)msg.obj;
                    startActivity(i);
                }
                    break;
                case 6:{
                    Intent i = (Intent)msg.obj;
                    startActivityForResult(i, 2);
                }
                    break;
                case 7:{
                    Intent i = (Intent)msg.obj;
                    startActivityForResult(i, 3);
                }
                    break;
                case 8:
                    // 8 shows the wait dialog, which the next message hides.
                    loading(cxt, "请稍候...");
                    break;
                default:break;
            }
        }
    };

    class MyBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action check repeats the filter's single action, and a null intent is ignored.
            if(intent != null && "refresh_data"
                    .equals(intent.getAction())){
                restartFetch();
            }
        }
    }
}

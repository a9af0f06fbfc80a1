/*
 * Loads the current user's check items for one check plan from the local database on a worker
 * thread, regroups them into list rows and shows them through a CheckListViewAdapter. getLocalData
 * picks the row shape from the first item's device ID: 0 gives house rows grouped by building
 * name, a positive ID gives a single device row, and no items gives the "no data" toast. The
 * worker never touches views; it fills listViewList and posts message 3, and the handler builds
 * the adapter on the main thread. A result code of 2 coming back to onActivityResult reruns the
 * whole load.
 */
package jeez.pms.mobilesys.undertakecheck;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.adapter.CheckListViewAdapter;
import jeez.pms.bean.CheckPlanBean;
import jeez.pms.bean.UndertakeCheckBean;
import jeez.pms.chat.utils.ToastUtil;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.UndertakeCheckDb;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;

/**
 * 本地承接查验查看状态
 */
public class LocalUndertakeCheckStatusActivity extends BaseActivity implements View.OnClickListener {

    private static final String tag = LocalUndertakeCheckStatusActivity.class.getSimpleName();
    private ImageButton bt_back;
    //根据UserID和CheckPlanID 从数据库查询的数据
    private List<CheckPlanBean> checkList = new ArrayList<CheckPlanBean>();
    //重构后的listView 集合
    private List<UndertakeCheckBean> listViewList = new ArrayList<UndertakeCheckBean>();
    private TextView titlestring;

    private Context cxt;
    private int UserID;
    private View layTips;
    private int CheckPlanID;

    private int CheckTypeID;

    /**
     * Stays -1 until a load finds at least one item; from then on it holds that first item's
     * device ID, which chooses between the house and device layouts.
     */
    private int firstDeviceID = -1;

    private ListView mListView;


    /**
     * Created on the main thread along with the activity, so every message is handled there; each
     * one first hides the loading text shown in onCreate, whatever its code.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoadingText();
            switch (msg.what) {
                case 1:
                    ToastUtil.toastShort(cxt, "出错了!");
                    //错误信息
                    break;
                case 2:
                    ToastUtil.toastShort(cxt, "没有数据");
                    break;
                // A fresh adapter is built over the rebuilt listViewList on every load; codes 4
                // and 5 below expect an Intent in msg.obj.
                case 3:
                    //获得重新构建的数据 更新list
                    layTips.setVisibility(View.VISIBLE);
                    //创建CheckListViewAdapter
                    CheckListViewAdapter adapter = new CheckListViewAdapter(cxt,
                            listViewList, CheckTypeID, handler);
                    mListView.setAdapter(adapter);

                    break;

                case 4:
                    //监听返回值得处理
                    Intent clickIntent = (Intent) msg.obj;
                    // Started with request code 1; onActivityResult reloads only when the result
                    // code is 2, whatever the request code.
                    startActivityForResult(clickIntent, 1);
                    break;
                case 5:
                    Intent ima = (Intent) msg.obj;
                    startActivity(ima);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jz_localndertake_check_status_activity);
        CommonHelper.initSystemBar(this);
        cxt = this;
        AppManager.getAppManager().addActivity(this);
        CrashHandler.getInstance().init(this);
        Intent intent = getIntent();
        // Both IDs fall back to -1 when the extra is absent; CheckTypeID is passed on to the
        // adapter unchanged.
        CheckPlanID = intent.getIntExtra("CheckPlanID", -1);
        CheckTypeID = intent.getIntExtra("CheckTypeID", -1);
        Log.i(tag, "CheckPlanID=" + CheckPlanID + ",CheckTypeID=" + CheckTypeID);
        UserID = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
        initview();
        // The loading indicator is shown before the worker starts, and every handler message,
        // including the error and empty cases, clears it.
        loadingText(cxt);
        getLocalData();
    }

    /**
     * 获得本地数据
     */
    private void getLocalData() {
        new Thread(new Runnable() {//开启一个线程来获取数据

            @Override
            public void run() {
                UndertakeCheckDb db = new UndertakeCheckDb();
                checkList = db.queryUndertakeCheckItem(UserID
                        , CheckPlanID);
                // The database is closed as soon as the query returns and before any regrouping,
                // so the reconstruct methods work only on the in-memory list.
                DatabaseManager.getInstance().closeDatabase();
                if (checkList != null && checkList.size() > 0)
                    firstDeviceID = checkList.get(0).getDeviceID();//获得第一项的设备ID
                // Example: a first item with device ID 0 groups by building, and ID 7 puts
                // everything in one device row. An empty or null result leaves firstDeviceID as it
                // was; if it is still -1 the no-data message is sent here, and otherwise the
                // reconstruct methods answer the empty list with message 2 themselves.
                if (firstDeviceID == 0) {
                    reconstructHouseData();
                } else if (firstDeviceID > 0) {
                    reconstructDeviceData();
                } else {
                    handler.sendEmptyMessage(2);//没有数据
                }
            }
        }).start();
    }


    /**
     * 重新构造房间数据
     */
    private void reconstructHouseData() {
        if (checkList != null && checkList.size() > 0) {
            // Only runs of adjacent items with the same building name are merged: names A, A, B, A
            // give rows A (2 items), B (1), A (1). The empty first bean takes the first run
            // because filevalue starts as the first item's name.
            String filevalue = checkList.get(0).getBuildName();
            /*添加第一个*/
            UndertakeCheckBean bean = new UndertakeCheckBean();
            // A new list is built on each load, so a reload after a returned result replaces the
            // rows instead of appending, and the list the shown adapter holds stays untouched.
            listViewList = new ArrayList<UndertakeCheckBean>();
            listViewList.add(bean);
            for (int i = 0; i < checkList.size(); i++) {
                CheckPlanBean checkplanbean = checkList.get(i);
                String checkfilevalue = checkplanbean.getBuildName();
                if (checkfilevalue.equals(filevalue)) {
                    //如果是相等的
                    //获得集合中的最后一个对象
                    UndertakeCheckBean underBean = listViewList.get(listViewList.size() - 1);
                    // Items are appended to the list the last row returns, and that list is set
                    // back, so the current run keeps growing in the same row.
                    List<CheckPlanBean> addList = underBean.getPlanBeanList();
                    addList.add(checkplanbean);
                    underBean.setTitle(filevalue);
                    underBean.setPlanBeanList(addList);

                } else {
                    //如果不相等则新建一个分组
                    //创建UndertakeCheckBean
                    UndertakeCheckBean underBean = new UndertakeCheckBean();
                    List<CheckPlanBean> addList = underBean.getPlanBeanList();
                    addList.add(checkplanbean);
                    underBean.setTitle(checkfilevalue);
                    underBean.setPlanBeanList(addList);
                    listViewList.add(underBean);

                    filevalue = checkfilevalue;
                }
            }
            // Posted from the worker thread only after listViewList holds the finished rows; the
            // handler reads the field when it builds the adapter.
            Message msg = handler.obtainMessage();
            msg.what = 3;
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(2);//没有数据
        }
    }

    /**
     * 设备数据
     */
    private void reconstructDeviceData() {
        if (checkList != null && checkList.size() > 0) {
            UndertakeCheckBean bean = new UndertakeCheckBean();
            listViewList = new ArrayList<UndertakeCheckBean>();
            listViewList.add(bean);
            //设备不需要分组
            List<CheckPlanBean> addList = bean.getPlanBeanList();
            for (int i = 0; i < checkList.size(); i++) {
                //把checkList的值添加到listViewList中的第一个对象中的planBeanList集合中
                addList.add(checkList.get(i));
                bean.setTitle("设备查验");
                bean.setPlanBeanList(addList);
            }
            Message msg = handler.obtainMessage();
            msg.what = 3;
            handler.sendMessage(msg);
        } else {
            //没有数据处理
            handler.sendEmptyMessage(2);//没有数据
        }
    }

    private void initview() {
        mListView = $(ListView.class,R.id.undertake_check_listview);
        /*设置title 常用属性*/
        bt_back = (ImageButton) findViewById(R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        bt_back.setOnClickListener(this);
        titlestring = (TextView) findViewById(R.id.titlestring);
        titlestring.setText("承接查验");
        layTips = findViewById(R.id.layTips);
    }

    @Override
    public void onClick(View v) {
        int menu_id = v.getId();
        switch (menu_id) {
            case R.id.bt_back:
                this.finish();
                break;
            default:
                break;
        }
    }

/**
* activity返回
*/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked; code 2 reruns getLocalData, which rebuilds listViewList
        // from the database and posts a new message 3 or 2.
        switch (resultCode) {
            case 2:
                getLocalData();
                break;
        }
    }
}

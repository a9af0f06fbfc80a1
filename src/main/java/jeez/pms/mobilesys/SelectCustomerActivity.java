/*
 * Shows a pageable, pinyin-sorted list of customers fetched from the GetCustomers_V2 SOAP service.
 * Depending on the "param" extra, the user either picks one customer or ticks several as message
 * recipients. Worker threads build each request from the TempID cursor and the
 * org/community/building/search filter, then hand results to the main thread through the handler,
 * whose message codes drive adapter rebuilds, end-of-data handling and error alerts.
 * SourceDateList collects every page and is appended only inside handler.post runnables on the
 * main thread. Refresh, keyboard search and the reset button clear the list and zero TempID before
 * reloading, while load-more keeps TempID so the next page continues after the last row.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.SelectCustomerAdapter;
import jeez.pms.asynctask.DownloadCustomersByPageAsync;
import jeez.pms.bean.CustomerHouse;
import jeez.pms.bean.CustomerInfo;
import jeez.pms.bean.Houses;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.RoomOrgCommunityBuilding;
import jeez.pms.bean.SortModel;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.CustomerDb;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.NeedDataSync;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.xlistview.XListView;
import jeez.pms.view.ClearEditText;

import org.ksoap2.serialization.SoapObject;

/**
 * Implements the XListView callbacks, so pulling the list down calls onRefresh and pulling it up
 * calls onLoadMore.
 */
public class SelectCustomerActivity extends BaseActivity implements XListView.IXListViewListener {
    private SelectCustomerAdapter adapter;
    private TextView titlestring;
    private ImageButton bt_back;
    /**
     * The activity itself, kept so anonymous listeners and worker threads can reach config, toasts
     * and the adapter constructor.
     */
    private Context cxt;
    private CharacterParser characterParser;
    /**
     * Every customer row loaded so far; each adapter built in handler code 12 receives this same
     * list object, so clearing it and calling notifyDataSetChanged empties the visible list before
     * a reload.
     */
    private List<SortModel> SourceDateList = new ArrayList<SortModel>();
    private PinyinComparator pinyinComparator;
    private XListView sortListView;
    private List<String> Values = new ArrayList<String>();
    /**
     * Names of ticked customers, kept free of duplicates by the contains checks in the row-click
     * handler and passed to every adapter this class creates.
     */
    private List<String> empids = new ArrayList<String>();
    /**
     * Mode string from the launching intent: "single" returns one customer as a result, and the
     * two recipient modes check the mobile phone or the email on click. It must be present,
     * because initViews and onCreate call equals on it.
     */
    private String param;
    private TextView textview_confirm, dialog;
    private TextView tv_confirm, tv_cancel;
    /**
     * User id read from config; it selects whose customers the local table returns in handler code
     * 9 and displaydata.
     */
    private int UserID;
    private MyBroadCast MyBroadCast;
    private MyBroadCast1 MyBroadCast1;
    private LinearLayout ll_bottom;
    private RelativeLayout rl_title;
    private ClearEditText mClearEditText;
    /**
     * Paging cursor sent as MaxTempID. A value of 0 asks for the first page, and after each
     * non-empty page it becomes the TempID of that page's last customer.
     */
    private int TempID = 0;
    /**
     * Location filter copied into each request. The values come from the intent, and a keyboard
     * search resets all three to 0.
     */
    private int orgId = 0, communityId = 0, buildingId = 0;
    private Button search_button;
    private LinearLayout ll_search1, ll_edittext;
    /**
     * Tells onLoadMore whether the next page should repeat SearchStr or be fetched unfiltered.
     */
    private boolean isSearch = false;
    private String SearchStr = "";
    private TextView search_text;
    /**
     * Stops filldata from showing the loading text a second time.
     */
    private boolean haveloadingtext = false;
    /**
     * True between the sync prepare event and its ok or failed event.
     */
    private boolean isasync = false;
    private String search;
    /**
     * Customers last read from the local customer table; cleared in onDestroy.
     */
    private List<CustomerInfo> customerInfos;
    private List<CustomerInfo> list = new ArrayList<CustomerInfo>();
    /**
     * Static, so it is shared by all instances and outlives this activity. Entries have the form
     * name(phone) or name(email) and are added or removed as boxes are ticked.
     */
    public static List<String> selectstr = new ArrayList<String>();
    /**
     * Main-thread dispatcher for results from worker threads and listeners. Whatever code arrives,
     * the lines after the switch hide the loading bar and stop both XListView spinners.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    hideLoadingText();
                    break;
                case 6:
                    getdata("");
                    break;
                case 7:
                    // Code 7 means the server returned nothing usable. With no rows yet it shows
                    // the no-data text, otherwise a toast; either way pull-up loading stays off
                    // until a refresh, search or reset turns it back on.
                    if (SourceDateList == null || SourceDateList.size() == 0) {
                        hideLoadingText();
                        loadingText(cxt, "没有数据");
                        sortListView.setPullLoadEnable(false);
                    } else {
                        Toast.makeText(cxt, "没有更多数据", Toast.LENGTH_LONG).show();
                        sortListView.setPullLoadEnable(false);
                    }
                    break;
                case 8:
                    // 没有更多数据
                    sortListView.setPullLoadEnable(false);
                    break;
                case 9:
                    // Code 9 rebuilds the list from the local customer table for UserID, replacing
                    // SourceDateList with a sorted copy. A database failure is swallowed, and the
                    // spinners still stop.
                    try {
                        CustomerDb custdb = new CustomerDb();
                        customerInfos = custdb.getCustomerforAddressbook(UserID);
                        DatabaseManager.getInstance().closeDatabase();
                        if (customerInfos != null && customerInfos.size() > 0) {
                            SourceDateList = filledData1(customerInfos);
                            // 根据a-z进行排序源数据
                            Collections.sort(SourceDateList, pinyinComparator);
                            adapter = new SelectCustomerAdapter(cxt, SourceDateList, param, empids);
                            sortListView.setAdapter(adapter);
                        }
                    } catch (Exception ex) {

                    }
                    sortListView.stopRefresh();
                    sortListView.stopLoadMore();
                    break;
                case 10:
                    // Code 10 carries the exception message, or the download listener's payload,
                    // as a String and shows it in an alert.
                    String exception = (String) msg.obj;
                    if (exception != null) {
                        alert(exception);
                    }
                    sortListView.stopRefresh();
                    sortListView.stopLoadMore();
                    break;
                // Code 11 shows a given list and jumps to the first row of page IntPage, counting
                // 100 rows per page; for example, IntPage 2 selects row 100.
                case 11:
                    if (msg.obj != null) {
                        adapter = new SelectCustomerAdapter(cxt, (List<SortModel>) msg.obj, param, empids);
                        sortListView.setAdapter(adapter);
                        hideLoadingText();
                        sortListView.setSelection(IntPage * 100 - 100);
                        // IntPage是从0开始
                    }
                    break;
                // Code 12 rebuilds the adapter over the accumulated list and scrolls to
                // listShowId. The handler.post that appended the page was queued earlier on the
                // same looper, so the new rows are already in the list here.
                case 12:
                    sortListView.stopRefresh();
                    sortListView.stopLoadMore();
                    if (msg.obj != null) {
                        adapter = new SelectCustomerAdapter(cxt, (List<SortModel>) msg.obj, param, empids);
                        sortListView.setAdapter(adapter);
                        sortListView.setSelection(listShowId);
                        hideLoadingText();
                    }
                    break;
                // Code 13 makes the search box focusable again, because the reset button turned
                // focus off, and then opens the keyboard on it.
                case 13:
                    mClearEditText.setFocusable(true);
                    mClearEditText.setFocusableInTouchMode(true);
                    mClearEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) mClearEditText.getContext().getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mClearEditText, 0);
                    break;
            }
            hideLoadingBar();
            sortListView.stopRefresh();
            sortListView.stopLoadMore();
        }

    };
    /**
     * Set only by displaydata; while it is false, the "scustomer" broadcast triggers a load.
     */
    private boolean havedata;
    /**
     * Row to scroll to after code 12 rebuilds the adapter. filldatafenye stores the first visible
     * row, and getdata stores the first appended row.
     */
    private int listShowId = 0;
    private int localtotal;
    private int index = 0;
    /**
     * Listener that, when fired, turns off pull-up loading through handler code 8.
     */
    private MyEventListener SyncOkListener = new MyEventListener() {
        @Override
        public void doEvent(Object o1, Object o2) {
            handler.sendEmptyMessage(8);
        }
    };

    /**
     * Views and listeners are set up first, because param is read in initViews. Single mode loads
     * the first page at once, other modes wait for a "scustomer" broadcast, and every mode reloads
     * on "finishcustomer".
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or Android rejects the window feature request.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
        this.setContentView(R.layout.workerselect);
        cxt = this;
        this.isUnderLine = CommonHelper.getConfigSingleboolKey(this, "isUnderLine");
        this.UserID = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
        initViews();
        this.setlistener();
        if (param.equals("single")) {
            filldatafenye("");
            CommonHelper.initSystemBar(this);
        } else {
            IntentFilter intentFilter1 = new IntentFilter();
            intentFilter1.addAction("scustomer");
            MyBroadCast = new MyBroadCast();
            this.registerReceiver(MyBroadCast, intentFilter1);
        }
        IntentFilter intentFilter11 = new IntentFilter();
        intentFilter11.addAction("finishcustomer");
        MyBroadCast1 = new MyBroadCast1();
        this.registerReceiver(MyBroadCast1, intentFilter11);
    }

    /**
     * Fills the list from the local customer table instead of the server. Rows are converted,
     * sorted by pinyin and shown, and havedata records whether any existed; an empty table shows
     * the no-data text and sets haveloadingtext.
     */
    protected void displaydata() {
        try {
            CustomerDb custdb = new CustomerDb();
            customerInfos = custdb.getCustomerforAddressbook(UserID);
            DatabaseManager.getInstance().closeDatabase();
            if (customerInfos != null && customerInfos.size() > 0) {
                havedata = true;
                Log.i("cyx", "获取往来单位历史数据");
                SourceDateList = filledData1(customerInfos);
                // 根据a-z进行排序源数据
                Collections.sort(SourceDateList, pinyinComparator);
                adapter = new SelectCustomerAdapter(cxt, SourceDateList, param, empids);
                sortListView.setAdapter(adapter);
                hideLoadingText();
            } else {
                hideLoadingText();
                loadingText(cxt, "没有数据");
                haveloadingtext = true;
                havedata = false;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * On a new thread, requests the page after TempID from GetCustomers_V2, narrowed by the
     * location ids and the Search text, and appends it to SourceDateList. The loading dialog
     * opened here is closed when the handler processes the resulting message.
     */
    private void filldatafenye(final String Search) {
        loading(cxt, "正在加载数据...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Request parameters: the database number and user id from config, the cursor, and
                // the filter object, which Gson serializes to JSON with the search text as
                // otherParam.
                HashMap<String, Object> paras = new HashMap<String, Object>();
                paras.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
                paras.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
                paras.put("MaxTempID", TempID);
                RoomOrgCommunityBuilding filter = new RoomOrgCommunityBuilding();
                filter.setOrgId(orgId);
                filter.setCommunityId(communityId);
                filter.setBuildingId(buildingId);
                filter.setOtherParam(Search);
                Gson paramgson = new Gson();
                String jsonparam = paramgson.toJson(filter);
                paras.put("filter", jsonparam);
                SoapObject obj = null;
                // A failed call posts code 10 with the exception message; obj then stays null, so
                // the rest of run does nothing.
                try {
                    obj = ServiceHelper.Invoke("GetCustomers_V2", paras, cxt);
                } catch (Exception ex) {
                    // 获取数据异常
                    Message msg = handler.obtainMessage();
                    msg.obj = ex.getMessage();
                    msg.what = 10;
                    handler.sendMessage(msg);
                }
                // Reads the first SOAP property as the reply text; an empty string sends no
                // handler message at all.
                if (obj != null) {
                    Object result = obj.getProperty(0);
                    if (!TextUtils.isEmpty(result.toString())) {
                        // ksoap renders an empty element as anyType{}, which is treated as no data
                        // and sends code 7.
                        if (result.toString().equals("anyType{}")) {
                            Message msg = handler.obtainMessage();
                            msg.obj = this;
                            msg.what = 7;
                            handler.sendMessage(msg);
                        } else {
                            try {
                                // The reply wraps a ResponseResult, and only a successful one is
                                // parsed further into customers. An unsuccessful result and a
                                // parse exception both send code 7.
                                ResponseResult object = XmlHelper.deResponseResultSerialize(result.toString());
                                if (object.isSuccess()) {
                                    List<CustomerInfo> list = XmlHelper.deCustomersSerialize(object.toString())
                                            .getCustomer();
                                    if (list != null && list.size() != 0) {
                                        // Moves the cursor to the last row's TempID, so the next
                                        // load-more continues after this page.
                                        TempID = list.get(list.size() - 1).getTempID();
                                        List<SortModel> sortList = new ArrayList<SortModel>();
                                        sortList = filledData1(list);
                                        // A page shorter than Config.itemNumber is treated as the
                                        // last page, so code 8 turns pull-up loading off. It is
                                        // queued before code 12, so paging is already disabled
                                        // when the list redraws.
                                        if (sortList.size() < Config.itemNumber) {
                                            Message msg = handler.obtainMessage();
                                            msg.obj = this;
                                            msg.what = 8;
                                            handler.sendMessage(msg);
                                        }
                                        final List<SortModel> page = sortList;
                                        // The append runs on the main thread, where the adapter
                                        // reads the list. listShowId keeps the current scroll
                                        // position, so a load-more does not jump back to the top.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                listShowId = sortListView.getFirstVisiblePosition();
                                                SourceDateList.addAll(page);
                                            }
                                        });
                                        Log.i("TempID", TempID + "");
                                        Message msg = handler.obtainMessage();
                                        msg.obj = SourceDateList;
                                        msg.what = 12;
                                        handler.sendMessage(msg);
                                    } else {
                                        Message msg = handler.obtainMessage();
                                        msg.obj = this;
                                        msg.what = 7;
                                        handler.sendMessage(msg);
                                    }
                                } else {
                                    Message msg = handler.obtainMessage();
                                    msg.obj = this;
                                    msg.what = 7;
                                    handler.sendMessage(msg);
                                }
                            } catch (Exception ex) {
                                Log.i("room", "");
                                Message msg = handler.obtainMessage();
                                msg.obj = this;
                                msg.what = 7;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Shows the loading text once if nothing is displayed yet, then sends code 6 so the handler
     * starts getdata with no search text.
     */
    private void filldata() {
        if (!havedata) {
            if (!haveloadingtext) {
                hideLoadingText();
                haveloadingtext = true;
                loadingText(cxt);
            }
        }
        handler.sendEmptyMessage(6);
    }

    /**
     * Same request as filldatafenye, but every end-of-data or reply failure case sends 8 instead of 7,
     * so no "no data" text appears. The list is restored to the first newly appended row, because
     * listShowId is taken from the old list size.
     */
    private void getdata(final String Search) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> paras = new HashMap<String, Object>();
                paras.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
                paras.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
                paras.put("MaxTempID", TempID);
                RoomOrgCommunityBuilding filter = new RoomOrgCommunityBuilding();
                filter.setOrgId(orgId);
                filter.setCommunityId(communityId);
                filter.setBuildingId(buildingId);
                filter.setOtherParam(Search);
                Gson paramgson = new Gson();
                String jsonparam = paramgson.toJson(filter);
                paras.put("filter", jsonparam);
                SoapObject obj = null;
                try {
                    obj = ServiceHelper.Invoke("GetCustomers_V2", paras, cxt);
                } catch (Exception ex) {
                    // 获取数据异常
                    Message msg = handler.obtainMessage();
                    msg.obj = ex.getMessage();
                    msg.what = 10;
                    handler.sendMessage(msg);
                }
                if (obj != null) {
                    Object result = obj.getProperty(0);
                    if (!TextUtils.isEmpty(result.toString())) {
                        if (result.toString().equals("anyType{}")) {
                            Message msg = handler.obtainMessage();
                            msg.obj = this;
                            msg.what = 8;
                            handler.sendMessage(msg);
                        } else {
                            try {
                                ResponseResult object = XmlHelper.deResponseResultSerialize(result.toString());
                                if (object.isSuccess()) {
                                    List<CustomerInfo> list = XmlHelper.deCustomersSerialize(object.toString())
                                            .getCustomer();
                                    // Unlike filldatafenye, this method never compares the page
                                    // size with Config.itemNumber, so only an empty or failed page
                                    // stops paging.
                                    if (list != null && list.size() != 0) {
                                        List<SortModel> sortList = new ArrayList<SortModel>();
                                        sortList = filledData1(list);
                                        final List<SortModel> page = sortList;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                listShowId = SourceDateList.size();
                                                SourceDateList.addAll(page);
                                            }
                                        });
                                        TempID = list.get(list.size() - 1).getTempID();
                                        Log.i("TempID", TempID + "");
                                        Message msg = handler.obtainMessage();
                                        msg.obj = SourceDateList;
                                        msg.what = 12;
                                        handler.sendMessage(msg);
                                    } else {
                                        Message msg = handler.obtainMessage();
                                        msg.obj = this;
                                        msg.what = 8;
                                        handler.sendMessage(msg);
                                    }
                                } else {
                                    Message msg = handler.obtainMessage();
                                    msg.obj = this;
                                    msg.what = 8;
                                    handler.sendMessage(msg);
                                }
                            } catch (Exception ex) {
                                Message msg = handler.obtainMessage();
                                msg.obj = this;
                                msg.what = 8;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Runs a NeedDataSync and maps its events onto the handler. The prepare event sets isasync
     * and, when param is 1, shows the loading text; the ok event sends code 8; the failed event
     * sends code 3, which hides the loading text.
     */
    private void sync(Activity context, final int param) {
        NeedDataSync sync = new NeedDataSync(cxt);
        sync.PrepareListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object o, Object object) {
                isasync = true;
                if (param == 1) {
                    hideLoadingText();
                    if (!haveloadingtext) {
                        loadingText(cxt);
                    }
                }
            }
        });
        sync.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object o, Object object) {
                isasync = false;
                // Boolean.parseBoolean accepts only "true" (ignoring case), so any other payload,
                // or null, sends nothing.
                if (object != null && Boolean.parseBoolean(object.toString())) {
                    handler.sendEmptyMessage(8);
                }
            }
        });
        sync.FailedListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object o, Object object) {
                isasync = false;
                Message msg = handler.obtainMessage();
                msg.obj = object;
                msg.what = 3;
                handler.sendMessage(msg);
            }
        });
        sync.Sync(context);
    }

    private void setlistener() {
        // 查询按钮点击事件
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset button: returns to the unfiltered first page. Pull-up loading is
                // re-enabled because an earlier short page may have turned it off, and the two
                // recipient modes keep the title bar hidden.
                sortListView.setPullLoadEnable(true);
                if (!param.equals("短信外部收件人") && !param.equals("邮件外部收件人")) {
                    rl_title.setVisibility(View.VISIBLE);
                } else {
                    rl_title.setVisibility(View.GONE);
                }
                mClearEditText.setText("");
                mClearEditText.clearFocus();
                mClearEditText.setFocusable(false);
                ll_search1.setVisibility(View.VISIBLE);
                ll_edittext.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) mClearEditText.getContext().getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);
                // Clearing the list and zeroing TempID and listShowId before filldatafenye makes
                // the reload start from the first page, at the top.
                isSearch = false;
                SourceDateList.clear();
                // 更新界面
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                TempID = 0;
                listShowId = 0;
                filldatafenye("");
            }
        });
        bt_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View portraitiv, int i, long l) {
                // The click position is one past the adapter index, so position 3 toggles adapter
                // entry 2 and records its new state in adapter.map.
                CheckBox cb = (CheckBox) portraitiv.findViewById(R.id.checkbox);
                cb.toggle();
                adapter.map.put(i - 1, cb.isChecked());
                // Single mode copies the row into a CustomerInfo, returns it with result code 1
                // under the "customer" extra, and closes the screen.
                if (param.equals("single")) {
                    SortModel sm = (SortModel) adapter.getItem(i - 1);
                    CustomerInfo customerinfo = new CustomerInfo();
                    customerinfo.setCode(sm.getNumber());
                    customerinfo.setName(sm.getName());
                    customerinfo.setID(sm.getId());
                    customerinfo.setPhone(sm.getPhone());
                    customerinfo.setMobilephone(sm.getMobilephone());
                    customerinfo.setEmail(sm.getEmail());
                    customerinfo.setOrg(sm.getOrg());
                    customerinfo.setOrgID(sm.getOrgId());
                    customerinfo.setCustomertype(sm.getCustomerType());
                    customerinfo.setSexID(sm.getSex());
                    customerinfo.setAddress(sm.getAddress());
                    customerinfo.setPersonID(sm.getPersonID());
                    Intent intent = new Intent();
                    intent.putExtra("customer", customerinfo);
                    setResult(1, intent);
                    finish();
                } else {
                    // In the recipient modes, a row with no mobile phone or no email is still
                    // ticked, but a toast warns about the missing value.
                    if (param.equals("短信外部收件人")) {
                        if (TextUtils.isEmpty(adapter.list.get(i - 1).getMobilephone())) {
                            Toast.makeText(cxt, "没有该客户的移动电话", Toast.LENGTH_SHORT).show();
                        }
                    } else if (param.equals("邮件外部收件人")) {
                        if (TextUtils.isEmpty(adapter.list.get(i - 1).getEmail())) {
                            Toast.makeText(cxt, "没有该客户的邮箱地址", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Rebuilds the selection from adapter.map for keys 0 to map.size()-1, treating
                // each key as an adapter index. A ticked row adds its label to selectstr and its
                // name to empids if absent, and an unticked row removes them. For example, a
                // customer named X with mobile 555 gives X(555), and with no mobile it gives X().
                for (int k = 0; k < adapter.map.size(); k++) {
                    String str = adapter.list.get(k).getName()
                            + "("
                            + (TextUtils.isEmpty(adapter.list.get(k).getMobilephone()) ? "" : adapter.list.get(k)
                            .getMobilephone()) + ")";
                    String str1 = adapter.list.get(k).getName()
                            + "("
                            + (TextUtils.isEmpty(adapter.list.get(k).getEmail()) ? "" : adapter.list.get(k)
                            .getEmail()) + ")";
                    if (adapter.map.get(k)) {
                        if (param.equals("短信外部收件人")) {
                            if (selectstr != null) {
                                if (!selectstr.contains(str)) {
                                    selectstr.add(str);
                                }
                            }
                        } else if (param.equals("邮件外部收件人")) {
                            if (selectstr != null) {
                                if (!selectstr.contains(str1)) {
                                    selectstr.add(str1);
                                }
                            }
                        }
                        if (empids != null) {
                            if (!empids.contains(String.valueOf(adapter.list.get(k).getName()))) {
                                empids.add(String.valueOf(adapter.list.get(k).getName()));
                            }
                        }
                    } else {
                        if (param.equals("短信外部收件人")) {
                            if (selectstr != null) {
                                if (selectstr.contains(str)) {
                                    selectstr.remove(str);
                                }
                            }
                        } else if (param.equals("邮件外部收件人")) {
                            if (selectstr != null) {
                                if (selectstr.contains(str1)) {
                                    selectstr.remove(str1);
                                }
                            }
                        }
                        if (empids != null) {
                            if (empids.contains(String.valueOf(adapter.list.get(k).getName()))) {
                                empids.remove(String.valueOf(adapter.list.get(k).getName()));
                            }
                        }
                    }
                }
            }
        });
        mClearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                // Keyboard search: stores the text, resets the cursor, sends 0 for all three
                // location ids, then loads the first page of results.
                if (arg1 == EditorInfo.IME_ACTION_SEARCH) {
                    // IME_ACTION_SEARCH = 3
                    hideInputSoft(mClearEditText);
                    sortListView.setPullLoadEnable(true);
                    SearchStr = mClearEditText.getText().toString();
                    isSearch = true;
                    SourceDateList.clear();
                    // 更新界面
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    TempID = 0;
                    listShowId = 0;
                    orgId = 0;
                    communityId = 0;
                    buildingId = 0;
                    filldatafenye(SearchStr);
                    return true;
                }
                return false;
            }
        });
        // Search placeholder: swaps the title and placeholder for the edit box and sends code 13
        // to focus it and open the keyboard.
        ll_search1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_title.setVisibility(View.GONE);
                ll_search1.setVisibility(View.GONE);
                ll_edittext.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(13);
            }
        });
    }

    /**
     * Downloads customers page by page through DownloadCustomersByPageAsync. Success sends code 9
     * to reload the list from the local table, and failure sends code 10 with the failure payload.
     */
    private void getcustomers() {
        DownloadCustomersByPageAsync async = new DownloadCustomersByPageAsync(cxt);
        async.download();
        async.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object o1, Object o2) {
                handler.sendEmptyMessage(9);
            }
        });
        async.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object o1, Object o2) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = o2;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Finds the views and registers this activity for the XListView callbacks. It then reads the
     * intent: the location ids default to 0, param picks the title, and a "search" value in the
     * search extra opens the screen straight into the edit box.
     */
    private void initViews() {
        // ll_search
        ll_search1 = (LinearLayout) findViewById(R.id.ll_search1);
        ll_search1.setVisibility(View.VISIBLE);
        search_text = (TextView) findViewById(R.id.search_text);
        search_text.setText("客户名称/房间");
        // ll_edittext
        ll_edittext = (LinearLayout) findViewById(R.id.ll_edittext);
        ll_edittext.setVisibility(View.GONE);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_title.setVisibility(View.GONE);
        search_button = (Button) findViewById(R.id.search_button);
        search_button.setVisibility(View.VISIBLE);

        bt_back = (ImageButton) findViewById(R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        titlestring = (TextView) findViewById(R.id.titlestring);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_cancel = (TextView) findViewById(R.id.tv_cancle);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        textview_confirm = (TextView) findViewById(R.id.tv_edit);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        dialog = (TextView) findViewById(R.id.dialog);
        sortListView = (XListView) findViewById(R.id.country_lvcountry);
        sortListView.setPullLoadEnable(true);
        sortListView.setXListViewListener(this);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        Intent intent = getIntent();
        if (intent != null) {
            orgId = intent.getIntExtra("orgId", 0);
            communityId = intent.getIntExtra("communityId", 0);
            buildingId = intent.getIntExtra("buildingId", 0);
            search = intent.getStringExtra("search");
            param = intent.getStringExtra("param");
            if (param.equals("短信外部收件人")) {
                titlestring.setText("选择短信收件人");
            } else if (param.equals("邮件外部收件人")) {
                titlestring.setText("选择邮件外部收件人");
            } else if (param.equals("single")) {
                rl_title.setVisibility(View.VISIBLE);
                textview_confirm.setVisibility(View.GONE);
                titlestring.setText("选择客户");
            }
        }
        if (search != null && "search".equals(search)) {
            rl_title.setVisibility(View.GONE);
            ll_search1.setVisibility(View.GONE);
            ll_edittext.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds sort rows from plain names. Each name's pinyin gives an uppercase first letter, which
     * is kept if it is A to Z and replaced by # otherwise; for example, pinyin starting with z
     * gives Z, and one starting with a digit gives #.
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
     * Converts server or database customers into adapter rows, copying the contact and org fields
     * and computing the pinyin and sort letter used by PinyinComparator.
     */
    private List<SortModel> filledData1(List<CustomerInfo> info) {
        List<SortModel> models = new ArrayList<SortModel>();
        for (int i = 0; i < info.size(); i++) {
            SortModel model = new SortModel();
            model.setNumber(info.get(i).getCode());
            Houses houses = info.get(i).getHouses();
            // The house text joins each house as "building, number", with CRLF between entries and
            // none after the last; two houses give "A, 101", CRLF, "B, 202". Without a Houses
            // object the house field is not set, and with an empty list it is set to an empty
            // string.
            String str = "";
            if (houses != null) {
                List<CustomerHouse> houseList = houses.getList();
                if (houseList != null && houseList.size() > 0) {
                    for (int j = 0; j < houseList.size(); j++) {
                        if (j == houseList.size() - 1) {
                            str += houseList.get(j).getBuildName() + ", " + houseList.get(j).getHouseNum();
                        } else {
                            str += houseList.get(j).getBuildName() + ", " + houseList.get(j).getHouseNum() + "\r\n";
                        }
                    }
                }
                model.setHouse(str);
            }
            model.setName(info.get(i).getName());
            model.setDepartment(info.get(i).getOrg());
            model.setPost(info.get(i).getCustomertype());
            model.setEmail(info.get(i).getEmail());
            model.setPhone(info.get(i).getPhone());
            model.setMobilephone(info.get(i).getMobilephone());
            model.setId(info.get(i).getID());
            model.setOrg(info.get(i).getOrg());
            model.setOrgId(info.get(i).getOrgID());
            model.setAccessoriesid(info.get(i).getPhotoID());
            model.setSex(info.get(i).getSexID());
            model.setAddress(info.get(i).getAddress());
            model.setCustomerType(info.get(i).getCustomertype());
            model.setPersonID(info.get(i).getPersonID());
            // A null name leaves pinyin empty, so sortString stays empty, fails the A-Z match, and
            // the row sorts under #.
            String pinyin = "";
            if (info.get(i).getName() != null) {
                pinyin = characterParser.getSelling(info.get(i).getName());
                model.setPinyin(pinyin);
            }
            String sortString = "";
            if (pinyin.length() > 0) {
                sortString = pinyin.substring(0, 1).toUpperCase();
            }
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                model.setSortLetters(sortString.toUpperCase());
            } else {
                model.setSortLetters("#");
            }
            models.add(model);
        }
        return models;
    }

    /**
     * Clears the cached lists and unregisters both receivers; MyBroadCast is null-checked because
     * only non-single modes register it.
     */
    protected void onDestroy() {
        if (customerInfos != null) {
            customerInfos.clear();
        }
        if (SourceDateList != null) {
            SourceDateList.clear();
        }
        if (MyBroadCast != null) {
            this.unregisterReceiver(MyBroadCast);
        }
        this.unregisterReceiver(MyBroadCast1);
        super.onDestroy();
    }

    /**
     * Page number used only by handler code 11 to choose the row to scroll to.
     */
    private int IntPage = 0;

    /**
     * Pull-down refresh restarts from the first page, keeping the last keyboard search when
     * SearchStr is non-empty; the location ids are left unchanged.
     */
    @Override
    public void onRefresh() {
        // 下拉刷新
        if (!TextUtils.isEmpty(SearchStr)) {
            isSearch = true;
            SourceDateList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            TempID = 0;
            listShowId = 0;
            filldatafenye(SearchStr);
        } else {
            isSearch = false;
            SourceDateList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            TempID = 0;
            listShowId = 0;
            filldatafenye("");
        }
    }

    /**
     * Pull-up load-more keeps TempID, so the request continues after the last loaded row, and it
     * sends SearchStr only while isSearch is set.
     */
    @Override
    public void onLoadMore() {
        // 上拉加载更多
        if (!isSearch) {
            filldatafenye("");
        } else {
            filldatafenye(SearchStr);
        }
    }

    /**
     * Receiver for "scustomer", registered only outside single mode; it loads through filldata
     * only while havedata is false.
     */
    private class MyBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (!havedata) {
                filldata();
            }
        }

    }

    /**
     * Receiver for "finishcustomer", registered in every mode; each broadcast starts another
     * getdata request from the current cursor.
     */
    private class MyBroadCast1 extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            filldata();
        }

    }
}

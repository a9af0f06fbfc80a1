/*
 * Shows a letter-indexed list of organizations, each followed by its communities, loaded on a
 * background thread from the "GetOrgListAndCommunityList" web service, and passes the user's
 * choice on to a room, customer or community picker. getdata makes the call and builds
 * organization rows with filledData, which also collects the index letters into sortletters. It
 * sorts those rows, then interleaves the community rows with filledData1 and posts the result to
 * handler, which builds the letter headers and installs the adapter. Where a tap leads depends on
 * the CheckExamine intent extra and the static DispatchInfoActivity.RoomOrCustomer. Whatever a
 * child picker returns is copied into this screen's result with code 1, and the screen finishes.
 */
package jeez.pms.mobilesys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jeez.pms.adapter.RoomCustmerOrgAdapter;
import jeez.pms.bean.Community;
import jeez.pms.bean.CustomerInfo;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.Room;
import jeez.pms.bean.RoomCustmerOrg;
import jeez.pms.bean.RoomCustmerOrgs;
import jeez.pms.bean.SortModel;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.xlistview.XListView;
import jeez.pms.view.ClearEditText;
import jeez.pms.view.SideBar;

import org.ksoap2.serialization.SoapObject;

public class RoomCustmerOrgActivity extends BaseActivity implements XListView.IXListViewListener {
    private ImageButton bt_back;
    private TextView textview_confirm;
    private RoomCustmerOrgAdapter adapter;

    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private XListView sortListView;
    private ClearEditText mClearEditText;
    private Context cxt;
    private SideBar sideBar;
    private TextView dialog;
    /**
     * Raw organizations from the last successful parse. It is assigned on the worker thread in
     * getdata and cleared by onRefresh.
     */
    List<RoomCustmerOrg> list;
    private TextView titlestring;
    private TextView tv_title;
    private RelativeLayout rl_all;
    private LinearLayout ll_edittext;

    private RelativeLayout rl_search;
    private TextView search_text;
    private Button search_button;
    private RelativeLayout rl_title;
    private String SearchStr = "";
    /**
     * Distinct index letters in first-seen order, filled by filledData. The handler turns each one
     * into a header row. Only onRefresh empties it, and the contains checks keep a letter from
     * being added twice.
     */
    private List<String> sortletters = new ArrayList<>();

    /**
     * Read from the intent extra, defaulting to 0. When it is 1, every tap goes to
     * RoomCustmerCommunitygActivity whatever RoomOrCustomer holds.
     */
    int CheckExamine = 0;

    /**
     * The request code decides how onActivityResult reads the reply: a "customer" CustomerInfo
     * extra for this code, a "room" Room extra for SELECTED_ROOM_CODE.
     */
    private static final int SELECTED_CODE = 0X07;
    private static final int SELECTED_ROOM_CODE = 0X08;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set, so it comes ahead of
        // setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.roomcustmertissue);
        CommonHelper.initSystemBar(this);
        AppManager.getAppManager().addActivity(this);
        cxt = this;
        initViews();
        // Loading starts only after initViews, because the handler uses sortListView and
        // pinyinComparator, which are set up there.
        getdata();
    }

    private void initViews() {

        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        // Read first, because the search hint, the title and every click target below depend on
        // it.
        CheckExamine = getIntent().getIntExtra("CheckExamine", 0);

        tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText("全部");
        titlestring = (TextView) findViewById(R.id.titlestring);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        search_text = (TextView) findViewById(R.id.search_text);
        if (CheckExamine == 1) {
            search_text.setText("搜索");
        } else {
            if (DispatchInfoActivity.RoomOrCustomer == 1) {
                search_text.setText("客户名称/房间");
            } else
                search_text.setText("搜索");
        }
        bt_back = (ImageButton) findViewById(R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        textview_confirm = (TextView) findViewById(R.id.tv_edit);
        textview_confirm.setText("完成");

        // Opens the same pickers as the "all" row, but adds a "search" extra.
        rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果设置成可以选择楼宇一级  跳转到楼宇页
                if (CheckExamine == 1) {
                    final Intent intent6 = new Intent(cxt, RoomCustmerCommunitygActivity.class);
                    intent6.putExtra("orgId", 0);
                    intent6.putExtra("communityId", 0);
                    intent6.putExtra("CheckExamine", CheckExamine);
                    intent6.putExtra("search", "search");
                    startActivityForResult(intent6, SELECTED_CODE);
                } else {
                    switch (DispatchInfoActivity.RoomOrCustomer) {
                        case 0://房间条件下跳转房间页
                            final Intent intent = new Intent(cxt, SelectRoomActivity.class);
                            intent.putExtra("param", "single");
                            intent.putExtra("search", "search");
                            intent.putExtra("title", "选择房间");
                            intent.putExtra("isdownload", 1);
                            startActivityForResult(intent, SELECTED_ROOM_CODE);
                            break;
                        case 1://客户条件下跳转客户页
                            final Intent intent2 = new Intent(cxt, SelectCustomerActivity.class);
                            intent2.putExtra("param", "single");
                            intent2.putExtra("search", "search");
                            startActivityForResult(intent2, SELECTED_CODE);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // The "all" row opens the pickers with no orgId extra for rooms and customers, and with
        // zero ids for the community page.
        rl_all = (RelativeLayout) findViewById(R.id.rl_all);
        rl_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckExamine == 1) {
                    final Intent intent6 = new Intent(cxt, RoomCustmerCommunitygActivity.class);
                    intent6.putExtra("orgId", 0);
                    intent6.putExtra("communityId", 0);
                    intent6.putExtra("CheckExamine", CheckExamine);
                    startActivityForResult(intent6, SELECTED_CODE);
                } else {
                    switch (DispatchInfoActivity.RoomOrCustomer) {
                        case 0://房间条件下跳转到房间页
                            final Intent intent = new Intent(cxt, SelectRoomActivity.class);
                            intent.putExtra("param", "single");
                            intent.putExtra("title", "选择房间");
                            intent.putExtra("isdownload", 1);
                            startActivityForResult(intent, SELECTED_ROOM_CODE);
                            break;
                        case 1://客户条件下跳转到客户页
                            final Intent intent2 = new Intent(cxt, SelectCustomerActivity.class);
                            intent2.putExtra("param", "single");
                            startActivityForResult(intent2, SELECTED_CODE);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        // Converts 12dp to pixels for the index bar; on a display with density 2.0 this gives
        // 24px, and the int cast truncates any fraction.
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        sideBar.setTextSize(textSize);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Before any data has loaded the list is empty, so touching the index bar does
                // nothing.
                if (SourceDateListlinxin != null && SourceDateListlinxin.size() > 0) {
                    //该字母首次出现的位置
                    int position = adapter.getPositionForSection(s.charAt(0));
                    // A position of -1 is skipped. Otherwise one is added because the list's
                    // refresh header takes row 0.
                    if (position != -1) {
                        sortListView.setSelection(position + 1);
                    }
                }
            }
        });

        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        // Load-more is turned off and only pull-to-refresh is active; the listener routes it to
        // onRefresh.
        sortListView = (XListView) findViewById(R.id.country_lvcountry);
        // 设置下啦加载
        sortListView.setPullLoadEnable(false);
        // 设置监听
        sortListView.setXListViewListener(this);
        if (CheckExamine == 1)
            titlestring.setText("选择楼宇");
        else {
            switch (DispatchInfoActivity.RoomOrCustomer) {
                case 0:
                    titlestring.setText("选择房间");
                    break;
                case 1:
                    titlestring.setText("选择客户");
                    break;
                default:
                    break;
            }
        }
        // No confirm button is needed, because a choice is made by tapping a row.
        textview_confirm.setVisibility(View.GONE);


        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // 列表带有下拉刷新头部，位置需减一
                if (((SortModel) adapter.getItem(arg2 - 1)).getType() == 0) {
                    // For an organization row, its id is passed as orgId to the next picker.
                    if (CheckExamine == 1) {
                        final Intent intent = new Intent(cxt, RoomCustmerCommunitygActivity.class);
                        intent.putExtra("orgId", ((SortModel) adapter.getItem(arg2 - 1)).getId());
                        intent.putExtra("communityId", 0);
                        intent.putExtra("CheckExamine", CheckExamine);
                        startActivityForResult(intent, SELECTED_CODE);
                    } else {
                        switch (DispatchInfoActivity.RoomOrCustomer) {
                            case 0:
                                final Intent intent = new Intent(cxt, SelectRoomActivity.class);
                                intent.putExtra("param", "single");
                                intent.putExtra("orgId", ((SortModel) adapter.getItem(arg2 - 1)).getId());
                                intent.putExtra("title", "选择房间");
                                intent.putExtra("isdownload", 1);
                                startActivityForResult(intent, SELECTED_ROOM_CODE);
                                break;
                            case 1:
                                final Intent intent2 = new Intent(cxt, SelectCustomerActivity.class);
                                intent2.putExtra("param", "single");
                                intent2.putExtra("orgId", ((SortModel) adapter.getItem(arg2 - 1)).getId());
                                startActivityForResult(intent2, SELECTED_CODE);
                                break;
                            default:
                                break;
                        }

                    }
                } else {
                    // A community row always opens RoomCustmerCommunitygActivity with its
                    // communityId. Only the request code differs, and that code decides whether a
                    // room or a customer is read back.
                    if (CheckExamine == 1) {
                        final Intent intent2 = new Intent(cxt, RoomCustmerCommunitygActivity.class);
                        intent2.putExtra("communityId", ((SortModel) adapter.getItem(arg2 - 1)).getId());
                        intent2.putExtra("CheckExamine", CheckExamine);
                        startActivityForResult(intent2, SELECTED_CODE);
                    } else {
                        switch (DispatchInfoActivity.RoomOrCustomer) {
                            case 0:
                                final Intent intent = new Intent(cxt, RoomCustmerCommunitygActivity.class);
                                intent.putExtra("communityId", ((SortModel) adapter.getItem(arg2 - 1)).getId());
                                startActivityForResult(intent, SELECTED_ROOM_CODE);
                                break;
                            case 1:
                                final Intent intent2 = new Intent(cxt, RoomCustmerCommunitygActivity.class);
                                intent2.putExtra("communityId", ((SortModel) adapter.getItem(arg2 - 1)).getId());
                                startActivityForResult(intent2, SELECTED_CODE);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });

        // Finishing without setResult returns the default cancelled result to the caller.
        bt_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The handler is created while the activity is built on the main thread, so handleMessage runs
     * there. That lets the worker thread's posts update views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message ends the loading bar and the refresh state, whether or not data
            // arrived.
            hideLoadingBar();
            sortListView.stopRefresh();
            switch (msg.what) {
                // Code 1 covers an empty reply, a failed response, an empty list and a thrown
                // exception alike.
                case 1:
                    Toast.makeText(cxt, "没有数据", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    // Builds one header row per collected letter, with only the sort letter set,
                    // and sorts them with the same comparator as the data rows.
                    List<SortModel> SourceDateList = new ArrayList<SortModel>();
                    if (sortletters != null) {
                        for (int i = 0; i < sortletters.size(); i++) {
                            SortModel sortModel = new SortModel();
                            sortModel.setSortLetters(sortletters.get(i));
                            SourceDateList.add(sortModel);
                        }
                    }
                    Collections.sort(SourceDateList, pinyinComparator);
                    // Only the code 2 path sets obj to SourceDateListlinxin1, the interleaved
                    // organization and community rows. A new adapter replaces any earlier one on
                    // each load.
                    if ((List<SortModel>) msg.obj != null) {
                        adapter = new RoomCustmerOrgAdapter(RoomCustmerOrgActivity.this, (List<SortModel>) msg.obj, SourceDateList);
                        sortListView.setVisibility(View.VISIBLE);
                        sortListView.setAdapter(adapter);
                    }
                    break;
            }
            hideLoadingBar();

        }
    };

    private void getdata() {
        // The loading bar is shown on the UI thread before the worker starts; the handler hides
        // it.
        loading(cxt, "正在加载数据...");
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The database number and user id come from the stored config and are sent as the
                // service parameters.
                String DbName = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
                int UserID = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("DbName", DbName);
                params.put("UserID", UserID);
                SoapObject SoapObject = null;

                try {
                    SoapObject = ServiceHelper.Invoke("GetOrgListAndCommunityList", params, cxt);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
                // If the call returns nothing without throwing, no message is posted. The handler
                // then does not run, so the loading bar and the refresh state stay as they are.
                if ((SoapObject != null)) {
                    // Property 0 of the SOAP reply holds the XML text that is parsed below.
                    String xml = SoapObject.getProperty(0).toString();
                    Log.i("room", xml);
                    if ((xml != null) && (!TextUtils.isEmpty(xml))) {
                        // ksoap2 prints an empty element as "anyType{}", so this case is treated
                        // as no data.
                        if (xml.equals("anyType{}")) {
                            Message msg = handler.obtainMessage();
                            msg.obj = this;
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } else {
                            try {
                                ResponseResult mResponseResult = XmlHelper.deResponseResultSerialize(xml);
                                if (!mResponseResult.isSuccess()) {
                                    Message msg = handler.obtainMessage();
                                    msg.obj = this;
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                } else {
                                    // The ResponseResult's string form is parsed a second time,
                                    // this time into the organization list.
                                    String Response = mResponseResult.toString();
                                    RoomCustmerOrgs mroom = XmlHelper.deRoomCustmerOrgSerialize(Response);
                                    list = mroom.getList();
                                    if (list == null || list.size() == 0) {
                                        Message msg = handler.obtainMessage();
                                        msg.obj = this;
                                        msg.what = 1;
                                        handler.sendMessage(msg);
                                    } else {
                                        // Order matters here. filledData fills sortletters and the
                                        // organization rows. Sorting next puts the organizations
                                        // in index order, and filledData1 walks that sorted list
                                        // so each organization's communities follow it directly.
                                        SourceDateListlinxin = filledData(list);
                                        Collections.sort(SourceDateListlinxin, pinyinComparator);
                                        SourceDateListlinxin1 = filledData1(list);
                                        Message msg = handler.obtainMessage();
                                        msg.obj = SourceDateListlinxin1;
                                        msg.what = 2;
                                        handler.sendMessage(msg);
                                    }
                                }

                            } catch (Exception e) {

                                // A parse failure is logged and reported to the handler as no
                                // data.
                                Log.i("room", "" + e);
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }
                }

            }
        }).start();

    }

    List<SortModel> SourceDateListlinxin = new ArrayList<SortModel>();
    List<SortModel> SourceDateListlinxin1 = new ArrayList<SortModel>();

    /**
     * Turns each organization into a type 0 row with its name, id, pinyin and index letter, and
     * records each new letter in the shared sortletters. For example, a name whose pinyin starts
     * with "b" gets "B". A null name leaves the pinyin empty, so it falls under "#", as does any
     * pinyin that starts with something other than a letter.
     */
    private List<SortModel> filledData(List<RoomCustmerOrg> list2) {
        List<SortModel> mSortList = new ArrayList<SortModel>();
        for (int i = 0; i < list2.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(list2.get(i).getName());
            sortModel.setId(list2.get(i).getID());
            sortModel.setType(0);
            String pinyin = "";
            String sortString = "";
            if (list2.get(i).getName() != null) {
                pinyin = characterParser.getSelling(list2.get(i).getName());
                sortModel.setPinyin(pinyin);
                // 汉字转换成拼音
            }
            // Only the first pinyin character is used; an empty pinyin leaves sortString empty,
            // and that fails the letter test below.
            if (pinyin.length() > 0)
                sortString = pinyin.substring(0, 1).toUpperCase();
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
     * Returns the sorted organization rows, each followed by the communities of every organization
     * in list1 with the same ID. Community rows copy the organization's pinyin and letter, so they
     * sort and index under it, and they record the organization's name. For example, org 1 with
     * communities c1 and c2 and org 2 with none gives [org1, c1, c2, org2]. If two organizations
     * shared an ID, each one's communities would follow both rows.
     */
    private List<SortModel> filledData1(List<RoomCustmerOrg> list1) {
        List<SortModel> mSortList = new ArrayList<SortModel>();
        for (int i = 0; i < SourceDateListlinxin.size(); i++) {
            mSortList.add(SourceDateListlinxin.get(i));
            for (RoomCustmerOrg org : list1) {
                if ((SourceDateListlinxin.get(i).getId() == org.getID()) && (org.getComunities() != null && org.getComunities().getList() != null)) {
                    // An organization with an empty community list adds no rows after its own.
                    if (org.getComunities().getList().size() > 0)
                        for (Community c : org.getComunities().getList()) {
                            SortModel sortModel = new SortModel();
                            sortModel.setName(c.getName());
                            sortModel.setId(c.getID());
                            sortModel.setOrg(org.getName());
                            sortModel.setType(1);
                            sortModel.setPinyin(SourceDateListlinxin.get(i).getPinyin());
                            sortModel.setSortLetters(SourceDateListlinxin.get(i).getSortLetters());
                            mSortList.add(sortModel);
                        }
                }
            }
        }
        return mSortList;

    }


    /**
     * A null data intent leaves this screen open. Any non-null reply is passed back with result
     * code 1 whatever the child's result code was. The two checks are independent, but each one
     * finishes on a match.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECTED_ROOM_CODE && null != data) {
            Room room = (Room) data.getSerializableExtra("room");
            Intent intent = new Intent();
            intent.putExtra("room", room);
            setResult(1, intent);
            finish();
        }
        if (requestCode == SELECTED_CODE && null != data) {
            // Under SELECTED_CODE the reply is always read as "customer", even when
            // RoomCustmerCommunitygActivity was the screen opened.
            CustomerInfo room = (CustomerInfo) data.getSerializableExtra("customer");
            Intent intent = new Intent();
            intent.putExtra("customer", room);
            setResult(1, intent);
            finish();
        }
    }

    /**
     * Clears every derived list and the collected letters before reloading, so rows and headers
     * from the last load do not stay or pile up.
     */
    @Override
    public void onRefresh() {
        SourceDateListlinxin.clear();
        SourceDateListlinxin1.clear();
        if (list != null) {
            list.clear();
        }
        sortletters.clear();
        getdata();
    }


    @Override
    public void onLoadMore() {
        // Load-more is disabled in initViews, so this only resets the footer state.
        sortListView.stopLoadMore();
    }

}

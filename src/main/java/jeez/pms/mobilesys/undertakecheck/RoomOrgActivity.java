/*
 * Lists management areas, each followed by its communities, so the user can go down to buildings
 * and rooms and collect selections. Rows come from a SOAP call on a worker thread or, when the
 * caller passes isOffLine, from the local recheck database. Both paths post the finished row list
 * to the handler, which builds the adapter. Four selection maps arrive in the launching intent,
 * are passed to and refreshed from child screens through onActivityResult, and go back to the
 * caller with result code 2. A clearSelectedData broadcast empties the building and house maps.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.RoomOrgAdapter;
import jeez.pms.bean.Community;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.RoomCustmerOrg;
import jeez.pms.bean.RoomCustmerOrgs;
import jeez.pms.bean.SortModel;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.RecheckDB;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CharacterParser;
import jeez.pms.mobilesys.PinyinComparator;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.xlistview.XListView;

import org.ksoap2.serialization.SoapObject;

/**
 * 小区组织
 */
public class RoomOrgActivity extends BaseActivity implements XListView.IXListViewListener {
    private TextView titlestring;
    private Context cxt;
    private RelativeLayout rl_search;
    private TextView search_text;
    private ImageButton bt_back;
    private TextView tv_title;
    /**管理区列表*/
    private XListView sortListView;
    private RelativeLayout rl_all;
    /**汉字转换成拼音的类*/
    private CharacterParser characterParser;
    /**
     * Distinct first letters gathered by filledData, each added at most once; onRefresh empties it
     * before a reload.
     */
    private List<String> sortletters = new ArrayList<String>();
    private TextView textview_confirm;
     /**
      * Raw organisations from the last online load; filledData and filledData1 both read it, and
      * onRefresh clears it.
      */
     List<RoomCustmerOrg> list;
    PinyinComparator pinyinComparator;
    private RoomOrgAdapter adapter;
    /**
     * Selection maps keyed by integer. onCreate replaces these defaults with the launching
     * intent's extras, which are null when an extra is absent, so later code checks for null.
     */
    private HashMap<Integer,SortModel> orgMap=new HashMap<Integer, SortModel>();
    private HashMap<Integer,SortModel> communiteMap=new HashMap<Integer, SortModel>();
    private HashMap<Integer,SortModel> buildingMap=new HashMap<Integer, SortModel>();
    private HashMap<Integer,SortModel> houseMap=new HashMap<Integer, SortModel>();
    private int UserID;
    private boolean isOffLine=false;
    /**
     * Runs on the main thread. what 1 means nothing to show; what 2 carries a List of SortModel
     * rows in obj. Every message ends the loading bar and the pull-to-refresh animation, whichever
     * path sent it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            hideLoadingBar();
            sortListView.stopRefresh();
            switch (msg.what) {
                case 1:
                    Toast.makeText(cxt, "没有数据", Toast.LENGTH_LONG).show();
                    break;
                case 2:

                    List<SortModel> bl=(List<SortModel>) msg.obj;
                    if (bl != null) {
                        // A new adapter is built for each load, so a refresh replaces rows rather
                        // than appending. Only the org and community maps are handed to it, not
                        // the building and house maps.
                        adapter=new RoomOrgAdapter(RoomOrgActivity.this,bl,orgMap,communiteMap);
                        sortListView.setVisibility(View.VISIBLE);
                        sortListView.setAdapter(adapter);
                    }
                    break;
            }
            hideLoadingBar();
        };
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_room_org);
        CommonHelper.initSystemBar(this);
        AppManager.getAppManager().addActivity(this);
        cxt=RoomOrgActivity.this;
        // Read before any loading because the offline queries filter by it.
        this.UserID= CommonHelper.getConfigSingleIntKey(this,"UserID");
        Intent intent=getIntent();
        if(intent!=null){
            // Each map is replaced by the extra of the same name; a missing extra leaves that
            // field null.
            houseMap= (HashMap<Integer, SortModel>) intent.getSerializableExtra("houseMap");
            buildingMap= (HashMap<Integer, SortModel>) intent.getSerializableExtra("buildingMap");
            communiteMap=(HashMap<Integer, SortModel>) intent.getSerializableExtra("communiteMap");
            orgMap=(HashMap<Integer, SortModel>) intent.getSerializableExtra("orgMap");
            isOffLine=intent.getBooleanExtra("isOffLine",false);
        }
        //开始注册清空已选中数据广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("clearSelectedData");
        // Registered here and unregistered in onDestroy; the pair must stay balanced or
        // unregisterReceiver throws.
        registerReceiver(receiver, filter);
        // Runs after the extras are read because it checks isOffLine to turn off pull refresh.
        initViews();
        if(isOffLine){
            //离线
            getLocalData();
        }else{
            //在线
            getdata();
        }
    }

    /**
     * 获取本地数据
     */
    private void getLocalData() {
        // Builds rows in the same order as the online path: each management area row is followed
        // directly by its communities, queried by that area's id. Runs on the calling thread, but
        // still reports through the handler so both paths share one display step.
        List<SortModel> bl = new ArrayList<SortModel>();
        RecheckDB recheckDB=new RecheckDB();
        List<SortModel> orgList = recheckDB.queryOrg(String.valueOf(UserID));
        if(orgList!=null&&orgList.size()>0){
            for(int i=0;i<orgList.size();i++){
                SortModel org = orgList.get(i);
                bl.add(org);
                int id = org.getId();
                List<SortModel> comuniteList = recheckDB.queryCommunite(String.valueOf(UserID),String.valueOf( id));
                if(comuniteList!=null&&comuniteList.size()>0){
                    bl.addAll(comuniteList);
                }
            }
        }
        // Closed once after all queries, including when none returned rows.
        DatabaseManager.getInstance().closeDatabase();
        // With area A having communities c1 and c2 and area B having none, bl is A, c1, c2, B and
        // is sent as what 2; an empty list sends what 1.
        if(bl.size()>0){
            Message msg = handler.obtainMessage();
            msg.obj = bl;
            msg.what = 2;
            handler.sendMessage(msg);
        }else{
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 初始化布局控件
     */
    private void initViews() {
        tv_title = (TextView) this.findViewById(R.id.title);
        tv_title.setText("全部");
        titlestring= (TextView) this.findViewById(R.id.titlestring);
/*        查询布局*/
        rl_search= (RelativeLayout) findViewById(R.id.rl_search);
        rl_search.setVisibility(View.VISIBLE);
        search_text= (TextView) findViewById(R.id.search_text);
        search_text.setText("搜房间");
         /*完成和清空按钮区域*/
        LinearLayout ll_btn=(LinearLayout)this.findViewById(R.id.ll_btn);
        ll_btn.setVisibility(View.VISIBLE);
        Button btn_clear=(Button)this.findViewById(R.id.bt_clear);
        Button btn_complete=(Button)this.findViewById(R.id.bt_complete);

         /*标题布局*/
         bt_back=(ImageButton)this.findViewById(R.id.bt_back);
         bt_back.setImageResource(R.drawable.imageback);
         bt_back.setBackgroundResource(R.drawable.btn_back_bg);
         textview_confirm = (TextView) this.findViewById(R.id.tv_edit);
         textview_confirm.setText("完成");
        textview_confirm.setVisibility(View.GONE);
        // Search opens the room screen directly with request code 2, so its result is handled like
        // a room picked from an area.
        rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(cxt, RecheckRoomActivity.class);
                i.putExtra("search","search");
                i.putExtra("houseMap",houseMap);
                i.putExtra("isOffLine",isOffLine);
                startActivityForResult(i, 2);

            }
        });
        rl_all=(RelativeLayout)findViewById(R.id.rl_all);
        rl_all.setVisibility(View.GONE);
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sortListView = (XListView) this.findViewById(R.id.country_lvcountry);
        // Nothing is paged, so load-more stays off; offline data cannot be fetched again, so pull
        // refresh is turned off too.
        sortListView.setPullLoadEnable(false);
        sortListView.setXListViewListener(this);
        if (isOffLine){
            sortListView.setPullRefreshEnable(false);
        }
        titlestring.setText("选择管理区");
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                                         // The adapter index is position minus one, because the
                                         // list's first position holds the refresh header. Type 0
                                         // rows are areas and open the room screen with request
                                         // code 2; any other type is a community and opens the
                                         // building screen with request code 1.
                                         if (((SortModel) adapter.getItem(position-1)).getType()==0){
                                             Bundle bundle = new Bundle();
                                             Intent i = new Intent(cxt, RecheckRoomActivity.class);
                                             bundle.putInt("orgId", ((SortModel) adapter.getItem(position-1)).getId());
                                             bundle.putSerializable("houseMap",houseMap);
                                             bundle.putBoolean("isOffLine",isOffLine);
                                             i.putExtras(bundle);
                                             startActivityForResult(i, 2);
                                         }else{
                                             Bundle bundle = new Bundle();
                                             Intent i = new Intent(cxt, BuildingActivity.class);
                                             bundle.putInt("communityId", ((SortModel) adapter.getItem(position-1)).getId());
                                             bundle.putSerializable("buildingMap",buildingMap);
                                             bundle.putSerializable("houseMap",houseMap);
                                             bundle.putBoolean("isOffLine",isOffLine);
                                             i.putExtras(bundle);
                                             // Request code 1 tells onActivityResult to expect
                                             // result 3 or 5 from the building screen.
                                             startActivityForResult(i, 1);
                                         }
            }
        });
        bt_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              finish();

            }
        });
        // Hidden above; if shown, it returns exactly what the complete button returns.
        textview_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //确定
                Intent i = new Intent();
                i.putExtra("houseMap",houseMap);
                i.putExtra("buildingMap",buildingMap);
                i.putExtra("communiteMap",communiteMap);
                i.putExtra("orgMap",orgMap);
                setResult(2, i);
                RoomOrgActivity.this.finish();
            }
        });
        // Only broadcasts; the receiver below clears the building and house maps, and any other
        // registered receiver of the action can react as well.
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //通知adapter清空数据，广播接收器接收广播清空数据
                Intent intent = new Intent("clearSelectedData");
                sendBroadcast(intent);
            }
        });
        // Returns all four maps with result code 2, the same code this screen forwards when a
        // child screen completes.
        btn_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //完成
                Intent i = new Intent();
                i.putExtra("houseMap",houseMap);
                i.putExtra("buildingMap",buildingMap);
                i.putExtra("communiteMap",communiteMap);
                i.putExtra("orgMap",orgMap);
                setResult(2, i);
                RoomOrgActivity.this.finish();
            }
        });
    }

    private void getdata() {
        // Shows the loading bar; the worker thread reports each outcome through the handler, which
        // hides it.
        loading(cxt, "正在加载数据...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> properties = new HashMap<String, Object>();
               // The service takes the configured database name and the user id.
               properties.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
                properties.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
                SoapObject soapObject = null;
                try {
                    soapObject = ServiceHelper.Invoke("GetOrgListAndCommunityList", properties,cxt);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure soapObject stays null, so the rest of run is skipped after this
                    // message.
                    handler.sendEmptyMessage(1);
                }
                if (soapObject != null) {
                    // The reply's first property holds the XML text that is deserialized below.
                    String jsonString = soapObject.getProperty(0).toString();
                    Log.i("room",jsonString);
                    if (!TextUtils.isEmpty(jsonString)) {
                        // 说明请求成功，但没有数据
                        if (jsonString.equals("anyType{}")) {
                            Message msg = handler.obtainMessage();
                            msg.obj = this;
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } else {
                            //返回数据正确
                            try {
                             ResponseResult responseResult= XmlHelper.deResponseResultSerialize(jsonString);
                             // A reply whose success flag is false is reported as no data;
                             // otherwise its toString output is what gets parsed into the
                             // organisation list.
                             if(responseResult.isSuccess()){
                             String xml=responseResult.toString();
                             RoomCustmerOrgs roomCustmerOrgs= XmlHelper.deRoomCustmerOrgSerialize(xml);
                                list=roomCustmerOrgs.getList();
                                if (list==null||list.size()==0){
                                    Message msg = handler.obtainMessage();
                                    msg.obj = this;
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                }else {
                                    // filledData must run first because filledData1 walks the
                                    // SourceDateListlinxin it fills; swapping these lines would
                                    // produce an empty row list.
                                    SourceDateListlinxin = filledData(list);
                                    SourceDateListlinxin1= filledData1(list);
                                    Message msg = handler.obtainMessage();
                                    List<SortModel> mergeList = SourceDateListlinxin1;
                                    msg.obj = mergeList;
                                    msg.what = 2;
                                    handler.sendMessage(msg);
                                }
                             }else{
                                 Message msg = handler.obtainMessage();
                                 msg.obj = this;
                                 msg.what = 1;
                                 handler.sendMessage(msg);
                             }
                        }catch (Exception e){
                                Log.i("room", e + "");
                                handler.sendEmptyMessage(1);
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        }).start();
    }
    /**
     * The first list holds area rows only, the second holds areas interleaved with communities;
     * both are rebuilt on each load and cleared by onRefresh.
     */
    List<SortModel> SourceDateListlinxin=new ArrayList<SortModel>();
    List<SortModel> SourceDateListlinxin1=new ArrayList<SortModel>();
    /**
     为ListView填充数据
     * @param date
     * @return
     */
    private List<SortModel> filledData(List<RoomCustmerOrg> date) {
        // Maps each organisation to a type 0 row with its ID, plus a sort letter from the first
        // character of its pinyin. A pinyin starting with "b" gives "B". A first character that is
        // not a letter, such as "3", gives "#".
        List<SortModel> mSortList = new ArrayList<SortModel>();
        // 组织数据
        for (int i = 0; i < date.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(date.get(i).getName());
            sortModel.setId(date.get(i).getID());
            sortModel.setType(0);
            // 汉字转换成拼音
            String pinyin = "";
            if (date.get(i).getName() != null) {
                pinyin = characterParser.getSelling(date.get(i).getName());
                sortModel.setPinyin(pinyin);
            }
            String sortString = "";
            // A null name leaves pinyin empty, so sortString stays empty, fails the pattern and
            // falls back to "#".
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
     为ListView填充数据
     * @param date
     * @return
     */
    private List<SortModel> filledData1(List<RoomCustmerOrg> date) {
        // For each area row in order, appends the row and then one type 1 row per community of the
        // organisation with the same ID. Communities therefore sit under their area and share its
        // pinyin and sort letter. An organisation with two communities yields three consecutive
        // rows; one with none or a null list yields only its own row. If two organisations share
        // an ID, each of their area rows gets the communities of both.
        List<SortModel> mSortList = new ArrayList<SortModel>();
        List<Community> mCommunityList=new ArrayList<>();
        // 组织数据
        for(int j=0;j<SourceDateListlinxin.size();j++){
            mSortList.add(SourceDateListlinxin.get(j));
            for (RoomCustmerOrg org:date){
                if (SourceDateListlinxin.get(j).getId()==org.getID()){
                    if (org.getComunities()!=null&&org.getComunities().getList()!=null&&org.getComunities().getList().size()>0){
                        mCommunityList=org.getComunities().getList();
                        for (Community c:mCommunityList){
                            SortModel sortModel = new SortModel();
                            sortModel.setName(c.getName());
                            sortModel.setId(c.getID());
                            sortModel.setOrg(org.getName());
                            sortModel.setType(1);
                            sortModel.setPinyin(SourceDateListlinxin.get(j).getPinyin());
                            sortModel.setSortLetters(SourceDateListlinxin.get(j).getSortLetters());
                            mSortList.add(sortModel);
                        }
                    }
                }
            }
        }
        return mSortList;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child that returns no data changes nothing. Codes 2 and 3 mean the child finished the
        // selection, so this screen forwards all maps with result 2 and closes too. Codes 4 and 5
        // only bring back updated maps and keep this screen open.
        if(data!=null){
            if (requestCode==2){
               if (resultCode==2){
                   // From the room screen only the house map can change.
                   houseMap= (HashMap<Integer, SortModel>) data.getSerializableExtra("houseMap");
                   Intent i = new Intent();
                   i.putExtra("houseMap",houseMap);
                   i.putExtra("buildingMap",buildingMap);
                   i.putExtra("communiteMap",communiteMap);
                   i.putExtra("orgMap",orgMap);
                   setResult(2, i);
                   RoomOrgActivity.this.finish();
               }else if (resultCode==4){
                   houseMap=(HashMap<Integer,SortModel>)data.getSerializableExtra("houseMap");
               }
            } else if (requestCode==1){
                if(resultCode==3){
                    // The building screen may change both the building and house maps.
                    houseMap= (HashMap<Integer, SortModel>) data.getSerializableExtra("houseMap");
                    buildingMap= (HashMap<Integer, SortModel>) data.getSerializableExtra("buildingMap");
                    Intent i = new Intent();
                    i.putExtra("houseMap",houseMap);
                    i.putExtra("buildingMap",buildingMap);
                    i.putExtra("communiteMap",communiteMap);
                    i.putExtra("orgMap",orgMap);
                    setResult(2, i);
                    RoomOrgActivity.this.finish();
                }else if (resultCode==5){
                    houseMap=(HashMap<Integer,SortModel>)data.getSerializableExtra("houseMap");
                    buildingMap=(HashMap<Integer,SortModel>)data.getSerializableExtra("buildingMap");
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Clears the cached rows, the raw list and the letters before reloading, so filledData
        // does not keep letters from the previous load. Only reached online, because offline mode
        // turns pull refresh off.
        if (SourceDateListlinxin != null) {
            SourceDateListlinxin.clear();
        }
        if (SourceDateListlinxin1 != null) {
            SourceDateListlinxin1.clear();
        }
        if (list != null) {
            list.clear();
        }
        if (sortletters!=null){
            sortletters.clear();
        }
        getdata();
    }

    @Override
    public void onLoadMore() {
        // Load-more is disabled, so this only ends any indicator.
        sortListView.stopLoadMore();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only building and house selections are cleared here; this receiver leaves the area
            // and community maps unchanged.
            if ("clearSelectedData".equals(action)) {
                if (buildingMap != null) {
                    buildingMap.clear();
                }
                if (houseMap != null) {
                    houseMap.clear();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(receiver);
    }
}

/*
 * Builds the mobile-office home screen with two grids of icon tiles: office requests and service
 * modules. Each tile appears only when the signed-in user holds the permissions it needs. onCreate
 * reads the user's entity IDs, UI right items and role from local databases. It then fills
 * parallel lists of drawable IDs and labels, through either the 40700 or the older init methods
 * depending on the stored ApiVersion, and gives each pair of lists to an ItemAdapter. Each tile's
 * drawable ID is also its view tag, which onItemClick reads back to choose the screen to open.
 */
package jeez.pms.mobilesys;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jeez.pms.bean.UIRightDb;
import jeez.pms.bean.UIRightItem;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.UserRightDb;
import jeez.pms.mobilesys.inspection.EquipmentBillActivity;
import jeez.pms.mobilesys.inspection.FreeInspectionActivity;
import jeez.pms.mobilesys.undertakecheck.UndertakeCheckListActivity;
import jeez.pms.view.NoScrollGridView;

/**
 * 标题:移动办公主页面
 */
public class WorkModuleActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private Intent intent;
    /**
     * Read from the Config preferences; when it equals 1 and the role is not 1, a tile also needs
     * its UI right ID in uiRightItems.
     */
    private int UseOAMobilePermission;
    private boolean IsNonetLogin;
    private int userrole;//用户角色

    private int bmpW;
    private int offset = 0;
    private int currIndex = 0;

    private boolean haveservice = true;//是否有服务提供商

    private List<UIRightItem> uiRightItems;//员工所拥有的列表

    /**
     * Entity IDs granted to the user, loaded from UserRightDb; every tile requires its entity ID
     * to be in this list.
     */
    private List<Integer> entityIDList;

    /**
     * Office icons, built from riChangList1 followed by riChangList2; this order must match
     * officeNames because the adapter indexes both lists by the same position.
     */
    private List<Integer> officeList = new ArrayList<>();
    private List<Integer> riChangList1 = new ArrayList<>();
    private List<Integer> riChangList2 = new ArrayList<>();
    private List<Integer> serverList = new ArrayList<>();
    private List<String> officeNames = new ArrayList<>();
    private List<String> serviceNames = new ArrayList<>();

    private SharedPreferences sp;
    private NoScrollGridView officeGridView, serviceGridView;
    /**
     * Screen width in pixels; each grid cell is sized to a square a quarter of this wide.
     */
    private int width;

    /**
     * Cancelled in onDestroy; a cancelled Timer cannot schedule further tasks.
     */
    private Timer timer = new Timer();
    private boolean first = false;
    private ImageView iv_gljsc, iv_saoyisao;
    private ImageButton bt_set;

    TextView t1;
    TextView t2;
    Context context = null;
    LocalActivityManager manager = null;
    ViewPager pager = null;
    TabHost tabHost = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_workmodule);
        context = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        // Created with single-activity mode true, and handed the saved state through
        // dispatchCreate right after construction.
        manager = new LocalActivityManager(this, true);
        manager.dispatchCreate(savedInstanceState);
        try {
            // A failure to register with AppManager is ignored so the screen still opens.
            AppManager.getAppManager().addActivity(this);
        } catch (Exception e) {

        }
        super.Sync(this.context, this, 2);
        // Both IsNonetLogin and later ApiVersion and UseOAMobilePermission come from this "Config"
        // file.
        sp = getSharedPreferences("Config", MODE_PRIVATE);
        IsNonetLogin = sp.getBoolean("IsNonetLogin", false);
        loadingText(context);

        // Order matters: the grids must be found before filldata sets adapters, and the user data
        // must be loaded before the init methods read entityIDList, uiRightItems, userrole and
        // UseOAMobilePermission.
        initView();
        initUserData();
        // A missing ApiVersion reads as 0, which selects the older init path.
        if (sp.getInt("ApiVersion", 0) >= 40700) {
            initRiChangData40700();
            initServerData40700();
        } else {
            initRiChangData();
            initServerData();
        }
        filldata();
    }


    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    private void initView() {
        iv_gljsc = $(ImageView.class, R.id.iv_gljsc);
        iv_saoyisao = $(ImageView.class, R.id.iv_saoyisao);
        officeGridView = $(NoScrollGridView.class, R.id.officeGridView);
        serviceGridView = $(NoScrollGridView.class, R.id.serviceGridView);
        officeGridView.setOnItemClickListener(this);
        serviceGridView.setOnItemClickListener(this);
    }

    private void initUserData() {
        // The numeric UserID is passed as a string to both right databases, which scope their
        // queries to that user.
        int UserID = CommonHelper.getConfigSingleIntKey(context, "UserID");

        UserRightDb userRightDb = new UserRightDb(String.valueOf(UserID));
        entityIDList = userRightDb.query();//用户拥有的权限
        // The shared database is closed after each query, before the next reader is created.
        DatabaseManager.getInstance().closeDatabase();
        Log.i("userrightsize", String.valueOf(entityIDList.size()));

        UIRightDb uiRightDb = new UIRightDb(String.valueOf(UserID));
        uiRightItems = uiRightDb.query();
        DatabaseManager.getInstance().closeDatabase();

        SelfInfoDb selfInfoDb = new SelfInfoDb();
        userrole = selfInfoDb.getUserRole();
        DatabaseManager.getInstance().closeDatabase();

        // Defaults to 0, which means tiles are shown on entity IDs alone.
        UseOAMobilePermission = sp.getInt("UseOAMobilePermission", 0);
    }




    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        int visableTag = 0;
        // getView stores the tile's drawable ID here, so the tag identifies the clicked tile in
        // either grid; a view without a tag does nothing.
        Object visableObj = view.getTag();

        if (visableObj != null) {
            // The tag is an Integer, so toString then Integer.valueOf gives back the same drawable
            // ID.
            visableTag = Integer.valueOf(visableObj.toString());

            if (visableTag == R.drawable.ic_ybcb_default) {
                intent = new Intent(context, MeterActivity.class);
                startActivity(intent);

            } else if (visableTag == R.drawable.ic_xunjian_default) {//巡检
                intent = new Intent(context, EquipmentBillActivity.class);
                startActivity(intent);

            } else if (visableTag == R.drawable.ic_zyxj_default) {  //自由巡检
                intent = new Intent(context, FreeInspectionActivity.class);
                startActivity(intent);

            } else if (visableTag == R.drawable.ic_cjcy_default) {   //承接查验
                intent = new Intent(context, UndertakeCheckListActivity.class);
                startActivity(intent);

            } else {
                // Any other tile, including every office tile such as overtime or leave, passes
                // its drawable ID and true to CommonHelper.AutoLogin.
                CommonHelper.AutoLogin(context, visableTag, true);
            }
        }

    }


    /**
     * 日常的数据填入
     */
    private void initRiChangData() {
        try {
            // The empty-list guard stops the icon list from being filled a second time.
            if (riChangList1 != null && riChangList1.size() == 0) {

                // Role 1, or any flag value other than 1, skips the UI-right check. For example,
                // with userrole 2, flag 1, entity 2270783 granted but right 6505 missing, the
                // overtime tile is left out.
                if (userrole == 1 || UseOAMobilePermission != 1) {//不判断界面权限
                    if (isHasEntityID(2270783, entityIDList)) {
                        riChangList1.add(R.drawable.ic_jiaban_default);
                        officeNames.add("加班");
                    }

                    if (isHasEntityID(2270785, entityIDList)) {
                        riChangList1.add(R.drawable.ic_tiaoxiu_default);
                        officeNames.add("调休");
                    }

                    if (isHasEntityID(2270774, entityIDList)) {
                        riChangList1.add(R.drawable.ic_xiujia_default);
                        officeNames.add("休假");
                    }

                } else {
                    if (isHasEntityID(2270783, entityIDList) && isHasRight(6505, uiRightItems)) {
                        riChangList1.add(R.drawable.ic_jiaban_default);
                        officeNames.add("加班");
                    }

                    if (isHasEntityID(2270785, entityIDList) && isHasRight(6515, uiRightItems)) {
                        riChangList1.add(R.drawable.ic_tiaoxiu_default);
                        officeNames.add("调休");
                    }

                    if (isHasEntityID(2270774, entityIDList) && isHasRight(6444, uiRightItems)) {
                        riChangList1.add(R.drawable.ic_xiujia_default);
                        officeNames.add("休假");
                    }
                }
            }

            // Business-trip tile kept in its own list so it always follows the three leave-related
            // tiles in officeList.
            if (riChangList2 != null && riChangList2.size() == 0) {

                if (userrole == 1 || UseOAMobilePermission != 1) {//不判断界面权限
                    if (isHasEntityID(2271138, entityIDList)) {
                        riChangList2.add(R.drawable.ic_cc_default);
                        officeNames.add("出差");
                    }

                } else {//判断界面权限

                    if (isHasEntityID(2271138, entityIDList) && isHasRight(8523, uiRightItems)) {
                        riChangList2.add(R.drawable.ic_cc_default);
                        officeNames.add("出差");
                    }
                }
            }

            // With all four rights granted, officeList becomes [jiaban, tiaoxiu, xiujia, cc],
            // matching officeNames "加班, 调休, 休假, 出差".
            officeList.addAll(riChangList1);
            officeList.addAll(riChangList2);

        } catch (Exception e) {

        }

    }

    private void initServerData() {
        try {

            if (serverList != null) {
                serverList.size();
                // Each call adds its icon and label together, keeping serverList and serviceNames
                // aligned; inspection and free inspection share one entity and right ID, so both
                // appear or neither does.
                addServer(621, 264, R.drawable.ic_ybcb_default, "仪表抄表");
                addServer(2272322, 12973, R.drawable.ic_xunjian_default, "巡检");
                addServer(2272322, 12973, R.drawable.ic_zyxj_default, "自由巡检");
                addServer(2273018, 15612, R.drawable.ic_cjcy_default, "承接查验");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 移动办公日常的数据
     */
    private void initRiChangData40700() {

        try {
            // Same tiles and the same permission rules as initRiChangData, used when ApiVersion is
            // at least 40700.
            if (riChangList1 != null && riChangList1.size() == 0) {

                if (userrole == 1 || UseOAMobilePermission != 1) {//不判断界面权限
                    if (isHasEntityID(2270783, entityIDList)) {
                        riChangList1.add(R.drawable.ic_jiaban_default);
                        officeNames.add("加班");
                    }

                    if (isHasEntityID(2270785, entityIDList)) {
                        riChangList1.add(R.drawable.ic_tiaoxiu_default);
                        officeNames.add("调休");
                    }

                    if (isHasEntityID(2270774, entityIDList)) {
                        riChangList1.add(R.drawable.ic_xiujia_default);
                        officeNames.add("休假");
                    }

                } else {
                    if (isHasEntityID(2270783, entityIDList) && isHasRight(6505, uiRightItems)) {
                        riChangList1.add(R.drawable.ic_jiaban_default);
                        officeNames.add("加班");
                    }

                    if (isHasEntityID(2270785, entityIDList) && isHasRight(6515, uiRightItems)) {
                        riChangList1.add(R.drawable.ic_tiaoxiu_default);
                        officeNames.add("调休");
                    }

                    if (isHasEntityID(2270774, entityIDList) && isHasRight(6444, uiRightItems)) {
                        riChangList1.add(R.drawable.ic_xiujia_default);
                        officeNames.add("休假");
                    }
                }
            }

            // Business-trip tile stays in riChangList2 so it is appended after the leave tiles.
            if (riChangList2 != null && riChangList2.size() == 0) {

                if (userrole == 1 || UseOAMobilePermission != 1) {//不判断界面权限
                    if (isHasEntityID(2271138, entityIDList)) {
                        riChangList2.add(R.drawable.ic_cc_default);
                        officeNames.add("出差");
                    }

                } else {//判断界面权限

                    if (isHasEntityID(2271138, entityIDList) && isHasRight(8523, uiRightItems)) {
                        riChangList2.add(R.drawable.ic_cc_default);
                        officeNames.add("出差");
                    }
                }
            }

            officeList.addAll(riChangList1);
            officeList.addAll(riChangList2);
        } catch (Exception e) {

        }
    }

    private void initServerData40700() {

        try {
            if (serverList != null) {
                serverList.size();
                // Same service tiles and rules as initServerData, taken on the 40700 path.
                addServer(621, 264, R.drawable.ic_ybcb_default, "仪表抄表");
                addServer(2272322, 12973, R.drawable.ic_xunjian_default, "巡检");
                addServer(2272322, 12973, R.drawable.ic_zyxj_default, "自由巡检");
                addServer(2273018, 15612, R.drawable.ic_cjcy_default, "承接查验");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void addServer(int entityID, int rightID, int icon, String name) {
        // Entity ID is always required; the right ID matters only when role is not 1 and the flag
        // is 1. For example, role 1 with entity 621 adds the meter tile even without right 264;
        // role 0, flag 1, entity present and right missing skips it.
        if (isHasEntityID(entityID, entityIDList) && (userrole == 1 || UseOAMobilePermission != 1 || isHasRight(rightID, uiRightItems))) {
            serverList.add(icon);
            serviceNames.add(name);
        }
    }

    /**
     * 为办公和服务两个网格填充数据
     */
    private void filldata() {
        // A ColorDrawable of 0 is fully transparent, so pressed cells show no selector highlight.
        officeGridView.setSelector(new ColorDrawable(0));
        officeGridView.setAdapter(new ItemAdapter(officeList, officeNames));

        serviceGridView.setSelector(new ColorDrawable(0));
        serviceGridView.setAdapter(new ItemAdapter(serverList, serviceNames));

        // Ends the loading indicator started by loadingText in onCreate, once both grids have
        // adapters.
        hideLoadingText();
    }

    //判断拥有这个id的权限吗
    private boolean isHasRight(int ID, List<UIRightItem> uiRightItems) {
        // Linear scan by getID; a null or empty list always yields false.
        if (uiRightItems != null && uiRightItems.size() > 0) {
            for (UIRightItem uiRightItem : uiRightItems) {
                if (uiRightItem.getID() == ID) {
                    return true;
                }
            }
        }
        return false;
    }

    //判断拥有这个id的权限吗
    private boolean isHasEntityID(int ID, List<Integer> entityIDList) {
        if (entityIDList != null && entityIDList.size() > 0) {
            // Linear scan over the boxed IDs; a null or empty list yields false, so no tile is
            // shown.
            for (int i : entityIDList) {
                if (i == ID) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Grid adapter over parallel lists: imgs holds drawable IDs and names holds their labels at
     * the same positions.
     */
    public class ItemAdapter extends BaseAdapter {
        private List<Integer> imgs;
        private List<String> names;

        public ItemAdapter(List<Integer> imgs, List<String> names) {
            this.imgs = imgs;
            this.names = names;
        }


        @Override
        public int getCount() {
            // Count comes from imgs alone, so names must hold at least as many entries or getView
            // fails on the missing label.
            return imgs.size();
        }

        @Override
        public Object getItem(int position) {
            return imgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Inflates a new cell only when no recycled view is given; recycled cells are
                // fully rebound below.
                convertView = View.inflate(context, R.layout.serviceitem, null);
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.itemimg);
            TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
            RelativeLayout linearLayout = (RelativeLayout) convertView.findViewById(R.id.rl);
            // Cell is a square of width/4, e.g. 270×270 pixels on a 1080-pixel-wide screen.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 4, width / 4);
            linearLayout.setLayoutParams(layoutParams);
            iv.setImageResource(imgs.get(position));
            tv.setText(names.get(position));
            // The drawable ID tag is what onItemClick parses to decide which screen to open.
            convertView.setTag(imgs.get(position));

            return convertView;
        }
    }

    //通知服务器将登录活跃状态置为未登录
    private void updateloginactivestate() {
        // Runs on a new thread and swallows every exception, so the caller neither waits for nor
        // learns of a failure.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    SelfInfoDb selfInfoDb = new SelfInfoDb();
                    String ClientID = selfInfoDb.getClientID();

                    HashMap<String, Object> param = new HashMap<String, Object>();
                    // The request carries the ClientID stored in SelfInfoDb and isLogin set to
                    // false.
                    param.put("ClientID", ClientID);
                    param.put("isLogin", false);
                    ServiceHelper.Invoke("UpdateLoginActiveState", param, context);
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * 重置 first 标记
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            // Clears the first flag whenever the timer fires this task.
            first = false;
        }
    }

}

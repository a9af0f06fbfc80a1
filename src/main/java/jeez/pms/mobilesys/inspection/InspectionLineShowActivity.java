/*
 * Shows the points of one inspection route for the EquipmentBill passed in the intent, and lets
 * the user open a point or record its location. The points come from the local inspection
 * database. Each onStart, and each RESULT_OK return from InspectionPointItemActivity, reloads the
 * items, picks the first unchecked one as the current point and rebuilds the adapter. A row's
 * locate button sends message 1 to this page's handler with the row index, and the handler
 * requests a Baidu location fix. MyLocationListener then stores the fix for that row's point when
 * the fix is usable and, if the point already has coordinates, lies within distance 50 of them.
 * The listener is registered in onStart and removed in onStop.
 */
package jeez.pms.mobilesys.inspection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.ContentValue;
import jeez.pms.bean.EquipmentBill;
import jeez.pms.bean.InspectionContent;
import jeez.pms.bean.InspectionTypeEnum;
import jeez.pms.bean.Point;
import jeez.pms.bean.PointItemViewModel;
import jeez.pms.bean.PointViewModel;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.InspectionDb;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;

/**
 * 巡检线路页
 */
public class InspectionLineShowActivity extends BaseActivity implements
        View.OnClickListener {
    public static final int RESULTCODE = 1;
    /**
     * Request code for every launch of InspectionPointItemActivity; onActivityResult acts on the
     * result code alone and never checks this value.
     */
    private final int REQUESTCODE = 0;
    private Context cxt;
    private EquipmentBill mEquipmentBill;
    private ListView mListView;
    private List<Point> poiList;
    private ImageButton bt_back;
    /**
     * Read from the "count" extra; zero makes back simply finish, any other value opens
     * EquipmentBillActivity before finishing.
     */
    private int count;
    private TextView titlestring;
    private boolean mIsStop;

    public static SharedPreferences sp;
    private boolean isUnderLine;
    private InspectionDb db;
    private List<ContentValue> mItemResult;
    private InspectionContent inspectionContent;
    private InspectionDb inspecDB;
    private String remark;
    private PointViewModel mPointViewModel;
    private InspectionTypeEnum mPointType;
    /**
     * ID of the first unchecked item of the route, set by getCurrentItemID; it starts at 0 and
     * keeps its previous value when every item is checked.
     */
    private int currentItemID = 0;
    private InspectionLineShowAdapter lineAdapter;
    private static final String tag = InspectionLineShowActivity.class
            .getSimpleName();
    /**
     * Created once and only refilled in place, because each adapter built in initPointListInfo
     * holds this same list object, so clear/addAll followed by notifyDataSetChanged is enough to
     * refresh the rows.
     */
    private List<PointItemViewModel> pivmList = new ArrayList<PointItemViewModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jz_inspection_line_show);
        CommonHelper.initSystemBar(this);
        cxt = this;
        AppManager.getAppManager().addActivity(this);
        CrashHandler.getInstance().init(this);// 注册全局异常捕捉
        sp = getSharedPreferences("Config", Context.MODE_PRIVATE);
        isUnderLine = sp.getBoolean("Inspect", false);
        loading(cxt, "正在初始化信息");
        // Message 2 hides the loading dialog after 2000 ms, whether or not the list has loaded by
        // then.
        handler.sendEmptyMessageDelayed(2, 2000);
        SDKInitializer.initialize(this.cxt.getApplicationContext());
        // The client is created here but gets no listener until onStart registers
        // mMyLocationListener.
        this.mLocationClient = CommonHelper.baiduLocation(cxt, 0);
        this.mMyLocationListener = new MyLocationListener();
        initview();
        // Must run before onStart, which reads mEquipmentBill; without an "EquipmentBill" extra
        // the bill is null and loading the list throws a NullPointerException.
        getIntentParam();

    }

    protected void onStart() {
        super.onStart();
        // Clears any pending row, so the listener ignores fixes until a locate button is tapped
        // again.
        position = -1;
        this.mLocationClient.registerLocationListener(this.mMyLocationListener);
        initPointListInfo();
    }

    /**
     * 初始化点列表信息
     *
     */
    private void initPointListInfo() {
        // The list is refilled before the current item is looked up; both read the same bill's
        // items from the database separately.
        addDeviceInspectionMultiPoint();
        // 获取巡检线路中没有巡检的第一个点的ID,其中包含设备点和非设备点
        getCurrentItemID(mEquipmentBill.getBillID());
        Log.e(tag, "currentItemID = " + currentItemID);
        if (pivmList != null) {
            // Rebuilt on every call so its current-point highlight follows the latest currentItemID.
            lineAdapter = new InspectionLineShowAdapter(cxt, pivmList,
                    currentItemID, handler);
            mListView.setAdapter(lineAdapter);
        }
    }

    /**
     * 巡检线路下的点信息
     *
     */
    private void addDeviceInspectionMultiPoint() {
        List<PointItemViewModel> pvmList = new InspectionDb()
                .getInspectionItem(mEquipmentBill.getBillID());
        // Clearing and refilling keeps the list object the adapter already holds.
        pivmList.clear();
        pivmList.addAll(pvmList);
        // Each read through InspectionDb is paired with closeDatabase on the shared
        // DatabaseManager.
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * 获取当前所需要巡检点的itemID
     *
     * @param mBillID
     */
    private void getCurrentItemID(int mBillID) {
        InspectionDb db = new InspectionDb();
        List<PointItemViewModel> list = db.getInspectionItem(mBillID);
        Log.i(tag, "list = " + list.toString());
        // Items are scanned in the order the database returns them. Example: IsChecked values
        // 1,1,0,0 on IDs 5,6,7,8 give currentItemID 7.
        for (PointItemViewModel vm : list) {
            int isCheck = vm.getIsChecked();
            if (isCheck == 0) {
                currentItemID = vm.getID();
                Log.i(tag, "currentItemID1 = " + currentItemID);
                // 如果PointTY等于0就是设备,反之不是
                if (vm.getPointTY() == 0) {
                    // Only device points (PointTY 0) get their show number updated for the bill
                    // when they become current.
                    db.updateShowNoByBillID(mBillID, vm.getPointShowNo(),
                            vm.getEQID(), vm.getPointTY());
                }
                // The database is closed on this early return as well as after the loop.
                DatabaseManager.getInstance().closeDatabase();
                return;
            }

        }
        // Reached only when every item is checked or the list is empty; currentItemID then keeps
        // its old value.
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * 获取Intent传过来的参数
     *
     */
    private void getIntentParam() {
        Intent i = getIntent();
        if (i != null) {
            count = i.getIntExtra("count", 0);// 就判断是0、或者不是0，是0就finish退出
            mEquipmentBill = (EquipmentBill) i
                    .getSerializableExtra("EquipmentBill");
            mIsStop = i.getBooleanExtra("isStop", false);
        }
    }

    /**
     * 初始化控件
     *
     */
    private void initview() {

        mListView = (ListView) findViewById(R.id.mListView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tap position indexes pivmList directly. Example: with item IDs 11,12,13,
                // tapping the second row sends listItemID 12, FirstItemID 11 and LastItemID 13.
                PointItemViewModel model = pivmList.get(position);
                int FirstItemID = pivmList.get(0).getID();// 获取线路的第一个点
                int LastItemID = pivmList.get(pivmList.size() - 1).getID();// 获取线路的最后一个点
                int listItemID = model.getID();
                int billID = model.getBillID();
                int pointShowNo = model.getPointShowNo();
                int isChecked = model.getIsChecked();
                Intent intent = new Intent(cxt,
                        InspectionPointItemActivity.class);
                Bundle bundle = new Bundle();
                // The point page gets both the route's current item and the tapped item, which
                // differ when the user opens a point other than the current one.
                bundle.putInt("currentItemID", currentItemID);
                bundle.putInt("listItemID", listItemID);
                bundle.putInt("billID", billID);
                bundle.putInt("pointShowNo", pointShowNo);
                bundle.putInt("isChecked", isChecked);
                bundle.putInt("LastItemID", LastItemID);
                bundle.putInt("FirstItemID", FirstItemID);
                bundle.putSerializable("EquipmentBill", mEquipmentBill);
                bundle.putBoolean("isStop", false);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUESTCODE);

            }
        });
        bt_back = (ImageButton) findViewById(R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        bt_back.setOnClickListener(this);
        titlestring = (TextView) findViewById(R.id.titlestring);
        titlestring.setText("巡检线路");
    }

    /**
     * 点击进入下一页
     *
     */
    private void equipGo() {
        // Starts the point page with only the bill and the stop flag, without the item IDs that a
        // row tap passes.
        Intent intent = new Intent(cxt, InspectionPointItemActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("EquipmentBill", mEquipmentBill);
        bundle.putBoolean("isStop", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUESTCODE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                // Same branching as onBackPressed: a zero count just closes this page, otherwise
                // the bill list is reopened with "fromInspectionLine" set.
                if (count == 0) {
                    this.finish();
                } else {
                    Intent i = new Intent(this.cxt,
                            EquipmentBillActivity.class);
                    i.putExtra("fromInspectionLine", true);
                    startActivity(i);
                    this.finish();
                }
                break;

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (count == 0) {
            this.finish();
        } else {
            Intent i = new Intent(this.cxt, EquipmentBillActivity.class);
            i.putExtra("fromInspectionLine", true);
            startActivity(i);
            this.finish();
        }

    }

    @Override
    public void hideLoadingBar() {
        // Safe to call when no dialog was shown; used both by the delayed message 2 and by the
        // location listener once a fix arrives.
        if (loadingBar != null) {
            loadingBar.dismiss();
        }
    }

    /**
     * Message 1 comes from the adapter's locate button with the row index in obj; message 2 is the
     * delayed close of the loading dialog from onCreate.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A location request is made only when obj is set and CommonHelper.openGPS
                    // returns false; otherwise the tap does nothing here.
                    if (msg.obj != null && !CommonHelper.openGPS(cxt)) {
                        loading(cxt, "正在定位...");
                        // Remembers which row asked for a location so the listener can match the
                        // next fix to that point.
                        position = (Integer) msg.obj;

                        // Marks a request as pending; the listener clears it on the first fix it
                        // handles.
                        isLocation = true;
                        mLocationClient.requestLocation();
                    }
                    break;
            case 2:
                    hideLoadingBar();
                    break;
            }

        }
    };

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("onActivityResult", "jinlaile");
        // The two result checks are independent: RESULT_OK reloads the list and marks the new
        // current point.
        if (resultCode == RESULT_OK) {
            initPointListInfo();
        }
        // Finish_Inspection_Task from the point page closes this page as well.
        if (resultCode == InspectionPointItemActivity.Finish_Inspection_Task) {
            this.finish();

        }
    }

    protected void onStop() {
        super.onStop();
        // Unregistering here pairs with the registration in onStart, so no fixes are handled while
        // the page is stopped.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mMyLocationListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    public LocationClient mLocationClient;
    private LocationManager locationmanager;
    public MyLocationListener mMyLocationListener;

    public BDLocation mLocation;
    /**
     * Row index waiting for a location fix, or -1 when no locate button has been tapped since the
     * last onStart.
     */
    private int position = -1;
    /**
     * True from a locate request until the next fix is handled, so only one fix is applied per
     * tap.
     */
    private boolean isLocation = false;

    /**
     * 定位
     *
     *
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Runs for every fix the client delivers; most do nothing unless a row is pending.
            Log.i("devuser", "正在监听中。。。。");
            mLocation = location;
            if (mLocation != null) {

                // Both checks are needed: position selects the row and isLocation makes sure a
                // request is still waiting.
                if (position != -1 && isLocation) {
                    // Cleared before any branch, so a failed or out-of-range fix also ends the
                    // request and needs a new tap.
                    isLocation = false;
                    hideLoadingBar();
                    PointItemViewModel model = pivmList.get(position);
                    if (model != null) {
                        // 当前位置的经纬度,保留六位小数
                        double LongNew = CommonUtils
                                .getRemainSixDecimal(mLocation.getLongitude());
                        double LatNew = CommonUtils
                                .getRemainSixDecimal(mLocation.getLatitude());
                        // A fix that rounds to 0 on either axis is treated as a failed location.
                        if (LongNew != 0 && LatNew != 0) {
                            // With no stored point coordinates (both 0) the fix is saved without
                            // any distance check.
                            if (model.getPointLongitude() == 0
                                    && model.getPointLatitude() == 0) {
                                InspectionDb db = new InspectionDb();
                                db.insertLocation(model.getBillID(),
                                        model.getPointID(), LongNew, LatNew);
                                // The bill's items are reloaded in place after the insert, so
                                // getView can show the button as located.
                                List<PointItemViewModel> pvmList = db
                                        .getInspectionItem(model.getBillID());
                                pivmList.clear();
                                pivmList.addAll(pvmList);
                                DatabaseManager.getInstance().closeDatabase();
                                lineAdapter.notifyDataSetChanged();

                            } else {
                                // 两个点之间的距离
                                double distance = CommonHelper.getDistance(
                                        model.getPointLongitude(),
                                        model.getPointLatitude(), LongNew,
                                        LatNew);
                                // Logs the stored point and the new fix that the distance was
                                // computed from.
                                Log.i("devuser", "mModel.getPointLongitude() = " + model.getPointLongitude());
                                Log.i("devuser", "mModel.getPointLatitude() = " + model.getPointLatitude());
                                Log.i("devuser", "longitude = " + LongNew );
                                Log.i("devuser", "latitude = " + LatNew );
                                // The fix is accepted at distance 50 or less from the stored
                                // point, as computed by CommonHelper.getDistance; larger distances
                                // only raise an alert and store nothing.
                                if (distance <= 50) {
                                    InspectionDb db = new InspectionDb();
                                    db.insertLocation(model.getBillID(),
                                            model.getPointID(), LongNew, LatNew);
                                    List<PointItemViewModel> pvmList = db
                                            .getInspectionItem(model.getBillID());
                                    pivmList.clear();
                                    pivmList.addAll(pvmList);
                                    DatabaseManager
                                            .getInstance().closeDatabase();
                                    lineAdapter.notifyDataSetChanged();
                                } else {
                                    alert("您所在位置不在巡检范围内");
                                }
                            }
                        } else {
                            alert("定位失败,请检查定位设置");
                        }
                    }
                }

            } else {
                alert("定位失败,请检查定位设置");
            }

        }

    }

}

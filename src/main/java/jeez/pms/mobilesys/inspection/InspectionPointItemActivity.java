/*
 * Runs one stop of a patrol inspection: it shows a point's header, its check items, a remark,
 * photos, a location check and a barcode field, then records the result. It starts in one of two
 * modes, chosen in initEquipmentBill. Route mode gets an EquipmentBill and walks list items
 * through the listItemID and currentItemID cursors. Scan mode gets a ScanEntity for a single
 * point. Save builds an InspectionContent and either writes it to InspectionDb when offline mode
 * (prefs key "Inspect") is on, or sends it through InspectionAsync. On success, handler message 1
 * advances to the next unchecked point or closes the route. intitView must run before
 * initEquipmentBill, because the second fills the views the first finds.
 */
package jeez.pms.mobilesys.inspection;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.google.Zxing.CaptureActivity;
import com.residemenu.main.lib.Utils;
import com.smartshell.bluetooth.SmartshellBt;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jeez.pms.adapter.AutoCompleteInspectionScanCode;
import jeez.pms.adapter.InspectionPointItemsAdapter1;
import jeez.pms.asynctask.InspectionAsync;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.EquipmentBill;
import jeez.pms.bean.InspectionContent;
import jeez.pms.bean.InspectionContentModel;
import jeez.pms.bean.InspectionContentResult;
import jeez.pms.bean.InspectionDispatch;
import jeez.pms.bean.InspectionFactory;
import jeez.pms.bean.InspectionItem;
import jeez.pms.bean.InspectionTypeEnum;
import jeez.pms.bean.InspectionViewHodler;
import jeez.pms.bean.PointItemViewModel;
import jeez.pms.bean.PointViewModel;
import jeez.pms.bean.ScanEntity;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.InspectionDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.PhotoDb;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.PhotoActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.deviceinfo.DeviceInfoActivity;
import jeez.pms.mobilesys.dispatch.DispatchTypeActivity;
import jeez.pms.mobilesys.dispatch.OrgSelectActivity;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.slipbutton.OnChangedListener;
import jeez.pms.slipbutton.SlipButton;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.MyListView;
import jeez.pms.view.TextBox;

//巡检项目列表Activity

public class InspectionPointItemActivity extends BaseActivity {

    private ImageButton mImageButtonScanCode;
    private LinearLayout mLayoutll;
    private TextBox mPointSeq, mPointName, mPointAddress, mName, mTime;
    private LinearLayout mLineMap;
    private TextView titlestring, mLineName;
    private AutoCompleteTextView mAutoScanCode;
    private EditText mRemark;
    private Button mButtonDispatch, mButtonPhoto, mButtonSave, mButtonLost;
    private ImageButton mButtonBack;
    private MyListView mListView;

    private boolean isPreItem = false;
    private InspectionPointItemsAdapter1 mInspectionPointItemsAdapter;

    private boolean isLostFromLine = false;

    /**
     * Sequence number of the point on screen. It is seeded from pointShowNo or the scan entity,
     * then replaced by database values, and it keys item queries, saves and dispatch.
     */
    private int mShowNo;


    private EquipmentBill mEquipmentBill;
    private PointViewModel mPointViewModel;
    private String pointName;
    private String pointScanCode;
    private int pointShowNo;//线路详情到巡检点列表时，获取需要巡检的巡检项的ID

    private int listItemID;//点击巡检任务列表时获取listitem的ID，后期进入列表从此ID开始
    private int currentItemID;//当前正在巡检的节点
    private int preListItemID = -1;//上一个项目的ID
    private int mLastItemID;//列表的最后一个
    private int mFirstItemID;//列表的第一个
    private boolean mIsStop = false;//是否停检任务

    /**
     * Barcode the current point expects. The focus listener, the autocomplete click, save and the
     * camera-scan result all compare the barcode field against it; save skips the check when it is
     * empty.
     */
    private String mScanCode;
    private boolean hasRemark;//是否备注
    private int UserID, mPointTypeID, mEquipID, billID, isChecked;
    private int mPointID;
    private InspectionTypeEnum mPointType;
    private List<ContentValue> mItemResult; //项目结果，从数据库读取，此处存放在全局，适配器可访问

    /**
     * Result code set only when the route is fully done and its local bill data has been deleted,
     * so the caller can tell this apart from a plain RESULT_OK.
     */
    public final static int Finish_Inspection_Task = 1001;
    public static final int RESULTCODE = 1;

    /**
     * When true, Save writes to the local database instead of the server. It is mirrored in the
     * "Config" prefs key "Inspect" and in the slip button.
     */
    private boolean isUnderLine;//是否需要离线巡检
    public static SharedPreferences sp;

    private boolean isNext = false; //是否点的下一个检测点
    /**
     * When true, save demands a non-empty remark, per-item checks are skipped, and the flag is
     * passed to updateInspectionContent; every successful save or reply resets it to false.
     */
    private boolean mIsLost;
    private String remarkFromLine;
    /**
     * Last content built by save, kept so that handler case 1 can write the same object to the
     * local database after the server accepts it.
     */
    private InspectionContent inspectionContent;
    private ScanEntity scanEntity;
    private Context mContext;

    private Dialog dialog;
    private TextView dialog_textview;
    /**
     * Actions broadcast for the Bluetooth barcode device; myReceiver reads data of kind 1 and the
     * ack codes.
     */
    private static final String ACTION_SMARTSHELL_DEVICE_DATA = "action.broadcast.smartshell.data";
    private static final String ACTION_SMARTSHELL_DEVICE_ACK = "com.smartshell.device.ack";

    private SmartshellBt smartshellbtobj;

    private RelativeLayout rl_slip_button;
    private SlipButton slipButton;

    private TextView tView;

    private LocationClient mLocationClient;
    private MyLocationListener mMyLocationListener;
    private boolean isLocation = false;
    private static final int Select_PHOTO = 10;
    private List<Accessory> accessories = new ArrayList<Accessory>();
    private String theLarge = "";
    /**
     * Most recent fix from MyLocationListener, stored even when no location was requested;
     * onActivityResult reads it to write coordinates into the photo watermark.
     */
    static BDLocation mLocation;
    private Rfid mRfid;
    private ToneGenerator mToneGenerator;// 蜂鸣器控件
    private int width;
    private Button bt_location;//定位按钮
    private String inspectionTime;//巡检点拍照的保存时间
    private String savedDate;//之前离线保存的的时拍照的时间作为检测项的日期，如果没有，就获取手机当前时间
    private AccessoryView av_checkwork;//拍照
    private RadioGroup rg_qualified;
    private RadioButton all_qualified,none_qualified;
    /**
     * One-shot flag that makes the radio group listener ignore the change fired by clearCheck in
     * changeQualifiedStatus.
     */
    private boolean cancleCheck;
    /**
     * Request code for the camera scanner; its reply is read in the resultCode 0 branch of
     * onActivityResult.
     */
    private static final int INSPECTION_REQUEST = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.activity_inspection_point_item);

        CommonHelper.initSystemBar(this);
        mContext = this;
        AppManager.getAppManager().addActivity(this);
        CrashHandler.getInstance().init(mContext);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen width in pixels, kept so intitView can size tView to the space left beside the
        // switch icon.
        width = dm.widthPixels;
        UserID = CommonHelper.getConfigSingleIntKey(mContext,
                "UserID");
        super.Sync(mContext, this, 2);

        //读取是否离线巡检
        setFeature();
        // The loading bar is hidden by handler message 3 after a fixed 2000 ms, not when
        // initialisation finishes.
        loading(mContext,"正在初始化信息");
        handler.sendEmptyMessageDelayed(3,2000);

        /**
         * 初始化百度定位
         */
        SDKInitializer.initialize(getApplicationContext());
        mLocationClient = CommonHelper.baiduLocation(this, 5000);
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);
        // Views must exist before initEquipmentBill runs, because it touches mLayoutll,
        // slipButton, bt_location and the text boxes.
        intitView();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SMARTSHELL_DEVICE_DATA);
        intentFilter.addAction(ACTION_SMARTSHELL_DEVICE_ACK);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // From Android 13 a receiver registered at runtime must declare whether it is exported;
        // not exported keeps other apps from sending these actions, while system broadcasts such
        // as CONNECTIVITY_ACTION still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver, intentFilter);
        }
        // Runs last, after the receiver and location client are ready, because it may load a point
        // and refresh the location button.
        initEquipmentBill();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores only the point identity and visible texts; the cursors, billID and the mode are
        // rebuilt from the intent by initEquipmentBill when onCreate runs again.
        outState.putInt("mShowNo", mShowNo);
        outState.putInt("mEquipID", mEquipID);
        outState.putInt("mPointTypeID", mPointTypeID);

        outState.putString("pointName", pointName);
        outState.putString("pointScanCode", pointScanCode);

        outState.putInt("mPointID", mPointID);

        outState.putString("mPointAddress", mPointAddress.getText().toString());
        outState.putString("mPointSeq", mPointSeq.getText().toString());
        outState.putString("mTime", mTime.getText().toString());
        outState.putString("mName", mName.getText().toString());
        outState.putString("mAutoScanCode", mAutoScanCode.getText().toString());


        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so the texts restored here overwrite what initEquipmentBill has
        // just loaded from the database.
        mShowNo = savedInstanceState.getInt("mShowNo");

        String tmpSequence = savedInstanceState.getString("mPointSeq");
        mPointSeq.setText(tmpSequence);

        pointName = savedInstanceState.getString("pointName");
        mPointName.setText(pointName);

        pointScanCode = savedInstanceState.getString("pointScanCode");

        String tmpAutoScanCode = savedInstanceState.getString("mAutoScanCode");
        mAutoScanCode.setText(tmpAutoScanCode);

        String tmpPointAddress = savedInstanceState.getString("mPointAddress");
        mPointAddress.setText(tmpPointAddress);

        String tmpTime = savedInstanceState.getString("mTime");
        mTime.setText(tmpTime);

        String tmpName = savedInstanceState.getString("mName");
        mName.setText(tmpName);

        super.onRestoreInstanceState(savedInstanceState);
    }

    private void initEquipmentBill() {
        // Without extras nothing is loaded, and the early return also skips initLoctionButton, so
        // the button keeps its layout state.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null || bundle.isEmpty())
            return;

        // A ScanEntity extra selects scan mode; without one the route-mode extras are read
        // instead.
        scanEntity = (ScanEntity) bundle.getSerializable("ScanEntity");

        if (scanEntity == null) {
            mEquipmentBill = (EquipmentBill) bundle.getSerializable("EquipmentBill");
            currentItemID = bundle.getInt("currentItemID");
            listItemID = bundle.getInt("listItemID");
            billID = bundle.getInt("billID");
            pointShowNo = bundle.getInt("pointShowNo");
            isChecked = bundle.getInt("isChecked");
            mLastItemID = bundle.getInt("LastItemID");
            mFirstItemID = bundle.getInt("FirstItemID");
            mIsStop = bundle.getBoolean("isStop");
            // The walk starts at the point number handed over by the route detail screen.
            mShowNo = pointShowNo;
            // A point already inspected (isChecked 1) hides mLayoutll; any other value shows it.
            if (isChecked == 1) {
                mLayoutll.setVisibility(View.GONE);
            } else {
                mLayoutll.setVisibility(View.VISIBLE);
            }

            // Result options must be loaded before initPointInfo, because loadPointItems passes
            // mItemResult to the adapter.
            getItemResult();
            initPointInfo();
        } else {
            // Scan mode shows a "基本信息" link that opens DeviceInfoActivity for this scan code, but
            // only when a network is connected.
            TextView tv_edit = (TextView) findViewById(R.id.tv_edit);
            tv_edit.setVisibility(View.VISIBLE);
            tv_edit.setText("基本信息");
            tv_edit.setTextColor(getResources().getColor(R.color.jz_blue_2486D9));
            tv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CommonHelper.isConnectNet(mContext)) {
                        alert("没有连接到网络,请检查网络设置");
                        return;
                    }
                        Intent intent=new Intent(mContext,DeviceInfoActivity.class);
                        Bundle bundle2= new Bundle();
                        bundle2.putString("ScanCode",scanEntity.getScanCode());
                        intent.putExtras(bundle2);
                        startActivity(intent);

                }
            });

            billID = scanEntity.getScanBillID();
            // parseInt throws NumberFormatException on a non-numeric show number, and nothing here
            // catches it.
            mShowNo = Integer.parseInt(scanEntity.getShowNum());
            mEquipID = scanEntity.getEquipID();
            mPointTypeID = scanEntity.getType();

            // Scan mode always submits online. It forces the "Inspect" pref to false, which
            // persists for other screens too, locks the switch, hides the lost button and disables
            // manual barcode entry.
            isUnderLine = false;
            slipButton.setChecked(false);
            sp.edit().putBoolean("Inspect", false).commit();
            slipButton.setEnabled(false);
            setSaveButtonState(mContext, mButtonSave, isUnderLine);
            rl_slip_button.setVisibility(View.GONE);
            mAutoScanCode.setEnabled(false);
            mImageButtonScanCode.setEnabled(false);
            mButtonLost.setVisibility(View.GONE);
            mScanCode = scanEntity.getScanCode();

            initPointInfo1();

        }
        // Runs after mPointID has been set by either branch, since the stored location is keyed by
        // bill and point.
        initLoctionButton();
    }

    private void initLoctionButton() {
        // Marks the button "已定位" and disables it when a stored fix exists. A stored fix needs at
        // least one non-zero coordinate and must not have both coordinates equal to
        // Double.MIN_VALUE. For example, (0, 0) leaves the button enabled, and (113.2, 0) disables
        // it.
        InspectionDb db = new InspectionDb();
        PointItemViewModel pvm = db.queryLocation(billID, mPointID);
        DatabaseManager.getInstance().closeDatabase();
        if (pvm != null && (pvm.getLongitude() != 0 || pvm.getLatitude() != 0) && (pvm.getLongitude() != Double.MIN_VALUE || pvm.getLatitude() != Double.MIN_VALUE)) {
            bt_location.setBackgroundResource(R.drawable.shape_gray_stroke);
            bt_location.setText("已定位");
            bt_location.setTextColor(mContext.getResources().getColor(R.color.tgray));
            bt_location.setEnabled(false);
        } else if (scanEntity != null) {
            if (scanEntity.getEmpLongitude() != 0 && scanEntity.getEmpLatitude() != 0) {
                bt_location.setBackgroundResource(R.drawable.shape_gray_stroke);
                bt_location.setText("已定位");
                bt_location.setTextColor(mContext.getResources().getColor(R.color.tgray));
                bt_location.setEnabled(false);
            } else {
                bt_location.setBackgroundResource(R.drawable.location_bg_seletor);
                bt_location.setText("定位");
                bt_location.setTextColor(mContext.getResources().getColor(R.color.bluemenu));
                bt_location.setEnabled(true);
            }
        } else {
            bt_location.setBackgroundResource(R.drawable.location_bg_seletor);
            bt_location.setText("定位");
            bt_location.setTextColor(mContext.getResources().getColor(R.color.bluemenu));
            bt_location.setEnabled(true);
        }
    }

    private void initPointInfo1() {
        // Fills the header from the scan entity; point type 0 means equipment and shows the
        // equipment name, any other value means area and shows the point name.
        mPointID = scanEntity.getPointID();
        mLineName.setText(scanEntity.getLineName());
        titlestring.setText(scanEntity.getLineName());
        mPointSeq.setText(scanEntity.getShowNum());
        mPointName.setText(scanEntity.getPointName());

        mPointAddress.setText(scanEntity.getAddress());
        mTime.setText(scanEntity.getScanTime());
        if (mPointTypeID == 0){
            mName.setText(scanEntity.getEquipName());
            mPointType = InspectionTypeEnum.EQUIP;
        }else{
            mName.setText(scanEntity.getPointName());
            mPointType = InspectionTypeEnum.AREA;
        }

        mAutoScanCode.setText(scanEntity.getScanCode());

        InspectionDb db = new InspectionDb();
        // Whether the point was inspected is read from the local database, then the items come
        // from the factory chosen by point type.
        isChecked = db.getIsChecked(billID, mPointTypeID, mShowNo, mEquipID);
        DatabaseManager.getInstance().closeDatabase();
        List<PointItemViewModel> pvmList = new InspectionFactory(mContext).GetItems(mPointType)
                .GetItems(billID, mEquipID, mShowNo, mIsStop);
        Log.i("tester", billID + ","+ mEquipID + "," + mShowNo + "," + mIsStop + ","+ mPointType);

        // Locally stored items take priority; only when none exist is the list built from the scan
        // entity's own items.
        if (pvmList != null && pvmList.size() > 0) {
            Log.i("tester", "pvmList.size() = " + pvmList.size());
            String remark = pvmList.get(0).getRemark();
            // For an inspected point it restores the remark, the saved date and the photos, and
            // hides the add button so the attachments are shown read-only.
            if (isChecked == 1) {
                if (remark != null) {
                    mRemark.setText("" + remark);
                }
                InspectionDb iDb = new InspectionDb();
                // savedDate becomes the content date in getInspectionContent1 when the photos
                // carry no time of their own.
                savedDate = iDb.getInspectionDate(billID, mPointTypeID, mShowNo, mEquipID);
                List<Accessory> photos = iDb.getPhotos(iDb.getInspectionContentId(billID, mPointTypeID, mShowNo, mEquipID));
                DatabaseManager.getInstance().closeDatabase();
                accessories.clear();
                if (photos != null && photos.size() != 0) {
                    accessories.addAll(photos);
                    av_checkwork.setVisibility(View.VISIBLE);
                    av_checkwork.setAddBtnVisible(false);
                    try {
                        av_checkwork.bind(accessories);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    av_checkwork.setVisibility(View.GONE);
                }
            }
            loadPointItems(pvmList, isChecked);
        } else {
            setContentItems();
        }
    }

    private void setContentItems() {
        try {

            List<PointItemViewModel> list = new ArrayList<PointItemViewModel>();

            List<InspectionItem> items = scanEntity.getItems().getList();
            if (items != null && items.size() > 0) {
                PointItemViewModel pivm;
                for (InspectionItem pi : items) {
                    // For equipment (type 0) the loop stops at the first stopped item, dropping it
                    // and everything after. Items A, B (stopped), C give a list of A only.
                    if(scanEntity.getType()==0){
                        if (pi.getIsStop()) {
                            break;
                        }
                    }
                    pivm = new PointItemViewModel();
                    pivm.setItemID(pi.getItemID());
                    pivm.setType(pi.getType());
                    pivm.setName(pi.getName());
                    pivm.setIsM(pi.getIsM());
                    pivm.setRV(pi.getRV());
                    pivm.setRecordNum(pi.getRecordNum());
                    list.add(pivm);
                }
            }

            Log.i("size2", String.valueOf(list.size()));

            // An empty list alerts and finishes the screen; the return keeps loadPointItems from
            // running with nothing.
            if (list.size() <= 0) {
                alert("没有找到巡检项目");
                finish();
                return;
            }

            loadPointItems(list, isChecked);
        } catch (Exception e) {
            alert("初始化节点项目失败,失败信息：" + e.toString());
        }

    }

    private void initPointInfo() {

        try {
            // The cursor wraps to the start: with first 5 and last 9, a listItemID of 10 becomes
            // 5.
            if (listItemID > mLastItemID) {
                listItemID = mFirstItemID;
            }
            InspectionDb db = new InspectionDb();

            // If no content row exists for this list item, nothing changes on screen, and the
            // database is closed at the end.
            InspectionContent content = db.getInspectionContentByBillID(billID, listItemID);

            if (content != null) {

                isChecked = content.getIsChecked();

                // Reached through next or lost on a point already inspected, it moves past that
                // point. currentItemID advances only while it equals listItemID, then
                // gotoNextPoint calls this method again, which repeats until an unchecked point or
                // the route end.
                if (isNext && isChecked == 1) {
                    isNext = false;
                    if (currentItemID == listItemID) {
                        currentItemID += 1;
                        // The return skips the close at the bottom, so the database is closed here
                        // before the route is finished.
                        if (currentItemID > mLastItemID) {
                            inspectionCompleted();
                            DatabaseManager.getInstance().closeDatabase();
                            return;
                        }
                    }
                    listItemID += 1;
                    gotoNextPoint();
                } else {
                    // preListItemID holds the item left by the last advance; arriving back on it
                    // means the walk has gone all the way around, so the user is told this is the
                    // last point not yet inspected.
                    if (preListItemID == listItemID) {
                        alert("已到当前线路的最后一个未巡检节点");
                    }
                    isNext = false;
                    mShowNo = content.getShowNo();
                    mEquipID = content.getEquipID();

                    mPointTypeID = content.getType();
                    // A stop task always looks its point up as equipment type.
                    if(mIsStop){
                        mPointTypeID=0;
                    }
                    Log.i("showno", String.valueOf(mShowNo));
                    Log.i("equipid", String.valueOf(mEquipID));
                    Log.i("mpointtypeid", String.valueOf(mPointTypeID));

                    mPointViewModel = db.getPoint1(billID, mShowNo, mEquipID, mPointTypeID);

                    if (mPointViewModel != null) {
                        mLineName.setText(mPointViewModel.getLineName());
                        titlestring.setText(mPointViewModel.getLineName());
                        PhotoDb pDb = new PhotoDb();
                        // Looks up the line's cached map file. Its full path goes in the line-name
                        // tag for openLineMap, and a map icon is drawn only when a file name
                        // exists.
                        String fileName = pDb.getFileName(mEquipmentBill.getLineID(), 8);
                        if (!TextUtils.isEmpty(fileName)) {
                            mLineName.setTag(CommonHelper.getJeezCache() + File.separator + fileName);
                            Drawable img = getResources().getDrawable(R.drawable.linemapicon);
                            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                            mLineName.setCompoundDrawables(null, null, img, null);
                            mLineName.setCompoundDrawablePadding(10);
                        }

                        // The point row overrides the show number and equipment id taken from the
                        // content row.
                        mShowNo = Integer.parseInt(mPointViewModel.getShowNo());
                        mEquipID = mPointViewModel.getEquipID();
                        Log.i("equipid1", String.valueOf(mEquipID));
                        mPointSeq.setText(mPointViewModel.getShowNo());
                        pointName = mPointViewModel.getName();
                        mPointName.setText(mPointViewModel.getName());

                        pointScanCode = mPointViewModel.getScanCode();

                        mPointAddress.setText(mPointViewModel.getAddress());

                        // Point type is taken again from the point row before the autocomplete
                        // adapter is built, because that adapter filters by it.
                        mPointTypeID = mPointViewModel.getTY();
                        initAutoComplete();

                        mPointType = (mPointTypeID == 0) ? InspectionTypeEnum.EQUIP : InspectionTypeEnum.AREA;

                        mPointID = mPointViewModel.getPointID();
                        Log.i("pointid", String.valueOf(mPointID));

                        // Dashed dates are tried first, then slashes. If both fail, the second
                        // ParseException reaches the outer catch and an alert is shown.
                        String dateStr = mPointViewModel.getST();
                        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = null;
                        try {
                            date = format1.parse(dateStr);
                        } catch (ParseException e) {
                            SimpleDateFormat format2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            date = format2.parse(dateStr);
                        }
                        mTime.setText(CommonHelper.doubleFormat(date.getHours()) + ":"
                                + CommonHelper.doubleFormat(date.getMinutes()));

                        mName.setText(content.getGoalName());
                        // The bill's current show number is updated only while the user is on the
                        // current item, not while browsing others.
                        if (currentItemID == listItemID) {
                            db.updateShowNoByBillID(billID, mShowNo, mEquipID, mPointTypeID);
                        }
                        initLoctionButton();

                        // Loads the check items and the expected barcode for the point just
                        // resolved.
                        getScanCode();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("初始化节点失败，失败信息", e.toString());
            alert("初始化节点失败，失败信息" + e.toString(), true);
        }
        // Closes the database on every path except the completion return above.
        DatabaseManager.getInstance().closeDatabase();
    }

    private void inspectionCompleted() {
        // In offline mode the local records are kept for a later submission and the caller just
        // gets RESULT_OK.
        alert("此线路巡检完成");
        if (isUnderLine) {
            setResult(Activity.RESULT_OK);
        } else {

            InspectionDb db = new InspectionDb();
            // Online, any offline content not yet submitted for this bill keeps the bill data;
            // otherwise the bill is deleted locally, other screens are told through
            // "finish_inspection_task", the bill list opens, and the result is
            // Finish_Inspection_Task.
            boolean has = db.hasUnsubmitInspectionContent(billID);
            DatabaseManager.getInstance().closeDatabase();

            if (has) {
                alert("此线路有未提交的离线巡检单,请提交");
                setResult(Activity.RESULT_OK);
            } else {

                deleteInspectionBillInfos();
                sendBroadcast(new Intent("finish_inspection_task"));
                Intent intent = new Intent(InspectionPointItemActivity.this, EquipmentBillActivity.class);

                startActivity(intent);

                setResult(Finish_Inspection_Task);
            }
        }
        finish();
    }

    private void initAutoComplete() {

        // The suggestion adapter is filtered by the current point type, so it must be rebuilt
        // whenever mPointTypeID changes.
        AutoCompleteInspectionScanCode adapter = new AutoCompleteInspectionScanCode(mContext, 0, null, "ScanCode",
                0, mPointTypeID);

        mAutoScanCode.setAdapter(adapter);
    }

    private void setFeature() {
        // Must run before intitView, which reads both sp and isUnderLine.
        sp = getSharedPreferences("Config", Activity.MODE_PRIVATE);
        isUnderLine = sp.getBoolean("Inspect", false);
    }

    private void intitView() {

        av_checkwork = $(AccessoryView.class, R.id.av_checkwork);
        // The handler given here is also passed to showdialogAddAcc; its cases 8000 and 8001 store
        // a photo path and a photo time received as messages.
        av_checkwork.bindActivityAndHandler(this, handler);
        try {
            av_checkwork.bind(accessories);
            av_checkwork.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mLayoutll = $(LinearLayout.class, R.id.layoutll);

        titlestring = (TextView) findViewById(R.id.titlestring);
        mLineName = $(TextView.class, R.id.tvLineName);

        mPointSeq = $(TextBox.class, R.id.tvSeq);
        mPointName = $(TextBox.class, R.id.tvPointName);
        mPointAddress = $(TextBox.class, R.id.tvPointAddress);
        mName = $(TextBox.class, R.id.tvName);

        mTime = $(TextBox.class, R.id.tvInspectionTime);
        mAutoScanCode = $(AutoCompleteTextView.class, R.id.autoEquip);
        mAutoScanCode.setEnabled(false);
        mRemark = $(EditText.class, R.id.etInspectionRemark);
        mButtonDispatch = $(Button.class, R.id.btnDispatch);
        mListView = $(MyListView.class, R.id.lvInspectionItems);
        mButtonSave = $(Button.class, R.id.btnInspectionSave);
        mButtonPhoto = $(Button.class, R.id.btnInspectionPhoto);
        mButtonBack = $(ImageButton.class, R.id.bt_back);
        mButtonBack.setImageResource(R.drawable.imageback);
        mButtonBack.setBackgroundResource(R.drawable.btn_back_bg);
        mButtonLost = $(Button.class, R.id.btnInspectionLost);
        mLineMap = $(LinearLayout.class, R.id.ll_lineMap);
        mImageButtonScanCode = $(ImageButton.class, R.id.ibtn_insScanCode);

        mButtonDispatch.setOnClickListener(buttonClickListener);
        mButtonSave.setOnClickListener(buttonClickListener);
        mButtonPhoto.setOnClickListener(buttonClickListener);
        mButtonBack.setOnClickListener(buttonClickListener);
        mButtonLost.setOnClickListener(buttonClickListener);
        mImageButtonScanCode.setOnClickListener(buttonClickListener);

        mAutoScanCode.setTextColor(Color.BLACK);

        mAutoScanCode.setThreshold(1);
        mAutoScanCode.setOnItemClickListener(autoItenClickListener);
        mLineMap.setOnClickListener(buttonClickListener);
        // On losing focus the typed code is checked against mScanCode. A mismatch turns the text
        // red and alerts, and when mScanCode is null equals also fails, so this shows as a
        // mismatch.
        mAutoScanCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!mAutoScanCode.getText().toString().equals(mScanCode)) {
                        mAutoScanCode.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                        alert("条码不匹配");
                    } else {
                        mAutoScanCode.setTextColor(getResources().getColor(android.R.color.background_dark));
                        mAutoScanCode.setError(null);
                    }
                }

            }
        });
        rl_slip_button = (RelativeLayout) findViewById(R.id.rl_slip_button);
        slipButton = (SlipButton) findViewById(R.id.slipbutton);

        // Writes the current mode back to the pref so the switch, the pref and the save button
        // agree from the start.
        if (isUnderLine) {
            slipButton.setChecked(true);
            sp.edit().putBoolean("Inspect", true).commit();
        } else {
            slipButton.setChecked(false);
            sp.edit().putBoolean("Inspect", false).commit();
        }
        setSaveButtonState(mContext, mButtonSave, isUnderLine);

        // Changing the switch flips offline mode at once and for later screens, and restyles the
        // save button to match.
        slipButton.SetOnChangedListener("", new OnChangedListener() {

            @Override
            public void OnChanged(String strName, boolean CheckState) {
                if (CheckState) {
                    slipButton.setChecked(true);
                    sp.edit().putBoolean("Inspect", true).commit();
                    isUnderLine = true;
                } else {
                    slipButton.setChecked(false);
                    sp.edit().putBoolean("Inspect", false).commit();
                    isUnderLine = false;
                }
                setSaveButtonState(mContext, mButtonSave, isUnderLine);
            }
        });
        float paddingDp = 20f;
        // The label width is the screen width minus the switch icon width minus 20 dp. At 1080 px,
        // a 120 px icon and density 3, that is 1080 − 120 − 60 = 900 px.
        int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, paddingDp,
                getResources().getDisplayMetrics());
        int rightWidth = getResources().getDrawable(R.drawable.ic_kai).
                getIntrinsicWidth();

        tView = (TextView) findViewById(R.id.tv1);
        tView.setWidth(width - rightWidth - padding);
        bt_location = $(Button.class, R.id.bt_location);
        bt_location.setOnClickListener(buttonClickListener);

        rg_qualified=$(RadioGroup.class,R.id.rg_qualified);
        all_qualified=$(RadioButton.class,R.id.all_qualified);
        none_qualified=$(RadioButton.class,R.id.none_qualified);
        // Picking "all qualified" or "none qualified" sets every item to 1 or 0 through the
        // adapter. The one change caused by changeQualifiedStatus is skipped.
        rg_qualified.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (cancleCheck) {
                    cancleCheck = false;
                } else if (checkedId == R.id.all_qualified) {
                    if (mInspectionPointItemsAdapter != null) {
                        mInspectionPointItemsAdapter.updateQualifiedStatus(1);
                    }
                } else if (checkedId == R.id.none_qualified) {
                    if (mInspectionPointItemsAdapter != null) {
                        mInspectionPointItemsAdapter.updateQualifiedStatus(0);
                    }

                }
            }
        });

    }

    /**
     * Public, so other code can call it when an item's status changes. If the status matches the
     * currently checked bulk option, the selection is cleared. For example, status 0 with "none
     * qualified" checked clears it. The flag is set first because clearCheck fires the listener.
     */
    public void changeQualifiedStatus(int status) {
        if (status==0&&rg_qualified.getCheckedRadioButtonId()==R.id.none_qualified) {
            cancleCheck = true;
            rg_qualified.clearCheck();
        }else if(status==1&&rg_qualified.getCheckedRadioButtonId()==R.id.all_qualified){
            cancleCheck = true;
            rg_qualified.clearCheck();
        }
    }

    @Override
    public void onBackPressed() {
        // Both finish here and super.onBackPressed close the screen; the caller always gets
        // RESULT_OK.
        setResult(Activity.RESULT_OK);
        finish();
        super.onBackPressed();


    }

    /**
     * 请求一次百度定位
     */
    private void location() {
        loading(mContext, "正在定位...");
        // isLocation marks that the next fix is a user request; fixes that arrive without it only
        // update mLocation.
        isLocation = true;
        mLocationClient.requestLocation();
    }

    /**
     * 初始化系统自带扫码实例并重复使用
     */
    private void initRfid() {
        // Created once and reused. The scanner is initialised through handler message 2 after 500
        // ms rather than right away.
        if (mRfid == null) {
            mRfid = new Rfid(mContext, onRfidResult);
            mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
            Message msg = handler.obtainMessage();
            msg.what = 2;
            handler.sendMessageDelayed(msg, 500);
        }
    }

    /**
     * 百度定位的监听器
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Every fix is stored, but only a requested one is checked and saved. Coordinates are
            // rounded to six decimals first, and a fix with either value rounding to zero is
            // dropped after the loading bar is hidden.
            mLocation = location;
            Log.i("tester", "lng = " + location.getLongitude() + ",lat = "+ location.getLatitude());
            if (mLocation != null && isLocation) {
                hideLoadingBar();
                isLocation = false;

                double lon = CommonUtils.getRemainSixDecimal(mLocation.getLongitude());
                double lat = CommonUtils.getRemainSixDecimal(mLocation.getLatitude());

                if (lon != 0 && lat != 0) {
                    InspectionDb db = new InspectionDb();
                    PointItemViewModel pvm = db.queryPointLocation(billID, mPointID);

                    if (pvm != null) {

                        Log.i("tester","pointLng = " + pvm.getPointLongitude() + ",pointLat = " + pvm.getPointLatitude() + ",lng = " + lon + ",lat = " + lat);
                        // A point with no reference coordinates accepts any fix. Otherwise the fix
                        // must be within 50, in the unit returned by getDistance, of the
                        // reference; a fix farther away gives "您所在位置不在巡检范围内" and nothing is
                        // stored.
                        if (pvm.getPointLongitude() == 0 && pvm.getPointLatitude() == 0) {
                            db.insertLocation(billID, mPointID, lon, lat);
                            initLoctionButton();
                        } else {
                            double distance = CommonHelper.getDistance(pvm.getPointLongitude(), pvm.getPointLatitude(), lon, lat);
                            if (distance <= 50) {
                                db.insertLocation(billID, mPointID, lon, lat);
                                initLoctionButton();
                            } else {
                                alert("您所在位置不在巡检范围内");
                            }
                        }

                    } else if (scanEntity != null) {
                        if (scanEntity.getLongitude() == 0 && scanEntity.getLatitude() == 0) {
                            db.insertLocation(billID, mPointID, lon, lat);
                            scanEntity.setEmpLongitude(lon);
                            scanEntity.setEmpLatitude(lat);
                            initLoctionButton();
                        } else {
                            double distance = CommonHelper.getDistance(scanEntity.getLongitude(), scanEntity.getLatitude(), lon, lat);

                            if (distance <= 50) {
                                db.insertLocation(billID, mPointID, lon, lat);
                                scanEntity.setEmpLongitude(lon);
                                scanEntity.setEmpLatitude(lat);
                                initLoctionButton();
                            } else {
                                alert("您所在位置不在巡检范围内");
                            }
                        }
                    }
                    // The database is opened only in this branch, so it is also closed here.
                    DatabaseManager.getInstance().closeDatabase();
                }
            }

        }
    }

    /**
     * 接收蓝牙扫码设备的数据、应答广播及网络变化广播
     */
    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ACTION_SMARTSHELL_DEVICE_DATA.equals(action)) {
                int kind = intent.getIntExtra("kind", 0);
                // Kind 1 carries a barcode. The "barcode:" prefix is stripped, the field is
                // filled, and performCompletion applies it as if the user had picked it. The other
                // kinds are read but not used.
                if (kind == 1) {

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String data = intent.getStringExtra("smartshell_data");
                    data = data.replace("barcode:", "");
                    mAutoScanCode.setText(data);
                    mAutoScanCode.performCompletion();

                } else if (kind == 2) {
                    String data = intent.getStringExtra("smartshell_data");
                } else if (kind == 3) {
                    String data = intent.getStringExtra("smartshell_data");
                } else {
                    String data = intent.getStringExtra("smartshell_data");

                }
            }
            // Writes to the dialog text created by showCustomDialog: 1000 asks the user to scan,
            // 1001 reports a link error, and any other code reports a general error; the last two
            // also show a toast.
            if (ACTION_SMARTSHELL_DEVICE_ACK.equals(action)) {

                int ack = intent.getIntExtra("ack", 0);

                if (ack == 1000) {
                    dialog_textview.setText(getString(R.string.shoot_ma));
                } else if (ack == 1001) {
                    dialog_textview.setText(getString(R.string.link_err));
                    Toast.makeText(
                            mContext,
                            getString(R.string.link_err),
                            Toast.LENGTH_LONG).show();
                }else {
                    dialog_textview.setText(getString(R.string.err));
                    Toast.makeText(
                            mContext,
                            getString(R.string.err),
                            Toast.LENGTH_LONG).show();
                }
            }
            // When the user logged in without a network ("IsNonetLogin"), regaining an active
            // network triggers an automatic login.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                SharedPreferences sp = mContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
                boolean isLogin = sp.getBoolean("IsNonetLogin", false);
                if (isLogin) {
                    if (CommonHelper.getActiveNetwork(context) != null) {
                        CommonHelper.AutoLogin(context, 0, false);
                    }
                }
            }
        }
    };


    /**
     * 地图预览
     */
    private void openLineMap() {
        // The tag holds the path only when initPointInfo found a map file, so without one the tap
        // does nothing.
        if (mLineName.getTag() != null) {
            String audioFileUrl = mLineName.getTag().toString();
            File file = new File(audioFileUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "image/jpg");
            startActivity(intent);
        }
    }

    private AdapterView.OnItemClickListener autoItenClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            // Hides the keyboard, then applies the same barcode check as the focus listener.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            if (!mAutoScanCode.getText().toString().equals(mScanCode)) {
                mAutoScanCode.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                alert("条码不匹配");
            } else {
                mAutoScanCode.setTextColor(getResources().getColor(android.R.color.background_dark));
                mAutoScanCode.setError(null);
            }
        }

    };

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnDispatch:
                    // Dispatch starts online screens, so it is blocked without a network.
                    if (!CommonHelper.isConnectNet(mContext)) {
                        alert("没有连接到网络,请检查网络设置");
                        return;
                    }
                    dispatch();
                    break;
                case R.id.btnInspectionSave:

                    // A remark of only whitespace counts as no remark, which makes save demand a
                    // barcode match and complete results.
                    if (TextUtils.isEmpty(mRemark.getText().toString().trim())) {
                        hasRemark = false;
                    } else {
                        hasRemark = true;
                    }

                    save();

                    break;
                case R.id.btnInspectionPhoto:
                    av_checkwork.showdialogAddAcc(handler);
                    break;
                case R.id.bt_back:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                case R.id.btnInspectionLost:
                    // The lost button abandons this point without saving. It clears the inputs,
                    // sets isNext so points already inspected are skipped, and steps the list
                    // cursor forward.
                    clearData();
                    isNext = true;
                    preListItemID=listItemID;
                    listItemID += 1;
                    initPointInfo();
                    break;
                case R.id.ibtn_insScanCode:

                    // A paired device selects the Bluetooth scanner. It is created and started
                    // once; later taps only reset the prompt. Without one, the camera scanner is
                    // opened for a result.
                    String smartshell = Utils.checkBlueToothFor();

                    if (smartshell != null) {
                        showCustomDialog();
                        if (smartshellbtobj == null) {
                            smartshellbtobj = new SmartshellBt(
                                    InspectionPointItemActivity.this);
                            smartshellbtobj.SetSmartlink(true);
                            smartshellbtobj.DoJob(smartshell);
                        } else {
                            dialog_textview.setText(getString(R.string.shoot_ma));
                        }
                    }else {
                        Intent intent=new Intent();
                        intent.setClass(mContext, CaptureActivity.class);
                        startActivityForResult(intent,INSPECTION_REQUEST);
                    }
                    break;
                case R.id.ll_lineMap:
                    openLineMap();
                    break;
                case R.id.bt_location:
                    // Location is requested only when CommonHelper.openGPS returns false.
                    if (!CommonHelper.openGPS(mContext)) {
                        location();
                    }
                    break;

            }
        }

    };

    private Rfid.OnRfidResult onRfidResult = new Rfid.OnRfidResult() {

        @Override
        public void onResult(int type, String data) {

            // Type 0 delivers a code into the barcode field; types 4 and 5 only play a tone.
            if (type == 0) {
                mAutoScanCode.setText(data);
            }

            if ((type == 4)
                    || (type == 5)) {
                if (mToneGenerator != null) {
                    mToneGenerator.startTone(43);
                }
            }
        }
    };

    /**
     * 处理提交结果、加载框、扫码初始化及拍照路径等消息
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Failure reply: shows the error, clears the lost flag and hides the loading bar;
                // the cursors stay on this point.
                case 0:
                    if (msg.obj != null) {
                        alert(msg.obj.toString());

                    }
                    if (mIsLost) {
                        mIsLost = false;
                    }

                    hideLoadingBar();
                    break;

                case 1:
                    InspectionDb db = new InspectionDb();

                    // Success reply: the submitted content is also written locally, with the lost
                    // flag, before any navigation.
                    db.updateInspectionContent(inspectionContent, mIsLost);

                    if (mIsLost) {
                        mRemark.setText("");
                        mIsLost = false;
                    }
                    if (msg.obj != null) {

                        alert(msg.obj.toString());
                    }

                    hideLoadingBar();
                    // 扫码巡检提交成功后删除本地记录
                    if (scanEntity != null) {
                        db.deleteInspectionContent(billID, mPointTypeID, mShowNo, mEquipID);
                        DatabaseManager.getInstance().closeDatabase();

                        finish();
                        return;
                    }

                    // A stop task covers only this one point, so it closes instead of advancing.
                    if (mIsStop) {
                        DatabaseManager.getInstance().closeDatabase();
                        finish();
                        return;
                    }
                    clearData();
                    Log.e("Handler", "保存服务器成功");
                    // Same cursor step as offline save: currentItemID moves only when the user was
                    // on it, and listItemID always moves. With current 4 and list 4, both become
                    // 5; with current 4 and list 6, only list becomes 7.
                    if (currentItemID == listItemID) {
                        currentItemID += 1;
                    }
                    preListItemID=listItemID;
                    listItemID += 1;

                    // The next point's show number is looked up for the new list item, with the
                    // current value passed along.
                    mShowNo = db.getPointShowNo(billID, listItemID, mShowNo);

                    DatabaseManager.getInstance().closeDatabase();

                    if (currentItemID > mLastItemID) {

                        inspectionCompleted();
                    } else {

                        gotoNextPoint();
                    }
                    break;
                // Delayed start from initRfid; mRfid is already set when this arrives.
                case 2:
                    mRfid.operation_init();
                    break;
                case 3:
                    hideLoadingBar();
                    break;
                case 8000:
                    theLarge = (String) msg.obj;
                    break;
                case 8001:
                    inspectionTime = (String) msg.obj;
                    break;
            }
        }

    };

    /**
     * 滚动到附件视图的位置
     */
    int accessoryTop = 0;
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {

            try {
                // Runs 200 ms after a photo is added so that layout has placed the attachment
                // view; errors, such as the view not yet being laid out, are ignored.
                accessoryTop = av_checkwork.getTop();
                ScrollView scrollView = $(ScrollView.class, R.id.sViewInspection);
                scrollView.smoothScrollTo(0, accessoryTop);
            } catch (Exception e) {

            }
        }
    };

    /**
     * 提交成功的回调
     */
    private MyEventListener okListenerSource = new MyEventListener() {

        @Override
        public void doEvent(Object source, Object data) {

            // Navigation and database work are handed to the handler as message 1. The photo list
            // is cleared only after the content has been converted, so the submitted images are
            // not lost.
            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = "提交成功";
            handler.sendMessage(message);
            accessories.clear();
            try {
                av_checkwork.bind(accessories);
                av_checkwork.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 提交失败的回调
     */
    private MyEventListener failedListenerSource = new MyEventListener() {

        @Override
        public void doEvent(Object source, Object data) {

            Message message = handler.obtainMessage();
            message.what = 0;
            // The failure text comes from data.toString(), so the async task must pass a non-null
            // data object.
            message.obj = data.toString();
            handler.sendMessage(message);


        }
    };

    /**
     * 根据"位置,附加高度"调整列表高度
     */
    private MyEventListener myListener = new MyEventListener() {

        @Override
        public void doEvent(Object source, Object data) {
            if (data != null) {
                // Data is "position,extraHeight". For "2,120", with a measured row of 80 px and a
                // list height of 600 px, the new height is 600 − 50 + 120 + 80 = 750.
                String[] values = data.toString().split(",");
                int position = Integer.parseInt(values[0]);
                int extraHeight = Integer.parseInt(values[1]);
                View view = mInspectionPointItemsAdapter.getView(position, null, mListView);
                view.measure(0, 0);
                int measuredHeight = view.getMeasuredHeight();
                ViewGroup.LayoutParams params = mListView.getLayoutParams();
                params.height = params.height - 50 + extraHeight + measuredHeight;
                mListView.setLayoutParams(params);
            }
        }
    };

    /**
     * 方法说明:重新打开拍照,返回结果并更新显示
     */

    private void photo() {
        // Without a route bill the photos are filed under bill id 0.
        int billID = (int) (mEquipmentBill != null ? mEquipmentBill.getID() : 0);
        startPreview(mContext, PhotoActivity.class,
                "i_", billID,
                6);
    }

    private void save() {

        // Both modes go through saveInspectionContent, which branches on isUnderLine again to
        // choose server or database.
        if (isUnderLine) {
            saveToLocal();
        } else {
            saveInspectionContent();
        }
    }

    private boolean validate() {

        // Rules: with no expected code, a typed code on an area point (type 1) fails. With an
        // expected code, a typed code must equal it. An empty field passes only when there is a
        // remark. For example, expected "A", empty field and no remark returns false.
        String code = mAutoScanCode.getText().toString();

        if (TextUtils.isEmpty(mScanCode)) {
            if (!TextUtils.isEmpty(code) && mPointTypeID == 1) {
                alert("没有找到对应巡检节点");
                return false;
            } else {
                return true;
            }
            //条码是否改写
        } else if (!TextUtils.isEmpty(code)) {
            if (mScanCode.equals(code)) {
                return true;
            } else {
                alert("条码不匹配，请重新扫描");
                mAutoScanCode.requestFocus();
                return false;
            }
        } else {

            if (!hasRemark) {
                alert("条码不匹配，请重新扫描");

                mAutoScanCode.requestFocus();
                return false;
            } else {
                return true;
            }
        }

    }

    //巡检对错项
    private boolean tiaovalidate() {

        String code = mAutoScanCode.getText().toString();

        // A lost point must carry a remark; after that, an empty field passes and a typed code
        // must equal mScanCode.
        if (mIsLost) {
            if (TextUtils.isEmpty(mRemark.getText().toString())) {
                alert("请输入备注信息");
                mRemark.requestFocus();
                return false;
            }
        }

        if (TextUtils.isEmpty(code))
            return true;

        else if (!TextUtils.isEmpty(code)) {// 条码是否改写
            return mScanCode.equals(code) ? true : false;

        }
        return true;
    }

    private void saveToServer(InspectionContent tmpContent) {

        // Always sends a one-element list. Success and failure come back through the two
        // listeners, which must be attached before execute.
        List<InspectionContentModel> models = new ArrayList<InspectionContentModel>();
        InspectionContentModel model = new InspectionContentModel();
        convertContentToModelView(model, tmpContent);
        models.add(model);
        InspectionAsync async = new InspectionAsync(mContext);
        async.failedListenerSource.addListener(failedListenerSource);
        async.oklistenerSource.addListener(okListenerSource);
        async.execute(models);

    }

    private void convertContentToModelView(InspectionContentModel model, InspectionContent content) {
        model.setBillID(content.getBillID());
        model.setLine(content.getLineName());
        model.setUserID(content.getUserID());
        model.setPi(content.getPI());
        model.setShowNo(content.getShowNo());
        model.setScanCode(content.getScanCode());
        model.setDate(content.getDate());
        model.setRemark(content.getRemark());
        model.setType(content.getType());
        model.setResults(content.getInspectionContentResults());
        model.setLongitude(content.getLongitude());
        model.setLatitude(content.getLatitude());
        // Images are taken from the accessories field at call time, not from the content object.
        model.setImages(this.accessories);

    }

    private void saveToLocal() {
        saveInspectionContent();
    }

    private void saveInspectionContent() {

        // Nothing is saved until a point has been loaded in either mode.
        if (scanEntity == null && mPointViewModel == null)
            return;

        try {
            if (scanEntity == null) {
                inspectionContent = getInspectionContent();
            } else {
                inspectionContent = getInspectionContent1();
            }

            if (mIsLost) {
                if (TextUtils.isEmpty(inspectionContent.getRemark())) {
                    alert("请输入备注信息");
                    mRemark.requestFocus();
                    return;
                }
            }

            ArrayList<InspectionContentResult> irList = new ArrayList<InspectionContentResult>();

            String code = mAutoScanCode.getText().toString();

            // Fills irList and returns false at the first incomplete item, so irList may hold only
            // some items.
            boolean hasResult = getInspectionContentResult(irList);

            // Without a remark, the barcode must match and every item must be complete. With a
            // remark, the same holds once any item is ticked. With a remark and nothing ticked,
            // saving is allowed only when CommonUtils.IsScanAllowJump is set, as in a remark of
            // "door locked" that skips the items.
            if (!hasRemark) {
                if (!TextUtils.isEmpty(mScanCode)) {
                    if (TextUtils.isEmpty(code) || !code.equals(mScanCode)) {
                        alert("条码不匹配，请重新扫描");
                        mAutoScanCode.requestFocus();
                        return;
                    }
                }
                if (!hasResult) {
                    alert("请填写备注或者巡检项目的结果");
                    return;
                }
            } else {
                if (haveCheckedOneItem()) {
                    if (!TextUtils.isEmpty(mScanCode)) {
                        if (TextUtils.isEmpty(code) || !code.equals(
                                mScanCode)) {
                            alert("条码不匹配，请重新扫描");
                            mAutoScanCode.requestFocus();
                            return;
                        }
                    }
                    if (!hasResult) {
                        if (!hasResult)
                            if (!hasResult) {

                                alert("请填写备注或者巡检项目的结果");
                                return;
                            }
                    }
                } else {
                    if (!CommonUtils.IsScanAllowJump) {

                        alert("请填写巡检项目的结果");
                        return;
                    }
                }
            }

            // Whatever irList holds, complete or not, is attached here.
            inspectionContent.setInspectionContentResults(irList);

            if (!isUnderLine) {
                // Online, a "NeedScanTaskLocation" value of 1 rejects content whose coordinates
                // are both zero, so the user must locate first.
                int judgeLocation = sp.getInt("NeedScanTaskLocation", 0);
                if (judgeLocation == 1 && inspectionContent.getLongitude() == 0 && inspectionContent.getLatitude() == 0) {
                    alert("请定位后再提交");
                    return;
                }
                loading(mContext, "正在提交...");
                saveToServer(inspectionContent);

            } else {

                InspectionDb db = new InspectionDb();

                // The insert returns the new row id, which savePhoto needs to link the photos; the
                // update then applies the lost-flag handling.
                int id = db.insertInspectionContent(inspectionContent); // 离线保存InspectionContent操作
                savePhoto(id);

                db.updateInspectionContent(inspectionContent, mIsLost); // 离线更新InspectionContent操作

                // Advances the cursors exactly as handler case 1 does after a server success.
                if (currentItemID == listItemID) {
                    currentItemID += 1;
                }
                preListItemID=listItemID;
                listItemID += 1;

                mShowNo = db.getPointShowNo(billID, listItemID, mShowNo);

                DatabaseManager.getInstance().closeDatabase();

                if (mIsLost) {
                    mRemark.setText("");
                    mIsLost = false;
                }
                accessories.clear();
                try {
                    av_checkwork.bind(accessories);
                    av_checkwork.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                alert("保存成功");
                hideLoadingBar();
                // A stop task saves a single point and closes.
                if (mIsStop) {
                    finish();
                    // 停检任务
                } else {
                    clearData();
                    // currentItemID past the last item means the route is done; otherwise the next
                    // unchecked point is loaded.
                    if (currentItemID > mLastItemID) {
                        inspectionCompleted();
                    } else {
                        gotoNextPoint();
                    }
                }

            }

        } catch (Exception e) {
            alert("保存失败，失败信息：" + e.toString(), true);
        }
    }

    private void clearData() {
        // Clears the inputs and the photo list, but not the attachment view; callers that show
        // photos rebind it themselves.
        mAutoScanCode.setText("");
        mRemark.setText("");
        if (accessories != null) {
            this.accessories.clear();
        }
    }

    private void savePhoto(int contentId) {
        // Photos are stored only when some exist, linked to the content row id with kind 6.
        if (accessories == null || accessories.size() == 0) {
            return;
        }
        PhotoDb db = new PhotoDb(mContext);
        db.addPhotos(contentId, 6, accessories, 0);
        db.close();

    }

    private void gotoNextPoint() {
        // isNext makes initPointInfo skip points already inspected. The list height is reset to
        // wrap_content because setListViewHeight and myListener leave a fixed height for the
        // previous point.
        isNext = true;
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mListView.setLayoutParams(params);
        initPointInfo();
    }

    // 获取巡检上传的单条记录内容
    private InspectionContent getInspectionContent() {
        InspectionContent content = new InspectionContent();

        content.setBillID(mEquipmentBill.getBillID());
        content.setPointID(mPointViewModel.getPointID());
        content.setPI(mPointViewModel.getPI());
        content.setPointName(mPointViewModel.getName());
        content.setPointAddress(mPointViewModel.getAddress());
        content.setLineID(mEquipmentBill.getLineID());
        content.setLineName(mEquipmentBill.getLine());
        content.setEquipID(mEquipID);
        content.setScanCode(mScanCode);
        content.setGoalName(mName.getText().toString());
        if (accessories != null && accessories.size() > 0) {
            // The date is the time of the last photo when it has one, otherwise the current date
            // and time joined together.
            String inspectionTime = accessories.get(accessories.size() - 1).getInspectionTime();

            if (TextUtils.isEmpty(inspectionTime)) {
                content.setDate(getNowDate() + getNowTimeWithSecond());
            } else {
                content.setDate(inspectionTime);
            }
        } else {
            content.setDate(getNowDate() + getNowTimeWithSecond());
        }
        InspectionDb db = new InspectionDb();
        // Coordinates come only from the stored fix; without one the content keeps its default
        // coordinates.
        PointItemViewModel pvm = db.queryLocation(billID, mPointViewModel.getPointID());
        DatabaseManager.getInstance().closeDatabase();
        if (pvm != null) {
            content.setLongitude(pvm.getLongitude());
            content.setLatitude(pvm.getLatitude());
        }
        content.setUserID(CommonHelper.getConfigSingleIntKey(mContext,
                "UserID"));
        content.setRemark(mRemark.getText().toString());
        content.setType(mPointViewModel.getTY());
        content.setShowNo(mShowNo);
        content.setLineItemID(listItemID);

        return content;
    }

    //获取扫码巡检上传的单条记录内容
    private InspectionContent getInspectionContent1() {
        InspectionContent content = new InspectionContent();

        content.setBillID(scanEntity.getScanBillID());
        content.setPointID(scanEntity.getPointID());
        content.setPI(scanEntity.getPointItemID());
        content.setPointName(scanEntity.getPointName());
        content.setPointAddress(scanEntity.getAddress());
        content.setLineID(scanEntity.getLineID());
        content.setLineName(scanEntity.getLineName());
        content.setEquipID(scanEntity.getEquipID());
        // Unlike route mode, the code sent is whatever is in the field, not the expected code.
        content.setScanCode(mAutoScanCode.getText().toString());
        content.setGoalName(mName.getText().toString());

        if (accessories != null && accessories.size() > 0) {

            // Date fallback: last photo time, then savedDate, then now. With no photos at all, now
            // is used even when savedDate is set.
            String inspectionTime = accessories.get(accessories.size() - 1).getInspectionTime();
            if (TextUtils.isEmpty(inspectionTime)) {
                if (TextUtils.isEmpty(savedDate)) {
                    content.setDate(getNowDate() + getNowTimeWithSecond());
                } else {
                    content.setDate(savedDate);
                }
            } else {
                content.setDate(inspectionTime);
            }
        } else {
            content.setDate(getNowDate() + getNowTimeWithSecond());
        }
        InspectionDb db = new InspectionDb();
        PointItemViewModel pvm = db.queryLocation(billID, scanEntity.getPointID());
        DatabaseManager.getInstance().closeDatabase();
        if (pvm != null) {
            content.setLongitude(pvm.getLongitude());
            content.setLatitude(pvm.getLatitude());
        } else {
            // Without a stored fix, the employee coordinates the listener copied onto the entity
            // are used.
            content.setLongitude(scanEntity.getEmpLongitude());
            content.setLatitude(scanEntity.getEmpLatitude());
        }
        content.setUserID(CommonHelper.getConfigSingleIntKey(mContext,
                "UserID"));
        content.setRemark(mRemark.getText().toString());
        content.setType(scanEntity.getType());
        // The show number is parsed back from the header text that initPointInfo1 filled from the
        // entity.
        content.setShowNo(Integer.valueOf(mPointSeq.getText().toString()));
        return content;
    }

    //判断是否有已选的对错项或已填写的明细项
    private boolean hasContentResult() {
        // True as soon as one item has a ticked option (when result options exist) or one measured
        // item has a value. It calls getView with a null convertView, so it relies on the adapter
        // binding state from its own data into a fresh view.
        if (mInspectionPointItemsAdapter == null || mInspectionPointItemsAdapter.getCount() == 0)
            return false;
        for (int i = 0; i < mInspectionPointItemsAdapter.getCount(); i++) {
            Log.i("hasContentResult", "i = " + i);
            View view = mInspectionPointItemsAdapter.getView(i, null, mListView);
            RadioButton rButton = null;
            InspectionViewHodler ivh = (InspectionViewHodler) view.getTag();
            rButton = ivh.rButton;
            if (mInspectionPointItemsAdapter.mItemResult != null
                    && mInspectionPointItemsAdapter.mItemResult.size() > 0
                    && rButton != null
                    && rButton.isChecked()) {
                return true;
            } else {
                //查看此点有无明细项
                if (ivh.isM && mInspectionPointItemsAdapter.mValueStatus != null && mInspectionPointItemsAdapter.mValueStatus.size() > 0
                        && !TextUtils.isEmpty(mInspectionPointItemsAdapter.mValueStatus.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    //生成不校验对错项的默认巡检结果
    private boolean getInspectionContentResultDefault(List<InspectionContentResult> icrs) {
        // Builds one result for every item without checking anything. Measured values are kept
        // unless the point is lost, and it returns true whenever the adapter has items.
        if (mInspectionPointItemsAdapter == null
                || mInspectionPointItemsAdapter.getCount() == 0)
            return false;
        for (int i = 0; i < mInspectionPointItemsAdapter.getCount(); i++) {
            Log.i("getInspectionContentResultDefault", "i = " + i);
            View view = mInspectionPointItemsAdapter.getView(i, null, mListView);

            InspectionContentResult icr = new InspectionContentResult();
            TextView mTitle = null;
            RadioButton rButton = null;
            InspectionViewHodler ivh = (InspectionViewHodler) view.getTag();
            mTitle = ivh.mTitle;
            rButton = ivh.rButton;

            if (ivh.isM && !mIsLost) {
                if (mInspectionPointItemsAdapter.mValueStatus != null && mInspectionPointItemsAdapter.mValueStatus.size() > 0 && !TextUtils.isEmpty(mInspectionPointItemsAdapter.mValueStatus.get(i))) {
                    icr.setRValue(mInspectionPointItemsAdapter.mValueStatus.get(i));
                    Log.d("tester", "value = " + mInspectionPointItemsAdapter.mValueStatus.get(i));
                    Log.d("tester", "value1 = " + icr.getRValue());
                } else {
                    icr.setRValue("");
                }
            } else {
                icr.setRValue("");
            }
            if (rButton != null) {
                icr.setName(rButton.getText().toString());
            } else {
                icr.setName("");
            }
            icr.setItemID(ivh.ItemID);

            icrs.add(icr);

        }
        return true;
    }

    /**
     * For each item it adds a full result with the option text, description and attachments. At
     * the first unticked option or missing measured value (when not lost) it adds a placeholder
     * with only the id and an empty description, then returns false. With three items where the
     * second is unticked, the list holds item one in full and a placeholder for item two.
     */
    private boolean getInspectionContentResult(List<InspectionContentResult> icrs) {
        if (mInspectionPointItemsAdapter == null
                || mInspectionPointItemsAdapter.getCount() == 0)
            return false;
        for (int i = 0; i < mInspectionPointItemsAdapter.getCount(); i++) {
            Log.i("getInspectionContentResult", "i = " + i);
            View view = mInspectionPointItemsAdapter.getView(i, null, mListView);

            InspectionContentResult icr = new InspectionContentResult();
            TextView mTitle = null;
            RadioButton rButton = null;
            InspectionViewHodler ivh = (InspectionViewHodler) view.getTag();
            mTitle = ivh.mTitle;
            rButton = ivh.rButton;
            if (mInspectionPointItemsAdapter.mItemResult != null && mInspectionPointItemsAdapter.mItemResult.size() > 0) {
                if (rButton != null) {
                    if (!rButton.isChecked() && !mIsLost) {
                        rButton.requestFocus();
                        ScrollView scrollView = $(ScrollView.class, R.id.sViewInspection);
                        icr.setItemID(ivh.ItemID);
                        icr.setDescription("");
                        icrs.add(icr);
                        return false;
                    }
                } else {

                    if (!mIsLost) {
                        icr.setItemID(ivh.ItemID);
                        icr.setDescription("");
                        icrs.add(icr);
                        return false;
                    }

                }
            }
            if (ivh.isM && !mIsLost) {
                if (mInspectionPointItemsAdapter.mValueStatus != null && mInspectionPointItemsAdapter.mValueStatus.size() > 0 && !TextUtils.isEmpty(mInspectionPointItemsAdapter.mValueStatus.get(i))) {
                    icr.setRValue(mInspectionPointItemsAdapter.mValueStatus.get(i));
                    Log.d("tester", "value = " + mInspectionPointItemsAdapter.mValueStatus.get(i));
                    Log.d("tester", "value1 = " + icr.getRValue());
                } else {

                    icr.setItemID(ivh.ItemID);
                    icr.setDescription("");
                    icrs.add(icr);
                    return false;
                }
            }
            if (rButton != null) {
                icr.setName(rButton.getText().toString());
            } else {
                icr.setName("");
            }

            icr.setItemID(ivh.ItemID);
            icr.setDescription(mInspectionPointItemsAdapter.getItem(i).getItemDes());

            icr.setAccList(mInspectionPointItemsAdapter.getItem(i).getAccList());

            icrs.add(icr);

        }
        return true;
    }

    // 是否至少选了一个对错项
    private boolean haveCheckedOneItem() {
        // Stops at the first ticked option; items without options never count.
        if (mInspectionPointItemsAdapter == null
                || mInspectionPointItemsAdapter.getCount() == 0)
            return false;
        for (int i = 0; i < mInspectionPointItemsAdapter.getCount(); i++) {
            View view = mInspectionPointItemsAdapter.getView(i, null, mListView);

            RadioButton rButton = null;

            InspectionViewHodler ivh = (InspectionViewHodler) view.getTag();
            rButton = ivh.rButton;

            if (mInspectionPointItemsAdapter.mItemResult != null
                    && mInspectionPointItemsAdapter.mItemResult.size() > 0
                    && rButton != null
                    && rButton.isChecked()) {
                return true;

            }

        }
        return false;
    }

    public InspectionDispatch getInspectionDispatch() {

        InspectionDispatch isp = new InspectionDispatch();
        // In route mode the house comes from the point row. In scan mode the scan ids are used and
        // the two house fields are copied from getHouseNum and getHouseID as written.
        if (mPointViewModel != null) {
            isp.setHouseID(mPointViewModel.getHouseID());
            isp.setHouse(mPointViewModel.getHouse());
        }
        // 扫码巡检接受entity对象处理
        if (scanEntity != null) {
            isp.setScanBillID(scanEntity.getScanBillID());
            isp.setScanPointItemID(scanEntity.getPointItemID());
            isp.setEquipID(scanEntity.getEquipID());
            isp.setScanIdx(Integer.parseInt(scanEntity.getShowNum()));
            isp.setHouseID(scanEntity.getHouseNum());
            isp.setHouse(scanEntity.getHouseID());

        } else {
            isp.setScanBillID(mEquipmentBill.getBillID());
            isp.setScanPointItemID(mPointViewModel.getPI());
            isp.setEquipID(mEquipID);
            isp.setScanIdx(mShowNo);

        }

        return isp;
    }

    private void dispatch() {

        InspectionDispatch isp = getInspectionDispatch();
        Intent toDispatch;

        // A house value of 0 sends the user to pick an organisation first; otherwise straight to
        // the dispatch type.
        if (isp.getHouse() == 0) {
            toDispatch = new Intent(mContext, OrgSelectActivity.class);
        } else {
            toDispatch = new Intent(mContext, DispatchTypeActivity.class);
        }

        Bundle mBundle = new Bundle();
        mBundle.putSerializable("Inspection", isp);
        toDispatch.putExtras(mBundle);

        this.startActivity(toDispatch);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the scanner, the Bluetooth job, the receiver registered in onCreate and the
        // location listener.
        if (this.mRfid != null) {
            this.mRfid.close();
        }
        if (null != smartshellbtobj) {
            smartshellbtobj.ExitJob();
        }

        unregisterReceiver(myReceiver);
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mMyLocationListener);
        }
    }

    /**
     * 获取该节点应该有的条码
     */
    private void getScanCode() {

        try {
            // Route mode: items for the resolved point. The first row supplies the expected
            // barcode and the equipment id.
            List<PointItemViewModel> list1 = new InspectionFactory(mContext).GetItems(mPointType)
                    .GetItems(billID, mEquipID, mShowNo, mIsStop);
            Log.i("tester", billID + ","+ mEquipID + "," + mShowNo + "," + mIsStop + ","+ mPointType);
            Log.i("size2", String.valueOf(list1.size()));
            if (list1 != null && list1.size() > 0) {

                mScanCode = list1.get(0).getGoalScanCode();
                String remark = list1.get(0).getRemark();
                // For an inspected point the stored code and the remark, with a "[备注]" prefix, are
                // shown; the drop-down is dismissed because setText can open suggestions.
                if (isChecked == 1) {
                    if (mScanCode != null) {
                        mAutoScanCode.setText(mScanCode);
                    }
                    if (remark != null) {
                        mRemark.setText("[备注]" + remark);
                    }
                }
                mAutoScanCode.dismissDropDown();
                mEquipID = list1.get(0).getEQID();
                loadPointItems(list1, isChecked);
            } else if (mIsStop) {
                alert("没有找到停检项目");
                finish();
                return;
            }

        } catch (Exception e) {
            alert("初始化节点项目失败,失败信息：" + e.toString());
        }
    }

    private void loadPointItems(List<PointItemViewModel> list, int isChecked) {
        Log.i("size1", String.valueOf(list.size()));
        // A new adapter is made on every load. setListViewHeight then fixes the list height, and
        // bulk marking is disabled for a point already inspected.
        mInspectionPointItemsAdapter = new InspectionPointItemsAdapter1(mContext, list, mItemResult, isChecked);
        mListView.setAdapter(mInspectionPointItemsAdapter);
        CommonHelper.setListViewHeight(mListView);
        if (isChecked == 1) {
            rg_qualified.setEnabled(false);
        } else {
            rg_qualified.setEnabled(true);

        }

    }

    private void deleteInspectionBillInfos() {
        // 清除巡检表中的任务,清除节点巡检项中的检测数据
        InspectionDb db = new InspectionDb();

        // Deletes the bill's task and its stored check data by bill id.
        db.deleteInspectionBillInfo(String
                .valueOf(mEquipmentBill.getBillID()));
        DatabaseManager.getInstance().closeDatabase();
    }

    private void getItemResult() {

        InspectionDb db = new InspectionDb();
        // Result options are shared by every item, loaded once and passed to each new adapter.
        mItemResult = db.getInspectionItemResult();
        Log.i("@@@@", mItemResult.toString());
        DatabaseManager.getInstance().closeDatabase();
    }

    @Override
    protected void onResume() {
        if (mRfid != null) {
            // The static init flag is cleared so that operation_init sets the scanner up again
            // after the screen returns to the foreground.
            Rfid.bInit = false;
            mRfid.operation_init();
        }
        super.onResume();
    }


    //显示蓝牙扫码读取的提示
    private void showCustomDialog() {
        // Builds a new dialog on each call and points dialog_textview at it, so the receiver
        // updates the latest one.
        dialog = new Dialog(this, R.style.load_dialog);
        //去掉dialog的标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_blueconnection);

        dialog_textview = (TextView) dialog.findViewById(R.id.tv);
        ImageView img = (ImageView) dialog.findViewById(R.id.img);
        AnimationDrawable ad = (AnimationDrawable) img.getBackground();
        ad.start();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                // Camera return: the photo at theLarge goes to the drawing screen with a
                // watermark. The text holds the six-decimal coordinates and time when both
                // coordinates are non-zero, otherwise the time only.
                case 30://拍照后返回
                    Intent intent = new Intent(mContext, ImageTuyaActivity.class);
                    String currentTime = CommonHelper.getCurrentTime();
                    intent.putExtra("path", theLarge);
                    intent.putExtra("position", 0);
                    intent.putExtra("isWatermark", true);
                    String coordinate = CommonHelper.getCoordinate(mContext);
                    if ("经度:0纬度:0".equals(coordinate) || "".equals(coordinate)) {
                        /**
                         * 经纬度 获取失败则直接上传时间
                         */
                        intent.putExtra("location", currentTime);
                    } else {
                        double lon = 0;
                        double lat = 0;
                        if (mLocation != null) {
                            lon = CommonUtils.getRemainSixDecimal(mLocation
                                    .getLongitude());
                            lat = CommonUtils.getRemainSixDecimal(mLocation
                                    .getLatitude());
                            if (lon != 0 && lat != 0) {
                                intent.putExtra("location", "经度:" + Double.toString(lon) + " 纬度:"
                                        + Double.toString(lat) + "    "
                                        + currentTime);
                            } else {
                                intent.putExtra("location", currentTime);
                            }
                        } else {
                            intent.putExtra("location", currentTime);
                        }

                    }
                    startActivityForResult(intent, 6789);
                    break;
                // Gallery return: the chosen image's path is resolved and sent to the same drawing
                // screen without a watermark.
                case 31://选一张图片后返回消息，源文件路径
                    Intent intent1 = new Intent(mContext, ImageTuyaActivity.class);
                    intent1.putExtra("path", getUriString(this, data));
                    intent1.putExtra("position", 0);
                    startActivityForResult(intent1, 6789);
                    break;

            }
        } else if (requestCode == 6789) {
            if (data==null) return;
            String url = data.getStringExtra("url");
            if (url != null && !url.equals("")) {

                av_checkwork.updateAccessoryView(url);
                handler.postDelayed(runnable, 200);
            }
        }
        // Checked whatever the result code: attachments edited for one item come back with its
        // position and replace that item's list.
        if(requestCode == 1){
            if (data==null) return;
            List<Accessory> accList  = (List<Accessory>) data.getSerializableExtra("accList");
            int p = data.getIntExtra("Position",0);
            mInspectionPointItemsAdapter.mSource.get(p).setAccList(accList);
            mInspectionPointItemsAdapter.notifyDataSetChanged();
        }

        // The camera scanner replies with result code 0. A leading U+FEFF byte-order mark is
        // stripped before the code is compared with mScanCode.
        if (resultCode==0&&data!=null){
            Bundle bundle=data.getExtras();
            if (bundle!=null){
                String c=bundle.getString("bar_code");
                if (c.charAt(0)=='\ufeff'){
                    c=c.substring(1);
                }
                mAutoScanCode.setText(c);
                mAutoScanCode.performCompletion();
                if(!c.equals(mScanCode)){
                    alert("条码不匹配，请重新扫描");
                    mAutoScanCode.requestFocus();
                }
            }
        }



    }
}

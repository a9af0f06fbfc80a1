/*
 * Runs a Bluetooth LE door-opening session for one activity: a lazily created single instance
 * binds BluetoothLeService, registers a broadcast receiver, scans for advertisers that match the
 * door list, connects to a chosen device, and then reacts to GATT broadcasts according to the
 * shared OpenDoorCommon.doorModel. Depending on the model it writes an identity string, writes a
 * single open command and disconnects, or fetches an authorization pool from a web service and
 * sends one packed packet whose reply is collected in mData until DataAcceptTimer parses it. Every
 * outcome for the popup passes through the inner handler's MSG_BLE_DISCONNECT case, and open
 * records are then uploaded. init must run before openDoor or connectBle, and the service field is
 * only set once the asynchronous bind completes.
 */
package jeez.pms.mobilesys.opendoor;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.jeez.requestmanger.RequestManager;
import com.jeez.requestmanger.callback.webservice.WebServiceStringCallback;
import com.jeez.requestmanger.error.RequestException;
import com.jeez.requestmanger.request.webservice.WebServiceRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jeez.pms.asynctask.OpenDoorRecordAsync;
import jeez.pms.bean.Bluetoothdevice;
import jeez.pms.bean.DoorListenItemBean;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.SelfInfo;
import jeez.pms.chat.utils.ActivityUtil;
import jeez.pms.chat.utils.LogUtil;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * Class: 开门蓝牙工具类
 * 流程: 1.扫描蓝牙
 *      2.连接蓝牙
 *      3.验证身份: 发送用户信息校验
 *      4.记录上传开门记录
 *      5.关闭蓝牙连接
 */
public class OpenDoorBluetoothUtil {
    private static final String tag = "OpenDoorBluetoothUtil";
    /**
     * Created on the first getIntance call; each later init call reconfigures this same instance
     * with a new activity, views and lists.
     */
    private static OpenDoorBluetoothUtil getIntance = null;
    /**
     * Written as the connect type of each record built by the getOpenDoorRecordBean overloads: the
     * simple and embedded models get this value (3) and all other models get 1.
     */
    private final int CONNEC_TYPE_BLE_SIMPLE = 3;
    private final int CONNEC_TYPE_BLE_VERTICAL_OR_WALL = 1;
    /**
     * Message codes for the inner handler, alongside the literal codes 1, 2 and 3; a
     * MSG_BLE_DISCONNECT message carries an Integer result code in obj that selects the popup's
     * stop state.
     */
    private static final int MSG_BLE_DISCONNECT= 5;
    private static final int MSG_BLE_CONNECT_TIMEOUT = 6;
    private static final int MSG_SHOW_OPEN_PWD = 7;

    /**
     * Set only by init and used as the Context for binding, receiver registration, system
     * services, web calls and popups.
     */
    private Activity activity;             //调用activity
    /**
     * Receives code 7 when the scan window ends and code 8 when the scan popup is dismissed while
     * resetProcessTime is true.
     */
    private Handler acHandler;             //和activity 交互的Handeler
    /**
     * Built once by getLeScanCallBack; because the same object is handed to every startLeScan and
     * stopLeScan call, a stop call matches the scan that was started.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback;   //扫描蓝牙的回调接口
    /**
     * The same list object that was passed to init, so devices that the scan callback appends can
     * be read by the caller; entries are deduplicated by address.
     */
    private List<Bluetoothdevice> deviceList;          //用于存放 扫描到的蓝牙列表
    /**
     * First set from the service's initialize result and then overwritten by openDoor with the
     * adapter from BluetoothManager.
     */
    private BluetoothAdapter mBluetoothAdapter;        //蓝牙适配器
    /**
     * Static and null until onServiceConnected stores the bound service; sendDisnnectCmd and
     * several other paths check it for null before use.
     */
    static BluetoothLeService mBluetoothLeService;  //service
    private OpenDoorPopuWindow animPopuWindow;
    private OpenDoorPswPopWindow pswPopWindow;
    private List<DoorListenItemBean> doorList;         //门禁列表
    /**
     * Both stored by connectBle; reConnect reuses the address, and the door number goes into every
     * web call and record of the session.
     */
    private String mBleAddress;                     // address of Bluetooth device
    private String mDoorNumber;                    //门禁号

    private View dialogParentView; //用来显示提示框的父view

    /**
     * Guards register and unRegister so that the bind and the receiver registration happen at most
     * once per pairing.
     */
    private boolean isRegister= false;
    /**
     * False while the scan popup is showing; the receiver retries a failed connection only while
     * this is false.
     */
    private boolean isPopDismiss = true; //判断弹出框已经消失
    public boolean isOneMore = false;
    private int retryCount = 0;
    /**
     * Arguments are a 1000 ms total and a 2500 ms tick interval, so after start the timer's
     * onFinish runs about one second later and onTick never does work; the receiver can also call
     * onFinish directly once a full frame has arrived.
     */
    private DataAcceptTimer mDataAcceptTimer = new DataAcceptTimer(1000, 2500);
    /**
     * Collects hex text of reply fragments from the embedded model; it is reassigned on the
     * network worker thread before a write and appended to on the main thread, and volatile covers
     * only that reference swap.
     */
    private volatile StringBuilder mData = new StringBuilder();
    /**
     * Copied from the server's pwdType; a value of 1 makes connect timeouts and failed or
     * unreadable replies fall back to getOpenPwd.
     */
    private int openType = 0; //1-获取开门密码
    /**
     * Read by the popup's dismiss listener; stopScanPop sets it before dismissing, and
     * showPopWindow forces it to true through its own stopScanPop(true) call.
     */
    private boolean resetProcessTime = true; //弹出框消失时是否通知activity

    /**
     * Entries from the last GetDoorsAuthPool reply; after a successful open, doAuthComfirm reports
     * their Guids back to the server.
     */
    private List<AuthPoolBean> authPoolList;

    /**
     * Code to manage Service lifecycle.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Log.e(tag, "开始执行onServiceConnected");
            // The cast assumes the service runs in this process and returns its LocalBinder.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (mBluetoothLeService != null){
                // The adapter returned by the service is stored only until openDoor replaces it.
                mBluetoothAdapter = mBluetoothLeService.initialize();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Closes the service's connection state when the binding is lost; the static field
            // keeps its last value.
            if (mBluetoothLeService!=null) {
                mBluetoothLeService.close();
            }
        }
    };

    /**
     * Registered by register with the actions from makeGattUpdateIntentFilter; it runs on the main
     * thread, so this is where the model-specific exchange begins after each GATT event.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops the broadcast unless the top activity of the front task is the door screen, so
            // BLE events that arrive while another screen is in front do not drive the popup or
            // send commands.
            if(!checkIfCurrntActivityCall()){
                 return;
            }

            String action = intent.getAction();
            LogUtil.e("------onReceive------action:  " + action);
            // Nothing is sent on connect; work starts only once services are discovered, because
            // writes need the discovered characteristics.
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                // 连接成功, 等待发现服务
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d(tag, "蓝牙设备已经断开");
                Message m = new Message();
                m.what = MSG_BLE_DISCONNECT;
                // Code 8 matches none of the cases in the handler's MSG_BLE_DISCONNECT switch, so
                // a plain disconnect leaves the popup as it is.
                m.obj = 8;  //蓝牙已断开
                handler.sendMessage(m);
            } else if ("133".equals(action)) {
                //连接异常
                if (!isPopDismiss){
                    // Each broadcast with this action schedules one reconnect (code 2) 500 ms
                    // later, and only while the popup is visible; no count limits repeated
                    // retries.
                    handler.sendEmptyMessageDelayed(2, 500);
                }
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) { //成功连接到蓝牙门禁
                Log.e(tag, "连接到蓝牙相关的服务,可以开始干活了");

                // doorModel was set by connectBle from the chosen device, and a device matched by
                // address in the scan always carries model 1.
                switch (OpenDoorCommon.doorModel){
                    case OpenDoorCommon.DOOR_MODEL_VERTICAL_OR_WALL:  //吧台门禁, 挂墙式门禁, 立式戒律门禁

                        if (mBluetoothLeService != null) {
                            retryCount = 0;
                            // The identity string (code 3) is queued twice, at 500 ms and at 2500
                            // ms; any data broadcast removes pending code 3 messages, so the
                            // second send goes out only if the door has not answered within 2.5 s.
                            handler.sendEmptyMessageDelayed(3, 500);

                            Log.d("DoorTrace", "发送电子钥匙:-b&-3-" + SelfInfo.EmployeeID + "-");
                            handler.sendEmptyMessageDelayed(3, 2500); //再次发送验证指令
                        }
                        break;
                    case OpenDoorCommon.DOOR_MODEL_SIMPLE:  //蓝牙简易门禁

                        // The simple model takes one open command, written right after service
                        // discovery with no reply awaited.
                        String str = OpenDoorCommon.getOpenDoor("05");
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.WriteValue(str);
                        }
                        // Waits 200 ms on the main thread so that the write is issued before
                        // disconnect is called.
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (mBluetoothLeService != null) {
                            LogUtil.d("发指令后使断开蓝牙");
                            mBluetoothLeService.disconnect();
                        }
                        // Success is reported at once, so the 12 s connect timeout posted by
                        // connectBle is cancelled to keep it from overriding the result.
                        handler.removeMessages(MSG_BLE_CONNECT_TIMEOUT);
                        Message m = new Message();
                        m.what = MSG_BLE_DISCONNECT;
                        m.obj = 6; //蓝牙开门成功
                        handler.sendMessage(m);

                        Log.d(tag, "简易蓝牙门禁发送开门,命令是" + str);

                        // The record is uploaded through the async task path, not the XML path
                        // used by the embedded model.
                        uploadOpenDoorRecord(3);
                        break;

                    case OpenDoorCommon.DOOR_MODEL_EMBEDDED:  //电子钥匙门禁

                        // Request parameters for GetDoorsAuthPool: database name, user id and the
                        // connected door's number.
                        final HashMap<String, Object> map = new HashMap<>();
                        map.put("DbName", CommonHelper.getConfigSingleStringKey(context, "DbNumber"));//数据库名称
                        map.put("UserID", CommonHelper.getConfigSingleIntKey(context, "UserID"));
                        map.put(Config.DOOR_NUMBER, mDoorNumber);
                        // Collects hex orders for one packet; on every path that writes, an
                        // open-door order is appended last or just before the time sync, and the
                        // whole string is wrapped by getDataPackageHex with type 1.
                        final StringBuilder totalOrder = new StringBuilder();
                        // The SOAP call and the following BLE writes run on this worker thread so
                        // the main thread stays free to handle the reply broadcasts.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SoapObject object = null;
                                try {
                                    object = ServiceHelper.Invoke("GetDoorsAuthPool", map, context);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // If the web call throws, the door is still asked to open,
                                    // with a bare open-door order.
                                    totalOrder.append(OrderUtil.getOpenDoorOrder());
                                    String orderStr = OrderUtil.getDataPackageHex(1, totalOrder.toString());
                                    mBluetoothLeService.WriteValue(OrderUtil.hexString2Bytes(orderStr), 20);
                                    mDataAcceptTimer.start();
                                    return;
                                }
                                // When the call returns null or an empty first property, nothing
                                // is written, and only the 12 s timeout from connectBle ends the
                                // attempt.
                                if (object != null){
                                    String result = object.getProperty(0).toString();
                                    if (!TextUtils.isEmpty(result)){
                                        // The text of an empty SOAP value means there is no
                                        // authorization pool, so only the open-door order is sent.
                                        if (result.equals("anyType{}")){
                                           totalOrder.append(OrderUtil.getOpenDoorOrder());
                                            if (totalOrder.toString().length() > 0){
                                                String orderStr = OrderUtil.getDataPackageHex(1, totalOrder.toString());
                                                mBluetoothLeService.WriteValue(OrderUtil.hexString2Bytes(orderStr), 20);
                                                mDataAcceptTimer.start();
                                            }
                                            return;
                                        }
                                        try {
                                            ResponseResult responseResult = XmlHelper.deResponseResultSerialize(result);
                                            if (responseResult.isSuccess()){
                                                DoorsAuthPoolBean doorsAuthPoolBean = new DoorsAuthPoolBean();
                                                // The bean created just above is replaced by the
                                                // deserialized one; its pool list, pwdType and
                                                // server time drive the rest of the packet.
                                                doorsAuthPoolBean = XmlHelper.deDoorsAuthPoolBeanSerialize(responseResult.toString());
                                                authPoolList = doorsAuthPoolBean.getAuthPoolList();
                                                if (authPoolList != null && authPoolList.size() > 0){
                                                    for (AuthPoolBean authPoolBean : authPoolList) {
                                                        String openPwd = authPoolBean.getOpenPwd();
                                                        String innerNumber = authPoolBean.getInnerNumber();
                                                        try {
                                                            String validFrom = null;
                                                            // A start or end date is left out when it is empty
                                                            // or the literal text "null"; otherwise the decimal
                                                            // string is converted to hex for the order body.
                                                            if (!TextUtils.isEmpty(authPoolBean.getValidFrom()) && !"null".equals(authPoolBean.getValidFrom())){
                                                                validFrom = OrderUtil.decimalStr2HexStr(authPoolBean.getValidFrom());
                                                            }
                                                            String validTo = null;
                                                            if (!TextUtils.isEmpty(authPoolBean.getValidTo()) && !"null".equals(authPoolBean.getValidTo())){
                                                                validTo = OrderUtil.decimalStr2HexStr(authPoolBean.getValidTo());
                                                            }
                                                            if (!TextUtils.isEmpty(openPwd)){

                                                                // A password order body is the password's hex text
                                                                // followed by the optional start and end; syncType 0
                                                                // selects order type 3 and any other value selects
                                                                // type 4.
                                                                StringBuilder sb = new StringBuilder();
                                                                sb.append(OrderUtil.toHexString(openPwd)); //密码
                                                                if (!TextUtils.isEmpty(validFrom)){
                                                                    sb.append(validFrom); //开始时间
                                                                }
                                                                if (!TextUtils.isEmpty(validTo)){
                                                                    sb.append(validTo); //结束时间
                                                                }
                                                                if (authPoolBean.getSyncType() == 0){
                                                                    totalOrder.append(OrderUtil.getPasswordOrder(3, sb.toString()));
                                                                }else {
                                                                    totalOrder.append(OrderUtil.getPasswordOrder(4, sb.toString()));
                                                                }
                                                            }
                                                            if (!TextUtils.isEmpty(innerNumber)){
                                                                // The card number gets the same layout as the
                                                                // password, with order type 5 for syncType 0 and
                                                                // type 6 otherwise; one entry can add both a
                                                                // password order and a card order.
                                                                StringBuilder sb = new StringBuilder();
                                                                sb.append(OrderUtil.toHexString(innerNumber));  //卡号
                                                                if (!TextUtils.isEmpty(validFrom)){
                                                                    sb.append(validFrom); //开始时间
                                                                }
                                                                if (!TextUtils.isEmpty(validTo)){
                                                                    sb.append(validTo); //结束时间
                                                                }
                                                                if (authPoolBean.getSyncType() == 0){
                                                                    totalOrder.append(OrderUtil.getPasswordOrder(5, sb.toString()));
                                                                }else {
                                                                    totalOrder.append(OrderUtil.getPasswordOrder(6, sb.toString()));
                                                                }
                                                            }
                                                        }catch (Exception e){
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                                 // Saved before the write so that the timeout handler
                                                 // and DataAcceptTimer can tell whether the password
                                                 // fallback applies.
                                                 openType = doorsAuthPoolBean.getPwdType();
                                                // Permission orders come first, then the open order,
                                                // then a time sync order when the server sent its
                                                // time, all in one packet.
                                                totalOrder.append(OrderUtil.getOpenDoorOrder());
                                                if (!TextUtils.isEmpty(doorsAuthPoolBean.getServerTime())){
                                                    totalOrder.append(OrderUtil.getSyncTimeOrder(doorsAuthPoolBean.getServerTime()));
                                                }
                                                if (totalOrder.toString().length() > 0){
                                                    String orderStr = OrderUtil.getDataPackageHex(1, totalOrder.toString());
                                                    Log.e("DoorLog", "send data length: " + orderStr.length());
                                                    // Clears earlier reply text so that the reply to
                                                    // this packet is assembled from empty.
                                                    mData = new StringBuilder();
                                                    mBluetoothLeService.WriteValue(OrderUtil.hexString2Bytes(orderStr), 20);
                                                    mDataAcceptTimer.start();
                                                }
                                            }else {
                                                // A response that is not a success still opens the
                                                // door with a bare open-door order.
                                                totalOrder.append(OrderUtil.getOpenDoorOrder());
                                                if (totalOrder.toString().length() > 0){
                                                    String orderStr = OrderUtil.getDataPackageHex(1, totalOrder.toString());
                                                    mBluetoothLeService.WriteValue(OrderUtil.hexString2Bytes(orderStr), 20);
                                                    mDataAcceptTimer.start();
                                                }
                                            }
                                        }catch (Exception e){
                                            // A deserialization failure also falls back to
                                            // opening; orders already appended from a partial
                                            // parse stay ahead of this open order.
                                            totalOrder.append(OrderUtil.getOpenDoorOrder());
                                            if (totalOrder.toString().length() > 0){
                                                String orderStr = OrderUtil.getDataPackageHex(1, totalOrder.toString());
                                                mBluetoothLeService.WriteValue(OrderUtil.hexString2Bytes(orderStr), 20);
                                                mDataAcceptTimer.start();
                                            }
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }).start();


                        break;
                }

            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) { //有数据返回
                // Any reply cancels the connect timeout and any pending resend of the identity
                // string.
                handler.removeMessages(MSG_BLE_CONNECT_TIMEOUT);
                handler.removeMessages(3);

                // Embedded replies may arrive in several notifications, so each is turned into hex
                // and appended; once checkAndGetData finds a complete frame, onFinish runs at once
                // instead of waiting for the timer, and when the timer fires later mData is
                // already empty, so nothing repeats.
                if (OpenDoorCommon.doorModel == OpenDoorCommon.DOOR_MODEL_EMBEDDED){
                    byte[] data = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
                    if (data != null && data.length > 0){
                        String dataStr = OrderUtil.bytes2HexString(data);
                        if (!TextUtils.isEmpty(dataStr)){
                            mData.append(dataStr);
                            if (!TextUtils.isEmpty(OrderUtil.checkAndGetData(mData.toString()))){
                                mDataAcceptTimer.onFinish();
                            }
                        }
                    }
                    return;
                }

                // Other models reply with short text: "4", "5" and "6" are turned into result
                // codes of the same value, and any text starting with "ok" only disconnects.
                String msg = new String(intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA"));
                Log.d("DoorTrace", "有数据返回:" + msg);
                if (TextUtils.isEmpty(msg)){
                    return;
                }

                if (msg.equals(String.valueOf(4))) {    //未授权
                    // The link is closed before the result is shown for each of the three codes.
                    sendDisnnectCmd();
                    Message m = new Message();
                    m.what = MSG_BLE_DISCONNECT;
                    m.obj = 4; //蓝牙开门密码错误,未授权
                    handler.sendMessage(m);

                } else if (msg.equals(String.valueOf(5))){ //蓝牙开门硬件故障
                    sendDisnnectCmd();
                    Message m = new Message();
                    m.what = MSG_BLE_DISCONNECT;
                    m.obj = 5; //蓝牙开门硬件故障
                    handler.sendMessage(m);
                }else if (msg.equals(String.valueOf(6))){ //蓝牙开门成功
                    sendDisnnectCmd();
                    Message m = new Message();
                    m.what = MSG_BLE_DISCONNECT;
                    m.obj = 6; //蓝牙开门成功
                    handler.sendMessage(m);
                } else if (msg.startsWith("ok")){ //门禁返回成功
                    // This branch disconnects without posting a result, so the popup is not
                    // updated from here.
                    if (mBluetoothLeService != null) {
                        mBluetoothLeService.disconnect();
                    }
                }
            }

        }

    };



    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that first
     * built the singleton; the try/catch turns errors in any case, such as a null popup or
     * service, into a printed stack trace.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:  //蓝牙扫描过期
                            // Code 1 comes from startLeScan 3500 ms after a scan starts, unless
                            // removeDelayedMessage removes it first.
                            stopLeScan();
                            acHandler.sendEmptyMessage(7);

                        break;
                    case 2:  //重连
                        reConnect();
                        break;
                    case 3:  //发送用户信息校验
                        // The string embeds SelfInfo.EmployeeID and is written as text through the
                        // service.
                        mBluetoothLeService.WriteValue("-b&-3-" + SelfInfo.EmployeeID + "-");

                        break;
                    case MSG_BLE_DISCONNECT:  //蓝牙通信完成, 断开连接的回调
                        if (animPopuWindow != null) {
                            // The unboxed code selects the popup's stop state; 4, 5, 6, 7 and 9
                            // have branches here, and any other value such as 8 leaves the popup
                            // unchanged.
                            switch ((Integer) msg.obj) {
                                case 4:   //蓝牙开门密码错误,未授权
                                    LogUtil.d("蓝牙钥匙不匹配(未授权)");
                                    animPopuWindow.stop(4);
                                    break;
                                case 5:   //蓝牙开门硬件故障
                                    LogUtil.d("蓝牙操作开门硬件故障");
                                    animPopuWindow.stop(5);
                                    break;
                                case 6:   //蓝牙开门成功
                                    LogUtil.d("蓝牙操作开门硬件成功");
                                    animPopuWindow.stop(6);
                                    break;
                                case 7:  //蓝牙开门密码过期
                                    LogUtil.d("蓝牙开门权限过期");

                                    animPopuWindow.stop(7);
                                    break;

                                case 9:  //蓝牙扫描开门权限过期
                                    LogUtil.d("蓝牙开门权限过期");
                                    animPopuWindow.stop(9);
                                    break;

                            }

                        }
                        break;
                    case MSG_BLE_CONNECT_TIMEOUT:  //蓝牙连接超时
                        // Reached 12 s after connectBle unless a reply, a simple-model success or
                        // another removal cancelled it first.
                        animPopuWindow.onBleConnectTimeout();
                        // For the embedded model with password mode 1, the opening password is
                        // fetched one second after the timeout is shown.
                        if (OpenDoorCommon.doorModel == OpenDoorCommon.DOOR_MODEL_EMBEDDED && openType == 1){
                            sendEmptyMessageDelayed(MSG_SHOW_OPEN_PWD, 1000);
                        }
                        break;

                    case MSG_SHOW_OPEN_PWD:
                        getOpenPwd();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    public static OpenDoorBluetoothUtil getIntance() {
        if (getIntance == null) {
            getIntance = new OpenDoorBluetoothUtil();

        }
        return getIntance;
    }

    /**
     * Stores the caller's references and registers the service and receiver only on the first
     * call; it returns the same instance so calls can be chained.
     */
    public OpenDoorBluetoothUtil init(Activity activity, View dialogParentView, Handler acHandler, List<Bluetoothdevice> devices,
                                      List<DoorListenItemBean> doorList) {
        this.activity = activity;
        this.dialogParentView = dialogParentView;
        this.acHandler = acHandler;
        this.deviceList = devices;
        this.doorList = doorList;

        register();
        return getIntance;
    }

    /**
     * 注册 bluethooth 传送服务
     * 并启用注册监听函数
     */
    private void register() {
        if (isRegister) {   //已经注册过
            return;
        }

        // BIND_AUTO_CREATE starts the service if needed; the service reference arrives later in
        // onServiceConnected, so calls made straight after init can still find it null.
        Intent gattServiceIntent = new Intent(activity, BluetoothLeService.class);
        activity.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        isRegister = true;
    }

    /**
     * 解除 bluethooth 传送服务
     *
     */
    public void unRegister() {
        if (!isRegister) {   //已经反注册过
            return;
        }

        // Uses the activity from the latest init, so the receiver and binding are released against
        // the context now stored in that field.
        Intent gattServiceIntent = new Intent(activity, BluetoothLeService.class);
        activity.unbindService(mServiceConnection);
        activity.stopService(gattServiceIntent);
        activity.unregisterReceiver(mGattUpdateReceiver);
        isRegister = false;
    }




    /**
     * 开门操作 ,开始扫描蓝牙
     */
    public void openDoor() {
        //1.检查手机蓝牙
        //2.扫描蓝牙设备

        if (!ActivityUtil.isActivityAlive(activity)){
            return;
        }
        if (!activity.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(activity, "您的手机不支持蓝牙4.0", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        final BluetoothManager bluetoothManager =(BluetoothManager)activity.getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter from BluetoothManager replaces the one from the service and is what the scan
        // uses.
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // 检查设备上是否支持蓝牙
        if (mBluetoothAdapter == null) {
            Toast.makeText(activity, "蓝牙打开失败!", Toast.LENGTH_SHORT).show();
            return;
        }
        // With the radio on, the popup is shown and scanning starts; with it off, the system
        // enable dialog is launched with request code 1, and no scan starts on that path.
        if (mBluetoothAdapter.isEnabled()) {
            if(!isRegister){
                register();
            }
            LogUtil .v("蓝牙开关处于打开");
            isOneMore = false;
             // showPopWindow first dismisses any previous popup, so each openDoor call shows
             // exactly one scan popup.
             showPopWindow("正在查找门禁机设备");

            startLeScan();
        } else {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, 1);
        }


    }

    /**
     * 启动扫描设备的功能
     */
    private void startLeScan() {

        // Drops any earlier connection, then stops and restarts the scan with the same callback;
        // the code 1 message posted afterwards ends the scan after 3.5 s.
        mBluetoothLeService.disconnect();
        mBluetoothAdapter.stopLeScan(getLeScanCallBack());
        mBluetoothAdapter.startLeScan(getLeScanCallBack());
        handler.sendEmptyMessageDelayed(1, 3500);
    }

    /**
     * Cancels the pending scan-timeout message, so neither stopLeScan nor the code 7 notice to the
     * activity comes from it.
     */
    public void removeDelayedMessage(){
        if (handler!= null){
            handler.removeMessages(1);
        }
    }

    /**
     * Posts result code 9 so that the popup shows its stop state for that code.
     */
    public void scanFail(){
        final Message m = handler.obtainMessage();
        m.what = MSG_BLE_DISCONNECT;
        m.obj = 9; //蓝牙扫描开门权限过期
        handler.sendMessage(m);
    }

    public void stopLeScan() {
        if (mBluetoothAdapter!=null) {
            mBluetoothAdapter.stopLeScan(getLeScanCallBack());
        }

    }

    /**
     * Needs a popup already created by showPopWindow.
     */
    public void setPopMessage(String str){
        animPopuWindow.setMessage(str);
    }

    /**
     * 消除开门动画
     */
    public void stopScanPop(boolean resetProcessTime){
        this.resetProcessTime = resetProcessTime;
        if (animPopuWindow != null && animPopuWindow.isShowing()){
            animPopuWindow.dismiss();
        }
    }

    /**
     * 显示popuWindow
     * @param Message  弹出框上的文字信息
     */
    public void showPopWindow(String Message) {
        // When there is no parent view, the old popup is still dismissed, but no new one is shown
        // and isPopDismiss stays unchanged.
        stopScanPop(true);
        if (this.dialogParentView == null){
            return;
        }
        animPopuWindow = new OpenDoorPopuWindow(activity, Message);
        animPopuWindow.showAtLocation(dialogParentView, Gravity.CENTER,0,0);
        isPopDismiss= false;

        // Closing the popup by any path marks it dismissed, optionally notifies the activity,
        // stops scanning and drops the BLE link, which ends the session.
        animPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isPopDismiss= true;
                if (resetProcessTime){
                    acHandler.sendEmptyMessage(8);
                }
                Log.d("DoorTrace", "popuWindow 消失的回调");
                mBluetoothAdapter.stopLeScan(getLeScanCallBack());
                sendDisnnectCmd(); //发送断开连接
            }
        });
    }


    /**
     * Broadcasts with the UUID, "action_data_othererror" and "finishbind" actions are delivered
     * too, but no branch of the receiver handles them.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED"); //蓝牙连接成功
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");  //蓝牙断开连接
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"); //连接后发现服务
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");  //蓝牙有数据交互
        intentFilter.addAction("133");          //指令133 连接错误
        intentFilter.addAction("android.bluetooth.device.action.UUID");

        intentFilter.addAction("action_data_othererror");
        intentFilter.addAction("finishbind");
        return intentFilter;
    }


    /**
     * 寻找对应的蓝牙门禁后的回调函数
     *
     * @return
     */
    private BluetoothAdapter.LeScanCallback getLeScanCallBack() {
        // Cached after the first call, so start and stop always get the same callback object.
        if (mLeScanCallback == null) {
            LogUtil.d("mLeScanCallback 是null");
            mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    final String address = device.getAddress();
                    final String name = device.getName();
                    Log.d(tag, "搜到蓝牙地址为" + device.getAddress());
                    Log.d(tag, "搜到蓝牙名称:" + name);

                    // Devices without an advertised name are skipped even when their address
                    // matches a door.
                    if (name == null) {
                        return;
                    }

                  if (checkRepeatedBle(address)) {
                        return;
                    }

                    // Doors are checked in list order and the first match is added once: a door
                    // whose doorMac equals the advertised name keeps its own doorModel, while one
                    // whose doorMac equals the address is stored as model 1 whatever its
                    // configured model.
                    if (doorList != null && doorList.size() > 0) {
                        for (DoorListenItemBean bean : doorList) {
                            final String doorMac = bean.getDoorMac();
                            String doorNumber = bean.getNumber();
                            String doorName = bean.getDoorName();
                            int doorModel = bean.getDoorModel();
                            if (name.equals(doorMac)) {
                                Bluetoothdevice b = new Bluetoothdevice();
                                b.setName(name);
                                b.setAddress(address);
                                b.setDoorName(doorName);
                                b.setDoorNumber(doorNumber);
                                b.setDoorModel(doorModel);
                                deviceList.add(b);
                                return;
                            }
                            if (address.equals(doorMac)) {
                                Bluetoothdevice b = new Bluetoothdevice();
                                b.setName(name);
                                b.setAddress(address);
                                b.setDoorName(doorName);
                                b.setDoorNumber(doorNumber);
                                b.setDoorModel(1);
                                deviceList.add(b);
                                return;
                            }
                        }
                    }
                }
            };
        } else {
            LogUtil.d("mLeScanCallback不是null");
        }
        return mLeScanCallback;
    }

    /**
     * Linear search by address over the devices found so far; an empty list means no repeat.
     */
    private boolean checkRepeatedBle(String address) {
        if (deviceList.size() == 0) {
            return false;
        }
        for (Bluetoothdevice b : deviceList) {
            if (b.getAddress().equals(address)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 较连接蓝牙门禁
     *
     * @param device  要连接的蓝牙
     */
    public void connectBle(Bluetoothdevice device) {
        // The doorModel set here is shared through OpenDoorCommon and read later by the receiver,
        // the handler and both record builders.
        if (device != null) {
            mBleAddress = device.getAddress();
            mDoorNumber = device.getDoorNumber();
            OpenDoorCommon.doorModel = device.getDoorModel();   // 1  -吧台 挂墙式门禁 立式门禁       3-蓝牙简易      4-电子钥匙

            // The 12 s timeout is posted before connecting; when the service is not bound yet,
            // nothing is posted and no connection is attempted.
            if (mBluetoothLeService != null) {
                handler.sendEmptyMessageDelayed(MSG_BLE_CONNECT_TIMEOUT, 12000);  //连接超时
                mBluetoothLeService.connect(mBleAddress);
            }
        }
    }

    /** 连接失败,重连该蓝牙设备
     */
    private void reConnect() {
        // Reconnects to the address saved by the last connectBle call.
        if (mBluetoothLeService != null) {
            mBluetoothLeService.connect(mBleAddress);
        }
    }

    private boolean checkIfCurrntActivityCall(){
        // Takes the most recent running task and compares its top activity's fully qualified class
        // name with the door screen's.
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo info = manager.getRunningTasks(1).get(0);
        String shortClassName = info.topActivity.getClassName(); //完整类名
        if ("jeez.pms.mobilesys.opendoor.OpenDoorActivity".equals(shortClassName)){
            return true;
        }
        return false;
    }

    /** 获取vo 上传开门记录 创建bean操作
     * @param workTime
     * @param doorNum
     * @param cardNum
     * @param pwd
     */
    private OpenDoorBean getOpenDoorRecordBean(String workTime, String doorNum, String cardNum, String pwd) {

        // Builds a record from one stored door event: a card number gives type 2, and a password
        // sets type 3 afterwards, so an event with both ends as type 3 with both fields filled,
        // while one with neither has no type set.
        OpenDoorBean openDoorBean = new OpenDoorBean();
        //门禁的连接方式
        if (OpenDoorCommon.doorModel == OpenDoorCommon.DOOR_MODEL_SIMPLE || OpenDoorCommon.doorModel == OpenDoorCommon.DOOR_MODEL_EMBEDDED){  //简易蓝牙门禁
            openDoorBean.setConnectType(CONNEC_TYPE_BLE_SIMPLE);
        }else {//通用的立式、挂墙式蓝牙门禁
            openDoorBean.setConnectType(CONNEC_TYPE_BLE_VERTICAL_OR_WALL);
        }

        openDoorBean.setOpenDoorTime(workTime);
        openDoorBean.setDoorNumber(doorNum);
        if (!TextUtils.isEmpty(cardNum)) {
            openDoorBean.setOpenDoorType(2); //卡模式
            openDoorBean.setOpenInnerNumber(cardNum);   //内部卡号 ,
        }

        if (!TextUtils.isEmpty(pwd)) {
            openDoorBean.setOpenDoorType(3); //通用密码模式
            openDoorBean.setOpenPwd(pwd);
        }
        return openDoorBean;

    }

    /** 获取vo 上传开门记录 创建bean操作
     *
     */
    private OpenDoorBean getOpenDoorRecordBean() {

        // Record for an open done now by this phone: type 1, the current time, and the door number
        // from connectBle.
        OpenDoorBean openDoorBean = new OpenDoorBean();
        //门禁的连接方式
        if (OpenDoorCommon.doorModel == OpenDoorCommon.DOOR_MODEL_SIMPLE || OpenDoorCommon.doorModel == OpenDoorCommon.DOOR_MODEL_EMBEDDED){  //简易蓝牙门禁
            openDoorBean.setConnectType(CONNEC_TYPE_BLE_SIMPLE);
        }else {//通用的立式、挂墙式蓝牙门禁
            openDoorBean.setConnectType(CONNEC_TYPE_BLE_VERTICAL_OR_WALL);
        }

        Date date = new Date(System.currentTimeMillis());
        // Formatted with the device's default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        openDoorBean.setOpenDoorTime(simpleDateFormat.format(date));
        openDoorBean.setOpenDoorType(1);
        openDoorBean.setDoorNumber(mDoorNumber);

        return openDoorBean;
    }


    /**
     *
     * 转载开门记录集合vo 为xml字符串 提交服务器
     *
     * @param records
     * @return xmlstr
     */
    private String getRecordXmlStr(List<OpenDoorBean> records) {
        //拼凑开门记录的xml对象
        StringBuilder recordBuilder = new StringBuilder();
        // Serialized records are joined with no separator or root element; blank results are
        // skipped, an empty list gives an empty string, and the caller adds the Records wrapper.
        for (OpenDoorBean bean : records) {
            String xmStr = XmlHelper.serialize(bean);
            if (!TextUtils.isEmpty(xmStr)) {
                recordBuilder.append(xmStr);
            }
        }

        return recordBuilder.toString();
    }

    /**
     * 获取开门密码并弹出显示
     */
    private void getOpenPwd(){
        // Calls GetOpenPwd on a worker thread and, on success, switches to the UI thread to
        // disconnect, close the scan popup and show the password in a reused password popup; a
        // null, empty or failed response simply ends without any UI.
        final HashMap<String, Object> map = new HashMap<>();
        map.put("DbName", CommonHelper.getConfigSingleStringKey(activity, "DbNumber"));//数据库名称
        map.put("UserID", CommonHelper.getConfigSingleIntKey(activity, "UserID"));
        map.put(Config.DOOR_NUMBER, mDoorNumber);

        new Thread(new Runnable() {
            @Override
            public void run() {
                SoapObject object = null;
                try {
                    object = ServiceHelper.Invoke("GetOpenPwd", map, activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (object == null){
                    return;
                }
                String result = object.getProperty(0).toString();
                if (!TextUtils.isEmpty(result) && !result.equals("anyType{}")){
                    try {
                        ResponseResult responseResult = XmlHelper.deResponseResultSerialize(result);
                        if (responseResult.isSuccess()){
                            final String pwd = responseResult.toString();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //断开蓝牙，弹出密码
                                    sendDisnnectCmd();
                                    if (animPopuWindow != null){
                                        // Dismissing the scan popup here also runs its dismiss
                                        // listener, which may send code 8 to the activity.
                                        animPopuWindow.dismiss();
                                    }
                                    if (!TextUtils.isEmpty(pwd)){
                                        if (pswPopWindow == null){
                                            pswPopWindow = new OpenDoorPswPopWindow(activity);
                                        }
                                        if (pswPopWindow != null){
                                            // Any password already on screen is dismissed before
                                            // the new text is set and shown again.
                                            pswPopWindow.dismiss();
                                            pswPopWindow.setPsw(pwd);
                                            if (dialogParentView == null){
                                                return;
                                            }
                                            pswPopWindow.showAtLocation(dialogParentView, Gravity.CENTER, 0, 0);
                                        }
                                    }
                                }
                            });
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    private void doAuthComfirm(){
        // Does nothing without pool entries; otherwise it reports every entry's Guid, skipping
        // blank ones, in one AuthConfirm call whose result is only logged.
        if (authPoolList == null || authPoolList.size() == 0){
            return;
        }
        StringBuilder authPools = new StringBuilder();
        authPools.append("<AuthPools>");
        for (AuthPoolBean authPoolBean : authPoolList) {
            if (!TextUtils.isEmpty(authPoolBean.getGuid())){
                authPools.append("<AuthPool><Guid>" + authPoolBean.getGuid() + "</Guid></AuthPool>");
            }
        }
        authPools.append("</AuthPools>");
        HashMap<String, Object> map = new HashMap<>();
        map.put("DbName", CommonHelper.getConfigSingleStringKey(activity, "DbNumber"));//数据库名称
        map.put("UserID", CommonHelper.getConfigSingleIntKey(activity, "UserID"));
        map.put(Config.DOOR_NUMBER, mDoorNumber);
        map.put("AuthPool", authPools.toString());

        String methodName = "AuthConfirm";
        WebServiceRequest request = new WebServiceRequest(ServiceHelper.getDoorUrl(activity), ServiceHelper.getNamespace(), methodName, ServiceHelper.getAppVersion(activity), map);
        request.setCallback(new WebServiceStringCallback() {
            @Override
            public void onResponse(Object response) {
                Log.e("DoorLog", methodName + " " + response.toString());

            }

            @Override
            public void onError(RequestException e) {
                Log.e("DoorLog", methodName + " " + e.toString());
            }
        });
        RequestManager.getInstance().performRequest(request);
    }




    /**
     * Sends the concatenated record XML inside a Records element with connect type fixed at 3; the
     * response and any error are only logged, with no retry.
     */
    public void uploadOpenDoorRecord(String records){
        Log.e("DoorLog", "uploadOpenDoorRecord length: " + (records == null ? 0 : records.length()));
        HashMap<String, Object> map = new HashMap<>();
        map.put("DbName", CommonHelper.getConfigSingleStringKey(activity, "DbNumber"));//数据库名称
        map.put("UserID", CommonHelper.getConfigSingleIntKey(activity, "UserID"));
        map.put(Config.DOOR_NUMBER, mDoorNumber);
        map.put("ConnectType", 3);  //此处为蓝牙

        String openDoorRecords = records;
        map.put("OpenDoorRecords", "<Records>" + openDoorRecords + "</Records>");

        String methodName = "SubmitOpenDoorRecord";
        WebServiceRequest request = new WebServiceRequest(ServiceHelper.getDoorUrl(activity), ServiceHelper.getNamespace(), methodName, ServiceHelper.getAppVersion(activity), map);
        request.setCallback(new WebServiceStringCallback() {
            @Override
            public void onResponse(Object response) {
                Log.e("DoorLog", "uploadOpenDoorRecord " + response.toString());

            }

            @Override
            public void onError(RequestException e) {
                Log.e("DoorLog", "uploadOpenDoorRecord " + e.toString());
            }
        });
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * 断开蓝牙连接
     */
    private void sendDisnnectCmd() {
        // Safe to call at any point in the flow, since it only disconnects when a service is
        // bound.
        if (null != OpenDoorBluetoothUtil.mBluetoothLeService){
            mBluetoothLeService.disconnect();
        }
    }


    /** 上传开门记录,非电子钥匙门禁
     * @param state
     */
    public void uploadOpenDoorRecord(int state){
        // Hands the upload to OpenDoorRecordAsync with the current door number; both its success
        // and failure listeners only log their second argument.
        OpenDoorRecordAsync openDoorRecordAsync = new OpenDoorRecordAsync(activity, mDoorNumber);
        openDoorRecordAsync.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object o, Object o2) {
                Log.i("OpenDoorRecordAsync", o2.toString());
            }
        });

        openDoorRecordAsync.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object o, Object o2) {
                Log.i("OpenDoorRecordAsync", o2.toString());
            }
        });
        openDoorRecordAsync.execute();
    }

    /**
     * One-shot timer that ends the wait for an embedded-model reply and parses whatever was
     * collected.
     */
    class DataAcceptTimer extends CountDownTimer {

        public DataAcceptTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (!TextUtils.isEmpty(mData.toString())){
                Log.e("DoorLog", "data length: " + mData.length());
                String dataStr = OrderUtil.checkAndGetData(mData.toString());
                mData = new StringBuilder();
                if (!TextUtils.isEmpty(dataStr)){
                    List<OpenDoorOrderBean> orderList = OrderUtil.parseOrder(dataStr);
                    List<OpenDoorBean> recordList = new ArrayList<>();
                    if (orderList != null && orderList.size() > 0){
                        for (OpenDoorOrderBean bean : orderList){
                            // The open-door order decides the popup result: success confirms the
                            // auth pool, adds a record for this open and posts code 6, while
                            // failure posts code 5 and, in password mode 1, also fetches the
                            // password.
                            if (bean.getOrderType() == OrderUtil.ORDER_OPEN_DOOR){
                                Message msg = handler.obtainMessage();
                                msg.what = MSG_BLE_DISCONNECT;
                                // The order's extra field is read as a hex number and checked by
                                // isOpendoorSuccess.
                                if (OrderUtil.isOpendoorSuccess(OrderUtil.hex2Int(bean.getExtra()))){ //开门成功
                                    doAuthComfirm();
                                    OpenDoorBean record = getOpenDoorRecordBean(); //创建蓝牙开门记录
                                    recordList.add(record);
                                    msg.obj = 6; //蓝牙开门成功
                                }else {
                                    msg.obj = 5; //蓝牙开门硬件故障
                                    if (openType == 1){
                                        getOpenPwd();
                                    }
                                }
                                handler.sendMessage(msg);
                                // The link is dropped after the result is posted, whichever way
                                // the open went.
                                sendDisnnectCmd();
                            }else {
                                // Any other order carries stored door events, and each body
                                // becomes a record with its converted time, card number and
                                // password.
                                List<OpenDoorOrderBean.OrderBody> bodyList = bean.getOrderBodyList();
                                if (bodyList != null && bodyList.size() > 0){
                                    for (OpenDoorOrderBean.OrderBody body : bodyList){
                                        OpenDoorBean openDoorBean = getOpenDoorRecordBean(OrderUtil.processTime(body.getTime()),
                                                mDoorNumber, body.getInnerNumber(), body.getPwd());
                                        if (openDoorBean != null){
                                            recordList.add(openDoorBean);
                                        }
                                    }
                                }
                            }
                        }
                        // All records from this reply, including the one for this open, are
                        // uploaded together in a single call.
                        if (recordList.size() > 0){
                            uploadOpenDoorRecord(getRecordXmlStr(recordList));
                        }
                    }
                }else {
                    // When the collected text holds no complete frame, password mode 1 falls back
                    // to showing the password; otherwise nothing is reported.
                    if (openType == 1){
                        getOpenPwd();
                    }
                }
            }
        }
    }
}

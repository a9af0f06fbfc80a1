/*
 * Runs the phone door-opening screen. It shows the user's permitted doors and a refreshing QR
 * code, and starts Bluetooth scans that open a door. onCreate hands this activity's handler and
 * both lists to the OpenDoorBluetoothUtil singleton, then loads the door list from a SOAP service
 * on a worker thread. Worker threads and the Bluetooth helper report back only by posting
 * what-codes to the handler, which updates views on the main thread. While the screen is visible,
 * a countdown timer refetches the QR code every 10 seconds. On API 24 and 25, reconnecting to the
 * same device too soon after a code 8 message is refused with a countdown dialog.
 */
package jeez.pms.mobilesys.opendoor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.BluetoothAdapter;
import jeez.pms.bean.Bluetoothdevice;
import jeez.pms.bean.DoorListenItemBean;
import jeez.pms.bean.DoorListenItemBeans;
import jeez.pms.bean.ResponseResult;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.view.CommonDialog;

import org.ksoap2.serialization.SoapObject;

public class OpenDoorActivity extends BaseActivity implements View.OnClickListener{
    
    private ImageButton bt_back;
    private ImageView iv_opendoor;
    private TextView txttitle;
    private String tag = OpenDoorActivity.class.getSimpleName();
    
    private Intent intent;
    
    private LinearLayout lydoorlist;
    private LinearLayout onekey;
    
    /**
     * Static, so it is shared by every instance of this activity. getBluetoothAddress replaces it
     * from a worker thread, and handler code 4 reads it to build the door rows.
     */
    static DoorListenItemBeans DoorList = new DoorListenItemBeans();
    
    private ImageView ivPassWordQR;  // 二维码
    
    public TextView tvConfirm;
    
    private Context context;
    OpenDoorPopuWindow popuWindow;
    private BluetoothLeService mBluetoothLeService;
    
    /**
     * Address of the last device connectBle started connecting to; it stays null until the first
     * connection, so the first attempt is never throttled.
     */
    private String preBleAddress;
    private CommonDialog cutdownDialog;
    private DialogDismissTimer dismissTimer;
    /**
     * The same list objects are given to OpenDoorBluetoothUtil.init in onCreate; openDoor empties
     * deviceList before each scan, and getBluetoothAddress refills doorList from the service
     * reply.
     */
    private List<Bluetoothdevice> deviceList = new ArrayList<>();
    private List<DoorListenItemBean> doorList = new ArrayList<>();
    /**
     * Wall-clock millis of the last code 8 message; it stays 0 until then, so the elapsed time in
     * connectBle is huge and no wait is imposed.
     */
    private long dismissTime = 0;
    /**
     * Minimum wait in seconds before the same device may be reconnected on API 24 and 25.
     */
    private int timeInterval = 20;
    /**
     * The no-argument constructor binds this handler to the looper of the thread that creates the
     * activity, which is the main thread, so every case may touch views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                // Code 0 comes from a reply that is only the empty marker; the screen closes
                // without a message.
                case 0: // 错误
                    hideLoadingBar();
                    finish();
                    break;
                // Code 1 carries the server's error text in obj, which is toasted before the
                // screen closes.
                case 1:
                    hideLoadingBar();
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // Code 2 carries the QR text from getQRdata, which is rendered as a 250 by 250
                // bitmap.
                case 2:
                    String idString = msg.obj.toString();
                    if (idString != null) {
                        Bitmap qrcodeImage = CommonUtils.createImage(getApplicationContext(), idString, 250, 250);
                        ivPassWordQR.setImageBitmap(qrcodeImage);
                    }
                    break;
                // Code 4 appends one item_myhouse row per door; rows are added without clearing
                // lydoorlist first. If no door came back, a dialog appears whose confirm button
                // closes the screen.
                case 4:
                    hideLoadingBar();
                    if (DoorList != null && DoorList.getList() != null && DoorList.getList().size() != 0) {
                        for (int i = 0; i < DoorList.getList().size(); i++) {
                            View inflate = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_myhouse, null);
                            TextView tvMyhouse = (TextView) inflate.findViewById(R.id.tv_myhouse);
                            tvMyhouse.setText(DoorList.getList().get(i).getDoorName());
                            lydoorlist.addView(inflate);
                        }
                    } else {
                        new CommonDialog(OpenDoorActivity.this, "\u60a8\u6ca1\u6709\u5f00\u95e8\u6743\u9650\uff0c\u5982\u6709\u7591\u95ee\u8bf7\u8054\u7cfb\u7ba1\u7406\u5904", null, "\u786e\u5b9a") {
                            @Override
                            public void onBtnRightClick() {
                                dismiss();
                                finish();
                            }

                            @Override
                            public void onBtnLeftClick() {
                            }
                        }.show();
                    }
                    break;
                case 7: // 蓝牙扫描结束
                    hideLoadingBar();
                    onBleScanOver();
                    break;
                case 8: //记住蓝牙消失的时间做间隔时间
                    dismissTime = System.currentTimeMillis();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonHelper.initSystemBar(this);
        setContentView(R.layout.activity_opendoor);
        context = this;
        // The helper must hold the handler and lists before any click can start a scan, and before
        // handler code 7 asks it to react to a finished scan.
        OpenDoorBluetoothUtil.getIntance().init(this, findViewById(R.id.lyopendoor), handler, deviceList, doorList);
        initView();
        initData();
    }

    // 停止扫描，开始连接蓝牙
    private void onBleScanOver() {
        hideLoadingBar();
        // Zero devices reports a scan failure, and exactly one connects at once with type 1. Two
        // or more close the scan popup and let the user pick from showBleList.
        if (deviceList.size() == 0) {
            OpenDoorBluetoothUtil.getIntance().scanFail();
        } else if (deviceList.size() == 1) {
            connectBle(deviceList.get(0), 1);
        } else {
            OpenDoorBluetoothUtil.getIntance().stopScanPop(false);
            showBleList();
        }
    }

    private boolean isVersionNeeded() {
        // True only on API levels 24 and 25; the reconnect throttle in connectBle applies on those
        // releases alone.
        return Build.VERSION.SDK_INT == 25 || Build.VERSION.SDK_INT == 24;
    }

    /**
     * Type 1 is the automatic single-device path and only changes the text of the helper's open
     * popup; type 2 comes from the picker, whose popup was closed, so it shows a new one. Example:
     * dismissTime is 100000 ms and now is 112500 ms, so time is 12; 12 is below 20, so the
     * countdown dialog shows 8 seconds and no connection starts.
     */
    private void connectBle(Bluetoothdevice bluetoothdevice, int type) {
        String currentBleAddress = bluetoothdevice.getAddress();
        if (preBleAddress != null && preBleAddress.equals(bluetoothdevice.getAddress())) {
            if (isVersionNeeded()) {
                long currentTimeMillis = System.currentTimeMillis();
                int time = (int) ((currentTimeMillis - dismissTime) / 1000);
                if (time < timeInterval) {
                    OpenDoorBluetoothUtil.getIntance().stopScanPop(false);
                    showCutdownDialog(timeInterval - time);
                    return;
                }
            }
        }
        
        int doorModel = bluetoothdevice.getDoorModel();
        if (type == 1) {
            OpenDoorBluetoothUtil.getIntance().isOneMore = true;
            OpenDoorBluetoothUtil.getIntance().setPopMessage("\u5f00\u95e8\u4e2d\uff0c\u8bf7\u7a0d\u540e...");
        } else if (type == 2) {
            OpenDoorBluetoothUtil.getIntance().isOneMore = true;
            OpenDoorBluetoothUtil.getIntance().showPopWindow("\u5f00\u95e8\u4e2d\uff0c\u8bf7\u7a0d\u540e...");
        }
        OpenDoorBluetoothUtil.getIntance().connectBle(bluetoothdevice);
        // Recorded only after the connection starts, so the throttle checks the next attempt
        // against this device.
        preBleAddress = currentBleAddress;
    }

    /**
     * The timer ticks once per second and closes the dialog when time runs out. Closing the dialog
     * early cancels the timer so it stops rewriting a dismissed dialog. Example: time 8 gives an
     * 8000 ms timer.
     */
    private void showCutdownDialog(int time) {
        cutdownDialog = new CommonDialog(OpenDoorActivity.this, "\u5f00\u95e8\u8fc7\u4e8e\u9891\u7e41,\u8bf7" + time + "\u79d2\u540e\u91cd\u8bd5", "", "\u786e\u5b9a") {
            @Override
            public void onBtnRightClick() {
                dismiss();
            }

            @Override
            public void onBtnLeftClick() {
            }
        };

        cutdownDialog.show();
        cutdownDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissTimer != null) {
                    dismissTimer.cancel();
                }
            }
        });

        dismissTimer = new DialogDismissTimer(time * 1000, 1000);
        dismissTimer.start();
    }

    private void initView() {
        bt_back = (ImageButton) findViewById(R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        bt_back.setOnClickListener(this);
        
        txttitle = (TextView) findViewById(R.id.titlestring);
        txttitle.setText("\u624b\u673a\u5f00\u95e8");
        
        iv_opendoor = (ImageView) findViewById(R.id.iv_opendoor);
        iv_opendoor.setOnClickListener(this);
        ivPassWordQR = (ImageView) findViewById(R.id.ivQRCode);
        lydoorlist=(LinearLayout) findViewById(R.id.lydoorlist);
        onekey=(LinearLayout) findViewById(R.id.layout_opendoor);
    }

    private void initData() {
        onekey.setOnClickListener(this);
        getBluetoothAddress();
    }
    
    
    /**
     * 更改屏幕亮度到85%
     */
    public void changeWindowBrightness() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Sets brightness for this window only, as a fraction from 0 to 1.
        params.screenBrightness = 0.85F;
        window.setAttributes(params);
    }
    @Override
    protected void onResume() {
        // Fetches the QR code at once, then builds a fresh 10 second timer on every resume;
        // onPause cancels it.
        getQRdata();
        changeWindowBrightness();
        timeCountgetRQ = new TimeCountGetRQ(10000, 10000);
        timeCountgetRQ.start();
        super.onResume();

    }
    
    @Override
    protected void onPause() {
        timeCountgetRQ.cancel();
        // Detaching the helper here keeps Bluetooth callbacks from reaching a paused screen.
        OpenDoorBluetoothUtil.getIntance().unRegister();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        timeCountgetRQ.cancel();
        // Stops any running scan and pending delayed helper messages, so no scan result can arrive
        // after the activity is gone.
        OpenDoorBluetoothUtil.getIntance().stopLeScan();
        OpenDoorBluetoothUtil.getIntance().removeDelayedMessage();
        if (mBluetoothLeService != null) {
            mBluetoothLeService.close();
            mBluetoothLeService = null;
        }
        super.onDestroy();
    }
    
    /**
     * 软件打开获取门禁列表
     */
    private void getBluetoothAddress(){


        // With no network it returns without posting anything, so the door list and the
        // no-permission dialog are never shown.
        if (!isNetworkAvailable())
            return;
        // The service call runs off the main thread; results reach the UI only through handler
        // messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("DbName", CommonHelper.getConfigSingleStringKey(context, "DbNumber"));
                params.put("UserID", CommonHelper.getConfigSingleIntKey(context, "UserID"));
                SoapObject result = null;
                String rerunString = null;
                try {
                    result = ServiceHelper.Invoke("GetBluetoothAddress", params, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A thrown call leaves result null, and a null result or empty text posts no
                // message at all.
                if (result != null) {
                    rerunString = result.getProperty(0).toString();
                    if (!TextUtils.isEmpty(rerunString)) {
                        // This literal is the text the code treats as an empty service reply,
                        // which is handled as error code 0.
                        if (rerunString.equals("anyType{}")) {

                            Message message = handler.obtainMessage();
                            message.obj = this;
                            message.what = 0;
                            handler.sendMessage(message);
                        } else {
                            // 解析数据
                            try {
                                ResponseResult entityReesult = XmlHelper.deResponseResultSerialize(rerunString);
                                if (!entityReesult.isSuccess()) {
                                    Message message = handler.obtainMessage();
                                    message.what = 1;
                                    message.obj = entityReesult.getErrorMessage();
                                    handler.sendMessage(message);
                                } else {
                                    // doorList is cleared and refilled from the parsed list, so
                                    // the helper sees the latest doors; a null parse leaves
                                    // doorList as it was.
                                    DoorList = XmlHelper.deOpenDoorGetBlueSerialize(entityReesult.toString());
                                    if (DoorList != null) {
                                        doorList.clear();
                                        List<DoorListenItemBean> list = DoorList.getList();
                                        if (list != null) {
                                            doorList.addAll(list);
                                        }
                                    }
                                    Message message = handler.obtainMessage();
                                    message.obj = this;
                                    message.what = 4;
                                    handler.sendMessage(message);
                                }
                            } catch (Exception e) {
                                Log.i("room", "" + e);
                            }
                        }
                    }
                }
            }
        }).start();
    }
    
    /**
     * 软件打开获取二维码信息
     */
    private void getQRdata() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("DbName", CommonHelper.getConfigSingleStringKey(context, "DbNumber"));
                params.put("UserID", CommonHelper.getConfigSingleIntKey(context, "UserID"));
                SoapObject result = null;
                String rerunString = null;
                try {
                    result = ServiceHelper.Invoke("GetDoorQRCode", params, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result != null) {
                    rerunString = result.getProperty(0).toString();
                    if (!TextUtils.isEmpty(rerunString)) {
                        if (rerunString.equals("anyType{}")) {

                            Message message = handler.obtainMessage();
                            message.obj = this;
                            message.what = 0;
                            handler.sendMessage(message);
                        } else {
                            // 解析数据
                            try {
                                ResponseResult entityReesult = XmlHelper.deResponseResultSerialize(rerunString);
                                if (!entityReesult.isSuccess()) {
                                    Message message = handler.obtainMessage();
                                    message.what = 1;
                                    message.obj = entityReesult.getErrorMessage();
                                    handler.sendMessage(message);
                                } else {
                                    String string = entityReesult.toString();
                                    String[] split = string.split(",");
                                    Message message = handler.obtainMessage();
                                    message.obj = entityReesult.toString();
                                    message.what = 2;
                                    handler.sendMessage(message);
                                }
                            } catch (Exception e) {
                                Log.i("room", "" + e);
                            }
                        }
                    }
                }
            }
        }).start();
    }
    
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_back) {
            finish();
        } else if (id == R.id.iv_opendoor || id == R.id.layout_opendoor) {
            openDoor();
        }
    }

    /**
     * Lists deviceList in a dialog whose only button cancels. Picking a row closes the dialog and
     * connects with type 2.
     */
    private void showBleList() {
        final CommonDialog dialog = new CommonDialog(OpenDoorActivity.this, "\u8bf7\u9009\u62e9", "", "","\u53d6\u6d88") {
            @Override
            public void onBtnRightClick() {
                dismiss();
            }

            @Override
            public void onBtnLeftClick() {
            }
        };
        
        View view = View.inflate(OpenDoorActivity.this, R.layout.view_bluetooth_list, null);
        ListView lvBluetooth = (ListView) view.findViewById(R.id.lv_bluetooth);
        lvBluetooth.setAdapter(new BluetoothAdapter(OpenDoorActivity.this, deviceList));
        
        ViewGroup.LayoutParams params = lvBluetooth.getLayoutParams();
        // More than 5 devices caps the list at 250 dp plus 5 px so it scrolls; fewer devices let
        // it wrap its content.
        params.height = deviceList.size() > 5 ? CommonUtils.dip2px(OpenDoorActivity.this, 250) + 5 : ViewGroup.LayoutParams.WRAP_CONTENT;
        lvBluetooth.setLayoutParams(params);
        
        dialog.addContentView(view);

        lvBluetooth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes deviceList directly because the adapter was built on that same
                // list.
                Bluetoothdevice device = deviceList.get(position);
                dialog.dismiss();
                connectBle(device, 2);
            }
        });
        dialog.show();
    }
    
    
    // 通过手机蓝牙开门
    public void openDoor() {
        // Emptied before each scan so devices from an earlier scan cannot count toward the zero,
        // one or many choice in onBleScanOver.
        deviceList.clear();
        OpenDoorBluetoothUtil.getIntance().openDoor();
    }

    public void CantopenDoorNoKey() {
        Toast.makeText(this, "\u7f3a\u5c11\u5f00\u95e8\u5173\u952e\u6570\u636e\uff0c\u8bf7\u5c1d\u8bd5\u91cd\u65b0\u767b\u5f55/\u5207\u6362\u5ba2\u6237\u53f7\u83b7\u53d6", Toast.LENGTH_SHORT).show();
    }

    /**
     * 定时获取二维码计时器
     */
    private TimeCountGetRQ timeCountgetRQ;
    
    /**
     * One period of the full length with no tick work. onFinish refetches the QR code and restarts
     * the same field's timer, so the loop repeats until onPause or onDestroy cancels it.
     */
    class TimeCountGetRQ extends CountDownTimer {
        public TimeCountGetRQ(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
        }
        
        @Override
        public void onFinish() {//计时完毕时触发
            getQRdata();
            timeCountgetRQ.start();
        }
        
        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    class DialogDismissTimer extends CountDownTimer {
        public DialogDismissTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Integer division drops the fraction, so 7999 ms left shows as 7 seconds.
            int time = (int) (millisUntilFinished / 1000);
            cutdownDialog.setContent("\u5f00\u95e8\u8fc7\u4e8e\u9891\u7e41,\u8bf7" + time + "\u79d2\u540e\u91cd\u8bd5");

        }

        @Override
        public void onFinish() {
            if (cutdownDialog != null) {
                cutdownDialog.dismiss();
            }
        }
    }
}

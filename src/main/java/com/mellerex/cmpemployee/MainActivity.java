/*
 * Bridges a Flutter screen to native services. One method channel routes each call by name to one
 * of several targets: FMSdk, two Bluetooth door-unlock paths (LopeAPI scanning and OpenDoorUtil),
 * MP3 audio conversion, a face-capture activity, and XLHolderApi and IOTManager logins and page
 * launches. Most calls answer their own Flutter result, either directly or from an SDK callback.
 * The door and face paths instead park the result in methodResult, and activity-level callbacks
 * answer it once through flutterCallBack. The Lope path keeps a scan cache (mLocks, mCurLock,
 * mStartTime, mLockMatched) that is shared by the channel handler, the Bluetooth state receiver,
 * the LopeAPI listener methods and a main-looper Handler.
 */
package com.mellerex.cmpemployee;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import cellcom.com.cn.deling.bean.KeyInfo;
import cellcom.com.cn.deling.homepage.core.OpenDoorUtil;

import cn.jpush.android.api.JPluginPlatformInterface;
import cn.aldevia.restful.NetworkClientProcessor;
import cn.aldevia.restful.XLinkApiConfig;
import cn.aldevia.restful.XLinkCallback;
import cn.aldevia.restful.XLinkReauthorizeListener;
import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.restful.XLinkRestfulError;
import cn.aldevia.router.BANavigationCallback;
import cn.aldevia.router.BARoute;
import cn.aldevia.xlholder.XLHolderApi;
import cn.aldevia.xlholder.XLHolderApiMCAdapter;

import com.amap.api.location.AMapLocationClient;
import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.obbefen.iot.access.IOTManager;
import com.obbefen.iot.access.callback.Callback;
import com.obbefen.iot.access.device.AccessDeviceListActivity;
import com.obbefen.iot.access.person.PersonManagementActivity;
import com.mellerex.cmpemployee.baidu.face.BaiduFaceConfig;
import com.mellerex.cmpemployee.baidu.face.FaceDetectExpActivity;
import com.lope.smartlife.frame.model.Access;
import com.lope.smartlife.frame.model.Lock;
import com.lope.smartlife.sdk.ILopeStateListener;
import com.lope.smartlife.sdk.LopeAPI;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jeez.pms.common.DatabaseManager;
import jeez.pms.common.DbHelper;
import jeez.pms.mobilesys.LoginActivity;

import okhttp3.OkHttpClient;

import sdk.webview.fmc.com.fmcsdk.manager.FMSdk;

public class MainActivity extends FlutterActivity implements OpenDoorUtil.IOpenDoorCallBack, ILopeStateListener {
    /**
     * Channel name the Dart side must use; calls sent on any other channel name never reach the
     * handler registered in initChannel.
     */
    private static final String CHANNEL = "zswy.flutter/channel";
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to that instance, so a
     * newer activity's reference survives an older activity being destroyed.
     */
    public static MainActivity mainActivity;
    /**
     * Both location permissions are checked together before any Bluetooth door attempt, and a
     * missing one aborts that attempt.
     */
    private String[] mPermissionLists = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    private int mIoIndex;
    /**
     * Only openLopeDoor, openLopeDoorInit and openDoor write this; the Bluetooth receiver reads it
     * to choose which door path to resume once the adapter is on.
     */
    private String mCurMethodCall;//记录当前的methodcall
    private JPluginPlatformInterface pHuaweiPushInterface;
    /**
     * Read from the launching intent's "message" extra in onCreate and held until Dart calls
     * jpushSystem, which delivers it once and then clears it.
     */
    private String jpushSystemMessage;
    /**
     * User name of the last successful XLHolderApi sync; it is null after logout, after a failed
     * sync or after token expiry, which makes checkIOCLogin answer false and toIOCPage sync again.
     */
    private String iocLoginUserName;
    /**
     * Pending reply for the door and face-capture calls; flutterCallBack answers it and sets it
     * back to null.
     */
    MethodChannel.Result methodResult;
    /**
     * Pending reply of the jpushSystem call, answered at most once by jpushSystemCallback.
     */
    MethodChannel.Result jpushResult;
    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // Attaches the channel handler to every engine configured for this activity, after the
        // superclass has set the engine up.
        initChannel(flutterEngine);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see it; the "message" extra is read
        // only in onCreate, so a message arriving this way is not stored in jpushSystemMessage.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this instance before the SDK setup below.
        mainActivity=this;
        initFaceSDK();
        pHuaweiPushInterface =
                new JPluginPlatformInterface(getApplicationContext());

        Log.i("极光推送:", "极光推送create");
        // A null extra leaves nothing for jpushSystem to deliver, and its reply then waits for
        // jpushSystemCallback.
        jpushSystemMessage=getIntent().getStringExtra("message");
        // The Handler has to exist before the LopeAPI listener is set, because
        // onScanDetectedImmediately, onScanDetectedTogether and onInitSuccess post messages to it.
        initMyHandler();

        // This activity receives every LopeAPI event; onDestroy removes it only if this is still
        // the published instance.
        LopeAPI.get().setListener(this);

        // Both privacy flags are set to true before the location client is used anywhere in the
        // app.
        aMapPrivacyCompliance();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The push interface is started and stopped in step with the activity's onStart and
        // onStop.
        pHuaweiPushInterface.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a call view that IOTManager wants shown reappears after
        // returning from another screen.
        IOTManager.getInstance().showCallViewIfNeed();
    }
    @Override
    protected void onStop() {
        super.onStop();
        pHuaweiPushInterface.onStop(this);
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example when Bluetooth was already on or the receiver already removed itself; that
        // case is ignored here.
        try {
            removeBluetoothReceiver();
        } catch (IllegalArgumentException e) {
            // Not registered.
        }
        // The guard keeps a newer instance's listener and static reference from being cleared when
        // an older instance is destroyed.
        if (mainActivity == this) {
            LopeAPI.get().setListener(null);
            mainActivity = null;
        }
        super.onDestroy();
    }
    private void aMapPrivacyCompliance(){
        // Marks the privacy notice as shown and included, then as agreed, for this context.
        AMapLocationClient.updatePrivacyShow(this, true, true);
        AMapLocationClient.updatePrivacyAgree(this, true);
    }
    private void initChannel(FlutterEngine flutterEngine) {

        // Each branch below compares methodCall.method exactly, so names are case-sensitive; a
        // name that matches no branch gets notImplemented.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL
        ). setMethodCallHandler((methodCall, result) -> {

            // Only the door and face-capture calls, answered by activity-wide callbacks, take the
            // shared result slot (the doors also the method name the Bluetooth receiver branches
            // on); every other call answers its own result, so it cannot take a pending reply.

            try {
                // Status 200 answers code "0"; status 500 answers a network message and any other
                // status a setup-failure message, both with code "1".
                if (methodCall.method.equals("FmcLogin")) {
                    Map args = (Map) methodCall.arguments();
                    if (args != null) {
                        FMSdk.call(args, (status -> {
                            if (status == 200) {
                                Log.e("fmc_login:", "success");
                                //登录成功
                                Map rMap = new HashMap();
                                rMap.put("code", "0");
                                rMap.put("message", "登录成功");
                                result.success(rMap);
                            } else {
                                Map rMap = new HashMap();
                                rMap.put("code", "1");
                                if (status == 500) {
                                    rMap.put("message", "网络问题，请重试！");
                                } else {
                                    rMap.put("message", "设施初始化失败");
                                }
                                result.success(rMap);
                            }
                        }));
                    }
                } else if (methodCall.method.equals("toFmc")) {
                    Map args = (Map) methodCall.arguments();
                    // Only the "token" argument is passed on. Status 401 answers code "401", so
                    // Dart can handle it apart from the code "1" that other non-200 statuses give.
                    FMSdk.gotoMainAct((String) args.get("token"), (status -> {
                        if (status == 401) {
                            Map rMap = new HashMap();
                            rMap.put("code", "401");
                            result.success(rMap);
                        } else if (status != 200) {
                            Map rMap = new HashMap();
                            rMap.put("code", "1");
                            if (status == 500) {
                                rMap.put("message", "网络问题，请重试！");
                            } else {
                                rMap.put("message", "跳转失败");
                            }
                            result.success(rMap);
                        }
                    }));
                } else if (methodCall.method.equals("FmcMessage")) {
                    // The argument is a plain string, not a map, and a null or empty message is
                    // never pushed; the status handling is the same as for toFmc.
                    String message = (String) methodCall.arguments();
                    Log.i("FmcMessage push", message);
                    if (message != null && !message.isEmpty()){
                        FMSdk.push(message, status -> {
                            if (status == 401) {
                                Map rMap = new HashMap();
                                rMap.put("code", "401");
                                result.success(rMap);
                            } else if (status != 200) {
                                Map rMap = new HashMap();
                                rMap.put("code", "1");
                                if (status == 500) {
                                    rMap.put("message", "网络问题，请重试！");
                                } else {
                                    rMap.put("message", "跳转失败");
                                }
                                result.success(rMap);
                            }
                        });
                    }
                } else  if (methodCall.method.equals("openLopeDoor")) {
                    Log.e("methodCall.method", "openLopeDoor");
                    // The shared slot is taken first, so every early exit below, including the
                    // missing-key reply, goes through flutterCallBack.
                    mCurMethodCall = methodCall.method;
                    methodResult = result;
                    Map args = (Map) methodCall.arguments();
                    if (args != null) {
                        // "mac" is matched against the MACs of scanned locks, and "key" is later
                        // passed to LopeAPI.openLock.
                        mLockPid = (String) args.get("mac");
                        mLockKey = (String) args.get("key");
                        if (TextUtils.isEmpty(mLockKey) || TextUtils.isEmpty(mLockPid)) {
                            Map rMap = new HashMap();
                            rMap.put("code", "1");
                            rMap.put("message", "密码失效");
                            flutterCallBack(rMap);
                            return;
                        }

                        boolean isShouldScan = true;//标记一下是否需要重新扫描
                        // A cached lock is reused only within 10000 ms of the last scan start. For
                        // example, a scan started 5000 ms ago gives a duration of 5000 and the
                        // cache is searched; one started 12000 ms ago, or mStartTime of -1, forces
                        // a new scan.
                        long duration = System.currentTimeMillis() - mStartTime;
                        if (mStartTime == -1 || duration > 10000) {//第一次开门
                            isShouldScan = true;
                        } else {//不是第一次开门 并且时间离上一次开门时间不超过10S
                            //遍历mLocks 查询mCurLock 是否存在 ，若存在 直接获取key开门，反之 重新扫描
                            boolean cachedLockFound = false;
                            if (mLocks != null && mLocks.size() >= 0) {
                                // The comparison ignores case, so a requested "AA:BB" matches a
                                // scanned "aa:bb".
                                for (Lock tl : mLocks) {
                                    if (mLockPid.equalsIgnoreCase(tl.getMac())) {
                                        cachedLockFound = true;
                                        mCurLock = tl;
                                        break;
                                    }
                                }
                            }

                            if (cachedLockFound) {//扫描到一有一致的lock
                                //正确扫描到结果 检查一下 是不是和给的mac 地址一致
                                if (mCurLock == null || !mLockPid.equalsIgnoreCase(mCurLock.getMac())) {
                                    isShouldScan = true;
                                } else {
                                    isShouldScan = false;
                                }
                            } else {
                                isShouldScan = true;
                            }
                        }

                        // Type 2 clears the cache and scans again; type 3 opens mCurLock at once
                        // with mLockKey.
                        if (isShouldScan) {
                            openLopeLockCheckPermissions(2);
                        } else {
                            openLopeLockCheckPermissions(3);
                        }
                    }
                } else  if (methodCall.method.equals("openLopeDoorInit")) {
                    mCurMethodCall = methodCall.method;
                    methodResult = result;
                    // The slot stays pending after init; onInitSuccess reaches the Handler as
                    // MSG_INIT_SUC, and the reply comes only from a later door result.
                    LopeAPI.get().init("YOUR_LOPE_APP_KEY");
                } else  if (methodCall.method.equals("openDoor")) {
                    // The second door path: pid and lockId are wrapped in one KeyInfo and handed
                    // to OpenDoorUtil, whose outcome returns through onOpening.
                    mCurMethodCall = methodCall.method;
                    methodResult = result;
                    Map args = (Map) methodCall.arguments();
                    if (args != null) {
                        String pid = (String) args.get("pid");
                        String lockId = (String) args.get("lockId");
                        KeyInfo myKeyInfo = new KeyInfo();
                        myKeyInfo.setPid(pid);
                        myKeyInfo.setLock_id(lockId);
                        openDoor(myKeyInfo);
                    }
                } else if (methodCall.method.equals("audioConvert")) {
                    // Every outcome answers with a string: the converted file's path on success,
                    // or text beginning with "error" otherwise, so Dart can tell them apart by
                    // that prefix.
                    String fromPath = (String) methodCall.arguments();
                    if (fromPath == null) {
                        result.success("error file is null");
                        return;
                    }
                    File fromFile = new File(fromPath);
                    if (!fromFile.exists()) {
                        result.success("error file does not exist");
                        return;
                    }
                    IConvertCallback callback = new IConvertCallback() {
                        @Override
                        public void onSuccess(File convertedFile) {
                            result.success(convertedFile.getPath());
                        }

                        @Override
                        public void onFailure(Exception error) {
                            result.success("error convert audio fail");
                        }
                    };
                    // Conversion is asynchronous, and the callback above answers the result when
                    // it finishes.
                    AndroidAudioConverter.with(MainActivity.this)
                            .setFile(fromFile)
                            .setFormat(AudioFormat.MP3)
                            .setCallback(callback)
                            .convert();
                } else if (methodCall.method.equals("toZSZY")) {
                    // When the package is not installed, getLaunchIntentForPackage returns null
                    // and starting it fails; the catch turns that failure into a toast.
                    try{
                        PackageManager packageManager = this.getPackageManager();
                        Intent intent = packageManager.getLaunchIntentForPackage("com.chanxa.cmpcapp");
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(this, "未检测到示例地产，请安装后重试", Toast.LENGTH_SHORT).show();
                    }
                } else if (methodCall.method.equals("Attendance")) {
                    // The face capture comes back in onActivityResult under faceRequestCode, and
                    // its image path is answered through flutterCallBack.
                    methodResult = result;
                    Log.i("考勤打卡", "考勤打卡!!!");
                    Intent intent = new Intent(MainActivity.this, FaceDetectExpActivity.class);
                    startActivityForResult(intent, faceRequestCode);
                } else if (methodCall.method.equals("toApproval")) {
                    Map args = (Map) methodCall.arguments();
                    if (args != null) {
                        String DBName = (String) args.get("DbName");
                        String EmployeeNumber = (String) args.get("EmployeeNumber");
                        // The database manager is initialized before LoginActivity starts, and
                        // both values are passed as extras under the same keys they came in with.
                        DatabaseManager.initializeInstance(new DbHelper(MainActivity.this));
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.putExtra("DbName",DBName);
                        intent.putExtra("EmployeeNumber",EmployeeNumber);
                        startActivity(intent);
                    }
                } else if (methodCall.method.equals("jpushSystem")) {
                    // The reply is stored first. If a launch message is waiting, it is delivered
                    // at once and cleared, so it is sent only once; otherwise the reply waits for
                    // jpushSystemCallback.
                    jpushResult = result;
                    if (jpushSystemMessage != null && !jpushSystemMessage.isEmpty()) {
                        jpushSystemCallback(jpushSystemMessage);
                        jpushSystemMessage = null;
                    }
                } else if (methodCall.method.equals("back2Desk")) {
                    // With false, the task moves to the back only when this activity is the root
                    // of its task.
                    moveTaskToBack(false);
                } else if (methodCall.method.equals("initIOCUrl")) {
                    Map args = (Map) methodCall.arguments();
                    if (args != null) {
                        // The keys "ip", "api" and "h5" map to the application, gateway and h5
                        // URLs.
                        String applicationUrl = (String) args.get("ip");
                        String gatewayUrl = (String) args.get("api");
                        String h5Url = (String) args.get("h5");
                        initIOCUrl(applicationUrl, gatewayUrl, h5Url);
                    }
                } else if (methodCall.method.equals("checkIOCLogin")) {
                    Map args = (Map) methodCall.arguments();
                    if (args != null) {
                        String userName = (String) args.get("userName");
                        // Answers true only when the given name equals the last synced user; null
                        // arguments or a null name answer false.
                        if (userName != null && userName.equals(iocLoginUserName)) {
                            result.success(true);
                        } else {
                            result.success(false);
                        }
                    } else {
                        result.success(false);
                    }
                } else if (methodCall.method.equals("toIOCPage")) {
                    Map args = (Map) methodCall.arguments();
                    if (args != null) {
                        initIOCPage(args, result);
                    }
                } else if (methodCall.method.equals("iocLogout")) {
                    iocLogout();
                } else if (methodCall.method.equals("cmaLogin")) {
                    Map args = (Map) methodCall.arguments();
                    if (args != null) {
                        // An empty type only logs in and opens no page afterwards; a login failure
                        // still answers code "1".
                        cmaLogin(args, "", result);
                    }
                } else if (methodCall.method.equals("checkCMALogin")) {
                    Map args = (Map) methodCall.arguments();
                    if (args != null) {
                        cmaCheckLogin(args, result);
                    }
                } else if (methodCall.method.equals("cmaOpenDoor")) {
                    // Opens the page without logging in, so it relies on an earlier IOTManager
                    // login.
                    cmaOpenDoor(result);
                } else if (methodCall.method.equals("cmaOpenDoorAndInit")) {
                    Map args = (Map) methodCall.arguments();
                    if (args != null) {
                        // The "AndInit" variants log in first, then open their page from the login
                        // callback; the type string selects which page opens.
                        cmaLogin(args, "cmaOpenDoorAndInit", result);
                    }
                } else if (methodCall.method.equals("cmaPerson")) {
                    cmaPerson(result);
                } else if (methodCall.method.equals("cmaPersonAndInit")) {
                    Map args = (Map) methodCall.arguments();
                    if (args != null) {
                        cmaLogin(args, "cmaPersonAndInit", result);
                    }
                } else if (methodCall.method.equals("cmaCloudIntercom")) {
                    cmaCloudIntercom(result);
                } else if (methodCall.method.equals("cmaCloudIntercomAndInit")) {
                    Map args = (Map) methodCall.arguments();
                    if (args != null) {
                        cmaLogin(args, "cmaCloudIntercomAndInit", result);
                    }
                } else if (methodCall.method.equals("cmaSwitchArea")) {
                    Map args = (Map) methodCall.arguments();
                    // Unlike most branches, null arguments are passed on here, and cmaSwitchArea
                    // checks for them itself.
                    cmaSwitchArea(args);
                } else if (methodCall.method.equals("cmsSetPushToken")) {
                    Map args = (Map) methodCall.arguments();
                    if (args != null) {
                        setPushToken(args);
                    }
                } else if (methodCall.method.equals("cmaLogout")) {
                    cmaLogout(result);
                } else {
                    // Unknown method names are reported to Dart as not implemented.
                    result.notImplemented();
                }
            } catch (Exception e) {
                // The error goes to the call that threw; the slot is freed when it held that call.
                if (methodResult == result) {
                    methodResult = null;
                }
                // Only exceptions thrown synchronously inside a branch land here; failures
                // reported later by SDK callbacks are answered by those callbacks.
                result.error("error", e.getMessage(), null);
            }

        });

    }
    /**
     * Created on the first openDoor call and reused after that; the Bluetooth receiver resumes it
     * only when it already exists.
     */
    private OpenDoorUtil openDoorUtils;
    /**
     * nextType selects the action once Bluetooth is ready: 1 initializes LopeAPI, 2 resets the
     * cache and scans, and 3 opens the cached lock. Any other value does nothing.
     */
    void openLopeLockCheckPermissions(int nextType) {
        // Android 6.0 及以上动态权限申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions(this, mPermissionLists)) {
            // When a permission is missing, the pending call is answered with null before the
            // system dialog appears, so Dart has to call again after the user grants access.
            flutterCallBack(null);
            //请求相关权限
            requestPermissions(mPermissionLists, 1);
            return;
        }

        // A null default adapter means the device has no Bluetooth at all.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Map rMap = new HashMap();
            rMap.put("code", "1");
            rMap.put("message", "蓝牙不可用");
            flutterCallBack(rMap);
            return;
        }
        //蓝牙没有开启
        if (!mBluetoothAdapter.isEnabled()) {
            // The receiver is registered before enable() so the STATE_ON broadcast is not missed;
            // nextType is dropped, and the receiver decides again from the cache whether to scan
            // or open.
            registerBluetoothReceiver();
            mBluetoothAdapter.enable();
        } else {
            switch (nextType) {
                case 1:
                    LopeAPI.get().init("YOUR_LOPE_APP_KEY");
                    break;
                case 2:
                    if (mLocks == null) {
                        mLocks = new ArrayList<>();
                    } else {
                        mLocks.clear();
                    }
                    // A scan resets the cache: the list is emptied, mCurLock becomes a blank Lock
                    // (non-null) until a detected lock matches mLockPid, and mLockMatched is cleared
                    // so the first matching detection can post one stop message.
                    mCurLock = new Lock();
                    mStartTime = System.currentTimeMillis();
                    LopeAPI.get().startScan(mScanDuration, true);
                    mLockMatched = false;
                    break;
                case 3:
                    // mCurLock here is the cached lock that the channel branch found by MAC.
                    LopeAPI.get().openLock(mCurLock.getMac(), mLockKey, mCurLock.getFwVersion());
                    break;
            }

        }
    }

    /**
     * Uses the same permission and adapter checks as the Lope path, plus a BLE support check
     * reported by bleInit.
     */
    void openDoor(KeyInfo keyInfo) {
        // Android 6.0 及以上动态权限申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions(this, mPermissionLists)) {
            flutterCallBack(null);
            //请求相关权限
            requestPermissions(mPermissionLists, 1);
            return;
        }

        if(openDoorUtils==null){
            // This activity is passed in as the IOpenDoorCallBack, so OpenDoorUtil reports states
            // through onOpening.
            openDoorUtils = OpenDoorUtil.openDoorInit(this);
        }
        // bleInit returns -4 when the device lacks BLE; that case answers code "1" and stops the
        // attempt.
        int code = openDoorUtils.bleInit(this);
        // -4：设备不支持BLE
        if(code == -4){
            Map rMap = new HashMap();
            rMap.put("code", "1");
            rMap.put("message", "您的手机不支持ble,无法使用手机开门！");
            flutterCallBack(rMap);
            return;
        }

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Map rMap = new HashMap();
            rMap.put("code", "1");
            rMap.put("message", "蓝牙不可用");
            flutterCallBack(rMap);
            return;
        }
        // Each call replaces the key list with this single key, so only the requested door is
        // tried.
        ArrayList<KeyInfo> keyInfoList = new ArrayList<>();
        keyInfoList.add(keyInfo);
        openDoorUtils.setMyKeys(keyInfoList);
        if(mBluetoothAdapter.isEnabled()) {
            openDoorUtils.openTheDoorByClick();
        }else{
            // Registered before enable() so that, once Bluetooth is on, the receiver can call
            // openTheDoorByClick.
            registerBluetoothReceiver();
            mBluetoothAdapter.enable();
        }

    }

    /**
     * The door and face-capture paths reply through this one slot, and a Flutter result may be
     * answered only once, so it is cleared after the first reply; later SDK callbacks for the same
     * call then do nothing. Only those calls take the slot, so a late callback answers the latest
     * of them.
     */
    private void flutterCallBack(Object object) {
        Log.e("methordResult", "flutterCallBack");
        if(methodResult!=null){
            methodResult.success(object);
            methodResult = null;
        }

    }
    /**
     * Maps OpenDoorUtil states to Dart replies: state 8 gives code "0" and each listed failure
     * state gives code "1". Any other state, such as 2, 7 or 10, sends nothing, so the call waits
     * for a later state.
     */
    @Override
    public void onOpening(int state) {
        String message = null;
        String code = null;
        switch (state) {
            case 1:
                message = "钥匙列表为空";
                code = "1";
                break;
            case 3:
                message = "连接超时";
                code = "1";
                break;
            case 4:
                message = "连接错误";
                code = "1";
                break;
            case 5:
                message = "未检测到蓝牙设备";
                code = "1";
                break;
            case 6:
                message = "没有该门禁钥匙";
                code = "1";
                break;
            case 0:
                message = "蓝牙未开启";
                code = "1";
                break;
            case 12:
                message = "密码错误";
                code = "1";
                break;
            case 11:
                message = "蓝牙信号弱";
                code = "1";
                break;
            case 8:// 开门成功
                message = "开门成功";
                code = "0";
                break;
            case 9:
                message = "开门失败";
                code = "1";
                break;
        }
        // A null code means the state was not one of those listed, so the pending reply is left
        // untouched.
        if(code != null) {
            Map rMap = new HashMap();
            rMap.put("code", code);
            rMap.put("message", message);
            flutterCallBack(rMap);
        }
    }

    /**
     * Message codes for mMyHandler: MSG_SCAN_STOP ends a scan and may open a lock first;
     * MSG_INIT_SUC may start an idle scan.
     */
    private static final int MSG_SCAN_STOP = 1;
    private static final int MSG_INIT_SUC = 2;

    /**
     * Set by the first matching detection of a scan so that only one stop-and-open message is
     * posted; every scan start clears it.
     */
    private boolean mLockMatched;
    /**
     * Scan length passed to LopeAPI.startScan, 2 * 1000 = 2000 ms.
     */
    private int mScanDuration = 2 * 1000;

    private String mMac;
    private String mLockKey;
    private String mLockPid;
    /**
     * null after setNeedScan, a blank Lock right after a scan starts, or the scanned lock whose
     * MAC matched mLockPid.
     */
    private Lock mCurLock;

    /**
     * Filled by onScanDetectedTogether and cleared on every scan start, by setNeedScan and after a
     * successful open.
     */
    private List<Lock> mLocks;
    /**
     * -1 means never scanned or reset by setNeedScan; any other value is the start time of the
     * last scan in ms, which drives the 10000 ms cache window.
     */
    private long mStartTime = -1;
    private Handler mMyHandler;

    private String TAG = "示例助手：";

    private void registerBluetoothReceiver() {
        IntentFilter intent = new IntentFilter();
        // Only adapter state changes are listened for; onReceive still checks the action before
        // acting on it.
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, intent);
    }
    private void removeBluetoothReceiver() {
        unregisterReceiver(bluetoothReceiver);
    }
    /**
     * Resumes a door attempt that had to wait for Bluetooth to turn on, using the same cache
     * window and lock lookup as the openLopeDoor branch.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                return;
            }
            // A missing extra defaults to 0; that and intermediate states such as turning on are
            // ignored, and the receiver stays registered until STATE_ON arrives.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            if (BluetoothAdapter.STATE_ON != state) {
                return;
            }
            // The branch depends on the last door method called; other channel calls made while
            // Bluetooth turns on do not change it.
            if ("openLopeDoor".equals(mCurMethodCall) || "openLopeDoorInit".equals(mCurMethodCall)) {
                if (TextUtils.isEmpty(mLockKey) || TextUtils.isEmpty(mLockPid)) {
                    Map rMap = new HashMap();
                    rMap.put("code", "1");
                    rMap.put("message", "密码失效");
                    flutterCallBack(rMap);
                    return;
                }
                boolean isShouldScan = true;//标记一下是否需要重新扫描
                long duration = System.currentTimeMillis() - mStartTime;
                // The same 10000 ms window as in the channel branch: an older scan, or mStartTime
                // of -1, forces a new scan.
                if (mStartTime == -1 || duration > 10000) {//第一次开门
                    isShouldScan = true;
                } else {//不是第一次开门 并且时间离上一次开门时间不超过10S
                    //遍历mLocks 查询mCurLock 是否存在 ，若存在 直接获取key开门，反之 重新扫描
                    if (mLocks != null && mLocks.size() >= 0) {
                        for (Lock tl : mLocks) {
                            if (mLockPid.equals(tl.getMac())) {
                                mCurLock = tl;
                                break;
                            }
                        }
                    }
                    //检查一下 是不是和给的mac 地址一致
                    if (mCurLock == null || !mLockPid.equals(mCurLock.getMac())) {
                        isShouldScan = true;
                    } else {
                        isShouldScan = false;
                    }
                }

                // A new scan resets the cache exactly as openLopeLockCheckPermissions case 2 does.
                if (isShouldScan) {
                    if (mLocks == null) {
                        mLocks = new ArrayList<>();
                    } else {
                        mLocks.clear();
                    }
                    mCurLock = new Lock();
                    mStartTime = System.currentTimeMillis();
                    LopeAPI.get().startScan(mScanDuration, true);
                    mLockMatched = false;
                } else {
                    LopeAPI.get().openLock(mCurLock.getMac(), mLockKey, mCurLock.getFwVersion());
                }
            } else {
                // Non-Lope calls resume OpenDoorUtil only while a reply is still pending and the
                // util has already been created.
                if(methodResult !=null && openDoorUtils != null) {
                    openDoorUtils.openTheDoorByClick();
                }
            }
            // Unregistering after handling STATE_ON keeps a later Bluetooth toggle from starting
            // another door attempt.
            removeBluetoothReceiver();
        }
    };

    /**
     * 初始化 Face SDK
     */
    private void initFaceSDK() {
        // Initializes the face SDK with the configured license, then applies the detection
        // thresholds.
        FaceSDKManager.getInstance().initialize(this, BaiduFaceConfig.licenseID, BaiduFaceConfig.licenseFileName);
        setFaceConfig();
    }

    /**
     * 配置人脸检测参数
     */
    private void setFaceConfig() {
        // Reads the SDK's current config, overrides the fields below and writes it back; the
        // liveness list and its randomness come from BaseApplication.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        config.setLivenessTypeList(BaseApplication.livenessList);
        config.setLivenessRandom(BaseApplication.isLivenessRandom);

        // 模糊度阈值
        config.setBlurnessValue(0.5f);
        // 光照阈值
        config.setBrightnessValue(40);
        // 裁剪人脸大小
        config.setCropFaceValue(400);
        // 人脸Pitch,Roll,Yaw角度阈值
        config.setHeadPitchValue(10);
        config.setHeadRollValue(10);
        config.setHeadYawValue(10);
        // 最小人脸尺寸
        config.setMinFaceSize(200);
        // 非人脸阈值
        config.setNotFaceValue(0.6f);
        // 人脸遮挡阈值
        config.setOcclusionValue(0.5f);
        // 是否进行质量检测 true:进行质量检测 false:不进行质量检测
        config.setCheckFaceQuality(true);
        // 人脸检测使用线程数
        config.setFaceDecodeNumberOfThreads(2);
        // 关闭提示音
        config.setSound(false);
        // 更新到sdk
        FaceSDKManager.getInstance().setFaceConfig(config);
    }

    /**
     * 100 + 1 = 101, the request code that onActivityResult matches for face capture.
     */
    private int faceRequestCode = 100+1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("人脸采集", "采集成功回调");
        // Request code 10001 is forwarded to the push interface, whatever its resultCode.
        if (requestCode == 10001){
            pHuaweiPushInterface.onActivityResult(this, requestCode, resultCode, data);
        } else if (resultCode == RESULT_OK && requestCode == faceRequestCode) {
            //face返回
            String imagePath = data.getStringExtra("imagePath");
            Log.d("人脸采集", "回调路径：" + imagePath);
            // A cancelled capture, or any resultCode other than RESULT_OK, sends nothing, so the
            // Attendance reply stays pending.
            flutterCallBack(imagePath);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }
    /**
     * 校验Android 6.0 的动态权限
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23, permissions are granted at install time, so none need checking here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Returns false at the first permission that is not granted; an empty list returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Answers the stored jpushSystem reply once; with no pending reply the value is dropped.
     */
    public void jpushSystemCallback(Object obj) {
        if(jpushResult !=null){
            jpushResult.success(obj);
            jpushResult = null;
        }
    }
    /**
     * Forces the next openLopeDoor to scan again: mStartTime of -1 fails the cache window check,
     * and with mCurLock null no lock can be reused.
     */
    void setNeedScan() {
        mStartTime = -1;
        mLockKey = null;

        if (mLocks != null) {
            mLocks.clear();
        }

        mCurLock = null;
    }

    /**
     * Used after a successful open. It clears the key and the cached list but keeps mStartTime and
     * mCurLock, so an openLopeDoor within the window finds no cached lock and scans again.
     */
    void setNoNeedScanInRightTime() {
        mLockKey = null;
        if (mLocks != null) {
            mLocks.clear();
        }
    }

    /**
     * Connection, tag, scan-progress, scan-failure and lock-setting events are received but not
     * acted on.
     */
    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onTagAccessNotify(List<Access> accesses) {

    }

    @Override
    public void onScanning() {

    }

    @Override
    public void onScanFail(int state) {

    }

    @Override
    public void onScanDetectedImmediately(Lock lock) {
        // Matches the requested MAC ignoring case; any other lock leaves mCurLock unchanged.
        if (mLockPid != null && mLockPid.equalsIgnoreCase(lock.getMac())) {
            Log.e(TAG, "匹配到了");
            mCurLock = lock;
        }
        // mLockMatched lets only the first matching detection of a scan post a stop message; arg1 = 1
        // tells the handler to open mCurLock before stopping.
        if (!mLockMatched && mCurLock == lock) {
            Log.e(TAG, "扫描完成");
            mLockMatched = true;
            Message msg = Message.obtain();
            msg.what = MSG_SCAN_STOP;
            msg.arg1 = 1;
            // The 100 ms delay lets the detection callback return before the Handler opens the
            // lock and stops the scan.
            mMyHandler.sendMessageDelayed(msg, 100);
        }
    }

    @Override
    public void onScanDetectedTogether(List<Lock> list) {
        Log.e(TAG, "全部扫描完成");
        // The full result list becomes the cache that openLopeDoor searches within the 10000 ms
        // window.
        mLocks.addAll(list);
        Message msg = Message.obtain();
        // arg1 is 1 only when a scan for mLockPid ends without a match: the blank mCurLock is then
        // opened so the failure reaches Dart; otherwise this message only stops the scan.
        msg.what = MSG_SCAN_STOP;
        if (!mLockMatched && !TextUtils.isEmpty(mLockPid)) {
            msg.arg1 = 1;
        }

        mMyHandler.sendMessageDelayed(msg, 100);
    }

    @Override
    public void onSetLockSetSuccess() {

    }

    @Override
    public void onSetLockSetFail() {

    }

    @Override
    public void onOpenSuccess() {
        // The key is cleared so it cannot be reused after this open; the reply is code "0".
        setNoNeedScanInRightTime();
        Log.e(TAG, "开门成功");

        Log.e(TAG, "String message = (\"开门成功\")");
        Map rMap = new HashMap();
        rMap.put("code", "0");
        rMap.put("message", "开门成功");
        flutterCallBack(rMap);
    }

    @Override
    public void onOpenFailed(int state) {
        String message;
        switch (state) {
            case 3:
                message = "开门失败,无授权";
                break;
            case 2:
                message = "开门失败,密钥错误";
                break;
            case 6:
                message = "开门失败,蓝牙未开启";
                break;
            case 5:
                message = "开门失败,超时";
                break;
            case 4:
                message = "开门失败,获取门禁信息失败";
                break;
            default:
                message = "开门失败";
                break;
        }
        Log.e(TAG, message);
        Map rMap = new HashMap();
        rMap.put("code", "1");
        rMap.put("message", message);
        flutterCallBack(rMap);
    }

    @Override
    public void onInitSuccess() {
        // Hands the work to mMyHandler so that it runs on the main looper.
        Message msg = Message.obtain();
        msg.what = MSG_INIT_SUC;
        mMyHandler.sendMessage(msg);
    }

    @Override
    public void onInitFail() {

    }

    private void initMyHandler() {
        // Runs on the main looper, so the LopeAPI calls and cache changes made here happen on the
        // UI thread.
        mMyHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SCAN_STOP:
                        // arg1 of 1 opens mCurLock before the scan stops; stopScan runs for every
                        // stop message.
                        if (mCurLock != null && 1 == msg.arg1) {
                            LopeAPI.get().openLock(mCurLock.getMac(), mLockKey, mCurLock.getFwVersion());
                        }
                        LopeAPI.get().stopScan();
                        break;
                    case MSG_INIT_SUC:
                        // Starts a scan only when nothing is requested or cached: no mLockPid, no
                        // cached locks, no current lock MAC, and mStartTime still -1. That scan
                        // uses false as the second startScan argument.
                        if (TextUtils.isEmpty(mLockPid) && (mLocks == null || mLocks.size() == 0) && (mCurLock == null || TextUtils.isEmpty(mCurLock.getMac()))) {
                            if (mStartTime == -1) {
                                if (mLocks == null) {
                                    mLocks = new ArrayList<>();
                                } else {
                                    mLocks.clear();
                                }
                                mCurLock = new Lock();
                                mStartTime = System.currentTimeMillis();
                                LopeAPI.get().startScan(mScanDuration, false);
                                mLockMatched = false;
                            }
                        }
                        break;
                }
            }
        };
    }
    /**
     * Registers the same three URLs with XLHolderApi and XLinkRestful, then sets gatewayUrl as the
     * XLinkApiConfig server. A token expiry clears iocLoginUserName, so the next toIOCPage syncs
     * again.
     */
    private void initIOCUrl(String applicationUrl, String gatewayUrl, String h5Url) {
        XLHolderApi.getInstance(this).registerHost(applicationUrl, gatewayUrl, h5Url, new XLHolderApi.OnTokenExpiredCallBack() {
            @Override
            public void onTokenExpired() {
                iocLoginUserName = null;
            }
        });

        NetworkClientProcessor networkClientProcessor = new NetworkClientProcessor() {
            @Override
            public void processorClient(OkHttpClient.Builder builder) {
                // Every client that XLinkRestful builds gets IOCControlInterceptor added.
                builder.addInterceptor(new IOCControlInterceptor());
            }
        };
        XLinkRestful.init(MainActivity.this, applicationUrl, gatewayUrl, h5Url, new XLinkReauthorizeListener() {
            @Override
            public void onReauthorize() {
            }
        }, networkClientProcessor, true);

        XLinkApiConfig.getInstance().setServerUrl(gatewayUrl);
    }

    /**
     * Skips the sync when the same user has already synced. Otherwise it syncs with loginInfo, and
     * on success records the user and routes; both error callbacks answer code "1" and clear the
     * recorded user.
     */
    private void initIOCPage(Map<String, Object> args, MethodChannel.Result result) {
        String userName = (String) args.get("userName");
        String router = (String) args.get("router");
        if (iocLoginUserName != null && iocLoginUserName.equals(userName)) {
            toIOCPage(router, args, result);
        } else {
            String loginInfo = (String) args.get("loginInfo");
            XLHolderApiMCAdapter.syncXLinkUserWithLoginInfo(this, userName, loginInfo, XLHolderApiMCAdapter.UserType.USER, new XLinkCallback<Map<String, Object>>() {
                @Override
                public void onHttpError(Throwable throwable) {
                    String msg = "IOC登录异常";
                    // Falls back to a fixed message when the throwable is null or prints as empty.
                    if (throwable != null && !TextUtils.isEmpty(throwable.toString())) {
                        msg = throwable.toString();
                    }
                    Map rMap = new HashMap();
                    rMap.put("code", "1");
                    rMap.put("message", msg);
                    result.success(rMap);
                    iocLoginUserName = null;
                }

                @Override
                public void onApiError(XLinkRestfulError.ErrorWrapper.Error errorResponse) {
                    String msg = "IOC登录失败";
                    if (errorResponse != null && !TextUtils.isEmpty(errorResponse.msg)) {
                        msg = errorResponse.msg;
                    }
                    Map rMap = new HashMap();
                    rMap.put("code", "1");
                    rMap.put("message", msg);
                    result.success(rMap);
                    iocLoginUserName = null;
                }

                @Override
                public void onSuccess(Map<String, Object> data) {
                    iocLoginUserName = userName;
                    toIOCPage(router, args, result);
                }
            });
        }
    }

    /**
     * Answers code "0" before routing; the navigation callbacks below send nothing back to Dart.
     */
    private void toIOCPage(String router, Map<String, Object> args, MethodChannel.Result result) {
        //跳转成功
        Map rMap = new HashMap();
        rMap.put("code", "0");
        result.success(rMap);
        // Only the face-entry route gets these two extra arguments, written into the same map that
        // is passed to the router.
        if ("/face_manager/hdj/face-entry".equals(router)) {
            args.put("intent_camera_forward_only", false);
            args.put("face_state", 1);
        }
        XLHolderApi.getInstance(this).router(router, args, new BANavigationCallback() {
            @Override
            public void onFound(BARoute route) {
            }
            @Override
            public void onLost(BARoute route) {
            }
            @Override
            public void onArrival(BARoute route) {
            }
            @Override
            public void onInterrupt(BARoute route) {
            }
        });
    }
    /**
     * Clears the local user name and passes null auth info to XLHolderApi; no reply is sent.
     */
    private void iocLogout() {
        iocLoginUserName = null;
        XLHolderApi.getInstance(this).syncXLinkAuthInfo(null);
    }

    /**
     * The "phone" argument is the login name. type selects the page opened after login, and that
     * page method answers the result.
     */
    private void cmaLogin(Map<String, Object> args, String type, MethodChannel.Result result) {
        String userName = (String) args.get("phone");
        Log.i("cma_api", "userName:" + userName);
        IOTManager.getInstance().login(userName,new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean o)
            {
                Log.i("cma_login_api", "建筑科技登录成功");
                if (type.equals("cmaOpenDoorAndInit")) {
                    cmaOpenDoor(result);
                } else if (type.equals("cmaPersonAndInit")) {
                    cmaPerson(result);
                } else if (type.equals("cmaCloudIntercomAndInit")) {
                    cmaCloudIntercom(result);
                }
            }
            @Override
            public void onError(int code, String msg)
            {
                Log.i("cma_login_api", "建筑科技登录失败：" + msg + "(" + code + ")");
                Map rMap = new HashMap();
                rMap.put("code", "1");
                rMap.put("message", msg);
                result.success(rMap);
            }
        });
    }
    /**
     * Sets the push token only when the "token" key is present and its string form is non-empty; a
     * NullPointerException on this path is discarded.
     */
    private void setPushToken(Map<String, Object> map) {
        try {
            if(map != null && map.containsKey("token")) {
                String token  =String.valueOf(map.get("token"));
                if (token != null && token.length() > 0) {
                    IOTManager.getInstance().setPushToken(token);
                    Log.i("cma_login_api", "建筑科技设置token：" + token);
                }
            }
        } catch (NullPointerException e) {}
    }
    /**
     * Switches area only when the "projectId" key is present and its string form is non-empty; a
     * NullPointerException here is discarded.
     */
    private void cmaSwitchArea(Map<String, Object> map) {
        try {
            if(map != null && map.containsKey("projectId")) {
                String projectId  =String.valueOf(map.get("projectId"));
                if (projectId != null && projectId.length() > 0) {
                    IOTManager.getInstance().switchArea(projectId);
                }
            }
        } catch (NullPointerException e) {}
    }
    /**
     * Answers true only when IOTManager's logged-in user equals the given phone; no login or a
     * different phone answers false.
     */
    private void cmaCheckLogin(Map<String, Object> args, MethodChannel.Result result) {
        String userName = (String) args.get("phone");
        String iot_userName = IOTManager.getInstance().getLoginUser();
        if (iot_userName != null && iot_userName.equals(userName)) {
            result.success(true);
        } else {
            result.success(false);
        }
    }
    /**
     * Answers code "0" right after starting the device list screen, without waiting for anything
     * it reports.
     */
    private void cmaOpenDoor(MethodChannel.Result result) {
        Intent intent = new Intent(this, AccessDeviceListActivity.class);
        startActivity(intent);
        Map rMap = new HashMap();
        rMap.put("code", "0");
        rMap.put("message", "一键开门页面跳转成功 - cmaOpenDoor");
        result.success(rMap);
    }
    private void cmaPerson(MethodChannel.Result result) {
        Intent intent = new Intent(this, PersonManagementActivity.class);
        startActivity(intent);
        Map rMap = new HashMap();
        rMap.put("code", "0");
        rMap.put("message", "人脸录入页面跳转成功 - cmaPerson");
        result.success(rMap);
    }
    /**
     * The reply comes from callProperty's callback: code "0" on success, or code "1" with the
     * SDK's message on error.
     */
    private void cmaCloudIntercom(MethodChannel.Result result) {
        IOTManager.getInstance().callProperty(new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Map rMap = new HashMap();
                rMap.put("code", "0");
                rMap.put("message", "云对讲页面跳转成功 - cmaCloudIntercom");
                result.success(rMap);
            }
            @Override
            public void onError(int code, String message) {
                Log.i("cma_api", "建筑科技云对讲调起失败：" + message + "(" + code + ")");
                Map rMap = new HashMap();
                rMap.put("code", "1");
                rMap.put("message", message);
                result.success(rMap);
            }
        });
    }
    /**
     * Success is only logged; a failure answers code "1" with the SDK's message.
     */
    private void cmaLogout(MethodChannel.Result result) {
        IOTManager.getInstance().logout(new Callback<Boolean>()
        {
            @Override
            public void onSuccess(Boolean o)
            {
                Log.i("cma_api", "建筑科技登出成功");
            }
            @Override
            public void onError(int code, String msg)
            {
                Log.i("cma_api", "建筑科技登出失败：" + msg + "(" + code + ")");
                Map rMap = new HashMap();
                rMap.put("code", "1");
                rMap.put("message", msg);
                result.success(rMap);
            }
        });
    }
}

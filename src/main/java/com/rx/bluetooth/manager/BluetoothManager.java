/*
 * Runs one BLE command exchange as a state machine kept in currentState: the public startConnect
 * records an optional target and starts a timed LE scan, the scan callback picks a device and
 * connects over GATT, service discovery turns on notifications for a read characteristic, and a
 * command built by CommandUtil from cardNum is written to a write characteristic. A notification
 * whose fourth byte is zero counts as success. Timeouts and failures go through handleFail, which
 * clears pending handler work, stops scanning, disconnects and reports an error code. GATT
 * callbacks post most of their results to mHandler, though connecting() is called directly from
 * the GATT callback. setBluetoothBean must supply the UUID list before a connection, and the class
 * is used as a lazily created singleton.
 */
package com.rx.bluetooth.manager;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.norbelia.rx_base.utils.StringUtils;
import com.rx.bluetooth.R;
import com.rx.bluetooth.entry.bean.BluetoothDeviceBean;
import com.rx.bluetooth.entry.response.BluetoothBean;
import com.rx.bluetooth.entry.response.UUIDResponseDTO;
import com.rx.bluetooth.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BluetoothManager {
    private static final String TAG = "BluetoothManager";
    /**
     * Handed to CommandUtil.setProjectId when the singleton is constructed.
     */
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    /**
     * Scan timeout in milliseconds; after 10 000 ms the scan stops and, if no target was reached,
     * error 2 is reported.
     */
    private static final int SCAN_TIME = 10 * 1000;
    /**
     * Connection timeout in milliseconds; connectRunnable fires after 8 000 ms unless a
     * STATE_CONNECTED event removes it first.
     */
    private static final int CONNECT_TIME = 8 * 1000;
    /**
     * Reply timeout in milliseconds, started after service discovery and cancelled by the first
     * characteristic notification.
     */
    private static final int OPEN_TIME = 10 * 1000;

    /**
     * The service and characteristic lookups below take their UUIDs from uuidList, not from these
     * fields.
     */
    private UUID SERVICE_UUID = UUID.fromString("f6ecfffa-bda1-46ec-a43a-6d86de88561d");
    private UUID WRITE_UUID = UUID.fromString("af20fbac-2518-4998-9af7-af42540731b3");
    private UUID READ_UUID =  UUID.fromString("af20fbac-2518-4998-9af7-af42540731b4");
    private UUID[] UUID_ARRAY = {SERVICE_UUID};
    /**
     * Passed as the last argument to CommandUtil.createCommandRequest when the command is built.
     */
    private boolean needCheck = true;
    private Context mContext;
    private BluetoothAdapter mAdapter;
    /**
     * Progress of the attempt: -1 idle or released, 1 scanning, 2 target chosen, 3 connecting, 4
     * connected, 5 command being sent, 6 success, 7 failed, 8 disconnected mid-exchange; states 3,
     * 4 and 5 mark a link in use.
     */
    private int currentState = -1;
    /**
     * Card number put into the command; setCardNum or setBluetoothBean replace the default.
     */
    private String cardNum = "0";
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that first
     * calls getInstance; all timeouts and posted failures run there.
     */
    private Handler mHandler = new Handler();
    /**
     * Each distinct matching device seen while scanning, compared with BluetoothDeviceBean.equals;
     * only release clears it.
     */
    private List<BluetoothDeviceBean> deviceList = new ArrayList<>();
    private ResultCallback mResultCallback;
    /**
     * Device to connect to; when null during a search, the first matching device found is taken.
     */
    private BluetoothDeviceBean targetDevice;
    /**
     * Client returned by connectGatt; disConnect closes it but leaves the reference, and release
     * clears it.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * Candidate service, read and write UUID strings from setBluetoothBean; each lookup uses the
     * first entry that resolves on the device.
     */
    private List<UUIDResponseDTO> uuidList;
    // 实例化扫描回调
    private BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Devices with no name, or a name without the SRE prefix, are ignored entirely and
            // never reach the device list.
            if (device == null || StringUtils.isEmptyStr(device.getName())) return;
            if (!device.getName().startsWith("SRE")) return;

            BluetoothDeviceBean deviceBean = new BluetoothDeviceBean();
            deviceBean.setDevice(device);
            deviceBean.setAddress(device.getAddress());
            deviceBean.setName(NameParseUtils.parseDoorName(device.getName()));
            // Keeps data from this advertisement's scan record; connectDevice later copies it into
            // CommandUtil.ORIGINAL_NUMBER.
            deviceBean.setRandomType(scanRecord);
            // 1：正在搜索
            if (currentState == 1) {
                if(targetDevice != null){
                    if(targetDevice.equals(deviceBean)){
                        // Swapping in the fresh bean means the connection uses the random value
                        // from the latest scan record, not the one from the caller's bean.
                        targetDevice = deviceBean;
                        currentState = 2;
                        Log.i(TAG, "onLeScan: 当前状态" + currentState);
                        Log.i(TAG, "onLeScan: 已搜索到目标：" + deviceBean.getName());
                        stopSearch();
                        startConnect();
                    }
                }
                else {
                    // With no preset target the first matching device wins; the scan is not
                    // stopped here, so the list keeps growing until the scan timer runs.
                    targetDevice = deviceBean;
                    Log.i(TAG, "onLeScan: 第一次的设备：" + targetDevice.getName());
                    currentState = 2;
                    Log.i(TAG, "onLeScan: 当前状态" + currentState);
                    startConnect();
                }
            }
            // contains relies on BluetoothDeviceBean.equals, so repeated advertisements from one
            // device notify once; the callback receives the list field itself.
            if (!deviceList.contains(deviceBean)) {
                deviceList.add(deviceBean);
                if (mResultCallback != null) {
                    mResultCallback.onDeviceResultList(deviceList);
                }
            }
        }
    };
    /**
     * Posted by connectDevice; running means no STATE_CONNECTED arrived within CONNECT_TIME,
     * reported as code 1.
     */
    public Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "run: currentState,连接超时" + currentState);
            Log.i(TAG, "run: 连接超时");
            handleFail(1);
        }
    };

    /**
     * Posted after service discovery; code 6 has no message case in handleFail, so onError gets an
     * empty message.
     */
    public Runnable openRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "run: currentState" + currentState);
            Log.i(TAG, "run: 开门超时");
            handleFail(6);
        }
    };
    /**
     * Set by setNotify when the descriptor write was queued; the command is then sent from
     * onDescriptorWrite rather than right after discovery.
     */
    private boolean isSecondSuccess = false;
    /**
     * Kept so a new startSearch can cancel the previous scan timer before posting its own.
     */
    private Runnable scanRunnable;

    private BluetoothGattCallback connectCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            BluetoothDevice device = gatt.getDevice();
            Log.i(TAG, "onConnectionStateChange，当前状态：" + currentState);
            Log.i(TAG, "onConnectionStateChange，newState：" + newState);
            Log.i(TAG, "onConnectionStateChange: " + device.getName());
            // In states 3, 4 and 5 only a disconnect is acted on, so a repeated CONNECTED event
            // while in state 4 does not restart discovery.
            if (currentState == 3 || currentState == 5
            || currentState == 4) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.d(TAG, "onConnectionStateChange，蓝牙连接已断开");
                    // The state is checked again on the handler thread because a success, timeout
                    // or other failure may have run in between; handleFail then overwrites 8 with
                    // 7, and code 8 has an empty message.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (currentState == 3 || currentState == 5
                            || currentState == 4) {
                                currentState = 8;
                                handleFail(8);
                            }
                        }
                    });
                }
            } else {
                // A connect cancels the connection timeout and starts service discovery, whose
                // result arrives in onServicesDiscovered.
                if (newState == BluetoothProfile.STATE_CONNECTED) {//BLE连接成功
                    currentState = 4;
                    mHandler.removeCallbacks(connectRunnable);
                    Log.i(TAG, "onConnectionStateChange: 当前状态，成功：" + currentState);
                    bluetoothGatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                    // connecting() is called directly on the GATT callback thread rather than
                    // posted.
                    currentState = 3;
                    Log.i(TAG, "onConnectionStateChange: 当前状态，正在连接：" + currentState);
                    mResultCallback.connecting();
                }
            }

        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            Log.i(TAG, "onServicesDiscovered: status:" + status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Three outcomes: descriptor write queued, so only the reply timeout starts and
                // onDescriptorWrite sends the command; notification on without a descriptor write,
                // so the command goes at once; or failure, code 5.
                boolean isNotifySuccess = setNotify();
                if (isNotifySuccess && isSecondSuccess) {
                    mHandler.postDelayed(openRunnable, OPEN_TIME);
                } else if (isNotifySuccess) {
                    try {
                        Log.i(TAG, "onServicesDiscovered: startOpen:" + isNotifySuccess);
                        currentState = 5;
                        Log.i(TAG, "onServicesDiscovered: 当前状态，发送消息" + currentState);
                        mHandler.postDelayed(openRunnable, OPEN_TIME);
                        performCommand();
                    } catch (final Exception e) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleFail(5);
                                Log.i(TAG, "onServicesDiscovered: startOpen Exception:" + e.getMessage());
                            }
                        });
                    }
                } else {
                    // If setNotify already posted a failure, that one runs first and its
                    // removeCallbacksAndMessages drops this later post, so the earlier code
                    // reaches onError.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleFail(5);
                        }
                    });
                }
                Log.i(TAG, "onServicesDiscovered: status:" + status);
            } else {
                // Discovery itself failed, reported as code 5.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleFail(5);
                    }
                });
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Write completion is only logged; the command's outcome is judged from the
            // notification in onCharacteristicChanged.
            Log.d(TAG, "onCharacteristicWrite: " + Arrays.toString(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.d(TAG, "onCharacteristicRead: " + Arrays.toString(characteristic.getValue()));

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Any notification ends the reply timeout, whatever its content.
            mHandler.removeCallbacks(openRunnable);

            byte[] result = characteristic.getValue();
            Log.i(TAG, "onCharacteristicChanged result: " + Arrays.toString(result));
            StringBuilder hexStr = new StringBuilder();
            // Builds a lowercase hex string for the log, two digits per byte; for example {1, -1}
            // becomes 01ff.
            for (int i = 0; i < result.length; i++) {
                hexStr.append(byteTo16(result[i]));
            }
            Log.i(TAG, "onCharacteristicChanged byteTo16: " + hexStr.toString());

            // Success needs at least four bytes with the fourth equal to zero; {x, x, x, 0}
            // succeeds, while a three-byte reply or a non-zero fourth byte gives code 5.
            if (result.length > 3 && result[3] == 0x000) {
                currentState = 6;
                // With state already 6, the disconnect event that follows falls outside states 3
                // to 5 and is not treated as a failure.
                disConnect();
                Log.i(TAG, "onCharacteristicChanged: 当前状态，开门成功" + currentState);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mResultCallback.openSuccess();
                    }
                });
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleFail(5);
                    }
                });
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Log.i(TAG, "onDescriptorWrite: status:" + status);

            // Runs after the notification descriptor write whatever its status, then sends the
            // command; the reply timeout was already posted in onServicesDiscovered.
            try {
                currentState = 5;
                Log.i(TAG, "onServicesDiscovered: 当前状态，发送消息" + currentState);
                performCommand();
            } catch (final Exception e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleFail(5);
                        Log.i(TAG, "onServicesDiscovered: startOpen Exception:" + e.getMessage());
                    }
                });
            }
        }
    };


    /**
     * Runs once through BluetoothManagerHolder. The context comes from getApplication; without a
     * Bluetooth adapter error -1 is posted, and it reaches onError only if a callback is
     * registered by the time it runs.
     */
    private BluetoothManager() {
        setProjectId(SECRET_KEY);
        mContext = getApplication();

        //初始化Ble蓝牙的适配器
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mAdapter == null) {//设备不支持蓝牙
            handleFail(-1);
            return;
        }

    }

    /**
     * The holder class is initialised on first access, so the instance and its Handler are created
     * lazily and once, under the JVM's class-initialisation locking.
     */
    public static BluetoothManager getInstance() {
        return BluetoothManagerHolder.instance;
    }

    public static class BluetoothManagerHolder {
        public static BluetoothManager instance = new BluetoothManager();
    }

    /**
     * 判断蓝牙是否开启
     */
    public boolean isOpen() {
        // Needs a Bluetooth adapter; mAdapter stays null on devices without one.
        return mAdapter.isEnabled();
    }


    /**
     * Nothing is stored here; the value is handed to CommandUtil.setProjectId.
     */
    public void setProjectId(String id) {
        CommandUtil.setProjectId(id);
    }


    /**
     * 开始搜索设备
     */
    private void startSearch() {
        // Stopping first keeps the same callback from being registered twice when a search is
        // restarted.
        mAdapter.stopLeScan(callback);// 先停止之前的扫描
        currentState = 1;
        Log.i(TAG, "startSearch: 当前状态,SEARCH" + currentState);
        mAdapter.startLeScan(callback);
        // Cancels the timer of an earlier search so it cannot end this one early.
        if (scanRunnable != null) {
            mHandler.removeCallbacks(scanRunnable);
        }
        // When the timer runs, no devices at all gives code 2; devices seen but state still 1
        // means the target never appeared, also code 2, with scanFinish called before the posted
        // onError arrives; if the state has moved past 1, only scanFinish is called.
        scanRunnable = new Runnable() {
            @Override
            public void run() {
                stopSearch();

                if (deviceList.size() <= 0) {
                    handleFail(2);
                }else {
                    if (currentState == 1) {
                        handleFail(2);
                    }
                    if (mResultCallback != null) {
                        mResultCallback.scanFinish();
                    }
                }
            }
        };
        mHandler.postDelayed(scanRunnable, SCAN_TIME);
    }

    /**
     * 停止当前的搜索
     */
    public void stopSearch() {
        // Does nothing on devices without an adapter.
        if (mAdapter != null)
            mAdapter.stopLeScan(callback);
    }


    public BluetoothDeviceBean getTargetDevice() {
        return targetDevice;
    }

    /**
     * Replaces any earlier callback, since only one listener is held; release clears it.
     */
    public void addResultCallback(ResultCallback resultCallback) {
        this.mResultCallback = resultCallback;
    }

    public void setSERVICE_UUID(UUID SERVICE_UUID) {
        this.SERVICE_UUID = SERVICE_UUID;
    }

    public void setWRITE_UUID(UUID WRITE_UUID) {
        this.WRITE_UUID = WRITE_UUID;
    }

    public void setREAD_UUID(UUID READ_UUID) {
        this.READ_UUID = READ_UUID;
    }

    /**
     * A null target makes the next search connect to the first matching device.
     */
    public void setTargetDevice(BluetoothDeviceBean targetDevice) {
        if (targetDevice != null) {
        Log.i(TAG, "setTargetDevice: 指定设备:" + targetDevice.getName());
        }
        this.targetDevice = targetDevice;
    }

    /**
     * 根据指定设备进行开门
     */
    private void startConnect() {
        // Called from the scan callback in state 2; states 3 to 5 mean a connection is already
        // under way, so no second connectGatt starts.
        if (currentState == 3 || currentState == 5
         || currentState == 4) {
            Log.i(TAG, "startConnect: 正在连接或者已连接");
        } else {
            Log.i(TAG, "startConnect: 当前状态" + currentState);
            connectDevice(targetDevice);
        }
    }

    /**
     * 根据指定设备进行开门
     */
    public void startConnect(BluetoothDeviceBean device) {
        // A null device keeps whatever target was set before; the connection itself starts from
        // onLeScan once the scan finds a match.
        if (device!= null){
            this.targetDevice = device;
            Log.i(TAG, "startConnect: targetDevice" + targetDevice.getName());
        }
        startSearch();
    }

    /**
     * 连接指定设备
     */
    private void connectDevice(BluetoothDeviceBean deviceBean) {
        // ORIGINAL_NUMBER is set before connecting so the command built after service discovery
        // uses this device's scan-record value.
        if (deviceBean != null && deviceBean.getDevice() != null) {
            /**设置随机数*/
            CommandUtil.ORIGINAL_NUMBER = deviceBean.getRandomType();

            Log.i(TAG, "connectDevice: 开始连接");
            // autoConnect is true, so the platform waits for the device instead of failing fast;
            // the connectRunnable posted next bounds the wait.
            bluetoothGatt = deviceBean.getDevice().connectGatt(mContext, true, connectCallback);
            mHandler.postDelayed(connectRunnable, CONNECT_TIME);
            // High connection priority is requested unless PhoneUtils.isHUAWEI() returns true.
            if (!PhoneUtils.isHUAWEI() && bluetoothGatt != null) {
                bluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            }

            if (mResultCallback != null) {
                mResultCallback.startConnect();
            }
            // startConnect is still reported when connectGatt returned null; the posted code -1
            // follows, and its queue clearing also cancels the connection timeout just posted.
            if (bluetoothGatt == null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleFail(-1);
                    }
                });
            }


        } else {
            // Having no device to connect to is reported as a connection error, code 1.
            handleFail(1);
        }
    }

    @Deprecated
    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    /**
     * Must be called before connecting: uuidList supplies every service and characteristic lookup,
     * and without it discovery ends in code 5.
     */
    public void setBluetoothBean(BluetoothBean bluetoothBean){
        this.cardNum = bluetoothBean.getCardNum() ;
        uuidList = (bluetoothBean.getUuidList()) ;
    }

    /**
     * 写命令到特征
     */
    private void performCommand() {
        // A new key is generated for each send and passed with cardNum and needCheck to
        // CommandUtil.createCommandRequest; both are logged.
        byte[] key = CommandUtil.generateAesKey();

        byte[] array = CommandUtil.createCommandRequest(key, cardNum, needCheck);
        Log.d(TAG, "发送的数据：key:" + Arrays.toString(key) + ",array:" + Arrays.toString(array));
        performCommand(array);
    }
    /**
     * 写命令到特征
     */
    private void performCommand( byte[] array) {
        // The service is the first uuidList entry that resolves, but the write characteristic is
        // searched across all entries within that one service.
        BluetoothGattService gatService = getGattService();
        if (gatService != null && uuidList != null) {
            BluetoothGattCharacteristic characteristic = null;
            for (int i = 0; i < uuidList.size(); i++) {
                UUIDResponseDTO uuidResponseDTO = uuidList.get(i);
                if (uuidResponseDTO != null) {
                    try {
                        // A malformed UUID string throws from UUID.fromString; it is caught and
                        // that entry skipped.
                        characteristic = gatService.getCharacteristic(UUID.fromString(uuidResponseDTO.getWriteUuid()));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    Log.i(TAG, "setNotify: WriteUuid:" + uuidResponseDTO.getWriteUuid());

                    if (characteristic != null) {
                        break;
                    }
                }
            }

            // With no write characteristic the link is closed and code 4, which has no message in
            // handleFail, is posted only when a callback is set.
            if (characteristic == null) {
                disConnect();
                if (mResultCallback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleFail(4);
                        }
                    });
                }
                return;
            }
            Log.d(TAG, "发送的数据：" + Arrays.toString(array));
            // Both results are only logged; a write that never reaches the device surfaces as the
            // reply timeout, code 6.
            boolean success = characteristic.setValue(array);
            boolean successful = bluetoothGatt.writeCharacteristic(characteristic);

            Log.d(TAG, "发送的数据是否成功：" + successful + success);
        } else {
            Log.i(TAG, "performCommand: openDoor performCommand: " + null);
        }
    }

    /**
     * 获取 服务
     */
    private BluetoothGattService getGattService() {
        // Without a GATT client nothing can be looked up, so code -1 is posted and null returned.
        if (bluetoothGatt == null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleFail(-1);
                }
            });
            return null;
        }
        BluetoothGattService gatService = null;

        if (uuidList != null) {
            for (int i = 0; i < uuidList.size(); i++) {
                UUIDResponseDTO uuidResponseDTO = uuidList.get(i);
                if (uuidResponseDTO != null) {
                    try {
                        gatService = bluetoothGatt.getService(UUID.fromString(uuidResponseDTO.getServiceUuid()));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    Log.i(TAG, "setNotify: ReadUuid:" + uuidResponseDTO.getReadUuid());

                    if (gatService != null) {
                        break;
                    }
                }
            }
        }
        // Code 5 is posted only when a callback is registered; callers handle the null result
        // themselves as well.
        if (gatService == null) {
            Log.i(TAG, "getGattService: openDoor 没有找到服务UUID=" + SERVICE_UUID);
            if (mResultCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleFail(5);
                    }
                });
            }
        }
        return gatService;
    }


    /**
     * Returns the manager to idle; clearing the callback first means posted work that checks it
     * stays silent, while cardNum and uuidList are kept for the next attempt.
     */
    public void release() {
        mResultCallback = null;
        mHandler.removeCallbacksAndMessages(null);
        deviceList.clear();
        currentState = -1;
        disConnect();
        stopSearch();
        targetDevice = null;
        bluetoothGatt = null;
    }

    /**
     * 断开连接
     */
    public void disConnect() {
        // disconnect ends the link and close releases the client; the field stays set until
        // release nulls it.
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
    }

    /**
     * 处理失败
     */
    public void handleFail(final int errorState) {
        // Codes -1, 1, 2, 3, 5 and 7 map to string resources and any other code, such as 4, 6 or
        // 8, gives an empty message; e.g. the connection timeout calls handleFail(1) and onError
        // receives 1 with the connect_error text.
        String errorMsg = "";
        switch (errorState) {
            case -1:
                errorMsg = mContext.getString(R.string.bluetooth_function_failed);
                break;
            case 5:
                errorMsg = mContext.getString(R.string.open_faild);
                break;
            case 7:
                errorMsg = mContext.getString(R.string.bluetooth_disconnect);
                break;
            case 3:
                errorMsg = mContext.getString(R.string.scan_time_out);
                break;
            case 2:
                errorMsg = mContext.getString(R.string.no_devices);
                break;
            case 1:
                errorMsg = mContext.getString(R.string.connect_error);
                break;
            default:
                break;
        }
        currentState = 7;
        Log.i(TAG, "handleFail: 当前状态，最终结果" + currentState);
        // Clearing the whole queue cancels the scan, connect and reply timeouts and any failure
        // posted earlier that has not yet run.
        mHandler.removeCallbacksAndMessages(null);
        stopSearch();
        disConnect();
        final String finalErrorMsg = errorMsg;
        // The callback is checked when the post runs, so a release in between suppresses the
        // error.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mResultCallback != null) {
                    mResultCallback.onError(errorState, finalErrorMsg);
                }
            }
        });
    }


    /**
     * Maps scan error codes 1, 2 and 4 to their names, -1 to the no-devices text, and any other
     * code to the internal-error name.
     */
    private String getMsgByCode(int errorCode) {
        if (errorCode == 1) {
            return "SCAN_FAILED_ALREADY_STARTED";
        } else if (errorCode == 2) {
            return "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED";
        } else if (errorCode == 4) {
            return "SCAN_FAILED_FEATURE_UNSUPPORTED";
        } else if (errorCode == -1) {
            return mContext.getString(R.string.no_devices);
        }
        return "SCAN_FAILED_INTERNAL_ERROR";
    }


    private boolean setNotify() {
        // Reset first so a true left from an earlier connection cannot skip the direct command
        // send.
        isSecondSuccess = false;
        boolean isNotifySuccess = false;
        // A null service was already reported as code 5 by getGattService; this method only logs
        // and returns false.
        BluetoothGattService gatService = getGattService();
        if (gatService != null) {
            BluetoothGattCharacteristic characteristic = null;
            if (uuidList != null) {
                for (int i = 0; i < uuidList.size(); i++) {
                    UUIDResponseDTO uuidResponseDTO = uuidList.get(i);
                    if (uuidResponseDTO != null) {
                        Log.i(TAG, "uuidList" + uuidResponseDTO.toString());
                        try {
                            characteristic = gatService.getCharacteristic(UUID.fromString(uuidResponseDTO.getReadUuid()));
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        Log.i(TAG, "setNotify: ReadUuid:" + uuidResponseDTO.getReadUuid());

                        if (characteristic != null) {
                            break;
                        }
                    }
                }
            }

            // No readable characteristic in the service is reported as code 1, and false is
            // returned.
            if (characteristic == null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleFail(1);
                    }
                });
                return false;
            }

            //设置Notification
            isNotifySuccess = bluetoothGatt.setCharacteristicNotification(characteristic, true);
            // The local registration alone decides the return value; the descriptor write only
            // sets isSecondSuccess, which tells onServicesDiscovered whether to wait for
            // onDescriptorWrite.
            if (isNotifySuccess) {
                // The standard client characteristic configuration descriptor; writing
                // ENABLE_NOTIFICATION_VALUE asks the device to send notifications.
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (bluetoothGatt.writeDescriptor(descriptor)) {
                        isSecondSuccess = true;
                    }
                }
            }
        } else {
            Log.d(TAG, "setNotify: writeDescriptor: 失败");
        }
        return isNotifySuccess;
    }


    public static String byteTo16(byte in) {
        String[] hex = {"0", "1", "2", "3", "4", "5", "6", "7",
                "8", "9", "a", "b", "c", "d", "e", "f"};
        // Masking after the shift drops sign extension: for -91 (0xa5), in >> 4 is -6 and & 0x0f
        // gives 10, so a, and in & 0x0f gives 5, giving a5.
        String out = (hex[(in >> 4) & 0x0f] + hex[in & 0x0f]);
        return out;
    }


    /**
     * 反射获取Application 上下文
     */
    public static Application getApplication() {
        // Reads the current Application through hidden ActivityThread methods; if any reflective
        // step throws, it is printed and null returned, leaving mContext null.
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object app = activityThread.getDeclaredMethod("currentActivityThread").invoke(null);
            return (Application) activityThread.getDeclaredMethod("currentApplication").invoke(app);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Listener for progress and results; onError receives the code passed to handleFail and a
     * message that may be empty.
     */
    public interface ResultCallback {
        /**
         * 开始连接
         */
        public void startConnect();

        /**
         * 返回搜索到的设备
         *
         * @param bluetoothDeviceList
         */
        public void onDeviceResultList(List<BluetoothDeviceBean> bluetoothDeviceList);

        /**
         * 正在连接
         */
        public void connecting();

        /**
         * 开门成功
         */
        public void openSuccess();

        /**
         * 失败
         *
         * @param errorState
         * @param errorMsg
         */
        public void onError(int errorState, String errorMsg);

        /**
         * Called when the scan timer ends with at least one device seen, including when that scan
         * is also reported as code 2.
         */
        public void scanFinish();

    }
}

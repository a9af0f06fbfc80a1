/*
 * Lets the user switch nine door, visitor, intercom, Bluetooth and remote-open permissions on or
 * off, then hands the result back to the screen that opened it. startActivityForResult packs a
 * person type, a list of granted keys and a key-to-flag map into the Intent; initIntent reads them
 * back and initAuth seeds the switches from the map. One shared listener writes 1 or 0 into
 * authMap as a switch changes, and on switching off shows a modal whose cancel turns it back on.
 * finish rebuilds the key list from the switches and returns list and map with RESULT_OK.
 */
package com.norbelia.zx_info.type;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.norbelia.rx_base.base.BaseActivity;
import com.norbelia.rx_base.modal.CommonTipModal;
import com.norbelia.zx_info.Constants;
import com.norbelia.zx_info.R;
import com.norbelia.zx_info.entry.bean.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:    授权信息
 */
public class AuthTypeActivity extends BaseActivity {

    /**
     * Extra keys shared by startActivityForResult, initIntent and finish: the map travels inside a
     * Bundle stored under INTENT_BUNDLE, the list directly in the Intent.
     */
    public static final String INTENT_AUTH_MAP = "intent_auth_map";
    public static final String INTENT_AUTH_RES_LIST = "intent_auth_res_list";
    public static final String INTENT_BUNDLE = "intent_bundle";

    private static final String TAG = "AuthTypeActivity";

    /**
     * Row holding the intercom switch; hidden when the person type is 2.
     */
    private LinearLayout talkLayout;

    //门禁
    private Switch doorSwitch, qrcodeSwitch, faceSwitch, bluetoothSwitch;
    private Switch talkSwitch;
    //访客
    private Switch visitorCarSwitch, visitorFaceSwitch, visitorQRCodeSwitch;
    //远程授权开门
    private Switch remoteOpenSwitch;

    /**
     * Keys of granted permissions, rebuilt from the switch states in obtainAuthResList; after
     * initIntent it may be null if the Intent carried no list.
     */
    private List<String> authResList = new ArrayList<>();
    /**
     * Permission key to flag, where 1 means granted and 0 not granted; keeps this empty HashMap
     * when no map arrives in the Intent.
     */
    private Map<String, Integer> authMap = new HashMap<>();
    /**
     * Person type read from the Intent, -1 when the extra is absent.
     */
    private int type;

    @Override
    public void createView() {
        setContentView(R.layout.zx_activity_auth_type);
        talkLayout = (LinearLayout) $(R.id.talk_layout);

        //门禁
        doorSwitch = (Switch) $(R.id.switch_door_permission);
        qrcodeSwitch = (Switch) $(R.id.switch_qrcode_permission);
        faceSwitch = (Switch) $(R.id.switch_face_permission);
        bluetoothSwitch = (Switch) $(R.id.switch_bluetooth_permission);

        //访客
        visitorCarSwitch = (Switch) $(R.id.switch_visitor_car_permission);
        visitorFaceSwitch = (Switch) $(R.id.switch_visitor_face_permission);
        visitorQRCodeSwitch = (Switch) $(R.id.switch_visitor_qrcode_permission);

        //对讲机
        talkSwitch = (Switch) $(R.id.switch_talk_permission);

        //远程授权开门
        remoteOpenSwitch = (Switch) $(R.id.switch_remote_open_permission);
    }

    @Override
    public void init() {
        // initIntent has to run before initAuth, because initAuth reads the authMap that
        // initIntent fills.
        initIntent();
        initAuth();
    }

    /**
     * Registers one shared listener on all nine switches; onCheckedChanged tells them apart by
     * reference.
     */
    @Override
    public void initEvent() {
        //门禁
        doorSwitch.setOnCheckedChangeListener(mCheckedChangeListener);
        talkSwitch.setOnCheckedChangeListener(mCheckedChangeListener);
        faceSwitch.setOnCheckedChangeListener(mCheckedChangeListener);
        qrcodeSwitch.setOnCheckedChangeListener(mCheckedChangeListener);

        //访客
        visitorCarSwitch.setOnCheckedChangeListener(mCheckedChangeListener);
        visitorFaceSwitch.setOnCheckedChangeListener(mCheckedChangeListener);
        visitorQRCodeSwitch.setOnCheckedChangeListener(mCheckedChangeListener);

        //蓝牙
        bluetoothSwitch.setOnCheckedChangeListener(mCheckedChangeListener);

        //远程授权开门
        remoteOpenSwitch.setOnCheckedChangeListener(mCheckedChangeListener);
    }

    /**
     * 初始化参数
     */
    private void initIntent() {
        // This extra name must match the one written in startActivityForResult.
        type = getIntent().getIntExtra("intent_person_type",-1);
        authResList = getIntent().getStringArrayListExtra(INTENT_AUTH_RES_LIST);
        // The map is nested in a Bundle, matching how startActivityForResult and finish write it.
        Bundle bundle = getIntent().getBundleExtra(INTENT_BUNDLE);
        SerializableMap serializableMap = (SerializableMap) bundle.get(INTENT_AUTH_MAP);
        // A missing map leaves authMap as the empty HashMap from the field, so every switch keeps
        // its layout default.
        if (serializableMap != null) {
            authMap = serializableMap.getTargetMap();
        }
        // Type 2 hides the intercom row, but the talk switch keeps its state and obtainAuthResList
        // still reads it.
        talkLayout.setVisibility( type==2 ? View.GONE:View.VISIBLE);
    }

    /**
     * Copies authMap onto the switches. Only keys present in the map touch a switch, and any value
     * other than 1 unchecks it. For example, a map holding AUTH_DOOR to 1 and AUTH_FACE to 0
     * checks the door switch, unchecks the face switch and leaves the other seven as they were.
     * setChecked fires mCheckedChangeListener only if the state actually changes and the listener
     * is already registered.
     */
    private void initAuth() {
        if (authMap != null) {
            if(authMap.containsKey(Constants.AUTH_DOOR)) {
                doorSwitch.setChecked(authMap.get(Constants.AUTH_DOOR) == 1);
            }
            if(authMap.containsKey(Constants.AUTH_QRCODE)) {
                qrcodeSwitch.setChecked(authMap.get(Constants.AUTH_QRCODE) == 1);
            }
            if(authMap.containsKey(Constants.AUTH_FACE)) {
                faceSwitch.setChecked(authMap.get(Constants.AUTH_FACE) == 1);
            }
            if(authMap.containsKey(Constants.AUTH_BLUETOOTH)) {
                bluetoothSwitch.setChecked(authMap.get(Constants.AUTH_BLUETOOTH) == 1);
            }
            if(authMap.containsKey(Constants.AUTH_VISITOR_FACE)) {
                visitorFaceSwitch.setChecked(authMap.get(Constants.AUTH_VISITOR_FACE) == 1);
            }
            if(authMap.containsKey(Constants.AUTH_VISITOR_VEHICLE)) {
                visitorCarSwitch.setChecked(authMap.get(Constants.AUTH_VISITOR_VEHICLE) == 1);
            }
            if(authMap.containsKey(Constants.AUTH_VISITOR_QRCODE)) {
                visitorQRCodeSwitch.setChecked(authMap.get(Constants.AUTH_VISITOR_QRCODE) == 1);
            }
            if(authMap.containsKey(Constants.AUTH_TALK)) {
                talkSwitch.setChecked(authMap.get(Constants.AUTH_TALK) == 1);
            }
            if(authMap.containsKey(Constants.AUTH_REMOTE_OPEN)) {
                remoteOpenSwitch.setChecked(authMap.get(Constants.AUTH_REMOTE_OPEN) == 1);
            }
        }
    }

    /**
     * Each switch stands for one permission key. Checking stores 1; unchecking stores 0 at once
     * and then opens the confirmation modal with that permission's own title and text. The 0 stays
     * unless the user cancels the modal, which restores 1.
     */
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Because switches are matched by reference, a new permission needs its own branch
            // here as well as a registration in initEvent, a seed in initAuth and a check in
            // obtainAuthResList.
            if (buttonView == doorSwitch) {
                if (isChecked) {
                    authMap.put(Constants.AUTH_DOOR, 1);
                } else {
                    authMap.put(Constants.AUTH_DOOR, 0);
                    // The modal receives this switch so its cancel handler can turn it back on.
                    showDoorPermissionModal(Constants.AUTH_DOOR, R.string.zx_modal_door_per_title, R.string.zx_modal_door_per_content, doorSwitch);
                }
            } else if (buttonView == talkSwitch) {
                if (isChecked) {
                    authMap.put(Constants.AUTH_TALK, 1);
                } else {
                    authMap.put(Constants.AUTH_TALK, 0);
                    showDoorPermissionModal(Constants.AUTH_TALK, R.string.zx_modal_talk_per_title, R.string.zx_modal_talk_per_content, talkSwitch);
                }
            } else if (buttonView == faceSwitch) {
                if (isChecked) {
                    authMap.put(Constants.AUTH_FACE, 1);
                } else {
                    authMap.put(Constants.AUTH_FACE, 0);
                    showDoorPermissionModal(Constants.AUTH_FACE, R.string.zx_modal_face_per_title, R.string.zx_modal_face_per_content, faceSwitch);
                }
            } else if (buttonView == qrcodeSwitch) {
                if (isChecked) {
                    authMap.put(Constants.AUTH_QRCODE, 1);
                } else {
                    authMap.put(Constants.AUTH_QRCODE, 0);
                    showDoorPermissionModal(Constants.AUTH_QRCODE, R.string.zx_modal_qrcode_per_title, R.string.zx_modal_qrcode_per_content, qrcodeSwitch);
                }
            } else if (buttonView == visitorFaceSwitch) {
                if (isChecked) {
                    authMap.put(Constants.AUTH_VISITOR_FACE, 1);
                } else {
                    authMap.put(Constants.AUTH_VISITOR_FACE, 0);
                    showDoorPermissionModal(Constants.AUTH_VISITOR_FACE, R.string.zx_modal_visitor_face_per_title, R.string.zx_modal_visitor_face_per_content, visitorFaceSwitch);
                }
            } else if (buttonView == visitorCarSwitch) {
                if (isChecked) {
                    authMap.put(Constants.AUTH_VISITOR_VEHICLE, 1);
                } else {
                    authMap.put(Constants.AUTH_VISITOR_VEHICLE, 0);
                    showDoorPermissionModal(Constants.AUTH_VISITOR_VEHICLE, R.string.zx_modal_visitor_car_per_title, R.string.zx_modal_visitor_car_per_content, visitorCarSwitch);
                }
            } else if (buttonView == visitorQRCodeSwitch) {
                if (isChecked) {
                    authMap.put(Constants.AUTH_VISITOR_QRCODE, 1);
                } else {
                    authMap.put(Constants.AUTH_VISITOR_QRCODE, 0);
                    showDoorPermissionModal(Constants.AUTH_VISITOR_QRCODE, R.string.zx_modal_visitor_qrcode_per_title, R.string.zx_modal_visitor_qrcode_per_content, visitorQRCodeSwitch);
                }
            } else if (buttonView == bluetoothSwitch) {
                if (isChecked) {
                    authMap.put(Constants.AUTH_BLUETOOTH, 1);
                } else {
                    authMap.put(Constants.AUTH_BLUETOOTH, 0);
                    showDoorPermissionModal(Constants.AUTH_BLUETOOTH, R.string.zx_modal_bluetooth_per_title, R.string.zx_modal_bluetooth_per_content, bluetoothSwitch);
                }
            } else if (buttonView == remoteOpenSwitch) {
                if (isChecked) {
                    authMap.put(Constants.AUTH_REMOTE_OPEN, 1);
                } else {
                    authMap.put(Constants.AUTH_REMOTE_OPEN, 0);
                    showDoorPermissionModal(Constants.AUTH_REMOTE_OPEN, R.string.zx_modal_remote_open_per_title, R.string.zx_modal_remote_open_per_content, remoteOpenSwitch);
                }
            }
        }
    };

    /**
     * 获取按钮状态，进行数组转化
     */
    private void obtainAuthResList(){
        // getStringArrayListExtra yields null when the Intent has no list, so a fresh ArrayList is
        // made here.
        if(authResList == null){
            authResList = new ArrayList<>();
        }
        // Clearing drops the keys passed in, so the result reflects only the current switches, in
        // the fixed order door, QR code, face, Bluetooth, visitor face, visitor vehicle, visitor
        // QR code, talk, remote open.
        authResList.clear();
        if(doorSwitch.isChecked()){
            authResList.add(Constants.AUTH_DOOR);
        }
        if(qrcodeSwitch.isChecked()){
            authResList.add(Constants.AUTH_QRCODE);
        }
        if(faceSwitch.isChecked()){
            authResList.add(Constants.AUTH_FACE);
        }
        if(bluetoothSwitch.isChecked()){
            authResList.add(Constants.AUTH_BLUETOOTH);
        }
        if(visitorFaceSwitch.isChecked()){
            authResList.add(Constants.AUTH_VISITOR_FACE);
        }
        if(visitorCarSwitch.isChecked()){
            authResList.add(Constants.AUTH_VISITOR_VEHICLE);
        }
        if(visitorQRCodeSwitch.isChecked()){
            authResList.add(Constants.AUTH_VISITOR_QRCODE);
        }
        if(talkSwitch.isChecked()){
            authResList.add(Constants.AUTH_TALK);
        }
        if(remoteOpenSwitch.isChecked()){
            authResList.add(Constants.AUTH_REMOTE_OPEN);
        }
    }

    /**
     * 显示弹窗，取消时恢复开关为开启
     */
    private void showDoorPermissionModal(final String key, int titleId, int contentId, final Switch bt) {
        // Used for every permission, not only the door: title and content come from the caller,
        // while the submit and cancel labels are the same for all.
        CommonTipModal modal = CommonTipModal.newInstance(getString(titleId),
                getString(contentId),
                getString(R.string.zx_modal_door_per_submit),
                getString(R.string.zx_btn_cancel));
        // Cancel means the user keeps the permission. setChecked(true) fires the listener, which
        // stores 1, and the explicit put stores 1 as well. Confirming instead leaves the 0 the
        // listener already wrote.
        modal.setOnCancelClickListener(new CommonTipModal.OnCancelClickListener() {
            @Override
            public void onCancel() {
                bt.setChecked(true);
                authMap.put(key, 1);
                Log.i(TAG, "onCancel: 改成true");
            }
        });
        modal.show(getSupportFragmentManager());
    }

    /**
     * Overridden so that any close going through finish returns RESULT_OK with the current
     * selection; the opener gets no separate cancelled result from this screen.
     */
    @Override
    public void finish() {
        obtainAuthResList();
        Intent intent = new Intent();
        // The cast holds because authResList is either the ArrayList read from the Intent or one
        // created in this class.
        intent.putStringArrayListExtra(INTENT_AUTH_RES_LIST, (ArrayList<String>) authResList);

        Bundle bundle = new Bundle();
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setTargetMap(authMap);
        // The map goes back the same way it came in, wrapped in SerializableMap inside a nested
        // Bundle, so the caller can unpack it the way initIntent does.
        bundle.putParcelable(INTENT_AUTH_MAP, serializableMap);
        intent.putExtra(INTENT_BUNDLE, bundle);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    /**
     * 页面跳转
     */
    public static void startActivityForResult(Activity activity, int type,ArrayList<String> authResList, Map<String, Integer> authMap, int requestCode) {
        // Writes exactly the extras initIntent expects and starts this screen so that the result
        // set in finish comes back under requestCode.
        Intent intent = new Intent();
        intent.setClass(activity, AuthTypeActivity.class);
        intent.putExtra("intent_person_type",type);
        intent.putStringArrayListExtra(AuthTypeActivity.INTENT_AUTH_RES_LIST, authResList);
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setTargetMap(authMap);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AuthTypeActivity.INTENT_AUTH_MAP, serializableMap);
        intent.putExtra(AuthTypeActivity.INTENT_BUNDLE, bundle);

        activity.startActivityForResult(intent, requestCode);
    }

}

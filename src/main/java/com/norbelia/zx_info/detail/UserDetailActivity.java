/*
 * Shows one person's details (face photo, name, gender, masked phone, relationship or staff type)
 * and lets the operator change permission types, permission regions or scenes, and the face photo,
 * then save them. init reads the Intent extras, sets up rows by person type and asks the presenter
 * for the details. showUserDetail reshapes the returned authorization tree into grouped rows,
 * stores them in the PermissionBeanManager singleton and fills the screen. Results from the face,
 * region and type screens come back through onActivityResult into shared fields (authMap,
 * authResList, authRegionList, sceneList, faceUrl). Saving sends the permissions first, then the
 * face only if a new one was captured, and finishes with RESULT_OK; onDestroy cleans the
 * singleton.
 */
package com.norbelia.zx_info.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.norbelia.rx_base.PathConstant;
import com.norbelia.rx_base.UserInfoManager;
import com.norbelia.rx_base.modal.CommonTipModal;
import com.norbelia.rx_base.modal.TipModal;
import com.norbelia.rx_base.mvp.IMVPActivity;
import com.norbelia.rx_base.utils.GrowingIOUtils;
import com.norbelia.rx_base.utils.StringUtils;
import com.norbelia.rx_base.widget.TitleBarLayout;
import com.norbelia.zx_info.Constants;
import com.norbelia.zx_info.R;
import com.norbelia.zx_info.entry.bean.AuthSceneBean;
import com.norbelia.zx_info.entry.bean.AuthUserBean;
import com.norbelia.zx_info.entry.bean.CheckedRegionBean;
import com.norbelia.zx_info.entry.bean.SerializableMap;
import com.norbelia.zx_info.entry.request.SavePersonAuthRequestDTO;
import com.norbelia.zx_info.entry.request.UserInfoRequestDTO;
import com.norbelia.zx_info.entry.response.UserInfoResponseDTO;
import com.norbelia.zx_info.inmate.list.InmateActivity;
import com.norbelia.zx_info.permission.PermissionBeanManager;
import com.norbelia.zx_info.permission.PermissionSelectActivity;
import com.norbelia.zx_info.type.AuthTypeActivity;
import com.norbelia.zx_info.utils.OperationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View side of UserDetailContract: the presenter answers requests by calling showUserDetail,
 * saveAuthSuccess, saveFaceInfoSuccess or one of the error callbacks below.
 */
public class UserDetailActivity extends IMVPActivity<UserDetailContract.IView, UserDetailPresenter>
        implements UserDetailContract.IView {

    /**
     * Request codes that onActivityResult uses to tell the face, region and permission-type
     * screens apart.
     */
    private static final int FACE_REQUEST_CODE = 100;
    private static final int PERMISSION_REQUEST_CODE = 200;
    private static final int AUTH_TYPE_REQUEST_CODE = 300;
    /**
     * Marks the scene-package group that resetDataList builds; setPermissionConfig checks for this
     * value to read that group's checked children as scene ids instead of region ids.
     */
    public static final int SCENE_TYPE = 10;

    /**
     * Person type from the Intent. The value 2 shows the staff-type row instead of the
     * relationship row, narrows allAuthClose to four keys and picks which scenes resetDataList
     * keeps.
     */
    public int type;
    public int category;

    public String projectId;
    public String orgId;
    public String personId;
    public String roomId;

    private TitleBarLayout mTitleBarLayout;
    private ImageView ivHeader;
    private TextView tvHeadTip;
    private TextView tvName;
    private TextView tvGender;
    private TextView tvPhone;
    private TextView tvRelationship;
    private TextView tvPermission;
    private TextView tvFace;
    private TextView tvType;
    private LinearLayout typeLayout;
    private LinearLayout relationLayout;
    private TextView tvInmate;
    private TextView tvAuthType;
    private LinearLayout inmateLayout;
    private LinearLayout btnInmate;

    /**
     * Set only by a face-capture result; a non-empty value means an unsaved new face, which makes
     * saveAuthSuccess chain saveFaceInfo and makes back press ask before leaving.
     */
    private String faceUrl;
    private String faceImageId;
    /**
     * Region ids rebuilt by setPermissionConfig from the checked rows and sent as authRegionIds on
     * save.
     */
    private List<String> authRegionList = new ArrayList<>();
    /**
     * Keys of authMap whose value is 1; filled by initAuthResList, handed to AuthTypeActivity and
     * replaced by that screen's result.
     */
    private List<String> authResList = new ArrayList<>();
    /**
     * Uuids of checked scenes, rebuilt by setPermissionConfig from the scene-package group.
     */
    private List<String> sceneList = new ArrayList<>();
    /**
     * Permission key to state; only the value 1 counts as enabled in allAuthClose, initAuthResList
     * and growingIO.
     */
    private Map<String, Integer> authMap = new HashMap<>();
    /**
     * Set by growingIO when a returned permission map differs from the current one; cleared only
     * when the operator chooses to leave without saving.
     */
    private boolean isAuthTypeChange = false;
    /**
     * Tracking events queued by growingIO; they are sent only when the operator saves.
     */
    private List<JSONObject> mGrowingIoList;
    /**
     * Taken from the detail response and passed to InmateActivity; it stays 0 until details have
     * loaded.
     */
    public int userType;

    @Override
    public void createView() {
        // Window flags are set before setContentView inflates the layout.
        initSystemBar();
        setContentView(R.layout.zx_activity_user_info);
        mTitleBarLayout = $(R.id.title_bar);
        ivHeader = $(R.id.iv_header);
        tvHeadTip = $(R.id.tv_head_tip);
        tvName = $(R.id.tv_name);
        tvGender = $(R.id.tv_gender);
        tvPhone = $(R.id.tv_phone);
        tvRelationship = $(R.id.tv_relationship);
        tvFace = $(R.id.tv_face);
        tvPermission = $(R.id.tv_permission);
        typeLayout = $(R.id.type_layout);
        relationLayout = $(R.id.relation_layout);
        tvType = $(R.id.tv_type);
        tvAuthType = $(R.id.tv_auth_type);
        tvInmate = $(R.id.tv_inmate);
        inmateLayout = $(R.id.inmate_layout);
        btnInmate = $(R.id.btn_inmate);
    }

    private void initSystemBar() {
        // From API 21 the translucent flags are dropped and the layout is drawn under both system
        // bars, which are painted transparent; older versions only get a translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //清除透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            //让内容布局延伸到状态栏和导航栏区域
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            //添加Flag把状态栏设为可绘制模式
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);

        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void init() {
        // Order matters: initIntent must run before initView, which reads type, and before
        // requestDetail, which sends the ids.
        super.init();
        initIntent();
        initView();
        requestDetail();
    }

    private void initView() {
        mTitleBarLayout.setTitleColor(Color.WHITE);
        // The right-hand save text stays hidden until setUserInfo shows it, so a failed or empty
        // detail load leaves nothing to save.
        mTitleBarLayout.setRightTextVisible(false);
        mTitleBarLayout.setOnLeftIconClickListener(this::onBackPressed);

        // Any type other than 2, including the default -1 when the extra is missing, shows the
        // relationship row and hides the staff-type row.
        typeLayout.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        relationLayout.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
    }

    private void initIntent() {
        // A missing extra yields -1 for the ints and null for the strings; every id is passed on
        // unchecked.
        type = getIntent().getIntExtra("intent_person_type", -1);
        projectId = getIntent().getStringExtra("project_id");
        orgId = getIntent().getStringExtra("intent_org_id");
        category = getIntent().getIntExtra("intent_person_big_category", -1);
        personId = getIntent().getStringExtra("intent_person_id");
        roomId = getIntent().getStringExtra("intent_room_id");
    }

    private void requestDetail() {
        UserInfoRequestDTO requestDTO = new UserInfoRequestDTO();
        requestDTO.setOrgId(orgId);
        requestDTO.setRoomId(roomId);
        requestDTO.setProjectId(projectId);
        requestDTO.setPersonId(personId);
        requestDTO.setPersonBigCategory(category);
        // The answer arrives through showUserDetail or requestUserDetailError.
        mPresenter.requestUserDetail(requestDTO);
    }

    @Override
    public void initEvent() {
        tvFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The face label doubles as state: when it shows the collected text, setFace(true)
                // sends face_state 1, otherwise 0.
                setFace(StringUtils.equals(tvFace.getText().toString(), getString(R.string.zx_collect)));
            }
        });

        tvPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GrowingIOUtils.track(UserDetailActivity.this, "person_access_modify_range", getString(R.string.zx_owner_info), getString(R.string.zx_permission_pedestrian), "1", "修改权限范围的次数");
                // The result branch reads the selection back from PermissionBeanManager, not from
                // the returned Intent.
                PermissionSelectActivity.startActivityForResult(UserDetailActivity.this, PERMISSION_REQUEST_CODE);
            }
        });
        tvAuthType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds because every value stored in authResList comes from an ArrayList
                // constructor or getStringArrayListExtra.
                AuthTypeActivity.startActivityForResult(UserDetailActivity.this, type, (ArrayList<String>) authResList, authMap, AUTH_TYPE_REQUEST_CODE);
            }
        });

        btnInmate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InmateActivity.startActivity(UserDetailActivity.this, personId, projectId, roomId, userType);
            }
        });

        mTitleBarLayout.setOnRightTextClickListener(new TitleBarLayout.OnRightTextClickListener() {
            @Override
            public void onRightTextClick() {
                saveAuthInfo();
            }
        });
    }

    /**
     * 根据权限是否全部关闭 判断是否提示选择作用区域
     */
    private void saveAuthInfo() {
        // Rule: while any permission type is on, at least one region or scene must be selected. If
        // every type is off, the save goes ahead with empty lists. Example: door = 1 with no
        // region and no scene gives the toast and returns.
        if (!allAuthClose()) {
            if ((authRegionList == null || authRegionList.size() <= 0) && (sceneList == null || sceneList.size() <= 0)) {
                ToastUtils.showShort("请选择权限作用区域");
                return;
            }
        }
        if (mGrowingIoList != null) {
            // Each queued object carries its event name under "event"; the key is read and removed
            // so only the remaining fields are sent as attributes.
            for (final JSONObject json : mGrowingIoList) {
                try {
                    String event = json.getString("event");
                    json.remove("event");
                    GrowingIOUtils.track(UserDetailActivity.this, event, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Sent once per save whenever the list exists, that is after any return from the type
            // screen, even when that return changed nothing.
            GrowingIOUtils.track(UserDetailActivity.this, "person_access_modity_type", getString(R.string.zx_permission_type), getString(R.string.zx_permission_pedestrian), "6", "修改权限类型的次数");
        }
        SavePersonAuthRequestDTO requestDTO = new SavePersonAuthRequestDTO();
        requestDTO.setAuthRegionIds(authRegionList);
        requestDTO.setAuthResList(authResList);
        requestDTO.setSceneIdList(sceneList);
        requestDTO.setOrgId(orgId);
        requestDTO.setPersonBigCategory(category);
        requestDTO.setPersonId(personId);
        requestDTO.setRoomId(roomId);
        requestDTO.setProjectId(projectId);
        // The result comes back through saveAuthSuccess or saveError.
        mPresenter.requestSaveAuth(requestDTO);
    }

    private void setFace(boolean isCollect) {
        // Capture only opens after the privacy prompt is confirmed; cancelling it does nothing.
        // The capture screen answers with FACE_REQUEST_CODE.
        TipModal.showUserPrivacy(UserDetailActivity.this, new TipModal.OnSubmitListener() {
            @Override
            public void onSubmit(TipModal tipModal) {
                ARouter.getInstance().build("/face_manager/hdj/face-entry")
                        .withString("intent_person_id", personId)
                        .withString("project_id", projectId)
                        .withBoolean("intent_is_fase_zhenxin_other", true)
                        .withBoolean("intent_only_upload", true)
                        .withInt("face_state", isCollect ? 1 : 0)
                        .navigation(UserDetailActivity.this, FACE_REQUEST_CODE);
            }
        }, new TipModal.OnCancelListener() {
            @Override
            public void onCancel(TipModal tipModal) {
            }
        });
    }

    /**
     * Returns true when no checked permission key has the value 1; a null map also counts as all
     * off. For type 2 only door, QR code, face and Bluetooth are checked. Other types also check
     * the visitor keys, talk and remote open. Example: type 2 with bluetooth = 1 gives false.
     */
    private boolean allAuthClose() {
        if (authMap == null) {
            return true;
        }
        if (type == 2) {
            return authMap.get(Constants.AUTH_DOOR) != 1 && authMap.get(Constants.AUTH_QRCODE) != 1 && authMap.get(Constants.AUTH_FACE) != 1 && authMap.get(Constants.AUTH_BLUETOOTH) != 1;
        }
        return authMap.get(Constants.AUTH_DOOR) != 1 &&
                authMap.get(Constants.AUTH_QRCODE) != 1 &&
                authMap.get(Constants.AUTH_FACE) != 1 &&
                authMap.get(Constants.AUTH_BLUETOOTH) != 1 &&
                authMap.get(Constants.AUTH_VISITOR_FACE) != 1 &&
                authMap.get(Constants.AUTH_VISITOR_VEHICLE) != 1 &&
                authMap.get(Constants.AUTH_VISITOR_QRCODE) != 1 &&
                authMap.get(Constants.AUTH_TALK) != 1 &&
                authMap.get(Constants.AUTH_REMOTE_OPEN) != 1;
    }

    private void showFaceTipModal() {
        // The content string is formatted with the staff word for type 2 and the owner word
        // otherwise, and the cancel text is left empty.
        CommonTipModal modal = CommonTipModal.newInstance(getString(R.string.zx_modal_face_title),
                getString(R.string.zx_modal_face_content, type == 2 ? "员工" : "业主"), "", getString(R.string.zx_btn_submit));
        modal.show(getSupportFragmentManager());
    }


    private void loadHeadIcon(String headUrl) {
        // Cropped to a circle; the default header icon shows while loading and on a load failure.
        Glide.with(this).load(headUrl).circleCrop()
                .error(R.mipmap.zx_default_header_icon)
                .placeholder(R.mipmap.zx_default_header_icon)
                .into(ivHeader);
    }

    @Override
    public void showUserDetail(UserInfoResponseDTO userInfoResponseDTO) {
        // A null response leaves the page as it is, with the save text still hidden.
        if (userInfoResponseDTO == null) {
            return;
        }
        ArrayList<AuthUserBean> newList = resetDataList(userInfoResponseDTO.getAuthTree(), userInfoResponseDTO.getAuthSceneDtos());
        // The grouped list must be in PermissionBeanManager before setUserInfo runs, because
        // setUserInfo reads it back to build the permission summary.
        PermissionBeanManager.getInstance().setAuthBeanList(newList);
        initAuthResList(userInfoResponseDTO);
        setUserInfo(userInfoResponseDTO);
    }

    private void initAuthResList(UserInfoResponseDTO userInfoResponseDTO) {
        if (authResList == null) {
            authResList = new ArrayList<>();
        }
        // authMap is replaced even when the response's map is null. In that case authResList keeps
        // its previous contents.
        authMap = userInfoResponseDTO.getAuthTypeMap();
        if (authMap == null) {
            return;
        }
        // Rebuilt from scratch with each key whose value is 1, in the map's iteration order.
        // Example: {door:1, qrcode:0, talk:1} gives door and talk.
        authResList.clear();
        Iterator<String> keys = authMap.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            Integer enabled = authMap.get(key);
            if (enabled == 1) {
                authResList.add(key);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns are ignored, so every earlier selection stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case FACE_REQUEST_CODE:
                    if (data != null) {
                        faceUrl = data.getStringExtra("intent_face_url");
                        faceImageId = data.getStringExtra("intent_face_pic_id");
                        // An empty returned URL resets the header to the default icon and the "not
                        // collected" label; faceImageId is kept for saveFaceInfo either way.
                        if (!StringUtils.isEmptyStr(faceUrl)) {
                            tvHeadTip.setVisibility(View.INVISIBLE);
                            tvFace.setText(R.string.zx_collect);
                            loadHeadIcon(faceUrl);
                        } else {
                            tvHeadTip.setVisibility(View.VISIBLE);
                            tvFace.setText(R.string.zx_collect_no);
                            ivHeader.setImageResource(R.mipmap.zx_default_header_icon);
                        }
                    }
                    break;
                case PERMISSION_REQUEST_CODE:
                    // The selection screen's result is read from the singleton, and the summary
                    // text, region ids and scene ids are rebuilt from it.
                    setPermissionConfig(PermissionBeanManager.getInstance().getAuthBeanList());
                    break;
                case AUTH_TYPE_REQUEST_CODE:
                    if (data != null) {
                        authResList = data.getStringArrayListExtra("intent_auth_res_list");
                        // The new map comes wrapped in a SerializableMap inside a Bundle extra.
                        Bundle bundle = (Bundle) data.getParcelableExtra("intent_bundle");
                        SerializableMap tmpMap = (SerializableMap) bundle.get("intent_auth_map");
                        if (tmpMap != null) {
                            // growingIO must run before authMap is replaced, because it compares
                            // the old map with the new one.
                            growingIO(tmpMap.getTargetMap());
                            this.authMap = tmpMap.getTargetMap();
                        }
                    }
                    break;
            }
        }
    }

    private void setUserInfo(UserInfoResponseDTO responseDTO) {
        userType = responseDTO.getUserType();
        // The "no face" tip shows only when the response has no face URL.
        tvHeadTip.setVisibility(StringUtils.isEmptyStr(responseDTO.getFaceUrl()) ? View.VISIBLE : View.INVISIBLE);
        loadHeadIcon(responseDTO.getFaceUrl());
        int relationship = responseDTO.getRelationship();
        // The title reads tenant for the lessee relationship and owner for every other value.
        mTitleBarLayout.setTitle(getString(relationship == Constants.RELATION_LESSEE ? R.string.zx_tenant_info : R.string.zx_owner_info));
        tvName.setText(responseDTO.getName());
        tvType.setText(OperationUtil.obtainStaffType(responseDTO.getStaffType()));
        tvGender.setText(OperationUtil.obtainGender(responseDTO.getSex()));
        //手机号码
        String tel = responseDTO.getPhone();
        // A valid mobile number keeps its first three digits and everything from index 7 on, with
        // four stars in between. Example: 13812345678 becomes 138****5678. Other values are shown
        // unchanged.
        if (!StringUtils.isEmptyStr(tel) && StringUtils.isMobileNum(tel)) {
            tel = responseDTO.getPhone().substring(0, 3) + "****" + tel.substring(7);
        }
        tvPhone.setText(tel);
        tvRelationship.setText(OperationUtil.obtainRelation(responseDTO.getRelationship()));
        // The collected label follows the face id, not the face URL used for the picture.
        tvFace.setText(StringUtils.isEmptyStr(responseDTO.getFaceId()) ? R.string.zx_collect_no : R.string.zx_collect);
        authMap = responseDTO.getAuthTypeMap();

        // The permission summary and region and scene lists are built from the list that
        // showUserDetail just stored.
        setPermissionConfig(PermissionBeanManager.getInstance().getAuthBeanList());
        mTitleBarLayout.setRightTextVisible(true);
    }

    /**
     * Turns the flat authorization tree and the scene list into the grouped rows the region
     * selector shows: a scene-package group, a public-area group and one row per type-3 region.
     * Beans are matched by regionId and parentId. A null tree returns null, which
     * setPermissionConfig treats as nothing selected.
     */
    private ArrayList<AuthUserBean> resetDataList(List<AuthUserBean> authUserList, List<AuthSceneBean> sceneDtos) {
        if (authUserList == null) {
            return null;
        }
        Map<String, AuthUserBean> map = new HashMap<>();
        ArrayList<AuthUserBean> newList = new ArrayList<>();
        AuthUserBean sceneBean = new AuthUserBean();
        List<AuthUserBean> regionList = new ArrayList<>();
        AuthUserBean publicBean = new AuthUserBean();
        publicBean.setName("公共区域");
        // This local shadows the field: it takes the regionId of the first type-1 node, not the
        // project id from the Intent.
        String projectId = "";
        for (int i = 0; i < authUserList.size(); i++) {
            if (authUserList.get(i).getType() == 1) {
                projectId = authUserList.get(i).getRegionId();
                break;
            }
        }

        for (int i = 0; i < authUserList.size(); i++) {
            AuthUserBean tempBean = authUserList.get(i);
            // Every node is indexed by regionId, whatever its type, so the scene naming below can
            // look up parents.
            map.put(tempBean.getRegionId(), tempBean);
            // Only nodes of types 8 and 3 become groups; all other types are only reachable
            // through the map or as children.
            if (tempBean.getType() != 8 && tempBean.getType() != 3) {
                continue;
            }
            //公共区域 也title 加进去
            if (tempBean.getType() == 8) {
                publicBean.getList().add(tempBean);
            }
            boolean isOwnerGroup = false;
            // A group directly under the project node gets as children all type-4 nodes whose
            // parentId is its regionId; type-8 groups get these children too and stay in the
            // public group.
            if (com.blankj.utilcode.util.StringUtils.equals(projectId, tempBean.getParentId())) {
                isOwnerGroup = true;
            }
            //业主people
            if (isOwnerGroup) {
                ArrayList<AuthUserBean> ownerList = new ArrayList<>();
                for (int j = 0; j < authUserList.size(); j++) {
                    boolean isOwnerType = false;
                    AuthUserBean tempOwnerBean = authUserList.get(j);
                    if (tempOwnerBean.getType() == 4 && com.blankj.utilcode.util.StringUtils.equals(tempOwnerBean.getParentId(), tempBean.getRegionId())) {
                        isOwnerType = true;
                    }
                    if (isOwnerType) {
                        ownerList.add(tempOwnerBean);
                    }
                }
                tempBean.setList(ownerList);

                if (tempBean.getType() == 3) {
                    regionList.add(tempBean);
                }
            }
        }
        // 组装场景包
        if (null != sceneDtos) {
            sceneBean.setName("场景包");
            sceneBean.setSceneType(SCENE_TYPE);
            ArrayList<AuthUserBean> sceneBeanList = new ArrayList<>();
            for (int i = 0; i < sceneDtos.size(); i++) {
                // Keeps scenes whose scene type equals this person's type or equals 3; each
                // becomes a row with its uuid as regionId and checked when its checked value is 1.
                if (sceneDtos.get(i).getSceneType() == type || sceneDtos.get(i).getSceneType() == 3) {
                    AuthUserBean sceneItemBean = new AuthUserBean();
                    sceneItemBean.setName(sceneDtos.get(i).getSceneName());
                    sceneItemBean.setHasChecked(sceneDtos.get(i).getChecked() == 1);
                    sceneItemBean.setRegionId(sceneDtos.get(i).getUuid());

                    ArrayList<CheckedRegionBean> list = sceneDtos.get(i).getSpaceTree();
                    ArrayList<CheckedRegionBean> regionList2 = new ArrayList<>();
                    if (null != list) {
                        Map<String, Integer> nameMap = new HashMap<>();
                        for (int j = 0; j < list.size(); j++) {
                            CheckedRegionBean temCheckedRegionBean = list.get(j);
                            // A space directly under the project is its own entry: prefixed with
                            // the public-area label when its node is type 8, otherwise suffixed
                            // with the building label.
                            if (temCheckedRegionBean.getParentId().equals(temCheckedRegionBean.getProjectId())) {
                                temCheckedRegionBean.setName(map.get(temCheckedRegionBean.getRegionId()).getType() == 8 ?
                                        "公共区域-" + temCheckedRegionBean.getName() : temCheckedRegionBean.getName() + " 楼栋");
                                regionList2.add(temCheckedRegionBean);
                            } else {
                                String newName;
                                // Deeper spaces are merged per parent. The first child of a parent
                                // adds an entry named parentName-childName, or just its own name
                                // when the parent is unknown. Its position goes into nameMap, and
                                // later siblings append "、" and their names to it. Example: parent
                                // A with children x and y gives one entry "A-x、y".
                                if (temCheckedRegionBean.getParentId() != null && nameMap.containsKey(temCheckedRegionBean.getParentId())) {
                                    if (nameMap.get(temCheckedRegionBean.getParentId()) != null) {
                                        newName = regionList2.get(nameMap.get(temCheckedRegionBean.getParentId())).getName() + "、" + temCheckedRegionBean.getName();
                                        regionList2.get(nameMap.get(temCheckedRegionBean.getParentId())).setName(newName);
                                    }
                                } else {
                                    newName = map.containsKey(temCheckedRegionBean.getParentId()) ?
                                            map.get(temCheckedRegionBean.getParentId()).getName() + "-" + temCheckedRegionBean.getName() : temCheckedRegionBean.getName();
                                    nameMap.put(temCheckedRegionBean.getParentId(), regionList2.size());
                                    temCheckedRegionBean.setName(newName);
                                    regionList2.add(temCheckedRegionBean);
                                }
                            }
                        }
                    }
                    sceneItemBean.setSpaceTree(regionList2);
                    sceneBeanList.add(sceneItemBean);
                }
            }
            sceneBean.setList(sceneBeanList);
        }
        // The scene group has a name only when sceneDtos was non-null, so it is added in that case
        // even if no scene matched.
        if (!StringUtils.isEmptyStr(sceneBean.getName())) {
            newList.add(sceneBean);
        }
        if (publicBean.getList() != null && publicBean.getList().size() > 0) {
            newList.add(publicBean);
        }
        // Output order is scenes first, then public area, then the type-3 regions in tree order.
        if (regionList.size() > 0) {
            newList.addAll(regionList);
        }

        return newList;
    }

    /**
     * 组装选择结果
     *
     * @param list
     */
    private void setPermissionConfig(List<AuthUserBean> list) {
        // Resets the label first, so an empty selection shows "not selected"; a null or empty list
        // returns before touching the region and scene lists, which keep their previous ids.
        tvPermission.setText(R.string.zx_select_no);
        if (list == null || list.size() <= 0) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (authRegionList == null) {
            authRegionList = new ArrayList<>();
        }
        authRegionList.clear();
        if (sceneList == null) {
            sceneList = new ArrayList<>();
        }
        sceneList.clear();

        for (int i = 0; i < list.size(); i++) {
            List<AuthUserBean> childList = list.get(i).getList();
            // In the scene-package group only the checked children count, and their uuids go to
            // sceneList instead of authRegionList.
            if (list.get(i).getSceneType() == SCENE_TYPE) {
                for (int j = 0; j < childList.size(); j++) {
                    if (childList.get(j).isHasChecked()) {
                        sceneList.add(childList.get(j).getRegionId());
                        builder.append(childList.get(j).getName());
                        builder.append("、");
                    }
                }
                continue;
            }

            // A group with children, or one that is neither select-all nor checked, contributes
            // its checked children, with duplicate region ids skipped. Otherwise the group itself
            // counts as one region.
            if ((childList != null && childList.size() != 0) || (!list.get(i).isSelectAll() && !list.get(i).isHasChecked())) {
                for (int j = 0; j < childList.size(); j++) {
                    AuthUserBean bean = childList.get(j);
                    if (bean.isHasChecked()) {
                        builder.append(bean.getName());
                        builder.append("、");
                        if (!authRegionList.contains(bean.getRegionId())) {
                            authRegionList.add(bean.getRegionId());
                        }
                    }
                }
            } else {
                builder.append(list.get(i).getName());
                builder.append("、");
                authRegionList.add(list.get(i).getRegionId());
            }
        }
        if (builder.length() <= 0) {
            return;
        }
        // Drops the trailing separator added after each name. Example: "A、B、" becomes "A、B".
        String resultText = builder.substring(0, builder.length() - 1);
        tvPermission.setText(resultText);
    }

    private void saveFaceInfo() {
        // Sends the face image id and URL from the last capture result along with the current
        // account id; the answer comes through saveFaceInfoSuccess or saveFaceInfoError.
        mPresenter.requestSaveFaceInfo(faceImageId, faceUrl, personId, projectId, UserInfoManager.getInstance().getAccountId());
    }

    /**
     * Compares the current authMap with the map returned by the type screen for eight keys; the
     * plain face key is not compared. For each key that differs, an on event is queued when the
     * new value is 1, otherwise an off event, and isAuthTypeChange is set. The queue is cleared
     * first, so it only reflects the latest return. Example: door 0 before and 1 after queues
     * person_access_door_on.
     */
    private void growingIO(Map<String, Integer> map) {
        //采集埋点
        if (mGrowingIoList == null) {
            mGrowingIoList = new ArrayList<>();
        }
        mGrowingIoList.clear();
        // With no current map nothing is queued and the change flag is left as it was.
        if (authMap != null) {
            if (!authMap.get(Constants.AUTH_DOOR).equals(map.get(Constants.AUTH_DOOR))) {
                if (map.get(Constants.AUTH_DOOR) == 1) {
                    mGrowingIoList.add(GrowingIOUtils.getTrackJson("person_access_door_on", getString(R.string.zx_permission_type), getString(R.string.zx_permission_pedestrian), "2", "开启门禁卡权限"));
                } else {
                    mGrowingIoList.add(GrowingIOUtils.getTrackJson("person_access_door_off", getString(R.string.zx_permission_type), getString(R.string.zx_permission_pedestrian), "2", "关闭门禁卡权限"));
                }
                isAuthTypeChange = true;
            }
            if (!authMap.get(Constants.AUTH_QRCODE).equals(map.get(Constants.AUTH_QRCODE))) {
                if (map.get(Constants.AUTH_QRCODE) == 1) {
                    mGrowingIoList.add(GrowingIOUtils.getTrackJson("person_access_qrcode_on", getString(R.string.zx_permission_type), getString(R.string.zx_permission_pedestrian), "4", "开启二维码权限"));
                } else {
                    mGrowingIoList.add(GrowingIOUtils.getTrackJson("person_access_qrcode_off", getString(R.string.zx_permission_type), getString(R.string.zx_permission_pedestrian), "4", "关闭二维码权限"));
                }
                isAuthTypeChange = true;
            }
            if (!authMap.get(Constants.AUTH_BLUETOOTH).equals(map.get(Constants.AUTH_BLUETOOTH))) {
                if (map.get(Constants.AUTH_BLUETOOTH) == 1) {
                    mGrowingIoList.add(GrowingIOUtils.getTrackJson("person_access_bluetooth_on", getString(R.string.zx_permission_type), getString(R.string.zx_permission_pedestrian), "3", "开启蓝牙权限"));
                } else {
                    mGrowingIoList.add(GrowingIOUtils.getTrackJson("person_access_bluetooth_off", getString(R.string.zx_permission_type), getString(R.string.zx_permission_pedestrian), "3", "关闭蓝牙权限"));
                }
                isAuthTypeChange = true;
            }
            // The visitor-face key is the one reported under the person_access_face events.
            if (!authMap.get(Constants.AUTH_VISITOR_FACE).equals(map.get(Constants.AUTH_VISITOR_FACE))) {
                if (map.get(Constants.AUTH_VISITOR_FACE) == 1) {
                    mGrowingIoList.add(GrowingIOUtils.getTrackJson("person_access_face_on", getString(R.string.zx_permission_type), getString(R.string.zx_permission_pedestrian), "6", "开启人脸权限"));
                } else {
                    mGrowingIoList.add(GrowingIOUtils.getTrackJson("person_access_face_off", getString(R.string.zx_permission_type), getString(R.string.zx_permission_pedestrian), "6", "关闭人脸权限"));
                }
                isAuthTypeChange = true;
            }
            if (!authMap.get(Constants.AUTH_VISITOR_VEHICLE).equals(map.get(Constants.AUTH_VISITOR_VEHICLE))) {
                if (map.get(Constants.AUTH_VISITOR_VEHICLE) == 1) {
                    mGrowingIoList.add(GrowingIOUtils.getTrackJson("person_access_visitor_car_on", getString(R.string.zx_permission_type), getString(R.string.zx_permission_pedestrian), "7", "开启访客车行权限"));
                } else {
                    mGrowingIoList.add(GrowingIOUtils.getTrackJson("person_access_visitor_car_off", getString(R.string.zx_permission_type), getString(R.string.zx_permission_pedestrian), "7", "关闭访客车行权限"));
                }
                isAuthTypeChange = true;
            }
            if (!authMap.get(Constants.AUTH_VISITOR_QRCODE).equals(map.get(Constants.AUTH_VISITOR_QRCODE))) {
                if (map.get(Constants.AUTH_VISITOR_QRCODE) == 1) {
                    mGrowingIoList.add(GrowingIOUtils.getTrackJson("person_access_visitor_qrcode_on", getString(R.string.zx_permission_type), getString(R.string.zx_permission_pedestrian), "8", "开启访客二维码权限"));
                } else {
                    mGrowingIoList.add(GrowingIOUtils.getTrackJson("person_access_visitor_qrcode_off", getString(R.string.zx_permission_type), getString(R.string.zx_permission_pedestrian), "8", "关闭访客二维码权限"));
                }
                isAuthTypeChange = true;
            }
            // Talk and remote open use the same on/off pattern as the keys above.
            if (!authMap.get(Constants.AUTH_TALK).equals(map.get(Constants.AUTH_TALK))) {
                if (map.get(Constants.AUTH_TALK) == 1) {
                    mGrowingIoList.add(GrowingIOUtils.getTrackJson("person_access_talk_on", getString(R.string.zx_permission_type), getString(R.string.zx_permission_pedestrian), "5", "开启云对讲权限"));
                } else {
                    mGrowingIoList.add(GrowingIOUtils.getTrackJson("person_access_talk_off", getString(R.string.zx_permission_type), getString(R.string.zx_permission_pedestrian), "5", "关闭云对讲权限"));
                }
                isAuthTypeChange = true;
            }
            if (!authMap.get(Constants.AUTH_REMOTE_OPEN).equals(map.get(Constants.AUTH_REMOTE_OPEN))) {
                if (map.get(Constants.AUTH_REMOTE_OPEN) == 1) {
                    mGrowingIoList.add(GrowingIOUtils.getTrackJson("person_access_network_on", getString(R.string.zx_permission_type), getString(R.string.zx_permission_pedestrian), "9", "开启网络开门权限"));
                } else {
                    mGrowingIoList.add(GrowingIOUtils.getTrackJson("person_access_network_off", getString(R.string.zx_permission_type), getString(R.string.zx_permission_pedestrian), "9", "关闭网络开门权限"));
                }
                isAuthTypeChange = true;
            }
        }
    }

    @Override
    public void requestUserDetailError(String message) {
        // Only a toast; the save text stays hidden because setUserInfo never ran.
        ToastUtils.showShort(message);
    }

    @Override
    public void saveAuthSuccess() {
        // Without a new face the save is complete; with one, the face upload is chained and the
        // page only finishes in saveFaceInfoSuccess.
        if (StringUtils.isEmptyStr(faceUrl)) {
            dismissLoading();
            ToastUtils.showShort(R.string.zx_save_success);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            saveFaceInfo();
        }
    }

    @Override
    public void saveError(String message) {
        // The page stays open with every selection intact, so saving can be tried again.
        ToastUtils.showShort(message);
    }

    @Override
    public void saveFaceInfoSuccess() {
        // Reached only after the permission save succeeded, so both parts are stored when the
        // caller receives RESULT_OK.
        ToastUtils.showShort(R.string.zx_save_success);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void saveFaceInfoError(String message) {
        // The permissions are already saved at this point; only the face upload failed, and the
        // page stays open.
        ToastUtils.showShort(message);
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving when the permission types changed, a new face was captured, or the
        // singleton reports a change to the regions.
        if (isAuthTypeChange || !StringUtils.isEmptyStr(faceUrl) || PermissionBeanManager.getInstance().isChange()) {
            CommonTipModal modal = CommonTipModal.newInstance(
                    getString(R.string.zx_userinfo_changed_not_save),
                    getString(R.string.zx_userinfo_changed_is_save),
                    getString(R.string.zx_userinfo_changed_out),
                    getString(R.string.zx_userinfo_changed_save_and_out)
            );

            // The cancel callback saves instead of leaving; success then finishes the page through
            // the save callbacks.
            modal.setOnCancelClickListener(new CommonTipModal.OnCancelClickListener() {
                @Override
                public void onCancel() {
                    saveAuthInfo();
                }
            });
            modal.setOnSubmitClickListener(new CommonTipModal.OnSubmitClickListener() {
                @Override
                public void onSubmit() {
                    // Clearing all three change markers before calling onBackPressed again makes
                    // that call reach the default back handling.
                    isAuthTypeChange = false;
                    faceUrl = "";
                    PermissionBeanManager.getInstance().setChange(false);
                    onBackPressed();
                }
            });
            // The dialog may not exist before the modal is shown, hence the null check before
            // allowing outside touches to cancel it.
            if (modal.getDialog() != null) {
                modal.getDialog().setCanceledOnTouchOutside(true);
            }
            modal.show(getSupportFragmentManager());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleans the PermissionBeanManager singleton that holds this screen's permission list and
        // change flag, tying that state to this activity's life.
        PermissionBeanManager.getInstance().clean();
    }


    /**
     * 启动
     *
     * @param fragment
     * @param type
     * @param orgId
     * @param personId
     * @param projectId
     * @param roomId
     */
    public static void startActivityForResult(Fragment fragment, int type, String orgId, String personId, String projectId, String roomId) {
        // The same int goes into both the big-category and the person-type extras. The result
        // returns to the fragment under PathConstant.USER_DETAIL_REQUEST_CODE, with RESULT_OK
        // after a full save.
        Intent intent = new Intent(fragment.getContext(), UserDetailActivity.class);
        intent.putExtra("intent_org_id", orgId);
        intent.putExtra("intent_person_big_category", type);
        intent.putExtra("intent_person_id", personId);
        intent.putExtra("project_id", projectId);
        intent.putExtra("intent_room_id", roomId);
        intent.putExtra("intent_person_type", type);
        fragment.startActivityForResult(intent, PathConstant.USER_DETAIL_REQUEST_CODE);
    }

}

/*
 * Lets the user pick permitted houses and doors: the left list shows houses and the right list
 * shows the doors of the selected house. On create it clones each house from the shared manager
 * into mHouseList and shows house 0 with its doors. It wires the two adapters so that tapping a
 * house swaps in its doors and tapping a door refreshes the select-all icon. A door counts as
 * scene-covered when a checked door of house 0 lists its region id in its space tree; covered
 * doors are flagged as scenes and skipped when deciding the select-all state. Done writes the
 * edited list back to the manager and returns RESULT_OK, while cancel only finishes.
 */
package com.norbelia.zx_info.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.norbelia.rx_base.recyclerview.EmptyAbleSwipeRecyclerView;
import com.norbelia.rx_base.utils.ScreenBarUtils;
import com.norbelia.rx_base.utils.StringUtils;
import com.norbelia.zx_info.R;
import com.norbelia.zx_info.entry.bean.AuthUserBean;

import java.util.ArrayList;
import java.util.List;

public class PermissionSelectActivity extends Activity {

    private TextView tvAll;
    private RecyclerView rvHourse;
    private EmptyAbleSwipeRecyclerView rvDoor;
    private TextView tvSelect;
    private List<AuthUserBean> mHouseList = new ArrayList<>();
    private HouseAdapter houseAdapter;
    private DoorAdapter doorAdapter;
    private RelativeLayout btnAll;
    private ImageView ivAll;
    private RelativeLayout rlDoorAll;
    /**
     * Label shown when the current house offers nothing selectable because scenes cover it.
     */
    private View scenarioPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar colour is set before super.onCreate and before the content view.
        ScreenBarUtils.setStatusBar(this, getResources().getColor(android.R.color.white));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zx_activity_permission_select);
        // Order matters: the views must exist before the adapters are attached, and the adapters
        // must exist before initData fills them.
        initView();
        initList();
        initData();
    }

    private void initView() {
        ImageView ivCancel = findViewById(R.id.btn_cancel);
        TextView tvDone = findViewById(R.id.tv_done);
        tvAll = findViewById(R.id.tv_all_door);
        rvHourse = findViewById(R.id.rv_hourse);
        rvDoor = findViewById(R.id.rv_door);
        tvSelect = findViewById(R.id.tv_select);
        btnAll = findViewById(R.id.rl_all_door);
        ivAll = findViewById(R.id.iv_all_door);
        scenarioPermission = findViewById(R.id.tv_scenario_permission);

        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<AuthUserBean> list = houseAdapter.getList();
                // Hands the house list back; the manager compares it with the stored list to set
                // its change flag, then replaces it.
                PermissionBeanManager.getInstance().setAuthBeanList(list);

                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        tvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectedActivity.startActivity(PermissionSelectActivity.this);
            }
        });

        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<AuthUserBean> doorList = houseAdapter.getCurrentItemList();
                // The visible icon is the current select-all state, so a tap flips it. Every door
                // of the selected house is set to the opposite, including scene-covered ones.
                boolean isAll = ivAll.getVisibility() == View.VISIBLE;
                if (doorList != null) {
                    for (int i = 0; i < doorList.size(); i++) {
                        doorList.get(i).setHasChecked(isAll ? false : true);
                    }
                }
                ivAll.setVisibility(isAll ? View.GONE : View.VISIBLE);
                // The house's own select-all and checked flags follow the same toggle;
                // setAllIconVisible reads these flags for houses without doors.
                mHouseList.get(houseAdapter.getSelectPosition()).setSelectAll(isAll ? false : true);
                mHouseList.get(houseAdapter.getSelectPosition()).setHasChecked(isAll ? false : true);
                // Refreshing with the same list object redraws the doors using the house's scene
                // type.
                doorAdapter.refresh(doorList, houseAdapter.getList().get(houseAdapter.getSelectPosition()).getSceneType());
            }
        });
    }

    private void initList() {
        rvHourse.setLayoutManager(new LinearLayoutManager(this));
        houseAdapter = new HouseAdapter(this, null);
        rvHourse.setAdapter(houseAdapter);
        rvDoor.setLayoutManager(new LinearLayoutManager(this));
        doorAdapter = new DoorAdapter(this, null);
        rvDoor.setAdapter(doorAdapter);
    }

    private void initData() {
        List<AuthUserBean> authUserBeanList = PermissionBeanManager.getInstance().getAuthBeanList();

        if (authUserBeanList != null && authUserBeanList.size() > 0) {
            for (int i = 0; i < authUserBeanList.size(); i++) {
                AuthUserBean authUserBean = authUserBeanList.get(i);
                // A bean whose clone fails is logged and left out, so mHouseList can be shorter
                // than the stored list.
                try {
                    mHouseList.add((AuthUserBean) authUserBean.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

            }
        }


        // The temp slot holds the same list object as mHouseList, so later edits made here are
        // visible through it.
        PermissionBeanManager.getInstance().setTempAuthUserBeanList(mHouseList);

        if (mHouseList != null && mHouseList.size() > 0) {
            // The label text depends on whether house 0 has doors; it is switched again on each
            // house tap.
            if (mHouseList.get(0).getList() == null || mHouseList.get(0).getList().size() == 0) {
                tvAll.setText("当前楼栋");
            }
            houseAdapter.refresh(mHouseList);

            List<AuthUserBean> doorList = null;
            if (mHouseList != null && mHouseList.size() > 0) {
                doorList = mHouseList.get(0).getList();
                doorAdapter.refresh(doorList, mHouseList.get(0).getSceneType());
                rvDoor.setStartCheck(true);
                // Scene flags and the clickable state of the select-all row are not computed on
                // this first load; they are set only on house taps.
                setAllIconVisible(doorList, 0);
            }

            houseAdapter.setListener(new HouseAdapter.OnHouseItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    List<AuthUserBean> doorList = mHouseList.get(position).getList();
                    setAllIconVisible(doorList, position);
                    // mark the doors already covered by a checked scene
                    if (doorList != null && mHouseList.get(position).getSceneType() != DoorAdapter.SCENE_TYPE_10) {
                        for (int j = 0; j < doorList.size(); j++) {
                            // Recomputed on each tap, so doors newly covered by a checked scene
                            // door become unselectable and uncovered ones become selectable again.
                            if (isSceneCovered(doorList.get(j).getRegionId())) {
                                doorList.get(j).setScene(1);
                            } else {
                                doorList.get(j).setScene(0);
                            }
                        }
                    }
                    doorAdapter.refresh(doorList, mHouseList.get(position).getSceneType());
                    if (doorList == null || doorList.size() == 0) {
                        tvAll.setText("当前楼栋");
                    } else {
                        tvAll.setText("全部");
                    }
                    setClickable(doorList, position);
                }
            });

            doorAdapter.setListener(new DoorAdapter.OnDoorItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The door adapter has already flipped the door's flag, so the icon reflects
                    // the new state.
                    List<AuthUserBean> list = doorAdapter.getList();
                    setAllIconVisible(list, houseAdapter.getSelectPosition());
                }
            });
        } else {
            // With no houses, the screen shows a short toast and closes at once.
            ToastUtils.showShort("暂无权限数据");
            finish();
        }

    }

    /**
     * Shows the scenario label and disables the select-all row only when the house is not of scene
     * type 10 and nothing in it is selectable. Example: a house with two doors that are both
     * covered by a checked scene door gives selectable false, so the label appears and the row
     * stops responding.
     */
    private void setClickable(List<AuthUserBean> doorList, int position) {
        boolean sceneCovered = isSceneCovered(mHouseList.get(position).getRegionId());
        // true when the house is not a scene and has no doors or at least one door outside a scene
        boolean selectable = false;
        if (!sceneCovered) {
            selectable = true;
            if (doorList != null && doorList.size() != 0) {
                selectable = false;
                for (int i = 0; i < doorList.size(); i++) {
                    if (!isSceneCovered(doorList.get(i).getRegionId())) {
                        selectable = true;
                        break;
                    }
                }
            }
        }

        boolean disCheckBox = mHouseList.get(position).getSceneType() == DoorAdapter.SCENE_TYPE_10 ? true : false;
        scenarioPermission.setVisibility(disCheckBox || selectable ? View.GONE : View.VISIBLE);
        btnAll.setClickable(disCheckBox || selectable ? true : false);
    }

    /**
     * With no doors, the icon follows the house's own flags unless the house itself is covered.
     * Otherwise the loop keeps the flag of the last door it examines and stops at the first
     * unchecked one, skipping covered doors in non-scene houses. So [checked, covered, checked]
     * shows the icon, [checked, unchecked] hides it, and a list where every door is covered leaves
     * it hidden.
     */
    private void setAllIconVisible(List<AuthUserBean> doorList, int position) {
        if (doorList == null || doorList.size() == 0) {
            if (isSceneCovered(mHouseList.get(position).getRegionId())) {
                ivAll.setVisibility(View.GONE);
            } else {
                if (mHouseList.get(position).isSelectAll() || mHouseList.get(position).isHasChecked()) {
                    ivAll.setVisibility(View.VISIBLE);
                } else {
                    ivAll.setVisibility(View.GONE);
                }
            }
        } else {
            boolean isChecked = false;
            for (int i = 0; i < doorList.size(); i++) {
                boolean isScene = mHouseList.get(position).getSceneType() == DoorAdapter.SCENE_TYPE_10;
                if (!isScene && isSceneCovered(doorList.get(i).getRegionId())) {
                    continue;
                } else {
                    isChecked = doorList.get(i).isHasChecked();
                    if (!isChecked) {
                        break;
                    }
                }
            }

            ivAll.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Expects mHouseList to hold at least one house. Only house 0's doors are searched, and a
     * match counts only while that door is checked; an empty or null id is never covered.
     */
    private boolean isSceneCovered(String id) {
        if (StringUtils.isEmptyStr(id)) {
            return false;
        }
        if (mHouseList.get(0).getList() == null) {
            return false;
        }

        for (int i = 0; i < mHouseList.get(0).getList().size(); i++) {
            AuthUserBean authUserBean = mHouseList.get(0).getList().get(i);
            if(authUserBean.getSpaceTree() != null){
                for (int j = 0; j < authUserBean.getSpaceTree().size(); j++) {
                    if (id.equals(authUserBean.getSpaceTree().get(j).getRegionId()) && authUserBean.isHasChecked()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Starts this screen for a result; the caller receives RESULT_OK only through Done.
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, PermissionSelectActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

}

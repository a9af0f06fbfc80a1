/*
 * Builds a read-only list of the permissions currently selected: it reads the pending AuthUserBean
 * tree held by the PermissionBeanManager singleton, flattens it into PermissionResultBean rows and
 * hands them to SelectedPermissionAdapter. The setup methods rely on each other's fields, so
 * createView must run before init (which uses titleBarLayout), and init must run before initEvent
 * (which uses rvPermission and emptyView). Scene-type groups become one row for each checked
 * child, with that child's space names as sub-rows. Every other group becomes one row whose door
 * text joins the names of its checked children.
 */
package com.norbelia.zx_info.permission;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.norbelia.rx_base.base.BaseActivity;
import com.norbelia.rx_base.recyclerview.EmptyAbleSwipeRecyclerView;
import com.norbelia.rx_base.utils.ScreenBarUtils;
import com.norbelia.rx_base.utils.StringUtils;
import com.norbelia.rx_base.widget.TitleBarLayout;
import com.norbelia.zx_info.R;
import com.norbelia.zx_info.entry.bean.AuthUserBean;
import com.norbelia.zx_info.entry.bean.PermissionResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 已选权限界面
 */
public class SelectedActivity extends BaseActivity {

    /**
     * Intent extra key; startActivity below puts no extra under it, so this screen reads its data
     * from PermissionBeanManager instead.
     */
    public static final String INTENT_PERMISSION_LIST = "intent_permission_list";
    private EmptyAbleSwipeRecyclerView rvPermission;
    private SelectedPermissionAdapter mAdapter;
    private TitleBarLayout titleBarLayout;
    private View emptyView;


    @Override
    public void createView() {
        // The status bar colour is set before the layout is inflated.
        ScreenBarUtils.setStatusBar(this, getResources().getColor(android.R.color.white));
        setContentView(R.layout.zx_activity_permission_selected);
        initView();
    }

    /**
     * Only the title bar is looked up here, ahead of init, because init attaches the back-button
     * listener to it.
     */
    private void initView() {
        titleBarLayout = findViewById(R.id.title_bar);
    }

    @Override
    public void init() {
        rvPermission = findViewById(R.id.rv_permission);
        titleBarLayout.setOnLeftIconClickListener(new TitleBarLayout.OnLeftIconClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
        // The empty-state layout id comes from the base library's resources, not from this
        // module's R.
        emptyView = findViewById(com.norbelia.rx_base.R.id.empty_layout);
    }


    @Override
    public void initEvent() {
        mAdapter = new SelectedPermissionAdapter(this);
        rvPermission.setLayoutManager(new LinearLayoutManager(this));
        rvPermission.setAdapter(mAdapter);
        //内容为空的View
        rvPermission.setEmptyView(emptyView, 0);

        // Every row gets 10dp of space below it, and only the row at adapter position 0 also gets
        // 16dp above it.
        rvPermission.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = SizeUtils.dp2px(16);
                }
                outRect.bottom = SizeUtils.dp2px(10);
            }
        });
        initData();
    }

    /**
     * Null top-level beans are skipped. A null or empty source list leaves tempDataList empty, and
     * that empty list is still passed to the adapter.
     */
    private void initData() {
        List<AuthUserBean> tempAuthBeanList = PermissionBeanManager.getInstance().getTempAuthBeanList();
        List<PermissionResultBean> tempDataList = new ArrayList<>();
        if (tempAuthBeanList != null && tempAuthBeanList.size() > 0) {
            for (int outI = 0; outI < tempAuthBeanList.size(); outI++) {
                AuthUserBean outBean = tempAuthBeanList.get(outI);
                if (outBean == null) {
                    continue;
                }
                List<AuthUserBean> list = outBean.getList();
                // Scene groups: each checked child becomes its own row marked as a scene, titled
                // with the child's name. Its spaceTree names are collected into listDoorName,
                // which is set only when at least one name exists.
                if (outBean.getSceneType() == DoorAdapter.SCENE_TYPE_10) {
                    for (int i = 0; list != null && i < list.size(); i++) {
                        if (list.get(i).isHasChecked()) {
                            PermissionResultBean bean = new PermissionResultBean();
                            bean.setScene(true);
                            bean.setTitle(list.get(i).getName());
                            if (list.get(i) != null && list.get(i).getSpaceTree() != null && list.get(i).getSpaceTree().size() > 0) {
                                ArrayList<String> subName = new ArrayList<>();
                                List<String> lineNameList = new ArrayList<>();
                                for (int j = 0; j < list.get(i).getSpaceTree().size(); j++) {
                                    subName.add(list.get(i).getSpaceTree().get(j).getName());
                                }
                                if (subName.size() > 0) {
                                    bean.setListDoorName(subName);
                                }
                            }
                            tempDataList.add(bean);
                        }

                    }
                } else {
                    // Non-scene groups produce one row titled with the group's name. A childless
                    // group that is select-all or checked uses its own name as the door text;
                    // otherwise the names of its checked children are joined, each followed by 、.
                    PermissionResultBean bean = new PermissionResultBean();
                    bean.setTitle(tempAuthBeanList.get(outI).getName());
                    StringBuilder builder = new StringBuilder();
                    if ((list == null || list.size() == 0) && (outBean.isSelectAll() || outBean.isHasChecked())) {
                        builder.append(outBean.getName());
                        builder.append("、");
                    } else if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).isHasChecked()) {
                                builder.append(list.get(i).getName());
                                builder.append("、");
                            }
                        }
                    }
                    if (builder.length() > 0) {
                        //移除、
                        String householdName = builder.substring(0, builder.length() - 1);
                        // Split has no pieces when the builder holds only separators (every name
                        // empty), giving an empty door. A piece count equal to the child count
                        // means every child was checked, e.g. 3 of 3 gives 全部. Otherwise the
                        // joined names are shown.
                        String[] split = builder.toString().split("、");
                        if (split.length == 0) {
                            bean.setDoor("");
                        } else if (list != null && split.length == list.size()) {
                            bean.setDoor("全部");
                        } else {
                            bean.setDoor(householdName);
                        }
                        // Rows whose door text ended up empty are left out of the list.
                        if (!StringUtils.isEmptyStr(bean.getDoor())) {
                            tempDataList.add(bean);
                        }
                    }
                }
            }
        }

        rvPermission.setStartCheck(true);
        mAdapter.setDataList(tempDataList);
    }

    /**
     * Starts the screen with no extras; its content comes only from the PermissionBeanManager
     * state at launch.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SelectedActivity.class);
        context.startActivity(intent);
    }
}

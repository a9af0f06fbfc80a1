/*
 * Authorization screen with two cards, one for owners and one for staff. Each card opens a
 * NodeRootFragment tree rooted at the project injected from the "project_id" extra. Tapping a card
 * stacks the fragment over R.id.container. Tapping a person in the tree hides the tree's search
 * fragment and starts UserDetailActivity for result, passing that node's org, person, project and
 * room ids. The back key first removes a fragment tagged "search" if one is present. The view
 * callbacks toggle the cards and a permission layout.
 */
package com.norbelia.zx_info.auth;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.blankj.utilcode.util.ToastUtils;
import com.norbelia.rx_base.UserInfoManager;
import com.norbelia.rx_base.mvp.IMVPActivity;
import com.norbelia.sunacnode.entry.bean.NodeInfoBean;
import com.norbelia.sunacnode.entry.bean.NodeRootIntentBean;
import com.norbelia.sunacnode.root.NodeRootFragment;
import com.norbelia.sunacnode.search.OnItemClickListener;
import com.norbelia.zx_info.R;
import com.norbelia.zx_info.detail.UserDetailActivity;

/**
 * @Desc 授权
 */
public class AuthActivity extends IMVPActivity<AuthContract.IView, AuthPresenter> implements AuthContract.IView {

    /**
     * This card opens the owner tree and is shown only when showPermission reports the owner
     * right.
     */
    private CardView btnOwnerPermission;
    private CardView btnStaffPermission;
    /**
     * This layout is shown when the user has neither right or when the permission request fails.
     */
    private LinearLayout permissionLayout;

    @Autowired(name = "project_id")
    public String projectId;

    /**
     * Root node for the owner tree (type 1); the staff root below uses type 2. Both are built once
     * in init.
     */
    private NodeInfoBean ownerNodeBean;
    private NodeInfoBean staffNodeBean;

    @Override
    public void createView() {
        setContentView(R.layout.zx_activity_auth);
    }

    @Override
    public void init() {
        super.init();
        requestPermission();

        // This copies projectId into both roots, so ARouter must have injected it before init
        // runs. Otherwise both roots carry a null project.
        initRootRequestDTO();

        btnOwnerPermission = $(R.id.btn_owner_permission);
        btnStaffPermission = $(R.id.btn_staff_permission);

        permissionLayout = $(R.id.permission_layout);

    }

    /**
     * 初始化RootRequestDTO
     */
    private void initRootRequestDTO() {
        ownerNodeBean = new NodeInfoBean();
        ownerNodeBean.setProjectId(projectId);
        ownerNodeBean.setName("默认节点");
        ownerNodeBean.setIfProject(0);
        // The two roots are identical except for this type value: 1 here and 2 for staff.
        ownerNodeBean.setType(1);

        staffNodeBean = new NodeInfoBean();
        staffNodeBean.setProjectId(projectId);
        staffNodeBean.setName("默认节点");
        staffNodeBean.setIfProject(0);
        staffNodeBean.setType(2);
    }

    @Override
    public void initEvent() {
        btnOwnerPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOwnerNodePage();
            }
        });

        btnStaffPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStaffNodePage();
            }
        });
    }

    /**
     * 展示业主添加节点树
     */
    private void showOwnerNodePage() {
        showNodeList(true, ownerNodeBean, 1);
    }

    /**
     * 展示员工添加节点树
     */
    private void showStaffNodePage() {
        showNodeList(false, staffNodeBean, 2);
    }

    /**
     * The type value (1 or 2) is passed both to the tree and, on item click, to
     * UserDetailActivity. The detail screen therefore knows which tree the person came from.
     */
    private void showNodeList(boolean queryRegion, NodeInfoBean rootBean, int type) {
        NodeRootIntentBean intentBean = new NodeRootIntentBean();
        intentBean.setQueryRegion(queryRegion);
        intentBean.setAccountId(UserInfoManager.getInstance().getAccountId());
        intentBean.setProjectId(projectId);
        intentBean.setType(type);
        intentBean.setRootBean(rootBean);
        intentBean.setShowFaceState(true);

        NodeRootFragment fragment = NodeRootFragment.newInstance(intentBean);
        fragment.setOnItemCLickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Fragment itemFragment, NodeInfoBean itemBean) {
                // The search overlay is hidden before the detail screen starts, so it is not
                // showing when the user returns.
                fragment.hideSearchFragment(false);
                // The fragment that received the tap launches the detail screen, so its result
                // comes back to that fragment.
                UserDetailActivity.startActivityForResult(itemFragment, type, itemBean.getOrgId(),
                        itemBean.getPersonId(), itemBean.getProjectId(), itemBean.getRoomId());
            }
        });
         // The tree is pushed onto the back stack, so back pops it and returns to the cards.
         // commitAllowingStateLoss lets this run after state is saved, but the transaction may
         // then be lost on restore.
         getSupportFragmentManager().beginTransaction()
                 .add(R.id.container, fragment)
                 .addToBackStack(null)
                 .commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A fragment tagged "search" is dismissed with the bottom-dialog animations, and the key
        // is consumed. Without one, the default back handling pops the tree or closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("search");
            if (fragment == null){
                return super.onKeyDown(keyCode, event);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(com.norbelia.rx_base.R.anim.rx_bottom_dialog_enter, com.norbelia.rx_base.R.anim.rx_bottom_dialog_outside, com.norbelia.rx_base.R.anim.rx_bottom_dialog_enter, com.norbelia.rx_base.R.anim.rx_bottom_dialog_outside);
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * For example, (true, false) shows the owner card and hides the staff card and the layout.
     * (false, false) hides both cards and shows the layout.
     */
    @Override
    public void showPermission(boolean hasOwnerRight, boolean hasStaffRight) {
        btnOwnerPermission.setVisibility(hasOwnerRight ? View.VISIBLE : View.GONE);
        btnStaffPermission.setVisibility(hasStaffRight ? View.VISIBLE : View.GONE);

        if(hasOwnerRight || hasStaffRight){
            permissionLayout.setVisibility(View.GONE);
        }else{
            permissionLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void requestPermissionError(String errorMsg) {
        ToastUtils.showShort(errorMsg);
        permissionLayout.setVisibility(View.VISIBLE);
    }

    private void requestPermission() {
    }

}

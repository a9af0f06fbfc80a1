/*
 * Single-tree variant of the authorization screen, with no card choice and no presenter. As soon
 * as init runs, it builds a type 1 root for the injected project and shows it in a
 * NodeRootFragment. Item taps hide the search fragment and start UserDetailActivity for result,
 * passing the node's ids. The back key first dismisses a "search" fragment if present.
 */
package com.norbelia.zx_info.auth;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.norbelia.rx_base.UserInfoManager;
import com.norbelia.rx_base.base.BaseActivity;
import com.norbelia.sunacnode.entry.bean.NodeInfoBean;
import com.norbelia.sunacnode.entry.bean.NodeRootIntentBean;
import com.norbelia.sunacnode.root.NodeRootFragment;
import com.norbelia.sunacnode.search.OnItemClickListener;
import com.norbelia.zx_info.R;
import com.norbelia.zx_info.detail.UserDetailActivity;

public class AuthNewActivity extends BaseActivity {

    @Autowired(name = "project_id")
    public String projectId;

    @Override
    public void createView() {
        setContentView(R.layout.zx_activity_auth_new);
    }

    @Override
    public void init() {
        // The root matches AuthActivity's owner root (type 1, queryRegion true). projectId comes
        // from the "project_id" extra and is null if that extra is missing.
        NodeInfoBean nodeInfoBean = new NodeInfoBean();
        nodeInfoBean.setProjectId(projectId);
        nodeInfoBean.setName("默认节点");
        nodeInfoBean.setIfProject(0);
        nodeInfoBean.setType(1);

        showNodeList(true, nodeInfoBean, 1);
    }


    private void showNodeList(boolean queryRegion, NodeInfoBean rootBean, int type) {
        NodeRootIntentBean intentBean = new NodeRootIntentBean();
        intentBean.setQueryRegion(queryRegion);
        intentBean.setAccountId(UserInfoManager.getInstance().getAccountId());
        intentBean.setProjectId(projectId);
        intentBean.setType(type);
        intentBean.setRootBean(rootBean);

        intentBean.setShowFaceState(true);

        // Unlike AuthActivity, this uses the newInstance overload that takes a false flag and the
        // platform white colour resource.
        NodeRootFragment fragment = NodeRootFragment.newInstance(intentBean, false, android.R.color.white);
        fragment.setOnItemCLickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Fragment itemFragment, NodeInfoBean itemBean) {
                fragment.hideSearchFragment(false);
                UserDetailActivity.startActivityForResult(itemFragment, type, itemBean.getOrgId(),
                        itemBean.getPersonId(), itemBean.getProjectId(), itemBean.getRoomId());
            }
        });
        // The fragment is not added to the back stack, so it stays as the screen's base content
        // and back does not pop it.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void initEvent() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a fragment tagged "search" is removed here. Otherwise back falls through to the
        // default handling, since the tree is not on the back stack.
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

}

/*
 * Shows projects in a pull-to-refresh list and turns a tapped project into a NodeInfoBean for the
 * listener given to setOnItemClickListener. init builds the list and starts an automatic refresh,
 * and onRefresh asks the presenter, whose callbacks stop the spinner and either fill the adapter
 * or toast the error. When the result holds a single project and a listener is set, that project
 * is passed on at once, as if tapped. initEvent registers the click handler on the adapter created
 * in init, so it depends on init having run first.
 */
package com.norbelia.sunacnode.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.norbelia.rx_base.PathConstant;
import com.norbelia.rx_base.mvp.IMVPFragment;
import com.norbelia.rx_base.recyclerview.CommonAdapter;
import com.norbelia.rx_base.recyclerview.EmptyAbleSwipeRecyclerView;
import com.norbelia.sunacnode.ITreeContent;
import com.norbelia.sunacnode.R;
import com.norbelia.sunacnode.content.NodeInfoListFragment;
import com.norbelia.sunacnode.entry.bean.NodeInfoBean;

import hik.ebg.cq.sunacproject.bean.ProjectBean;

import java.util.List;

public class ProjectInfoFragment extends IMVPFragment<ProjectInfoContract.IView, ProjectInfoPresenter> implements ProjectInfoContract.IView, SwipeRefreshLayout.OnRefreshListener, ITreeContent {

    private static final String INTENT_ROOM_ID = "intent_room_id";
    private static final String INTENT_SHOW_FACE_STATE = "intent_show_face_state";
    private EmptyAbleSwipeRecyclerView mListView;
    private SwipeRefreshLayout mRefreshLayout;
    private ProjectInfoListAdapter mAdapter;
    private View emptyView;
    /**
     * Stays null until setOnItemClickListener is called; while null, both taps and the
     * single-project auto-selection are skipped.
     */
    private NodeInfoListFragment.OnItemClickListener onItemClickListener;

    public static ProjectInfoFragment newInstance() {
        return new ProjectInfoFragment();
    }

    @Override
    public int createView() {
        return R.layout.zx_fragment_user_list;
    }

    @Override
    public void initView(View mRoot) {
        // The empty-state layout id comes from the rx_base library's resources rather than this
        // module's R.
        emptyView = mRoot.findViewById(com.norbelia.rx_base.R.id.empty_layout);
        mListView = mRoot.findViewById(R.id.list_view);
        mRefreshLayout = mRoot.findViewById(R.id.refresh_layout);
    }

    @Override
    public void init() {
        super.init();
        initList();
        autoRefresh();
    }

    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        mListView.setLayoutManager(layoutManager);
        mAdapter = new ProjectInfoListAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(emptyView, 0);
    }

    @Override
    public void initEvent() {
        mRefreshLayout.setOnRefreshListener(this);
        mAdapter.setItemClickListener(new CommonAdapter.OnItemClickListener<ProjectBean>() {
            @Override
            public void onItemClick(int position, ProjectBean data) {
                if (onItemClickListener != null) {
                    NodeInfoBean bean = createNodeInfo(data);
                    onItemClickListener.onItemClick(bean);
                }
            }
        });
    }

    /**
     * Copies the fields the node screens read from a ProjectBean into a fresh NodeInfoBean, so
     * taps and auto-selection hand over the same shape.
     */
    private NodeInfoBean createNodeInfo(ProjectBean data) {
        NodeInfoBean bean = new NodeInfoBean();
        bean.setName(data.getName());
        bean.setRegionType(data.getRegionType());
        bean.setId(data.getId());
        bean.setProjectId(data.getProjectId());
        bean.setPath(data.getPath());
        bean.setNamePath(data.getNamePath());
        // 1 marks the node as a project
        bean.setIfProject(1);
        return bean;
    }

    /**
     * Returns early if the views are not bound yet. Otherwise it scrolls to the top, posts to the
     * view's queue so the spinner is switched on after layout, and then calls onRefresh 500 ms
     * later.
     */
    public void autoRefresh() {
        if (mRefreshLayout == null) {
            return;
        }
        mListView.scrollToPosition(0);
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                // The Handler is created inside the posted runnable, so it binds to the UI
                // thread's looper; the delayed request therefore also runs on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                    }
                }, 500);

            }
        });
    }

    public void closeRefresh() {
        if (mRefreshLayout == null) {
            return;
        }
        // Posting keeps this in the same queue as autoRefresh's post, so a pending
        // setRefreshing(true) cannot run after it and leave the spinner on.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * roomId is ignored; every call reloads the whole project list.
     */
    public void refresh(String roomId) {
        autoRefresh();
    }

    @Override
    public String getProjectId() {
        return null;
    }

    public void setOnItemClickListener(NodeInfoListFragment.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onRefresh() {
        mPresenter.requestProjectList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the screen started with USER_DETAIL_REQUEST_CODE returns RESULT_OK; a
        // cancel or any other request code leaves the list as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == PathConstant.USER_DETAIL_REQUEST_CODE) {
            autoRefresh();
        }
    }

    @Override
    public void showProjectList(List<ProjectBean> list) {
        closeRefresh();
        mAdapter.setDataList(list);
        mListView.setStartCheck(true);
        // Example: if the repository returns one project, the adapter reports 1 item, and
        // list.get(0) is converted and sent to the listener without a tap. With two or more items,
        // the user has to choose.
        if (mAdapter.getItemCount() == 1 && onItemClickListener != null) {
            ProjectBean data = list.get(0);
            NodeInfoBean bean = createNodeInfo(data);
            onItemClickListener.onItemClick(bean);
        }
    }

    @Override
    public void requestProjectListError(String message) {
        // On failure, the previously shown data stays in the adapter; only the spinner stops and
        // the message appears as a short toast.
        closeRefresh();
        mListView.setStartCheck(true);
        ToastUtils.showShort(message);
    }
}

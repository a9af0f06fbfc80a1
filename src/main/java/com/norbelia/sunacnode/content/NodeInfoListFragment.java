/*
 * Shows one level of organisation nodes in a pull-to-refresh list. Its settings arrive as a
 * NodeContentIntentBean in the arguments; init copies them into fields, builds the adapter from
 * them and starts a refresh. Each refresh sends a NodeInfoRequestDTO built from the current fields
 * to the presenter, which calls back showNodeList or showNodeError. Taps toggle an item's
 * selection and are passed on to the OnItemClickListener, and refresh lets the host switch the
 * list to another node.
 */
package com.norbelia.sunacnode.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.norbelia.rx_base.PathConstant;
import com.norbelia.rx_base.mvp.IMVPFragment;
import com.norbelia.rx_base.recyclerview.CommonAdapter;
import com.norbelia.rx_base.recyclerview.EmptyAbleSwipeRecyclerView;
import com.norbelia.sunacnode.ITreeContent;
import com.norbelia.sunacnode.R;
import com.norbelia.sunacnode.entry.bean.NodeContentIntentBean;
import com.norbelia.sunacnode.entry.bean.NodeInfoBean;
import com.norbelia.sunacnode.entry.request.NodeInfoRequestDTO;

import java.util.List;

public class NodeInfoListFragment extends IMVPFragment<NodeListContract.IView, NodeListPresenter> implements NodeListContract.IView, SwipeRefreshLayout.OnRefreshListener, ITreeContent {

    private EmptyAbleSwipeRecyclerView mListView;

    private SwipeRefreshLayout mRefreshLayout;

    private View emptyView;

    private NodeInfoListAdapter mAdapter;

    private OnItemClickListener onItemClickListener;

    private static final String INTENT_NODE_PARAMS = "intent_node_params";

    private String currentId;

    private String accountId;

    private String projectId;

    private int ifProject;

    private boolean queryRegion;

    private boolean multipleChoice;

    private int type;

    private boolean showFaceState;

    @Override
    public int createView() {
        return R.layout.zx_fragment_user_list;
    }

    @Override
    public void initView(View view) {
        emptyView = view.findViewById(com.norbelia.rx_base.R.id.empty_layout);
        mListView = view.findViewById(R.id.list_view);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
    }

    @Override
    public void init() {
        super.init();
        // Fields must be read from the arguments before initList, since the adapter's face-state
        // and multiple-choice flags are taken from them.
        initIntent();
        initList();
        autoRefresh();
    }

    private void initList() {
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        mListView.setLayoutManager(manager);
        mAdapter = new NodeInfoListAdapter(mActivity);
        // Face tips are enabled only when showFaceState is set and type is 2; for any other type
        // the flag stays off.
        mAdapter.setShowFaceState(showFaceState && type == 2);
        mAdapter.setMultipleChoice(multipleChoice);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(emptyView, 0);
    }

    private void initIntent() {
        NodeContentIntentBean bean = getArguments().getParcelable(INTENT_NODE_PARAMS);
        // Without a bean every field keeps its default: null ids, 0 for ifProject and type, and
        // false for the flags.
        if (bean == null) {
            return;
        }
        currentId = bean.getCurrentId();
        accountId = bean.getAccountId();
        projectId = bean.getProjectId();
        ifProject = bean.getIfProject();
        queryRegion = bean.isQueryRegion();
        multipleChoice = bean.isMultipleChoice();
        type = bean.getType();
        showFaceState = bean.isShowFaceState();
    }

    @Override
    public void initEvent() {
        mRefreshLayout.setOnRefreshListener(this);
        mAdapter.setItemClickListener(new CommonAdapter.OnItemClickListener<NodeInfoBean>() {
            @Override
            public void onItemClick(int position, NodeInfoBean item) {
                // Selection is toggled on the item object itself, and only that row is redrawn.
                item.setSelected(!item.isSelected());
                mAdapter.notifyItemChanged(position);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void autoRefresh() {
        // Does nothing until initView has found the refresh layout.
        if (mRefreshLayout == null) {
            return;
        }
        mListView.scrollToPosition(0);
        // Posting waits until the layout can run it; the spinner shows at once and the request
        // itself follows 500 ms later.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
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
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // A new request is built on every refresh from the fields as they stand, so values changed
        // by refresh are the ones sent.
        NodeInfoRequestDTO request = new NodeInfoRequestDTO();
        request.setAccountId(accountId);
        request.setCurrentId(currentId);
        request.setIfProject(ifProject);
        request.setProjectId(projectId);
        request.setQueryRegion(queryRegion);
        request.setType(type);
        mPresenter.requestNodeList(request);
    }

    public void refresh(String currentId, String projectId, int ifProject) {
        // The same node as before means no reload; StringUtils.equals also treats two nulls as
        // equal, and a change of projectId or ifProject alone is ignored.
        if (StringUtils.equals(this.currentId, currentId)) {
            return;
        }
        this.currentId = currentId;
        this.ifProject = ifProject;
        this.projectId = projectId;
        autoRefresh();
    }

    @Override
    public void showNodeList(List<NodeInfoBean> list, boolean hasMore) {
        mListView.setStartCheck(true);
        mAdapter.setDataList(list);
        closeRefresh();
        // With exactly one row, that row is passed to the listener at once as if tapped, unless it
        // isTurn; for example, a list of one node that is not isTurn forwards it without any
        // click, and its selection is not toggled.
        if (mAdapter.getItemCount() == 1 && onItemClickListener != null) {
            NodeInfoBean singleBean = list.get(0);
            if (singleBean.isTurn()) {
                return;
            }
            onItemClickListener.onItemClick(singleBean);
        }
    }

    @Override
    public void showNodeError(String error) {
        mListView.setStartCheck(true);
        ToastUtils.showShort(error);
        closeRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after a user detail screen returns RESULT_OK, so changes made there show in the
        // list.
        if (resultCode == Activity.RESULT_OK && requestCode == PathConstant.USER_DETAIL_REQUEST_CODE) {
            autoRefresh();
        }
    }

    @Override
    public String getProjectId() {
        return projectId;
    }

    public interface OnItemClickListener {
        void onItemClick(NodeInfoBean item);
    }

    public static NodeInfoListFragment newInstance(NodeContentIntentBean bean) {
        // The bean travels in the arguments so that init can read it back under
        // INTENT_NODE_PARAMS.
        Bundle args = new Bundle();
        args.putParcelable(INTENT_NODE_PARAMS, bean);
        NodeInfoListFragment fragment = new NodeInfoListFragment();
        fragment.setArguments(args);
        return fragment;
    }

}

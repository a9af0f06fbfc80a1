/*
 * Lists the people tied to a room in a swipe-refresh list and reloads them when the room changes
 * or a detail screen returns OK. Every reload goes through autoRefresh, which turns the spinner on
 * and after a short delay calls onRefresh. onRefresh asks the presenter for the list using the
 * stored roomId and projectId. The presenter replies with showUserInfo or requestUserInfoError,
 * and both close the spinner. Taps on items go to an optional listener, and the project id is
 * exposed through ITreeContent.
 */
package com.norbelia.sunacnode.user;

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
import com.norbelia.sunacnode.content.NodeInfoListFragment;
import com.norbelia.sunacnode.entry.bean.NodeInfoBean;

import java.util.List;

public class UserInfoFragment extends IMVPFragment<UserInfoContract.IView, UserInfoPresenter> implements
        UserInfoContract.IView, SwipeRefreshLayout.OnRefreshListener, ITreeContent {
    private static final String INTENT_ROOM_ID = "intent_room_id";
    private static final String INTENT_SHOW_FACE_STATE = "intent_show_face_state";
    private EmptyAbleSwipeRecyclerView mListView;
    private UserInfoListAdapter mAdapter;
    private String roomId;
    private View emptyView;
    private SwipeRefreshLayout mRefreshLayout;
    private String projectId;
    private NodeInfoListFragment.OnItemClickListener onItemClickListener;

    public static UserInfoFragment newInstance(String roomId, String projectId, boolean showFaceState) {
        Bundle args = new Bundle();
        args.putString(INTENT_ROOM_ID, roomId);
        args.putString("project_id", projectId);
        args.putBoolean(INTENT_SHOW_FACE_STATE,showFaceState);
        UserInfoFragment fragment = new UserInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int createView() {
        return R.layout.zx_fragment_user_list;
    }


    @Override
    public void initView(View rootView) {
        emptyView = rootView.findViewById(com.norbelia.rx_base.R.id.empty_layout);
        mListView = rootView.findViewById(R.id.list_view);
        mRefreshLayout = rootView.findViewById(R.id.refresh_layout);

    }

    @Override
    public void init() {
        super.init();
        // initList must run before initIntent, because initIntent passes the face-state flag to
        // mAdapter, which initList creates.
        initList();
        initIntent();
        // Loading starts as soon as setup ends, without any pull from the user.
        autoRefresh();

    }

    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        mListView.setLayoutManager(layoutManager);
        mAdapter = new UserInfoListAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(emptyView, 0);
    }

    private void initIntent() {
        roomId = getArguments().getString(INTENT_ROOM_ID);
        boolean showFaceState = getArguments().getBoolean(INTENT_SHOW_FACE_STATE);
        mAdapter.setShowFaceState(showFaceState);
        projectId=getArguments().getString("project_id");
    }

    @Override
    public void initEvent() {
        mRefreshLayout.setOnRefreshListener(this);
        mAdapter.setItemClickListener(new CommonAdapter.OnItemClickListener<NodeInfoBean>() {
            @Override
            public void onItemClick(int position, NodeInfoBean item) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item);
                }
            }
        });

    }

    public void autoRefresh() {
        // Does nothing until initView has bound the layout.
        if (mRefreshLayout == null) {
            return;
        }
        mListView.scrollToPosition(0);
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                // onRefresh runs 500 ms after the spinner is turned on.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                    }
                }, 500);

            }
        });
    }

    public void closeRefresh(){
        if (mRefreshLayout == null) {
            return;
        }
       // The stop is posted to the layout's queue instead of being applied at once, so it runs
       // after any runnable already posted to that layout.
       mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(false);
            }
        });

    }


    public void refresh(String roomId) {
        // Passing the room already shown skips the reload. If this is called before init,
        // initIntent later overwrites roomId with the argument value.
        if (StringUtils.equals(this.roomId, roomId)) {
            return;
        }
        this.roomId = roomId;
        autoRefresh();
    }

    public void setOnItemClickListener(NodeInfoListFragment.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public void onRefresh() {
        mPresenter.requestUserInfoNew(roomId,projectId);
    }

    @Override
    public void showUserInfo(List<NodeInfoBean> infoBeanList) {
        closeRefresh();
        mAdapter.setDataList(infoBeanList);
        mListView.setStartCheck(true);
    }

    @Override
    public void requestUserInfoError(String msg) {
        closeRefresh();
        ToastUtils.showShort(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the user-detail request code triggers a reload; any other result
        // leaves the list as it is.
        if (resultCode==Activity.RESULT_OK&&requestCode== PathConstant.USER_DETAIL_REQUEST_CODE){
            autoRefresh();
        }
    }


    @Override
    public String getProjectId() {
        return projectId;
    }
}

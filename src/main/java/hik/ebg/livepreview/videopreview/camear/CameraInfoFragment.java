/*
 * Shows a paged two-column grid of cameras for a project and starts a camera playing in the host
 * PreviewActivity. init builds the list, reads the project id and TransmissionBean from the
 * arguments, then calls autoRefresh, which shows the spinner and calls onRefresh 500 ms later.
 * requestCameraInfoList builds a recent-browse or a filtered request from type, spaceId, searchKey
 * and projectId. The presenter answers in showCameraInfo, which replaces or appends by pageNo, or
 * in requestCameraInfoError, which steps a failed page back. Tapping a camera saves a browse
 * record and plays it.
 */
package hik.ebg.livepreview.videopreview.camear;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.norbelia.rx_base.PathConstant;
import com.norbelia.rx_base.UserInfoManager;
import com.norbelia.rx_base.mvp.IMVPFragment;
import com.norbelia.rx_base.recyclerview.CommonAdapter;
import com.norbelia.rx_base.recyclerview.EmptyAbleSwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import hik.ebg.livepreview.R;
import hik.ebg.livepreview.entry.bean.CameraInfoBean;
import hik.ebg.livepreview.entry.bean.RegionBean;
import hik.ebg.livepreview.entry.request.CameraInfoRequestDTO;
import hik.ebg.livepreview.entry.request.RecentBrowseCameraRequestDTO;
import hik.ebg.livepreview.entry.request.SaveBrowseRecordRequestDTO;
import hik.ebg.livepreview.videopreview.preivew.PreviewActivity;
import hik.ebg.livepreview.videopreview.video.VideoPlayingInfoInstance;
import hik.ebg.livepreview.videopreview.video.bean.TransmissionBean;

import java.util.List;

public class CameraInfoFragment extends IMVPFragment<CameraInfoContract.IView, CameraInfoPresenter> implements CameraInfoContract.IView, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "CameraInfoFragment";
    public static final int TYPE_RECENT_BROWSE = 1;
    public static final int TYPE_CAMERA = 2;

    private CameraInfoListAdapter mAdapter;
    private EmptyAbleSwipeRecyclerView mListView;
    /**
     * pageNo is 1-based; page 1 replaces the whole list and higher pages are appended.
     */
    private int pageNo = 1; // 页码
    private int pageSize = 20; // 每页展示数量
    /**
     * Stays true until the first non-null page-one result arrives; until then the TransmissionBean
     * filters are sent, and that first result decides initial playback.
     */
    private boolean isFirst = true;

    private static final String INTENT_PROJECT_ID = "intent_project_id";
    private String projectId;
    private String spaceId;
    private String pubUtil;
    private String searchKey;
    private OnItemClickListener onItemClickListener;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Holds a PathConstant region type that picks which request requestCameraInfoList builds; it
     * starts as all cameras.
     */
    private int type = PathConstant.REGION_TYPE_ALL;
    private View emptyView;
    private TransmissionBean transmissionBean;

    /**
     * 启动方法，projectId：项目id
     * typeBean：摄像头搜索参数
     */
    public static CameraInfoFragment newInstance(String projectId, TransmissionBean typeBean) {
        // The transmission bean is stored under a literal key that initIntent reads back, so both
        // strings must stay equal.
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_PROJECT_ID, projectId);
        bundle.putParcelable("intent_transmission_bean", typeBean);
        CameraInfoFragment fragment = new CameraInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public int createView() {
        return R.layout.rx_preview_camera_list_fragment;
    }

    @Override
    public void initView(View view) {
        mRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mListView = view.findViewById(R.id.list_view);
        emptyView = view.findViewById(com.norbelia.rx_base.R.id.empty_layout);
    }

    @Override
    public void init() {
        // initList must run before any response arrives because showCameraInfo uses mAdapter, and
        // initIntent must run before the first request reads projectId and transmissionBean.
        super.init();
        initList();
        initIntent();
        autoRefresh();
    }

    private void initList() {
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 2);
        mListView.setLayoutManager(layoutManager);
        mAdapter = new CameraInfoListAdapter(mActivity);
        mListView.useDefaultLoadMore();
        mListView.setAutoLoadMore(true);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(emptyView, 1);
        mListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each cell gets 5 dp on the left and right and 10 dp above, with no bottom
                // spacing.
                outRect.left = SizeUtils.dp2px(5);
                outRect.right = SizeUtils.dp2px(5);
                outRect.top = SizeUtils.dp2px(10);
            }
        });
    }

    private void initIntent() {
        // getArguments is null unless the fragment was built through newInstance, and then this
        // line throws.
        projectId = getArguments().getString(INTENT_PROJECT_ID);
        transmissionBean = getArguments().getParcelable("intent_transmission_bean");
    }

    /**
     * 更新搜索关键词
     */
    public void updateSearchKey(String searchKey) {
        // Only stores the key; it takes effect on the next request, for example after autoRefresh.
        this.searchKey = searchKey;
    }

    /**
     * 滚动到顶部并自动刷新
     */

    public void autoRefresh() {
        // Before initView has run there is no layout, so the call is dropped.
        if (mRefreshLayout == null) {
            return;
        }
        mListView.scrollToPosition(0);
        // Posting runs the spinner change on the UI thread once the layout is ready; the request
        // then starts 500 ms later through a main-thread Handler.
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

    /**
     * 树切换，重新请求
     */
    public void resetRefresh(RegionBean type, String projectId) {
        this.projectId = projectId;
        // A null region means all cameras. Region types ALL, RECENT_BROWSE, ONLINE, OFFLINE and
        // COLLECT clear both ids; PUBLIC stores the region's spaceId in pubUtil; REGION stores it
        // in spaceId; any other type keeps the previous values. For example, a REGION bean with
        // spaceId "s1" makes the next request filter by "s1".
        this.type = (type == null) ? PathConstant.REGION_TYPE_ALL : type.getType();
        switch (this.type) {
            case PathConstant.REGION_TYPE_ALL:
            case PathConstant.REGION_TYPE_RECENT_BROWSE:
            case PathConstant.REGION_TYPE_ONLINE:
            case PathConstant.REGION_TYPE_OFFLINE:
            case PathConstant.REGION_TYPE_COLLECT: {
                this.spaceId = null;
                this.pubUtil = null;
                break;
            }
            case PathConstant.REGION_TYPE_PUBLIC: {
                this.spaceId = null;
                this.pubUtil = type.getSpaceId();
                break;
            }
            case PathConstant.REGION_TYPE_REGION: {
                this.spaceId = type.getSpaceId();
                this.pubUtil = null;
                break;
            }
            default:
                break;
        }
        autoRefresh();
    }

    /**
     * 关闭刷新
     */
    public void closeRefresh() {
        if (mRefreshLayout == null) {
            return;
        }
        // Posted to the layout's queue, so it runs on the UI thread after work that was posted
        // earlier.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void initEvent() {
        mAdapter.setItemClickListener(new CommonAdapter.OnItemClickListener<CameraInfoBean>() {
            @Override
            public void onItemClick(int position, CameraInfoBean cameraBean) {
                // Tapping the camera that is already playing does nothing, so no duplicate record
                // is saved and playback does not restart.
                if (cameraBean.equals(VideoPlayingInfoInstance.getInstance().getPlayingCameraInfo())) {
                    return;
                }
                // The browse record is sent before setPlaying, then realplay starts the stream for
                // the newly published playing camera.
                saveBrowseRecord(cameraBean);
                setPlaying(cameraBean);
                if (mActivity instanceof PreviewActivity) {
                    ((PreviewActivity) mActivity).realplay();
                }
            }
        });

        mListView.setLoadMoreListener(new SwipeRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page uses the current filters; if it fails, requestCameraInfoError
                // steps pageNo back so the next load-more asks for the same page again.
                pageNo++;
                requestCameraInfoList();
            }
        });
        mRefreshLayout.setOnRefreshListener(this);
    }


    /**
     * 保存浏览记录
     */
    private void saveBrowseRecord(CameraInfoBean cameraBean) {
        if (cameraBean == null) {
            return;
        }
        SaveBrowseRecordRequestDTO requestDTO = new SaveBrowseRecordRequestDTO();
        requestDTO.setDeviceName(cameraBean.getDeviceName());
        requestDTO.setProductKey(cameraBean.getProductKey());
        requestDTO.setAccountId(UserInfoManager.getInstance().getAccountId());
        mPresenter.saveBrowseRecord(requestDTO);
    }

    /**
     * item点击事件
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setCollect(CameraInfoBean bean) {
        // Does nothing until the adapter holds data.
        if (bean == null || mAdapter == null || mAdapter.getDataList() == null) {
            return;
        }
        List<CameraInfoBean> allData = mAdapter.getDataList();
        for (int i = 0; i < allData.size(); i++) {
            CameraInfoBean data = allData.get(i);
            // Matches by productKey, updates only the first match, then hands the same list back
            // to the adapter to redraw it.
            if (data.getProductKey().equals(bean.getProductKey())) {
                data.setIsCollect(bean.getIsCollect());
                break;
            }
        }
        mAdapter.setDataList(allData);
    }

    public void setPlaying(CameraInfoBean cameraInfo) {
        // Stamps the fragment's current projectId on the bean before publishing it as the shared
        // playing camera, then redraws the grid so the highlight moves.
        cameraInfo.setProjectId(projectId);
        VideoPlayingInfoInstance.getInstance().setPlayingCameraInfo(cameraInfo);
        if (mAdapter != null) {
            mAdapter.setPlaying(cameraInfo);
        }
    }


    @Override
    public void showCameraInfo(List<CameraInfoBean> cameraInfoList, boolean hasMore) {
        mListView.setStartCheck(true);
        // A null list clears the grid and ends load-more as not empty with no more pages.
        if (cameraInfoList == null) {
            closeRefresh();
            mAdapter.setDataList(null);
            mListView.loadMoreFinish(false, false);
        } else {
            if (pageNo == 1) {
                mAdapter.setDataList(cameraInfoList);
                closeRefresh();
                // After the first load, page-one reloads only replace the data and leave the
                // current playback alone.
                if (!isFirst) {
                    mListView.loadMoreFinish(cameraInfoList.isEmpty(), hasMore);
                    return;
                }
                // The first page-one result decides initial playback: with no cameras the
                // activity's player is released, otherwise the first camera is made playing and
                // started.
                isFirst = false;
                List<CameraInfoBean> allCameraBeans = mAdapter.getDataList();
                if (allCameraBeans == null || allCameraBeans.isEmpty()) {
                    if (getActivity() instanceof PreviewActivity) {
                        ((PreviewActivity) mActivity).release();
                    }

                } else {
                    setPlaying(allCameraBeans.get(0));
                    if (mActivity instanceof PreviewActivity) {
                        ((PreviewActivity) mActivity).realplay();
                    }
                }

            } else {
                mAdapter.addDataList(cameraInfoList);
            }

            // An empty page tells the list that the data ran out, and the repository's hasMore
            // decides whether load-more stays on.
            mListView.loadMoreFinish(cameraInfoList.isEmpty(), hasMore);
        }
    }

    @Override
    public void requestCameraInfoError(String error) {
        ToastUtils.showShort(error);
        mListView.setStartCheck(true);
        closeRefresh();
        mListView.loadMoreFinish(false, false);
        // 加载更多失败时回退页码
        if (pageNo > 1) {
            pageNo--;
        }

    }

    @Override
    public void saveBrowseRecordSuccess(CameraInfoBean cameraBean) {

    }

    @Override
    public void saveBrowseRecordError(String error) {
        Log.i(TAG, "saveBrowseRecordError: error" + error);
    }

    @Override
    public void onRefresh() {
        // A pull or an autoRefresh always restarts at page 1.
        pageNo = 1;
        requestCameraInfoList();
    }

    private void requestCameraInfoList() {
        // 3：最近浏览
        if (type == PathConstant.REGION_TYPE_RECENT_BROWSE) {
            RecentBrowseCameraRequestDTO requestDTO = new RecentBrowseCameraRequestDTO();
            requestDTO.setPageNo(pageNo);
            requestDTO.setPageSize(pageSize);
            requestDTO.setCameraName(searchKey);
            requestDTO.setProjectId(projectId);
            mPresenter.requestRecentBrowseCameraInfo(requestDTO);
            return;
        }
        CameraInfoRequestDTO requestDTO = new CameraInfoRequestDTO();
        // The TransmissionBean filters are sent only while isFirst holds; its name also becomes
        // searchKey and remains the search key for later requests.
        if (isFirst && transmissionBean != null) {
            updateSearchKey(transmissionBean.getName());
            requestDTO.setDeviceName(transmissionBean.getDeviceName());
            requestDTO.setProductKey(transmissionBean.getProductKey());
        }
        // 4：在线，5：离线，6：收藏
        if (type == PathConstant.REGION_TYPE_ONLINE) {
            // The online filter is sent as the strings "true" and "false", and the collected
            // filter as "1".
            requestDTO.setIsOnline("true");
        } else if (type == PathConstant.REGION_TYPE_OFFLINE) {
            requestDTO.setIsOnline("false");
        } else if (type == PathConstant.REGION_TYPE_COLLECT) {
            requestDTO.setIsCollect("1");
        }
        // An empty spaceId is left unset, so the request is not limited to one region.
        if (!TextUtils.isEmpty(spaceId)) {
            requestDTO.setSpaceId(spaceId);
        }
        requestDTO.setProjectId(projectId);
        requestDTO.setPageNo(pageNo);
        requestDTO.setPageSize(pageSize);
        requestDTO.setCameraName(searchKey);
        mPresenter.requestCameraInfo(requestDTO);
    }

    public interface OnItemClickListener {
        void onItemClickListener(CameraInfoBean cameraBean);
    }
}

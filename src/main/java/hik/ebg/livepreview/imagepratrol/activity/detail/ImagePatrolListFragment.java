/*
 * Shows one status tab of a patrol report's image records as a paged list with pull-to-refresh.
 * loadData builds a 20-row request for this tab's status and report, and the presenter fetches it.
 * requestImageListSuccess puts later pages behind earlier ones, stores the result in this fragment
 * and in the ImagePatrolManager singleton, and reports the total to a hosting
 * PatrolDetailActivity. Tapping a row passes that shared response and the row position to
 * ImagePatrolHandleActivity. The load, refresh and resume paths share three pieces of state: the
 * page number, the merged response and the pending-reload flag.
 */
package hik.ebg.livepreview.imagepratrol.activity.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norbelia.rx_base.mvp.IMVPFragment;
import com.norbelia.rx_base.recyclerview.EmptyAbleSwipeRecyclerView;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import hik.ebg.livepreview.R;
import hik.ebg.livepreview.imagepratrol.Constants;
import hik.ebg.livepreview.imagepratrol.activity.detail.handle.ImagePatrolHandleActivity;
import hik.ebg.livepreview.imagepratrol.data.ImageListRequest;
import hik.ebg.livepreview.imagepratrol.data.ImageListResponse;

/**
 * @describe : 图片巡检列表
 */
public class ImagePatrolListFragment extends IMVPFragment<ImagePatrolListContract.IView, ImagePatrolListPresenter> implements ImagePatrolListContract.IView, SwipeRecyclerView.LoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private ImageListAdapter mAdapter;
    private static final int START_PAGE = 1;
    private EmptyAbleSwipeRecyclerView mRecycleView;
    private SwipeRefreshLayout mRefreshLayout;
    private int mType;
    private int mPageNo = START_PAGE;
    private String mReportId;
    private String mProjectId;
    private String mProjectName;
    private LinearLayout emptyView;
    /**
     * Request code 1. The handle screen is started from the host activity, so that activity
     * receives its result, not this fragment.
     */
    public static final int RESULT_PATROL = 0x01;
    private String mPersonId;
    private ImageListResponse imageListResponse;
    /**
     * Set when the project changes while the fragment is not visible; onResume then reloads from
     * the first page.
     */
    private boolean needUpdateData = false;
    private int mEmptyMinHeight = 0;


    /**
     * The bundle keys are literals equal to Constants.ARG_TYPE, ARG_REPORT_ID, ARG_PERSON_ID,
     * ARG_PROJECT_ID and ARG_PROJECT_NAME, which initEvent reads back.
     */
    public static ImagePatrolListFragment newInstance(int type, String reportId, String personId, String projectId, String projectName) {
        ImagePatrolListFragment fragment = new ImagePatrolListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("report_id", reportId);
        args.putString("person_id", personId);
        args.putString("project_id", projectId);
        args.putString("project_name", projectName);
        fragment.setArguments(args);
        return fragment;

    }

    public void setProjectId(String id, String name) {
        this.mProjectId = id;
        this.mProjectName = name;
        // A visible fragment reloads page 1 at once. A hidden one only sets the flag, so it sends
        // no request until it resumes.
        if (isVisible()) {
            loadData(1);
        } else {
            needUpdateData = true;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (needUpdateData) {
            onRefresh();
        }
    }

    @Override
    public int createView() {
        return R.layout.fragment_image_patrol_list;
    }

    @Override
    public void initView(View view) {
        mRecycleView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.empty_layout);
        mRecycleView.setEmptyView(emptyView, 1);
        mRecycleView.setStartCheck(true);
        mRecycleView.useDefaultLoadMore();
        mRecycleView.setAutoLoadMore(true);
        mRecycleView.setLoadMoreListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        mRecycleView.setLayoutManager(layoutManager);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);
        // The empty view's height can only be read after layout, so it is read in a posted
        // runnable; until then mEmptyMinHeight stays 0.
        emptyView.post(new Runnable() {
            @Override
            public void run() {
                // 获取高度
                mEmptyMinHeight = emptyView.getHeight();
                Log.d("tag_scroll", "emptyView准备完毕: " + mEmptyMinHeight);
            }
        });
        ViewTreeObserver viewTreeObserver = emptyView.getViewTreeObserver();
        InternalOnDrawListener drawListener = new InternalOnDrawListener();
        viewTreeObserver.addOnDrawListener(drawListener);

        mRecycleView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int adapterPosition) {
                // The handle screen reads the list through the singleton, so this tab's merged
                // response is stored there just before the screen starts. This overwrites whatever
                // another tab stored last.
                ImagePatrolManager.getInstance().setImagePatrolResponse(imageListResponse);
                Intent intent = new Intent(requireActivity(), ImagePatrolHandleActivity.class);
                intent.putExtra(Constants.POSITION, adapterPosition);
                intent.putExtra(Constants.ARG_PERSON_ID, mPersonId);
                intent.putExtra(Constants.ARG_TYPE, mType);
                intent.putExtra(Constants.ARG_PROJECT_NAME, mProjectName);
                requireActivity().startActivityForResult(intent, RESULT_PATROL);
            }
        });

        mAdapter = new ImageListAdapter();
        mRecycleView.setAdapter(mAdapter);
    }

    @Override
    public void initEvent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing type falls back to -1, which is then sent as the handle status.
            mType = bundle.getInt(Constants.ARG_TYPE, -1);
            mReportId = bundle.getString(Constants.ARG_REPORT_ID);
            mPersonId = bundle.getString(Constants.ARG_PERSON_ID);
            mProjectId = bundle.getString(Constants.ARG_PROJECT_ID);
            mProjectName = bundle.getString(Constants.ARG_PROJECT_NAME);
        }
        // Without a project id nothing loads here; a later setProjectId call starts the first
        // load.
        if (!TextUtils.isEmpty(mProjectId) && !TextUtils.isEmpty(mProjectId)) {
            loadData(1);
        }
    }

    private void loadData(int pageNo) {
        ImageListRequest listDTO = new ImageListRequest();
        // The tab's type is sent as the handle status filter, so each tab fetches only its own
        // records.
        listDTO.setHandleStatus(mType);
        listDTO.setProjectId(mProjectId);
        listDTO.setReportId(mReportId);
        listDTO.setPageNo(pageNo);
        listDTO.setPageSize(20);
        mPresenter.requestImageList(listDTO);
    }

    /**
     * 因为fragment已经加载过了，所以直接从缓存数据中加载
     */
    public void loadDataFromLocal(int type) {
        // A call for another tab's type is ignored. A matching call shows the rows cached in the
        // singleton, which the last successful load or row tap stored.
        if (type == this.mType) {
            ImageListResponse responseDTO = ImagePatrolManager.getInstance().getImagePatrolResponse();
            if (responseDTO != null) {
                mAdapter.setData(responseDTO.getList(), false);
            }
        }
    }

    public void setTotalNumInActivity(int total) {
        // Only a PatrolDetailActivity host receives the count; any other host is skipped.
        if (requireActivity() instanceof PatrolDetailActivity) {
            PatrolDetailActivity activity = (PatrolDetailActivity) requireActivity();
            activity.setSingleTabNum(mType, total);
        }
    }

    @Override
    public void requestImageListSuccess(ImageListResponse responseDTO) {
        mRefreshLayout.setRefreshing(false);
        // The page number the server returns, not the one requested, becomes the base for the next
        // onLoadMore.
        this.mPageNo = responseDTO.getPageNo();
        setTotalNumInActivity(responseDTO.getTotal());
        // 对于全部列表来说，上一次的加载到的都需要展示
        ImageListResponse lastResponse = imageListResponse;
        // For a later page, this tab's earlier rows go in front, so the stored response holds
        // every loaded row. For example, pages 1 and 2 of 20 rows each give 40.
        if (mPageNo != START_PAGE && lastResponse != null && lastResponse.getList() != null) {
            if (responseDTO.getList() != null) {
                responseDTO.getList().addAll(0, lastResponse.getList());
            }
        }
        ImagePatrolManager.getInstance().setImagePatrolResponse(responseDTO);
        imageListResponse = responseDTO;
        mAdapter.setData(imageListResponse.getList(), false);
        // Load-more stays on while fewer rows are shown than the total. With a total of 45, the 40
        // rows after page 2 keep it on, and page 3 bringing the count to 45 turns it off.
        mRecycleView.loadMoreFinish(false, mAdapter.getData().size() >= responseDTO.getTotal() ? false : true);
    }

    @Override
    public void requestImageListFailed(String msg) {
        // Stops the refresh spinner and load-more, and shows the message. The shown list is kept.
        mRefreshLayout.setRefreshing(false);
        // Load-more is turned back on only if an earlier load exists and its rows fall short of
        // its total, so the failed page can be asked for again.
        mRecycleView.loadMoreFinish(false, imageListResponse != null && mAdapter.getData().size() < imageListResponse.getTotal());
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadMore() {
        // mPageNo holds the last page the server returned, so after a failed load it is unchanged
        // and the same next page is requested.
        loadData(mPageNo + 1);
    }

    @Override
    public void onRefresh() {
        // A refresh asks for page 1, which skips the merge in requestImageListSuccess and replaces
        // the list.
        needUpdateData = false;
        mRefreshLayout.setRefreshing(true);
        loadData(START_PAGE);
    }

    /**
     * Registered on the empty view's tree observer in initView; its onDraw does nothing.
     */
    class InternalOnDrawListener implements ViewTreeObserver.OnDrawListener {

        @Override
        public void onDraw() {
        }
    }
}

/*
 * Shows a project's spaces as a four-column grid, lets the user switch project through a popup,
 * and reports picks through OperationListener. Arguments from newInstance are read in init after
 * the grid is built, and the first region request is posted 500 ms later. Each request marks the
 * selection and then asks the presenter, whose result comes back through showRegionList or
 * requestRegionListError. The selected id, the current project id and the title text are shared by
 * the click handlers, the popup callbacks and the request method. While the fragment lives, the
 * host's status bar is white; onDestroy sets it back to black.
 */
package hik.ebg.livepreview.videopreview.region;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.norbelia.rx_base.PathConstant;
import com.norbelia.rx_base.UserInfoManager;
import com.norbelia.rx_base.mvp.IMVPFragment;
import com.norbelia.rx_base.recyclerview.CommonAdapter;
import com.norbelia.rx_base.widget.TitleBarLayout;

import hik.ebg.cq.sunacproject.bean.ProjectBean;
import hik.ebg.cq.sunacproject.modal.ProjectInfoModal;
import hik.ebg.livepreview.R;
import hik.ebg.livepreview.entry.bean.RegionBean;
import hik.ebg.livepreview.entry.request.RegionBeanRequestDTO;
import hik.ebg.livepreview.videopreview.preivew.AbstractEBGVideoActivity;
import hik.ebg.livepreview.videopreview.region.view.RegionDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:空间列表
 */
public class RegionFragment extends IMVPFragment<RegionContract.IView, RegionPresenter> implements RegionContract.IView {
    /**
     * Bundle key for the selected id, written in newInstance and read back in initIntent.
     */
    private static final String INTENT_SELECT_INDEX = "intent_select_index";
    /**
     * Default selection, and the value the selection is reset to after a project switch.
     */
    public static final String ALL_CAMERA_SPACE_ID = "0x123";
    public static final String RECENT_CAMERA_SPACE_ID = "0x456";
    public static final String RECENT_OFFLINE_SPACE_ID = "0x567";
    public static final String RECENT_ONLINE_SPACE_ID = "0x678";
    public static final String RECENT_COLLECT_SPACE_ID = "0x789";
    private static final String INTENT_PROJECT_LIST = "intent_project_list";
    public static final String INTENT_PROJECT_ID = "intent_project_id";
    public static final String INTENT_PROJECT_NAME = "intent_project_name";
    /**
     * Replaced in initIntent by the argument list, which is null if the argument is absent.
     */
    private List<ProjectBean> projectList = new ArrayList<>();
    private TitleBarLayout titleBarLayout;
    private RecyclerView mRegionListView;
    private RegionListAdapter mRegionListAdapter;
    private RelativeLayout btnSelect;
    private TextView tvProject;
    /**
     * Whether the project popup is open; rotateArrow reads it before it is toggled, so the arrow
     * turns in the right direction.
     */
    private boolean isOpen;
    private ImageView ivArrow;
    /**
     * Overwritten in initIntent by the INTENT_SELECT_INDEX argument.
     */
    private String selectedId = ALL_CAMERA_SPACE_ID;
    private RegionDecoration decoration;
    private String projectId;

    /**
     * The list must be an ArrayList at runtime, because it is cast to one before it goes into the
     * bundle.
     */
    public static RegionFragment newInstance(List<ProjectBean> list, String projectId, String selectedId) {
        RegionFragment regionFragment = new RegionFragment();
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_SELECT_INDEX, selectedId);
        bundle.putString(INTENT_PROJECT_ID, projectId);
        bundle.putParcelableArrayList(INTENT_PROJECT_LIST, (ArrayList<? extends Parcelable>) list);
        regionFragment.setArguments(bundle);
        return regionFragment;
    }

    @Override
    public int createView() {
        // Besides returning the layout, this turns the status bar white, but only when the host is
        // an AbstractEBGVideoActivity.
        FragmentActivity activity = requireActivity();
        if (activity instanceof AbstractEBGVideoActivity) {
            ((AbstractEBGVideoActivity) activity).setTransparentStatusbar(null, ContextCompat.getColor(requireContext(), android.R.color.white));
        }
        return R.layout.rx_preview_region_list_fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the black status bar that createView replaced.
        FragmentActivity activity = requireActivity();
        if (activity instanceof AbstractEBGVideoActivity) {
            ((AbstractEBGVideoActivity) activity).setTransparentStatusbar(null, ContextCompat.getColor(requireContext(), android.R.color.black));
        }
    }

    /**
     * 初始化控件
     *
     * @param rootView
     */
    @Override
    public void initView(View rootView) {
        mRegionListView = rootView.findViewById(R.id.region_rv);
        titleBarLayout = rootView.findViewById(R.id.title_bar);
        btnSelect = rootView.findViewById(R.id.project_info_layout);
        tvProject = rootView.findViewById(R.id.option_btn);
        ivArrow = rootView.findViewById(R.id.title_arrow);
    }

    /**
     * 初始化页面数据
     */
    @Override
    public void init() {
        super.init();
        // initList must run first, because the request that initIntent posts calls into the
        // adapter.
        initList();
        initIntent();
    }

    private void initList() {
        // 创建一个GridLayoutManager布局管理器，指定一行放四个条目
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 4);
        // Gives an item extra columns when the item after it must start a new row, so that item
        // lands at column 0.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // With no data, or for the last item, there is no next item to look at, so the
                // item takes one column.
                if (mRegionListAdapter.getDataList() == null || i >= mRegionListAdapter.getDataList().size() - 1) {
                    return 1;
                }
                // Looks ahead at the next item, not the current one.
                RegionBean regionData = mRegionListAdapter.getItemData((i + 1));
                if (regionData.isShouldWrap()) {
                    int k = i % 4;
                    if (regionData.getType() == PathConstant.REGION_TYPE_PUBLIC) {
                        // For public-type rows, the column is counted from position 5 instead of
                        // 0.
                        k = (i - 5) % 4;
                    }
                    // For example, with i = 6 and a wrapping next item, k = 2 and the size is 2,
                    // so item 6 fills columns 2 to 3 and item 7 starts a row. For a public type, k
                    // = (6 - 5) % 4 = 1, so the size is 3.
                    int size = 4 - k;
                    Log.d("sssssssssss", i + "," + size);
                    return size;
                }
                return 1;
            }
        });
        mRegionListView.setLayoutManager(gridLayoutManager);
        mRegionListAdapter = new RegionListAdapter(mActivity);
        mRegionListView.setAdapter(mRegionListAdapter);
        mRegionListView.setNestedScrollingEnabled(false);
        // Kept in a field so that showRegionList can reset it before each new list.
        decoration = new RegionDecoration(mActivity, mRegionListView);
        mRegionListView.addItemDecoration(decoration);
    }

    private void initIntent() {
        selectedId = getArguments().getString(INTENT_SELECT_INDEX);
        projectList = getArguments().getParcelableArrayList(INTENT_PROJECT_LIST);
        projectId = getArguments().getString(INTENT_PROJECT_ID);
        if (projectList != null && projectList.size() > 0) {
            // Shows the first project's name as a fallback, then replaces it with the project
            // whose id matches, if any.
            tvProject.setText(projectList.get(0).getName());
            for (int i = 0; i < projectList.size(); i++) {
                if (StringUtils.equals(projectId, projectList.get(i).getProjectId())) {
                    tvProject.setText(projectList.get(i).getName());
                    break;
                }
            }
            // The selector is clickable, and the arrow shown, only when there is more than one
            // project to choose from.
            btnSelect.setEnabled(projectList.size() > 1);
            ivArrow.setVisibility(projectList.size() > 1 ? View.VISIBLE : View.GONE);
        } else {
            // With no projects at all, the whole selector row is hidden.
            btnSelect.setVisibility(View.GONE);
        }
        // Posted on tvProject with a 500 ms delay, so the first region request runs after init
        // returns.
        tvProject.postDelayed(new Runnable() {
            @Override
            public void run() {
                //获取空间列表
                requestRegionList(projectId);
            }
        }, 500);
    }

    /**
     * 请求空间列表
     *
     * @param projectId
     */
    private void requestRegionList(String projectId) {
        RegionBeanRequestDTO requestDTO = new RegionBeanRequestDTO();
        requestDTO.setAccountId(UserInfoManager.getInstance().getAccountId());
        requestDTO.setProjectId(projectId);
        // Marks the selection before the request, so the current highlight is applied to whatever
        // list arrives.
        refreshSelectedItem(selectedId);
        mPresenter.requestRegionList(requestDTO);
    }

    /**
     * 设置操作回调
     *
     * @param operationListener
     */
    public void setOnOperationListener(OperationListener operationListener) {
        this.onOperationListener = operationListener;
    }

    /**
     * 初始化事件
     */
    @Override
    public void initEvent() {
        mRegionListAdapter.setItemClickListener(new CommonAdapter.OnItemClickListener<RegionBean>() {
            @Override
            public void onItemClick(int position, RegionBean data) {
                // Highlights the tapped item, leaves the screen with back, then reports the pick.
                refreshSelectedItem(data.getSpaceName());
                mActivity.onBackPressed();
                if (onOperationListener != null) {
                    // The project name comes from the title text, so it is whichever project is
                    // shown at the moment of the tap.
                    onOperationListener.onItemClickListener(position, projectId, tvProject.getText().toString(), data);
                }
            }
        });

        titleBarLayout.setOnLeftIconClickListener(new TitleBarLayout.OnLeftIconClickListener() {
            @Override
            public void onLeftClick() {
                mActivity.onBackPressed();
            }
        });
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rotates using the old isOpen value, then flips it. The dismiss listener resets
                // it to false.
                rotateArrow(ivArrow, isOpen);
                isOpen = !isOpen;
                showProjectInfoModal();
            }

        });
    }

    /**
     * Optional; each call site checks it for null.
     */
    private OperationListener onOperationListener;

    /**
     * Callbacks to the host: a space picked, or the project changed.
     */
    public interface OperationListener {
        void onItemClickListener(int position, String projectId, String projectName, RegionBean data);

        void changeProject(RegionBean parent, ProjectBean projectInfo);
    }

    /**
     * Spins the image around its centre in 200 ms. With isOpen false it turns from 0 to 180
     * degrees, and with true from 180 back to 0.
     */
    public static void rotateArrow(ImageView img, boolean isOpen) {
        float pivotX = img.getWidth() / 2f;
        float pivotY = img.getHeight() / 2f;
        float fromDegrees = 180f;
        float toDegrees = 0f;
        if (!isOpen) {
            fromDegrees = 0f;
            toDegrees = 180f;
        }
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
        animation.setDuration(200);
        // Keeps the final angle after the animation ends, so the arrow stays flipped while the
        // popup is open.
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateInterpolator());
        img.startAnimation(animation);
    }

    private void showProjectInfoModal() {
        ProjectInfoModal projectInfoModal = new ProjectInfoModal(mActivity);
        // Passes the displayed name so the popup can mark the current project.
        projectInfoModal.setDataList(projectList, tvProject.getText().toString());
        projectInfoModal.setOnItemClickListener(new ProjectInfoModal.OnItemClickListener() {
            @Override
            public void onItemClickListener(ProjectBean data) {
                tvProject.setText(data.getName());
                // Updates projectId before the request, so later item clicks report the new
                // project.
                projectId = data.getProjectId();
                // Scrolls to the top because the list is about to be replaced.
                mRegionListView.scrollToPosition(0);
                requestRegionList(projectId);
                // Resets the highlight to the default id, which overrides the selection that
                // requestRegionList just marked.
                refreshSelectedItem(ALL_CAMERA_SPACE_ID);
                // Saves the chosen project id in SharedPreferences under a fixed key.
                SPUtils.getInstance().put("sp_key_project_id", projectId);
                if (onOperationListener != null) {
                    // Hands over whatever is first in the adapter at this moment, together with
                    // the chosen project.
                    onOperationListener.changeProject(mRegionListAdapter.getItemData(0), data);
                }
            }

        });
        projectInfoModal.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Turns the arrow back using the current isOpen, which is true after the click, so
                // it goes from 180 to 0. Then the flag is cleared.
                rotateArrow(ivArrow, isOpen);
                isOpen = false;
            }
        });
        projectInfoModal.showModal(btnSelect);
    }

    /**
     * 刷新选中的空间
     */
    private void refreshSelectedItem(String regionName) {
        mRegionListAdapter.setSelectName(regionName);
    }

    /**
     * 显示空间列表
     *
     * @param data
     */
    @Override
    public void showRegionList(List<RegionBean> data) {
        // Resets the decoration before the new data is bound.
        decoration.reset();
        mRegionListAdapter.setDataList(data);
    }

    /**
     * 请求空间列表失败
     *
     * @param message
     */
    @Override
    public void requestRegionListError(String message) {
        // A failed request shows a short toast; the existing list is left as it is.
        ToastUtils.showShort(message);
    }

}

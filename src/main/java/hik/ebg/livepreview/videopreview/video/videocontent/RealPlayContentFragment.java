/*
 * Hosts the live-preview screen. It loads the project list, picks the current project, and then
 * embeds a camera list fragment for that project in a child container. The search bar pushes its
 * text to the camera fragment on each change and triggers a refresh on the keyboard's search
 * action. Two overlay fragments let the user switch project or pick a region. Their callbacks
 * update projectId, realProjectId and selectedSpaceId and tell the camera fragment to reload. The
 * camera fragment is built the first time initCameraFragment runs and is reused afterwards.
 */
package hik.ebg.livepreview.videopreview.video.videocontent;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.norbelia.rx_base.UserInfoManager;
import com.norbelia.rx_base.mvp.IMVPFragment;
import com.norbelia.rx_base.widget.BaseSearchBar;
import com.norbelia.sunacnode.entry.bean.NodeInfoBean;
import com.norbelia.sunacnode.entry.bean.NodeRootIntentBean;
import com.norbelia.sunacnode.root.NodeRootFragment;
import com.norbelia.sunacnode.search.OnItemClickListener;

import hik.ebg.cq.sunacproject.bean.ProjectBean;
import hik.ebg.livepreview.R;
import hik.ebg.livepreview.entry.bean.CameraInfoBean;
import hik.ebg.livepreview.entry.bean.RegionBean;
import hik.ebg.livepreview.videopreview.camear.CameraInfoFragment;
import hik.ebg.livepreview.videopreview.preivew.PreviewActivity;
import hik.ebg.livepreview.videopreview.region.RegionFragment;
import hik.ebg.livepreview.videopreview.video.bean.TransmissionBean;

import java.util.List;

public class RealPlayContentFragment extends IMVPFragment<RealPlayContentContract.IView, RealPlayContentPresenter>
        implements RealPlayContentContract.IView {
    //平台项目Id
    private String projectId;
    //用于查询的项目Id
    private String realProjectId;
    /**
     * Region currently chosen in the region picker; it is passed to RegionFragment as the
     * selection and replaced from the picked RegionBean, or set to empty when a project change
     * comes without a region.
     */
    private String selectedSpaceId = "0x123";
    private TextView tvRegion;
    private BaseSearchBar searchBar;
    private TextView btnSelectRegion;
    private CameraInfoFragment cameraInfoFragment;
    /**
     * Parsed from the optional JSON payload argument; it stays null when the payload is empty and
     * is handed to the camera fragment when that fragment is created.
     */
    private TransmissionBean transmissionBean;
    /**
     * Set only after a non-empty project list arrives; the region button refuses to open the
     * picker until then.
     */
    private List<ProjectBean> projectList;

    /**
     * The realProjectId parameter is stored under "project_id", which init reads back into both
     * projectId and realProjectId; payload is expected to be a JSON string of a TransmissionBean.
     */
    public static RealPlayContentFragment newInstance(String payload, String realProjectId) {
        Bundle bundle = new Bundle();
        bundle.putString("project_id", realProjectId);
        bundle.putString("payload", payload);
        RealPlayContentFragment contentFragment = new RealPlayContentFragment();
        contentFragment.setArguments(bundle);
        return contentFragment;
    }

    @Override
    public int createView() {
        return R.layout.fragment_preview_container;
    }

    @Override
    public void initView(View view) {
        tvRegion = view.findViewById(R.id.tv_region_name);
        searchBar = view.findViewById(R.id.rl_search_layout);
        btnSelectRegion = view.findViewById(R.id.btn_choose_region);
    }

    @Override
    public void init() {
        super.init();
        btnSelectRegion.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.VISIBLE);
        // Both ids start equal and diverge when a callback updates only one of them: the region
        // picker sets only projectId, while showProjectList and transformSuccess set only
        // realProjectId.
        realProjectId = projectId = getArguments().getString("project_id");
        String payload = getArguments().getString("payload");
        if (!StringUtils.isEmpty(payload)) {
            transmissionBean = GsonUtils.fromJson(payload, TransmissionBean.class);
        }
        // The camera list is not built here; it waits until showProjectList or transformSuccess
        // has settled realProjectId.
        requestProjectId();
    }

    private void requestProjectId() {
        mPresenter.requestProjectList();
    }

    /**
     * The camera fragment is constructed only when absent, using the realProjectId and
     * transmissionBean current at that moment; later project changes reach it through resetRefresh
     * rather than a new instance.
     */
    private void initCameraFragment() {
        if (cameraInfoFragment == null) {
            cameraInfoFragment = CameraInfoFragment.newInstance(realProjectId, transmissionBean);
        }
        getChildFragmentManager().beginTransaction()
                .add(R.id.camera_container, cameraInfoFragment)
                .commit();
    }

    /**
     * Returns realProjectId, the id used for queries, not the platform projectId.
     */
    public String getProjectId() {
        return realProjectId;
    }

    @Override
    public void initEvent() {
        btnSelectRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The region picker needs a loaded project list; for example, before
                // showProjectList succeeds, or after it got an empty list, tapping only shows a
                // toast.
                if (projectList == null || projectList.size() <= 0) {
                    ToastUtils.showShort(com.norbelia.rx_base.R.string.rx_project_null);
                    return;
                }
                showRegionFragment();

            }
        });
        searchBar.addTextChangeListener(new SimpleTextWatch() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                if (cameraInfoFragment != null) {
                    cameraInfoFragment.updateSearchKey(searchBar.getEditText().getText().toString());
                }
            }
        });
        searchBar.setEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // IME_NULL is also accepted because a hardware Enter key arrives with that action
                // id.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    if (StringUtils.isEmpty(searchBar.getEditText().getText().toString())) {
                        ToastUtils.showShort("搜索内容不能为空");
                        // Consumes the event, so an empty query neither refreshes nor hides the
                        // keyboard.
                        return true;
                    }
                    if (cameraInfoFragment != null) {
                        cameraInfoFragment.autoRefresh();
                    }
                    KeyboardUtils.hideSoftInput(searchBar.getEditText());
                }
                // A handled search still returns false, leaving the event to default processing.
                return false;
            }
        });
        tvRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProjectSelectFragment();
            }
        });
    }

    /**
     * Builds a root node from the current platform projectId and opens the project tree over
     * android.R.id.content. The tree is pushed on the back stack so Back closes it.
     */
    private void showProjectSelectFragment() {
        NodeInfoBean rootBean = new NodeInfoBean();
        rootBean.setProjectId(projectId);
        rootBean.setName("默认节点");
        rootBean.setIfProject(0);
        rootBean.setType(0);
        NodeRootIntentBean nodeRootIntentBean = new NodeRootIntentBean();
        //是否需要选择到项目的区域级别，以下不是，但是需要点击项目进行切换
        nodeRootIntentBean.setQueryRegion(false);
        nodeRootIntentBean.setAccountId(UserInfoManager.getInstance().getAccountId());
        nodeRootIntentBean.setProjectId(projectId);
        nodeRootIntentBean.setType(0);
        nodeRootIntentBean.setRootBean(rootBean);
        nodeRootIntentBean.setShowFaceState(true);
        NodeRootFragment fragment = NodeRootFragment.newInstance(nodeRootIntentBean, true);

        fragment.setOnItemCLickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Fragment itemFragment, NodeInfoBean item) {
                // Pops every back stack entry, which closes this picker and any open region
                // picker, before switching project.
                fragment.hideSearchFragment(false);
                cleanAll();
                projectId = item.getProjectId();
                realProjectId = item.getProjectId();
                // The label falls back from name to personName to empty; for example, an empty
                // name with personName "A" shows "A".
                String userName = TextUtils.isEmpty(item.getName()) ? TextUtils.isEmpty(item.getPersonName()) ? "" : item.getPersonName() : item.getName();
                tvRegion.setText(userName);
                // Picking a project sets both ids; the camera fragment is built if it never was,
                // otherwise it is reloaded for the new project with no region.
                if (cameraInfoFragment == null) {
                    initCameraFragment();
                } else {
                    cameraInfoFragment.resetRefresh(null, projectId);
                }
                btnSelectRegion.setText("全部监控点");
            }
        });

        // commitAllowingStateLoss lets the transaction run even after the fragment state has been
        // saved, at the cost of it being lost on restore.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(com.norbelia.rx_base.R.anim.rx_bottom_dialog_enter, com.norbelia.rx_base.R.anim.rx_bottom_dialog_outside, com.norbelia.rx_base.R.anim.rx_bottom_dialog_enter
                        , com.norbelia.rx_base.R.anim.rx_bottom_dialog_outside)
                .add(android.R.id.content, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Pops once per entry counted at the start; popBackStack is asynchronous, so the pops are
     * queued rather than applied inside the loop.
     */
    private void cleanAll() {
        int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < backStackEntryCount; i++) {
            getFragmentManager().popBackStack();
        }
    }

    private void showRegionFragment() {
        // Opens the region picker for the query project with the current region preselected; its
        // back stack entry is named "region".
        RegionFragment regionFragment = RegionFragment.newInstance(null, realProjectId, selectedSpaceId);
        regionFragment.setOnOperationListener(new RegionFragment.OperationListener() {

            @Override
            public void onItemClickListener(int position, String previewProjectId, String projectName, RegionBean selectRegionBean) {
                // Choosing a region updates projectId and selectedSpaceId but leaves realProjectId
                // alone, so getProjectId still returns the earlier query id.
                projectId = previewProjectId;
                selectedSpaceId = selectRegionBean.getSpaceId();
                cameraInfoFragment.resetRefresh(selectRegionBean, previewProjectId);
                btnSelectRegion.setText(selectRegionBean.getSpaceName());
            }

            @Override
            public void changeProject(RegionBean selectRegionBean, ProjectBean projectBean) {
                projectId = projectBean.getProjectId();
                // A project switch without a region clears selectedSpaceId to empty; the button
                // label changes only when the new region has a name.
                selectedSpaceId = selectRegionBean == null ? "" : selectRegionBean.getSpaceId();
                cameraInfoFragment.resetRefresh(selectRegionBean, projectId);
                if (selectRegionBean != null && !TextUtils.isEmpty(selectRegionBean.getSpaceName())) {
                    btnSelectRegion.setText(selectRegionBean.getSpaceName());
                }
            }
        });

        getFragmentManager().beginTransaction()
                .setCustomAnimations(com.norbelia.rx_base.R.anim.rx_bottom_dialog_enter, com.norbelia.rx_base.R.anim.rx_bottom_dialog_outside, com.norbelia.rx_base.R.anim.rx_bottom_dialog_enter
                        , com.norbelia.rx_base.R.anim.rx_bottom_dialog_outside)
                .add(android.R.id.content, regionFragment)
                .addToBackStack("region")
                .commitAllowingStateLoss();
    }

    private CameraInfoFragment.OnItemClickListener onItemClickListener = new CameraInfoFragment.OnItemClickListener() {
        @Override
        public void onItemClickListener(CameraInfoBean cameraInfoBean) {
            ((PreviewActivity) mActivity).realplay();
        }
    };

    @Override
    public void showProjectList(List<ProjectBean> projectBeans) {
        // A null or empty list shows a toast and stops the loading indicator instead of building
        // the camera list.
        if (projectBeans != null && projectBeans.size() > 0) {
            ProjectBean projectBean = null;
            // Saved project id from preferences; this local variable shadows the projectId field,
            // which this method leaves unchanged.
            String projectId = SPUtils.getInstance().getString("sp_key_project_id");
            if (com.norbelia.rx_base.utils.StringUtils.isEmptyStr(projectId)) {
                projectBean = projectBeans.get(0);
            } else {

                // Linear search for the saved id; for example, a saved "p2" in the list [p1, p2]
                // selects p2.
                for (int i = 0; i < projectBeans.size(); i++) {
                    if (com.norbelia.rx_base.utils.StringUtils.equals(projectId, projectBeans.get(i).getProjectId())) {
                        projectBean = projectBeans.get(i);
                        break;
                    }
                }
            }

            // A saved id matching no project falls back to the first project.
            if (projectBean == null) {
                projectBean = projectBeans.get(0);
            }

            // The chosen id is saved back so a later load reselects it, and it becomes
            // realProjectId before the camera fragment is built from it.
            SPUtils.getInstance().put("sp_key_project_id", projectBean.getProjectId());
            realProjectId = projectBean.getProjectId();
            tvRegion.setText(projectBean.getName());
            initCameraFragment();
            // Storing the list here is what enables the region button.
            this.projectList = projectBeans;
            return;
        }
        ToastUtils.showShort("暂未配置项目信息");
        dismissLoading();
    }

    @Override
    public void requestProjectListError(String message) {
        ToastUtils.showShort(message);
    }

    @Override
    public void transformSuccess(String project, String spaceId) {
        // The returned space id replaces realProjectId and is saved under the key given by the
        // original project id; the camera list is then built with it.
        realProjectId = spaceId;
        SPUtils.getInstance().put(project, spaceId);
        initCameraFragment();
    }

    @Override
    public void transformError(String message) {
        ToastUtils.showShort(message);
    }
}

/*
 * Shows a project picker above three ViewPager2 pages, one PatrolListFragment per tab (unhandled,
 * in progress, handled), each listing patrol records for the chosen project. On start, initEvent
 * fetches the project list. The success handler picks the cached project id if it is still in the
 * list, else the first project, stores it under "sp_key_project_id" and pushes it to the visible
 * page. Fragments created before a project is known get an empty id and wait. Other pages receive
 * the project through onPageSelected, which calls updateProject as each page becomes current, and
 * a project picked in the modal reaches the pages the same way.
 */
package hik.ebg.livepreview.imagepratrol.activity.report;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.norbelia.rx_base.UserInfoManager;
import com.norbelia.rx_base.base.BaseActivity;
import com.norbelia.rx_base.http.HttpUtils;
import com.norbelia.rx_base.utils.StringUtils;

import hik.ebg.cq.sunacproject.api.ProjectApi;
import hik.ebg.cq.sunacproject.bean.ProjectBean;
import hik.ebg.cq.sunacproject.modal.ProjectInfoModal;
import hik.ebg.livepreview.R;
import hik.ebg.livepreview.imagepratrol.Constants;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报事-我的报事
 */
public class ImagePatrolRecordActivity extends BaseActivity {
    /**
     * Title button showing the selected project's name. Its text is compared with a picked
     * project's name to skip reselecting the same one, and it is made unclickable when there is no
     * second project or the request fails.
     */
    private TextView btnOption;
    /**
     * Anchor view the project modal is shown against.
     */
    private View lineView;
    /**
     * Dropdown arrow turned by rotateArrow as the modal opens and closes, and hidden whenever no
     * choice is possible.
     */
    private ImageView arrow;
    /**
     * Project list from the last successful request; null until then, and handed as-is to the
     * modal.
     */
    private List<ProjectBean> mProjectList;
    /**
     * Currently chosen project, null until the list arrives; read by createFragment, resetProject
     * and onPageSelected to give pages their project id.
     */
    private ProjectBean mSelectProject;
    /**
     * Tab titles; their count sets the page count, and tab index i becomes handle status i + 1 in
     * PatrolListFragment.newInstance, which matches the status labels in PatrolListAdapter.
     */
    final String[] tabs = {"未处理", "处理中", "已处理"};
    private ViewPager2 mViewPager;

    public String projectId;

    public String personName;

    private TabLayoutMediator mediator;

    /**
     * Fragments created by this adapter instance, keyed by page position. After the activity is
     * recreated, restored fragments are not in it, so getPageFragment falls back to the
     * FragmentManager.
     */
    private Map<Integer, PatrolListFragment> mFragmentMap = new HashMap<>();

    // 由 ImagePatrolRecordActivity$$ARouter$$Autowired 从 "intent_patrol_type" 注入
    public int patrolType = 0;

    /**
     * Builds the views and wires the pager, tabs and buttons. No project is known yet, so pages
     * created now get an empty project id until requestProjectListSuccess or onPageSelected
     * supplies one.
     */
    @Override
    public void createView() {
        setContentView(R.layout.activity_image_patrol_record);
        btnOption = $(R.id.option_btn);
        lineView = $(R.id.line_top);
        arrow = $(R.id.title_arrow);
        TabLayout mTableBar = findViewById(R.id.table_bar);
        mViewPager = findViewById(R.id.viewpager);
        // -1 is ViewPager2's default limit, which leaves offscreen page retention to the
        // underlying RecyclerView.
        mViewPager.setOffscreenPageLimit(-1);
        // Paired with the unregister call in onDestroy.
        mViewPager.registerOnPageChangeCallback(pageChangeCallback);
        // 创建 ViewPager2 的 Adapter，使用 FragmentStateAdapter
        FragmentStateAdapter pagerAdapter = new FragmentStateAdapter(getSupportFragmentManager(), getLifecycle()) {
            @Override
            public Fragment createFragment(int position) {
                // 创建并返回Fragment实例
                PatrolListFragment fragment = PatrolListFragment.newInstance(position,
                        mSelectProject == null ? "" : mSelectProject.getProjectId(), personName, UserInfoManager.getInstance().getAccountId(),
                        patrolType);
                // Recorded so resetProject and onPageSelected can reach the page later; a later
                // createFragment for the same position replaces the entry.
                mFragmentMap.put(position, fragment);
                return fragment;
            }

            @Override
            public int getItemCount() {
                return tabs.length; // Tab的数量
            }
        };
        mViewPager.setAdapter(pagerAdapter);

        // 将 TabLayout 和 ViewPager2 绑定
        mediator = new TabLayoutMediator(mTableBar, mViewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Each tab gets its own TextView whose color follows the selected state. The first
                // matching row of the state table wins, so the empty default row must stay last.
                TextView view = new TextView(ImagePatrolRecordActivity.this);
                // 创建一个包含默认样式和选中样式的 ColorStateList
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_selected}, // 选中状态
                        new int[]{}                              // 默认状态
                };

                int[] colors = new int[]{
                        Constants.selectColor, // 选中颜色（蓝色）
                        Constants.normalColor  // 默认颜色（黑色）
                };

                ColorStateList colorStateList = new ColorStateList(states, colors);
                // 设置自定义TextView
                view.setText(tabs[position]);
                view.setTextSize(16f);
                view.setTextColor(colorStateList);
                tab.setCustomView(view);
            }
        });
        // 将 TabLayout 与 ViewPager2 进行关联
        mediator.attach();
        btnOption.setOnClickListener(view -> showProjectInfoModal());
        $(R.id.btn_back).setOnClickListener(view -> {
            super.onBackPressed();
        });
    }


    @Override
    public void initEvent() {
        // Only starts the project request; the pages' data loads follow from its success handler.
        requestProjectList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mViewPager.unregisterOnPageChangeCallback(pageChangeCallback);
    }

    /**
     * True while the project modal is shown. It is read before being toggled, so rotateArrow
     * receives the state from before the click.
     */
    private boolean isOpen = false;

    private void showProjectInfoModal() {
        // With the modal closed (false), the arrow turns from 0 to 180 degrees and the flag flips
        // to true. On dismiss, rotateArrow(true) turns it back from 180 to 0 and the flag resets.
        rotateArrow(arrow, isOpen);
        isOpen = !isOpen;
        ProjectInfoModal infoModal = new ProjectInfoModal(ImagePatrolRecordActivity.this);
        infoModal.setDataList(mProjectList, btnOption.getText().toString());
        infoModal.setOnItemClickListener(projectBean -> {
            // Choosing the project already shown does nothing, so no page reloads.
            if (StringUtils.equals(btnOption.getText().toString(), projectBean.getName())) {
                return;
            }
            // Stored so the next project-list load selects this project again.
            SPUtils.getInstance().put("sp_key_project_id", projectBean.getProjectId());
            btnOption.setText(projectBean.getName());
            mSelectProject = projectBean;
            // Only the current page is updated now; the other pages pick up the id in
            // onPageSelected.
            resetProject();
        });
        infoModal.setOnDismissListener(() -> {
            rotateArrow(arrow, isOpen);
            isOpen = false;
        });
        infoModal.showModal(lineView);
    }

    /**
     * Turns the arrow half a turn around its centre over 200 ms: false turns it from 0 to 180
     * degrees, true from 180 to 0. The pivot comes from the current size, so an unmeasured view
     * (width 0) turns around its top-left corner. Fill-after keeps the final angle, because a view
     * animation does not change the view's own rotation.
     */
    public static void rotateArrow(android.widget.ImageView arrowImageView, boolean isExpanded) {
        // 确定旋转角度
        float pivotX = arrowImageView.getWidth() / 2f;
        float pivotY = arrowImageView.getHeight() / 2f;
        float startDegree = 0f;
        float endDegree = 180f;
        if (isExpanded) {
            startDegree = 180f;
            endDegree = 0f;
        }
        // 创建一个RotateAnimation对象
        RotateAnimation rotateAnimation = new RotateAnimation(startDegree, endDegree, pivotX, pivotY);

        // 配置动画的持续时间
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true); // 保持动画结束后的状态

        // 添加加速插值器
        rotateAnimation.setInterpolator(new AccelerateInterpolator());

        // 应用动画到ImageView
        arrowImageView.startAnimation(rotateAnimation);
    }

    /**
     * 重置项目切换项目之后重置到初始状态
     */
    private void resetProject() {
        // Nothing is pushed before a project is chosen.
        if (mSelectProject == null) return;
        // updateProject ignores an id the page already has, so repeated calls do not reload it.
        PatrolListFragment fragment = getPageFragment(mViewPager.getCurrentItem());
        if (fragment != null) fragment.updateProject(mSelectProject.getProjectId());
    }

    /**
     * Finds the page fragment for a position, first from the map and otherwise from the
     * FragmentManager. FragmentStateAdapter tags each page with "f" plus its item id, which is the
     * position under the default getItemId. Returns null when the page has not been created.
     */
    private PatrolListFragment getPageFragment(int position) {
        PatrolListFragment fragment = mFragmentMap.get(position);
        if (fragment == null) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("f" + position);
            if (restored instanceof PatrolListFragment) fragment = (PatrolListFragment) restored;
        }
        return fragment;
    }

    /**
     * 请求项目列表成功
     */
    private void requestProjectListSuccess(List<ProjectBean> projectBeans) {
        // An empty or null list disables the picker and shows the no-project message.
        // mSelectProject stays null, so every page keeps an empty id and never searches.
        if (projectBeans == null || projectBeans.isEmpty()) {
            btnOption.setClickable(false);
            arrow.setVisibility(View.GONE);
            Toast.makeText(ImagePatrolRecordActivity.this, getString(com.norbelia.rx_base.R.string.rx_project_null), Toast.LENGTH_SHORT).show();
            return;
        }
        mProjectList = projectBeans;
        ProjectBean defaultProject = null;
        // A cached id is matched against the new list; the first project is the default when
        // nothing is cached or the cached id is not in the list.
        String savekey = SPUtils.getInstance().getString("sp_key_project_id");
        // 获取缓存的项目id
        if (!StringUtils.isEmptyStr(savekey)) {
            // Example: a cached id equal to the third project's id selects that project; a stale
            // id matches nothing and leaves defaultProject null.
            for (int i = 0; i < projectBeans.size(); i++) {
                if (StringUtils.equals(savekey, projectBeans.get(i).getProjectId())) {
                    defaultProject = projectBeans.get(i);
                    break;
                }
            }
        }
        if (defaultProject == null) {
            defaultProject = projectBeans.get(0);
        }
        // With a non-empty list a selection always exists here; this shows the same message as an
        // empty list if none does.
        if (defaultProject == null) {
            Toast.makeText(ImagePatrolRecordActivity.this, getString(com.norbelia.rx_base.R.string.rx_project_null), Toast.LENGTH_SHORT).show();
            btnOption.setClickable(false);
            arrow.setVisibility(View.GONE);
            return;
        }
        mSelectProject = defaultProject;
        // Written back even when unchanged, so a stale cached id is replaced by the default.
        SPUtils.getInstance().put("sp_key_project_id", defaultProject.getProjectId());
        btnOption.setText(defaultProject.getName());
        // A single project leaves nothing to switch to, so the button is disabled and the arrow
        // hidden; two or more projects enable both.
        btnOption.setClickable(projectBeans.size() > 1);
        arrow.setVisibility(projectBeans.size() > 1 ? View.VISIBLE : View.GONE);
        // Pushes the project to the current page; pages that are not current get it when they are
        // selected.
        resetProject();
    }

    /**
     * 请求项目列表
     */
    public void requestProjectList() {
        // The loading indicator is dismissed in both the success and the error callback.
        showLoading();
        ProjectApi projectService = HttpUtils.getService(ProjectApi.class);
        HttpUtils.request(projectService.requestProjectList(), new HttpUtils.HttpCallbackImpl<List<ProjectBean>>() {

            @Override
            public void requestSuccess(List<ProjectBean> result) {
                dismissLoading();
                requestProjectListSuccess(result);
            }

            @Override
            public void requestError(@Nullable String code, String message) {
                dismissLoading();
                // On failure mSelectProject stays unset, so no page loads and the picker stays
                // disabled.
                btnOption.setClickable(false);
                arrow.setVisibility(View.GONE);
                Toast.makeText(ImagePatrolRecordActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void generateDispose(Disposable disposable) {
            }
        });
    }

    @Override
    public void init() {
    }

    /**
     * Registered in createView. Only onPageSelected adds behaviour; the other two overrides just
     * call super.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {

        /**
         *
         * @param position positon表示当前选中的item索引，即滑动到哪个位置
         * @param positionOffset positionOffset这个参数显示ViewPager2的item的滑动百分比，即滑动的百分比
         * @param positionOffsetPixels positionOffsetPixels这个参数和上面的参数一样，翻译为ViewPager2的item的滑动的像素
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        /**
         * 当page被选中时会回调这个方法
         * @param position 这个参数表示 ViewPager2 选中的item索引
         */
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Null when this page has not been created yet; such a page instead reads
            // mSelectProject in createFragment.
            PatrolListFragment fragment = getPageFragment(position);
            if (fragment != null && mSelectProject != null) {
                // updateProject reloads only when the id differs from the page's own, so returning
                // to a page already on this project keeps its list and scroll state.
                fragment.updateProject(mSelectProject.getProjectId());
            }
        }

        /**
         * 当 page的停止状态改变时 回调。
         * @param state //该参数显示 ViewPager2 item是什么状态，分别为是正在滑动，闲置状态，还是拖拽状态
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }
    };

}

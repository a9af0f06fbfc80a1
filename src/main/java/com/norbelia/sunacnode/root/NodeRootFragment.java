/*
 * Hosts a breadcrumb-style tree browser. A TabLayout is bound to a ViewPager, and one page is
 * added for each level as the user drills from a root project page into node lists or user lists.
 * Arguments from newInstance are read in initView, copied into fields by initIntent, and then used
 * by initTitle, initViewPager and initNodeList in that order. addFragment turns each item tap into
 * a new page, a reused later page, or a selection passed to the item or submit listener. In
 * multiple-choice mode, tapped leaf nodes toggle in resultList and the title's confirm text shows
 * the count. Search opens a separate fragment over the activity content.
 */
package com.norbelia.sunacnode.root;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.tabs.TabLayout;
import com.norbelia.rx_base.base.BaseActivity;
import com.norbelia.rx_base.base.BaseFragment;
import com.norbelia.rx_base.widget.TitleBarLayout;
import com.norbelia.sunacnode.ITreeContent;
import com.norbelia.sunacnode.R;
import com.norbelia.sunacnode.content.NodeInfoListFragment;
import com.norbelia.sunacnode.entry.bean.NodeContentIntentBean;
import com.norbelia.sunacnode.entry.bean.NodeInfoBean;
import com.norbelia.sunacnode.entry.bean.NodeRootIntentBean;
import com.norbelia.sunacnode.project.ProjectInfoFragment;
import com.norbelia.sunacnode.search.OnItemClickListener;
import com.norbelia.sunacnode.search.SearchUserFragment;
import com.norbelia.sunacnode.user.UserInfoFragment;
import com.norbelia.sunacnode.utils.OperationUtils;

import java.util.ArrayList;
import java.util.List;

public class NodeRootFragment extends BaseFragment implements ITreeContent {

    /**
     * Argument key for whether initView makes the status-bar spacer view visible; it defaults to
     * false when the key is absent.
     */
    public static final String NEED_SHOW_STATUS_BAR = "need_show_status_bar";

    /**
     * Argument key for the color resource that onDestroy restores to the status bar; black is used
     * when the key is absent.
     */
    public static final String NORMAL_STATUS_BAR_COLOR = "normal_status_bar_color";

    private TabLayout mTabLayout;

    private ViewPager mViewPager;

    private NodeInfoPagerAdapter mAdapter;

    private TitleBarLayout mTitleBarLayout;

    private TextView tvSearchHint;

    //存放选中的节点
    private List<NodeInfoBean> resultList = new ArrayList<>();

    /**
     * 接受信息的数据
     **/

    public boolean queryRegion;

    /**
     * Copied from intentBean in initIntent and forwarded to every user page and node-list page
     * that addFragment creates.
     */
    private boolean showFaceState;

    /**
     * When true, tapping a leaf node toggles it in resultList instead of reporting it, and both
     * title bar actions hide this fragment instead of pressing back.
     */
    private boolean multipleChoice;

    private boolean isShowStatusMargin;

    /**
     * Read from the arguments in initView. If it is null, initIntent leaves every derived field at
     * its default, so rootBean stays null and initNodeList only shows its toast.
     */
    private NodeRootIntentBean intentBean;

    private OnItemClickListener mOnItemCLickListener;

    private OnSubmitClickListener mOnSubmitClickListener;

    /**
     * Node type passed to OperationUtils for the title and search hint, and forwarded to search
     * and node-list pages.
     */
    public int type;

    /**
     * Bundles the request bean under "intent_node_params", the key initView reads back. The
     * status-bar spacer stays hidden and onDestroy restores black.
     */
    public static NodeRootFragment newInstance(NodeRootIntentBean intentBean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_node_params",intentBean);
        NodeRootFragment fragment = new NodeRootFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as the single-argument factory, plus the flag that shows the status-bar spacer view.
     */
    public static NodeRootFragment newInstance(NodeRootIntentBean intentBean,boolean isShowStatusMargin) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_node_params",intentBean);
        bundle.putBoolean(NEED_SHOW_STATUS_BAR,isShowStatusMargin);
        NodeRootFragment fragment = new NodeRootFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * normalStatusBarColor must be a color resource id, not a color value, because onDestroy
     * resolves it through ContextCompat.getColor.
     */
    public static NodeRootFragment newInstance(NodeRootIntentBean intentBean,boolean isShowStatusMargin,@ColorRes int normalStatusBarColor) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_node_params",intentBean);
        bundle.putBoolean(NEED_SHOW_STATUS_BAR,isShowStatusMargin);
        bundle.putInt(NORMAL_STATUS_BAR_COLOR,normalStatusBarColor);
        NodeRootFragment fragment = new NodeRootFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * While this fragment exists, the status bar is made transparent with white, but only when the
     * host activity extends BaseActivity. The returned layout id is the view that initView
     * searches.
     */
    @Override
    public int createView() {
        FragmentActivity activity = requireActivity();
        if(activity instanceof BaseActivity){
            BaseActivity baseActivity = (BaseActivity)activity;
            baseActivity.setTransparentStatusbar(null,ContextCompat.getColor(requireContext(),android.R.color.white));
        }
        return R.layout.zx_fragment_node_list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentActivity activity = requireActivity();
        if(activity instanceof BaseActivity){
            BaseActivity baseActivity = (BaseActivity)activity;
            int normalStatusBar = android.R.color.black;
            if(getArguments() != null) {
                normalStatusBar = getArguments().getInt(NORMAL_STATUS_BAR_COLOR,android.R.color.black);
            }
            baseActivity.setTransparentStatusbar(mTitleBarLayout,ContextCompat.getColor(requireContext(),normalStatusBar));
        }
    }

    @Override
    public void initView(View view) {
        mTitleBarLayout = view.findViewById(R.id.title_bar);
        btnSearch = (RelativeLayout) view.findViewById(R.id.search_layout);
        mViewPager = view.findViewById(R.id.view_pager);
        mTabLayout = view.findViewById(R.id.tab_layout);
        tvSearchHint = view.findViewById(R.id.tv_search_hint);
        intentBean = getArguments().getParcelable("intent_node_params");
        isShowStatusMargin = getArguments().getBoolean(NEED_SHOW_STATUS_BAR,false);
        if(isShowStatusMargin){
            view.findViewById(R.id.statue_bar_margin).setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void init() {
        // Order matters. initIntent must run first because initTitle reads multipleChoice and
        // type, and initNodeList receives rootBean. initViewPager must run before initNodeList
        // because addFragment uses mAdapter and mViewPager.
        initIntent();
        initTitle();
        initViewPager();
        initNodeList(rootBean);
    }

    private void initTitle() {
        mTitleBarLayout.setRightTextEnable(multipleChoice);
        mTitleBarLayout.setRightTextEnable(false);
        // The right text is shown only in multiple-choice mode and starts disabled.
        // updateTitleRightText enables it once resultList is non-empty.
        mTitleBarLayout.setRightText(multipleChoice ? "确定" : null);
        mTitleBarLayout.setTitle(OperationUtils.obtainNodeTitle(type));
        tvSearchHint.setHint(OperationUtils.obtainSearchHint(type));
        // Both title bar actions follow the same rule. In multiple-choice mode the fragment hides
        // itself, which keeps its pages and selection. Otherwise the activity's back handling
        // runs.
        mTitleBarLayout.setOnRightTextClickListener(new TitleBarLayout.OnRightTextClickListener() {
            @Override
            public void onRightTextClick() {
                if(multipleChoice){
                    hideMine();
                }else {
                    mActivity.onBackPressed();
                }
            }
        });

        mTitleBarLayout.setOnLeftIconClickListener(new TitleBarLayout.OnLeftIconClickListener() {
            @Override
            public void onLeftClick() {
                if(multipleChoice){
                    hideMine();
                }else {
                    mActivity.onBackPressed();
                }
            }
        });
    }

    public void hideMine(){
        // Hides rather than removes, so pages and resultList survive if the host shows this
        // fragment again. commitAllowingStateLoss lets it run even after the activity state has
        // been saved.
        getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
    }

    public String accountId;

    public NodeInfoBean rootBean;

    private void initIntent() {
        if(intentBean != null) {
            showFaceState = intentBean.isShowFaceState();
            multipleChoice = intentBean.isMultipleChoice();
            queryRegion = intentBean.isQueryRegion();
            accountId = intentBean.getAccountId();
            rootBean = intentBean.getRootBean();
            type = intentBean.getType();
        }
    }

    /**
     * For example, three selected nodes give an enabled "确定(3)", and an empty list gives a
     * disabled "确定".
     */
    private void updateTitleRightText() {
        if(resultList == null) return;
        if (resultList.size() == 0) {
            mTitleBarLayout.setRightText("确定");
            mTitleBarLayout.setRightTextEnable(false);
        } else {
            mTitleBarLayout.setRightTextEnable(true);
            int size = resultList.size();
            mTitleBarLayout.setRightText("确定(" + size + ")");
        }
    }

    /**
     * Receives single-choice leaf nodes, project items when the root's type is 0, user page items,
     * and search result taps.
     */
    public void setOnItemCLickListener(OnItemClickListener onItemCLickListener) {
        this.mOnItemCLickListener = onItemCLickListener;
    }

    /**
     * Called after every toggle with resultList itself, so the listener sees later changes to the
     * same list.
     */
    public void setOnSubmitClickListener(OnSubmitClickListener onSubmitClickListener) {
        this.mOnSubmitClickListener = onSubmitClickListener;
    }

    private void initViewPager() {
        mAdapter = new NodeInfoPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Keeps every page alive, so each level's fragment keeps its state when the user returns
        // to it through the tabs.
        mViewPager.setOffscreenPageLimit(Integer.MAX_VALUE);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // When the user selects any page other than the last, that index is passed to the
                // adapter's remoteLatterItem. For example, with 4 pages, selecting index 1 passes
                // 1, because 1 < 3.
                if (mViewPager.getCurrentItem() < mAdapter.getCount() - 1) {
                    mAdapter.remoteLatterItem(mViewPager.getCurrentItem());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The TabLayout's first child is its strip of tab views. Dividers drawn with the arrow
        // icon between the tabs, with 18dp padding, make the tabs read as a path.
        LinearLayout titleLayout = (LinearLayout) mTabLayout.getChildAt(0);
        titleLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        titleLayout.setDividerDrawable(ContextCompat.getDrawable(mActivity, com.norbelia.rx_base.R.mipmap.rx_right_arror_icon));
        int horizontalMargin = SizeUtils.dp2px(18);
        titleLayout.setDividerPadding(horizontalMargin);
        mTabLayout.setupWithViewPager(mViewPager);
    }


    /**
     * 初始化节点列表
     */
    public void initNodeList(NodeInfoBean rootBean) {
        // The root is always opened as a project page (isProjectNode true), with this fragment as
        // the source passed to item listeners.
        if (rootBean == null) {
            ToastUtils.showShort("根节点不存在");
            return;
        }
        addFragment(NodeRootFragment.this, rootBean,true);
    }

    private RelativeLayout btnSearch;

    @Override
    public void initEvent() {
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search scope comes from the current page's getProjectId, so every adapter
                // page must implement ITreeContent or this cast throws.
                ITreeContent treeContent = (ITreeContent) mAdapter.getItem(mViewPager.getCurrentItem());
                String projectId = treeContent.getProjectId();
                SearchUserFragment fragment = SearchUserFragment.newInstance(type, projectId,true);
                fragment.setOnItemClickListener(mOnItemCLickListener);
                // The search fragment is added over the activity's android.R.id.content with the
                // tag "search", which hideSearchFragment looks up.
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(com.norbelia.rx_base.R.anim.rx_bottom_dialog_enter,
                                com.norbelia.rx_base.R.anim.rx_bottom_dialog_outside,
                                com.norbelia.rx_base.R.anim.rx_bottom_dialog_enter,
                                com.norbelia.rx_base.R.anim.rx_bottom_dialog_outside)
                        .add(android.R.id.content, fragment, "search")
                        .commitAllowingStateLoss();
            }
        });
    }

    public void hideSearchFragment(boolean withAnimation) {
        // Does nothing when no search fragment is present. Plain commit throws if the activity
        // state has already been saved.
        Fragment fragment = getFragmentManager().findFragmentByTag("search");
        if (fragment == null) {
            return;
        }
        FragmentTransaction fragmentTransaction;
        fragmentTransaction = getFragmentManager().beginTransaction();
        if (withAnimation) {
            fragmentTransaction.setCustomAnimations(com.norbelia.rx_base.R.anim.rx_bottom_dialog_enter,
                    com.norbelia.rx_base.R.anim.rx_bottom_dialog_outside,
                    com.norbelia.rx_base.R.anim.rx_bottom_dialog_enter,
                    com.norbelia.rx_base.R.anim.rx_bottom_dialog_outside);
        }
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commit();
    }

    private void addFragment(Fragment currentFragment,NodeInfoBean nodeInfo, boolean isProjectNode) {
        // Captured before any page is added. New pages are appended to the adapter and the pager
        // moves to currentPage + 1.
        int currentPage = mViewPager.getCurrentItem();
        if (isProjectNode) {
            ProjectInfoFragment projectInfoFragment = ProjectInfoFragment.newInstance();
            projectInfoFragment.setOnItemClickListener(new NodeInfoListFragment.OnItemClickListener() {

                @Override
                public void onItemClick(NodeInfoBean selectedBean) {
                    // When the root's type is 0, project items go straight to the item listener.
                    // Otherwise the item's projectId is copied into its id and the item is opened
                    // as an ordinary node level.
                    if(intentBean.getRootBean().getType() == 0){
                        if(mOnItemCLickListener != null){
                            mOnItemCLickListener.onItemClick(currentFragment,selectedBean);
                        }
                    }else {
                        selectedBean.setId(selectedBean.getProjectId());
                        addFragment( currentFragment,selectedBean, false);
                    }
                }
            });
            mAdapter.addFragment(nodeInfo.getName(),projectInfoFragment);
            mViewPager.setCurrentItem(currentPage + 1, true);
            return;
        }
        // 本地已有该节点，直接切换
        if (currentPage < mAdapter.getCount() - 1) {
            mViewPager.setCurrentItem(currentPage + 1, true);
            mAdapter.updateTitle(mViewPager.getCurrentItem(), nodeInfo.getName(), true);
            Fragment item = mAdapter.getItem(mViewPager.getCurrentItem());
            if (item instanceof NodeInfoListFragment) {
                NodeInfoListFragment nodeInfoListFragment = (NodeInfoListFragment) item;
                nodeInfoListFragment.refresh(nodeInfo.getId(), nodeInfo.getProjectId(),nodeInfo.getIfProject());
            }
            if (item instanceof UserInfoFragment) {
                UserInfoFragment userInfoFragment = (UserInfoFragment) item;
                userInfoFragment.refresh(nodeInfo.getRegionId());
            }
        } else { // 本地没有该节点，新建页面
            // Nodes with isTurn set either open a user page, when regionType is 6, or are handled
            // as selections. Nodes without it get a child node-list page.
            if (nodeInfo.isTurn()) {
                if (nodeInfo.getRegionType() == 6) {
                    // Taps on this user page bypass addFragment and go straight to the item
                    // listener, with the user page as the source.
                    UserInfoFragment userInfoFragment = UserInfoFragment.newInstance(nodeInfo.getRegionId(), nodeInfo.getProjectId(),showFaceState);
                    userInfoFragment.setOnItemClickListener(new NodeInfoListFragment.OnItemClickListener() {

                        @Override
                        public void onItemClick(NodeInfoBean selectedBean) {
                            if(selectedBean.getType() == 1 || selectedBean.getType() == 3){
                                //类型为1或3的条目不处理
                            }else {
                                if(mOnItemCLickListener != null){
                                    mOnItemCLickListener.onItemClick(userInfoFragment,selectedBean);
                                }
                            }
                        }
                    });
                    mAdapter.addFragment(nodeInfo.getName(),userInfoFragment);
                    mViewPager.setCurrentItem(currentPage + 1, true);

                } else {
                    // Multiple choice toggles the node by equals, updates the confirm text and
                    // reports the whole list. It then returns, so the item listener is not called.
                    if(multipleChoice){
                        if(resultList.contains(nodeInfo)){
                            resultList.remove(nodeInfo);
                        }else {
                            resultList.add(nodeInfo);
                        }
                        updateTitleRightText();
                        if(mOnSubmitClickListener != null) {
                            mOnSubmitClickListener.onSubmit(resultList);
                        }
                        return;
                    }
                    if(mOnItemCLickListener != null && !isProjectNode) {
                        mOnItemCLickListener.onItemClick(currentFragment,nodeInfo);
                    }
                }
            } else {
                // Builds the child page's request from this node plus the shared settings. Taps in
                // that page recurse into addFragment with that page as the source, adding the next
                // level.
                NodeContentIntentBean  contentIntentBean = new NodeContentIntentBean();
                contentIntentBean.setAccountId(accountId);
                contentIntentBean.setProjectId(nodeInfo.getProjectId());
                contentIntentBean.setCurrentId(nodeInfo.getId());
                contentIntentBean.setIfProject(nodeInfo.getIfProject());
                contentIntentBean.setQueryRegion(queryRegion);
                contentIntentBean.setMultipleChoice(multipleChoice);
                contentIntentBean.setShowFaceState(showFaceState);
                contentIntentBean.setType(type);
                NodeInfoListFragment fragment = NodeInfoListFragment.newInstance(contentIntentBean);
                fragment.setOnItemClickListener(new NodeInfoListFragment.OnItemClickListener() {
                    @Override
                    public void onItemClick(NodeInfoBean selectedBean) {
                        addFragment(fragment,selectedBean, false);
                    }
                });
                mAdapter.addFragment(nodeInfo.getName(),fragment);
                mViewPager.setCurrentItem(currentPage + 1, true);
            }
        }
    }


    @Override
    public String getProjectId() {
        return null;
    }

    /**
     * Receives the complete current selection after each toggle in multiple-choice mode; the list
     * may be empty after a node is deselected.
     */
    public interface OnSubmitClickListener {
        void onSubmit(List<NodeInfoBean> nodeInfos);
    }
}

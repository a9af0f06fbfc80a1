/*
 * Shows one patrol report: a header with name, people, progress and status, a route picker, cards
 * for the projects of the chosen route, and four paged lists of patrol items split by tab.
 * createView reads report_id, wires the views and builds the pager and tabs. initEvent asks the
 * presenter for the report detail and its routes, and the presenter answers through the success
 * and failure methods. patrolReportPathDetail holds the current project; whenever it changes,
 * loadImagePatrolData pushes it to the created pages and changeTabNum rewrites the tab counts from
 * it. A report-wide reload started by a page sets needRefresh, which is handed back to the caller
 * on exit.
 */
package hik.ebg.livepreview.imagepratrol.activity.detail;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.norbelia.rx_base.mvp.IMVPActivity;

import hik.ebg.livepreview.R;
import hik.ebg.livepreview.imagepratrol.Constants;
import hik.ebg.livepreview.imagepratrol.data.PatrolLineResponse;
import hik.ebg.livepreview.imagepratrol.data.PatrolReportDetail;

import java.util.ArrayList;
import java.util.List;

public class PatrolDetailActivity
        extends IMVPActivity<PatrolDetailContract.IView, PatrolDetailPresenter>
        implements PatrolDetailContract.IView {

    public final String TAG = getClass().getSimpleName();
    /**
     * Tab labels in pager order: all, waiting for patrol, normal, abnormal. The array length also
     * sets the page count, and setSingleTabNum and changeTabNum rely on this index order.
     */
    final String[] tabs = new String[]{"全部", "待巡查", "正常", "异常"};
    private TabLayoutMediator mediator;
    /**
     * Every fragment the pager adapter has created, in creation order. loadImagePatrolData
     * reaches the pages through this list.
     */
    List<ImagePatrolListFragment> mFragmentList = new ArrayList<>();
    private String mReportId;
    private TextView mState;
    private TabLayout tabLayout;
    private ViewPager2 mViewPager;
    private List<TextView> mTabTextViewList = new ArrayList<>();
    private RecyclerView mLineRecycleView;
    private PatrolLineAdapter mPatrolLineAdapter;
    /**
     * Routes from the last successful route request, null until then; the route dialog shows this
     * same list.
     */
    private List<PatrolLineResponse> mPatrolLineList;
    /**
     * Index of the chosen route in mPatrolLineList; it survives reloads and is reset to 0 when a
     * new list is too short for it.
     */
    private int mSelectLinePosition = 0;
    private TextView mLineName;
    /**
     * Current project of the chosen route, null until routes arrive; it feeds new pages, the tab
     * counts and a type 2 reload.
     */
    private PatrolLineResponse.PatrolReportPathDetail patrolReportPathDetail;
    /**
     * Once a type 2 result sets this it never goes back to false, so later type 1 results cannot
     * hide that the report changed.
     */
    private boolean needRefresh = false;


    private ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }
    };

    @Override
    public void createView() {
        setContentView(R.layout.activity_patrol_detail);
        mReportId = getIntent().getStringExtra("report_id");
        // Without a report id the method stops here, so no listeners, line adapter, pager or tabs
        // are set up.
        if (TextUtils.isEmpty(mReportId)) {
            return;
        }
        mState = $(R.id.patrol_state);
        $(R.id.btn_back).setOnClickListener(v -> onBackPressed());
        mLineRecycleView = $(R.id.patrol_liner_rv);
        mPatrolLineAdapter = new PatrolLineAdapter();
        mLineRecycleView.setAdapter(mPatrolLineAdapter);
        mPatrolLineAdapter.setOnItemClickListener(new PatrolLineAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The adapter has already moved the highlight; this makes the tapped project
                // current, pushes it to the pages and refreshes the four tab counts from its
                // numbers.
                patrolReportPathDetail = mPatrolLineAdapter.getData().get(position);
                loadImagePatrolData(patrolReportPathDetail.getProjectId(), patrolReportPathDetail.getProjectName());
                changeTabNum();
            }
        });
        mLineName = findViewById(R.id.task_line_select);
        mLineName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatrolLineSelectedDialog build = PatrolLineSelectedDialog.build(mPatrolLineList);
                build.setTitle("请选择路线");
                build.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        build.dismiss();
                        // Picking the route that is already shown only closes the dialog.
                        if (position == mSelectLinePosition) {
                            return;
                        }
                        mSelectLinePosition = position;
                        PatrolLineResponse data = mPatrolLineList.get(position);
                        if (data != null) {
                            // Passing false replaces the cards and resets the adapter highlight to
                            // the first card, which matches taking item 0 as the current project
                            // below.
                            mPatrolLineAdapter.setData(data.getPatrolReportPathDetail(), false);
                            mLineName.setText(data.getPathName());
                            patrolReportPathDetail = data.getPatrolReportPathDetail().get(0);
                            loadImagePatrolData(patrolReportPathDetail.getProjectId(), patrolReportPathDetail.getProjectName());
                            changeTabNum();
                        }
                    }
                });
                build.show(getSupportFragmentManager(), TAG);
            }
        });
        initTabView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of request code 1. Type 2 reloads the whole report. Type 1 reloads one page from
        // local data, with patrol_type used as the pager position of that page.
        if (resultCode == RESULT_OK && requestCode == ImagePatrolListFragment.RESULT_PATROL && data != null) {
            // A missing type reads as 0 and matches neither branch; patrol_type names the page to
            // refresh.
            int flag_call_back = data.getIntExtra("type", 0);
            int patrolType = data.getIntExtra("patrol_type", 0);
            needRefresh = needRefresh || flag_call_back == 2;

            if (flag_call_back == 2) {
                // Pages switch to the current project first, then detail and routes are fetched
                // again; the route reply keeps mSelectLinePosition, so the same route stays chosen
                // and its first project becomes current.
                loadImagePatrolData(patrolReportPathDetail.getProjectId(), patrolReportPathDetail.getProjectName());
                initEvent();
            } else if (flag_call_back == 1) {
                // FragmentStateAdapter tags each page fragment "f" plus its item id, which by
                // default is the position, so this finds the page at position patrolType if it has
                // been created.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("f" + patrolType);
                if (fragment instanceof ImagePatrolListFragment) {
                    ((ImagePatrolListFragment) fragment).loadDataFromLocal(patrolType);
                }
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    private void initTabView() {
        tabLayout = findViewById(R.id.table_bar);
        mViewPager = findViewById(R.id.viewpager);
        mViewPager.setOffscreenPageLimit(-1);
        mViewPager.registerOnPageChangeCallback(pageChangeCallback);
        mViewPager.setAdapter(new FragmentStateAdapter(getSupportFragmentManager(), getLifecycle()) {
            @Override
            public Fragment createFragment(int position) {
                // Pages built before routes arrive get an empty project id and name; each page is
                // also added to mFragmentList, so loadImagePatrolData can hand it the real project
                // later.
                String projectId = patrolReportPathDetail == null ? "" : patrolReportPathDetail.getProjectId();
                String projectName = patrolReportPathDetail == null ? "" : patrolReportPathDetail.getProjectName();
                ImagePatrolListFragment fragment = ImagePatrolListFragment.newInstance(position, mReportId, getIntent().getStringExtra("person_id"), projectId, projectName);
                mFragmentList.add(fragment);
                return fragment;
            }

            @Override
            public int getItemCount() {
                return tabs.length;
            }
        });
        mediator = new TabLayoutMediator(tabLayout, mViewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(TabLayout.Tab tab, int position) {
                        TextView tabView = new TextView(PatrolDetailActivity.this);
                        // The selected state comes first because ColorStateList uses the first
                        // entry that matches, and the empty set matches every state, so listing it
                        // first would hide the selected color.
                        int[][] states = new int[][]{
                                new int[]{android.R.attr.state_selected}, // 选中
                                new int[]{} // 默认
                        };
                        int[] colors = new int[]{
                                Constants.selectColor, // 选中
                                Constants.normalColor  // 默认
                        };
                        ColorStateList colorStateList = new ColorStateList(states, colors);
                        tabView.setText(tabs[position]);
                        tabView.setTextSize(16);
                        tabView.setGravity(Gravity.CENTER);
                        tabView.setTextColor(colorStateList);
                        tab.setCustomView(tabView);
                        // Tab text views are kept in position order so setSingleTabNum can address
                        // them by index.
                        mTabTextViewList.add(tabView);
                    }
                });
        mediator.attach();
    }

    @Override
    public void initEvent() {
        // Each of the two replies, success or failure, calls dismissLoading.
        showLoading();
        mPresenter.requestPatrolDetail(mReportId);
        mPresenter.requestPatrolLine(mReportId);
    }

    /**
     * Status 1, 2 and 3 each get a label and color; any other value clears the label and keeps the
     * previous color.
     */
    public void setStateText(int status) {
        if (status == 1) {
            mState.setText("未处理");
            mState.setTextColor(ContextCompat.getColor(this, com.norbelia.rx_base.R.color.rx_color_ff6969));
        } else if (status == 2) {
            mState.setText("处理中");
            mState.setTextColor(ContextCompat.getColor(this, com.norbelia.rx_base.R.color.rx_color_67c23b));
        } else if (status == 3) {
            mState.setText("已处理");
            mState.setTextColor(ContextCompat.getColor(this, com.norbelia.rx_base.R.color.rx_color_3c3b3a));
        } else {
            mState.setText("");
        }
    }

    public void setSingleTabNum(int index, int size) {
        // Counts above 99 are capped as text, e.g. 120 shows "99+" and 42 shows "42"; the text is
        // then put into that tab's format resource.
        String sizeStr = size > 99 ? "99+" : size + "";
        //全部
        if (index == 0) {
            String format = String.format(getString(R.string.rx_handle_tab_all), sizeStr);
            mTabTextViewList.get(0).setText(format);
        } else if (index == 1) {
            String format = String.format(getString(R.string.rx_handle_tab_wait), sizeStr);
            mTabTextViewList.get(1).setText(format);
        } else if (index == 2) {
            String format = String.format(getString(R.string.rx_handle_tab_normal), sizeStr);
            mTabTextViewList.get(2).setText(format);
        } else if (index == 3) {
            String format = String.format(getString(R.string.rx_handle_tab_error), sizeStr);
            mTabTextViewList.get(3).setText(format);
        }
    }

    private void changeTabNum() {
        // Tab index to count: 0 total, 1 waiting, 2 normal, 3 abnormal, matching the tabs array;
        // patrolReportPathDetail must be set before this runs.
        for (int i = 0; i < mTabTextViewList.size(); i++) {
            if (i == 0) {
                setSingleTabNum(i, patrolReportPathDetail.getPatrolCount());
            } else if (i == 1) {
                setSingleTabNum(i, patrolReportPathDetail.getPatrolWaitCount());
            } else if (i == 3) {
                setSingleTabNum(i, patrolReportPathDetail.getAbnormalNum());
            } else if (i == 2) {
                setSingleTabNum(i, patrolReportPathDetail.getNormalNum());
            }
        }
    }

    @Override
    public void requestPatrolDetailSuccess(PatrolReportDetail data) {
        dismissLoading();
        ((TextView) $(R.id.patrol_title)).setText(data.getReportName() == null ? "" : data.getReportName());
        ((TextView) $(R.id.patrol_person)).setText(data.getPersonNames() == null ? "" : data.getPersonNames());
        // Finished items are total minus waiting, e.g. 20 total with 5 waiting gives 15 finished.
        int finishCount = data.getPatrolCount() - data.getPatrolWaitCount();
        // The float cast avoids integer division: 15 / 20 gives 0.75, so progress is 75.0, and the
        // int casts below show "75%" and set the bar to 75, dropping any fraction.
        float progress = ((float) finishCount / data.getPatrolCount()) * 100;
        ((TextView) $(R.id.task_progress)).setText(((int) progress) + "%");
        ((ProgressBar) $(R.id.progress_bar)).setProgress((int) progress);
        ((TextView) $(R.id.patrol_task_finish)).setText(finishCount + "");
        ((TextView) $(R.id.patrol_task_total)).setText(data.getPatrolCount() + "");
        int method = data.getPatrolMethod();
        String methodStr = "";
        if (method == 1) {
            methodStr = "自动巡查";
        } else if (method == 2) {
            methodStr = "手动巡查";
        }
        ((TextView) $(R.id.patrol_method)).setText(methodStr);
        $(R.id.patrol_method).setVisibility(TextUtils.isEmpty(methodStr) ? View.GONE : View.VISIBLE);
        ((TextView) $(R.id.patrol_time)).setText(!TextUtils.isEmpty(data.getPatrolTime()) ? data.getPatrolTime().replace("-", "/") : "");
        setStateText(data.getPatrolStatus());

    }

    /**
     * Only pages already created receive the project here; pages created later read
     * patrolReportPathDetail in createFragment instead.
     */
    private void loadImagePatrolData(String projectId, String projectName) {
        for (int i = 0; i < mFragmentList.size(); i++) {
            mFragmentList.get(i).setProjectId(projectId, projectName);
        }
    }

    @Override
    public void requestPatrolDetailFailed(String msg) {
        dismissLoading();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void requestPatrolLineSuccess(List<PatrolLineResponse> data) {
        dismissLoading();
        if (data != null) {
            mPatrolLineList = data;
            if (mPatrolLineList.size() > 0) {
                // Keeps the earlier route across reloads, falling back to the first route when the
                // index is out of range for the new list.
                if (mSelectLinePosition < 0 || mSelectLinePosition >= mPatrolLineList.size()) {
                    mSelectLinePosition = 0;
                }
                mPatrolLineAdapter.setData(mPatrolLineList.get(mSelectLinePosition).getPatrolReportPathDetail(), false);
                mLineName.setText(mPatrolLineList.get(mSelectLinePosition).getPathName());
                // The route's first project becomes current, in step with the highlight that the
                // replacing setData just moved to index 0.
                patrolReportPathDetail = mPatrolLineList.get(mSelectLinePosition).getPatrolReportPathDetail().get(0);
                loadImagePatrolData(mPatrolLineList.get(mSelectLinePosition).getPatrolReportPathDetail().get(0).getProjectId(),
                        mPatrolLineList.get(mSelectLinePosition).getPatrolReportPathDetail().get(0).getProjectName());
                changeTabNum();
            }
        }
    }

    @Override
    public void requestPatrolLineFailed(String msg) {
        dismissLoading();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is reached through getInstance, so its contents are cleared once this screen
        // is destroyed.
        ImagePatrolManager.getInstance().clear();
    }

    @Override
    public void onBackPressed() {
        // After a type 2 result the screen returns RESULT_OK with a boolean extra "type" set to
        // true and closes; otherwise back behaves normally and no result is set here.
        if (needRefresh) {
            Intent intent = new Intent();
            intent.putExtra("type", needRefresh);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        super.onBackPressed();
    }
}

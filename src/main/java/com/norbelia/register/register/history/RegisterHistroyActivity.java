/*
 * Shows a paged list of visitor registration records with pull-to-refresh, automatic load-more, a
 * keyword search bar, a calendar date filter and a pop-up of recent keywords. Every load goes
 * through search(), which sets the mode flag, fills one reused request object and hands it to the
 * presenter; getHistorySuccess() or getHistoryError() then closes the refresh spinner. Plain and
 * keyword results are cached separately, and each later page is appended to the cached list of the
 * current mode, so the adapter is always given the whole list. mSelectDate holds the date filter
 * and is changed as a side effect of getSearchDate().
 */
package com.norbelia.register.register.history;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.norbelia.register.R;
import com.norbelia.register.entry.request.VisitorRegistorHistoryRequstDTO;
import com.norbelia.register.entry.response.VisitorRegistorHistoryResponse;
import com.norbelia.register.entry.response.VisitorRegistorHistoryResponseList;
import com.norbelia.rx_base.mvp.IMVPActivity;
import com.norbelia.rx_base.recyclerview.EmptyAbleSwipeRecyclerView;
import com.norbelia.rx_base.widget.BaseSearchBar;
import com.norbelia.rx_base.widget.calendar.OnDateSelectedListener;
import com.norbelia.rx_base.widget.calendar.data.CalendarDay;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

public class RegisterHistroyActivity extends IMVPActivity<RegisterHistoryContract.IView, RegisterHistoryPresenter> implements RegisterHistoryContract.IView {
    /**
     * Vertical gap in pixels between the search bar and the history pop-up; it is also subtracted
     * when the pop-up height is recomputed.
     */
    private static final int WINDOW_YOFF = 10;
    /**
     * Records requested per page.
     */
    private static final int PAGE_SIZE = 20;
    public final String TAG = getClass().getSimpleName();

    private EmptyAbleSwipeRecyclerView mRecycleView;
    private RegisterHistoryAdapter mAdapter;
    private BaseSearchBar mSearchBar;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * True while results belong to a keyword search; decides which cache a response is merged into
     * and which cache page 0 clears.
     */
    private boolean isSearch;

    private SearchHistoryWindow mSearchHistoryWindow;
    /**
     * Visible window height from the first layout pass, the baseline for spotting the keyboard;
     * zero means not yet measured.
     */
    private int mWindowHeight;
    /**
     * One request object reused for every call; only page, keyword and date change between
     * requests.
     */
    private VisitorRegistorHistoryRequstDTO requestDTO;

    /**
     * Cached plain and keyword results; each holds the last page number and every row loaded so
     * far in its mode.
     */
    private VisitorRegistorHistoryResponse normalResponse;
    private VisitorRegistorHistoryResponse searchResponse;
    /**
     * Date filter in use; null means no date.
     */
    private CalendarDay mSelectDate;

    @Override
    public void createView() {
        setContentView(R.layout.zx_activity_register_histroy);
    }

    @Override
    public void initEvent() {
        mRecycleView = (EmptyAbleSwipeRecyclerView) $(R.id.list_view);
        mSearchBar = (BaseSearchBar) $(R.id.search_layout);
        mRefreshLayout = (SwipeRefreshLayout) $(R.id.refresh_layout);
        View emptyView = $(com.norbelia.rx_base.R.id.empty_layout);
        mAdapter = new RegisterHistoryAdapter();
        mRecycleView.setAdapter(mAdapter);
        mRecycleView.setEmptyView(emptyView, 1);
        mRecycleView.setStartCheck(true);
        mRecycleView.useDefaultLoadMore();
        mRecycleView.setAutoLoadMore(true);
        mRecycleView.setLoadMoreListener(new SwipeRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more continues the current mode with the keyword and date now shown.
                // getPage() returns the 1-based number of the last page loaded, which search()
                // takes as the 0-based index of the next, so after page 1 arrives the request
                // sends pageNo 2.
                search(mSearchBar.getEditText().getText().toString(), getSearchDate(mSelectDate, mSelectDate!=null), getPage(),isSearch);
            }
        });
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // In search mode a pull reloads today's records with no keyword but stays in
                // search mode, so the result replaces the search cache; otherwise page 0 of the
                // current keyword and date is reloaded.
                if (isSearch) {
                    search(null,getSearchDate(CalendarDay.today(),true),0,isSearch);
                } else {
                    search(mSearchBar.getEditText().getText().toString(),getSearchDate(mSelectDate,mSelectDate!=null),0,isSearch);
                }
            }
        });
        mSearchBar.setEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    // An empty keyword shows the cached plain list without a request and leaves
                    // search mode.
                    if (StringUtils.isEmpty(mSearchBar.getEditText().getText().toString())) {
                        if (normalResponse!=null) {
                            isSearch=false;
                            mAdapter.refreshData(normalResponse.getList());
                        }
                    } else {
                        // A non-empty keyword is added to the recent list before searching it from
                        // page 0 in search mode.
                        mSearchHistoryWindow.addHistory(mSearchBar.getEditText().getText().toString());
                        search(mSearchBar.getEditText().getText().toString(), getSearchDate( mSelectDate, mSelectDate!=null), 0,true);
                    }
                    mSearchBar.getEditText().clearFocus();
                }
                // Returning false lets the view's default handling of the action run too.
                return false;
            }
        });
        $(R.id.calendar_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarlSelectBottomSheetFragment.newInstance(new OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(CalendarDay date, boolean selected) {
                        // A picked or cleared date restarts from page 0; search mode is on only
                        // when the bar holds a keyword, and getSearchDate() stores or clears
                        // mSelectDate.
                        search(mSearchBar.getEditText().getText().toString(), getSearchDate(date,selected), 0,!StringUtils.isEmpty(mSearchBar.getEditText().getText().toString()));
                    }
                }, mSelectDate).show(getSupportFragmentManager(), TAG);
            }
        });
        mSearchBar.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while there is text.
                if (!StringUtils.isEmpty(s)) {
                    mSearchBar.setRightDrawable(getResources().getDrawable(com.norbelia.rx_base.R.mipmap.rx_close_icon));
                } else {
                    mSearchBar.setRightDrawable(null);
                }
            }
        });
        mSearchBar.setRightBtnViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchBar.getEditText().setText("");
                //如果当前不是搜索，直接显示没搜索前的
                if (
                        normalResponse!=null &&
                                CalendarDay.today().isInRange(
                                        mSelectDate,
                                        mSelectDate
                                )
                ) {
                    // Reached only when the selected date equals today, so the cached plain list
                    // is shown with no request; otherwise the branch below fetches page 0 of the
                    // plain list for the current date filter.
                    isSearch=false;
                    mAdapter.refreshData(normalResponse.getList());
                } else {
                    search(null,getSearchDate(mSelectDate,mSelectDate!=null),0,false);
                }
            }
        });
        mSearchBar.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus on the input opens the recent-keyword pop-up; losing focus closes it.
                isShowSearchWindow(hasFocus);
            }
        });
        //计算并设置窗口外部高度
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass, so keyboard changes resize the pop-up while it is
                // open.
                setSearchWindowHigh();
            }
        });
        //首次加载当天的登记记录
        search(null,getSearchDate(CalendarDay.today(),true),0,false);
    }

    @Override
    public void init() {
        super.init();
        // requestDTO must exist before any search() call, because search() writes into it rather
        // than creating it.
        initDTOParam();
    }

    /**
     * Merges a page into the cache of the current mode: the cached list is appended to and moved
     * onto the new response, so the cache keeps the newest page number and total while its list
     * grows. For a page 0 request search() cleared the cache first, so the response is stored as
     * it came.
     */
    @Override
    public void getHistorySuccess(VisitorRegistorHistoryResponse data) {
        closeRefresh();
        // Reaching the last page (pageNo at or past totalPage) stops auto load-more; the first
        // argument reports that the page was not empty.
        if (data.getPageNo()>=data.getTotalPage()) {
            mRecycleView.loadMoreFinish(false,false);
        } else {
            mRecycleView.loadMoreFinish(false,true);
        }
        if (isSearch) {
            if (searchResponse!=null) {
                List<VisitorRegistorHistoryResponseList> list = searchResponse.getList();
                if (list!=null) {
                    list.addAll(data.getList());
                    data.setList(list);
                }
            }
            searchResponse = data;
        } else {
            if (normalResponse!=null) {
                List<VisitorRegistorHistoryResponseList> list = normalResponse.getList();
                if (list!=null) {
                    list.addAll(data.getList());
                    data.setList(list);
                }
            }
            normalResponse = data;
        }
        mAdapter.refreshData(data.getList());
    }

    /**
     * Failures are only logged; the spinner closes and the lists stay as they were.
     */
    @Override
    public void getHistoryError(String error) {
        LogUtils.d("搜索失败："+error);
        closeRefresh();
    }

    /**
     * Created lazily on first focus; picking a keyword fills the bar and searches it from page 0
     * in search mode.
     */
    private void initSearchHistoryWindow() {
        mSearchHistoryWindow = new SearchHistoryWindow(this);
        mSearchHistoryWindow.setOnSelectListener(new SearchHistoryWindow.OnSelectListener() {
            @Override
            public void OnSelect(String keyword) {
                mSearchBar.getEditText().setText(keyword);
                mSearchBar.getEditText().clearFocus();
                search(keyword,getSearchDate(mSelectDate,mSelectDate!=null),0,true);
            }
        });
        mSearchHistoryWindow.setBackgroundDrawable(null);
    }

    private void initDTOParam() {
        // Project id is sent empty and page size stays fixed; the other fields are set per request
        // in search().
        requestDTO = new VisitorRegistorHistoryRequstDTO();
        requestDTO.setProjectId("");
        requestDTO.setPageSize(PAGE_SIZE);
    }

    /**
     * 设置外边高度
     */
    private void setSearchWindowHigh() {
        // Compares the visible display height with the first height measured.
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int windowHeight = rect.height();
        if (mWindowHeight==0) {
            mWindowHeight = windowHeight;
        } else if(mWindowHeight!=windowHeight) {//高度变化，可能的原因：键盘弹起、状态栏隐藏、回吐
            // A shrink, such as an open keyboard, shortens the pop-up so it ends above it.
            // Example: baseline 2000, search bar bottom 300, shrink 800, status bar 60 gives 2000
            // - 300 - 800 + 60 - 10 = 950 px; width -1 leaves the width unchanged.
            int diffHeight = mWindowHeight-windowHeight;
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = getResources().getDimensionPixelSize(id);
            if (mSearchHistoryWindow!=null&&mSearchHistoryWindow.isShowing()) {
                mSearchHistoryWindow.update(-1,mWindowHeight-mSearchBar.getBottom()-diffHeight+statusBarHeight-WINDOW_YOFF);
            }
        }else if (getWindow().getDecorView().getHeight() <= rect.bottom) {//键盘收起
            mSearchBar.getEditText().clearFocus();;//此时如果输入框还有焦点，会进入回吐状态
        }
    }

    /**
     * 焦点按钮变动,控制窗口显示
     */
    private void isShowSearchWindow(boolean hasFocus) {
        if (hasFocus) {
            if (mSearchHistoryWindow==null) {
                initSearchHistoryWindow();
            }
            if (!mSearchHistoryWindow.isShowing()) {
                // The keyboard is hidden whenever the pop-up opens.
                KeyboardUtils.hideSoftInput(mSearchBar.getEditText());
                mSearchHistoryWindow.showAsDropDown(mSearchBar,0, WINDOW_YOFF);
            }
        } else {
            if (mSearchHistoryWindow!=null&&mSearchHistoryWindow.isShowing()) {
                mSearchHistoryWindow.dismiss();
            }
            KeyboardUtils.hideSoftInput(mSearchBar.getEditText());
        }
    }

    /**
     * 请求搜索
     * @param keyword 关键字
     * @param searchDate 日期
     * @param page 页码，从0开始
     * @param isSearch 是否为搜索，初始化为false
     */
    private void search(String keyword,String searchDate ,int page, boolean isSearch) {
        LogUtils.d("搜索关键字:"+keyword +", 搜索日期"+searchDate+"，页码："+page);
        // Dropping focus closes the pop-up before a load starts.
        mSearchBar.getEditText().clearFocus();
        // The mode is set before clearData(), which uses it to choose the cache to drop.
        this.isSearch = isSearch;
        // Only a fresh first page shows the pull spinner; later pages use the load-more footer.
        if (page==0) {
            mRefreshLayout.setRefreshing(true);
        }
        clearData(page);
        // The request's pageNo is one more than the 0-based index, so index 0 sends pageNo 1.
        requestDTO.setPageNo(page+1);
        requestDTO.setSearchKey(keyword);
        requestDTO.setSearchDate(searchDate);
        mPresenter.requestRegisiterHistoryList(requestDTO);

    }

    /**
     * Page 0 drops the cache of the current mode so the next response starts a new list; later
     * pages keep it for appending.
     */
    private void clearData(int page) {
        switch (page) {
            case 0:
                if (isSearch) {
                    searchResponse = null;
                } else {
                    normalResponse = null;
                }
                break;

        }
    }

    /**
     * Formats year/month/day with the month raised by one, so month 0 is written as 1, and stores
     * the date as mSelectDate; when not selected it clears mSelectDate and returns null, meaning
     * no date filter.
     */
    private String getSearchDate(CalendarDay date, boolean selected) {
        //搜索日期
        StringBuilder stringBuilder = null;
        if (selected) {//有日期
            mSelectDate = date;
            stringBuilder = new StringBuilder()
                    .append(mSelectDate.getYear())
                    .append("/")
                    .append(mSelectDate.getMonth()+1)
                    .append("/")
                    .append(mSelectDate.getDay());
        } else {
            mSelectDate = null;
        }
        return stringBuilder==null?null:stringBuilder.toString();
    }

    private int getPage() {
        if (isSearch&&searchResponse!=null)
            return searchResponse.getPageNo();
        else if (!isSearch&&normalResponse!=null)
            return normalResponse.getPageNo();
        return 1;
    }

    private void closeRefresh() {
        if (mRefreshLayout!=null)
            mRefreshLayout.setRefreshing(false);
    }

    /**
     * Opens this screen from the given activity.
     */
    public static void startActivity(Activity context) {
        context.startActivity(new Intent(context, RegisterHistroyActivity.class));
    }
}

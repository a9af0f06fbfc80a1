/*
 * Hosts a search screen made of a search bar over a container that holds two child fragments: a
 * history list, shown first, and a result list, added hidden. A search submitted from the
 * keyboard, or a tap on a history entry, reveals the result fragment and starts a search; a
 * keyboard search also records the text in history. The host must call setOnItemClickListener
 * before init runs, because init hands that listener to the result fragment only once. The cancel
 * button removes this fragment from the activity using the shared bottom-dialog animations.
 */
package com.norbelia.sunacnode.search;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.norbelia.rx_base.base.BaseFragment;
import com.norbelia.rx_base.widget.BaseSearchBar;
import com.norbelia.sunacnode.R;
import com.norbelia.sunacnode.search.history.SearchHistoryFragment;
import com.norbelia.sunacnode.search.result.SearchResultFragment;
import com.norbelia.sunacnode.utils.OperationUtils;

public class SearchUserFragment extends BaseFragment {

    /**
     * Bundle key for the search type. SearchHistoryFragment uses the same string for its own
     * argument.
     */
    private static final String INTENT_TYPE = "intent_type";
    /**
     * Child fragment tags. init looks children up by these tags before creating new ones, so
     * children the manager restored are reused instead of being added a second time.
     */
    private static final String TAG_RESULT = "result";
    private static final String TAG_HISTORY = "history";

    private BaseSearchBar searchBar;
    private RelativeLayout btnCancel;

    private SearchHistoryFragment mHistoryFragment;
    private SearchResultFragment mSearchResultFragment;

    private OnItemClickListener mOnItemClickListener;

    private int type;
    private String projectId;

    /**
     * Puts the search type, project id and status-bar flag into the arguments, which initView and
     * init read later.
     */
    public static SearchUserFragment newInstance(int type, String projectId, boolean needShowStatusBar) {
        Bundle bundle = new Bundle();
        bundle.putInt(INTENT_TYPE, type);
        bundle.putString("project_id", projectId);
        bundle.putBoolean("need_show_status_bar", needShowStatusBar);
        SearchUserFragment fragment = new SearchUserFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int createView() {
        return R.layout.zx_fragment_search_user;
    }

    @Override
    public void initView(View v) {
        searchBar = (BaseSearchBar) v.findViewById(R.id.search_layout);
        btnCancel = (RelativeLayout) v.findViewById(R.id.btn_back);

        // A missing flag reads as false, and the spacer then keeps whatever visibility the layout
        // gives it.
        if (getArguments().getBoolean("need_show_status_bar", false)) {
            View statueBarMargin = v.findViewById(R.id.statue_bar_margin);
            statueBarMargin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes effect only if called before init, which copies this field into the result fragment. A
     * later call changes only this field.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void init() {
        type = getArguments().getInt(INTENT_TYPE);
        projectId = getArguments().getString("project_id");

        searchBar.setHintTextString(OperationUtils.obtainSearchHint(type));
        mHistoryFragment = (SearchHistoryFragment) getChildFragmentManager().findFragmentByTag(TAG_HISTORY);
        mSearchResultFragment = (SearchResultFragment) getChildFragmentManager().findFragmentByTag(TAG_RESULT);

        if (mHistoryFragment == null) {
            mHistoryFragment = SearchHistoryFragment.newInstance(type);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.container, mHistoryFragment, TAG_HISTORY)
                    .commitAllowingStateLoss();
        }

        if (mSearchResultFragment == null) {
            // The result fragment starts with an empty query and is hidden, so the history list
            // shows until showSearchResultFragment reveals the results.
            mSearchResultFragment = SearchResultFragment.newInstance("", projectId, type);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.container, mSearchResultFragment, TAG_RESULT)
                    .hide(mSearchResultFragment)
                    .commitAllowingStateLoss();
        }

        mSearchResultFragment.setOnItemCLickListener(mOnItemClickListener);

        // Focus and the soft keyboard are requested 500 ms later through the bar's message queue,
        // not during init itself.
        searchBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchBar.getEditText().requestFocus();
                searchBar.getEditText().requestFocusFromTouch();
                KeyboardUtils.showSoftInput(searchBar.getEditText());
            }
        }, 500);
    }

    @Override
    public void initEvent() {
        // A tapped history entry is copied into the bar, the cursor goes to its end, and the
        // search runs. SearchHistoryFragment moves the entry to the top of history on its own.
        mHistoryFragment.setOnItemClickListener(new SearchHistoryFragment.OnItemClickListener() {
            @Override
            public void onItemClickListener(String content) {
                searchBar.setInputTextString(content);
                searchBar.getEditText().setSelection(content.length());
                showSearchResultFragment(content);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TAG", "onClick: 没有点击吗？");
                hideMine();
            }
        });

        searchBar.setEditorActionListener( new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_UNSPECIFIED has the same value, 0, as IME_NULL, which a hardware
                // Enter key reports, so Enter also submits.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    if (StringUtils.isEmpty(searchBar.getEditText().getText().toString())) {
                        ToastUtils.showShort("搜索内容不能为空");
                        // Returning true consumes the action, so an empty query goes no further
                        // than the toast.
                        return true;
                    }
                    // Shows the results, puts the query at the top of history, then hides the
                    // keyboard.
                    showSearchResultFragment(searchBar.getEditText().getText().toString());
                    mHistoryFragment.updateHistory(searchBar.getEditText().getText().toString());
                    KeyboardUtils.hideSoftInput(searchBar.getEditText());

                }
                // A handled search still returns false, which leaves the event to the default
                // editor handling.
                return false;
            }
        });
    }

    /**
     * Removes this fragment through the activity's support manager. Nothing happens if mActivity
     * is not a FragmentActivity.
     */
    public void hideMine() {
        if (mActivity instanceof FragmentActivity) {
            ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction().setCustomAnimations(com.norbelia.rx_base.R.anim.rx_bottom_dialog_enter, com.norbelia.rx_base.R.anim.rx_bottom_dialog_outside, com.norbelia.rx_base.R.anim.rx_bottom_dialog_enter, com.norbelia.rx_base.R.anim.rx_bottom_dialog_outside).remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * The search starts on every call, even if the result fragment is already showing.
     */
    private void showSearchResultFragment(String content) {
        getChildFragmentManager().beginTransaction()
                .show(mSearchResultFragment)
                .commitAllowingStateLoss();
        mSearchResultFragment.startSearch(content);
    }

}

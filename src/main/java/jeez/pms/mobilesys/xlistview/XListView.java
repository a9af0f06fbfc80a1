/*
 * Drives a pull-down header and a load-more footer from raw touch moves in onTouchEvent. onScroll
 * only records the total row count, used to tell when the last row is visible. The header is a
 * LinearLayout whose height follows the finger and then snaps back or holds while refreshing.
 * mPullRefreshing and mPullLoading block repeat triggers until stopRefresh or stopLoadMore clears
 * them.
 */
package jeez.pms.mobilesys.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-down refresh and load-more. A header row (always row 0, so list positions
 * are one past the adapter's) grows as the list is pulled down at its top; released past
 * its threshold it calls onRefresh until stopRefresh. The footer row calls onLoadMore when
 * tapped or pulled up at the end, until stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Damps the pull, so an 18px finger move grows the header by 10px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Upward drag, in raw pixels, needed at the end of the list before load-more starts.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * -1 means no gesture is being tracked yet.
	 */
	private float mLastY = -1;
	/**
	 * The outside listener. This view keeps itself as the real scroll listener and forwards calls
	 * to this one.
	 */
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	private LinearLayout mHeaderView;
	private TextView mHeaderHint;
	/**
	 * The release threshold, 60dp in pixels, so 120px at density 2.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private LinearLayout mFooterView;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Ensures the footer is added only once, however often setAdapter is called.
	 */
	private boolean mIsFooterReady = false;
	/**
	 * Counts header and footer rows too, as reported by onScroll.
	 */
	private int mTotalItemCount;
	private float mPullUpDelta;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Uses super, because the overridden setOnScrollListener would only store this view as the
		// outside listener.
		super.setOnScrollListener(this);
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderViewHeight = (int) (60 * density);

		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderView.addView(mHeaderHint);
		setHeaderHeight(0);
		// The header is added as a non-selectable row with no data.
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterHint = new TextView(context);
		mFooterHint.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
		mFooterHint.setText("查看更多");
		mFooterView.addView(mFooterHint);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer starts hidden and unclickable, so load-more stays off until
		// setPullLoadEnable(true).
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterHint.setVisibility(View.GONE);
			mFooterView.setClickable(false);
		} else {
			// Enabling also clears a load that is still marked as running.
			mPullLoading = false;
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText("查看更多");
			mFooterView.setClickable(true);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
		}
		mHeaderHint.setText("下拉刷新");
		// Collapses the header whether or not a refresh was running.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
		}
		mFooterHint.setText("查看更多");
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams() == null ? 0 : mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Negative heights clamp to 0. The hint is hidden whenever the height is 0.
		if (height < 0) {
			height = 0;
		}
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		if (lp == null) {
			// Created on first use, since a newly built header has no layout params.
			lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height);
		}
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
		mHeaderHint.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
	}

	private void updateHeaderHeight(float delta) {
		// A header at 100px with a delta of 30 becomes 130px. A negative delta shrinks it.
		setHeaderHeight((int) delta + getHeaderHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// The hint text changes only while no refresh is running.
			mHeaderHint.setText(getHeaderHeight() > mHeaderViewHeight ? "松开刷新数据" : "下拉刷新");
		}
		// Keeps the list at its top so the growing header stays in view.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderHeight();
		if (height == 0) {
			return;
		}
		// While refreshing, a header at or below the threshold stays where it is. A taller one
		// snaps back to the threshold. Otherwise it collapses to 0.
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		setHeaderHeight(mPullRefreshing ? mHeaderViewHeight : 0);
	}

	private void startLoadMore() {
		// Blocks repeat calls until stopLoadMore or setPullLoadEnable(true) clears mPullLoading.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the position when the gesture's down event was not seen, so the first move gives a
		// delta of 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUpDelta = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top, the header grows when pulled down, and it also shrinks when pushed up
			// while still visible. A 36px pull down adds 20px.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == mTotalItemCount - 1 && deltaY < 0) {
				mPullUpDelta += deltaY;
				if (mPullUpDelta < -PULL_LOAD_MORE_DELTA) {
					mPullUpDelta = 0;
					startLoadMore();
				}
			}
			break;
		// Covers up, cancel and any other action, and ends tracking.
		default:
			mLastY = -1;
			mPullUpDelta = 0;
			if (getFirstVisiblePosition() == 0) {
				// A release with the header past the threshold starts a refresh once.
				// resetHeaderHeight then holds it at the threshold.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					mHeaderHint.setText("正在加载...");
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		// Passed on to the ListView so normal scrolling and clicks still work.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Saved for the load-more check in onTouchEvent.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/** Told when the list is pulled for a refresh or for more rows. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}

/*
 * Registers itself as its own scroll listener, so a caller's setOnScrollListener replaces it and
 * stops the load-more call. On each scroll stop it checks whether the last position is visible.
 * onRefresh is declared but no code here calls it.
 */
package jeez.pms.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that asks its listener for more rows when scrolled to its last row.
 */
public class ListViewOnNet extends ListView implements AbsListView.OnScrollListener {

	private OnRefreshLoadingMoreListener listener;

	public ListViewOnNet(Context context) {
		this(context, null);
	}

	public ListViewOnNet(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshLoadingMoreListener listener) {
		this.listener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes header and footer views; the count check stops an empty list, where
		// both sides are -1, from firing.
		if (scrollState == SCROLL_STATE_IDLE && listener != null && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			listener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface OnRefreshLoadingMoreListener {
		void onRefresh();

		void onLoadMore();
	}
}

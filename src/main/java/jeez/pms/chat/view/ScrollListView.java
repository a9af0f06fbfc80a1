package jeez.pms.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Chat message list. While open, reaching the top asks the listener for older messages (OnLoad,
 * once until loadingComplete); reaching the bottom tells it to hide the new-message bubble.
 */
public class ScrollListView extends ListView implements AbsListView.OnScrollListener {

	private IReflashListener listener;
	private boolean open;
	private boolean loading;

	public ScrollListView(Context context) {
		this(context, null);
	}

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public void setInterfacs(IReflashListener listener) {
		this.listener = listener;
	}

	public void loadingComplete() {
		loading = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE || listener == null || getCount() == 0) {
			return;
		}
		if (open && !loading && getFirstVisiblePosition() == 0) {
			loading = true;
			listener.OnLoad();
		} else if (getLastVisiblePosition() == getCount() - 1) {
			listener.showBuddle();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface IReflashListener {
		void OnLoad();

		void showBuddle();
	}
}

/*
 * Mirrors an adapter as plain child views stacked vertically. Whenever an adapter is set or its
 * observer fires, every child is removed and one view per adapter position is built again, with no
 * recycling.
 */
package jeez.pms.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Vertical LinearLayout that shows every row of an adapter, for lists nested in list rows.
 * Rows are rebuilt when the adapter's data changes.
 */
public class ViewGroupForListView extends LinearLayout {

	private BaseAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			bindViews();
		}

		@Override
		public void onInvalidated() {
			bindViews();
		}
	};

	public ViewGroupForListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public ViewGroupForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * The observer moves from the old adapter to the new one, so only the current adapter triggers
	 * rebuilds; a null adapter just empties the layout.
	 */
	public void setAdapter(BaseAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		bindViews();
	}

	private void bindViews() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			// convertView is always null, so getView must inflate a fresh row each time.
			addView(adapter.getView(i, null, this));
		}
	}
}

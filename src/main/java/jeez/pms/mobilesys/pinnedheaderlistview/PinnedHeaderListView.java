/*
 * Pins the header of the section at the top of the list by drawing it over the rows, and lets the
 * next section's header push it upward. onScroll finds the section of the first visible adapter
 * row, asks the adapter for that section's header view, measures it and sets mHeaderOffset.
 * dispatchDraw then paints that view shifted by the offset, and the touch overrides treat any
 * event inside its area as a tap on the pinned header. mCurrentHeader, mHeaderOffset and
 * mCurrentSection are the state these paths share; an adapter that is not sectioned leaves
 * mAdapter null, so no header is pinned.
 */
package jeez.pms.mobilesys.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView over a SectionedBaseAdapter that keeps the header of the section at the top drawn
 * pinned there. setHeadsCount tells how many plain header views come before the sections.
 * Row taps go to OnItemClickListener (section header rows to onSectionClick); taps on the
 * pinned header go to OnHeaderClickListener with id 1 inside the right button area set by
 * setHeadRightButtonParams, else 0.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Outside scroll listener. The list registers itself as its own scroll listener, so
	 * setOnScrollListener only stores a listener here and both callbacks forward to it.
	 */
	private OnScrollListener mOnScrollListener;
	private SectionedBaseAdapter mAdapter;
	private View mCurrentHeader;
	/**
	 * Header view type of mCurrentHeader. When the next section's header uses another type, the
	 * old view is not offered back to the adapter for reuse.
	 */
	private int mCurrentHeaderViewType = 0;
	/**
	 * Vertical shift of the pinned header when drawn and hit-tested: 0, or negative while the next
	 * section's header is pushing it up.
	 */
	private float mHeaderOffset;
	private int mCurrentSection = 0;
	/**
	 * Plain header rows before the first section; onScroll subtracts this from the first visible
	 * position to get an adapter position.
	 */
	private int mHeadsCount = 0;
	/**
	 * Button rectangle in pinned-header coordinates, with the right margin measured from the
	 * list's right edge; a width of 0 (the default) disables the button area.
	 */
	private int mBtnWidth, mBtnHeight, mBtnRightMargin, mBtnTopMargin;
	private OnHeaderClickListener mOnHeaderClickListener;

	public PinnedHeaderListView(Context context) {
		super(context);
		// Uses super because this class's override only stores the listener and would never
		// register the list itself.
		super.setOnScrollListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public void setHeadsCount(int count) {
		mHeadsCount = count;
	}

	public void setHeadRightButtonParams(int width, int height, int rightMargin, int topMargin) {
		mBtnWidth = width;
		mBtnHeight = height;
		mBtnRightMargin = rightMargin;
		mBtnTopMargin = topMargin;
	}

	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		mOnHeaderClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Drops the header view built by the previous adapter so it is never drawn for the new
		// one.
		mCurrentHeader = null;
		// A SectionedBaseAdapter enables pinning; any other adapter makes onScroll clear the
		// header on every call.
		mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
		super.setAdapter(adapter);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// Converts to an adapter position. The value is negative while the plain header rows still
		// fill the top, and then nothing is pinned.
		int first = firstVisibleItem - mHeadsCount;
		if (mAdapter == null || mAdapter.getCount() == 0 || first < 0) {
			mCurrentHeader = null;
			mHeaderOffset = 0.0f;
			invalidate();
			return;
		}
		// The previous view is passed back for reuse only when the new section's header type
		// matches the old one.
		int section = mAdapter.getSectionForPosition(first);
		int viewType = mAdapter.getSectionHeaderViewType(section);
		mCurrentHeader = getSectionHeaderView(section,
				mCurrentHeaderViewType != viewType ? null : mCurrentHeader);
		// Measures again whenever the view still requests layout, which getSectionHeaderView skips
		// when both the section and the view are unchanged.
		ensurePinnedHeaderLayout(mCurrentHeader);
		mCurrentHeaderViewType = viewType;
		mCurrentSection = section;
		mHeaderOffset = 0.0f;

		// Scans the visible rows for real section headers, to push the pinned header away or hide
		// a row header it covers. Example: pinned height 40, the next header's top at 30 and its
		// height 40 give an offset of 30 - 40 = -10, so the pinned header is drawn 10 px higher.
		for (int i = first; i < first + visibleItemCount; i++) {
			if (mAdapter.isSectionHeader(i)) {
				View header = getChildAt(i - first);
				if (header == null) {
					break;
				}
				float headerTop = header.getTop();
				float pinnedHeaderHeight = mCurrentHeader.getMeasuredHeight();
				header.setVisibility(VISIBLE);
				if (pinnedHeaderHeight >= headerTop && headerTop > 0) {
					mHeaderOffset = headerTop - header.getHeight();
				} else if (headerTop <= 0) {
					header.setVisibility(INVISIBLE);
				}
			}
		}
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	private View getSectionHeaderView(int section, View oldView) {
		// A full layout is needed only when the view is new or shows another section.
		boolean shouldLayout = section != mCurrentSection || oldView == null;
		View view = mAdapter.getSectionHeaderView(section, oldView, this);
		if (shouldLayout) {
			ensurePinnedHeaderLayout(view);
		}
		return view;
	}

	private void ensurePinnedHeaderLayout(View header) {
		if (header.isLayoutRequested()) {
			// Width is the list's own width, exactly. Height is the layout height when it is
			// positive, otherwise the view's natural height.
			int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
			int heightSpec;
			android.view.ViewGroup.LayoutParams lp = header.getLayoutParams();
			if (lp != null && lp.height > 0) {
				heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			} else {
				heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			header.measure(widthSpec, heightSpec);
			// Laid out at the origin, because dispatchDraw positions it with a canvas translation
			// rather than through the view tree.
			header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mAdapter == null || mCurrentHeader == null) {
			return;
		}
		// Saves the canvas so the translation and clip apply only to the pinned header and not to
		// later drawing.
		int saveCount = canvas.save();
		canvas.translate(0, mHeaderOffset);
		// The clip is in translated coordinates, so a header pushed up by mHeaderOffset is cut at
		// its own bottom edge.
		canvas.clipRect(0, 0, getWidth(), mCurrentHeader.getMeasuredHeight());
		mCurrentHeader.draw(canvas);
		canvas.restoreToCount(saveCount);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taking the whole gesture keeps the row that lies under the pinned header from receiving
		// the touch.
		if (isOnPinnedHeader(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isOnPinnedHeader(ev)) {
			// Reports a click only on ACTION_UP. Down and move events inside the header are
			// consumed without a callback, and nothing is reported while the list is disabled.
			if (ev.getAction() == MotionEvent.ACTION_UP && mOnHeaderClickListener != null && isEnabled()) {
				int position = headerPosition(mCurrentSection);
				// Shifts y into pinned-header coordinates by undoing the offset.
				float x = ev.getX(), y = ev.getY() - mHeaderOffset;
				int right = getWidth() - mBtnRightMargin;
				// Example: list width 720, right margin 20 and button width 60 give a hit range of
				// x from 640 to 700.
				boolean onButton = mBtnWidth > 0 && x >= right - mBtnWidth && x <= right
						&& y >= mBtnTopMargin && y <= mBtnTopMargin + mBtnHeight;
				mOnHeaderClickListener.headerViewClick(mCurrentSection, position, onButton ? 1 : 0);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isOnPinnedHeader(MotionEvent ev) {
		// The hit area runs from the list top down to the pinned header's visible bottom, which is
		// its height plus the (zero or negative) offset.
		return mCurrentHeader != null && ev.getY() >= 0
				&& ev.getY() <= mHeaderOffset + mCurrentHeader.getMeasuredHeight();
	}

	/** List position (header views included) of a section's header row. */
	private int headerPosition(int section) {
		// Each earlier section takes its items plus one header row. Example: counts [2, 3] with
		// mHeadsCount 1 give section 1 the position (2 + 1) + 1 = 4.
		int position = 0;
		for (int i = 0; i < section; i++) {
			position += mAdapter.getCountForSection(i) + 1;
		}
		return position + mHeadsCount;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stored only, to be called from onScroll and onScrollStateChanged.
		mOnScrollListener = l;
	}

	public void setOnItemClickListener(PinnedHeaderListView.OnItemClickListener listener) {
		// Accepts only the sectioned listener type, so taps arrive already split by section.
		super.setOnItemClickListener(listener);
	}

	/** Row taps, split into section header rows and item rows. */
	public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
			// A ListView that has header views wraps its adapter in HeaderViewListAdapter, so the
			// sectioned adapter may have to be unwrapped below.
			ListAdapter adapter = ((ListView) adapterView).getAdapter();
			int headers = ((ListView) adapterView).getHeaderViewsCount();
			// Taps on plain header rows give a negative position and are dropped, as are footer
			// rows past the adapter count.
			int position = rawPosition - headers;
			if (position < 0) {
				return;
			}
			SectionedBaseAdapter sectioned = null;
			if (adapter instanceof SectionedBaseAdapter) {
				sectioned = (SectionedBaseAdapter) adapter;
			} else if (adapter instanceof android.widget.HeaderViewListAdapter) {
				ListAdapter wrapped = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
				if (wrapped instanceof SectionedBaseAdapter) {
					sectioned = (SectionedBaseAdapter) wrapped;
				}
			}
			if (sectioned == null || position >= sectioned.getCount()) {
				return;
			}
			// The section comes from the flat position. Header rows report only the section; item
			// rows also get their index inside the section.
			int section = sectioned.getSectionForPosition(position);
			if (sectioned.isSectionHeader(position)) {
				onSectionClick(adapterView, view, section, id);
			} else {
				onItemClick(adapterView, view, section, sectioned.getPositionInSectionForPosition(position), id);
			}
		}

		public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

		public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
	}

	public interface OnHeaderClickListener {
		void headerViewClick(int section, int position, int id);
	}
}

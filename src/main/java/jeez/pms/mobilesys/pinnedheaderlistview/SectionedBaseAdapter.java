/*
 * Maps the flat positions a ListView uses to section and in-section indexes, for subclasses that
 * supply only per-section counts and views. Each section takes one header row plus its items, so a
 * section of n items spans n + 1 positions. The section count, each section's count and each
 * looked-up mapping are cached, and only notifyDataSetChanged or notifyDataSetInvalidated reset
 * them, so a subclass must call one of these after its data changes.
 */
package jeez.pms.mobilesys.pinnedheaderlistview;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of a list split into sections: each section is its header row followed by its
 * items. Subclasses give counts and views per section; flat list positions are mapped here.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	/**
	 * Both constants are 0. getItemViewType offsets header types by getItemViewTypeCount, so with
	 * the defaults items use type 0 and headers use type 1.
	 */
	private static final int HEADER_VIEW_TYPE = 0;
	private static final int ITEM_VIEW_TYPE = 0;

	/**
	 * Caches keyed by flat position (section index, and index within the section) and by section
	 * (item count).
	 */
	private SparseArray<Integer> mSectionPositionCache = new SparseArray<Integer>();
	private SparseArray<Integer> mSectionCache = new SparseArray<Integer>();
	private SparseArray<Integer> mSectionCountCache = new SparseArray<Integer>();
	/**
	 * -1 means "not computed since the last reset".
	 */
	private int mCount = -1;
	private int mSectionCount = -1;

	@Override
	public void notifyDataSetChanged() {
		clearCaches();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		clearCaches();
		super.notifyDataSetInvalidated();
	}

	private void clearCaches() {
		mSectionCache.clear();
		mSectionPositionCache.clear();
		mSectionCountCache.clear();
		mCount = -1;
		mSectionCount = -1;
	}

	@Override
	public final int getCount() {
		// Example: counts [2, 3] give (2 + 1) + (3 + 1) = 7 rows.
		if (mCount >= 0) {
			return mCount;
		}
		int count = 0;
		for (int i = 0; i < internalGetSectionCount(); i++) {
			count += internalGetCountForSection(i);
			count++;
		}
		mCount = count;
		return count;
	}

	@Override
	public final Object getItem(int position) {
		if (isSectionHeader(position)) {
			return null;
		}
		return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final long getItemId(int position) {
		if (isSectionHeader(position)) {
			return -1;
		}
		return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (isSectionHeader(position)) {
			return getSectionHeaderView(getSectionForPosition(position), convertView, parent);
		}
		return getItemView(getSectionForPosition(position), getPositionInSectionForPosition(position),
				convertView, parent);
	}

	@Override
	public final int getItemViewType(int position) {
		if (isSectionHeader(position)) {
			// Header types are placed after all item types, so the two ranges never collide within
			// getViewTypeCount.
			return getItemViewTypeCount() + getSectionHeaderViewType(getSectionForPosition(position));
		}
		return getItemViewType(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final int getViewTypeCount() {
		return getItemViewTypeCount() + getSectionHeaderViewTypeCount();
	}

	public final int getSectionForPosition(int position) {
		Integer cached = mSectionCache.get(position);
		if (cached != null) {
			return cached;
		}
		int sectionStart = 0;
		// Linear walk over the sections, cached per position. Example: with counts [2, 3], section
		// 0 spans 0..2 and section 1 spans 3..6, so position 4 maps to 1. A position past the end
		// returns 0 and is not cached.
		for (int i = 0; i < internalGetSectionCount(); i++) {
			int sectionEnd = sectionStart + internalGetCountForSection(i) + 1;
			if (position >= sectionStart && position < sectionEnd) {
				mSectionCache.put(position, i);
				return i;
			}
			sectionStart = sectionEnd;
		}
		return 0;
	}

	public int getPositionInSectionForPosition(int position) {
		Integer cached = mSectionPositionCache.get(position);
		if (cached != null) {
			return cached;
		}
		int sectionStart = 0;
		for (int i = 0; i < internalGetSectionCount(); i++) {
			int sectionEnd = sectionStart + internalGetCountForSection(i) + 1;
			if (position >= sectionStart && position < sectionEnd) {
				// Subtracting one more skips the header row, so a header gets -1. Example:
				// position 4, section start 3: 4 - 3 - 1 = 0, the first item.
				int positionInSection = position - sectionStart - 1;
				mSectionPositionCache.put(position, positionInSection);
				return positionInSection;
			}
			sectionStart = sectionEnd;
		}
		return 0;
	}

	public final boolean isSectionHeader(int position) {
		int sectionStart = 0;
		// Not cached. The walk stops as soon as a section start passes the position, so the cost
		// grows only with the section index.
		for (int i = 0; i < internalGetSectionCount(); i++) {
			if (position == sectionStart) {
				return true;
			} else if (position < sectionStart) {
				return false;
			}
			sectionStart += internalGetCountForSection(i) + 1;
		}
		return false;
	}

	/**
	 * An override must return a value below getItemViewTypeCount, since ListView requires view
	 * types in 0..getViewTypeCount()-1.
	 */
	public int getItemViewType(int section, int position) {
		return ITEM_VIEW_TYPE;
	}

	public int getItemViewTypeCount() {
		return 1;
	}

	/**
	 * Header types are likewise limited to 0..getSectionHeaderViewTypeCount()-1.
	 */
	public int getSectionHeaderViewType(int section) {
		return HEADER_VIEW_TYPE;
	}

	public int getSectionHeaderViewTypeCount() {
		return 1;
	}

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	/**
	 * Calls getCountForSection once per section until the next reset.
	 */
	private int internalGetCountForSection(int section) {
		Integer cached = mSectionCountCache.get(section);
		if (cached != null) {
			return cached;
		}
		int count = getCountForSection(section);
		mSectionCountCache.put(section, count);
		return count;
	}

	private int internalGetSectionCount() {
		if (mSectionCount >= 0) {
			return mSectionCount;
		}
		mSectionCount = getSectionCount();
		return mSectionCount;
	}
}

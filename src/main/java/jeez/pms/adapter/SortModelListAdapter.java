package jeez.pms.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.SortModel;
import jeez.pms.mobilesys.R;

/**
 * Rows of SortModels sorted by their letter (getSortLetters): the first row of each letter
 * shows the letter above it. Each row shows a title, an optional second line and, where the
 * subclass keeps a selection, a check box (R.id.checkbox).
 */
abstract class SortModelListAdapter extends BaseAdapter implements SectionIndexer {

	public List<SortModel> list;
	protected Context mContext;

	SortModelListAdapter(Context context, List<SortModel> list) {
		this.mContext = context;
		this.list = list == null ? new ArrayList<SortModel>() : list;
	}

	public void updateListView(List<SortModel> list) {
		this.list = list == null ? new ArrayList<SortModel>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The letter char of a row, or -1 when it has none. */
	@Override
	public int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		return TextUtils.isEmpty(letters) ? -1 : letters.toUpperCase().charAt(0);
	}

	/** The first row whose letter is section, or -1. */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	protected String title(SortModel model) {
		return model.getName();
	}

	/** Second line of a row; empty hides it. */
	protected String subtitle(SortModel model) {
		return null;
	}

	/** Check state of a row, or null for no check box. */
	protected Boolean checked(int position) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sort_list, null);
			vh = new ViewHolder();
			vh.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			vh.tvTitle = (TextView) convertView.findViewById(R.id.title);
			vh.tvSub = (TextView) convertView.findViewById(R.id.tv_sub);
			vh.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		SortModel model = list.get(position);
		int section = getSectionForPosition(position);
		if (section != -1 && position == getPositionForSection(section)) {
			vh.tvLetter.setVisibility(View.VISIBLE);
			vh.tvLetter.setText(model.getSortLetters());
		} else {
			vh.tvLetter.setVisibility(View.GONE);
		}
		vh.tvTitle.setText(title(model));
		String sub = subtitle(model);
		vh.tvSub.setVisibility(TextUtils.isEmpty(sub) ? View.GONE : View.VISIBLE);
		vh.tvSub.setText(sub);
		Boolean checked = checked(position);
		vh.checkBox.setVisibility(checked == null ? View.GONE : View.VISIBLE);
		vh.checkBox.setChecked(checked != null && checked);
		return convertView;
	}

	static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		TextView tvSub;
		CheckBox checkBox;
	}
}

/*
 * Shows SortModel entries for picking, in single or multi mode chosen by param. In "more" mode
 * each row has a checkbox whose state is read from map, keyed by position. Rows whose id is listed
 * in ids are forced checked and recorded in map. updateListView swaps in new data and ids and
 * resets every map entry to false before redrawing.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jeez.pms.bean.SortModel;
import jeez.pms.mobilesys.R;

public class SourceDataSelectAdapter extends BaseAdapter implements
		SectionIndexer {
	public List<SortModel> list = null;
	private Context mContext;
	public ViewHolder viewHolder;
	/**
	 * "single" hides the checkbox, "more" shows it; any other value leaves the checkbox visibility
	 * unchanged.
	 */
	private String param;
	/**
	 * Preselected ids as strings, matched against each SortModel id written in decimal.
	 */
	private List<String> ids;
	/**
	 * Checked state per list position; it needs an entry for every position because getView
	 * unboxes map.get(position).
	 */
	public Map<Integer,Boolean> map;
	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tvTitle;
		TextView tvLetter;
		TextView tvPost;
		TextView tvHouse;
		ImageView imHead;
		CheckBox checkBox;
	}

	public void updateListView(List<SortModel> list,List<String> ids) {
		this.list = list;
		this.ids = ids;
		// Rebuilt on every data swap so old positions do not carry their checked state over to
		// different items.
		map = new HashMap<Integer,Boolean>();
		for(int i=0;i<list.size();i++){
			map.put(i, false);
		}
		notifyDataSetChanged();
	}

	public SourceDataSelectAdapter(List<SortModel> list, Context mContext,String param,List<String> ids) {
		this.list = list;
		this.mContext = mContext;
		this.param = param;
		this.ids = ids;
		map = new HashMap<Integer,Boolean>();
		for(int i=0;i<list.size();i++){
			map.put(i, false);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final SortModel mContent = list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item1, null);
			viewHolder.tvTitle = ((TextView) convertView
					.findViewById(R.id.title));
			viewHolder.tvLetter =((TextView) convertView
							.findViewById(R.id.catalog));
			viewHolder.tvPost = ((TextView) convertView.findViewById(R.id.post));
			viewHolder.tvHouse = ((TextView) convertView.findViewById(R.id.tv_house));
			viewHolder.imHead = (ImageView) convertView
					.findViewById(R.id.imhead);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			
		}
		viewHolder.imHead.setVisibility(View.GONE);
		int section = getSectionForPosition(position);

		// Only the first row of a section gets the letter text, but the letter view is hidden in
		// both branches.
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.GONE);
			viewHolder.tvLetter.setText(mContent.getSortLetters().toString());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		
		// An address of the literal string "(null)" counts as missing, so only the name is shown.
		if (!mContent.getAddress().equals("(null)"))
		{	
			viewHolder.tvTitle.setText(mContent.getName() + mContent.getAddress());
		}
		else
		{
			viewHolder.tvTitle.setText(mContent.getName());
		}
		viewHolder.tvPost.setVisibility(View.GONE);
		viewHolder.tvHouse.setText(mContent.getContactperson());
		

		// The contact line is shown only when it is non-null and not empty.
		if(null != mContent.getContactperson()  && !mContent.getContactperson().equals("")){
			viewHolder.tvHouse.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tvHouse.setVisibility(View.GONE);
		}
		
		
		if(param.equals("single")){
			viewHolder.checkBox.setVisibility(View.GONE);
		}else if(param.equals("more")){
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			// The stored state is applied first so checkimpid can then force preselected rows to
			// checked.
			viewHolder.checkBox.setChecked(map.get(position));
			
			checkimpid(position,mContent.getId(),viewHolder.checkBox);
			
		}

		return convertView;

	}
	/**
	 * Scans every id and marks the row checked on a match, e.g. postid 42 matches "42". It never
	 * clears a state, so unmatched rows keep whatever map holds.
	 */
	private void checkimpid(int position,int postid, CheckBox checkbox){
		if(this.ids != null && this.ids.size() > 0){
			for(int i=0;i<this.ids.size();i++){
				if (this.ids.get(i).equals(postid + "")){
					map.put(position, true);
					checkbox.setChecked(true);
				}
				
			}
		}
	}
	
	

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section is the char code of the first sort letter as stored, e.g. "B..." gives 66;
		// it is not uppercased.
		return list.get(position).getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan returning the first index whose uppercased first letter equals section, or
		// -1 when none does.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Returns the first non-space character uppercased when it is A to Z and "#" otherwise, e.g. "
	 * zhang" gives "Z" and "1a" gives "#"; the trimmed string must not be empty.
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

}

/*
 * The arrow opens a PopupWindow list built on first use, and DownAdapter reads dataSource
 * directly, so notifyData only swaps the list and tells the adapter. Each row captures its key:
 * tapping the row fills the box, closes the popup and notifies, while the remove mark only
 * notifies, leaving the listener to change the data and call notifyData. With no entries showList
 * does nothing.
 */
package jeez.pms.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.DownEntity;
import jeez.pms.common.ListenerSource;
import jeez.pms.mobilesys.R;

/**
 * Edit box with a drop-down of remembered entries (dataSource keys). Picking an entry puts its
 * key in the box and fires OnListItemClickListener; its delete mark fires
 * OnListItemRemoveListener with the key.
 */
public class EditDownList extends LinearLayout {

	public EditText etEditText;
	public ImageView imageView;
	public List<DownEntity> dataSource;
	public ListenerSource OnListItemClickListener;
	public ListenerSource OnListItemRemoveListener;

	private PopupWindow popupWindow;
	private DownAdapter adapter;

	public EditDownList(Context context) {
		this(context, null);
	}

	public EditDownList(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.edit_down_list, this, true);
		etEditText = (EditText) findViewById(R.id.et_down_text);
		imageView = (ImageView) findViewById(R.id.iv_down_arrow);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showList();
			}
		});
	}

	public String getTextString() {
		return etEditText.getText().toString().trim();
	}

	/** Replaces the entries; with isLastLoginName the first entry's key is put in the box. */
	public void notifyData(List<DownEntity> list, boolean isLastLoginName) {
		dataSource = list;
		if (isLastLoginName && list != null && list.size() > 0) {
			etEditText.setText(list.get(0).getKey());
		}
		// The arrow shows only with two or more entries; a single entry can still reach the box
		// through isLastLoginName.
		imageView.setVisibility(list != null && list.size() > 1 ? View.VISIBLE : View.GONE);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// A null or empty list closes an open popup, for example after the last entry was removed.
		if (popupWindow != null && (list == null || list.isEmpty())) {
			popupWindow.dismiss();
		}
	}

	private void showList() {
		if (dataSource == null || dataSource.isEmpty()) {
			return;
		}
		if (popupWindow == null) {
			ListView listView = new ListView(getContext());
			adapter = new DownAdapter();
			listView.setAdapter(adapter);
			// The width comes from this view as it is when the popup is first built and is kept
			// afterwards; the focusable flag, setOutsideTouchable and the background let a tap
			// outside dismiss it.
			popupWindow = new PopupWindow(listView, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
			popupWindow.setOutsideTouchable(true);
		}
		// Refreshed before every show, so entries changed since the last open appear.
		adapter.notifyDataSetChanged();
		popupWindow.showAsDropDown(this);
	}

	private class DownAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataSource == null ? 0 : dataSource.size();
		}

		@Override
		public DownEntity getItem(int position) {
			return dataSource.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.edit_down_list_item, parent, false);
			}
			// Rows are reused through convertView, so the listeners are set again on every call to
			// carry the current row's key.
			final String key = getItem(position).getKey();
			((TextView) convertView.findViewById(R.id.tv_item_key)).setText(key);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					etEditText.setText(key);
					popupWindow.dismiss();
					if (OnListItemClickListener != null) {
						OnListItemClickListener.notifyEvent(key);
					}
				}
			});
			convertView.findViewById(R.id.iv_item_remove).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (OnListItemRemoveListener != null) {
						OnListItemRemoveListener.notifyEvent(key);
					}
				}
			});
			return convertView;
		}
	}
}

/*
 * Lists mail items. Each row shows the other party, a shortened subject, the first content value,
 * a send time formatted by how recent it is, and an unread dot. A fresh row is inflated on every
 * getView call. The view holder is stored under a keyed tag, while the row's plain tag holds the
 * bound WorkItemInfo so other code can read the item back from the view.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import jeez.pms.bean.ContentItem;
import jeez.pms.bean.WorkItemInfo;
import jeez.pms.imageutil.AsyncImageLoader;
import jeez.pms.mobilesys.R;

public class EmailAdapter extends ArrayAdapter<WorkItemInfo> {
	/**
	 * The same list is passed to the ArrayAdapter superclass, so the count it reports and the
	 * items getView reads come from one shared list.
	 */
	public List<WorkItemInfo> list;
	private Context context;
	private AsyncImageLoader loader = new AsyncImageLoader();

	public EmailAdapter(Context context, int itemViewId, List<WorkItemInfo> list) {
		super(context, itemViewId, list);
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = LayoutInflater.from(context).inflate(
				R.layout.emailitem, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.ivHeader = (ImageView) rowView
				.findViewById(R.id.iv_header);
		viewHolder.tv1 = (TextView) rowView.findViewById(R.id.tv_sender);
		viewHolder.tv2 = (TextView) rowView.findViewById(R.id.tv_subject);
		viewHolder.tv3 = (TextView) rowView.findViewById(R.id.tv_content);
		viewHolder.tv4 = (TextView) rowView.findViewById(R.id.tv_sendtime);
		viewHolder.ivRound = (ImageView) rowView
				.findViewById(R.id.iv_round);
		// The holder is stored under a keyed tag so the plain tag stays free for the WorkItemInfo
		// set at the end of binding.
		rowView.setTag(R.id.undeal_entity_vh, viewHolder);

		if (null != list && !list.isEmpty()) {
			// A position past the end of the list falls back to the first item instead of
			// throwing. For example, position 5 on a 3-item list shows item 0.
			int tempPosition = position > list.size() - 1 ? 0 : position;
			WorkItemInfo info = list.get(tempPosition);
			String sendTime = info.getSendTime();
			// Entity ID -4 shows the receiver rather than the sender. Only entity ID -5 shows the
			// unread marker, and only while the item is unread.
			if (info.getEntityID() == -4) {
				viewHolder.tv1.setText(info.getReceiver());
			} else {
				viewHolder.tv1.setText(info.getSender());
			}
			if (info.getEntityID() == -5 && !info.isIsRead()) {
				viewHolder.ivRound.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivRound.setVisibility(View.GONE);
			}
			if (null != info.getSubject()) {
				// Subjects longer than 20 characters are cut to their first 15 plus "-". For
				// example, a 25-character subject shows 15 characters and a dash, while shorter
				// subjects are shown whole.
				if (info.getSubject().length() > 20) {
					viewHolder
							.tv2
							.setText(TextUtils.isEmpty(info.getSubject()) ? ""
									: (info.getSubject().substring(0, 15) + "-"));
				} else {
					viewHolder.tv2.setText(TextUtils.isEmpty(info.getSubject()) ? "": info.getSubject());
				}

			}
			List<ContentItem> contents = list.get(tempPosition).getItems();
			if (contents != null && contents.size() > 0) {
				String content = contents.get(0).getValue();
				viewHolder.tv3.setText(TextUtils.isEmpty(content) ? "": (content));
			}
			int currntYear = Calendar.getInstance().get(Calendar.YEAR);// 当前年份
			String yearString = String.valueOf(currntYear);// 当前年份的字符串
			// Group types 0, 1 and 2 show the last five characters of the send time, prefixed by
			// nothing, 昨天 or 前天 respectively. Other groups take the first four characters as the
			// year: if they equal the current year, characters 5 to 9 are shown, otherwise the
			// whole string.
			if (info.getGroupType() == 0) {//今天
				viewHolder.tv4.setText(sendTime.substring(
						sendTime.length() - 5, sendTime.length()));
			} else if (info.getGroupType() == 1) {//昨天
				viewHolder.tv4.setText("昨天"
						+ sendTime.substring(sendTime.length() - 5,
								sendTime.length()));
			} else if (info.getGroupType() == 2) {//前天
				viewHolder.tv4.setText("前天"
						+ sendTime.substring(sendTime.length() - 5,
								sendTime.length()));
			} else {//其他
				String sendYear = sendTime.substring(0, 4);
				if (sendYear.equals(yearString)) {
					viewHolder.tv4.setText(sendTime.substring(5, 10));
				} else {
					viewHolder.tv4.setText(sendTime);
				}
			}

			rowView.setTag(info);
		}

		return rowView;
	}

	private class ViewHolder {
		private ImageView ivHeader, ivRound;
		private TextView tv1, tv2, tv3, tv4;
	}
}

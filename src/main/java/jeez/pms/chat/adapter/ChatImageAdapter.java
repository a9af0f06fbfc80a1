package jeez.pms.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.SortModel;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.mobilesys.R;

/**
 * Group members as a grid of heads and names. When members can be managed (a group being
 * created, or a managed group of type 1 opened by its creator) the grid starts with an "add"
 * cell and, with two or more members, a "remove" cell; members follow.
 */
public class ChatImageAdapter extends BaseAdapter {

	private final Context context;
	private final List<SortModel> list;
	private final boolean manage;

	public ChatImageAdapter(Context context, List<SortModel> list) {
		this.context = context;
		this.list = list;
		this.manage = true;
	}

	public ChatImageAdapter(Context context, List<SortModel> list, boolean isGroupCreate) {
		this.context = context;
		this.list = list;
		this.manage = isGroupCreate && CommonUtils.Current_GroupType == 1;
	}

	private int actionCount() {
		if (!manage) {
			return 0;
		}
		return list != null && list.size() >= 2 ? 2 : 1;
	}

	@Override
	public int getCount() {
		return (list == null ? 0 : list.size()) + actionCount();
	}

	@Override
	public Object getItem(int position) {
		int i = position - actionCount();
		return i < 0 ? null : list.get(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_member, null);
		}
		ImageView ivHead = (ImageView) convertView.findViewById(R.id.iv_member_head);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_member_name);
		int i = position - actionCount();
		if (i < 0) {
			ivHead.setImageResource(position == 0 ? R.drawable.jv_shape_add : R.drawable.jv_shape_remove);
			tvName.setText(position == 0 ? "添加" : "删除");
		} else {
			SortModel model = list.get(i);
			ivHead.setImageResource(R.drawable.jv_shape_head);
			tvName.setText(model.getName());
		}
		return convertView;
	}
}

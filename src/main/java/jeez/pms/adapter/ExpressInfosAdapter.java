/*
 * Lists parcel records. Each row shows the tracking number, receiver, address and remark, plus a
 * signed or unsigned badge with the matching time. Rows are recycled through a ViewHolder kept in
 * the view's tag, and every field is rewritten on each bind so a reused row shows no stale text.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.ExpressInfo;
import jeez.pms.mobilesys.R;

public class ExpressInfosAdapter extends BaseAdapter {

	private Context context;
	private List<ExpressInfo> list;

	public ExpressInfosAdapter(Context context, List<ExpressInfo> list){
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is not called for it.
		return list == null ? 0 : list.size();
	}

	@Override
	public ExpressInfo getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_express_info, null);
			vh = new ViewHolder();
			vh.tv_express_num = (TextView) convertView.findViewById(R.id.tv_express_num);
			vh.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			vh.tv_receiver = (TextView) convertView.findViewById(R.id.tv_receiver);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			vh.tv_marker = (TextView) convertView.findViewById(R.id.tv_marker);
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.tv_express_num.setText("快递单号:" + list.get(position).getExpressNo());
		// An empty or null sign time counts as unsigned: the badge reads 未签收 on the "no"
		// background and the creation time is shown. Otherwise the badge reads 已签收 on the "yes"
		// background and the sign time is shown.
		if(TextUtils.isEmpty(list.get(position).getSignTime())){
			vh.tv_status.setText("未签收");
			// The background is set in both branches because a recycled row may still carry the
			// other state's drawable.
			vh.tv_status.setBackgroundResource(R.drawable.bg_training_evaluate_no);
			vh.tv_time.setText(list.get(position).getCreateTime());
		}else{
			vh.tv_status.setText("已签收");
			vh.tv_status.setBackgroundResource(R.drawable.bg_training_evaluate_yes);
			vh.tv_time.setText(list.get(position).getSignTime());
		}
		vh.tv_receiver.setText("收件人:" + list.get(position).getReciever());
		vh.tv_address.setText(list.get(position).getAddress());
		vh.tv_marker.setText(list.get(position).getRemark());
		
		return convertView;
	}

	static class ViewHolder{
		TextView tv_express_num;
		TextView tv_status;
		TextView tv_receiver;
		TextView tv_time;
		TextView tv_address;
		TextView tv_marker;
	}
}

/*
 * Array adapter showing each UndertakeBean as two lines: org name with bill number, and the date
 * range. Rows are recycled through a ViewHolder kept in the view tag.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.UndertakeBean;
import jeez.pms.mobilesys.R;

public class UndertakeListAdapter extends ArrayAdapter<UndertakeBean> {
	
	private static final String tag = "UndertakeListAdapter";
	
	private Context cxt;
	public List<UndertakeBean> list;
	
	public UndertakeListAdapter(Context cxt, int resource, List<UndertakeBean> list)	{		
		super(cxt, resource, list);
		this.cxt = cxt;
		this.list= list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(cxt).inflate(R.layout.jz_item_undertake_list, null);
			holder = new ViewHolder();
			holder.tvPlanName = (TextView) convertView.findViewById(R.id.tvPlanName);
			holder.tvPlanDate = (TextView) convertView.findViewById(R.id.tvPlanDate);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// With an empty or null list, a recycled view keeps its earlier text.
		if (list != null && !list.isEmpty()){
			UndertakeBean undertakeBean = list.get(position);
			// Produces text like "OrgName(BillNo)", and the next line gives "begin~end".
			holder.tvPlanName.setText(undertakeBean.getOrgName()+"("+undertakeBean.getBillNo()+")");
			holder.tvPlanDate.setText(undertakeBean.getBeginDate()+"~"+undertakeBean.getEndDate());
		}
		return convertView;
	}

	/**
	 * Holds the two text views of an inflated row so recycled rows skip lookups.
	 */
	private class ViewHolder{
		private TextView tvPlanName;
		private TextView tvPlanDate;
	}
	
}

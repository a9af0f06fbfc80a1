/*
 * Lists maintenance equipment as checkable rows, writing each check state straight into the item's
 * IsSelected flag, 1 for checked and 0 for not. Tapping anywhere on a row flips its checkbox,
 * which in turn updates the model. Equipment whose comma-separated plan id list already holds this
 * adapter's plan id is shown in red and passed to CommonUtils.enableListView with false. Other
 * equipment with a plan id list is shown grey, and equipment with no list keeps the layout's
 * colour.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import jeez.pms.bean.MaintainEquipment;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.mobilesys.R;

public class MaintainDeviceAdapter extends BaseAdapter {
	private Context mContext;
	private List<MaintainEquipment> mList;
	private int epuipMentPlanDateID;

	public MaintainDeviceAdapter(Context mContext,List<MaintainEquipment> mList,int epuipMentPlanDateID) {
		this.mContext = mContext;
		this.mList = mList;
		this.epuipMentPlanDateID=epuipMentPlanDateID;
	}

	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}

	@Override
	public MaintainEquipment getItem(int position) {
		// Returns null for a null or empty list, whereas getView reads mList directly and needs it
		// filled.
		return mList==null||mList.size()==0?null:mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		// 设备对象
		final MaintainEquipment obdb = mList.get(position);
		View view = View.inflate(mContext, R.layout.item_maintain_device,null);
		holder.ll_maintain_device = (LinearLayout) view.findViewById(R.id.ll_maintain_device);
		// 复选框
		holder.cb_device_name = (CheckBox) view.findViewById(R.id.cb_device_name);
		// 维修设备名称
		holder.tv_device_name = (TextView) view.findViewById(R.id.tv_device_name);
		// 分割线
		holder.view_line = view.findViewById(R.id.view_line);
		
		// Only flips the checkbox; the model is updated by the checkbox's own change listener.
		holder.ll_maintain_device.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (holder.cb_device_name.isChecked()) {
							holder.cb_device_name.setChecked(false);
						} else {
							holder.cb_device_name.setChecked(true);
						}
					}
				});
		
		// Attached before the initial state is set below, so setting that state can pass through
		// here too, writing the same value back into the model.
		holder.cb_device_name.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if (isChecked) {
							obdb.setIsSelected(1);
						} else {
							obdb.setIsSelected(0);
						}
					}
				});
		
		if (obdb.getIsSelected() == 1) {
			holder.cb_device_name.setChecked(true);
		} else {
			holder.cb_device_name.setChecked(false);

		}
		holder.tv_device_name.setText(obdb.getName());
		
		// Example: ids 12,35 with plan id 35 split into 12 and 35, which holds 35, so the row
		// turns red. Parts are not trimmed, so 12, 35 would yield " 35" and not match.
		String epuipMentPlanDateIDs = obdb.getEpuipMentPlanDateIDs();//当前产品被维修计划ID
		//若当前项目被维修计划项目ID集合是不为空的，做禁用操作
		if(!TextUtils.isEmpty(epuipMentPlanDateIDs)){
			//按逗号拆分ID集合
			List<String> epuipMentPlanDateIDslist = Arrays.asList(epuipMentPlanDateIDs.split(","));
			//判断是否包含当前维修计划ID
			boolean isContain = epuipMentPlanDateIDslist.contains(String.valueOf(epuipMentPlanDateID));
			if(isContain){
				//禁用
				CommonUtils.enableListView(view, false);
				holder.tv_device_name.setTextColor(mContext.getResources().getColor(R.color.red));
			}else{
				holder.tv_device_name.setTextColor(mContext.getResources().getColor(R.color.edgray));
			}
		}
		return view;
	}

	static class ViewHolder {
		LinearLayout ll_maintain_device;
		CheckBox cb_device_name;
		TextView tv_device_name;
		View view_line;
	}
}

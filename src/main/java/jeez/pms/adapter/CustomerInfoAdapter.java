/*
 * Supplies a pinned-header sectioned list with six fixed customer groups, selected by section
 * index 0 to 5: arrears, advance receipts, rooms, family members, repair bills and feedback bills.
 * sectionList gives each group's total count, datas holds the rows loaded so far per section, and
 * status holds each section's expanded flag; the caller fills these and refreshes the list.
 * Headers reuse recycled views through GroupViewHolder, while item rows are inflated fresh on
 * every call. Family-member rows list their phone numbers, and tapping one opens a call/SMS
 * dialog. Repair and feedback rows put a "load more" footer on the last loaded row, which sends a
 * "loadmore" broadcast carrying the section.
 */
package jeez.pms.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.HouseBean;
import jeez.pms.bean.Member;
import jeez.pms.bean.ProtestBill;
import jeez.pms.bean.SelfInfo;
import jeez.pms.bean.ServiceBill;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.pinnedheaderlistview.SectionedBaseAdapter;
import jeez.pms.view.MyListView;

public class CustomerInfoAdapter extends SectionedBaseAdapter {
	
	//组view
	public static class GroupViewHolder {
		public RelativeLayout rl_group;
		public ImageView iv_jiantou;
		public TextView tv_name;
		public TextView tv_num;
		public ProgressBar pb;
		public View v_line;
	}
	/**
	 * Shared field overwritten by every getSectionHeaderView call, so it only refers to the header
	 * bound most recently.
	 */
	public GroupViewHolder groupHolder;

	
	//子项view，字段后缀为所属组下标
	public static class ChildViewHolder1 {
		TextView tv_room_num2;
		TextView tv_room_name2;
		TextView tv_name3;
		MyListView mlv_phone3;
		TextView tv_time_title4;
		TextView tv_time4;
		TextView tv_status4;
		TextView tv_content4;
		LinearLayout ll_more4;
		TextView tv_more4;
		LinearLayout ll_pb4;
		TextView tv_time_title5;
		TextView tv_time5;
		TextView tv_status5;
		TextView tv_content5;
		LinearLayout ll_more5;
		TextView tv_more5;
		LinearLayout ll_pb5;
	}

	
	
	private Context context;
	/**
	 * Entry i is section i's total count; the header prints it and setLoadMoreStatus casts it to
	 * Integer, so entries must be Integer, and the list's size fixes the number of sections.
	 */
	public List sectionList;//各组的数据总数
	// 组是否展开(key=组下标 value=是否展开)
	public HashMap<Integer, Boolean> status = new HashMap<Integer, Boolean>();
	/**
	 * Keyed by section index; the row types cast later are HouseBean for 2, Member for 3,
	 * ServiceBill for 4 and ProtestBill for 5.
	 */
	public HashMap<Integer, List> datas = new HashMap<Integer, List>();//各组的子数据集合

	public CustomerInfoAdapter(Context context,List sectionList) {
		this.context = context;
		this.sectionList = sectionList;
	}
	
	@Override
	public Object getItem(int section, int position) {	
		// Yields null when nothing is loaded for the section; a position past the loaded list
		// throws IndexOutOfBoundsException.
		return datas.get(section) == null ? null : datas.get(section).get(
				position);
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public int getSectionCount() {
		// Headers come from sectionList, so a section with no datas entry still shows its header
		// with zero rows.
		return sectionList.size();
	}

	@Override
	public int getCountForSection(int section) {
		// Counts only the loaded rows, e.g. a header showing (25) with 10 loaded rows gives 10.
		return datas.get(section) == null ? 0 : datas.get(section).size();
	}

	@Override
	public View getItemView(final int section, final int position, View view, ViewGroup parent) {
		// A new holder each call that is never stored as a tag; convertView is ignored, so every
		// row is inflated again.
		ChildViewHolder1 childViewHolder = new ChildViewHolder1();
		Boolean ifShow = status.get(section);
		View item = null;
		// Rows are built only when the section's flag is true, and sections 0 and 1 build nothing
		// here.
		if (ifShow != null && ifShow){
			if (section == 0) {
//				欠费信息
			}else if (section == 1) {
//				预收款
			}else if (section == 2) {
//				房间信息
				List list = datas.get(section);
				item = View.inflate(context, R.layout.item_customer_room, null);
				childViewHolder.tv_room_name2 = (TextView) item.findViewById(R.id.tv_room_name);
				childViewHolder.tv_room_num2= (TextView) item.findViewById(R.id.tv_room_num);
				HouseBean house =(HouseBean)list.get(position);
				childViewHolder.tv_room_num2.setText(house.getNumber());
				childViewHolder.tv_room_name2.setText(house.getName());
			}else if (section == 3) {
//				家庭成员
				List list = datas.get(section);
				item = View.inflate(context, R.layout.item_family_member, null);
				childViewHolder.tv_name3 = (TextView) item.findViewById(R.id.tv_name);
				childViewHolder.mlv_phone3 = (MyListView) item.findViewById(R.id.mlv_phone);
				childViewHolder.tv_name3.setText(((Member)list.get(position)).getName()+":");
				// Turns the member's comma-separated phone string into the nested list's rows.
				bind(((Member)list.get(position)).getPhone(),childViewHolder.mlv_phone3);
				childViewHolder.mlv_phone3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parentView, View itemView, int itemPosition,
							long itemId) {
						// Expects each phone row's tag to be a TextView holding the number, which
						// is trimmed before it is used.
						String phoneNum = ((TextView)itemView.getTag()).getText().toString().trim();
						showDialog(phoneNum);
					}
				});
			}else if (section == 4) {
//				报修单
				List list = datas.get(section);
				// Sections 4 and 5 share this layout and differ only in the time label and the
				// bean they read.
				item = View.inflate(context, R.layout.item_service_bill, null);
				childViewHolder.tv_time_title4 = (TextView) item.findViewById(R.id.tv_time_title);
				childViewHolder.tv_time4 = (TextView) item.findViewById(R.id.tv_time);
				childViewHolder.tv_status4 = (TextView) item.findViewById(R.id.tv_status);
				childViewHolder.tv_content4 = (TextView) item.findViewById(R.id.tv_content);
				childViewHolder.ll_more4 = (LinearLayout) item.findViewById(R.id.ll_more);
				childViewHolder.tv_more4 = (TextView) item.findViewById(R.id.tv_more);
				childViewHolder.ll_pb4 = (LinearLayout) item.findViewById(R.id.ll_pb);
				childViewHolder.tv_time_title4.setText("报修时间 :");
				childViewHolder.tv_time4.setText(((ServiceBill)list.get(position)).getRecTime());
				childViewHolder.tv_status4.setText(((ServiceBill)list.get(position)).getStatus());
				childViewHolder.tv_content4.setText(((ServiceBill)list.get(position)).getContent());
				//显示加载更多
				setLoadMoreStatus(section,position,list,childViewHolder.ll_more4,childViewHolder.tv_more4,childViewHolder.ll_pb4);
			}else if (section == 5) {
//				客户反馈单
				List list = datas.get(section);
				item = View.inflate(context, R.layout.item_service_bill, null);
				childViewHolder.tv_time_title5 = (TextView) item.findViewById(R.id.tv_time_title);
				childViewHolder.tv_time5 = (TextView) item.findViewById(R.id.tv_time);
				childViewHolder.tv_status5 = (TextView) item.findViewById(R.id.tv_status);
				childViewHolder.tv_content5 = (TextView) item.findViewById(R.id.tv_content);
				childViewHolder.ll_more5 = (LinearLayout) item.findViewById(R.id.ll_more);
				childViewHolder.tv_more5 = (TextView) item.findViewById(R.id.tv_more);
				childViewHolder.ll_pb5 = (LinearLayout) item.findViewById(R.id.ll_pb);
				childViewHolder.tv_time_title5.setText("反馈时间 :");
				childViewHolder.tv_time5.setText(((ProtestBill)list.get(position)).getProtestTime());
				childViewHolder.tv_status5.setText(((ProtestBill)list.get(position)).getStatus());
				childViewHolder.tv_content5.setText(((ProtestBill)list.get(position)).getContent());
				//显示加载更多
				setLoadMoreStatus(section,position,list,childViewHolder.ll_more5,childViewHolder.tv_more5,childViewHolder.ll_pb5);
			}
		} 
		return item;
	}

	@Override
	public View getSectionHeaderView(final int section, View convertView,
			ViewGroup parent) {
		LinearLayout view = null;
		// Inflates and tags a header only when none is recycled; otherwise it reuses the holder
		// from the tag.
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = (LinearLayout) inflator.inflate(R.layout.item_customer_info_group, null);
			groupHolder = new GroupViewHolder();
			groupHolder.rl_group = (RelativeLayout) view.findViewById(R.id.rl_group);
			groupHolder.iv_jiantou = (ImageView) view.findViewById(R.id.iv_jiantou);
			groupHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			groupHolder.tv_num = (TextView) view.findViewById(R.id.tv_num);
			groupHolder.v_line = view.findViewById(R.id.v_line);
			groupHolder.pb = (ProgressBar) view.findViewById(R.id.pb);
			view.setTag(groupHolder);
		} else {
			view = (LinearLayout) convertView;
			groupHolder = (GroupViewHolder) view.getTag();
		}
		// Resets visibility first because a recycled header may have been hidden by section 0.
		groupHolder.rl_group.setVisibility(View.VISIBLE);
		groupHolder.v_line.setVisibility(View.VISIBLE);
		switch (section) {
		case 0:
				// Section 0's header shows only when SelfInfo.HasTollModule is true.
				groupHolder.rl_group.setVisibility(View.GONE);
				groupHolder.v_line.setVisibility(View.GONE);
				groupHolder.tv_name.setText("欠费信息");
				if (SelfInfo.HasTollModule) {
					groupHolder.v_line.setVisibility(View.VISIBLE);
					groupHolder.rl_group.setVisibility(View.VISIBLE);
				}
			break;
		case 1:
			groupHolder.tv_name.setText("预收款");
			break;
		case 2:
			groupHolder.tv_name.setText("客户房间");
			break;
		case 3:
			groupHolder.tv_name.setText("家庭成员");
			break;
		case 4:
			groupHolder.tv_name.setText("报修单");
			break;
		case 5:
			groupHolder.tv_name.setText("客户反馈单");
			break;
		default:
			break;
		}
		// The arrow points down when expanded and right otherwise, including when the section has
		// no entry.
		Boolean ifShow = status.get(section);
		if (ifShow != null){
			if (ifShow) {
				groupHolder.iv_jiantou.setImageResource(R.drawable.ic_shixin_jiantou_xia);
			}else {
				groupHolder.iv_jiantou.setImageResource(R.drawable.ic_shixin_jiantou_you);
			}
		}else {
			groupHolder.iv_jiantou.setImageResource(R.drawable.ic_shixin_jiantou_you);
		}
		// Shows the total in parentheses, e.g. 12 becomes "(12)".
		groupHolder.tv_num.setText("("+sectionList.get(section)+")");
		return view;
	}
	
	/**
	 * 将逗号分隔的电话号码绑定到listview中
	 * @param phones
	 * @param listView
	 */
	private void bind(String phones,MyListView listView){
		// For example, "1381,1392" gives two rows and "1381" gives one; a null or empty string
		// leaves the list empty. split drops trailing empty pieces, so "1381," yields one row.
		List<String> clist = new ArrayList<String>();
		if (!TextUtils.isEmpty(phones)) {
			if (phones.indexOf(",")>-1) {
				//temp表示多个电话
				String[] temp=phones.split(",");
				if (temp!=null) {
					for (int i = 0; i < temp.length; i++) {
						clist.add(temp[i]);
					}
				}
			}else{
				//单个电话
				clist.add(phones);
			}
		}
		// A new adapter is set each time the member row is built.
		PhoneNumAdapter adapter = new PhoneNumAdapter(context, 0, clist);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Opens a full-width dialog with call and SMS buttons for the given number. Setting y to the
	 * screen height pushes the window toward the bottom edge.
	 */
	private void showDialog(final String string) {
		//初始化视图
		View dialogView = LayoutInflater.from(context).inflate(R.layout.photo_choose_dialog, null);
		final Dialog dialog = new Dialog(context,R.style.transparentFrameWindowStyle);
		dialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);  //添加动画
		WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
		p.x = 0;  //新位置X坐标
		p.y = dialogWindow.getWindowManager().getDefaultDisplay().getHeight();  //新位置Y坐标
		p.width = WindowManager.LayoutParams.MATCH_PARENT;  //宽度
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;  //高度
		dialog.onWindowAttributesChanged(p);
		dialog.setCanceledOnTouchOutside(true);//点击窗体外部取消窗体
		dialog.show();
		Button btn_call = (Button)dialogView.findViewById(R.id.btn_mobilephone);
		TextView text2=(TextView)dialogView.findViewById(R.id.text2) ;
		Button btn_phone = (Button)dialogView.findViewById(R.id.btn_phone);
		Button btn_sms = (Button)dialogView.findViewById(R.id.btn_message);
		Button btn_cancel = (Button)dialogView.findViewById(R.id.btn_cancel);
		btn_call.setText("打电话");
		btn_sms.setText("发短信");
		btn_call.setVisibility(View.VISIBLE);
		text2.setVisibility(View.VISIBLE);
		btn_sms.setVisibility(View.VISIBLE);
		// The layout's third button is hidden, leaving call, SMS and cancel.
		btn_phone.setVisibility(View.GONE);
		btn_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// ACTION_CALL places the call directly and needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+string)); //android.intent.action.CALL
				context.startActivity(intent);
			}
		});
		btn_sms.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The smsto URI with an empty sms_body opens a message with the number filled in
				// and no text.
				Uri uri = Uri.parse("smsto:"+string);    
	            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
	            sendIntent.putExtra("sms_body", "");    
	            context.startActivity(sendIntent);
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
	}
	
	
	/**
	 * 设置加载更多的显示状态
	 * @param ll_more
	 * @param ll_pb
	 */
	private void setLoadMoreStatus(final int section,int childPosition,List list,final LinearLayout ll_more,TextView moreView,final LinearLayout ll_pb) {
		// The footer appears only on the last loaded row, and only while fewer rows than the total
		// are loaded. With a total of 25 and 10 loaded, row 9 shows it and rows 0 to 8 hide it;
		// with all 25 loaded, no row shows it.
		if (list.size() < (Integer)sectionList.get(section)) {
			if (childPosition == list.size()-1) {
				ll_more.setVisibility(View.VISIBLE);
			}else {
				ll_more.setVisibility(View.GONE);
			}
		} else {
			ll_more.setVisibility(View.GONE);
		}
		// The spinner is hidden on every bind, so rebinding after new rows arrive clears it.
		ll_pb.setVisibility(View.GONE);
		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click swaps the footer for the spinner and broadcasts the section index; the
				// adapter itself loads nothing.
				ll_more.setVisibility(View.GONE);
				ll_pb.setVisibility(View.VISIBLE);
				Intent intent = new Intent("loadmore");
				intent.putExtra("section", section);
				context.sendBroadcast(intent);
			}
		});
	}

}

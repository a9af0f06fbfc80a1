/*
 * Renders an expandable, sectioned list of records for one device. It has up to five sections:
 * maintenance plans, check records, maintenance records, repair records and scan records.
 * sectionList supplies the section count and each section's total record count, datas holds the
 * rows loaded so far per section, and status says which sections are expanded. Headers show the
 * title, the total, an arrow that follows the expand flag, and, for some sections, a button that
 * opens another activity. Each row type ends in a load-more bar that broadcasts a request for the
 * next page of its section.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.EquipCheckRecordBill;
import jeez.pms.bean.MaintainPlanBill;
import jeez.pms.bean.MaintainRecordBill;
import jeez.pms.bean.RepairRecordBill;
import jeez.pms.bean.ScanRecordBill;
import jeez.pms.mobilesys.DeviceActivity;
import jeez.pms.mobilesys.DeviceMaintainActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.inspection.FreeInspectionActivity;
import jeez.pms.mobilesys.pinnedheaderlistview.SectionedBaseAdapter;

/**
 * 设备信息界面的适配器
 */

public class DeviceInfoSectionedAdapter extends SectionedBaseAdapter {
    /**
     * One element per section, and its size is the section count; each element is cast to int, so
     * it must be an Integer holding that section's total record count on the server side, shown in
     * the header and compared with the loaded rows.
     */
    public List sectionList;
    /**
     * Expanded flag per section index; a missing entry is treated as collapsed by both the header
     * arrow and getItemView.
     */
    public HashMap<Integer, Boolean> status = new HashMap<Integer, Boolean>();
    /**
     * Rows loaded so far per section index, typed by section (and by codeType for section 0); a
     * missing key makes the section count as empty.
     */
    public HashMap<Integer, List> datas = new HashMap<Integer, List>();

    private Context context;
    /**
     * Reassigned on every getSectionHeaderView call, so it only ever refers to the header bound
     * most recently.
     */
    public GroupViewHolder groupHolder; //组容器
    /**
     * Chooses what section 0 shows and which header text and button it gets; any other value
     * leaves section 0 rows unbuilt and its header text unset.
     */
    private int codeType; //1：设备保养计划，2：巡检记录

    public DeviceInfoSectionedAdapter(Context context, List sectionList, int codeType) {
        this.context = context;
        this.sectionList = sectionList;
        this.codeType = codeType;
    }

    @Override
    public Object getItem(int section, int position) {
        // Returns null when the section has no loaded list; a position past the end throws from
        // List.get.
        return datas.get(section) == null ? null : datas.get(section).get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // Every row reports the same id, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getSectionCount() {
        // The section count comes from the totals list, not from datas, so a section with a total
        // but no loaded rows still gets a header.
        return sectionList.size();
    }

    @Override
    public int getCountForSection(int section) {
        // The row count is the number of loaded rows, not the total from sectionList; for example
        // 10 loaded of 25 gives 10 rows.
        return datas.get(section) == null ? 0 : datas.get(section).size();
    }

    @Override
    public View getItemView(int section, final int position, View convertView, ViewGroup parent) {
        // A fresh holder and a freshly inflated layout are made on every call; convertView is
        // never reused, and the holder is never stored as a tag.
        ChildViewHolder1 childViewHolder = new ChildViewHolder1();
        View itemView = null;
        Boolean status1 = status.get(section);
        // Rows are built only when the section is flagged expanded; otherwise itemView stays null
        // and null is returned.
        if (status1 != null && status1 == true) {
            if (section == 0) { //设备保养计划
                // Section 0 is shared: codeType 1 binds maintenance plans, codeType 2 binds scan
                // records with the same layout and rules as section 4.
                if (codeType == 1) {
                    List<MaintainPlanBill> list1 = datas.get(section);
                    itemView = View.inflate(context, R.layout.item_maintain_plan, null);
                    childViewHolder.tv_bill_num1 = itemView.findViewById(R.id.tv_bill_num);
                    childViewHolder.tv_maintain_type1 = itemView.findViewById(R.id.tv_maintain_type);
                    childViewHolder.tv_maintain_level1 = itemView.findViewById(R.id.tv_maintain_level);
                    childViewHolder.tv_maintain_period1 = itemView.findViewById(R.id.tv_maintain_period);
                    childViewHolder.tv_employee1 = itemView.findViewById(R.id.tv_employee);
                    childViewHolder.tv_maintain_content1 = itemView.findViewById(R.id.tv_maintain_content);
                    childViewHolder.ll_more1 = itemView.findViewById(R.id.ll_more);
                    childViewHolder.tv_more1 = itemView.findViewById(R.id.tv_more);
                    childViewHolder.ll_pb1 = itemView.findViewById(R.id.ll_pb);

                    // The bill number and plan name are joined as "number(name)", for example
                    // "B001(Monthly)".
                    childViewHolder.tv_bill_num1.setText(list1.get(position).getBillNo()
                            + "(" + list1.get(position).getPlanName() + ")");
                    childViewHolder.tv_maintain_type1.setText(list1.get(position).getMaintainType());
                    childViewHolder.tv_maintain_level1.setText(list1.get(position).getMaintainLevel());
                    childViewHolder.tv_maintain_period1.setText(list1.get(position).getMaintainPeriod());
                    childViewHolder.tv_employee1.setText(list1.get(position).getEmployee());
                    childViewHolder.tv_maintain_content1.setText(list1.get(position).getContent());

                    // Must run after the list is bound, because it decides whether this row shows
                    // the load-more bar based on its position in the list.
                    setLoadMoreStatus(section, position, list1, childViewHolder.ll_more1, childViewHolder.tv_more1, childViewHolder.ll_pb1);
                } else if (codeType == 2) {
                    List<ScanRecordBill>  list5 = datas.get(section);
                    itemView = View.inflate(context, R.layout.item_scan_record, null);
                    childViewHolder.tv_scan_time5 = itemView.findViewById(R.id.tv_scan_time);
                    childViewHolder.tv_pointItem_name5 = itemView.findViewById(R.id.tv_pointItem_name);
                    childViewHolder.tv_employee5 = itemView.findViewById(R.id.tv_employee);
                    childViewHolder.tv_scan_result5 = itemView.findViewById(R.id.tv_scan_result);
                    childViewHolder.ll_more5 = itemView.findViewById(R.id.ll_more);
                    childViewHolder.tv_more5 = itemView.findViewById(R.id.tv_more);
                    childViewHolder.ll_pb5 = itemView.findViewById(R.id.ll_pb);

                    childViewHolder.tv_scan_time5.setText(list5.get(position).getDate());
                    childViewHolder.tv_pointItem_name5.setText(list5.get(position).getPointItemName());
                    childViewHolder.tv_employee5.setText(list5.get(position).getEmployee());

                    // Exception count is mapped to text: 0 gives the normal label, -1 gives the
                    // no-result label, and any other value is shown as the count followed by the
                    // exception suffix, for example 3 becomes "3条异常".
                    if (list5.get(position).getExceptionCount() == 0) {
                        childViewHolder.tv_scan_result5.setText("正常");
                    } else if (list5.get(position).getExceptionCount() == -1) {
                        childViewHolder.tv_scan_result5.setText("没有巡检结果");
                    } else {
                        childViewHolder.tv_scan_result5.setText(list5.get(position).getExceptionCount() + "条异常");
                    }

                    setLoadMoreStatus(section, position, list5, childViewHolder.ll_more5, childViewHolder.tv_more5, childViewHolder.ll_pb5);
                }
            } else if (section == 1) { //设备检测记录
                // Check records bind employee, date, period, result and content; every row in this
                // and the following sections ends with the same load-more handling.
                List<EquipCheckRecordBill> list2 = datas.get(section);
                itemView = View.inflate(context, R.layout.item_check_record, null);
                childViewHolder.tv_employee2 = itemView.findViewById(R.id.tv_employee);
                childViewHolder.tv_check_date2 = itemView.findViewById(R.id.tv_check_date);
                childViewHolder.tv_period2 = itemView.findViewById(R.id.tv_period);
                childViewHolder.tv_result2 = itemView.findViewById(R.id.tv_result);
                childViewHolder.tv_check_content2 = itemView.findViewById(R.id.tv_check_content);
                childViewHolder.ll_more2 = itemView.findViewById(R.id.ll_more);
                childViewHolder.tv_more2 = itemView.findViewById(R.id.tv_more);
                childViewHolder.ll_pb2 = itemView.findViewById(R.id.ll_pb);

                childViewHolder.tv_employee2.setText(list2.get(position).getEmployee());
                childViewHolder.tv_check_date2.setText(list2.get(position).getCheckDate());
                childViewHolder.tv_period2.setText(list2.get(position).getPeriod());
                childViewHolder.tv_result2.setText(list2.get(position).getResult());
                childViewHolder.tv_check_content2.setText(list2.get(position).getContent());

                setLoadMoreStatus(section, position, list2, childViewHolder.ll_more2, childViewHolder.tv_more2, childViewHolder.ll_pb2);
            } else if (section == 2) { //设备保养记录
                // Maintenance records show only the begin date, end date and content.
                List<MaintainRecordBill> list3 = datas.get(section);
                itemView = View.inflate(context, R.layout.item_maintain_record, null);
                childViewHolder.tv_begin_date3 = itemView.findViewById(R.id.tv_begin_date);
                childViewHolder.tv_end_date3 = itemView.findViewById(R.id.tv_end_date);
                childViewHolder.tv_maintain_content3 = itemView.findViewById(R.id.tv_maintain_content);
                childViewHolder.ll_more3 = itemView.findViewById(R.id.ll_more);
                childViewHolder.tv_more3 = itemView.findViewById(R.id.tv_more);
                childViewHolder.ll_pb3 = itemView.findViewById(R.id.ll_pb);

                childViewHolder.tv_begin_date3.setText(list3.get(position).getBeginDate());
                childViewHolder.tv_end_date3.setText(list3.get(position).getEndDate());
                childViewHolder.tv_maintain_content3.setText(list3.get(position).getContent());

                setLoadMoreStatus(section, position, list3, childViewHolder.ll_more3, childViewHolder.tv_more3, childViewHolder.ll_pb3);
            } else if (section == 3) { //设备维修记录
                // Repair records show dates, failure type and failure content; the content view is
                // filled from getFailureContent.
                List<RepairRecordBill> list4 = datas.get(section);
                itemView = View.inflate(context, R.layout.item_repair_record, null);
                childViewHolder.tv_begin_date4 = itemView.findViewById(R.id.tv_begin_date);
                childViewHolder.tv_end_date4 = itemView.findViewById(R.id.tv_end_date);
                childViewHolder.tv_failure_type4 = itemView.findViewById(R.id.tv_failure_type);
                childViewHolder.tv_repair_content4 = itemView.findViewById(R.id.tv_repair_content);
                childViewHolder.ll_more4 = itemView.findViewById(R.id.ll_more);
                childViewHolder.tv_more4 = itemView.findViewById(R.id.tv_more);
                childViewHolder.ll_pb4 = itemView.findViewById(R.id.ll_pb);

                childViewHolder.tv_begin_date4.setText(list4.get(position).getBeginDate());
                childViewHolder.tv_end_date4.setText(list4.get(position).getEndDate());
                childViewHolder.tv_failure_type4.setText(list4.get(position).getFailureType());
                childViewHolder.tv_repair_content4.setText(list4.get(position).getFailureContent());

                setLoadMoreStatus(section, position, list4, childViewHolder.ll_more4, childViewHolder.tv_more4, childViewHolder.ll_pb4);
            } else if (section == 4) { //巡检记录
                // Same binding as the codeType 2 branch of section 0, for the dedicated scan
                // record section.
                List<ScanRecordBill> list5 = datas.get(section);
                itemView = View.inflate(context, R.layout.item_scan_record, null);
                childViewHolder.tv_scan_time5 = itemView.findViewById(R.id.tv_scan_time);
                childViewHolder.tv_pointItem_name5 = itemView.findViewById(R.id.tv_pointItem_name);
                childViewHolder.tv_employee5 = itemView.findViewById(R.id.tv_employee);
                childViewHolder.tv_scan_result5 = itemView.findViewById(R.id.tv_scan_result);
                childViewHolder.ll_more5 = itemView.findViewById(R.id.ll_more);
                childViewHolder.tv_more5 = itemView.findViewById(R.id.tv_more);
                childViewHolder.ll_pb5 = itemView.findViewById(R.id.ll_pb);

                childViewHolder.tv_scan_time5.setText(list5.get(position).getDate());
                childViewHolder.tv_pointItem_name5.setText(list5.get(position).getPointItemName());
                childViewHolder.tv_employee5.setText(list5.get(position).getEmployee());

                if (list5.get(position).getExceptionCount() == 0) {
                    childViewHolder.tv_scan_result5.setText("正常");
                } else if (list5.get(position).getExceptionCount() == -1) {
                    childViewHolder.tv_scan_result5.setText("没有巡检结果");
                } else {
                    childViewHolder.tv_scan_result5.setText(list5.get(position).getExceptionCount() + "条异常");
                }

                setLoadMoreStatus(section, position, list5, childViewHolder.ll_more5, childViewHolder.tv_more5, childViewHolder.ll_pb5);
            }
        }
        // Null when the section is collapsed or its index is not one of 0 to 4.
        return itemView;
    }

    /**
     * Caches the header's subviews; it is stored as the header layout's tag so that recycled
     * headers skip the findViewById calls.
     */
    public static class GroupViewHolder {
        public ImageView iv_jiantou;
        public TextView tv_name;
        public TextView tv_num;
        public TextView tv_button;
        public ProgressBar pb;
    }

    /**
     * One holder with field groups for every row type; the numeric suffix matches the row type (1
     * plan, 2 check, 3 maintenance record, 4 repair, 5 scan), and only the group for the row being
     * built is filled.
     */
    public static class ChildViewHolder1 {
        //设备保养计划item控件
        TextView tv_bill_num1;
        TextView tv_plan_name1;
        TextView tv_maintain_type1;
        TextView tv_maintain_level1;
        TextView tv_maintain_period1;
        TextView tv_employee1;
        TextView tv_maintain_content1;
        TextView tv_more1; //加载更多item
        LinearLayout ll_more1;
        LinearLayout ll_pb1; //加载更多记录时显示的刷新图标

        //设备检测记录item中的控件
        TextView tv_bill_num2;
        TextView tv_check_date2;
        TextView tv_employee2;
        TextView tv_period2;
        TextView tv_result2;
        TextView tv_check_content2;
        TextView tv_more2;
        LinearLayout ll_more2;
        LinearLayout ll_pb2;

        //设备保养记录item中的控件
        TextView tv_bill_num3;
        TextView tv_begin_date3;
        TextView tv_end_date3;
        TextView tv_maintain_content3;
        TextView tv_more3;
        LinearLayout ll_more3;
        LinearLayout ll_pb3;

        //设备维修记录item中的控件
        TextView tv_bill_num4;
        TextView tv_failure_time4;
        TextView tv_failure_type4;
        TextView tv_begin_date4;
        TextView tv_end_date4;
        TextView tv_repair_content4;
        TextView tv_more4;
        LinearLayout ll_more4;
        LinearLayout ll_pb4;

        //巡检记录item的控件
        TextView tv_bill_num5;
        TextView tv_scan_time5;
        TextView tv_pointItem_name5;
        TextView tv_employee5;
        TextView tv_scan_result5;
        TextView tv_more5;
        LinearLayout ll_more5;
        LinearLayout ll_pb5;
    }

    /**
     * 初始化设置加载更多item的状态
     * @param section 设备保养计划：0
     *                设备检测：1
     *                设备保养：2
     *                设备维修：3
     *                巡检记录：4
     * @param position ListView的item
     * @param list item数据
     * @param ll_more 加载更多布局
     * @param tv_more 加载更多栏目
     * @param ll_pb 加载更多记录时显示的刷新图标
     */
    private void setLoadMoreStatus(final int section, final int position, List list, final LinearLayout ll_more, TextView tv_more, final LinearLayout ll_pb) {
        // The bar is offered only while fewer rows are loaded than the section total; for example,
        // with a total of 25 and 10 loaded, only position 9 shows it, and once 25 are loaded no
        // row does.
        if (list.size() < (int) sectionList.get(section)) {
            // Only the last loaded row carries the bar, so it appears once at the end of the
            // section.
            if (position == list.size() - 1) {
                ll_more.setVisibility(View.VISIBLE);
            } else {
                ll_more.setVisibility(View.GONE);
            }
        } else {
            ll_more.setVisibility(View.GONE);
        }
        // The spinner is reset on every bind, so after a rebind it no longer shows a request that
        // was started earlier.
        ll_pb.setVisibility(View.GONE);
        // A new listener is attached on every bind so that it captures this row's section, views
        // and context.
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the bar and shows the spinner at once, so the same page is not requested
                // twice while the spinner is showing.
                ll_more.setVisibility(View.GONE);
                ll_pb.setVisibility(View.VISIBLE);
                // Sends a broadcast with action "loadmore" and the section index as the "section"
                // extra; the new rows must be added to datas and the list refreshed for them to
                // appear.
                Intent intent = new Intent("loadmore");
                intent.putExtra("section", section);
                context.sendBroadcast(intent);
            }
        });
    }

    @Override
    public View getSectionHeaderView(final int section, View convertView, ViewGroup parent) {
        LinearLayout sectionLayout = null;
        // Headers are recycled: inflation and the lookups happen only for a new view, and a reused
        // view gets its holder back from the tag.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            sectionLayout = (LinearLayout) mInflater.inflate(R.layout.item_device_info_group, null);
            groupHolder = new GroupViewHolder();
            groupHolder.iv_jiantou = sectionLayout.findViewById(R.id.iv_jiantou);
            groupHolder.tv_name = sectionLayout.findViewById(R.id.tv_name);
            groupHolder.tv_num = sectionLayout.findViewById(R.id.tv_num);
            groupHolder.tv_button = sectionLayout.findViewById(R.id.tv_button);
            groupHolder.pb = sectionLayout.findViewById(R.id.pb);
            sectionLayout.setTag(groupHolder);
        } else {
            sectionLayout = (LinearLayout) convertView;
            groupHolder = (GroupViewHolder) sectionLayout.getTag();
        }
        // Every header property is set again on each bind, because a recycled header may still
        // hold another section's title and button state.
        if (section == 0) {
            // With codeType 1, section 0 has no action button; with codeType 2 it offers the
            // inspection button, like section 4.
            if (codeType == 1) {
                groupHolder.tv_name.setText("设备保养计划");
                groupHolder.tv_button.setVisibility(View.GONE);
            } else if (codeType == 2) {
                groupHolder.tv_name.setText("巡检记录");
                groupHolder.tv_button.setText("去巡检");
                groupHolder.tv_button.setVisibility(View.VISIBLE);
            }
        } else if (section == 1) {
            groupHolder.tv_name.setText("设备检测记录");
            groupHolder.tv_button.setVisibility(View.GONE);
        } else if (section == 2) {
            groupHolder.tv_name.setText("设备保养记录");
            groupHolder.tv_button.setText("去保养");
            groupHolder.tv_button.setVisibility(View.VISIBLE);
        } else if (section == 3) {
            groupHolder.tv_name.setText("设备维修记录");
            groupHolder.tv_button.setText("去维修");
            groupHolder.tv_button.setVisibility(View.VISIBLE);
        } else if (section == 4) {
            groupHolder.tv_name.setText("巡检记录");
            groupHolder.tv_button.setText("去巡检");
            groupHolder.tv_button.setVisibility(View.VISIBLE);
        }

        // The arrow points down only when the flag is true; false and a missing entry both show
        // the right-pointing arrow.
        Boolean ex = status.get(section);
        if (ex != null) {
            if (ex == true) {
                groupHolder.iv_jiantou.setImageResource(R.drawable.ic_shixin_jiantou_xia);
            } else {
                groupHolder.iv_jiantou.setImageResource(R.drawable.ic_shixin_jiantou_you);
            }
        } else {
            groupHolder.iv_jiantou.setImageResource(R.drawable.ic_shixin_jiantou_you);
        }
        // Shows the section total in parentheses, for example "(25)", taken from sectionList
        // rather than from the number of loaded rows.
        groupHolder.tv_num.setText("(" + sectionList.get(section) + ")");

        // Clicks are routed by section: sections 0 (codeType 2) and 4 open the free inspection
        // screen, section 2 the maintenance screen, and section 3 the device screen; section 1 and
        // section 0 with codeType 1 do nothing.
        groupHolder.tv_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (section == 0) {
                    if (codeType == 2) { //巡检记录时点击
                        Intent intent = new Intent(context, FreeInspectionActivity.class);
                        context.startActivity(intent);
                    }
                } else if (section == 2) {
                    Intent intent = new Intent(context, DeviceMaintainActivity.class);
                    context.startActivity(intent);
                } else if (section == 3) {
                    Intent intent = new Intent(context, DeviceActivity.class);
                    context.startActivity(intent);
                } else if (section == 4) {
                    Intent intent = new Intent(context, FreeInspectionActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        return sectionLayout;
    }
}

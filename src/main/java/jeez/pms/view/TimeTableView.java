/*
 * Shows a day as 24 hour cells laid out four per row, with meeting bars drawn over them.
 * setUselessBg stores the meeting strings, resets every cell, gives each cell its list of time
 * ranges, then sends message 1 so that the handler later calls setMeettingsInfo. That method
 * rebuilds the overlay in fl_table from the stored list, using the cells' current positions and
 * sizes. Each bar carries its list index as a tag; tapping a bar splits that entry again and opens
 * a detail dialog. An entry holds ';'-separated fields: start 'HH:mm', end 'HH:mm', two time
 * strings for the dialog, the meeting name and the employee name.
 */
package jeez.pms.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.mobilesys.R;

public class TimeTableView extends LinearLayout implements View.OnClickListener{
	
	private TimeCellView tcv_0;
	private TimeCellView tcv_1;
	private TimeCellView tcv_2;
	private TimeCellView tcv_3;
	private TimeCellView tcv_4;
	private TimeCellView tcv_5;
	private TimeCellView tcv_6;
	private TimeCellView tcv_7;
	private TimeCellView tcv_8;
	private TimeCellView tcv_9;
	private TimeCellView tcv_10;
	private TimeCellView tcv_11;
	private TimeCellView tcv_12;
	private TimeCellView tcv_13;
	private TimeCellView tcv_14;
	private TimeCellView tcv_15;
	private TimeCellView tcv_16;
	private TimeCellView tcv_17;
	private TimeCellView tcv_18;
	private TimeCellView tcv_19;
	private TimeCellView tcv_20;
	private TimeCellView tcv_21;
	private TimeCellView tcv_22;
	private TimeCellView tcv_23;
	
	private FrameLayout fl_table;
	private LinearLayout ll_time_num;
	/**
	 * Shared by setMeettingsInfo and onClick; bar tags index into it, so it must stay the list the
	 * bars were built from.
	 */
	private List<String> infoList;

	/**
	 * Cell i covers hour i; map keys and meeting start and end hours all index this list, so valid
	 * values run from 0 to 23.
	 */
	private List<TimeCellView> cells = new ArrayList<TimeCellView>();
	private Context context;
	
	/**
	 * Created with the default constructor, so it is bound to the looper of the thread that builds
	 * the view; message 1 defers drawing the bars to a later pass of that loop.
	 */
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				setMeettingsInfo(infoList);
			}
		}
	};

	public TimeTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.time_table, this);
		initView();
	}

	private void initView() {
		fl_table = (FrameLayout) findViewById(R.id.fl_table);
		ll_time_num = (LinearLayout) findViewById(R.id.ll_time_num);
		
		// The order of these adds is what makes a cell's list position equal its hour.
		tcv_0 = (TimeCellView) findViewById(R.id.tcv_0);
		cells.add(tcv_0);
		tcv_1 = (TimeCellView) findViewById(R.id.tcv_1);
		cells.add(tcv_1);
		tcv_2 = (TimeCellView) findViewById(R.id.tcv_2);
		cells.add(tcv_2);
		tcv_3 = (TimeCellView) findViewById(R.id.tcv_3);
		cells.add(tcv_3);
		tcv_4 = (TimeCellView) findViewById(R.id.tcv_4);
		cells.add(tcv_4); 
		tcv_5 = (TimeCellView) findViewById(R.id.tcv_5);
		cells.add(tcv_5);
		tcv_6 = (TimeCellView) findViewById(R.id.tcv_6);
		cells.add(tcv_6);
		tcv_7 = (TimeCellView) findViewById(R.id.tcv_7);
		cells.add(tcv_7);
		tcv_8 = (TimeCellView) findViewById(R.id.tcv_8);
		cells.add(tcv_8);
		tcv_9 = (TimeCellView) findViewById(R.id.tcv_9);
		cells.add(tcv_9);
		tcv_10 = (TimeCellView) findViewById(R.id.tcv_10);
		cells.add(tcv_10);
		tcv_11 = (TimeCellView) findViewById(R.id.tcv_11);
		cells.add(tcv_11);
		tcv_12 = (TimeCellView) findViewById(R.id.tcv_12);
		cells.add(tcv_12);
		tcv_13 = (TimeCellView) findViewById(R.id.tcv_13);
		cells.add(tcv_13);
		tcv_14 = (TimeCellView) findViewById(R.id.tcv_14);
		cells.add(tcv_14);
		tcv_15 = (TimeCellView) findViewById(R.id.tcv_15);
		cells.add(tcv_15);
		tcv_16 = (TimeCellView) findViewById(R.id.tcv_16);
		cells.add(tcv_16);
		tcv_17 = (TimeCellView) findViewById(R.id.tcv_17);
		cells.add(tcv_17);
		tcv_18 = (TimeCellView) findViewById(R.id.tcv_18);
		cells.add(tcv_18);
		tcv_19 = (TimeCellView) findViewById(R.id.tcv_19);
		cells.add(tcv_19);
		tcv_20 = (TimeCellView) findViewById(R.id.tcv_20);
		cells.add(tcv_20);
		tcv_21 = (TimeCellView) findViewById(R.id.tcv_21);
		cells.add(tcv_21);
		tcv_22 = (TimeCellView) findViewById(R.id.tcv_22);
		cells.add(tcv_22);
		tcv_23 = (TimeCellView) findViewById(R.id.tcv_23);
		cells.add(tcv_23);
	}

	/**
	 * 设置各小时格子的占用时间段，并刷新会议信息
	 * 
	 * @param uselessTimeMap
	 *            小时格子下标到时间段列表的映射
	 * @param infoList
	 *            会议信息列表，每项以";"分隔
	 */
	public void setUselessBg(HashMap<Integer, List<String>> uselessTimeMap, List<String> infoList) {
		this.infoList = infoList;
		clearBg();
		// Keys are cell indices; a key outside 0 to 23 throws from cells.get.
		Iterator iter = uselessTimeMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Integer cellIndex = (Integer) entry.getKey();
			List<String> list = (List<String>) entry.getValue();
			cells.get(cellIndex).setStartAndEnd(list);
		}
		
		// The bars are drawn in a later message, not here, after the cells have received their new
		// ranges.
		handler.sendEmptyMessage(1);
	}
	
	private void setMeettingsInfo(List<String> infoList){
		// Removing all children first makes each call replace the previous bars instead of
		// stacking new ones on top.
		fl_table.removeAllViews();
		Log.d("timetable", "list.size = "+infoList.size());
		if (infoList.size() > 0) {
			String oneMeettingIinfo;
			for (int m = 0; m < infoList.size(); m++) {
				Log.d("timetable", "list = "+infoList.get(m));
				oneMeettingIinfo = infoList.get(m);
				String[] oneMeettingInfos = oneMeettingIinfo.split(";");
				String startTime = oneMeettingInfos[0];
				// Each entry needs at least six fields; fields 4 and 5 are read further down for
				// the label.
				String endTime = oneMeettingInfos[1];
				
				String[] startTimes = startTime.split(":");
				int startHour = Integer.parseInt(startTimes[0]);
				int startMinutes = Integer.parseInt(startTimes[1]);
				
				String[] endTimes = endTime.split(":");
				int endHour = Integer.parseInt(endTimes[0]);
				int endMinutes = Integer.parseInt(endTimes[1]);
				
				TimeCellView startCell = cells.get(startHour);
				TimeCellView endCell = cells.get(endHour);
				
				// Minutes become a fraction of the cell width: a start of 9:30 gives cell 9's left
				// plus half its width. An end of '23:60' gives 60/60 = 1, so the bar reaches cell
				// 23's right edge.
				int left = startCell.getLeft() + (int)(startCell.getWidth()*(startMinutes/60f));
				startCell.getTop();
				int right = endCell.getLeft() + (int)(endCell.getWidth()*(endMinutes/60f));
				// A meeting that ends in a later row is drawn to the end of its start row.
				if (endHour/4 != startHour/4) {
					// startHour/4*4+3 is the last cell of the start row: a start at hour 9 is in
					// row 2, so the bar is cut at cell 11's right edge.
					right = cells.get(startHour/4*4+3).getRight();
				}
				
				// 每4个小时一行，按行数计算纵向偏移
				int llHeight = ll_time_num.getHeight();
				// With row r = startHour/4, the dp term is r*30 + (2r+1)*0.5 + (r+1)*20. For a
				// start at hour 9, r = 2 gives 60 + 2.5 + 60 = 122.5 dp, which is converted to px;
				// top then adds three ll_time_num heights.
				int measureHeight = CommonUtils.dip2px(context, startHour/4*30+(startHour/4*2+1)*0.5f+(startHour/4+1)*20);
				int top = llHeight*(startHour/4+1)+measureHeight;
				
				int height = startCell.getHeight();

				int width = right-left;
				
				TextView tv_meetting_name = new TextView(context);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
				tv_meetting_name.setLayoutParams(params);
				// The left and top offsets are set as margins on the FrameLayout params, which
				// places the bar at that point inside fl_table.
				params.setMargins(left, top, 0, 0);
				tv_meetting_name.setHeight(height);
				tv_meetting_name.setWidth(width);
				tv_meetting_name.setPadding(5, 0, 5, 0);
				tv_meetting_name.setText(oneMeettingInfos[4]+", "+oneMeettingInfos[5]);
				tv_meetting_name.setTextSize(15);
				tv_meetting_name.setGravity(Gravity.CENTER_VERTICAL);
				tv_meetting_name.setLines(1);
				tv_meetting_name.setEllipsize(TextUtils.TruncateAt.END);
				// The tag is the entry's index in infoList, which onClick uses to find the entry
				// again.
				tv_meetting_name.setTag(m);
				tv_meetting_name.setTextColor(context.getResources().getColor(R.color.white));
				tv_meetting_name.setBackgroundColor(context.getResources().getColor(R.color.jz_blue_2486D9));
				tv_meetting_name.setOnClickListener(this);
				fl_table.addView(tv_meetting_name);
			}
		}
	}

	/**
	 * 清空颜色
	 */
	private void clearBg() {
		// Every cell receives null first, so a cell with no key in the next map is left with null
		// instead of its previous list.
		for (int i = 0; i < cells.size(); i++) {
			cells.get(i).setStartAndEnd(null);
		}
	}

	/**
	 * 设置蓝色显示
	 * 
	 * @param markTime
	 */
	public void setTimeTableBlueBg(String markTime) {
		// markTime is only checked for null; any non-null value sets cell 0 with the fixed pair 10
		// and 40.
		if (markTime == null) {
			return;
		}
		tcv_0.setStartAndEnd(10, 40);
	}

	@Override
	public void onClick(View v) {
		// The cast back to Integer holds because setMeettingsInfo tagged each bar with its int
		// index.
		Integer tag = (Integer)v.getTag();
		String oneMeettingInfo = infoList.get(tag);
		String oneMeettingInfos[] = oneMeettingInfo.split(";");
		showMeettingDetailDialog(oneMeettingInfos);
	}
	
	private void showMeettingDetailDialog(String[] oneMeettingInfos){
		// Fields 2 and 3 are cut to their first five characters, so each must be at least five
		// long; an end of '23:60' is shown as '24:00'.
		String startTime = oneMeettingInfos[2].substring(0, 5);
		String endTime = oneMeettingInfos[3].substring(0, 5);
		if("23:60".equals(endTime)){
			endTime = "24:00";
		}
		String meettingName = oneMeettingInfos[4];
		String employeeName = oneMeettingInfos[5];
		Dialog mAlertDialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		View resource_dialog_view = LayoutInflater.from(context).inflate(R.layout.meetting_resource_info_dialog, null);
		TextView tv_meetting_name  = (TextView) resource_dialog_view.findViewById(R.id.tv_meetting_name);
		TextView tv_employee = (TextView) resource_dialog_view.findViewById(R.id.tv_employee);
		TextView tv_meetting_time = (TextView) resource_dialog_view.findViewById(R.id.tv_meetting_time);
		Button bt_ensure = (Button) resource_dialog_view.findViewById(R.id.bt_ensure);

		tv_meetting_name.setText(meettingName);
		tv_employee.setText(employeeName);
		tv_meetting_time.setText(startTime+" - "+endTime);

		mAlertDialog.setContentView(resource_dialog_view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		Window dialogWindow = mAlertDialog.getWindow();
		Display d = dialogWindow.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度   
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值  
		lp.height = LayoutParams.WRAP_CONTENT;
		// The width becomes 90% of the display width, so a 1080 px display gives 972 px; the
		// height wraps the content.
		lp.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9  
		dialogWindow.setAttributes(lp);
		// A touch outside the dialog does not close it; the button below dismisses it.
		mAlertDialog.setCanceledOnTouchOutside(false);

		bt_ensure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});

		mAlertDialog.show();
	}

}

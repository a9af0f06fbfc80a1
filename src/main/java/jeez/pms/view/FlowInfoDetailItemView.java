/*
 * Builds a collapsible section of form rows from a list of FlowInfoContentValue, picking a row
 * widget for each item by its data type code. Each editor stores its list index as its tag, and
 * its listeners write the user's input back into the same list objects, so the caller reads
 * results from the list it passed in. Date, date-time and time rows are filled through picker
 * dialogs opened from the row's icon. A date-time pick recomputes leave days and hours from the
 * rows titled start date and end date, using HoursDay. Editable dropdown rows get generated ids so
 * updateView can later push new data into them.
 */
package jeez.pms.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.List;

import jeez.pms.asynctask.GetTypeByEntityAsync;
import jeez.pms.bean.CommonItem;
import jeez.pms.bean.CommonItems;
import jeez.pms.bean.FlowInfoContentValue;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.chat.utils.ToastUtil;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.R;

public class FlowInfoDetailItemView extends LinearLayout {
	private Context mContext;
	private List<FlowInfoContentValue> list;
	private LinearLayout ll_detail_title;
	private ImageView iv_detail_title;
	private LinearLayout container;
	private TextView tv_detail_title;
	private int readOnly;//0可编辑，1只读
	/**
	 * A value of 2 or 3 makes every text and checkbox row read-only. Only 1, together with
	 * readOnly 0, lets dropdown rows be built.
	 */
	private int type;
	/**
	 * These four boxes are picked out by row title in initView. Any of them stays null when no row
	 * carries that title, and caculateDayAndHour then does nothing.
	 */
	private FlowInfoBox startDateItemView;
    private FlowInfoBox endDateItemView;
    private FlowInfoBox dayItemView;
    private FlowInfoBox hourItemView;
	/**
	 * A value of 1 hides the header and keeps the rows expanded. Any other value shows the header
	 * and starts collapsed.
	 */
	private int size;
	private boolean isExpanded=true;
	private double HoursDay=0;// 每天工作的小时数
	/**
	 * With this constructor list stays null and size stays 0, so initView adds no rows and shows a
	 * collapsed header. HoursDay also stays 0 here.
	 */
	public FlowInfoDetailItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}
	public FlowInfoDetailItemView(Context context, List<FlowInfoContentValue> list,int readOnly,int type,int size) {
		super(context, null);
		this.mContext = context;
		this.list = list;
		this.readOnly=readOnly;
		this.type=type;
		this.size=size;
		
		//获取每天工作的小时数，以便于在请假小时处通过天数计算小时
		if(CommonUtils.HoursDay!=0){
			this.HoursDay=CommonUtils.HoursDay;
		}else{
			HoursDay=(double) 8;
		}
		initView();
	}
    /**
     * Maps each placeholder word back to the symbol it stands in for. It is applied to the titles
     * and texts of FlowInfoBox rows but not to checkbox titles. Callers check for null first,
     * because String.replace is called on the argument.
     */
    public String replacexml1(String param){
    	return param.replace("极致百分号","%")
    			.replace("极致乘号","*")
    			.replace("极致井号","#")
    			.replace("极致与号","&")
    			.replace("极致币别符","¥")
    			.replace("极致艾特号","@")
    			.replace("极致左括号","(")
    			.replace("极致右括号",")");
    }
	public void setTitle(String title){
		tv_detail_title.setText(title);
	}
	/**
	 * Inflates the container into this view, wires the header toggle, sets the initial expanded
	 * state from size, then adds one row per list item in list order.
	 */
	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.linearlayout_container, this,true);
		container = (LinearLayout) view.findViewById(R.id.ll_container);
		ll_detail_title = (LinearLayout) view.findViewById(R.id.ll_detail_title);
		iv_detail_title = (ImageView) view.findViewById(R.id.iv_detail_title);
		tv_detail_title = (TextView) view.findViewById(R.id.tv_detail_title);
		ll_detail_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every toggle first moves focus onto the header, then shows or hides the
				// container and swaps the arrow icon to match.
				if(isExpanded){
					isExpanded=false;
					CommonHelper.clearViewFocus(mContext);
					ll_detail_title.requestFocus();
					container.setVisibility(View.GONE);
					iv_detail_title.setImageResource(R.drawable.ic_shixin_jiantou_you);
				}else{
					isExpanded=true;
					CommonHelper.clearViewFocus(mContext);
					ll_detail_title.requestFocus();
					container.setVisibility(View.VISIBLE);
					iv_detail_title.setImageResource(R.drawable.ic_shixin_jiantou_xia);
				}
			}
		});
		
		// The state chosen here only takes effect through the block below, which sets container
		// visibility and the arrow icon for the first time.
		if(size==1){
			isExpanded=true;
			ll_detail_title.setVisibility(View.GONE);
		}else{
			isExpanded=false;
			ll_detail_title.setVisibility(View.VISIBLE);
		}
		
		if(isExpanded){
			container.setVisibility(View.VISIBLE);
			iv_detail_title.setImageResource(R.drawable.ic_shixin_jiantou_xia);
		}else{
			container.setVisibility(View.GONE);
			iv_detail_title.setImageResource(R.drawable.ic_shixin_jiantou_you);
		}
		
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				final FlowInfoContentValue contentValue = list.get(i);
				// Codes 101, 102, 103, 104, 106 and 107 become a FlowInfoBox. Code 105 becomes a
				// checkbox. A code starting with "-" becomes a dropdown only when editing is
				// allowed, and everything else becomes a plain box.
				if (contentValue.getDataType().equals("101")
						|| contentValue.getDataType().equals("102")
						|| contentValue.getDataType().equals("103")
						|| contentValue.getDataType().equals("104")
						|| contentValue.getDataType().equals("106")
						|| contentValue.getDataType().equals("107")) {
					FlowInfoBox box = new FlowInfoBox(mContext);
					//请假时间框显示特殊处理
					if("开始日期".equals(contentValue.getTital())){
						startDateItemView=box;
					}else if("结束日期".equals(contentValue.getTital())){
						endDateItemView=box;
					}else if("请假天数".equals(contentValue.getTital())){
						dayItemView=box;
					}else if("请假小时数".equals(contentValue.getTital())){
						hourItemView=box;
					}	
					if (null != contentValue.getTital()) {
						box.setmTitle(replacexml1(contentValue.getTital()));
					}
					if (null != contentValue.getInfoText()) {
						box.setText(replacexml1(contentValue.getInfoText()));
					}
					box.setwidth(90f);
					// Code 101 maps to box type 1, code 102 to type 2, and codes 103, 104, 106 and
					// 107 to type 0.
					if (contentValue.getDataType().equals("101")) {
						box.settype(1);
					} else if (contentValue.getDataType().equals("102")) {
						box.settype(2);
					} else {
						box.settype(0);
					}
					// The order matters because later calls override earlier ones. Editable items
					// are enabled first, then date and time codes are disabled so they can only be
					// set through a picker. The icon is shown only when the item is editable, and
					// readOnly 1 or type 2/3 finally turns both off.
					if (contentValue.isIscanEdit()) {
						box.setEnable(true);
					}
					if (contentValue.getDataType().equals("104")
							|| contentValue.getDataType().equals("106")
							|| contentValue.getDataType().equals("107")) {// 时间
						box.setEnable(false);
					}
					if ((contentValue.getDataType().equals("104")
							|| contentValue.getDataType().equals("106")
							|| contentValue.getDataType().equals("107"))
							&& contentValue.isIscanEdit()) {// 时间
						box.setRightIcon(true);
					}
					if (readOnly == 1) {
						box.setRightIcon(false);
						box.setEnable(false);
					}
					if (type == 2 || type == 3) {// 只读状态
						box.setRightIcon(false);
						box.setEnable(false);
					}
					// The picker is chosen from the item's data type, looked up through the
					// editor's tag when the icon is clicked. The tag is set a few lines below,
					// before any click can happen. Code 104 opens a date picker, 106 a date-time
					// picker and 107 a time picker.
					box.getmtimeIm().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (list.get((int) box.getEditText().getTag())
									.getDataType().equals("104")) {
								selectDateDialog(box.getEditText(), mContext);
							} else if (list.get((int) box.getEditText().getTag())
									.getDataType().equals("106")) {
								showDateTimeSecondDialog(box.getEditText(),
										mContext);
							} else if (list.get((int) box.getEditText().getTag())
									.getDataType().equals("107")) {
								selectTimeDialog(box.getEditText(), mContext);
							}
						}
					});
					// The tag i is the row's index in list. The icon and text listeners use it to
					// find which list entry to update.
					box.getEditText().setTag(i);
					box.getEditText().addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							Log.i("", "输入文字中的状态，count是输入字符数");

						}

						@Override
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {
							Log.i("", "输入文本之前的状态");

						}

						@Override
						public void afterTextChanged(Editable s) {
							Log.i("", "输入文字后的状态");
							// Non-empty text is stored as typed. Empty text is stored as "0" for
							// codes 101 and 102 and as an empty string for the other codes.
							if (!TextUtils.isEmpty(s.toString())) {
								list.get(
										(int) box.getEditText().getTag())
										.setInfoText(s.toString());
							} else {
								if(contentValue.getDataType().equals("101")||contentValue.getDataType().equals("102")){
									list.get(
											(int) box.getEditText().getTag())
											.setInfoText("0");
								}else{
									list.get(
											(int) box.getEditText().getTag())
											.setInfoText(s.toString());
								}
							}
						}
					});
					container.addView(box);
				} else if (contentValue.getDataType().equals("105")) {
					// The checkbox starts checked only when the stored text is exactly "是". Its
					// editability follows the same override order as the text boxes.
					final FlowInfoCheckBox checkBox = new FlowInfoCheckBox(
							mContext);
					checkBox.setmTitle(contentValue.getTital());
					checkBox.setwidth(90f);
					// "是" means checked.
					if ("是".equals(contentValue.getInfoText())) {
						checkBox.setCheck(true);
					} else {
						checkBox.setCheck(false);
					}
					if (contentValue.isIscanEdit()) {
						checkBox.setCanCheck(true);
					}
					if (readOnly == 1) {
						checkBox.setCanCheck(false);
					}
					if (type == 2 || type == 3) {// 只读状态
						checkBox.setCanCheck(false);
					}
					checkBox.getmCheckBox().setTag(i);
					// Checking stores "是" and unchecking stores "否" into the list entry found
					// through the checkbox tag.
					checkBox.getmCheckBox().setOnCheckedChangeListener(
							new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									if (isChecked) {
										list.get(
												(int) checkBox.getmCheckBox()
														.getTag())
												.setInfoText("是");
									} else {
										list.get(
												(int) checkBox.getmCheckBox()
														.getTag())
												.setInfoText("否");
									}
								}
							});
					container.addView(checkBox);
				}else if(contentValue.getDataType().startsWith("-")&&readOnly==0&&type==1&&contentValue.getCanEdit().equals("1")){//处理当前有下拉菜单编辑的情况
					
					FlowInfoSelectBox item = new FlowInfoSelectBox(mContext, contentValue, 2);
					// The generated id is the only handle updateView has to find this row later.
					final int childId = View.generateViewId();
					item.setId(childId);
					container.addView(item);
				}else {
					// Fallback row for all other codes, always type 0. It is enabled only when the
					// item is editable and readOnly is 0. Unlike the coded boxes, it ignores type.
					FlowInfoBox box = new FlowInfoBox(mContext);
					if (null != contentValue.getTital()) {
						box.setmTitle(replacexml1(contentValue.getTital()));
					}
					if (null != contentValue.getInfoText()) {
						box.setText(replacexml1(contentValue.getInfoText()));
					}
					box.setwidth(90f);
					box.settype(0);
					if (contentValue.isIscanEdit()&&readOnly==0) {
						box.setEnable(true);
					}else{
						box.setEnable(false);
					}
					container.addView(box);
				}
			}
		}
	}
	/**
	 * 日期时间选择对话框，确定后把所选日期和时间写入文本框，并计算请假天数和小时数
	 * 
	 * @param editText
	 * @param context
	 */
	public void showDateTimeSecondDialog(final EditText editText, final Context context) {
		// Shows date and time pickers that start at the current moment. On confirm it writes "date
		// time" into editText and recomputes the leave totals.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		View view = View.inflate(context, R.layout.dateandtimepicker, null);
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.timepicker);
		TextView tv = (TextView) view.findViewById(R.id.tv_title);
		tv.setText("选择日期和时间");
		builder.setView(view);

		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		final int currentHour = cal.get(Calendar.HOUR_OF_DAY);
		final int currentMinute = cal.get(Calendar.MINUTE);
		// dt[0] holds the date and dt[1] the time. Both are seeded from the current moment and
		// replaced by the picker listeners, so confirming without touching either picker writes
		// the current date and time.
		final String[] dt = new String[2];// 日期和时间
		dt[0] = year + "-"
				+ CommonHelper.doubleFormat((month + 1)) + "-"
				+ CommonHelper.doubleFormat(day);
		dt[1] = CommonHelper.doubleFormat(currentHour) + ":"
				+ CommonHelper.doubleFormat(currentMinute);
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int month,
							int day) {
						String newDate = year + "-"
								+ CommonHelper.doubleFormat((month + 1)) + "-"
								+ CommonHelper.doubleFormat(day);
						dt[0] = newDate;
					}
				});
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(currentHour);
		timePicker.setCurrentMinute(currentMinute);
		timePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
						String newtime = CommonHelper.doubleFormat(hourOfDay)
								+ ":" + CommonHelper.doubleFormat(minute);
						dt[1] = newtime;
					}
				});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				StringBuffer sb = new StringBuffer();
				sb.append(String.format("%d-%02d-%02d",
						datePicker.getYear(), datePicker.getMonth() + 1,
						datePicker.getDayOfMonth()));
				sb.append("  ");
				sb.append(timePicker.getCurrentHour()).append(":")
						.append(timePicker.getCurrentMinute());

				// The text comes from dt, not from the pickers. The recomputation runs after every
				// confirm from any code 106 row, not only from the start or end row.
				editText.setText(dt[0] + " " + dt[1]);
				dialog.cancel();
				//计算请假天数和小时数
				caculateDayAndHour();
			}
		});
		AlertDialog dateTimeDialog = builder.create();
		dateTimeDialog.show();
	}
	
	//根据开始日期和结束日期计算请假时间
	@SuppressLint("DefaultLocale")
	private void caculateDayAndHour() {
		// All four leave boxes must exist. Otherwise no text is changed and no message is shown.
		if(startDateItemView!=null&&endDateItemView!=null&&dayItemView!=null&&hourItemView!=null){
			long diff=0;
			// If either date is empty the method returns, leaving the day and hour boxes
			// unchanged.
			if(!TextUtils.isEmpty(startDateItemView.getText())&&!TextUtils.isEmpty(endDateItemView.getText())){
			   diff = CommonHelper.getTimeDetalSecond(startDateItemView.getText().toString(),endDateItemView.getText().toString());
			}else{
			   return;
			}
			// Both dates are set here, so diff of 0 or less means the end is not after the start.
			if(diff>0){
				// Whole 1440-minute spans count as full days. Example: a diff of 93600 gives a =
				// 1560 and leave_day1 = 1, and with HoursDay 8 the remainder 120 becomes 120/480 =
				// 0.25. The result is "1.2500" days and "10.00" hours.
				float a = diff/60;// 相差分钟
				double leave_day=0;
				double leave_day1=Math.floor(a/1440);
				double leave_day2=(double)(a%1440);
				// A leftover of at least one working day's minutes counts as a whole day. With
				// HoursDay 8, a remainder of 600 minutes gives 1 rather than 1.25.
				if(leave_day2>=(HoursDay*60)){
					leave_day2=1;
				}else{
					leave_day2=leave_day2/(HoursDay*60);
				}
				leave_day=leave_day1+leave_day2;
	    		// Hours are derived from the rounded-in-display day total times HoursDay, not from
	    		// the raw minutes.
	    		if(leave_day>=0){
	    			dayItemView.setText(String.format("%.4f",leave_day));
	    			hourItemView.setText(String.format("%.2f",leave_day*HoursDay));
	    		}
			}else{
				// An end that is not after the start clears both totals and shows a short toast.
				ToastUtil.toastShort(mContext, "结束日期必须晚于开始日期！");
				dayItemView.setText("");
				hourItemView.setText("");
			}
		}
	}
	/**
	 * 时间选择对话框，设置后把所选时间写入文本框
	 * 
	 * @param editText
	 * @param context
	 */
	@SuppressLint("InflateParams")
	protected void selectTimeDialog(final EditText editText, Context context) {
		// The context must be an Activity, because it is cast here to get the layout inflater.
		View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.dateandtimepicker, null);
		View dateview = view.findViewById(R.id.datepicker);
		dateview.setVisibility(View.GONE);
		TextView tv = (TextView) view.findViewById(R.id.tv_title);
		tv.setText("选择时间");
		TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		Calendar cal = Calendar.getInstance();
		final int currentHour = cal.get(Calendar.HOUR_OF_DAY);
		final int currentMinute = cal.get(Calendar.MINUTE);
		// Seeded with the current time, so pressing "设置" without moving the picker writes the
		// current time. Cancel leaves editText unchanged. This dialog never recomputes leave
		// totals.
		final String[] dt = new String[1];
		dt[0] = CommonHelper.doubleFormat(currentHour) + ":"
				+ CommonHelper.doubleFormat(currentMinute);

		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(currentHour);
		timePicker.setCurrentMinute(currentMinute);
		timePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
						String newtime = CommonHelper.doubleFormat(hourOfDay)
								+ ":" + CommonHelper.doubleFormat(minute);
						dt[0] = newtime;
					}
				});

		new AlertDialog.Builder(context)
				.setView(view)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						editText.setText(dt[0]);
					}
				}).setNegativeButton("取消", null).show();
	}
	/**
	 * 日期选择对话框，设置后把所选日期写入文本框
	 * 
	 * @param editText
	 * @param context
	 */
	@SuppressLint("InflateParams")
	protected void selectDateDialog(final EditText editText, Context context) {
		// Like selectTimeDialog, it requires an Activity context. Only dt[0] is written to
		// editText, and picking a date here does not recompute leave totals.
		View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.dateandtimepicker, null);
		DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.datepicker);
		TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		timePicker.setVisibility(View.GONE);
		TextView tv = (TextView) view.findViewById(R.id.tv_title);
		tv.setText("选择日期");
		
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		final String[] dt = new String[2];
		dt[0] = year + "-"
				+ CommonHelper.doubleFormat((month + 1)) + "-"
				+ CommonHelper.doubleFormat(day);
		
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int month,
							int day) {
						String newDate = year + "-"
								+ CommonHelper.doubleFormat((month + 1)) + "-"
								+ CommonHelper.doubleFormat(day);
						dt[0] = newDate;
					}
				});

		new AlertDialog.Builder(context)
				.setView(view)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						editText.setText(dt[0]);
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Adds a DropdownListView for item to parent, then loads its choices asynchronously for
	 * entityId.
	 */
	private void createDropdownListView(FlowInfoContentValue item,
			String entityId, LinearLayout parent) {
		item.getColID();
		String value = item.getInfoText();// 此处是id-value，中间用 - 分开
		String title = item.getTital();
		// Keeps the text after the first "-", trimmed: "3- abc" gives "abc". Without a "-",
		// indexOf returns -1 and the whole value is kept.
		final String retifyStatus = value.substring(value.indexOf("-") + 1)
				.trim();

		final DropdownListView dropdownListView = new DropdownListView(mContext, item);
		if (title != null)
			dropdownListView.setTitle(title);
		dropdownListView.setTitleWidthDip(90);
		parent.addView(dropdownListView);
		// entityId must parse as an int, or Integer.parseInt throws before the request starts.
		GetTypeByEntityAsync getTypeByEntityAsync = new GetTypeByEntityAsync(
				mContext, Integer.parseInt(entityId));
		getTypeByEntityAsync.OkListenerSource
				.addListener(new MyEventListener() {
					@Override
					public void doEvent(Object sender, Object obj) {
						// The result is deserialized from XML. Choices are bound only when the
						// list is non-empty, and the saved value is then selected. Parse errors
						// are printed and the dropdown stays empty.
						if (obj != null) {
							try {
								CommonItems items = XmlHelper
										.deCommonItemsSerialize(obj.toString());
								if (items != null) {
									List<CommonItem> temp = items.getItems();
									if (temp != null && temp.size() > 0) {
										dropdownListView.bindData(temp);

										// 确定选中项
										dropdownListView
												.setSpinnerItemSelectedByValue(retifyStatus);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
		// A failed load leaves the dropdown as it is.
		getTypeByEntityAsync.FailedListenerSource
				.addListener(new MyEventListener() {
					@Override
					public void doEvent(Object sender, Object obj) {
					}
				});
		getTypeByEntityAsync.execute();
	}

	public interface OnTimeSelectedListener {
		public void onTimeSelected();
	}

	/**
	 * Checks every child of the container and passes item to each child whose id equals childId.
	 * That child must be a FlowInfoSelectBox because of the cast. If no child matches, nothing
	 * happens.
	 */
	public void updateView(int childId, FlowInfoContentValue item) {
		int count = container.getChildCount();
		for (int i = 0; i < count; i++) {
			View indexView = container.getChildAt(i);
			if(indexView.getId() ==childId){
				((FlowInfoSelectBox) indexView).updateView(item);
			}
		}
	}
}

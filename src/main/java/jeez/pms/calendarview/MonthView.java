/*
 * Builds and fills the grid for one month of the calendar. The static create method inflates the
 * layout, styles it, writes the weekday header row and stores the listener and decorators. init
 * then fills up to six week rows from MonthCellDescriptor lists. It marks today, hides days
 * outside the month and highlights dates that have entries in the shared SelfInfo.myCalendars
 * list. Each day cell gets a click handler that opens CalendarItemsActivity. grid and title are
 * set in onFinishInflate, so the setters work only on an inflated view.
 */
package jeez.pms.calendarview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jeez.pms.bean.MyCalendar;
import jeez.pms.bean.SelfInfo;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.calendar.CalendarItemsActivity;

/**
 * Renders the grid view of one month.
 */
public class MonthView extends LinearLayout {
  /**
   * Callback that receives the descriptor of a tapped cell; create stores the instance in the
   * listener field.
   */
  public interface Listener {
    void handleClick(MonthCellDescriptor cell);
  }

  /**
   * Grid whose child 0 is the weekday header row and whose children 1 to 6 are week rows, as
   * create and init index them.
   */
  CalendarGridView grid;
  TextView title;
  private Listener listener;
  private List<CalendarCellDecorator> decorators;

  /**
   * Same as the full overload, with the decorators list passed as null.
   */
  public static MonthView create(ViewGroup parent, LayoutInflater inflater, DateFormat weekdayNameFormat, Listener listener,
      Calendar today, int dividerColor, int dayBackgroundResId, int dayTextColorResId, int titleTextColor,
      boolean displayHeader, int headerTextColor) {
    return create(parent, inflater, weekdayNameFormat, listener, today, dividerColor, dayBackgroundResId,
        dayTextColorResId, titleTextColor, displayHeader, headerTextColor, null);
  }

  public static MonthView create(ViewGroup parent, LayoutInflater inflater, DateFormat weekdayNameFormat, Listener listener,
      Calendar today, final int dividerColor, final int dayBackgroundResId, final int dayTextColorResId, final int titleTextColor,
      boolean displayHeader, int headerTextColor, List<CalendarCellDecorator> decorators) {
    // Inflation runs onFinishInflate, which sets grid and title, so the setter calls below can use
    // them.
    final MonthView view = (MonthView) inflater.inflate(R.layout.month, parent, false);
    view.setDividerColor(dividerColor);
    view.setTitleTextColor(titleTextColor);
    view.setDisplayHeader(displayHeader);
    view.setHeaderTextColor(headerTextColor);
    // Zero means no resource was given, so the layout's own day background stays.
    if (dayBackgroundResId != 0) {
      view.setDayBackground(dayBackgroundResId);
    }
    // The loop below calls set on the caller's Calendar, so its day of week is saved here and
    // restored after the loop.
    final int originalDayOfWeek = today.get(Calendar.DAY_OF_WEEK);
    int firstDayOfWeek = today.getFirstDayOfWeek();

    final CalendarRowView headerRow = (CalendarRowView) view.grid.getChildAt(0);
    // 星期字体颜色
    for (int offset = 0; offset < 7; offset++) {
      today.set(Calendar.DAY_OF_WEEK, firstDayOfWeek + offset);
      TextView textView = (TextView) headerRow.getChildAt(offset);
     // Converts 45 dp to pixels for the screen density; at density 2.0 this is 90 px.
     final int layout_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, view.getResources().getDisplayMetrics());
      
      textView.setHeight(layout_height);
      // Labels depend only on column position, running from Sunday (日) in column 0 to Saturday (六)
      // in column 6. They do not use firstDayOfWeek or weekdayNameFormat.
      if(offset ==0 ){
    	  textView.setText("日");
      }else if(offset ==1 ){
    	  textView.setText("一");
      }else if(offset ==2 ){
    	  textView.setText("二");
      }else if(offset ==3 ){
    	  textView.setText("三");
      }else if(offset ==4 ){
    	  textView.setText("四");
      }else if(offset ==5 ){
    	  textView.setText("五");
      }else if(offset ==6 ){
    	  textView.setText("六");
      }
      textView.setTextSize(15);
      textView.setBackgroundColor(Color.parseColor("#ffffff"));
      // Columns 0 and 6 take the accent colour and all other header cells take dark grey.
      if(offset==0 || offset == 6){
    	  textView.setTextColor(Color.parseColor("#1a5f99"));
      }else{
    	  textView.setTextColor(Color.parseColor("#333333"));
      }
    }
    // Puts the shared Calendar back to the day of week it had on entry.
    today.set(Calendar.DAY_OF_WEEK, originalDayOfWeek);
    view.listener = listener;
    view.decorators = decorators;
    return view;
  }

  public MonthView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setDecorators(List<CalendarCellDecorator> decorators) {
    this.decorators = decorators;
  }

  public List<CalendarCellDecorator> getDecorators() {
    return decorators;
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    title = (TextView) findViewById(R.id.title);
    grid = (CalendarGridView) findViewById(R.id.calendar_grid);
  }

  /**
   * Fills the title and grid from the month and its rows of cell descriptors. displayOnly makes
   * cells unclickable, and a null typeface keeps the current one.
   */
  public void init(final MonthDescriptor month, List<List<MonthCellDescriptor>> cells, boolean displayOnly, Typeface titleTypeface,
      Typeface dateTypeface) {
    Logr.d("Initializing MonthView (%d) for %s", System.identityHashCode(this), month);
    long start = System.currentTimeMillis();
    // getMonth is zero-based here, so 1 is added; month index 2 of a year gives a title ending in
    // "3月".
    title.setText(String.valueOf(month.getYear())+"年"+String.valueOf(month.getMonth()+1)+"月");

    final int numRows = cells.size();
    grid.setNumRows(numRows);
    // The grid always has six week rows, and rows past the number of weeks are hidden; with 5
    // weeks, grid child 6 is set to GONE.
    for (int i = 0; i < 6; i++) {
      CalendarRowView weekRow = (CalendarRowView) grid.getChildAt(i + 1);
      if (i < numRows) {
        weekRow.setVisibility(VISIBLE);
        List<MonthCellDescriptor> week = cells.get(i);
        for (int c = 0; c < week.size(); c++) {
          final MonthCellDescriptor cell = week.get(c);
          RelativeLayout cellLayout = (RelativeLayout) weekRow.getChildAt(c);
          
          CalendarCellView cellView = null;
      	  TextView num = null;
          // Each column's RelativeLayout uses its own view ids, so the column index selects the
          // matching cell and count views.
          if(c==0){
        	  cellView = (CalendarCellView) cellLayout.findViewById(R.id.cellview1);
        	  num = (TextView) cellLayout.findViewById(R.id.textview1);
          }else if(c==1){
        	  cellView = (CalendarCellView) cellLayout.findViewById(R.id.cellview2);
        	  num = (TextView) cellLayout.findViewById(R.id.textview2);
          }else if(c==2){
        	  cellView = (CalendarCellView) cellLayout.findViewById(R.id.cellview3);
        	  num = (TextView) cellLayout.findViewById(R.id.textview3);
          }else if(c==3){
        	  cellView = (CalendarCellView) cellLayout.findViewById(R.id.cellview4);
        	  num = (TextView) cellLayout.findViewById(R.id.textview4);
          }else if(c==4){
        	  cellView = (CalendarCellView) cellLayout.findViewById(R.id.cellview5);
        	  num = (TextView) cellLayout.findViewById(R.id.textview5);
          }else if(c==5){
        	  cellView = (CalendarCellView) cellLayout.findViewById(R.id.cellview6);
        	  num = (TextView) cellLayout.findViewById(R.id.textview6);
          }else if(c==6){
        	  cellView = (CalendarCellView) cellLayout.findViewById(R.id.cellview7);
        	  num = (TextView) cellLayout.findViewById(R.id.textview7);
          }
          
          // Unpadded day number, used for the displayed text, the date string and the click
          // extras.
          final String cellDate = Integer.toString(cell.getValue()) ;
          SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyy-MM-dd");
    	  String str= timeFormatter.format(new Date()).replace("0", "");
          String  date = month.getYear()+"-"+(month.getMonth()+1)+"-"+cellDate;
          
     
      	 final String year=String.valueOf(month.getYear());
      	 String monthNum=String.valueOf(month.getMonth()+1);
      	 String ri=cellDate;
      	 
      	 
      	 // Pads month and day to two digits so the tag matches the calendar entry dates; month
      	 // index 2 and day 5 give "-03-05".
      	 if(monthNum.length()==1){
      		monthNum="0"+monthNum;
      	 }
      	 if(ri.length()==1){
      		ri="0"+ri;
      	 }
      	 
      	final String time = year+"-"+monthNum+"-"+ri;
      	
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
          cellView.setText(cellDate);
          // The padded date is kept as the tag only long enough for the entry match below, and it
          // is replaced by the descriptor further down.
          cellView.setTag(time);
          // Today's cell shows the label 今天 in red in place of its number.
          if (cell.isToday()) {
        	  cellView.setTextColor(Color.RED);
        	  cellView.setText("今天");
          }
          // Cells outside the displayed month are removed from layout, so leading and trailing
          // days of nearby months do not appear.
          if(cell.isCurrentMonth()){
    		 cellLayout.setVisibility(VISIBLE);
        	 
        	 // Shared static list of calendar entries. Each entry whose date string equals this
        	 // cell's tag writes its count as "N条" and switches the cell to white text on the
        	 // highlight background. If several entries match, the last one's count is shown.
        	 if(SelfInfo.myCalendars!=null){
	        	List<MyCalendar> list= SelfInfo.myCalendars.getCalendars();
	        	if(list != null){
	        		for(MyCalendar item:list){
	        			if(!TextUtils.isEmpty(item.getCalendarDate())
	        					&& cellView.getTag().equals(item.getCalendarDate())){
	        				num.setText(item.getCalendarNum()+"条");
	        				num.setTextColor(Color.WHITE);
	        				cellView.setTextColor(Color.WHITE);
	        				cellLayout.setBackgroundColor(Color.parseColor("#ff8c59"));	
	        			}
	        			
	        		}
	        	}
        	 }
    		
    	  }else{
    		 cellLayout.setVisibility(GONE);
    	  }
          // This runs after the today and entry colours, so any cell in column 0 or 6 ends up with
          // the accent colour.
          if(c==0||c==6){
        	  cellView.setTextColor(Color.parseColor("#1a5f99"));
          }
          cellView.setEnabled(cell.isCurrentMonth());
          StringUtil.compare_date(date, str);
          cellView.setClickable(!displayOnly);
          cellView.setSelectable(cell.isSelectable());
          cellView.setSelected(cell.isSelected());
          cellView.setCurrentMonth(cell.isCurrentMonth());
          cellView.setToday(cell.isToday());
          cellView.setRangeState(cell.getRangeState());
          cellView.setHighlighted(cell.isHighlighted());
          // Replaces the date-string tag with the descriptor; the entry match above has to run
          // before this line.
          cellView.setTag(cell);

          // Decorators run after all state is set on the cell, so they can override any of it.
          if (decorators != null) {
            for (CalendarCellDecorator decorator : decorators) {
              decorator.decorate(cellView, cell.getDate());
            }
          }
          // Column index 0 to 6, counted from the first grid column and passed as the dayofweek
          // extra.
          final int dayofweek= c;
          // Each init sets a new click handler. The handler passes the padded date, the year, the
          // 1-based month, the unpadded day and the column index to CalendarItemsActivity.
          cellView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View parent) {
				
				Intent intent=new Intent(getContext(),CalendarItemsActivity.class);
				intent.putExtra("timestr", time);
				intent.putExtra("year", month.getYear());				
				intent.putExtra("month", month.getMonth()+1);
				intent.putExtra("date", cellDate);
				intent.putExtra("dayofweek", dayofweek);
				getContext().startActivity(intent);
				
			}
		});

        }

      }else{
    	  weekRow.setVisibility(GONE);
      }
    }



    if (titleTypeface != null) {
      title.setTypeface(titleTypeface);
    }
    if (dateTypeface != null) {
      grid.setTypeface(dateTypeface);
    }

    Logr.d("MonthView.init took %d ms", (System.currentTimeMillis() - start));
  }

  /**
   * These setters go straight to grid or title, so they need onFinishInflate to have run first.
   */
  public void setDividerColor(int color) {
    grid.setDividerColor(color);
  }

  public void setDayBackground(int resId) {
    grid.setDayBackground(resId);
  }

  public void setTitleTextColor(int color) {
    title.setTextColor(color);
  }

  public void setDisplayHeader(boolean displayHeader) {
    grid.setDisplayHeader(displayHeader);
  }

  public void setHeaderTextColor(int color) {
    grid.setHeaderTextColor(color);
  }
}

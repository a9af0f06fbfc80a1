/*
 * Shows a title, a Spinner of CommonItem entries and an underline as one row. bindData wraps the
 * given list in the private ItemAdapter. When a row is selected, the listener reads that same list
 * by position to record the item's ID and shown text, copies the item into an optional
 * FlowInfoContentValue, and then calls an optional ListItemClickListener. showType, set by a
 * constructor or by the showtype attribute, decides whether entries read as the name alone or as
 * "number - name". The two setSpinnerItemSelected methods need bindData to have run first.
 */
package jeez.pms.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.CommonItem;
import jeez.pms.bean.FlowInfoContentValue;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.mobilesys.R;

public class DropdownListView extends LinearLayout {
	private Context context;
	/**
	 * 0 shows the name only; 1 shows "number - name" when the item has a number. The adapter reads
	 * it each time it builds a row or an item string.
	 */
	private int showType = 0;
	
	public DropdownListView(Context context) {
		super(context);
		this.context = context;
		init(context, null);
	}
	
	public DropdownListView(Context context, int iShowType) {
		super(context);
		this.context = context;
		this.showType = iShowType;
		init(context, null);
	}
	
	public DropdownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context, attrs);
	}
	
	public DropdownListView(Context context, FlowInfoContentValue value) {
		super(context);
		this.context = context;
		contentValue = value;
		init(context, null);
	}
	
	public DropdownListView(Context context, FlowInfoContentValue value, int iShowType) {
		super(context);
		this.context = context;
		contentValue = value;
		this.showType = iShowType;
		init(context, null);
	}
	
	private Spinner mSp;
	private TextView mLine;
	private TextView tv_title;
	private int itemID;
	private String itemNumber;
	private String itemName;
	private FlowInfoContentValue contentValue; 
	
	/**
	 * Inflates the layout into this view. Only the XML constructor passes attrs, so only that path
	 * reads showtype and sets the title the layout gives (app:title) and the width.
	 */
	private void init(Context context, AttributeSet attrs) {
		View ContentView = LayoutInflater.from(context).inflate(R.layout.dropdownlist, this, true);
		mSp = (Spinner) ContentView.findViewById(R.id.sp_box);
		mLine = (TextView) ContentView.findViewById(R.id.tv_line);
		tv_title = (TextView) ContentView.findViewById(R.id.tv_sp);
		mLine.setVisibility(View.VISIBLE);
		mSp.setOnItemSelectedListener(itemClick);
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DropdownListView); 
			int type = typedArray.getInteger(R.styleable.DropdownListView_showtype, 0);	
			tv_title.setText(typedArray.getString(R.styleable.DropdownListView_title));
			tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			LinearLayout.LayoutParams tv_title_lp = (LinearLayout.LayoutParams)tv_title.getLayoutParams();
			// A plain cast, so this width is 80 pixels, unlike setTitleWidthDip, which converts
			// from dp.
			tv_title_lp.width = (int)80f;
			tv_title.setLayoutParams(tv_title_lp);
			
			// Any other showtype value, or none at all, falls back to name-only display.
			if (type == 1) {
				showType = 1;
			} else {
				showType = 0;
			}
			typedArray.recycle();
			
		}
	}
	
	public void setMarginLeft(int value) {
		// Replaces the spinner's layout params outright with fill width and wrap height, so
		// margins set earlier are lost; the left margin is given in dp.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(CommonUtils.dip2px(context, value), 0, 0, 0);
		mSp.setLayoutParams(lp);
	}
	
	public void setTitle(String title) {
		tv_title.setText(title);
	}
	
	public void setTitleWidthDip(int size) {
		LinearLayout.LayoutParams tv_title_lp = (LinearLayout.LayoutParams)tv_title.getLayoutParams();
		tv_title_lp.width = CommonUtils.dip2px(context, size);
		tv_title.setLayoutParams(tv_title_lp);
	}
	
	public void setTitleWidth(int size) {
		LinearLayout.LayoutParams tv_title_lp = (LinearLayout.LayoutParams)tv_title.getLayoutParams();
		tv_title_lp.width = size;
		tv_title.setLayoutParams(tv_title_lp);
	}
	
	public Spinner getSp() {
		return mSp;
	}
	
	public int getItemId() {
		return itemID;
	}
	
	/**
	 * Holds the text of the selected row, so under showType 1 it may read "A01 - Office" rather
	 * than the bare name; it is null until a selection is recorded.
	 */
	public String getItemName() {
		return itemName;
	}
	
	public void setArrowVisible() {
		mSp.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.spinner_selector));
	}
	
	public void setArrowGone() {
		mSp.setBackgroundDrawable(null);
	}
	
	public void setEnable(boolean isEnable) {
		mSp.setEnabled(isEnable);
	}
	
	
	 private AdapterView.OnItemSelectedListener itemClick = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {       
			// A selection that arrives without a row view is skipped, and nothing is recorded.
			if (view == null)return;
			TextView tv = (TextView) view;
			if (tv == null) return;
			tv.getTag();
			
			itemID = adapter.list.get(position).getID();
			itemName = tv.getText().toString();
			if (contentValue != null) {
				contentValue.setCommonItem(adapter.list.get(position));
			}
			// Called after itemID, itemName and contentValue are updated, so the listener can read
			// the choice through the getters.
			if (listItemClickListener != null) {
				listItemClickListener.onListItemClick();
			}
			Log.i("DropdownListView", "itemname = " + itemName);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	 };
	 
	 private ItemAdapter adapter;
	 /**
	  * Each call builds a new adapter that keeps the given list by reference; the listener and
	  * both select methods index into it, so it must stay in step with what the spinner shows.
	  */
	 public void bindData(List<CommonItem> list) {
		adapter = new ItemAdapter(context, R.layout.spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSp.setAdapter(adapter);
	 }
	 
	/**
	 * Matches against the string from getItem, so under showType 1 the value must be the full
	 * text: with "A01 - Office" and "B02 - Hall", "B02 - Hall" picks position 1 but "Hall" picks
	 * nothing. The first match wins; no match or no adapter changes nothing, and a null value
	 * throws once there is an item.
	 */
	public void setSpinnerItemSelectedByValue(String value){
		if (adapter != null) {
			int k= adapter.getCount();
			for(int i=0;i<k;i++){                            
				if(value.equals(adapter.getItem(i).toString())){
					mSp.setSelection(i,true);// 默认选中项
					
					if (contentValue != null) {
						contentValue.setCommonItem(adapter.list.get(i));
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Compares CommonItem IDs instead of shown text, so showType does not matter; the first item
	 * with that ID wins.
	 */
	public void setSpinnerItemSelectedByID(int itemId) {
		if (adapter != null) {
			int k= adapter.getCount();
			for(int i=0;i<k;i++){                            
				if(itemId == adapter.list.get(i).getID()){
					mSp.setSelection(i,true);// 默认选中项
					if (contentValue != null) {
						contentValue.setCommonItem(adapter.list.get(i));
					}
					break;
				}
			}
		}
	}
	 
	private ListItemClickListener listItemClickListener;
	 
	public interface ListItemClickListener {
		public void onListItemClick();
	};
	 
	public void setListItemClickListener(ListItemClickListener listener) {
		this.listItemClickListener = listener;
	}
	 
	 /**
	  * A raw ArrayAdapter, which lets getItem return the formatted String; ArrayAdapter's default
	  * dropdown rows take their text from getItem, so getView and getItem must format entries
	  * alike.
	  */
	 private class ItemAdapter extends ArrayAdapter{
    	Context cxt;
    	List<CommonItem> list;
    	int rid = 0;
    	public ItemAdapter(Context context, int resource, List<CommonItem> objects) {
			super(context, resource, objects);
			this.cxt = context;
			this.list = objects;
			this.rid = resource;
		}
    	
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		TextView vi = (TextView) convertView;
    		if (vi == null){
    			vi = (TextView) LayoutInflater.from(cxt).inflate(rid, null);
    		}
    		if (list != null && list.size() > 0) {
    			CommonItem info = list.get(position);
    			if (showType == 0) {
    				vi.setText(info.getName());
    			} else {
    				if (TextUtils.isEmpty(info.getNumber())) {
    					vi.setText(info.getName());
    				} else {
    					vi.setText(info.getNumber() + " - " + info.getName());
    				}
    			}
    			vi.setTextColor(cxt.getResources().getColor(R.color.edgray));
    			vi.setTag(info.getID());
    		}
    			
    		return vi;
    	}
    	
    	@Override
    	public String getItem(int position) {
    		if (list != null && list.size() > 0) {
    			CommonItem info = list.get(position);
    			if (info != null) {
    				if (showType == 0) {
        				return info.getName();
        			} else {
        				if (TextUtils.isEmpty(info.getNumber())) {
        					return info.getName();
        				} else {
        					return info.getNumber() + " - " + info.getName();
        				}
        			}
    			}
    		}
    		// An empty list or a null entry yields an empty string.
    		return "";
    	}
    }
}

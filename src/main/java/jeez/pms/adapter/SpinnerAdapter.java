/*
 * Spinner adapter over ContentValue items that shows each item's text and keeps its tag on the
 * row's TextView. The constructor's resource argument is not used; the superclass gets the
 * platform dropdown layout instead. getItem returns the item's text, not the ContentValue.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.ContentValue;
import jeez.pms.mobilesys.R;

public class SpinnerAdapter extends ArrayAdapter{
	public List<ContentValue> list = null;
	Context cxt = null;
	public SpinnerAdapter(Context cxt, int resource, List<ContentValue> list)
	{		
		super(cxt, android.R.layout.simple_spinner_dropdown_item,list);
		this.cxt = cxt;
		this.list = list;
	}
 
	@Override  public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(cxt).inflate(R.layout.spinner_item, null);
		}
			
		// The spinner_item layout's root has to be a TextView for this cast.
		TextView textView = (TextView) convertView;
		textView.setTextSize(15);
		textView.setTextColor(Color.parseColor("#282828"));		
		// Out-of-range positions or null items leave the view's earlier text and tag as they were.
		if ( list != null && list.size() > 0 && position < list.size() ){
			ContentValue contentvalue = list.get(position);
			if (contentvalue != null) {
				textView.setText(contentvalue.getText());
				textView.setTag(contentvalue.getTag());
			}
		}
		return convertView;
	}
	
	@Override
	public String getItem(int position) {		
		return list.get(position).getText();
	}

	@Override
	public int getCount() {		
		return list.size();
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}
	

}

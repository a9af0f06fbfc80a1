/*
 * Binds CommonItem rows for spinners through one bind method for both the closed view and the
 * drop-down list. The drop-down uses the main layout until setDropDownViewResource names another
 * one.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.CommonItem;

/**
 * Spinner of CommonItems: each row (the given layout, a TextView) shows the item's name and
 * carries its ID as tag, which the screens read on selection.
 */
public class CommonItemAdapter extends ArrayAdapter<CommonItem> {

	private final int resource;
	/**
	 * Starts equal to resource, so drop-down rows inflate the main layout until
	 * setDropDownViewResource replaces it.
	 */
	private int dropDownResource;

	public CommonItemAdapter(Context context, int resource, List<CommonItem> list) {
		super(context, resource, list);
		this.resource = resource;
		this.dropDownResource = resource;
	}

	@Override
	public void setDropDownViewResource(int resource) {
		super.setDropDownViewResource(resource);
		this.dropDownResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, resource);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, dropDownResource);
	}

	private View bind(int position, View convertView, ViewGroup parent, int layout) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		CommonItem item = getItem(position);
		// The root of the inflated layout must itself be a TextView, since the whole row is cast
		// to one.
		TextView tv = (TextView) convertView;
		tv.setText(item.getName());
		// Text and tag are reset on every bind, so a recycled row never keeps the ID of the item
		// it showed before.
		tv.setTag(item.getID());
		return convertView;
	}
}

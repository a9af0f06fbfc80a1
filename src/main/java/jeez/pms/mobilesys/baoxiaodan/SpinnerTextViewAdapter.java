package jeez.pms.mobilesys.baoxiaodan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jeez.pms.common.IdNameBean;

/**
 * Spinner of IdNameBeans: each row (the given layout, a TextView) shows the name and carries
 * the id as an Integer tag, which the screens read on selection.
 */
public class SpinnerTextViewAdapter extends ArrayAdapter<IdNameBean> {

	private final int resource;

	public SpinnerTextViewAdapter(Context context, int resource, List<IdNameBean> list) {
		super(context, resource, list);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent);
	}

	private View bind(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		IdNameBean bean = getItem(position);
		TextView tv = (TextView) convertView;
		tv.setText(bean.getName());
		tv.setTag(Integer.valueOf(bean.getId()));
		return convertView;
	}
}

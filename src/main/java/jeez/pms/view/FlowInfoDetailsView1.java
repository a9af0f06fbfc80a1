/*
 * Shows a collapsible group of flow detail rows: a header with the group name and row count
 * toggles a list beneath it, and each row lists its field titles and values on one line. The
 * constructor that takes a FlowInfoBean copies its name and detail list, attaches the adapter when
 * there are rows, and sets the header text, arrow and tip visibility. updateView refreshes the
 * list later. When the view is editable (readOnly not 1 and type 1), tapping a row opens
 * FlowInfoDetailActivity for a result, passing the whole list, the row position and this view's
 * id.
 */
package jeez.pms.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.FlowInfoBean;
import jeez.pms.bean.FlowInfoContentValue;
import jeez.pms.bean.FlowInfoDetails;
import jeez.pms.common.CommonHelper;
import jeez.pms.mobilesys.FlowInfoDetailActivity;
import jeez.pms.mobilesys.R;

public class FlowInfoDetailsView1 extends LinearLayout {

	private Context mContext;

	private ImageView iv_detailZ;
	private TextView tv_detailZ;
	private LinearLayout ly_detailZ;
	private MyListView mlv_details;
	/**
	 * Starts false, so the list starts collapsed; the header click flips it and keeps the list
	 * visibility and arrow icon in step.
	 */
	private boolean isExpanded = false;
	private String infoName;
	/**
	 * Holds the bean's own list object rather than a copy, and the adapter reads it directly, so
	 * updateView(List) refills this same object in place.
	 */
	private List<FlowInfoDetails> detailsList;
	private FlowInfoDetailAdapter adapter;
	/**
	 * Overwritten with the current row's field values on each getView call and only read inside
	 * that call.
	 */
	private List<FlowInfoContentValue> list;
	private FlowInfoBean flowInfoBean;

	/**
	 * readOnly and type together gate editing: the tip is shown and row taps open the editor only
	 * when readOnly is not 1 and type is 1.
	 */
	private int readOnly;
	private int type;
	private int viewID;

	/**
	 * initView reads flowInfoBean, which is still null here, so this view starts without rows.
	 */
	public FlowInfoDetailsView1(Context mContext, AttributeSet attrs) {
		super(mContext, attrs);
		this.mContext = mContext;
		initView();
	}

	public FlowInfoDetailsView1(Context mContext, FlowInfoBean flowInfoBean,
			int readOnly, int type) {
		super(mContext, null);
		this.mContext = mContext;
		this.flowInfoBean = flowInfoBean;
		this.readOnly = readOnly;
		this.type = type;
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.activity_flowinfo_list_item1, this, true);
		ly_detailZ = (LinearLayout) view.findViewById(R.id.ly_detailZ);
		mlv_details = (MyListView) view.findViewById(R.id.mlv_details);
		iv_detailZ = (ImageView) view.findViewById(R.id.iv_detailZ);
		tv_detailZ = (TextView) view.findViewById(R.id.tv_detailZ);
		TextView tipsView = (TextView) view.findViewById(R.id.tv_tips);

		ly_detailZ.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isExpanded) {
					isExpanded = false;
					CommonHelper.clearViewFocus(mContext);
					mlv_details.setVisibility(View.GONE);
					iv_detailZ
							.setImageResource(R.drawable.ic_shixin_jiantou_you);
				} else {
					isExpanded = true;
					CommonHelper.clearViewFocus(mContext);
					mlv_details.setVisibility(View.VISIBLE);
					iv_detailZ
							.setImageResource(R.drawable.ic_shixin_jiantou_xia);
				}
			}
		});

		if (flowInfoBean != null) {
			infoName = flowInfoBean.getInfoName();
			detailsList = flowInfoBean.getDetailsList();
		}
		// The adapter is only attached when there are rows; with an empty or absent list the list
		// view has no adapter until updateView is called.
		if (detailsList != null && detailsList.size() > 0) {
			updateView();
		}
		// Header shows the name and the row count, e.g. 3 rows under the name Items give "Items
		// (3)".
		tv_detailZ.setText(infoName + " ("
				+ (detailsList == null ? 0 : detailsList.size()) + ")");

		// isExpanded is always false during construction, so this branch always hides the list and
		// shows the right-pointing arrow.
		if (isExpanded) {
			mlv_details.setVisibility(View.VISIBLE);
			iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_xia);
		} else {
			mlv_details.setVisibility(View.GONE);
			iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_you);
		}
		
		if (readOnly != 1 && type == 1) {
			tipsView.setVisibility(View.VISIBLE);
		} else {
			tipsView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the id given with setId, which is also the ViewId sent when a row is tapped.
	 */
	public int getViewID() {
		return getId();
	}

	/**
	 * The first call creates and attaches the adapter; later calls only notify it, because the
	 * adapter reads detailsList live.
	 */
	public void updateView() {
		if (adapter == null) {
			adapter = new FlowInfoDetailAdapter();
			mlv_details.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the contents of the existing list (clear, then addAll) instead of swapping the
	 * reference, so the adapter sees the new rows. The argument must be a different list object,
	 * since clearing first would empty it. The header count is then refreshed.
	 */
	public void updateView(List<FlowInfoDetails> detailsList) {
		this.detailsList.clear();
		this.detailsList.addAll(detailsList);
		tv_detailZ.setText(infoName + " (" + this.detailsList.size() + ")");
		if (adapter == null) {
			adapter = new FlowInfoDetailAdapter();
			mlv_details.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private class FlowInfoDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return detailsList == null ? 0 : detailsList.size();
		}

		@Override
		public Object getItem(int position) {
			return detailsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so rows are never
			// recycled.
			convertView = View.inflate(mContext,
					R.layout.flowinfo_detail_list_item, null);
			TextView tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			LinearLayout ll_detail = (LinearLayout) convertView
					.findViewById(R.id.ll_detail);

			FlowInfoDetails details = detailsList.get(position);
			list = details.getDetailList();
			String content = "";
			// Each field adds "Title:Value" plus four spaces, or "Title:" plus four spaces when
			// the value is empty; e.g. fields A=1 and B empty give "A:1    B:    ".
			if (list != null && list.size() > 0) {
				for (FlowInfoContentValue contentValue : list) {
					if (TextUtils.isEmpty(contentValue.getInfoText())) {
						content += contentValue.getTital() + ":    ";
					} else {
						content += contentValue.getTital() + ":"
								+ contentValue.getInfoText() + "    ";
					}
				}
			}
			tv_content.setText(content);
			ll_detail.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (readOnly != 1 && type == 1) {
						// Needs an Activity context; the result reaches that activity with request
						// code 12, along with this view's id as ViewId. The cast below also needs
						// detailsList to be an ArrayList, which putExtra then stores as a
						// Serializable.
						Intent intent = new Intent(mContext,
								FlowInfoDetailActivity.class);
						intent.putExtra("DetailsList",
								(ArrayList<FlowInfoDetails>) detailsList);
						intent.putExtra("Position", position);
						intent.putExtra("ViewId", getId());
						intent.putExtra("TitleName", infoName);
						((Activity) mContext).startActivityForResult(intent, 12);
					}
				}
			});

			return convertView;
		}
	}
}

/*
 * Builds one row per Standard, rebuilding it from scratch on every getView. What the user enters
 * is kept per position in checkedResults and values, so a row scrolled back into view shows those
 * entries instead of the standard's stored result and value. Result options come from the shared
 * mItemResult list, and each radio button carries its option's isNormal flag as its tag.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.ContentValue;
import jeez.pms.bean.InspectionViewHodler;
import jeez.pms.bean.Standard;
import jeez.pms.common.ListenerSource;
import jeez.pms.mobilesys.R;

/**
 * Standards of a free-inspection point: the title, one radio button per result option of
 * mItemResult and, for a measured standard, its reference value and a value box. Each row's
 * tag is its InspectionViewHodler (the screen reads the picked result and value from it).
 * When a row's title is laid out, mTextViewLayoutCallbackListener gets "position,height".
 */
public class FreeInspectionPointItemsAdapter extends ArrayAdapter<Standard> {

	public List<ContentValue> mItemResult;
	public ListenerSource mTextViewLayoutCallbackListener = new ListenerSource();
	private final Context mContext;
	private final boolean editable;
	/**
	 * Per-position picks and measured values entered by the user; null means nothing was entered,
	 * so the standard's own value is shown. Both arrays are sized from the list at construction,
	 * so positions must stay below that size.
	 */
	private final String[] checkedResults;
	private final String[] values;

	public FreeInspectionPointItemsAdapter(Context context, List<Standard> list, List<ContentValue> itemResult,
			boolean editable) {
		super(context, 0, list);
		this.mContext = context;
		this.mItemResult = itemResult;
		this.editable = editable;
		this.checkedResults = new String[list.size()];
		this.values = new String[list.size()];
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Standard standard = getItem(position);
		final InspectionViewHodler holder = new InspectionViewHodler();
		// A new row is inflated on every call instead of reusing convertView, so listeners
		// attached for an earlier position never act on this row.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_free_inspection_point, null);
		holder.mTitle = (TextView) view.findViewById(R.id.tv_ins_title);
		holder.rGroup = (RadioGroup) view.findViewById(R.id.rgroupAnswer);
		holder.linearLayout = (LinearLayout) view.findViewById(R.id.llayout_value);
		holder.mRefValue = (TextView) view.findViewById(R.id.tvRefValue);
		holder.mMeasureValue = (EditText) view.findViewById(R.id.etMeasureValue);

		holder.mTitle.setText(standard.getName());
		holder.isM = standard.isIsM();
		holder.linearLayout.setVisibility(holder.isM ? View.VISIBLE : View.GONE);
		if (holder.isM) {
			holder.mRefValue.setText(standard.getRV());
			String v = values[position] != null ? values[position] : standard.getValue();
			holder.mMeasureValue.setText(v == null ? "" : v);
			holder.mMeasureValue.setEnabled(editable);
			holder.mMeasureValue.addTextChangedListener(new android.text.TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(android.text.Editable s) {
					// Records each edit by position, so the value survives the row being rebuilt.
					values[position] = s.toString();
				}
			});
		}

		// A pick made in this adapter wins over the result stored on the standard; an empty value
		// checks no option.
		String checked = checkedResults[position] != null ? checkedResults[position] : standard.getResult();
		if (mItemResult != null) {
			for (ContentValue cv : mItemResult) {
				RadioButton rb = new RadioButton(mContext);
				rb.setText(cv.getText());
				rb.setTag(cv.getIsNormal());
				rb.setEnabled(editable);
				holder.rGroup.addView(rb);
				// Options are matched by their text: a stored result equal to an option's text
				// checks that button and makes it the holder's rButton.
				if (!TextUtils.isEmpty(checked) && checked.equals(cv.getText())) {
					rb.setChecked(true);
					holder.rButton = rb;
				}
			}
		}
		// The group listener is attached only after the initial check above, so restoring the
		// stored pick does not write into checkedResults. A cleared group finds no button and
		// stores null, after which the standard's own result is shown again.
		holder.rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton) group.findViewById(checkedId);
				holder.rButton = rb;
				checkedResults[position] = rb == null ? null : rb.getText().toString();
			}
		});

		holder.mTitle.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				// Fires only when the height actually changes. For example, a title at position 2
				// that becomes 120 px tall sends "2,120".
				if (bottom - top != oldBottom - oldTop) {
					mTextViewLayoutCallbackListener.notifyEvent(position + "," + (bottom - top));
				}
			}
		});
		view.setTag(holder);
		return view;
	}
}

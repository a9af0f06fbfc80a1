/*
 * Builds one editable row per PlanCompletionDetail and writes every change straight into that
 * detail object. The constructor refills the caller's saveDetailList with the same detail objects
 * as list, so the caller sees these edits through it. Text boxes go through bindEdit with one
 * Setter per field, and the status spinner reuses CommonItemAdapter over taskStatusList.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.CommonItem;
import jeez.pms.bean.PlanCompletionDetail;
import jeez.pms.mobilesys.R;

/**
 * Tasks of a plan for a completion report: number, name, previous progress and, unless
 * readOnly is 1, boxes for this time's progress, completion info, completed item, dates and a
 * status spinner (taskStatusList). Entries are written into the task, and saveDetailList holds
 * the tasks the screen checks and submits.
 */
public class PlanDetailsAdapter extends BaseAdapter {

	private Context context;
	private List<PlanCompletionDetail> list;
	private List<CommonItem> taskStatusList;
	private int readOnly;

	public PlanDetailsAdapter(Context context, List<PlanCompletionDetail> list, List<CommonItem> taskStatusList,
			List<PlanCompletionDetail> saveDetailList, int readOnly) {
		this.context = context;
		this.list = list;
		this.taskStatusList = taskStatusList;
		this.readOnly = readOnly;
		// Clearing first keeps saveDetailList from holding tasks of an earlier plan. list must not
		// be null here, even though getCount allows null.
		saveDetailList.clear();
		saveDetailList.addAll(list);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public PlanCompletionDetail getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Lets bindEdit write one text box into whichever field of the detail the caller picks.
	 */
	private interface Setter {
		void set(String value);
	}

	/**
	 * The text is set before the watcher is added, so filling in the stored value does not call
	 * the setter. A null value shows as an empty box, and readOnly 1 disables the box.
	 */
	private void bindEdit(View row, int id, String value, final Setter setter) {
		EditText et = (EditText) row.findViewById(id);
		et.setText(value == null ? "" : value);
		et.setEnabled(readOnly != 1);
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setter.set(s.toString());
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so watchers and spinner listeners from an earlier
		// position never stay on this row.
		View row = LayoutInflater.from(context).inflate(R.layout.item_plan_detail, null);
		final PlanCompletionDetail detail = list.get(position);
		((TextView) row.findViewById(R.id.tv_task_name)).setText(detail.getNumber() + "  " + detail.getName());
		((TextView) row.findViewById(R.id.tv_task_pre)).setText(
				"上次进度 " + detail.getPrePecent() + "%  " + (detail.getPreCompleteInfo() == null ? "" : detail.getPreCompleteInfo()));
		bindEdit(row, R.id.et_task_pecent, detail.getCurrentPecent(), new Setter() {
			public void set(String value) {
				detail.setCurrentPecent(value);
			}
		});
		bindEdit(row, R.id.et_task_info, detail.getCurrentCompleteInfo(), new Setter() {
			public void set(String value) {
				detail.setCurrentCompleteInfo(value);
			}
		});
		bindEdit(row, R.id.et_task_item, detail.getCompleteItem(), new Setter() {
			public void set(String value) {
				detail.setCompleteItem(value);
			}
		});
		bindEdit(row, R.id.et_task_start, detail.getStartDate(), new Setter() {
			public void set(String value) {
				detail.setStartDate(value);
			}
		});
		bindEdit(row, R.id.et_task_end, detail.getEndDate(), new Setter() {
			public void set(String value) {
				detail.setEndDate(value);
			}
		});

		Spinner sp = (Spinner) row.findViewById(R.id.sp_task_status);
		if (taskStatusList != null && !taskStatusList.isEmpty()) {
			sp.setAdapter(new CommonItemAdapter(context, R.layout.auto_complete_item, taskStatusList));
			// There is no break, so if several statuses share the detail's ID the last one is
			// selected. With no match the spinner stays on its first entry.
			for (int i = 0; i < taskStatusList.size(); i++) {
				if (taskStatusList.get(i).getID() == detail.getPlanTaskStatusID()) {
					sp.setSelection(i);
				}
			}
			sp.setEnabled(readOnly != 1);
			sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				// The spinner reports its initial selection once after it is laid out. Skipping
				// that call keeps the detail's status unchanged until the user picks one, so a
				// detail whose status ID matches no entry keeps that ID instead of taking the
				// first entry's.
				private boolean initialSelection = true;

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					if (initialSelection) {
						initialSelection = false;
						return;
					}
					CommonItem item = taskStatusList.get(pos);
					detail.setPlanTaskStatusID(item.getID());
					detail.setPlanTaskStatusName(item.getName());
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} else {
			// With no statuses the spinner is hidden and the detail's status is left as it is.
			sp.setVisibility(View.GONE);
		}
		return row;
	}
}

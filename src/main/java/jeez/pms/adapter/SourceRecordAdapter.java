/*
 * Binds SourceRecord rows to recycled views, each with an editable field checked against a
 * per-record limit. The first display of each record, tracked by identity in mSnapshotTaken, fixes
 * the TiaoxiuTimeJiLu part of that limit. Each bind detaches the watcher stored in the EditText's
 * tag before setting text, so filling the field does not run validation and no old watcher writes
 * into another record. Accepted input updates the record and writes it back into mSource; input
 * over the limit shows a toast and resets the field to 0.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import jeez.pms.bean.SourceRecord;
import jeez.pms.common.CommonHelper;
import jeez.pms.mobilesys.R;

public class SourceRecordAdapter extends BaseAdapter{

	public List<SourceRecord> mSource;
	private Context mContext;
	/**
	 * Sets whether the entry field is enabled on every bound row.
	 */
	private boolean mIsEdit = true;
    /**
     * Refers to the same list object as mSource.
     */
    public List<SourceRecord> mSource1;
    private int mType;
	
    public double recordTime;

    /**
     * Compares by identity, so records that are equal by equals still get their own snapshot;
     * entries last for the adapter's lifetime.
     */
    private final Set<SourceRecord> mSnapshotTaken = Collections.newSetFromMap(new IdentityHashMap<SourceRecord, Boolean>());
    
	
	public SourceRecordAdapter(Context mContext, List<SourceRecord> mSource, boolean mIsEdit,int type){
		this.mContext = mContext;
		this.mSource = mSource;
		mSource1 = mSource;
		this.mIsEdit = mIsEdit;
		mType = type;
	}
	

	@Override
	public int getCount() {
		return mSource.size();
	}

	@Override
	public Object getItem(int position) {
		return mSource.get(position);
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		
		if(view == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.tiaoxiu_source_item,null);
		}
		final SourceRecord sr = mSource.get(position);
		TextView tv_record_date = (TextView) view.findViewById(R.id.tv_record_date);
		TextView tv_record_time = (TextView) view.findViewById(R.id.tv_record_time);
		TextView tv_record_already_count = (TextView) view.findViewById(R.id.tv_record_already_count);
		TextView tv_record_could_count = (TextView) view.findViewById(R.id.tv_record_could_count);
		final EditText et_record_this_count = (EditText) view.findViewById(R.id.et_record_this_count);
		final CheckBox isDone = (CheckBox) view.findViewById(R.id.chk_record_isdone);
		TextView tv_tiaoxiu_starttime = (TextView) view.findViewById(R.id.tv_tiaoxiu_starttime);
		TextView tv_tiaoxiu_endtime = (TextView) view.findViewById(R.id.tv_tiaoxiu_endtime);
		
		et_record_this_count.setEnabled(mIsEdit);
		
		tv_record_date.setText(CommonHelper.getFormatDate(sr.getSQDate()));
		tv_record_time.setText(String.valueOf(sr.getHowlong()));
		tv_record_already_count.setText(String.valueOf(sr.getYiTiaoxiu()));
		tv_record_could_count.setText(String.valueOf(sr.getKeTiaoxiu()));
		float tiaoxiu = sr.getTiaoxiuTime();
		// Takes a snapshot of the hours already set on this record the first time it is shown,
		// so the limit below is KeTiaoxiu plus that snapshot.
		if(mSnapshotTaken.add(sr)){
			sr.setTiaoxiuTimeJiLu(sr.getTiaoxiuTime());
		}
		// The previous watcher has to come off first, or setText below would validate this
		// record's text with a watcher bound to whatever record last used this view.
		if(et_record_this_count.getTag() instanceof TextWatcher){
			et_record_this_count.removeTextChangedListener((TextWatcher) et_record_this_count.getTag());
		}
		et_record_this_count.setText(String.valueOf(tiaoxiu));
		isDone.setChecked(sr.isIsTiaoxiu());
		
		tv_tiaoxiu_starttime.setText(CommonHelper.getFormatDate(sr.getStartTime()));
		tv_tiaoxiu_endtime.setText(CommonHelper.getFormatDate(sr.getEndTime()));
		
		
		TextWatcher watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Any exception, such as parsing "." as a float, is ignored and leaves the record
				// unchanged.
				try {
					if(s != null && !TextUtils.isEmpty(s.toString())){
						// The limit is the sum of the two values, converted to a string and parsed
						// back into a float.
						float limit = Float.parseFloat(String.valueOf(sr.getKeTiaoxiu()+sr.getTiaoxiuTimeJiLu()));
						float entry = Float.parseFloat(s.toString());
						// Compares at two decimals, e.g. a limit of 4 with entry 4.004 rounds to 0
						// and is accepted, while 4.01 rounds to 1, gives 0.01 and is rejected.
						int temp = Math.round((entry - limit)* 100);
						float f = (float)temp / 100;
						if(f > 0){
							Toast.makeText(mContext, "本次调休时间超过了可调休的范围", Toast.LENGTH_SHORT).show();
							// The watcher is still attached, so this re-enters it with "0", which
							// is then stored as long as the limit is not negative.
							et_record_this_count.setText("0");
							et_record_this_count.requestFocus();
							// Puts the cursor after the single "0" character.
							et_record_this_count.setSelection(1);
						}
						else
						{
							sr.setTiaoxiuTime(entry);
						}
					}
					// Runs for empty text as well, writing back the record unchanged.
					changeDataSource(position, sr);
				} catch (Exception e) {
				}
				
				
				
			}
		};
		et_record_this_count.addTextChangedListener(watcher);
		// Kept in the tag so the next bind of this view can detach it.
		et_record_this_count.setTag(watcher);
		
		view.setTag(sr);
		return view;
	}
	
	/**
	 * Writes the record back at its position; because it is the same object, the list's contents
	 * stay the same.
	 */
	private void changeDataSource(int pos, SourceRecord sr){
		mSource.set(pos,sr);
	}
	
}

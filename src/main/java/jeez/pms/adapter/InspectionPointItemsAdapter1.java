/*
 * Builds one row per inspection point for a list. Each row has a title, a radio group of result
 * options loaded from InspectionDb by the point's type, an optional measured-value field, a note
 * field and, when ApiVersion allows, dispatch and photo controls. Row state is kept outside the
 * views: chosen buttons go in mCheckedStatus and typed values in mValueStatus, both keyed by list
 * position, and notes are written straight into each PointItemViewModel. getView rebuilds every
 * row from scratch and restores it from these maps, falling back to the model's route result and
 * actual value. updateQualifiedStatus clears the chosen buttons, presets each item's route result
 * and redraws, and the listeners cast the Context to InspectionPointItemActivity.
 */
package jeez.pms.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.Accessory;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.InspectionDispatch;
import jeez.pms.bean.InspectionViewHodler;
import jeez.pms.bean.PointItemViewModel;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.InspectionDb;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.dispatch.DispatchTypeActivity;
import jeez.pms.mobilesys.dispatch.OrgSelectActivity;
import jeez.pms.mobilesys.inspection.InspectionPictureActivity;
import jeez.pms.mobilesys.inspection.InspectionPointItemActivity;

public class InspectionPointItemsAdapter1 extends BaseAdapter {

	private Context mContext;
	public List<PointItemViewModel> mSource;
	public List<ContentValue> mItemResult;
	/**
	 * Chosen radio button per list position. These buttons belong to row views that getView later
	 * throws away, so on a redraw only their text is reused.
	 */
	public SparseArray<RadioButton> mCheckedStatus = null;
	/**
	 * Measured-value text per list position, filled by the value watcher and by the restore step
	 * in getView, so edits survive a row being rebuilt.
	 */
	public SparseArray<String> mValueStatus = null;
	/**
	 * Read once in the constructor from the Config preferences, 0 when absent; only values above
	 * 40500 show the dispatch, photo and note controls.
	 */
	private int ApiVersion;

	/**
	 * Holder of the row built most recently; each getView call replaces it with a new one.
	 */
	public InspectionViewHodler mViewHodler = null;
	/**
	 * 1 hides the dispatch button and opens the photo screen with type 0; any other value opens it
	 * with type 1.
	 */
	private int isChecked;

	public InspectionPointItemsAdapter1(Context cxt,
			List<PointItemViewModel> source, List<ContentValue> ItemResult,
			int isChecked) {
		mContext = cxt;
		mSource = source;
		this.isChecked = isChecked;
		mValueStatus = new SparseArray<String>();
		// source must not be null, since its size is read here to size the map.
		this.mCheckedStatus = new SparseArray<RadioButton>(mSource.size());
		this.mItemResult = ItemResult;
		ApiVersion = cxt.getSharedPreferences("Config", cxt.MODE_PRIVATE).getInt("ApiVersion", 0);
	}

	public List<PointItemViewModel> getList() {
		return this.mSource;
	}

	// 从新计算赋值合格
	@SuppressLint("NewApi")
	public void updateQualifiedStatus(int status) {

		// Each item's route result is reset to empty, then set to the text of the first option of
		// its own type whose isNormal is false for status 0, or true for status 1; any other
		// status leaves it empty. Clearing mCheckedStatus makes getView take its first-visit
		// branch and check the option matching the new route result. Example: options OK (normal)
		// and Leak (not normal) with status 0 give route result Leak.
		if (mSource != null && mSource.size() > 0) {
			for (int i = 0; i < mSource.size(); i++) {
				PointItemViewModel pModel = mSource.get(i);

				/** 重置巡检值现象值 */
				mCheckedStatus.clear();
				pModel.setRouteResult("");
				mItemResult = new InspectionDb().getInspectionItemResultByID(pModel.getType());
				// The database is closed after each per-item lookup, as getView also does after
				// its own lookup.
				DatabaseManager.getInstance().closeDatabase();

				if (status == 0) {
					if (mItemResult != null && mItemResult.size() > 0) {
						for (int j = 0; j < mItemResult.size(); j++) {
							ContentValue cv = mItemResult.get(j);
							if (cv.getIsNormal() == false) {
								pModel.setRouteResult(cv.getText());
								break;
							}
						}
					}

				} else if (status == 1) {
					if (mItemResult != null && mItemResult.size() > 0) {
						for (int j = 0; j < mItemResult.size(); j++) {
							ContentValue cv = mItemResult.get(j);
							if (cv.getIsNormal() == true) {
								pModel.setRouteResult(cv.getText());
								break;
							}
						}
					}

				}
			}
		}
		// Redraws every row so the new route results turn into checked buttons.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.mSource.size();
	}

	@Override
	public PointItemViewModel getItem(int pos) {
		return mSource.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// 获取当前路线交易的巡检值点对象
		final PointItemViewModel pvm = mSource.get(position);
		// 获取当前巡检点的巡检点值
		String value = pvm.getActValue();
		// 获取上次选择的巡检值对象
		String routeResult = pvm.getRouteResult();
		// 巡检值对象
		InspectionDb inspectionDb = new InspectionDb();
		// Options are reloaded per row from the item's type, so afterwards mItemResult holds the
		// options of the row drawn last. updateQualifiedStatus reloads the options of each item itself.
		mItemResult = inspectionDb.getInspectionItemResultByID(pvm.getType());
		inspectionDb = null;
		DatabaseManager.getInstance().closeDatabase();
		// 事例化PointItem的holder(持有者)
		mViewHodler = new InspectionViewHodler();
		// 实例化activity_inspection_point_list_item1布局并命名为view
		final View view = LayoutInflater.from(mContext).inflate(
				R.layout.activity_inspection_point_list_item1, null);
		// 巡检点标题
		mViewHodler.mTitle = (TextView) view.findViewById(R.id.tv_ins_title);
		// 分派按钮
		mViewHodler.btn_Dispatch = (Button) view.findViewById(R.id.btn_Dispatch);
		// 多选结果
		mViewHodler.rGroup = (RadioGroup) view.findViewById(R.id.rgroupAnswer);
		// 测量值部分
		mViewHodler.linearLayout = (LinearLayout) view.findViewById(R.id.llayout_value);
				
		// 参考值
		mViewHodler.mRefValue = (TextView) view.findViewById(R.id.tvRefValue);
		// 测量值
		mViewHodler.mMeasureValue = (EditText) view.findViewById(R.id.etMeasureValue);
		// 跳转到照片界面按钮
		mViewHodler.rl_addaccessories = (RelativeLayout) view.findViewById(R.id.rl_addaccessories);
		// 图片
		mViewHodler.tv_accessories = (TextView) view.findViewById(R.id.tv_accessories);
		// 备注
		mViewHodler.et_description = (EditText) view.findViewById(R.id.et_description);
		LinearLayout ll_desc = (LinearLayout) view.findViewById(R.id.ll_desc);
		
		// Example: ApiVersion 40600 shows the dispatch button, photo row and note block, while
		// 40500 or the default 0 hides all three.
		if (ApiVersion > 40500) {
			mViewHodler.btn_Dispatch.setVisibility(View.VISIBLE);
			mViewHodler.rl_addaccessories.setVisibility(View.VISIBLE);
			ll_desc.setVisibility(View.VISIBLE);
		} else {
			mViewHodler.btn_Dispatch.setVisibility(View.GONE);
			mViewHodler.rl_addaccessories.setVisibility(View.GONE);
			ll_desc.setVisibility(View.GONE);
		}
		
		// 交易后隐藏分派按钮
		if (this.isChecked == 1) {
			mViewHodler.btn_Dispatch.setVisibility(View.GONE);
		}
		
		// 点击跳转到照片界面(拍照或上传照片)
		mViewHodler.rl_addaccessories.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 为Intent设置InspectionPicture为启动类
						Intent intent = new Intent(mContext,InspectionPictureActivity.class);
						//附件列表
						List<Accessory> accList = pvm.getAccList();
						if (isChecked == 1) {
							intent.putExtra("type", 0);

						} else {
							intent.putExtra("type", 1);

						}
						//附件序号
						intent.putExtra("AccessoriesID", pvm.getAccessoriesID());
						//巡检点序号
						intent.putExtra("Position", position);
						//附件列表
						if (accList != null && accList.size() > 0) {
							// An empty ArrayList is sent when there are no attachments, so the
							// extra is never absent; Position carries this row's index and the
							// result returns to the activity under request code 1.
							intent.putExtra("accList", (Serializable) accList);
						} else {
							intent.putExtra("accList", new ArrayList<Accessory>());
						}
						((InspectionPointItemActivity) mContext)
								.startActivityForResult(intent, 1);
					}
				});

		mViewHodler.btn_Dispatch
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent;
						// The same bundle goes to either screen; house 0 picks OrgSelectActivity
						// and any other value DispatchTypeActivity, with IsItem true and ItemID
						// naming this row's item.
						InspectionDispatch inspectionDispatch = ((InspectionPointItemActivity) mContext).getInspectionDispatch();
						if (inspectionDispatch.getHouse() == 0) {
							intent = new Intent(mContext,OrgSelectActivity.class);
						} else {
							intent = new Intent(mContext,DispatchTypeActivity.class);
						}
						Bundle bundle = new Bundle();
						bundle.putSerializable("Inspection",inspectionDispatch);
						bundle.putBoolean("IsItem", true);
						bundle.putInt("ItemID", pvm.getItemID());
						bundle.putSerializable("AccList",(ArrayList<Accessory>)pvm.getAccList());
						bundle.putString("Description",pvm.getItemDes());
						
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				});
		
		// 巡检值
		mViewHodler.mMeasureValue.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the latest text for this position. The watcher is attached before the
				// value is restored further down, so the restored text is also stored through
				// here.
				if (mValueStatus.get(position) != null) {
					mValueStatus.remove(position);
				}
				Log.d("InspectionPointItems", s.toString());
				mValueStatus.put(position, s.toString());
			}
		});
		// 备注
		mViewHodler.et_description.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Notes go straight into the model and need no map; the setText further down also
				// passes through this watcher.
				pvm.setItemDes(s.toString());
			}
		});
		mViewHodler.rGroup.setOrientation(RadioGroup.VERTICAL);
		// 单选项
		final int paddingLeft = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 12, mContext.getResources()
						.getDisplayMetrics()); 

		// One button per option, added in mItemResult order so that child i of the group is option
		// i in the restore loops below. The tag holds the option's isNormal flag, which the change
		// listener reads.
		if (mItemResult != null && mItemResult.size() > 0) {
			for (int i = 0; i < mItemResult.size(); i++) {
				ContentValue cv = mItemResult.get(i);
				final RadioButton rBtn = new RadioButton(mContext);
				// 获取单选按钮的样式
				rBtn.setButtonDrawable(mContext.getResources().getDrawable(
						R.drawable.bg_dx));
				// 设置边距
				rBtn.setPadding(paddingLeft,
						CommonUtils.dip2px(mContext, 5), paddingLeft,
						CommonUtils.dip2px(mContext, 5));
				rBtn.setText(cv.getText());
				rBtn.setTextSize(14);
				// 设置合格不合格
				rBtn.setTag(cv.getIsNormal());
				//动态添加到父视图中
				mViewHodler.rGroup.addView(rBtn);	
			}
		}

		// 当用户点击时
		mViewHodler.rGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Runs on user taps and also on the rGroup.check calls below, since the
						// listener is set first. Either way the row's button is stored and the
						// activity is told 0 for a normal option or 1 otherwise.
						RadioButton rb = (RadioButton) group
								.findViewById(group.getCheckedRadioButtonId());// 获取rb
						if (mCheckedStatus.get(position) != null) {
							mCheckedStatus.remove(position);
						}
						mCheckedStatus.put(position, rb);
						mViewHodler.rButton = mCheckedStatus.get(position);
						if ((boolean) rb.getTag()) {
							// 合格
							((InspectionPointItemActivity) mContext)
									.changeQualifiedStatus(0);
						} else {
							// 不合格
							((InspectionPointItemActivity) mContext)
									.changeQualifiedStatus(1);
						}
					}
				});

		// 将PointItemView的持有者模式ViewHodler的holder包含的数据都赋到view中
		view.setTag(mViewHodler);
		
		if(!TextUtils.isEmpty(pvm.getItemDes())){
			mViewHodler.et_description.setText(pvm.getItemDes());
		}else{
			mViewHodler.et_description.setText("");
		}
		
		//图片描述
		int AccessoriesID = pvm.getAccessoriesID();
		List<Accessory> accList = pvm.getAccList();
		
		// Counts as having pictures when there are local attachments or a non-zero AccessoriesID.
		if((accList!=null&&accList.size()>0) || AccessoriesID!=0){
			mViewHodler.tv_accessories.setText("有图片");
		}else{
			mViewHodler.tv_accessories.setText("无图片");
		}
		

		// 将ItemID赋到viewHodler持有者容器里去
		mViewHodler.ItemID = pvm.getItemID();
		// 将mTitle赋到viewHodler持有者容器里去
		mViewHodler.mTitle.setText(pvm.getName());
		
		// 将rButton赋到viewHodler持有者容器里去
		mViewHodler.rButton = mCheckedStatus.get(position);
		// 将isM赋到viewHodler持有者容器里去
		mViewHodler.isM = pvm.isIsM();

		// Only measured items show the value block. The shown value is, in order, the text kept in
		// mValueStatus, else the model's actual value, else empty, and the first value shown is
		// stored. Example: actual value 12.5, the user types 13, the watcher stores 13 and a
		// redraw shows 13, not 12.5.
		if (mViewHodler.isM == true) {
			mViewHodler.linearLayout.setVisibility(View.VISIBLE);
			// 将参考值赋到viewHodler持有者容器里去
			mViewHodler.mRefValue.setText(pvm.getRV());

			// 巡检值
			if (!TextUtils.isEmpty(value)) {
				if (mValueStatus.get(position) == null) {
					mViewHodler.mMeasureValue.setText(value);
					mValueStatus.put(position, value);
				} else {
					mViewHodler.mMeasureValue.setText(mValueStatus.get(position));
				}
			} else {//没巡检值
				if (mValueStatus.get(position) != null) {
					mViewHodler.mMeasureValue.setText(mValueStatus.get(position));
				} else {
					mViewHodler.mMeasureValue.setText("");
					mValueStatus.put(position, "");
				}
			}
		} else {
			mViewHodler.linearLayout.setVisibility(View.GONE);
		}

		if (mItemResult != null && mItemResult.size() > 0) {
			// 第一次进来时，选择与上次现象值相同的那项
			if (mCheckedStatus.get(position) == null) {
				// First visit: every option whose text equals the saved route result is checked in
				// turn, so with duplicate texts the last match wins; a null route result checks
				// nothing.
				for (int i = 0; i < mItemResult.size(); i++) {
					// 如果当前的交易某个巡检点的现象值不为空，并且是上一次巡检返回的值
					if (routeResult != null&& mItemResult.get(i).getText().toString().equals(routeResult)) {
						RadioButton child = (RadioButton) mViewHodler.rGroup.getChildAt(i);
						mViewHodler.rGroup.check(child.getId());

						// check() above already stored the button through the change listener;
						// this put stores the same button again.
						if (mCheckedStatus.get(position) != null) {
							mCheckedStatus.remove(position);
						}
						mCheckedStatus.put(position, child);
					}
				}
			}
			// 不是第一次进来,选择与已选项相同的那项
			else {
				// Later visits: the stored button came from a discarded row view, so the option is
				// found by comparing texts and the button at the same index in the new group is
				// checked.
				for (int i = 0; i < mItemResult.size(); i++) {
					if (mItemResult.get(i).getText().toString().equals(mCheckedStatus.get(position).getText())) {
						RadioButton child = (RadioButton) mViewHodler.rGroup.getChildAt(i);
						mViewHodler.rGroup.check(child.getId());
					}
				}
			}
		}
		return view;
	}
}

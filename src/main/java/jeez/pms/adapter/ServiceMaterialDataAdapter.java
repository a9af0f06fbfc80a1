/*
 * Shows a list of Material rows (name, model, area, count, price and amount) and lets the user
 * edit count or price. Either edit recomputes the amount and writes count, price and amount back
 * into that row's Material and into mMaterials. If DispatchInfoActivity is the top running
 * activity, its ComputationalCost is then called on the context, and message 514 is posted when a
 * handler was supplied. A long press, only when a handler exists, opens a confirm dialog whose
 * right button removes the material, refreshes the list and posts 9001. The adapter keeps the
 * caller's list, so every set and remove changes that list too.
 */
package jeez.pms.adapter;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jeez.pms.bean.Material;
import jeez.pms.mobilesys.DispatchInfoActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.view.CommonDialog;

public class ServiceMaterialDataAdapter extends BaseAdapter{
	public List<Material> mMaterials;  
	private Context mContext;
	/**
	 * Display mode: 1, 2 and 3 always fill count and amount, even when zero, and any other value
	 * leaves zero count or amount blank. Modes 2 and 3 also make count and price read-only.
	 */
	private int mType;
    /**
     * Null when the three-argument constructor was used, which turns off long-press deletion and
     * the 514 messages.
     */
    private Handler myhandler;
    
    
    public ServiceMaterialDataAdapter(Context mContext, List<Material> mMaterials,int type,Handler handler){
		this.mContext = mContext;
		this.mMaterials = mMaterials;
		this.mType = type;
		this.myhandler = handler;
	}

    /**
     * Leaves myhandler null, so rows built by this adapter cannot be deleted and send no messages.
     */
    public ServiceMaterialDataAdapter(Context mContext, List<Material> mMaterials,int type){
		this.mContext = mContext;
		this.mMaterials = mMaterials;
		this.mType = type;
	}

	@Override
	public int getCount() {
		  return mMaterials.size();
	}

	@Override
	public Object getItem(int position) {
		return mMaterials.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View paramView, ViewGroup arg2) {
		// A fresh row is inflated on every call and paramView is ignored, so each row's watchers
		// are bound only to this position's material. Reusing a view would stack watchers from
		// earlier positions.
		View view = LayoutInflater.from(mContext).inflate(R.layout.activity_service_material,null);
		final Material material = mMaterials.get(position);
		if (material!=null)
		{
			LinearLayout materialLL = (LinearLayout) view.findViewById(R.id.ll_smaterial);
			TextView typeTV = (TextView) view.findViewById(R.id.tv_document);
			TextView titleTV = (TextView) view.findViewById(R.id.tv_material_type);
			TextView locationTV = (TextView) view.findViewById(R.id.tv_material_address);
			final TextView countTV = (TextView) view.findViewById(R.id.tv_material_count);
			final TextView priceTV = (TextView) view.findViewById(R.id.tv_material_price);
			final TextView ammountTV = (TextView) view.findViewById(R.id.tv_material_ammount);
			typeTV.setText(material.getName());
			titleTV.setText(material.getModel());
			locationTV.setText(material.getPArea());
			
			if (mType == 1 || mType == 2 || mType == 3)
			{
					// Modes 1 to 3 show stored values as they are, so a zero count shows as "0".
					countTV.setText(String.valueOf(material.getCount()));
					priceTV.setText(""+material.getPrice());
					ammountTV.setText(String.valueOf(material.getAmount()));
			}
			else
			{
					priceTV.setText(""+material.getPrice());
					// Outside modes 1 to 3, a zero count or amount is not written and the field
					// keeps the layout's text.
					if (material.getCount() != 0){
						countTV.setText(String.valueOf(material.getCount()));
					}
					if (material.getAmount() != 0) {
						ammountTV.setText(String.valueOf(material.getAmount()));	
					}	
				}
			
			if(mType == 2 || mType == 3){
				countTV.setEnabled(false);
				priceTV.setEnabled(false);
			}
			countTV.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					String number = s.toString();
					String price = priceTV.getText().toString();
					// Both fields must be non-empty; if either fails to parse, the method returns
					// before touching the material, the cost hook or the handler.
					if(!TextUtils.isEmpty(number) && !TextUtils.isEmpty(price)){
					float num;
					float pricet;
					try {
						num = Float.parseFloat(number);
						pricet = Float.parseFloat(price);
					} catch (NumberFormatException e) {
						return;
					}
					Log.i("num", String.valueOf(number));
					// Rounds to two decimals, e.g. count 2 and price 3.333 give 666.6 after
					// scaling, which rounds to 667, stored as 6.67.
					float ammount = Math.round(num * pricet * 100);
					float ammount1 = ammount / 100;
					material.setCount(num);
					material.setPrice(pricet);
					material.setAmount(ammount1);
					ammountTV.setText(String.valueOf(ammount1));
					mMaterials.set(position, material);
					}else{
						// Only the amount is cleared here; the count and price already stored in
						// the material stay as they were.
						material.setAmount(0);
						ammountTV.setText("");
						mMaterials.set(position, material);
					}
					// Checks the single top task; the cast of mContext assumes the adapter's
					// context is that activity whenever it is on top.
					ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
					if(list != null && list.size() > 0) {
						String claszz = list.get(0).topActivity.getClassName();
						if ("jeez.pms.mobilesys.DispatchInfoActivity".equals(claszz)) {
							DispatchInfoActivity activity =(DispatchInfoActivity) mContext;
							activity.ComputationalCost();
						}
					}
					// Posted after both branches, so clearing a field also notifies the handler.
					if (myhandler != null) {
						Message message = myhandler.obtainMessage();
			            message.what = 514;
			            myhandler.sendMessage(message);
					}
					
				}
			});
			
			priceTV.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Mirrors the count watcher, reading the count from its view and the price
					// from the edited text.
					String number = countTV.getText().toString();
					String price = s.toString();
					if(!TextUtils.isEmpty(number) && !TextUtils.isEmpty(price)){
					float num;
					float pricet;
					try {
						num = Float.parseFloat(number);
						pricet = Float.parseFloat(price);
					} catch (NumberFormatException e) {
						return;
					}
					// Same two-decimal rounding as the count watcher, done in one expression.
					float ammount = (float)Math.round(num * pricet * 100) / 100;
					Log.i("num", String.valueOf(number));
					material.setCount(num);
					material.setPrice(pricet);
					material.setAmount(ammount);
					ammountTV.setText(String.valueOf(ammount));
					mMaterials.set(position, material);
					}else{
						material.setAmount(0);
						ammountTV.setText("");
						mMaterials.set(position, material);
					}
					ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
					if(list != null && list.size() > 0) {
						String claszz = list.get(0).topActivity.getClassName();
						if ("jeez.pms.mobilesys.DispatchInfoActivity".equals(claszz)) {
							DispatchInfoActivity activity =(DispatchInfoActivity) mContext;
							activity.ComputationalCost();
						}
					}
					
					if (myhandler != null) {
						Message message = myhandler.obtainMessage();
			            message.what = 514;
			            myhandler.sendMessage(message);
					}
					
				}
			});
			
			// Returns false, so the long click is not consumed.
			materialLL.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
		              public boolean onLongClick(View v) {
					if (myhandler != null )
					{
						deletedialog(material, mContext);
					}
						
						return false;
				}
		         });
		}
		view.setTag(material);
		return view;
	}

           
	

	/**
	 * Index-based variant using a platform AlertDialog: the positive button removes the row at
	 * position, refreshes and posts 9001, which needs myhandler to be non-null.
	 */
	private void deletedialog(final int position, Context context) {
		
		new AlertDialog.Builder(context)

		.setTitle("确定删除吗")

		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

		@Override

		public void onClick(DialogInterface dialog, int which) {

		mMaterials.remove(position);
		
		notifyDataSetChanged();
		
		Message message = myhandler.obtainMessage();
        message.what = 9001;
        myhandler.sendMessage(message);

		}

		})

		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}

		}).show();
		
	}
	
	/**
	 * Removes by object through List.remove(Object), so the first element equal to material goes,
	 * then the list refreshes, 9001 is posted and the dialog closes. The left button only closes
	 * it.
	 */
	private void deletedialog(final Material material, Context context) {

		CommonDialog dialog = new CommonDialog(context, "您确定要删除吗？", "取消", "确定") {
			
			@Override
			public void onBtnRightClick() {
				
				
				mMaterials.remove(material);
				
				notifyDataSetChanged();
				
				Message message = myhandler.obtainMessage();
				message.what = 9001;
				myhandler.sendMessage(message);
				
				dismiss();
			}
			
			@Override
			public void onBtnLeftClick() {
				dismiss();
			}
		};
		dialog.show();
		
	}

	
	
}

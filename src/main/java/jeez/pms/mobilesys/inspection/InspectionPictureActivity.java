/*
 * Shows the photos attached to an inspection item in an AccessoryView and, when opened with type
 * 1, lets the user add photos and hands the edited list back to the caller. onCreate reads type,
 * accList, AccessoriesID and Position from the intent. filldata binds the given list or, when it
 * is empty and AccessoriesID is non-zero, fetches it with GetAccessoriesByIDAsync and binds it on
 * success. A camera (request 30) or album (31) result is passed to ImageTuyaActivity (request
 * 6789), whose returned url is added to the view. With type 1, back, the system back key and 完成
 * return accList and Position with result code 2.
 */
package jeez.pms.mobilesys.inspection;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeez.pms.asynctask.GetAccessoriesByIDAsync;
import jeez.pms.bean.Accessory;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.view.AccessoryView;

/**
 * 点击巡检的详细中的图片后查看图片
 *
 */

public class InspectionPictureActivity extends BaseActivity {
	private ImageButton bt_back;
	private int UserID;
	private List<Accessory> accList=new ArrayList<Accessory>();
	private AccessoryView av_insp_detail;
	
	private Dialog mAlertDialog;
    private Context cxt;
	/**
	 * Path of the camera photo, set from handler message 8000 and passed to ImageTuyaActivity when
	 * request 30 returns.
	 */
	private String theLarge ="";
	/**
	 * 0 means no stored ID; filldata then binds accList as it is.
	 */
	private int AccessoriesID=0;
	/**
	 * Type 1 shows the 完成 text and the add-photo layout and makes leaving return a result.
	 */
	private int type;
	/**
	 * Passed back unchanged, so the caller can tell which item's photo list returned.
	 */
	private int position;
	private TextView textView,tv_edit;
	private LinearLayout ll_layoutll;
	private Button iv_photo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_inspection_picture);
		CommonHelper.initSystemBar(this);
		cxt=this;
		AppManager.getAppManager().addActivity(this);
		UserID = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getIntExtra("type", 0);
			List<Accessory> tempList = (List<Accessory>) intent.getSerializableExtra("accList");// 得到图片集合
			AccessoriesID = intent.getIntExtra("AccessoriesID", 0);//得到图片的ID
			position = intent.getIntExtra("Position", 0);
			accList.clear();
			if(tempList!=null){
				accList.addAll(tempList);
			}
		}
		initview();
		setlistener();
		filldata();
	}

	private void initview() {
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_edit.setText("完成");
		if (type==1){
			tv_edit.setVisibility(View.VISIBLE);
		}
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		textView=(TextView)findViewById(R.id.titlestring);
		textView.setText("图片");
		iv_photo=(Button)findViewById(R.id.iv_photo);
		ll_layoutll=(LinearLayout)findViewById(R.id.layoutll);
		if (type == 1) {
			ll_layoutll.setVisibility(View.VISIBLE);
		}else {
			ll_layoutll.setVisibility(View.GONE);
		}
		
		av_insp_detail = (AccessoryView)findViewById(R.id.av_insp_detail);
		// The view gets this handler and can post message 8000 (photo path) to it.
		av_insp_detail.bindActivityAndHandler(this,handler);
		try {
			// Binds the list from the intent, possibly empty, before filldata binds again or
			// starts a fetch.
			av_insp_detail.bind(accList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setlistener(){
		bt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (type == 1) {
					Intent intent = new Intent();
					intent.putExtra("accList", (Serializable) accList);// 图片集合
					intent.putExtra("Position", position);// 当前图片集合提交标识
					// Result code 2 rather than RESULT_OK, so callers must check for 2.
					setResult(2, intent);
					finish();
				}else {
					finish();
				}
			}
		});
		
		tv_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();// 跳转到拍摄照片返回数据
				intent.putExtra("accList", (Serializable) accList);// 图片集合
				intent.putExtra("Position", position);// 当前图片集合提交标识
				setResult(2, intent);
				finish();
			}
		});
		
		iv_photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				av_insp_detail.showdialogAddAcc(handler);
			}
		});
	}
	
	
	@Override
	public void onBackPressed() {
		if(type==1){//如果是巡检提交状态跳到提交界面时返回当前结果
			Intent intent = new Intent();
			intent.putExtra("accList", (ArrayList<Accessory>)accList);
			intent.putExtra("Position", position);// 当前图片集合提交标识
			setResult(2, intent);
			finish();
		}else{
			finish();
		}
		super.onBackPressed();
	}

	private void filldata() {
		// Example: opened with an empty list and AccessoriesID 15, the photos are fetched; a
		// non-empty list is shown as passed and nothing is fetched.
		if (accList.size() == 0 && AccessoriesID != 0){
			getAccessoriesByID(AccessoriesID);
		}else {
			try {
				av_insp_detail.bind(accList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/***************
	 * 根据accessoriesID获取图片
	 **********************/
	private void getAccessoriesByID(int AccessoriesID) {
		loading(cxt, "请稍候...");
		GetAccessoriesByIDAsync getAccessoriesByIDAsync = new GetAccessoriesByIDAsync(cxt, AccessoriesID);
		getAccessoriesByIDAsync.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object oSource, Object oResult) {
				hideLoadingBar();
				if (oResult != null) {
					List<Accessory> list = (List<Accessory>) oResult;
					accList.clear();
					if (list != null) {
						accList.addAll(list);
					}
					// filldata runs again with a non-empty list, so it binds instead of fetching;
					// an empty result leaves the view unchanged and starts no new fetch.
					if (accList.size()>0){
						filldata();
					}
				}
			}
		});
		getAccessoriesByIDAsync.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object oSource, Object oResult) {
				// Failure goes through message 1, which shows the reason and hides the loading
				// bar.
				Message msg = handler.obtainMessage();
				msg.obj = oResult;
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});
		getAccessoriesByIDAsync.execute();
	}


	private Handler handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 8000:
					theLarge = (String) msg.obj;
					break;
				case 1:
					if(msg.obj != null){
						alert(msg.obj.toString());
					}
					hideLoadingBar();
					break;
			}
		};
	};





	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent	data) {
		// The 6789 branch sits in the else, so it is reached only when the result code is not
		// RESULT_OK.
		if (resultCode == RESULT_OK) {
			Intent intent2;
			switch (requestCode) {
				case 30://拍照
					String currentTime = CommonHelper.getCurrentTime();
					Intent I1 = new Intent(cxt, ImageTuyaActivity.class);
					I1.putExtra("path", theLarge);
					I1.putExtra("position", 0);
					I1.putExtra("isWatermark", true);
					String coordinate = CommonHelper.getCoordinate(this);
					String location = "";
					// Watermark text holds coordinates only when getCoordinate is neither empty
					// nor the zero string, mLocation exists, and both values stay non-zero after
					// getRemainSixDecimal; otherwise it holds only the current time.
					if(!"经度:0纬度:0".equals(coordinate)&&!"".equals(coordinate)){
						if(InspectionPointItemActivity.mLocation != null ){//非空判断
							double	longitude = CommonUtils.getRemainSixDecimal(InspectionPointItemActivity.mLocation.getLongitude());//经度
							double	latitude = CommonUtils.getRemainSixDecimal(InspectionPointItemActivity.mLocation.getLatitude());//纬度
							if(longitude!=0&&latitude!=0){
								location = "经度:"+Double.toString(longitude)+" 纬度:"+Double.toString(latitude)+"    "+currentTime;
							}else{
								location = currentTime;
							}
						}else{
							location = currentTime;
						}
					}else{
						location = currentTime;
					}
					I1.putExtra("location", location);
					startActivityForResult(I1, 6789);
					break;
				case 31://相册
					intent2 = new Intent(cxt, ImageTuyaActivity.class);
					// The album result is turned into a path string by getUriString.
					intent2.putExtra("path", getUriString(this, data));
					intent2.putExtra("position", 0);
					startActivityForResult(intent2, 6789);
					break;
				default:
					break;
			}
		} else if (requestCode == 6789) {
			if (data == null) {
				return;
			}
			String uriString = data.getStringExtra("url");
			// A missing or empty url means nothing is added to the view.
			if(uriString==null || uriString.equals(""))
				return;
			av_insp_detail.updateAccessoryView(uriString);
		}

	}
}

/*
 * Builds the daily-work menu: a four-column grid of icons, one per module the current user has
 * rights to, under a company banner image. Filling happens only when a broadcast with action
 * "richang" reaches the receiver registered in onCreate, which calls filldata; the receiver is
 * unregistered in onDestroy. filldata reads the user's entity IDs from UserRightDb, picks icons
 * with isHasEntityID and sets the grid adapter, then starts getcompbanner, whose background SOAP
 * call posts the scaled banner to the handler. Tapping a cell hands the cell's tag to
 * CommonHelper.AutoLogin.
 */
package jeez.pms.mobilesys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.SelfInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.UserRightDb;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/*
 * description：Serve页面
 */
public class RiChangActivity extends BaseActivity {
	private Context cxt;
	private GridView myGridView;
	/**
	 * Drawable resource IDs in grid order; the adapter reads this list live, and each ID also
	 * becomes the cell's tag.
	 */
	private List<Integer> imgs = new ArrayList<Integer>();// gridview的数据源
	private List<String> names = new ArrayList<String>();
	private ImageView imageView;
	/**
	 * Entity IDs the user has rights to, reloaded from UserRightDb on each fill.
	 */
	private List<Integer> mModel;
	private Intent intent;
	private MyBroadCast MyBroadCast;
    /**
     * Screen width in pixels; each grid cell is width/4 square and the banner is scaled with this
     * width.
     */
    private int width;
    private int height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE); // turns title off
		setContentView(R.layout.serve);
		cxt = this;
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		
		initview();
		// The loading text stays up until filldata runs, which needs the broadcast.
		loadingText(cxt);
		IntentFilter filter = new IntentFilter();
		filter.addAction("richang");
		MyBroadCast = new MyBroadCast();
		// Registered here and unregistered in onDestroy, so filldata can be triggered any time
		// while the activity exists.
		registerReceiver(MyBroadCast, filter);
		setlistener();
	}
	

	private void filldata() {
		try {
			// UserID comes from the stored config; the rights database is closed straight after
			// the query.
			int userid = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
			UserRightDb userRightDb = new UserRightDb(String.valueOf(userid));
			mModel = userRightDb.query();
			DatabaseManager.getInstance().closeDatabase();
			// Icons are added only while the list is empty, so repeated broadcasts do not
			// duplicate them.
			if (imgs != null && imgs.size() == 0) {
				// The checks run in a fixed order, so an icon's position depends only on which
				// rights the user has.
				if(isHasEntityID(697, mModel)){// 预警
					imgs.add(R.drawable.ic_yj_default);
				}
				if(isHasEntityID(2271904, mModel)){
					imgs.add(R.drawable.ic_wjcy_default);
				}
				if(isHasEntityID(2271156, mModel)){// 签办
					imgs.add(R.drawable.ic_qb_default);
				}
				if(isHasEntityID(812, mModel)){
					imgs.add(R.drawable.ic_zsk_default);
				}
				if(isHasEntityID(2271098, mModel)){// 日程安排
					imgs.add(R.drawable.ic_rcap_default);
				}
				if(isHasEntityID(874, mModel)){// 会议申请
					imgs.add(R.drawable.ic_hysq_default);
				}
				if(isHasEntityID(2272284, mModel)){
					imgs.add(R.drawable.ic_zzgh_default);
				}
				if(isHasEntityID(849, mModel)){// 车辆申请
					imgs.add(R.drawable.ic_clsq_default);
				}
				if(isHasEntityID(2272249, mModel)){
					imgs.add(R.drawable.ic_rz_default);
				}
				if(isHasEntityID(901, mModel)){
					imgs.add(R.drawable.ic_qydx_default);
				}
				if(isHasEntityID(2271154, mModel)){// 外勤登记
					imgs.add(R.drawable.ic_waiqin_default);
				}
				if(isHasEntityID(2270783, mModel)){// 加班
					imgs.add(R.drawable.ic_jiaban_default);
				}
				if(isHasEntityID(2271138, mModel)){
					imgs.add(R.drawable.ic_cc_default);
				}
				if(isHasEntityID(2270785, mModel)){// 调休
					imgs.add(R.drawable.ic_tiaoxiu_default);
				}
				if(isHasEntityID(2270774, mModel)){// 休假
					imgs.add(R.drawable.ic_xiujia_default);
				}
				if(isHasEntityID(2272484, mModel)){// 特别申请
					imgs.add(R.drawable.ic_tbsq_default);
				}
				if(isHasEntityID(2271876, mModel)){// 费用报销
					imgs.add(R.drawable.ic_fybx_default);
				}
				if(isHasEntityID(2272019, mModel)){// 差旅费报销
					imgs.add(R.drawable.ic_clfbx_default);
				}
				
				// 用空白项补齐最后一行
				if (imgs.size()%4==1) {
					imgs.add(R.drawable.itembg);
					imgs.add(R.drawable.itembg);
					imgs.add(R.drawable.itembg);
				}else if (imgs.size()%4==2) {
					imgs.add(R.drawable.itembg);
					imgs.add(R.drawable.itembg);
				}else if (imgs.size()%4==3) {
					imgs.add(R.drawable.itembg);
				}
			
			}

			myGridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去掉默认的背景色
			myGridView.setAdapter(new ItemAdapter());
			
			// When the banner has changed, a cached image on external storage is shown at once,
			// before the server fetch below may replace it.
			if(SelfInfo.HaveChangePic){
				
				if(new File("/sdcard/Jeez-cache/companybanner.jpg").exists()){
					Log.i("cyx", "更换");
					 Bitmap btm = BitmapFactory.decodeFile("/sdcard/Jeez-cache/companybanner.jpg");
		             BitmapDrawable bd = new BitmapDrawable(btm);
		             imageView.setBackgroundDrawable(bd);
				}
			}
            // Runs on its own thread, so filldata returns without waiting for the banner.
            getcompbanner();
		} catch (Exception e) {
		}
		// Hidden whether or not filling succeeded, since exceptions above are caught silently.
		hideLoadingText();
       
	}

	private void initview() {
		this.imageView = (ImageView) findViewById(R.id.imageview);
		myGridView = (GridView) findViewById(R.id.myGridView);
	}

	private void getcompbanner() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Config values are read on the worker thread and become the SOAP parameters.
				String DbName = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
				int UserId = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
				String CompanyNumber = CommonHelper.getConfigSingleStringKey(cxt, "CompanyNumber");
				HashMap<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("DbName", DbName);
				parameters.put("UserID", UserId);
				parameters.put("CompanyNumber", CompanyNumber);
				try {
					SoapObject response = ServiceHelper.Invoke(
							"GetCompanyBanner", parameters, cxt);
					if (response != null) {
						// The first property of the response is the serialized result text; empty
						// text is ignored.
						String str = response.getProperty(0).toString();
						if (!TextUtils.isEmpty(str)) {
							Log.i("compbanner", str);
							try {
								ResponseResult responseResult = XmlHelper
										.deResponseResultSerialize(str);
								if (responseResult.isSuccess()) {
									// The result's string form is treated as Base64 image data,
									// decoded to a bitmap and passed to CommonHelper.zoomBitmap
									// with the screen width and 190.
									String content = responseResult.toString();
									byte[] decode = Base64.decode(content, Base64.DEFAULT);
									Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
									Bitmap bm = CommonHelper.zoomBitmap(bitmap, width,190);
									// Only a non-null bitmap reaches the main thread as message 0;
									// decoding and scaling stay on the worker thread.
									if (bm!=null) {
										Message msg = handler.obtainMessage();
										msg.what = 0;
										msg.obj = bm;
										handler.sendMessage(msg);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (XmlPullParserException e) {
					sendErrorMsg("无法登陆服务器，服务器异常");
				} catch (Exception e) {
				}
			}
		}).start();
	}
	
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Message 0 carries the banner bitmap; it becomes the image view's background, and
			// SelfInfo.HaveGetPic records that a banner was received.
			switch (msg.what) {
			case 0:
				try {
					Bitmap ActionSearchResult = (Bitmap) msg.obj;
	                SelfInfo.HaveGetPic = true;
		            BitmapDrawable bd = new BitmapDrawable(ActionSearchResult);
		            imageView.setBackgroundDrawable(bd);
				} catch (Exception e) {
				}
				break;

			default:
				break;
			}
		}
	};
	
	private void setlistener() {
		
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				SharedPreferences share = getSharedPreferences("Config", Activity.MODE_PRIVATE);
				boolean isNonetLogin = share.getBoolean("IsNonetLogin", false);

				// The cell tag is the drawable resource ID set by ItemAdapter, turned back into an
				// int and passed to AutoLogin as the type ID.
				Object object = view.getTag();
				if (object != null) {
					int typeID=Integer.valueOf(object.toString()); 
					CommonHelper.AutoLogin(cxt,typeID,true);
				}
			}
		});
	}
	
	// 定义Toast函数
	protected void toast(String log) {
		Toast.makeText(RiChangActivity.this, log, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Reads imgs directly rather than a copy, so it shows whatever the list holds when the grid
	 * asks.
	 */
	public class ItemAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public Object getItem(int position) {
			return imgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView==null) {
				convertView=View.inflate(RiChangActivity.this, R.layout.serviceitem, null);
			}
			ImageView itemImg = (ImageView) convertView.findViewById(R.id.itemimg);
			RelativeLayout rl=(RelativeLayout) convertView.findViewById(R.id.rl);
			// Each cell is forced to a square a quarter of the screen wide, matching the
			// four-column padding in filldata.
			rl.setLayoutParams(new LinearLayout.LayoutParams(width/4,width/4));
			itemImg.setImageResource(imgs.get(position));
			convertView.setTag(imgs.get(position));
			return convertView;
		}
		
	}
	
    /**
     * Linear search; a null or empty list yields false, and each Integer is unboxed for comparison
     * with the int ID.
     */
    private boolean isHasEntityID(int EntityId, List<Integer> list) {
		boolean b = false;
		if (list != null) {
			if (list.size() > 0) {
				for (Integer integer : list) {
					if (integer == EntityId) {
						b = true;
						return b;
					}
				}
			}
		}
		return b;
	}


	/**
	 * Each broadcast with the registered action runs filldata on the main thread.
	 */
	private class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			filldata();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it the receiver would stay registered
		// after the activity is gone.
		unregisterReceiver(MyBroadCast);
		super.onDestroy();
	}
}

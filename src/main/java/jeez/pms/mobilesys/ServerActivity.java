/*
 * Shows the service-center grid of feature tiles the current user may open, plus a company banner
 * image. onCreate reads the screen width, finds the views, registers a receiver for the "serve"
 * action and calls filldata. filldata reads the user's entity rights, UI rights and role from
 * local databases and turns them into a list of drawable IDs. That list feeds ItemAdapter, and
 * each drawable ID is also stored as its cell's tag, which the click listener compares to pick the
 * screen to open. The banner is fetched on a worker thread and handed back through handler with
 * message code 0.
 */
package jeez.pms.mobilesys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import jeez.pms.bean.UIRightDb;
import jeez.pms.bean.UIRightItem;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.UserRightDb;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.inspection.EquipmentBillActivity;
import jeez.pms.mobilesys.inspection.FreeInspectionActivity;
import jeez.pms.mobilesys.undertakecheck.LocalUndertakecheckActivity;
import jeez.pms.mobilesys.undertakecheck.UndertakeCheckListActivity;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 服务中心
 * 
 */
public class ServerActivity extends BaseActivity {
	/**
	 * Drawable resource IDs of the tiles in grid order; each ID is both the picture shown and the
	 * key the click listener matches on, and blank padding entries use R.drawable.itembg.
	 */
	private List<Integer> imgs = new ArrayList<Integer>();
	/**
	 * Screen width in pixels, set in onCreate before any use; it sizes each grid cell and is the
	 * target width when the banner is scaled.
	 */
	private int width;
	private int height;
	private ImageView imageView;
	private GridView myGridView;
	private Intent intent;
	private MyBroadCast MyBroadCast;
	private List<String> names = new ArrayList<String>();
	/**
	 * The parent activity returned by getParent, not this activity; it is the Context used for
	 * config reads, service calls and the intents started on click.
	 */
	private Context cxt;
	private int userrole;
	/**
	 * Runs on the thread that created the activity, so the banner bitmap decoded on the worker
	 * thread in getcompbanner is applied to imageView here; code 0 is the only message it acts on,
	 * and SelfInfo.HaveGetPic is set before the drawable is built.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					Bitmap bit = (Bitmap) msg.obj;
					SelfInfo.HaveGetPic = true;
					BitmapDrawable bd = new BitmapDrawable(bit);
					imageView.setBackgroundDrawable(bd);
				} catch (Exception e) {
				}
			}
		}
	};
	private int UserID;
	/**
	 * Entity IDs the user holds, read from UserRightDb for the configured UserID.
	 */
	private List<Integer> mModel;
	/**
	 * UI right items for the same user, read from UIRightDb; they are only consulted when the role
	 * is not 1.
	 */
	private List<UIRightItem> uiRightItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serve);
		cxt = getParent();
		
		//获取设备分辨率
		DisplayMetrics dm = new DisplayMetrics();
		// width must be known before initview and filldata, since the adapter's cells and the
		// banner scaling both depend on it.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		
		initview();
		
		loadingText(cxt);
		IntentFilter filter = new IntentFilter();
		filter.addAction("serve");
		MyBroadCast = new MyBroadCast();
		// Registered before the first filldata so that a later "serve" broadcast reruns filldata;
		// onDestroy unregisters it.
		registerReceiver(MyBroadCast, filter);
		setlistener();
		filldata();
	}

	/**
	 * 填充数据
	 */
	private void filldata() {
		// Loads the rights, builds the tile list, binds the adapter, shows any cached banner and
		// starts the banner download; any exception is printed, and hideLoadingText still runs
		// afterwards.
		try {
			int i = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
			mModel = new UserRightDb(String.valueOf(i)).query();
			// Each query is followed by closeDatabase, so every read releases the database before
			// the next one opens it.
			DatabaseManager.getInstance().closeDatabase();
			Log.i("userrightsize", String.valueOf(mModel.size()));
			uiRightItems = new UIRightDb(String.valueOf(i)).query();
			DatabaseManager.getInstance().closeDatabase();
			SelfInfoDb selfInfoDb = new SelfInfoDb();
			userrole = selfInfoDb.getUserRole();
			DatabaseManager.getInstance().closeDatabase();

			// The list is built only while it is empty and is never cleared, so when a broadcast
			// calls filldata again the first set of tiles is kept and only the adapter and banner
			// are refreshed.
			if(imgs!=null&&imgs.size()==0){
				// 角色为1时只按实体权限显示，否则还需界面权限
				if (userrole == 1) {
					if (isHasEntityID(506, mModel)) {
						// 服务派工
						imgs.add(R.drawable.ic_fwpg_default);
					}
					if (isHasEntityID(621, mModel)) {
						// 仪表抄表
						imgs.add(R.drawable.ic_ybcb_default);
					}
					if (isHasEntityID(510, mModel)) {
						// 受理投诉
						imgs.add(R.drawable.ic_toushu_default);
					}
					// Entity ID 2272322 also gates a second tile further down, so the two tiles
					// always appear or vanish together; in the other branch both tiles also share
					// UI right 12973.
					if (isHasEntityID(2272322, mModel)) {
						// 设备巡检新
						imgs.add(R.drawable.ic_xunjian_default);
					}
					if (isHasEntityID(2270392, mModel)) {
						// 设备保养
						imgs.add(R.drawable.ic_sbby_default);
					}
					if (isHasEntityID(2270395, mModel)) {
						// 设备维修
						imgs.add(R.drawable.ic_sbwx_default);
					}
					if (isHasEntityID(2270077, mModel)) {
						// 故障排除
						imgs.add(R.drawable.ic_gzjc_default);
					}
					if (isHasEntityID(2272322, mModel)) {
						// 自由巡检
						imgs.add(R.drawable.ic_zyxj_default);
					}
					if (isHasEntityID(2270105, mModel)) {
						// 盘点
						imgs.add(R.drawable.ic_pandian_default);
					}
					if (isHasEntityID(648, mModel)) {
						// 领料单
						imgs.add(R.drawable.ic_lld_default);
					}
					if (isHasEntityID(2271976, mModel)) {
						// 客户巡检
						imgs.add(R.drawable.ic_khjc_default);
					}
					if (isHasEntityID(2273125, mModel)) {
						// 在线巡检
						imgs.add(R.drawable.ic_zxxj_default);
					}
					if (isHasEntityID(2273018, mModel)) {
						// 承接承约
						imgs.add(R.drawable.ic_cjcy_default);
					}
					if (isHasEntityID(2270362, mModel)) {
						// 设施管理
						imgs.add(R.drawable.ic_sjgl_default);
					}
					if (isHasEntityID(2270950, mModel)) {
						// 故障日志
						imgs.add(R.drawable.ic_gzrz_default);
					}
					if (isHasEntityID(2271944, mModel)) {
						// 服务报销单
						imgs.add(R.drawable.ic_fwbx_default);
					}
				} else {
					// Here a tile needs both the entity ID in mModel and the matching UI right ID;
					// for example, holding entity 506 without UI right 203 hides the first tile.
					if (isHasEntityID(506, mModel)
							&& isHasRight(203, uiRightItems)) {
						// 服务派工
						imgs.add(R.drawable.ic_fwpg_default);
					}
					if (isHasEntityID(621, mModel)
							&& isHasRight(264, uiRightItems)) {
						// 仪表抄表
						imgs.add(R.drawable.ic_ybcb_default);
					}
					if (isHasEntityID(510, mModel)
							&& isHasRight(175, uiRightItems)) {
						// 受理投诉
						imgs.add(R.drawable.ic_toushu_default);
					}
					if (isHasEntityID(2272322, mModel)
							&& isHasRight(12973, uiRightItems)) {
						// 设备巡检新
						imgs.add(R.drawable.ic_xunjian_default);
					}
					if (isHasEntityID(2270392, mModel)
							&& isHasRight(4155, uiRightItems)) {
						// 设备保养
						imgs.add(R.drawable.ic_sbby_default);
					}
					if (isHasEntityID(2270395, mModel)
							&& isHasRight(4165, uiRightItems)) {
						// 设备维修
						imgs.add(R.drawable.ic_sbwx_default);
					}
					if (isHasEntityID(2270077, mModel)
							&& isHasRight(2009, uiRightItems)) {
						// 故障排除
						imgs.add(R.drawable.ic_gzjc_default);
					}
					if (isHasEntityID(2272322, mModel)
							&& isHasRight(12973, uiRightItems)) {
						// 自由巡检
						imgs.add(R.drawable.ic_zyxj_default);
					}
					if (isHasEntityID(2270105, mModel)
							&& isHasRight(2131, uiRightItems)) {
						// 盘点
						imgs.add(R.drawable.ic_pandian_default);
					}
					if (isHasEntityID(648, mModel)
							&& isHasRight(2220, uiRightItems)) {
						// 领料单
						imgs.add(R.drawable.ic_lld_default);
					}
					if (isHasEntityID(2271976, mModel)
							&& isHasRight(11328, uiRightItems)) {
						// 客户巡检
						imgs.add(R.drawable.ic_khjc_default);
					}
					if (isHasEntityID(2273125, mModel)
							&& isHasRight(16050, uiRightItems)) {
						// 在线巡检
						imgs.add(R.drawable.ic_zxxj_default);
					}
					if (isHasEntityID(2273018, mModel)
							&& isHasRight(15612, uiRightItems)) {
						// 承接承约
						imgs.add(R.drawable.ic_cjcy_default);
					}

					if (isHasEntityID(2270362, mModel)
							&& isHasRight(4000, uiRightItems)) {
						// 设施管理
						imgs.add(R.drawable.ic_sjgl_default);
					}
					if (isHasEntityID(2270950, mModel)
							&& isHasRight(7350, uiRightItems)) {
						// 故障日志
						imgs.add(R.drawable.ic_gzrz_default);
					}
					if (isHasEntityID(2271944, mModel)
							&& isHasRight(11141, uiRightItems)) {
						// 服务报销单
						imgs.add(R.drawable.ic_fwbx_default);
					}				
				}
				// 补齐空白格，使每行满4个
				if(imgs.size()%4==1){
					// Example: 6 tiles gives 6 % 4 == 2, so two itembg blanks are added for 8
					// cells; a count already divisible by 4, including 0, gets none.
					imgs.add(R.drawable.itembg);
					imgs.add(R.drawable.itembg);
					imgs.add(R.drawable.itembg);
				}else if(imgs.size()%4==2){
					imgs.add(R.drawable.itembg);
					imgs.add(R.drawable.itembg);
				}else if(imgs.size()%4==3){
					imgs.add(R.drawable.itembg);
				}
			}
			//去除点击背景
			myGridView.setSelector(new ColorDrawable(0));
			myGridView.setAdapter(new ItemAdapter());
			// With HaveChangePic set, a banner already cached on external storage is shown at
			// once; the download started just after may later replace it through handler.
			if (SelfInfo.HaveChangePic) {
				if (new File("/sdcard/Jeez-cache/companybanner.jpg").exists()) {
					Log.i("cyx", "更换");
					Bitmap bitmap = BitmapFactory
							.decodeFile("/sdcard/Jeez-cache/companybanner.jpg");
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					imageView.setBackgroundDrawable(bd);
				}
			}
			getcompbanner();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		hideLoadingText();
	}

	/**
	 * 初始化控件
	 */
	private void initview() {
		imageView = (ImageView) findViewById(R.id.imageview);
		myGridView = (GridView) findViewById(R.id.myGridView);

	}

	/**
	 * The SOAP call blocks, so this runs on a new thread; it sends the DbNumber, UserID and
	 * CompanyNumber config values to GetCompanyBanner.
	 */
	private void getcompbanner() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String dbName = CommonHelper.getConfigSingleStringKey(cxt,
						"DbNumber");
				int uid = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
				String companyNumber = CommonHelper.getConfigSingleStringKey(
						cxt, "CompanyNumber");
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("DbName", dbName);
				param.put("UserID", uid);
				param.put("CompanyNumber", companyNumber);
				try {
					SoapObject response = ServiceHelper.Invoke(
							"GetCompanyBanner", param, cxt);
					if (response != null) {
						// The first property holds an XML string that XmlHelper turns into a
						// ResponseResult; on success its toString() is Base64 text of the image
						// bytes.
						String rs = response.getProperty(0).toString();
						if (!TextUtils.isEmpty(rs)) {
							Log.i("compbanner", rs);

							try {
								ResponseResult res = XmlHelper
										.deResponseResultSerialize(rs);
								if (res.isSuccess()) {
									byte[] mData = Base64.decode(
											res.toString(), Base64.DEFAULT);
									// The decoded image is scaled to the screen width and 190
									// pixels before it is posted, and only a non-null bitmap is
									// sent to handler.
									Bitmap bitmap = CommonHelper.zoomBitmap(
											BitmapFactory.decodeByteArray(mData,
													0, mData.length), width,
											190);
									if (bitmap != null) {
										Message msg = handler.obtainMessage();
										msg.what = 0;
										msg.obj = bitmap;
										handler.sendMessage(msg);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (XmlPullParserException e) {
					// A parse failure of the reply reports a server error through sendErrorMsg;
					// any other exception is dropped and the banner stays as it was.
					sendErrorMsg("无法登陆服务器，服务器异常");
				} catch (Exception e) {
				}
			}
		}).start();

	}

	private void setlistener() {
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				boolean isNonetLogin = getSharedPreferences("Config",
						MODE_PRIVATE).getBoolean("IsNonetLogin", false);
				boolean isNetConnected = CommonHelper.isConnectNet(cxt);
				// The tag is the drawable ID set in getView; four of these IDs open screens
				// directly in the branches below.
				Object valu = arg1.getTag();
				if (valu != null) {
					int value = Integer.valueOf(valu.toString());
					if (value == R.drawable.ic_ybcb_default) {
						intent = new Intent(cxt, MeterActivity.class);
						startActivity(intent);
					} else if (value == R.drawable.ic_xunjian_default) {
						intent = new Intent(cxt, EquipmentBillActivity.class);
						startActivity(intent);
					} else if (value == R.drawable.ic_zyxj_default) {
						intent = new Intent(cxt, FreeInspectionActivity.class);
						startActivity(intent);
					} else if (value == R.drawable.ic_cjcy_default) {
						// 联网时进入在线列表，否则进入本地列表
						if(isNetConnected)
							intent = new Intent(cxt, UndertakeCheckListActivity.class);
						else
							intent = new Intent(cxt, LocalUndertakecheckActivity.class);
						startActivity(intent);
					} else {
						// Any other tag, including the itembg padding cells, is passed as the
						// value to CommonHelper.AutoLogin along with the parent context.
						CommonHelper.AutoLogin(cxt, value, true);
					}

				}
			}
		});

	}

	protected void toast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Serves imgs to the grid, with the position used as the item ID.
	 */
	public class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public Object getItem(int arg0) {
			return imgs.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ServerActivity.this,
						R.layout.serviceitem, null);
			}
			ImageView itemImg = (ImageView) convertView
					.findViewById(R.id.itemimg);
			RelativeLayout rl = (RelativeLayout) convertView
					.findViewById(R.id.rl);
			// Each cell is a square a quarter of the screen width on each side, so four fill a
			// row; on a 1080-pixel-wide screen a cell is 270 by 270.
			rl.setLayoutParams(new LinearLayout.LayoutParams(width / 4, width / 4));
			itemImg.setImageResource(imgs.get(position));
			// The tag is rewritten on every call because recycled views still carry the tag of the
			// cell they last showed.
			convertView.setTag(imgs.get(position));
			return convertView;
		}

	}

	/**
	 * Linear scan for a UI right with the given ID; a null or empty list yields false.
	 */
	private boolean isHasRight(int id, List<UIRightItem> uiRightItems) {
		if (uiRightItems != null && uiRightItems.size() > 0)
			for (UIRightItem uiRightItem : uiRightItems) {
				if (uiRightItem.getID() == id)
					return true;
			}
		return false;
	}

	private boolean isHasEntityID(int entityID, List<Integer> rightEntityList) {
		if (rightEntityList != null && rightEntityList.size() > 0) {
			for (Integer curentityID : rightEntityList) {
				// curentityID is unboxed for ==, so values are compared, not Integer references.
				if (curentityID == entityID)
					return true;
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver in onCreate so the receiver is released with the
		// activity.
		unregisterReceiver(MyBroadCast);
		super.onDestroy();
	}

	/**
	 * Reacts to any "serve" broadcast by calling filldata again on the receiving thread.
	 */
	private class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			filldata();
		}

	}

}

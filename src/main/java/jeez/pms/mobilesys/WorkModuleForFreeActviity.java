/*
 * Builds a home screen of feature tiles, shows a company banner, and turns two back presses within
 * two seconds into an app exit. initview reads the user's entity rights, UI rights and role from
 * local databases, then fills imgs with drawable ids that serve as both tile images and tile
 * identities. ItemAdapter renders imgs, and the click listener maps a tapped tile's id to the
 * activity it opens. The banner is fetched by a SOAP call on a worker thread and handed to
 * handler, which applies it on the main thread.
 */
package jeez.pms.mobilesys;

import android.content.Context;
import android.content.Intent;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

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
import jeez.pms.mobilesys.emails.SendEmailActivity;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class WorkModuleForFreeActviity extends BaseActivity{
	/**
	 * Role value 1 unlocks a tile on its entity right alone; every other value also needs a
	 * matching UI right item.
	 */
	private int userrole;
	private List<Integer> mModel;
	private List<UIRightItem> uiRightItems;
	/**
	 * Drawable resource ids in grid order; each id is also what the click handler compares
	 * against.
	 */
	private List<Integer> imgs = new ArrayList<Integer>();
	private List<String> names = new ArrayList<String>();
	private GridView myGridView;
	private ImageButton bt_set;
	private Context cxt;
	/**
	 * Screen width in pixels: each tile is width/4 square and the banner is scaled to width by
	 * 190.
	 */
	private int width;
	private ImageView imageView;
	
	/**
	 * Created with the activity on the main thread, so view changes here are safe from the worker
	 * thread; message 0 carries the scaled banner bitmap.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg){
			if(msg.what == 0){
				Bitmap bitmap = (Bitmap) msg.obj;
				// Marks the banner as fetched so initview skips the network call next time.
				SelfInfo.HaveGetPic = true;
				BitmapDrawable bd = new BitmapDrawable(bitmap);
				imageView.setBackgroundDrawable(bd);
			}
		}
	};
	private Intent intent;
	/**
	 * Runs the MyTask that closes the back-press window; cancelled in onDestroy.
	 */
	private Timer timer = new Timer();
	/**
	 * True while a second back press would exit, that is, within two seconds of the first.
	 */
	private boolean first = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.workmoduleforfree);
		// Config lookups and intents use the parent activity as context.
		cxt = this.getParent();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		initview();
		setlistener();
	};
	
	private void initview() {
		bt_set = (ImageButton) this.findViewById(R.id.bt_set);
		bt_set.setImageResource(R.drawable.set);
		bt_set.setBackgroundResource(R.drawable.btn_back_bg);
		imageView = (ImageView) this.findViewById(R.id.imageview);
		myGridView = (GridView) this.findViewById(R.id.myGridView);
		try {
			int userid = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
			mModel = new UserRightDb(String.valueOf(userid)).query();
			// The shared database is closed after each query, before the next helper opens it.
			DatabaseManager.getInstance().closeDatabase();
			Log.i("userrightsize", String.valueOf(mModel.size()));
			uiRightItems = new UIRightDb(String.valueOf(userid)).query();
			DatabaseManager.getInstance().closeDatabase();
			SelfInfoDb selfInfoDb = new SelfInfoDb();
			userrole = selfInfoDb.getUserRole();
			DatabaseManager.getInstance().closeDatabase();
			// Tiles are only added when the list is empty, so a repeated call cannot duplicate
			// them.
			if(imgs!=null && imgs.size()==0){
				imgs.add(R.drawable.ic_yj_default);
				names.add("邮件");
				
				if(userrole == 1){
					if(isHasEntityID(506, mModel)){
						imgs.add(R.drawable.ic_fwpg_default);
					}
					if(isHasEntityID(510, mModel)){
						imgs.add(R.drawable.ic_toushu_default);
					}
				}else{
					if(isHasEntityID(506, mModel)&&isHasRight(203, uiRightItems)){
						imgs.add(R.drawable.ic_fwpg_default);
					}
					if(isHasEntityID(510, mModel)&&isHasRight(175, uiRightItems)){
						imgs.add(R.drawable.ic_toushu_default);
					}
				}
				
				//用空白图补齐，使每行4个格子填满
				if(imgs.size() % 4 == 1){
					imgs.add(R.drawable.rc20);
					imgs.add(R.drawable.rc20);
					imgs.add(R.drawable.rc20);
				}else if(imgs.size() % 4 == 2){
					imgs.add(R.drawable.rc20);
					imgs.add(R.drawable.rc20);
				}else if(imgs.size() % 4 == 3){
					imgs.add(R.drawable.rc20);
				}
			}
			myGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			myGridView.setAdapter(new ItemAdapter());
			// The banner is fetched over the network only when no earlier fetch succeeded.
			if(!SelfInfo.HaveGetPic){
				getcompbanner();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void onResume() {
		// A changed banner cached on disk replaces the current one; clearing the flag means each
		// change is decoded only once.
		if(SelfInfo.HaveChangePic && new File("/sdcard/Jeez-cache/companybanner.jpg").exists()){
			Log.i("cyx", "更换");
			Bitmap bitmap = BitmapFactory.decodeFile("/sdcard/Jeez-cache/companybanner.jpg");
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			imageView.setBackgroundDrawable(bd);
			SelfInfo.HaveChangePic = false;
		}
		super.onResume();
	};
	
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	
	private void getcompbanner() {
		// The SOAP call blocks, so it runs off the main thread and hands its result back through
		// handler.
		new Thread(new Runnable() {
			
			public void run() {
				SoapObject soapObject = null;
				final String dbname = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
				final int user = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
				final String company = CommonHelper.getConfigSingleStringKey(cxt, "CompanyNumber");
				Map<String,Object> properties = new HashMap<String,Object>();
				properties.put("DbName", dbname);
				properties.put("UserID", user);
				properties.put("CompanyNumber", company);
				try {
					soapObject = ServiceHelper.Invoke("GetCompanyBanner", properties, cxt);
					if(soapObject != null){
						String banner = null;
						// Property 0 is an XML string, parsed into a ResponseResult whose string
						// form is Base64 image data.
						banner = soapObject.getProperty(0).toString();
						if(!TextUtils.isEmpty(banner)){
							Log.i("compbanner", banner);
							try{
								ResponseResult responseResult = XmlHelper.deResponseResultSerialize(banner);
								if(responseResult.isSuccess()){
									byte[] mapbyte = Base64.decode(responseResult.toString(), Base64.DEFAULT);
									Bitmap map = BitmapFactory.decodeByteArray(mapbyte, 0, mapbyte.length);
									Bitmap bitmap = CommonHelper.zoomBitmap(map, width, 190);
									if(bitmap!=null){
										Message msg = handler.obtainMessage();
										msg.what = 0;
										msg.obj = bitmap;
										handler.sendMessage(msg);
									}
								}
							}catch(Exception e){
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

	/**
	 * Closes the back-press window by clearing first when the timer fires.
	 */
	class MyTask extends TimerTask{
		public void run() {
			first = false;
		}
	}
	
	public class ItemAdapter extends BaseAdapter{

		public int getCount() {
			return imgs.size();
		}

		public Object getItem(int position) {
			return imgs.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when given, and rebinds image, size and tag for every position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view == null){
				view = View.inflate(WorkModuleForFreeActviity.this, R.layout.serviceitem, null);
			}
			ImageView itemimg = (ImageView) view.findViewById(R.id.itemimg);
			RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl);
			// With a screen 1080 px wide, each tile cell is 270 by 270.
			rl.setLayoutParams(new LinearLayout.LayoutParams(width / 4, width / 4));
			itemimg.setImageResource(imgs.get(position));
			// The tag holds the drawable id; blank padding tiles match no branch in the click
			// handler, so tapping them does nothing.
			view.setTag(imgs.get(position));
			return view;
		}
		
	}
	
	private void setlistener() {
		bt_set.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(cxt,SettingActivity.class);
				startActivity(intent);
			}
		});
		myGridView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object tag = view.getTag();
				if(tag != null){
					// The tag is an Integer, so its string form parses back to the same drawable
					// id.
					int i = Integer.valueOf(tag.toString());
					if(i == R.drawable.ic_yj_default){
						intent = new Intent(cxt, SendEmailActivity.class);
						startActivity(intent);
					}else if(i == R.drawable.ic_fwpg_default){
						intent = new Intent(cxt, DispatchInfoActivity.class);
						startActivity(intent);
					}else if(i == R.drawable.ic_toushu_default){
						intent = new Intent(cxt, ComplainActivity.class);
						startActivity(intent);
					}
				}
				
			}
		});
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down part of a back press is handled here and consumed; the key-up goes to
		// the default handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction()!=KeyEvent.ACTION_UP){
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				// A second press inside the window stops the update service, tells the server the
				// user is inactive, then exits the app.
				if(first){
					//将服务停止
					UpdateActiveService.isStart = false;
					stopService(new Intent(cxt,UpdateActiveService.class));
					updateloginactivestate();
					AppManager.getAppManager().AppExit(cxt);
				}else{
					first = true;
					Toast.makeText(this, "再按一次退出", 1).show();
					// The exit window closes 2000 ms after this first press.
					timer.schedule(new MyTask(), 2000);
				}
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Fire-and-forget: the server is told this client is logged out while the app exits, and any
	 * failure is ignored.
	 */
	private void updateloginactivestate() {
		//更新服务器端用户活动状态
		new Thread(new Runnable() {
			
			public void run() {
				try {
					String clientID = new SelfInfoDb().getClientID();
					Map<String,Object> property = new HashMap<String,Object>();
					property.put("ClientID", clientID);
					property.put("isLogin", false);
					ServiceHelper.Invoke("UpdateLoginActiveState", property, cxt);
				} catch (Exception e) {
				}
			}
		}).start();
	}
	
	/**
	 * Linear scan for a UI right item with this ID; null or empty lists give false.
	 */
	private boolean isHasRight(int itemid,
			List<UIRightItem> uiRightItems) {
		if(uiRightItems!=null &&uiRightItems.size()>0){
			for(UIRightItem model:uiRightItems){
				if(model.getID()==itemid){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Linear scan of the user's entity IDs; null or empty lists give false, which hides the tile.
	 */
	private boolean isHasEntityID(int entityid,List<Integer> mModel) {
		if(mModel!=null && mModel.size()>0){
			for(Integer model:mModel){
				if(model.intValue()==entityid){
					return true;
				}
			}
		}
		return false;
	}
}

/*
 * Shows an About screen with the installed version name, four buttons that share a picture of the
 * share panel to WeChat chat, WeChat Moments, QQ or Qzone, and a manual update check. Each share
 * button draws ly_share into a bitmap and saves it as QRCode_Share.jpg under CommonUtils.savePath,
 * then passes that file name to wechatShare or share2QQ. The update check runs through handler
 * messages: tapping tv_ref posts 0, which shows the spinner and starts getupdate on a worker
 * thread, and that thread posts 1, 2 or 3 back to dismiss it. The spinner in loadingBar is reused
 * by the update check and by the download started from the upgrade dialog.
 */
package jeez.pms.mobilesys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.util.HashMap;

import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ServiceHelper;

import org.ksoap2.serialization.SoapObject;

public class AboutAppActivity extends BaseActivity {
	/**
	 * 返回
	 */
	private ImageButton bt_back;
	private TextView titlestring, tv_version, tv_ref;
	/**
	 * Static, and reassigned on every onCreate; the tv_ref listener reads the IsNonetLogin flag
	 * from it.
	 */
	public static SharedPreferences sp;
	/**
	 * 判断是否进行更新检查
	 */
	private boolean isCheckUpdate;
	private AlertDialog dialog;
	private Uri origUri;
	private String time;
	private String picstr;
	private String url;
	private ImageView iv_sheraapp;
	private String companybannerurl;
	private String theLarge;
	private Context cxt;
	private int width;

	private LinearLayout ly_share, share_wx, share_wxz, share_qq, share_qqz;
	private IWXAPI wxApi;
	Tencent mTencent;
	/**
	 * Passed to Tencent.createInstance to build mTencent, which share2QQ uses.
	 */
	final String APP_ID = "YOUR_QQ_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay ahead of the next line.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除头
		setContentView(R.layout.aboutapp);

		CommonHelper.initSystemBar(this);

		sp = getSharedPreferences("Config", Context.MODE_PRIVATE);

		AppManager.getAppManager().addActivity(this);
		cxt = AboutAppActivity.this;
		mTencent = Tencent.createInstance(APP_ID, this.getApplicationContext());
		// Created and registered before any listener runs, because the WeChat buttons call
		// isWXAppInstalled and sendReq on it.
		wxApi = WXAPIFactory.createWXAPI(AboutAppActivity.this, getResources()
				.getString(R.string.wx_app_id));
		wxApi.registerApp(getResources().getString(R.string.wx_app_id));
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;

		initview();
		setlisenter();
	}

	private void initview() {

		bt_back = (ImageButton) this.findViewById(R.id.bt_back);

		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		titlestring = (TextView) this.findViewById(R.id.titlestring);

		tv_ref = (TextView) this.findViewById(R.id.tv_ref);
		ly_share = (LinearLayout) this.findViewById(R.id.ly_share);
		share_wx = (LinearLayout) this.findViewById(R.id.share_wx);
		share_wxz = (LinearLayout) this.findViewById(R.id.share_wxz);
		share_qq = (LinearLayout) this.findViewById(R.id.share_qq);
		share_qqz = (LinearLayout) this.findViewById(R.id.share_qqz);

		titlestring.setText("关于");
		tv_version = (TextView) findViewById(R.id.tv_version);

		PackageManager manager = this.getPackageManager();
		String version;
		try {
			// Flags 0 asks only for basic package data; if the lookup throws, tv_version keeps
			// whatever text the layout gives it.
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
			tv_version.setText("当前版本：V " + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		iv_sheraapp = (ImageView) findViewById(R.id.iv_sheraapp);

	}

	@Override
	public void onBackPressed() {
		super.finish();
		super.onBackPressed();
	}

	private void setlisenter() {

		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AboutAppActivity.this.finish();
			}
		});

		share_wx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				try {
					// The same file name is written on every tap, so each share replaces the
					// previous picture. A false result shows the screenshot toast, and an
					// IOException is only printed, with no message to the user.
					if (CommonUtils.saveBitmap2File(
							CommonUtils.getViewBitmap(ly_share),
							"QRCode_Share.jpg")) {
						if (wxApi.isWXAppInstalled()) {
							// Flag 0 selects the chat scene in wechatShare; the WXZ button passes
							// 1 for Moments.
							wechatShare(0, "QRCode_Share.jpg");
						} else {
							Toast.makeText(AboutAppActivity.this, "没有安装微信",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(AboutAppActivity.this, "获取屏幕截图失败",
								Toast.LENGTH_LONG).show();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		share_wxz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					if (CommonUtils.saveBitmap2File(
							CommonUtils.getViewBitmap(ly_share),
							"QRCode_Share.jpg")) {
						if (wxApi.isWXAppInstalled()) {
							wechatShare(1, "QRCode_Share.jpg");
						} else {
							Toast.makeText(AboutAppActivity.this, "没有安装微信",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(AboutAppActivity.this, "获取屏幕截图失败",
								Toast.LENGTH_LONG).show();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		share_qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				try {
					if (CommonUtils.saveBitmap2File(
							CommonUtils.getViewBitmap(ly_share),
							"QRCode_Share.jpg")) {
						// QQ installation is not checked here; a missing QQ surfaces through
						// qqShareListener.onError.
						share2QQ(0, "QRCode_Share.jpg");
					} else {
						Toast.makeText(AboutAppActivity.this, "获取屏幕截图失败",
								Toast.LENGTH_LONG).show();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		share_qqz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				try {
					if (CommonUtils.saveBitmap2File(
							CommonUtils.getViewBitmap(ly_share),
							"QRCode_Share.jpg")) {
						share2QQ(1, "QRCode_Share.jpg");
					} else {
						Toast.makeText(AboutAppActivity.this, "获取屏幕截图失败",
								Toast.LENGTH_LONG).show();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		/**
		 * 检查更新
		 */
		tv_ref.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A missing key reads as false, so the check runs directly; only when IsNonetLogin
				// is true does it go through CommonHelper.AutoLogin first.
				if (!sp.getBoolean("IsNonetLogin", false)) {
					isCheckUpdate = true;
					handler.sendEmptyMessage(0);
				} else {
					CommonHelper.AutoLogin(AboutAppActivity.this, 5, true);
				}

			}
		});

	}

	private void wechatShare(int flag, String imgUrl) {

		WXMediaMessage msg = new WXMediaMessage();
		// imgUrl is a bare file name joined to savePath, so it must match the name used by
		// saveBitmap2File.
		String path = CommonUtils.savePath + imgUrl;
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		WXImageObject imageObject = new WXImageObject(bitmap);

		msg.mediaObject = imageObject;
		// The 48x64 thumbnail is made before the recycle on the next line, since
		// createScaledBitmap reads pixels from bitmap.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 48, 64, true);
		bitmap.recycle();
		msg.thumbData = CommonUtils.Bitmap2Bytes(thumbBmp);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Any flag other than 0 goes to the timeline, so 1 and every other value post to Moments.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}

	private void share2QQ(int flag, String imgUrl) {
		Bundle params = new Bundle();
		Bundle params2 = new Bundle();
		String path = CommonUtils.savePath + imgUrl;
		System.out.println("imgUrl=" + path);
		params.putString("imageLocalUrl", path);
		params.putInt("req_type", 5);
		// Qzone gets its own bundle with title, summary, app name and target link; every other
		// flag sends only the local image through shareToQQ using params.
		if(flag==1){
			params2.putString("imageLocalUrl", path);
			params2.putString("title", "扫码下载APP");
			params2.putString("summary", "扫码下载APP");
			params2.putString("appName","(" + getResources().getString(R.string.app_name)+ ")");
			params2.putString("targetUrl", "http://www.vendor.example/mspdown.htm");
			mTencent.shareToQzone(AboutAppActivity.this, params2, qqShareListener);
		} else {
			mTencent.shareToQQ(AboutAppActivity.this, params,
					qqShareListener);
		}
	}

	/**
	 * Reports the QQ or Qzone result with a toast: cancelled, shared, or the error text that also
	 * covers QQ not being installed.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			Toast.makeText(AboutAppActivity.this, "分享取消", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(Object response) {
			Toast.makeText(AboutAppActivity.this, "分享成功", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(AboutAppActivity.this, "没安装QQ或分享失败", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Message codes: 0 starts a check, 1 means the server reported a newer version, 2 means it did
	 * not, 3 means the check failed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loading1(AboutAppActivity.this, "正在检测");
				// time is stored in the field before getupdate starts, because the worker thread
				// reads it as the lastTime argument.
				time = CommonHelper.gettime(AboutAppActivity.this);
				// 开子线程去检查服务器软件版本
				getupdate();
				break;

			case 1:
				if (loadingBar != null)
					loadingBar.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AboutAppActivity.this);
				builder.setTitle("软件更新");
				builder.setMessage("发现新版本，是否升级");
				builder.setIcon(R.drawable.info);
				dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				// Neither an outside touch nor back closes the dialog, so only one of the two
				// buttons below can dismiss it.
				dialog.setCancelable(false);
				dialog.setButton("下次再说", cancelClick);
				dialog.setButton2("立即升级", upgradeClick);
				dialog.show();
				break;
			case 2:
				if (loadingBar != null)
					loadingBar.dismiss();
				if (isCheckUpdate) {
					Toast.makeText(AboutAppActivity.this, "当前版本为最新版本",
							Toast.LENGTH_LONG).show();
					isCheckUpdate = false;
				}
				break;
			case 3:
				if (loadingBar != null)
					loadingBar.dismiss();
				Toast.makeText(AboutAppActivity.this, "检查更新失败",
						Toast.LENGTH_LONG).show();
				break;
			}

		}
	};

	/**
	 * 进度条
	 * 
	 * @param context
	 * @param Mes
	 */
	public void loading1(Context context, String Mes) {
		// The dialog is built once and reused, so the update check and the download share the same
		// spinner.
		if (loadingBar == null)
			loadingBar = new ProgressDialog(context);
		loadingBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingBar.setCanceledOnTouchOutside(false);
		Window window = loadingBar.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Both the dim behind the dialog and the dialog's own opacity are set to 0.8.
		lp.dimAmount = 0.8f;
		lp.alpha = 0.8f;
		window.setAttributes(lp);
		loadingBar.show();
		// Set after show(), because ProgressDialog installs its own layout when first shown, which
		// would replace a content view set earlier.
		loadingBar.setContentView(R.layout.dialog_content);
		TextView tv = (TextView) loadingBar.findViewById(R.id.dialog_title);
		tv.setText(Mes);

	}

	private void getupdate() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("lastTime", time);
				SoapObject obj;
				try {
					obj = ServiceHelper.Invoke1("CheckUpdateForAndroid", map,
							AboutAppActivity.this);
					// A null result or an empty string sends no message, so the spinner started
					// for case 0 stays shown. An exception sends case 3.
					if (obj != null) {
						// Only the first property of the response is read; exactly "1" means a
						// newer version, and any other non-empty text counts as up to date.
						String str = obj.getProperty(0).toString();
						if (!TextUtils.isEmpty(str)) {
							Log.i("update", str);
							if (str.equals("1"))
								// 有新版本
								handler.sendEmptyMessage(1);
							else
								handler.sendEmptyMessage(2);
						}
					}
				} catch (Exception e) {
					// Any failure, including a network error or a missing property, ends as
					// message 3, which dismisses the spinner and shows the failure toast.
					handler.sendEmptyMessage(3);
				}

			}
		}).start();
	}

	/**
	 * 下次再说
	 */
	private DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Closes the update prompt without any further step; no upgrade starts.
			dialog.dismiss();

		}
	};

	/**
	 * 立即升级
	 */
	private DialogInterface.OnClickListener upgradeClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The spinner is reused with download text; it stays shown until
			// SoftwareUpgradeUtility calls hide.
			loading1(AboutAppActivity.this, "下载中...");

			// 升级
			String Pid = BaseActivity.getNowDate() + BaseActivity.getNowTime();
			new SoftwareUpgradeUtility(AboutAppActivity.this, Pid,
					AboutAppActivity.this)
					.update(new SoftwareUpgradeUtility.HideCallback() {

						@Override
						public void hide() {

							// Dismisses the shared spinner that loading1 set up just before the
							// download began.
							loadingBar.dismiss();
						}
					});

		}
	};

}

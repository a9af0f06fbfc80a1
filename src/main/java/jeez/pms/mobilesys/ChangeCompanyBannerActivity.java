/*
 * Lets the user view and replace the company banner picture. On open it shows the local image at
 * the "url" extra; if that extra is empty, it asks the GetCompanyBanner service on a worker
 * thread, decodes the Base64 reply, scales it to the screen width by 190 and passes the bitmap
 * through the handler to the UI thread. The gallery and camera buttons each hand a file path to
 * ClipPictureActivity and finish this screen. The OK button sends picstr to UpLoadCompanyBanner
 * through UpLoadCompanyBannerAsync, which sets SelfInfo.HaveChangePic and closes the screen on
 * success.
 */
package jeez.pms.mobilesys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.SelfInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.screenshot.ClipPictureActivity;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class ChangeCompanyBannerActivity extends BaseActivity {
	/**
	 * Kept so the worker thread and the AsyncTask can read config values and call the service with
	 * this activity as context.
	 */
	private Context cxt;
	private ImageButton bt_back;
	private TextView titlestring;
	private Button bt_pic1, bt_pic2, bt_ok;
	private ImageView imageView;
	/**
	 * companybannerurl is a local file path from the "url" extra; picstr is the string sent as
	 * "Value" to UpLoadCompanyBanner, and an empty picstr means the picture was not changed.
	 */
	private String url, companybannerurl, picstr;

	/**
	 * Screen width in pixels, used as the target width when the fetched banner is scaled to width
	 * by 190.
	 */
	private int width;
	/**
	 * Absolute path of the camera output file, set before the camera starts and read back when
	 * request 2 returns.
	 */
	private String theLarge;
	private Uri origUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the window rejects
		// it.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changecompanybanner);
		// 沉浸式状态栏
		CommonHelper.initSystemBar(this);
		AppManager.getAppManager().addActivity(this);
		cxt = this;
		// Width is measured before initview, because initview may start getcompbanner, whose
		// thread reads width.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		initview();
		setlisenter();
	}

	private void initview() {
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		titlestring = (TextView) findViewById(R.id.titlestring);
		titlestring.setText("企业图片设置");

		imageView = (ImageView) findViewById(R.id.imageview);
		bt_pic1 = (Button) findViewById(R.id.bt_pic1);
		bt_pic2 = (Button) findViewById(R.id.bt_pic2);
		bt_ok = (Button) findViewById(R.id.btn_ok);

		Intent i = getIntent();
		if (i != null) {
			companybannerurl = i.getStringExtra("url");
			picstr = i.getStringExtra("picstr");

		}
		// 如果url不为空，设置背景图
		if (!TextUtils.isEmpty(companybannerurl)) {
			// 判断文件是否存在
			File f = new File(companybannerurl);
			if (f.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(companybannerurl);
				if (bitmap != null) {
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					imageView.setBackgroundDrawable(bd);
				}
			}
		}
		// 如果为空，认为没改变，调取getcompbanner方法
		else {
			getcompbanner();
		}
	}

	// 获取当前公司图片
	private void getcompbanner() {
		// The service call runs off the UI thread, so the bitmap must go back through the handler
		// before it can touch the ImageView.
		new Thread(new Runnable() {// 多线程
			public void run() {
				String dbName = CommonHelper.getConfigSingleStringKey(cxt,
						"DbNumber");
				int userId = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
				String companyNumber = CommonHelper.getConfigSingleStringKey(
						cxt, "CompanyNumber");
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("DbName", dbName);
				params.put("UserID", userId);
				params.put("CompanyNumber", companyNumber);
				try {
					SoapObject result = ServiceHelper.Invoke(
							"GetCompanyBanner", params, cxt);
					if (result != null) {
						String value = result.getProperty(0).toString();
						if (!TextUtils.isEmpty(value)) {
							Log.i("compbanner", value);
							try {
								ResponseResult responseResult = XmlHelper
										.deResponseResultSerialize(value);
								if (responseResult.isSuccess()) {
									// The text of the successful ResponseResult is taken as the
									// Base64 image data.
									String base64 = responseResult.toString();
									byte[] bt = Base64.decode(base64,
											Base64.DEFAULT);
									Bitmap bitmap = BitmapFactory
											.decodeByteArray(bt, 0, bt.length);

									// The scaled bitmap is sent only if it is non-null; otherwise
									// the view keeps its old background.
									bitmap = CommonHelper.zoomBitmap(bitmap,
											width, 190);
									if (bitmap != null) {
										Message message = handler
												.obtainMessage();
										message.what = 0;
										message.obj = bitmap;
										handler.sendMessage(message);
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

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Case 0 shows the fetched banner and sets SelfInfo.HaveGetPic; case 1 does nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					Bitmap b = (Bitmap) msg.obj;
					SelfInfo.HaveGetPic = true;
					BitmapDrawable drawble = new BitmapDrawable(b);
					imageView.setBackgroundDrawable(drawble);
				} catch (Exception e) {
				}
				break;
			case 1:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void setlisenter() {
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		bt_pic1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				// setAction replaces ACTION_GET_CONTENT, so the intent is an ACTION_PICK over
				// external MediaStore images, tagged as request 1.
				intent.setAction(Intent.ACTION_PICK);
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 1);
			}
		});
		bt_pic2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Jeez-cache/Image folder is made only when external storage is mounted;
				// otherwise photoPath stays empty and the alert below stops the capture.
				String storageState = Environment.getExternalStorageState();
				String photoPath = "";
				if (storageState.equals(Environment.MEDIA_MOUNTED)) {
					photoPath = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/" + "Jeez-cache" + "/" + "Image" + "/";
					File fileDir = new File(photoPath);
					if (!fileDir.exists()) {
						fileDir.mkdirs();
					}
				}

				if (CommonHelper.isEmpty(photoPath)) {
					alert("无法保存照片，请检查SD卡是否挂载");
					return;
				}
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				// The name is a fourteen-digit timestamp plus ".jpg", so captures made at least a
				// second apart get separate files.
				String photoName = dateFormat.format(new Date()) + ".jpg";
				Uri imageUri = Uri.fromFile(new File(photoPath, photoName));
				origUri = imageUri;
				theLarge = photoPath + photoName;
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, 2);
			}
		});
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(picstr)) {
					new UpLoadCompanyBannerAsync().execute(picstr);
				} else {
					alert("图片没有更换");
					finish();
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 checks only for non-null data, not resultCode, before it resolves the chosen
		// picture to a path.
		if (requestCode == 1) {
			if (data != null) {
				String picturePath = getUploadTempFile(data.getData());
				
				Intent i = new Intent(cxt, ClipPictureActivity.class);
				i.putExtra("picpath", picturePath);
				startActivity(i);
				// This screen finishes right after it starts the clipper, so it is not left open
				// underneath it.
				finish();
			}

		} else if (requestCode == 2 && resultCode == RESULT_OK) {

			Intent i = new Intent(cxt, ClipPictureActivity.class);
			i.putExtra("picpath", theLarge);
			startActivity(i);
			finish();
		} else if (requestCode == 3) {
			// 跳转到截取页面之后
			if (resultCode == 1) {
				if (data != null) {
					picstr = data.getStringExtra("picstr");
					url = data.getStringExtra("url");
					// 如果文件存在
					File file = new File(url);
					if (file.exists()) {
						Bitmap bitmap = BitmapFactory.decodeFile(url);
						if (bitmap != null) {
							BitmapDrawable bd = new BitmapDrawable(bitmap);
							imageView.setBackgroundDrawable(bd);
						}
					}
				}
			}
		}
	}

	/**
	 * First tries CommonHelper's non-standard URI resolver, then falls back to an image-path
	 * lookup through this activity; if no file format can be read from the path, the literal "jpg"
	 * is appended to it.
	 */
	private String getUploadTempFile(Uri uri) {
		String path = CommonHelper.getAbsolutePathFromNoStandardUri(uri);
		if (CommonHelper.isEmpty(path)) {
			path = CommonHelper.getAbsoluteImagePath(ChangeCompanyBannerActivity.this, uri);
		}
		String imageFormat = CommonHelper.getFileFormat(path);
		if (CommonHelper.isEmpty(imageFormat)) {
			return path + "jpg";
		}
		return path;
	}
	// 呼叫服务，修改照片
	public class UpLoadCompanyBannerAsync extends
			AsyncTask<String, Void, SoapObject> {

		@Override
		protected void onPreExecute() {
			// The loading dialog is skipped when the activity is already finishing.
			if (!isFinishing()) {
				loading(cxt, "正在修改企业图片");
			}

		}

		@Override
		protected SoapObject doInBackground(String... params) {
			SoapObject result = null;
			// params[0] is the picstr passed in by the OK button.
			String value = params[0];
			String dbName = CommonHelper.getConfigSingleStringKey(cxt,
					"DbNumber");
			int userId = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
			String companyNumber = CommonHelper.getConfigSingleStringKey(cxt,
					"CompanyNumber");
			HashMap<String, Object> paras = new HashMap<String, Object>();
			paras.put("DbName", dbName);
			paras.put("UserID", userId);
			paras.put("CompanyNumber", companyNumber);
			paras.put("Value", value);
			Log.i("dbname", dbName);
			Log.i("userid", String.valueOf(userId));
			Log.i("companynuber", companyNumber);
			Log.i("value", value);
			// 开始UpLoadCompanyBanner的调用
			try {
				// Any failure leaves the result null, so onPostExecute reports the failure and
				// hides the loading bar.
				result = ServiceHelper.Invoke("UpLoadCompanyBanner", paras, cxt);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			// 拿到返回值
			if (result != null) {
				String value = result.getProperty(0).toString();
				Log.i("uploadbanner", value);
				// An empty reply shows no toast, but the loading bar is still hidden below.
				if (!TextUtils.isEmpty(value)) {
					try {
						Log.i("uploadbanner", value);
						ResponseResult responseResult = XmlHelper
								.deResponseResultSerialize(value);
						// On success the HaveChangePic flag is set and the screen closes; a failed
						// response shows the server's error message and keeps the screen open.
						if (responseResult.isSuccess()) {
							SelfInfo.HaveChangePic = true;
							Toast.makeText(cxt, "修改成功", Toast.LENGTH_LONG)
									.show();
							Log.i("cyx", "更换成功");
							finish();
						} else {
							Toast.makeText(cxt, responseResult.getErrorMessage(),
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Toast.makeText(cxt, "修改企业图片失败", Toast.LENGTH_LONG).show();
					}

				}
			} else {
				Toast.makeText(cxt, "修改企业图片失败", Toast.LENGTH_LONG).show();
			}
			// Runs on every outcome, so the loading dialog never outlives the task.
			hideLoadingBar();
			super.onPostExecute(result);
		}
	}

}

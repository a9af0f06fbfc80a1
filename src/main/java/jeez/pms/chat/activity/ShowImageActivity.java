/*
 * Shows an image full screen, chosen by the isLoad extra. With isLoad, it decodes the local file
 * at ImageUri into the layout's view and starts GetImageMessageFromServerAsync. When the handler
 * gets SUCCESS, it saves the image, swaps in a SmoothImageView that animates from the old view's
 * screen bounds, and sets the saved path and message id as the result. Without isLoad, it builds
 * the SmoothImageView from the location and size extras. Back animates the view out, and the back
 * key sets an empty result when nothing was saved.
 */
package jeez.pms.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import jeez.pms.chat.service.GetImageMessageFromServerAsync;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.chat.view.SmoothImageView;
import jeez.pms.mobilesys.R;

/** 显示图像的界面 */
public class ShowImageActivity extends Activity {
	/**
	 * Start bounds for SmoothImageView's transform; they come from intent extras or are measured
	 * from the current view after download.
	 */
	private int mLocationX;
	private int mLocationY;
	private int mWidth;
	private int mHeight;
	private Bitmap bitmap;
	private SmoothImageView imageView = null;
	private ProgressBar pb;
	/**
	 * Set only after the original image has been downloaded and saved; onKeyDown checks whether it
	 * is empty.
	 */
	private String path;
	private int messageid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		boolean isLoad = intent.getBooleanExtra("isLoad", false);
		String uri = intent.getStringExtra("ImageUri");
		if (isLoad) {
			setContentView(R.layout.activity_showimage);
			initView();
			// 加载原图
			showImageForLoad(uri);
			int messagetype = getIntent().getIntExtra("messagetype", 0);
			messageid = getIntent().getIntExtra("messageid", 0);
			// The download runs in the background and reports back only through handler.
			new GetImageMessageFromServerAsync(this, messageid, messagetype,
					handler).execute("");
			// Hidden on success; on failure it stays visible and a toast is shown.
			pb.setVisibility(View.VISIBLE);
		} else {
			// 显示原始图
			showImageForNonLoad(uri);
		}
	}

	/** 初始化原图加载的属性 */
	private void initView() {
		imageView = (SmoothImageView) findViewById(R.id.iv_showimage);
		pb = (ProgressBar) findViewById(R.id.pb_showimage);
	}

	/** 显示加载过一次原图的图片的界面 */
	private void showImageForLoad(String uriString) {
		bitmap = BitmapFactory.decodeFile(uriString);
		imageView.setImageBitmap(bitmap);
	}

	/** 显示本地原始图 */
	private void showImageForNonLoad(String uriString) {
		Intent intent = getIntent();
		// Reads ImageUri from the intent again; it is the same value onCreate passed in.
		String uri = intent.getStringExtra("ImageUri");
		mLocationX = intent.getIntExtra("locationX", 0);
		mLocationY = intent.getIntExtra("locationY", 0);
		mWidth = intent.getIntExtra("width", 0);
		mHeight = intent.getIntExtra("height", 0);
		imageView = new SmoothImageView(this);
		// Bounds default to 0 when the extras are absent.
		imageView.setOriginalInfo(mWidth, mHeight, mLocationX, mLocationY);
		imageView.transformIn();
		imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		bitmap = BitmapFactory.decodeFile(uri);
		setContentView(imageView);
		imageView.setImageBitmap(bitmap);
	}

	@Override
	public void onBackPressed() {
		imageView.setOnTransformListener(new SmoothImageView.TransformListener() {
			@Override
			public void onTransformComplete(int mode) {
				// Finishes only when the listener reports mode 2.
				if (mode == 2) {
					finish();
				}
			}

		});
		imageView.transformOut();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops the system exit animation only when really closing, since the view has already
		// animated out.
		if (isFinishing())
			overridePendingTransition(0, 0);// 去掉activity的跳转动画
	}

	/** 当点击键盘返回键时，重新定义返回到上个界面，并且定义好相应的回馈数据 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// With no saved path, the result carries an empty path and messageid -1; otherwise the
			// handler has already set the result.
			if (TextUtils.isEmpty(path)) {
				Intent intent = new Intent();
				intent.putExtra("pathresult", "");
				intent.putExtra("messageid", -1);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 从服务器中获取原图 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GetImageMessageFromServerAsync.SUCCESS) {
				// 当原图下载完成，则保存图片的地址
				String imagestr = (String) msg.obj;
				path = CommonUtils.saveImageFile(imagestr);
				// Measures where the placeholder image sits on screen so the new view animates in
				// from that spot and size.
				int[] location = new int[2];
				imageView.getLocationOnScreen(location);
				mLocationX = location[0];
				mLocationY = location[1];
				mWidth = imageView.getWidth();
				mHeight = imageView.getHeight();
				imageView = new SmoothImageView(ShowImageActivity.this);
				imageView.setOriginalInfo(mWidth, mHeight, mLocationX,
						mLocationY);
				imageView.transformIn();
				imageView.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				bitmap = BitmapFactory.decodeFile(path);
				imageView.setImageBitmap(bitmap);
				setContentView(imageView);
				pb.setVisibility(View.GONE);
				// The result is set only when saving returned a non-empty path.
				if (!TextUtils.isEmpty(path)) {
					Intent intent = new Intent();
					intent.putExtra("pathresult", path);
					intent.putExtra("messageid", messageid);
					setResult(RESULT_OK, intent);
				}
			} else {
				Toast.makeText(ShowImageActivity.this, "原图加载失败!",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}

/*
 * Camera screen that takes photos for the record given by the intent's "_id", "type" and "prefix"
 * extras, and shows the latest stored photo as a thumbnail. onCreate reads the extras, binds the
 * views, opens the shared camera with flash off, loads the thumbnail, and then enables the shutter
 * through setView. One click listener handles the shutter, back, flash and album buttons. The
 * camera is released in onPause and reopened in onResume, after an album result of 1, or on a
 * shutter press when none is held.
 */
package jeez.pms.mobilesys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;

import jeez.pms.common.CameraPreview;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.PhotoDb;

public class PhotoActivity extends BaseActivity {

	// 拍照界面布局
	private Button btn_preview;

	private Button btn_back;
	private Button btn_flashopen;
	private SurfaceView sfv;
	private ImageView iv_album;// 相册
	private String prefix;
	private int _id;// 项目等id
	private int photo_type = 0;

	private Context cxt;

	/**
	 * Stays null until setView first runs, so null means setup never finished, and true means the
	 * shutter may take pictures; onResume relies on the null case.
	 */
	private Boolean isStart = null;
	private boolean isOpen = false;
	private Camera mCamera;
	private final int REQUEST_CODE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo);
		cxt = this;
		getExtra();
		// If opening the camera throws inside initView, the remaining steps are skipped, so no
		// thumbnail is loaded and isStart stays null.
		try {
			initView();
		} catch (Exception e) {
			alert("请检查摄像头权限是否打开");
		}
	}

	private void initCamera() {
		// 相机设置
		mCamera = CameraPreview.getInstance();
		// Rotates the preview 90 degrees for a portrait screen.
		mCamera.setDisplayOrientation(90);
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		mCamera.setParameters(parameters);
		new CameraPreview(mCamera, sfv);
		// The flash flag and button icon are reset here because the parameters above always turn
		// the flash off, so the toggle must start from "off".
		isOpen = false;
		btn_flashopen.setCompoundDrawablesWithIntrinsicBounds(
				null, cxt.getResources().getDrawable(R.drawable.bg_flash1), null, null);
		btn_flashopen.setText(R.string.open_light);
	}

	/**
	 * 取ID
	 */
	private void getExtra() {
		Intent intent = getIntent();

		prefix = intent.getStringExtra("prefix");
		// Both ints default to 0 when the extra is missing.
		_id = intent.getIntExtra("_id", 0);
		photo_type = intent.getIntExtra("type", 0);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		setTitle(R.string.photo);
		isUnderLine = CommonHelper.getConfigSingleboolKey(cxt, "isUnderLine");

		btn_preview =  $(Button.class,R.id.btn_photo); // 拍照键
		btn_preview.setOnClickListener(clickListener);
		btn_back = $(Button.class, R.id.btn_photoBack); // 返回键
		btn_back.setOnClickListener(clickListener);

		btn_flashopen = $(Button.class, R.id.btn_flashopen); // 打开闪光灯
		btn_flashopen.setOnClickListener(clickListener);

		sfv=$(SurfaceView.class,R.id.sfv_photo); // 屏幕显示

		iv_album =$(ImageView.class,R.id.iv_album); // 弹出相册列表
		iv_album.setOnClickListener(clickListener);

		initCamera(); // 初始化相机

		displayPhoto(); // 显示照片缩略
	}
	/**
	 * 显示相册原始图片
	 */
	private void displayPhoto()
	{
		PhotoDb db = new PhotoDb(cxt);
		String fileName="";
		// When isUnderLine is set, the file name stored for this _id and type is tried first, with
		// the type's temporary file name as the fallback when it is empty; otherwise only the
		// temporary name is used. Both branches end in setView, so the shutter is enabled even
		// when no thumbnail was found.
		if (isUnderLine==true) {
			fileName = db.getFileName(_id, photo_type);
			if (TextUtils.isEmpty(fileName))
				fillPhotos(db.getTempFileName(photo_type));
			else
				fillPhotos(fileName);
			setView();
		}
		else
		{
			fileName = db.getTempFileName(photo_type);
			fillPhotos(fileName);
			setView();
		}
		db.close();
	}
	
	/**
	 * 填充图片显示
	 * @param fileName
	 */
	private void fillPhotos(String fileName) {
		if (!TextUtils.isEmpty(fileName)) { // 图片位置
			String path = getImagePath(fileName);
			// A name with no file on disk leaves the current thumbnail as it is; an existing file
			// is decoded at its full size.
			if (new File(path).exists()) {
				Bitmap bmp = BitmapFactory.decodeFile(path);
				iv_album.setImageBitmap(bmp);
			}
		}
	}

	/**
	 * 获取照片存储路径
	 * @param fileName
	 * @return
	 */
	private String getImagePath(String fileName) {
		// For fileName "a.jpg" this gives the external storage root followed by
		// "/Jeez-cache/a.jpg".
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Jeez-cache" + File.separator + fileName;
	}
	
	/**
	 * 拍照事件监听
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			int id = v.getId();
			// 拍照按钮监听
			if (id == R.id.btn_photo) {
				// The null check comes first because unboxing a null Boolean would throw.
				if (isStart != null&& isStart == true) {
					try {
						CommonHelper.takePicture(mCamera, cxt,_id, prefix, photo_type,iv_album);
					} catch (Exception e) {
						alert("拍照失败");
					}
				}
				// When no camera is held, this press reinitialises it and re-enables the shutter.
				if(mCamera==null)
				{	
					initCamera();
					setView();
				}
			}
			// 返回按钮监听
			else if (id == R.id.btn_photoBack) {
				finish();
			}
			// 打开闪光灯
			else if (id == R.id.btn_flashopen) {
				// isOpen mirrors the flash mode last written to the camera; FLASH_MODE_ON fires
				// the flash at capture and does not keep a torch lit.
				if (!isOpen) {
					isOpen = true;
					Camera.Parameters parameters = mCamera.getParameters();
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					mCamera.setParameters(parameters);

					Drawable top = cxt.getResources().getDrawable(
							R.drawable.bg_flash);
					btn_flashopen.setCompoundDrawablesWithIntrinsicBounds(
							null, top, null, null);
					btn_flashopen.setText(R.string.close_light);
				} else {
					isOpen = false;
					Camera.Parameters parameters = mCamera.getParameters();
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					mCamera.setParameters(parameters);

					Drawable top = cxt.getResources().getDrawable(
							R.drawable.bg_flash1);
					btn_flashopen.setCompoundDrawablesWithIntrinsicBounds(
							null, top, null, null);
					btn_flashopen.setText(R.string.open_light);
				}
			}
			// 相册监听事件
			else if (id == R.id.iv_album) {
				Intent intent = new Intent(cxt, PhoneListActivity.class);
				intent.putExtra("type", photo_type);
				intent.putExtra("kid", _id);
				// The album list gets the photo type and the record id as "kid"; its result is
				// handled in onActivityResult.
				startActivityForResult(intent, REQUEST_CODE);
			}

		}
	};

	/**
	 * 设置
	 */
	private void setView() {
		btn_preview.setText("拍照");
		isStart = true;
	}
	
	/**
	 * 相册列表回显处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0 is REQUEST_CODE. Result 1 from the album list reopens the camera, which onPause
		// released, and refreshes the thumbnail.
		if (requestCode==REQUEST_CODE&&resultCode==1)
		{
			initCamera();
			displayPhoto();
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The camera is released whenever the screen leaves the foreground. Clearing the field is
		// what tells onResume and the shutter handler to reopen it.
		CommonHelper.releaseCamera(mCamera);
		mCamera = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens only if setup completed once (isStart not null), so a failed first start is not
		// retried here.
		if (mCamera == null && isStart != null) {
			try {
				initCamera();
			} catch (Exception e) {
				alert("请检查摄像头权限是否打开");
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onPause normally runs first and clears mCamera, so this release usually has nothing to
		// do.
		if (mCamera != null)
			CommonHelper.releaseCamera(mCamera);
	}
}

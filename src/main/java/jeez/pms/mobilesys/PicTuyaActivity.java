/*
 * Editing screen that lets the user draw green lines over a picture and save the result back to
 * the same file. onCreate reads the image size without decoding it, caps each side at the screen
 * size, loads and rotates the picture, and keeps three bitmaps: the scaled source, an untouched
 * copy, and a mutable copy that the Canvas draws into. onTouch joins successive finger positions
 * with line segments on that canvas. Clear rebuilds the mutable copy from the source, confirm
 * writes the displayed image as PNG over the original path, and onDestroy recycles all three
 * bitmaps.
 */
package jeez.pms.mobilesys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import jeez.pms.common.CommonHelper;

public class PicTuyaActivity extends Activity implements View.OnTouchListener {
	private ImageButton bt_back; // 返回按钮
	private TextView tv_confirm; // 编辑完成
	private TextView tv_clear;
	private ImageView showPaht; // 展示图片

	/**
	 * Must be mutable because the Canvas draws into it; it is the bitmap the ImageView shows.
	 */
	Bitmap mBitmap = null;
	/**
	 * Unedited copy of the scaled source, shown briefly when clearing.
	 */
	private Bitmap mBitmap1 = null;
	private Bitmap bitmap = null;
	private TextView titlestring;

	/**
	 * Screen size in pixels, used as the largest size the picture is loaded at.
	 */
	private int width, height;

	Canvas canvas = null;
	Paint mPaint = null;

	/**
	 * Previous touch point; each move draws from here to the new point and then advances it.
	 */
	float downx = 0, downy = 0, upx = 0, upy = 0;
	private String picpath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		setContentView(R.layout.pictuya1);
		CommonHelper.initSystemBar(this);
		AppManager.getAppManager().addActivity(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		Intent intent = getIntent();
		picpath = intent.getStringExtra("path");

		try {
			// 获取Bitmap内容
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// In bounds-only mode no pixels are decoded, and only outWidth and outHeight are
			// filled in.
			opts.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(picpath,opts);
			opts.inJustDecodeBounds = false;

			final int picheight = opts.outHeight;
			final int picwidth = opts.outWidth;

			// Each side is capped at the screen size on its own. For example, a 3000x4000 picture
			// on a 1080x1920 screen requests 1080x1920, while an 800x600 picture requests 800x600.
			// Every branch then rotates by the angle CommonHelper.readPictureDegree reads from the
			// file.
			if (picwidth <= width && picheight <= height) {
				bitmap = CommonHelper.getImageThumbnail(picpath, picwidth,picheight);
				bitmap=CommonHelper.rotatingImageView(CommonHelper.readPictureDegree(picpath), bitmap);
			} else if(picwidth<=width && picheight>height){
				bitmap = CommonHelper.getImageThumbnail(picpath, picwidth,height);
				bitmap=CommonHelper.rotatingImageView(CommonHelper.readPictureDegree(picpath), bitmap);
			}else if(picwidth>width && picheight<=height){
				bitmap = CommonHelper.getImageThumbnail(picpath, width,picheight);
				bitmap=CommonHelper.rotatingImageView(CommonHelper.readPictureDegree(picpath), bitmap);
			}else if(picwidth>width && picheight>height){
				bitmap = CommonHelper.getImageThumbnail(picpath, width,height);
				bitmap=CommonHelper.rotatingImageView(CommonHelper.readPictureDegree(picpath), bitmap);
			}

		} catch (OutOfMemoryError e) {
			// 内存不足时按半屏高度缩放
			bitmap = CommonHelper.getImageThumbnail(picpath, width,height/2);

			bitmap=CommonHelper.rotatingImageView(CommonHelper.readPictureDegree(picpath), bitmap);
		}

		bt_back = (ImageButton) findViewById(R.id.bt_back);// 放回按钮事件
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		titlestring = (TextView) findViewById(R.id.titlestring);
		titlestring.setText("图片编辑");// 界面标题
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_confirm = (TextView) findViewById(R.id.wancheng);// 完成按钮
		tv_clear = (TextView) findViewById(R.id.clearPath);// 清空按钮
		tv_confirm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					// The new data is written to a temporary file before the old file is replaced.
					// Any exception is swallowed and the screen stays open.
					// This saves the displayed bitmap, strokes included, at its own size rather
					// than the original picture's size.
					Drawable drawable = showPaht.getDrawable();
					// Flattens whatever the ImageView currently shows, strokes included, into a
					// new bitmap.
					Bitmap bitmap =  drawableToBitmap(drawable);  

					byte[] data = Bitmap2Bytes(bitmap);

					File tmp = new File(picpath + ".tmp");
					 FileOutputStream fo = new FileOutputStream(tmp);
					try {
				     fo.write(data);
				     
					} finally {
				     fo.close();
					}
					File f = new File(picpath);
					// If renaming over an existing file fails, the old file is deleted so that the
					// second rename below can succeed. When the first rename succeeds, the second
					// finds no temporary file and changes nothing.
					if (f.exists() && !tmp.renameTo(f)) {
						f.delete();
					}
					tmp.renameTo(f);
				     // The screen closes only after the write and rename have run without an
				     // exception; no result is set for the caller.
				     finish();
				     
				} catch (Exception e) {
					
				}
				
			}
		});
		tv_clear.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showPaht.setImageBitmap(mBitmap1);
				// Strokes are discarded by building a fresh mutable copy of the scaled source and
				// pointing a new Canvas and Paint at it.
				mBitmap = Bitmap.createBitmap(bitmap).copy(
						Bitmap.Config.ARGB_8888, true);
				canvas = new Canvas(mBitmap);
				mPaint = new Paint();
				mPaint.setColor(Color.GREEN);
				mPaint.setStrokeWidth(5);
				showPaht.setImageBitmap(mBitmap);
				showPaht.setOnTouchListener(PicTuyaActivity.this);
			}
		});

		showPaht = (ImageView) findViewById(R.id.showPaint);
		mBitmap1 = Bitmap.createBitmap(bitmap);
		mBitmap = Bitmap.createBitmap(bitmap).copy(Bitmap.Config.ARGB_8888,
				true);

		canvas = new Canvas(mBitmap);
		mPaint = new Paint();
		mPaint.setColor(Color.GREEN);
		mPaint.setStrokeWidth(5);
		showPaht.setImageBitmap(mBitmap);
		showPaht.setOnTouchListener(PicTuyaActivity.this);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Touch coordinates are used directly as bitmap coordinates when drawing.
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			downx = event.getX();
			downy = event.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			upx = event.getX();
			upy = event.getY();
			canvas.drawLine(downx, downy, upx, upy, mPaint);
			showPaht.invalidate();
			downx = upx;
			downy = upy;
			break;

		case MotionEvent.ACTION_UP:

			break;
		}
		// Returning true consumes the events, which keeps the MOVE events for the gesture coming
		// to this listener.
		return true;
	}

	private Bitmap drawableToBitmap(Drawable drawable) {
		// The output size is the drawable's intrinsic size. An opaque drawable uses RGB_565, which
		// has no alpha channel, and any other uses ARGB_8888.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap
				.createBitmap(width, height,
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	@Override
	protected void onDestroy() {
		// Each bitmap is recycled only if it was created, and its field is cleared so that it
		// cannot be used again.
		if (mBitmap!=null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if (mBitmap1!=null) {
			mBitmap1.recycle();
			mBitmap1 = null;
		}
		if (bitmap!=null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}
}

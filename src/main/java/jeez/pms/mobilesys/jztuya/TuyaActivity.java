/*
 * Shows a photo, named by the "path" intent extra, beneath a TuyaView drawing layer. The user
 * picks a pen colour and stroke width, can undo and redo, and at the end gets back the saved
 * composite of photo and strokes. Clicks and worker threads never touch the image directly. They
 * post numbered messages to one Handler, which decodes, rotates, saves and returns on the UI
 * thread. Pen state lives in the static fields TuyaView.color and TuyaView.srokeWidth, which this
 * activity writes and resets in onDestroy. The colour and size lists are empty until message 8 has
 * loaded the image and run initColourButton, so handler cases that index sizes depend on that load
 * having finished.
 */
package jeez.pms.mobilesys.jztuya;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jeez.pms.common.CommonHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.undertakecheck.UndertakeCheckUtil;

/**
 * The three OnScrollListener1 callbacks below are empty; the activity registers itself on both
 * horizontal scroll views only to satisfy that interface.
 */
public class TuyaActivity extends BaseActivity
		implements View.OnClickListener, OnScrollListener1 {
	/**
	 * Holds the decoded background photo; message 9 replaces it with the frame layout's drawing
	 * cache, and onDestroy recycles whichever bitmap it holds last.
	 */
	private Bitmap bitmap;
	private boolean isUpdate = false;
	/**
	 * Created lazily in the EDIT case and reused, so each later edit overwrites the same extras;
	 * the local of the same name in onCreate does not set it.
	 */
	private Intent mIntent;
	private TuyaView tuyaView;
	/**
	 * Message codes handled by the handler; the literals 8 (load image) and 9 (save and return)
	 * are used directly in filldata and sendTuyaBitmap.
	 */
	private static final int UNDO_PATH = 1;
	private static final int REDO_PATH = 2;
	private static final int USE_ERASER = 3;// 消除
	private static final int USE_PAINT = 4;
	private static final int USE_PAINTCOLOR = 5;
	private static final int USE_PAINTSIZE = 6;
	private static final int EDIT = 7;// 编辑完成
	private Button bigtag;
	private Button colourtag;
	private ScrollView scrollviewcolour;
	private ScrollView scrollviewbig;
	private LinearLayout linearlayout;
	private MyHorizontalScrollView hscrollViewcolour;
	private MyHorizontalScrollView hscrollViewsize;
	private Colours colour;
	private BigSize size;
	private static final String TAG = "TuyaActivity";
	/**
	 * Screen size in pixels, set in onCreate, used as the bound for thumbnail decoding in every
	 * out-of-memory fallback.
	 */
	private int height;
	private int width;

	private ImageButton bt_back; // 返回按钮控件
	private TextView titlestring;// 标题
	private TextView tv_edit; // 完成按钮

	/**
	 * Starts as the "path" extra and is overwritten by each save, so after EDIT or message 9 it
	 * names the newly written file.
	 */
	private String img_path;
	/**
	 * Not used here except to be echoed back unchanged in the result of message 9.
	 */
	private int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tuya_layout);

		CommonHelper.initSystemBar(this);// 设置系统颜色
		AppManager.getAppManager().addActivity(this);
		// initview must run first because setlistener attaches to the views it looks up.
		initview();
		setlistener();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.width = dm.widthPixels;
		this.height = dm.heightPixels;

		Intent mIntent = getIntent();
		img_path = mIntent.getStringExtra("path");
		this.position = mIntent.getIntExtra("position", 0);

		// Must follow reading img_path, because message 8 decodes from it.
		filldata();

	}

	// 事件监听定义
	private void setlistener() {

		tv_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendTuyaBitmap();
			}
		});

		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 数据加载显示
	private void filldata() {

		// The thread only waits one second and posts message 8; the decode itself runs in the
		// handler on the UI thread, which also hides this loading text.
		loadingText(this, "正在加载图片...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					handler.sendEmptyMessage(8);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 控件实例化
	private void initview() {

		// rl_bt is made visible only at the end of message 8, after the image and the colour and
		// size buttons are ready.
		rl_bt = (RelativeLayout) findViewById(R.id.linearlayout);
		tuyaFrameLayout = (FrameLayout) findViewById(R.id.tuya_layout);
		imageview_background = (ImageView) findViewById(R.id.imageview_background);
		tuyaView = (TuyaView) findViewById(R.id.tuyaView);
		colourtag = (Button) findViewById(R.id.colourtag);
		bigtag = (Button) findViewById(R.id.bigtag);
		scrollviewcolour = (ScrollView) findViewById(R.id.scrollviewcolour);
		scrollviewbig = (ScrollView) findViewById(R.id.scrollviewbig);
		hscrollViewcolour = (MyHorizontalScrollView) findViewById(R.id.HorizontalScrollView01);
		hscrollViewcolour.setOnScrollListener(this);
		hscrollViewsize = (MyHorizontalScrollView) findViewById(R.id.HorizontalScrollView02);
		hscrollViewsize.setOnScrollListener(this);
		linearlayout = (LinearLayout) findViewById(R.id.ScrollView01);

		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		titlestring = (TextView) findViewById(R.id.titlestring);
		titlestring.setText("编辑");

		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_edit.setText("完成");
		tv_edit.setVisibility(View.VISIBLE);

	}

	// 返回键监听设置
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while the colour panel or the size panel is open, closing both;
		// otherwise the default handling finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0
				&& (linearlayout.getVisibility() == View.VISIBLE
						|| scrollviewbig.getVisibility() == View.VISIBLE)) {
			linearlayout.setVisibility(View.GONE);
			scrollviewbig.setVisibility(View.GONE);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 线程管理
	Handler handler = new Handler() {

		// One switch serves every message; variable i is shared by the loops in the pen cases.
		@Override
		public void handleMessage(android.os.Message msg) {
			int i = 0;
			switch (msg.what) {

			case UNDO_PATH:// 上一步
				int undo_index = tuyaView.undo();
				System.out.println("可以撤销：" + undo_index);
				break;

			case REDO_PATH:// 下一步
				int redo_index = tuyaView.redo();
				System.out.println("可以前进：" + redo_index);
				break;

			// The eraser sets fixed static colour and width values on TuyaView and closes the
			// colour panel.
			case USE_ERASER:// 消除
				if (linearlayout.getVisibility() == View.VISIBLE) {
					linearlayout.setVisibility(View.GONE);
				}
				TuyaView.color = Color.parseColor("#C9DDFE");
				TuyaView.srokeWidth = 15;
				break;

			// Toggles the colour panel. Opening it recomputes the width as the current size
			// entry's name plus 10 (index 4, name -5, gives 5) and takes the colour from the first
			// checked entry; if none is checked, the colour stays as it was.
			case USE_PAINT:
				if (linearlayout.getVisibility() == View.GONE) {
					linearlayout.setVisibility(View.VISIBLE);
					TuyaView.srokeWidth = sizes.get(index).getName() + 10;
					for (i = 0; i < colours.size(); i++) {
						if (colours.get(i).isIschecked()) {
							TuyaView.color = Color.parseColor(
									"#" + colours.get(i).getName());
							break;
						}
					}
				} else
					linearlayout.setVisibility(View.GONE);
				break;

			// Same as USE_PAINT, but opening also hides the size panel and tints colourtag with
			// the chosen colour.
			case USE_PAINTCOLOR:
				if (linearlayout.getVisibility() == View.GONE) {
					linearlayout.setVisibility(View.VISIBLE);
					scrollviewbig.setVisibility(View.GONE);
					TuyaView.srokeWidth = sizes.get(index).getName() + 10;
					for (i = 0; i < colours.size(); i++) {
						if (colours.get(i).isIschecked()) {
							TuyaView.color = Color.parseColor(
									"#" + colours.get(i).getName());
							colourtag
									.setBackgroundColor(Color.parseColor(
											"#" + colours.get(i).getName()));
							break;
						}
					}
				} else
					linearlayout.setVisibility(View.GONE);
				break;

			// Toggles on the size panel's visibility; opening it hides the colour panel and
			// reapplies width and colour as above.
			case USE_PAINTSIZE:
				if (scrollviewbig.getVisibility() == View.GONE) {
					scrollviewbig.setVisibility(View.VISIBLE);
					linearlayout.setVisibility(View.GONE);
					TuyaView.srokeWidth = sizes.get(index).getName() + 10;
					for (i = 0; i < colours.size(); i++) {
						if (colours.get(i).isIschecked()) {
							TuyaView.color = Color.parseColor(
									"#" + colours.get(i).getName());
							colourtag
									.setBackgroundColor(Color.parseColor(
											"#" + colours.get(i).getName()));
							break;
						}
					}
				} else
					linearlayout.setVisibility(View.GONE);

				break;

			// Writes the current bitmap through UndertakeCheckUtil.save and opens
			// InsertWordActivity on the returned path; its answer arrives in onActivityResult with
			// requestCode 0.
			case EDIT:
				Toast.makeText(getBaseContext(), "请稍候", Toast.LENGTH_SHORT)
						.show();
				img_path = UndertakeCheckUtil.save(bitmap);

				if (mIntent == null) {
					mIntent = new Intent(TuyaActivity.this,
							InsertWordActivity.class);
				}
				mIntent.putExtra("isUpdate", false);
				mIntent.putExtra("img_path", img_path);

				startActivityForResult(mIntent, requestCode);
				hideLoadingText();
				break;

			// Decodes at half resolution: inSampleSize 2 turns 4000x3000 into 2000x1500, and a
			// null inPreferredConfig leaves the pixel format to the decoder. On OutOfMemoryError
			// it falls back to thumbnails of width/2, width/4 and then width/5; on a
			// 1080-pixel-wide screen that is 540, 270 and 216.
			case 8:
				try {
					File file = new File(img_path);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inDither = false;
					options.inPreferredConfig = null;
					options.inSampleSize = 2;
					bitmap = BitmapFactory.decodeFile(img_path, options);

				} catch (OutOfMemoryError e) {
					try {
						bitmap = CommonHelper.getImageThumbnail(img_path,
								width / 2, height);
					} catch (OutOfMemoryError e1) {
						try {
							bitmap = CommonHelper.getImageThumbnail(img_path,
									width / 4, height);
						} catch (OutOfMemoryError e2) {
							bitmap = CommonHelper.getImageThumbnail(img_path,
									width / 5, height);
						}
					}
				}

				// Applies the EXIF rotation. If rotating the full bitmap runs out of memory, it
				// recycles it, reloads a width/2 thumbnail and rotates that.
				int degree = CommonHelper.readPictureDegree(img_path);
				if (degree > 0) {
					try {
						Matrix matrix = new Matrix();
						matrix.postRotate(degree);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), matrix,
								true);
					} catch (OutOfMemoryError e) {
						if (degree > 0) {
							bitmap.recycle();
							bitmap = CommonHelper.getImageThumbnail(img_path,
									width / 2, height);
							Matrix matrix = new Matrix();
							matrix.postRotate(degree);
							bitmap = Bitmap.createBitmap(bitmap, 0, 0,
									bitmap.getWidth(), bitmap.getHeight(),
									matrix, true);
						}
					}

				}
				imageview_background.setBackgroundColor(Color.TRANSPARENT);
				imageview_background.setImageBitmap(bitmap);
				// Runs only here, since message 8 is posted once from filldata; a second call
				// would append duplicate entries to colours and sizes.
				initColourButton();
				hideLoadingText();
				rl_bt.setVisibility(View.VISIBLE);
				break;
			case 9:
				// The frame layout's drawing cache holds the background photo and the drawn
				// strokes together; caching is switched on only once.
				if (!tuyaFrameLayout.isDrawingCacheEnabled()) {
					tuyaFrameLayout.setDrawingCacheEnabled(true);
					tuyaFrameLayout.buildDrawingCache();
				}
				bitmap = tuyaFrameLayout.getDrawingCache();

				// 有 bitmap 对象时保存
				if (bitmap != null) {
					// Without mounted external storage nothing is saved and the activity stays
					// open.
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						// sd不存在
						Toast toast1 = Toast.makeText(TuyaActivity.this,
								"请插入存储卡！", 1000);
						toast1.show();
					} else {

						img_path = UndertakeCheckUtil.save(bitmap);
						Toast toast2 = Toast.makeText(TuyaActivity.this,
								"保存成功！", 1000);
						toast2.show();

						Intent intent = new Intent();
						intent.putExtra("position", position);
						intent.putExtra("url", img_path);
						// Result code 1 carries the new file path as "url" and the original
						// "position".
						setResult(1, intent);
						finish();
					}
				} else {
					Toast toast3 = Toast.makeText(TuyaActivity.this,
							"未能保存图片，请重试！", 1000);
					toast3.show();
				}
				// Pairs with the loading() call in sendTuyaBitmap and runs on every branch.
				hideLoadingBar();
				break;
				
			}
		};
	};

	@Override
	public void onLeft() {
	}

	@Override
	public void onRight() {
	}

	@Override
	public void onScroll() {
	}

	/**
	 * Button ids are tested one after another, and most only post a message. Because sendMessage
	 * queues, the handler runs after this method has hidden both panels, so the USE_PAINT,
	 * USE_PAINTCOLOR and USE_PAINTSIZE cases find their panel GONE and open it.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_undo) {
			Message msg = new Message();
			msg.what = UNDO_PATH;
			handler.sendMessage(msg);
		}
		if (v.getId() == R.id.button_redo) {// 前进
			Message msg = new Message();
			msg.what = REDO_PATH;
			handler.sendMessage(msg);
		}
		if (v.getId() == R.id.button_eraser) {// 消除
			Message msg = new Message();
			msg.what = USE_ERASER;
			handler.sendMessage(msg);
		}

		if (v.getId() == R.id.button_pen) {
			// The pen, colourtag and button_huaxian clicks clear both TuyaView flags; bigtag sets
			// isdrawline and write sets iswrite.
			tuyaView.isdrawline = false;// 调色笔
			tuyaView.iswrite = false;
			Message msg = new Message();
			msg.what = USE_PAINT;
			handler.sendMessage(msg);
		}

		if (v.getId() == R.id.colourtag) {// 调色笔
			tuyaView.isdrawline = false;
			tuyaView.iswrite = false;
			Message msg = new Message();
			msg.what = USE_PAINTCOLOR;
			handler.sendMessage(msg);
		}

		if (v.getId() == R.id.button_huaxian) {
			tuyaView.isdrawline = false;// 调色笔
			tuyaView.iswrite = false;
			Message msg = new Message();
			msg.what = USE_PAINTSIZE;
			handler.sendMessage(msg);
		}

		if (v.getId() == R.id.bigtag) {// 确定
			tuyaView.isdrawline = true;
			tuyaView.iswrite = false;
			// Posts EDIT from a worker thread after a 10 ms sleep, so the save runs in the
			// handler.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(10);
						Message msg = new Message();
						msg.what = EDIT;
						handler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();

		}
		if (v.getId() == R.id.write) {

			tuyaView.iswrite = true;
		}

		linearlayout.setVisibility(View.GONE);// 颜色板
		scrollviewbig.setVisibility(View.GONE);// 大小滚轴

		// Matches the clicked view id against the stored tags; if several match, the last wins.
		// Size buttons are checked only when no colour button matched.
		int selected = -1;
		for (int i = 0; i < colours.size(); i++) {
			if (v.getId() == colours.get(i).getTag()) {
				selected = i;
			}
		}
		if (selected != -1) {
			colours.get(selected).getName();
			Log.i(TAG, "" + colours.get(selected).getName());
			TuyaView.color = Color.parseColor("#" + colours.get(selected).getName());
			colourtag.setBackgroundColor(
					Color.parseColor("#" + colours.get(selected).getName()));
		} else {
			for (int j = 0; j < sizes.size(); j++) {
				if (v.getId() == sizes.get(j).getTag()) {
					selected = j;
				}
			}
			if (selected != -1) {
				// Clears every size button's background, highlights the chosen one, sets the width
				// to name plus 10 (sizebutton01, name 15, gives 25), and stores index for the
				// handler's later recomputations.
				for (int j = 0; j < sizes.size(); j++) {
					sizes.get(j).getButton().setBackgroundResource(0);
				}
				sizes.get(selected).getButton().setBackgroundResource(
						R.drawable.tuya_brushsizeselectedbg);
				sizes.get(selected).getName();
				Log.i(TAG, "" + sizes.get(selected).getName());
				TuyaView.srokeWidth = sizes.get(selected).getName() + 10;
				index = selected;
			}
		}

	}

	private int CANCLE_BACKGROUND_IMAGE = 0;
	/**
	 * Its drawing cache is the image that message 9 saves.
	 */
	FrameLayout tuyaFrameLayout = null;
	private RelativeLayout rl_bt;
	private ImageView imageview_background;
	/**
	 * Filled in order by initColourButton; list positions are what index and selected refer to.
	 */
	private List<Colours> colours = new ArrayList<Colours>();
	private List<BigSize> sizes = new ArrayList<BigSize>();
	private final int defaultColor = Color.parseColor("#f93012");

	/**
	 * Shows the saving indicator, then waits one second on a worker thread and posts message 9, so
	 * the capture and the file write happen on the UI thread.
	 */
	private void sendTuyaBitmap() {
		loading(this, "正在保存图片");

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					handler.sendEmptyMessage(9);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 调用这个方法用来创建一个缓存目录。
	public static void makeRootDirectory(String filePath) {
		File file = null;
		try {
			file = new File(filePath);
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Passed to startActivityForResult; onActivityResult does not compare it.
	 */
	private int requestCode = 0;

	/**
	 * First tries safeDecodeStream bounded by the screen size. On OutOfMemoryError it reads only
	 * the image bounds and clamps each side to the screen: a 4000x3000 image on a 1080x1920 screen
	 * gets a 1080x1920 thumbnail. If that also fails, it tries height*2/3 and then height/2 (1280,
	 * then 960).
	 */
	private Bitmap loadFromSdCard(String path) {
		File file = new File(path);
		Bitmap bitmap = null;
		try {
			bitmap = safeDecodeStream(path, Uri.fromFile(file), width, height);
		} catch (OutOfMemoryError e) {

			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// In bounds-only mode decodeFile fills outWidth and outHeight without allocating
				// pixels; the local width and height below shadow the screen-size fields, which
				// are reached through this.
				options.inJustDecodeBounds = true; // 计算可缩放大小
				bitmap = BitmapFactory.decodeFile(path, options);
				options.inJustDecodeBounds = false; // 正式解码
				int height = options.outHeight;
				int width = options.outWidth;
				if (width <= this.width && height <= this.height) {
					bitmap = CommonHelper.getImageThumbnail(path, width,
							height);
					bitmap = CommonHelper.rotatingImageView(
							CommonHelper.readPictureDegree(path), bitmap);
				} else if (width <= this.width && height > this.height) {
					bitmap = CommonHelper.getImageThumbnail(path, width,
							this.height);
					bitmap = CommonHelper.rotatingImageView(
							CommonHelper.readPictureDegree(path), bitmap);
				} else if (width > this.width && height <= this.height) {
					bitmap = CommonHelper.getImageThumbnail(path, this.width,
							height);
					bitmap = CommonHelper.rotatingImageView(
							CommonHelper.readPictureDegree(path), bitmap);
				} else if (width > this.width && height > this.height) {
					bitmap = CommonHelper.getImageThumbnail(path, this.width,
							this.height);
					bitmap = CommonHelper.rotatingImageView(
							CommonHelper.readPictureDegree(path), bitmap);
				}

			} catch (OutOfMemoryError e1) {

				try {
					bitmap = CommonHelper.getImageThumbnail(path, this.width,
							this.height * 2 / 3);
					bitmap = CommonHelper.rotatingImageView(
							CommonHelper.readPictureDegree(path), this.bitmap);
				} catch (OutOfMemoryError e2) {

					bitmap = CommonHelper.getImageThumbnail(path, this.width,
							this.height / 2);
					bitmap = CommonHelper.rotatingImageView(
							CommonHelper.readPictureDegree(path), this.bitmap);
				}
			}
		}

		return bitmap;
	}

	/**
	 * 按采样率缩小解码图片并按拍摄方向旋转
	 */
	protected Bitmap safeDecodeStream(String path, Uri uri, int width,
			int height) throws OutOfMemoryError {
		// Halves the sample size while both halved sides still reach the target, and a target of
		// zero or less leaves that axis unconstrained. Example: 4000x4000 against 1080x1920 gives
		// 2000x2000, then stops because 1000 is below 1080, so scale is 2. A 4000x3000 image stays
		// at scale 1 because 1500 is below 1920.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		ContentResolver resolver = getContentResolver();
		int scale = 1;
		if (width > 0 || height > 0) {
			opts.inJustDecodeBounds = true; // 只读取图片尺寸
			try {
				// The bounds pass consumes its stream, so the real decode below opens the uri a
				// second time.
				BitmapFactory.decodeStream(
						new BufferedInputStream(resolver.openInputStream(uri),
								16 * 1024),
						null, opts);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			int w = opts.outWidth;
			int h = opts.outHeight;
			while ((width <= 0 || w / 2 >= width)
					&& (height <= 0 || h / 2 >= height)) {
				w /= 2;
				h /= 2;
				scale *= 2;
			}
		}
		opts.inJustDecodeBounds = false;

		try {
			opts.inSampleSize = scale;
			// Stores the result in the field as well as returning it.
			this.bitmap = BitmapFactory.decodeStream(
					new BufferedInputStream(resolver.openInputStream(uri),
							16 * 1024),
					null, opts);
			this.bitmap = rotatingImageView(readPictureDegree(path), this.bitmap);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 读取图片的旋转角度
	 *
	 * @param path
	 *            图片路径
	 * @return 角度
	 */
	public static int readPictureDegree(String path) {
		// Maps EXIF orientation to 90, 180 or 270. Every other value, including a missing tag
		// (read as NORMAL) and any IOException, yields 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片
	 *
	 * @param angle
	 *            角度
	 * @param bitmap
	 *            原图
	 * @return Bitmap
	 */
	public static Bitmap rotatingImageView(int angle, Bitmap bitmap) {
		// Rotates about the origin; createBitmap with filter true then produces a new bitmap sized
		// to the rotated bounds.
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建旋转后的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * Builds six colour entries and six size entries. Each tag equals its button's view id, so
	 * onClick can match the clicked view; all colours start unchecked.
	 */
	private void initColourButton() {

		colour = new Colours();
		colour.setButton((Button) findViewById(R.id.button01));
		colour.setIschecked(false);
		colour.setName("f93021");
		colour.setTag(R.id.button01);
		colours.add(colour);

		colour = new Colours();
		colour.setButton((Button) findViewById(R.id.button02));
		colour.setIschecked(false);
		colour.setName("fd7f32");
		colour.setTag(R.id.button02);
		colours.add(colour);

		colour = new Colours();
		colour.setButton((Button) findViewById(R.id.button03));
		colour.setIschecked(false);
		colour.setName("ffe00d");
		colour.setTag(R.id.button03);
		colours.add(colour);

		colour = new Colours();
		colour.setButton((Button) findViewById(R.id.button04));
		colour.setIschecked(false);
		colour.setName("1af41c");
		colour.setTag(R.id.button04);
		colours.add(colour);

		colour = new Colours();
		colour.setButton((Button) findViewById(R.id.button05));
		colour.setIschecked(false);
		colour.setName("3446f4");
		colour.setTag(R.id.button05);
		colours.add(colour);

		colour = new Colours();
		colour.setButton((Button) findViewById(R.id.button06));
		colour.setIschecked(false);
		colour.setName("d41cd4");
		colour.setTag(R.id.button06);
		colours.add(colour);

		for (int i = 0; i < colours.size(); i++) {
			colours.get(i).getButton().setOnClickListener(this);
		}

		size = new BigSize();
		size.setButton((Button) findViewById(R.id.sizebutton01));
		size.setName(15);
		size.setTag(R.id.sizebutton01);
		sizes.add(size);

		size = new BigSize();
		size.setButton((Button) findViewById(R.id.sizebutton02));
		size.setName(10);
		size.setTag(R.id.sizebutton02);
		sizes.add(size);
		size = new BigSize();
		size.setButton((Button) findViewById(R.id.sizebutton03));
		size.setName(5);
		size.setTag(R.id.sizebutton03);
		sizes.add(size);
		size = new BigSize();
		size.setButton((Button) findViewById(R.id.sizebutton04));
		size.setName(0);
		size.setTag(R.id.sizebutton04);
		sizes.add(size);
		size = new BigSize();
		size.setButton((Button) findViewById(R.id.sizebutton05));
		size.setName(-5);
		size.setTag(R.id.sizebutton05);
		sizes.add(size);
		size = new BigSize();
		size.setButton((Button) findViewById(R.id.sizebutton06));
		size.setName(-10);

		size.setTag(R.id.sizebutton06);
		sizes.add(size);
		for (int i = 0; i < sizes.size(); i++) {
			sizes.get(i).getButton().setOnClickListener(this);
			sizes.get(i).getButton().setBackgroundResource(0);
		}
		// Starts at size entry 4, whose name is -5, so the width of 5 set below equals name plus
		// 10 and matches what the handler would recompute.
		sizes.get(4).getButton()
				.setBackgroundResource(R.drawable.tuya_brushsizeselectedbg);
		index = 4;
		TuyaView.srokeWidth = 5;

	}

	/**
	 * Position in sizes of the selected width; the pen handler cases read it to rebuild
	 * srokeWidth.
	 */
	private int index;

	/**
	 * The static pen fields outlive this activity, so they are put back to fixed values for the
	 * next drawing screen before the bitmaps are recycled.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TuyaView.color = Color.parseColor("#fe0000");
		TuyaView.srokeWidth = 15;
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
		if (!tuyaView.mBitmap.isRecycled()) {
			tuyaView.mBitmap.recycle();
			tuyaView.mBitmap = null;
			System.gc();
		}
		tuyaFrameLayout.removeAllViews();

	}

	/**
	 * Reads the "isUpdate" extra. When it is true, reloads from the returned img_path with the
	 * same half-size decode and thumbnail fallbacks as message 8, but without EXIF rotation; the
	 * background is re-set in either case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.isUpdate = data.getBooleanExtra("isUpdate", false);
		System.out.println("示例公司------" + this.isUpdate);
		if (this.isUpdate) {
			this.img_path = data.getStringExtra("img_path");

			try {
				File file = new File(img_path);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				options.inPreferredConfig = null;
				options.inSampleSize = 2;
				bitmap = BitmapFactory.decodeFile(img_path, options);

			} catch (OutOfMemoryError e) {
				try {
					bitmap = CommonHelper.getImageThumbnail(img_path,
							width / 2, height);
				} catch (OutOfMemoryError e1) {
					try {
						bitmap = CommonHelper.getImageThumbnail(img_path,
								width / 4, height);
					} catch (OutOfMemoryError e2) {
						bitmap = CommonHelper.getImageThumbnail(img_path,
								width / 5, height);
					}
				}
			}
		}
		imageview_background.setImageBitmap(bitmap);
	}

}

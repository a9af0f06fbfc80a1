/*
 * Lets the user type a caption over an image whose path comes in the launching intent, drag the
 * caption around inside the image, and on confirm render the container view into a bitmap that
 * overwrites that same file. onCreate decodes the image and wires a text watcher that mirrors the
 * edit box into the overlay label. It also sets up a gesture detector that moves the label, and
 * records the image bounds after the first layout pass; the scroll handler clamps against those
 * bounds. Confirm and back both return the launching intent to the caller, and confirm adds the
 * update flag only when caption text exists.
 */
package jeez.pms.mobilesys.jztuya;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;

import jeez.pms.common.CommonHelper;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;

public class InsertWordActivity extends BaseActivity{
	private TextView titlestring, tv_edit;
	private ImageButton bt_back;
	private EditText mEdt;
	private TextView mTv;
	private View mContainer;
	private int resultCode=0;
	/**
	 * Pending drag offsets, summed over scroll events and cleared each time the label is actually
	 * moved.
	 */
	private float mDx, mDy;
	private String img_path, img_path2;
	private ImageView mImg;
	private Bitmap mBitmap;
	/**
	 * Image bounds in the container's coordinates. They are filled once after the first layout and
	 * stay zero before then.
	 */
	private float imagePositionX, imagePositionY, imageWidth, imageHeight;
	/**
	 * Counts every scroll event received across all gestures and is never reset.
	 */
	private int count = 0;
	private int mRLWidth, mRLHeight;
	private Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_insertword);
        CommonHelper.initSystemBar(this);
		mEdt = (EditText) findViewById(R.id.writeText_et);
		mTv = (TextView) findViewById(R.id.writeText_image_tv);
		mContainer = findViewById(R.id.writeText_img_rl);
		mImg = (ImageView) findViewById(R.id.writeText_img);
		bt_back=(ImageButton)findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		titlestring=(TextView)findViewById(R.id.titlestring);
		titlestring.setText("编辑");
		tv_edit=(TextView)findViewById(R.id.tv_edit);
		tv_edit.setText("完成");
		tv_edit.setVisibility(View.VISIBLE);
		mIntent = getIntent();
		img_path = mIntent.getStringExtra("img_path");
		img_path2 = img_path;
		BitmapFactory.Options options = new BitmapFactory.Options();  
		 options.inDither=false;  
		 // A null preferred config lets the decoder choose the pixel format from the file.
		 options.inPreferredConfig=null;  
		 mBitmap = BitmapFactory.decodeFile(img_path2, options);
		mImg.setImageBitmap(mBitmap);
		setlistener();
		mImg.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Removing the listener first makes the bounds capture run only once, on
						// the first layout.
						mImg.getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
						imagePositionX = mImg.getX();
						imagePositionY = mImg.getY();
						imageWidth = mImg.getWidth();
						imageHeight = mImg.getHeight();
						mTv.setMaxWidth((int)imageWidth);

					}
				});
		// Zero specs are UNSPECIFIED, so the measured size is the view's natural size,
		// unconstrained by its parent.
		mImg.measure(0, 0);
		mRLHeight = mImg.getMeasuredHeight();
		mRLWidth = mImg.getMeasuredWidth();
		mEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().equals("")) {
					// INVISIBLE hides an empty caption but keeps its layout space.
					mTv.setVisibility(View.INVISIBLE);
				} else {
					mTv.setVisibility(View.VISIBLE);
					mTv.setText(s);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		final GestureDetector gestureDetector = new GestureDetector(this,
				new SimpleGestureListenerImpl());
		mTv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				// Returning true consumes the down event, so the rest of the gesture keeps
				// reaching the detector.
				return true;
			}
		});
		
		
	}

	@Override
	public void onBackPressed() {
		mIntent.putExtra("img_path", img_path);		
		setResult(resultCode, mIntent);
		finish();
		super.onBackPressed();
	}

	public void confirm(View v) {
		// With an empty caption nothing is rendered or saved, and the caller gets the intent
		// without isUpdate.
		if (!TextUtils.isEmpty(mTv.getText())) {
			mIntent.putExtra("isUpdate", true);		
			// The container is captured while the label is still visible, so the caption is drawn
			// into the saved bitmap.
			Bitmap bitmap = loadBitmapFromView(mContainer);
			mTv.setVisibility(View.GONE);
			mEdt.setVisibility(View.GONE);
			mImg.setImageBitmap(bitmap);
			try {
				// This writes over the source file, so the caller reads the captioned image from
				// the unchanged path.
				FileOutputStream fo = new FileOutputStream(img_path);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);
				} finally {
					fo.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			mIntent.putExtra("img_path", img_path);
		} 
		setResult(resultCode, mIntent);
		finish();
	}


	private Bitmap getScaledBitmap(int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), id);
		options.inSampleSize = Utility.calculateInSampleSize(options, mRLWidth,
				mRLHeight);
		options.inJustDecodeBounds = false;
		BitmapFactory.decodeResource(getResources(), id, options);
		return BitmapFactory.decodeResource(getResources(), id, options);
	}
	public static Bitmap loadBitmapFromView(View v) {
		// The view must already be laid out, because a zero width or height makes createBitmap
		// throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.draw(c);
		return b;
	}

	private void setlistener(){
		tv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirm(arg0);
			}
		});
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}
	
	private class SimpleGestureListenerImpl extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			count += 1;
			
				// distanceX is the previous position minus the current one, so subtracting it
				// moves the offset the way the finger moved.
				mDx -= distanceX;
				mDy -= distanceY;
			// keep the text inside the image bounds
			mDx = calPosition(imagePositionX-mTv.getX(), imagePositionX+imageWidth-(mTv.getX()+mTv.getWidth()), mDx);
			mDy = calPosition(imagePositionY-mTv.getY(), imagePositionY+imageHeight-(mTv.getY()+mTv.getHeight()), mDy);
			// only move the text on every fifth scroll event
			if (count%5==0) {
				mTv.setX(mTv.getX() + mDx);
				mTv.setY(mTv.getY() + mDy);
				mDx = 0;
				mDy = 0;
			}
			
			return true;
		}
	}

	
	/**
	 * Clamps distance into the range from smallLimit to bigLimit, checking the lower limit first.
	 */
	private float calPosition(float smallLimit, float bigLimit, float distance) {
		if (distance<smallLimit) return smallLimit;
		else if (distance>bigLimit) return bigLimit;
		else return distance;
	}
}

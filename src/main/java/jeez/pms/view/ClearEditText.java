/*
 * The right compound drawable doubles as the clear button: init keeps the one set in XML or makes
 * a grey circle, focus and text changes show or remove it, and onTouchEvent empties the text when
 * a finger lifts inside the drawable's strip. hasFocus is cached from onFocusChange because
 * onTextChanged needs it.
 */
package jeez.pms.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Edit box with a clear mark at its right end, shown while it has focus and text. Touching the
 * mark empties the box.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

	private Drawable mClearDrawable;
	private boolean hasFocus;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Compound drawables come as left, top, right, bottom, so index 2 is the right one.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			d.setColor(Color.LTGRAY);
			mClearDrawable = d;
		}
		// The mark is sized to the text size in pixels, falling back to 24 px.
		int size = (int) (getTextSize() > 0 ? getTextSize() : 24);
		mClearDrawable.setBounds(0, 0, size, size);
		setClearIconVisible(false);
		// The view is its own focus listener, so a caller's setOnFocusChangeListener replaces it
		// and the mark stops following focus.
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The strip runs from where the right padding plus drawable begins to the plain right
			// padding, covering the drawable and its gap; for width 300, total right padding 60
			// and right padding 10, x must lie between 240 and 290.
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touchable) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFocus = hasFocus;
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		Drawable[] ds = getCompoundDrawables();
		setCompoundDrawables(ds[0], ds[1], right, ds[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		if (hasFocus) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}

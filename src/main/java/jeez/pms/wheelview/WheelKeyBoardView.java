/*
 * Puts a bar of three texts above a row of eight 0-9 NumberPickers, with a point label before the
 * seventh wheel, and treats the wheels as one number with six integer and two decimal digits.
 * setValue spreads a number over the wheels from the last one leftwards, and getValue reads them
 * back from left to right. Any wheel change calls the handler, and a broadcast carrying a value
 * string drives setValue. The receiver is registered on the constructing context, which must later
 * unregister getMyBroadCast.
 */
package jeez.pms.wheelview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * Wheel keyboard for meter readings: six integer digit wheels and two decimal wheels under a
 * bar of cancel / switch / confirm texts. Turning a wheel tells the handler; getValue is the
 * number the wheels show. The view registers getMyBroadCast for ACTION_SET_VALUE (extra
 * "value"); the screen unregisters it.
 */
public class WheelKeyBoardView extends LinearLayout {

	public static final String ACTION_SET_VALUE = "jeez.pms.wheelview.SET_VALUE";
	private static final int INT_DIGITS = 6;
	private static final int DEC_DIGITS = 2;

	/**
	 * Index 0 is the highest integer digit and index 7 the hundredths.
	 */
	private final NumberPicker[] wheels = new NumberPicker[INT_DIGITS + DEC_DIGITS];
	private TextView tv_cancel, tv_change, tv_confirm;
	private OnUpDateHandler handler;

	private final BroadcastReceiver myBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setValue(intent.getStringExtra("value"));
		}
	};

	public WheelKeyBoardView(Context context) {
		this(context, null);
	}

	public WheelKeyBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		LinearLayout bar = new LinearLayout(context);
		tv_cancel = newBarText(context, bar, "取消");
		tv_change = newBarText(context, bar, "数字键盘");
		tv_confirm = newBarText(context, bar, "确定");
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (handler != null) {
					handler.Update();
				}
			}
		};
		for (int i = 0; i < wheels.length; i++) {
			if (i == INT_DIGITS) {
				TextView dot = new TextView(context);
				dot.setText(".");
				row.addView(dot);
			}
			NumberPicker p = new NumberPicker(context);
			p.setMinValue(0);
			p.setMaxValue(9);
			p.setOnValueChangedListener(change);
			wheels[i] = p;
			row.addView(p, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// From API 33 the receiver is registered as not exported, so broadcasts sent by other apps
		// do not reach it.
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(myBroadCast, new IntentFilter(ACTION_SET_VALUE), Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(myBroadCast, new IntentFilter(ACTION_SET_VALUE));
		}
	}

	private TextView newBarText(Context context, LinearLayout bar, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		// Converts 10 dp to pixels by screen density, for example 30 px at density 3.
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		bar.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return tv;
	}

	/** Puts a number of up to six integer digits on the wheels; other text sets them to 0. */
	public void setValue(String value) {
		BigDecimal number;
		try {
			// abs drops the sign, and null, blank or non-numeric text becomes 0.
			number = new BigDecimal(value == null ? "" : value.trim()).abs();
		} catch (NumberFormatException e) {
			number = BigDecimal.ZERO;
		}
		// Moving the point two places turns 12.345 into 1234.5, which longValue truncates to 1234.
		// The loop writes 4, 3, 2, 1 into wheels 7 to 4 and zeros above them. Integer digits
		// beyond six fall off the top, so 1234567 shows as 234567.00.
		long scaled = number.movePointRight(DEC_DIGITS).longValue();
		for (int i = wheels.length - 1; i >= 0; i--) {
			wheels[i].setValue((int) (scaled % 10));
			scaled /= 10;
		}
	}

	/** The wheels' number without leading zeros, with the decimals only when not zero. */
	public String getValue() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < wheels.length; i++) {
			if (i == INT_DIGITS) {
				sb.append('.');
			}
			sb.append(wheels[i].getValue());
		}
		// Wheels reading 000012.50 give 12.5. For 000120.00, stripping yields 1.2E+2 with a
		// negative scale, so setScale(0) prints 120 instead of exponent form.
		BigDecimal number = new BigDecimal(sb.toString()).stripTrailingZeros();
		return number.scale() <= 0 ? number.setScale(0).toPlainString() : number.toPlainString();
	}

	public void setOnClick(OnUpDateHandler handler) {
		this.handler = handler;
	}

	public BroadcastReceiver getMyBroadCast() {
		return myBroadCast;
	}

	public TextView getTv_cancel() {
		return tv_cancel;
	}

	public TextView getTv_change() {
		return tv_change;
	}

	public TextView getTv_confirm() {
		return tv_confirm;
	}

	public interface OnUpDateHandler {
		void Update();
	}
}

/*
 * Builds a keypad of four rows in code. Digit and point keys carry their text as a tag and append
 * it to the stored string, then notify the handler. The last key of each row is a bare button
 * whose listener the screen attaches through the getters. onClick only appends to the string; any
 * other change to it goes through setStr.
 */
package jeez.pms.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Number keypad for meter readings: digits and a decimal point build up the text (getStr),
 * and every key press tells the handler. Delete, confirm, cancel and switch keys are left to
 * the screen (getBt...).
 */
public class NumberBoardView extends LinearLayout implements View.OnClickListener {

	private String str = "";
	private OnRefreshHandler handler;
	private Button btdelete, btconfirm, btcancel, btswitch;

	public NumberBoardView(Context context) {
		this(context, null);
	}

	public NumberBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		String[][] keys = { { "1", "2", "3" }, { "4", "5", "6" }, { "7", "8", "9" }, { ".", "0" } };
		for (int r = 0; r < keys.length; r++) {
			LinearLayout row = newRow(context);
			for (String key : keys[r]) {
				Button b = newKey(context, row, key);
				b.setTag(key);
				b.setOnClickListener(this);
			}
			// Row 0 ends with btdelete, row 1 with btswitch, row 2 with btcancel and the short
			// last row with btconfirm. These buttons get no tag or listener here.
			if (r == 0) {
				btdelete = newKey(context, row, "删除");
			} else if (r == 1) {
				btswitch = newKey(context, row, "轮盘");
			} else if (r == 2) {
				btcancel = newKey(context, row, "取消");
			} else {
				btconfirm = newKey(context, row, "确定");
			}
		}
	}

	private LinearLayout newRow(Context context) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private Button newKey(Context context, LinearLayout row, String text) {
		Button b = new Button(context);
		b.setText(text);
		b.setGravity(Gravity.CENTER);
		// Zero width with weight 1 shares each row's width equally among its keys.
		row.addView(b, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return b;
	}

	@Override
	public void onClick(View v) {
		String key = (String) v.getTag();
		// A second point is dropped and does not notify the handler. Digits are not limited, and a
		// leading point is allowed, so ".5" can be built.
		if (".".equals(key) && str.contains(".")) {
			return;
		}
		str = str + key;
		if (handler != null) {
			handler.Update();
		}
	}

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str == null ? "" : str;
	}

	public void setOnClick(OnRefreshHandler handler) {
		this.handler = handler;
	}

	public Button getBtdelete() {
		return btdelete;
	}

	public Button getBtconfirm() {
		return btconfirm;
	}

	public Button getBtcancel() {
		return btcancel;
	}

	public Button getBtswitch() {
		return btswitch;
	}

	public interface OnRefreshHandler {
		void Update();
	}
}

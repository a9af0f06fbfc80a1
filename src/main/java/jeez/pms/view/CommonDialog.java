package jeez.pms.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jeez.pms.mobilesys.R;

/**
 * Two-button confirm dialog. A button whose text is empty is hidden; the title row shows only
 * when a title is given. Subclasses say what each button does.
 */
public abstract class CommonDialog extends Dialog implements View.OnClickListener {

	private TextView tvTitle;
	private TextView tvMessage;
	private LinearLayout llContent;
	private Button btnLeft;
	private Button btnRight;

	public CommonDialog(Context context, String message, String left, String right) {
		this(context, null, message, left, right);
	}

	public CommonDialog(Context context, String title, String message, String left, String right) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_dialog);
		tvTitle = (TextView) findViewById(R.id.tv_dialog_title);
		tvMessage = (TextView) findViewById(R.id.tv_dialog_message);
		llContent = (LinearLayout) findViewById(R.id.ll_dialog_content);
		btnLeft = (Button) findViewById(R.id.btn_dialog_left);
		btnRight = (Button) findViewById(R.id.btn_dialog_right);

		setText(tvTitle, title);
		setText(tvMessage, message);
		setText(btnLeft, left);
		setText(btnRight, right);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}

	private static void setText(TextView view, String text) {
		if (TextUtils.isEmpty(text)) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		}
	}

	/** Replaces the message of the dialog, also while it is shown. */
	public void setContent(String text) {
		setText(tvMessage, text);
	}

	/** Puts a view of the caller's below the message. */
	public void addContentView(View view) {
		llContent.removeAllViews();
		llContent.addView(view);
		llContent.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v == btnLeft) {
			onBtnLeftClick();
		} else if (v == btnRight) {
			onBtnRightClick();
		}
	}

	public abstract void onBtnLeftClick();

	public abstract void onBtnRightClick();
}

package jeez.pms.mobilesys.fees;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.mobilesys.R;

/**
 * Payment popup: the QR code of the payment code the server returned and the amount to pay.
 * It opens over the given parent as soon as it is made.
 */
public class FeePutCodePopuWindow extends PopupWindow {

	public FeePutCodePopuWindow(Activity activity, View parent, String putCode, String amount) {
		super(LayoutInflater.from(activity).inflate(R.layout.popup_fee_put_code, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		ImageView ivCode = (ImageView) view.findViewById(R.id.iv_put_code);
		TextView tvAmount = (TextView) view.findViewById(R.id.tv_put_code_amount);
		tvAmount.setText("￥" + amount);
		int size = CommonUtils.dip2px(activity, 220);
		Bitmap code = CommonUtils.createImage(activity, putCode, size, size);
		if (code != null) {
			ivCode.setImageBitmap(code);
		}
		view.findViewById(R.id.tv_put_code_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		setOutsideTouchable(true);
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}

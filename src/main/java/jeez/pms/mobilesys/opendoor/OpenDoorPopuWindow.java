package jeez.pms.mobilesys.opendoor;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import jeez.pms.mobilesys.R;

/**
 * "Opening the door" popup: a spinner and a message while the Bluetooth exchange runs. stop
 * shows the result of the door's reply code and closes the popup shortly after.
 */
public class OpenDoorPopuWindow extends PopupWindow {

	private static final long CLOSE_DELAY = 1500;

	private final TextView tvMessage;
	private final ProgressBar progressBar;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public OpenDoorPopuWindow(Activity activity, String message) {
		super(LayoutInflater.from(activity).inflate(R.layout.popup_open_door, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		View view = getContentView();
		tvMessage = (TextView) view.findViewById(R.id.tv_open_door_message);
		progressBar = (ProgressBar) view.findViewById(R.id.pb_open_door);
		tvMessage.setText(message);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
	}

	public void setMessage(String message) {
		tvMessage.setText(message);
	}

	/** Shows the result of a door reply: 4 not authorised, 5 fault, 6 opened, 7/9 expired. */
	public void stop(int code) {
		String text;
		switch (code) {
		case 4:
			text = "蓝牙钥匙不匹配,未授权";
			break;
		case 5:
			text = "门禁硬件故障";
			break;
		case 6:
			text = "开门成功";
			break;
		case 7:
		case 9:
			text = "开门权限已过期";
			break;
		default:
			text = "开门失败";
			break;
		}
		finish(text);
	}

	public void onBleConnectTimeout() {
		finish("蓝牙连接超时");
	}

	private void finish(String text) {
		progressBar.setVisibility(View.GONE);
		tvMessage.setText(text);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isShowing()) {
					dismiss();
				}
			}
		}, CLOSE_DELAY);
	}
}

/*
 * Inflates the password popup layout and keeps its text view, so setPsw can change the shown text
 * at any time; the layout's close control dismisses the popup.
 */
package jeez.pms.mobilesys.opendoor;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import jeez.pms.mobilesys.R;

/** Shows the door's keypad password when Bluetooth opening is not possible. */
public class OpenDoorPswPopWindow extends PopupWindow {

	private final TextView tvPsw;

	public OpenDoorPswPopWindow(Activity activity) {
		// The last argument true makes the popup focusable, so it takes input while shown.
		super(LayoutInflater.from(activity).inflate(R.layout.popup_open_door_psw, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		tvPsw = (TextView) view.findViewById(R.id.tv_open_door_psw);
		view.findViewById(R.id.tv_open_door_psw_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// A transparent background is set so that, together with setOutsideTouchable, a tap
		// outside closes the popup.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
	}

	public void setPsw(String psw) {
		tvPsw.setText(psw);
	}
}

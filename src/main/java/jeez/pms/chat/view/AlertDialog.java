/*
 * Builds a dialog from the common_dialog layout with the window title removed, showing a title, a
 * message and two buttons. Both buttons start GONE; setPositionButton and setNegativeButton each
 * set a label and reveal their own button. The right-hand button dismisses and opens this app's
 * system details-settings screen, and the left-hand one only dismisses.
 */
package jeez.pms.chat.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import jeez.pms.mobilesys.R;

/**
 * Prompt of the chat screen when recording is not allowed: the positive button opens the app's
 * settings page (to grant the permission), the negative one closes the prompt.
 */
public class AlertDialog extends Dialog {

	private final TextView tvTitle;
	private final TextView tvMessage;
	private final Button btnPositive;
	private final Button btnNegative;

	public AlertDialog(final Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_dialog);
		tvTitle = (TextView) findViewById(R.id.tv_dialog_title);
		tvMessage = (TextView) findViewById(R.id.tv_dialog_message);
		btnNegative = (Button) findViewById(R.id.btn_dialog_left);
		btnPositive = (Button) findViewById(R.id.btn_dialog_right);
		btnNegative.setVisibility(View.GONE);
		btnPositive.setVisibility(View.GONE);
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The package URI names this app, so the settings screen shows this app's
				// permissions.
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", context.getPackageName(), null));
				// NEW_TASK lets startActivity work when the context is not an Activity, such as an
				// application context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	public void setMessage(String message) {
		tvMessage.setText(message);
	}

	public void setPositionButton(String text) {
		btnPositive.setText(text);
		btnPositive.setVisibility(View.VISIBLE);
	}

	public void setNegativeButton(String text) {
		btnNegative.setText(text);
		btnNegative.setVisibility(View.VISIBLE);
	}
}

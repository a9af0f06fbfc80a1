package jeez.pms.view;

import android.content.Context;
import android.util.AttributeSet;

import jeez.pms.slipbutton.SlipButton;

/** On/off switch of the side menu; behaves as a SlipButton. */
public class MySlipSwitch extends SlipButton {

	public MySlipSwitch(Context context) {
		super(context);
	}

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

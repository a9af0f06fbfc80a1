package jeez.pms.slipbutton;

/**
 * Told when a SlipButton changes state; name is the string given to SetOnChangedListener.
 */
public interface OnChangedListener {
	void OnChanged(String name, boolean checkState);
}

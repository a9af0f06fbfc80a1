package jeez.pms.mobilesys.jztuya;

import android.widget.Button;

/** One brush size of the size panel: its button, size value and view-id tag. */
public class BigSize {
	private Button button;
	private int name;
	private int tag;

	public Button getButton() {
		return button;
	}

	public void setButton(Button button) {
		this.button = button;
	}

	public int getName() {
		return name;
	}

	public void setName(int name) {
		this.name = name;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
}

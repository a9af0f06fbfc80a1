package jeez.pms.mobilesys.jztuya;

import android.widget.Button;

/** One colour of the paint panel: its button, hex name (e.g. "f93021"), view-id tag and check. */
public class Colours {
	private Button button;
	private boolean ischecked;
	private String name;
	private int tag;

	public Button getButton() {
		return button;
	}

	public void setButton(Button button) {
		this.button = button;
	}

	public boolean isIschecked() {
		return ischecked;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
}

package jeez.pms.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jeez.pms.bean.FlowInfoContentValue;

/**
 * Container of detail fields of a flow item; a picked value is handed to the select box with
 * the given view id inside it.
 */
public class FlowInfoDetailsView extends LinearLayout {

	public FlowInfoDetailsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void updateView(int viewId, FlowInfoContentValue value) {
		View child = findViewById(viewId);
		if (child instanceof FlowInfoSelectBox) {
			((FlowInfoSelectBox) child).updateView(value);
		}
	}
}

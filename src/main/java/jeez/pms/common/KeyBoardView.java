package jeez.pms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The number pad panel of the meter-reading screen. */
public class KeyBoardView extends LinearLayout {

    public KeyBoardView(Context context) {
        super(context);
    }

    public KeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package jeez.pms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/** The number pad panel of the meter-reading screen. */
public class KeyBoardView extends LinearLayout {

    private EditText mInput;

    public KeyBoardView(Context context) {
        super(context);
    }

    public KeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** shows the pad for input in place of the system keyboard */
    public void show(EditText input, View anchor) {
        mInput = input;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && anchor != null) {
            imm.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
        }
        setVisibility(View.VISIBLE);
    }

    /** key presses on the pad go to the field it was shown for */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mInput != null ? mInput.dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
    }
}

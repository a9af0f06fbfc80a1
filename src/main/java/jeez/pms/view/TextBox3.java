/*
 * A labelled text-entry row inflated from R.layout.textbox3 that reads the TextBox styleable
 * attributes once when constructed to set its title, title width, enabled state, right padding,
 * gravity, input type and divider line. After that, the field is read and changed through the
 * accessor methods or through the exposed EditText.
 */
package jeez.pms.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jeez.pms.mobilesys.R;

public class TextBox3 extends LinearLayout {
    private Context mContext;
    private EditText mTextBox;
    private TextView mTitle;
    private TextView mLine;

    //是否标注特殊点（星标）
    private boolean isHasFoucsDot = false;

    /**
     * With null attributes, defaults apply throughout: no title, a 65-pixel title width, enabled,
     * and the layout's gravity and input type.
     */
    public TextBox3(Context context) {
        this(context, null);
    }

    public TextBox3(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // Inflating into this with attachToRoot true is what lets the id lookups below find the
        // child views.
        View view = LayoutInflater.from(mContext).inflate(R.layout.textbox3,this, true);
        mTextBox = (EditText) view.findViewById(R.id.editText1);
        mTitle = (TextView) view.findViewById(R.id.textView1);
        mLine= (TextView) view.findViewById(R.id.tv_line);

        TypedArray arr = mContext.obtainStyledAttributes(attrs, R.styleable.TextBox);

        String title = arr.getString(R.styleable.TextBox_title);
        // Explicit values come back in pixels, but the default 65 is pixels too; "30dp" at density
        // 2.0 gives 60.0, giving a width of 60.
        float width = arr.getDimension(R.styleable.TextBox_width, 65);
        boolean enable = arr.getBoolean(R.styleable.TextBox_enable, true);
        boolean boolIcon = arr.getBoolean(R.styleable.TextBox_rightIcon, false);
        int gravity = arr.getInteger(R.styleable.TextBox_gravity, 0);// 1 left
        int type = arr.getInteger(R.styleable.TextBox_type, 0);// 1 decimal number,
        // 2 number,
        // 3 password
        int linetype = arr.getInteger(R.styleable.TextBox_linetype, 0);// 0 visible,
        // 1 gone

        if(linetype==0){
            // Only linetype 0 or 1 changes the divider; any other value keeps the layout setting.
            mLine.setVisibility(View.VISIBLE);
        }else if(linetype==1){
            mLine.setVisibility(View.GONE);
        }

        mTitle.setText(title);

        // The title's layout parameters must be LinearLayout ones for this cast to succeed.
        LinearLayout.LayoutParams lp = (LayoutParams) mTitle.getLayoutParams();
        lp.width = (int) width;
        mTitle.setLayoutParams(lp);

        mTextBox.setEnabled(enable);

        LinearLayout.LayoutParams llp = (LayoutParams) mTextBox.getLayoutParams();

        // A flat 45 pixels of right padding is reserved, independent of screen density.
        if (boolIcon) {
            mTextBox.setPadding(mTextBox.getPaddingLeft(), mTextBox.getPaddingTop(), 45,
                    mTextBox.getPaddingBottom());
        }

        if (gravity == 1) {
            mTextBox.setGravity(android.view.Gravity.LEFT
                    | android.view.Gravity.LEFT);
        }

        // Input type changes only for 1, 2 or 3; other values keep the layout's setting.
        if (type == 1) {
            // decimal number
            mTextBox.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

        if (type == 2) {
            // number
            mTextBox.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        //密码框
        if (type == 3) {
            // password
            mTextBox.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // Released only after the last attribute is read.
        arr.recycle();

    }

    public TextView getmTitle() {
        return this.mTitle;
    }

    public void setmTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * Gives the field's live Editable, which follows later edits.
     */
    public CharSequence getText() {
        return mTextBox.getText();
    }

    public void setText(String word) {
        mTextBox.setText(word);
    }

    /**
     * Any previous filters are replaced by this single length limit.
     */
    public void setMaxMaxLength(int maxlength) {
        mTextBox.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxlength)});
    }

    public EditText getEditText() {
        return mTextBox;
    }

    public TextView getTextView(){
        return mTitle;
    }

    /**
     * Only stored; this class never reads it to draw anything.
     */
    public boolean isHasFoucsDot() {
        return isHasFoucsDot;
    }

    public void setHasFoucsDot(boolean isHasFoucsDot) {
        this.isHasFoucsDot = isHasFoucsDot;
    }
}

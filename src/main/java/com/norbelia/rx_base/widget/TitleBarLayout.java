/*
 * Inflates a fixed title bar layout into this FrameLayout, keeps its five child views, and fills
 * them from XML attributes in the constructor or from the setters later. The left slot shows the
 * text when there is one and the icon otherwise. The right text hides itself when empty, and the
 * right icon is hidden when no drawable is given. Each click setter wraps the caller's listener in
 * a View.OnClickListener on its own child view, so the four slots are wired independently of each
 * other.
 */
package com.norbelia.rx_base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelia.rx_base.R;

/**
 * Title bar: back icon or left text, centred title, right text or right icon. Set from XML with
 * the TitleBarLayout attributes (tb_title, tb_leftText, tb_leftIcon, tb_rightText, tb_rightIcon,
 * tb_titleColor) or from code.
 */
public class TitleBarLayout extends FrameLayout {

    /**
     * One callback per tappable slot; the setters below adapt each one to a View click, so
     * implementers never receive the View.
     */
    public interface OnLeftIconClickListener {
        void onLeftClick();
    }

    public interface OnLeftTextClickListener {
        void onLeftTextClick();
    }

    public interface OnRightIconClickListener {
        void onRightClick();
    }

    public interface OnRightTextClickListener {
        void onRightTextClick();
    }

    /**
     * The layout must contain all five ids, because findViewById returns null for a missing one
     * and every setter dereferences these fields.
     */
    private final ImageView mLeftIcon;
    private final TextView mLeftText;
    private final TextView mTitle;
    private final TextView mRightText;
    private final ImageView mRightIcon;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true adds the inflated views as children of this layout, which has to
        // happen before the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.rx_title_bar_layout, this, true);
        mLeftIcon = findViewById(R.id.rx_title_left_icon);
        mLeftText = findViewById(R.id.rx_title_left_text);
        mTitle = findViewById(R.id.rx_title_text);
        mRightText = findViewById(R.id.rx_title_right_text);
        mRightIcon = findViewById(R.id.rx_title_right_icon);

        // Every attribute is optional: a missing string arrives as null and a missing drawable as
        // null, and the setters below turn those into hidden views.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBarLayout);
        setTitle(a.getString(R.styleable.TitleBarLayout_tb_title));
        // The hasValue check keeps the layout's own title colour when no colour is given, so the 0
        // default is never applied.
        if (a.hasValue(R.styleable.TitleBarLayout_tb_titleColor)) {
            setTitleColor(a.getColor(R.styleable.TitleBarLayout_tb_titleColor, 0));
        }
        String leftText = a.getString(R.styleable.TitleBarLayout_tb_leftText);
        // The icon is set before setLeftText, because setLeftText decides which of icon and text
        // is visible; without tb_leftIcon the layout's own drawable stays.
        Drawable leftIcon = a.getDrawable(R.styleable.TitleBarLayout_tb_leftIcon);
        if (leftIcon != null) {
            mLeftIcon.setImageDrawable(leftIcon);
        }
        setLeftText(leftText);
        setRightText(a.getString(R.styleable.TitleBarLayout_tb_rightText));
        Drawable rightIcon = a.getDrawable(R.styleable.TitleBarLayout_tb_rightIcon);
        // Unlike the left icon, a missing tb_rightIcon clears any drawable from the layout and
        // hides the view.
        mRightIcon.setImageDrawable(rightIcon);
        mRightIcon.setVisibility(rightIcon == null ? GONE : VISIBLE);
        // Recycling hands the TypedArray back for reuse, so it must not be read after this line.
        a.recycle();
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * The colour goes to the title and the right text, not to the left text.
     */
    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
        mRightText.setTextColor(color);
    }

    /**
     * A left text replaces the back icon; empty text brings the icon back.
     */
    public void setLeftText(String text) {
        // Null or "" shows the icon and hides the text; any non-empty string, such as "Cancel",
        // shows the text and hides the icon.
        boolean hasText = !TextUtils.isEmpty(text);
        mLeftText.setText(text);
        mLeftText.setVisibility(hasText ? VISIBLE : GONE);
        mLeftIcon.setVisibility(hasText ? GONE : VISIBLE);
    }

    /**
     * Empty text hides the right text.
     */
    public void setRightText(String text) {
        mRightText.setText(text);
        mRightText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /**
     * Changes only visibility, so it can show an empty right text; a later setRightText recomputes
     * visibility from the text again.
     */
    public void setRightTextVisible(boolean visible) {
        mRightText.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * A disabled right text is greyed and ignores taps.
     */
    public void setRightTextEnable(boolean enable) {
        mRightText.setEnabled(enable);
    }

    public void setOnLeftIconClickListener(final OnLeftIconClickListener listener) {
        // Null clears the icon's click handler; otherwise every tap calls onLeftClick.
        // setOnClickListener also makes the view clickable.
        mLeftIcon.setOnClickListener(listener == null ? null : (View.OnClickListener) v -> listener.onLeftClick());
    }

    public void setOnLeftTextClickListener(final OnLeftTextClickListener listener) {
        // Same pattern for the left text, which is only visible when setLeftText got a non-empty
        // string.
        mLeftText.setOnClickListener(listener == null ? null : (View.OnClickListener) v -> listener.onLeftTextClick());
    }

    public void setOnRightIconClickListener(final OnRightIconClickListener listener) {
        // Same pattern for the right icon; the icon only shows when a tb_rightIcon drawable was
        // given in XML.
        mRightIcon.setOnClickListener(listener == null ? null : (View.OnClickListener) v -> listener.onRightClick());
    }

    public void setOnRightTextClickListener(final OnRightTextClickListener listener) {
        // Same pattern for the right text; while setRightTextEnable(false) is in effect the view
        // does not deliver taps.
        mRightText.setOnClickListener(listener == null ? null : (View.OnClickListener) v -> listener.onRightTextClick());
    }
}

/*
 * A settings row that inflates a fixed layout into itself and reads its SettingItemView attributes
 * once in the constructor. Those values are pushed into the icon, title, content text or image,
 * arrow and two dividers. The constructor stores attribute values first, then finds the child
 * views, then applies the values through the same setters callers use later, so those setters
 * depend on inflation having run. Clicks and long clicks are caught on the inner root view and
 * reported to listeners with this view as the argument. A disabled row receives no touches.
 */
package com.obbefen.iot.access.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbefen.iot.access.R;

/**
 * A settings row inflated from R.layout.obbefen_setting_item_view and configured from the
 * SettingItemView attributes. Text, size, image, arrow and dividers can also be changed at run
 * time.
 */
public class SettingItemView extends RelativeLayout {
    private String titleText;
    private Drawable icon = null;
    private boolean iconVisible = true;
    /**
     * 0 means keep the layout's own size; any other value is in pixels.
     */
    private int titleTextSize = 0;
    private ColorStateList titleTextColor = null;

    private Drawable background;

    private String contentText;
    private Drawable contentImage;
    private int contentTextSize = 0;
    private ColorStateList contentTextColor = null;
    /**
     * Clamped to 1 or 2 in the constructor.
     */
    private int contentTextMaxLines = 1;

    private Drawable arrowImage = null;
    private boolean arrowVisible = true;

    private boolean topDividerVisible = false;
    private boolean bottomDividerVisible = false;
    private Drawable divider = null;

    /**
     * Applied as margins on the left and right containers, not as view padding.
     */
    private int paddingLeft = 0;
    private int paddingRight = 0;

    private ViewGroup leftContainer;
    private ViewGroup rightContainer;
    private ImageView iconView;
    private TextView titleView;
    private ImageView contentImageView;
    private TextView contentTextView;
    private ImageView arrowView;
    private View topDivider;
    private View bottomDivider;

    /**
     * Fixed in the constructor by whether an image attribute was given. setContentImage uses it
     * for visibility, so a later image shows only if the XML supplied one.
     */
    private boolean contentImageVisible = false;

    private View rootView;
    private SettingItemView selfView;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Iterating getIndexCount visits only attributes actually set, so the remaining fields
        // keep their declared defaults.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        int len = typedArray.getIndexCount();
        for (int i = 0; i < len; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.SettingItemView_icon) {
                icon = typedArray.getDrawable(attr);
            } else if (attr == R.styleable.SettingItemView_itemIconVisible) {
                iconVisible = typedArray.getBoolean(attr, true);
            } else if (attr == R.styleable.SettingItemView_titleText) {
                titleText = typedArray.getString(attr);
            } else if (attr == R.styleable.SettingItemView_titleTextSize) {
                titleTextSize = typedArray.getDimensionPixelSize(attr, titleTextSize);
            } else if (attr == R.styleable.SettingItemView_titleTextColor) {
                titleTextColor = typedArray.getColorStateList(attr);
            } else if (attr == R.styleable.SettingItemView_contentText) {
                contentText = typedArray.getString(attr);
            } else if (attr == R.styleable.SettingItemView_contentTextSize) {
                contentTextSize = typedArray.getDimensionPixelSize(attr, contentTextSize);
            } else if (attr == R.styleable.SettingItemView_contentTextColor) {
                contentTextColor = typedArray.getColorStateList(attr);
            } else if (attr == R.styleable.SettingItemView_contentTextMaxLines) {
                contentTextMaxLines = typedArray.getInt(attr, 1);
            } else if (attr == R.styleable.SettingItemView_arrowImage) {
                arrowImage = typedArray.getDrawable(attr);
            } else if (attr == R.styleable.SettingItemView_arrowVisible) {
                arrowVisible = typedArray.getBoolean(attr, true);
            } else if (attr == R.styleable.SettingItemView_topDividerVisible) {
                topDividerVisible = typedArray.getBoolean(attr, false);
            } else if (attr == R.styleable.SettingItemView_bottomDividerVisible) {
                bottomDividerVisible = typedArray.getBoolean(attr, false);
            } else if (attr == R.styleable.SettingItemView_divider) {
                divider = typedArray.getDrawable(attr);
            } else if (attr == R.styleable.SettingItemView_paddingLeft) {
                paddingLeft = typedArray.getDimensionPixelSize(attr, 0);
            } else if (attr == R.styleable.SettingItemView_paddingRight) {
                paddingRight = typedArray.getDimensionPixelSize(attr, 0);
            } else if (attr == R.styleable.SettingItemView_background) {
                background = typedArray.getDrawable(attr);
            } else if (attr == R.styleable.SettingItemView_contentImage) {
                contentImage = typedArray.getDrawable(attr);
            }
        }
        // Every value has been copied out, so nothing may read the array after this call.
        typedArray.recycle();

        // Inflating with this as root attaches the layout as children. The lookups below and every
        // setter need this step first.
        View view = View.inflate(context, R.layout.obbefen_setting_item_view, this);
        rootView = view.findViewById(R.id.setting_item_view);
        leftContainer = view.findViewById(R.id.left);
        rightContainer = view.findViewById(R.id.right);
        iconView = view.findViewById(R.id.icon);
        titleView = view.findViewById(R.id.title);
        contentTextView = view.findViewById(R.id.content_text);
        contentImageView = view.findViewById(R.id.content_image);
        arrowView = view.findViewById(R.id.arrow);
        topDivider = view.findViewById(R.id.top_divider);
        bottomDivider = view.findViewById(R.id.bottom_divider);
        selfView = this;

        // Listeners sit on the inner root view rather than on this view. The handlers report this
        // view, not the child that was touched.
        rootView.setOnClickListener(this::handleClick);
        rootView.setOnLongClickListener(this::handleLongClick);
        if (background != null) {
            rootView.setBackground(background);
        }

        // New RelativeLayout params are built from the inflated ones. Each is given its padding
        // attribute as a margin and pinned to its parent edge.
        RelativeLayout.LayoutParams leftContainerLayoutParams = new RelativeLayout.LayoutParams(leftContainer.getLayoutParams());
        leftContainerLayoutParams.leftMargin = paddingLeft;
        leftContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftContainer.setLayoutParams(leftContainerLayoutParams);
        RelativeLayout.LayoutParams rightContainerLayoutParams = new RelativeLayout.LayoutParams(rightContainer.getLayoutParams());
        rightContainerLayoutParams.rightMargin = paddingRight;
        rightContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightContainer.setLayoutParams(rightContainerLayoutParams);

        // The icon shows only when the flag is set and an icon exists; a missing icon hides it
        // even if itemIconVisible is true.
        iconView.setVisibility(iconVisible ? View.VISIBLE : View.GONE);
        if (icon != null) {
            iconView.setImageDrawable(icon);
        } else {
            iconView.setVisibility(View.GONE);
        }
        // A null title becomes an empty string through the setter.
        setTitleText(titleText);
        setTitleTextSize(titleTextSize);
        if (titleTextColor != null) {
            titleView.setTextColor(titleTextColor);
        }
        setContentText(contentText);
        setContentTextSize(contentTextSize);
        // Values outside 1..2 fall back to 1, so 0 or 3 both give a single line.
        if (contentTextMaxLines <= 0 || contentTextMaxLines > 2)
            contentTextMaxLines = 1;
        contentTextView.setMaxLines(contentTextMaxLines);
        if (contentTextColor != null) {
            contentTextView.setTextColor(contentTextColor);
        }
        // Image and text are exclusive: an image attribute hides the text and shows the image,
        // otherwise only the text shows.
        if (contentImage == null) {
            contentImageVisible = false;
            contentTextView.setVisibility(View.VISIBLE);
            contentImageView.setVisibility(View.GONE);
        } else {
            contentImageVisible = true;
            contentTextView.setVisibility(View.GONE);
            contentImageView.setVisibility(View.VISIBLE);
            contentImageView.setImageDrawable(contentImage);
        }
        // Without an arrowImage attribute, the arrow keeps the layout's drawable.
        if (arrowImage != null) {
            arrowView.setImageDrawable(arrowImage);
        }
        setArrowViewVisibility(arrowVisible);
        setTopDividerVisibility(topDividerVisible);
        setBottomDividerVisibility(bottomDividerVisible);
        // One drawable serves as background for both dividers.
        if (divider != null) {
            topDivider.setBackground(divider);
            bottomDivider.setBackground(divider);
        }
    }

    private void handleClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(selfView);
        }
    }

    /**
     * Returns true only when a listener received the event; otherwise the long press is left
     * unconsumed.
     */
    private boolean handleLongClick(View view) {
        if (itemLongClickListener != null) {
            itemLongClickListener.onItemLongClick(selfView);
            return true;
        }
        return false;
    }

    /**
     * Null and empty both become "", so titleText is never null once the constructor has run.
     */
    public void setTitleText(String text) {
        if (TextUtils.isEmpty(text)) {
            titleText = "";
        } else {
            titleText = text;
        }
        titleView.setText(titleText);
    }

    /**
     * resId must name a string resource, or getString throws.
     */
    public void setTitleText(int resId) {
        setTitleText(getResources().getString(resId));
    }

    /**
     * Pixels; 0 is stored but leaves the current text size unchanged.
     */
    public void setTitleTextSize(int textSize) {
        this.titleTextSize = textSize;
        if (textSize != 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * Null and empty become "", so getContentText never returns null after construction.
     */
    public void setContentText(String text) {
        if (TextUtils.isEmpty(text)) {
            contentText = "";
        } else {
            contentText = text;
        }
        contentTextView.setText(contentText);
    }

    public void setContentText(int resId) {
        setContentText(getResources().getString(resId));
    }

    public void setContentTextSize(int size) {
        this.contentTextSize = size;
        if (size != 0) {
            contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public String getContentText() {
        return contentText;
    }

    /**
     * Visibility follows the flag fixed at construction, not whether image is null.
     */
    public void setContentImage(Drawable image) {
        contentImage = image;
        contentImageView.setImageDrawable(image);
        contentImageView.setVisibility(contentImageVisible ? VISIBLE : GONE);
    }

    public void setContentImage(int resId) {
        contentImageView.setImageResource(resId);
        contentImageView.setVisibility(contentImageVisible ? VISIBLE : GONE);
    }

    public void setArrowViewVisibility(boolean visibility) {
        arrowVisible = visibility;
        arrowView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setTopDividerVisibility(boolean visibility) {
        topDividerVisible = visibility;
        topDivider.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setBottomDividerVisibility(boolean visibility) {
        bottomDividerVisible = visibility;
        bottomDivider.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    /**
     * When disabled, the event is refused before any child sees it, so the root view's click and
     * long-click handlers never fire.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isEnabled()) {
            return super.dispatchTouchEvent(ev);
        } else {
            return false;
        }
    }

    /**
     * Receives the SettingItemView itself, not the inner view that was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(SettingItemView itemView);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(SettingItemView itemView);
    }
}

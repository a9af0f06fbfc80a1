// Stand-in for QMUI's com.qmuiteam.qmui.widget.QMUIEmptyView (served 2.0.1 needs androidx core
// >= 1.5 and its own theme): a centred column of loading spinner, title, detail and button.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class QMUIEmptyView extends LinearLayout {
    private final ProgressBar loadingView;
    private final TextView titleTextView;
    private final TextView detailTextView;
    private final Button button;

    public QMUIEmptyView(Context context) {
        this(context, null);
    }

    public QMUIEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        loadingView = new ProgressBar(context);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.DKGRAY);
        titleTextView.setGravity(Gravity.CENTER);
        detailTextView = new TextView(context);
        detailTextView.setTextColor(Color.GRAY);
        detailTextView.setGravity(Gravity.CENTER);
        button = new Button(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(titleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(detailTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        show(false, null, null, null, null);
    }

    public void show(boolean loading, String titleText, String detailText, String buttonText, OnClickListener onButtonClick) {
        setLoadingShowing(loading);
        setTitleText(titleText);
        setDetailText(detailText);
        setButton(buttonText, onButtonClick);
        show();
    }

    public void show(boolean loading) {
        setLoadingShowing(loading);
        show();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void setLoadingShowing(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setTitleText(String text) {
        titleTextView.setText(text);
        titleTextView.setVisibility(text != null ? View.VISIBLE : View.GONE);
    }

    public void setTitleColor(int color) {
        titleTextView.setTextColor(color);
    }

    public void setDetailText(String text) {
        detailTextView.setText(text);
        detailTextView.setVisibility(text != null ? View.VISIBLE : View.GONE);
    }

    public void setButton(String text, OnClickListener onClick) {
        button.setText(text);
        button.setVisibility(text != null ? View.VISIBLE : View.GONE);
        button.setOnClickListener(onClick);
    }
}

/*
 * Base activity that builds each screen in a fixed order. First onBefore runs, before
 * setContentView, so that a window feature can still be requested. Then the subclass layout is
 * inflated, initPresenter and initViews run, and the status bar is made translucent and tinted
 * last. Subclasses supply the layout id and may supply three title bar view ids. The back, title
 * and content views found from those ids are kept in fields that the public setters use, and each
 * setter does nothing while its view is null.
 */
package com.obbefen.iot.access;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obbefen.iot.access.common.ActivitySwitcher;
import com.obbefen.iot.access.common.StatusBarTint;
import com.obbefen.iot.access.common.StatusBarUtils;

/**
 * 界面基类
 */
public abstract class BaseActivity extends AppCompatActivity {
    private ImageView mBackView;
    private TextView mTitleView;
    private TextView mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requestWindowFeature throws once content has
        // been added.
        onBefore();
        setContentView(getLayoutId());
        initPresenter();
        initViews();
        setTranslucentStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, which already finishes the activity.
        ActivitySwitcher.finishActivity(this);
    }

    /**
     * 初始化操作
     */
    protected void onBefore() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 获取布局id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化Presenter
     */
    protected void initPresenter() {

    }

    /**
     * 初始化视图
     */
    protected void initViews() {
        int[] ids = getTitleBarIds();
        // A shorter id array or a view of the wrong type throws here and is ignored. Fields
        // assigned before the failure keep their views, the rest stay null, and the setters then
        // skip them.
        try {
            mBackView = (ImageView) findViewById(ids[0]);
            mTitleView = (TextView) findViewById(ids[1]);
            mContentView = (TextView) findViewById(ids[2]);
        } catch (Exception e) {
            // 标题栏控件可选，缺失时忽略
        }
    }

    /**
     * 设置沉浸式状态栏
     */
    private void setTranslucentStatus() {
        // FLAG_TRANSLUCENT_STATUS is only available from KITKAT (API 19) on; older devices get
        // only the tint calls below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(attributes);
        }
        StatusBarTint systemBarTintManager = new StatusBarTint(this);
        systemBarTintManager.setTintEnabled(enableStatusBarTint());
        systemBarTintManager.setTintResId(getStatusBarResId());
    }

    /**
     * 返回状态栏资源
     */
    protected int getStatusBarResId() {
        // 0 is not a valid Android resource id; override to return a real one.
        return 0;
    }

    /**
     * 允许状态栏着色
     */
    protected boolean enableStatusBarTint() {
        return true;
    }

    /**
     * 设置状态栏字体颜色
     */
    protected final void setStatusBarTextColor(boolean dark) {
        StatusBarUtils.setTextColor(this, dark);
    }

    /**
     * 获取返回按钮，标题，内容控件id数组
     */
    protected int[] getTitleBarIds() {
        // Ids of 0 match no view, so findViewById returns null and every title bar setter does
        // nothing. Override with {back, title, content} in that order.
        return new int[]{0, 0, 0};
    }

    /**
     * 设置标题
     */
    public void setTitleText(int id) {
        // getString throws for an unknown resource id before the null check is reached.
        setTitleText(getString(id));
    }

    /**
     * 设置标题
     */
    public void setTitleText(String text) {
        if (mTitleView != null) {
            mTitleView.setText(text);
        }
    }

    /**
     * 设置内容文字
     */
    public void setContentText(int id) {
        setContentText(getString(id));
    }

    /**
     * 设置内容文字
     */
    public void setContentText(String text) {
        if (mContentView != null) {
            mContentView.setText(text);
        }
    }

    /**
     * 设置内容点击事件
     */
    public void setContentClick(final View.OnClickListener listener) {
        if (mContentView != null) {
            mContentView.setOnClickListener(listener);
        }
    }

    /**
     * 设置内容控件是否可用
     */
    public void setContentViewEnabled(boolean enable) {
        if (mContentView != null) {
            mContentView.setEnabled(enable);
        }
    }

    /**
     * 设置返回按钮是否可用
     */
    public void setBackViewEnabled(boolean enable) {
        if (mBackView != null) {
            mBackView.setEnabled(enable);
        }
    }

    /**
     * 设置返回按钮点击事件
     */
    public void setBackClick(final View.OnClickListener listener) {
        if (mBackView != null) {
            mBackView.setOnClickListener(listener);
        }
    }
}

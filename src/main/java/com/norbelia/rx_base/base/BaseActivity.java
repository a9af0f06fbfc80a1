package com.norbelia.rx_base.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.norbelia.rx_base.R;
import com.norbelia.rx_base.utils.ScreenBarUtils;

/**
 * Screen base: createView sets the content, then init and initEvent run. Route extras are put
 * into the fields of a generated "$$ARouter$$Autowired" injector, when the screen has one.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injectAutowired(this);
        createView();
        init();
        initEvent();
    }

    public abstract void createView();

    public void init() {
    }

    public void initEvent() {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    /**
     * Draws the screen under the status bar and gives the bar this colour (0: see-through). A
     * title bar passed in is pushed down by the bar's height, once.
     */
    public void setTransparentStatusbar(View titleBar, int color) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        ScreenBarUtils.setStatusBar(this, color);
        if (titleBar != null && titleBar.getTag(R.id.rx_status_bar_padded) == null) {
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
            titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + height,
                    titleBar.getPaddingRight(), titleBar.getPaddingBottom());
            titleBar.setTag(R.id.rx_status_bar_padded, Boolean.TRUE);
        }
    }

    public void showLoading() {
        showLoading(null);
    }

    /**
     * The loading dialog with a message below the spinner (none for null).
     */
    public void showLoading(String message) {
        if (isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(this, R.style.rx_loading_dialog);
            mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mLoadingDialog.setContentView(R.layout.rx_dialog_loading);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        TextView text = mLoadingDialog.findViewById(R.id.rx_loading_text);
        text.setText(message);
        text.setVisibility(message == null ? View.GONE : View.VISIBLE);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }

    static void injectAutowired(Object target) {
        try {
            Class<?> injector = Class.forName(target.getClass().getName() + "$$ARouter$$Autowired");
            Object syringe = injector.getDeclaredConstructor().newInstance();
            injector.getMethod("inject", Object.class).invoke(syringe, target);
        } catch (ClassNotFoundException e) {
            // no route extras for this screen
        } catch (ReflectiveOperationException | LinkageError e) {
            android.util.Log.w("BaseActivity", "autowired inject failed", e);
        }
    }
}

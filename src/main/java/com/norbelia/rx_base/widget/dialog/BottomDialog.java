/*
 * Abstract DialogFragment base that shows subclass content as a full-width dialog pinned to the
 * bottom of the screen, with a transparent window background and its own window animation.
 * Subclasses supply a layout id and bind views; onCreateView inflates that layout and hands it to
 * bindDialogView before returning it. The theme is set in onCreate and the window attributes in
 * onStart, once the dialog window exists. The show overloads do nothing while the fragment is
 * already added, and dismissal is forwarded to an optional extra listener.
 */
package com.norbelia.rx_base.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norbelia.rx_base.R;

/**
 * 底部弹框基类
 */
public abstract class BottomDialog extends DialogFragment {
    protected View dialogView;
    /**
     * Optional listener, null until set; it is called in onDismiss after the fragment's own
     * dismiss handling.
     */
    private DialogInterface.OnDismissListener mCustomDismissListener;
    /**
     * Stored in onAttach so subclasses can use it from attach onward, before any views exist.
     */
    protected Context context;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mCustomDismissListener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect if called before the dialog is created, which is why it runs
        // in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.bbg_public_bottom_dialog_theme);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Done in onStart because the dialog window is set up by then; requireDialog throws if the
        // fragment has no dialog.
        Window window = requireDialog().getWindow();
        if (window != null){
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            // Transparent window background so only the inflated layout's own background is
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //设置窗口的动画
            window.setWindowAnimations(R.style.bbg_public_bottom_dialog);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = requireDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // attachToRoot is false because DialogFragment places the returned view into the dialog
        // itself; subclasses bind it before it is returned.
        dialogView = inflater.inflate(provideDialogLayout(), container, false);
        bindDialogView(dialogView);
        return dialogView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mCustomDismissListener != null){
            mCustomDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Guards against a second add of the same fragment, such as a double tap, which would
        // otherwise fail in the fragment manager.
        if (isAdded()){
            return;
        }

        super.show(manager, tag);
    }

    @Override
    public int show(@NonNull FragmentTransaction transaction, @Nullable String tag) {
        if (isAdded()){
            // Returns 0 instead of a back-stack id when the show is skipped.
            return 0;
        }

        return super.show(transaction, tag);
    }

    @Override
    public void showNow(@NonNull FragmentManager manager, @Nullable String tag) {
        if (isAdded()){
            return;
        }

        super.showNow(manager, tag);
    }

    /**
     * 提供dialog的布局
     *
     * @return layout resId
     */
    protected abstract int provideDialogLayout();

    /**
     * 绑定视图
     *
     * @param root root view
     */
    protected abstract void bindDialogView(View root);


    protected int dp2px(int dp) {
        // Rounds to the nearest pixel for positive dp, e.g. density 2.75 and 16 dp give 44.0 + 0.5
        // = 44.5, truncated to 44.
        return (int) (getResources().getDisplayMetrics().density * dp + 0.5f);
    }
}

/*
 * Base for screens built as fragments: onCreateView inflates the layout id from createView,
 * onViewCreated then calls initView, init and initEvent in that order, and a loading dialog tied
 * to the host activity is shown on demand and closed when the view is destroyed.
 */
package com.norbelia.rx_base.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norbelia.rx_base.R;

/**
 * Fragment base: createView gives the layout, then initView, init and initEvent run on the
 * created view.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set only in onAttach and only when the context is an Activity; until then it is null, which
     * showLoading checks for.
     */
    protected Activity mActivity;
    protected View mRootView;
    private Dialog mLoadingDialog;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would add it twice.
        mRootView = inflater.inflate(createView(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs first, so init and initEvent can use the views it looked up.
        initView(view);
        init();
        initEvent();
    }

    public abstract int createView();

    public abstract void initView(View view);

    public void init() {
    }

    public void initEvent() {
    }

    /**
     * Does nothing before attach or while the activity is finishing, since a dialog then has no
     * usable window. The dialog is built once with the activity as its context and reused
     * afterwards; an outside touch does not close it.
     */
    public void showLoading() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(mActivity, R.style.rx_loading_dialog);
            mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mLoadingDialog.setContentView(R.layout.rx_dialog_loading);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        // The isShowing check makes repeated calls harmless, so two overlapping requests still
        // show only one dialog.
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
    public void onDestroyView() {
        // Closing the dialog here keeps it from staying on screen once the view it belongs to is
        // gone.
        dismissLoading();
        super.onDestroyView();
    }
}

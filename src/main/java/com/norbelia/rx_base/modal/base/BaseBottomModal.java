/*
 * Base bottom sheet that turns the fragment callbacks into three hooks: onCreateView inflates the
 * layout id from createView, then onViewCreated calls initView with the inflated view and init
 * after it, so init can rely on what initView set up. mActivity holds the host context when it is
 * an Activity.
 */
package com.norbelia.rx_base.modal.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet base: createView gives the layout, then initView and init run on it.
 */
public abstract class BaseBottomModal extends BottomSheetDialogFragment {

    protected Activity mActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // mActivity stays null when the host context is not an Activity.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(createView(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        init();
    }

    protected abstract int createView();

    protected abstract void initView(View view);

    protected abstract void init();
}

package com.norbelia.rx_base.mvp;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.norbelia.rx_base.base.BaseFragment;
import com.norbelia.rx_base.base.IBaseContract;

/**
 * MVP fragment: the presenter named by the second type argument is made and attached in onCreate,
 * before the view is built, and detached in onDestroy.
 */
public abstract class IMVPFragment<V extends IBaseContract.IBaseView, P extends IMVPPresenter<V>> extends BaseFragment {

    protected P mPresenter;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = MVPHelper.createPresenter(getClass(), IMVPFragment.class);
        if (mPresenter != null) {
            mPresenter.attachView((V) this);
        }
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }
}

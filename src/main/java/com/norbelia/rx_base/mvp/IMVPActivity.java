package com.norbelia.rx_base.mvp;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.norbelia.rx_base.base.BaseActivity;
import com.norbelia.rx_base.base.IBaseContract;

/**
 * MVP screen: the presenter named by the second type argument is made and attached before
 * createView runs, and detached when the screen is destroyed.
 */
public abstract class IMVPActivity<V extends IBaseContract.IBaseView, P extends IMVPPresenter<V>> extends BaseActivity {

    protected P mPresenter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mPresenter = MVPHelper.createPresenter(getClass(), IMVPActivity.class);
        if (mPresenter != null) {
            mPresenter.attachView((V) this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }
}

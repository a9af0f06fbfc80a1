package com.norbelia.rx_base.base;

/**
 * Shared view contract: every MVP view can show and hide a loading dialog.
 */
public interface IBaseContract {

    interface IBaseView {
        void showLoading();

        void dismissLoading();
    }
}

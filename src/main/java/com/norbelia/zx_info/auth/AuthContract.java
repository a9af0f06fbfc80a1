package com.norbelia.zx_info.auth;

import com.norbelia.rx_base.base.IBaseContract;

/**
 * @Desc 授权
 */
public interface AuthContract {

    /**
     * View callbacks for the permission check: either the two rights or an error message.
     */
    interface IView extends IBaseContract.IBaseView{
        void showPermission(boolean hasOwnerRight, boolean hasStaffRight);

        void requestPermissionError(String errorMsg);
    }

    interface IPresenter{

    }

}

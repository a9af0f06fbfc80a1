/*
 * Defines the registration MVP pair: the view receives success data or an error tip, and the
 * presenter starts a registration and supplies the purpose choices.
 */
package com.norbelia.register.register;

import com.norbelia.register.entry.bean.PurposeBean;
import com.norbelia.register.entry.request.VisitorRegisterRequestDTO;
import com.norbelia.rx_base.base.IBaseContract;

import java.util.ArrayList;

public interface RegisterContract {

    interface IView extends IBaseContract.IBaseView {
        void registerSuccess(Object data);

        void registerError(String tip);
    }

    interface IPresenter {
        void startRegister(VisitorRegisterRequestDTO requestDTO);

        ArrayList<PurposeBean> obtainPurposeList();
    }
}

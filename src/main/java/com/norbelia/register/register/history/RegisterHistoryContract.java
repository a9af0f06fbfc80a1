/*
 * Defines the history MVP pair: the presenter takes a history request, and the view receives
 * either the full history response or an error message.
 */
package com.norbelia.register.register.history;

import com.norbelia.register.entry.request.VisitorRegistorHistoryRequstDTO;
import com.norbelia.register.entry.response.VisitorRegistorHistoryResponse;
import com.norbelia.rx_base.base.IBaseContract;

public interface RegisterHistoryContract {
    interface IView extends IBaseContract.IBaseView {
        void getHistorySuccess(VisitorRegistorHistoryResponse data);

        void getHistoryError(String errorMsg);
    }

    interface IPresenter {
        void requestRegisiterHistoryList(VisitorRegistorHistoryRequstDTO requestDTO);
    }
}

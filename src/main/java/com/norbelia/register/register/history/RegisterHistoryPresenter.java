/*
 * Fetches registration history through the register repository and passes the response or error
 * message straight to the view. Unlike the registration submit path, it neither shows nor
 * dismisses a loading indicator.
 */
package com.norbelia.register.register.history;

import com.norbelia.register.Injection;
import com.norbelia.register.entry.request.VisitorRegistorHistoryRequstDTO;
import com.norbelia.register.entry.response.VisitorRegistorHistoryResponse;
import com.norbelia.register.repository.IRegisterDataSource;
import com.norbelia.rx_base.mvp.IMVPPresenter;

public class RegisterHistoryPresenter extends IMVPPresenter<RegisterHistoryContract.IView> implements RegisterHistoryContract.IPresenter {
    private IRegisterDataSource repository;

    public RegisterHistoryPresenter() {
        repository = Injection.provideRepository();
    }

    @Override
    public void requestRegisiterHistoryList(VisitorRegistorHistoryRequstDTO request) {
        // Each call starts a new repository request; results are not cached or filtered here.
        repository.getRegisterHistory(request, new IRegisterDataSource.RequestRegisterHistory() {
            @Override
            public void getRegisterHistorySuccess(VisitorRegistorHistoryResponse data) {
                getView().getHistorySuccess(data);
            }

            @Override
            public void getRegisterHistoryError(String errorMsg) {
                getView().getHistoryError(errorMsg);
            }
        });
    }
}

/*
 * Presenter for the authorization view; its constructor takes a node data repository from
 * Injection.provideRepository().
 */
package com.norbelia.zx_info.auth;

import com.norbelia.rx_base.mvp.IMVPPresenter;
import com.norbelia.sunacnode.Injection;
import com.norbelia.sunacnode.repostory.INodeDataSource;

public class AuthPresenter extends IMVPPresenter<AuthContract.IView> implements AuthContract.IPresenter{

    private INodeDataSource repository;

    public AuthPresenter() {
        repository = Injection.provideRepository();
    }

}

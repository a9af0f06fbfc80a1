/*
 * Validates and submits a visitor registration through the register repository, and supplies the
 * fixed list of visit purposes. The phone check runs before any loading indicator or request. Both
 * repository callbacks report to the view first and then dismiss loading.
 */
package com.norbelia.register.register;

import com.norbelia.register.Injection;
import com.norbelia.register.entry.bean.PurposeBean;
import com.norbelia.register.entry.request.VisitorRegisterRequestDTO;
import com.norbelia.register.repository.IRegisterDataSource;
import com.norbelia.rx_base.mvp.IMVPPresenter;
import com.norbelia.rx_base.utils.StringUtils;
import com.norbelia.sunacnode.repostory.INodeDataSource;

import java.util.ArrayList;

public class RegisterPresenter extends IMVPPresenter<RegisterContract.IView> implements RegisterContract.IPresenter {
    private IRegisterDataSource repository;
    private INodeDataSource nodeRepository;

    public RegisterPresenter() {
        repository = Injection.provideRepository();
        nodeRepository = com.norbelia.sunacnode.Injection.provideRepository();
    }

    @Override
    public void startRegister(VisitorRegisterRequestDTO requestDTO) {
        // A phone that fails isMobileNum ends the call with an error tip; nothing is sent and
        // loading is never shown.
        if (!StringUtils.isMobileNum(requestDTO.getPhone())) {
            getView().registerError("手机格式不正确");
            return;
        }
        getView().showLoading();
        repository.registerVisitor(requestDTO, new IRegisterDataSource.RequestRegisterVisitor() {
            @Override
            public void registerSuccess(Object data) {
                getView().registerSuccess(data);
                getView().dismissLoading();
            }

            @Override
            public void registerError(String errorMsg) {
                getView().registerError(errorMsg);
                getView().dismissLoading();
            }
        });
    }

    @Override
    public ArrayList<PurposeBean> obtainPurposeList() {
        // Built fresh on each call. Values 0 to 5 match the adapter's getPurpose, where 5 falls to
        // its default branch.
        ArrayList<PurposeBean> list = new ArrayList<>();
        list.add(new PurposeBean("访客", 0));
        list.add(new PurposeBean("送货", 1));
        list.add(new PurposeBean("家政", 2));
        list.add(new PurposeBean("装修", 3));
        list.add(new PurposeBean("看房", 4));
        list.add(new PurposeBean("其他", 5));
        return list;
    }
}

/*
 * Fetches the people of a room from the repository and passes them to the view. The older request
 * hands the repository's list through as it is. The newer one merges owners and tenants into one
 * list and puts a header bean before each group that is not empty; UserInfoListAdapter recognises
 * these headers by their type value. Errors from either request reach the view only as a message.
 */
package com.norbelia.sunacnode.user;

import com.norbelia.rx_base.http.callback.ResultCallback;
import com.norbelia.rx_base.mvp.IMVPPresenter;
import com.norbelia.sunacnode.Injection;
import com.norbelia.sunacnode.entry.bean.NodeInfoBean;
import com.norbelia.sunacnode.entry.response.UserNodeListResponseDTO;
import com.norbelia.sunacnode.repostory.INodeDataSource;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class UserInfoPresenter extends IMVPPresenter<UserInfoContract.IView> implements UserInfoContract.IPresenter {

    private INodeDataSource repository;

    public UserInfoPresenter() {
        repository = Injection.provideRepository();
    }

    @Override
    public void requestUserInfo(String roomId) {
        repository.requestPersonInfo(roomId, new INodeDataSource.RequestPersonInfoCallback() {
            @Override
            public void requestPersonInfoSuccess(List<NodeInfoBean> infoBeanList) {
                getView().showUserInfo(infoBeanList);
            }

            @Override
            public void requestPersonInfoError(String msg) {
                getView().requestUserInfoError(msg);
            }
        });
    }

    @Override
    public void requestUserInfoNew(String roomId, String projectId) {
        repository.requestPersonInfoNew(roomId, projectId, new ResultCallback<UserNodeListResponseDTO>() {
            @Override
            public void onReqSuccess(UserNodeListResponseDTO data) {
                List<NodeInfoBean> owners = data.getOwners();
                List<NodeInfoBean> tenants = data.getTenants();
                List<NodeInfoBean> list = new ArrayList<>();
                // A null or empty group gets no header, so with no owners the list starts with the
                // tenant header. With neither group the view receives an empty list rather than
                // null.
                if (owners != null && owners.size() > 0) {
                    NodeInfoBean title = new NodeInfoBean();
                    title.setName("业主");
                    // Type 1 marks the owner header and type 3 the tenant header, and the adapter
                    // draws both with the title layout.
                    title.setType(1);
                    // The header is inserted into the response's own owners list before copying,
                    // so that list is changed as well.
                    owners.add(0, title);
                    list.addAll(owners);
                }
                if (tenants != null && tenants.size() > 0) {
                    NodeInfoBean title = new NodeInfoBean();
                    title.setName("租客");
                    title.setType(3);
                    tenants.add(0, title);
                    list.addAll(tenants);
                }
                getView().showUserInfo(list);
            }

            @Override
            public void onStart(Disposable disposable) {

            }

            @Override
            public void onReqError(String code, String message) {
                getView().requestUserInfoError(message);
            }
        });
    }

}

/*
 * Pairs the roles for listing the people of a room, with one request keyed by room alone and one
 * keyed by room and project. Both are answered through showUserInfo or requestUserInfoError.
 */
package com.norbelia.sunacnode.user;

import com.norbelia.rx_base.base.IBaseContract;
import com.norbelia.sunacnode.entry.bean.NodeInfoBean;

import java.util.List;

public interface UserInfoContract {
    interface IView extends IBaseContract.IBaseView {
        void requestUserInfoError(String msg);

        void showUserInfo(List<NodeInfoBean> infoBeanList);
    }

    interface IPresenter {
        void requestUserInfo(String roomId);
        void requestUserInfoNew(String roomId,String projectId);
    }
}

/*
 * Declares the two sides of the user-detail screen: the presenter takes three requests (load user
 * info, save an authorization, save face info), and the view gets a success or an error call back
 * for each one. Showing and hiding the loading indicator comes from the base view.
 */
package com.norbelia.zx_info.detail;

import com.norbelia.rx_base.base.IBaseContract;
import com.norbelia.zx_info.entry.request.SavePersonAuthRequestDTO;
import com.norbelia.zx_info.entry.request.UserInfoRequestDTO;
import com.norbelia.zx_info.entry.response.UserInfoResponseDTO;

/**
 * 获取用户信息契约类
 */

public interface UserDetailContract {
    /**
     * view
     */
    interface IView extends IBaseContract.IBaseView {
        void showUserDetail(UserInfoResponseDTO responseDTO);

        void requestUserDetailError(String message);

        void saveAuthSuccess();

        void saveError(String message);

        void saveFaceInfoSuccess();

        void saveFaceInfoError(String message);
    }

    /**
     * presenter
     */
    interface IPresenter {

        void requestUserDetail(UserInfoRequestDTO requestDTO);

        void requestSaveAuth(SavePersonAuthRequestDTO requestDTO);

        /**
         * Unlike the other two requests, this one takes plain strings rather than a request DTO.
         * Its outcome reaches the view through saveFaceInfoSuccess or saveFaceInfoError.
         */
        void requestSaveFaceInfo(String proId, String orgId, String faceImage, String roomId, String orgName);

    }

}

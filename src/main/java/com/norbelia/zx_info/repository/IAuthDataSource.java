/*
 * Contract implemented by AuthRepository and by the sources it wraps, so the repository can stand
 * in wherever a data source is expected. The first three operations report through dedicated
 * callback interfaces, each with a success method and an error method carrying a message string
 * for display. The inmate operations use the base library's generic ResultCallback instead.
 */
package com.norbelia.zx_info.repository;

import com.norbelia.rx_base.http.callback.ResultCallback;
import com.norbelia.zx_info.entry.bean.InmateBean;
import com.norbelia.zx_info.entry.request.SavePersonAuthRequestDTO;
import com.norbelia.zx_info.entry.request.UserInfoRequestDTO;
import com.norbelia.zx_info.entry.response.AddInmateResponseDTO;
import com.norbelia.zx_info.entry.response.UserInfoResponseDTO;

import java.util.List;

public interface IAuthDataSource {

    interface RequestUserInfoCallback {
        void requestUserInfoSuccess(UserInfoResponseDTO userInfoData);

        void requestUserInfoError(String toastMsg);
    }

    /**
     * Despite the method names, success here receives an AddInmateResponseDTO from saving face
     * info, not user info.
     */
    interface RequestFaceInfoCallback {
        void requestUserInfoSuccess(AddInmateResponseDTO responseDTO);

        void requestUserInfoError(String toastMsg);
    }

    interface RequestSaveAuthCallback {
        void saveAuthSuccess();

        void saveAuthError(String toastMsg);
    }

    void requestUserDetail(UserInfoRequestDTO requestDTO, RequestUserInfoCallback callback);

    /**
     * AuthRepository forwards these parameters to the remote source in this same order.
     */
    void requestSaveFaceInfo(String projectId, String groupId, String personId, String imgUrl, String uuId, RequestFaceInfoCallback callback);

    void requestSaveAuth(SavePersonAuthRequestDTO requestDTO, RequestSaveAuthCallback callback);

    void addInmate(InmateBean inmateBean, ResultCallback<AddInmateResponseDTO> callback);

    /**
     * deleteInmate and getInmateList take the same groupId, projectId, cameraId parameter order.
     */
    void deleteInmate(String groupId, String projectId, String cameraId, ResultCallback<Object> callback);

    void getInmateList(String groupId, String projectId, String cameraId, ResultCallback<List<InmateBean>> callback);
}

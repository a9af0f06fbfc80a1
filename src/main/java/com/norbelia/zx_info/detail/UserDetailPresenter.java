/*
 * Passes each user-detail request to a shared repository and turns the repository's callbacks into
 * calls on the attached view. Each request method hands the repository an anonymous callback, and
 * that callback alone decides which view methods run. The callbacks also control when the loading
 * indicator is dismissed relative to the result. For face info, a response that arrives
 * successfully is checked again before the view is told it succeeded.
 */
package com.norbelia.zx_info.detail;

import com.norbelia.rx_base.mvp.IMVPPresenter;
import com.norbelia.zx_info.entry.request.SavePersonAuthRequestDTO;
import com.norbelia.zx_info.entry.request.UserInfoRequestDTO;
import com.norbelia.zx_info.entry.response.AddInmateResponseDTO;
import com.norbelia.zx_info.entry.response.UserInfoResponseDTO;
import com.norbelia.zx_info.inject.Injection;
import com.norbelia.zx_info.repository.IAuthDataSource;

public class UserDetailPresenter extends IMVPPresenter<UserDetailContract.IView> implements UserDetailContract.IPresenter {
    /**
     * Fetched once, when the presenter is created. All three requests use this same instance.
     */
    private IAuthDataSource repository = Injection.provideRepository();


    @Override
    public void requestUserDetail(UserInfoRequestDTO requestDTO) {
        getView().showLoading();
        repository.requestUserDetail(requestDTO, new IAuthDataSource.RequestUserInfoCallback() {
            @Override
            public void requestUserInfoSuccess(UserInfoResponseDTO responseDTO) {
                // The view gets the data before loading is dismissed. In the error branch the
                // order is reversed: loading is dismissed first, then the message is shown.
                getView().showUserDetail(responseDTO);
                getView().dismissLoading();
            }

            @Override
            public void requestUserInfoError(String message) {
                getView().dismissLoading();
                getView().requestUserDetailError(message);
            }
        });
    }

    @Override
    public void requestSaveAuth(SavePersonAuthRequestDTO requestDTO) {
        getView().showLoading();
        repository.requestSaveAuth(requestDTO, new IAuthDataSource.RequestSaveAuthCallback() {
            @Override
            public void saveAuthSuccess() {
                getView().saveAuthSuccess();
            }

            @Override
            public void saveAuthError(String message) {
                getView().dismissLoading();
                getView().saveError(message);
            }
        });
    }

    @Override
    public void requestSaveFaceInfo(String proId, String orgId, String faceImage, String roomId, String orgName) {
        // The five strings are passed to the repository unchanged and in the same order, so
        // callers must supply them in the repository's parameter order.
        repository.requestSaveFaceInfo(proId, orgId, faceImage, roomId, orgName,new IAuthDataSource.RequestFaceInfoCallback() {
            @Override
            public void requestUserInfoSuccess(AddInmateResponseDTO responseDTO) {
                // A response that arrived can still be a rejection. When isPictureType is false,
                // it goes through the same saveFaceInfoError path as a failed request, with a
                // fixed message asking the user to retake a clear, front-facing photo. In both
                // branches, loading is dismissed afterwards.
                if(responseDTO.isPictureType()){
                    getView().saveFaceInfoSuccess();
                }else{
                    getView().saveFaceInfoError("人脸照片质量过低，无法入库，请重新拍摄，保证正面清晰人脸");
                }
                getView().dismissLoading();
            }

            @Override
            public void requestUserInfoError(String message) {
                getView().dismissLoading();
                getView().saveFaceInfoError(message);
            }
        });
    }
}

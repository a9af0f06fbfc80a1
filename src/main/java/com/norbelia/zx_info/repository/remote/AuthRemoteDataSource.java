/*
 * Implements IAuthDataSource by calling the AuthApi service obtained from HttpUtils, with a lazily
 * created single instance. The person-detail, face-info and save-authorization calls go through
 * HttpUtils.request with a callback that turns success and error into calls on the caller's
 * specific callback interface. The inmate add, delete and list calls instead compose the returned
 * stream with TransformUtils.parseResult and subscribe the caller's ResultCallback directly. No
 * Disposable is kept by this class.
 */
package com.norbelia.zx_info.repository.remote;

import com.norbelia.rx_base.http.HttpUtils;
import com.norbelia.rx_base.http.callback.ResultCallback;
import com.norbelia.rx_base.http.utils.TransformUtils;
import com.norbelia.zx_info.api.AuthApi;
import com.norbelia.zx_info.entry.bean.InmateBean;
import com.norbelia.zx_info.entry.request.SavePersonAuthRequestDTO;
import com.norbelia.zx_info.entry.request.UserInfoRequestDTO;
import com.norbelia.zx_info.entry.response.AddInmateResponseDTO;
import com.norbelia.zx_info.entry.response.UserInfoResponseDTO;
import com.norbelia.zx_info.repository.IAuthDataSource;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class AuthRemoteDataSource implements IAuthDataSource {
    private static AuthRemoteDataSource instance;

    private AuthRemoteDataSource() {

    }

    /**
     * Builds the single instance on first use; the private constructor leaves this as the only way
     * to obtain it.
     */
    public static AuthRemoteDataSource getInstance() {
        if (instance == null) {
            instance = new AuthRemoteDataSource();
        }
        return instance;
    }

    /**
     * 查询人员信息
     */
    @Override
    public void requestUserDetail(UserInfoRequestDTO dto, RequestUserInfoCallback callback) {
        // Only the error message reaches the caller; the error code passed to requestError is
        // dropped.
        HttpUtils.request(HttpUtils.getService(AuthApi.class)
                .requestUserDetail(dto), new HttpUtils.HttpCallbackImpl<UserInfoResponseDTO>() {
            @Override
            public void requestSuccess(UserInfoResponseDTO response) {
                callback.requestUserInfoSuccess(response);
            }

            @Override
            public void requestError(String errorCode, String errorMsg) {
                callback.requestUserInfoError(errorMsg);
            }

            @Override
            public void generateDispose(Disposable disposable) {

            }
        }
        );
    }

    @Override
    public void requestSaveFaceInfo(String idCard, String name, String mobile, String houseCodes, String orgCode, RequestFaceInfoCallback callback) {
        // Sends the five person fields as separate arguments and reports the AddInmateResponseDTO
        // through the face-info callback's requestUserInfoSuccess and requestUserInfoError
        // methods.
        HttpUtils.request(HttpUtils.getService(AuthApi.class)
                        .saveFaceInfo(idCard, name, mobile, houseCodes, orgCode)
                , new HttpUtils.HttpCallbackImpl<AddInmateResponseDTO>() {
                    @Override
                    public void requestSuccess(AddInmateResponseDTO addInmateResponseDTO) {
                        callback.requestUserInfoSuccess(addInmateResponseDTO);
                    }

                    @Override
                    public void requestError(String errorCode, String errorMsg) {
                        callback.requestUserInfoError(errorMsg);
                    }

                    @Override
                    public void generateDispose(Disposable disposable) {

                    }
                });
    }

    /**
     * 保存授权
     */
    @Override
    public void requestSaveAuth(SavePersonAuthRequestDTO dto, RequestSaveAuthCallback callback) {
        // The response body is typed as Object and never inspected, so any success becomes a
        // saveAuthSuccess call with no data.
        HttpUtils.request(HttpUtils.getService(AuthApi.class).
                savePeronAuth(dto), new HttpUtils.HttpCallbackImpl<Object>() {
            @Override
            public void requestSuccess(Object o) {
                callback.saveAuthSuccess();
            }

            @Override
            public void requestError(String errorCode, String errorMsg) {
                callback.saveAuthError(errorMsg);
            }

            @Override
            public void generateDispose(Disposable disposable) {

            }
        });
    }

    @Override
    public void addInmate(InmateBean inmateBean, ResultCallback<AddInmateResponseDTO> callback) {
        // The ResultCallback is itself the subscriber, so whatever the parsed stream emits, result
        // or error, reaches it directly without translation here.
        HttpUtils.getService(AuthApi.class).addInmate(inmateBean)
                .compose(TransformUtils.parseResult())
                .subscribe(callback);
    }

    @Override
    public void deleteInmate(String orgCode, String houseCode, String idCard, ResultCallback<Object> callback) {
        // Same pattern as addInmate, with the inmate identified by organisation code, house code
        // and ID card.
        HttpUtils.getService(AuthApi.class).deleteInmate(orgCode, houseCode, idCard)
                .compose(TransformUtils.parseResult())
                .subscribe(callback);
    }

    @Override
    public void getInmateList(String orgCode, String houseCode, String idCard, ResultCallback<List<InmateBean>> callback) {
        // Same pattern again, delivering the parsed list of InmateBean to the callback.
        HttpUtils.getService(AuthApi.class).getInmateList(orgCode, houseCode, idCard)
                .compose(TransformUtils.parseResult())
                .subscribe(callback);
    }
}

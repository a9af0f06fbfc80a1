/*
 * Implements IAuthDataSource with a lazily created single instance whose every operation returns
 * at once without doing any work. None of the passed callbacks is ever invoked, so a caller
 * waiting on one receives no result.
 */
package com.norbelia.zx_info.repository.local;

import com.norbelia.rx_base.http.callback.ResultCallback;
import com.norbelia.zx_info.entry.bean.InmateBean;
import com.norbelia.zx_info.entry.request.SavePersonAuthRequestDTO;
import com.norbelia.zx_info.entry.request.UserInfoRequestDTO;
import com.norbelia.zx_info.entry.response.AddInmateResponseDTO;
import com.norbelia.zx_info.repository.IAuthDataSource;

import java.util.List;

/**
 * Description:    授权权限
 */
public class AuthLocalDataSource implements IAuthDataSource {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AuthLocalDataSource instance;

    private AuthLocalDataSource() {

    }

    /**
     * Returns the shared instance and constructs it only while the field is still null. The
     * private constructor makes this the only way to get one.
     */
    public static AuthLocalDataSource getInstance() {
        if (instance == null) {
            instance = new AuthLocalDataSource();
        }
        return instance;
    }

    @Override
    public void requestUserDetail(UserInfoRequestDTO dto, RequestUserInfoCallback callback) {

    }

    @Override
    public void requestSaveFaceInfo(String idCard, String name, String mobile, String houseCodes, String orgCode, RequestFaceInfoCallback callback) {

    }

    @Override
    public void requestSaveAuth(SavePersonAuthRequestDTO dto, RequestSaveAuthCallback callback) {

    }

    @Override
    public void addInmate(InmateBean inmateBean, ResultCallback<AddInmateResponseDTO> callback) {

    }

    @Override
    public void deleteInmate(String orgCode, String houseCode, String idCard, ResultCallback<Object> callback) {

    }

    @Override
    public void getInmateList(String orgCode, String houseCode, String idCard, ResultCallback<List<InmateBean>> callback) {

    }
}

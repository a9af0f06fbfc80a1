/*
 * Single entry point for the user-detail, face, auth-saving and inmate operations. It holds a
 * local and a remote IAuthDataSource, but each of the six operations shown forwards its arguments
 * unchanged to the remote source. The caller's callback is passed straight through, so results
 * arrive however the remote source delivers them.
 */
package com.norbelia.zx_info.repository;

import com.norbelia.rx_base.http.callback.ResultCallback;
import com.norbelia.zx_info.entry.bean.InmateBean;
import com.norbelia.zx_info.entry.request.SavePersonAuthRequestDTO;
import com.norbelia.zx_info.entry.request.UserInfoRequestDTO;
import com.norbelia.zx_info.entry.response.AddInmateResponseDTO;

import java.util.List;

public class AuthRepository implements IAuthDataSource {
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static AuthRepository repository;
    private IAuthDataSource mLocalDataSource;
    private IAuthDataSource mRemoteDataSource;

    private AuthRepository() {
    }

    private AuthRepository(IAuthDataSource local, IAuthDataSource remote) {
        this.mLocalDataSource = local;
        this.mRemoteDataSource = remote;
    }

    /**
     * Only the first call's sources take effect; later calls return the same instance and ignore
     * their arguments. The return type is the interface, so callers depend only on
     * IAuthDataSource.
     */
    public static IAuthDataSource getInstance(IAuthDataSource local, IAuthDataSource remote) {
        if (null == repository) {
            repository = new AuthRepository(local, remote);
        }
        return repository;
    }

    @Override
    public void requestUserDetail(UserInfoRequestDTO requestDTO, RequestUserInfoCallback callback) {
        // Pure delegation; no caching or local fallback happens at this layer.
        mRemoteDataSource.requestUserDetail(requestDTO, callback);
    }

    @Override
    public void requestSaveFaceInfo(String projectId, String groupId, String personId, String imgUrl,
                                    String uuId, RequestFaceInfoCallback callback) {
        mRemoteDataSource.requestSaveFaceInfo(projectId, groupId, personId, imgUrl, uuId, callback);
    }

    @Override
    public void requestSaveAuth(SavePersonAuthRequestDTO requestDTO, RequestSaveAuthCallback callback) {
        mRemoteDataSource.requestSaveAuth(requestDTO, callback);
    }

    @Override
    public void addInmate(InmateBean inmateBean, ResultCallback<AddInmateResponseDTO> callback) {
        mRemoteDataSource.addInmate(inmateBean, callback);
    }

    @Override
    public void deleteInmate(String groupId, String projectId, String cameraId, ResultCallback<Object> callback) {
        mRemoteDataSource.deleteInmate(groupId, projectId, cameraId, callback);
    }

    @Override
    public void getInmateList(String groupId, String projectId, String cameraId, ResultCallback<List<InmateBean>> callback) {
        mRemoteDataSource.getInmateList(groupId, projectId, cameraId, callback);
    }
}

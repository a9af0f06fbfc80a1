/*
 * Provides one shared registration data source that holds a local and a remote source but forwards
 * both operations to the remote one. The caller's DTO and listener are passed through unchanged,
 * so results and errors reach the caller exactly as the remote source reports them.
 */
package com.norbelia.register.repository;

import com.norbelia.register.entry.request.VisitorRegisterRequestDTO;
import com.norbelia.register.entry.request.VisitorRegistorHistoryRequstDTO;

public class RegisterRepository implements IRegisterDataSource {
    private static IRegisterDataSource instance = null;
    private IRegisterDataSource mLocalDataSource;
    private IRegisterDataSource mRemoteDataSource;

    private RegisterRepository(IRegisterDataSource localDataSource, IRegisterDataSource remoteDataSource) {
        this.mLocalDataSource = localDataSource;
        this.mRemoteDataSource = remoteDataSource;
    }

    /**
     * Only the first call's arguments are used; later calls return that same instance and ignore
     * the sources passed in, so the real sources must be supplied on the first call.
     */
    public static IRegisterDataSource instance(IRegisterDataSource localDataSource, IRegisterDataSource remoteDataSource) {
        if (instance == null) {
            instance = new RegisterRepository(localDataSource, remoteDataSource);
        }
        return instance;
    }

    @Override
    public void registerVisitor(VisitorRegisterRequestDTO dto, RequestRegisterVisitor visitor) {
        mRemoteDataSource.registerVisitor(dto, visitor);
    }

    @Override
    public void getRegisterHistory(VisitorRegistorHistoryRequstDTO dto, RequestRegisterHistory history) {
        mRemoteDataSource.getRegisterHistory(dto, history);
    }
}

/*
 * Builds the auth data source by handing the local and remote data sources to
 * AuthRepository.getInstance. The result is returned as its IAuthDataSource interface.
 */
package com.norbelia.zx_info.inject;

import com.norbelia.zx_info.repository.AuthRepository;
import com.norbelia.zx_info.repository.IAuthDataSource;
import com.norbelia.zx_info.repository.local.AuthLocalDataSource;
import com.norbelia.zx_info.repository.remote.AuthRemoteDataSource;

public class Injection {

    public static IAuthDataSource provideRepository() {
        return AuthRepository.getInstance(AuthLocalDataSource.getInstance(), AuthRemoteDataSource.getInstance());
    }
}

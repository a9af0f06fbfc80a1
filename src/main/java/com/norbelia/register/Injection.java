/*
 * Builds the register data source by passing the local and remote data source instances to
 * RegisterRepository.instance.
 */
package com.norbelia.register;

import com.norbelia.register.repository.IRegisterDataSource;
import com.norbelia.register.repository.RegisterRepository;
import com.norbelia.register.repository.local.RegisterLocalDataSource;
import com.norbelia.register.repository.remote.RegisterRemoteDataSource;

public class Injection {
    /**
     * Returns the interface type, so callers depend only on IRegisterDataSource.
     */
    public static IRegisterDataSource provideRepository() {
        return RegisterRepository.instance(RegisterLocalDataSource.getInstance(), RegisterRemoteDataSource.getInstance());
    }
}

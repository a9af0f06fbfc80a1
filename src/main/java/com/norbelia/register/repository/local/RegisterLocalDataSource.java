/*
 * Supplies one lazily created, process-wide registration data source. The private constructor
 * leaves getInstance as the only way to obtain it, and getInstance hands it out as the interface
 * type.
 */
package com.norbelia.register.repository.local;

import com.norbelia.register.entry.request.VisitorRegisterRequestDTO;
import com.norbelia.register.entry.request.VisitorRegistorHistoryRequstDTO;
import com.norbelia.register.repository.IRegisterDataSource;

public class RegisterLocalDataSource implements IRegisterDataSource {
    private static RegisterLocalDataSource instance;

    private RegisterLocalDataSource() {
    }

    /**
     * The first call creates the object; every later call returns that same object.
     */
    public static IRegisterDataSource getInstance() {
        if (instance == null) {
            instance = new RegisterLocalDataSource();
        }
        return instance;
    }

    @Override
    public void getRegisterHistory(VisitorRegistorHistoryRequstDTO dto, RequestRegisterHistory history) {

    }

    @Override
    public void registerVisitor(VisitorRegisterRequestDTO dto, RequestRegisterVisitor visitor) {

    }
}

/*
 * Declares a callback contract for visitor registration and registration-history lookups: each
 * call returns nothing and reports its outcome later through the listener object passed in.
 */
package com.norbelia.register.repository;

import com.norbelia.register.entry.request.VisitorRegisterRequestDTO;
import com.norbelia.register.entry.request.VisitorRegistorHistoryRequstDTO;
import com.norbelia.register.entry.response.VisitorRegistorHistoryResponse;

public interface IRegisterDataSource {
    void registerVisitor(VisitorRegisterRequestDTO dto, RequestRegisterVisitor visitor);

    void getRegisterHistory(VisitorRegistorHistoryRequstDTO dto, RequestRegisterHistory history);

    interface RequestRegisterVisitor {
        /**
         * The result is untyped, so a caller that needs a specific type must cast it.
         */
        void registerSuccess(Object obj);

        void registerError(String message);
    }

    interface RequestRegisterHistory {
        void getRegisterHistorySuccess(VisitorRegistorHistoryResponse entry);

        void getRegisterHistoryError(String message);
    }
}

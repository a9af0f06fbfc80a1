package com.norbelia.register;

import static com.norbelia.ModulesIoc.waitUntil;

import com.norbelia.register.entry.request.VisitorRegisterRequestDTO;
import com.norbelia.register.repository.IRegisterDataSource;

/** Registers visitors through the app's own repository, for the screens that list them. */
final class Visitors {

    private Visitors() {
    }

    /** Registers a visitor of owner 张三 (U1, room 101 of project P1); returns the new record id. */
    static String register(String name, String phone) throws InterruptedException {
        VisitorRegisterRequestDTO dto = new VisitorRegisterRequestDTO();
        dto.setAccountId("M1");
        dto.setProjectId("P1");
        dto.setPersonId("U1");
        dto.setRoomId("R101");
        dto.setVisitorName(name);
        dto.setPhone(phone);
        dto.setReason(1);
        Object[] result = new Object[1];
        Injection.provideRepository().registerVisitor(dto, new IRegisterDataSource.RequestRegisterVisitor() {
            @Override
            public void registerSuccess(Object obj) {
                result[0] = obj;
            }

            @Override
            public void registerError(String message) {
                result[0] = new AssertionError(message);
            }
        });
        waitUntil(() -> result[0] != null);
        if (result[0] instanceof AssertionError) throw (AssertionError) result[0];
        return (String) result[0];
    }
}

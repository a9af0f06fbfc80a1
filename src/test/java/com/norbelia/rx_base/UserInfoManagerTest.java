/*
 * Tests, under Robolectric, how UserInfoManager keeps the account id from a host account update
 * and keeps the stored name and phone when blank or null values arrive. Before each test, setUp
 * initialises XLinkDataRepo with the application and a base URL, then sets the member id M1 on it.
 */
package com.norbelia.rx_base;

import static org.junit.Assert.assertEquals;

import com.norbelia.register.RegisterManagerContainer;

import cn.aldevia.restful.XLinkDataRepo;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L1: the current user kept from the host's account update. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoManagerTest {

    @Before
    public void setUp() {
        XLinkDataRepo.init(RuntimeEnvironment.getApplication(), "http://localhost/h5/", null);
        // Each test starts with member id M1 set on the repository; the account-update test feeds
        // maps with and without a member_id against that state.
        XLinkDataRepo.getInstance().setMemberId("M1");
    }

    @Test
    public void accountUpdateWithoutMemberIdTakesUserId() {
        Map<String, Object> info = new HashMap<>();
        info.put("user_id", "U42");
        // The first update has only user_id, and the assertion after it expects that value, U42,
        // to become the account id.
        new RegisterManagerContainer().onAccountInfoUpdate(info);
        assertEquals("U42", UserInfoManager.getInstance().getAccountId());

        // The same map is reused, now with member_id M9 and a new user_id U43; the account id is
        // still expected to read U42, so an update that carries member_id does not replace it.
        info.put("member_id", "M9");
        info.put("user_id", "U43");
        new RegisterManagerContainer().onAccountInfoUpdate(info);
        assertEquals("U42", UserInfoManager.getInstance().getAccountId());
    }

    @Test
    public void emptyNameAndPhoneKeepStoredValues() {
        UserInfoManager user = UserInfoManager.getInstance();
        user.setUserName("张三");
        user.setUserphone("13800000000");
        // A name of one space and a null phone come after real values, and the checks below expect
        // the earlier values to survive both.
        user.setUserName(" ");
        user.setUserphone(null);
        assertEquals("张三", user.getUserName());
        assertEquals("13800000000", user.getUserphone());
        // Certification type 2 is expected to give the name 护照.
        assertEquals("护照", user.getCertificationName(2));
    }
}

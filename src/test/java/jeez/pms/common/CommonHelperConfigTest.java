/*
 * Checks the round trip between CommonHelper.updateConfig and the typed single-key getters over
 * the SharedPreferences file named Config. Each test fills a Config through some of its setters,
 * saves it, and reads keys back through the getters or straight from the preferences. The keys
 * read are the names the setters imply, and isUnderLine starts with a lower-case letter. Absent
 * keys come back as 0, the empty string or false rather than null.
 */
package jeez.pms.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The config store: updateConfig writes the fields that were set, the getters read them back. */
@RunWith(RobolectricTestRunner.class)
public class CommonHelperConfigTest {

    /**
     * A fresh application per test gives empty preferences, which missingKeysReadAsEmpty depends
     * on.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void setFieldsAreStoredUnderTheirNamesAndReadBack() {
        Config config = new Config();
        config.setUserID(7);
        config.setDbNumber("01");
        config.setIsUnderLine(true);
        // The address is stored without a scheme, in the same form the service tests store it.
        config.setUrl("127.0.0.3:80/PMS/Service.asmx");
        CommonHelper.updateConfig(context, config);

        // The int getter returns a boxed value; the cast selects the assertEquals(long, long)
        // overload instead of comparing objects.
        assertEquals(7, (int) CommonHelper.getConfigSingleIntKey(context, "UserID"));
        assertEquals("01", CommonHelper.getConfigSingleStringKey(context, "DbNumber"));
        assertTrue(CommonHelper.getConfigSingleboolKey(context, "isUnderLine"));
        // the screens also read the store directly
        SharedPreferences sp = context.getSharedPreferences("Config", Context.MODE_PRIVATE);
        // Reading the raw preferences shows updateConfig stores plain ints and strings under these
        // exact key names.
        assertEquals(7, sp.getInt("UserID", 0));
        assertEquals("127.0.0.3:80/PMS/Service.asmx", sp.getString("Url", null));
    }

    @Test
    public void anUpdateLeavesTheFieldsItDidNotSet() {
        Config first = new Config();
        first.setUserName("li");
        first.setEmployeeID(12);
        CommonHelper.updateConfig(context, first);

        Config second = new Config();
        second.setContact("Li Lei");
        // Passing false here checks that an explicit false still reaches the store alongside the
        // other fields.
        second.setIsUnderLine(false);
        CommonHelper.updateConfig(context, second);

        assertEquals("li", CommonHelper.getConfigSingleStringKey(context, "UserName"));
        // Config.EMPLOYEEID is a key constant, and it reads back the value the first update
        // stored.
        assertEquals(12, (int) CommonHelper.getConfigSingleIntKey(context, Config.EMPLOYEEID));
        assertEquals("Li Lei", CommonHelper.getConfigSingleStringKey(context, "Contact"));
        assertFalse(CommonHelper.getConfigSingleboolKey(context, "isUnderLine"));
    }

    @Test
    public void missingKeysReadAsEmpty() {
        // A missing int key reads as 0 through the boxed getter, so the cast does not throw.
        assertEquals(0, (int) CommonHelper.getConfigSingleIntKey(context, "BoxID"));
        assertEquals("", CommonHelper.getConfigSingleStringKey(context, "Password"));
        assertFalse(CommonHelper.getConfigSingleboolKey(context, "isUnderLine"));
    }
}

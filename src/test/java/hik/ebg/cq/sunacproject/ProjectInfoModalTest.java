/*
 * Checks the project picker on CheckListActivity against an IocGateway started through ModulesIoc,
 * whose store holds the projects the picker lists. Setup adds a second project, P2, so the list
 * has two rows. The test opens the picker, checks that the current project's row is coloured apart
 * from the other, and taps P2. It then expects the option button's text, the project id saved in
 * SPUtils and a queryVisitorRecord call carrying projectId P2 to follow. The gateway is stopped
 * after each test.
 */
package hik.ebg.cq.sunacproject;

import static com.norbelia.ModulesIoc.tapRow;
import static com.norbelia.ModulesIoc.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.norbelia.ModulesIoc;
import com.norbelia.register.R;
import com.norbelia.register.check.CheckListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ioc.IocGateway;

/** I1: the project picker of the review list switches the list to the project picked. */
@RunWith(RobolectricTestRunner.class)
public class ProjectInfoModalTest {
    private IocGateway gw;

    @Before
    public void setUp() throws Exception {
        gw = ModulesIoc.start();
        JsonObject second = new JsonObject();
        second.addProperty("id", "P2");
        second.addProperty("projectId", "P2");
        // The second project's name and ids differ from the first's, so the row tapped and the
        // saved id P2 can only come from it.
        second.addProperty("name", "晨光花园二期");
        gw.store().all("projects").add(second);
    }

    @After
    public void tearDown() {
        gw.stop();
    }

    @Test
    public void pickedProjectBecomesCurrent() throws Exception {
        CheckListActivity a = Robolectric.buildActivity(CheckListActivity.class).setup().get();
        TextView option = a.findViewById(R.id.option_btn);
        // Once the list loads, the button shows the store's first project; the click below waits
        // for that.
        waitUntil(() -> "晨光花园".contentEquals(option.getText()));

        option.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // the shown project is marked in the list
        android.view.ViewGroup rows = popup.getContentView().findViewById(hik.ebg.cq.sunacproject.R.id.list_view);
        waitUntil(() -> rows.getChildCount() == 2);
        // Row 0 is the project shown, since P2 was appended after it; its text colour must differ
        // from row 1's.
        assertNotEquals(((TextView) rows.getChildAt(0)).getCurrentTextColor(), ((TextView) rows.getChildAt(1)).getCurrentTextColor());
        tapRow(popup::getContentView, "晨光花园二期");

        assertEquals("晨光花园二期", option.getText().toString());
        assertEquals("P2", SPUtils.getInstance().getString("sp_key_project_id"));
        // The reload happens asynchronously, so the gateway's received requests are polled until
        // one to queryVisitorRecord names P2.
        waitUntil(() -> gw.received().stream().anyMatch(r -> r.path.endsWith("queryVisitorRecord")
                && "P2".equals(r.param("projectId"))));
    }
}

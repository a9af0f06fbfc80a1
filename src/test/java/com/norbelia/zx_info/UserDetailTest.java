/*
 * Opens UserDetailActivity for resident U1 (type 1, big category 1, project P1, room R101) and
 * waits for the name 张三 to load. It checks the face image, the title and save text against the
 * title bar colour, and the tappable permission and cohabitant entries. It then picks 1栋 and 1单元
 * in PermissionSelectActivity, hands the result back, and saves. Finally it checks the stored
 * authRegionIds and opens the screen again to see the region read back.
 */
package com.norbelia.zx_info;

import static com.norbelia.ModulesIoc.assertTappable;
import static com.norbelia.ModulesIoc.tapRow;
import static com.norbelia.ModulesIoc.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.norbelia.ModulesIoc;
import com.norbelia.zx_info.detail.UserDetailActivity;
import com.norbelia.zx_info.permission.PermissionSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ioc.IocGateway;

/** F2: the person's stored face shows; a door region granted on the person screen is saved and read back next time. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailTest {
    private IocGateway gw;

    @Before
    public void setUp() throws Exception {
        gw = ModulesIoc.start();
    }

    @After
    public void tearDown() {
        gw.stop();
    }

    @Test
    public void savedRegionIsReadBack() throws Exception {
        UserDetailActivity a = open();
        android.widget.ImageView face = a.findViewById(R.id.iv_header); // the face the gateway holds, not the grey placeholder
        // The image loads asynchronously, so the test polls until the view holds a BitmapDrawable.
        waitUntil(() -> face.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        TextView title = a.findViewById(com.norbelia.rx_base.R.id.rx_title_text);
        assertEquals("业主信息", title.getText().toString());
        // The cast assumes the bar's background is a ColorDrawable; any other drawable makes the
        // test throw a ClassCastException.
        int bar = ((android.graphics.drawable.ColorDrawable) a.findViewById(R.id.title_bar).getBackground()).getColor();
        // This only checks that the title colour differs from the bar; the save text below has the
        // stricter contrast floor of 3.
        assertNotEquals(title.getCurrentTextColor(), bar);
        TextView save = a.findViewById(com.norbelia.rx_base.R.id.rx_title_right_text);
        assertTrue("保存 reads on its bar", save.isShown() && "保存".contentEquals(save.getText()) && jeez.pms.jobs.TodoJobsTest.contrast(save.getCurrentTextColor(), bar) >= 3);
        TextView permission = a.findViewById(R.id.tv_permission);
        // Before any pick, the permission row shows the zx_select_no text.
        assertEquals(a.getString(R.string.zx_select_no), permission.getText().toString());
        assertTappable(permission, a.getString(R.string.zx_select_no));
        assertTappable(a.findViewById(R.id.btn_inmate), "同住人");

        permission.performClick();
        // The picker is built by hand from the queued intent, because Robolectric does not open
        // started activities.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        PermissionSelectActivity picker = Robolectric.buildActivity(PermissionSelectActivity.class, pick).setup().get();
        tapRow(() -> picker.getWindow().getDecorView(), "1栋");
        tapRow(() -> picker.getWindow().getDecorView(), "1单元");
        assertTappable(picker.findViewById(R.id.tv_done), "完成");
        picker.findViewById(R.id.tv_done).performClick();
        // The result carries no data, yet the label is expected to read 1单元 right after it is
        // delivered.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals("1单元", permission.getText().toString());

        a.findViewById(R.id.title_bar).findViewById(com.norbelia.rx_base.R.id.rx_title_right_text).performClick();
        waitUntil(a::isFinishing);
        // The person's authRegionIds must be a JSON array holding the single region id RU1.
        assertEquals("[\"RU1\"]", gw.store().first("persons", "personId", "U1").get("authRegionIds").toString());

        // A new activity instance must show the saved region, not only the one that made the
        // choice.
        UserDetailActivity again = open();
        assertEquals("1单元", ((TextView) again.findViewById(R.id.tv_permission)).getText().toString());
    }

    /**
     * Builds the detail intent and returns only once the name 张三 shows, so the callers see loaded
     * details.
     */
    private static UserDetailActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class)
                .putExtra("intent_person_type", 1).putExtra("intent_person_big_category", 1)
                .putExtra("intent_person_id", "U1").putExtra("project_id", "P1").putExtra("intent_room_id", "R101");
        UserDetailActivity a = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
        waitUntil(() -> "张三".contentEquals(((TextView) a.findViewById(R.id.tv_name)).getText()));
        return a;
    }
}

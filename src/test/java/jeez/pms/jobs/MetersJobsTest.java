package jeez.pms.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.widget.EditText;
import android.widget.TextView;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;
import jeez.pms.mobilesys.MeterActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.WorkModuleActivity;
import jeez.pms.mobilesys.inspection.EquipmentBillActivity;
import jeez.pms.mobilesys.inspection.FreeInspectionActivity;
import jeez.pms.mobilesys.undertakecheck.UndertakeCheckListActivity;
import standin.pms.PmsServer;

/** Jobs 38–48 of jobs-jeez.md (meters, inspection, devices, undertake check, stock) against the PMS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MetersJobsTest {
    private PmsServer server;

    @Before
    public void startServer() throws Exception {
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", System.currentTimeMillis());
        for (int i = 0; server == null; i++) {
            try {
                server = PmsServer.start(new File("src/test/resources/jeez/meters/meters-pms.json"));
            } catch (java.net.BindException e) {
                if (i > 300) throw e;
                Thread.sleep(500);
            }
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** the service grid of the work module, as (icon, name) pairs, after logging in as the user */
    private static List<String> serviceGrid(WorkModuleActivity wm) {
        GridView grid = wm.findViewById(R.id.serviceGridView);
        ListAdapter a = grid.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, grid);
            out.add(String.valueOf(v.getTag()));
        }
        return out;
    }

    private static String click(WorkModuleActivity wm, int icon) {
        GridView grid = wm.findViewById(R.id.serviceGridView);
        List<String> tags = serviceGrid(wm);
        int pos = tags.indexOf(String.valueOf(icon));
        View v = grid.getAdapter().getView(pos, null, grid);
        wm.onItemClick(grid, v, pos, pos);
        Intent next = shadowOf(wm).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void serviceGridShowsTheModulesTheUserMayUseAndOpensThem() throws Exception {
        TodoJobsTest.login("1001");
        WorkModuleActivity wm = Robolectric.buildActivity(WorkModuleActivity.class).setup().get();
        // 1001 is no admin and the company checks UI rights: undertake check (UI 15612) is not granted
        assertEquals(Arrays.asList(String.valueOf(R.drawable.ic_ybcb_default), String.valueOf(R.drawable.ic_xunjian_default),
                String.valueOf(R.drawable.ic_zyxj_default)), serviceGrid(wm));
        assertEquals(MeterActivity.class.getName(), click(wm, R.drawable.ic_ybcb_default));
        assertEquals(EquipmentBillActivity.class.getName(), click(wm, R.drawable.ic_xunjian_default));
        assertEquals(FreeInspectionActivity.class.getName(), click(wm, R.drawable.ic_zyxj_default));
    }

    @Test
    public void adminSeesEveryServiceModuleOfTheCompany() throws Exception {
        TodoJobsTest.login("1002");
        WorkModuleActivity wm = Robolectric.buildActivity(WorkModuleActivity.class).setup().get();
        assertEquals(4, serviceGrid(wm).size());
        assertEquals(UndertakeCheckListActivity.class.getName(), click(wm, R.drawable.ic_cjcy_default));
    }

    private JSONObject sent(String kind) {
        for (JSONObject r : server.service().rows("records")) {
            if (kind.equals(r.optString("Kind"))) return r;
        }
        return null;
    }

    @Test
    public void meterReadingIsDownloadedWithTheSyncAndSubmitted() throws Exception {
        TodoJobsTest.login("1001");
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", 0L);
        org.robolectric.android.controller.ActivityController<MeterActivity> c =
                Robolectric.buildActivity(MeterActivity.class).create().start().postCreate(null);
        MeterActivity m = c.get();
        // the scan beep's sound file can't be opened under Robolectric on Java 17: give it a player
        ReflectionHelpers.setField(m, "mediaPlayer", new android.media.MediaPlayer());
        c.resume().visible();
        // the sync brings box 91 and its meter M001 down; the screen shows the meter to read
        TodoJobsTest.waitFor(() -> ((TextView) ReflectionHelpers.getField(m, "auto_metercode")).getText().length() > 0);
        assertEquals("M001", ((TextView) ReflectionHelpers.getField(m, "auto_metercode")).getText().toString());
        ((EditText) m.findViewById(R.id.et_nowreadnum)).setText("99999999");
        m.findViewById(R.id.btn_metersave).performClick();
        assertEquals("读数超过最大回程", ShadowToast.getTextOfLatestToast());
        assertEquals(null, sent("MeterData"));
        ((EditText) m.findViewById(R.id.et_nowreadnum)).setText("131");
        m.findViewById(R.id.btn_metersave).performClick();
        TodoJobsTest.waitFor(() -> sent("MeterData") != null);
        assertTrue(sent("MeterData").toString(), sent("MeterData").toString().contains("M001"));
        assertTrue(sent("MeterData").toString().contains("131"));
    }

    @Test
    public void freeInspectionFindsTheScannedPointOrSaysThereIsNone() throws Exception {
        TodoJobsTest.login("1001");
        FreeInspectionActivity f = Robolectric.buildActivity(FreeInspectionActivity.class).setup().get();
        TextView point = (TextView) ReflectionHelpers.getField(f, "mPointName");
        f.sendBroadcast(new Intent("action.broadcast.smartshell.data").putExtra("kind", 1).putExtra("smartshell_data", "barcode:P001"));
        TodoJobsTest.waitFor(() -> point.getText().length() > 0);
        assertEquals("水泵房巡检点", point.getText().toString());
        assertEquals("1号水泵", ((TextView) ReflectionHelpers.getField(f, "mName")).getText().toString());
        f.sendBroadcast(new Intent("action.broadcast.smartshell.data").putExtra("kind", 1).putExtra("smartshell_data", "barcode:NOPE"));
        TodoJobsTest.waitFor(() -> "未查找到对应节点...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", point.getText().toString());
    }
}

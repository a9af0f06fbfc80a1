/*
 * Covers adding, deleting and changing the face of a cohabitant against the gateway's in-memory
 * store. Each test opens InmateActivity for resident U1 in project P1 and room R101. It then
 * builds, by hand, the AddInmateActivity that the list started for a result. Dialogs and pickers
 * are fragments found by tag through page, and the title bar's right text, found through
 * rightText, is the button used on both screens. The first test types a name, picks a gender and
 * relationship, and confirms saving without a face. It then checks the stored record and the list
 * row. The other two seed record C1 straight into the store and then delete it or save a new face
 * URL on leaving.
 */
package com.norbelia.zx_info;

import static com.norbelia.ModulesIoc.hasRow;
import static com.norbelia.ModulesIoc.tapRow;
import static com.norbelia.ModulesIoc.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.norbelia.ModulesIoc;
import com.norbelia.zx_info.inmate.add.AddInmateActivity;
import com.norbelia.zx_info.inmate.list.InmateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ioc.IocGateway;

/** F3: a cohabitant added for a resident shows in that resident's cohabitant list. */
@RunWith(RobolectricTestRunner.class)
public class InmateTest {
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
    public void addedCohabitantIsListed() throws Exception {
        // Only this test adds intent_user_type 1; the other tests open the list without it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InmateActivity.class)
                .putExtra("intent_person_id", "U1").putExtra("project_id", "P1")
                .putExtra("intent_room_id", "R101").putExtra("intent_user_type", 1);
        InmateActivity list = Robolectric.buildActivity(InmateActivity.class, intent).setup().get();
        // The wait makes sure the list request has reached the gateway before the add flow starts.
        waitUntil(() -> gw.received().stream().anyMatch(r -> r.path.endsWith("queryCurrentLiverConhabits")));

        rightText(list).performClick();
        // Robolectric does not open started activities, so the add screen is built below from this
        // queued intent.
        Intent addIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        AddInmateActivity add = Robolectric.buildActivity(AddInmateActivity.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.tv_name)).setText("小明");
        add.findViewById(R.id.tv_gender).performClick();
        // The gender and relationship pickers both show in a fragment tagged "modal", read again
        // for each pick.
        tapRow(() -> page(add, "modal"), "男");
        add.findViewById(R.id.tv_relationship).performClick();
        tapRow(() -> page(add, "modal"), "子女");
        rightText(add).performClick();
        // no face yet: confirm saving without one
        waitUntil(() -> page(add, "CommonTipModal") != null);
        // rx_tip_submit is the confirming button of the CommonTipModal dialog that warns about the
        // missing face.
        page(add, "CommonTipModal").findViewById(com.norbelia.rx_base.R.id.rx_tip_submit).performClick();
        // The screen finishing marks the save as done, so the store is read only after it.
        waitUntil(add::isFinishing);

        JsonObject saved = gw.store().first("conhabits", "name", "小明");
        assertEquals("U1", saved.get("relatedPersonId").getAsString());
        // Choosing 子女 is expected to store relationShip as 3, the same value the seeded records
        // below use.
        assertEquals(3, saved.get("relationShip").getAsInt());
        // The add screen's result is handed back to the list by hand, and the list must then show
        // the new row.
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
        waitUntil(() -> hasRow(list.findViewById(R.id.inmate_rv), "小明"));
    }

    @Test
    public void deletedCohabitantIsGone() throws Exception {
        // The seeded record is tied to U1, P1 and R101, the same values the list intent carries,
        // so it should show in that list.
        JsonObject stored = new JsonObject();
        stored.addProperty("conhabitId", "C1");
        stored.addProperty("relatedPersonId", "U1");
        stored.addProperty("projectId", "P1");
        stored.addProperty("roomId", "R101");
        stored.addProperty("name", "小红");
        stored.addProperty("sex", 2);
        stored.addProperty("relationShip", 3);
        // The record is added straight to the list returned by all, so it is in the store before
        // the list screen asks for it.
        gw.store().all("conhabits").add(stored);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InmateActivity.class)
                .putExtra("intent_person_id", "U1").putExtra("project_id", "P1").putExtra("intent_room_id", "R101");
        InmateActivity list = Robolectric.buildActivity(InmateActivity.class, intent).setup().get();
        tapRow(() -> list.findViewById(R.id.inmate_rv), "小红");

        Intent editIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        AddInmateActivity edit = Robolectric.buildActivity(AddInmateActivity.class, editIntent).setup().get();
        // This delete button is on the edit screen and opens a confirm dialog tagged "delete".
        edit.findViewById(R.id.btn_delete).performClick();
        waitUntil(() -> page(edit, "delete") != null);
        // The dialog's confirm button has the same id, so it is looked up inside the dialog's view
        // rather than the activity.
        page(edit, "delete").findViewById(R.id.btn_delete).performClick();
        waitUntil(edit::isFinishing);
        // An empty conhabits list shows that the delete reached the store.
        assertEquals(0, gw.store().all("conhabits").size());
    }

    @Test
    public void leavingWithANewFaceSavesIt() throws Exception {
        JsonObject stored = new JsonObject();
        stored.addProperty("conhabitId", "C1");
        stored.addProperty("relatedPersonId", "U1");
        stored.addProperty("projectId", "P1");
        stored.addProperty("roomId", "R101");
        stored.addProperty("name", "小红");
        stored.addProperty("sex", 2);
        stored.addProperty("relationShip", 3);
        gw.store().all("conhabits").add(stored);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InmateActivity.class)
                .putExtra("intent_person_id", "U1").putExtra("project_id", "P1").putExtra("intent_room_id", "R101");
        InmateActivity list = Robolectric.buildActivity(InmateActivity.class, intent).setup().get();
        tapRow(() -> list.findViewById(R.id.inmate_rv), "小红");

        Intent editIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        AddInmateActivity edit = Robolectric.buildActivity(AddInmateActivity.class, editIntent).setup().get();
        // Tapping the face first shows a privacy prompt; confirming it starts the face screen for
        // a result.
        edit.findViewById(R.id.tv_face).performClick();
        waitUntil(() -> page(edit, "privacy") != null);
        page(edit, "privacy").findViewById(com.norbelia.rx_base.R.id.rx_tip_submit).performClick();
        Intent face = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The face screen's reply is delivered by hand, with the new URL in intent_face_url.
        shadowOf(edit).receiveResult(face, Activity.RESULT_OK, new Intent().putExtra("intent_face_url", "http://faces.example/c1.jpg"));
        // back with the new face unsaved: confirm "save and leave"
        edit.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // Leaving with an unsaved face brings up a CommonTipModal; its submit button saves and
        // leaves.
        waitUntil(() -> page(edit, "CommonTipModal") != null);
        page(edit, "CommonTipModal").findViewById(com.norbelia.rx_base.R.id.rx_tip_submit).performClick();
        waitUntil(edit::isFinishing);
        // The stored record C1 must now hold the returned face URL.
        assertEquals("http://faces.example/c1.jpg", gw.store().first("conhabits", "conhabitId", "C1").get("faceUrl").getAsString());
    }

    /**
     * Returns the title bar's right-hand text view: the add button on the list and the save button
     * on the add screen.
     */
    private static View rightText(Activity a) {
        return a.findViewById(R.id.title_bar).findViewById(com.norbelia.rx_base.R.id.rx_title_right_text);
    }

    /**
     * Returns null until a fragment with the tag exists and has a view, which the waits in the
     * tests rely on.
     */
    private static View page(FragmentActivity a, String tag) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getView();
    }
}

/*
 * Drives FaceInfoActivity, opened from FaceEntryActivity for person P9, through showing the stored
 * face, retaking it with the camera and deleting it, and checks the gateway store and the result
 * each screen returns. The entry screen is opened through ARouter with face_state 1 and starts the
 * info screen for a result; that intent is built into a real activity, and its result is fed back
 * to the entry screen by hand. showInfo waits until the face bitmap is drawn and checks the fetch
 * request the gateway received. A third test reaches the same screens through the container host
 * route with a synced account and checks that the account's own face is fetched.
 */
package com.calnonia.face;

import static com.calnonia.face.FaceFixture.FACE_ENTRY;
import static com.calnonia.face.FaceFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calnonia.face.activity.FaceEntryActivity;
import com.calnonia.face.activity.FaceInfoActivity;
import com.google.gson.JsonObject;

import cn.aldevia.router.BANavigationCallback;
import cn.aldevia.router.BARoute;
import cn.aldevia.xlholder.XLHolderApi;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.ioc.IocGateway;

/** J2: the current face is shown, retaken with the camera, then deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceInfoTest {
    private IocGateway gw;
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        gw = FaceFixture.start();
        // Granted before any screen opens, so the camera and album paths are not held up by
        // permission requests.
        FaceFixture.grant();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        gw.stop();
    }

    @Test
    public void faceIsShownRetakenAndDeleted() throws Exception {
        FaceEntryActivity entry = openEntry();
        Intent infoIntent = shadowOf(entry).getNextStartedActivityForResult().intent;
        FaceInfoActivity info = showInfo(infoIntent);
        for (int id : new int[] {R.id.iv_back, R.id.iv_more}) { // pictures of their words 返回, 更多
            assertTrue(((android.widget.ImageView) info.findViewById(id)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        }

        // retake: camera after the privacy notice
        info.findViewById(R.id.iv_more).performClick();
        // Choosing take-photo first shows a privacy notice, and only its submit button starts the
        // camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.calnonia_face_take_photo).performClick();
        FaceFixture.fragment(info, "privacy").getView().findViewById(com.norbelia.rx_base.R.id.rx_tip_submit).performClick();
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The EXTRA_OUTPUT URI is where the screen expects the camera to write; only its last
        // segment is used to find the file under the cache directory.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes the shot to the shared file (the provider's cache-path "calnonia_face/")
        java.io.File shot = new java.io.File(new java.io.File(info.getCacheDir(), "calnonia_face"), output.getLastPathSegment());
        try (OutputStream out = new java.io.FileOutputStream(shot)) {
            FaceFixture.drawPicture(out);
        }
        // A null data intent is what a camera returns after writing to EXTRA_OUTPUT, so the screen
        // has to read the shot from that file.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        FaceFixture.crop(info);
        waitUntil(info::isFinishing);
        JsonObject person = gw.store().first("persons", "personId", "P9");
        // Once the retaken picture is uploaded, the person's faceId is no longer the data's OLD1.
        assertNotEquals("OLD1", person.get("faceId").getAsString());
        Intent retaken = shadowOf(info).getResultIntent();
        assertEquals(person.get("faceUrl").getAsString(), retaken.getStringExtra("intent_face_url"));
        // The info screen's result is handed back to the entry screen by hand; the entry screen
        // then finishes with the same face URL.
        shadowOf(entry).receiveResult(infoIntent, shadowOf(info).getResultCode(), retaken);
        assertTrue(entry.isFinishing());
        assertEquals(person.get("faceUrl").getAsString(), shadowOf(entry).getResultIntent().getStringExtra("intent_face_url"));

        // reopened, it shows the new face (the oval's colour in the middle); then delete it
        FaceInfoActivity again = showInfo(infoIntent);
        android.graphics.Bitmap shown = ((BitmapDrawable) ((ImageView) again.findViewById(R.id.iv_face)).getDrawable()).getBitmap();
        int mid = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // Red near 240 and blue near 170 is the oval's colour from drawPicture; the blue
        // background would be far off, for example |40-240| + |200-170| = 230.
        assertTrue(Math.abs(android.graphics.Color.red(mid) - 240) + Math.abs(android.graphics.Color.blue(mid) - 170) < 40);
        again.findViewById(R.id.iv_more).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.calnonia_face_delete).performClick();
        FaceFixture.fragment(again, "CommonTipModal").getView().findViewById(com.norbelia.rx_base.R.id.rx_tip_submit).performClick();
        // After the delete the screen stays open and shows its empty layout instead of finishing.
        waitUntil(() -> again.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertFalse(gw.store().first("persons", "personId", "P9").has("faceUrl"));
        // Going back sets the result, and an empty face URL tells the caller that the face is
        // gone.
        again.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("", shadowOf(again).getResultIntent().getStringExtra("intent_face_url"));
    }

    @Test
    public void noFaceOffersTheChoiceWithoutDelete() throws Exception {
        // Removing faceUrl from the stored person leaves the screen with no face to show.
        gw.store().first("persons", "personId", "P9").remove("faceUrl");
        Intent infoIntent = shadowOf(openEntry()).getNextStartedActivityForResult().intent;
        FaceInfoActivity info = Robolectric.buildActivity(FaceInfoActivity.class, infoIntent).setup().get();
        // With no face, the screen shows its empty layout and opens the choice dialog by itself,
        // with the delete option hidden.
        waitUntil(() -> info.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        assertEquals(View.GONE, choice.findViewById(R.id.calnonia_face_delete).getVisibility());
    }

    @Test
    public void hostRouteShowsTheAccountsOwnFace() throws Exception {
        XLHolderApi host = XLHolderApi.getInstance(RuntimeEnvironment.getApplication());
        Map<String, Object> account = new HashMap<>();
        account.put("access_token", "t1");
        account.put("member_id", "M1");
        host.syncXLinkAuthInfo(account);
        // as MainActivity.toIOCPage sends it
        Map<String, Object> args = new HashMap<>();
        args.put("intent_camera_forward_only", false);
        args.put("face_state", 1);
        // The callbacks are ignored; the test judges success by the container built and the intent
        // started.
        host.router(FACE_ENTRY, args, new BANavigationCallback() {
            public void onFound(BARoute route) { }
            public void onLost(BARoute route) { }
            public void onArrival(BARoute route) { }
            public void onInterrupt(BARoute route) { }
        });
        // Routing to a path under face_manager builds a FaceManagerContainer on the host.
        assertTrue(host.getContainer("face_manager") instanceof FaceManagerContainer);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FaceEntryActivity entry = Robolectric.buildActivity(FaceEntryActivity.class, intent).setup().get();
        Intent infoIntent = shadowOf(entry).getNextStartedActivityForResult().intent;
        FaceInfoActivity info = Robolectric.buildActivity(FaceInfoActivity.class, infoIntent).setup().get();
        waitUntil(() -> ((ImageView) info.findViewById(R.id.iv_face)).getDrawable() instanceof BitmapDrawable);
        // No person id is routed, so the face is fetched through the fetchFace path with the
        // synced member id M1 as accountId.
        assertTrue(gw.received().stream().anyMatch(r -> r.path.endsWith("/zhenxin/fetchFace") && "M1".equals(r.query.get("accountId"))));
    }

    private FaceEntryActivity openEntry() {
        // A person id with face_state 1 makes the entry screen start the info screen instead of
        // the album.
        ARouter.getInstance().build(FACE_ENTRY).withString("intent_person_id", "P9").withString("project_id", "PJ1")
                .withBoolean("intent_is_fase_zhenxin_other", true).withInt("face_state", 1).navigation(caller, 100);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FaceEntryActivity.class, intent).setup().get();
    }

    private FaceInfoActivity showInfo(Intent infoIntent) throws InterruptedException {
        assertEquals(FaceInfoActivity.class.getName(), infoIntent.getComponent().getClassName());
        FaceInfoActivity info = Robolectric.buildActivity(FaceInfoActivity.class, infoIntent).setup().get();
        waitUntil(() -> ((ImageView) info.findViewById(R.id.iv_face)).getDrawable() instanceof BitmapDrawable); // the face drawn
        assertEquals(View.GONE, info.findViewById(R.id.empty_layout).getVisibility());
        // Each showInfo call checks that a fetch for P9 reached the gateway through the
        // fetchOtherFace path.
        assertTrue(gw.received().stream().anyMatch(r -> r.path.endsWith("/fetchOtherFace") && "P9".equals(r.query.get("personId"))));
        return info;
    }
}

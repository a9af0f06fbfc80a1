/*
 * Drives FaceEntryActivity through its album, crop, upload and delete flows against an IocGateway
 * loaded with face data, then reads the gateway's store to see what each flow changed. Each screen
 * is reached as a caller would reach it, through ARouter from a plain activity, and the intent it
 * started is built into a real activity. Album and uCrop results are fed back with receiveResult,
 * and waitUntil idles the looper while the background upload or delete runs. A flow is treated as
 * done when the activity finishes; its result code and extras are then compared with the person
 * and picture stored in the gateway.
 */
package com.calnonia.face;

import static com.calnonia.face.FaceFixture.FACE_ENTRY;
import static com.calnonia.face.FaceFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.calnonia.face.activity.FaceEntryActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.ioc.IocGateway;

/** J1: a face picked from the album is cropped, uploaded as the person's face, then deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceEntryTest {
    private IocGateway gw;
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        gw = FaceFixture.start();
        // A fully set-up activity is needed because open navigates from it for a result and then
        // reads the intent it started.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        gw.stop();
    }

    @Test
    public void albumFaceIsUploadedThenDeleted() throws Exception {
        // Camera and storage permissions are granted before the screen opens, so it goes straight
        // to the album without asking.
        FaceFixture.grant();
        // With source_type 1 the screen starts an ACTION_PICK album intent, as the assert below
        // shows.
        FaceEntryActivity entry = open(ARouter.getInstance().build(FACE_ENTRY).withString("intent_person_id", "U2")
                .withString("project_id", "PJ1").withBoolean("intent_is_fase_zhenxin_other", true)
                .withInt("face_state", 0).withInt("source_type", 1));
        Intent pick = shadowOf(entry).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked picture is a file URI of the drawn 600x900 JPEG; the screen answers by
        // starting the crop screen, which FaceFixture.crop runs.
        shadowOf(entry).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(FaceFixture.picture())));
        FaceFixture.crop(entry);
        // The upload runs off the main thread, so the looper is idled repeatedly until the screen
        // finishes.
        waitUntil(entry::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        Intent result = shadowOf(entry).getResultIntent();
        JsonObject person = gw.store().first("persons", "personId", "U2");
        // The returned URL and picture id must match what the gateway stored on the person, which
        // links the result to this upload.
        assertEquals(person.get("faceUrl").getAsString(), result.getStringExtra("intent_face_url"));
        assertEquals(person.get("faceId").getAsString(), result.getStringExtra("intent_face_pic_id"));
        JsonObject pic = gw.store().first("facePictures", "pictureId", person.get("faceId").getAsString());
        // The gateway keeps the picture as base64 JPEG in its data field, decoded here so its size
        // can be checked.
        byte[] jpeg = java.util.Base64.getDecoder().decode(pic.get("data").getAsString());
        android.graphics.Bitmap uploaded = android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The 600x900 input arrives as 480x640, a 3:4 picture from a 2:3 one, so it was cropped
        // and scaled before upload rather than sent as picked.
        assertEquals(480, uploaded.getWidth());
        assertEquals(640, uploaded.getHeight());
        assertEquals("PJ1", pic.get("projectId").getAsString());

        // The delete flow is a second screen opened with the show-delete flag; it shows a choice
        // dialog instead of starting the album.
        FaceEntryActivity delete = open(ARouter.getInstance().build(FACE_ENTRY).withString("intent_person_id", "U2")
                .withBoolean("intent_person_show_delete", true));
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.calnonia_face_delete).performClick();
        // Delete leads to a tip modal, and only pressing its submit button sends the delete
        // request.
        FaceFixture.fragment(delete, "CommonTipModal").getView().findViewById(com.norbelia.rx_base.R.id.rx_tip_submit).performClick();
        waitUntil(delete::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
        assertEquals(FaceEntryActivity.FACE_DELETE_SUCCESS, shadowOf(delete).getResultIntent().getIntExtra("intent_person_face_delete_state", -1));
        // After the delete, the stored person no longer has a faceUrl.
        assertFalse(gw.store().first("persons", "personId", "U2").has("faceUrl"));
    }

    @Test
    public void onlyUploadLeavesThePersonAlone() throws Exception {
        FaceFixture.grant();
        // With only-upload set, the picture is stored and its URL returned, but it is not attached
        // to the person.
        FaceEntryActivity entry = open(ARouter.getInstance().build(FACE_ENTRY).withString("intent_person_id", "U2")
                .withBoolean("intent_is_fase_zhenxin_other", true).withBoolean("intent_only_upload", true)
                .withInt("source_type", 1));
        Intent pick = shadowOf(entry).getNextStartedActivityForResult().intent;
        shadowOf(entry).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(FaceFixture.picture())));
        FaceFixture.crop(entry);
        waitUntil(entry::isFinishing);
        assertNotNull(shadowOf(entry).getResultIntent().getStringExtra("intent_face_url"));
        assertEquals(3, gw.store().all("facePictures").size()); // the data's two and this one
        assertFalse(gw.store().first("persons", "personId", "U2").has("faceUrl"));
    }

    @Test
    public void refusedPermissionClosesWithoutResult() throws Exception {
        // No permissions are granted here, so opening the screen asks for them first.
        FaceEntryActivity entry = open(ARouter.getInstance().build(FACE_ENTRY).withInt("source_type", 1));
        // only the system's permission screen starts, no album
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(entry).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(entry).getNextStartedActivityForResult());
        assertNotNull(FaceFixture.fragment(entry, "calnonia_face_permission"));
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(entry).getLastRequestedPermission();
        // Denying the first of the three requested permissions, even with the other two granted,
        // closes the screen with RESULT_CANCELED.
        entry.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(entry.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(entry).getResultCode());
    }

    @Test
    public void deletingAMissingFaceFails() throws Exception {
        FaceFixture.grant();
        // No face is uploaded for U2 in this test before the delete is confirmed, and the screen
        // ends with RESULT_CANCELED.
        FaceEntryActivity delete = open(ARouter.getInstance().build(FACE_ENTRY).withString("intent_person_id", "U2")
                .withBoolean("intent_person_show_delete", true));
        ShadowDialog.getLatestDialog().findViewById(R.id.calnonia_face_delete).performClick();
        FaceFixture.fragment(delete, "CommonTipModal").getView().findViewById(com.norbelia.rx_base.R.id.rx_tip_submit).performClick();
        waitUntil(delete::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(delete).getResultCode());
    }

    @Test
    public void notAPictureIsNotUploaded() throws Exception {
        FaceFixture.grant();
        FaceEntryActivity entry = open(ARouter.getInstance().build(FACE_ENTRY).withString("intent_person_id", "U2")
                .withBoolean("intent_is_fase_zhenxin_other", true).withInt("source_type", 1));
        Intent pick = shadowOf(entry).getNextStartedActivityForResult().intent;
        // A text file with a .jpg name checks that the screen goes by the file's content, not its
        // extension.
        java.io.File text = new java.io.File(entry.getFilesDir(), "note.jpg");
        java.nio.file.Files.write(text.toPath(), "not a picture".getBytes());
        shadowOf(entry).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        FaceFixture.crop(entry);
        // Checked without waitUntil: the screen has already finished by the time the crop result
        // is handed back.
        assertTrue(entry.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(entry).getResultCode());
        assertEquals(2, gw.store().all("facePictures").size()); // the data's two
    }

    /** Navigates from the caller as UserDetailActivity does and starts the screen it asked for. */
    private FaceEntryActivity open(Postcard postcard) {
        // Navigating with request code 100 starts the screen for a result, so its intent is queued
        // on the caller's shadow as a started-for-result activity.
        postcard.navigation(caller, 100);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(FaceEntryActivity.class.getName(), intent.getComponent().getClassName());
        // The screen is built from the routed intent, so it sees the extras exactly as ARouter
        // packed them.
        return Robolectric.buildActivity(FaceEntryActivity.class, intent).setup().get();
    }
}

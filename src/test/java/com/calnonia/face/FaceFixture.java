/*
 * Sets up what each face test needs: an IocGateway on the face data with the repo and API config
 * pointed at it, the entry route registered with ARouter, and a FileProvider installed under the
 * authority the face code uses. It also draws a test JPEG, replays the uCrop screen on a started
 * crop intent, and idles the main looper for fragments and background work. start has to run first
 * in each test, because it sets up the provider, the route and the gateway URL.
 */
package com.calnonia.face;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calnonia.face.activity.FaceEntryActivity;
import com.calnonia.face.entry.FaceDetectOutlet;
import com.yalantis.ucrop.UCropActivity;

import cn.aldevia.restful.XLinkApiConfig;
import cn.aldevia.restful.XLinkDataRepo;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.ioc.IocGateway;

/** Gateway stand-in on the face data, the entry route and file provider as the app's start sets them, a made picture. */
final class FaceFixture {
    /**
     * The route path shared by the tests; start registers FaceEntryActivity under it.
     */
    static final String FACE_ENTRY = "/face_manager/hdj/face-entry";

    private FaceFixture() {
    }

    static IocGateway start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IocGateway gw = new IocGateway().start(new File(FaceFixture.class.getResource("/com/calnonia/face/ioc-face.json").toURI()));
        // The repo is pointed at the gateway directly, without any login sync, and given member M1
        // so that requests carry an account.
        XLinkDataRepo.init(app, gw.baseUrl(), null);
        XLinkDataRepo.getInstance().setMemberId("M1");
        XLinkApiConfig.getInstance().setServerUrl(gw.baseUrl());
        ARouter.register(FACE_ENTRY, FaceEntryActivity.class);
        ProviderInfo info = new ProviderInfo();
        // The authority is the package name plus the face module's suffix, so it matches the
        // authority the face code builds for its file URIs.
        info.authority = app.getPackageName() + FaceDetectOutlet.FILE_PROVIDER_SUFFIX;
        info.name = FileProvider.class.getName();
        info.packageName = app.getPackageName();
        info.grantUriPermissions = true;
        info.metaData = new Bundle();
        // FileProvider reads its allowed roots from this meta-data key, here the face module's
        // file paths XML.
        info.metaData.putInt("android.support.FILE_PROVIDER_PATHS", R.xml.calnonia_face_file_paths);
        shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
        // FileProvider keeps its paths per process; each test has its own data directory
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        // Without clearing the cache, a path strategy left over from an earlier test would map
        // URIs to that test's data directory.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // Creating the provider with info attaches it, so its path configuration is read for this
        // test.
        Robolectric.buildContentProvider(FileProvider.class).create(info);
        return gw;
    }

    static void grant() {
        // Grants camera and both storage permissions, the same three that the permission test
        // answers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A 600x900 JPEG: a face-coloured oval on blue. */
    static void drawPicture(OutputStream out) {
        // 600x900 has a different shape and size from the 480x640 the upload produces, so a test
        // can tell that the crop ran.
        Bitmap b = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.rgb(40, 90, 200));
        Paint p = new Paint();
        p.setColor(Color.rgb(240, 200, 170));
        c.drawOval(150, 200, 450, 650, p);
        // The stream is not closed here; the caller owns it.
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    static File picture() throws Exception {
        // Each call writes the same file in the app's files directory, replacing the previous
        // picture.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "album_face.jpg");
        try (OutputStream out = new java.io.FileOutputStream(f)) {
            drawPicture(out);
        }
        return f;
    }

    /** Runs the crop screen on the started crop intent and hands its result back to {@code page}. */
    static void crop(Activity page) {
        Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
        // Setting up UCropActivity on the page's crop intent runs the cropper, and the result it
        // has set by the end of setup is read from its shadow.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        ShadowActivity sc = shadowOf(cropper);
        // Passing back the same crop intent lets receiveResult match it to the page's
        // startActivityForResult call.
        shadowOf(page).receiveResult(crop, sc.getResultCode(), sc.getResultIntent());
    }

    static Fragment fragment(FragmentActivity a, String tag) {
        // Idles first so that pending fragment transactions are committed before the lookup by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // counted, not clocked: the looper's clock is Robolectric's, so a slow server would outrun it
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i > 500) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}

// Stand-in for Baidu face SDK's FaceDetectActivity (licensed face SDK, not served). Without a
// licence it ends at once with Error_License. With one, it takes a picture with the device
// camera and hands it over as the best image (base64 JPEG), cropped square to the configured size.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusEnum;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class FaceDetectActivity extends Activity {
    protected boolean mIsCompletion = false;
    private TextView tipsView;
    private Camera camera;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tipsView = new TextView(this);
        tipsView.setGravity(Gravity.CENTER);
        setContentView(tipsView);
        FaceSDKManager sdk = FaceSDKManager.getInstance();
        if (!sdk.isLicensed()) {
            onDetectCompletion(FaceStatusEnum.Error_License, sdk.getLicenseError(), new HashMap<>());
            return;
        }
        tipsView.setText("请把脸移入框内");
        try {
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, (data, cam) -> onPicture(data));
        } catch (Exception e) {
            onDetectCompletion(FaceStatusEnum.Error_Image, String.valueOf(e), new HashMap<>());
        }
    }

    private void onPicture(byte[] data) {
        Bitmap picture = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (picture == null) {
            onDetectCompletion(FaceStatusEnum.Error_Image, "no picture", new HashMap<>());
            return;
        }
        int side = Math.min(picture.getWidth(), picture.getHeight());
        int size = FaceSDKManager.getInstance().getFaceConfig().getCropFaceValue();
        Bitmap face = Bitmap.createScaledBitmap(Bitmap.createBitmap(picture,
                (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side), size, size, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        face.compress(Bitmap.CompressFormat.JPEG, 95, out);
        HashMap<String, String> images = new HashMap<>();
        images.put("bestImage0", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        onDetectCompletion(FaceStatusEnum.OK, "采集成功", images);
    }

    public void onDetectCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
        mIsCompletion = status == FaceStatusEnum.OK;
        tipsView.setText(message);
    }

    @Override
    protected void onDestroy() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }
}

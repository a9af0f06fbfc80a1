// Stand-in for Baidu face SDK's FaceSDKManager (licensed face SDK, not served). The licence check
// stays in force: a missing or placeholder licence id (YOUR_...) or a licence file absent from the
// app's assets is refused, and detection then ends with FaceStatusEnum.Error_License.
package com.baidu.idl.face.platform;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

public class FaceSDKManager {
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();
    private FaceConfig faceConfig = new FaceConfig();
    private boolean licensed;
    private String licenseError = "license not initialized";

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String licenseId, String licenseFileName) {
        licensed = false;
        if (licenseId == null || licenseId.trim().isEmpty() || licenseId.startsWith("YOUR_")) {
            licenseError = "license id refused: " + licenseId;
        } else {
            try (InputStream in = context.getAssets().open(licenseFileName)) {
                licensed = in.read() != -1;
                licenseError = licensed ? null : "license file empty: " + licenseFileName;
            } catch (Exception e) {
                licenseError = "license file not found: " + licenseFileName;
            }
        }
        if (!licensed) {
            Log.e("FaceSDKManager", licenseError);
        }
    }

    public boolean isLicensed() {
        return licensed;
    }

    public String getLicenseError() {
        return licenseError;
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig config) {
        faceConfig = config == null ? new FaceConfig() : config;
    }
}

/*
 * Drives taking and uploading a face picture as steps, each started for a result: camera or album,
 * then UCrop cropping, then the upload; or the whole face info page. The calling page must pass
 * each RESULT_OK result to onFaceResult, which matches the request code and either hands a picture
 * Uri back for cropping or delivers the finished result intent. The camera file and the bean sit
 * in static fields between a start call and its result, so each result is read against the most
 * recent start in this process.
 */
package com.calnonia.face.entry;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.ToastUtils;
import com.calnonia.face.activity.FaceInfoActivity;
import com.calnonia.face.api.FaceApiSerivice;
import com.calnonia.face.bean.FaceIntentBean;
import com.calnonia.face.bean.FaceScaleRes;
import com.norbelia.rx_base.base.BaseActivity;
import com.norbelia.rx_base.http.HttpUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The face steps: camera or album, crop, then upload through FaceApiSerivice. Each step is started
 * for a result; the page hands the result to onFaceResult, which reports a picture to crop
 * (onImgChoice) or the finished face (onFaceDetect).
 */
public class FaceDetectOutlet {
    /**
     * Request codes of the steps. onFaceResult tells results apart by these and by
     * UCrop.REQUEST_CROP, so all four case values must stay distinct.
     */
    public static final int REQUEST_CAMERA = 0x311;
    public static final int REQUEST_ALBUM = 0x312;
    public static final int REQUEST_FACE_INFO = 0x313;
    /** FileProvider authority for the camera's output file: package name + this. */
    public static final String FILE_PROVIDER_SUFFIX = ".calnonia.face.fileprovider";

    /**
     * Set by gotoCameraActivity and read when REQUEST_CAMERA comes back; the camera app writes its
     * picture straight into this file.
     */
    private static File sCameraFile;
    /**
     * Set by the camera and crop starts and read by upload, where it decides the project and owner
     * of the picture.
     */
    private static FaceIntentBean sBean;

    /**
     * The page's result comes back under REQUEST_FACE_INFO, and onFaceResult passes it on to
     * onFaceDetect. The extra keys must be read exactly as spelled here.
     */
    public static void gotoFaceInfoActivity(Activity activity, boolean cameraOnly, boolean forwardOnly, FaceIntentBean bean) {
        Intent intent = new Intent(activity, FaceInfoActivity.class);
        intent.putExtra("inent_face_bean", bean);
        intent.putExtra("intent_camear_only", cameraOnly);
        intent.putExtra("intent_camera_forward_only", forwardOnly);
        activity.startActivityForResult(intent, REQUEST_FACE_INFO);
    }

    public static void gotoCameraActivity(Activity activity, boolean forwardOnly, FaceIntentBean bean) {
        sBean = bean;
        File dir = new File(activity.getCacheDir(), "calnonia_face");
        dir.mkdirs();
        // A new timestamped name per capture means an earlier capture is never read back as this
        // one; if the camera writes nothing, the file does not exist and its length is 0.
        sCameraFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        // The authority must match a FileProvider declared as package name plus
        // FILE_PROVIDER_SUFFIX, or getUriForFile throws.
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + FILE_PROVIDER_SUFFIX, sCameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The camera app gets the content Uri, not the file, so it needs these grants to write the
        // picture into it.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Extras that ask the camera app for the front lens; whether it uses them is up to the app
        // that handles the intent.
        if (forwardOnly) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        }
        // With no camera app, a toast is shown and no result ever comes back.
        try {
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort("无法打开相机");
        }
    }

    public static void choosePhoto(Activity activity) {
        // The picked image's Uri returns as the data of the result handled under REQUEST_ALBUM.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Crops to 3:4 at most 480x640 into the cache; the bean decides where the upload goes.
     */
    public static void gotoCropImageActivity(Activity activity, String uri, FaceIntentBean bean) {
        sBean = bean;
        // A new cache file for each crop. upload deletes it after a successful upload.
        File output = new File(activity.getCacheDir(), "calnonia_face_crop_" + System.currentTimeMillis() + ".jpg");
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(90);
        options.setHideBottomControls(true);
        // UCrop starts for a result with its own code UCrop.REQUEST_CROP. The 3:4 frame is scaled
        // down to at most 480x640, so a 960x1280 crop comes out at 480x640.
        UCrop.of(Uri.parse(uri), Uri.fromFile(output))
                .withAspectRatio(3, 4)
                .withMaxResultSize(480, 640)
                .withOptions(options)
                .start(activity);
    }

    /**
     * For a RESULT_OK of one of the steps above; other request codes are ignored.
     */
    public static void onFaceResult(Activity activity, int requestCode, Intent data, FaceCallBack callBack) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // With EXTRA_OUTPUT the picture exists only in the file, so a missing or empty
                // file means no photo; the toast is shown and the hosting page is finished.
                if (sCameraFile != null && sCameraFile.length() > 0) {
                    callBack.onImgChoice(Uri.fromFile(sCameraFile));
                } else {
                    ToastUtils.showShort("未获取到照片");
                    activity.finish();
                }
                break;
            case REQUEST_ALBUM:
                // The album returns the picture as the result's data Uri; without one, the page
                // closes just as it does for an empty camera file.
                if (data != null && data.getData() != null) {
                    callBack.onImgChoice(data.getData());
                } else {
                    ToastUtils.showShort("未获取到照片");
                    activity.finish();
                }
                break;
            case UCrop.REQUEST_CROP:
                // A null intent or one without an output Uri is treated as a failed crop.
                Uri output = data == null ? null : UCrop.getOutput(data);
                if (output == null) {
                    ToastUtils.showShort("裁剪失败");
                    activity.finish();
                } else {
                    // The output is the file Uri built in gotoCropImageActivity, so its path is a
                    // local file path.
                    upload(activity, new File(output.getPath()), callBack);
                }
                break;
            case REQUEST_FACE_INFO:
                // onFaceDetect always receives an intent, which is empty when the page returned no
                // data.
                callBack.onFaceDetect(data == null ? new Intent() : data);
                break;
            default:
                break;
        }
    }

    /**
     * Uploads the cropped face. Unless the bean asks for upload only, it becomes the face of the
     * account (gatherType 0 or 2) or of the person.
     */
    private static void upload(Activity activity, File file, FaceCallBack callBack) {
        // The bean may be null; the upload then carries neither project nor owner.
        FaceIntentBean bean = sBean;
        String owner = null;
        String projectId = null;
        if (bean != null) {
            projectId = bean.getProjectId();
            if (!bean.isOnlyUplaod()) {
                // Example: with gatherType 2, accountId "A" and personId "P", the owner is "A";
                // with gatherType 1 it is "P". With onlyUplaod set, the owner stays null.
                owner = bean.getGatherType() == 0 || bean.getGatherType() == 2 ? bean.getAccountId() : bean.getPersonId();
            }
        }
        // The file is sent as a JPEG part named "file" under its own file name.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), file));
        // The loading indicator is shown only when the page is a BaseActivity; the same check
        // guards dismissing it in both callbacks.
        final BaseActivity page = activity instanceof BaseActivity ? (BaseActivity) activity : null;
        if (page != null) {
            page.showLoading();
        }
        // text turns null values into null parts, which Retrofit leaves out of the form. So an
        // upload-only request sends no personId.
        HttpUtils.request(HttpUtils.getService(FaceApiSerivice.class).uploadFacePicture(part, text(projectId), text(owner)),
                new HttpUtils.HttpCallbackImpl<FaceScaleRes>() {
                    @Override
                    public void requestSuccess(FaceScaleRes res) {
                        if (page != null) {
                            page.dismissLoading();
                        }
                        file.delete();
                        Intent intent = new Intent();
                        // A null body gives null for both the URL and the picture id.
                        intent.putExtra("intent_face_url", res == null ? null : res.getFaceUrl());
                        intent.putExtra("intent_face_pic_id", res == null ? null : res.getFacePicId());
                        callBack.onFaceDetect(intent);
                    }

                    @Override
                    public void requestError(String code, String msg) {
                        if (page != null) {
                            page.dismissLoading();
                        }
                        // On error the server message is shown and the page is finished; the
                        // callback is not called.
                        ToastUtils.showShort(msg);
                        activity.finish();
                    }
                });
    }

    /**
     * Wraps a form value as plain text, and passes null through so the part can be left out.
     */
    private static RequestBody text(String value) {
        return value == null ? null : RequestBody.create(MediaType.parse("text/plain"), value);
    }
}

/*
 * Screen that previews a chosen face image and, on save, uploads it for a given person, either
 * adding a new face or replacing the existing one. Callers open it through start, which puts the
 * image Uri in the Intent data and the Person and the add flag in extras; onCreate unpacks them.
 * Save is enabled in onCreate only when an image Uri arrived. Saving shows a progress dialog the
 * user cannot dismiss and sends the file through IOTManager. On success it returns a Person that
 * carries only the new face path, with RESULT_OK, and finishes.
 */
package com.obbefen.iot.access.person;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.obbefen.iot.access.BaseActivity;
import com.obbefen.iot.access.IOTManager;
import com.obbefen.iot.access.R;
import com.obbefen.iot.access.callback.Callback;
import com.obbefen.iot.access.common.ActivitySwitcher;

import java.io.File;
import java.util.UUID;

public class UploadFaceActivity extends BaseActivity {

    private static final String TAG = UploadFaceActivity.class.getSimpleName();

    private Uri imageUri;
    private Person person;
    private boolean addFace;

    /**
     * requestCode goes straight to startActivityForResult, so the caller can match the returned
     * face path in onActivityResult.
     */
    public static void start(Activity activity, Uri imageUri, int requestCode, Person person, boolean addFace) {
        Intent intent = new Intent(activity, UploadFaceActivity.class);
        intent.setData(imageUri);
        // The keys "person" and "add_face" must match the ones read in onCreate.
        intent.putExtra("person", person);
        intent.putExtra("add_face", addFace);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTextColor(true);
        Intent intent = getIntent();
        person = (Person) intent.getSerializableExtra("person");
        // Falls back to false, which means update mode, when the extra is missing.
        addFace = intent.getBooleanExtra("add_face", false);
        Uri imageUri = intent.getData();
        // Save is enabled only inside this branch, so without a Uri there is no preview and no
        // upload.
        if (imageUri != null){
            UploadFaceActivity.this.imageUri = imageUri;
            setContentViewEnabled(true);

            ImageView imageView = (ImageView) findViewById(R.id.image_view);
            Glide.with(this)
                    .load(UploadFaceActivity.this.imageUri)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    // 随机签名，不使用缓存的图片
                    .signature(new ObjectKey(UUID.randomUUID()))
                    .fitCenter()
                    .into(imageView);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.obbefen_activity_upload_face;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setBackClick(this::onBackClick);
        setContentText(R.string.save);
        // Save starts disabled and waits for onCreate to supply an image.
        setContentViewEnabled(false);
        setContentClick(this::onSaveClick);
    }

    private void onBackClick(View v) {
        ActivitySwitcher.finishActivity(UploadFaceActivity.this);
    }

    private void onSaveClick(View v) {
        uploadFace();
    }

    @Override
    protected int[] getTitleBarIds() {
        return new int[]{R.id.title_bar_back, R.id.title_bar_title, R.id.title_bar_content};
    }

    @Override
    protected int getStatusBarResId() {
        return R.color.obbefen_title_bar_color;
    }

    private void uploadFace() {
        // Disabling save first stops a second tap from starting a parallel upload; onError enables
        // it again.
        setContentViewEnabled(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(UploadFaceActivity.this);
        View dialogView = LayoutInflater.from(UploadFaceActivity.this)
                .inflate(R.layout.obbefen_dialog_progressbar_circle, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // 触摸 Dialog以外的区域
        dialog.setCanceledOnTouchOutside(false);
        // Together with the line above, this means the user cannot dismiss the dialog; it stays up
        // until a callback dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // No dimming behind the dialog, and its window is fixed at 350 by 350 pixels.
        lp.dimAmount = 0f;
        lp.width = 350;
        lp.height = 350;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Uses the Uri's path as a file system path, which matches file Uris.
        File faceFile = new File(imageUri.getPath());
        Callback<FaceResult> callback = new Callback<FaceResult>() {
            @Override
            public void onSuccess(FaceResult msg) {
                // The returned Person carries only the new face path; every other field keeps its
                // default, so the caller receives the path and not the person it sent.
                Person returnPerson = new Person();
                returnPerson.setFacePath(msg.getFacePath());

                // 返回新的人脸路径
                Intent data = new Intent();
                data.putExtra("person", returnPerson);
                UploadFaceActivity.this.setResult(Activity.RESULT_OK, data);
                ActivitySwitcher.finishActivity(UploadFaceActivity.this);
                dialog.dismiss();
            }

            @Override
            public void onError(int code, String msg) {
                // Enables save again so the user can retry after reading the error.
                UploadFaceActivity.this.setContentViewEnabled(true);
                dialog.dismiss();
                // Goes through runOnUiThread, so the toast still shows if the callback runs on a
                // background thread.
                showToastOnUiThread(msg);
            }
        };

        // Both branches share the same callback; the flag only chooses between adding a face and
        // updating the person's existing one.
        if (addFace) {
            IOTManager.getInstance().addFace(person, faceFile, callback);
        } else {
            IOTManager.getInstance().updateFace(person, faceFile, callback);
        }
    }

    private void showToastOnUiThread(String toast) {
        runOnUiThread(() -> showToast(toast));
    }

    private void showToast(String toast) {
        Toast.makeText(UploadFaceActivity.this, toast, Toast.LENGTH_SHORT).show();
    }
}

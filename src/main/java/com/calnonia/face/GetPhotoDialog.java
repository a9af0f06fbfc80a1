/*
 * Bottom-anchored, full-width choice dialog set up entirely in its constructor; the album row is
 * hidden when cameraOnly is set, and the delete row's visibility can be changed later with
 * setCanDelete.
 */
package com.calnonia.face;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Bottom choice of take photo, album and delete. Choosing an item closes the dialog and calls its
 * listener method; cancel, back or a tap outside call onDismiss.
 */
public class GetPhotoDialog extends Dialog {

    public interface GetPhotoListener {
        void onTakePhotoClick();

        void onGotoPicsClick();

        void onDeletePhoto();

        void onDismiss();
    }

    /**
     * Kept as a field so setCanDelete can toggle it after construction.
     */
    private final View deleteView;

    public GetPhotoDialog(Activity activity, boolean cameraOnly, boolean canDelete, GetPhotoListener listener) {
        super(activity, R.style.calnonia_face_bottom_dialog);
        // The no-title feature must be requested before setContentView; Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calnonia_face_dialog_get_photo);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.calnonia_face_pics).setVisibility(cameraOnly ? View.GONE : View.VISIBLE);
        deleteView = findViewById(R.id.calnonia_face_delete);
        setCanDelete(canDelete);
        findViewById(R.id.calnonia_face_take_photo).setOnClickListener(v -> {
            // dismiss, unlike cancel, does not fire the cancel listener, so choosing an item never
            // also calls onDismiss.
            dismiss();
            listener.onTakePhotoClick();
        });
        findViewById(R.id.calnonia_face_pics).setOnClickListener(v -> {
            dismiss();
            listener.onGotoPicsClick();
        });
        deleteView.setOnClickListener(v -> {
            dismiss();
            listener.onDeletePhoto();
        });
        // cancel both closes the dialog and fires the cancel listener set below.
        findViewById(R.id.calnonia_face_dialog_cancel).setOnClickListener(v -> cancel());
        setOnCancelListener(d -> listener.onDismiss());
    }

    public void setCanDelete(boolean canDelete) {
        deleteView.setVisibility(canDelete ? View.VISIBLE : View.GONE);
    }
}

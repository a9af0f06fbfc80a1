/*
 * Runs one permission request on screen. onCreate takes the pending requester, shows its title and
 * rationale, and starts the system request. The result then either reports an outcome or opens the
 * tips dialog. answer reports to the requester once and closes the activity, and its flag stops
 * later paths from reporting again.
 */
package com.obbefen.im.core.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.obbefen.iot.access.R;

/**
 * Shows why the pending {@link PermissionRequester} needs its permissions while the system asks
 * for them; when one is denied, shows the tips with a way to the app's settings.
 */
public class PermissionActivity extends Activity {

    private static final int REQUEST_CODE = 100;

    private PermissionRequester requester;
    /**
     * Set by the first answer. Without it, onDestroy, which follows every finish, would add a
     * dismissal after a grant or denial.
     */
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // takePending also clears the shared slot, so a later launch with no new request finds
        // nothing and closes.
        requester = PermissionRequester.takePending();
        // With no requester there is nothing to ask. onDestroy then skips answer, because
        // requester stays null.
        if (requester == null) {
            finish();
            return;
        }
        setContentView(R.layout.obbefen_permission_activity);
        ((TextView) findViewById(R.id.permission_reason_title)).setText(requester.title);
        ((TextView) findViewById(R.id.permission_reason)).setText(requester.rationale);
        ActivityCompat.requestPermissions(this, requester.permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        findViewById(R.id.tuicore_permission_layout).setVisibility(View.GONE);
        // An empty grantResults means the system request was interrupted, so it is reported as 2
        // (dismissed).
        if (grantResults.length == 0) {
            answer(2);
        } else if (PermissionRequester.allGranted(this, requester.permissions)) {
            answer(0);
        } else {
            showTips();
        }
    }

    private void showTips() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.obbefen_permission_tip_dialog);
        ((TextView) dialog.findViewById(R.id.tips_title)).setText(R.string.core_permission_dialog_title);
        ((TextView) dialog.findViewById(R.id.tips)).setText(requester.tips);
        dialog.findViewById(R.id.positive_btn).setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.negative_btn).setOnClickListener(v -> dialog.dismiss());
        // Both buttons dismiss the dialog, so either path, going to settings included, reports 1
        // (denied).
        dialog.setOnDismissListener(d -> answer(1));
        dialog.show();
    }

    private void answer(int outcome) {
        if (answered) {
            return;
        }
        answered = true;
        requester.finish(outcome);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the activity closes before any answer, the request is reported as dismissed. After an
        // answer, the flag makes this call do nothing.
        if (requester != null) {
            answer(2);
        }
    }
}

/*
 * Checks the permissions and, if any is missing, asks for the whole set through one headless
 * fragment whose onRequestPermissionsResult calls the listener. The fragment is found again by its
 * tag and reused, and each call overwrites its listener and message, so only the latest caller
 * hears the answer.
 */
package com.calnonia.face.utils;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.ToastUtils;

/**
 * Asks for runtime permissions through a view-less fragment, so the page needs no result hook of
 * its own. Granted at once when all are held already; a refusal shows deniedMsg.
 */
public class PermissionUtil {
    private static final String TAG = "calnonia_face_permission";
    private static final int REQUEST_CODE = 0x2F1;

    public interface IPermissionListener {
        void permissionGranted();

        void permissionDenied();
    }

    /**
     * The loop stops at the first permission not held; with no permissions at all, granted stays
     * true and the listener is called at once.
     */
    public static void requestPermission(FragmentActivity activity, IPermissionListener listener, String deniedMsg, String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            listener.permissionGranted();
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            // commitNow attaches the fragment synchronously, because requestPermissions needs an
            // attached fragment.
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        fragment.listener = listener;
        fragment.deniedMsg = deniedMsg;
        fragment.requestPermissions(permissions, REQUEST_CODE);
    }

    public static class PermissionFragment extends Fragment {
        IPermissionListener listener;
        String deniedMsg;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Results for other codes are ignored, as are results for a fragment re-created by the
            // system, whose listener field starts out null.
            if (requestCode != REQUEST_CODE || listener == null) {
                return;
            }
            // An empty result array (an interrupted request) or a length mismatch counts as
            // denied, and so does any single refusal. For example, results {GRANTED, DENIED} give
            // denied.
            boolean granted = grantResults.length > 0 && grantResults.length == permissions.length;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                listener.permissionGranted();
            } else {
                ToastUtils.showShort(deniedMsg);
                listener.permissionDenied();
            }
        }
    }
}

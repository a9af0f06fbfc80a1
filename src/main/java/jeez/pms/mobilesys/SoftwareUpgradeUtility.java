/*
 * Downloads on a plain background thread and hands the outcome back on the activity's UI thread.
 * There the waiting UI is hidden, and either an error toast or the installer is shown. update()
 * starts the work, download() streams the response into the cache file, and finish() reports the
 * outcome.
 */
package jeez.pms.mobilesys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jeez.pms.common.CommonHelper;

/**
 * Downloads the new APK from TabHosActivity2.downUrl into the cache folder as jeez{tag}.apk and
 * opens the system installer with it; hide() is called on the UI thread when it has finished.
 */
public class SoftwareUpgradeUtility {

    private final Context mContext;
    private final String mTag;
    private final Activity mActivity;

    public interface HideCallback {
        void hide();
    }

    public SoftwareUpgradeUtility(Context context, String tag, Activity activity) {
        mContext = context;
        // Keeps only ASCII letters and digits so the tag adds no separators or dots to the file
        // name. For example, "v2.1-beta" becomes "v21beta" and the file becomes jeezv21beta.apk; a
        // null tag gives jeez.apk.
        mTag = tag == null ? "" : tag.replaceAll("[^0-9A-Za-z]", "");
        mActivity = activity;
    }

    public void update(final HideCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                File apk = new File(CommonHelper.getJeezCache(), "jeez" + mTag + ".apk");
                boolean ok = download(apk);
                // A null file tells finish that the download failed.
                finish(callback, ok ? apk : null);
            }
        }).start();
    }

    private boolean download(File target) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(TabHosActivity2.downUrl).openConnection();
            // 30 s to connect and 60 s between reads, so a stalled server ends in failure instead
            // of holding the thread.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            // Any answer other than 200 counts as failure before the target file is opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return false;
            }
            // Each stream and the connection close in their own finally blocks, innermost first,
            // even when a read or write throws.
            try {
                InputStream in = conn.getInputStream();
                try {
                    OutputStream out = new FileOutputStream(target);
                    try {
                        byte[] buf = new byte[8192];
                        // Copies 8 KB at a time until read returns -1 at the end of the stream.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
            return true;
        } catch (Exception e) {
            // Any network or file error becomes false. A partly written file stays on disk but is
            // not handed to the installer.
            return false;
        }
    }

    private void finish(final HideCallback callback, final File apk) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The waiting UI is hidden before either outcome is shown.
                if (callback != null) {
                    callback.hide();
                }
                if (apk == null) {
                    Toast.makeText(mContext, "下载失败，请稍后重试", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // A file Uri with the package-archive type makes the system installer handle the
                // intent.
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                // NEW_TASK lets the stored context start the activity even when it is not an
                // activity itself.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(intent);
            }
        });
    }
}

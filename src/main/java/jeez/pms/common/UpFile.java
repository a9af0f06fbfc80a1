/*
 * Sends one file, chosen by content Uri, to a folder on the server. upLoad starts a plain
 * background thread that reads the whole file into memory, Base64-encodes it and calls the SOAP
 * service through ServiceHelper; the reply's first property is parsed as a ResponseResult. The
 * outcome text, or the exception's message, is shown as a short toast.
 */
package jeez.pms.common;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.widget.Toast;

import org.ksoap2.serialization.SoapObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import jeez.pms.bean.ResponseResult;

/**
 * Uploads a picked file into a folder of the document tree ("UploadFile" with DbName, UserID,
 * FolderID, FileName, FileType, FileSize, Base64Str) and calls hide() on the UI thread afterwards.
 */
public class UpFile {

    private final Context mContext;
    private final Activity mActivity;
    private final Uri mUri;
    private final int mFolderID;

    public interface HideCallback {
        void hide();
    }

    /**
     * context supplies the content resolver and stored config values; activity is used only to get
     * back onto the UI thread.
     */
    public UpFile(Context context, Activity activity, Uri uri, int folderID) {
        mContext = context;
        mActivity = activity;
        mUri = uri;
        mFolderID = folderID;
    }

    public void upLoad(final HideCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                String message;
                // Any exception from reading, encoding or the service call becomes a failure
                // message, so the toast and callback still run when the upload fails.
                try {
                    message = send();
                } catch (Exception e) {
                    message = "上传失败：" + e.getMessage();
                }
                // The message is copied into a final local so the inner Runnable can capture it.
                final String text = message;
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                        // A null callback is allowed; the toast shows either way.
                        if (callback != null) {
                            callback.hide();
                        }
                    }
                });
            }
        }).start();
    }

    private String send() throws Exception {
        String name = fileName();
        byte[] data = read();
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The database number and user id are read from stored config on each call, so they
        // reflect the values current at upload time.
        map.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
        map.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
        map.put("FolderID", mFolderID);
        map.put(Config.FILENAME, name);
        map.put(Config.FILETYPE, CommonHelper.getFileFormat(name));
        // FileSize is the count of bytes actually read, not a size reported by the provider.
        map.put(Config.FILESIZE, data.length);
        // NO_WRAP keeps the whole Base64 text on one line without line breaks.
        map.put(Config.BASE64STR, Base64.encodeToString(data, Base64.NO_WRAP));
        SoapObject result = ServiceHelper.Invoke("UploadFile", map, mContext);
        ResponseResult rr = XmlHelper.deResponseResultSerialize(result.getProperty(0).toString());
        // Success gives the fixed success text; failure passes on the server's own error message.
        return rr.isSuccess() ? "上传成功" : rr.getErrorMessage();
    }

    private String fileName() {
        try (Cursor c = mContext.getContentResolver().query(mUri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int i = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (i >= 0 && c.getString(i) != null) {
                    return c.getString(i);
                }
            }
        } catch (Exception ignored) {
            // a file:// uri has no provider
        }
        return mUri.getLastPathSegment();
    }

    private byte[] read() throws Exception {
        InputStream in = mContext.getContentResolver().openInputStream(mUri);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when a read throws.
            in.close();
        }
    }
}

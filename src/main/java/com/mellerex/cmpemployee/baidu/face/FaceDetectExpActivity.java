/*
 * Extends the face detection screen so that, when capture succeeds, each returned base64 image is
 * decoded and written into the app's private files directory. The activity then finishes and
 * returns the saved path to its caller. Timeout statuses are logged and produce no result here.
 */
package com.mellerex.cmpemployee.baidu.face;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ui.FaceDetectActivity;
import com.baidu.idl.face.platform.utils.Base64Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class FaceDetectExpActivity extends FaceDetectActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDetectCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
        super.onDetectCompletion(status, message, base64ImageMap);
        // Images are saved only when the status is OK and the inherited mIsCompletion flag is set.
        if (status == FaceStatusEnum.OK && mIsCompletion) {
            Log.d("人脸采集", "采集成功");
            Log.d("人脸采集", message);
            for (Map.Entry<String, String> entry : base64ImageMap.entrySet()) {
                // Names use the current time in milliseconds, so entries written within the same
                // millisecond share one file name.
                base64ToImage(entry.getValue(),"baiduface"+System.currentTimeMillis()+".jpg");;
            }
        } else if (status == FaceStatusEnum.Error_DetectTimeout ||
                status == FaceStatusEnum.Error_LivenessTimeout ||
                status == FaceStatusEnum.Error_Timeout) {
            Log.d("人脸采集", "采集超时");
        }
    }
    public void base64ToImage(String content, String fileName) {
        byte[] buff = Base64Utils.decode(content, Base64.NO_WRAP);
        // Decoded data shorter than 3 bytes, or an empty file name, is skipped without writing or
        // setting a result.
        if (buff.length < 3 || fileName.equals("")) {
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(getFilesDir(), fileName));
            fos.write(buff, 0, buff.length);
            // Closing before reporting means the file is complete when the caller reads it.
            fos.close();
            Intent intent=new Intent();
            // The result extra uses the same directory and name the bytes were written to.
            intent.putExtra("imagePath",getFilesDir() + "/" + fileName);
            setResult(RESULT_OK,intent);
            finish();
        } catch (Exception e) {
            // A failed write is only printed, and the activity stays open with no result set.
            System.out.println("Exception: " + e);
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
    @Override
    public void finish() {
        super.finish();
    }
}

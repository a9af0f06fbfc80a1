package com.calnonia.face.entry;

import android.content.Intent;
import android.net.Uri;

/**
 * Results handed out by FaceDetectOutlet.onFaceResult.
 */
public interface FaceCallBack {
    /**
     * A picture was taken or picked and waits for cropping.
     */
    void onImgChoice(Uri resultUri);

    /**
     * The face is done; the intent is the page result (intent_face_url, intent_face_pic_id).
     */
    void onFaceDetect(Intent resultIntent);
}

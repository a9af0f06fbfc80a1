package jeez.pms.mobilesys.jztuya;

import android.graphics.BitmapFactory;

/** Bitmap helpers of the doodle screens. */
public class Utility {

    /** the largest power of two that keeps the decoded image at least reqWidth x reqHeight */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}

package hik.ebg.livepreview.videopreview.scrawl;

import android.graphics.Bitmap;

/**
 * Holds the one snapshot passed from the player to the annotate and work-order screens.
 */
public class ScrawCache {
    private static Bitmap bitmap;

    public static void put(Bitmap snapshot) {
        bitmap = snapshot;
    }

    public static Bitmap get() {
        return bitmap;
    }
}

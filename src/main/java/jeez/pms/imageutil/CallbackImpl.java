package jeez.pms.imageutil;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** Puts a loaded head picture into its ImageView; a failed load leaves the default picture. */
public class CallbackImpl implements AsyncImageLoader.ImageCallback {

    private final ImageView imageView;
    private final String id;

    public CallbackImpl(ImageView imageView, String id) {
        this.imageView = imageView;
        this.id = id;
    }

    @Override
    public void ImageLoaded(Drawable imageDrawable) {
        if (imageDrawable != null && imageView != null) {
            imageView.setImageDrawable(imageDrawable);
        }
    }
}

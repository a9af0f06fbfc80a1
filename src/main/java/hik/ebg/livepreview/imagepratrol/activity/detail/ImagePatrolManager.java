/*
 * Shares one ImageListResponse between the image list fragment and the handle screen through a
 * singleton created on first use. getInstance checks for null again inside a lock on the class
 * before creating it. The setter replaces the stored response, and clear drops it.
 */
package hik.ebg.livepreview.imagepratrol.activity.detail;

import hik.ebg.livepreview.imagepratrol.data.ImageListResponse;

/**
 * @describe : 管理图片巡检工具
 */
public class ImagePatrolManager {
    public static ImagePatrolManager mInstance;

    private ImageListResponse mImageListResponse;

    public static ImagePatrolManager getInstance() {
        if (mInstance == null) {
            synchronized (ImagePatrolManager.class) {
                if (mInstance == null) {
                    mInstance = new ImagePatrolManager();
                }
            }
        }
        return mInstance;
    }

    public void setImagePatrolResponse(ImageListResponse imagePatrolResponse) {
        this.mImageListResponse = imagePatrolResponse;
    }

    public ImageListResponse getImagePatrolResponse() {
        return mImageListResponse;
    }

    public void clear() {
        if (mImageListResponse != null) {
            mImageListResponse = null;
        }
    }

}

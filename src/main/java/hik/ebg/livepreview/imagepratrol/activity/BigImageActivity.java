/*
 * Shows one image full screen. The image URL comes from the Constants.URL intent extra and is
 * loaded with Glide, and the close button leaves the screen.
 */
package hik.ebg.livepreview.imagepratrol.activity;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norbelia.rx_base.base.BaseActivity;

import hik.ebg.livepreview.R;
import hik.ebg.livepreview.imagepratrol.Constants;

public  class  BigImageActivity extends BaseActivity {
    @Override
    public void createView() {
        setContentView(R.layout.activity_big_image_video);
        $(R.id.close_image).setOnClickListener(view -> {
            super.onBackPressed();
        });
        ImageView mImageView = $(R.id.face_image);
        String url = getIntent().getStringExtra(Constants.URL);
        // A null or empty URL skips loading, so the image view keeps whatever the layout gives it
        // instead of the failure image.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(this).load(url).error(R.mipmap.image_load_failed).into(mImageView);
        }
        setTransparentStatusbar(null,0);
    }

    @Override
    public void init() {

    }

    @Override
    public void initEvent() {

    }
}

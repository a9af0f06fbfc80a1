/*
 * Shows one image full screen: createView loads the "url" intent extra into the face image with
 * Glide, wires the close button to the back action and makes the status bar transparent. A missing
 * or empty URL leaves the image blank.
 */
package com.norbelia.register.check.handle;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norbelia.register.R;
import com.norbelia.rx_base.base.BaseActivity;

public class BigImageActivity extends BaseActivity {

    @Override
    public void init() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_big_image);
        $(R.id.close_image).setOnClickListener(v -> super.onBackPressed());
        ImageView imageView = (ImageView) $(R.id.face_image);
        String faceUrl = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(faceUrl)) {
            Glide.with(this).load(faceUrl).into(imageView);
        }
        setTransparentStatusbar(null, 0);
    }
}

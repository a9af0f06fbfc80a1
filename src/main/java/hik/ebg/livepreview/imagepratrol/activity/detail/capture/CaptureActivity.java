/*
 * Lets the user capture a still from the live-play fragment, review it, and upload it, returning
 * the server's response to the calling screen. One RealPlayFragment is added to and removed from
 * the container to switch between live view and review. The capture button's label acts as the
 * mode flag that both buttons read. The device identity is written into the
 * VideoPlayingInfoInstance singleton once the fragment is ready and read back at upload time, and
 * the captured bitmap is taken from ScrawCache.
 */
package hik.ebg.livepreview.imagepratrol.activity.detail.capture;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.norbelia.rx_base.base.BaseActivity;
import com.norbelia.rx_base.http.HttpUtils;
import com.norbelia.rx_base.widget.TitleBarLayout;

import hik.ebg.livepreview.R;
import hik.ebg.livepreview.api.PreviewApi;
import hik.ebg.livepreview.entry.bean.CameraInfoBean;
import hik.ebg.livepreview.entry.request.UploadPicRequestDTO;
import hik.ebg.livepreview.entry.response.UploadPicResponseDTO;
import hik.ebg.livepreview.videopreview.scrawl.ScrawCache;
import hik.ebg.livepreview.videopreview.video.VideoPlayingInfoInstance;
import hik.ebg.livepreview.videopreview.video.callback.OnFragmentReadyListener;
import hik.ebg.livepreview.videopreview.video.play.CaptureSuccessListener;
import hik.ebg.livepreview.videopreview.video.play.RealPlayFragment;

import io.reactivex.disposables.Disposable;

import java.io.File;

public class CaptureActivity extends BaseActivity implements CaptureSuccessListener {


    /**
     * Request code that onActivityResult checks, together with RESULT_OK, before showing the
     * cached image.
     */
    public static final int CAPTURE_RESULT = 1;

    private RealPlayFragment realPlayFragment;
    private TextView mCaptureBtn;
    private ImageView mCaptureImage;
    private View mFragmentContainer;

    @Override
    public void createView() {
        setContentView(R.layout.activity_capture);
    }

    @Override
    public void init() {
        // getStringExtra returns null if the caller omits an extra; both values go to the title
        // and, once the player is ready, into the camera info.
        String productKey = getIntent().getStringExtra("product_key");
        String deviceName = getIntent().getStringExtra("device_name");

        TitleBarLayout titleBarLayout = $(R.id.title_bar);
        if (titleBarLayout != null) {
            titleBarLayout.setTitle(deviceName);
        }

        mCaptureImage = $(R.id.capture_image);
        mFragmentContainer = $(R.id.fragment_container);


        // One fragment instance is kept for the activity's lifetime, and bindFragment and
        // unBindFragment re-add and remove it rather than creating a new one.
        realPlayFragment = RealPlayFragment.newInstance();
        realPlayFragment.setCaptureEnable(true);
        realPlayFragment.setCollectEnable(false);

        realPlayFragment.setOnReadyListener(new OnFragmentReadyListener() {
            @Override
            public void onReady() {
                realPlayFragment.setTitleVisible(View.GONE);
                // The camera info is written to the shared singleton only after the fragment is
                // ready, and uploadCapture later reads it back from there to build the file name.
                CameraInfoBean cameraInfoBean = new CameraInfoBean();
                cameraInfoBean.setDeviceName(deviceName);
                cameraInfoBean.setProductKey(productKey);
                VideoPlayingInfoInstance.getInstance().setPlayingCameraInfo(cameraInfoBean);
                realPlayFragment.updateCameraInfo();
            }
        });

        realPlayFragment.setOnConfigChangeListener(new RealPlayFragment.OnConfigChangeListener() {
            @Override
            public void onConningChanged(int height) {
                // 改变Fragment窗口高度
                ViewGroup.LayoutParams params = mFragmentContainer.getLayoutParams();
                // The fragment reports the height it wants, so a reported height of 600 px
                // replaces the container's current height and the video area follows the
                // fragment's layout.
                params.height = height;
                mFragmentContainer.setLayoutParams(params);
            }
        });

        realPlayFragment.setCaptureClickListener(new RealPlayFragment.OnCaptureClickListener() {
            @Override
            public void startCapture() {
                // 抓拍涂鸦
                realPlayFragment.capture(2, CaptureActivity.this);
            }
        });



        // The label is the mode flag: while it shows the capture text the screen is in live view
        // and cancel leaves the activity, otherwise an image is under review and cancel returns to
        // live view to retake. mCaptureBtn is assigned further down, but this lambda only reads it
        // on click.
        findViewById(R.id.cancel).setOnClickListener(v -> {
            if (getString(R.string.rx_capture).equals(mCaptureBtn.getText().toString())) {
                super.onBackPressed();
            }else {
                bindFragment();
            }
        });

        mCaptureBtn = findViewById(R.id.capture);
        mCaptureBtn.setOnClickListener(v -> {
            // Same label check: in live view this starts a capture whose result arrives in
            // captureSuccess, and in review it uploads the shown image.
            if (getString(R.string.rx_capture).equals(mCaptureBtn.getText().toString())) {
                // 抓拍涂鸦
                realPlayFragment.capture(2, CaptureActivity.this);
            } else {
                // 上传照片
                uploadCapture();
            }
        });


    }


    /**
     * bindFragment uses mCaptureImage and mCaptureBtn, so it must run only after init has assigned
     * them.
     */
    @Override
    public void initEvent() {
        // 视频绑定Fragment
        bindFragment();
    }

    /**
     * Only a successful result for CAPTURE_RESULT switches to review; other request codes and
     * cancelled results leave the screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 如果涂鸦成功
        if (RESULT_OK == resultCode && requestCode == CAPTURE_RESULT) {
            initViewShow();
        }
    }


    private void initViewShow() {
        // Reads the bitmap last stored in ScrawCache; if it fails to load, Glide shows the
        // image_load_failed drawable instead.
        Bitmap bitmap = ScrawCache.get();
        Glide.with(this)
                .asBitmap()
                .load(bitmap)
                .centerCrop()
                .error(R.mipmap.image_load_failed)
                .placeholder(R.mipmap.image_load_failed)
                .into(mCaptureImage);

        // Removing the player leaves only the preview visible, and the label change below puts
        // both buttons into review mode.
        unBindFragment();

        mCaptureImage.setVisibility(View.VISIBLE);
        mCaptureBtn.setText(R.string.rx_save);

    }



    /**
     * commitAllowingStateLoss lets the removal go ahead without throwing even if it runs after the
     * activity's state has been saved.
     */
    public void unBindFragment() {
        // 视频解绑Fragment
        getSupportFragmentManager().beginTransaction().remove(realPlayFragment).commitAllowingStateLoss();
    }

    public void bindFragment() {
        // Puts the screen back in live mode by hiding the preview and restoring the capture label
        // that both button handlers compare against.
        mCaptureImage.setVisibility(View.GONE);
        mCaptureBtn.setText(R.string.rx_capture);

        // 视频绑定Fragment
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, realPlayFragment).commitAllowingStateLoss();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the fragment's own title is shown and the status bar is black; in portrait
        // the title is hidden and the bar is white. The video back button is hidden in both cases.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            realPlayFragment.setTitleVisible(View.VISIBLE);
            setTransparentStatusbar(mFragmentContainer , Color.BLACK);
        } else {
            realPlayFragment.setTitleVisible(View.GONE);
            setTransparentStatusbar(mFragmentContainer , Color.WHITE);
        }
        realPlayFragment.setVideoBackVisible(View.GONE);
    }


    private void uploadCapture() {
        // Loading is dismissed on every path: upload success, upload error, and failure to save
        // the file locally.
        showLoading();
        CameraInfoBean cameraInfo = VideoPlayingInfoInstance.getInstance().getPlayingCameraInfo();
        // The file name comes from the pkId of the camera info in the singleton, so pkId 42 gives
        // <cache>/42.jpg, and a later capture for the same camera overwrites that file.
        String filePath = getExternalCacheDir().getPath() + File.separator + cameraInfo.getPkId() + ".jpg";

        // The drawing cache is enabled first so that getDrawingCache returns what the ImageView
        // actually renders, the centre-cropped image, and that is what gets saved.
        mCaptureImage.setDrawingCacheEnabled(true);
        if (ImageUtils.save(mCaptureImage.getDrawingCache(), filePath, Bitmap.CompressFormat.JPEG)) {

            UploadPicRequestDTO requestDTO = new UploadPicRequestDTO();
            // The saved JPEG is read back from disk and sent as a base64 string.
            requestDTO.setPicBase64(hik.ebg.livepreview.utils.ImageUtils.imageToBase64(filePath));

            HttpUtils.request(
                    HttpUtils.getService(PreviewApi.class).uploadPic("HIK-SURVEILLANCE",requestDTO),
                    new HttpUtils.HttpCallbackImpl<UploadPicResponseDTO>() {
                        @Override
                        public void requestSuccess(UploadPicResponseDTO data) {
                            dismissLoading();
                            Intent intent = new Intent();
                            // The whole response object goes back to the caller under capture_id,
                            // and the activity then closes with RESULT_OK.
                            intent.putExtra("capture_id" , data);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void requestError(String errorCode, String errorMsg) {
                            // On error the activity stays in review mode, so the user can try
                            // saving again or cancel to retake.
                            Toast.makeText(CaptureActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                            dismissLoading();
                        }

                        @Override
                        public void generateDispose(Disposable dispose) {

                        }
                    });

        } else {
            dismissLoading();
            ToastUtils.showShort("图片保存失败");
        }
    }


    @Override
    public void captureSuccess() {
        // A capture taken in landscape switches the screen to portrait first, so the preview
        // appears in the portrait layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        initViewShow();
    }
}

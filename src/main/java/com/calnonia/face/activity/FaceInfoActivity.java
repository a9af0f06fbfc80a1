/*
 * Shows a person's stored face photo and lets the user replace or delete it. init reads a
 * FaceIntentBean and two flags from the intent. A non-empty face URL in the bean is shown
 * directly; otherwise the presenter fetches one and calls back getFaceInfoSuccess or
 * getFaceInfoError. faceIsCollect records whether a face is currently shown, and it drives the
 * dialog's delete option, the analytics event sent after capture and what back does. New photos
 * come from the camera or the gallery after a privacy prompt, return through onActivityResult and
 * end the activity with the detected result.
 */
package com.calnonia.face.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.norbelia.rx_base.UserInfoManager;
import com.norbelia.rx_base.modal.CommonTipModal;
import com.norbelia.rx_base.modal.CommonTipModal2;
import com.norbelia.rx_base.modal.TipModal;
import com.norbelia.rx_base.mvp.IMVPActivity;
import com.norbelia.rx_base.utils.GrowingIOUtils;
import com.norbelia.rx_base.utils.StringUtils;
import com.calnonia.face.GetPhotoDialog;
import com.calnonia.face.R;
import com.calnonia.face.bean.FaceIntentBean;
import com.calnonia.face.entry.FaceCallBack;
import com.calnonia.face.entry.FaceDetectOutlet;
import com.calnonia.face.utils.ScreenUtils;

public class FaceInfoActivity extends IMVPActivity<FaceInfoContract.View, FaceInfoPresenter> implements FaceInfoContract.View {

    private FaceIntentBean bean;

    private ImageView ivBack, ivMore, ivImage;

    private View emptyView;
    /**
     * Set to true by showFaceUrl; set to false when the fetch returns an empty URL or a delete
     * succeeds.
     */
    private boolean faceIsCollect = false;

    /**
     * Created on the first showSelectDialog call; setCanDelete refreshes its delete option on each
     * show.
     */
    private GetPhotoDialog mDialog;
    private boolean cameraOnly;
    private boolean forwardOnly;

    @Override
    public void createView() {
        setContentView(R.layout.calnonia_face_activity_face_info);
        ivBack = (ImageView) $(R.id.iv_back);
        ivMore = (ImageView) $(R.id.iv_more);
        ivImage = (ImageView) $(R.id.iv_face);
        emptyView = $(com.norbelia.rx_base.R.id.empty_layout);
    }

    @Override
    public void init() {
        super.init();

        // The extra keys are matched exactly as spelled here. A missing bean leaves the screen
        // with no image and no fetch.
        bean = (FaceIntentBean) getIntent().getSerializableExtra("inent_face_bean");
        cameraOnly = getIntent().getBooleanExtra("intent_camear_only", false);
        forwardOnly = getIntent().getBooleanExtra("intent_camera_forward_only", false);
        if (bean != null) {
            String faceUrl = bean.getFaceUrl();
            // A URL already present in the bean skips the network fetch, so no loading indicator
            // is started for it.
            if (!StringUtils.isEmptyStr(faceUrl)) {
                showFaceUrl(faceUrl);
                return;
            }
            // Loading is dismissed by getFaceInfoSuccess or getFaceInfoError, or by the Glide
            // listener once a URL is shown.
            showLoading();
            mPresenter.getFaceInfo(bean.getAccountId(),
                    bean.getPersonId(),
                    bean.getGatherType());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results close the screen without setting a result.
        if (resultCode == Activity.RESULT_OK) {
            FaceDetectOutlet.onFaceResult(this, requestCode, data, new FaceCallBack() {
                @Override
                public void onImgChoice(Uri resultUri) {
                    FaceDetectOutlet.gotoCropImageActivity(FaceInfoActivity.this, resultUri.toString(), bean);
                }

                @Override
                public void onFaceDetect(Intent resultIntent) {
                    //人脸检测成功
                    if (faceIsCollect) {//重新采集
                        GrowingIOUtils.track(FaceInfoActivity.this, "face_recapture", "人脸信息", "人脸采集", "1", "重拍");
                    } else {//首次采集
                        GrowingIOUtils.track(FaceInfoActivity.this, "face_collect", "人脸信息", "人脸采集", "1", "人脸采集");
                    }
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void initEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The current faceIsCollect is passed on each tap so that the dialog's delete option
        // matches what is on screen.
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectDialog(FaceInfoActivity.this, faceIsCollect);
            }
        });

    }

    /**
     * The dialog and its listener are built only on the first call; later calls only update its
     * delete option and show it again.
     */
    private void showSelectDialog(Activity activity, boolean faceIsCollect) {
        if (mDialog == null) {
            mDialog = new GetPhotoDialog(activity, cameraOnly, faceIsCollect, new GetPhotoDialog.GetPhotoListener() {
                @Override
                public void onTakePhotoClick() {
                    // Camera and gallery both go through the privacy prompt first. Only its accept
                    // callback continues; declining does nothing further, and the detail-link
                    // handler only sends an analytics event.
                    TipModal.showUserPrivacy(FaceInfoActivity.this, (modal) -> {
                                FaceDetectOutlet
                                        .gotoCameraActivity(activity, forwardOnly, bean);
                            },
                            (model) -> {
                                //取消
                            }, new TipModal.ClickHighLightListener() {
                                @Override
                                public boolean clickListener() {
                                    GrowingIOUtils.track(FaceInfoActivity.this, "face_privacy_policy", "人脸信息", "人脸采集", "2", "隐私条款-查看详细条款");
                                    return false;
                                }
                            });

                }

                @Override
                public void onGotoPicsClick() {

                    TipModal.showUserPrivacy(FaceInfoActivity.this, (modal) -> {
                                //同意
                                FaceDetectOutlet
                                        .choosePhoto(activity);
                            },
                            (model) -> {
                                //拒绝
                            }, new TipModal.ClickHighLightListener() {
                                @Override
                                public boolean clickListener() {
                                    GrowingIOUtils.track(FaceInfoActivity.this, "face_privacy_policy", "人脸信息", "人脸采集", "2", "隐私条款-查看详细条款");
                                    return false;
                                }
                            });


                }

                @Override
                public void onDeletePhoto() {
                    if (!faceIsCollect) {
                        ToastUtils.showShort("尚无人脸信息");
                        return;
                    }
                    CommonTipModal modal = CommonTipModal.newInstance("", "删除的人脸不可恢复", getString(R.string.button_delete_next), getString(R.string.calnonia_face_cancel));
                    modal.setOnSubmitClickListener(() -> {
                        // When the bean has no personId, the account id from the user singleton is
                        // used instead; the outcome returns through deleteFacePhotoSuccess or
                        // deleteFacePhotoError.
                        String personId = bean.getPersonId();
                        if (StringUtils.isEmptyStr(bean.getPersonId())) {
                            personId = UserInfoManager.getInstance().getAccountId();
                        }
                        mPresenter.deleteFacePhoto(personId);
                    });
                    modal.show(getSupportFragmentManager());
                }

                @Override
                public void onDismiss() {

                }
            });
        }

        mDialog.setCanDelete(faceIsCollect);
        mDialog.show();
    }

    private void showAgentModal(String personId) {
        //弹出确认窗
        TipModal.showUserPrivacy(FaceInfoActivity.this,
                new TipModal.Modal2Listener() {
                    @Override
                    public void onClick(CommonTipModal2 modal) {
                        SPUtils.getInstance("agent_key").put(personId, true);
                        modal.dismiss();
                        if (faceIsCollect) {
                            FaceDetectOutlet
                                    .gotoCameraActivity(FaceInfoActivity.this, forwardOnly, bean);
                        } else {
                            showSelectDialog(FaceInfoActivity.this, false);
                        }

                    }
                },
                new TipModal.Modal2Listener() {
                    @Override
                    public void onClick(CommonTipModal2 modal) {
                        finish();
                    }
                });
    }

    @Override
    public void getFaceInfoSuccess(String faceUrl) {
        dismissLoading();
        if (!TextUtils.isEmpty(faceUrl)) {
            showFaceUrl(faceUrl);
        } else {
            faceIsCollect = false;
            ivImage.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (bean.getAccountId() != null) {
                showSelectDialog(FaceInfoActivity.this, faceIsCollect);
            }
        }

    }

    /**
     * Marks the face as collected before loading starts. When the bitmap arrives, the view is
     * scaled to the screen width while keeping the aspect ratio: a 600x800 bitmap on a
     * 1080-pixel-wide screen gives a factor of 1.8 and a 1080x1440 view. Returning false lets
     * Glide continue with its normal handling of the load.
     */
    private void showFaceUrl(String faceUrl) {
        faceIsCollect = true;
        //显示人脸图片
        ivImage.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        Glide.with(FaceInfoActivity.this)
                .asBitmap()
                .load(faceUrl)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        dismissLoading();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        dismissLoading();
                        ivImage.setImageBitmap(resource);
                        float f = (float) ScreenUtils.getScreenWidth(FaceInfoActivity.this) / (float) resource.getWidth();
                        int newWidth = (int) ((float) resource.getWidth() * f);
                        int newHeight = (int) ((float) resource.getHeight() * f);
                        ViewGroup.LayoutParams lp = ivImage.getLayoutParams();
                        lp.width = newWidth;
                        lp.height = newHeight;
                        ivImage.setLayoutParams(lp);
                        return false;
                    }
                }).into(ivImage);
    }

    @Override
    public void getFaceInfoError(String errorMsg) {
        dismissLoading();
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only switches to the empty state; the activity stays open, and the caller's result is
     * decided later by back or by a new capture.
     */
    @Override
    public void deleteFacePhotoSuccess() {
        Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
        ivImage.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        faceIsCollect = false;

    }

    /**
     * With no face shown, the caller receives RESULT_OK with an empty intent_face_url extra, for
     * example after a delete; with a face shown, the default back handling applies.
     */
    @Override
    public void onBackPressed() {
        if (!faceIsCollect) {
            Intent intent = new Intent();
            intent.putExtra("intent_face_url", "");
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Leaves faceIsCollect and the displayed image unchanged.
     */
    @Override
    public void deleteFacePhotoError(String errorMsg) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}

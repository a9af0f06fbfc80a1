/*
 * Routes a face-photo request from its public fields into one of several capture paths. After
 * camera and storage permissions are granted, it opens the face info screen when faceState is 1;
 * otherwise it opens the camera, the photo picker or a choice dialog, depending on sourceType.
 * init packs the fields into a FaceIntentBean that every later navigation reuses, so it must run
 * before any of those paths. Results come back through onActivityResult, which hands a picked
 * image on to cropping and passes a detected face back to the caller. A non-OK result or a denied
 * permission closes the activity, and the dialog's delete option calls the server directly and
 * reports the outcome as a result extra.
 */
package com.calnonia.face.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.ToastUtils;
import com.norbelia.rx_base.UserInfoManager;
import com.norbelia.rx_base.base.BaseActivity;
import com.norbelia.rx_base.http.HttpUtils;
import com.norbelia.rx_base.modal.CommonTipModal;
import com.norbelia.rx_base.utils.LogUtils;
import com.calnonia.face.GetPhotoDialog;
import com.calnonia.face.R;
import com.calnonia.face.api.FaceApiSerivice;
import com.calnonia.face.bean.FaceIntentBean;
import com.calnonia.face.bean.FaceScaleRes;
import com.calnonia.face.entry.FaceCallBack;
import com.calnonia.face.entry.FaceDetectOutlet;
import com.calnonia.face.utils.PermissionUtil;

import io.reactivex.disposables.Disposable;

/**
 * 入口处理页
 */
public class FaceEntryActivity extends BaseActivity {
    /**
     * Routing inputs read by init and initEvent; when they are left unset the defaults apply, so
     * sourceType -1 falls to the dialog branch and faceState -1 skips the face info screen.
     */
    public String houseId;
    public String projectId;
    public int sourceType = -1;
    public String houseRole;
    public int faceState = -1;
    public String faceUrl;
    public String personId;
    public boolean isZhenOther = false;
    public String name;
    public String phone;
    public boolean onlyUpload = false;
    public boolean cameraOnly = false;
    public boolean isLiveTogetherData = false;
    public boolean forwardOnly = false;
    public boolean isShowDelete = false;


    /**
     * Value put in the intent_person_face_delete_state extra when the server delete succeeds.
     */
    public static final int FACE_DELETE_SUCCESS = 0;
    public static final int FACE_DELETE_FAILE = 1;

    /**
     * Built on first use and then kept, so its listener and the cameraOnly and isShowDelete values
     * are fixed at that moment; it is dismissed in onDestroy.
     */
    private GetPhotoDialog mDialog;

    /**
     * Shared by every navigation path and by cropping in onActivityResult; it is null until init
     * runs.
     */
    private FaceIntentBean intentBean;

    @Override
    public void createView() {

    }

    @Override
    public void init() {
        LogUtils.logARouterInfo("project_id", projectId);
        LogUtils.logARouterInfo("source_type", String.valueOf(sourceType));
        LogUtils.logARouterInfo("house_role", houseRole);
        LogUtils.logARouterInfo("face_state", String.valueOf(faceState));
        LogUtils.logARouterInfo("house_id", houseId);

        // isZhenOther true becomes gather type 1 and false becomes 0, and this number travels to
        // later screens inside the bean.
        int gatherType = isZhenOther ? 1 : 0;
        intentBean = new FaceIntentBean();
        intentBean.setAccountId(UserInfoManager.getInstance().getAccountId());
        intentBean.setProjectId(projectId);
        intentBean.setOnlyUplaod(onlyUpload);
        intentBean.setFaceUrl(faceUrl);
        intentBean.setGatherType(gatherType);
        intentBean.setPersonId(personId);

        // Navigation happens only in the granted callback, and denial finishes at once, so no
        // capture screen opens without the camera permission and both storage permissions.
        PermissionUtil.requestPermission(this, new PermissionUtil.IPermissionListener() {
            @Override
            public void permissionGranted() {
                // faceState 1 wins over sourceType: with faceState 1 and sourceType 0 the face
                // info screen opens, not the camera.
                if (faceState == 1) {
                    FaceDetectOutlet.gotoFaceInfoActivity(FaceEntryActivity.this, cameraOnly,
                            forwardOnly,
                            intentBean);
                } else {
                    switch (sourceType) {
                        case 0:
                            // 拍照进入
                            FaceDetectOutlet.gotoCameraActivity(FaceEntryActivity.this,
                                    forwardOnly,
                                    intentBean);
                            break;
                        case 1:
                            //相册进入
                            FaceDetectOutlet.choosePhoto(FaceEntryActivity.this);
                            break;
                        default:
                            //弹出弹窗
                            showSelectDialog(FaceEntryActivity.this);
                            break;
                    }
                }
            }

            @Override
            public void permissionDenied() {
                finish();
            }
        }, "相机权限被拒绝,请设置应用权限", Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

    }

    @Override
    public void initEvent() {
        // Passes the phone and name fields, which may still be unset, to the shared user
        // singleton.
        UserInfoManager.getInstance().setUserPhone(phone);
        UserInfoManager.getInstance().setUserName(name);
    }

    /**
     * The listener captures activity and the fields. Dismissing the dialog finishes the activity,
     * so backing out of the choice ends the whole flow.
     */
    private void showSelectDialog(Activity activity) {
        if (mDialog == null) {
            mDialog = new GetPhotoDialog(activity, cameraOnly, isShowDelete, new GetPhotoDialog.GetPhotoListener() {
                @Override
                public void onTakePhotoClick() {
                    FaceDetectOutlet
                            .gotoCameraActivity(activity, forwardOnly, intentBean);
                }

                @Override
                public void onGotoPicsClick() {
                    FaceDetectOutlet
                            .choosePhoto(activity);
                }

                @Override
                public void onDeletePhoto() {
                    // Confirming runs deleteFacePhoto, while cancelling finishes the activity
                    // without setting a result.
                    CommonTipModal modal = CommonTipModal.newInstance("", "删除的人脸不可恢复", getString(R.string.button_delete_next), getString(R.string.calnonia_face_cancel));
                    modal.setOnSubmitClickListener(() -> {
                        deleteFacePhoto();
                    });
                    modal.setOnCancelClickListener(() -> {
                        finish();
                    });
                    modal.show(getSupportFragmentManager());
                }

                @Override
                public void onDismiss() {
                    activity.finish();
                }
            });
        }
        mDialog.show();
    }

    /**
     * Any result other than RESULT_OK, such as a cancel from the camera, picker or crop screen,
     * closes this screen. For RESULT_OK, FaceDetectOutlet.onFaceResult uses requestCode to pick
     * the callback: a chosen image goes on to cropping, and a detected face is returned to the
     * caller with the intent it arrived in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            FaceDetectOutlet.onFaceResult(this, requestCode, data, new FaceCallBack() {
                @Override
                public void onImgChoice(Uri resultUri) {
                    FaceDetectOutlet.gotoCropImageActivity(FaceEntryActivity.this, resultUri.toString(), intentBean);
                }

                @Override
                public void onFaceDetect(Intent resultIntent) {
                    //人脸检测成功
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Dismisses the dialog so that it does not outlive the activity window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Shows loading and asks the server to delete the face picture for personId. On either outcome
     * it hides loading, shows a toast and finishes, but only success sets RESULT_OK with the
     * delete state extra.
     */
    public void deleteFacePhoto() {
        showLoading();
        HttpUtils.request(HttpUtils.getService(FaceApiSerivice.class).deleteFacePicture(personId), new HttpUtils.HttpCallbackImpl<FaceScaleRes>() {
            @Override
            public void requestSuccess(FaceScaleRes faceScaleRes) {
                dismissLoading();
                ToastUtils.showShort("删除成功");
                Intent intent = new Intent();
                intent.putExtra("intent_person_face_delete_state", FACE_DELETE_SUCCESS);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }

            @Override
            public void requestError(String code, String errorMsg) {
                dismissLoading();
                ToastUtils.showShort(errorMsg);
                finish();
            }

            @Override
            public void generateDispose(Disposable disposable) {

            }
        });
    }

}

/*
 * Shows one image-patrol record at a time from a list cached in ImagePatrolManager: the captured
 * and reference pictures, the handler, the time, the status and the opinion. It lets the user step
 * through the records, mark one normal or abnormal, or take a new capture. initEvent reads the
 * starting index from the intent and asks the presenter for that record's result.
 * requestPatrolResultSuccess fills the screen and only then commits the pending index in
 * mFuturePosition to position. Previous and next go through loadDate; when the cached list is
 * shorter than the reported total, it fetches another page via loadData and retries the same index
 * once requestImageListSuccess has merged that page.
 */
package hik.ebg.livepreview.imagepratrol.activity.detail.handle;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.norbelia.rx_base.mvp.IMVPActivity;
import com.norbelia.rx_base.widget.TitleBarLayout;
import com.norbelia.rx_base.widget.dialog.EditDialogFragment;
import com.norbelia.rx_base.widget.dialog.YesOrNoDialog;

import hik.ebg.livepreview.R;
import hik.ebg.livepreview.entry.response.UploadPicResponseDTO;
import hik.ebg.livepreview.imagepratrol.Constants;
import hik.ebg.livepreview.imagepratrol.activity.BigImageActivity;
import hik.ebg.livepreview.imagepratrol.activity.detail.ImagePatrolManager;
import hik.ebg.livepreview.imagepratrol.activity.detail.capture.CaptureActivity;
import hik.ebg.livepreview.imagepratrol.data.ImageListRequest;
import hik.ebg.livepreview.imagepratrol.data.ImageListResponse;
import hik.ebg.livepreview.imagepratrol.data.PatrolResultRequest;
import hik.ebg.livepreview.imagepratrol.data.PatrolResultResponse;

import java.util.HashMap;

/**
 * 巡图--结果确认（后续流程，支持异常和无异常处理.. 已巡，待巡）等
 */
public class ImagePatrolHandleActivity extends IMVPActivity<ImageHandleContract.IView, ImageHandlePresenter>
        implements ImageHandleContract.IView, View.OnClickListener {
    /**
     * 结果正常
     */
    public static final int NORMAL = 2;
    /**
     * 结果异常
     */
    public static final int ERROR = 3;

    /**
     * Request code for CaptureActivity; onActivityResult handles a result only when it carries
     * this code.
     */
    private static final int CAPTURE_RESULT = 1;

    private TitleBarLayout mTitleBar;
    private TextView mCameraName;
    private ImageView mCaptureImage;
    private ImageView mReferenceImage;
    private TextView mHandleState;
    private TextView mPatrolTime;
    private TextView mPatrolPerson;
    private TextView mPatrolOpinion;
    private View mPatrolOpinionTv;
    /**
     * The three action buttons (error, normal, capture) are shown only while the record can still
     * be handled.
     */
    private View error;
    private View normal;
    private View capture;
    /**
     * Shown for records that cannot be handled, always in the opposite state to the action
     * buttons.
     */
    private Group group;
    private String mProjectId;
    private String mReportId;
    /**
     * Handle-status filter from the intent extra "type"; it is sent with every page request and
     * returned to the caller as "patrol_type".
     */
    private int mType;
    /**
     * position is the index on screen; mFuturePosition is the index being loaded, and it becomes
     * position only when that record's result arrives. Example: at position 4, pressing next sets
     * mFuturePosition to 5; if the request fails, position stays 4, so the next press asks for 5
     * again.
     */
    private int position = 0;
    private int mFuturePosition = 0;
    /**
     * Id of a picture from a re-capture of the record on screen; every record load resets it, so
     * it is sent only when a new capture was made for this record.
     */
    private String capId = "";
    private int mRefreshType = 0;//0-未更新，1.重新刷新数据 2.只更新巡检
    private TextView next;
    /**
     * Picture URLs for the big-image viewer; an empty value makes a tap on the picture do nothing.
     */
    private String mCapUrl = "";
    private String mRefUrl = "";
    private HashMap<String, PatrolResultResponse> mPatrolMap = new HashMap<>();

    @Override
    public void createView() {
        setContentView(R.layout.activity_image_patrol_handle);
        mTitleBar = $(R.id.title_bar);
        mCameraName = $(R.id.camera_name);
        mCaptureImage = $(R.id.capture_image);
        mReferenceImage = $(R.id.reference_image);
        mHandleState = $(R.id.handle_state);
        mPatrolTime = $(R.id.patrol_time);
        mPatrolPerson = $(R.id.patrol_person);
        mPatrolOpinion = $(R.id.patrol_opinion);
        mPatrolOpinionTv = $(R.id.patrol_opinion_tv);
        group = $(R.id.handled_group);
        $(R.id.previous).setOnClickListener(this);
        error = $(R.id.handle_error);
        error.setOnClickListener(this);
        capture = $(R.id.re_capture);
        capture.setOnClickListener(this);
        normal = $(R.id.handle_normal);
        normal.setOnClickListener(this);
        next = $(R.id.next);
        next.setOnClickListener(this);
        // The back icon goes through onBackPressed so that the refresh result is reported to the
        // caller.
        mTitleBar.setOnLeftIconClickListener(this::onBackPressed);
        // The URL field is read when the picture is tapped, so a fresh capture from
        // onActivityResult is what opens.
        mCaptureImage.setOnClickListener(v -> toBigImage(mCapUrl));
        mReferenceImage.setOnClickListener(v -> toBigImage(mRefUrl));
    }

    private void toBigImage(String url) {
        if (TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(this, BigImageActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void initEvent() {
        // mFuturePosition starts equal to position, so the first successful load keeps the same
        // index.
        position = getIntent().getIntExtra("position", 0);
        mFuturePosition = position;
        mType = getIntent().getIntExtra("type", 0);
        mProjectId = getIntent().getStringExtra("project_id");
        mReportId = getIntent().getStringExtra("report_id");
        String projectName = getIntent().getStringExtra("project_name");
        mTitleBar.setTitle(projectName);
        ImageListResponse listResponse = ImagePatrolManager.getInstance().getImagePatrolResponse();
        // This first load does not fetch more pages; an index beyond the cached list only shows an
        // error and leaves the screen empty.
        if (listResponse == null || listResponse.getList() == null || listResponse.getList().size() <= position) {
            Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading("正在加载数据...");
        mPatrolBean = listResponse.getList().get(position);
        mPresenter.requestPatrolResult(mPatrolBean.getRecordId());
    }

    private YesOrNoDialog yesOrNoDialog;

    /**
     * The checks run in this order: a negative index, an index at or past the server total, then
     * an index not yet loaded, which triggers a page fetch. Example: total 45 with 40 items
     * loaded; index 40 calls loadData, and index 45 shows the last-item message.
     */
    private void loadDate(int futurePosition) {
        if (futurePosition < 0) {
            Toast.makeText(this, "已经是第一张了", Toast.LENGTH_SHORT).show();
            return;
        }
        ImageListResponse listResponse = ImagePatrolManager.getInstance().getImagePatrolResponse();
        if (listResponse == null || listResponse.getList() == null || listResponse.getTotal() <= futurePosition) {
            Toast.makeText(this, "已经是最后一张了", Toast.LENGTH_SHORT).show();
            return;
        }
        // 本地列表还没有该位置的数据时先加载下一页
        if (listResponse.getList().size() <= futurePosition) {
            loadData();
            return;
        }
        showLoading("正在加载数据...");
        mPatrolBean = listResponse.getList().get(futurePosition);
        mPresenter.requestPatrolResult(mPatrolBean.getRecordId());
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.handle_normal) {
            // The confirm dialog is built once and reused; its confirm button uploads NORMAL with
            // an empty opinion.
            if (yesOrNoDialog == null)
                yesOrNoDialog = new YesOrNoDialog.Builder(this).setTitle("")
                        .setMessage(R.string.rx_patrol_result_normal_sure)
                        .setNegativeButton(getString(com.norbelia.rx_base.R.string.cancel), new YesOrNoDialog.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(View view) {
                                yesOrNoDialog.dismiss();
                            }
                        }).setPositiveListener(getString(com.norbelia.rx_base.R.string.sure), new YesOrNoDialog.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(View view) {
                                uploadResult(NORMAL, "");
                            }
                        })
                        .build();
            yesOrNoDialog.show();
        } else if (viewId == R.id.handle_error) {
            // For an abnormal result the user first enters an opinion, and the entered text is
            // uploaded as the remark with ERROR.
            EditDialogFragment dialog = EditDialogFragment
                    .newInstance(getString(R.string.patrol_opinion), getString(R.string.edit_imput_patrol_opinion), 100, getString(R.string.edit_imput_patrol_opinion));
            dialog.setTypeSelectListener(new EditDialogFragment.onTypeSelectListener() {
                @Override
                public void onTypeSelect(String type) {
                    uploadResult(ERROR, type);
                }
            });
            dialog.show(getSupportFragmentManager(), ImagePatrolHandleActivity.class.getSimpleName());
        } else if (viewId == R.id.re_capture) {
            // A re-capture needs a product key from the record's result; the device name is passed
            // along with it.
            if (mNowResultBean != null && !TextUtils.isEmpty(mNowResultBean.getPk())) {
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("product_key", mNowResultBean.getPk());
                intent.putExtra("device_name", mNowResultBean.getDn());
                startActivityForResult(intent, CAPTURE_RESULT);
            } else {
                Toast.makeText(this, "暂无设备信息，无法重新抓拍", Toast.LENGTH_SHORT).show();
            }
        } else if (viewId == R.id.previous) {
            // Previous and next are computed from the committed position, not from a pending
            // index.
            mFuturePosition = position - 1;
            loadDate(mFuturePosition);
        } else if (viewId == R.id.next) {
            mFuturePosition = position + 1;
            loadDate(mFuturePosition);
        }


    }

    /**
     * 拍照之后的图片
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture that returns data replaces the captured picture; the record
        // itself is not reloaded. Every other result goes to super.
        if (resultCode == RESULT_OK && requestCode == CAPTURE_RESULT && data != null) {
            UploadPicResponseDTO responseDTO = (UploadPicResponseDTO) data.getSerializableExtra("capture_id");
            if (responseDTO != null) {
                capId = responseDTO.getCameraPictureId();
                Glide.with(this).load(responseDTO.getCameraPictureUrl())
                        .placeholder(R.mipmap.image_load_failed)
                        .error(R.mipmap.image_load_failed)
                        .into(mCaptureImage);
                mCapUrl = responseDTO.getCameraPictureUrl();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private PatrolResultResponse mNowResultBean;

    @Override
    public void requestPatrolResultSuccess(PatrolResultResponse responseBean) {
        dismissLoading();
        // The pending index is committed here, so previous and next move relative to the record
        // now shown.
        position = mFuturePosition;
        mNowResultBean = responseBean;
        // Drops any capture id taken for the previous record so that it is not uploaded with this
        // one.
        capId = "";
        mCameraName.setText(TextUtils.isEmpty(responseBean.getCameraName()) ? "" : responseBean.getCameraName());
        // Dashes in the handle time are shown as slashes.
        mPatrolTime
                .setText(TextUtils.isEmpty(responseBean.getItems().getHandleTime()) ? "" : responseBean.getItems().getHandleTime().replace("-", "/"));
        mPatrolPerson
                .setText(TextUtils.isEmpty(responseBean.getItems().getHandlerName()) ? "" : responseBean.getItems().getHandlerName());
        // An empty remark is shown as "无".
        mPatrolOpinion.setText(TextUtils.isEmpty(responseBean.getItems().getRemark()) ? "无" : responseBean.getItems().getRemark());
        Glide.with(this).load(responseBean.getCapUrl())
                .placeholder(R.mipmap.image_load_failed)
                .error(R.mipmap.image_load_failed)
                .into(mCaptureImage);
        mCapUrl = responseBean.getCapUrl();
        Glide.with(this).load(responseBean.getReferencePicUrl())
                .placeholder(R.mipmap.image_load_failed)
                .error(R.mipmap.image_load_failed)
                .into(mReferenceImage);
        mRefUrl = responseBean.getReferencePicUrl();
        // Only status ERROR shows the red label and the opinion rows; any other status is shown as
        // normal.
        if (responseBean.getItems().getStatus() == ERROR) {
            mHandleState.setText(R.string.rx_handle_error);
            mHandleState.setTextColor(ContextCompat.getColor(this, com.norbelia.rx_base.R.color.rx_color_ff6969));
            mPatrolOpinionTv.setVisibility(View.VISIBLE);
            mPatrolOpinion.setVisibility(View.VISIBLE);
        } else {
            mHandleState.setText(R.string.rx_handle_normal);
            mHandleState.setTextColor(ContextCompat.getColor(this, com.norbelia.rx_base.R.color.rx_neutral_85));
            mPatrolOpinionTv.setVisibility(View.GONE);
            mPatrolOpinion.setVisibility(View.GONE);
        }
        // A record can be handled only while its patrol status is PATROL_WAIT or
        // PATROL_CAPTURE_FAILED; the bottom container is shown again because a failed load hides
        // it.
        boolean can = responseBean.getPatrolStatus() == Constants.PATROL_WAIT || responseBean.getPatrolStatus() == Constants.PATROL_CAPTURE_FAILED;
        $(R.id.bottom_container).setVisibility(View.VISIBLE);
        error.setVisibility(can ? View.VISIBLE : View.GONE);
        normal.setVisibility(can ? View.VISIBLE : View.GONE);
        capture.setVisibility(can ? View.VISIBLE : View.GONE);
        group.setVisibility(!can ? View.VISIBLE : View.GONE);

    }

    @Override
    public void requestPatrolResultFailed(String msg) {
        dismissLoading();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        // Hiding the actions keeps the user from acting on a record that failed to load.
        $(R.id.bottom_container).setVisibility(View.GONE);
    }


    /**
     * Uploads for the record held in mPatrolBean. The capture id is added only if a re-capture was
     * made, and the person id comes from the intent extra "person_id".
     */
    private void uploadResult(int patrolStatus, String opinion) {
        PatrolResultRequest request = new PatrolResultRequest();
        request.setRecordId(mPatrolBean.getRecordId());
        request.setPatrolStatus(patrolStatus);
        request.setRemark(opinion);
        if (!TextUtils.isEmpty(capId)) {
            request.setCapId(capId);
        }
        request.setPersonId(getIntent().getStringExtra("person_id"));
        showLoading("正在上传数据...");
        mPresenter.uploadPatrolResult(request);
    }


    /**
     * Asks for the page after the cached one with size 20, using the same filters. Example: a
     * cached pageNo of 2 requests page 3; with no cached response it requests page 2.
     */
    private void loadData() {
        ImageListResponse listResponse = ImagePatrolManager.getInstance().getImagePatrolResponse();

        ImageListRequest listRequest = new ImageListRequest();
        listRequest.setHandleStatus(mType);
        listRequest.setProjectId(mProjectId);
        listRequest.setReportId(mReportId);
        listRequest.setPageNo((listResponse == null ? 1 : listResponse.getPageNo()) + 1);
        listRequest.setPageSize(20);
        mPresenter.requestImageList(listRequest);
    }

    /**
     * Reloads the same index to show the new status; mRefreshType 2 tells the caller to update the
     * patrol state.
     */
    @Override
    public void uploadPatrolResultSuccess() {
        dismissLoading();
        Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
        mFuturePosition = position;
        loadDate(mFuturePosition);
        mRefreshType = 2;
    }

    @Override
    public void uploadPatrolResultFailed(String msg) {
        dismissLoading();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private ImageListResponse.ListBean mPatrolBean;

    @Override
    public void requestImageListSuccess(ImageListResponse response) {
        // The old items go in front of the new page, so the indices already in use stay valid. The
        // merged response replaces the cache and brings its own pageNo and total.
        ImageListResponse oldResponse = ImagePatrolManager.getInstance().getImagePatrolResponse();
        if (oldResponse != null && oldResponse.getList() != null && response.getList() != null) {
            response.getList().addAll(0, oldResponse.getList());
        }
        ImagePatrolManager.getInstance().setImagePatrolResponse(response);
        // Retries the pending index; if the list is still too short, loadDate fetches the next
        // page again.
        loadDate(mFuturePosition);
        mRefreshType = 1;

    }

    @Override
    public void requestImageListFailed(String msg) {
        dismissLoading();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // When anything changed, the caller gets RESULT_OK with the refresh type and the patrol
        // type; otherwise back works as usual.
        if (mRefreshType != 0) {
            Intent intent = new Intent();
            intent.putExtra("type", mRefreshType);
            intent.putExtra("patrol_type", mType);
            setResult(RESULT_OK, intent);
            finish();
        } else super.onBackPressed();
    }
}

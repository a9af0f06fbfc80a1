/*
 * Builds a patrol work order from the camera that is currently playing. init copies that camera's
 * space, device and product key, plus the project id, into one shared request DTO, then shows the
 * cached scrawl bitmap as the cover. Pressing create, once a remark is typed, saves the cover view
 * as a JPEG named after the camera's pkId, base64-encodes it and asks the presenter to upload it.
 * uploadPicSuccess then adds the remark and picture fields to the same DTO and requests order
 * creation. The type picker writes the order type into that DTO too; success closes the screen,
 * and errors only show a toast.
 */
package hik.ebg.livepreview.videopreview.patrol;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.norbelia.rx_base.mvp.IMVPActivity;
import com.norbelia.rx_base.utils.EditTextUtil;
import com.norbelia.rx_base.utils.StringUtils;

import hik.ebg.livepreview.R;
import hik.ebg.livepreview.bean.ModalBean;
import hik.ebg.livepreview.entry.bean.CameraInfoBean;
import hik.ebg.livepreview.entry.request.CreateOrderRequestDTO;
import hik.ebg.livepreview.entry.request.UploadPicRequestDTO;
import hik.ebg.livepreview.entry.response.UploadPicResponseDTO;
import hik.ebg.livepreview.videopreview.patrol.modal.PatrolTypeListModal;
import hik.ebg.livepreview.videopreview.scrawl.ScrawCache;
import hik.ebg.livepreview.videopreview.video.VideoPlayingInfoInstance;

import java.io.File;
import java.util.List;

/**
 * @description: 巡更工单生成数据
 */
public class VideoPatrolActivity
    extends IMVPActivity<VideoPatrolContract.IView, VideoPresenter>
    implements VideoPatrolContract.IView
{
    private ImageView ivCover;

    private TextView tvLocation;

    private TextView btnCreate;

    private TextView tvType;

    private EditText etMark;

    private TextView tvCount;

    /**
     * Filled in stages: camera fields in init, order type from the picker, picture fields after
     * upload; it is only sent from uploadPicSuccess.
     */
    private CreateOrderRequestDTO requestDTO = new CreateOrderRequestDTO();

    /**
     * 图片原始base64
     */
    private String picBase64;

    @Override
    public void createView()
    {
        setContentView(R.layout.activity_video_patrol);
    }

    @Override
    public void init()
    {
        super.init();
        ivCover = $(R.id.patrol_cover);
        tvLocation = $(R.id.tv_location);
        btnCreate = $(R.id.btn_create);
        tvType = $(R.id.tv_type);
        etMark = $(R.id.et_mark);
        tvCount = $(R.id.tvCount);
        // If no camera is playing, the screen finishes and init returns before any DTO field is
        // set.
        final CameraInfoBean playingCameraInfo = VideoPlayingInfoInstance.getInstance().getPlayingCameraInfo();
        if (playingCameraInfo == null)
        {
            ToastUtils.showShort("生成工单的监控点信息不存在");
            this.finish();
            return;
        }
        tvLocation.setText(playingCameraInfo.getSpaceName());
        requestDTO.setSpaceId(playingCameraInfo.getSpaceId());
        requestDTO.setCameraDn(playingCameraInfo.getDeviceName());
        requestDTO.setCameraPk(playingCameraInfo.getProductKey());
        // Supplied by startActivity; getStringExtra yields null if the activity was started
        // without this extra.
        requestDTO.setProjectId(getIntent().getStringExtra("project_id"));
        initViewShow();
    }

    private void initViewShow()
    {
        Bitmap cover = ScrawCache.get();
        // Glide shows the bitmap centre-cropped; on create the view's drawn content is saved, not
        // the raw cached bitmap.
        Glide.with(this).asBitmap().load(cover).centerCrop().into(ivCover);
    }

    @Override
    public void initEvent()
    {
        // Emoji input is blocked and length capped at 100 characters, so the counter below never
        // exceeds 100.
        etMark.setFilters(new InputFilter[] {EditTextUtil.getInputFilterProhibitEmoji(),
            new InputFilter.LengthFilter(100)});
        btnCreate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // TextUtils.isEmpty checks length only, so a remark of spaces passes.
                if (TextUtils.isEmpty(etMark.getText().toString()))
                {
                    Toast.makeText(VideoPatrolActivity.this, "请输入工单备注信息", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    showLoading();
                    // The singleton is read again at click time, with no null check here.
                    final CameraInfoBean playingCameraInfo = VideoPlayingInfoInstance.getInstance().getPlayingCameraInfo();
                    final String pkId = playingCameraInfo.getPkId();
                    // For pkId "A1" this gives <external cache dir>/zx-preview/A1.jpg, so repeated
                    // presses for one camera overwrite the same file.
                    final String fileName =
                        getExternalCacheDir().getAbsolutePath() + File.separator + "zx-preview" + File.separator + pkId
                            + ".jpg";
                    // Enabling the drawing cache lets getDrawingCache return a bitmap of the view
                    // as displayed; it is disabled again after the save.
                    ivCover.setDrawingCacheEnabled(true);
                    Bitmap bitmap = ivCover.getDrawingCache();
                    if (ImageUtils.save(bitmap, fileName, Bitmap.CompressFormat.JPEG))
                    {
                        UploadPicRequestDTO data = new UploadPicRequestDTO();
                        // Kept in the field so uploadPicSuccess can attach the same base64 to the
                        // order request.
                        picBase64 = hik.ebg.livepreview.utils.ImageUtils.imageToBase64(fileName);
                        data.setPicBase64(picBase64);
                        mPresenter.uploadPic(data);
                    }
                    else
                    {
                        // No upload starts on this path, so the loading indicator is dismissed
                        // here.
                        dismissLoading();
                        ToastUtils.showShort("图片保存失败");
                    }
                    ivCover.setDrawingCacheEnabled(false);
                }
            }
        });
        tvType.setOnClickListener((v) -> showTypeModal());
        etMark.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                setCreateBtnEnable();
                // When stringFilter changes the text, the filtered text replaces it and the cursor
                // moves to the end; setText fires this watcher again.
                String filter = EditTextUtil.stringFilter(editable.toString());
                if (!filter.equals(editable.toString()))
                {
                    etMark.setText(filter);
                    etMark.setSelection(filter.length());
                }
                // Reads the length from the EditText after any replacement above, not from the
                // original editable.
                tvCount.setText(getString(R.string.rx_tv_limit_count_tip, etMark.getText().length()));
            }
        });
    }

    private void showTypeModal()
    {
        List<ModalBean> list = mPresenter.obtainModalBeanList();
        final PatrolTypeListModal modal = PatrolTypeListModal.newInstance(list);
        modal.setOnItemClickListener(new PatrolTypeListModal.OnItemClickListener()
        {
            @Override
            public void onItemClick(ModalBean modelBean)
            {
                tvType.setText(modelBean.getName());
                // The label shows the name while the DTO keeps the type value.
                requestDTO.setOrderType(modelBean.getType());
                setCreateBtnEnable();
            }
        });
        modal.show(getSupportFragmentManager());
    }

    private void setCreateBtnEnable()
    {
        // Enablement depends only on the location text being non-empty; the remark is checked on
        // click and the type is not checked.
        boolean enable = !StringUtils.isEmptyStr(tvLocation.getText().toString());
        btnCreate.setEnabled(enable);
    }

    public static void startActivity(Context context, String projectId)
    {
        Intent intent = new Intent();
        intent.setClass(context, VideoPatrolActivity.class);
        intent.putExtra("project_id", projectId);
        context.startActivity(intent);
    }

    @Override
    public void createOrderSuccess()
    {
        Toast.makeText(this, "工单已生成", Toast.LENGTH_SHORT).show();
        // The base64 string is cleared before closing.
        picBase64 = null;
        finish();
    }

    @Override
    public void createOrderError(String errorMsg)
    {
        ToastUtils.showShort(errorMsg);
    }

    @Override
    public void uploadPicSuccess(UploadPicResponseDTO data)
    {
        // A null response ends the flow with a toast and no order request.
        if (data == null)
        {
            ToastUtils.showShort("图片保存失败");
            return;
        }
        // The remark is read when the upload finishes, so edits made during the upload are
        // included.
        requestDTO.setOrderRemark(etMark.getText().toString());
        requestDTO.setPicId(data.getCameraPictureId());
        requestDTO.setPicUrl(data.getCameraPictureUrl());
        requestDTO.setPicBase64(picBase64);
        mPresenter.requestCreateOrder(requestDTO);
    }

    @Override
    public void uploadPicError(String errorMsg)
    {
        ToastUtils.showShort(errorMsg);
    }
}

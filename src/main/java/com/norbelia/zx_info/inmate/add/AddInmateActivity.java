/*
 * Edits or creates one co-resident record passed in as an InmateBean extra, and lets the user set
 * name, gender, relationship and a face photo before saving through AddInmatePresenter. The bean
 * is the shared mutable state: the pickers, the name field and the face-entry result all write
 * into it. Both the title save text and the unsaved-face prompt send it to the presenter, which
 * validates it and calls back addInmateSuccess, addInmateError or showFaceTip. Face capture runs
 * in a separate routed screen started for a result, and its returned URL marks the face as unsaved
 * until a save succeeds. Every exit goes through the overridden finish.
 */
package com.norbelia.zx_info.inmate.add;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.norbelia.rx_base.modal.CommonTipModal;
import com.norbelia.rx_base.modal.TipModal;
import com.norbelia.rx_base.mvp.IMVPActivity;
import com.norbelia.rx_base.recyclerview.CommonAdapter;
import com.norbelia.rx_base.utils.StringUtils;
import com.norbelia.rx_base.widget.TitleBarLayout;
import com.norbelia.zx_info.Constants;
import com.norbelia.zx_info.R;
import com.norbelia.zx_info.entry.bean.InmateBean;
import com.norbelia.zx_info.entry.bean.LabelBean;
import com.norbelia.zx_info.entry.response.AddInmateResponseDTO;
import com.norbelia.zx_info.inmate.modal.BottomSelectModal;
import com.norbelia.zx_info.inmate.modal.DeleteModal;

public class AddInmateActivity extends IMVPActivity<AddInmateContract.IView, AddInmatePresenter>
        implements AddInmateContract.IView {


    /**
     * Request code that onActivityResult checks to pick out the face-entry screen's reply.
     */
    private static final int FACE_REQUEST_CODE = 593;

    private TitleBarLayout titleBarLayout;
    private ImageView ivHeader;
    private TextView tvHeaderTip;
    private EditText etName;
    private TextView tvGender;
    private TextView tvRelationShip;
    private TextView tvFactTip;
    private LinearLayout btnDelete;

    /**
     * Recomputed in initData as true when the incoming bean has no name; it only chooses the
     * success toast text.
     */
    private boolean isAdd = true;
    /**
     * Bean from the launching intent. Every edit on this screen is written into it, and it is sent
     * whole on save.
     */
    private InmateBean requestDTO;
    /**
     * True after face entry returned a new URL that has not been sent yet. While it is set, the
     * back key and the title back icon ask before leaving. Save success clears it.
     */
    private boolean unSavedFace = false;

    @Override
    public void createView() {
        setContentView(R.layout.zx_activity_add_inmate);

        titleBarLayout = $(R.id.title_bar);
        ivHeader = $(R.id.iv_header);
        tvHeaderTip = $(R.id.tv_head_tip);
        etName = $(R.id.tv_name);
        tvGender = $(R.id.tv_gender);
        tvRelationShip = $(R.id.tv_relationship);
        tvFactTip = $(R.id.tv_face);
        btnDelete = $(R.id.btn_delete);
    }

    @Override
    public void init() {
        super.init();
        initIntent();
    }

    private void initIntent() {
        // The key must match the one used by startActivityForResult below.
        requestDTO = getIntent().getParcelableExtra("intent_inmate_bean");
        if (requestDTO == null) {
            ToastUtils.showShort("参数错误");
            // finish does not return from this method, so initData still runs and exits early on
            // its own null check.
            finish();
        }
        initData();
    }

    private void initData() {
        if (requestDTO == null) {
            return;
        }
        etName.setText(requestDTO.getName());
        // Values 1 and 2 match the ids offered by obtainGenderList. Any other value leaves the
        // text as laid out, and the presenter rejects it on save.
        switch (requestDTO.getSex()) {
            case 1:
                tvGender.setText("男");
                break;
            case 2:
                tvGender.setText("女");
                break;
            default:
                break;
        }
        // A bean with a name is treated as an existing record and gets the edit title, the edit
        // toast and a visible delete button. An unnamed bean is treated as a new record.
        isAdd = StringUtils.isEmptyStr(requestDTO.getName());
        setRelationShipStr(requestDTO);
        tvFactTip.setText(StringUtils.isEmptyStr(requestDTO.getFaceUrl()) ? "未采集" : "已采集");
        btnDelete.setVisibility(StringUtils.isEmptyStr(requestDTO.getName()) ? View.GONE : View.VISIBLE);
        // The header hint shows only while no face URL is set.
        tvHeaderTip.setVisibility(StringUtils.isEmptyStr(requestDTO.getFaceUrl()) ? View.VISIBLE : View.GONE);

        titleBarLayout.setTitle(StringUtils.isEmptyStr(requestDTO.getName()) ? "添加同住人员" : "编辑同住人员");
        loadHeadIcon(requestDTO.getFaceUrl());
    }

    private void setRelationShipStr(InmateBean bean) {
        String relationText = "";
        // A lessee's relationship is forced to the lessee constant, and the field is disabled with
        // its drawables removed, so the relation picker cannot be opened for it.
        if (bean.getUserType() == Constants.USER_TYPE_LESSEE) {
            relationText = "租户";
            tvRelationShip.setText(relationText);
            bean.setRelationShip(Constants.RELATION_LESSEE);
            tvRelationShip.setEnabled(false);
            tvRelationShip.setCompoundDrawables(null, null, null, null);
        } else {
            // Other users get a label for each matching relation constant; a value matching none
            // leaves the text empty.
            if(bean.getRelationShip() == Constants.RELATION_OWNER){
                relationText = "业主";
            }else if(bean.getRelationShip() == Constants.RELATION_DEPENDENT){
                relationText = "家属";
            }else if(bean.getRelationShip() == Constants.RELATION_CHILDREN){
                relationText = "子女";
            }else if(bean.getRelationShip() == Constants.RELATION_SPOUSE){
                relationText = "配偶";
            }else if(bean.getRelationShip() == Constants.RELATION_PARTNER){
                relationText = "伙伴";
            }else if(bean.getRelationShip() == Constants.RELATION_PARENT){
                relationText = "父母";
            }else if(bean.getRelationShip() == Constants.RELATION_LESSEE){
                relationText = "租户";
            }
            tvRelationShip.setText(relationText);
        }
    }

    private void loadHeadIcon(String url) {
        // Glide shows the default icon while loading and shows it again if loading fails.
        Glide.with(this)
                .load(url)
                .circleCrop()
                .error(R.mipmap.zx_default_header_icon)
                .placeholder(R.mipmap.zx_default_header_icon)
                .into(ivHeader);
    }

    @Override
    public void initEvent() {
        titleBarLayout.setOnLeftIconClickListener(new TitleBarLayout.OnLeftIconClickListener() {
            @Override
            public void onLeftClick() {
                // Same rule as the back key in onKeyDown: leaving with an unsaved face asks first.
                if (unSavedFace) {
                    showSaveTipModal();
                } else {
                    finish();
                }
            }
        });

        tvFactTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text is the only face flag read here. After a failed score the label
                // reads differently, so face entry is started with state 0, as if no face had been
                // collected.
                setFace(StringUtils.equals(tvFactTip.getText().toString(), "已采集"));
            }
        });

        titleBarLayout.setOnRightTextClickListener(new TitleBarLayout.OnRightTextClickListener() {
            @Override
            public void onRightTextClick() {
                requestDTO.setName(etName.getText().toString());
                // checkFace true makes the presenter show the no-face prompt instead of saving
                // when no face URL is set.
                mPresenter.addInmate(requestDTO, true);
            }
        });

        tvGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderModal();
            }
        });

        tvRelationShip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRelationModal();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteModal();
            }
        });

    }

    private void setFace(boolean hasFace) {
        // The face screen opens only from the privacy notice's confirm callback; the second
        // callback does nothing. It is started for FACE_REQUEST_CODE, so its reply arrives in
        // onActivityResult.
        TipModal.showUserPrivacy(this, modal -> {
            ARouter.getInstance().build("/face_manager/hdj/face-entry")
                    .withString("intent_person_id", requestDTO.getConhabitId())
                    .withString("project_id", requestDTO.getProjectId())
                    .withString("intent_face_url", requestDTO.getFaceUrl())
                    .withBoolean("intent_is_fase_zhenxin_other", true)
                    .withBoolean("intent_only_upload", true)
                    .withInt("face_state", hasFace ? 1 : 0)
                    .navigation(AddInmateActivity.this, FACE_REQUEST_CODE);
        }, modal -> {
        });
    }

    @Override
    public void addInmateSuccess(AddInmateResponseDTO bean) {
        // Cleared before the score check, so even when the screen stays open the back key no
        // longer prompts.
        unSavedFace = false;
        // Keeping the returned id means a later save or delete, after a failed score, targets the
        // record just created.
        requestDTO.setConhabitId(bean.getConhabitId());
        //平分不通过.
        if (!bean.isPictureType() && !StringUtils.isEmptyStr(requestDTO.getFaceUrl())) {
            tvFactTip.setText("平分不通过");
            showGatherFaceModal();
            return;
        }
        String msg = isAdd ? "添加成功" : "编辑成功";
        ToastUtils.showShort(msg);
        finish();
    }

    @Override
    public void addInmateError(String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    public void deleteInmateSuccess() {
        ToastUtils.showShort("删除成功");
        finish();
    }

    @Override
    public void finish() {
        // Every close reports RESULT_OK, including the bad-parameter exit, the back key and the
        // title back icon, so the caller cannot tell a save from a cancel by result code.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    public void deleteInmateError(String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    public void showFaceTip() {
        showFaceTipModal();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled returns and other request codes are ignored.
        if (resultCode != Activity.RESULT_OK || requestCode != FACE_REQUEST_CODE) {
            return;
        }
        if (data != null) {
            String url = data.getStringExtra("intent_face_url");
            // A reply without a URL changes nothing. With one, the face is shown as collected,
            // stored on the bean with its picture id, and marked unsaved until the next successful
            // save.
            if (url != null) {
                unSavedFace = true;
                tvFactTip.setText("已采集");
                tvHeaderTip.setVisibility(View.GONE);
                requestDTO.setFaceUrl(url);
                requestDTO.setFacePicId(data.getStringExtra("intent_face_pic_id"));
                loadHeadIcon(url);
            }
        }
    }

    private void showSaveTipModal() {
        CommonTipModal modal = CommonTipModal.newInstance("人脸信息未保存",
                "检测到您有未保存最新采集的人脸信息，是否保存并离开？",
                "离开", "取消");
        // Submit saves as the title's save text does, which leaves on success, and cancel keeps it
        // open.
        modal.setOnSubmitClickListener(new CommonTipModal.OnSubmitClickListener() {
            @Override
            public void onSubmit() {
                requestDTO.setName(etName.getText().toString());
                // If validation fails here, the presenter only shows a toast, so the screen stays
                // open and the face stays unsaved.
                mPresenter.addInmate(requestDTO, true);
            }
        });
        modal.show(getSupportFragmentManager());
    }

    private void showFaceTipModal() {
        CommonTipModal modal = CommonTipModal.newInstance("",
                "未采集人脸信息的同住人无法扫脸开门，确定暂不采集？",
                "暂不采集", "取消");
        modal.setOnSubmitClickListener(new CommonTipModal.OnSubmitClickListener() {
            @Override
            public void onSubmit() {
                // Reached through showFaceTip. checkFace false skips the face check, so the record
                // is saved without a face.
                mPresenter.addInmate(requestDTO, false);
            }
        });
        modal.show(getSupportFragmentManager());
    }

    private void showGenderModal() {
        BottomSelectModal modal = BottomSelectModal.newInstance("请选择性别", mPresenter.obtainGenderList());
        modal.setOnItemClickListener(new CommonAdapter.OnItemClickListener<LabelBean>() {
            @Override
            public void onItemClick(int position, LabelBean bean) {
                tvGender.setText(bean.getName());
                // Gender ids come from obtainGenderList and go straight into the bean; the
                // presenter accepts only those two.
                requestDTO.setSex(bean.getId());
                modal.dismiss();
            }
        });
        modal.show(getSupportFragmentManager());
    }

    private void showGatherFaceModal() {
        CommonTipModal modal = CommonTipModal.newInstance("人脸信息不合格",
                "人脸采集照片平分不通过, 请重新采集人脸信息", "",
                "我知道了");
        // Has no submit text and cannot be dismissed by back or an outside touch, so the user must
        // press its button. The screen stays open for a new capture.
        modal.setCancelable(false);
        modal.show(getSupportFragmentManager());
    }

    private void showRelationModal() {
        // Picking a relation overwrites whatever relationship the bean arrived with.
        BottomSelectModal modal = BottomSelectModal.newInstance("请选择所属关系", mPresenter.obtainRelationList());
        modal.setOnItemClickListener(new CommonAdapter.OnItemClickListener<LabelBean>() {
            @Override
            public void onItemClick(int position, LabelBean bean) {
                tvRelationShip.setText(bean.getName());
                requestDTO.setRelationShip(bean.getId());
                modal.dismiss();
            }
        });
        modal.show(getSupportFragmentManager());
    }

    private void showDeleteModal() {
        DeleteModal modal = DeleteModal.newInstance();
        modal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.deleteInmate(requestDTO.getConhabitId(),requestDTO.getProjectId(), requestDTO.getRoomId());
                // Dismissed right away; the outcome comes back through deleteInmateSuccess or
                // deleteInmateError.
                modal.dismiss();
            }
        });
        modal.show(getSupportFragmentManager());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity stays open until the prompt is
        // answered.
        if (keyCode == KeyEvent.KEYCODE_BACK && unSavedFace) {
            showSaveTipModal();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Launch helper. The request code belongs to the caller, and the extra key must match
     * initIntent.
     */
    public static void startActivityForResult(Activity activity, InmateBean bean, int request) {
        Intent intent = new Intent();
        intent.setClass(activity, AddInmateActivity.class);
        intent.putExtra("intent_inmate_bean", bean);
        activity.startActivityForResult(intent, request);
    }

}

/*
 * Collects a visitor registration: the visitor's name and phone are typed, the host is picked from
 * a node tree fragment and the visit purpose from a modal list. Each pick is written at once into
 * one shared VisitorRegisterRequestDTO, while name and phone are copied in only when commit is
 * pressed. The commit button stays disabled until all four inputs show text, and it is rechecked
 * after every edit and pick. Commit hands the request to RegisterPresenter, which validates and
 * submits it and calls back registerSuccess or registerError. On success the activity routes to a
 * finish screen and closes.
 */
package com.norbelia.register.register;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.norbelia.register.R;
import com.norbelia.register.entry.bean.PurposeBean;
import com.norbelia.register.entry.request.VisitorRegisterRequestDTO;
import com.norbelia.register.modal.VisitorPurposeModal;
import com.norbelia.register.register.history.RegisterHistroyActivity;
import com.norbelia.rx_base.UserInfoManager;
import com.norbelia.rx_base.modal.CommonTipModal;
import com.norbelia.rx_base.mvp.IMVPActivity;
import com.norbelia.rx_base.utils.EditTextUtil;
import com.norbelia.rx_base.widget.TitleBarLayout;
import com.norbelia.sunacnode.entry.bean.NodeInfoBean;
import com.norbelia.sunacnode.entry.bean.NodeRootIntentBean;
import com.norbelia.sunacnode.root.NodeRootFragment;
import com.norbelia.sunacnode.search.OnItemClickListener;

/**
 * 访客登记
 */
public class RegisterActivity extends IMVPActivity<RegisterContract.IView, RegisterPresenter> implements RegisterContract.IView {
    private TextView btnOwner;
    private TextView btnPurpose;
    private EditText etName;
    private EditText etPhone;
    private TextView btnCommit;
    private TitleBarLayout titleBarLayout;
    /**
     * Request being built, created by initParams and filled in by the host pick, the purpose pick
     * and the commit click, so it outlives any single screen action.
     */
    private VisitorRegisterRequestDTO mRequestDTO;

    @Override
    public void createView() {
        setContentView(R.layout.zx_activity_register);
    }


    @Override
    public void init() {
        super.init();
        titleBarLayout = (TitleBarLayout) $(R.id.title_bar);
        etName = (EditText) $(R.id.et_name);
        etPhone = (EditText) $(R.id.et_phone);
        btnOwner = (TextView) $(R.id.btn_owner);
        btnPurpose = (TextView) $(R.id.btn_purpose);
        btnCommit = (TextView) $(R.id.btn_create);
        initParams();
    }

    /**
     * Starts a fresh request with the current account id and reason 0. The purpose button stays
     * empty, so commit stays disabled until a purpose is picked, even though reason 0 is already
     * set.
     */
    private void initParams() {
        mRequestDTO = new VisitorRegisterRequestDTO();
        mRequestDTO.setAccountId(UserInfoManager.getInstance().getAccountId());
        mRequestDTO.setReason(0);
    }

    @Override
    public void initEvent() {
        // Blocks emoji in the name and caps its length at 16 characters.
        etName.setFilters(new InputFilter[]{EditTextUtil.getInputFilterProhibitEmoji(), new InputFilter.LengthFilter(16)});
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When stringFilter changes the name, the field is rewritten and the cursor moves
                // to the end. setText fires this watcher again, and the equality check ends that
                // second pass once the text no longer changes.
                String text = s.toString();
                String filtered = EditTextUtil.stringFilter(text.toString());
                if (!filtered.equals(text)) {
                    etName.setText(filtered);
                    etName.setSelection(filtered.length());
                }

            }
        });
        btnOwner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the node tree at a region-query root for the current account, with face
                // state hidden; the root is a non-project node of type 1.
                NodeRootIntentBean intentBean = new NodeRootIntentBean();
                intentBean.setQueryRegion(true);
                intentBean.setAccountId(UserInfoManager.getInstance().getAccountId());
                intentBean.setType(1);
                intentBean.setShowFaceState(false);
                NodeInfoBean defaultNode = new NodeInfoBean();
                defaultNode.setIfProject(0);
                defaultNode.setName("默认节点");
                defaultNode.setType(1);
                intentBean.setRootBean(defaultNode);

                NodeRootFragment fragment = NodeRootFragment.newInstance(intentBean, false, android.R.color.white);
                fragment.setOnItemCLickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Fragment clickedFragment, NodeInfoBean item) {
                        // Picking a host closes the search view and pops every back stack entry,
                        // which removes this fragment. It then stores the host's name and the
                        // project, person and room ids.
                        fragment.hideSearchFragment(false);
                        cleanAll();
                        btnOwner.setText(item.getPersonName());
                        mRequestDTO.setProjectId(item.getProjectId());
                        mRequestDTO.setPersonId(item.getPersonId());
                        mRequestDTO.setRoomId(item.getRoomId());
                        setSureEnable();
                    }
                });

                // Adding to the back stack is what lets cleanAll pop this fragment.
                // commitAllowingStateLoss lets the commit go through even after state is saved,
                // and the transaction may then be lost on restore.
                getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack(null).commitAllowingStateLoss();
            }
        });

        btnPurpose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPurposeModal();
            }
        });

        titleBarLayout.setOnLeftTextClickListener(new TitleBarLayout.OnLeftTextClickListener() {
            @Override
            public void onLeftTextClick() {
                finish();
            }
        });
        titleBarLayout.setOnRightIconClickListener(new TitleBarLayout.OnRightIconClickListener() {
            @Override
            public void onRightClick() {
                RegisterHistroyActivity.startActivity(RegisterActivity.this);
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Name and phone enter the request only here, so edits made up to the click are
                // sent. The phone format is checked by the presenter, not here.
                mRequestDTO.setPhone(etPhone.getText().toString());
                mRequestDTO.setVisitorName(etName.getText().toString());
                mPresenter.startRegister(mRequestDTO);
            }
        });
        // Both fields recheck the commit button on every edit. On the name field this watcher runs
        // after the filtering watcher added above.
        etName.addTextChangedListener(mTextWatcher);
        etPhone.addTextChangedListener(mTextWatcher);
    }

    /**
     * 全部返回
     */
    private void cleanAll() {
        // popBackStack is asynchronous and each call queues one pop, so the count read once up
        // front removes every entry present now. With an empty stack the loop does nothing.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * The host and purpose checks read the button labels, not the request, so clearing a label
     * disables commit even if the request still holds ids.
     */
    private void setSureEnable() {
        //1.判断按钮的enable
        boolean enable = !StringUtils.isEmpty(etName.getText().toString())
                && !StringUtils.isEmpty(etPhone.getText().toString())
                && !StringUtils.isEmpty(btnOwner.getText().toString())
                && !StringUtils.isEmpty(btnPurpose.getText().toString());
        btnCommit.setEnabled(enable);
    }


    /**
     * Shows a freshly built purpose list from the presenter. A pick shows its name on the button
     * and stores its numeric value as the request's reason.
     */
    private void showPurposeModal() {
        VisitorPurposeModal modal = VisitorPurposeModal.newInstance(mPresenter.obtainPurposeList());
        modal.setOnItemClickListener(new VisitorPurposeModal.OnItemClickListener() {
            @Override
            public void onItemClick(PurposeBean bean) {
                btnPurpose.setText(bean.getName());
                mRequestDTO.setReason(bean.getValue());
                setSureEnable();
            }
        });
        modal.show(getSupportFragmentManager());
    }

    /**
     * 注册成功的弹窗
     */
    private void showSuccessTipModal(){
        // Its cancel callback clears the form so another visitor can be registered.
        CommonTipModal modal = CommonTipModal.newInstance(getString(R.string.register_success_title),
                getString(R.string.register_success_content),"",getString(R.string.register_submit));
        modal.setOnCancelClickListener(new CommonTipModal.OnCancelClickListener() {
            @Override
            public void onCancel() {
                reset();
            }
        });
        modal.show(getSupportFragmentManager());
    }

    /**
     * Clearing all four inputs disables commit, and the request is then replaced so no earlier
     * host or reason carries over.
     */
    private void reset() {
        etPhone.setText("");
        etName.setText("");
        btnOwner.setText("");
        btnPurpose.setText("");
        setSureEnable();
        initParams();
    }

    @Override
    public void registerSuccess(Object data) {
        // Routes to the finish screen with the chosen project id, and with the returned data as
        // visitor id when it is a String, otherwise an empty string; this activity then closes.
        ARouter.getInstance().build("/open_door_manager/register_finish")
                .withString("project_id",mRequestDTO.getProjectId())
                .withString("visitor_id",data instanceof String ? (String)data:"")
                .navigation();
        finish();
    }

    @Override
    public void registerError(String tip) {
        ToastUtils.showShort(tip);
    }

    /**
     * Shared by the name and phone fields; it only recomputes the commit button.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            setSureEnable();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first removes a fragment tagged search, using the bottom dialog animations, and
        // consumes the key. Only when no such fragment exists does back go through normal
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("search");
            if (fragment == null) {
                return super.onKeyDown(keyCode, event);
            } else {
                FragmentTransaction fManager = getSupportFragmentManager().beginTransaction();
                fManager.setCustomAnimations(com.norbelia.rx_base.R.anim.rx_bottom_dialog_enter,
                        com.norbelia.rx_base.R.anim.rx_bottom_dialog_outside,
                        com.norbelia.rx_base.R.anim.rx_bottom_dialog_enter,
                        com.norbelia.rx_base.R.anim.rx_bottom_dialog_outside);
                fManager.remove(fragment);
                fManager.commitAllowingStateLoss();
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }
}

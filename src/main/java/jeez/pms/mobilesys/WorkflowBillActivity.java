package jeez.pms.mobilesys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeez.pms.asynctask.AsyhncApprove;
import jeez.pms.asynctask.GetNowDealerAsync;
import jeez.pms.asynctask.GetWorkFlowAfterSelectedUserListAsync;
import jeez.pms.asynctask.ReplyAsyhnc;
import jeez.pms.asynctask.WorkFlowAfterSelectedUserAsync;
import jeez.pms.asynctask.WorkFlowSelectedUserAsync;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.Opinion;
import jeez.pms.common.MyEventListener;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.OpinionsView;

/**
 * The workflow part of a bill screen, as the bill screens beside it do it: a new bill is submitted
 * (handlers picked before or after when the workflow asks), an open one (extras MsgID, KID,
 * SourceID, Type, IsCommunicate, ReadOnly) is loaded with its handlers, attachments and opinions
 * and can be agreed, refused, discussed or answered. Result 2 tells the list to refresh.
 */
public abstract class WorkflowBillActivity extends BaseActivity {
    protected static final int SELECTED_COMMUNICATE = 8;
    protected static final int SELECTEMPLOYEE = 3;
    protected static final int AFTERSELECTEMPLOYEE = 4;
    protected Context cxt;
    protected int mMsgID, mBillID, type, IsCommunicate, ReadOnly;
    protected String mSourceID;
    protected boolean mIsAddNew = true, mIsAgree;
    protected String mUserList = "", htReturn;
    protected String theLarge;
    protected final List<Accessory> accessories = new ArrayList<Accessory>();
    protected AccessoryView av_bill;
    protected EditText et_sug;
    private List<Opinion> opinions;

    /** module code of the bill */
    protected abstract int entityID();

    protected abstract String billTitle();

    protected abstract int formLayout();

    /** finds the form's views in the inflated form */
    protected abstract void initForm(View form);

    /** the bill as XML for the server, or null (after telling the user) when a field is missing */
    protected abstract String billXml();

    /** fills the form from the bill XML of an open bill */
    protected abstract void fillBill(String xml) throws Exception;

    /** submits a new bill; calls onSubmitted with the reply, or fail with the error */
    protected abstract void saveToServer(String xml);

    protected final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 8000) theLarge = (String) msg.obj;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_workflow_bill_jz);
        cxt = this;
        AppManager.getAppManager().addActivity(this);
        ((TextView) findViewById(R.id.titlestring)).setText(billTitle());
        LinearLayout form = (LinearLayout) findViewById(R.id.ll_form);
        initForm(LayoutInflater.from(this).inflate(formLayout(), form, true));
        et_sug = (EditText) findViewById(R.id.et_sug);
        av_bill = (AccessoryView) findViewById(R.id.av_bill);
        av_bill.bindActivityAndHandler(this, handler);
        try {
            av_bill.bind(accessories);
        } catch (Exception ignored) {
        }
        listen();
        Intent i = getIntent();
        mBillID = i.getIntExtra("KID", 0);
        mMsgID = i.getIntExtra("MsgID", 0);
        mSourceID = i.getStringExtra("SourceID");
        type = i.getIntExtra("Type", 0);
        IsCommunicate = i.getIntExtra("IsCommunicate", 0);
        ReadOnly = i.getIntExtra("ReadOnly", 0);
        if (mBillID > 0 || mMsgID > 0) openBill();
    }

    private void listen() {
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bt_tlist).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent in = new Intent(cxt, MyApplicationActivity.class);
                in.putExtra("EntityID", entityID());
                in.putExtra("Title", billTitle() + "列表");
                startActivity(in);
            }
        });
        findViewById(R.id.bt_save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (billXml() == null) return;
                mIsAddNew = true;
                mIsAgree = true;
                loading(cxt, "正在提交...");
                selectedUserAsync();
            }
        });
        findViewById(R.id.bt_Photo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                av_bill.showdialogAddAcc(handler);
            }
        });
        findViewById(R.id.btnPhoto).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                av_bill.showTabMoreDialog(handler);
            }
        });
        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ReadOnly != 1 && billXml() == null) return;
                mIsAddNew = false;
                mIsAgree = true;
                loading(cxt, "正在处理...");
                selectedUserAsync();
            }
        });
        findViewById(R.id.btn_disagree).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_sug.getText().toString())) {
                    alert("请填写审批意见");
                    et_sug.requestFocus();
                    return;
                }
                if (ReadOnly != 1 && billXml() == null) return;
                mIsAddNew = false;
                mIsAgree = false;
                loading(cxt, "正在处理...");
                approval(1);
            }
        });
        findViewById(R.id.btnCommunicate).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (IsCommunicate == 1) {
                    reply();
                } else {
                    Intent in = new Intent(cxt, CommunicateByEmailActivity.class);
                    in.putExtra("MsgID", mMsgID);
                    if (opinions != null) in.putExtra("opinionList", (Serializable) opinions);
                    startActivityForResult(in, SELECTED_COMMUNICATE);
                }
            }
        });
        findViewById(R.id.tv_cehui).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Cehui(cxt, mMsgID, type);
            }
        });
    }

    /** An open bill: no new submit; approval only on a to-do (Type 1). */
    private void openBill() {
        mIsAddNew = false;
        findViewById(R.id.ll_bt).setVisibility(View.GONE);
        findViewById(R.id.bt_tlist).setVisibility(View.GONE);
        av_bill.setAddBtnVisible(type == 1 && ReadOnly == 0);
        if (type == 1) {
            findViewById(R.id.layoutll).setVisibility(View.VISIBLE);
            if (ReadOnly == 0) findViewById(R.id.btnPhoto).setVisibility(View.VISIBLE);
            if (IsCommunicate == 1) {
                findViewById(R.id.btn_agree).setVisibility(View.GONE);
                findViewById(R.id.btn_disagree).setVisibility(View.GONE);
                et_sug.setHint("请输入回复内容");
                ((Button) findViewById(R.id.btnCommunicate)).setText("回复");
            }
        } else if ((type == 2 || type == 3) && mMsgID > 0) {
            findViewById(R.id.layoutll).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_agree).setVisibility(View.GONE);
            findViewById(R.id.btn_disagree).setVisibility(View.GONE);
            findViewById(R.id.btnCommunicate).setVisibility(View.GONE);
            et_sug.setVisibility(View.GONE);
            findViewById(R.id.tv_cehui).setVisibility(View.VISIBLE);
        }
        loading(cxt, "正在拉取数据...");
        GetNowDealerAsync task = new GetNowDealerAsync(cxt, mSourceID, entityID(), mBillID);
        task.OkListenerSource.addListener(new MyEventListener() {
            public void doEvent(Object sender, Object e) {
                hideLoadingBar();
                showBill((GetOneNewsAndOpinions) e);
            }
        });
        task.FailedListenerSource.addListener(failed);
        task.execute();
    }

    private void showBill(GetOneNewsAndOpinions bill) {
        if (!TextUtils.isEmpty(bill.getDealer())) {
            TextView dealer = (TextView) findViewById(R.id.tv_dealer);
            dealer.setText("当前处理人：" + bill.getDealer());
            dealer.setVisibility(View.VISIBLE);
        }
        if (bill.getAccessories() != null && bill.getAccessories().getAccessoryList() != null) {
            accessories.clear();
            accessories.addAll(bill.getAccessories().getAccessoryList());
            try {
                av_bill.bind(accessories);
            } catch (Exception ignored) {
            }
        }
        if (bill.getOpinions() != null && bill.getOpinions().getOpinions() != null
                && !bill.getOpinions().getOpinions().isEmpty()) {
            opinions = bill.getOpinions().getOpinions();
            OpinionsView ov = (OpinionsView) findViewById(R.id.ov_bill);
            ov.setVisibility(View.VISIBLE);
            ov.mDataSouce = opinions;
            ov.Type = type;
            ov.MsgID = mMsgID;
            ov.IsCommunicate = IsCommunicate;
            try {
                ov.bind();
            } catch (Exception ignored) {
            }
        }
        String xml = bill.ConvertDealData();
        if (!TextUtils.isEmpty(xml)) {
            try {
                fillBill(xml);
            } catch (Exception e) {
                alert("单据数据有误");
            }
        }
        if (type != 1 || ReadOnly == 1) enableAllView((LinearLayout) findViewById(R.id.ll_form), type);
    }

    protected final MyEventListener failed = new MyEventListener() {
        public void doEvent(Object sender, Object e) {
            hideLoadingBar();
            if (e != null) alert(e.toString());
        }
    };

    /** Asks the workflow whether handlers must be picked before submitting or approving. */
    private void selectedUserAsync() {
        WorkFlowSelectedUserAsync task = new WorkFlowSelectedUserAsync(cxt, mMsgID, entityID());
        task.OkListenerSource.addListener(new MyEventListener() {
            public void doEvent(Object sender, Object e) {
                try {
                    JSONObject obj = new JSONObject(String.valueOf(e));
                    if (obj.getBoolean("IsSelected")) {
                        hideLoadingBar();
                        pickUsers(obj.optString("UserList"), false, SELECTEMPLOYEE);
                    } else {
                        next();
                    }
                } catch (JSONException ex) {
                    failed.doEvent(this, ex.toString());
                }
            }
        });
        task.FailedListenerSource.addListener(failed);
        task.execute();
    }

    private void next() {
        if (mIsAddNew) {
            String xml = billXml();
            if (xml == null) {
                hideLoadingBar();
                return;
            }
            saveToServer(xml);
        } else {
            approval(1);
        }
    }

    private void pickUsers(String key, boolean after, int request) {
        Intent in = new Intent(cxt, WorkerSelectActivity.class);
        in.putExtra("param", "more");
        if (!TextUtils.isEmpty(key)) {
            in.putExtra("key", key);
            if (after) in.putExtra("aftersubmit", true);
        }
        in.putExtra("title", "选择职员");
        startActivityForResult(in, request);
    }

    private void approval(int n) {
        String xml = ReadOnly == 1 ? "" : billXml();
        if (xml == null) {
            hideLoadingBar();
            return;
        }
        AsyhncApprove task = new AsyhncApprove(cxt, mMsgID, et_sug.getText().toString(), xml, mUserList, 3,
                ReadOnly == 1 ? 3 : n);
        task.OkListenerSource.addListener(new MyEventListener() {
            public void doEvent(Object sender, Object e) {
                onSubmitted(e);
            }
        });
        task.FailedListenerSource.addListener(failed);
        task.execute(mIsAgree);
    }

    /** The reply of a submit or approval: JSON with IsSelected, id and Return. */
    protected void onSubmitted(Object reply) {
        try {
            JSONObject obj = new JSONObject(String.valueOf(reply));
            mBillID = obj.optInt("id", mBillID);
            htReturn = obj.optString("Return");
            if (obj.optBoolean("IsSelected")) {
                afterSelectedUser();
                return;
            }
        } catch (JSONException ignored) {
        }
        done();
    }

    private void done() {
        hideLoadingBar();
        alert(mIsAddNew ? "提交成功" : "处理成功");
        setResult(2);
        finish();
    }

    private void afterSelectedUser() {
        GetWorkFlowAfterSelectedUserListAsync task = new GetWorkFlowAfterSelectedUserListAsync(cxt, htReturn);
        task.OkListenerSource.addListener(new MyEventListener() {
            public void doEvent(Object sender, Object e) {
                hideLoadingBar();
                pickUsers(e == null ? "" : e.toString().replace(';', ','), true, AFTERSELECTEMPLOYEE);
            }
        });
        task.FailedListenerSource.addListener(failed);
        task.execute();
    }

    private void dealSelectedUser() {
        WorkFlowAfterSelectedUserAsync task = new WorkFlowAfterSelectedUserAsync(cxt, mMsgID, entityID(), mBillID,
                mUserList, htReturn);
        task.OkListenerSource.addListener(new MyEventListener() {
            public void doEvent(Object sender, Object e) {
                if (!TextUtils.isEmpty(mUserList)) done();
            }
        });
        task.FailedListenerSource.addListener(failed);
        task.execute();
    }

    private void reply() {
        String msg = et_sug.getText().toString();
        if (TextUtils.isEmpty(msg)) {
            alert("请输入回复内容！");
            return;
        }
        loading(cxt, "正在发送...");
        ReplyAsyhnc task = new ReplyAsyhnc(cxt, mMsgID, msg);
        task.OkListenerSource.addListener(new MyEventListener() {
            public void doEvent(Object sender, Object e) {
                hideLoadingBar();
                alert("回复成功");
                setResult(2);
                finish();
            }
        });
        task.FailedListenerSource.addListener(failed);
        task.execute(mIsAgree);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && (requestCode == 30 || requestCode == 31)) {
            Intent in = new Intent(cxt, ImageTuyaActivity.class);
            in.putExtra("path", requestCode == 30 ? theLarge : getUriString(this, data));
            in.putExtra("position", 0);
            startActivityForResult(in, 6789);
        } else if (requestCode == 6789 || requestCode == 32) {
            String path = data == null ? null : data.getStringExtra(requestCode == 32 ? "tuyaurl" : "url");
            if (!TextUtils.isEmpty(path)) av_bill.updateAccessoryView(path);
        } else if (requestCode == SELECTEMPLOYEE) {
            if (data == null) {
                alert("没有选择用户");
                return;
            }
            String id = data.getStringExtra("id");
            if (!TextUtils.isEmpty(id)) mUserList = id.replace(';', ',');
            loading(cxt, mIsAddNew ? "正在提交..." : "正在处理...");
            next();
        } else if (requestCode == AFTERSELECTEMPLOYEE) {
            String id = data == null ? null : data.getStringExtra("id");
            if (!TextUtils.isEmpty(id)) mUserList = id.replace(';', ',');
            dealSelectedUser();
        } else if (requestCode == SELECTED_COMMUNICATE) {
            if (data != null && "finish".equals(data.getStringExtra("Activity"))) {
                setResult(2);
                finish();
            }
        }
    }
}

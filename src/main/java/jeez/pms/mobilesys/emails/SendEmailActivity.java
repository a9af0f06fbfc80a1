/*
 * Screen for composing, replying to, forwarding or viewing an email, with internal recipients,
 * external addresses, subject, body, an importance level and attachments. onCreate binds the views
 * in initview, then filldata prefills them from the launching intent, then setlisteners attaches
 * the buttons, and this order matters because filldata writes into views that initview looks up.
 * Send validates the fields and runs SendEmailAsycTask, whose ok and failed listeners post
 * messages to handler, which finishes the screen on success. Leaving with any field filled asks
 * whether to save the content as a draft through EmailDb.
 */
package jeez.pms.mobilesys.emails;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jeez.pms.asynctask.SendEmailAsycTask;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.Email;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmailDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.PhotoDb;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.SelectBussinessUnitActivity;
import jeez.pms.mobilesys.SelectCustomerActivity;
import jeez.pms.mobilesys.SelectExternalRecipientActivity;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.CommonDialog;
import jeez.pms.view.TextBox;

/**
 * Also the importance radio group's listener, so every checked change lands in onCheckedChanged.
 */
public class SendEmailActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "SendEmailActivity";
    private EditText et_internal;
    private EditText et_external;
    private EditText et_title;
    private EditText et_content;
    private Button bt_send;
    private Button bt_photo;
    private Button bt_draftbox;
    private Button bt_outbox;
    private ImageView bt_external;
    private ImageView bt_internal;
    private Button bt_list;
    private RadioButton mHeight;
    private RadioGroup rg;
    private RadioButton mBelow;
    private String mOuterAddress;
    /**
     * Importance code sent with the mail and stored in drafts: 1 high, 0 medium, -1 low.
     */
    private int mImportance;
    /**
     * Attachment list handed to the attachment view in initview and turned into the attachment
     * file-name string by CommonHelper.createEmailAccessories when sending.
     */
    private List<Accessory> accessories = new ArrayList<Accessory>();
    /**
     * Recipient kind computed in sendEmail: 1 external only, 2 internal only, 3 both.
     */
    private int mFlag;
    /**
     * Launch mode read only when no draft is passed: 0 forward, 1 reply, any other value (default
     * 2) shows an existing mail read-only.
     */
    private int sign;
    /**
     * Internal recipient ids, separate from the names shown in et_internal; filled from a draft,
     * from a reply's sender, or appended from the picker result.
     */
    private String ids = "";
    private String draftcontent;
    /**
     * Non-null only when opened on a saved draft; it decides whether closing updates or adds a
     * draft, and a successful send deletes it.
     */
    private Email draftemail;
    private Spinner sp_importance;
    private int UserID;
    private String mInnerAddress;
    private String mSubject;
    private String mContent;
    private Context cxt;
    private ImageButton btn_back;
    /**
     * Attachment id of the forwarded or shown mail, passed to the send task; stays 0 for a new
     * mail.
     */
    private int AccessoryID;
    private AccessoryView av_checkwork;
    /**
     * Chinese label matching mImportance, set only in onCheckedChanged and stored as the draft's
     * importance name.
     */
    private String importance;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sendemail);
        CommonHelper.initSystemBar(this);
        cxt = this;
        AppManager.getAppManager().addActivity(this);
        title = (TextView) findViewById(R.id.titlestring);
        title.setText("新增邮件");
        isUnderLine = CommonHelper.getConfigSingleboolKey(this, "isUnderLine");
        UserID = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
        initview();
        filldata();
        setlisteners();
    }

    private void filldata() {
        Intent intent = getIntent();
        if (intent != null) {
            String external = intent.getStringExtra("external");
            if (!TextUtils.isEmpty(external)) {
                et_external.setText(external);
            }
            // A draft takes priority; the other intent extras are only looked at when no draft is
            // passed.
            Email email = (Email) intent.getSerializableExtra("emaildraft");// 草稿箱草稿邮件
            draftemail = email;
            if (draftemail != null) {
                et_internal.setText(draftemail.getInnerNames());
                ids = draftemail.getInnerAddress();
                et_external.setText(draftemail.getOuterAddress());
                String importanceName = draftemail.getImportanceName();
                mImportance = draftemail.getImportance();
                // Importance is restored only when the draft has a label; otherwise the low
                // default checked in initview stays. Any code other than 1 or 0, say 5, falls to
                // low, -1.
                if (!TextUtils.isEmpty(importanceName)) {
                    if (mImportance == 1) {// 高
                        mImportance = 1;
                        rg.check(R.id.text1);
                    } else if (mImportance == 0) {// 中
                        mImportance = 0;
                        rg.check(R.id.text2);
                    } else {// 低
                        mImportance = -1;
                        rg.check(R.id.text3);
                    }
                }
                et_title.setText(draftemail.getSubject());
                et_content.setText(draftemail.getContent());
            } else {//正常新增邮件
                // Without a "sign" extra the default 2 selects the read-only view branch.
                sign = intent.getIntExtra("sign", 2);
                Email pmail = (Email) intent.getSerializableExtra("email");// 收件箱邮件
                if (pmail == null)
                    return;
                mSubject = pmail.getSubject();
                mContent = pmail.getContent();
                String name = pmail.getSenderName();
                String sendid = pmail.getSender();
                String sendemai = pmail.getOuterAddress();

                et_title.setText(mSubject);
                // Forward keeps subject, body, importance and the original attachment id, but
                // hides adding attachments and the mailbox buttons.
                if (sign == 0) {// 转发
                    et_content.setText(mContent);
                    String imp = pmail.getImportanceName();
                    // The level is mapped from the label: "高" gives 1, "低" gives -1, any other
                    // label gives 0.
                    if (imp.equals("高")) {
                        mImportance = 1;
                        rg.check(R.id.text1);
                    } else if (imp.equals("低")) {
                        mImportance = -1;
                        rg.check(R.id.text3);
                    } else {
                        mImportance = 0;
                        rg.check(R.id.text2);
                    }
                    AccessoryID = pmail.getAccessoriesID();
                    bt_photo.setVisibility(View.GONE);
                    av_checkwork.setAddBtnVisible(false);
                    bt_draftbox.setVisibility(View.GONE);
                    bt_outbox.setVisibility(View.GONE);
                    bt_list.setVisibility(View.GONE);
                    title.setText("转发邮件");
                } else if (sign == 1) {// 回复
                    // Reply makes the sender the only internal recipient, with the id list ending
                    // in ";", and copies the sender's outer address.
                    et_internal.setText(name + ";");
                    ids = sendid + ";";
                    et_external.setText(sendemai);
                    title.setText("回复邮件");
                    pmail.getImportanceName();
                } else {// 显示已有邮件，不可再添加附件
                    // View mode fills every field from the mail and hides the attachment and
                    // mailbox buttons.
                    et_content.setText(mContent);
                    ids = sendid;
                    et_internal.setText(pmail.getInnerNames());
                    et_external.setText(sendemai);
                    AccessoryID = pmail.getAccessoriesID();
                    bt_draftbox.setVisibility(View.GONE);
                    bt_outbox.setVisibility(View.GONE);
                    bt_list.setVisibility(View.GONE);
                    bt_photo.setVisibility(View.GONE);
                    av_checkwork.setAddBtnVisible(false);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here: with all four fields empty the screen just closes, otherwise the
        // draft prompt decides; returning true stops the default back handling from closing it as
        // well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (et_external.getText().toString().equals("") && et_internal.getText().toString().equals("")
                    && et_title.getText().toString().equals("") && et_content.getText().toString().equals("")) {
                finish();
            } else {
                showdialog();
            }
            return true;
        }

        // Other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    private void showdialog() {
        // Left button (cancel) closes without saving; right button (confirm) saves the current
        // fields as a draft and then closes.
        new CommonDialog(cxt, "是否将邮件内容保存到草稿箱", "取消", "确定") {
            @Override
            public void onBtnRightClick() {
                // An opened draft is updated in place by its _id; otherwise a new draft row is
                // added, both under the current UserID with type "draft".
                if (draftemail != null) {//草稿箱点击单个草稿，点击返回新建邮件，再点击返回，出现保存到草稿箱
                    Email email = new Email();
                    email.setInnerNames(et_internal.getText().toString());
                    email.setInnerAddress(ids);
                    email.setOuterAddress(et_external.getText().toString());
                    email.setImportanceName(importance);
                    email.setSubject(et_title.getText().toString());
                    email.setContent(et_content.getText().toString());
                    email.setImportance(mImportance);
                    new EmailDb().modify(draftemail.get_id(), UserID, email, "draft");
                    // The shared database is closed after each EmailDb call.
                    DatabaseManager.getInstance().closeDatabase();
                } else {//正常点击新增邮件，再点击返回，出现保存到草稿箱
                    Email email = new Email();
                    email.setInnerNames(et_internal.getText().toString());
                    email.setInnerAddress(ids);
                    email.setOuterAddress(et_external.getText().toString());
                    email.setImportanceName(importance);
                    email.setSubject(et_title.getText().toString());
                    email.setContent(et_content.getText().toString());
                    email.setImportance(mImportance);
                    Log.i(TAG, "mImportance" + mImportance);
                    Log.i(TAG, "Importance" + importance);
                    new EmailDb().add(email, UserID, "draft");
                    Log.i("SendEmailActivityemails", email.getImportanceName());
                    Log.i("SendEmailActivityemails", email.getImportance() + "");
                    DatabaseManager.getInstance().closeDatabase();
                }
                Intent intent = new Intent();
                // Broadcast with action "emaildraft" so any receiver registered for it learns the
                // drafts changed.
                intent.setAction("emaildraft");
                sendBroadcast(intent);
                dismiss();
                finish();
            }

            @Override
            public void onBtnLeftClick() {
                dismiss();
                finish();
            }

        }.show();
    }

    /**
     * 为控件注册方法
     */
    private void setlisteners() {
        bt_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });
        bt_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The attachment dialog gets handler, which can later receive message 8000
                // carrying the camera file path that request 30 uses.
                av_checkwork.showdialogAddAcc(handler);
            }
        });
        bt_list.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(cxt, MyApplicationActivity.class);
                // EntityID -5 opens the list screen as the inbox; the outbox button uses -4.
                intent.putExtra("EntityID", -5);
                intent.putExtra("Title", "收件箱");
                startActivity(intent);
            }
        });
        bt_external.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {// 选择外部收件人
                // The three pickers keep their selections in static sets, which are cleared before
                // opening so earlier picks don't carry into this selection.
                WorkerSelectActivity.selectstr.clear();
                SelectCustomerActivity.selectstr.clear();
                SelectBussinessUnitActivity.selectstr.clear();
                Intent intent = new Intent(cxt, SelectExternalRecipientActivity.class);
                intent.putExtra("param", "邮件外部收件人");
                // Both pickers use request code 1; onActivityResult tells them apart by result
                // code, 1 meaning internal.
                startActivityForResult(intent, 1);
            }
        });
        bt_internal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {// 选择内部收件人
                WorkerSelectActivity.selectstr.clear();
                SelectCustomerActivity.selectstr.clear();
                SelectBussinessUnitActivity.selectstr.clear();
                Intent intent = new Intent(SendEmailActivity.this, WorkerSelectActivity.class);
                intent.putExtra("param", "more");
                intent.putExtra("title", "选择职员");
                startActivityForResult(intent, 1);
            }
        });
        bt_outbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {// 点击发件箱的按钮后跳转到显示发件箱邮件的列表界面
                Intent intent = new Intent(cxt, MyApplicationActivity.class);
                intent.putExtra("EntityID", -4);
                intent.putExtra("Title", "发件箱");
                startActivity(intent);
            }
        });
        bt_draftbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {// 点击草稿箱的按钮后跳转到显示草稿箱邮件的列表界面
                Intent intent = new Intent(cxt, EmailDraftActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 查询邮件的临时图片文件
     */

    private void savePhoto(int index) {
        PhotoDb photoDao = new PhotoDb(cxt);
        List<String> files = photoDao.getTempFileNameByKid(7);
        if (files == null || files.isEmpty()) {
            photoDao.close();
        } else {
            photoDao.close();
        }
    }

    /**
     * 发送邮件
     */
    private void sendEmail() {
        // The stored ids are sent only while the names box has text, so clearing the names by hand
        // also drops the ids.
        mInnerAddress = TextUtils.isEmpty(et_internal.getText().toString()) ? "" : ids;
        String mId = String.valueOf(CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID));
        String address = "";
        String employeeID = "";
        employeeID += mId;
        Log.e("employeeID", "employeeID=" + employeeID);
        mOuterAddress = et_external.getText().toString();
        if (!TextUtils.isEmpty(et_internal.getText().toString())) {
            address = mInnerAddress;
            mFlag = 2;// 内部邮件
        }

        if (!TextUtils.isEmpty(mOuterAddress)) {
            address = mOuterAddress;
            mFlag = 1;// 外部邮件
        }
        if (!TextUtils.isEmpty(mOuterAddress) && !TextUtils.isEmpty(mInnerAddress)) {
            mFlag = 3;// 内部邮件和外部邮件
            address = mInnerAddress + "|" + mOuterAddress;
        }
        // Neither kind of recipient present, so nothing can be sent.
        if (TextUtils.isEmpty(address)) {
            alert("请输入邮箱地址");
            et_internal.requestFocus();
            return;
        }

        mSubject = et_title.getText().toString();
        if (TextUtils.isEmpty(mSubject)) {
            alert("邮件主题不能为空");
            et_title.requestFocus();
            return;
        }
        mContent = et_content.getText().toString();
        // The attachment string is built before the external-address check, so it is produced even
        // when validation then fails.
        String photoFileName = getAccessories();// 得到所有邮件附件
        // External addresses are checked only when present, after the subject check.
        if (!TextUtils.isEmpty(mOuterAddress) && !validateEmail(mOuterAddress)) {
            alert("外部收件人地址不合法,请更正后继续!");
            et_external.requestFocus();
            return;
        }
        // The listeners are added before execute so the task's outcome reaches handler.
        loading(cxt, "正在发送中...");
         SendEmailAsycTask sendAt = new SendEmailAsycTask(cxt, mFlag,
         address, mImportance, mSubject,
         mContent, AccessoryID, photoFileName);
        sendAt.OkListenerSource.addListener(okListener);
        sendAt.FailedListenerSource.addListener(failedListener);
        sendAt.execute();
    }

    private String getAccessories() {
        String photoFileName = CommonHelper.createEmailAccessories(accessories);
        return photoFileName;
    }

    /**
     * @param email 邮件地址
     * @return 邮件地址格式是否正确
     */
    private boolean validateEmail(String email) {
        // Starts true and turns false at the first part that fails, which also stops the loop.
        boolean tag = true;
        /* 获取所有邮件地址，并通过;进行切分 */
        String[] address = email.split(";");

        final String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern pattern = Pattern.compile(regex);
        Matcher mc;
        for (String s : address) {
            mc = pattern.matcher(s);
            if (!mc.matches()) {
                tag = false;
                break;
            }
        }
        return tag;
    }

    /**
     * @param type 类型
     * @return Email
     */
    private Email getEmail(int type) {
        Email mEmail = new Email();
        mEmail.setSubject(mSubject);
        mEmail.setContent(mContent);
        String date = this.getNowDate() + this.getNowTime();
        mEmail.setSendTime(date);
        mEmail.setImportance(mImportance);
        mEmail.setType(type);
        mEmail.setInnerAddress(mInnerAddress);
        mEmail.setOuterAddress(mOuterAddress);
        mEmail.setInnerNames(et_internal.getText().toString());
        mEmail.setFlag(mFlag);
        return mEmail;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera (30) and gallery (31) results both go to ImageTuyaActivity as request 6789; the
        // camera path is the one handler stored from message 8000.
        if (resultCode == RESULT_OK) {
            if (requestCode == 30) {// 拍照
                Intent intent = new Intent(cxt, ImageTuyaActivity.class);
                intent.putExtra("path", theLarge);
                intent.putExtra("position", 0);
                startActivityForResult(intent, 6789);
            } else if (requestCode == 31) {// 从相册选择
                Intent intent = new Intent(cxt, ImageTuyaActivity.class);
                intent.putExtra("path", getUriString(SendEmailActivity.this, data));
                intent.putExtra("position", 0);
                startActivityForResult(intent, 6789);
            }
        } else if (requestCode == 6789) {
            if (data == null) {
                return;
            }
            String url= data.getStringExtra("url");
            if(url!=null&&!url.equals("")){
                av_checkwork.updateAccessoryView(url);
            }
        }
        // Checked independently of the branches above, for the recipient pickers.
        if (requestCode == 1) {
            // Result code 1 is the internal picker; any other code with data, including RESULT_OK
            // (-1), is treated as external addresses.
            if (resultCode == 1) {
                if (data != null) {
                    String id = data.getStringExtra("id");
                    // Ids and names are appended as returned, so repeated picks add to the
                    // recipients already there.
                    ids += id;//内部收件人id
                    String name = data.getStringExtra("name");//内部收件人
                    et_internal.append(name);
                    // The static selections are cleared again once consumed.
                    WorkerSelectActivity.selectstr.clear();
                    SelectCustomerActivity.selectstr.clear();
                    SelectBussinessUnitActivity.selectstr.clear();
                }
            } else {
                if (data != null) {
                    String external = data.getStringExtra("external");
                    et_external.append(external);
                    WorkerSelectActivity.selectstr.clear();
                    SelectCustomerActivity.selectstr.clear();
                    SelectBussinessUnitActivity.selectstr.clear();
                }
            }
        }
    }

    private String theLarge = "";

    private void initview() {
        av_checkwork = $(AccessoryView.class, R.id.av_checkwork);
        av_checkwork.bindActivityAndHandler(this, handler);
        try {
            // At this point the list is still empty; attachments added later go through the same
            // view.
            av_checkwork.bind(accessories);//转发带过来的附件集合绑定显示
        } catch (Exception e) {
            e.printStackTrace();
        }
        bt_external = (ImageView) findViewById(R.id.bt_external);
        bt_internal = (ImageView) findViewById(R.id.bt_internal);
        et_internal = ((TextBox) this.findViewById(R.id.et_internal)).getEditText();
        // Names can be typed, but only picker or intent input also updates ids.
        et_internal.setEnabled(true);// 内部收件人可编辑
        et_external = ((TextBox) this.findViewById(R.id.et_external)).getEditText();// 外部收件人
        et_title = ((TextBox) this.findViewById(R.id.et_title)).getEditText();
        et_content = (EditText) this.findViewById(R.id.et_content);
        bt_send = (Button) this.findViewById(R.id.btn_send);
        bt_photo = (Button) this.findViewById(R.id.btn_EmailPhoto);
        bt_list = (Button) this.findViewById(R.id.btn_list);
        bt_outbox = (Button) this.findViewById(R.id.bt_outbox);
        bt_draftbox = (Button) this.findViewById(R.id.bt_deaftbox);
        rg = (RadioGroup) this.findViewById(R.id.rg);// 添加装载三个RadioButton
        btn_back = (ImageButton) findViewById(R.id.bt_back);
        btn_back.setImageResource(R.drawable.imageback);
        btn_back.setBackgroundResource(R.drawable.btn_back_bg);
        // The listener is registered before the default check below, so that check can reach
        // onCheckedChanged and set mImportance and importance to low.
        rg.setOnCheckedChangeListener(this);
        rg.check(R.id.text3);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same emptiness test as the back key, so both ways of leaving behave alike.
                if (et_external.getText().toString().equals("") && et_internal.getText().toString().equals("")
                        && et_title.getText().toString().equals("") && et_content.getText().toString().equals("")) {
                    finish();
                } else {
                    showdialog();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The task's callbacks only post messages; the UI work happens in handler, on the thread that
     * created it.
     */
    private MyEventListener okListener = new MyEventListener() {

        @Override
        public void doEvent(Object sender, Object eventData) {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = eventData;
            handler.sendMessage(msg);
        }
    };
    private MyEventListener failedListener = new MyEventListener() {

        @Override
        public void doEvent(Object sender, Object eventData) {
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = eventData;
            handler.sendMessage(msg);
        }
    };
    // 处理发送结果和拍照图片路径
    private Handler handler = new Handler() {
        // What 1 is success, 2 failure, 8000 the camera file path from the attachment view.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        alert(msg.obj.toString());
                    }

                    // A draft that has been sent is removed from the draft store.
                    if (draftemail != null) {//当前编辑为草稿时
                        new EmailDb().delete(draftemail.get_id());
                        DatabaseManager.getInstance().closeDatabase();
                    }
                    et_internal.setText("");
                    et_external.setText("");
                    et_title.setText("");
                    et_content.setText("");
                    // Result code 1 lets the caller know a mail was sent.
                    setResult(1);
                    finish();
                    break;
                case 2:
                    // On failure the message is shown and the screen stays open with its fields,
                    // so the user can retry.
                    if (msg.obj != null) {
                        alert(msg.obj.toString());
                    }
                    break;
                case 8000:
                    theLarge = (String) msg.obj;
                    break;
            }
            // Runs for every message, including 8000, so the loading bar is hidden whatever the
            // outcome.
            hideLoadingBar();
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Keeps the numeric code and its label in step: text1 high 1, text2 medium 0, text3 low
        // -1; other ids change neither.
        if (checkedId == R.id.text1) {// 重要度为高
            mImportance = 1;
            importance = "高";
        } else if (checkedId == R.id.text2) {// 重要度为中
            mImportance = 0;
            importance = "中";
        } else if (checkedId == R.id.text3) {// 重要度为低
            mImportance = -1;
            importance = "低";
        }
    }
}

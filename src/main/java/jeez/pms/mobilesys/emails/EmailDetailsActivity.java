/*
 * Shows one email in full and lets the user reply to it, forward it, open its attachments or jump
 * to the business document it links to. onCreate runs initview, fillData and setlisteners in that
 * order. fillData either downloads the body through DownloadEmailContent or reads it from the
 * local EmailDb store, then reports the email as read to the server. Download results and
 * work-item lookups come back through listeners that post numbered messages to one handler, which
 * updates the screen on the main thread. parsexmltolist stores the downloaded body and readers,
 * rebinds attachments and, when linking is allowed, fetches the work item that turnToNewBill opens
 * on a tap.
 */
package jeez.pms.mobilesys.emails;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.asynctask.DownloadEmailContent;
import jeez.pms.asynctask.GetWorkDataForMailLinkAsync;
import jeez.pms.asynctask.UpdateReadStateOfMessageAsync;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.Email;
import jeez.pms.bean.EmailDetails;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.Undeal;
import jeez.pms.bean.WorkItemInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmailDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CheckExamineActivity;
import jeez.pms.mobilesys.CheckWorkActivity;
import jeez.pms.mobilesys.ComplainActivity;
import jeez.pms.mobilesys.DeviceActivity;
import jeez.pms.mobilesys.DeviceMaintainActivity;
import jeez.pms.mobilesys.DispatchInfoActivity;
import jeez.pms.mobilesys.FlowInfoActivity;
import jeez.pms.mobilesys.LegacyProject.LegacyProjectActivity;
import jeez.pms.mobilesys.MeetingRoomActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.VehicleRequestActivity;
import jeez.pms.mobilesys.affix.NewAffixActivity;
import jeez.pms.mobilesys.bookborrow.BookBorrowActivity;
import jeez.pms.mobilesys.businessmanage.BusinessManageActivity;
import jeez.pms.mobilesys.decorateinspect.DecorateInspectActivity;
import jeez.pms.mobilesys.filetrans.FileTransActivity;
import jeez.pms.mobilesys.journal.SendJournalActivity;
import jeez.pms.mobilesys.licenseborrow.LicenseBorrowActivity;
import jeez.pms.mobilesys.licenseborrow.LicenseReturnActivity;
import jeez.pms.mobilesys.material.NewMaterialBillActivity;
import jeez.pms.mobilesys.overtimeapply.OvertimeApplyActivity;
import jeez.pms.mobilesys.planmanage.AddPlanCompletionActivity;
import jeez.pms.mobilesys.tiaoban.NewTiaoBanActivity;
import jeez.pms.mobilesys.tiaoxiu.NewTiaoxiuActivity;
import jeez.pms.mobilesys.travelapply.NewTravelApplyActivity;
import jeez.pms.mobilesys.undertakecheck.UndertakeCheckActivity;
import jeez.pms.mobilesys.worklog.WorkLogActivity;
import jeez.pms.view.AccessoryView;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The email from the launching intent is held in one field that the reply and forward buttons
 * change before passing it on, so both buttons act on whatever subject the last action left there.
 */
public class EmailDetailsActivity extends BaseActivity {
    private AccessoryView av_checkwork;
    private TextView tv_announceemployee;
    private TextView tvEmailEmployee;
    private TextView tv_announcetime;
    private TextView tv_oaImportance;
    private TextView tv_announcecontent;
    private TextView tv_readers;
    private ImageButton bt_back;
    private LinearLayout ll_OaAnnounceType;
    private TextView title;
    private Button btn_reply;
    private Button btn_repeat;
    private ImageView imageView;
    private Email email;
    /**
     * Set to true before opening the send screen; the reply path also writes it to EmailDb for
     * this email's local id.
     */
    private boolean isRead = false;
    private List<Accessory> accessories = new ArrayList<Accessory>();
    private LinearLayout ll_layoutll;
    private Context cxt;
    private TextView tv_subject;
    private LinearLayout ll_sender;
    private LinearLayout ll_receiver;
    private TextView tv_receiver;
    private LinearLayout ll_time;
    private LinearLayout ll_important;
    private TextView tv_show;
    /**
     * Both ids are copied from the email in fillData, before any download, local read or
     * read-state call uses MessageID.
     */
    private int AccessoryID;
    private int MessageID;
    /**
     * Filled only by handler message 2 when the work-item lookup returns an object; until then,
     * taps on the content do nothing.
     */
    private WorkItemInfo<Undeal> workItemInfo;
    //是否可以添加超链接
    private int canLink;

    /**
     * Views must be looked up before fillData writes to them and hides the reply button, and the
     * email must be loaded before any click listener can run.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_announcedetails);
        CommonHelper.initSystemBar(this);

        title = (TextView) findViewById(R.id.titlestring);
        title.setText("详情");

        // isUnderLine decides in fillData whether the body is downloaded or read only from the
        // local store.
        isUnderLine = CommonHelper.getConfigSingleboolKey(this, "isUnderLine");

        cxt = this;

        initview();

        fillData();

        setlisteners();
    }

    /**
     * All three listeners read the email field when clicked, so they depend on fillData having set
     * it.
     */
    private void setlisteners() {
        btn_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EmailDetailsActivity.this,
                        SendEmailActivity.class);
                // The prefix check looks for the literal anywhere in the subject: "Plan" becomes
                // "回复:Plan", while a subject already containing the literal is left as it is, so
                // repeated replies add only one prefix.
                String subject = email.getSubject();
                if (subject.indexOf("回复") != -1) {
                    email.setSubject(subject);
                } else {
                    email.setSubject("回复:" + subject);
                }

                intent.putExtra("email", email);
                // Sign 1 tells SendEmailActivity this is a reply; the forward button passes 0.
                intent.putExtra("sign", 1);
                isRead = true;
                // The read flag is saved locally by the email's local id, and the database is
                // closed right after, as with every EmailDb call here.
                new EmailDb().updateisread(email.get_id(), isRead);
                DatabaseManager.getInstance().closeDatabase();

                startActivity(intent);
            }
        });

        btn_repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EmailDetailsActivity.this,
                        SendEmailActivity.class);
                // The reply button prefixes the shared email's subject, so the shown one is sent.
                email.setSubject(tv_subject.getText().toString());
                intent.putExtra("email", email);
                intent.putExtra("sign", 0);
                isRead = true;
                startActivity(intent);
                // Forwarding closes this screen, while replying leaves it on the back stack.
                EmailDetailsActivity.this.finish();
            }
        });

        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns result code 1 with an empty intent, the same as the system back key
                // in onBackPressed.
                Intent i = new Intent();
                setResult(1, i);
                finish();
            }
        });
    }

    /**
     * Fills the header from the intent's email, picks where the body comes from, then starts
     * SetEmailReadAsync after the body has been dispatched.
     */
    private void fillData() {
        Intent intent = getIntent();
        email = (Email) intent.getSerializableExtra("email");

        AccessoryID = email.getAccessoriesID();
        MessageID = email.getMessageID();
        tvEmailEmployee.setText("发件人:");
        // The sender name is used first and the outer sender only when the name is null; if both
        // are null, the sender view keeps its layout text.
        if (email.getSenderName() != null) {
            tv_announceemployee.setText(email.getSenderName());
        } else {
            if (email.getOuterSender() != null) {
                tv_announceemployee.setText(email.getOuterSender());
            }
        }
        // This default receiver label holds unless box is "1".
        tv_receiver.setText("我自己");
        String box = intent.getStringExtra("box");
        if (!TextUtils.isEmpty(box)) {
            // For box "1" the sender shows the self label and the receiver list is built from both
            // fields, and replying is hidden.
            if (box.equals("1")) {
                tvEmailEmployee.setText("发件人:");
                tv_announceemployee.setText("我自己");
                String innerReceiver = email.getInnerReceiver();
                String outReceiver = email.getOutReceiver();
                if (TextUtils.isEmpty(innerReceiver)) {
                    innerReceiver = "";
                }
                if (!TextUtils.isEmpty(outReceiver)) {
                    innerReceiver = innerReceiver + ";" + outReceiver;
                }
                tv_receiver.setText(innerReceiver);
                btn_reply.setVisibility(View.GONE);
            }
        }
        // Only the two exact importance names set an icon; any other value leaves the layout's
        // default image.
        if ("高".equals(email.getImportanceName())) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.himportance));
        } else if ("低".equals(email.getImportanceName())) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.limportance));
        }
        String subject = email.getSubject();
        tv_subject.setText(subject);
        String time = (email.getSendTime());
        tv_announcetime.setText(time);
        tv_oaImportance.setText(email.getImportanceName());
        String content = email.getContent();
        // When isUnderLine is false, a cached body is shown at once and the download still runs,
        // with isLocal telling DownloadEmailContent that text already exists; when it is true,
        // only cached data is used, falling back to getlocaldata when the body is empty.
        if (!isUnderLine) {
            boolean isLocal = false;
            if (!TextUtils.isEmpty(content)) {
                isLocal = true;
                tv_announcecontent.setText(content);
            }
            getEmailContent(isLocal);
        } else {
            if (!TextUtils.isEmpty(content)) {
                tv_announcecontent.setText(content);
                tv_readers.setText(email.getReader());
            } else {
                getlocaldata();
            }
        }

        //更新未读邮件的读取状态
        new SetEmailReadAsync().execute();
    }

    /**
     * Shows the loading bar, which stays up until the handler gets message 0 or 2, or
     * parsexmltolist hides it.
     */
    private void getEmailContent(boolean isLocal) {
        loading(cxt, "数据加载中...");

        DownloadEmailContent downloadEmailContent = new DownloadEmailContent(cxt, isLocal);
        downloadEmailContent.OkListenerSource.addListener(okListener);
        downloadEmailContent.FailedListenerSource.addListener(failedListener);

        // The email's MessageID is the only input the download task receives.
        downloadEmailContent.execute(email.getMessageID());
    }

    /**
     * Hands a successful result's tag, the details XML, to the handler as message 1, so parsing
     * and view updates run on the main thread.
     */
    private MyEventListener okListener = new MyEventListener() {
        @Override
        public void doEvent(Object sender, Object obj) {
            ResponseResult msg = (ResponseResult) obj;
            Message handmsg = handler.obtainMessage();
            // An unsuccessful result posts message 0 with no text, which only hides the loading bar.
            if (msg.isSuccess()) {
                handmsg.what = 1;
                handmsg.obj = msg.getTag();
                handler.sendMessage(handmsg);
            } else {
                handmsg.what = 0;
                handler.sendMessage(handmsg);
            }
        }
    };

    /**
     * The failure object's text becomes message 0, which the handler shows as an alert before
     * hiding the loading bar.
     */
    private MyEventListener failedListener = new MyEventListener() {
        @Override
        public void doEvent(Object sender, Object obj) {
            Message handmsg = handler.obtainMessage();
            handmsg.what = 0;
            handmsg.obj = obj.toString();
            handler.sendMessage(handmsg);
        }
    };

    /**
     * Looks up the work item linked to MessageID; it is called only from parsexmltolist when
     * canLink is 1, and its messages are what hide the loading bar in that case.
     */
    private void getWorkData() {
        GetWorkDataForMailLinkAsync getWorkDataForMailLinkAsync
                = new GetWorkDataForMailLinkAsync(cxt, MessageID);
        getWorkDataForMailLinkAsync.OklistenerSource.addListener(
                new MyEventListener() {
                    @Override
                    public void doEvent(Object sender, Object obj) {
                        // A null work item posts message 2 with no object, so workItemInfo stays
                        // null and taps on the content do nothing.
                        if (obj != null) {
                            Message message = handler.obtainMessage();
                            message.obj = obj;
                            message.what = 2;
                            handler.sendMessage(message);
                        } else {
                            Message message = handler.obtainMessage();
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    }
                });

        // A lookup failure posts message 0, so the handler alerts with the failure text if there
        // is one and hides the loading bar.
        getWorkDataForMailLinkAsync.failListenerSource.addListener(
                new MyEventListener() {
                    @Override
                    public void doEvent(Object sender, Object obj) {
                        Message message = handler.obtainMessage();
                        message.obj = obj;
                        message.what = 0;
                        handler.sendMessage(message);
                    }
                });

        getWorkDataForMailLinkAsync.execute();
    }

    /**
     * Offline fallback: reads the cached body by MessageID, asks the user to log in online when
     * none is stored, and binds any attachments already held in the list.
     */
    private void getlocaldata() {
        String content = new EmailDb().getcontent(MessageID);

        // The database is closed before the views are touched, right after the single read.
        DatabaseManager.getInstance().closeDatabase();

        tv_announcecontent.setText(content);
        if (TextUtils.isEmpty(content)) {
            alert("在线登陆后获取内容!");
        }
        initAccessores();
    }

    private void initview() {

        // The attachment view gets this activity and the handler, whose field initializer has
        // already run when the instance was built, so it is not null here.
        av_checkwork = $(AccessoryView.class, R.id.av_announce);
        av_checkwork.setAddBtnVisible(false);
        av_checkwork.bindActivityAndHandler(this, handler);
        
        // The list is still empty at this point; parsexmltolist or getlocaldata binds it again
        // once attachments are known.
        try {
			av_checkwork.bind(accessories);
		} catch (Exception e) {
			e.printStackTrace();
		}

        tv_announceemployee = (TextView) findViewById(R.id.tv_announceemployee);
        tv_announcetime = (TextView) findViewById(R.id.tv_announcetime);
        tv_oaImportance = (TextView) findViewById(R.id.tv_oaImportance);
        tvEmailEmployee = (TextView) findViewById(R.id.tvEmailEmployee);

        tv_announcecontent = (TextView) findViewById(R.id.tv_announcecontent);

        imageView = (ImageView) findViewById(R.id.imageview);
        ll_OaAnnounceType = (LinearLayout) findViewById(R.id.ll_OaAnnounceType);
        // The type row is hidden, and the reader row and receiver row are shown, so the shared
        // layout fits an email.
        ll_OaAnnounceType.setVisibility(View.GONE);

        btn_reply = (Button) findViewById(R.id.btn_reply);
        btn_repeat = (Button) findViewById(R.id.btn_repeat);

        ll_layoutll = (LinearLayout) findViewById(R.id.layoutll);
        ll_layoutll.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_readers).setVisibility(View.VISIBLE);

        tv_readers = $(TextView.class, R.id.tv_readers);

        bt_back = (ImageButton) findViewById(R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);

        tv_subject = (TextView) findViewById(R.id.subject);


        ll_sender = (LinearLayout) findViewById(R.id.ll_sender);
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        ll_receiver = (LinearLayout) findViewById(R.id.ll_receiver);
        tv_receiver = (TextView) findViewById(R.id.tv_receiver);
        ll_important = (LinearLayout) findViewById(R.id.ll_important);

        tv_subject.setVisibility(View.VISIBLE);
        ll_receiver.setVisibility(View.VISIBLE);

        tv_show = (TextView) findViewById(R.id.tv_show);
        tv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle goes by the view's current text: one label hides the sender,
                // receiver, time and importance rows and switches to the other label, which shows
                // them again; any other text does nothing.
                if (tv_show.getText().toString().equals("隐藏详情")) {
                    ll_sender.setVisibility(View.GONE);
                    ll_receiver.setVisibility(View.GONE);
                    ll_time.setVisibility(View.GONE);
                    ll_important.setVisibility(View.GONE);
                    tv_show.setText("显示详情");
                } else if (tv_show.getText().toString().equals("显示详情")) {
                    ll_sender.setVisibility(View.VISIBLE);
                    ll_receiver.setVisibility(View.VISIBLE);
                    ll_time.setVisibility(View.VISIBLE);
                    ll_important.setVisibility(View.VISIBLE);
                    tv_show.setText("隐藏详情");
                }
            }
        });

        tv_announcecontent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content opens a document only when the details allowed linking and the
                // work-item lookup has already returned an item.
                if (canLink == 1 && workItemInfo != null) {
                    turnToNewBill();
                }
            }
        });
    }

    /**
     * Builds an intent from the work item and its entity, then picks the screen from the first
     * number in the entity's extend data.
     */
    private void turnToNewBill() {
        int entityID = workItemInfo.getEntityID();
        int isCommunicate = workItemInfo.getIsCommunicate();
        int readOnly = workItemInfo.getReadOnly();
        int isQD = workItemInfo.getIsQD();
        int suspended = workItemInfo.getSuspended();
        // YanShou is 1 when the subject contains the literal, and is passed only to
        // DispatchInfoActivity.
        int yanShouInt = workItemInfo.getSubject().contains("验收") ? 1 : 0;
        Undeal undeal = workItemInfo.getEntity();
        String extendData = "";
        if (undeal != null) {
            extendData = undeal.getExtendData();
        }
        // With empty extend data, or no entity at all, nothing opens.
        if (!TextUtils.isEmpty(extendData)) {
            // Extend data must start with two comma-separated integers: "648,12" gives eid 648 and
            // kid 12, which opens NewMaterialBillActivity with KID 12.
            String[] strings = extendData.split(",");
            int eid = Integer.parseInt(strings[0]);
            int kid = Integer.parseInt(strings[1]);
            int msgId = undeal.getMsgID();
            String sourceID = undeal.getSourceID();
            Intent toEntity = new Intent();
            toEntity.putExtra("MsgID", msgId);
            toEntity.putExtra("KID", kid);
            toEntity.putExtra("SourceID", sourceID);
            // Entity id -2 maps to Type 1, -3 to Type 2, and any other id to Type 3.
            if (entityID == -2)
                toEntity.putExtra("Type", 1);
            else if (entityID == -3)
                toEntity.putExtra("Type", 2);
            else
                toEntity.putExtra("Type", 3);
            toEntity.putExtra("IsCommunicate", isCommunicate);
            toEntity.putExtra("ReadOnly", readOnly);
            toEntity.putExtra("undeal_isQD", isQD);
            // Each listed eid picks a fixed screen; the 506 case also adds Suspended and YanShou.
            switch (eid) {
                case 506:
                    toEntity.putExtra("Suspended", suspended);
                    toEntity.putExtra("YanShou", yanShouInt);
                    toEntity.setClass(cxt, DispatchInfoActivity.class);
                    break;
                case 510:
                    toEntity.setClass(cxt, ComplainActivity.class);
                    break;
                case 2270077:
                    toEntity.setClass(cxt, CheckWorkActivity.class);
                    break;
                case 2270395:
                    toEntity.setClass(cxt, DeviceActivity.class);
                    break;
                case 2270392:
                    toEntity.setClass(cxt, DeviceMaintainActivity.class);
                    break;
                case 874:
                    toEntity.setClass(cxt, MeetingRoomActivity.class);
                    break;
                case 875:
                    toEntity.setClass(cxt, BookBorrowActivity.class);
                    break;
                case 2270785:
                    toEntity.setClass(cxt, NewTiaoxiuActivity.class);
                    break;
                case 2272484:
                    toEntity.setClass(cxt, NewTiaoBanActivity.class);
                    break;
                case 648:
                    toEntity.setClass(cxt, NewMaterialBillActivity.class);
                    break;
                case 2271138:
                    toEntity.setClass(cxt, NewTravelApplyActivity.class);
                    break;
                case 2270783:
                    toEntity.setClass(cxt, OvertimeApplyActivity.class);
                    break;
                case 2270950:
                    toEntity.setClass(cxt, WorkLogActivity.class);
                    break;
                case 2272249:
                    toEntity.setClass(cxt, SendJournalActivity.class);
                    break;
                case 849:
                    toEntity.setClass(cxt, VehicleRequestActivity.class);
                    break;
                case 2270362:
                    toEntity.setClass(cxt, BusinessManageActivity.class);
                    break;
                case 2272284:
                    toEntity.setClass(cxt, LicenseBorrowActivity.class);
                    break;
                case 2272285:
                    toEntity.setClass(cxt, LicenseReturnActivity.class);
                    break;
                case 2271904:
                    toEntity.setClass(cxt, FileTransActivity.class);
                    break;
                case 2271976:
                    toEntity.setClass(cxt, CheckExamineActivity.class);
                    break;
                case 2271156:
                	toEntity.setClass(cxt, NewAffixActivity.class);
                	break;
                case 2273018:
                	toEntity.setClass(cxt, UndertakeCheckActivity.class);
                	break;
                case 2274370:
                	toEntity.setClass(cxt, AddPlanCompletionActivity.class);
                	break;
                case 2271944:
                	Log.i("MyWorkActivity", "LegacyProject");
                	toEntity.setClass(cxt, LegacyProjectActivity.class);
                	break;
                case 2273125:
                	toEntity.setClass(cxt, DecorateInspectActivity.class);
                	break;
                // Any eid not listed goes to FlowInfoActivity, which starts its own activity, so
                // the method returns before the shared start call.
                default:
                    gotoDefaultBill(
                            msgId, eid, kid, sourceID, isCommunicate, readOnly, entityID);
                    return;
            }

            // Request code 1 is what onActivityResult checks to reload the body after the document
            // screen returns.
            startActivityForResult(toEntity, 1);
        }
    }

    /**
     * 若不在定义范围内，则跳转至默认单据
     */
    private void gotoDefaultBill(
            int msgId, int eid, int kid, String sourceID, int isCommunicate, int readOnly, int entityID) {
        // Sends the same data under partly different keys: msgId, entityId, and a lower-case type
        // that follows the same -2, -3 and other rule, plus flag 0.
        Intent intent = new Intent(cxt, FlowInfoActivity.class);
        intent.putExtra("msgId", msgId);
        intent.putExtra("entityId", eid);
        intent.putExtra("KID", kid);
        intent.putExtra("SourceID", sourceID);
        if (entityID == -2) intent.putExtra("type", 1);
        else if (entityID == -3) {
            intent.putExtra("type", 2);
        } else
            intent.putExtra("type", 3);
        intent.putExtra("IsCommunicate", isCommunicate);
        intent.putExtra("ReadOnly", readOnly);
        intent.putExtra("flag", 0);
        startActivityForResult(intent, 1);
    }

    /**
     * Counts unread emails in the local store, closes the database, and saves the count into the
     * app config through CommonHelper.
     */
    protected void updateConfigEmailCount() {
        EmailDb emailDb = new EmailDb();
        int count = emailDb.getUnRead();
        DatabaseManager.getInstance().closeDatabase();
        Config config = new Config();
        config.setEmailCount(count);
        CommonHelper.updateConfig(cxt, config);

    }

    /**
     * Parses the details XML from handler message 1, caches the body and reader list by MessageID,
     * updates the views, and decides whether to fetch the linked work item; any exception hides
     * the loading bar.
     */
    protected void parsexmltolist(Object obj) {
        String str = obj.toString();
        try {
            if (!TextUtils.isEmpty(str)) {
                EmailDetails emailDtails;
                emailDtails = XmlHelper.deEmailDetailsSerialize(str);
                if (emailDtails != null) {
                    String content = emailDtails.getContent();
                    String reader = emailDtails.getReader();
                    canLink = emailDtails.getCanLink();

                    // A body of "-1" is stored and shown as empty, so it never replaces text
                    // already on screen.
                    if (content.equals("-1"))
                        content = "";
                    // The cache is written before the views change, so getlocaldata can later show
                    // the same text.
                    new EmailDb().updateemailcontent(MessageID, content, reader);

                    DatabaseManager.getInstance().closeDatabase();
                    email.setContent(content);
                    if (!TextUtils.isEmpty(content)) {
                        tv_announcecontent.setText(content);
                    }
                    if (!TextUtils.isEmpty(reader)) {
                        tv_readers.setText(reader);
                    }

                    // When linking is allowed, the content is tinted and the loading bar is left
                    // for getWorkData's message 2 or 0 to hide.
                    if (canLink == 1) {
                        tv_announcecontent.setTextColor(getResources().getColor(R.color.bluemenu));
                        getWorkData();
                    } else {
                        hideLoadingBar();
                    }

                    // The attachment list is replaced only when the details carry a files element;
                    // an empty files element clears the list but binds nothing.
                    if (emailDtails.getFiles() != null) {
                        List<Accessory> accessories = emailDtails.getFiles().getAccessories();
                        this.accessories.clear();
                        if (accessories != null && accessories.size() > 0) {
                            this.accessories.addAll(accessories);
                        }
                        initAccessores();
                    }
                }
            }
        } catch (Exception e) {
            hideLoadingBar();
            e.printStackTrace();
        }
    }

    /**
     * 初始化附件
     */
    private void initAccessores() {
        // An empty list is never bound, so the view keeps whatever it had before.
        if (accessories != null && accessories.size() > 0) {
            try {
                av_checkwork.bind(accessories);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Returns result code 1 to the caller, as the on-screen back button does.
     */
    public void onBackPressed() {
        Intent i = new Intent();
        setResult(1, i);
        finish();
    }

    /**
     * These fields carry the chosen attachment from the click listener to DownloadAsync, and are
     * set before the task starts.
     */
    private String fileName;
    private String fileType;
    private int accessoryId;

    /**
     * Takes the clicked Accessory from the view's tag, reduces its path to a bare file name, and
     * opens the cached copy if one exists; otherwise it downloads it.
     */
    private View.OnClickListener downloadClick = new View.OnClickListener() {
        public void onClick(View v) {
            Accessory acc = (Accessory) v.getTag();
            fileType = acc.getFileType().toLowerCase();
            accessoryId = acc.getAccessoriesID();
            fileName = acc.getFileName();
            // Text up to the last backslash, then up to the last slash, is cut: "C:\docs\plan.xls"
            // becomes "plan.xls".
            if (fileName.lastIndexOf("\\") > -1)
                fileName = fileName.substring(fileName.lastIndexOf("\\") + 1);
            if (fileName.lastIndexOf("/") > -1)
                fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
            // A name with no dot gets the lower-cased file type appended as it is.
            if (fileName.indexOf(".") == -1)
                fileName += fileType;

            // The cache path decides whether a download is needed; when the file exists, no server
            // call is made.
            String filefullname = "/sdcard/Jeez-cache/" + fileName;
            File file = new File(filefullname);
            if (file.exists()) {
                CommonHelper.openDownload("/sdcard/Jeez-cache/" + fileName, cxt, fileType);
            } else {
                new DownloadAsync().execute();
            }
        }
    };

    /**
     * Fetches one attachment by accessoryId from the DownLoadByEntryID service and opens it once
     * it arrives.
     */
    private class DownloadAsync extends AsyncTask<Void, Void, SoapObject> {
        String msg = "";

        @Override
        protected void onPreExecute() {
            loading(cxt, "正在下载...");
        }

        @Override
        protected SoapObject doInBackground(Void... params) {
            SoapObject result = null;
            try {
                // The request sends the configured DbNumber as DbName, the UserID, and the
                // accessory id set by the click listener.
                HashMap<String, Object> properties = new HashMap<String, Object>();
                properties.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
                properties.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
                properties.put("AccessoryID", accessoryId);
                result = (SoapObject) ServiceHelper.Invoke("DownLoadByEntryID", properties, cxt);
            } catch (Exception e1) {
                msg = e1.getMessage();
            }
            // A null result, from an exception or from the service, is reported through
            // sendErrorMsg with the exception text, which stays empty if none was thrown.
            if (result == null)
                sendErrorMsg(msg);
            return result;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            // The loading bar is hidden whether or not the download worked.
            hideLoadingBar();
            if (result != null) {

                // Property 0 holds the file as a Base64 string, which downLoadByBase64 decodes and
                // opens.
                String response = result.getProperty(0).toString();

                if (!TextUtils.isEmpty(response)) {
                    try {
                        CommonHelper.downLoadByBase64(response, fileName, fileType, cxt);
                    } catch (ActivityNotFoundException e) {
                        // Raised when no installed app can open this file type.
                        alert("对不起，你的手机不支持该文件格式或没有安装相应的阅读器");
                    } catch (Exception e) {
                        alert("下载错误：" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Dispatches the three message codes on the main thread: 0 reports an error if text is present
     * and hides loading, 1 parses the downloaded details and reports the read state, and 2 stores
     * the work item.
     */
    private android.os.Handler handler = new android.os.Handler() {

        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    if (message.obj != null)
                        alert(message.obj.toString(), true);
                    hideLoadingBar();
                    break;
                // After parsing, UpdateReadStateOfMessageAsync reports the read state for this
                // MessageID, alongside the SetEmailReadAsync call started by fillData.
                case 1:
                    parsexmltolist(message.obj);
                    new UpdateReadStateOfMessageAsync(cxt, email.getMessageID()).execute();
                    break;
                case 2:
                    if (message.obj != null) {
                        // A message without an object leaves any earlier work item in place.
                        workItemInfo = (WorkItemInfo<Undeal>) message.obj;
                    }
                    hideLoadingBar();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a document screen started with request code 1 and returning result code 2 causes
        // the body to be downloaded again, with the current text kept.
        if (requestCode == 1 && resultCode == 2) {
            getEmailContent(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 更新服务器上的已读状态
     */
    private class SetEmailReadAsync extends AsyncTask<String, Void, SoapObject> {

        /**
         * Holds the exception text when the call fails for a reason other than XML parsing.
         */
        private String msg;

        @Override
        protected SoapObject doInBackground(String... params) {
            SoapObject object = null;

            // The request identifies the database, user and email by the configured DbNumber,
            // UserID and this email's MessageID.
            HashMap<String, Object> paras = new HashMap<String, Object>();
            paras.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
            paras.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
            paras.put("MessageID", MessageID);

            // An XML parse failure sends a fixed server-error text; after it msg is still unset,
            // so the null-object branch below also calls sendErrorMsg with no text.
            try {
                object = (SoapObject) ServiceHelper.Invoke("UpdateReadStateOfMessage", paras, cxt);
            } catch (XmlPullParserException e) {
                hideLoadingBar();
                sendErrorMsg("无法登陆服务器，服务器异常");
            } catch (Exception e) {
                msg = e.getMessage();
            }
            if (object == null) {
                hideLoadingBar();
                sendErrorMsg(msg);
            }
            return object;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            // The response's first property is parsed as a ResponseResult, but the success value
            // does not change anything on screen.
            if (result != null) {
                String response = result.getProperty(0).toString();
                if (!TextUtils.isEmpty(response)) {
                    ResponseResult rr = null;
                    try {
                        rr = XmlHelper.deResponseResultSerialize(response);
                        boolean success = rr.isSuccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}

/*
 * Screen for creating, viewing and approving a license-borrow bill and sending it through a server
 * workflow. The form starts filled with the logged-in user and today's date. The send button
 * validates the form, asks the server whether next handlers must be picked, may open a worker
 * picker, then posts the form as XML over SOAP. With a KID extra, the bill's current handler,
 * attachments, opinions and data are loaded instead, and the agree, disagree or reply buttons
 * drive AsyhncApprove or ReplyAsyhnc. Submit and approval both end in IsAfterSelectedUser, which
 * may open a second picker before finishing with result code 2. Picker results, server replies and
 * errors meet in onActivityResult and the shared Handler, and mIsAddNew decides which branch each
 * one resumes.
 */
package jeez.pms.mobilesys.licenseborrow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.AutoCompleteEmployeeAdapter;
import jeez.pms.asynctask.AsyhncApprove;
import jeez.pms.asynctask.GetNowDealerAsync;
import jeez.pms.asynctask.GetWorkFlowAfterSelectedUserListAsync;
import jeez.pms.asynctask.ReplyAsyhnc;
import jeez.pms.asynctask.WorkFlowAfterSelectedUserAsync;
import jeez.pms.asynctask.WorkFlowSelectedUserAsync;
import jeez.pms.bean.Accessories;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.Employee;
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.LicenseBorrow;
import jeez.pms.bean.LicenseBorrows;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.Opinions;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.SourceData;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.SelectDeptAndOrgActivity;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.OpinionsView;
import jeez.pms.view.TextBox;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The form's values are held in fields rather than read from the views at send time. Ids for the
 * license, borrower, lender and departments are set only by pickers, autocomplete picks or the
 * loaded bill, and getvalue packs these fields.
 */
public class LicenseBorrowActivity extends BaseActivity {

    private static final int Select_PHOTO = 10;
    /**
     * Request code for the worker picker opened before submit or approval. Its result sets
     * mUserList and resumes either submitToServer or Approval.
     */
    private static final int SELECTEMPLOYEE = 6;
    /**
     * Request code for the picker opened after the server reports that more users must be chosen.
     * Its result goes to dealSelectedUser.
     */
    private static final int AFTERSELECTEMPLOYEE = 7;
    /**
     * Checked in onActivityResult: when the returned Activity extra is finish, the screen closes
     * with result 2.
     */
    private static final int SELECTED_COMMUNICATE = 8;
    //原图路径
    private String theLarge="";
    private Button bt_Photo;
    private LinearLayout ll_bt;
    private Button bt_List;
    private Button bt_Send;
    private Context cxt;
    /**
     * Set only by send(). When true, the shared continuation points (handler case 3, the
     * SELECTEMPLOYEE result and the success alerts) create a new bill instead of approving the
     * existing one.
     */
    private boolean mIsAddNew=false;
    private FrameLayout frame_work_dealer;
    private AutoCompleteTextView auto_lenddept;
    private AutoCompleteTextView auto_lender;
    private FrameLayout fr_lenddept;
    private FrameLayout fr_lender;
    private ImageView img_lenddept;
    private Button mPhoto;
    /**
     * Chosen user ids, with the picker's ';' separators turned into ','. Sent with the bill XML
     * and with both the approval and the after-selection calls.
     */
    private String mUserList="";
    /**
     * Attachment list shared with av_checkwork. It is cleared and refilled when an existing bill
     * loads, and packed into the bill by getvalue.
     */
    private List<Accessory> accessories = new ArrayList<Accessory>();
    /**
     * Runs on the main thread and joins the async callbacks to UI work. Message 2 opens the multi
     * worker picker preselected with the ids in obj; 3 continues without picking; 8000 stores the
     * photo path sent by the attachment view; 10 shows an error.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 2:
                hideLoadingBar();
                String useruids="";
                // useruids stays empty when obj is null, and then no key extra is passed, so the
                // picker opens with nothing preselected.
                if(msg.obj!=null) {
                    useruids=msg.obj.toString();
                }
                Intent intent=new Intent(cxt, WorkerSelectActivity.class);
                intent.putExtra("param", "more");
                if(!TextUtils.isEmpty(useruids)) {
                    intent.putExtra("key", useruids);
                }
                intent.putExtra("title", "选择职员");
                // The result returns under SELECTEMPLOYEE, where mUserList is set and the paused
                // step resumes.
                startActivityForResult(intent, SELECTEMPLOYEE);
                break;
            case 3:
                // No users need picking, so go straight to the create or approve step chosen by
                // mIsAddNew.
                if(mIsAddNew) {
                    submitToServer();
                }else {
                    Approval(1);
                }
                break;
            case 8000:
                // The attachment view passes the path of a captured photo here; request code 30
                // later reads it to open the image editor.
                theLarge=(String) msg.obj;
                break;
            case 10:
                String error = (String) msg.obj;
                // A null message still hides the loading bar, just without an alert.
                if (error != null) {
                    alert(error);
                }
                hideLoadingBar();
                break;
            default:
                break;
            }
        };
    };
    /**
     * KID of the bill; 0 means a new form. After the server replies, it is replaced by the id in
     * the JSON so the after-selection call targets the saved bill.
     */
    private int mBillID;
    /**
     * Return value from the server's JSON reply, handed on to the after-selection list and
     * submission tasks.
     */
    private String htReturn;
    private int mMsgID;
    /**
     * Type extra: 1 shows the opinion and approval area, 2 and 3 hide it. It is also given to the
     * opinions view and to Cehui.
     */
    private int type;
    private LinearLayout bt_opinion;
    private String mSourceID;
    private Button btn_agree;
    private Button btn_disagree;
    private EditText et_sug;
    private AccessoryView av_checkwork;
    private boolean mIsAgree;
    private ImageButton bt_back;
    private TextView titlestring;
    private TextBox tv_work_dealer;
    private OpinionsView ov_licenseborrow;
    /**
     * When 1, the agree and disagree buttons are replaced by a single reply button wired to
     * reply().
     */
    private int IsCommunicate = 0;
    private Button btnCommunicate;
    /**
     * When 1, onCreate locks every input, validate passes without checks, and Approval sends no
     * XML and uses type 3.
     */
    private int ReadOnly=0;
    private ImageView imgbt_borrowdept;
    private ImageView imgbt_borrower;
    private ImageView imgbt_lender;
    private EditText et_date;
    private ImageView imgbt_date;
    private TextView tv_cehui;

    private AutoCompleteTextView auto_licensename;
    private int licenseId;
    private String licensename;
    private ImageView imgbt_licensename;
    private TextBox et_licensetype;
    private AutoCompleteTextView auto_borrower;
    private String borrower;
    private int borrowerId;
    private AutoCompleteTextView auto_borrowdept;
    private String borrowdept;
    private int borrowdeptId;
    private String lender;
    private int lenderId;
    private String lenddept;
    private int lenddeptId;
    private String date;
    private TextBox et_remark;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.licenseborrow);
        CommonHelper.initSystemBar(this);
        cxt=this;
        AppManager.getAppManager().addActivity(this);
        CrashHandler.getInstance().init(this);
        // Must run first, because getonelicenseborrow and setlistener use the views it looks up.
        initview();
        super.Sync(cxt, this, 2);
        // Reads the intent extras, including ReadOnly, so the lock-down below must follow this
        // call.
        getonelicenseborrow();
        setlistener();
        // Read-only: hide every picker button and disable each input so the loaded values cannot
        // change.
        if(this.ReadOnly == 1) {
            av_checkwork.setAddBtnVisible(false);
            imgbt_licensename.setVisibility(View.GONE);
            imgbt_borrower.setVisibility(View.GONE);
            imgbt_borrowdept.setVisibility(View.GONE);
            imgbt_lender.setVisibility(View.GONE);
            img_lenddept.setVisibility(View.GONE);
            imgbt_date.setVisibility(View.GONE); 
            mPhoto.setVisibility(View.GONE);
            tv_work_dealer.getEditText().setEnabled(false);
            et_licensetype.getEditText().setEnabled(false);
            et_remark.getEditText().setEnabled(false);
            auto_licensename.setEnabled(false);
            imgbt_licensename.setEnabled(false);
            auto_borrower.setEnabled(false);
            imgbt_borrower.setEnabled(false);
            
            auto_borrowdept.setEnabled(false);
            imgbt_borrowdept.setEnabled(false);
            auto_lender.setEnabled(false);
            imgbt_lender.setEnabled(false);
            
            auto_lenddept.setEnabled(false);
            img_lenddept.setEnabled(false);
            et_date.setEnabled(false);
            imgbt_date.setEnabled(false);
            mPhoto.setEnabled(false);
        }
    }
    /**
     * Copies the intent extras into fields and sets up the layout for the mode they select. With a
     * KID above zero, it hides the new-bill buttons and starts loading the existing bill.
     */
    private void getonelicenseborrow() {
        Intent it = getIntent();
        mBillID = it.getIntExtra("KID", 0);
        mMsgID = it.getIntExtra("MsgID", 0);
        mSourceID = it.getStringExtra("SourceID");
        type = it.getIntExtra("Type", 0);
        IsCommunicate = it.getIntExtra("IsCommunicate", 0);
        ReadOnly = it.getIntExtra("ReadOnly", 0);
        if(IsCommunicate==1) {
            btn_agree.setVisibility(View.GONE);
            btn_disagree.setVisibility(View.GONE);
            $(EditText.class,R.id.et_sug).setHint("请输入回复内容");
            btnCommunicate.setText("回复");
            btnCommunicate.setVisibility(View.VISIBLE);
        }
        // An existing bill: the lender rows, hidden for a new form, become visible.
        if(mBillID>0) {
            fr_lenddept.setVisibility(View.VISIBLE);
            fr_lender.setVisibility(View.VISIBLE);
            switch (type) {
            case 1:
                $(LinearLayout.class, R.id.layoutll).setVisibility(View.VISIBLE);
                bt_opinion.setVisibility(View.VISIBLE);
                if(ReadOnly == 0) {
                    mPhoto.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
            case 3:
                $(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);
                // The withdraw link shows only when a message id came with type 2 or 3.
                if(mMsgID > 0) {
                    tv_cehui.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
            }
            ll_bt.setVisibility(View.GONE);
            bt_List.setVisibility(View.GONE);
            // Attachments are locked for every existing bill, then unlocked just below when type
            // is 1 and the screen is not read-only.
            av_checkwork.setAddBtnVisible(false);
            GetNowDealer();
            enableAllView(this, type);
            if(type == 1) {
                if(ReadOnly==0)
                   av_checkwork.setAddBtnVisible(true);
            }
        }
    }
    /**
     * Shows a loading bar and asks the server, by source id, entity number and bill id, for the
     * bill's current handler, opinions, attachments and data. The listener fills the form from the
     * reply.
     */
    private void GetNowDealer() {
        loading(cxt, "正在拉取数据...");
        GetNowDealerAsync task = new GetNowDealerAsync(cxt,mSourceID,2272284,mBillID);
        task.OkListenerSource.addListener(new MyEventListener() {
            public void doEvent(Object sender, Object obj) {
                hideLoadingBar();
                GetOneNewsAndOpinions info = (GetOneNewsAndOpinions) obj;
                String dealer = info.getDealer();
                // The handler row stays hidden when the server returns no dealer.
                if(!TextUtils.isEmpty(dealer)) {
                    frame_work_dealer.setVisibility(View.VISIBLE);
                    tv_work_dealer.setVisibility(View.VISIBLE);
                    tv_work_dealer.setText(dealer);
                }
                Opinions opinionlist = info.getOpinions();
                Accessories accs=info.getAccessories();
                String oneinfoobject=info.ConvertDealData();
                Log.i("oneinfoobject", oneinfoobject);
                if(accs != null) {
                    try {
                        List<Accessory> list= accs.getAccessoryList();
                        // Cleared before refilling so a reload does not duplicate attachments. An
                        // exception while binding is swallowed and leaves the list as filled so
                        // far.
                        accessories.clear();
                        if(list != null && list.size()>0) {
                            accessories.addAll(list);
                        }
                        if(accessories != null && accessories.size()>0) {
                            av_checkwork.bind(accessories);
                        }
                    } catch (Exception e) { 
                    }
                }
                if(opinionlist != null) {
                    List<Opinion> opinions = opinionlist.getOpinions();    
                    // The opinions view gets its data and the mode values set directly, and is
                    // shown only when at least one opinion exists.
                    if(opinions != null && opinions.size() >0) {
                        ov_licenseborrow.setVisibility(View.VISIBLE);
                        ov_licenseborrow.mDataSouce=opinions;
                        ov_licenseborrow.Type=type;
                        ov_licenseborrow.MsgID=mMsgID;
                        ov_licenseborrow.IsCommunicate = IsCommunicate;
                        try {
                            ov_licenseborrow.bind();
                        } catch (Exception e) {
                            Log.e("wj", e.toString());
                        }
                    }
                }
                if(!TextUtils.isEmpty(oneinfoobject)) {
                    try {
                        // The bill data is XML, and only the first LicenseBorrow in the list fills
                        // the form. Each id is kept next to its text because getvalue sends the
                        // fields, not the view contents. Parse errors leave the form as it was.
                        LicenseBorrows lbs=XmlHelper.deLicenseBorrowSerialize(oneinfoobject);
                        if(lbs != null) {
                            List<LicenseBorrow> lb=lbs.getList(); 
                            if(lb != null && lb.size() >0) {
                                LicenseBorrow ed=lb.get(0);
                                licensename = ed.getLicensename();
                                licenseId = ed.getLicenseid();
                                auto_licensename.setText(licensename);
                                et_licensetype.setText(ed.getLicensetype());
                                
                                borrower = ed.getBorrower();
                                borrowerId = ed.getBorrowerId();
                                auto_borrower.setText(borrower);
                                borrowdept = ed.getBorrowdept();
                                borrowdeptId = ed.getBorrowdeptid();
                                auto_borrowdept.setText(borrowdept);
                                
                                lender= ed.getLender();
                                lenderId = ed.getLenderId();
                                auto_lender.setText(lender);
                                lenddept = ed.getLenddept();
                                lenddeptId = ed.getLenddeptid();
                                auto_lenddept.setText(lenddept);
                                // The date field is not set here; validate copies it from et_date
                                // before any submit.
                                et_date.setText(ed.getDate());
                                et_remark.setText(ed.getRemark());
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        task.execute();
    }
    /**
     * Sends the approval: the suggestion text, the whole form as XML, the chosen users and the
     * agree flag. The parameter type shadows the field; every caller passes 1, and read-only mode
     * replaces it with 3 and empties the XML. Success passes the JSON reply to
     * IsAfterSelectedUser; failure goes to handler case 10.
     */
    protected void Approval(int type) {
        final EditText control=$(EditText.class,R.id.et_sug);
        final String sug=control.getText().toString();
        String xml = CommonHelper.CreateLicenseBorrowXml(getvalue());
        Log.i("xml", xml);
        if(ReadOnly == 1) {
            xml = "";
            type = 3;
        }
        loading(cxt, "正在处理...");
        AsyhncApprove task = new AsyhncApprove(cxt, mMsgID, sug, xml,mUserList,3,type);
        task.OkListenerSource.addListener(new MyEventListener() {
            public void doEvent(Object sender, Object obj) {
                IsAfterSelectedUser(obj.toString());
            }
        });
        task.FailedListenerSource.addListener(new MyEventListener() {
            public void doEvent(Object sender, Object obj) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = obj;
                handler.sendMessage(msg);  
            }
        });
        // mIsAgree is the single execute argument, so it must be set before this call; both
        // approval buttons set it first.
        task.execute(mIsAgree);
    }
    /**
     * Builds the bill XML from the fields and posts it on a background task. The result continues
     * in LicenseBorrowAsync.onPostExecute.
     */
    protected void submitToServer() {
        String xml = CommonHelper.CreateLicenseBorrowXml(getvalue());
        Log.i("xml", xml);
        LicenseBorrowAsync asy=new LicenseBorrowAsync();
        asy.execute(xml);
    }
    /**
     * Packs the form into a LicenseBorrow. Names, ids and date come from the fields, which
     * pickers, autocomplete picks, the loaded bill and validate keep current. Only the license
     * type and remark are read from their text boxes here. Because date is set only in validate,
     * validate must run before this method.
     */
    private LicenseBorrow getvalue() {
        LicenseBorrow lb = new LicenseBorrow();
        lb.setLicensename(this.licensename);
        lb.setLicenseid(this.licenseId);
        lb.setLicensetype(et_licensetype.getText().toString());
        lb.setBorrower(this.borrower);
        lb.setBorrowerId(this.borrowerId);
        lb.setBorrowdept(this.borrowdept);
        lb.setBorrowdeptid(this.borrowdeptId);
        lb.setLender(this.lender);
        lb.setLenderId(this.lenderId);
        lb.setLenddept(this.lenddept);
        lb.setLenddeptid(this.lenddeptId);
        lb.setDate(this.date);
        lb.setRemark(et_remark.getText().toString());
        lb.setUserList(mUserList);
        lb.setImages(accessories);
        return lb;
    }
    /**
     * Wires every button and picker. Each picker uses its own request code (1 borrower, 2 lender,
     * 3 borrowing department, 4 lending department, 5 license), which onActivityResult maps back
     * to the matching fields.
     */
    private void setlistener() {
        tv_cehui.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Cehui(cxt, mMsgID, type);
            } 
        });
        mPhoto.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Both photo buttons hand the shared handler to the attachment view, so it can
                // report a captured photo path as message 8000.
                av_checkwork.showTabMoreDialog(handler);
            }
        });
        bt_back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });   
        bt_Photo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                av_checkwork.showdialogAddAcc(handler);
            }
        });
        bt_List.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent it=new Intent(cxt,MyApplicationActivity.class);
                // The same entity number is passed to every workflow call in this class.
                it.putExtra("EntityID", 2272284);
                it.putExtra("Title","借用列表");
                startActivity(it);
            }
        });
        bt_Send.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                send();
            }
        });
        ///借用人 start
        imgbt_borrower.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(cxt, WorkerSelectActivity.class);
                i.putExtra("param", "single");
                startActivityForResult(i, 1);
            }
        });
        // Suggestion rows look like code(name): the text between the first '(' and the final
        // character becomes the name, e.g. 'A01(abc)' gives 'abc'. Without a '(', indexOf returns
        // -1, the substring starts at 0 and only the last character is dropped. The id and
        // department are then looked up by name, and each lookup closes the database afterwards.
        auto_borrower.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String txt = ((TextView) v).getText().toString();
                borrower = txt.substring(txt.indexOf("(") + 1, txt.length() - 1);
                borrowerId = getIDbyName(borrower);
                auto_borrower.setText(borrower);
                EmployeeDb edb=new EmployeeDb();
                borrowdept = edb.getDeptName(borrower);
                borrowdeptId = edb.getDeptID(borrower);
                DatabaseManager.getInstance().closeDatabase();
                auto_borrowdept.setText(borrowdept);
            }
        });
        // The adapter is built on each focus gain rather than once, with a threshold of one typed
        // character before suggestions appear.
        auto_borrower.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus){
                    AutoCompleteEmployeeAdapter adapter = new AutoCompleteEmployeeAdapter(cxt, 0, null, "Number",0);
                    auto_borrower.setAdapter(adapter);
                    auto_borrower.setThreshold(1);
                    auto_borrower.setTextColor(Color.BLACK);
                }
            }
        });
        // A tap forces focus, so the focus listener above attaches the adapter.
        auto_borrower.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                auto_borrower.setFocusable(true);
                auto_borrower.setFocusableInTouchMode(true);
                auto_borrower.requestFocus();
            }
        });
        //借用人 end
        
        ///借出人 start
        imgbt_lender.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(cxt, WorkerSelectActivity.class);
                i.putExtra("param", "single");
                startActivityForResult(i, 2);
            }
        });
        // Same parsing as the borrower field, but filling the lender and the lending department
        // instead.
        auto_lender.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String txt = ((TextView) v).getText().toString();
                lender = txt.substring(txt.indexOf("(") + 1, txt.length() - 1);
                lenderId = getIDbyName(lender);
                auto_lender.setText(lender);
                EmployeeDb edb=new EmployeeDb();
                lenddept = edb.getDeptName(lender);
                lenddeptId = edb.getDeptID(lender);
                DatabaseManager.getInstance().closeDatabase();
                auto_lenddept.setText(lenddept);
            }
        });
        auto_lender.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus){
                    AutoCompleteEmployeeAdapter adapter = new AutoCompleteEmployeeAdapter(cxt, 0, null, "Number",0);
                    auto_lender.setAdapter(adapter);
                    auto_lender.setThreshold(1);
                    auto_lender.setTextColor(Color.BLACK);
                }
            }
        });
        auto_lender.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                auto_lender.setFocusable(true);
                auto_lender.setFocusableInTouchMode(true);
                auto_lender.requestFocus();
            }
        });
        ///借出人 end
        
        ////借用部门 start
        imgbt_borrowdept.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both department pickers return a ContentValue under SelectValue, read in
                // onActivityResult for codes 3 and 4. initview hides both department picker
                // buttons from the start.
                Intent i = new Intent(cxt, SelectDeptAndOrgActivity.class);
                i.putExtra("param", "选择部门");
                startActivityForResult(i, 3);
            }
        });
        ////借用部门 end
        
        ////借出部门 start
        img_lenddept.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(cxt, SelectDeptAndOrgActivity.class);
                i.putExtra("param", "选择部门");
                startActivityForResult(i, 4);
            }
        });
        ////借出部门 end
        
        //证照 start
        imgbt_licensename.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Returns a SourceData under sourcedata; code 5 fills the license name, id and
                // type from it.
                Intent i = new Intent(cxt, LicenseSelectActivity.class);
                i.putExtra("param", "选择证照");
                startActivityForResult(i, 5);
            }
        });
        //证照 end
        
        imgbt_date.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectDateDialog(et_date,cxt);
            }
        });
        
        // Agree validates, then asks whether next handlers must be picked. Whether a list is
        // picked or the flow continues directly, it ends in Approval(1).
        btn_agree.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mIsAgree=true;
                if(!validate())
                    return;
                loading(cxt,"正在处理...");
                IsSelectedUser();
            }
        });
        // Disagree skips the user-selection check and approves at once, with mIsAgree false.
        btn_disagree.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mIsAgree=false;
                if(!validate())
                    return;
                loading(cxt,"正在处理...");
                Approval(1);
            } 
        });
    }
    /**
     * An empty suggestion blocks only a disagree. Otherwise it asks the server whether handlers
     * must be picked, using the SELECTEMPLOYEE request code.
     */
    private void IsSelectedUser() {
        EditText control=$(EditText.class,R.id.et_sug);
        if(TextUtils.isEmpty(control.getText().toString()) && !mIsAgree) {
            alert("请填写审批意见");
            control.requestFocus();
            return;
        }
        WorkFlowBeforeSelectedUser(SELECTEMPLOYEE);
    }
    /**
     * Starts a new submission: marks the screen as adding so later continuations call
     * submitToServer, validates, then begins the workflow check.
     */
    protected void send() {
        mIsAddNew=true;
        if(!validate())
            return;
        loading(cxt,"正在提交...");
        WorkFlowBeforeSelectedUser(SELECTEMPLOYEE);
    }
    /**
     * Asks the server, for this message and entity, whether users must be picked before
     * continuing. The reply is JSON: IsSelected true sends message 2 with the candidate UserList
     * to open the picker; false sends message 3 to continue directly. A null or empty reply, or a
     * JSONException, sends no message, so nothing further happens.
     */
    private void WorkFlowBeforeSelectedUser(final int sendwhat) {
        WorkFlowSelectedUserAsync task=new WorkFlowSelectedUserAsync(cxt, mMsgID, 2272284);
        task.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object obj) {
                if(obj != null) {
                    String serializableString=obj.toString();
                    Log.i("wj", serializableString);
                    if(!TextUtils.isEmpty(serializableString)) {
                        try {
                            JSONObject jsnobject = new JSONObject(serializableString);
                            boolean isSelUser=jsnobject.getBoolean("IsSelected");
                            if(isSelUser) {//需要选人
                                Message msg = handler.obtainMessage();
                                msg.what = 2;
                                msg.arg1 = sendwhat;
                                msg.obj = jsnobject.getString("UserList");
                                handler.sendMessage(msg);
                            }else {
                                handler.sendEmptyMessage(3);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        task.FailedListenerSource.addListener(new MyEventListener() {
            public void doEvent(Object sender, Object obj) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = obj;
                handler.sendMessage(msg); 
            }
        });
        task.execute();
    
    }
    /**
     * Read-only mode skips all checks. Otherwise it copies the license name, borrower and date
     * from their views into the fields that getvalue sends. All three must be non-empty, and it
     * alerts on the first one missing. Lender and departments are optional.
     */
    private boolean validate() {
        if(ReadOnly == 1) 
            return true;
        licensename=auto_licensename.getText().toString();
        borrower=auto_borrower.getText().toString();
        date=et_date.getText().toString();
        if (TextUtils.isEmpty(licensename)) {
            alert("请先选择证照");
            return false;
        }
        if (TextUtils.isEmpty(borrower)) {
            alert("请先录入借用人");
            return false;
        }
        if (TextUtils.isEmpty(date)) {
            alert("请先录入登记时间");
            return false;
        }
        return true;
    }
    /**
     * Results are handled in two stages. The first switch covers the image flow: with RESULT_OK,
     * 31 (a picked image) and 30 (the captured photo at theLarge) open the image editor under
     * 6789; any other result code for 6789 brings back the edited image url for the attachment
     * view. The else-if chain then handles picker codes, which never overlap the image codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
            case 31:
                Intent it=new Intent(cxt, ImageTuyaActivity.class);
                it.putExtra("path", getUriString(this, data));
                it.putExtra("position", 0);
                startActivityForResult(it, 6789);
                break;
            case 30:
                Intent it1=new Intent(cxt, ImageTuyaActivity.class);
                it1.putExtra("path", theLarge);
                it1.putExtra("position", 0);
                startActivityForResult(it1, 6789);
                break;
            default:
                break;
            }
        }else {
            switch (requestCode) {
            case 6789:
                if(data==null)
                    return;
                String newurl = data.getStringExtra("url");
                if(newurl != null && !newurl.equals("")) {
                    av_checkwork.updateAccessoryView(newurl);
                }
                break;
            default:
                break;
            }
        }
        if (requestCode == 1) {
            // The worker picker signals success with result code 1 rather than RESULT_OK, and
            // returns the Employee under employee. Only its name is used; the id and department
            // come from name lookups.
            if (resultCode == 1 && data != null) {
                Employee employee = (Employee) data.getSerializableExtra("employee");
                auto_borrower.setText(employee.getName() != null ? employee.getName() : "");
                auto_borrower.performCompletion();
                borrower = employee.getName();
                borrowerId = getIDbyName(borrower);
                EmployeeDb edb=new EmployeeDb();
                borrowdept = edb.getDeptName(borrower);
                borrowdeptId = edb.getDeptID(borrower);
                DatabaseManager.getInstance().closeDatabase();
                auto_borrowdept.setText(borrowdept);
            }
        } else if(requestCode==SELECTED_COMMUNICATE) {
            // A null Intent is treated as an empty string.
            String ss = data != null ? data.getStringExtra("Activity") : "";
            if (ss.equals("finish")) {
                setResult(2);
                finish();
            }
        } else if (requestCode == 2) {
            if (resultCode == 1 && data != null) {
                Employee employee = (Employee) data.getSerializableExtra("employee");
                auto_lender.setText(employee.getName() != null ? employee.getName() : "");
                auto_lender.performCompletion();
                lender = employee.getName();
                lenderId = getIDbyName(lender);
                EmployeeDb edb=new EmployeeDb();
                lenddept = edb.getDeptName(lender);
                lenddeptId = edb.getDeptID(lender);
                DatabaseManager.getInstance().closeDatabase();
                auto_lenddept.setText(lenddept);
            }
        } else if (requestCode == 3) {
            if (data != null) {
                ContentValue cv=(ContentValue) data.getSerializableExtra("SelectValue");
                borrowdept=cv.getText();
                borrowdeptId=cv.getValue();
                auto_borrowdept.setText(borrowdept);
                auto_borrowdept.setTag(borrowdeptId);//关联业务ID值用来获取业务对象
            }
        } else if (requestCode == 4) {
            if (data != null) {
                ContentValue cv=(ContentValue) data.getSerializableExtra("SelectValue");
                lenddept=cv.getText();
                lenddeptId=cv.getValue();
                auto_lenddept.setText(lenddept);
                auto_lenddept.setTag(lenddeptId);//关联业务ID值用来获取业务对象
            }
        } else if (requestCode == 5) {
            if (data != null) {
                SourceData sd = (SourceData) data.getSerializableExtra("sourcedata");
                licensename = sd.getName();
                licenseId = sd.getId();
                auto_licensename.setText(licensename);
                et_licensetype.setText(sd.getType());
            }
        } else if (requestCode == SELECTEMPLOYEE) {
            // Backing out of the picker stops the flow: it alerts, hides the loading bar and
            // leaves mUserList as it was.
            if (data == null) {
                alert("没有选择用户");
                hideLoadingBar();
                return;
            }
            String useruids = data.getStringExtra("id");
            // E.g. picker id 'a;b' becomes 'a,b'. An empty id keeps the previous list.
            if (!TextUtils.isEmpty(useruids))
                mUserList = useruids.replace(';', ',');
            // Resume where the flow paused: a new bill is submitted, an existing one approved.
            if (mIsAddNew) {
                loading(cxt, "正在提交...");
                submitToServer();
            } else {
                loading(cxt, "正在处理...");
                Approval(1);
            }
        } else if (requestCode == AFTERSELECTEMPLOYEE) {
            // Reset first, so a cancelled picker sends an empty list to dealSelectedUser.
            mUserList = "";
            if (data != null) {
                String useruids=data.getStringExtra("id");
                if(!TextUtils.isEmpty(useruids))
                    mUserList=useruids.replace(';', ',');
            }
            dealSelectedUser(mBillID);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Sends the chosen follow-up users to the server with the saved bill id and the Return value.
     * On success, the screen closes with result 2 only when mUserList is non-empty; with an empty
     * list it stays open.
     */
    private void dealSelectedUser(final int billid) {
        WorkFlowAfterSelectedUserAsync task=new WorkFlowAfterSelectedUserAsync(cxt, mMsgID,2272284, billid, mUserList,htReturn);
        task.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object obj) {
                if(!TextUtils.isEmpty(mUserList)) {
                    if(mIsAddNew) {
                        alert("提交成功");
                    }else {
                        alert("处理成功");
                    }
                    setResult(2);
                    finish();
                }
            }
        });
        task.FailedListenerSource.addListener(new MyEventListener() {
            public void doEvent(Object sender, Object obj) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = obj;
                handler.sendMessage(msg); 
            }
        });
        task.execute();
    }
    /**
     * Reply mode: sends the non-empty suggestion text for mMsgID. Success closes the screen with
     * result 2 via getreply; failure goes to handler case 10.
     */
    private void reply() {
        final EditText control=$(EditText.class,R.id.et_sug);
        String sug=control.getText().toString();
        if(TextUtils.isEmpty(sug)){
            alert("请输入回复内容！");
            return;
        }
        loading(cxt, "正在发送...");
        ReplyAsyhnc task=new ReplyAsyhnc(cxt, mMsgID, sug);
        task.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object obj) {
                if (obj != null) {
                    getreply(obj);
                }
            }
        });
        task.FailedListenerSource.addListener(new MyEventListener() {
            public void doEvent(Object sender, Object obj) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
        task.execute(mIsAgree);
    }
    private void getreply(Object obj) { 
        hideLoadingBar();
        alert("回复成功");
        setResult(2);
        finish();
    }
    /**
     * Looks up every view and sets the initial values. The attachment view is bound to the still
     * empty list and to the handler. The borrower defaults to the logged-in contact and employee
     * id from config, and the borrowing department to the user's own from SelfInfoDb, closing the
     * database afterwards. The date defaults to today.
     */
    private void initview(){
        av_checkwork=$(AccessoryView.class,R.id.av_licenseborrow);
        av_checkwork.bindActivityAndHandler(this, handler);
        try {
            av_checkwork.bind(accessories);
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnCommunicate = (Button)findViewById(R.id.btnCommunicate);
        btnCommunicate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(IsCommunicate == 1) {
                    reply();
                }
            }
        });
        frame_work_dealer = (FrameLayout) findViewById(R.id.frame_work_dealer);
        tv_work_dealer = (TextBox) findViewById(R.id.tv_work_dealer);
        ov_licenseborrow=(OpinionsView)findViewById(R.id.ov_licenseborrow);
        bt_back = (ImageButton) findViewById(R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        titlestring = (TextView) findViewById(R.id.titlestring);
        titlestring.setText("证照申请");
        bt_opinion = (LinearLayout) findViewById(R.id.bt_opinion);
        btn_disagree = (Button) findViewById(R.id.btn_disagree);
        btn_agree=(Button) findViewById(R.id.btn_agree);
        et_sug=(EditText) findViewById(R.id.et_sug);
        ll_bt = (LinearLayout) findViewById(R.id.ll_bt);
        bt_Send = (Button) findViewById(R.id.bt_Send);
        bt_List = (Button) findViewById(R.id.bt_tlist);
        bt_Photo = (Button) findViewById(R.id.bt_Photo);
        auto_licensename=((AutoCompleteTextBox) findViewById(R.id.auto_licensename)).getAuto();
        imgbt_licensename = (ImageView) findViewById(R.id.imgbt_licensename);
        et_licensetype=(TextBox) findViewById(R.id.et_licensetype);
        auto_borrower=((AutoCompleteTextBox) findViewById(R.id.auto_borrower)).getAuto();
        imgbt_borrower=(ImageView) findViewById(R.id.imgbt_borrower);
        auto_borrowdept=((AutoCompleteTextBox) findViewById(R.id.auto_borrowdept)).getAuto();
        imgbt_borrowdept=(ImageView) findViewById(R.id.img_borrowdept);
        auto_lender=((AutoCompleteTextBox) findViewById(R.id.auto_lender)).getAuto();
        imgbt_lender=(ImageView) findViewById(R.id.imgbt_lender);
        auto_lenddept=((AutoCompleteTextBox) findViewById(R.id.auto_lenddept)).getAuto();
        img_lenddept=(ImageView) findViewById(R.id.img_lenddept);
        et_date=((TextBox) findViewById(R.id.et_date)).getEditText();
        et_date.setText(BaseActivity.getNowDate());
        imgbt_date=(ImageView) findViewById(R.id.imgbt_date);
        et_remark=(TextBox) findViewById(R.id.et_remark);
        

        mPhoto = (Button) findViewById(R.id.btnPhoto);
        
        //初始登录人信息
        borrower=CommonHelper.getConfigSingleStringKey(cxt, "Contact");
        borrowerId=CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID);
        if(!TextUtils.isEmpty(borrower))
            auto_borrower.setText(borrower);
        SelfInfoDb db=new SelfInfoDb();
        borrowdept=db.getDeptName();
        borrowdeptId=db.getDeptID();
        auto_borrowdept.setText(borrowdept);
        DatabaseManager.getInstance().closeDatabase();
        
        
        fr_lender = (FrameLayout) findViewById(R.id.fr_lender);
        fr_lenddept = (FrameLayout) findViewById(R.id.fr_lenddept);
        // Department pickers are hidden; the departments follow the chosen borrower or lender.
        img_lenddept.setVisibility(View.GONE);
        imgbt_borrowdept.setVisibility(View.GONE);
        tv_cehui = (TextView) findViewById(R.id.tv_cehui);
    }
    /**
     * Looks up an employee id by name and closes the shared database afterwards. Every EmployeeDb
     * use in this class is followed by such a close.
     */
    private int getIDbyName(String name) {
        EmployeeDb edb=new EmployeeDb();
        int staffid=edb.getIdByname(name);
        DatabaseManager.getInstance().closeDatabase();
        return staffid;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Common end of submit and approve. It parses the reply JSON for IsSelected, id and Return,
     * storing the id as mBillID and Return as htReturn for the follow-up calls. If more users must
     * be picked, it fetches the candidates; otherwise it alerts created or processed according to
     * mIsAddNew and finishes with result 2. A null reply returns at once, and bad JSON is only
     * printed.
     */
    private void IsAfterSelectedUser(Object oresult) {
        if (oresult == null)
            return;
        try {
            JSONObject jsnobject = new JSONObject(oresult.toString());
            boolean isSelUser = jsnobject.getBoolean("IsSelected");
            mBillID = Integer.parseInt(jsnobject.getString("id"));
            htReturn = jsnobject.getString("Return");
            if (isSelUser) {// 需要选人
                AfterSelectedUser();
            } else {
                hideLoadingBar();
                if (mIsAddNew) {
                    alert("提交成功");
                } else {
                    alert("处理成功");
                }
                setResult(2);
                finish();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void AfterSelectedUser() {
        getSelectedUserList();
    }
    /**
     * Fetches candidate ids for the Return value and turns ';' into ','. It then opens the multi
     * worker picker under AFTERSELECTEMPLOYEE, with the candidates preselected and aftersubmit
     * set; with no candidates, neither extra is passed.
     */
    private void getSelectedUserList() {
        GetWorkFlowAfterSelectedUserListAsync task=new GetWorkFlowAfterSelectedUserListAsync( cxt,htReturn );
        task.OkListenerSource.addListener(new MyEventListener() {
            public void doEvent(Object sender, Object obj) {
                String useruids="";
                if(obj !=null) 
                    useruids=obj.toString().replace(';', ',');
                hideLoadingBar();
                Intent intent=new Intent(cxt, WorkerSelectActivity.class);
                intent.putExtra("param", "more");
                if(!TextUtils.isEmpty(useruids)) {
                    intent.putExtra("key", useruids);
                    intent.putExtra("aftersubmit", true);
                }
                intent.putExtra("title", "选择职员");
                startActivityForResult(intent, AFTERSELECTEMPLOYEE);
            }
        });
        task.FailedListenerSource.addListener(new MyEventListener() {
            public void doEvent(Object sender, Object obj) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = obj;
                handler.sendMessage(msg);  
            }
        });
        task.execute();
    
    }
    /**
     * Posts the bill XML to the CreateBorrowCertificationInfo SOAP method, with the configured
     * database number and user id. doInBackground returns null on any failure after reporting the
     * error, and onPostExecute then does nothing more.
     */
    private class LicenseBorrowAsync extends AsyncTask<String, Void, SoapObject>{
        private String msg;
        @Override
        protected void onPreExecute() {}
        @Override
        protected SoapObject doInBackground(String... arg0)
        {
            String xml=arg0[0];
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
            params.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
            params.put("Value", xml);
            SoapObject result = null;
            try {
              result = ServiceHelper.Invoke("CreateBorrowCertificationInfo", params, cxt);
            } catch (XmlPullParserException e) {
                hideLoadingBar();
                sendErrorMsg("无法登陆服务器，服务器异常");
            }   catch (Exception e) {
                // Other exceptions keep their message for the null-result report below.
                this.msg = e.getMessage();
            }
            if (result == null) {
                hideLoadingBar();
                sendErrorMsg(msg);
            }
            return result;
        }
        @Override
        protected void onPostExecute(SoapObject result) {
            if(result==null)
                return;
            // Property 0 holds the server's XML reply, which is deserialized into a
            // ResponseResult. On success, its string form goes to IsAfterSelectedUser, which reads
            // it as JSON; otherwise the error message is toasted and the loading bar hidden.
            // Exceptions while parsing are only printed.
            String  string=result.getProperty(0).toString();
            if(!TextUtils.isEmpty(string)) {
                try
                {
                    Log.i("licenseborrow", string);
                    ResponseResult res=XmlHelper.deResponseResultSerialize(string);
                    if(res.isSuccess()) {
                        Log.i("licenseborrow", res.toString());
                        IsAfterSelectedUser(res.toString());
                    }else {
                        Toast.makeText(cxt,res.getErrorMessage(),Toast.LENGTH_LONG).show();
                        hideLoadingBar();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

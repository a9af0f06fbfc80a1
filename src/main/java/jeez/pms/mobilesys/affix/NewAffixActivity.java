/*
 * Drives a single form screen that is used both for entering a new 签报 and for viewing, approving
 * or replying to an existing one, chosen from the launching intent's extras such as KID, Type,
 * ReadOnly and IsCommunicate. Spinners are filled from the local AffixDb, and the default
 * organisation and department come from the local employee record. When a bill id is given,
 * GetNowDealer fetches the bill, its attachments and its opinions from the server and rebuilds the
 * form from them. Saving and approving share one workflow: ask the server whether users must be
 * picked, optionally open WorkerSelectActivity, submit with saveToServer or Approval, then
 * optionally pick after-submit users and send them with dealSelectedUser. Async callbacks report
 * failures by posting message 10 to the shared handler, and the fields mIsAddNew, mUserList,
 * mBillID and htReturn carry state between these steps.
 */
package jeez.pms.mobilesys.affix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.adapter.AutoCompleteExamineAdapter;
import jeez.pms.adapter.SpinnerAdapter;
import jeez.pms.asynctask.AddAffixAsync;
import jeez.pms.asynctask.AsyhncApprove;
import jeez.pms.asynctask.DeleteAffixAsync;
import jeez.pms.asynctask.GetNowDealerAsync;
import jeez.pms.asynctask.GetWorkFlowAfterSelectedUserListAsync;
import jeez.pms.asynctask.ReplyAsyhnc;
import jeez.pms.asynctask.WorkFlowAfterSelectedUserAsync;
import jeez.pms.asynctask.WorkFlowSelectedUserAsync;
import jeez.pms.bean.Accessories;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.Affix;
import jeez.pms.bean.AffixViewModel;
import jeez.pms.bean.Affixs;
import jeez.pms.bean.BaseItem;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.Employee;
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.Opinions;
import jeez.pms.common.AffixDb;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.DeptDb;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.OrganizeDb;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.PhotoActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.SelectDeptAndOrgActivity;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.DropdownList;
import jeez.pms.view.OpinionsView;
import jeez.pms.view.TextBox;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增签报
 *
 */
public class NewAffixActivity extends BaseActivity {
    /**
     * 选择职员
     */
    private static final int SELECTEMPLOYEE = 3;
    /**
     * 流程提交后选择职员
     */
    private static final int AFTERSELECTEMPLOYEE = 4;

    /**
     * Request code checked in onActivityResult; a returned "Activity" extra equal to "finish"
     * closes this screen with result code 2.
     */
    private static final int SELECTED_COMMUNICATE = 8;

    /**
     * 拍照
     */
    private static final int Select_PHOTO = 10;
    /**
     * Set to this activity in onCreate; used for every adapter, async task and intent built here.
     */
    private Context mContext;
    /**
     * 主题
     */
    private EditText mSubject;

    /**
     * The selected business type id lives in this spinner's tag, which typeItemClick copies from
     * the chosen row; getValues refuses to build a bill while the tag is null.
     */
    private Spinner mBusinessType;
    /**
     * Rebuilt by bindType from items of type 0; it stays null until bindType finds at least one
     * such item, and selectType then does nothing for it.
     */
    private SpinnerAdapter mBusinessSpinnerAdapter;
    /**
     * 签报类型
     */
    private Spinner mType;
    /**
     * Rebuilt by bindType from items of type 1, with the same null rule as the business adapter.
     */
    private SpinnerAdapter mTypeSpinnerAdapter;

    /**
     * 默认当前时间
     */
    private EditText mTime;
    /**
     * 弹出时间选择控件
     */
    private ImageView mIVTime;
    /**
     * 弹出组织机构选择控件
     */
    private ImageView mIVOrg;
    /**
     * 弹出部门选择控件
     */
    private ImageView mIVDept;

    /**
     * Parsed as a float by getValues only when non-empty; mNum and mRemark are sent as raw text.
     */
    private EditText mAmount;
    private EditText mNum;
    private EditText mRemark;
    /**
     * 保存
     */
    private Button mSave;
    /**
     * 添加照片
     */
    private Button mPhoto;
    /**
     * 查看照片
     */
    private Button mApprovePhoto;
    /**
     * 返回
     */
    private Button mBack;
    /**
     * 签报
     */
    private TextView mTitle;
    /**
     * 组织机构
     */
    private AutoCompleteTextView mAutoOrg;
    /**
     * 部门
     */
    private AutoCompleteTextView mAutoDept;
    /**
     * 列表按钮
     */
    private Button mList;
    /**
     * 接收传来的数据,查看新增的数据
     */
    private AffixViewModel mAffixViewModel;
    /**
     * 删除签报单
     */
    private Button mDelete;
    /**
     * Agree and disagree buttons; both are hidden when the screen is opened in communicate mode.
     */
    private Button mAgree;
    private Button mNoAgree;
    /**
     * Read from the intent's "SourceID" and passed only to GetNowDealerAsync.
     */
    private String mSourceID;
    /**
     * Starts as the intent's "KID", where non-zero means an existing bill is opened;
     * IsAfterSelectedUser overwrites it with the server's "id", and it is then handed to
     * dealSelectedUser.
     */
    private int mBillID;
    /**
     * Intent "Type": 1 shows the approval layout and allows adding attachments, while 2 and 3 hide
     * that layout; it is also passed to enableAllView, OpinionsView and Cehui.
     */
    private int type;
    /**
     * Direction of the approval: true after the agree button and false after disagree; it is
     * passed to AsyhncApprove.execute and ReplyAsyhnc.execute.
     */
    private boolean mIsAgree;
    /**
     * Attachment view bound to this activity and to the handler, through which it posts messages
     * such as 8000 with a photo path.
     */
    private AccessoryView av_checkwork;
    /**
     * GetNowDealer clears and refills this list in place rather than replacing it, so the same
     * reference given to av_checkwork.bind and to Affix.setImages in getValues stays in use.
     */
    private List<Accessory> accessories = new ArrayList<Accessory>();
    /**
     * Made visible only for Type 2 or 3 with a positive message id; a click calls Cehui with the
     * message id and type.
     */
    private TextView tv_cehui;

    /********************************************************************************
     * 变量入值
     ******************************************************************************/
    /**
     * 选择组织机构回传参数
     */
    private final int REQUESTCODE_ORG = 0;

    /**
     * 选择部门回传参数
     */
    private final int REQUESTCODE_DEPT = 1;

    /********************************************************************************
     * 对象引用
     ******************************************************************************/
    /**
     * 组织机构ID及名称
     */
    private ContentValue mOrg;

    /**
     * 部门ID及名称
     */
    private ContentValue mDept;

    /**
     * 组织机构
     */
    private final int AUTO_ORG = 0;
    /**
     * 部门
     */
    private final int AUTO_DEPT = 1;
    private ScrollView sv_affix;
    /**
     * Relabelled "回复" and shown only when IsCommunicate is 1; its click runs reply only in that
     * mode.
     */
    private Button btnCommunicate;
    /**
     * 查看的事项对象
     */
    private Affix mAffix;
    /**
     * Comma-separated ids returned by WorkerSelectActivity, with semicolons already turned into
     * commas; it is replaced only by a non-empty selection and is sent in the Affix, to
     * AsyhncApprove and to WorkFlowAfterSelectedUserAsync.
     */
    private String mUserList = "";
    /**
     * Set to true only by save; it decides whether the user-selection step ends in saveToServer or
     * Approval, and which success text is shown.
     */
    private boolean mIsAddNew;
    /**
     * The "Return" string from the server's submit or approve response, handed to both
     * after-submit workflow tasks.
     */
    private String htReturn = "";
    private ImageButton bt_back;

    /**
     * 呈批意见
     */
    private OpinionsView ov;

    /**
     * Photo path delivered by handler message 8000 and used when request 30 returns RESULT_OK.
     */
    private String theLarge = "";

    /**
     * Registered in onCreate right after Sync starts; when the sync reports success, both spinners
     * are rebuilt from the refreshed local data and the default org and department are applied
     * again.
     */
    private MyEventListener SyncOkListener = new MyEventListener() {
        @Override
        public void doEvent(Object sender, Object result) {
            bindType();
            setDefaultValue();
        }
    };

    /**
     * Intent "MsgID", default 0; it identifies the message for approve, reply, workflow queries,
     * OpinionsView and Cehui.
     */
    private int mMsgID;
    /**
     * 1：表示沟通、回复
     */
    private int IsCommunicate = 0;
    /**
     * Intent "ReadOnly"; a value of 1 disables the form in onCreate, and in Approval it sends an
     * empty xml and forces the selected-user argument to 3.
     */
    private int ReadOnly = 0;

    /**
     * Rebuilds both spinners from the local AffixDb when fired.
     */
    private MyEventListener downloadOkTypeListener = new MyEventListener() {
        @Override
        public void doEvent(Object sender, Object result) {
            bindType();
        }
    };

    private MyEventListener downloadFailedTypeListener = new MyEventListener() {

        @Override
        public void doEvent(Object sender, Object result) {
        }
    };

    /**
     * Copies the chosen row view's tag onto the spinner itself, so getValues reads the selected id
     * from the spinner's tag rather than from the adapter.
     */
    private AdapterView.OnItemSelectedListener typeItemClick = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int postition, long id) {
            try {
                if (parent == mBusinessType) {
                    mBusinessType.setTag(view.getTag());
                }
                if (parent == mType) {
                    mType.setTag(view.getTag());
                    Log.i("typeid", String.valueOf(view.getTag()));
                }
            } catch (Exception ex) {
                Log.e("wj", ex.toString());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemClickListener autoOrgItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int postition, long id) {
            // Suggestion rows are expected to read "name(...)" and only the text before the first
            // "(" is kept; for example "Head Office(HQ)" becomes "Head Office". A row without "("
            // gives indexOf -1, and substring then throws.
            String str = ((TextView) view).getText().toString();
            mAutoOrg.setText(str.substring(0, str.indexOf("(")));
            // The row's tag carries the organisation id that getValues later parses.
            mAutoOrg.setTag(view.getTag());

            // Closes the soft keyboard, then moves focus to the department box, which makes
            // focusChangeListener install the department adapter.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(NewAffixActivity.this.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            mAutoDept.requestFocus();
        }
    };

    private AdapterView.OnItemClickListener autoDeptItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int postition, long id) {
            String str = ((TextView) view).getText().toString();
            // Same "name(...)" trimming as the organisation box, with the department id taken from
            // the row tag.
            mAutoDept.setText(str.substring(0, str.indexOf("(")));
            mAutoDept.setTag(view.getTag());

            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(NewAffixActivity.this.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            // Clears focus from the department box and hands it to the business type spinner, so
            // the keyboard does not reopen on the box.
            mAutoDept.clearFocus();
            mBusinessType.requestFocus();
        }
    };

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean isFocus) {

            // A fresh adapter is built each time a box gains focus, and its type decides whether
            // organisation or department suggestions are offered.
            if (isFocus) {
                AutoCompleteExamineAdapter autoCompleteAdapter = new AutoCompleteExamineAdapter(mContext, 0, null, "Name", 0);
                if (view == mAutoOrg) {
                    autoCompleteAdapter.setType(AUTO_ORG);
                    mAutoOrg.setAdapter(autoCompleteAdapter);
                }
                if (view == mAutoDept) {
                    autoCompleteAdapter.setType(AUTO_DEPT);
                    mAutoDept.setAdapter(autoCompleteAdapter);
                }
            }
        }
    };

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // One listener serves every button, dispatching on the view id.
            int id = view.getId();
            if (id == R.id.btnCommunicate) {
                // In any mode other than communicate this button does nothing.
                if (IsCommunicate == 1) {
                    reply();
                }
            } else if (id == R.id.bt_tlist) {
                list();
            } else if (id == R.id.iv_affix_time) {
                selectDateDialog(mTime, mContext);
            } else if (id == R.id.btn_affix_org) {
                selectOrg();
            } else if (id == R.id.btn_affix_dept) {
                selectDept();
            } else if (id == R.id.btn_affix_Save) {
                save();
            } else if (id == R.id.btn_affix_back) {
                finish();
            } else if (id == R.id.btnPhoto) {
                // mApprovePhoto (btnPhoto) opens the attachment view's tab dialog, while mPhoto
                // (btn_affix_photo) opens its add-attachment dialog; both report back through the
                // handler.
                av_checkwork.showTabMoreDialog(handler);
            } else if (id == R.id.btn_affix_photo) {
                av_checkwork.showdialogAddAcc(handler);
            } else if (id == R.id.btn_agree) {
                // The flag is set before IsSelectedUser so that both its validation and the later
                // Approval see the chosen direction.
                mIsAgree = true;
                loading(mContext, "正在处理...");
                IsSelectedUser();
            } else if (id == R.id.btn_affix_delete) {
                deleteServer();
            } else if (id == R.id.btn_disagree) {
                // Disagree skips the selected-user query and submits straight away with
                // Approval(1).
                mIsAgree = false;
                loading(mContext, "正在处理...");
                Approval(1);
            }
        }
    };

    private DialogInterface.OnClickListener dialogCancelListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };
    /**
     * Runs on the main thread; async failure callbacks post message 10 with the error text.
     * hideLoadingBar runs after every message, including the ones that start new work.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    String error = (String) msg.obj;
                    // A failure without text only hides the loading bar.
                    if (error != null) {
                        alert(error);
                    }
                    hideLoadingBar();
                    break;
                // Message 0 shows success and closes the screen.
                case 0:
                    alert("提交成功！");
                    finish();
                    break;
                case 1:
                    if (msg.obj != null) {
                        alert(msg.obj.toString());
                    }
                    break;
                case SELECTEMPLOYEE:
                    //选择用户
                    hideLoadingBar();
                    // msg.obj is the server's "UserList", passed as "key" only when non-empty; the
                    // picked users come back through onActivityResult under SELECTEMPLOYEE.
                    String str = "";
                    if (msg.obj != null) {
                        str = msg.obj.toString();
                    }
                    Intent workIntent = new Intent(mContext, WorkerSelectActivity.class);
                    workIntent.putExtra("param", "more");
                    if (!TextUtils.isEmpty(str)) {
                        workIntent.putExtra("key", str);
                    }
                    //标题
                    workIntent.putExtra("title", "选择职员");
                    startActivityForResult(workIntent, SELECTEMPLOYEE);
                    break;
                // The server needs no user pick, so the flow continues at once: a new bill is
                // saved, and otherwise the bill is approved.
                case AFTERSELECTEMPLOYEE:
                    if (mIsAddNew) {
                        saveToServer();
                    } else {
                        Approval(1);
                    }
                    break;
                // Posted by the attachment view after taking a photo; the stored path is used when
                // request 30 returns.
                case 8000:
                    // 拍照后的图片路径
                    theLarge = (String) msg.obj;
                    break;
            }
            hideLoadingBar();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before super.onCreate and setContentView apply the
        // layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_affix);
        CommonHelper.initSystemBar(this);
        mContext = this;
        AppManager.getAppManager().addActivity(this);

        CrashHandler.getInstance().init(this);// 注册异常处理

        // Views must be looked up before any later step touches them.
        initView();
        // Starts a sync of base data; SyncOkListener is registered next so that it reacts when the
        // sync succeeds.
        super.Sync(mContext, this, 2);
        OkListenerSource.addListener(SyncOkListener);
        // Binds the spinners and fills the form from any "affix" extra before the default org and
        // department are applied.
        setFeature();
        setDefaultValue();
        // Reads ReadOnly and the other mode flags from the intent, so it has to run before the
        // ReadOnly check below.
        GetOneAffixBill();
        // Read-only mode hides the pickers and photo button, then disables each input so nothing
        // can be edited.
        if (ReadOnly == 1) {
            av_checkwork.setAddBtnVisible(false);
            mApprovePhoto.setVisibility(View.GONE);
            mIVTime.setVisibility(View.GONE);
            mIVOrg.setVisibility(View.GONE);
            mIVDept.setVisibility(View.GONE);
            mSubject.setEnabled(false);
            mBusinessType.setEnabled(false);
            mType.setEnabled(false);
            mIVTime.setEnabled(false);
            mIVOrg.setEnabled(false);
            mIVDept.setEnabled(false);
            mAmount.setEnabled(false);
            mNum.setEnabled(false);
            mRemark.setEnabled(false);
            mApprovePhoto.setEnabled(false);
        }
    }

    /**
     * Copies the intent's mode extras into fields and switches the screen between new-entry and
     * existing-bill layouts. For an existing bill it hides save, list and the bottom bar, starts
     * GetNowDealer, and applies enableAllView.
     */
    private void GetOneAffixBill() {
        Intent intent = getIntent();
        mBillID = intent.getIntExtra("KID", 0);
        mMsgID = intent.getIntExtra("MsgID", 0);
        mSourceID = intent.getStringExtra("SourceID");
        type = intent.getIntExtra("Type", 0);

        IsCommunicate = intent.getIntExtra("IsCommunicate", 0);
        ReadOnly = intent.getIntExtra("ReadOnly", 0);
        // Communicate mode swaps the agree and disagree buttons for a single reply button and
        // re-hints the opinion box.
        if (IsCommunicate == 1) {
            mAgree.setVisibility(View.GONE);
            mNoAgree.setVisibility(View.GONE);
            $(EditText.class, R.id.et_sug).setHint("请输入回复内容");
            btnCommunicate.setText("回复");
            btnCommunicate.setVisibility(View.VISIBLE);
        }

        if (mBillID != 0) {
            if (type == 2 || type == 3) {
                $(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);
                // The 撤回 link appears only when there is a message to act on.
                if (mMsgID > 0) {
                    tv_cehui.setVisibility(View.VISIBLE);
                }
            } else if (type == 1) {
                $(LinearLayout.class, R.id.layoutll).setVisibility(View.VISIBLE);
                $(LinearLayout.class, R.id.layout_affix).setVisibility(View.VISIBLE);
                mApprovePhoto.setVisibility(View.VISIBLE);
            }
            mSave.setVisibility(View.GONE);
            mList.setVisibility(View.GONE);
            av_checkwork.setAddBtnVisible(false);
            $(LinearLayout.class, R.id.ll_bt).setVisibility(View.GONE);
            GetNowDealer();
            enableAllView(this, type);
            // Shows the add-attachment button again after it was hidden above, but only for Type 1
            // that is not read-only.
            if (type == 1 && ReadOnly == 0) {
                av_checkwork.setAddBtnVisible(true);
            }
        }
    }

    /**
     * 设置职员默认的部门和组织机构
     */
    private void setDefaultValue() {
        // Reads "Type" from the intent instead of the type field, because this also runs from
        // onCreate before GetOneAffixBill sets the field, and again from SyncOkListener.
        int TypeID = getIntent().getIntExtra("Type", 0);
        EmployeeDb employeeDb = new EmployeeDb();
        Employee employee = employeeDb.getEmployeeOrgAndDept();
        // The shared database is closed after each local query, here and in the other Db lookups.
        DatabaseManager.getInstance().closeDatabase();
        // Defaults are applied only for a new bill (Type 0), and the tags are set to Integer ids
        // for getValues to parse.
        if (employee != null && TypeID == 0) {
            mAutoOrg.setText(employee.getOrgName());
            mAutoOrg.setTag(Integer.valueOf(employee.getOrgID()));
            mAutoDept.setText(employee.getDeptName());
            mAutoDept.setTag(Integer.valueOf(employee.getDeptID()));
        }
    }

    /**
     * Also runs again from GetNowDealer once the server bill arrives; it resets the time to now
     * before fillData overwrites it from the view model.
     */
    private void setFeature() {
        mTitle.setText("签报");
        mTime.setText(getNowDate());
        setSaveButtonState(mContext, mSave, isUnderLine);
        bindType();
        fillData();
    }

    /**
     * 当查看签报事项时
     *
     */
    private void fillData() {
        // 获取传过来的数据
        Intent intent = getIntent();
        // An "affix" extra in the intent takes precedence; without one, a model already assigned
        // by GetNowDealer is kept and shown.
        Object affixViewModel = intent.getSerializableExtra("affix");
        if (affixViewModel != null) {
            mAffixViewModel = (AffixViewModel) affixViewModel;
        }
        if (mAffixViewModel != null) {
            // 主题
            mSubject.setText(mAffixViewModel.getSubject());
            // 开始时间
            mTime.setText(mAffixViewModel.getTime());
            // 组织机构
            if (!TextUtils.isEmpty(mAffixViewModel.getOrgName())) {
                mAutoOrg.setText(mAffixViewModel.getOrgName());
            } else {
                OrganizeDb bd = new OrganizeDb();
                String name = bd.queryname(mAffixViewModel.getOrgID());
                DatabaseManager.getInstance().closeDatabase();
                mAutoOrg.setText(name);
            }
            mAutoOrg.setTag(Integer.valueOf(mAffixViewModel.getOrgID()));

            // 部门
            if (!TextUtils.isEmpty(mAffixViewModel.getDeptName())) {
                mAutoDept.setText(mAffixViewModel.getDeptName());
            } else {
                DeptDb dd = new DeptDb();
                String name = dd.queryname(mAffixViewModel.getDeptID());
                DatabaseManager.getInstance().closeDatabase();
                mAutoDept.setText(name);
            }
            mAutoDept.setTag(Integer.valueOf(mAffixViewModel.getDeptID()));

            // Selects the stored type ids in the spinners; bindType does the same, so the result
            // does not depend on which of the two runs last.
            selectType(mAffixViewModel.getBusinessTypeID(), mBusinessSpinnerAdapter, mBusinessType);
            selectType(mAffixViewModel.getTypeID(), mTypeSpinnerAdapter, mType);

            // 预期开销
            mAmount.setText(mAffixViewModel.getAmount());
            // 人数
            mNum.setText(mAffixViewModel.getNumner());
            // 备注
            mRemark.setText(mAffixViewModel.getRemark());
            // The delete button appears only for a model opened without a positive KID.
            if (this.mBillID <= 0) {
                this.mDelete.setVisibility(View.VISIBLE);
            }
        }

        // Opening from the approvals list hides every editing and submit control.
        boolean bl = intent.getBooleanExtra("FromMyApprove", false);
        if (bl) {
            mSave.setVisibility(View.GONE);
            mList.setVisibility(View.GONE);
            mDelete.setVisibility(View.GONE);
            $(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);
        }
    }

    /**
     * Finds the position of typeID by a linear scan of the adapter's tags. For tags "5", "7", "9"
     * and typeID 7, the index stops at 1 and that row is selected. When no tag matches, index ends
     * equal to the size and the selection is left unchanged.
     */
    private void selectType(int typeID, SpinnerAdapter adapter, Spinner spinner) {
        if (adapter == null) {
            return;
        }
        List<ContentValue> tmpList = adapter.list;
        if (tmpList != null && tmpList.size() > 0) {
            int index = 0;
            for (ContentValue contentValue : tmpList) {
                if (typeID == Integer.parseInt(contentValue.getTag())) {
                    break;
                } else {
                    index++;
                }
            }
            if (index < tmpList.size()) {
                spinner.setSelection(index);
            }
        }
    }

    /**
     * 绑定签报类型到下拉列表
     */
    private void bindType() {
        // All items are read in a single query and then split by their type value: type 0 goes to
        // the business spinner and type 1 to the 签报 type spinner.
        AffixDb db = new AffixDb();
        List<BaseItem> items = db.getType();
        DatabaseManager.getInstance().closeDatabase();

        List<ContentValue> list = convertBaseItenToContentValue(items, 0);

        if (list != null && list.size() > 0) {
            mBusinessSpinnerAdapter = new SpinnerAdapter(mContext, 0, list);
            mBusinessType.setAdapter(mBusinessSpinnerAdapter);
            mBusinessType.setEnabled(true);
        } else {
            mBusinessType.setEnabled(false);
        }

        list = convertBaseItenToContentValue(items, 1);

        if (list != null && list.size() > 0) {
            mTypeSpinnerAdapter = new SpinnerAdapter(mContext, 0, list);
            mType.setAdapter(mTypeSpinnerAdapter);
            mType.setEnabled(true);
        } else {
            mType.setEnabled(false);
        }

        // New adapters reset the spinner positions, so the model's stored ids are selected again.
        if (mAffixViewModel != null) {
            selectType(mAffixViewModel.getBusinessTypeID(), mBusinessSpinnerAdapter, mBusinessType);
            selectType(mAffixViewModel.getTypeID(), mTypeSpinnerAdapter, mType);
        }
    }

    /**
     * Keeps only the items whose type equals itemType, using the name as text and the ID as a
     * string tag. It returns an empty list when nothing matches, and items must not be null.
     */
    private List<ContentValue> convertBaseItenToContentValue(List<BaseItem> items, int itemType) {
        List<ContentValue> list = new ArrayList<ContentValue>();
        for (BaseItem baseItem : items) {
            if (baseItem.getType() == itemType) {
                ContentValue contentValue = new ContentValue();
                contentValue.setText(baseItem.getName());
                contentValue.setTag(String.valueOf(baseItem.getID()));
                list.add(contentValue);
            }
        }
        return list;
    }

    private void initView() {
        // The attachment view is bound to the handler before any dialog can post photo messages,
        // and it starts with the empty accessories list.
        av_checkwork = $(AccessoryView.class, R.id.av_affix);
        av_checkwork.bindActivityAndHandler(this,handler);
        try {
            av_checkwork.bind(accessories);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sv_affix = $(ScrollView.class, R.id.sv_affix);
        // 标题
        mTitle = $(TextView.class, R.id.titlestring);
        // 主题
        mSubject = $(TextBox.class, R.id.et_affix_subject).getEditText();
        // 开始时间
        mTime = $(TextBox.class, R.id.et_affix_starttime).getEditText();
        mIVTime = $(ImageView.class, R.id.iv_affix_time);
        // 组织机构
        mIVOrg = $(ImageView.class, R.id.btn_affix_org);
        // 部门
        mIVDept = $(ImageView.class, R.id.btn_affix_dept);
        // 组织机构
        mAutoOrg = $(AutoCompleteTextBox.class, R.id.auto_affix_org).getAuto();
        // 部门
        mAutoDept = $(AutoCompleteTextBox.class, R.id.auto_affix_dept).getAuto();
        // 业务类型
        mBusinessType = $(DropdownList.class, R.id.sp_business_type).getSp();
        // 签报类型
        mType = $(DropdownList.class, R.id.sp_affix_type).getSp();
        // 预期花销（￥）
        mAmount = $(TextBox.class, R.id.et_affix_price).getEditText();
        // 人数
        mNum = $(TextBox.class, R.id.et_affix_num).getEditText();
        // 备注
        mRemark = $(TextBox.class, R.id.et_affix_remark).getEditText();
        // 保存按钮
        mSave = $(Button.class, R.id.btn_affix_Save);
        // 添加照片
        mPhoto = $(Button.class, R.id.btn_affix_photo);
        mApprovePhoto = $(Button.class, R.id.btnPhoto);
        // 返回按钮
        mBack = $(Button.class, R.id.btn_affix_back);
        // 列表按钮
        mList = $(Button.class, R.id.bt_tlist);
        // 删除按钮
        mDelete = $(Button.class, R.id.btn_affix_delete);
        // 同意按钮
        mAgree = $(Button.class, R.id.btn_agree);
        // 不同意按钮
        mNoAgree = $(Button.class, R.id.btn_disagree);

        $(LinearLayout.class, R.id.layout_affix);

        tv_cehui = (TextView) findViewById(R.id.tv_cehui);

        btnCommunicate = (Button) findViewById(R.id.btnCommunicate);

        btnCommunicate.setOnClickListener(buttonClickListener);
        mSave.setOnClickListener(buttonClickListener);
        mApprovePhoto.setOnClickListener(buttonClickListener);
        mBack.setOnClickListener(buttonClickListener);
        mList.setOnClickListener(buttonClickListener);
        mPhoto.setOnClickListener(buttonClickListener);
        mIVTime.setOnClickListener(buttonClickListener);
        mIVOrg.setOnClickListener(buttonClickListener);
        mIVDept.setOnClickListener(buttonClickListener);
        mDelete.setOnClickListener(buttonClickListener);
        mAgree.setOnClickListener(buttonClickListener);
        mNoAgree.setOnClickListener(buttonClickListener);
        mAutoOrg.setOnFocusChangeListener(focusChangeListener);
        // The initial tags are 1 for org and 2 for dept; getValues parses them as ids unless a
        // default, a picked row or the picker replaces them.
        mAutoOrg.setTag(1);
        mAutoDept.setOnFocusChangeListener(focusChangeListener);
        mAutoOrg.setOnItemClickListener(autoOrgItemClick);
        mAutoDept.setOnItemClickListener(autoDeptItemClick);
        mAutoDept.setTag(2);

        mType.setOnItemSelectedListener(typeItemClick);
        mBusinessType.setOnItemSelectedListener(typeItemClick);
        // The title bar back button simply closes the screen.
        bt_back = (ImageButton) findViewById(R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_cehui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cehui(mContext, mMsgID, type);
            }
        });
    }

    /**
     * Sends the opinion-box text as a reply to mMsgID. Empty text only shows an alert; success
     * goes to getreply and failure to handler message 10.
     */
    private void reply() {
        EditText et_sug = $(EditText.class, R.id.et_sug);
        String des = et_sug.getText().toString();
        if (TextUtils.isEmpty(des)) {
            alert("请输入回复内容！");
            return;
        }

        loading(mContext, "正在发送...");
        ReplyAsyhnc replyAsyhnc = new ReplyAsyhnc(mContext, mMsgID, des);
        replyAsyhnc.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object result) {
                if (result != null) {
                    getreply(result);
                }
            }
        });

        replyAsyhnc.FailedListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object result) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });

        replyAsyhnc.execute(mIsAgree);
    }

    /**
     * The server result is ignored here; result code 2 tells the caller that the reply went
     * through.
     */
    private void getreply(Object object) {
        hideLoadingBar();
        alert("回复成功");
        setResult(2);
        finish();
    }

    /**
     * A disagreement requires opinion text; when the check passes, the server is asked whether
     * users must be picked before approval.
     */
    private void IsSelectedUser() {
        EditText et_sug = $(EditText.class, R.id.et_sug);
        String des = et_sug.getText().toString();
        if (TextUtils.isEmpty(des)&&!mIsAgree) {
            alert("请填写审批意见");
            et_sug.requestFocus();
            return;
        }
        // mIsAddNew is false here unless save ran earlier on this screen, so handler message 4 and
        // the SELECTEMPLOYEE result route on to Approval.
        selectedUserAsync();
    }

    /**
     * Builds the bill from the form and sends it as xml together with the opinion text, mUserList
     * and the direction flag. A null from getValues means validation failed and nothing is sent. A
     * successful result string goes on to IsAfterSelectedUser.
     */
    private void Approval(int IsSelectedUser) {
        EditText et_sug = $(EditText.class, R.id.et_sug);
        String des = et_sug.getText().toString();
        Affix affix = getValues();
        if (affix == null) return;

        String xml = CommonHelper.createAffixXml(affix);
        loading(mContext, "正在处理...");
        // In read-only mode the form is not resubmitted: the xml is emptied and the selected-user
        // argument is forced to 3.
        if (ReadOnly == 1) {
            xml = "";
            IsSelectedUser = 3;
        }

        AsyhncApprove asyhncApprove = new AsyhncApprove(mContext, mMsgID, des, xml, mUserList, 3, IsSelectedUser);
        asyhncApprove.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object result) {
                if (result != null) {
                    // 审批成功
                    IsAfterSelectedUser(result.toString());
                }
            }
        });

        asyhncApprove.FailedListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object result) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });

        asyhncApprove.execute(mIsAgree);
    }

    private void deleteServer() {
        loading(mContext, "正在删除...");
        // Needs mAffixViewModel to be non-null; the delete button is only made visible when a
        // model is present.
        DeleteAffixAsync deleteAffixAsync = new DeleteAffixAsync(mContext, mAffixViewModel.getAffixID());
        deleteAffixAsync.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(final Object sender, final Object result) {
                // Success posts message 2, and the handler's trailing hideLoadingBar is what runs
                // for it.
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        });
        deleteAffixAsync.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object result) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
        deleteAffixAsync.execute();
    }

    /**
     * 部门
     *
     */
    private void selectDept() {
        // The picker's title is passed as "param"; the chosen ContentValue comes back as
        // "SelectValue" under REQUESTCODE_DEPT.
        Intent intent = new Intent(mContext, SelectDeptAndOrgActivity.class);
        intent.putExtra("param", "选择部门");
        startActivityForResult(intent, REQUESTCODE_DEPT);
    }

    /**
     * 组织机构
     *
     */
    private void selectOrg() {
        Intent intent = new Intent(mContext, SelectDeptAndOrgActivity.class);
        intent.putExtra("param", "选择组织机构");
        startActivityForResult(intent, REQUESTCODE_ORG);
    }

    /**
     * The view model's ID wins over mAffix's because it is checked second; the key is 0 when
     * neither object exists.
     */
    private void photo() {
        int keyID = 0;
        if (mAffix != null) {
            keyID = mAffix.getID();
        }
        if (mAffixViewModel != null) {
            keyID = mAffixViewModel.getID();
        }
        startPreview(mContext, PhotoActivity.class, "af_", keyID, 11);
    }

    /**
     * 保存
     *
     */
    private void save() {
        // Validates first so that bad input stops before any server call; the bill itself is
        // rebuilt later by saveToServer.
        Affix affix = getValues();
        if (affix == null) return;

        loading(mContext, "正在提交...");
        // Marks the flow as a new submission, so every later step ends in saveToServer and the
        // "提交成功" message.
        mIsAddNew = true;
        selectedUserAsync();
    }

    private void selectedUserAsync() {
        // Asks the workflow, for this message and entity 2271156, whether users must be chosen
        // before submitting.
        WorkFlowSelectedUserAsync selectedUserAsync = new WorkFlowSelectedUserAsync(mContext, mMsgID, 2271156);
        selectedUserAsync.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(final Object sender, final Object result) {
                if (result != null) {
                    String SelectedUserStr = result.toString();
                    Log.i("wj", SelectedUserStr);
                    if (!TextUtils.isEmpty(SelectedUserStr)) {
                        try {
                            // Expects JSON like {"IsSelected":true,"UserList":"..."}; true posts
                            // SELECTEMPLOYEE with the list, and false posts AFTERSELECTEMPLOYEE.
                            JSONObject json = new JSONObject(SelectedUserStr);
                            boolean IsSelectedUser = json.getBoolean("IsSelected");
                            if (IsSelectedUser) {
                                //需要选择用户
                                Message msg = handler.obtainMessage();
                                msg.what = SELECTEMPLOYEE;
                                msg.obj = json.getString("UserList");
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(AFTERSELECTEMPLOYEE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        selectedUserAsync.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object result) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
        selectedUserAsync.execute();
    }

    /**
     * 保存服务器
     *
     */
    private void saveToServer() {
        // Rebuilds the bill from the current form so that the mUserList chosen in the previous
        // step is included.
        Affix affix = getValues();
        if (affix == null) return;
        String xml = CommonHelper.createAffixXml(affix);
        AddAffixAsync addAffixAsync = new AddAffixAsync(mContext, xml);
        addAffixAsync.OkListenerSource.addListener(addOkListener);
        addAffixAsync.FailedListenerSource.addListener(addFailedListener);
        addAffixAsync.execute();
    }

    /**
     * A successful submit continues into the after-submit check with the server's response text.
     */
    private MyEventListener addOkListener = new MyEventListener() {
        @Override
        public void doEvent(Object sender, Object result) {
            if (result != null) {
                IsAfterSelectedUser(result.toString());
            }
        }

    };

    private MyEventListener addFailedListener = new MyEventListener() {
        @Override
        public void doEvent(Object sender, Object result) {
            Message msg = handler.obtainMessage();
            msg.what = 10;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    };

    /**
     * Parses the submit or approve response, stores its id and Return values, and then either
     * opens the after-submit user pick or finishes. For
     * {"IsSelected":false,"id":"42","Return":"x"}, mBillID becomes 42, a success alert shows,
     * result 2 is set and the screen closes.
     */
    private void IsAfterSelectedUser(Object result) {
        if (result == null) return;
        JSONObject dealJson = null;
        try {
            dealJson = new JSONObject(result.toString());
            boolean IsAfterSelectedUser = dealJson.getBoolean("IsSelected");
            // The "id" value must be a numeric string, because it is parsed as an int.
            mBillID = Integer.parseInt(dealJson.getString("id"));
            htReturn = dealJson.getString("Return");
            if (IsAfterSelectedUser) {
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

    /**
     * Sends the after-submit user choice together with the bill id and htReturn. On success it
     * finishes with result 2 only when mUserList is non-empty; otherwise the screen stays open.
     */
    private void dealSelectedUser(int BillID) {
        WorkFlowAfterSelectedUserAsync selectedUserAsync = new WorkFlowAfterSelectedUserAsync(mContext, mMsgID, 2271156, BillID, mUserList, htReturn);
        selectedUserAsync.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(final Object sender, final Object result) {
                if (!TextUtils.isEmpty(mUserList)) {
                    if (mIsAddNew) {
                        alert("提交成功");
                    } else {
                        alert("处理成功");
                    }
                    setResult(2);
                    finish();
                }
            }
        });
        selectedUserAsync.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object result) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
        selectedUserAsync.execute();
    }

    private void AfterSelectedUser() {
        getSelectedUserList();
    }

    /**
     * Fetches the candidate users for the after-submit step from htReturn, converts ";" separators
     * to "," (for example "12;15" becomes "12,15"), and opens WorkerSelectActivity under
     * AFTERSELECTEMPLOYEE.
     */
    private void getSelectedUserList() {
        GetWorkFlowAfterSelectedUserListAsync getWorkFlowAfterSelectedUserListAsync = new GetWorkFlowAfterSelectedUserListAsync(mContext, htReturn);
        getWorkFlowAfterSelectedUserListAsync.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(final Object sender, final Object result) {
                String userlist = "";
                if (result != null) {
                    userlist = result.toString().replace(';', ',');
                }
                hideLoadingBar();
                Intent workIntent = new Intent(mContext, WorkerSelectActivity.class);
                workIntent.putExtra("param", "more");
                // "key" and "aftersubmit" are sent only when candidates exist; otherwise the
                // picker opens with only param and title.
                if (!TextUtils.isEmpty(userlist)) {
                    workIntent.putExtra("key", userlist);
                    workIntent.putExtra("aftersubmit", true);
                }
                //标题
                workIntent.putExtra("title", "选择职员");
                startActivityForResult(workIntent, AFTERSELECTEMPLOYEE);
            }
        });
        getWorkFlowAfterSelectedUserListAsync.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object result) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
        getWorkFlowAfterSelectedUserListAsync.execute();
    }

    /**
     * Validates in a fixed order (subject, org text, business type tag) and stops at the first
     * failure with an alert and null. When the checks pass it builds an Affix from the form.
     */
    private Affix getValues() {
        mAffix = new Affix();
        // 主题
        String subject = mSubject.getText().toString();
        if (TextUtils.isEmpty(subject)) {
            alert("请输入主题");
            mSubject.requestFocus();
            return null;
        }
        mAffix.setSubject(subject);

        // 组织机构
        if (TextUtils.isEmpty(mAutoOrg.getText().toString())) {
            alert("请输入或者选择组织机构");
            mAutoOrg.requestFocus();
            return null;
        }
        // The org id comes from the tag rather than the text, so typed text with a stale tag keeps
        // the earlier id.
        Object tag = mAutoOrg.getTag();
        if (tag != null) {
            mAffix.setOrgID(Integer.parseInt(tag.toString()));
        }

        mAutoDept.getText().toString();
        // The department is not required; only its tag is copied when present.
        tag = mAutoDept.getTag();

        if (tag != null) {
            mAffix.setDeptID(Integer.parseInt(tag.toString()));
        }

        tag = mBusinessType.getTag();
        if (tag == null) {
            alert("请选择业务类型");
            return null;
        } else {
            mAffix.setBusinessTypeID(Integer.parseInt(tag.toString()));
        }

        // 签报类型
        tag = mType.getTag();
        // A 签报 type that was never selected is sent as 0.
        if (tag == null) {
            mAffix.setType(0);
        } else {
            mAffix.setType(Integer.parseInt(tag.toString()));
        }
        // 预期花销(￥)
        String amount = mAmount.getText().toString();
        // Non-empty amount text must parse as a float, so "12.5" is stored as 12.5f.
        if (!TextUtils.isEmpty(amount)) {
            mAffix.setAmount(Float.parseFloat(amount));
        }
        // 签报时间
        mAffix.setTime(mTime.getText().toString());
        // 人数
        mAffix.setNumner(mNum.getText().toString());
        // 备注
        mAffix.setRemark(mRemark.getText().toString());
        // When editing an existing bill, its AffixID and MessageID are carried over so the server
        // matches the right record.
        if (mAffixViewModel != null) {
            mAffix.setAffixID(mAffixViewModel.getAffixID());
            mAffix.setMessageID(mAffixViewModel.getMessageID());
        }
        mAffix.setUserList(mUserList);
        mAffix.setImages(accessories);
        return mAffix;
    }

    /**
     * 跳转的签报列表
     *
     */
    private void list() {
        Intent intent = new Intent(mContext, MyApplicationActivity.class);
        // Uses the same entity id, 2271156, that the workflow tasks here use.
        intent.putExtra("EntityID", 2271156);
        intent.putExtra("Title", "签报列表");
        this.startActivity(intent);
    }

    /**
     * The blocks below are separate checks rather than one chain, so after a branch for a given
     * request code the later data-null and "SelectValue" checks may still run.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECTEMPLOYEE) {
            // Without returned data the pending save or approval is not resumed.
            if (data == null) {
                alert("没有选择用户");
                return;
            }
            String userList = data.getStringExtra("id");
            if (!TextUtils.isEmpty(userList)) {
                // An empty pick keeps the previous mUserList instead of clearing it.
                mUserList = userList.replace(';', ',');
            }
            if (mIsAddNew) {
                loading(mContext, "正在提交...");
                saveToServer();
            } else {
                loading(mContext, "正在处理...");
                Approval(1);
            }
        } else if (requestCode == SELECTED_COMMUNICATE) {
            String str = "";
            // Starts from "" so that a missing result compares unequal to "finish".
            if (data != null) {
                str = data.getStringExtra("Activity");
            }
            if (str.equals("finish")) {
                setResult(2);
                finish();
            }
        } else if (requestCode == AFTERSELECTEMPLOYEE) {
            String userList = "";
            if (data != null) {
                userList = data.getStringExtra("id");
            }
            if (!TextUtils.isEmpty(userList)) {
                mUserList = userList.replace(';', ',');
            }
            // Runs even when nothing was picked, using whatever mUserList already holds.
            dealSelectedUser(mBillID);
        }
        // Result from ImageTuyaActivity; a non-empty "url" is added to the attachment view.
        if (requestCode == 6789) {
            if (data == null) {
                return;
            } else {
                String str = data.getStringExtra("url");
                if (str != null && !str.equals("")) {
                    av_checkwork.updateAccessoryView(str);
                }
            }
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 相册
                case 31:
                    Intent intent = new Intent(mContext, ImageTuyaActivity.class);
                    intent.putExtra("path", getUriString(this, data));
                    intent.putExtra("position", 0);
                    startActivityForResult(intent, 6789);
                    break;
                // 拍照
                case 30:
                    Intent intent2 = new Intent(mContext, ImageTuyaActivity.class);
                    intent2.putExtra("path", theLarge);
                    intent2.putExtra("position", 0);
                    startActivityForResult(intent2, 6789);
                    break;
            }
        }
        // Only the org and dept pickers use "SelectValue"; each also moves focus onward to the
        // next field.
        if (data == null) {
            return;
        } else {
            Object object = data.getSerializableExtra("SelectValue");
            // 组织机构
            if (requestCode == REQUESTCODE_ORG && object != null) {
                mOrg = (ContentValue) object;
                mAutoOrg.setText(mOrg.getText());
                mAutoOrg.setTag(Integer.valueOf(mOrg.getValue()));
                mAutoDept.requestFocus();
            }

            // 选择部门
            if (requestCode == REQUESTCODE_DEPT && object != null) {
                mDept = (ContentValue) object;
                mAutoDept.setText(mDept.getText());
                mAutoDept.setTag(Integer.valueOf(mDept.getValue()));
                mNum.requestFocus();
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    private void GetNowDealer() {
        // Loads an existing bill, its attachments and its opinions from the server, then rebuilds
        // the form from the first bill in the returned xml. Failures go to handler message 10.
        loading(mContext, "正在拉取数据...");
        GetNowDealerAsync async = new GetNowDealerAsync(mContext, mSourceID, 2271156, mBillID);
        async.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object result) {
                hideLoadingBar();
                GetOneNewsAndOpinions oneInfo = (GetOneNewsAndOpinions) result;
                if (oneInfo == null) {
                    return;
                }
                String dealer = oneInfo.getDealer();
                String NewsXML = oneInfo.ConvertDealData();

                // The current handler is shown only when the server names one.
                if (!TextUtils.isEmpty(dealer)) {
                    $(FrameLayout.class, R.id.frame_affix).setVisibility(View.VISIBLE);
                    $(TextBox.class, R.id.tv_affix_dealer).setText(dealer);
                }
                //显示处理意见
                Opinions mOpinions = oneInfo.getOpinions();

                Accessories ars = oneInfo.getAccessories();
                if (ars != null) {
                    try {
                        List<Accessory> mList = ars.getAccessoryList();
                        // Clearing first means an empty server list also empties any earlier
                        // attachments, but the view is rebound only when something remains.
                        accessories.clear();
                        if (mList != null && mList.size() > 0) {
                            accessories.addAll(mList);
                        }
                        if (accessories != null && accessories.size() > 0) {
                            av_checkwork.bind(accessories);
                        }
                    } catch (Exception ex) {

                    }
                }
                if (mOpinions != null) {
                    List<Opinion> mList = mOpinions.getOpinions();
                    if (mList != null && mList.size() > 0) {
                        // The opinion list is shown only when non-empty, and the mode values are
                        // set before bind so that it renders with them.
                        ov = $(OpinionsView.class, R.id.ov_affix);
                        ov.setVisibility(View.VISIBLE);
                        ov.mDataSouce = mList;
                        ov.Type = type;
                        ov.MsgID = mMsgID;
                        ov.IsCommunicate = IsCommunicate;
                        try {
                            ov.bind();
                        } catch (Exception ex) {
                            Log.e("wj", ex.toString());
                        }
                    }
                }

                if (!TextUtils.isEmpty(NewsXML)) {
                    try {
                        Log.i("oneInfoObject", NewsXML);
                        Affixs affixs = XmlHelper.deAffixsSerialize(NewsXML);
                        if (affixs != null) {
                            List<Affix> listAffix = affixs.getAffixs();
                            if (listAffix != null && listAffix.size() > 0) {
                                // Only the first bill in the xml is used; org and dept names are
                                // looked up locally from its ids.
                                Affix affix = listAffix.get(0);
                                AffixViewModel affixViewModel = new AffixViewModel();
                                affixViewModel.setID(affix.getID());
                                affixViewModel.setAffixID(affix.getAffixID());
                                affixViewModel.setSubject(affix.getSubject());
                                affixViewModel.setTime(affix.getTime());
                                // The float amount becomes text for the form, so 12.5f shows as
                                // "12.5".
                                affixViewModel.setAmount(affix.getAmount() + "");
                                affixViewModel.setRemark(affix.getRemark());

                                OrganizeDb od = new OrganizeDb();
                                String orgName = od.queryname(affix.getOrgID());
                                DatabaseManager.getInstance().closeDatabase();
                                DeptDb dd = new DeptDb();
                                String deptName = dd.querybyid(affix.getDeptID());
                                DatabaseManager.getInstance().closeDatabase();
                                affixViewModel.setDeptName(deptName);
                                affixViewModel.setOrgID(affix.getOrgID());
                                affixViewModel.setOrgName(orgName);
                                affixViewModel.setDeptID(affix.getDeptID());
                                affixViewModel.setBusinessTypeID(affix.getBusinessTypeID());
                                affixViewModel.setTypeID(affix.getType());
                                affixViewModel.setMessageID(affix.getMessageID());
                                affixViewModel.setAproveStatusID(affix.getAproveStatusID());
                                affixViewModel.setIsDealed(affix.isIsDealed());
                                affixViewModel.setNumner(affix.getNumner());
                                // The model is assigned before setFeature so that fillData, and
                                // bindType within it, fill the form and spinners from it.
                                mAffixViewModel = affixViewModel;
                                setFeature();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("wj", e.toString());
                    }
                }
            }
        });
        async.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object result) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
        async.execute();
    }
}

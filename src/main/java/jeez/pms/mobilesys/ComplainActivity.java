/*
 * Runs the screen for entering a new customer complaint or working on an existing one inside an
 * approval workflow. A new bill is built from the customer, type, property, importance, content
 * and attachment fields. Saving asks the server whether the next handlers must be picked, submits
 * the bill as XML, and may then ask for post-submit handlers. An existing bill (intent extra KID
 * above 0) is loaded by GetNowDealer, shown by fillData, then agreed, rejected or replied to. The
 * mIsAddNew, mUserList, mBillID and htReturn fields carry state between these async steps, and
 * failures come back through handler message 10.
 */
package jeez.pms.mobilesys;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.AutoCompleteCustomerAdapter;
import jeez.pms.adapter.CommonItemAdapter;
import jeez.pms.asynctask.AsyhncApprove;
import jeez.pms.asynctask.GetNowDealerAsync;
import jeez.pms.asynctask.GetProtestBaseData;
import jeez.pms.asynctask.GetWorkFlowAfterSelectedUserListAsync;
import jeez.pms.asynctask.ReplyAsyhnc;
import jeez.pms.asynctask.WorkFlowAfterSelectedUserAsync;
import jeez.pms.asynctask.WorkFlowSelectedUserAsync;
import jeez.pms.bean.Accessories;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.CommonItem;
import jeez.pms.bean.Complain;
import jeez.pms.bean.ComplainItem;
import jeez.pms.bean.ComplainItems;
import jeez.pms.bean.Complains;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.CustomerInfo;
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.Importances;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.Opinions;
import jeez.pms.bean.Properties;
import jeez.pms.bean.Properties_Importances;
import jeez.pms.bean.Result;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ComplainDb;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.PhotoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.DropdownList;
import jeez.pms.view.DropdownList3;
import jeez.pms.view.OpinionsView;
import jeez.pms.view.TextBox;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class ComplainActivity extends BaseActivity {
    /**
     * Request codes for startActivityForResult; Select_PHOTO also serves as the handler's message
     * code, and its value 10 is the code every async failure listener here posts.
     */
    private static final int SELECTEMPLOYEE = 3;
    private static final int AFTERSELECTEMPLOYEE = 4;
    private static final int SELECTED_CODE = 7;
    private static final int SELECTED_COMMUNICATE = 8;
    private static final int Select_PHOTO = 10;
    private Context cxt;

    private Button btnSave, btnList, btnDelete;
    private EditText etContent, etDate;
    private ImageButton bt_back;
    private FrameLayout ll_comDealDate;
    /**
     * IDs and names picked in the type, property and importance spinners; the selection listeners
     * keep them current and getComplain or Approval copy them into the outgoing bill.
     */
    private int typeID, propertyID, importanceID;
    private String propertyName, importanceName;
    private Spinner spKind, dl_property, dl_importance;
    private ImageView imgDate, imgbtn_customer, imgbtn_comDealDate;
    private CheckBox cboxDealed, cb_urgent;
    private AutoCompleteTextView autoCustomer;
    private String CustomerName, CustomerNumber, CustomerPhone;
    private RelativeLayout rl_urgent;

    private int mBillID;						// 投诉主键
    /**
     * Workflow message ID from the intent; it is passed to reply, approval, user-selection and
     * withdraw calls, and 0 means there is no message.
     */
    private int mMsgID;
    private String mSourceID;
    /**
     * Comma-separated IDs of the users picked in WorkerSelectActivity; semicolons in the returned
     * string are replaced with commas before storing, and an empty string means none was picked.
     */
    private String mUserList = "";
    private Button mPhoto;
    private Complain mComplain;
    /**
     * Mode from the intent's Type extra: 1 opens the approval panel and photo button for an
     * existing bill, while 2 or 3 hides that panel and disables the views.
     */
    private int mType;
    /**
     * True once save() starts a new submission; the handler and onActivityResult use it to choose
     * submitToServer over Approval, and it picks the success message.
     */
    private boolean mIsAddNew;
    /**
     * Set by the agree/disagree buttons before any server call; it is passed to the approval and
     * reply tasks and affects the opinion check in IsSelectedUser.
     */
    private boolean mIsAgree;
    private boolean isSubmit;
    private boolean isHandle;

    /**
     * Adapter of the complaint-type spinner; it is null until loadType finds at least one type, so
     * fillData checks it before shrinking it to one item.
     */
    private CommonHelper.SpinnerAdapter kindAdapter;
    /**
     * The "Return" value of the last submit or approval response, handed on to the post-submit
     * user-list and user-selection tasks.
     */
    private String htReturn = "";
    /**
     * Attachment list shared with av_checkwork; GetNowDealer refills this same instance instead of
     * replacing it, and both submit paths send it as the bill's images.
     */
    private List<Accessory> accessories = new ArrayList<>();
    /**
     * Property and importance choices from the server; a blank entry with ID 0 is put first so
     * position 0 means nothing chosen.
     */
    private List<CommonItem> propertyList = new ArrayList<>();
    private List<CommonItem> importanceList = new ArrayList<>();

    /**
     * Read from the intent; when it is 1 the screen acts as a reply form, with the agree buttons
     * hidden and btnCommunicate shown as the reply button.
     */
    private int IsCommunicate = 0;
    private Button btnCommunicate;
    private AccessoryView av_checkwork;
    private LinearLayout ll_complain_views;
    private EditText et_property, et_importance;
    private EditText etHouse, etPhone, etOpinion, etRemark, etProcess;
    private OpinionsView ov;
    private LinearLayout ll_dealed, layout_complain;
    private EditText dtDealDate;
    private int ReadOnly = 0;//只读,查看
    private TextView tv_cehui, tv_line;
    private Button btn_complainPhoto, btn_agree, btn_noAgree;
    private TextView title;
    private EditText et_wdate;
    /**
     * Tells the shared date callback which field to fill: false writes the complaint date etDate,
     * true writes the handling date dtDealDate.
     */
    private boolean isDealData = false;

    /**
     * Screen width in pixels, measured in onCreate before initView, which sizes the edit fields to
     * this width minus a fixed margin.
     */
    private int width;

    /**
     * The order of setup steps matters: width must exist before initView sizes fields, views must
     * exist before loadType and GetOnComplainBill touch them, and ReadOnly is only known after
     * GetOnComplainBill reads the intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_complain);
        CommonHelper.initSystemBar(this);
        cxt = this;
        AppManager.getAppManager().addActivity(this);
        CrashHandler.getInstance().init(this);
        getProtestBaseData();// 获取扩展信息(性质、重要程度)
        // Starts the inherited sync; SyncOkListener is registered on the inherited
        // OkListenerSource so that a finished sync reloads the type spinner from the local
        // database.
        Sync(cxt, this, 2);
        OkListenerSource.addListener(SyncOkListener);
        // The window metrics give the pixel width that initView subtracts from to size the text
        // fields.
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        initView();
        initData();
        // Reads the intent extras that decide the screen mode, and for an existing bill starts the
        // async load that fills the form.
        GetOnComplainBill();
        // The read-only lock runs after GetOnComplainBill because ReadOnly is set there; it hides
        // the add and picker controls and disables every input field.
        if (ReadOnly == 1) {
            av_checkwork.setAddBtnVisible(false);
            mPhoto.setVisibility(View.GONE);
            imgbtn_customer.setVisibility(View.GONE);
            imgDate.setVisibility(View.GONE);

            imgbtn_customer.setEnabled(false);
            spKind.setEnabled(false);
            etDate.setEnabled(false);
            etContent.setEnabled(false);
            etRemark.setEnabled(false);
            imgDate.setEnabled(false);
            ll_comDealDate.setEnabled(false);
            etHouse.setEnabled(false);
            etPhone.setEnabled(false);
            etOpinion.setEnabled(false);
            etProcess.setEnabled(false);
            cboxDealed.setEnabled(false);
            imgbtn_comDealDate.setEnabled(false);

            mPhoto.setEnabled(false);
            dl_property.setEnabled(false);
            dl_importance.setEnabled(false);
            cb_urgent.setEnabled(false);
        }
    }

    /**
     * Copies the intent extras into fields, then sets up the screen for the mode: reply form,
     * view-only bill (Type 2 or 3), or approval (Type 1). For any bill ID above 0 it hides the
     * new-bill buttons and starts GetNowDealer, which loads the bill later.
     */
    private void GetOnComplainBill() {
        Intent intent = this.getIntent();
        mBillID = intent.getIntExtra("KID", 0);
        mMsgID = intent.getIntExtra("MsgID", 0);
        mSourceID = intent.getStringExtra("SourceID");
        mType = intent.getIntExtra("Type", 0);
        IsCommunicate = intent.getIntExtra("IsCommunicate", 0);
        ReadOnly = intent.getIntExtra("ReadOnly", 0);
        // In reply mode the opinion box becomes the reply input and btnCommunicate is shown, so
        // clickListener routes it to reply().
        if (IsCommunicate == 1) {
            btn_agree.setVisibility(View.GONE);
            btn_noAgree.setVisibility(View.GONE);
            $(EditText.class, R.id.et_sug).setHint("请输入回复内容");
            btnCommunicate.setText("回复");
            btnCommunicate.setVisibility(View.VISIBLE);
        }
        // A KID of 0 or missing means a new complaint, so the form stays editable and nothing is
        // fetched.
        if (mBillID > 0) {
            if (mType == 2 || mType == 3) {
                $(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);
                // The withdraw link only appears when there is a workflow message to act on, and
                // it calls Cehui with mMsgID and mType.
                if (mMsgID > 0) tv_cehui.setVisibility(View.VISIBLE);
                enableAllView(ll_complain_views, mType);
            } else if (mType == 1) {
                $(LinearLayout.class, R.id.layoutll).setVisibility(View.VISIBLE);
                layout_complain.setVisibility(View.VISIBLE);
                if (ReadOnly == 0) mPhoto.setVisibility(View.VISIBLE);
            }
            // None of the new-bill actions (submit, list, add photo, delete, bottom bar) apply to
            // an existing bill.
            btnSave.setVisibility(View.GONE);
            btnList.setVisibility(View.GONE);
            btn_complainPhoto.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            av_checkwork.setAddBtnVisible(false);
            $(LinearLayout.class, R.id.ll_bt).setVisibility(View.GONE);
            GetNowDealer();
            // enableAllView runs over the whole activity after GetNowDealer starts; for Type 1 on
            // an editable bill, the attachment add button is then turned back on so photos can
            // still be added during approval.
            enableAllView(this, mType);
            if (mType == 1 && ReadOnly == 0) {
                av_checkwork.setAddBtnVisible(true);
            }
        }
    }

    /**
     * Loads the complaint-type spinner from the local database; a finished sync calls the same
     * method again through SyncOkListener.
     */
    private void initData() {
        loadType();// 加载投诉类别
    }

    private MyEventListener SyncOkListener = new MyEventListener() {
        @Override
        public void doEvent(Object sender, Object e) {
            loadType();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows mComplain on the form, taking it from the intent's "complain" extra only when no bill
     * was loaded. It locks customer, type, content, house and phone, selects the stored property
     * and importance by name, and copies the handling details from the last ComplainItem. The
     * property and importance lookup only works if getProtestBaseData has already bound the
     * spinner adapters.
     */
    private void fillData() {
        Intent intent = this.getIntent();
        if (mComplain == null) {
            mComplain = (Complain) intent
                    .getSerializableExtra("complain");
        }
        if (mComplain != null) {

            // An approval status above 1 reveals the handling section (deal date, house, phone,
            // process, opinion, handled box).
            if (mComplain.getAproveStatusID() > 1) {
                setvisibility();
            }
            autoCustomer.setEnabled(false);
            autoCustomer.setText(mComplain.getCustomerName());
            CustomerName = mComplain.getCustomerName();
            CustomerNumber = mComplain.getCustomerNumber();
            CustomerPhone = mComplain.getPhone();
            typeID = mComplain.getTypeID();
            // The type spinner is cut down to the bill's own type name, or "" when the type is
            // null, keeping its TypeID as the tag the selection listener reads, and then locked.
            if (kindAdapter != null) {
                kindAdapter.clear();
                ContentValue obj = new ContentValue();
                obj.setTag(String.valueOf(typeID));
                obj.setText(mComplain.getType() != null ? mComplain.getType()
                        .getName() : "");
                kindAdapter.add(obj);
            }
            spKind.setEnabled(false);

            propertyID = mComplain.getPropertyID();
            propertyName = mComplain.getPropertyName();
            Log.i("ComplainActivity", "propertyID=" + propertyID + ",propertyName=" + propertyName);
            // Selection goes by display name, so a null name leaves the spinner as it is, and a
            // name with no matching item also leaves it unchanged.
            if (propertyName != null) {
                setSpinnerItemSelectedByValue(dl_property,
                        propertyName);
            }
            importanceID = mComplain.getImportanceID();
            importanceName = mComplain.getImportanceName();
            Log.i("ComplainActivity", "importanceID=" + importanceID + ",importanceName=" + importanceName);
            if (importanceName != null) {
                setSpinnerItemSelectedByValue(dl_importance, importanceName);
            }
            etDate.setText(mComplain.getReqDate());
            etContent.setText(mComplain.getContent());
            etContent.setEnabled(false);
            etRemark.setText(mComplain.getDescription());
            etHouse.setText(mComplain.getHouseNumber());
            etHouse.setEnabled(false);
            etPhone.setText(mComplain.getPhone());
            etPhone.setEnabled(false);
            imgbtn_comDealDate.setOnClickListener(clickListener);
            ComplainItems complainItems = mComplain.getComplainItems();
            if (complainItems != null) {
                List<ComplainItem> complains = complainItems.getComplains();
                if (complains != null && complains.size() > 0) {
                    // Only the last item in the list feeds the opinion, process, resolved and
                    // resolve-time fields; earlier handling records are not shown.
                    ComplainItem complain = complains.get(complains.size() - 1);
                    etOpinion.setText(complain.getImprove());
                    etProcess.setText(complain.getResolveDescription());
                    cboxDealed.setChecked(complain.isIsResolve());
                    dtDealDate.setText(complain.getResolveTime());
                }
            }
            btnList.setVisibility(View.GONE);
        }
        // When opened from the approval list, the action buttons and approval panel are hidden
        // even for a bill passed in through the intent.
        if (intent.getBooleanExtra("FromMyApprove", false)) {
            btnSave.setVisibility(View.GONE);
            btnList.setVisibility(View.GONE);
            btn_complainPhoto.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            $(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);
        }
    }

    /**
     * Makes the handling fields visible; fillData calls it once a bill's approval status is above
     * 1.
     */
    private void setvisibility() {
        ll_comDealDate.setVisibility(View.VISIBLE);
        $(TextBox.class, R.id.et_comHouse).setVisibility(View.VISIBLE);
        $(TextBox.class, R.id.et_comPhone).setVisibility(View.VISIBLE);
        $(TextBox.class, R.id.et_comProcess).setVisibility(View.VISIBLE);
        $(TextBox.class, R.id.et_comOpinion).setVisibility(View.VISIBLE);
        ll_dealed.setVisibility(View.VISIBLE);
        tv_line.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the property and importance lists from the server without blocking the UI. Each list
     * gets a blank ID-0 entry at its head and is bound to its spinner only if it is not empty. A
     * failure goes to the handler as message 10.
     */
    private void getProtestBaseData() {

        GetProtestBaseData mGetProtestBaseData = new GetProtestBaseData(cxt);
        mGetProtestBaseData.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object data) {
                if (data != null) {
                    Properties_Importances obj = (Properties_Importances) data;
                    Properties properties = obj.getProperties();
                    if (properties != null) {
                        propertyList = properties.getItems();
                        if (propertyList != null && propertyList.size() > 0) {
                            // The blank entry is inserted into the received list itself, so with
                            // items A and B the spinner shows "", A and B, and position 0 means no
                            // property.
                            CommonItem temp = new CommonItem();
                            temp.setID(0);
                            temp.setName("");
                            propertyList.add(0, temp);
                            bindProperties(propertyList);
                        }
                    }
                    Importances importances = obj.getImportances();
                    if (importances != null) {
                        importanceList = importances.getItems();
                        if (importanceList != null && importanceList.size() > 0) {
                            CommonItem temp = new CommonItem();
                            temp.setName("");
                            temp.setID(0);
                            importanceList.add(0, temp);
                            bindImportances(importanceList);
                        }
                    }
                }
            }
        });
        // Failure goes through message 10, whose handler branch shows msg.obj as text and hides
        // the loading bar.
        mGetProtestBaseData.FailedListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object e) {
                Message message = handler.obtainMessage();
                message.what = 10;
                message.obj = e;
                handler.sendMessage(message);
            }
        });
        mGetProtestBaseData.execute();
    }

    /**
     * Binds the property choices with the app's spinner_item layout for the closed view and the
     * platform dropdown layout for the open list.
     */
    protected void bindProperties(List<CommonItem> dataSource) {
        CommonItemAdapter adapter = new CommonItemAdapter(cxt,
                R.layout.spinner_item, dataSource);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dl_property.setAdapter(adapter);
    }

    protected void bindImportances(List<CommonItem> dataSource) {
        CommonItemAdapter adapter = new CommonItemAdapter(cxt,
                R.layout.spinner_item, dataSource);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dl_importance.setAdapter(adapter);
    }

    /**
     * Walks the adapter and selects the first item whose toString() equals value, with animation;
     * with a null adapter or no match the selection is left as it is. value must not be null,
     * because equals is called on it.
     */
    private void setSpinnerItemSelectedByValue(
            Spinner spinner, String value) {
        SpinnerAdapter apsAdapter = spinner.getAdapter();
        if (apsAdapter != null) {
            int k = apsAdapter.getCount();
            for (int j = 0; j < k; j++) {
                if (value.equals(apsAdapter.getItem(j).toString())) {
                    spinner.setSelection(j, true);
                    break;
                }
            }
        }
    }

    private void hideModifyPanel() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        params.setMargins(0, 0, 0, 0);
    }

    /**
     * Reads complaint types from the local ComplainDb and rebuilds the type spinner adapter. An
     * empty or null result disables the spinner and keeps the old kindAdapter.
     */
    private void loadType() {
        ComplainDb db = new ComplainDb();
        List<ContentValue> list = db.getType();

        // The shared database is closed right after the read, before the UI work.
        DatabaseManager.getInstance().closeDatabase();
        if (list == null || list.size() == 0) {
            spKind.setEnabled(false);
            return;
        }
        spKind.setEnabled(true);
        kindAdapter = new CommonHelper.SpinnerAdapter(cxt,
                0, list);
        kindAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spKind.setAdapter(kindAdapter);

    }

    /**
     * Finds and wires every view: one clickListener serves all buttons and date icons, and three
     * selection listeners keep the type, property and importance fields current. It also sets the
     * complaint date to now and sizes the fields from width, so width must already be measured.
     */
    private void initView() {
        ll_complain_views = $(LinearLayout.class, R.id.ll_complain_views);
        av_checkwork = $(AccessoryView.class, R.id.av_complain);
        // The attachment view gets this activity and handler so it can start camera or picker
        // activities and post results such as message 8000 back here.
        av_checkwork.bindActivityAndHandler(this, handler);
        try {
            av_checkwork.bind(accessories);
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnCommunicate = (Button) findViewById(R.id.btnCommunicate);
        btnCommunicate.setOnClickListener(clickListener);
        title = (TextView) findViewById(R.id.titlestring);
        btnSave = $(Button.class, R.id.btn_complainSave);
        title.setText("客户投诉");
        btnSave.setText("提交");
        autoCustomer = $(AutoCompleteTextBox.class, R.id.auto_complain).getAuto();
        spKind = $(DropdownList.class, R.id.sp_complainType).getSp();
        dl_property = $(DropdownList3.class, R.id.dl_property).getSp();
        et_property = $(DropdownList3.class, R.id.dl_property).getEt();
        // The text boxes next to the property and importance spinners only show the chosen name;
        // the selection listeners write into them.
        et_property.setEnabled(false);
        dl_importance = $(DropdownList3.class, R.id.dl_importance).getSp();
        et_importance = $(DropdownList3.class, R.id.dl_importance).getEt();
        et_importance.setEnabled(false);
        rl_urgent = $(RelativeLayout.class, R.id.rl_urgent);
        cb_urgent = $(CheckBox.class, R.id.cb_urgent);
        etDate = $(TextBox.class, R.id.et_complainDate).getEditText();
        etContent = $(TextBox.class, R.id.et_comContent).getEditText();
        etRemark = $(TextBox.class, R.id.et_comRemark).getEditText();
        mPhoto = $(Button.class, R.id.btnPhoto);
        btnList = $(Button.class, R.id.bt_tlist);
        btnDelete = $(Button.class, R.id.btn_complain_delete);
        imgDate = $(ImageView.class, R.id.imgbtn_comdate);
        ScrollView scrollView = $(ScrollView.class, R.id.sv_complain);
        btn_complainPhoto = $(Button.class, R.id.btn_complainPhoto);
        btn_agree = $(Button.class, R.id.btn_agree);
        btn_noAgree = $(Button.class, R.id.btn_disagree);
        layout_complain = $(LinearLayout.class, R.id.layout_complain);
        imgDate.setOnClickListener(clickListener);
        mPhoto.setOnClickListener(clickListener);
        btnSave.setOnClickListener(clickListener);
        btnList.setOnClickListener(clickListener);
        btnDelete.setOnClickListener(clickListener);
        btn_complainPhoto.setOnClickListener(clickListener);
        btn_agree.setOnClickListener(clickListener);
        btn_noAgree.setOnClickListener(clickListener);
        ll_comDealDate = (FrameLayout) findViewById(R.id.ll_comDealDate);
        ll_dealed = (LinearLayout) findViewById(R.id.ll_dealed);
        dtDealDate = $(TextBox.class, R.id.et_comDealDate).getEditText();
        dtDealDate.setEnabled(false);
        etHouse = $(TextBox.class, R.id.et_comHouse).getEditText();
        etPhone = $(TextBox.class, R.id.et_comPhone).getEditText();
        etOpinion = $(TextBox.class, R.id.et_comOpinion).getEditText();
        etProcess = $(TextBox.class, R.id.et_comProcess).getEditText();
        cboxDealed = $(CheckBox.class, R.id.cbox_dealed);
        imgbtn_comDealDate = $(ImageView.class, R.id.imgbtn_comDealDate);
        dtDealDate.setWidth(width - 110);
        etHouse.setWidth(width - 110);
        etPhone.setWidth(width - 110);
        etOpinion.setWidth(width - 110);
        etProcess.setWidth(width - 110);
        // The customer box starts unfocusable; it is mostly filled from the customer picker or a
        // suggestion tap, and a focus gain on a new bill attaches the suggestion adapter.
        autoCustomer.setFocusable(false);
        autoCustomer.setTextColor(0xff000000);
        autoCustomer.setThreshold(1);
        autoCustomer.setOnItemClickListener(itemClickListener);
        autoCustomer
                .setOnFocusChangeListener(OnMyFocuseListener);
        autoCustomer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });
        spKind.setOnItemSelectedListener(itemSelectedListener);
        dl_property
                .setOnItemSelectedListener(propertyClcik);
        dl_importance
                .setOnItemSelectedListener(importanceClcik);
        // The default complaint date is today's date followed by the current time, built the same
        // way as a date picked in the dialog.
        etDate.setText(getNowDate() + getNowTime());
        etContent
                .setOnFocusChangeListener(OnMyFocuseListener);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        autoCustomer.setWidth(width - 100);
        spKind.setMinimumWidth(width - 100);
        etDate.setWidth(width - 100);
        etContent.setWidth(width - 100);
        etRemark.setWidth(width - 100);
        imgbtn_customer = (ImageView) findViewById(R.id.imgbtn_customer);
        imgbtn_customer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The static RoomOrCustomer flag is set to 1 before RoomCustmerOrgActivity starts;
                // the chosen CustomerInfo comes back in onActivityResult under SELECTED_CODE.
                DispatchInfoActivity.RoomOrCustomer = 1;
                Intent intent = new Intent();
                intent = new Intent(cxt, RoomCustmerOrgActivity.class);
                startActivityForResult(intent, SELECTED_CODE);
            }
        });
        bt_back = (ImageButton) findViewById(R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        bt_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_cehui = (TextView) findViewById(R.id.tv_cehui);
        tv_cehui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cehui(cxt, mMsgID, mType);
            }
        });

        // The submit button's state depends on the inherited isUnderLine flag, which save() also
        // reads to skip the handling-field checks.
        setSaveButtonState(cxt, btnSave, isUnderLine);
        tv_line = (TextView) findViewById(R.id.tv_line1);
    }

    /**
     * Attaches a fresh customer suggestion adapter with a threshold of 1, so suggestions start
     * after one typed character.
     */
    private void initAutoCompleteData() {
        AutoCompleteCustomerAdapter cusAdapter = new AutoCompleteCustomerAdapter(
                cxt, 0, null, "Code", 0);
        autoCustomer.setAdapter(cusAdapter);
        autoCustomer.setThreshold(1);
        autoCustomer.setTextColor(0xff000000);
    }

    /**
     * Sends the reply text for mMsgID once it is non-empty; success goes through getreply, which
     * closes the screen with result 2, and failure goes through message 10.
     */
    private void reply() {
        String content = $(EditText.class, R.id.et_sug).getText().toString();
        if (TextUtils.isEmpty(content)) {
            alert("请输入回复内容！");
            return;
        }
        loading(cxt, "正在发送...");
        ReplyAsyhnc mReplyAsyhnc = new ReplyAsyhnc(cxt, mMsgID, content);
        mReplyAsyhnc.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object data) {
                if (data != null) {
                    getreply(data);
                }
            }
        });
        mReplyAsyhnc.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object e) {
                Message message = handler.obtainMessage();
                message.what = 10;
                message.obj = e;
                handler.sendMessage(message);
            }
        });
        mReplyAsyhnc.execute(mIsAgree);

    }

    /**
     * Result code 2 tells the calling screen that the message was handled; the server data is not
     * inspected.
     */
    private void getreply(Object e) {
        hideLoadingBar();
        alert("回复成功");
        setResult(2);
        finish();
    }

    /**
     * Reached from the agree button with mIsAgree already true. An opinion is required only when
     * mIsAgree is false; otherwise it goes on to ask whether handlers must be picked.
     */
    private void IsSelectedUser() {
        EditText et_sug = $(EditText.class, R.id.et_sug);
        if (TextUtils.isEmpty(et_sug.getText().toString()) && !mIsAgree) {
            alert("请填写审批意见");
            et_sug.requestFocus();
        } else {
            selectedUserAsync();

        }
    }

    private boolean validate() {
        if (!mIsAddNew && !isUnderLine) {
            if (TextUtils.isEmpty(dtDealDate.getText().toString())) {
                alert("请输入处理时间");
                dtDealDate.requestFocus();
                return false;
            }
            if (TextUtils.isEmpty(etOpinion.getText())) {
                alert("请输入处理结果");
                etOpinion.requestFocus();
                return false;

            }
            if (TextUtils.isEmpty(etProcess.getText())) {
                alert("请输入整改措施");
                etProcess.requestFocus();
                return false;

            }
        }
        return true;
    }

    /**
     * Builds the approval payload from the loaded bill's ID and type plus the current form, turns
     * it into handling XML with the opinion and process text, and sends it with the approval text
     * and mUserList. isPass is 1 from every caller here. mComplain and its type must already be
     * set by fillData, and the response goes to IsAfterSelectedUser like a new submission.
     */
    private void Approval(int isPass) {
        String content = $(EditText.class, R.id.et_sug).getText().toString();
        Complain complain = new Complain();
        complain.setID(mComplain.getID());
        complain.setMsgID(mMsgID);
        complain.setDate(dtDealDate.getText().toString());
        complain.setDescription(etRemark.getText().toString());
        complain.setIsHandler(cboxDealed.isChecked() ? true : false);
        complain.setUserList(mUserList);

        // The type comes from the loaded bill, not from the typeID field, so the locked spinner
        // cannot change it.
        complain.setTypeID(mComplain.getType().getID());
        complain.setPropertyID(propertyID);
        complain.setImportanceID(importanceID);
        // The urgent checkbox maps to importance 1 when checked and 0 otherwise, separate from the
        // importanceID picked in the spinner.
        if (cb_urgent.isChecked()) {
            complain.setImportance(1);
        } else {
            complain.setImportance(0);
        }
        complain.setContent(etContent.getText().toString());
        complain.setReqDate(etDate.getText().toString()); // 投诉时间
        complain.setImages(accessories);

        String xml = CommonHelper.createHandlerCustomerComplainXml(complain,
                etOpinion.getText().toString(), etProcess.getText().toString());
        Log.i("xml", xml);
        loading(cxt, "正在处理...");
        // In read-only mode the handling XML is dropped and isPass becomes 3, so only the approval
        // text is sent.
        if (ReadOnly == 1) {
            xml = "";
            isPass = 3;
        }
        AsyhncApprove asyn = new AsyhncApprove(cxt, mMsgID, content, xml,
                mUserList, 3, isPass);
        asyn.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object data) {
                if (data != null) {
                    IsAfterSelectedUser(data.toString());
                }
            }
        });
        asyn.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object e) {
                Message message = handler.obtainMessage();
                message.what = 10;
                message.obj = e;
                handler.sendMessage(message);
            }
        });
        asyn.execute(mIsAgree);
    }

    /**
     * Asks for confirmation, then deletes the complaint with mComplain's ID from the local
     * ComplainDb, closes the shared database and leaves the screen. Any exception in that step is
     * caught and the screen stays open.
     */
    protected void delete() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(cxt);
        dialog.setTitle("确定删除吗?");
        dialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            ComplainDb db = new ComplainDb();
                            db.delete(mComplain.getID());
                            DatabaseManager.getInstance()
                                    .closeDatabase();

                            alert("刪除成功");
                            finish();
                        } catch (Exception e) {
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    private void savePhoto(int tempID) {
        PhotoDb db = new PhotoDb(cxt);
        List<String> fileNames = db.getTempFileNameByKid(5);

        if (fileNames != null && !fileNames.isEmpty()) {
            db.close();
            return;
        }
        db.close();
    }

    /**
     * Any focus gain on the customer or content field of a new bill (mBillID 0 or below) attaches
     * a new customer suggestion adapter; for existing bills nothing happens.
     */
    private View.OnFocusChangeListener OnMyFocuseListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
            if (hasFocus && mBillID <= 0) {
                initAutoCompleteData();
            }
        }
    };

    /**
     * Keeps propertyName and propertyID matched to the shown row. The name comes from the row's
     * text and the ID from the row's tag, so it relies on the adapter tagging rows with the
     * numeric ID; an untagged row leaves the old ID in place.
     */
    private AdapterView.OnItemSelectedListener propertyClcik = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1,
                                   int arg2, long arg3) {
            if (arg1 != null) {

                TextView textView = (TextView) arg1;
                if (textView != null) {
                    propertyName = textView.getText().toString();
                    et_property.setText(propertyName);
                    Log.i("ComplainActivity", "性质name" + propertyName);
                    Object obj = textView.getTag();
                    if (obj != null) {
                        propertyID = Integer.parseInt(obj.toString());
                        Log.i("ComplainActivity", "性质ID = " + propertyID);
                    }
                }
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };
    /**
     * Works like the property listener for importance: the row text becomes importanceName and its
     * numeric tag becomes importanceID.
     */
    private AdapterView.OnItemSelectedListener importanceClcik = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1,
                                   int arg2, long arg3) {
            if (arg1 != null) {

                TextView textView = (TextView) arg1;
                if (textView != null) {
                    importanceName = textView.getText().toString();
                    et_importance.setText(importanceName);
                    Log.i("ComplainActivity", "重要程度name" + importanceName);
                    Object obj = textView.getTag();
                    if (obj != null) {
                        importanceID = Integer.parseInt(obj.toString());
                    }
                }
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };

    /**
     * The type rows carry their ContentValue as the view tag, and that value's own tag string is
     * the numeric type ID parsed into typeID.
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1,
                                   int arg2, long arg3) {
            if (arg1 != null) {
                Object obj = arg1.getTag();
                if (obj != null) {
                    ContentValue cv = (ContentValue) obj;
                    typeID = Integer.parseInt(cv.getTag());
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };

    /**
     * Splits the tapped suggestion of the form number(name) into its parts. For example "A01(Foo)"
     * gives '(' at index 3, so CustomerName is "Foo)" with the ")" removed, giving "Foo", and
     * CustomerNumber is "A01". The keyboard is then hidden and the box made unfocusable again.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            TextView tv = (TextView) view;
            String customerName = tv.getText().toString();
            CustomerName = customerName.substring(
                    customerName.indexOf('(') + 1).replace(")", "");
            CustomerNumber = customerName.substring(0,
                    customerName.indexOf('('));
            autoCustomer.setText(CustomerName);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
            autoCustomer.setFocusableInTouchMode(true);
            autoCustomer.setFocusable(false);
        }
    };

    /**
     * Every dialog request gets a date picker opened at today's date; dateCallBack writes the
     * result into whichever field isDealData points to.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Calendar c = Calendar.getInstance();
        return (Dialog) new DatePickerDialog(cxt, dateCallBack,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

    }

    /**
     * One listener for all buttons and date icons, dispatched on view ID.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnCommunicate) {
                if (IsCommunicate == 1) reply();
            } else if (id == R.id.btn_complainSave) {
                save();
            } else if (id == R.id.bt_tlist) {
                list();
            } else if (id == R.id.btn_complain_delete) {
                delete();
            } else if (id == R.id.imgbtn_comdate) {
                // The flag is set before the picker opens because dateCallBack only learns which
                // field to fill from it.
                isDealData = false;
                showdatedialog(etDate, cxt);
            } else if (id == R.id.imgbtn_comDealDate) {
                isDealData = true;
                showdatedialog(dtDealDate, cxt);
            } else if (id == R.id.btnPhoto) {
                av_checkwork.showTabMoreDialog(handler);
            } else if (id == R.id.btn_complainPhoto) {
                av_checkwork.showdialogAddAcc(handler);
            } else if (id == R.id.btn_agree) {
                // Agree first asks whether the workflow needs a user pick; disagree requires an
                // opinion and then goes straight to Approval.
                mIsAgree = true;
                loading(cxt, "正在处理...");
                IsSelectedUser();
            } else if (id == R.id.btn_disagree) {
                mIsAgree = false;
                EditText et_sug = $(EditText.class, R.id.et_sug);
                if (TextUtils.isEmpty(et_sug.getText().toString())) {
                    alert("请填写审批意见");
                    et_sug.requestFocus();
                    return;
                }
                loading(cxt, "正在处理...");
                Approval(1);
            }
        }
    };

    /**
     * monthOfYear is zero-based, so the third month arrives as 2 and is written as 3; the current
     * time is appended, as in the default complaint date.
     */
    private DatePickerDialog.OnDateSetListener dateCallBack = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int year,
                              int monthOfYear, int dayOfMonth) {
            if (!isDealData) {
                etDate.setText(year + "-"
                        + CommonHelper.doubleFormat((monthOfYear + 1)) + "-"
                        + CommonHelper.doubleFormat(dayOfMonth) + getNowTime());
            } else {
                dtDealDate.setText(year + "-"
                        + CommonHelper.doubleFormat((monthOfYear + 1)) + "-"
                        + CommonHelper.doubleFormat(dayOfMonth) + getNowTime());
            }
        }
    };

    /**
     * Runs the result of the async listeners on the UI thread: message 1 opens the handler picker,
     * message 2 continues without one, message 10 shows an error, and message 8000 stores a photo
     * path.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // The workflow said handlers must be picked; msg.obj holds the server's suggested user
            // list, passed as "key" so the picker can preselect it, and the result returns as
            // SELECTEMPLOYEE.
            if (msg.what == 1) {
                String defaultValue = "";
                if (msg.obj != null) {
                    defaultValue = msg.obj.toString();
                }
                Intent intent = new Intent(cxt, WorkerSelectActivity.class);
                intent.putExtra("param", "more");
                if (!TextUtils.isEmpty(defaultValue)) {
                    intent.putExtra("key", defaultValue);
                }
                intent.putExtra("title", "选择职员");
                startActivityForResult(intent, SELECTEMPLOYEE);
            } else if (msg.what == 2) {
                if (mIsAddNew) {
                    submitToServer();
                } else {
                    Approval(1);
                }
            } else if (msg.what == Select_PHOTO) {
                String str = (String) msg.obj;
                if (str != null) alert(str);
                hideLoadingBar();
            } else if (msg.what == 8000) {
                theLarge = (String) msg.obj;
            }
        }
    };

    /**
     * Checks that customer and content are filled, and also opinion and process when isHandle is
     * set and isUnderLine is not. It then marks the flow as a new submission and asks the workflow
     * whether handlers must be picked first.
     */
    private void save() {
        if (TextUtils.isEmpty(autoCustomer.getText())) {
            alert("请输入客户信息");
            autoCustomer.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(etContent.getText())) {
            alert("请输入内容");
            etContent.requestFocus();
            return;
        }
        if (isHandle && !isUnderLine) {
            if (TextUtils.isEmpty(etOpinion.getText())) {
                alert("请输入处理结果");
                etOpinion.requestFocus();
                return;

            }
            if (TextUtils.isEmpty(etProcess.getText())) {
                alert("请输入整改措施");
                etProcess.requestFocus();
                return;

            }
        }

        // mIsAddNew must be set before selectedUserAsync, because the handler and onActivityResult
        // branch on it to choose submitToServer over Approval.
        mIsAddNew = true;
        loading(cxt, "请稍候...");
        selectedUserAsync();
    }

    /**
     * Asks the server whether the next workflow step needs handlers picked, for entity 510 and
     * message mMsgID. The JSON reply has IsSelected and, when true, UserList; true posts message 1
     * with that list and false posts message 2. A JSON parse error is only logged, and no message
     * is posted.
     */
    private void selectedUserAsync() {
        WorkFlowSelectedUserAsync asyhnc = new WorkFlowSelectedUserAsync(cxt,
                mMsgID, 510);
        asyhnc.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object data) {
                if (data != null) {
                    String msg = data.toString();
                    Log.i("wj", msg);
                    if (!TextUtils.isEmpty(msg)) {
                        try {
                            JSONObject object = new JSONObject(msg);
                            boolean isSelectedUser = object
                                    .getBoolean("IsSelected");
                            if (isSelectedUser) {
                                Message message = handler.obtainMessage();
                                message.what = 1;
                                message.obj = object.getString("UserList");
                                handler.sendMessage(message);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        });
        asyhnc.FailedListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object e) {
                Message message = handler.obtainMessage();
                message.what = 10;
                message.obj = e;
                handler.sendMessage(message);
            }
        });
        asyhnc.execute();
    }

    /**
     * Opens the record list for entity 510, the same entity code the workflow calls here use.
     */
    private void list() {
        Intent intent = new Intent(cxt, MyApplicationActivity.class);
        intent.putExtra("EntityID", 510);
        intent.putExtra("Title", "投诉记录");
        startActivity(intent);
    }

    /**
     * Serialises the bill built from the form, as a one-item list, into complaint XML and submits
     * it. The response JSON goes to IsAfterSelectedUser, and a failure goes through message 10.
     */
    private void submitToServer() {
        if (mComplain != null) {
            int id = mComplain.getID();
        }
        // getComplain replaces mComplain with a new object, so any bill loaded earlier is
        // overwritten here.
        Complain complain = getComplain();
        CommonHelper.AsyncComplain asyncComplain = new CommonHelper.AsyncComplain(cxt);
        asyncComplain.failedListnerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object e) {
                Message message = handler.obtainMessage();
                message.what = 10;
                message.obj = e;
                handler.sendMessage(message);
            }
        });
        asyncComplain.okListnerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object data) {
                if (data != null) {
                    IsAfterSelectedUser(data.toString());
                }
            }
        });

        List<Complain> cList = new ArrayList<Complain>();
        cList.add(complain);
        asyncComplain.execute(CommonHelper.createCustomerComplainXml(cList));
    }

    /**
     * Handles the submit or approval response JSON. id becomes mBillID and Return becomes
     * htReturn, both needed by the post-submit steps. When IsSelected is true the user is asked
     * for more handlers; otherwise the screen closes with result 2. A missing key or bad JSON is
     * only logged and the screen stays open.
     */
    private void IsAfterSelectedUser(Object data) {
        if (data == null)
            return;
        try {
            JSONObject obj = new JSONObject(data.toString());
            boolean isAfterSelectUser = obj.getBoolean("IsSelected");
            // id arrives as a string in the JSON, so it is parsed into an int; for "42", mBillID
            // becomes 42.
            mBillID = Integer.parseInt(obj.getString("id"));
            htReturn = obj.getString("Return");
            if (isAfterSelectUser) {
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
     * Sends the post-submit handler choice for bill id with mUserList and htReturn. On success the
     * screen closes only if mUserList is non-empty; on failure the loading bar is hidden and the
     * error text is shown.
     */
    private void dealSelectedUser(int id) {
        WorkFlowAfterSelectedUserAsync obj = new WorkFlowAfterSelectedUserAsync(
                cxt, mMsgID, 510, id, mUserList, htReturn);
        obj.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object data) {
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
        obj.FailedListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object e) {
                hideLoadingBar();
                if (e != null)
                    alert(e.toString());
            }
        });
        obj.execute();
    }

    /**
     * Only forwards to getSelectedUserList.
     */
    private void AfterSelectedUser() {
        getSelectedUserList();
    }

    /**
     * Fetches the candidate handlers for the step after submission using htReturn, then opens
     * WorkerSelectActivity with them as the preset key and the aftersubmit flag; the choice
     * returns as AFTERSELECTEMPLOYEE.
     */
    private void getSelectedUserList() {
        GetWorkFlowAfterSelectedUserListAsync asyhnc = new GetWorkFlowAfterSelectedUserListAsync(
                cxt, htReturn);
        asyhnc.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object data) {
                String result = "";
                if (data != null) {
                    // The server list uses semicolons and the picker key uses commas, so "a;b"
                    // becomes "a,b"; with no data the picker opens without a preset.
                    result = data.toString().replace(';', ',');
                }
                hideLoadingBar();
                Intent intent = new Intent(cxt, WorkerSelectActivity.class);
                intent.putExtra("param", "more");
                if (!TextUtils.isEmpty(result)) {
                    intent.putExtra("key", result);
                    intent.putExtra("aftersubmit", true);
                }
                intent.putExtra("title", "选择职员");
                startActivityForResult(intent, AFTERSELECTEMPLOYEE);

            }
        });
        asyhnc.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object e) {
                Message message = handler.obtainMessage();
                message.what = 10;
                message.obj = e;
                handler.sendMessage(message);
            }
        });
        asyhnc.execute();
    }

    private void handleComplain() {
        AsyncHandleComplain asyn = new AsyncHandleComplain(cxt);
        String xml = CommonHelper.createHandlerCustomerComplainXml(mComplain,
                etOpinion.getText().toString(), etProcess.getText().toString());
        Log.i("xml", xml);
        asyn.execute(xml);
    }

    /**
     * Builds a new Complain from the current form and stores it in mComplain. The stored customer
     * fields come from the picker or suggestion tap, not from the text box.
     */
    private Complain getComplain() {
        mComplain = new Complain();
        mComplain.setCustomerName(CustomerName);
        mComplain.setCustomerNumber(CustomerNumber);
        mComplain.setPhone(CustomerPhone);
        mComplain.setTypeID(typeID);
        // The type name is the selected spinner item's toString(), or "" when nothing is selected.
        Object typeObj = spKind.getSelectedItem();
        mComplain.setTypeName(typeObj == null ? "" : typeObj.toString());
        mComplain.setPropertyID(propertyID);
        mComplain.setImportanceID(importanceID);
        if (cb_urgent.isChecked()) {
            mComplain.setImportance(1);
        } else {
            mComplain.setImportance(0);
        }
        // The complaint date field feeds both DealDate and ReqDate, while Date is set to the
        // current date and time.
        mComplain.setDealDate(etDate.getText().toString());
        mComplain.setContent(etContent.getText().toString());
        mComplain.setDescription(etRemark.getText().toString());
        String date = getNowDate();
        mComplain.setDate(date + getNowTime());
        mComplain.setReqDate(etDate.getText().toString());
        mComplain.setIsSubmit(isSubmit);
        mComplain.setUserList(mUserList);
        mComplain.setImages(accessories);
        return mComplain;
    }

    /**
     * Path of the photo being taken, set by handler message 8000 and read when request 30 returns.
     */
    private String theLarge = "";

    /**
     * The first switch handles each request code whatever the result code; after it, camera (30)
     * and gallery (31) results with RESULT_OK go to the image editor, whose result comes back as
     * 6789.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String comment = "";
        switch (requestCode) {
            case SELECTED_CODE:
                // The customer picker returns result code 1 with a CustomerInfo; name, code and
                // mobile phone are stored only when the name is not null.
                if (resultCode == 1) {
                    if (data != null) {
                        CustomerInfo onecusinfo = (CustomerInfo) data.getSerializableExtra("customer");
                        if (onecusinfo != null) {
                            if (onecusinfo.getName() != null) {
                                CustomerName = onecusinfo.getName();
                                CustomerNumber = onecusinfo.getCode();
                                CustomerPhone = onecusinfo.getMobilephone();
                                Log.e("CustomerPick", "phone = " + CustomerPhone);
                                autoCustomer.setText(CustomerName);
                                autoCustomer.setFocusable(false);
                            }
                        }
                    }
                }
                break;
            case SELECTEMPLOYEE:
                // With no result data the pick counts as cancelled: the loading bar is hidden, a
                // message is shown and nothing is submitted.
                if (data == null) {
                    hideLoadingBar();
                    alert("没有选择用户");
                    return;
                }
                comment = data.getStringExtra("id");
                if (!TextUtils.isEmpty(comment)) {
                    mUserList = comment.replace(';', ',');
                }
                // After the pick the flow resumes where the handler's message 2 would have gone:
                // submit for a new bill, approval for an existing one.
                if (mIsAddNew) {
                    loading(this, "正在提交...");
                    submitToServer();
                } else {
                    loading(this, "正在处理...");
                    Approval(1);
                }
                break;
            // The post-submit pick goes ahead even without a choice; mUserList then keeps its
            // earlier value, and dealSelectedUser only closes the screen when that value is
            // non-empty.
            case AFTERSELECTEMPLOYEE:
                comment = "";
                if (data != null) {
                    comment = data.getStringExtra("id");
                }
                if (!TextUtils.isEmpty(comment)) {
                    mUserList = comment.replace(';', ',');
                }
                dealSelectedUser(mBillID);
                break;
            // With no data the value falls back to comment, which is still "", so the comparison
            // is false and the screen stays open.
            case SELECTED_COMMUNICATE:
                String value = data != null ? data.getStringExtra("Activity") : comment;
                if (value.equals("finish")) {
                    setResult(2);
                    finish();
                }
                break;
            // The image editor's result carries the saved image "url", which is added to the
            // attachment view when it is not empty.
            case 6789:
                if (data == null) return;
                String url = data.getStringExtra("url");
                if (url != null && !url.equals(""))
                    av_checkwork.updateAccessoryView(url);
                break;
            default:
                break;
        }
        // Both branches open ImageTuyaActivity at position 0; 30 uses the stored camera path
        // theLarge, and 31 resolves the returned content URI into a path first.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 30:
                    Intent intent = new Intent(cxt, ImageTuyaActivity.class);
                    intent.putExtra("path", theLarge);
                    intent.putExtra("position", 0);
                    startActivityForResult(intent, 6789);
                    break;
                case 31://返回的是uri
                    Intent intent2 = new Intent(cxt, ImageTuyaActivity.class);
                    String path = getUriString(this, data);
                    intent2.putExtra("path", path);
                    intent2.putExtra("position", 0);
                    startActivityForResult(intent2, 6789);
                    break;
            }
        }
    }

    private class AsyncHandleComplain extends AsyncTask<String, Void, SoapObject> {
        private Context cxt;
        private String msg;

        public AsyncHandleComplain(Context cxt) {
            this.cxt = cxt;
        }

        @Override
        protected SoapObject doInBackground(String... params) {
            SoapObject object = null;
            String complain = params[0];
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("DbName", CommonHelper.getConfigSingleStringKey(cxt,
                    "DbNumber"));
            int userId = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
            map.put("UserID", userId);
            map.put("Value", complain);
            try {
                object = ServiceHelper.Invoke("HandleProtest", map, cxt);
            } catch (Exception e) {
                msg = e.getMessage();
                hideLoadingBar();
            }
            if (object == null) {
                sendErrorMsg(msg);
                hideLoadingBar();
            }
            return object;
        }

        @Override
        protected void onPreExecute() {
            loading(cxt, "正在提交数据");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            hideLoadingBar();
            if (result != null) {
                try {
                    String value = result.getProperty(0).toString();
                    if (!TextUtils.isEmpty(value)) {
                        Result sResult = XmlHelper.deSerialize(value);
                        if (sResult != null) {
                            if (sResult.getFlag() == 1) {
                                isSubmit = true;
                                isHandle = cboxDealed.isChecked();
                                alert("处理成功");
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("HandleComplain", e.getMessage());
                }
            }
            super.onPostExecute(result);
        }
    }

    private void GetNowDealer() {// 获取投诉处理人、附件、审批意见等信息
        loading(cxt, "正在拉取数据...");
        GetNowDealerAsync nda = new GetNowDealerAsync(cxt, mSourceID, 510,
                mBillID);
        // On success the loading bar is hidden and the result is unpacked into the dealer line,
        // attachments, the opinion list and the bill itself, which fillData then shows; a null
        // result leaves the form as it is.
        nda.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object e) {
                hideLoadingBar();
                GetOneNewsAndOpinions mGetOneNewsAndOpinions = (GetOneNewsAndOpinions) e;
                if (mGetOneNewsAndOpinions == null) {
                    return;
                }
                // The dealer frame is only shown when a current dealer name exists.
                String dealer = mGetOneNewsAndOpinions.getDealer();
                String mOneInfo = mGetOneNewsAndOpinions.ConvertDealData();
                Log.i("oneinfo", mOneInfo);
                if (!TextUtils.isEmpty(dealer)) {
                    ((FrameLayout) $(FrameLayout.class, R.id.frame_complain)).setVisibility(View.VISIBLE);
                    ((TextBox) $(TextBox.class, R.id.tv_complain_dealer)).setText(dealer);
                }
                Accessories accessories = mGetOneNewsAndOpinions.getAccessories();
                if (accessories != null) {
                    try {
                        List<Accessory> mAccessories = accessories.getAccessoryList();
                        // The shared list is cleared and refilled in place so av_checkwork keeps
                        // the same list instance; it is rebound only when attachments exist.
                        ComplainActivity.this.accessories.clear();
                        if (mAccessories != null && mAccessories.size() > 0) {
                            ComplainActivity.this.accessories.addAll(mAccessories);
                        }
                        if (ComplainActivity.this.accessories != null && ComplainActivity.this.accessories.size() > 0) {
                            av_checkwork.bind(ComplainActivity.this.accessories);
                        }
                    } catch (Exception e2) {
                    }
                }
                // The opinion view gets the opinions together with the screen's mode, message ID
                // and reply flag; its list height is then set to fit its rows inside the scroll
                // view.
                Opinions opinions = mGetOneNewsAndOpinions.getOpinions();
                if (opinions != null) {
                    List<Opinion> mOpinions = opinions.getOpinions();
                    if (mOpinions != null && mOpinions.size() > 0) {
                        ov = $(OpinionsView.class, R.id.ov_complain);
                        ov.setVisibility(View.VISIBLE);
                        ov.mDataSouce = mOpinions;
                        ov.Type = mType;
                        ov.MsgID = mMsgID;
                        ov.IsCommunicate = IsCommunicate;
                        try {
                            ov.bind();
                            CommonHelper.setListViewHeight(ov.getListView());
                        } catch (Exception e2) {
                            Log.e("wj", e2.toString());
                        }
                    }
                }

                // The bill arrives as complaint-list XML from ConvertDealData; the first entry
                // becomes mComplain and fillData shows it, and a parse error is only logged.
                if (!TextUtils.isEmpty(mOneInfo)) {
                    try {
                        Complains complain = XmlHelper
                                .deComplainsSerialize(mOneInfo);
                        if (complain != null) {
                            List<Complain> complains = complain.getList();
                            if (complains != null && complains.size() > 0) {
                                mComplain = complains.get(0);
                                fillData();
                            }
                        }
                    } catch (Exception e2) {
                        Log.e("wj", e2.toString());
                    }
                }
            }
        });
        nda.FailedListenerSource.addListener(new MyEventListener() {
            public void doEvent(Object sender, Object result) {
                sendErrorMsg(result == null ? null : result.toString());
            }
        });
        nda.execute();
    }

    private class GetOneComplainAsync extends
            AsyncTask<Void, Void, SoapObject> {

        @Override
        protected SoapObject doInBackground(Void... params) {
            SoapObject object = null;
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("DbName", CommonHelper
                    .getConfigSingleStringKey(cxt, "DbNumber"));
            map.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
            map.put("Value", mBillID);
            try {
                object = ServiceHelper.Invoke(Config.GETONEPROTEST, map, cxt);
            } catch (Exception e) {
            }
            if (object == null) {
                hideLoadingBar();
            }
            return object;
        }

        @Override
        protected void onPreExecute() {
            loading(cxt, "正在拉取数据...");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            hideLoadingBar();
            if (result != null) {
                String oneInfo = result.getProperty(0).toString();
                if (!TextUtils.isEmpty(oneInfo)) {
                    try {
                        Complains complain = XmlHelper
                                .deComplainsSerialize(oneInfo);
                        if (complain != null) {
                            List<Complain> complains = complain.getList();
                            if (complains != null && complains.size() > 0) {
                                mComplain = complains.get(0);
                                fillData();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("wj", e.toString());
                    }
                }
            }
        }
    }
}

/*
 * Runs the inspection bill screen: it builds the form, fills it from an Examine passed in the
 * intent or fetched with the current dealer, and submits or approves it through chained async
 * tasks whose callbacks act directly or post to one Handler. Check items live in the static
 * ExamineShowItems list, grouped by category, shown by the static ItemsAdapter and edited by index
 * through the public static setters at the end. Submitting runs Save or agree,
 * WorkFlowBeforeSelectedUser, an optional approver picker, submitToServer or Approval,
 * IsAfterSelectedUser, then an optional second picker ending in dealSelectedUser.
 */
package jeez.pms.mobilesys;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.CheckExamineItemsAdapter;
import jeez.pms.asynctask.AsyhncApprove;
import jeez.pms.asynctask.GetNowDealerAsync;
import jeez.pms.asynctask.GetWorkFlowAfterSelectedUserListAsync;
import jeez.pms.asynctask.HandleExamineAsync;
import jeez.pms.asynctask.ReplyAsyhnc;
import jeez.pms.asynctask.WorkFlowAfterSelectedUserAsync;
import jeez.pms.asynctask.WorkFlowSelectedUserAsync;
import jeez.pms.bean.Accessories;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.CheckGroups;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.CustomerInfo;
import jeez.pms.bean.Employee;
import jeez.pms.bean.Examine;
import jeez.pms.bean.ExamineDetails;
import jeez.pms.bean.ExamineItem;
import jeez.pms.bean.ExamineItems;
import jeez.pms.bean.Examines;
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.Opinions;
import jeez.pms.bean.ResponseResult;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.ExamineDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.baoxiaodan.AsynTaskWebService;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.CommonDialog;
import jeez.pms.view.DropdownList;
import jeez.pms.view.NestedExpandaleListView;
import jeez.pms.view.OpinionsView;
import jeez.pms.view.TextBox;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers used here without a declaration, such as alert, loading, hideLoadingBar, $, Sync,
 * getNowDate, getNowTime, enableAllView, Cehui and OkListenerSource, come from BaseActivity or its
 * ancestors.
 */
public class CheckExamineActivity extends BaseActivity {
    public static final int RESULT_CODE = 1; // 返回码

    /**
     * Request code for the communicate screen; a returned "Activity" extra equal to "finish"
     * closes this screen with result 2.
     */
    private final static int SELECTED_COMMUNICATE = 8;// 选择沟通人
    /**
     * Tag of the chosen object type from loadType: 0 organisation, 1 department, 2 employee, 3
     * building. It decides which selector the object button opens and is sent as Type in
     * getExamine. Being static, it is one value shared by every instance of this screen.
     */
    public static int selectedTypeID;
    private static final String TAG = "CheckExamineActivity";

    /**
     * Request codes for the worker picker: SELECTEMPLOYEE is used before submitting or approving,
     * AFTERSELECTEMPLOYEE after the server says a further selection is needed.
     */
    private static final int AFTERSELECTEMPLOYEE = 4;
    private static final int SELECTEMPLOYEE = 3;
    /**
     * Handler what-codes for AsynTaskWebService replies; the handler also answers to
     * Msg_Get_Base_Info_GetCheckTypeByOrg + 3, which is 106.
     */
    private static final int Msg_Get_Base_Info_QualityLevel = 101;
    private static final int Msg_Get_Base_Info_ReformType = 102;
    private static final int Msg_Get_Base_Info_GetCheckTypeByOrg = 103;
    private static final int Select_PHOTO = 10;

    /**
     * Static so the static setters can call notifyDataSetChanged on it. Every rebuild of
     * ExamineShowItems creates a new adapter and stores it here.
     */
    private static CheckExamineItemsAdapter ItemsAdapter;

    private Spinner spType;
    private Spinner spNature;
    private Spinner spAlterNature;
    /**
     * Nature id and name come from the spNature selection; natureId is kept equal to
     * InvestiCheckPyID, and getExamine sends both.
     */
    private int natureId;// 性质id
    private String naturename;// 性质名称
    /**
     * Code or number of the examined object (organisation tag, department tag, employee number or
     * room code); getExamine sends it as AxamineName.
     */
    private String tag;
    /**
     * Display name of the examined object, sent as AxamineObject; et_exaObj shows the same text.
     */
    private String examineObject;
    private String type;
    private String contentId;
    private int position;
    private Context cxt;
    private boolean isNew = true;
    /**
     * Set together with natureId from the nature spinner tag, or from the loaded examine; 0 means
     * the blank first entry is chosen.
     */
    private int InvestiCheckPyID;
    /**
     * Taken from the reform type entry's Value rather than its Tag; the blank entry has Value 0.
     * getExamine sends it as ReformType.
     */
    private int AlterNatureId;
    private String AlterNatureName;
    /**
     * Each entry is one group with a parent name, parent id and a child list of ExamineItem. Every
     * code path that rebuilds it clears it first, and the static setters index into it by group
     * and child position.
     */
    private static List<ExamineItems> ExamineShowItems = new ArrayList<ExamineItems>();
    private List<ExamineItem> ExamineItems = new ArrayList<ExamineItem>();
    private DropdownList sp_exaType;
    private EditText etRemark;
    private static EditText etTotalPoints;
    private EditText et_exaObj, dtDate;
    private EditText etOrg;
    private ImageView imgDate, imgbtn_exaObj;
    private Button btn_exaPhoto;
    private NestedExpandaleListView elv_item;
    private Button btnSave;
    private Button btnList;
    private Button btnCommunicate;
    private TextView title;
    private ImageButton bt_back;
    private Button btn_agree, btn_noAgree;
    private Button btnDelete, mPhoto;
    private CheckBox cboxNopass;
    private ImageView iv_AddCheck;
    private RelativeLayout rl_AddCheck;
    private AccessoryView av_checkwork;
    private LinearLayout layout_examine;
    /**
     * Organisation of the chosen object, filled by each selector result and sent as "Value" to
     * GetCheckTypeByOrg.
     */
    private String OrgName = "";
    private int OrgID = 0;
    private CheckGroups checkGroups;
    private boolean IsCanChangeOrg = false;
    /**
     * Comma-separated ids returned by the worker picker, with ';' replaced by ','. It goes to
     * AsyhncApprove, WorkFlowAfterSelectedUserAsync and getExamine; an empty value stops
     * dealSelectedUser from closing the screen.
     */
    private String mUserList = "";
    /**
     * True for the agree button and false for disagree; Approval and reply pass it to execute, and
     * it decides whether an opinion is required.
     */
    private boolean mIsAgree;
    /**
     * Set only by Save. Handler case 3 and the SELECTEMPLOYEE result use it to choose
     * submitToServer over Approval, and it picks "提交成功" or "处理成功" as the final message.
     */
    private boolean mIsAddNew;
    /**
     * Intent extras MsgID, KID, SourceID and Type, read in GetOneExamineCheckBill.
     */
    private int mMsgID;
    private int mBillID;
    private String mSourceID;
    private int mType;
    /**
     * Bill being shown: from the "examine" intent extra in initData, or replaced by the first bill
     * parsed from the server in GetNowDealer. Null for a new bill.
     */
    private Examine examine;
    private int childPosition;
    private int groupPosition;
    /**
     * "Return" string from the server's submit or approve JSON, handed to both after-selection
     * tasks.
     */
    private String htReturn = "";
    /**
     * Bill-level attachments bound to av_checkwork. GetNowDealer refills the same list from the
     * server, and getExamine sends it as Images.
     */
    private List<Accessory> accessories = new ArrayList<Accessory>();
    /**
     * Path placed here by handler message 8000; the camera result (request 30) passes it on to
     * ImageTuyaActivity.
     */
    private String theLarge = "";
    /**
     * Quality levels handed to every CheckExamineItemsAdapter built; replaced when handler message
     * 101 arrives.
     */
    private List<ContentValue> QualityLevelList = new ArrayList<ContentValue>();
    private List<ContentValue> ReformTypeList = new ArrayList<ContentValue>();
    // 沟通人
    private int IsCommunicate = 0;
    /**
     * Async callbacks post here so that alerts, dialogs and view updates run on the main looper;
     * this Handler is created with the activity, on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success from HandleExamineAsync through MyEventListener. The only route here is
                // the first branch of submitToServer, which requires examine to be non-null, so
                // examine.get_id() is available to mark the local record as submitted.
                case 0:
                    isSubmit = true;
                    ExamineDb db = new ExamineDb();
                    db.updateById(examine.get_id(), isSubmit);
                    DatabaseManager.getInstance().closeDatabase();

                    alert(msg.obj.toString());
                    hideLoadingBar();
                    break;

                // Server-side failure message from the same listener; only the alert is shown and
                // the screen stays open.
                case 1:
                    alert(msg.obj.toString());
                    hideLoadingBar();
                    break;
                // The workflow asks for approvers to be picked. The server's UserList, if not
                // empty, goes to WorkerSelectActivity as "key", and the choice returns under
                // SELECTEMPLOYEE.
                case 2:
                    hideLoadingBar();
                    String userlist = msg.obj == null ? "" : msg.obj.toString();
                    Intent intent = new Intent(cxt, WorkerSelectActivity.class);
                    intent.putExtra("param", "more");
                    if (!TextUtils.isEmpty(userlist)) {
                        intent.putExtra("key", userlist);
                    }
                    intent.putExtra("title", "选择职员");
                    startActivityForResult(intent, SELECTEMPLOYEE);
                    break;

                // No approver selection needed, so the flow goes straight to the new-bill submit
                // or the approval call.
                case 3:
                    if (mIsAddNew) {
                        submitToServer();
                    } else {
                        Approval(1);
                    }
                    break;
                // Shared failure path for every Failed listener; a null message skips the alert
                // but still hides the loading bar.
                case 10:// 请求失败
                    String error = (String) msg.obj;
                    if (error != null) {
                        alert(error);
                    }
                    hideLoadingBar();
                    break;
                // Replaces the quality list and pushes it into the current adapter only when it is
                // non-empty, so an empty reply leaves the adapter with the list it already had.
                case Msg_Get_Base_Info_QualityLevel:// 加载整改要求
                    try {
                        QualityLevelList = XmlHelper.deSerializeQualityLevelLists(msg.obj.toString())
                                .getQualityLevelList();

                        if (QualityLevelList != null && QualityLevelList.size() != 0) {
                            if (ItemsAdapter != null) {
                                ItemsAdapter.setQualityLevellist(QualityLevelList);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case Msg_Get_Base_Info_ReformType:// 加载整改性质
                    try {
                        // A blank entry with Value 0 goes first, so index 0 means none, matching
                        // setSpinnerspAlterNatureByID(0), which selects index 0.
                        ContentValue conValueStart = new ContentValue();
                        conValueStart.setText("");
                        conValueStart.setValue(0);
                        ReformTypeList.add(conValueStart);
                        List<ContentValue> ReformType = XmlHelper.deSerializeQualityLevelLists(msg.obj
                                .toString()).getQualityLevelList();
                        if (ReformType != null) {
                            ReformTypeList.addAll(ReformType);
                        }
                        _ReformTypeAdapter = new CommonHelper.SpinnerAdapter(cxt, 0, ReformTypeList);
                        _ReformTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spAlterNature.setAdapter(_ReformTypeAdapter);

                        // fillData may run before this list exists, and
                        // setSpinnerspAlterNatureByID returns early on an empty list, so an
                        // existing bill's saved reform type is selected again here once the
                        // entries are present.
                        if (mType != 0 && examine != null && examine.getInvestiCheckReformPyID() != 0) {
                            setSpinnerspAlterNatureByID(examine.getInvestiCheckReformPyID());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Builds one group per check group and one child per check type, copying group id
                // and name, type id, name, standard and TotalScore as ShouldPoint, with CanDelete
                // false. Example: groups A with two types and B with one give two groups of two
                // and one children, and the total becomes the sum of ShouldPoint minus DeductPoint
                // over those three.
                case Msg_Get_Base_Info_GetCheckTypeByOrg:// 加载内容
                    try {
                        // An empty reply returns at once and keeps whatever items are already
                        // listed.
                        if (TextUtils.isEmpty(msg.obj.toString())) {
                            return;
                        }
                        checkGroups = XmlHelper.deSerializeGetCheckTypeByOrg(msg.obj.toString());
                        if (checkGroups != null && checkGroups.getCheckGroupList().size() != 0) {
                            // In this branch the flag stays true, so the adapter gets 1, no group
                            // is auto-expanded and the manual add row is hidden.
                            boolean isnotone = true;
                            ExamineShowItems.clear();
                            for (int i = 0; i < checkGroups.getCheckGroupList().size(); i++) {
                                ExamineItems items = new ExamineItems();
                                items.setParentItemName(checkGroups.getCheckGroupList().get(i).getCheckGroupName());

                                List<ExamineItem> examineItem = new ArrayList<ExamineItem>();
                                for (int j = 0; j < checkGroups.getCheckGroupList().get(i).getCheckTypes()
                                        .getCheckType().size(); j++) {
                                    ExamineItem item = new ExamineItem();
                                    item.setCheckContType(checkGroups.getCheckGroupList().get(i).getCheckGroupID());
                                    item.setCheckContTypeName(checkGroups.getCheckGroupList().get(i).getCheckGroupName());
                                    item.setCheckContID(checkGroups.getCheckGroupList().get(i).getCheckTypes()
                                            .getCheckType().get(j).getCheckTypeID());
                                    item.setItem(checkGroups.getCheckGroupList().get(i).getCheckTypes().getCheckType()
                                            .get(j).getCheckTypeName());
                                    item.setItemTitle(checkGroups.getCheckGroupList().get(i).getCheckTypes()
                                            .getCheckType().get(j).getCheckTypeName());
                                    item.setStandard(checkGroups.getCheckGroupList().get(i).getCheckTypes().getCheckType()
                                            .get(j).getStandard());
                                    item.setShouldPoint(checkGroups.getCheckGroupList().get(i).getCheckTypes()
                                            .getCheckType().get(j).getTotalScore());
                                    item.setCanDelete(false);

                                    examineItem.add(item);
                                }
                                items.setExamineItem(examineItem);
                                ExamineShowItems.add(items);
                            }

                            ItemsAdapter = new CheckExamineItemsAdapter(ExamineShowItems, QualityLevelList,
                                    isnotone == true ? 1 : 0, mType, mMsgID, cxt, CheckExamineActivity.this,
                                    ReadOnly);
                            elv_item.setAdapter(ItemsAdapter);
                            rl_AddCheck.setVisibility(View.GONE);
                            setTotalPoints();
                        } else {
                            ExamineShowItems.clear();
                            ExamineItems items = new ExamineItems();
                            items.setParentItemName("检查类别1");

                            List<ExamineItem> examineItem = new ArrayList<ExamineItem>();
                            ExamineItem item = new ExamineItem();
                            item.setItemTitle("考核检查项");
                            examineItem.add(item);
                            items.setExamineItem(examineItem);
                            ExamineShowItems.add(items);
                            int nums = ExamineShowItems.size();
                            boolean isnotone = nums < 2 ? false : true;
                            ItemsAdapter = new CheckExamineItemsAdapter(ExamineShowItems, QualityLevelList,
                                    isnotone == true ? 1 : 0, mType, mMsgID, cxt, CheckExamineActivity.this,
                                    ReadOnly);
                            elv_item.setAdapter(ItemsAdapter);

                            // 如果考核点只有一个就直接展开
                            if (!isnotone) {
                                elv_item.expandGroup(0);
                            }
                            rl_AddCheck.setVisibility(View.VISIBLE);
                            setTotalPoints();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Resets to the same single-placeholder layout as the empty branch above, whatever
                // msg.obj holds.
                case Msg_Get_Base_Info_GetCheckTypeByOrg + 3:// 加载内容
                    try {
                        ExamineShowItems.clear();
                        ExamineItems items = new ExamineItems();
                        items.setParentItemName("检查类别1");

                        List<ExamineItem> examineItem = new ArrayList<ExamineItem>();
                        ExamineItem item = new ExamineItem();
                        item.setItemTitle("考核检查项");
                        examineItem.add(item);
                        items.setExamineItem(examineItem);
                        ExamineShowItems.add(items);
                        int nums = ExamineShowItems.size();
                        boolean isnotone = nums < 2 ? false : true;
                        ItemsAdapter = new CheckExamineItemsAdapter(ExamineShowItems, QualityLevelList,
                                isnotone == true ? 1 : 0, mType, mMsgID, cxt, CheckExamineActivity.this, ReadOnly);
                        elv_item.setAdapter(ItemsAdapter);

                        // 如果考核点只有一个就直接展开
                        if (!isnotone) {
                            elv_item.expandGroup(0);
                        }
                        rl_AddCheck.setVisibility(View.VISIBLE);
                        setTotalPoints();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Copies header fields from examine into the views; any exception is swallowed,
                // leaving the form partly filled.
                case 1300:// 根据id显示在控件上
                    try {
                        // This local shadows the field and holds InvestiCheckPyID; it is only used
                        // to look the nature name up in ExamineDb.
                        int AlterNatureId = examine.getInvestiCheckPyID();

                        natureId = InvestiCheckPyID = examine.getInvestiCheckPyID();

                        ExamineDb db2 = new ExamineDb();
                        String nature = db2.getnamebyid(AlterNatureId);
                        DatabaseManager.getInstance().closeDatabase();
                        setSpinnerItemSelectedByValue(spNature, nature);

                        // InvestiCheckReformPyID
                        setSpinnerspAlterNatureByID(examine.getInvestiCheckReformPyID());

                        tag = examine.getExamineNumber();
                        examineObject = examine.getAxamineObject();
                        et_exaObj.setText(examine.getAxamineObject());
                        dtDate.setText(examine.getDate());
                        etOrg.setText(examine.getOrgName());
                        etRemark.setText(examine.getMemo());
                        et_exaObj.setText(examine.getAxamineObject());
                        cboxNopass.setChecked(examine.isIsPass());
                    } catch (Exception e) {

                    }
                    break;
                // Stores the image path posted back from the attachment view for use by the camera
                // result.
                case 8000:// 图片处理
                    theLarge = (String) msg.obj;
                    break;
                default:
                    break;
            }
        }
    };
    private TextView tv_cehui;
    private int width;
    private OpinionsView ov;
    private boolean isSubmit;
    /**
     * When the Sync started in onCreate reports success, the nature spinner is rebuilt from the
     * local database.
     */
    private MyEventListener SyncOkListener = new MyEventListener() {

        @Override
        public void doEvent(Object dealType, Object result) {
            loadNature();
        }
    };
    /**
     * 1 makes the screen read-only: GetOneExamineCheckBill sets it from the extra, forces it for
     * Type 2 or 3, and onCreate, loadNature, Approval and the adapters read it.
     */
    private int ReadOnly = 0;
    private AdapterView.OnItemClickListener autoItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView selectedView = (TextView) view;
        }
    };

    private ArrayAdapter<String> autoAdapter;
    private CommonHelper.SpinnerAdapter _typeAdaAdapter;
    private CommonHelper.SpinnerAdapter _natureAdaAdapter;
    private CommonHelper.SpinnerAdapter _ContentAdaAdapter;
    private CommonHelper.SpinnerAdapter _ReformTypeAdapter;
    private CheckBox.OnCheckedChangeListener checkListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        }
    };

    /**
     * Counts selection events on spType. For a new bill, or one whose ExamineObjectType is 0, the
     * first event keeps et_exaObj and etOrg; otherwise the first two do. Only later events clear
     * them, since setting the adapter and fillData's setSelection also raise this callback.
     */
    int spTypetime = 0;
    /**
     * One listener for all spinners; it dispatches on which spinner raised the event and reads the
     * ContentValue that the spinner adapter stored as the row view's tag.
     */
    private AdapterView.OnItemSelectedListener SelectedItemlistener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // No row view means there is no tag to read, so the event is ignored.
            if (arg1 == null) {
                return;
            }
            ContentValue selectedValue = null;
            Object TagObj = arg1.getTag();

            List<ContentValue> _conList;

            // Tags "0" to "3" from loadType become selectedTypeID. Example: choosing "职员" sets 2,
            // and the object button then opens the single employee picker.
            if (arg0 == spType) {
                spTypetime++;
                if (TagObj != null)
                    selectedTypeID = Integer.parseInt(((ContentValue) TagObj).getTag());

                // Reads as: no existing bill with a nonzero object type, so only one event is
                // treated as initial.
                if (mType == 0 || examine == null || !(examine.getExamineObjectType() != 0)) {
                    if (spTypetime > 1) {
                        et_exaObj.setText("");
                        etOrg.setText("");
                    }
                } else {
                    if (spTypetime > 2) {
                        et_exaObj.setText("");
                        etOrg.setText("");
                    }
                }

            } else if (arg0 == spNature) {
                // The blank first entry has tag "0", so choosing it resets both nature ids to 0.
                if (TagObj != null) {
                    selectedValue = (ContentValue) TagObj;
                    InvestiCheckPyID = natureId = Integer.parseInt(selectedValue.getTag());
                    naturename = selectedValue.getText().toString();
                }
            } else if (arg0 == spAlterNature) {
                // Reform types use Value rather than Tag, matching how setSpinnerspAlterNatureByID
                // searches the list.
                if (TagObj != null) {
                    selectedValue = (ContentValue) TagObj;
                    AlterNatureId = selectedValue.getValue();
                    AlterNatureName = selectedValue.getText().toString();
                }
            } else {
                // Any other spinner is treated as the content spinner, whose adapter only
                // loadContentByTarg creates.
                _conList = _ContentAdaAdapter.list;
                if (_conList != null && _conList.size() > 0) {
                    if (TagObj != null)
                        selectedValue = (ContentValue) TagObj;
                    contentId = selectedValue.getTag();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };

    /**
     * Routes every registered button by view id; validation happens before loading(...) so a
     * failed check leaves no spinner open.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        private Intent intent;

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Reply is only sent in communicate mode; otherwise the button does nothing.
            if (id == R.id.btnCommunicate) {
                if (IsCommunicate == 1) {
                    reply();
                }
            } else if (id == R.id.sp_exaType) {
                IsCanChangeOrg = true;
            } else if (id == R.id.btn_exaSave) {
                Save();
            } else if (id == R.id.bt_tlist) {
                list();
            } else if (id == R.id.btn_exa_delete) {
                delete();
            } else if (id == R.id.imgbtn_exadate) {
                showdatedialog(dtDate, cxt);
            } else if (id == R.id.imgbtn_exaObj) {
                // Opens the selector matching the object type; each result code is handled in
                // onActivityResult, sets examineObject, tag and the organisation, and reloads the
                // check types. Example: type 0 opens SelectDeptAndOrgActivity with "选择组织机构" and
                // returns under 1298.
                if (selectedTypeID == 0) {
                    intent = new Intent(cxt, SelectDeptAndOrgActivity.class);
                    intent.putExtra("param", "选择组织机构");

                    startActivityForResult(intent, 1298);// 选择组织
                } else if (selectedTypeID == 1) {
                    intent = new Intent(cxt, SelectDeptAndOrgActivity.class);
                    intent.putExtra("param", "选择部门");

                    startActivityForResult(intent, 1299);// 选择部门
                } else if (selectedTypeID == 2) {
                    intent = new Intent(cxt, WorkerSelectActivity.class);
                    intent.putExtra("param", "single");
                    startActivityForResult(intent, 1300);// 选择员工
                } else if (selectedTypeID == 3) {
                    Intent i = new Intent(cxt, RoomCustmerOrgActivity.class);
                    i.putExtra("CheckExamine", 1);
                    startActivityForResult(i, 1297);// 选择房间号
                }
            } else if (id == R.id.btnPhoto) {
                av_checkwork.showTabMoreDialog(handler);
            } else if (id == R.id.btn_exaPhoto) {
                av_checkwork.showdialogAddAcc(handler);
            } else if (id == R.id.btn_agree) {
                if (!ItemIsOK()) {
                    return;
                }
                mIsAgree = true;
                loading(cxt, "正在处理...");
                IsSelectedUser();
            } else if (id == R.id.btn_disagree) {
                mIsAgree = false;
                EditText et = $(EditText.class, R.id.et_sug);
                String sug = et.getText().toString();

                if (!ItemIsOK()) {
                    return;
                }

                if (TextUtils.isEmpty(sug) && !mIsAgree) {
                    alert("请填写审批意见");
                    et.requestFocus();
                    return;
                }
                loading(cxt, "正在处理...");
                Approval(1);
            } else if (id == R.id.iv_AddCheck) {
                ExamineItem item = new ExamineItem();
                item.setItemTitle("考核检查项");
                ExamineShowItems.get(ExamineShowItems.size() - 1).getExamineItem().add(item);
                ItemsAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Turns HandleExamineAsync's ResponseResult into handler message 0 (success) or 1 (error
     * text). A null result posts nothing, so the loading bar stays. The field shares its name with
     * the type, and submitToServer's addListener argument resolves to this field.
     */
    private MyEventListener MyEventListener = new MyEventListener() {

        @Override
        public void doEvent(Object dealType, Object result) {
            if (result != null) {
                ResponseResult response = (ResponseResult) result;
                Message msg = handler.obtainMessage();
                if (response.isSuccess()) {
                    msg.what = 0;
                    msg.obj = "处理成功";
                    handler.sendMessage(msg);
                } else {
                    msg.what = 1;
                    msg.obj = response.getErrorMessage();
                    handler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * Writes year, month and day exactly as the picker hands them over, with month and day passed
     * through CommonHelper.doubleFormat, then appends getNowTime().
     */
    private DatePickerDialog.OnDateSetListener dateCallBack = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            dtDate.setText(year + "-" + CommonHelper.doubleFormat(month) + "-"
                    + CommonHelper.doubleFormat(day) + getNowTime());
        }
    };

    /**
     * Order matters: the no-title window feature is requested before setContentView, as Android
     * requires; width is measured before initView uses width - 110; and views exist before data
     * fills them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonHelper.initSystemBar(this);

        cxt = this;
        AppManager.getAppManager().addActivity(this);
        CrashHandler.getInstance().init(this);

        setContentView(R.layout.activity_check_examine);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;

        // Reform type and quality level are then fetched asynchronously, so their handler cases
        // may run after initData and fillData.
        initView();
        getBaseInfoReformType();//获取整改性质
        getBaseInfoQualityLevel();// 获取整改要求

        Sync(cxt, this, 2);// 同步数据
        OkListenerSource.addListener(SyncOkListener);
        // initData runs before GetOneExamineCheckBill reads mType, mMsgID and ReadOnly, so
        // adapters built by initView and fillData at this point see those values as 0; ReadOnly
        // reaches the adapter only through setReadOnly and the block below.
        initData();

        GetOneExamineCheckBill();
        // Opened from a message: the object type and object selector are locked.
        if (mMsgID != 0) {
            spType.setEnabled(false);
            imgbtn_exaObj.setEnabled(false);
        }

        // Read-only mode turns off every editing control and the photo and date buttons.
        if (ReadOnly == 1) {
            av_checkwork.setAddBtnVisible(false);
            mPhoto.setVisibility(View.GONE);

            imgDate.setVisibility(View.GONE);

            spType.setEnabled(false);
            spNature.setEnabled(false);
            spAlterNature.setEnabled(false);
            dtDate.setEnabled(false);
            etRemark.setEnabled(false);
            imgDate.setEnabled(false);
            imgbtn_exaObj.setEnabled(false);
            cboxNopass.setEnabled(false);

            mPhoto.setEnabled(false);
        }
    }

    /**
     * Reads the launch extras that set the mode. It only contacts the server for an existing bill
     * (KID > 0), through GetNowDealer.
     */
    private void GetOneExamineCheckBill() {
        Intent i = getIntent();
        mBillID = i.getIntExtra("KID", 0);
        mMsgID = i.getIntExtra("MsgID", 0);
        mSourceID = i.getStringExtra("SourceID");
        mType = i.getIntExtra("Type", 0);
        IsCommunicate = i.getIntExtra("IsCommunicate", 0);
        ReadOnly = i.getIntExtra("ReadOnly", 0);
        // Types 2 and 3 are always read-only, whatever the ReadOnly extra says.
        if (mType == 2 || mType == 3) {
            ReadOnly = 1;
        }
        // Pushes the read-only state into the adapter already built by initView or fillData.
        if (ItemsAdapter != null) {
            ItemsAdapter.setReadOnly(ReadOnly);
        }
        if (ReadOnly == 1) {
            rl_AddCheck.setVisibility(View.GONE);
        }


        // 沟通人or抄送人
        if (IsCommunicate == 1) {
            // Communicate mode hides agree and disagree and reuses the opinion box for a reply.
            btn_agree.setVisibility(View.GONE);
            btn_noAgree.setVisibility(View.GONE);
            $(EditText.class, R.id.et_sug).setHint("请输入回复内容");
            btnCommunicate.setText("回复");
            btnCommunicate.setVisibility(View.VISIBLE);
        }

        // Existing bill: types 2 and 3 hide layoutll and offer the tv_cehui link only when a
        // message id exists.
        if (mBillID > 0) {
            if (mType == 2 || mType == 3) {
                $(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);
                if (mMsgID > 0) {
                    tv_cehui.setVisibility(View.VISIBLE);
                }
            } else if (mType == 1) {
                // Type 1 shows layoutll and the examine layout, and shows the photo button only
                // when editable.
                $(LinearLayout.class, R.id.layoutll).setVisibility(View.VISIBLE);
                layout_examine.setVisibility(View.VISIBLE);
                if (ReadOnly == 0) {
                    mPhoto.setVisibility(View.VISIBLE);
                }
            }

            // Creation-only buttons are hidden for an existing bill, whatever its type.
            btnSave.setVisibility(View.GONE);
            btnList.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            btn_exaPhoto.setVisibility(View.GONE);
            av_checkwork.setAddBtnVisible(false);
            $(LinearLayout.class, R.id.ll_bt).setVisibility(View.GONE);

            GetNowDealer();

            // 设置控件状态
            enableAllView(this, mType);
            // After enableAllView, the attachment add button is turned back on for editable type 1
            // bills.
            if (mType == 1 && ReadOnly == 0) {
                av_checkwork.setAddBtnVisible(true);
            }
        }
    }

    /**
     * Fills both header spinners, then the form from the "examine" extra. "FromMyApprove" hides
     * the create and list buttons and layoutll.
     */
    private void initData() {
        loadType();
        loadNature();

        Intent intent = getIntent();
        examine = (Examine) intent.getSerializableExtra("examine");
        position = intent.getIntExtra("position", 0);

        if (examine != null) {
            fillData();
        }
        if (intent.getBooleanExtra("FromMyApprove", false)) {
            btnSave.setVisibility(View.GONE);
            btnList.setVisibility(View.GONE);
            btn_exaPhoto.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            $(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);
        }
    }

    /**
     * Copies the header of examine into the views, then regroups its detail items by CheckContType
     * in first-seen order. Called from initData and again from GetNowDealer after the server bill
     * replaces examine.
     */
    private void fillData() {
        tag = examine.getExamineNumber();
        examineObject = examine.getAxamineObject();
        et_exaObj.setText(examine.getAxamineObject());
        dtDate.setText(examine.getDate());
        etOrg.setText(examine.getOrgName());
        etRemark.setText(examine.getMemo());
        cboxNopass.setChecked(examine.isIsPass());

        // The object type text from CommonHelper.getExamineType is matched against the spinner's
        // display text.
        type = CommonHelper.getExamineType(examine.getExamineObjectType());
        setSpinnerItemSelectedByValue(spType, type);

        // The type id comes from examine.getType(), not from the spinner.
        selectedTypeID = examine.getType();

        // Nature name is looked up by InvestiCheckPyID in ExamineDb; with no name found, the blank
        // first entry is selected.
        int AlterNatureId = examine.getInvestiCheckPyID();

        natureId = InvestiCheckPyID = examine.getInvestiCheckPyID();
        ExamineDb db = new ExamineDb();
        String nature = db.getnamebyid(AlterNatureId);
        DatabaseManager.getInstance().closeDatabase();
        if (nature == null) {
            spNature.setSelection(0, true);
        } else {
            setSpinnerItemSelectedByValue(spNature, nature);
        }

        // InvestiCheckReformPyID
        setSpinnerspAlterNatureByID(examine.getInvestiCheckReformPyID());

        ExamineDetails details = new ExamineDetails();
        details = examine.getDetails();
        // Grouping example: items with CheckContType 5, 7, 5 give group 5 with items 0 and 2 and
        // group 7 with item 1. ilist records the types already seen, as strings.
        if (details != null && details.getExamineItem() != null && details.getExamineItem().size() != 0) {
            ExamineShowItems.clear();
            List<String> ilist = new ArrayList<String>();
            for (int i = 0; i < details.getExamineItem().size(); i++) {
                if (!ilist.contains(details.getExamineItem().get(i).getCheckContType() + "")) {
                    ExamineItems items = new ExamineItems();
                    List<ExamineItem> examineItem = new ArrayList<ExamineItem>();
                    ExamineItem itemtt = new ExamineItem();
                    items.setParentItemName(details.getExamineItem().get(i).getCheckContTypeName());
                    items.setParentItemID(details.getExamineItem().get(i).getCheckContType());
                    examineItem.add(details.getExamineItem().get(i));
                    items.setExamineItem(examineItem);
                    ExamineShowItems.add(items);

                    ilist.add(details.getExamineItem().get(i).getCheckContType() + "");
                } else {
                    // Later items join the group whose ParentItemID equals their CheckContType.
                    for (int k = 0; k < ExamineShowItems.size(); k++) {
                        if (details.getExamineItem().get(i).getCheckContType() == ExamineShowItems.get(k)
                                .getParentItemID()) {
                            ExamineShowItems.get(k).getExamineItem().add(details.getExamineItem().get(i));
                        }
                    }
                }
            }

            // Only the first item's type is checked: 0 marks manually added items, so the adapter
            // gets 0, group 0 is expanded and the add row stays visible.
            boolean isnotone = details.getExamineItem().get(0).getCheckContType() == 0 ? false : true;
            ItemsAdapter = new CheckExamineItemsAdapter(ExamineShowItems, QualityLevelList, isnotone == true ? 1 : 0,
                    mType, mMsgID, cxt, CheckExamineActivity.this, ReadOnly);
            elv_item.setAdapter(ItemsAdapter);
            if (!isnotone) {
                elv_item.expandGroup(0);
            }
            // 如果没有添加检查项就不显示添加按钮
            if (details.getExamineItem().get(0).getCheckContType() != 0) {
                // Items from server check categories cannot be added to by hand, so the add row is
                // hidden.
                rl_AddCheck.setVisibility(View.GONE);
            }
            setTotalPoints();
        }
        Log.i(TAG, String.valueOf(examine.getContent()));
    }

    /**
     * Asks the server for the check types of OrgID; the reply arrives as handler message 103 and
     * rebuilds the item list.
     */
    private void getGetCheckTypeByOrg() {
        HashMap<String, Object> params = CommonUtils.getParamCommonHashMap(cxt);
        params.put("Value", OrgID);
        AsynTaskWebService task = new AsynTaskWebService(this, "GetCheckTypeByOrg", params, handler,
                Msg_Get_Base_Info_GetCheckTypeByOrg);
        task.execute();

    }

    // 加载整改要求
    private void getBaseInfoQualityLevel() {
        // Fetches quality levels; the reply arrives as handler message 101.
        HashMap<String, Object> params = CommonUtils.getParamCommonHashMap(cxt);
        AsynTaskWebService task = new AsynTaskWebService(this, "GetQualityLevel", params, handler,
                Msg_Get_Base_Info_QualityLevel);
        task.execute();
    }

    // 加载整改性质
    private void getBaseInfoReformType() {
        // Fetches reform types; the reply arrives as handler message 102 and fills spAlterNature.
        HashMap<String, Object> params = CommonUtils.getParamCommonHashMap(cxt);
        AsynTaskWebService task = new AsynTaskWebService(this, "GetReformType", params, handler,
                Msg_Get_Base_Info_ReformType);
        task.execute();
    }

    /**
     * Linear search comparing value with each adapter item's toString(); the first match is
     * selected, and no match leaves the selection as it was. value must be non-null.
     */
    private void setSpinnerItemSelectedByValue(Spinner spinner, String value) {
        SpinnerAdapter apsAdapter = spinner.getAdapter(); // 得到SpinnerAdapter对象
        int k = apsAdapter.getCount();
        for (int i = 0; i < k; i++) {
            if (value.equals(apsAdapter.getItem(i).toString())) {
                spinner.setSelection(i, true);// 默认选中项
                break;
            }
        }
    }

    // 设置整改性质
    private void setSpinnerspAlterNatureByID(int value) {
        // Reform types not loaded yet: nothing to select; handler case 102 applies the id later.
        if (ReformTypeList == null || ReformTypeList.size() == 0) {
            return;
        }
        // 0 selects the blank first entry.
        if (value == 0) {
            spAlterNature.setSelection(0, true);// 默认选中项
            return;
        }
        // Matches on Value; the loop keeps going after a hit, so with duplicate values the last
        // one wins, and no match leaves the selection unchanged.
        for (int i = 0, length = ReformTypeList.size(); i < length; i++) {
            if (value == ReformTypeList.get(i).getValue()) {
                spAlterNature.setSelection(i, true);// 默认选中项
            }
        }
    }

    /**
     * Rebuilds the nature spinner: a blank entry with tag "0", then the natures stored in
     * ExamineDb. Called by initData and after each successful sync.
     */
    private void loadNature() {
        ExamineDb db = new ExamineDb();
        List<ContentValue> nlist = new ArrayList<ContentValue>();
        // The database is closed only after both reads, and reopened for the examine lookup below.
        List<ContentValue> konwNlist = db.getNature();

        ContentValue contentValue = new ContentValue();
        contentValue.setText("");
        contentValue.setTag(String.valueOf(0));
        nlist.add(contentValue);
        if (konwNlist != null) {
            nlist.addAll(konwNlist);
        }

        DatabaseManager.getInstance().closeDatabase();
        if (nlist.size() == 0) {
            spNature.setEnabled(false);
            return;
        }
        spNature.setEnabled(true);
        if (ReadOnly == 1) {
            spNature.setEnabled(false);
        }
        _natureAdaAdapter = new CommonHelper.SpinnerAdapter(cxt, 0, nlist);
        _natureAdaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spNature.setAdapter(_natureAdaAdapter);

        // Selects the loaded bill's nature again by name, since the new adapter starts at index 0.
        if (examine != null) {
            int investiCheckPyID = examine.getInvestiCheckPyID();

            ExamineDb db1 = new ExamineDb();
            String nature = db1.getnamebyid(investiCheckPyID);
            DatabaseManager.getInstance().closeDatabase();
            if (nature == null) {
                spNature.setSelection(0, true);
            } else {
                setSpinnerItemSelectedByValue(spNature, nature);
            }
        }
    }

    /**
     * Fixed list of four object types whose tags "0" to "3" become selectedTypeID in the spinner
     * listener.
     */
    private void loadType() {
        List<ContentValue> nlist = new ArrayList<ContentValue>();

        ContentValue contentValue = new ContentValue();
        contentValue.setText("组织机构");
        contentValue.setTag("0");
        nlist.add(contentValue);

        ContentValue contentValue1 = new ContentValue();
        contentValue1.setText("部门");
        contentValue1.setTag("1");
        nlist.add(contentValue1);

        ContentValue contentValue2 = new ContentValue();
        contentValue2.setText("职员");
        contentValue2.setTag("2");
        nlist.add(contentValue2);

        ContentValue contentValue3 = new ContentValue();
        contentValue3.setText("楼宇");
        contentValue3.setTag("3");
        nlist.add(contentValue3);

        _typeAdaAdapter = new CommonHelper.SpinnerAdapter(cxt, 0, nlist);
        _typeAdaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spType.setAdapter(_typeAdaAdapter);
    }

    /**
     * Binds every view and listener. It seeds ExamineShowItems with one placeholder group "测试内容1"
     * holding one blank item, so the list is never empty before server data arrives; the adapter
     * is built with the field values current at this point.
     */
    private void initView() {// 控件注册
        av_checkwork = $(AccessoryView.class, R.id.av_examine);
        av_checkwork.bindActivityAndHandler(this, handler);
        try {
            av_checkwork.bind(accessories);
        } catch (Exception e) {
            e.printStackTrace();
        }

        btnCommunicate = (Button) findViewById(R.id.btnCommunicate);
        btnCommunicate.setOnClickListener(clickListener);

        btnSave = $(Button.class, R.id.btn_exaSave);

        title = (TextView) findViewById(R.id.titlestring);
        title.setText("考核检查");

        btnSave.setText("提交");

        // Each DropdownList wraps a Spinner; getSp() gives the inner Spinner that the selection
        // listener compares against.
        sp_exaType = $(DropdownList.class, R.id.sp_exaType);
        spType = $(DropdownList.class, R.id.sp_exaType).getSp();
        spType.setMinimumWidth(width - 110);
        spNature = $(DropdownList.class, R.id.sp_exaNature).getSp();
        spNature.setMinimumWidth(width - 110);
        spAlterNature = $(DropdownList.class, R.id.sp_exaAlterNature).getSp();
        spAlterNature.setMinimumWidth(width - 110);

        etRemark = $(TextBox.class, R.id.etRemark).getEditText();
        elv_item = (NestedExpandaleListView) findViewById(R.id.elv_item);
        etOrg = $(TextBox.class, R.id.etOrg).getEditText();
        etTotalPoints = $(TextBox.class, R.id.etTotalPoints).getEditText();
        etTotalPoints.setText("0.00");

        dtDate = $(TextBox.class, R.id.et_exaDate).getEditText();
        dtDate.setWidth(width - 110);
        imgDate = $(ImageView.class, R.id.imgbtn_exadate);

        et_exaObj = $(TextBox.class, R.id.et_exaObj).getEditText();
        et_exaObj.setWidth(width - 110);
        imgbtn_exaObj = $(ImageView.class, R.id.imgbtn_exaObj);

        cboxNopass = $(CheckBox.class, R.id.cbox_noPass);
        mPhoto = $(Button.class, R.id.btnPhoto);

        // A single group gives nums 1, so the adapter gets 0 and group 0 is expanded.
        ExamineShowItems.clear();
        ExamineItems items = new ExamineItems();
        items.setParentItemName("测试内容1");

        List<ExamineItem> examineItem = new ArrayList<ExamineItem>();
        ExamineItem item = new ExamineItem();
        item.setItemTitle("考核检查项");
        examineItem.add(item);
        items.setExamineItem(examineItem);
        ExamineShowItems.add(items);
        int nums = ExamineShowItems.size();
        boolean isnotone = nums < 2 ? false : true;
        ItemsAdapter = new CheckExamineItemsAdapter(ExamineShowItems, QualityLevelList, isnotone == true ? 1 : 0, mType,
                mMsgID, cxt, CheckExamineActivity.this, ReadOnly);
        elv_item.setAdapter(ItemsAdapter);

        // 如果考核点只有一个就直接展开
        if (!isnotone) {
            elv_item.expandGroup(0);
        }

        rl_AddCheck = $(RelativeLayout.class, R.id.rl_AddCheck);
        iv_AddCheck = $(ImageView.class, R.id.iv_AddCheck);
        rl_AddCheck.setVisibility(View.VISIBLE);

        btnList = $(Button.class, R.id.bt_tlist);
        btnDelete = $(Button.class, R.id.btn_exa_delete);
        btn_exaPhoto = $(Button.class, R.id.btn_exaPhoto);
        btn_agree = $(Button.class, R.id.btn_agree);
        btn_noAgree = $(Button.class, R.id.btn_disagree);

        layout_examine = $(LinearLayout.class, R.id.layout_examine);

        // A new bill defaults to the current date and time; fillData overwrites it for an existing
        // one.
        dtDate.setText(getNowDate() + getNowTime());

        spType.setOnItemSelectedListener(SelectedItemlistener);
        spNature.setOnItemSelectedListener(SelectedItemlistener);
        spAlterNature.setOnItemSelectedListener(SelectedItemlistener);
        sp_exaType.setOnClickListener(clickListener);
        btnSave.setOnClickListener(clickListener);

        btnList.setOnClickListener(clickListener);
        btnDelete.setOnClickListener(clickListener);
        imgDate.setOnClickListener(clickListener);
        imgbtn_exaObj.setOnClickListener(clickListener);
        btn_exaPhoto.setOnClickListener(clickListener);
        cboxNopass.setOnCheckedChangeListener(checkListener);
        btn_agree.setOnClickListener(clickListener);
        btn_noAgree.setOnClickListener(clickListener);
        mPhoto.setOnClickListener(clickListener);

        iv_AddCheck.setOnClickListener(clickListener);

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

        setSaveButtonState(cxt, btnSave, isUnderLine);
    }

    /**
     * Sends the opinion box text as a reply to message mMsgID. An empty text only alerts. Success
     * goes to getreply; failure goes to handler case 10.
     */
    private void reply() {
        String sug = $(EditText.class, R.id.et_sug).getText().toString();
        if (TextUtils.isEmpty(sug)) {
            alert("请输入回复内容！");
            return;
        }
        loading(cxt, "正在发送...");

        ReplyAsyhnc async = new ReplyAsyhnc(cxt, mMsgID, sug);
        MyEventListener listener = new MyEventListener() {
            @Override
            public void doEvent(Object source, Object result) {
                if (result != null) {
                    getreply(result);
                }
            }
        };
        async.OkListenerSource.addListener(listener);

        MyEventListener Failedlistener = new MyEventListener() {
            @Override
            public void doEvent(Object source, Object result) {

                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        async.FailedListenerSource.addListener(Failedlistener);
        async.execute(mIsAgree);

    }

    /**
     * Closes the screen with result 2 after a successful reply.
     */
    private void getreply(Object result) {
        hideLoadingBar();
        alert("回复成功");
        setResult(2);
        finish();
    }

    /**
     * Checks the items and, for disagree, the opinion, then asks the workflow whether approvers
     * must be picked; dealType 3 is passed through as the message's arg1.
     */
    private void IsSelectedUser() {
        EditText et = $(EditText.class, R.id.et_sug);
        String sug = et.getText().toString();

        if (!ItemIsOK()) {
            return;
        }

        if (TextUtils.isEmpty(sug) && !mIsAgree) {
            alert("请填写审批意见");
            et.requestFocus();
            return;
        }
        // The loading bar shown by the agree button stays up until a handler case or a later
        // callback hides it.
        WorkFlowBeforeSelectedUser(3);
    }

    /**
     * Serializes the current form as a one-element list through handlerexamineToXml and sends it
     * with the opinion, mMsgID and mUserList. The JSON reply goes to IsAfterSelectedUser.
     */
    private void Approval(int type) {
        String sug = $(EditText.class, R.id.et_sug).getText().toString();
        List<Examine> elist = new ArrayList<Examine>();
        elist.add(getExamine());

        String xml = CommonHelper.handlerexamineToXml(elist);
        Log.i("wj", xml);

        loading(cxt, "正在处理...");

        // Read-only mode sends no bill XML and overrides type with 3.
        if (ReadOnly == 1) {
            xml = "";
            type = 3;
        }
        AsyhncApprove async = new AsyhncApprove(cxt, mMsgID, sug, xml, mUserList, 3, type);
        MyEventListener listener = new MyEventListener() {
            @Override
            public void doEvent(Object source, Object result) {
                if (result != null) {
                    IsAfterSelectedUser(result.toString());
                }
            }
        };
        async.OkListenerSource.addListener(listener);

        MyEventListener Failedlistener = new MyEventListener() {
            @Override
            public void doEvent(Object source, Object result) {

                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        async.FailedListenerSource.addListener(Failedlistener);
        async.execute(mIsAgree);
    }


    /**
     * After confirmation, deletes only the local ExamineDb record of the loaded bill. Any
     * exception is swallowed, so the dialog just closes without a message.
     */
    protected void delete() {
        new CommonDialog(cxt, "您确定要删除吗？", "取消", "确定") {
            @Override
            public void onBtnRightClick() {
                if (examine == null) {
                    alert("请选择要删除的信息");
                    return;
                }
                try {
                    ExamineDb db = new ExamineDb();
                    db.delete(examine.get_id());
                    DatabaseManager.getInstance().closeDatabase();
                    alert("删除成功！");
                    finish();
                } catch (Exception e) {
                }
                dismiss();
            }

            @Override
            public void onBtnLeftClick() {
                dismiss();
            }
        }.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens the list screen with EntityID 2271976, the same value given to the workflow and dealer
     * tasks.
     */
    private void list() {
        Intent intent = new Intent(cxt, MyApplicationActivity.class);
        intent.putExtra("EntityID", 2271976);
        intent.putExtra("Title", "考核列表");
        startActivity(intent);
    }

    /**
     * A new bill needs an examined object and item contents. mIsAddNew is set before the workflow
     * check so that later steps take the submit path.
     */
    private void Save() {
        if (TextUtils.isEmpty(et_exaObj.getText().toString())) {
            alert("请选择受检对象");
            return;
        }
        if (!ItemIsOK()) {
            return;
        }
        mIsAddNew = true;
        loading(cxt, "正在提交...");
        WorkFlowBeforeSelectedUser(3);

    }

    //保存和审批验证内容
    private boolean ItemIsOK() {
        // Flattens every group's children in group order. An empty list passes; the first item
        // with empty Item text fails with "请输入考核内容".
        List<ExamineItem> ShowitemInfo = new ArrayList<ExamineItem>();
        for (int i = 0; i < ExamineShowItems.size(); i++) {
            for (int j = 0; j < ExamineShowItems.get(i).getExamineItem().size(); j++) {
                ShowitemInfo.add(ExamineShowItems.get(i).getExamineItem().get(j));
            }
        }

        for (int i = 0; i < ShowitemInfo.size(); i++) {
            if (TextUtils.isEmpty(ShowitemInfo.get(i).getItem())) {
                alert("请输入考核内容");
                return false;
            }

        }
        return true;

    }

    // 审批选择人
    private void WorkFlowBeforeSelectedUser(final int dealType) {
        // Asks the workflow for mMsgID whether approvers must be picked. The reply is JSON with
        // "IsSelected" and, when true, "UserList". True posts handler case 2 and false posts case
        // 3.
        WorkFlowSelectedUserAsync async = new WorkFlowSelectedUserAsync(cxt, mMsgID, 2271976);
        MyEventListener listener = new MyEventListener() {
            @Override
            public void doEvent(Object source, Object result) {
                if (result != null) {
                    String str = result.toString();
                    Log.i("wj", str);
                    if (!TextUtils.isEmpty(str)) {
                        try {
                            JSONObject json = new JSONObject(str);
                            // An empty reply or a JSON error posts nothing, so the loading bar
                            // stays up.
                            boolean IsSelectedUser = json.getBoolean("IsSelected");
                            if (IsSelectedUser) {
                                Message msg = handler.obtainMessage();
                                msg.what = 2;
                                msg.arg1 = dealType;
                                msg.obj = json.getString("UserList");
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(3);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        };
        async.OkListenerSource.addListener(listener);

        MyEventListener Failedlistener = new MyEventListener() {

            @Override
            public void doEvent(Object source, Object result) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        async.FailedListenerSource.addListener(Failedlistener);
        async.execute();
    }

    /**
     * Resubmits a bill already in approval (ApproveStatusID above 1) through HandleExamineAsync,
     * which reports through MyEventListener. Anything else is sent as new XML through
     * CommonHelper.AsyncExamine.
     */
    private void submitToServer() {
        if (examine != null && examine.getApproveStatusID() > 1) {
            List<Examine> elist = new ArrayList<Examine>();
            elist.add(getExamine());

            loading(cxt, "正在提交");
            HandleExamineAsync async = new HandleExamineAsync(cxt);
            async.listnerSource.addListener(MyEventListener);
            async.execute(elist);
        } else {
            List<Examine> elist = new ArrayList<Examine>();
            elist.add(getExamine());

            String xml = CommonHelper.examineToXml(elist);
            CommonHelper.AsyncExamine asyn = new CommonHelper.AsyncExamine(cxt);
            MyEventListener okListener = new MyEventListener() {

                @Override
                public void doEvent(Object source, Object result) {
                    // isSubmit is set on any ok callback, before the result is checked for null.
                    isSubmit = true;
                    if (result != null) {
                        IsAfterSelectedUser(result.toString());
                    }

                }
            };
            asyn.okListenerSource.addListener(okListener);
            MyEventListener failedlistener = new MyEventListener() {

                @Override
                public void doEvent(Object source, Object result) {
                    Message msg = handler.obtainMessage();
                    msg.what = 10;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            };
            asyn.failedListenerSource.addListener(failedlistener);
            asyn.execute(xml);
        }
    }

    /**
     * Parses the submit or approve reply: "IsSelected", "id" and "Return". The bill id and
     * htReturn are stored before branching because the second picker and dealSelectedUser use
     * them. A missing key ends in the JSONException catch with the loading bar still showing.
     */
    private void IsAfterSelectedUser(Object result) {
        if (result == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(result.toString());
            boolean IsSelectedUser = json.getBoolean("IsSelected");
            mBillID = Integer.parseInt(json.getString("id"));
            htReturn = json.getString("Return");
            if (IsSelectedUser) {
                AfterSelectedUser();
            } else {
                // Nothing more to choose: close with result 2, showing the submit or approve
                // message.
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

    // 选完人之后
    private void dealSelectedUser(int billId) {
        // Sends the users picked after submitting, together with htReturn and the bill id.
        WorkFlowAfterSelectedUserAsync async = new WorkFlowAfterSelectedUserAsync(cxt, mMsgID,
                2271976, billId, mUserList, htReturn);
        MyEventListener listener = new MyEventListener() {
            @Override
            public void doEvent(Object source, Object result) {
                // The screen closes only when a user list exists; with an empty list, success
                // leaves the screen open.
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
        };
        async.OkListenerSource.addListener(listener);

        MyEventListener Failedlistener = new MyEventListener() {
            @Override
            public void doEvent(Object source, Object result) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        async.FailedListenerSource.addListener(Failedlistener);
        async.execute();
    }

    /**
     * Kept as a step in the flow; it only starts getSelectedUserList.
     */
    private void AfterSelectedUser() {
        getSelectedUserList();
    }

    /**
     * Fetches the candidate users for htReturn and always opens the multi-select worker picker,
     * whose result returns under AFTERSELECTEMPLOYEE.
     */
    private void getSelectedUserList() {
        GetWorkFlowAfterSelectedUserListAsync asyn = new GetWorkFlowAfterSelectedUserListAsync(cxt, htReturn);
        MyEventListener listener = new MyEventListener() {

            @Override
            public void doEvent(Object source, Object result) {
                String userlist = "";
                if (result != null) {
                    // Server ids use ';' as separator; the picker receives them comma-separated.
                    // Example: "12;15" becomes "12,15".
                    userlist = result.toString().replace(';', ',');
                }
                hideLoadingBar();
                Intent i = new Intent(cxt, WorkerSelectActivity.class);
                i.putExtra("param", "more");
                // The "aftersubmit" flag is added only when candidates exist.
                if (!TextUtils.isEmpty(userlist)) {
                    i.putExtra("key", userlist);
                    i.putExtra("aftersubmit", true);
                }
                i.putExtra("title", "选择职员");
                startActivityForResult(i, AFTERSELECTEMPLOYEE);
            }
        };
        asyn.OkListenerSource.addListener(listener);

        MyEventListener Failedlistener = new MyEventListener() {
            @Override
            public void doEvent(Object source, Object result) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        asyn.FailedListenerSource.addListener(Failedlistener);
        asyn.execute();
    }

    /**
     * Builds a fresh Examine from the views and fields for sending. MsgID, BillNo and ID are
     * copied from the loaded bill so the server can match an existing record; for a new bill they
     * stay at the Examine defaults.
     */
    private Examine getExamine() {
        Examine tmp = new Examine();
        if (examine != null) {
            tmp.setMsgID(examine.getMsgID());
            tmp.setBillNo(examine.getBillNo());
            tmp.setID(examine.getID());
        }

        tmp.setType(selectedTypeID);
        tmp.setInvestiCheckPyID(InvestiCheckPyID);
        tmp.setNatureID(natureId);
        tmp.setReformType(AlterNatureId);

        tmp.setMemo(etRemark.getText().toString());

        ExamineDetails details = new ExamineDetails();
        List<ExamineItem> itemInfo = new ArrayList<ExamineItem>();
        // Items are flattened in group order, as in ItemIsOK, so the server sees the same sequence
        // as the list.
        for (int i = 0; i < ExamineShowItems.size(); i++) {
            for (int j = 0; j < ExamineShowItems.get(i).getExamineItem().size(); j++) {
                itemInfo.add(ExamineShowItems.get(i).getExamineItem().get(j));
            }
        }
        details.setExamineItem(itemInfo);
        tmp.setDetails(details);

        // AxamineName receives tag (the object's code or number), while AxamineObject receives the
        // display name.
        tmp.setAxamineName(tag);
        tmp.setAxamineObject(examineObject);
        tmp.setDate(dtDate.getText().toString());
        tmp.setIsPass(cboxNopass.isChecked());
        tmp.setIsSubmit(isSubmit);
        tmp.setImages(accessories);
        tmp.setUserList(mUserList);
        return tmp;
    }

    /**
     * Every dialog id gets a date picker opened on today's date, answered by dateCallBack.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Calendar c = Calendar.getInstance();
        return new DatePickerDialog(cxt, dateCallBack, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Builds the content spinner adapter from ExamineDb for the given type and, when a bill is
     * loaded, picks contentId by matching its content text.
     */
    private void loadContentByTarg(int type) {
        ExamineDb db = new ExamineDb();
        List<ContentValue> nlist = new ArrayList<ContentValue>();
        nlist = db.getContent(type);
        DatabaseManager.getInstance().closeDatabase();
        if (nlist != null && nlist.size() > 0) {
            _ContentAdaAdapter = new CommonHelper.SpinnerAdapter(cxt, 0, nlist);
            _ContentAdaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
        // With no stored entries, a previously built adapter is kept and searched.
        if (examine != null && _ContentAdaAdapter != null && _ContentAdaAdapter.list != null
                && _ContentAdaAdapter.list.size() > 0) {
            for (ContentValue cv : _ContentAdaAdapter.list) {
                if (cv.getText().equals(examine.getContent())) {
                    contentId = cv.getTag();
                    break;
                }
            }
        }
    }

    private void GetNowDealer() {
        loading(cxt, "正在拉取数据...");
        // Loads the current dealer, opinions, attachments and bill XML for this bill. The ok
        // callback applies each part that is present, then refills the form; failure goes to
        // handler case 10.
        GetNowDealerAsync asyn = new GetNowDealerAsync(cxt, mSourceID, 2271976, mBillID);
        MyEventListener listener = new MyEventListener() {
            @Override
            public void doEvent(Object source, Object result) {
                hideLoadingBar();
                GetOneNewsAndOpinions o = (GetOneNewsAndOpinions) result;
                if (o == null) {
                    return;
                }
                // The dealer frame stays hidden when no dealer name is returned.
                String dealer = o.getDealer();
                if (!TextUtils.isEmpty(dealer)) {
                    $(FrameLayout.class, R.id.frame_examine).setVisibility(View.VISIBLE);
                    $(TextBox.class, R.id.tv_examine_dealer).setText(dealer);
                }

                Opinions opinions = o.getOpinions();
                Accessories accs = o.getAccessories();
                String xml = o.ConvertDealData();

                // The attachment list is cleared and refilled in place, so av_checkwork and
                // getExamine keep seeing the same list object.
                if (accs != null) {
                    try {
                        List<Accessory> list = accs.getAccessoryList();
                        accessories.clear();
                        if (list != null && list.size() > 0) {
                            accessories.addAll(list);
                        }
                        if (accessories != null && accessories.size() > 0) {
                            av_checkwork.bind(accessories);
                        }
                    } catch (Exception e) {

                    }
                }

                // The opinion history is shown only when at least one opinion exists; bind errors
                // are only logged.
                if (opinions != null) {
                    List<Opinion> opins = opinions.getOpinions();
                    if (opins != null && opins.size() > 0) {
                        ov = $(OpinionsView.class, R.id.ov_examine);
                        ov.setVisibility(View.VISIBLE);
                        ov.mDataSouce = opins;
                        ov.Type = mType;
                        ov.MsgID = mMsgID;
                        ov.IsCommunicate = IsCommunicate;
                        try {
                            ov.bind();
                        } catch (Exception e) {
                            Log.e("wj", e.toString());
                        }
                    }

                }

                if (!TextUtils.isEmpty(xml)) {
                    try {
                        Examines mCheckList = XmlHelper.deExamineCheckSerialize(xml);
                        if (mCheckList != null) {
                            List<Examine> mList = mCheckList.getList();
                            if (mList != null && mList.size() > 0) {
                                // Only the first bill in the XML is used; it gets the current
                                // message id because the XML may not carry it.
                                examine = mList.get(0);
                                examine.setMsgID(mMsgID);

                                // 添加工人类型转换
                                EmployeeDb mEmployeeDb = new EmployeeDb();
                                // 处理检查项
                                for (int i = 0; i < examine.getDetails().getExamineItem().size(); i++) {
                                    // Server items are locked against deletion and item changes.
                                    // Their title is "考核检查项" for manual items (type 0) or the item
                                    // text for category items.
                                    examine.getDetails().getExamineItem().get(i).setCanDelete(false);
                                    examine.getDetails().getExamineItem().get(i).setItemCanChange(false);

                                    if (examine.getDetails().getExamineItem().get(i).getCheckContType() == 0) {//CheckContType  0为添加检查项，其他为检查类别
                                        examine.getDetails().getExamineItem().get(i).setItemTitle("考核检查项");
                                    } else {
                                        examine.getDetails().getExamineItem().get(i).setItemTitle(examine.getDetails().getExamineItem().get(i).getItem());
                                    }

                                    // 如果详情中的工人Id不为空，后台没有返回工人名称，先设置之前的工人名称
                                    if (!examine.getDetails().getExamineItem().get(i).isCanDelete() && TextUtils.isEmpty(examine.getDetails().getExamineItem().get(i).getEmployee())
                                            && examine.getDetails().getExamineItem().get(i).getEmployeeID() != 0) {
                                        String mEmployeename = mEmployeeDb.getNameById1(examine.getDetails().getExamineItem().get(i).getEmployeeID());
                                        examine.getDetails().getExamineItem().get(i).setEmployee(mEmployeename);
                                    }
                                }
                                // Closes the database after the loop, since every employee lookup
                                // used the same connection.
                                DatabaseManager.getInstance().closeDatabase();
                                fillData();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("wj", e.toString());

                    }
                }
            }
        };
        asyn.OkListenerSource.addListener(listener);

        MyEventListener Failedlistener = new MyEventListener() {
            @Override
            public void doEvent(Object source, Object result) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        asyn.FailedListenerSource.addListener(Failedlistener);
        asyn.execute();
    }

    // 处理照片
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Camera (30) and gallery (31) results go to ImageTuyaActivity only on RESULT_OK; its
        // result (6789) is handled whatever the result code, as long as data is present.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The photo path was stored earlier through handler message 8000.
                case 30: {// 拍照
                    Intent intent = new Intent(cxt, ImageTuyaActivity.class);
                    String fiel = theLarge;
                    intent.putExtra("path", fiel);
                    intent.putExtra("position", 0);
                    startActivityForResult(intent, 6789);
                }
                break;

                // The gallery result carries a content Uri; getUriString turns it into a path for
                // ImageTuyaActivity.
                case 31: {// 选择图片
                    Intent intent = new Intent(cxt, ImageTuyaActivity.class);
                    String fiel = getUriString(this, data);
                    intent.putExtra("path", fiel);
                    intent.putExtra("position", 0);
                    startActivityForResult(intent, 6789);
                }
                break;
            }
        } else if (requestCode == 6789) {
            // The edited image comes back as the "url" extra and is added to the bill attachments.
            if (data == null) {
                return;
            }
            String uris = data.getStringExtra("url");
            if (uris != null && !uris.equals("")) {
                av_checkwork.updateAccessoryView(uris);
            }

        }
        // These branches run independently of the photo block above. A cancelled approver pick
        // returns null data and stops with "没有选择用户".
        if (requestCode == SELECTEMPLOYEE) {
            if (data == null) {
                hideLoadingBar();
                alert("没有选择用户");
                return;
            }

            // An empty id keeps the previous mUserList, and the flow carries on.
            String id = data.getStringExtra("id");
            if (!TextUtils.isEmpty(id)) {
                mUserList = id.replace(';', ',');
            }

            if (mIsAddNew) {
                loading(cxt, "正在提交...");
                submitToServer();
            } else {
                loading(cxt, "正在处理...");
                Approval(1);
            }
        } else if (requestCode == SELECTED_COMMUNICATE && data != null) {// 沟通
            // Only runs when data is present; the screen closes with result 2 if the communicate
            // screen asks for it.
            String Activity = "";
            Activity = data != null ? data.getStringExtra("Activity") : "";
            if (Activity.equals("finish")) {
                setResult(2);
                finish();
            }
        } else if (requestCode == AFTERSELECTEMPLOYEE) {
            // Runs even when the picker was cancelled; dealSelectedUser then uses the previous
            // mUserList and closes only if it is non-empty.
            String id = "";
            if (data != null) {
                id = data.getStringExtra("id");
            }
            if (!TextUtils.isEmpty(id)) {
                mUserList = id.replace(';', ',');
            }

            dealSelectedUser(mBillID);
        } else if (requestCode == 1297) {
            // 选择楼宇房间
            if (data == null) {
                return;
            }

            // A room or building gives name, code and organisation; the check types are then
            // reloaded for that organisation.
            CustomerInfo customerInfo = (CustomerInfo) data.getSerializableExtra("customer");
            if (customerInfo != null) {
                examineObject = customerInfo.getName();
                tag = customerInfo.getCode();
                et_exaObj.setText(examineObject);
                OrgName = customerInfo.getOrg();
                OrgID = customerInfo.getOrgID();
                etOrg.setText(OrgName);
                getGetCheckTypeByOrg();
            }
        } else if (requestCode == 1298) {
            // 选择组织
            if (data == null) {
                return;
            }

            // For an organisation the chosen entry is its own organisation, so OrgName and OrgID
            // come from its text and Value.
            ContentValue cData = (ContentValue) data.getSerializableExtra("SelectValue");
            if (cData != null) {
                examineObject = cData.getText();
                tag = cData.getTag();
                et_exaObj.setText(examineObject);
                OrgName = cData.getText();
                OrgID = cData.getValue();
                etOrg.setText(OrgName);
                getGetCheckTypeByOrg();
            }
        } else if (requestCode == 1299) {
            // 选择部门
            if (data == null) {
                return;
            }

            // For a department the organisation comes from the entry's OrgName and OrgID, not from
            // the department itself.
            ContentValue cData = (ContentValue) data.getSerializableExtra("SelectValue");
            if (cData != null) {
                examineObject = cData.getText();
                tag = cData.getTag();
                et_exaObj.setText(examineObject);
                OrgName = cData.getOrgName();
                OrgID = cData.getOrgID();
                etOrg.setText(OrgName);
                getGetCheckTypeByOrg();
            }
        } else if (requestCode == 1300) {
            // 选择员工
            if (data == null) {
                return;
            }

            // For an employee, tag becomes the employee number and the organisation is the
            // employee's.
            Employee employee = (Employee) data.getSerializableExtra("employee");
            if (employee != null) {
                examineObject = employee.getName();
                tag = employee.getNumber();
                et_exaObj.setText(examineObject);
                OrgName = employee.getOrgName();
                OrgID = employee.getOrgID();
                etOrg.setText(OrgName);
                getGetCheckTypeByOrg();
            }
        } else if (requestCode == 1301) {
            // 选择不合格项描述
            if (data == null) {
                return;
            }
            groupPosition = data.getIntExtra("groupPosition", 0);
            childPosition = data.getIntExtra("childPosition", 0);
            String notqualdes = data.getStringExtra("notqualdes");

        } else if (requestCode == 1302) {
            // 填写考核内容事件
            if (data == null) {
                return;
            }
            // Row editors return the edited group and child positions plus the text in
            // "notqualdes"; each request code writes a different item field (1302 check content,
            // 1303 memo, 1304 check result, 1305 reform content, 1306 reform result, 1310 no-pass
            // description).
            groupPosition = data.getIntExtra("groupPosition", 0);
            childPosition = data.getIntExtra("childPosition", 0);
            String notqualdes = data.getStringExtra("notqualdes");
            ExamineShowItems.get(groupPosition).getExamineItem().get(childPosition).setCheckContent(notqualdes);
            ItemsAdapter.notifyDataSetChanged();
        } else if (requestCode == 1303) {
            // 填写检查说明事件
            if (data == null) {
                return;
            }
            // Writes the memo of the chosen item.
            groupPosition = data.getIntExtra("groupPosition", 0);
            childPosition = data.getIntExtra("childPosition", 0);
            String notqualdes = data.getStringExtra("notqualdes");
            ExamineShowItems.get(groupPosition).getExamineItem().get(childPosition).setMemo(notqualdes);
            ItemsAdapter.notifyDataSetChanged();
        } else if (requestCode == 1304) {
            // 检查结果事件
            if (data == null) {
                return;
            }
            // Writes the check result of the chosen item.
            groupPosition = data.getIntExtra("groupPosition", 0);
            childPosition = data.getIntExtra("childPosition", 0);
            String notqualdes = data.getStringExtra("notqualdes");
            ExamineShowItems.get(groupPosition).getExamineItem().get(childPosition).setCheckResult(notqualdes);
            ItemsAdapter.notifyDataSetChanged();
        } else if (requestCode == 1305) {
            // 整改内容事件
            if (data == null) {
                return;
            }
            // Writes the reform content of the chosen item.
            groupPosition = data.getIntExtra("groupPosition", 0);
            childPosition = data.getIntExtra("childPosition", 0);
            String notqualdes = data.getStringExtra("notqualdes");
            ExamineShowItems.get(groupPosition).getExamineItem().get(childPosition).setReformContent(notqualdes);
            ItemsAdapter.notifyDataSetChanged();
        } else if (requestCode == 1306) {
            // 整改结果事件
            if (data == null) {
                return;
            }
            // Writes the reform result of the chosen item.
            groupPosition = data.getIntExtra("groupPosition", 0);
            childPosition = data.getIntExtra("childPosition", 0);
            String notqualdes = data.getStringExtra("notqualdes");
            ExamineShowItems.get(groupPosition).getExamineItem().get(childPosition).setReformResult(notqualdes);
            ItemsAdapter.notifyDataSetChanged();
        } else if (requestCode == 1307) {
            // 选择工人事件
            if (data == null) {
                return;
            }
            // The worker picker returns the whole Employee; the item stores both its id and name.
            // The extra must be present, because models is read without a null check.
            groupPosition = data.getIntExtra("groupPosition", 0);
            childPosition = data.getIntExtra("childPosition", 0);
            Employee models = (Employee) data.getSerializableExtra("employee");
            ExamineShowItems.get(groupPosition).getExamineItem().get(childPosition).setEmployeeID(models.getEmployeeID());
            ExamineShowItems.get(groupPosition).getExamineItem().get(childPosition).setEmployee(models.getName());
            ItemsAdapter.notifyDataSetChanged();
        } else if (requestCode == 1308) {
            // 添加附件
            if (data == null) {
                return;
            }
            // This result keys the child index as "position", not "childPosition".
            groupPosition = data.getIntExtra("groupPosition", 0);
            childPosition = data.getIntExtra("position", 0);
            // The returned list replaces the item's attachments wholesale; an Accessories holder
            // is created when the item had none.
            List<Accessory> models = (List<Accessory>) data.getSerializableExtra("AccList");
            Accessories acts = ExamineShowItems.get(groupPosition).getExamineItem().get(childPosition).getAccessories();
            if (acts == null) {
                acts = new Accessories();
            }
            acts.setAccessoryList(models);
            ExamineShowItems.get(groupPosition).getExamineItem().get(childPosition).setAccessories(acts);
            ItemsAdapter.notifyDataSetChanged();
        } else if (requestCode == 1309) {
            // 填写考核内容事件
            if (data == null) {
                return;
            }
            // Sets the item text and its CheckContID; a missing id extra gives 0.
            groupPosition = data.getIntExtra("groupPosition", 0);
            childPosition = data.getIntExtra("childPosition", 0);
            int checkContID = data.getIntExtra("CheckContID", 0);
            String notqualdes = data.getStringExtra("notqualdes");
            ExamineShowItems.get(groupPosition).getExamineItem().get(childPosition).setItem(notqualdes);
            ExamineShowItems.get(groupPosition).getExamineItem().get(childPosition).setCheckContID(checkContID);
            ItemsAdapter.notifyDataSetChanged();
        } else if (requestCode == 1310) {
            // 不合格项内容事件
            if (data == null) {
                return;
            }
            // Writes the no-pass description of the chosen item.
            groupPosition = data.getIntExtra("groupPosition", 0);
            childPosition = data.getIntExtra("childPosition", 0);
            String notqualdes = data.getStringExtra("notqualdes");
            ExamineShowItems.get(groupPosition).getExamineItem().get(childPosition).setNoPassDes(notqualdes);
            ItemsAdapter.notifyDataSetChanged();
        }

    }

    //删除检查项
    public static void setItemdelete(int groupPosition, int childPosition) {
        // Removes the child at childPosition; later children move down by one, and the group stays
        // even when it becomes empty.
        ExamineItems examineItems = ExamineShowItems.get(groupPosition);
        List<ExamineItem> examineItem = examineItems.getExamineItem();
        examineItem.remove(childPosition);
        examineItems.setExamineItem(examineItem);
        ExamineShowItems.set(groupPosition, examineItems);
        ItemsAdapter.notifyDataSetChanged();
    }

    // 设置考核整改时限
    public static void setItemTimeLimit(int groupPosition, int childPosition, String TimeLimitStr) {

        // Stores the reform time limit text on the item and refreshes the list.
        ExamineShowItems.get(groupPosition).getExamineItem().get(childPosition).setReFormLimite(TimeLimitStr);
        ItemsAdapter.notifyDataSetChanged();
    }

    // 设置考核项是否合格
    public static void setItemisPass(int groupPosition, int childPosition, boolean isPass) {

        // Stores the pass flag on the item and refreshes the list.
        ExamineShowItems.get(groupPosition).getExamineItem().get(childPosition).setIsPass(isPass);
        ItemsAdapter.notifyDataSetChanged();
    }

    //设置考核项内容
    public static void setItemexaContent(int groupPosition, int childPosition, String content, String ID) {
        // ID must be a decimal integer string; anything else throws NumberFormatException before
        // the adapter is notified, after the text was already set.
        ExamineShowItems.get(groupPosition).getExamineItem().get(childPosition).setItem(content);
        ExamineShowItems.get(groupPosition).getExamineItem().get(childPosition).setCheckContID(Integer.parseInt(ID));
        ItemsAdapter.notifyDataSetChanged();
    }

    //设置不合格项内容
    public static void setItemNoPass(int groupPosition, int childPosition, String noPass) {
        // Stores the no-pass description on the item and refreshes the list.
        ExamineShowItems.get(groupPosition).getExamineItem().get(childPosition).setNoPassDes(noPass);
        ItemsAdapter.notifyDataSetChanged();
    }

    //添加质量等级
    public static void setItemMassGrade(int groupPosition, int childPosition, String content, int ID) {
        // Stores both the grade text and its id, keeping the two in step.
        ExamineShowItems.get(groupPosition).getExamineItem().get(childPosition).setZldj(content);
        ExamineShowItems.get(groupPosition).getExamineItem().get(childPosition).setZldjID(ID);
        ItemsAdapter.notifyDataSetChanged();
    }

    // 设置应得分并重新计算总分
    public static void setItemShouldPoint(int groupPosition, int childPosition, float point) {
        // Any exception, such as a position out of range, is swallowed, so the call simply has no
        // effect.
        try {
            ExamineShowItems.get(groupPosition).getExamineItem().get(childPosition).setShouldPoint(point);
            setTotalPoints();
        } catch (Exception e) {
        }
    }

    // 设置扣分并重新计算总分
    public static void setItemDeductPoint(int groupPosition, int childPosition, float point) {
        // Same as for should-points: the deduction is stored and the total recomputed, and bad
        // positions are ignored.
        try {
            ExamineShowItems.get(groupPosition).getExamineItem().get(childPosition).setDeductPoint(point);
            setTotalPoints();
        } catch (Exception e) {
        }
    }

    // 计算总分：各项应得分减扣分之和
    public static void setTotalPoints() {
        // Total = sum over every item of ShouldPoint minus DeductPoint. Example: items (10, 2) and
        // (5, 0) give 13. Any exception leaves the previous text in place.
        try {
            float TotalPoint = 0f;
            for (int i = 0; i < ExamineShowItems.size(); i++) {
                for (int j = 0; j < ExamineShowItems.get(i).getExamineItem().size(); j++) {
                    TotalPoint = TotalPoint + ExamineShowItems.get(i).getExamineItem().get(j).getShouldPoint()
                            - ExamineShowItems.get(i).getExamineItem().get(j).getDeductPoint();
                }
            }
            // Going through the float's string form keeps its shortest decimal: 0.1f becomes 0.1
            // rather than the widened 0.10000000149011612, before CommonUtils.getRemainTwoDecimal
            // formats it.
            etTotalPoints.setText(CommonUtils.getRemainTwoDecimal(Double.parseDouble(TotalPoint + "")));
        } catch (Exception e) {
        }
    }
}

/*
 * Binds examination groups (ExamineItems) as expandable headers, and each ExamineItem as a child
 * row with score fields, descriptions, quality grade, deadline, responsible person and attachment
 * status. Most edits made in a row go straight to static setters on CheckExamineActivity, keyed by
 * group and child position. Longer text edits open DetailTextActivity or a picker activity through
 * startActivityForResult with request codes 1301 to 1310, so the results come back to the Activity
 * passed in. Each child's open or closed state lives in childMap and survives rebuilding the row.
 * ReadOnly and Type decide whether any of these controls accept changes.
 */
package jeez.pms.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jeez.pms.bean.ContentValue;
import jeez.pms.bean.ExamineItem;
import jeez.pms.bean.ExamineItems;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ExamineDb;
import jeez.pms.mobilesys.CheckExamineActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.undertakecheck.DetailTextActivity;
import jeez.pms.mobilesys.undertakecheck.PictureActivity2;
import jeez.pms.view.TextBox;

/**
 * Every getGroupView and getChildView call inflates a new view and ignores convertview, so rows
 * carry no state of their own beyond what childMap and the data lists hold.
 */
public class CheckExamineItemsAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    private Context context;
    /**
     * Group data; each group's child list may be null, and the count and getter methods treat that
     * as zero children.
     */
    public List<ExamineItems> list;
    /**
     * Replaced from ExamineDb each time the content picker opens; the picker's click handler
     * indexes into whatever list is held here.
     */
    public List<ContentValue> Contentlist;
    /**
     * Quality-grade choices; each entry's value is compared against an item's getZldjID, and its
     * text is what the row displays.
     */
    public List<ContentValue> QualityLevellist;
    /**
     * Replaced from ExamineDb each time the no-pass description picker opens, using the content ID
     * looked up from the item's name.
     */
    public List<ContentValue> Desclist;
    /**
     * When 0, each group header hides its detail layout.
     */
    public  int  OpenType;
    /**
     * A value of 2 or 3 turns editable off and makes the attachment screen open with type 0
     * instead of 3.
     */
    public  int  Type;
    /**
     * Sent to PictureActivity2 as the "outId" extra.
     */
    public  int  MsgID;
    /**
     * 1 means read-only: pickers, the pass checkbox, deletion, the score fields and the worker
     * selector all stop accepting changes.
     */
    public  int  ReadOnly;

    /**
     * Field initializers run before this body, so editable starts as true and is only cleared here
     * when the read-only rules match.
     */
    public CheckExamineItemsAdapter(List<ExamineItems> list,List<ContentValue> QualityLevellist,int OpenType,int Type,int MsgID, Context context, Activity activity,int ReadOnly) {
            this.list = list;
            this.QualityLevellist = QualityLevellist;
            this.OpenType = OpenType;
            this.Type = Type;
            this.MsgID=MsgID;
            this.ReadOnly=ReadOnly;
            this.activity = activity;
            this.context=context;
            // The same three conditions appear in setReadOnly and in the attachment click handler,
            // where they pick type 3 or 0.
            if(ReadOnly==1||Type==2||Type==3){
                editable=false;
            }


        }



    @Override
        public int getGroupCount() {
            // A null list yields zero groups rather than an exception.
            return list == null ? 0 : list.size();
        }

    /**
     * Rows built after this call read the new list, both for the grade picker and for filling in
     * grade names by ID; rows already on screen keep the text they were given.
     */
    public void setQualityLevellist(List<ContentValue> qualityLevellist) {
        QualityLevellist = qualityLevellist;
    }

    /**
     * This can only turn editable off: calling it with 0 after 1 leaves editable false. ReadOnly
     * itself is read live by the click handlers, so they follow the new value at once.
     */
    public void setReadOnly(int readOnly) {
        this.ReadOnly = readOnly;
        if(ReadOnly==1||Type==2||Type==3) {
            editable=false;
        }
    }

    @Override
        public int getChildrenCount(int groupPosition) {
            // An empty or null list gives 0 before list.get is reached, so an out-of-range lookup
            // is not attempted when there is no data.
            if (list == null || list.size() == 0) {
                return 0;
            }
            List<ExamineItem> examineitemlist = list.get(groupPosition).getExamineItem();
            return examineitemlist == null ? 0 : examineitemlist.size();
        }

        @Override
        public ExamineItems getGroup(int groupPosition) {
            // Returns null when there are no groups; otherwise list.get throws for positions out
            // of range.
            return (list == null || list.size() == 0) ? null : list.get(groupPosition);
        }

        @Override
        public ExamineItem getChild(int groupPosition, int childPosition) {
            if (list == null || list.size() == 0) {
                return null;
            }
            List<ExamineItem> examineItemlist = list.get(groupPosition).getExamineItem();
            // A group whose child list is null gives null here, matching getChildrenCount's zero.
            return examineItemlist == null ? null : examineItemlist.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, and hasStableIds reports false, so the list view does not
            // rely on them across data changes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids repeat across groups, for example child 0 of every group has id 0.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are not selectable as list items; every action goes through the listeners set
            // on views inside the row.
            return false;
        }

        //点击展开后的标题
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertview, ViewGroup parent) {
            // A new holder and layout are made on every call; the holder is never stored as a tag,
            // so it only keeps references for this one bind.
            GroupViewHorder groupViewHorder = new GroupViewHorder();
            View inflate =View.inflate(context,R.layout.item_check_detail, null);
            groupViewHorder.checkDetail = (LinearLayout) inflate.findViewById(R.id.ly_detailZ);
            groupViewHorder.iv_arrow = (ImageView) inflate.findViewById(R.id.iv_detailZ);//剪头
            groupViewHorder.tv_detail_title = (TextView) inflate.findViewById(R.id.tv_detailZ);//内容
               // OpenType 0 hides the whole detail layout of the header.
               if(OpenType==0){
                   groupViewHorder.checkDetail.setVisibility(View.GONE);
               }

               ExamineItems examineItems = list.get(groupPosition);
               String ParentItemName = examineItems.getParentItemName();
               List<ExamineItem> examineitemlist = examineItems.getExamineItem();
               // The header reads as name plus child count, e.g. a group named "Fire" with three
               // items shows "Fire(3)"; a null child list shows "(0)".
               if(examineitemlist!=null) {
                   groupViewHorder.tv_detail_title.setText(ParentItemName + "(" + examineitemlist.size() + ")");
               }else{
                   groupViewHorder.tv_detail_title.setText(ParentItemName + "(" + "0" + ")");
               }
           // The arrow follows the expanded flag the list view passes in: one drawable when open,
           // another when closed.
           if(isExpanded){
               groupViewHorder.iv_arrow.setImageResource(R.drawable.ic_shixin_jiantou_xia);
           }else{
               groupViewHorder.iv_arrow.setImageResource(R.drawable.ic_shixin_jiantou_you);
           }
           return inflate;
       }

    /**
     * References to the header's views for a single bind.
     */
    static class GroupViewHorder {
           TextView tv_detail_title;
           ImageView iv_arrow;//剪头
           LinearLayout checkDetail;
        }

       /**
        * Maps group position to a map of child position to open flag, so a child's expanded body
        * stays as the user left it when the row is rebuilt.
        */
       private SparseArray<SparseArray<Boolean>> childMap = new SparseArray<SparseArray<Boolean>>();
       /**
        * Scratch reference that getChildView and the title click handler both overwrite with
        * childMap.get(groupPosition) before use, so its value between calls does not matter.
        */
       private SparseArray<Boolean> isOpen = new SparseArray<Boolean>();
       /**
        * Passed as the "editable" extra to most DetailTextActivity screens; see the constructor
        * and setReadOnly for when it becomes false.
        */
       public  boolean editable=true;

        //展开后子标题
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertview, ViewGroup parent) {
            // The list view only asks for positions below getChildrenCount, which is 0 for a null
            // child list, so the direct get calls here do not meet a null list.
            final ChildViewHorder viewHolder = new ChildViewHorder();
            final List<ExamineItem> undertakeCheckItems = list.get(groupPosition).getExamineItem();
            final ExamineItem undertakeCheck = undertakeCheckItems.get(childPosition);
            View childView = View.inflate(context,R.layout.checkexamineitem, null);
            viewHolder.tv_title=(TextView) childView.findViewById(R.id.tv_title);
                 // Deletable items are always numbered from 1, and the long-press hint is added
                 // only when the group has more than one item, matching the rule in the long-click
                 // handler. For example, title "Item" at childPosition 1 in a group of two becomes
                 // "Item2" followed by the hint.
                 if(undertakeCheck.isCanDelete()){
                     if(undertakeCheckItems.size()>1) {
                         viewHolder.tv_title.setText(undertakeCheck.getItemTitle() + (childPosition+1)+"（长按可删除）");
                     }else{
                         viewHolder.tv_title.setText(undertakeCheck.getItemTitle() + (childPosition+1));
                     }
                 }else{
                      // Fixed items are numbered only when their title contains the given text;
                      // otherwise the title is shown as is.
                      if(undertakeCheck.getItemTitle().contains("考核检查项")){
                            viewHolder.tv_title.setText(undertakeCheck.getItemTitle() + (childPosition+1));
                      }else{
                            viewHolder.tv_title.setText(undertakeCheck.getItemTitle());
                      }
                 }
            viewHolder.rl_title=(RelativeLayout) childView.findViewById(R.id.rl_title);
            viewHolder.ll_content=(LinearLayout) childView.findViewById(R.id.ll_content);
            viewHolder.tv_exaContent=(TextView) childView.findViewById(R.id.tv_exaContent);
            viewHolder.tv_exaContent.setText(undertakeCheck.getItem());
            viewHolder.im_exaContent=(ImageView) childView.findViewById(R.id.im_exaContent);
            viewHolder.rl_GradingRules=(RelativeLayout) childView.findViewById(R.id.rl_GradingRules);
            // Grading rules start hidden and are shown below only when CheckContType is non-zero.
            viewHolder.rl_GradingRules.setVisibility(View.GONE);
            viewHolder.tv_GradingRules=(TextView) childView.findViewById(R.id.tv_GradingRules);
            viewHolder.tv_GradingRules.setText(undertakeCheck.getStandard());
            viewHolder.etShouldPoint =(TextBox) childView.findViewById(R.id.etShouldPoint);
           // Concatenating the value to a string and parsing it back turns it into the double that
           // getRemainTwoDecimal takes. These initial setText calls run before any TextWatcher is
           // added below, so binding a row does not write back to the activity.
           viewHolder.etShouldPoint.getEditText().setText(CommonUtils.getRemainTwoDecimal(Double.parseDouble(""+undertakeCheck.getShouldPoint())));
            if(undertakeCheck.getCheckContType()!=0){
                viewHolder.rl_GradingRules.setVisibility(View.VISIBLE);
            }
            viewHolder.etDeductPoint =(TextBox) childView.findViewById(R.id.etDeductPoint);
            viewHolder.etDeductPoint.getEditText().setText(CommonUtils.getRemainTwoDecimal(Double.parseDouble(""+undertakeCheck.getDeductPoint())));
            viewHolder.etNowPoint=(TextBox) childView.findViewById(R.id.etNowPoint);
            // The current score is derived, not stored: should minus deduct, e.g. 10 and 2.5 give
            // 7.5.
            viewHolder.etNowPoint.getEditText().setText(CommonUtils.getRemainTwoDecimal(Double.parseDouble(""+(undertakeCheck.getShouldPoint()-undertakeCheck.getDeductPoint()))));
            viewHolder.tv_NoPassList =(TextView) childView.findViewById(R.id.tv_NoPassList);
            viewHolder.tv_NoPassList.setText(undertakeCheck.getNoPassDes());
            viewHolder.im_NoPassList=(ImageView) childView.findViewById(R.id.im_NoPassList);
            viewHolder.rl_CheckSituation=(RelativeLayout) childView.findViewById(R.id.rl_CheckSituation);
            viewHolder.tv_CheckSituation =(TextView) childView.findViewById(R.id.tv_CheckSituation);
            viewHolder.tv_CheckSituation.setText(undertakeCheck.getCheckContent());
            viewHolder.cbox_noPass=(CheckBox) childView.findViewById(R.id.cbox_noPass);
            // The checkbox mirrors isIsPass; its click handler writes the new checked state back.
            viewHolder.cbox_noPass.setChecked(undertakeCheck.isIsPass());
            viewHolder.iv_Person=(ImageView) childView.findViewById(R.id.iv_Person);
            viewHolder.tv_Person =(TextView) childView.findViewById(R.id.tv_Person);
            viewHolder.tv_Person.setText(undertakeCheck.getEmployee());
            viewHolder.et_TimeLimit=(TextBox) childView.findViewById(R.id.et_TimeLimit);
            viewHolder.et_TimeLimit.getEditText().setText(undertakeCheck.getReFormLimite());
            viewHolder.imgbtn_TimeLimit=(ImageView) childView.findViewById(R.id.imgbtn_TimeLimit);
            viewHolder.rl_Remark=(RelativeLayout) childView.findViewById(R.id.rl_Remark);
            viewHolder.tv_Remark =(TextView) childView.findViewById(R.id.tv_Remark);
            viewHolder.tv_Remark.setText(undertakeCheck.getMemo());
            viewHolder.rl_Satisfaction=(RelativeLayout) childView.findViewById(R.id.rl_Satisfaction);
            viewHolder.tv_Satisfaction=(TextView) childView.findViewById(R.id.tv_Satisfaction);
            viewHolder.tv_Satisfaction.setText(undertakeCheck.getCheckResult());
            viewHolder.tv_MassGrade=(TextView) childView.findViewById(R.id.tv_MassGrade);
                viewHolder.tv_MassGrade.setText(undertakeCheck.getZldj());
            viewHolder.im_MassGrade=(ImageView) childView.findViewById(R.id.im_MassGrade);
            viewHolder.rl_CorrectiveActions=(RelativeLayout) childView.findViewById(R.id.rl_CorrectiveActions);
            viewHolder.tv_CorrectiveActions=(TextView) childView.findViewById(R.id.tv_CorrectiveActions);
            viewHolder.tv_CorrectiveActions.setText(undertakeCheck.getReformContent());
            viewHolder.rl_CorrectiveEffect=(RelativeLayout) childView.findViewById(R.id.rl_CorrectiveEffect);
            viewHolder.tv_CorrectiveEffect=(TextView) childView.findViewById(R.id.tv_CorrectiveEffect);
            viewHolder.tv_CorrectiveEffect.setText(undertakeCheck.getReformResult());
            viewHolder.rl_addaccessories=(RelativeLayout) childView.findViewById(R.id.rl_addaccessories);
            viewHolder.tv_accessories=(TextView) childView.findViewById(R.id.tv_accessories);

            //点击跳转事件
         viewHolder.rl_title.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   isOpen = childMap.get(groupPosition);
                   //该二维数组未被赋值
                   if (isOpen == null) {
                       isOpen = new SparseArray<Boolean>();
                       viewHolder.ll_content.setVisibility(View.VISIBLE);
                       isOpen.put(childPosition, true);
                   }else {//该二维数组已赋值
                       Boolean _isOpen = isOpen.get(childPosition);
                       if (_isOpen!=null&&_isOpen) {
                           viewHolder.ll_content.setVisibility(View.GONE);
                           isOpen.put(childPosition, false);
                       }else {//子列表未展开
                           viewHolder.ll_content.setVisibility(View.VISIBLE);
                           isOpen.put(childPosition, true);
                       }
                   }
                   childMap.put(groupPosition, isOpen);
               }
           });
            // Restores the saved state on each bind; a child with no entry, or a group with no
            // map, starts collapsed.
            isOpen = childMap.get(groupPosition);
           if(isOpen  == null){
               viewHolder.ll_content.setVisibility(View.GONE);
           }else{
               Boolean _isOpen = isOpen.get(childPosition);
               if(_isOpen != null && _isOpen){
                   viewHolder.ll_content.setVisibility(View.VISIBLE);
               }else{
                   viewHolder.ll_content.setVisibility(View.GONE);
               }
           }
        //长点击删除Item（添加的都可以删除）
            viewHolder.rl_title.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(ReadOnly!=1) {
                        if (undertakeCheck.isCanDelete()) {
                            if (undertakeCheckItems.size() > 1) {
                                deleteDialog(groupPosition,childPosition, context);
                            }
                        }
                    }
                    return false;
                }
            });
        // Only writable forms push the checkbox state; with ReadOnly 1 the box is also disabled
        // just below.
        viewHolder.cbox_noPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ReadOnly!=1) {
                    CheckExamineActivity.setItemisPass(groupPosition,childPosition,viewHolder.cbox_noPass.isChecked());
                }
            }
        });
           // Read-only disables the pass checkbox and the deduct field. The should-point field is
           // disabled in that case too, and also whenever CheckContType is non-zero, which is when
           // the grading rules show.
           if(ReadOnly==1){
               viewHolder.cbox_noPass.setEnabled(false);
               viewHolder.etDeductPoint.getEditText().setEnabled(false);
           }
        if(ReadOnly==1||undertakeCheck.getCheckContType()!=0){

            viewHolder.etShouldPoint.getEditText().setEnabled(false);
        }

        //考核检查项选择点击
        viewHolder.im_exaContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ReadOnly!=1&&undertakeCheck.isCanDelete()){
                    //db
                    ExamineDb examineDb = new ExamineDb();
                    Contentlist = examineDb.getContent(CheckExamineActivity.selectedTypeID);
                    DatabaseManager.getInstance().closeDatabase();
                    if (Contentlist == null || Contentlist.size() == 0) {
                        return;
                    }
                    // listItems is shared by all three pickers, so it is cleared before each fill.
                    listItems.clear();
                    for (int i = 0; i < Contentlist.size(); i++) {
                        listItems.add(Contentlist.get(i).getText());
                    }
                    CharSequence[] strings = listItems.toArray(new CharSequence[listItems.size()]);
                    new AlertDialog.Builder(context)
                            .setTitle("请选择考核内容")
                            .setItems(strings, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The chosen entry's text becomes the content, and its tag is
                                    // passed along as the grading standard.
                                    viewHolder.tv_exaContent.setText(Contentlist.get(which).getText());
                                    String standard=Contentlist.get(which).getTag();
                                    CheckExamineActivity.setItemexaContent(groupPosition, childPosition, Contentlist.get(which).getText(),standard);
                                }
                            }).show();
                }

            }
        });

            //考核内容文本框点击跳转
            viewHolder.tv_exaContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The content editor is editable only when editable is true, CheckContType is
                    // 0 and the item is deletable; the later puts overwrite the first. It uses
                    // request code 1309 and allows 120 characters.
                    Intent intent = new Intent(context, DetailTextActivity.class);
                    intent.putExtra("title", "考核内容");//考核内容
                    if (undertakeCheck.getCheckContType() == 0) {
                        intent.putExtra("editable", editable);
                    } else {
                        intent.putExtra("editable", false);
                    }
                    if(!undertakeCheck.isCanDelete()){
                        intent.putExtra("editable",false);
                    }
                    intent.putExtra("text", viewHolder.tv_exaContent.getText());
                    intent.putExtra("groupPosition", groupPosition);
                    intent.putExtra("childPosition", childPosition);
                    intent.putExtra("CheckContID", undertakeCheck.getCheckContID());
                    intent.putExtra("TextMaxLength", 120);
                    activity.startActivityForResult(intent, 1309);
                }
            });

            //不合格描述
            viewHolder.tv_NoPassList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The no-pass description editor follows editable alone, uses request code
                    // 1310 and allows up to 500 characters, more than the other editors.
                    Intent intent = new Intent(context, DetailTextActivity.class);
                    intent.putExtra("title", "不合格描述");
                    intent.putExtra("editable", editable);
                    intent.putExtra("text", viewHolder.tv_NoPassList.getText());
                    intent.putExtra("groupPosition", groupPosition);
                    intent.putExtra("childPosition", childPosition);
                    intent.putExtra("TextMaxLength", 500);
                    activity.startActivityForResult(intent, 1310);
                }
            });

            //考核所得分
            viewHolder.etShouldPoint.getEditText().addTextChangedListener(new TextWatcher() {
                 //，onTextChanged方法是在EditText的内容发生改变时调用
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Log.i("", "输入文字中的状态，count是输入字符数");
                    if (s.toString().contains(".")) {
                        // Characters after the dot are length minus 1 minus the dot index. For
                        // "3.456" that is 5 - 1 - 1 = 3, more than 2, so it is cut to dotIndex + 3
                        // = 4 characters, giving "3.45", and the cursor moves to the end.
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString()
                                    .subSequence(0,
                                            s.toString().indexOf(".") + 3);
                            viewHolder.etShouldPoint.getEditText().setText(s);
                            viewHolder.etShouldPoint.getEditText().setSelection(s.length());
                        }
                    }
                    // substring(0) is the whole trimmed text, so this matches a lone dot: "."
                    // becomes "0." with the cursor after it.
                    if (s.toString().trim().substring(0).equals(".")) {
                        s = "0" + s;
                        viewHolder.etShouldPoint.getEditText().setText(s);
                        viewHolder.etShouldPoint.getEditText().setSelection(2);
                    }
                    // A leading zero may only be followed by a dot: "05" is cut back to "0", while
                    // "0.5" passes.
                    if (s.toString().startsWith("0")
                            && s.toString().trim().length() > 1) {
                        if (!s.toString().substring(1, 2).equals(".")) {
                            viewHolder.etShouldPoint.getEditText().setText(s.subSequence(0, 1));
                            viewHolder.etShouldPoint.getEditText().setSelection(1);
                        }
                    }
                }

                //beforeTextChanged方法是在EditText的内容改变之前调用
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    Log.i("", "输入文本之前的状态");
                }

                //afterTextChanged是在EditText的内容改变之后调用
                @Override
                public void afterTextChanged(Editable s) {
                    Log.i("", "输入文字后的状态");
                    // Saves the parsed value and recomputes the current score from both fields.
                    // StringToFloat turns empty or invalid text into 0, so clearing the field
                    // gives should = 0.
                    CheckExamineActivity.setItemShouldPoint(groupPosition, childPosition,StringToFloat(viewHolder.etShouldPoint.getEditText().getText().toString()));
                    viewHolder.etNowPoint.getEditText().setText(CommonUtils.getRemainTwoDecimal(Double.parseDouble(""+(StringToFloat(viewHolder.etShouldPoint.getEditText().getText().toString())-StringToFloat(viewHolder.etDeductPoint.getEditText().getText().toString())))));
                }
            });
            //扣除所得分
            viewHolder.etDeductPoint.getEditText().addTextChangedListener(new TextWatcher() {
                //，onTextChanged方法是在EditText的内容发生改变时调用
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Log.i("", "输入文字中的状态，count是输入字符数");
                    if (s.toString().contains(".")) {
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString()
                                    .subSequence(0,
                                            s.toString().indexOf(".") + 3);
                            viewHolder.etDeductPoint.getEditText().setText(s);
                            viewHolder.etDeductPoint.getEditText().setSelection(s.length());
                        }
                    }
                    if (s.toString().trim().substring(0).equals(".")) {
                        s = "0" + s;
                        viewHolder.etDeductPoint.getEditText().setText(s);
                        viewHolder.etDeductPoint.getEditText().setSelection(2);
                    }
                    if (s.toString().startsWith("0")
                            && s.toString().trim().length() > 1) {
                        if (!s.toString().substring(1, 2).equals(".")) {
                            viewHolder.etDeductPoint.getEditText().setText(s.subSequence(0, 1));
                            viewHolder.etDeductPoint.getEditText().setSelection(1);
                        }
                    }

                }

                //beforeTextChanged方法是在EditText的内容改变之前调用
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    Log.i("", "输入文本之前的状态");
                }

                //afterTextChanged是在EditText的内容改变之后调用
                @Override
                public void afterTextChanged(Editable s) {
                    Log.i("", "输入文字后的状态");
                    // Saves the deduct value and recomputes the current score; e.g. should "10"
                    // and deduct "" give 10.00.
                    CheckExamineActivity.setItemDeductPoint(groupPosition, childPosition,StringToFloat(viewHolder.etDeductPoint.getEditText().getText().toString()));
                    viewHolder.etNowPoint.getEditText().setText(CommonUtils.getRemainTwoDecimal(Double.parseDouble(""+(StringToFloat(viewHolder.etShouldPoint.getEditText().getText().toString())-StringToFloat(viewHolder.etDeductPoint.getEditText().getText().toString())))));
                }
            });

            //不合格描述选择点击
            viewHolder.im_NoPassList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ReadOnly!=1) {
                        ExamineDb examineDb =new ExamineDb();
                        int contentid = examineDb.getContentIDByName(undertakeCheck.getItem());
                        Desclist = examineDb.getNopassDesc("" + contentid);
                        DatabaseManager.getInstance().closeDatabase();
                        if (Desclist == null || Desclist.size() == 0) {
                            return;
                        }
                        listItems.clear();
                        for (int i = 0; i < Desclist.size(); i++) {
                            listItems.add(Desclist.get(i).getText());
                        }
                        CharSequence[] strings = listItems.toArray(new CharSequence[listItems.size()]);
                        new AlertDialog.Builder(context)
                                .setTitle("请选择不合格描述")
                                .setItems(strings, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        viewHolder.tv_NoPassList.setText(Desclist.get(which).getText());
                                        Desclist.get(which).getValue();
                                        // Only the description text is stored on the item; no ID
                                        // goes along with it.
                                        CheckExamineActivity.setItemNoPass(groupPosition, childPosition, Desclist.get(which).getText());
                                    }
                                }).show();
                    }
                }
            });

        //固定项未带质量评定等级名称时，按等级ID补全
        if(undertakeCheck.isCanDelete()==false){
            if(TextUtils.isEmpty(undertakeCheck.getZldj())){
                if(undertakeCheck.getZldjID()!=0){
                    if(QualityLevellist != null && QualityLevellist.size() != 0) {
                        for (int i = 0; i < QualityLevellist.size(); i++) {
                            if(undertakeCheck.getZldjID()==QualityLevellist.get(i).getValue()){
                                viewHolder.tv_MassGrade.setText(QualityLevellist.get(i).getText());
                                CheckExamineActivity.setItemMassGrade(groupPosition,childPosition, QualityLevellist.get(i).getText(),QualityLevellist.get(i).getValue());
                            }
                        }
                    }
                }
            }
        }
            //质量评定等级选择点击
            viewHolder.im_MassGrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ReadOnly!=1) {
                        if (QualityLevellist == null || QualityLevellist.size() == 0) {
                            return;
                        }
                        listItems.clear();
                        for (int i = 0; i < QualityLevellist.size(); i++) {
                            listItems.add(QualityLevellist.get(i).getText());
                        }
                        CharSequence[] strings = listItems.toArray(new CharSequence[listItems.size()]);
                        new AlertDialog.Builder(context)
                                .setTitle("请选择质量评定等级")
                                .setItems(strings, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        viewHolder.tv_MassGrade.setText(QualityLevellist.get(which).getText());
                                        int typeid = QualityLevellist.get(which).getValue();
                                        CheckExamineActivity.setItemMassGrade(groupPosition, childPosition, QualityLevellist.get(which).getText(),typeid);
                                    }
                                }).show();
                    }
                }
            });
        // Shows the grade in a read-only text screen with plain startActivity, so no result comes
        // back. Nothing opens while the grade is empty.
        viewHolder.tv_MassGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(viewHolder.tv_MassGrade.getText())) {
                    Intent intent = new Intent(context, DetailTextActivity.class);
                    intent.putExtra("title", "质量评定等级");
                    intent.putExtra("editable", false);
                    intent.putExtra("text", viewHolder.tv_MassGrade.getText());
                    intent.putExtra("groupPosition", groupPosition);
                    intent.putExtra("childPosition", childPosition);
                    intent.putExtra("TextMaxLength", 120);
                    activity.startActivity(intent);
                }
            }
        });
            //最晚整改时间
            viewHolder.imgbtn_TimeLimit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ReadOnly!=1) {
                        selectDateDialog(groupPosition, childPosition, viewHolder.et_TimeLimit.getEditText(), context);
                    }
                }
            });

        //评分细则点击
        viewHolder.rl_GradingRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailTextActivity.class);
                intent.putExtra("title", "评分细则");
                intent.putExtra("editable", false);
                intent.putExtra("text", viewHolder.tv_GradingRules.getText());
                intent.putExtra("groupPosition", groupPosition);
                intent.putExtra("childPosition", childPosition);
                intent.putExtra("TextMaxLength",120);
                activity.startActivityForResult(intent, 1301);
            }
        });

        //考核检查情况点击
        viewHolder.rl_CheckSituation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailTextActivity.class);
                intent.putExtra("title", "考核检查情况");
                intent.putExtra("editable", editable);
                intent.putExtra("text", viewHolder.tv_CheckSituation.getText());
                intent.putExtra("groupPosition", groupPosition);
                intent.putExtra("childPosition", childPosition);
                intent.putExtra("TextMaxLength",120);
                activity.startActivityForResult(intent, 1302);
            }
        });

        //备注点击
        viewHolder.rl_Remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailTextActivity.class);
                intent.putExtra("title", "备注");
                intent.putExtra("editable", editable);
                intent.putExtra("text", viewHolder.tv_Remark.getText());
                intent.putExtra("groupPosition", groupPosition);
                intent.putExtra("childPosition", childPosition);
                intent.putExtra("TextMaxLength",120);
                activity.startActivityForResult(intent, 1303);
            }
        });

        //验收满意度点击
        viewHolder.rl_Satisfaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailTextActivity.class);
                intent.putExtra("title", "验收满意度");
                intent.putExtra("editable", editable);
                intent.putExtra("text", viewHolder.tv_Satisfaction.getText());
                intent.putExtra("groupPosition", groupPosition);
                intent.putExtra("childPosition", childPosition);
                intent.putExtra("TextMaxLength",120);
                activity.startActivityForResult(intent, 1304);
            }
        });

            //整改措施点击
            viewHolder.rl_CorrectiveActions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetailTextActivity.class);
                    intent.putExtra("title", "整改措施");
                    intent.putExtra("editable", editable);
                    intent.putExtra("text", viewHolder.tv_CorrectiveActions.getText());
                    intent.putExtra("groupPosition", groupPosition);
                    intent.putExtra("childPosition", childPosition);
                    intent.putExtra("TextMaxLength",120);
                    activity.startActivityForResult(intent, 1305);
                }
            });

        //整改效果验证点击
        viewHolder.rl_CorrectiveEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailTextActivity.class);
                intent.putExtra("title", "整改效果验证");
                intent.putExtra("editable", editable);
                intent.putExtra("text", viewHolder.tv_CorrectiveEffect.getText());
                intent.putExtra("groupPosition",groupPosition);
                intent.putExtra("childPosition",childPosition);
                intent.putExtra("TextMaxLength",120);
                activity.startActivityForResult(intent,1306);
            }
        });

            //责任人选择
            viewHolder.iv_Person.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ReadOnly != 1) {
                        Intent intent = new Intent(context, WorkerSelectActivity.class);
                        intent.putExtra("param","single");
                        intent.putExtra("groupPosition", groupPosition);
                        intent.putExtra("childPosition", childPosition);
                        activity.startActivityForResult(intent, 1307);
                    }
                }
            });

            //添加附件
            viewHolder.rl_addaccessories.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PictureActivity2.class);
                    intent.putExtra("groupPosition", groupPosition);
                    intent.putExtra("position", childPosition);
                    intent.putExtra("local",1);
                    if(ReadOnly!=1&&Type!=2&&Type!=3) {
                        intent.putExtra("type", 3);
                    }else{
                        intent.putExtra("type", 0);
                    }
                    if(undertakeCheck.getAccessories()!=null&&undertakeCheck.getAccessories().getAccessoryList() != null){
                        intent.putExtra("accessories", (ArrayList) undertakeCheck.getAccessories().getAccessoryList());
                    }else {
                        intent.putExtra("accessories", new ArrayList());
                    }
                    intent.putExtra("outId", MsgID);
                    activity.startActivityForResult(intent, 1308);
                }
            });
        // The label only reports whether a non-empty attachment list exists, not how many
        // attachments there are.
        if(undertakeCheck.getAccessories() != null&&undertakeCheck.getAccessories().getAccessoryList() != null && undertakeCheck.getAccessories().getAccessoryList().size()!=0) {
            viewHolder.tv_accessories.setText("有图片");
        }
        else{
            viewHolder.tv_accessories.setText("无图片");
        }
            return childView;
        }

        /**
         * Asks for confirmation before removing; only the positive button calls setItemdelete, and
         * the negative button just closes the dialog.
         */
        private void deleteDialog(final int groupPosition, final int childPosition, Context context) {
            new AlertDialog.Builder(context)
                    .setTitle("确定删除吗")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            CheckExamineActivity.setItemdelete(groupPosition,childPosition);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    }).show();
        }

        /**
         * References to one child row's views for a single bind, filled in getChildView.
         */
        static class ChildViewHorder {
            LinearLayout ll_content;//大布局
            RelativeLayout rl_title;
            TextView tv_title;//标题
            TextView tv_exaContent;//考核内容
            ImageView im_exaContent;//考核内容

            Spinner spContent;
            EditText etContent;

            RelativeLayout rl_GradingRules;
            TextView tv_GradingRules;//评分细则
            TextBox etShouldPoint;//考核所得分项    总分
            TextBox etDeductPoint;//扣除所得分数       扣分总分
            TextBox etNowPoint;  //得分

            TextView tv_NoPassList;//不合格描述
            ImageView im_NoPassList;

            RelativeLayout rl_CheckSituation;
            TextView tv_CheckSituation;//考核检查情况

            CheckBox cbox_noPass;   //合格

            ImageView iv_Person;//责任人
            TextView tv_Person;
            TextBox et_TimeLimit;//最晚整改时间
            ImageView imgbtn_TimeLimit;

            RelativeLayout rl_Remark;
            TextView tv_Remark;//备注

            RelativeLayout rl_Satisfaction;
            TextView tv_Satisfaction;//验收满意度

            TextView tv_MassGrade;//质量评定等级
            ImageView im_MassGrade;


            RelativeLayout rl_CorrectiveActions;
            TextView tv_CorrectiveActions;//整改措施
            RelativeLayout rl_CorrectiveEffect;
            TextView tv_CorrectiveEffect;//整改效果的验证

            RelativeLayout rl_addaccessories;
            TextView tv_accessories;//附件
        }

    /**
     * Returns 0 for null, empty or unparseable text, so score math never throws on partial input.
     * For example, "" gives 0, "abc" gives 0 and "2.5" gives 2.5.
     */
    public static float StringToFloat(String floatStr){
        if (TextUtils.isEmpty(floatStr)) {
            return 0.0f;
        }
        try {
           float f= Float.parseFloat(floatStr);
            return f;
        } catch (Exception e) {
            return 0.0f;
        }
    }
    /**
     * Shared label buffer for the content, description and grade pickers; each picker clears it
     * first.
     */
    List<String> listItems = new ArrayList<>();

    /**
     * Opens a dialog preset to the current date and time. dt is a two-slot array because the
     * anonymous picker listeners cannot reassign locals; they update slot 0 with the date and slot
     * 1 with the time. On confirm the text is "date time", for example "<y>-<MM>-<dd> <HH>:<mm>".
     * The dialog is returned after show(), and the caller at the deadline icon ignores it.
     */
    protected AlertDialog selectDateDialog(final int groupPosition,final int childPosition,final EditText editText, Context context) {
        View v = activity.getLayoutInflater().inflate(R.layout.dateandtimepicker, null);
        final DatePicker datepicker = (DatePicker) v.findViewById(R.id.datepicker);
        final TimePicker timepicker = (TimePicker) v.findViewById(R.id.timepicker);
        TextView title = (TextView) v.findViewById(R.id.tv_title);
        title.setText("选择日期和时间");
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Calendar months start at 0, hence month + 1 in the date text; the picker listener
        // applies the same shift.
        final String dt[] = {
                year + "-" + CommonHelper.doubleFormat(month + 1) + "-" + CommonHelper.doubleFormat(day),
                CommonHelper.doubleFormat(hour) + ":" + CommonHelper.doubleFormat(minute)
        };
        datepicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String date = year + "-" + CommonHelper.doubleFormat(monthOfYear + 1) + "-" + CommonHelper.doubleFormat(dayOfMonth);
                dt[0] = date;
            }
        });

        // The time picker uses a 24-hour clock and starts at the same hour and minute used for the
        // default dt[1], so confirming without changes stores the current time.
        timepicker.setIs24HourView(true);
        timepicker.setCurrentHour(hour);
        timepicker.setCurrentMinute(minute);
        timepicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                String time = CommonHelper.doubleFormat(hourOfDay) + ":" + CommonHelper.doubleFormat(minute);
                dt[1] = time;
            }
        });


        return new AlertDialog.Builder(context)
                .setView(v)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears any error shown on the field and stores the same text on the item
                        // through the activity.
                        editText.setText(dt[0] + " " + dt[1]);
                        editText.setError(null);
                        CheckExamineActivity.setItemTimeLimit(groupPosition, childPosition, editText.getText().toString());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }}

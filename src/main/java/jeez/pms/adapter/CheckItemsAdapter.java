/*
 * Backs an expandable list of inspection groups, where each child row is one check item showing
 * its conclusion, texts, photo status, severity level and deadline. getGroupView and getChildView
 * inflate a fresh row on every call and rebuild it from the item data and from childMap. Clicks on
 * the three conclusion radio buttons edit the item in place inside list. Other clicks start
 * detail, selection, photo and problem activities, passing groupPosition and childPosition plus a
 * request code (0, 1, 2, 11, 12), so the host activity can find the item when the result returns.
 * useIssueReCheck, read once from preferences, picks which half of the child layout is shown.
 */
package jeez.pms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jeez.pms.bean.Accessory;
import jeez.pms.bean.Issue;
import jeez.pms.bean.Issues;
import jeez.pms.bean.ParentItem;
import jeez.pms.bean.SeverityLevel;
import jeez.pms.bean.UndertakeCheckItem;
import jeez.pms.bean.UndertakeCheckItems;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.PhotoDb;
import jeez.pms.common.UndertakeBaseDataDb;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.undertakecheck.CheckProblemActivity;
import jeez.pms.mobilesys.undertakecheck.DetailTextActivity;
import jeez.pms.mobilesys.undertakecheck.PictureActivity;
import jeez.pms.mobilesys.undertakecheck.SelectProbTypeActivity;
import jeez.pms.mobilesys.undertakecheck.SelectSeverityLevelActivity;
import jeez.pms.view.ViewGroupForListView;

/**
 * 检查项目适配器
 */
public class CheckItemsAdapter extends BaseExpandableListAdapter {
    /**
     * Groups to display. Each ParentItem holds an UndertakeCheckItems whose inner list holds the
     * children. The radio handlers and setDeadLine modify these objects in place, so the caller's
     * list reflects the edits.
     */
    public List<ParentItem> list;
    /**
     * Edit mode. 1 enables the conclusion radios, classification, severity and add-problem
     * controls. 2 opens the note read-only. 2 or 3 makes the photo and problem screens open with
     * type 0.
     */
    public int type;
    /**
     * When 1, the photo and problem screens are opened with type 0 whatever type is.
     */
    public int ReadOnly;
    /**
     * Chooses which conclusion field is used. 0 uses ConclusionID and 1 uses ReConclusionID. In
     * the radio handlers any non-zero value writes ReConclusionID; in getChildView any value other
     * than 0 or 1 leaves the row at id 0.
     */
    public int checktype;
    private Context context;
    private Activity activity;
    /**
     * Selects the local photo path (phototype 26, lookups in PhotoDb) or the remote one (phototype
     * 24, accessory id and size).
     */
    public boolean islocal;
    /**
     * Replaced by each getChildView call, so it refers to the IssueAdapter of whichever child row
     * was built last, not to any particular row.
     */
    public IssueAdapter issueAdapter;
    /**
     * Per group position, a map from child position to whether that row's detail area is expanded.
     * Rows are re-inflated on every call, so this is the only place the expanded state survives.
     */
    private SparseArray<SparseArray<Boolean>> childMap = new SparseArray<>();
    /**
     * Scratch reference that getChildView and the title click handler reassign from childMap. It
     * holds no state of its own between calls.
     */
    private SparseArray<Boolean> isOpen = new SparseArray<>();
    /**
     * Inspection date as "yyyy-MM-dd", parsed by setDeadLine. When it is empty, rows show the
     * deadline already stored on the item instead of computing one.
     */
    public String checkDate;
    /**
     * Read once in the constructor. 0 shows ll_item and hides ll_issue, 1 does the reverse, and
     * any other value leaves both at their layout defaults.
     */
    private int useIssueReCheck;
    /**
     * 父节点的View展示
     */
    static class GroupViewHorder {
        /**
         * Holder built fresh for each group view and never stored on the view, so it only groups
         * the findViewById results for the current call.
         */
        LinearLayout checkDetail;
        ImageView iv_arrow;
        TextView tv_detail_title;
    }

    /**
     * 子节点的View展示
     */
    static class ChildViewHorder {
        /**
         * Filled from setDeadLine when checkDate is set, otherwise from the item's stored
         * deadline.
         */
        TextView tv_dead_line;
        TextView tv_title;
        RelativeLayout rl_title;
        TextView tv_check_status;
        LinearLayout ll_content;
        RelativeLayout rl_ProStandard;
        TextView tv_ProStandard;
        TextView tv_SubContractor;
        TextView tv_OperMethod;
        RelativeLayout rl_OperMethod;
        RelativeLayout rl_NationalStandard;
        TextView tv_NationalStandard;
        TextView tv_line;
        RadioButton tv_unselect;
        RadioButton tv_qualified;
        RadioButton tv_unqualified;
        RelativeLayout rl_NotQualDes;
        TextView tv_NotQualDes;
        RelativeLayout rl_QuesClassify;
        TextView tv_QuesClassify;
        RelativeLayout rl_problem;
        ImageView iv_add_pro;
        ViewGroupForListView lv_pro;
        RelativeLayout rl_addaccessories;
        TextView tv_accessories;
        RelativeLayout rl_severity_level;
        TextView tv_severity_level;
        ImageView iv_search;
    }

    /**
     * Only stores the arguments and reads one preference. context must be non-null, because it is
     * used immediately for SharedPreferences.
     */
    public CheckItemsAdapter(List<ParentItem> list, int checktype, int type, Context context, Activity activity,
            boolean islocal, int ReadOnly, String checkDate) {
        this.list = list;
        this.checktype = checktype;
        this.type = type;
        this.ReadOnly = ReadOnly;
        this.activity = activity;
        this.context = context;
        this.islocal = islocal;
        this.checkDate = checkDate;
        // Reads the private "Config" file, with 0 as the default. Because the value is read only
        // here, a changed setting takes effect only when a new adapter is built.
        SharedPreferences sp = context.getSharedPreferences("Config", Activity.MODE_PRIVATE);
        useIssueReCheck = sp.getInt("UseIssueReCheck", 0);
    }

    @Override
    public int getGroupCount() {
        // A null list counts as zero groups.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Guards only against a null or empty list. A non-empty list still needs a valid
        // groupPosition, or list.get throws.
        if (null == list || list.size() == 0) {
            return 0;
        }
        UndertakeCheckItems checkItems = list.get(groupPosition).getUndertakeCheckItems();
        if (null == checkItems) {
            return 0;
        }
        List<UndertakeCheckItem> checks = checkItems.getUndertakeCheckItems();
        // Yields 0 for a null or empty inner list and its size otherwise. getChildView relies on
        // this: the list view never asks for a child of a group that reports 0.
        return null == checks || checks.size() == 0 ? 0 : checks.size();
    }

    @Override
    public ParentItem getGroup(int groupPosition) {
        // Returns null for a missing or empty list rather than throwing.
        return null == list || list.size() == 0 ? null : list.get(groupPosition);
    }

    @Override
    public UndertakeCheckItem getChild(int groupPosition, int childPosition) {
        if (list == null || list.size() == 0) {
            return null;
        }
        UndertakeCheckItems checkItems = list.get(groupPosition).getUndertakeCheckItems();
        if (null == checkItems) {
            return null;
        }
        List<UndertakeCheckItem> checks = checkItems.getUndertakeCheckItems();
        // Returns null when the group has no items, and otherwise relies on childPosition being
        // within range.
        return null == checks || checks.size() == 0 ? null : checks.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions. That is acceptable only because hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Children in different groups share the same ids, for example child 0 of every group
        // returns 0. No stable-id behaviour can rely on these values.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Positions shift whenever list changes, so ids are declared unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated each time. All of the row's appearance
        // below must therefore be set on every call.
        GroupViewHorder horder = new GroupViewHorder();
        convertView = View.inflate(context, R.layout.item_check_detail, null);
        horder.checkDetail = (LinearLayout) convertView.findViewById(R.id.ly_detailZ);
        horder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_detailZ);
        horder.tv_detail_title = (TextView) convertView.findViewById(R.id.tv_detailZ);
        ParentItem parentItem = list.get(groupPosition);
        String parentItemName = parentItem.getParentItemName();
        UndertakeCheckItems checkItems = parentItem.getUndertakeCheckItems();
        List<UndertakeCheckItem> checks = null;
        if (checkItems != null) {
            checks = checkItems.getUndertakeCheckItems();
        }
        if (checks != null) {
            // For a group named "Walls" with 3 items, the title reads "Walls(3)". A group without
            // an item list reads "Walls(0)".
            horder.tv_detail_title.setText(parentItemName + "(" + checks.size() + ")");
        } else {
            horder.tv_detail_title.setText(parentItemName + "(" + 0 + ")");
        }
        // A down arrow marks an expanded group and a right arrow a collapsed one.
        if (isExpanded) {
            horder.iv_arrow.setImageResource(R.drawable.ic_shixin_jiantou_xia);
        } else {
            horder.iv_arrow.setImageResource(R.drawable.ic_shixin_jiantou_you);
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        // Holder is local to this call. The click listeners capture it, together with the
        // positions and the item, as final variables.
        final ChildViewHorder viewHolder = new ChildViewHorder();
        ParentItem parentItem = list.get(groupPosition);
        UndertakeCheckItems checkItems = parentItem.getUndertakeCheckItems();
        // Not null-checked here. getChildrenCount returns 0 for a null container or list, so the
        // list view never calls this for such a group.
        final List<UndertakeCheckItem> checks = checkItems.getUndertakeCheckItems();
        final UndertakeCheckItem checkItem = checks.get(childPosition);
        // issues may remain null. It is passed to IssueAdapter and is counted when deciding the
        // status label.
        Issues refectifyRequirement = checkItem.getIssues();
        List<Issue> issues = null;
        if (refectifyRequirement != null) {
            issues = refectifyRequirement.getIssues();
        }
        // New inflation every time, so the expanded state, enabling and texts are all restored
        // below from checkItem and childMap.
        convertView = View.inflate(context, R.layout.undertakecheckitem, null);
        LinearLayout ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
        LinearLayout ll_issue = (LinearLayout) convertView.findViewById(R.id.ll_issue);
        // Switches between the item section and the issue section of the layout according to the
        // preference.
        if (useIssueReCheck == 0) {
            ll_item.setVisibility(View.VISIBLE);
            ll_issue.setVisibility(View.GONE);
        } else if (useIssueReCheck == 1) {
            ll_item.setVisibility(View.GONE);
            ll_issue.setVisibility(View.VISIBLE);
        }
        viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        viewHolder.rl_title = (RelativeLayout) convertView.findViewById(R.id.rl_title);
        viewHolder.tv_check_status = (TextView) convertView.findViewById(R.id.tv_check_status);
        viewHolder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
        viewHolder.rl_ProStandard = (RelativeLayout) convertView.findViewById(R.id.rl_ProStandard);
        viewHolder.tv_ProStandard = (TextView) convertView.findViewById(R.id.tv_ProStandard);
        viewHolder.tv_SubContractor = (TextView) convertView.findViewById(R.id.tv_SubContractor);
        viewHolder.tv_OperMethod = (TextView) convertView.findViewById(R.id.tv_OperMethod);
        viewHolder.rl_OperMethod = (RelativeLayout) convertView.findViewById(R.id.rl_OperMethod);
        viewHolder.rl_NationalStandard = (RelativeLayout) convertView.findViewById(R.id.rl_NationalStandard);
        viewHolder.tv_NationalStandard = (TextView) convertView.findViewById(R.id.tv_NationalStandard);
        viewHolder.tv_line = (TextView) convertView.findViewById(R.id.tv_line);
        viewHolder.tv_unselect = (RadioButton) convertView.findViewById(R.id.tv_unselect);
        viewHolder.tv_qualified = (RadioButton) convertView.findViewById(R.id.tv_qualified);
        viewHolder.tv_unqualified = (RadioButton) convertView.findViewById(R.id.tv_unqualified);
        viewHolder.rl_NotQualDes = (RelativeLayout) convertView.findViewById(R.id.rl_NotQualDes);
        viewHolder.tv_NotQualDes = (TextView) convertView.findViewById(R.id.tv_NotQualDes);
        viewHolder.rl_QuesClassify = (RelativeLayout) convertView.findViewById(R.id.rl_QuesClassify);
        viewHolder.tv_QuesClassify = (TextView) convertView.findViewById(R.id.tv_QuesClassify);
        viewHolder.rl_problem = (RelativeLayout) convertView.findViewById(R.id.rl_problem);
        viewHolder.iv_add_pro = (ImageView) convertView.findViewById(R.id.iv_add_pro);
        viewHolder.lv_pro = (ViewGroupForListView) convertView.findViewById(R.id.lv_pro);
        viewHolder.rl_addaccessories = (RelativeLayout) convertView.findViewById(R.id.rl_addaccessories);
        viewHolder.tv_accessories = (TextView) convertView.findViewById(R.id.tv_accessories);
        viewHolder.rl_severity_level = (RelativeLayout) convertView.findViewById(R.id.rl_severity_level);
        viewHolder.tv_severity_level = (TextView) convertView.findViewById(R.id.tv_severity_level);
        viewHolder.tv_dead_line = (TextView) convertView.findViewById(R.id.tv_dead_line);
        // Guards against a null element stored in the item list.
        if (checkItem != null) {
            // Initial enabling follows type only. The conclusion id handled further down can then
            // disable these controls again.
            if (type == 1) {
                setViewEnabled(viewHolder.rl_QuesClassify, viewHolder.rl_severity_level, true);
                viewHolder.iv_add_pro.setVisibility(View.VISIBLE);
                viewHolder.rl_problem.setEnabled(true);
            } else {
                setViewEnabled(viewHolder.rl_QuesClassify, viewHolder.rl_severity_level, false);
                viewHolder.iv_add_pro.setVisibility(View.GONE);
                viewHolder.rl_problem.setEnabled(false);
            }
            viewHolder.tv_title.setText(checkItem.getCheckItemName());
            // Long texts are cut to keep the row compact. A name longer than 12 characters shows
            // its first 11 plus "...", so a 15-character name shows 11 characters and the
            // ellipsis, while a 12-character name is shown whole. The full text opens through the
            // row's click handler.
            if (!TextUtils.isEmpty(checkItem.getCheckItemName())) {
                if (checkItem.getCheckItemName().length() > 12) {
                    viewHolder.tv_ProStandard.setText(checkItem.getCheckItemName().substring(0, 11) + "...");
                } else {
                    viewHolder.tv_ProStandard.setText(checkItem.getCheckItemName());
                }
            }
            viewHolder.tv_SubContractor.setText(checkItem.getSubContractor());
            // Same 12/11 truncation rule as the item name.
            if (!TextUtils.isEmpty(checkItem.getOperMethod())) {
                if (checkItem.getOperMethod().length() > 12) {
                    viewHolder.tv_OperMethod.setText(checkItem.getOperMethod().substring(0, 11) + "...");
                } else {
                    viewHolder.tv_OperMethod.setText(checkItem.getOperMethod());
                }
            }
            // Check type 2 hides the national-standard row and its separator. Otherwise only the
            // row is made visible again; the separator keeps its freshly inflated default.
            if (checkItem.getCheckTypeID() == 2) {
                viewHolder.rl_NationalStandard.setVisibility(View.GONE);
                viewHolder.tv_line.setVisibility(View.GONE);
            } else {
                viewHolder.rl_NationalStandard.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(checkItem.getNationalStandard())) {
                    if (checkItem.getNationalStandard().length() > 12) {
                        viewHolder.tv_NationalStandard
                                .setText(checkItem.getNationalStandard().substring(0, 11) + "...");
                    } else {
                        viewHolder.tv_NationalStandard.setText(checkItem.getNationalStandard());
                    }
                }
            }
            // The conclusion code comes from ConclusionID when checktype is 0 and from
            // ReConclusionID when it is 1. Codes are 0 = not inspected, 1 = qualified, 2 =
            // unqualified. Any other code matches no branch, so the radios keep their layout
            // defaults.
            int id =0;
            if(checktype==0){
                id = checkItem.getConclusionID();
            } else if(checktype==1){
                id = checkItem.getReConclusionID();
            }
            // Not inspected or qualified: the note, classification, severity and add-problem
            // controls are turned off whatever type is, overriding the earlier type-based
            // enabling.
            if (id == 0) {
                selectunselect(viewHolder.tv_unselect, viewHolder.tv_qualified, viewHolder.tv_unqualified);
                setViewEnabled(viewHolder.rl_NotQualDes, viewHolder.rl_QuesClassify, viewHolder.rl_severity_level,
                        false);
                viewHolder.iv_add_pro.setVisibility(View.GONE);
                viewHolder.rl_problem.setEnabled(false);
            } else if (id == 1) {
                selectqualied(viewHolder.tv_unselect, viewHolder.tv_qualified, viewHolder.tv_unqualified);
                setViewEnabled(viewHolder.rl_NotQualDes, viewHolder.rl_QuesClassify, viewHolder.rl_severity_level,
                        false);
                viewHolder.iv_add_pro.setVisibility(View.GONE);
                viewHolder.rl_problem.setEnabled(false);
            } else if (id == 2) {
                selectunqualied(viewHolder.tv_unselect, viewHolder.tv_qualified, viewHolder.tv_unqualified);
                // The same view is passed twice, so only the note row is enabled here. The
                // classification, severity and add-problem controls open up only when type is 1.
                setViewEnabled(viewHolder.rl_NotQualDes, viewHolder.rl_NotQualDes, true);
                if (type == 1) {
                    setViewEnabled(viewHolder.rl_QuesClassify, viewHolder.rl_severity_level, true);
                    viewHolder.iv_add_pro.setVisibility(View.VISIBLE);
                    viewHolder.rl_problem.setEnabled(true);
                }
            }
            // Only type 1 lets the user change the conclusion.
            if (type == 1) {
                setViewEnabled(viewHolder.tv_qualified, viewHolder.tv_unqualified, viewHolder.tv_unselect, true);
            } else {
                setViewEnabled(viewHolder.tv_qualified, viewHolder.tv_unqualified, viewHolder.tv_unselect, false);
            }
            // Same 12/11 truncation rule for the supplementary note.
            if (!TextUtils.isEmpty(checkItem.getNotQualDes())) {
                if (checkItem.getNotQualDes().length() > 12) {
                    viewHolder.tv_NotQualDes.setText(checkItem.getNotQualDes().substring(0, 11) + "...");
                } else {
                    viewHolder.tv_NotQualDes.setText(checkItem.getNotQualDes());
                }
            }
            List<Accessory> itemPhotos = checkItem.getItemPhotos();
            String QuesClassify = checkItem.getQuesClassify();
            checkItem.getQuests();
            // A classification equal to the literal text "null" is treated as empty and not
            // displayed.
            if (!TextUtils.isEmpty(QuesClassify) && !QuesClassify.equals("null")) {
                viewHolder.tv_QuesClassify.setText(QuesClassify);
            }
            // A severity id of 0 means none is set, so no lookup is made and no deadline is shown.
            int severitylevelid = checkItem.getSeverityLevelID();
            if (severitylevelid != 0) {
                UndertakeBaseDataDb db = new UndertakeBaseDataDb();
                // Resolves the id to a name for the current UserID, then closes the shared
                // database right away.
                String severityLevelName = db.getSeverityLevelByID(severitylevelid,
                        CommonHelper.getConfigSingleIntKey(context, "UserID"));
                DatabaseManager.getInstance().closeDatabase();
                if (!TextUtils.isEmpty(severityLevelName)) {
                    viewHolder.tv_severity_level.setText(severityLevelName);
                    // When a check date is known, the deadline is recomputed and also written back
                    // into the item. Otherwise the stored deadline is shown. Neither happens if
                    // the name lookup comes back empty.
                    if (!TextUtils.isEmpty(checkDate)) {
                        setDeadLine(groupPosition, childPosition, viewHolder.tv_dead_line, severityLevelName);
                    } else {
                        String deadline = checkItem.getDeadLine();
                        if (!TextUtils.isEmpty(deadline)) {
                            viewHolder.tv_dead_line.setText(deadline);
                        }
                    }
                }
            }
            // Local rows count only attached photo objects. Remote rows also count a positive
            // accessory id or accessory size as "has pictures".
            if (islocal) {
                if (itemPhotos != null && itemPhotos.size() > 0) {
                    viewHolder.tv_accessories.setText("有图片");
                } else {
                    viewHolder.tv_accessories.setText("无图片");
                }
            } else {
                if (checkItem.getAccesoriesID() > 0 || checkItem.getAccesoriesize() > 0
                        || (itemPhotos != null && itemPhotos.size() > 0)) {
                    viewHolder.tv_accessories.setText("有图片");
                } else {
                    viewHolder.tv_accessories.setText("无图片");
                }
            }
            // Labels the row as not inspected, in blue, or inspected, in grey. The issue list is
            // shown only for an unqualified conclusion.
            if (id == 0) {
                viewHolder.tv_check_status.setText("(未查验)");
                viewHolder.tv_check_status
                        .setTextColor(context.getResources().getColor(R.color.bluemenu));
                viewHolder.lv_pro.setVisibility(View.GONE);
            } else if (id == 1) {
                viewHolder.tv_check_status.setText("(已查验)");
                viewHolder.tv_check_status
                        .setTextColor(context.getResources().getColor(R.color.jz_gray_78));
                viewHolder.lv_pro.setVisibility(View.GONE);
            } else if (id == 2) {
                // An unqualified row counts as inspected if it has at least one issue, or if it
                // has a non-"null" classification plus some evidence. For local rows, evidence is
                // attached photos, files found in PhotoDb for phototype 26 keyed by group, child
                // and MsgID, or a positive accessory id. Example: classification set but no
                // photos, files or id gives "(未查验)".
                if (islocal) {
                    PhotoDb pDb = new PhotoDb();
                    List<String> paths = pDb.getFiles(26, groupPosition, childPosition, checkItem.getMsgID());
                    DatabaseManager.getInstance().closeDatabase();
                    if ((issues != null && issues.size() > 0) || (!TextUtils.isEmpty(QuesClassify)
                            && !"null".equals(QuesClassify) && ((itemPhotos != null && itemPhotos.size() > 0) || paths.size() > 0 || checkItem.getAccesoriesID() > 0))) {
                        viewHolder.tv_check_status.setText("(已查验)");
                        viewHolder.tv_check_status
                                .setTextColor(context.getResources().getColor(R.color.jz_gray_78));
                    } else {
                        viewHolder.tv_check_status.setText("(未查验)");
                        viewHolder.tv_check_status
                                .setTextColor(context.getResources().getColor(R.color.bluemenu));
                    }
                } else {
                    // The remote rule matches the local one, except that evidence is photos, a
                    // positive accessory id or a positive accessory size, with no PhotoDb lookup.
                    if ((issues != null && issues.size() > 0) || (!TextUtils.isEmpty(QuesClassify)
                            && !"null".equals(QuesClassify) && ((itemPhotos != null && itemPhotos.size() > 0) || checkItem.getAccesoriesID() > 0 || checkItem.getAccesoriesize() > 0))) {
                        viewHolder.tv_check_status.setText("(已查验)");
                        viewHolder.tv_check_status
                                .setTextColor(context.getResources().getColor(R.color.jz_gray_78));
                    } else {
                        viewHolder.tv_check_status.setText("(未查验)");
                        viewHolder.tv_check_status
                                .setTextColor(context.getResources().getColor(R.color.bluemenu));
                    }
                }
                viewHolder.lv_pro.setVisibility(View.VISIBLE);
            }
            // Each row gets its own IssueAdapter with its positions, the item and this adapter, so
            // the issue list can address the same item.
            issueAdapter = new IssueAdapter(context, issues, activity, groupPosition, childPosition, checkItem, this);
            viewHolder.lv_pro.setAdapter(issueAdapter);

            // Opens the full, untruncated item name in a non-editable viewer. It is started
            // without a result, so nothing comes back.
            viewHolder.rl_ProStandard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetailTextActivity.class);
                    intent.putExtra("title", "查验项目");
                    intent.putExtra("editable", false);
                    intent.putExtra("text", checkItem.getCheckItemName());
                    intent.putExtra("groupPosition", groupPosition);
                    intent.putExtra("childPosition", childPosition);
                    activity.startActivity(intent);
                }
            });

            // Same read-only viewer, showing the full operation method.
            viewHolder.rl_OperMethod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetailTextActivity.class);
                    intent.putExtra("title", "操作方法");
                    intent.putExtra("editable", false);
                    intent.putExtra("text", checkItem.getOperMethod());
                    intent.putExtra("groupPosition", groupPosition);
                    intent.putExtra("childPosition", childPosition);
                    activity.startActivity(intent);
                }
            });

            // Same read-only viewer, showing the full national standard.
            viewHolder.rl_NationalStandard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetailTextActivity.class);
                    intent.putExtra("title", "国家标准");
                    intent.putExtra("editable", false);
                    intent.putExtra("text", checkItem.getNationalStandard());
                    intent.putExtra("groupPosition", groupPosition);
                    intent.putExtra("childPosition", childPosition);
                    activity.startActivity(intent);
                }
            });

            // Each radio handler acts only when its button ends up checked, then calls
            // selectunselect, selectqualied or selectunqualied to clear the other two. Resetting
            // to not inspected clears the note, classification and issue type ids on both the view
            // and the item. It leaves Conclusion, severity and issues untouched.
            viewHolder.tv_unselect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewHolder.tv_unselect.isChecked()) {
                        selectunselect(viewHolder.tv_unselect, viewHolder.tv_qualified, viewHolder.tv_unqualified);
                        viewHolder.tv_NotQualDes.setText("");
                        viewHolder.tv_QuesClassify.setText("");
                        setViewEnabled(viewHolder.rl_NotQualDes, viewHolder.rl_QuesClassify,
                                viewHolder.rl_severity_level, false   );
                        viewHolder.iv_add_pro.setVisibility(View.GONE);
                        viewHolder.rl_problem.setEnabled(false);
                        viewHolder.lv_pro.setVisibility(View.GONE);
                        checkItem.setNotQualDes("");
                        checkItem.setQuesClassify("");
                        checkItem.setIssueTypeIds("");
                        viewHolder.tv_check_status.setText("(未查验)");
                        viewHolder.tv_check_status
                                .setTextColor(context.getResources().getColor(R.color.bluemenu));
                        // The code is written to ConclusionID for checktype 0 and to
                        // ReConclusionID for any other value.
                        if(checktype == 0){
                            checkItem.setConclusionID(0);
                        } else {
                            checkItem.setReConclusionID(0);
                        }

                        // Puts the edited item back through each level of the hierarchy at the
                        // same positions, so list holds the change.
                        checks.set(childPosition, checkItem);
                        checkItems.setUndertakeCheckItems(checks);
                        parentItem.setUndertakeCheckItems(checkItems);
                        list.set(groupPosition, parentItem);
                    }
                }
            });
            // Marking qualified sets Conclusion to "合格", clears the same three fields as the reset
            // handler and labels the row inspected at once.
            viewHolder.tv_qualified.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewHolder.tv_qualified.isChecked()) {
                        selectqualied(viewHolder.tv_unselect, viewHolder.tv_qualified, viewHolder.tv_unqualified);
                        viewHolder.tv_NotQualDes.setText("");
                        viewHolder.tv_QuesClassify.setText("");
                        setViewEnabled(viewHolder.rl_NotQualDes, viewHolder.rl_QuesClassify,
                                viewHolder.rl_severity_level, false);
                        viewHolder.iv_add_pro.setVisibility(View.GONE);
                        viewHolder.rl_problem.setEnabled(false);
                        viewHolder.lv_pro.setVisibility(View.GONE);
                        checkItem.setConclusion("合格");
                        checkItem.setNotQualDes("");
                        checkItem.setQuesClassify("");
                        checkItem.setIssueTypeIds("");
                        viewHolder.tv_check_status.setText("(已查验)");
                        viewHolder.tv_check_status
                                .setTextColor(context.getResources().getColor(R.color.jz_gray_78));
                        if(checktype == 0){
                            checkItem.setConclusionID(1);
                        } else {
                            checkItem.setReConclusionID(1);
                        }
                        checks.set(childPosition, checkItem);
                        checkItems.setUndertakeCheckItems(checks);
                        parentItem.setUndertakeCheckItems(checkItems);
                        list.set(groupPosition, parentItem);
                    }
                }
            });
            // Marking unqualified enables the detail controls and keeps any existing
            // classification and issues, setting Conclusion to "不合格".
            viewHolder.tv_unqualified.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewHolder.tv_unqualified.isChecked()) {
                        selectunqualied(viewHolder.tv_unselect, viewHolder.tv_qualified, viewHolder.tv_unqualified);
                        setViewEnabled(viewHolder.rl_NotQualDes, viewHolder.rl_QuesClassify,
                                viewHolder.rl_severity_level, true);
                        viewHolder.iv_add_pro.setVisibility(View.VISIBLE);
                        viewHolder.rl_problem.setEnabled(true);
                        viewHolder.lv_pro.setVisibility(View.VISIBLE);
                        checkItem.setConclusion("不合格");
                        Issues issue = checkItem.getIssues();
                        String quesClsssify = checkItem.getQuesClassify();
                        if (issue != null) {
                            List<Issue> issues = issue.getIssues();
                            if (issues != null) {
                                issues.size();
                            }
                        }
                        // The && binds tighter than ||, so this reads as "has issues, or
                        // (classification non-empty and not "null")". Unlike getChildView, no
                        // photo evidence is required for the inspected label here.
                        if (((issue != null && issue.getIssues() != null && issue.getIssues().size() > 0)) || (!TextUtils.isEmpty(quesClsssify)) && !"null".equals(quesClsssify)) {
                            viewHolder.tv_check_status.setText("(已查验)");
                            viewHolder.tv_check_status
                                    .setTextColor(context.getResources().getColor(R.color.jz_gray_78));
                        } else {
                            viewHolder.tv_check_status.setText("(未查验)");
                            viewHolder.tv_check_status
                                    .setTextColor(context.getResources().getColor(R.color.bluemenu));
                        }
                        if(checktype == 0){
                            checkItem.setConclusionID(2);
                        } else {
                            checkItem.setReConclusionID(2);
                        }
                        checks.set(childPosition, checkItem);
                        checkItems.setUndertakeCheckItems(checks);
                        parentItem.setUndertakeCheckItems(checkItems);
                        list.set(groupPosition, parentItem);
                    }
                }
            });

            // Request code 0. The note is editable for type 1 and read-only for type 2; for other
            // types no "editable" extra is sent.
            viewHolder.rl_NotQualDes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetailTextActivity.class);
                    intent.putExtra("title", "补充说明");
                    if (type == 2) {
                        intent.putExtra("editable", false);
                    } else if (type == 1) {
                        intent.putExtra("editable", true);
                    }
                    intent.putExtra("text", checkItem.getNotQualDes());
                    intent.putExtra("groupPosition", groupPosition);
                    intent.putExtra("childPosition", childPosition);
                    activity.startActivityForResult(intent, 0);
                    Log.d("debugtag","0groupPosition = "+groupPosition+",childPosition = "+childPosition);
                }
            });

            // Request code 1. Sends the current question list, selected names and issue type ids
            // so the picker can start from the existing selection.
            viewHolder.rl_QuesClassify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SelectProbTypeActivity.class);
                    intent.putExtra("groupPosition", groupPosition);
                    intent.putExtra("childPosition", childPosition);
                    intent.putExtra("quests", checkItem.getQuests());
                    intent.putExtra("selectnames", checkItem.getQuesClassify());
                    intent.putExtra("IssueTypeIds", checkItem.getIssueTypeIds());
                    activity.startActivityForResult(intent, 1);
                }
            });

            // Request code 11. Only the positions are sent; the host is expected to write the
            // chosen level back into the item.
            viewHolder.rl_severity_level.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SelectSeverityLevelActivity.class);
                    intent.putExtra("groupPosition", groupPosition);
                    intent.putExtra("childPosition", childPosition);
                    activity.startActivityForResult(intent, 11);
                }
            });

            // Request code 2. The "type" extra is 0 when ReadOnly is 1 or type is 2 or 3;
            // otherwise local rows pass type and remote rows pass 3. Example: islocal true, type
            // 1, ReadOnly 0 gives type 1, phototype 26, local 0. Note that the "local" extra is 0
            // for local rows and 1 for remote ones.
            viewHolder.rl_addaccessories.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, PictureActivity.class);
                    i.putExtra("groupPosition", groupPosition);
                    i.putExtra("childPosition", childPosition);
                    if (islocal) {
                        if (ReadOnly == 1 || type == 2 || type == 3) {
                            i.putExtra("type", 0);
                        } else {
                            i.putExtra("type", type);
                        }
                        i.putExtra("phototype", 26);
                        i.putExtra("local", 0);
                    } else {
                        if (ReadOnly == 1 || type == 2 || type == 3) {
                            i.putExtra("type", 0);
                        } else {
                            i.putExtra("type", 3);
                        }
                        i.putExtra("local", 1);
                        i.putExtra("accessoriesid", checkItem.getAccesoriesID());
                        Log.d("debugtag", "accessoriesid = " + checkItem.getAccesoriesID());
                        i.putExtra("phototype", 24);
                    }
                    // The cast requires getItemPhotos to return an ArrayList or null; any other
                    // List implementation throws ClassCastException when the row is clicked.
                    i.putExtra("ItemPhotos", (ArrayList<Accessory>) checkItem.getItemPhotos());
                    i.putExtra("DetailID", checkItem.getDetailID());
                    i.putExtra("outId", checkItem.getMsgID());
                    // Tells the photo screen whether the row is currently marked unqualified,
                    // based on the live radio state rather than the stored id.
                    if (viewHolder.tv_unqualified.isChecked()) {
                        i.putExtra("unqualified", true);
                    } else {
                        i.putExtra("unqualified", false);
                    }

                    activity.startActivityForResult(i, 2);
                }
            });
            // Request code 12. issuePosition -1 means a new problem rather than an existing one.
            // The extras follow the same type, phototype and local rules as the photo click, but
            // remote rows explicitly send no accessory id and null picture lists.
            viewHolder.rl_problem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CheckProblemActivity.class);
                    intent.putExtra("groupPosition", groupPosition);
                    intent.putExtra("childPosition", childPosition);
                    intent.putExtra("issuePosition", -1);
                    if (islocal) {
                        if (ReadOnly == 1 || type == 2 || type == 3) {
                            intent.putExtra("type", 0);
                        } else {
                            intent.putExtra("type", type);
                        }
                        intent.putExtra("phototype", 26);
                        intent.putExtra("local", 0);
                    } else {
                        if (ReadOnly == 1 || type == 2 || type == 3) {
                            intent.putExtra("type", 0);
                        } else {
                            intent.putExtra("type", 3);
                        }
                        intent.putExtra("local", 1);
                        intent.putExtra("accessoriesid", 0);
                        intent.putExtra("phototype", 24);
                        ArrayList<Accessory> accessoryList = null;
                        intent.putStringArrayListExtra("picstr", null);
                        intent.putExtra("ItemPhotos", accessoryList);
                    }
                    intent.putExtra("DetailID", checkItem.getDetailID());
                    intent.putExtra("outId", checkItem.getMsgID());
                    intent.putExtra("quests", checkItem.getQuests());
                    // The check date is passed on so the problem screen can work from the same
                    // date setDeadLine uses.
                    intent.putExtra("checkDate", checkDate);
                    Log.d("debugtag","checkdate = "+checkDate);
                    activity.startActivityForResult(intent,
                            12);
                }
            });

            // Toggles the row's detail area and records the new state in childMap. The first click
            // in a group creates that group's map and opens the row; later clicks flip the stored
            // value, with a missing value treated as closed.
            viewHolder.rl_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isOpen = childMap.get(groupPosition);
                    if (isOpen == null) {
                        isOpen = new SparseArray();
                        viewHolder.ll_content.setVisibility(View.VISIBLE);
                        isOpen.put(childPosition, true);
                    } else {
                        Boolean open = isOpen.get(childPosition);
                        if (open != null && open == true) {
                            viewHolder.ll_content.setVisibility(View.GONE);
                            isOpen.put(childPosition, false);
                        } else {
                            viewHolder.ll_content.setVisibility(View.VISIBLE);
                            isOpen.put(childPosition, true);
                        }
                    }
                    childMap.put(groupPosition, isOpen);
                }
            });

            // Restores the expanded state after re-inflation. A group with no map, or a child with
            // no entry, stays collapsed.
            isOpen = childMap.get(groupPosition);
            if (isOpen == null) {
                viewHolder.ll_content.setVisibility(View.GONE);
            } else {
                Boolean open = isOpen.get(childPosition);
                if (open != null && open == true) {
                    viewHolder.ll_content.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ll_content.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable as a whole; all interaction goes through the click listeners
        // inside each row.
        return false;
    }

    /**
     * Sets all three buttons explicitly so exactly one is checked: qualified here, unselected and
     * unqualified in the next two helpers.
     */
    private void selectqualied(RadioButton unselect, RadioButton qualified, RadioButton unqualified) {
        qualified.setChecked(true);
        unselect.setChecked(false);
        unqualified.setChecked(false);
    }

    private void selectunqualied(RadioButton unselect, RadioButton qualified, RadioButton unqualified) {
        unqualified.setChecked(true);
        unselect.setChecked(false);
        qualified.setChecked(false);
    }

    private void selectunselect(RadioButton unselect, RadioButton qualified, RadioButton unqualified) {
        unselect.setChecked(true);
        qualified.setChecked(false);
        unqualified.setChecked(false);
    }

    /**
     * Sets both clickable and enabled. In getChildView this runs before the click listeners are
     * attached, and attaching a listener makes a view clickable again, so the disabled state is
     * what actually blocks the clicks.
     */
    private void setViewEnabled(View view, View view1, View view2, boolean enable) {
        view.setClickable(enable);
        view.setEnabled(enable);
        view1.setClickable(enable);
        view1.setEnabled(enable);
        view2.setClickable(enable);
        view2.setEnabled(enable);
    }

    /**
     * Two-view variant with the same rule. Passing the same view twice simply affects that one
     * view.
     */
    private void setViewEnabled(View view, View view1, boolean enable) {
        view.setClickable(enable);
        view.setEnabled(enable);
        view1.setClickable(enable);
        view1.setEnabled(enable);
    }

    /**
     * Computes the deadline as the check date plus the severity level's response days, then shows
     * it and stores it on the item at the given positions. The level is looked up by name for the
     * current UserID.
     */
    private void setDeadLine(int groupposition, int childposition, TextView textView, String severitylevelname) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        UndertakeBaseDataDb basedb = new UndertakeBaseDataDb();
        if (!TextUtils.isEmpty(severitylevelname)) {
            SeverityLevel severity = basedb.querySeverityLevel(CommonHelper.getConfigSingleIntKey(context, "UserID").intValue(), severitylevelname);
            if (severity != null) {
                long checkTime = 0L;
                try {
                    // If checkDate cannot be parsed, the stack trace is printed and checkTime
                    // stays 0, so the deadline is counted from the epoch instead of the check
                    // date.
                    Date date = sdf.parse(checkDate);
                    checkTime = date.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The long literals keep the product in long arithmetic. Example: 3 response days
                // adds 3 × 86,400,000 = 259,200,000 ms, so the formatted date is three days after
                // checkDate.
                long deadline = checkTime + severity.getResponseDays() * 24L * 60L * 60L * 1000L;
                String deadlineText = sdf.format(new Date(deadline));
                textView.setText(deadlineText);
                ParentItem group = list.get(groupposition);
                UndertakeCheckItems checkitems = group.getUndertakeCheckItems();
                List<UndertakeCheckItem> checktems = checkitems.getUndertakeCheckItems();
                UndertakeCheckItem item = checktems.get(childposition);
                // Storing the text on the item lets it be saved along with the rest of list, not
                // just shown in the row.
                item.setDeadLine(deadlineText);
                checktems.set(childposition, item);
                checkitems.setUndertakeCheckItems(checktems);
                group.setUndertakeCheckItems(checkitems);
                list.set(groupposition, group);
            }
        }
        // Runs even when the name is empty or no severity is found, so the shared database is
        // closed on every path through this method.
        DatabaseManager.getInstance().closeDatabase();
    }
}

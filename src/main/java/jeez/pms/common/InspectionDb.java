package jeez.pms.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.Accessory;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.EquipmentBill;
import jeez.pms.bean.InspectionContent;
import jeez.pms.bean.InspectionContentModel;
import jeez.pms.bean.InspectionResultRI;
import jeez.pms.bean.PointItemViewModel;
import jeez.pms.bean.PointViewModel;

/**
 * Description:巡检单（离线巡检）数据库操作Utiles
 * InspectionBill: downloaded bills; InspectionPoint: their points, one row per inspection item of a
 * point (PointItemViewModel; ID is the point's place in the route); InspectionContent: one row per
 * point of a bill, made at the download (UserID 0) and filled when the point is inspected
 * (IsChecked 1); a point saved offline carries the UserID until it is uploaded (the whole content
 * also kept as XML for its results); InspectionResult: the result choices.
 */
public class InspectionDb {
    private SQLiteDatabase db;
    private final String TB_BILL = "InspectionBill";
    private final String TB_POINT = "InspectionPoint";
    private final String TB_CONTENT = "InspectionContent";
    private final String TB_RESULT = "InspectionResult";
    private final String CONTENT_KEY = "BillID=? and Type=? and ShowNo=? and EquipID=?";

    public InspectionDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    private static String[] args(int... values) {
        String[] a = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            a[i] = String.valueOf(values[i]);
        }
        return a;
    }

    /**
     * Stores the bills with their points and items, and one content row per point to inspect (a bill
     * stored again is replaced); returns the largest BillID given.
     */
    public int insertInspectionBill(List<EquipmentBill> bills) {
        int last = 0;
        db.beginTransaction();
        try {
            for (EquipmentBill bill : bills) {
                deleteInspectionBillInfo(String.valueOf(bill.getBillID()));
                db.insert(TB_BILL, null, DbBean.values(bill));
                java.util.Set<Integer> points = new java.util.HashSet<Integer>();
                for (PointItemViewModel item : bill.getPoints() == null ? new ArrayList<PointItemViewModel>() : bill.getPoints()) {
                    ContentValues values = DbBean.values(item);
                    values.put("BillID", bill.getBillID());
                    db.insert(TB_POINT, null, values);
                    if (points.add(item.getID())) {
                        InspectionContent content = new InspectionContent();
                        content.setBillID(bill.getBillID());
                        content.setLineID(bill.getLineID());
                        content.setLineName(bill.getLine());
                        content.setLineItemID(item.getID());
                        content.setType(item.getPointTY());
                        content.setShowNo(item.getPointShowNo());
                        content.setEquipID(item.getEQID());
                        content.setGoalName(item.getGoalName());
                        content.setPointName(item.getPointName());
                        content.setPointAddress(item.getPointAddress());
                        if (!TextUtils.isEmpty(item.getPointID()) && TextUtils.isDigitsOnly(item.getPointID())) {
                            content.setPointID(Integer.parseInt(item.getPointID()));
                        }
                        db.insert(TB_CONTENT, null, values(content));
                    }
                }
                last = Math.max(last, bill.getBillID());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return last;
    }

    /** A new download replaces the stored bills, with what was inspected of them. */
    public void deleteAll() {
        db.delete(TB_BILL, null, null);
        db.delete(TB_POINT, null, null);
        db.delete(TB_CONTENT, null, null);
    }

    /** The caller closes the cursor. */
    public Cursor getInspectionBills() {
        return db.query(TB_BILL, null, null, null, null, null, "BillID asc");
    }

    public List<EquipmentBill> getInspectionBillsList() {
        return DbBean.readAll(getInspectionBills(), EquipmentBill.class);
    }

    public void deleteInspectionBillInfo(String billID) {
        db.delete(TB_BILL, "BillID=?", new String[]{billID});
        db.delete(TB_POINT, "BillID=?", new String[]{billID});
        db.delete(TB_CONTENT, "BillID=?", new String[]{billID});
    }

    /** The device point the bill's round is at. */
    public void updateShowNoByBillID(int billID, int showNo, int equipID, int pointType) {
        ContentValues values = new ContentValues();
        values.put("ShowNo", showNo);
        values.put("EquipID", equipID);
        values.put("PointType", pointType);
        db.update(TB_BILL, values, "BillID=?", args(billID));
    }

    /** The route of the bill: one row per point (its first item), in route order. */
    public List<PointItemViewModel> getInspectionItem(int billID) {
        return DbBean.readAll(db.rawQuery("select * from " + TB_POINT + " where _id in (select min(_id) from "
                + TB_POINT + " where BillID=? group by ID) order by ID asc, _id asc", args(billID)), PointItemViewModel.class);
    }

    /** Every item of every point of the bill. */
    public List<PointItemViewModel> getPointItems(int billID) {
        return DbBean.readAll(db.query(TB_POINT, null, "BillID=?", args(billID), null, null,
                "PointShowNo asc, _id asc"), PointItemViewModel.class);
    }

    public boolean isHasUnchecked(int billID) {
        return DbBean.intValue(db.rawQuery("select count(1) from " + TB_POINT
                + " where BillID=? and ifnull(IsChecked,0)=0", args(billID))) > 0;
    }

    private PointItemViewModel point(int billID, String pointID) {
        return DbBean.first(db.query(TB_POINT, null, "BillID=? and PointID=?",
                new String[]{String.valueOf(billID), pointID}, null, null, null), PointItemViewModel.class);
    }

    /** The point with the location recorded for it, or null. */
    public PointItemViewModel queryLocation(int billID, int pointID) {
        return point(billID, String.valueOf(pointID));
    }

    public PointItemViewModel queryPointLocation(int billID, int pointID) {
        return point(billID, String.valueOf(pointID));
    }

    /** Records where the point was inspected. */
    public void insertLocation(int billID, String pointID, double longitude, double latitude) {
        ContentValues values = new ContentValues();
        values.put("Longitude", longitude);
        values.put("Latitude", latitude);
        db.update(TB_POINT, values, "BillID=? and PointID=?",
                new String[]{String.valueOf(billID), pointID});
    }

    public void insertLocation(int billID, int pointID, double longitude, double latitude) {
        insertLocation(billID, String.valueOf(pointID), longitude, latitude);
    }

    /** The point of the bill at the show number, equipment and type, or null. */
    public PointViewModel getPoint1(int billID, int showNo, int equipID, int pointType) {
        return DbBean.first(db.rawQuery("select PointID,PointShowNo as ShowNo,EQID as EquipID,PointTY as TY,"
                + "PointName as Name,PointAddress as Address,LineName,ST,PI,GoalScanCode as ScanCode from " + TB_POINT
                + " where BillID=? and PointShowNo=? and EQID=? and PointTY=? order by _id asc limit 1",
                args(billID, showNo, equipID, pointType)), PointViewModel.class);
    }

    /** The show number of the bill's item listItemID, or showNo when there is no such item. */
    public int getPointShowNo(int billID, int listItemID, int showNo) {
        Cursor c = db.query(TB_POINT, new String[]{"PointShowNo"}, "BillID=? and ID=?",
                args(billID, listItemID), null, null, null);
        int value = c.moveToFirst() ? c.getInt(0) : showNo;
        c.close();
        return value;
    }

    private static ContentValues values(InspectionContent content) {
        ContentValues values = DbBean.values(content);
        values.put("ContentXml", XmlHelper.serialize(content));
        return values;
    }

    /**
     * Keeps an inspected point for a later submit (offline), in the point's row when it has one;
     * returns the row's local id (-1 on failure).
     */
    public int insertInspectionContent(InspectionContent content) {
        ContentValues values = values(content);
        values.put("IsChecked", 1);
        String[] key = args(content.getBillID(), content.getType(), content.getShowNo(), content.getEquipID());
        if (db.update(TB_CONTENT, values, CONTENT_KEY, key) > 0) {
            return getInspectionContentId(content.getBillID(), content.getType(), content.getShowNo(), content.getEquipID());
        }
        return (int) db.insert(TB_CONTENT, null, values);
    }

    /**
     * The point was inspected (submitted, or kept offline by insertInspectionContent): its row and its
     * place on the route are checked. Who kept it offline is left as it is.
     */
    public void updateInspectionContent(InspectionContent content, boolean isLost) {
        ContentValues values = values(content);
        values.remove("UserID");
        values.put("IsChecked", 1);
        values.put("IsLost", isLost ? 1 : 0);
        db.update(TB_CONTENT, values, CONTENT_KEY, args(content.getBillID(), content.getType(),
                content.getShowNo(), content.getEquipID()));
        ContentValues checked = new ContentValues();
        checked.put("IsChecked", 1);
        db.update(TB_POINT, checked, "BillID=? and PointTY=? and PointShowNo=? and EQID=?", args(content.getBillID(),
                content.getType(), content.getShowNo(), content.getEquipID()));
    }

    public int getIsChecked(int billID, int pointType, int showNo, int equipID) {
        return DbBean.intValue(db.query(TB_CONTENT, new String[]{"IsChecked"}, CONTENT_KEY,
                args(billID, pointType, showNo, equipID), null, null, null));
    }

    public String getInspectionDate(int billID, int pointType, int showNo, int equipID) {
        return DbBean.stringValue(db.query(TB_CONTENT, new String[]{"Date"}, CONTENT_KEY,
                args(billID, pointType, showNo, equipID), null, null, null));
    }

    public int getInspectionContentId(int billID, int pointType, int showNo, int equipID) {
        return DbBean.intValue(db.query(TB_CONTENT, new String[]{"_id"}, CONTENT_KEY,
                args(billID, pointType, showNo, equipID), null, null, null));
    }

    public InspectionContent getInspectionContentByBillID(int billID, int listItemID) {
        Cursor c = db.query(TB_CONTENT, new String[]{"ContentXml", "IsChecked"}, "BillID=? and LineItemID=?",
                args(billID, listItemID), null, null, "_id desc", "1");
        String xml = c.moveToFirst() ? c.getString(0) : null;
        int checked = xml == null || c.isNull(1) ? 0 : c.getInt(1);
        c.close();
        InspectionContent content = content(xml);
        if (content != null) {
            content.setIsChecked(checked);
        }
        return content;
    }

    private static InspectionContent content(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        try {
            return XmlHelper.read(xml, InspectionContent.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The photos kept with the content (PhotoDb, photo type 6). */
    public List<Accessory> getPhotos(int contentID) {
        return DbBean.readAll(db.query("Photo", null, "KID=? and PhotoType=6", args(contentID),
                null, null, "_id asc"), Accessory.class);
    }

    /** Up to pageSize contents the user has not submitted yet, with results and photos. */
    public List<InspectionContentModel> getInspectionContent(int pageSize, String userID) {
        List<InspectionContentModel> list = new ArrayList<InspectionContentModel>();
        Cursor c = db.rawQuery("select _id as ID,Longitude,Latitude,GoalName,BillID,LineName as Line,UserID,"
                + "PI as Pi,ShowNo,ScanCode,Date,Remark,Type,ContentXml from " + TB_CONTENT
                + " where UserID=? order by _id asc limit ?", new String[]{userID, String.valueOf(pageSize)});
        while (c.moveToNext()) {
            InspectionContentModel m = DbBean.read(c, InspectionContentModel.class);
            InspectionContent content = content(c.getString(c.getColumnIndexOrThrow("ContentXml")));
            if (content != null) {
                m.setResults(content.getInspectionContentResults());
            }
            m.setImages(getPhotos(c.getInt(0)));
            list.add(m);
        }
        c.close();
        return list;
    }

    public boolean hasUnsubmitInspectionContent(int billID) {
        return DbBean.intValue(db.rawQuery("select count(1) from " + TB_CONTENT + " where BillID=? and UserID>0",
                args(billID))) > 0;
    }

    public boolean deleteInspectionContent(int id) {
        return db.delete(TB_CONTENT, "_id=?", args(id)) > 0;
    }

    public void deleteInspectionContent(int[] ids) {
        for (int id : ids) {
            deleteInspectionContent(id);
        }
    }

    public void deleteInspectionContent(int billID, int pointType, int showNo, int equipID) {
        db.delete(TB_CONTENT, CONTENT_KEY, args(billID, pointType, showNo, equipID));
    }

    public void insertInspectionResult(List<InspectionResultRI> list) {
        db.beginTransaction();
        try {
            for (InspectionResultRI item : list) {
                db.insert(TB_RESULT, null, DbBean.values(item));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteInspectionResult() {
        db.delete(TB_RESULT, null, null);
    }

    private List<ContentValue> results(String where, String[] args) {
        List<ContentValue> list = new ArrayList<ContentValue>();
        Cursor c = db.query(TB_RESULT, new String[]{"ID", "Name"}, where, args, null, null, "_id asc");
        while (c.moveToNext()) {
            ContentValue cv = new ContentValue();
            cv.setValue(c.getInt(0));
            cv.setTag(String.valueOf(c.getInt(0)));
            cv.setText(c.getString(1));
            list.add(cv);
        }
        c.close();
        return list;
    }

    /** Result choices as Text name, Value id. */
    public List<ContentValue> getInspectionItemResult() {
        return results(null, null);
    }

    public List<ContentValue> getInspectionItemResultByID(String type) {
        return results("Type=?", new String[]{type});
    }
}

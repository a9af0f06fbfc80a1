/*
 * Stores free-inspection points in two tables with the same columns: downloaded points in one, and
 * points inspected offline and waiting for submit in the other. Writing a point flattens its
 * simple fields through DbBean and its Standards object to XML in StandardsXml; reading rebuilds
 * both. Downloaded points are looked up by equipment or area scan code. The clearing method is
 * static and opens and closes the database itself, while the instance methods use the handle taken
 * at construction.
 */
package jeez.pms.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.InspectionPointFree;
import jeez.pms.bean.Standards;

/**
 * Description:自由巡检数据库操作Utiles
 * FreeInspectionPoint holds the downloaded points, FreeInspectionData the points inspected
 * offline and not submitted yet. A point's Standards (items and results) are kept as XML.
 */
public class FreeInspectionDb {
    private SQLiteDatabase db;
    /**
     * Static so that the static clearInspectionPoint can name it.
     */
    private static final String TB_POINT = "FreeInspectionPoint";
    private final String TB_DATA = "FreeInspectionData";

    public FreeInspectionDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Removes the downloaded points (before a new download). */
    public static void clearInspectionPoint() {
        // Takes its own handle from DatabaseManager; finally hands it back even if the delete
        // throws.
        SQLiteDatabase sdb = DatabaseManager.getInstance().openDatabase();
        try {
            sdb.delete(TB_POINT, null, null);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private static ContentValues values(InspectionPointFree point) {
        ContentValues values = DbBean.values(point);
        // Standards is kept as one XML text column next to the bean's own columns.
        values.put("StandardsXml", XmlHelper.serialize(point.getStandards()));
        return values;
    }

    private static List<InspectionPointFree> points(Cursor c) {
        List<InspectionPointFree> list = new ArrayList<InspectionPointFree>();
        try {
            // Throws if the cursor lacks StandardsXml, so every query passed here must select all
            // columns.
            int xmlColumn = c.getColumnIndexOrThrow("StandardsXml");
            while (c.moveToNext()) {
                InspectionPointFree p = DbBean.read(c, InspectionPointFree.class);
                if (!TextUtils.isEmpty(c.getString(xmlColumn))) {
                    try {
                        // A parse failure is logged, and the point is still returned without its
                        // standards.
                        p.setStandards(XmlHelper.read(c.getString(xmlColumn), Standards.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                list.add(p);
            }
        } finally {
            // The cursor is closed on every path, including when reading throws.
            c.close();
        }
        return list;
    }

    public void insertPoint(List<InspectionPointFree> list) {
        // There is no catch: an exception skips setTransactionSuccessful, so endTransaction rolls
        // back the whole list and the exception reaches the caller.
        db.beginTransaction();
        try {
            for (InspectionPointFree p : list) {
                db.insert(TB_POINT, null, values(p));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<InspectionPointFree> query() {
        return points(db.query(TB_POINT, null, null, null, null, null, "_id asc"));
    }

    /** The downloaded point whose equipment or area has this scan code, or null. */
    public InspectionPointFree getPointInfo(String scanCode) {
        List<InspectionPointFree> list = points(db.query(TB_POINT, null,
                "EquipScanCode=? or AreaScanCode=?", new String[]{scanCode, scanCode}, null, null, "_id asc", "1"));
        return list.isEmpty() ? null : list.get(0);
    }

    /** Keeps an inspected point for a later submit. */
    public boolean insertPointData(InspectionPointFree point) {
        // True unless SQLiteDatabase.insert returned -1.
        return db.insert(TB_DATA, null, values(point)) != -1;
    }

    public boolean hasLocalData(String userID) {
        return DbBean.intValue(db.rawQuery("select count(1) from " + TB_DATA + " where UserID=?",
                new String[]{userID})) > 0;
    }
}

/*
 * Keeps the local MeterList table of meter-reading tasks. Rows arrive either as whole downloaded
 * pages through insert or one by one through add. A reading sent back by the server rewrites the
 * rows with that meter name. The reads pick the meters of one box by ascending _id, only the
 * unfinished ones, or a single meter by name and number or by scanned number. The database handle
 * is taken from DatabaseManager in the constructor, and no method here closes it.
 */
package jeez.pms.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jeez.pms.bean.MeterList;

/**
 * Description:仪表（抄表任务）数据库操作Utiles
 */
public class MeterListDb {
    /**
     * Obtained once in the constructor; every method of this instance runs its statements on it.
     */
    private SQLiteDatabase db;
    private final String TB_NAME = "MeterList";

    public MeterListDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Inserts one downloaded page in one transaction. */
    public void insert(List<MeterList> list) {
        // An exception thrown in the loop skips setTransactionSuccessful, so endTransaction in
        // finally rolls back the whole page. A row that db.insert cannot store only returns -1,
        // and the loop goes on.
        db.beginTransaction();
        try {
            for (MeterList item : list) {
                db.insert(TB_NAME, null, DbBean.values(item));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void add(String no, int pub, double mp, String pp, double mv, String wr, double num,
                    String name, String date, String houseID, String type, int boxID,
                    String boxNumber, String boxName, String boxScanCode, String boxIndex,
                    String userID, String shortNum) {
        // IsDone is not put here, so a row added this way starts without it; getNoFinishMeters
        // treats that as not done.
        ContentValues values = new ContentValues();
        values.put("No", no);
        values.put("Pub", pub);
        values.put("MP", mp);
        values.put("PP", pp);
        values.put("MV", mv);
        values.put("WR", wr);
        values.put("Num", num);
        values.put("Name", name);
        values.put("Date", date);
        values.put("HouseID", houseID);
        values.put("Type", type);
        values.put("BoxID", boxID);
        values.put("BoxNumber", boxNumber);
        values.put("BoxName", boxName);
        values.put("BoxScanCode", boxScanCode);
        values.put("BoxIndex", boxIndex);
        values.put("UserID", userID);
        values.put("ShortNum", shortNum);
        // The returned row id, or -1 on failure, is dropped, so a failed add goes unnoticed by the
        // caller.
        db.insert(TB_NAME, null, values);
    }

    /** Takes the new reading of the meter of that name (as the server sent it back). */
    public void updateSingle(double num, double mp, String pp, double mv, String wr, String name,
                             String date, int pub, boolean isDone) {
        ContentValues values = new ContentValues();
        values.put("Num", num);
        values.put("MP", mp);
        values.put("PP", pp);
        values.put("MV", mv);
        values.put("WR", wr);
        values.put("Date", date);
        values.put("Pub", pub);
        values.put("IsDone", isDone);
        // Every row whose Name matches is updated; with no match nothing changes. The boolean
        // isDone is stored as 1 or 0, which is what getNoFinishMeters compares with 0.
        db.update(TB_NAME, values, "Name=?", new String[]{name});
    }

    public boolean existsByName(String name) {
        // count(1) always yields one row, so the result is true for one or more rows with this
        // name.
        return DbBean.intValue(db.rawQuery("select count(1) from " + TB_NAME + " where Name=?",
                new String[]{name})) > 0;
    }

    public List<MeterList> getMetersByBoxID(int boxID) {
        return DbBean.readAll(db.query(TB_NAME, null, "BoxID=?", new String[]{String.valueOf(boxID)},
                null, null, "_id asc"), MeterList.class);
    }

    /**
     * Same result as getMetersByBoxID, kept under a second name.
     */
    public List<MeterList> GetMeterByBoxId(int boxID) {
        return getMetersByBoxID(boxID);
    }

    /** The meters of the box not done yet. */
    public List<MeterList> getNoFinishMeters(int boxID) {
        // ifnull maps a missing IsDone to 0. For example, a row from add with IsDone unset is
        // listed, while one updated with isDone true (stored 1) is not.
        return DbBean.readAll(db.query(TB_NAME, null, "BoxID=? and ifnull(IsDone,0)=0",
                new String[]{String.valueOf(boxID)}, null, null, "_id asc"), MeterList.class);
    }

    public MeterList getMeterListByNameAndNo(String name, String no) {
        // No order is given, so if several rows share name and number, which one comes back is not
        // fixed.
        return DbBean.first(db.query(TB_NAME, null, "Name=? and No=?", new String[]{name, no},
                null, null, null), MeterList.class);
    }

    /** The meter whose number (the code on its label) was scanned, in any box, or null. */
    public MeterList getMeterListByScanCode(String code) {
        // With the same number in several boxes, ascending _id makes the lowest _id win.
        return DbBean.first(db.query(TB_NAME, null, "No=?", new String[]{code},
                null, null, "_id asc"), MeterList.class);
    }

    public void deleteAll() {
        db.delete(TB_NAME, null, null);
    }
}

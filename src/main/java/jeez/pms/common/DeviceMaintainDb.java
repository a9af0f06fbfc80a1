/*
 * Keeps device-maintenance records saved on this device in the DeviceMaintain table of the shared
 * database. It inserts a whole bean, updates the status fields and submit flag by local _id,
 * deletes by _id, and reads rows back as MaintainPlan objects by renaming columns in SQL. The
 * database is taken from DatabaseManager when the object is built, and close() hands it back.
 */
package jeez.pms.common;

import android.content.Context;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jeez.pms.bean.DeviceMaintain;
import jeez.pms.bean.MaintainPlan;

/**
 * Description:设备保养记录（本机保存）数据库操作Utiles
 */
public class DeviceMaintainDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "DeviceMaintain";

    public DeviceMaintainDb(Context context) {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Returns the local id, -1 on failure. */
    public long add(DeviceMaintain maintain) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return db.insert(TB_NAME, null, DbBean.values(maintain));
    }

    public boolean updateByid(String id, String explain, String completeStatus, String checkStatus,
                              String norStatus, boolean isSubmit) {
        ContentValues values = new ContentValues();
        values.put("Explain", explain);
        values.put("Completestatus", completeStatus);
        values.put("Checkstatus", checkStatus);
        values.put("Norstatus", norStatus);
        // The submit flag is stored as 1 or 0.
        values.put("Submit", isSubmit ? 1 : 0);
        // Gives true only when a row with this local id existed and was changed.
        return db.update(TB_NAME, values, "_id=?", new String[]{id}) > 0;
    }

    public boolean deleteById(String id) {
        return db.delete(TB_NAME, "_id=?", new String[]{id}) > 0;
    }

    /** The stored records as plans (for the plan list shown offline). */
    public List<MaintainPlan> getMaintainPlanList() {
        // The aliases give each column the name it is read under into MaintainPlan. _id desc lists
        // the newest saved record first.
        return DbBean.readAll(db.rawQuery("select PlanId,Plannum as BillNo,Maintaintype as MaintianType,"
                + "MaintaintypeId as MaintianTypeID,Devicetype as EquipmentType,Maintainname as MaintianName,"
                + "MsgID,EpuipMentPlanDateID,Content from " + TB_NAME + " order by _id desc", null), MaintainPlan.class);
    }

    /** Lets the shared database go (same as DatabaseManager.closeDatabase()). */
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }
}

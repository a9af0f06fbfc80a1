/*
 * Keeps meter readings taken offline until they are submitted. add stores one with the user's id
 * and returns its row id, which updateById and the deletes take as kId; reads go through SELECT so
 * each row carries that id as kId. findNoReadingMeter checks the MeterList table against these
 * readings by meter name to find meters still to read.
 */
package jeez.pms.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.MeterEntity;
import jeez.pms.bean.MeterList;

/**
 * Description:抄表记录（离线保存、待提交）数据库操作Utiles
 * A reading's kId is its local row id.
 */
public class MeterDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "MeterReading";
    /**
     * Aliasing _id as kId hands the row id back under the name kId.
     */
    private final String SELECT = "select _id as kId,SaveTime,MeterNo,MeterName,ReadDate,CurCount,Des,IsPub from MeterReading";

    public MeterDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    public long add(MeterEntity me, int userID) {
        ContentValues values = new ContentValues();
        values.put("SaveTime", me.getSaveTime());
        values.put("MeterNo", me.getMeterNo());
        values.put("MeterName", me.getMeterName());
        values.put("ReadDate", me.getReadDate());
        values.put("CurCount", me.getCurCount());
        values.put("Des", me.getDes());
        values.put("IsPub", me.getIsPub());
        values.put("UserID", userID);
        return db.insert(TB_NAME, null, values);
    }

    public boolean updateById(int kId, String meterNo, String readDate, String curCount,
                              String saveTime, String meterName, String des) {
        ContentValues values = new ContentValues();
        values.put("MeterNo", meterNo);
        values.put("ReadDate", readDate);
        values.put("CurCount", curCount);
        values.put("SaveTime", saveTime);
        values.put("MeterName", meterName);
        values.put("Des", des);
        return db.update(TB_NAME, values, "_id=?", new String[]{String.valueOf(kId)}) > 0;
    }

    /** The stored reading of that meter, or null. */
    public MeterEntity getMeterEntityByMeterName(String meterName, int isPub) {
        // Matches name and IsPub across all users; only the first row of the result is returned.
        return DbBean.first(db.rawQuery(SELECT + " where MeterName=? and IsPub=?",
                new String[]{meterName, String.valueOf(isPub)}), MeterEntity.class);
    }

    /** The user's stored readings, newest first. */
    public List<MeterEntity> query(int userID) {
        return DbBean.readAll(db.rawQuery(SELECT + " where UserID=? order by _id desc",
                new String[]{String.valueOf(userID)}), MeterEntity.class);
    }

    public boolean deleteById(int kId) {
        return db.delete(TB_NAME, "_id=?", new String[]{String.valueOf(kId)}) > 0;
    }

    /** Deletes the readings whose ids are listed as "1,2,3". */
    public void deleteMore(String ids) {
        List<String> args = new ArrayList<String>();
        StringBuilder in = new StringBuilder();
        // Example: " 4, ,7" gives "_id in (?,?)" with args 4 and 7; blank pieces are skipped and
        // ids are bound, not pasted into the SQL.
        for (String id : ids.split(",")) {
            if (id.trim().length() > 0) {
                in.append(in.length() == 0 ? "?" : ",?");
                args.add(id.trim());
            }
        }
        // With no ids nothing runs, so an empty list never reaches the in clause.
        if (!args.isEmpty()) {
            db.delete(TB_NAME, "_id in (" + in + ")", args.toArray(new String[0]));
        }
    }

    /**
     * Meters (of boxID, or of every box when boxID < 0) that have no reading stored by the user
     * and are not done, from row offset on.
     */
    public List<MeterList> findNoReadingMeter(int userID, int offset, int boxID) {
        // Args are bound as text, so the casts matter: the text '-1' never compares below 0. A
        // negative boxID thus matches every box; limit -1 means no limit and is there only because
        // offset needs a limit. Example: boxID -1 and offset 20 skip the first 20 unread meters.
        String sql = "select * from MeterList m where ifnull(m.IsDone,0)=0"
                + " and not exists (select 1 from " + TB_NAME + " r where r.MeterName=m.Name and r.UserID=?)"
                + " and (cast(? as integer)<0 or m.BoxID=?) order by m._id limit -1 offset cast(? as integer)";
        // boxID fills two slots, the sign test and the BoxID match; a negative offset is raised to
        // 0.
        return DbBean.readAll(db.rawQuery(sql, new String[]{String.valueOf(userID), String.valueOf(boxID),
                String.valueOf(boxID), String.valueOf(Math.max(offset, 0))}), MeterList.class);
    }
}

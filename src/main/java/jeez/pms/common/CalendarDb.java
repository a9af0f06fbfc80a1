/*
 * Stores calendar entries in the local Calendar table together with a text of participant names,
 * and deletes them by subject and start and end time. The handle comes from the shared
 * DatabaseManager.
 */
package jeez.pms.common;

import android.content.Context;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import jeez.pms.bean.MyCalendar;

/**
 * Description:日程数据库操作Utiles
 */
public class CalendarDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "Calendar";

    public CalendarDb(Context context) {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Stores the entry with its participants' names; returns the entry's own id (CalendarID), -1 on failure. */
    public int insert(MyCalendar calendar, String employeeNames) {
        ContentValues values = DbBean.values(calendar);
        values.put("EmployeeNames", employeeNames);
        // db.insert returns the new row id or -1, but on success the caller gets the bean's own
        // CalendarID, not the SQLite row id.
        return db.insert(TB_NAME, null, values) == -1 ? -1 : calendar.getCalendarID();
    }

    public void delete(String subject, String startDateTime, String endDateTime) {
        // All three texts must match exactly, and every row that matches is removed, duplicates
        // included.
        db.delete(TB_NAME, "Subject=? and StartDateTime=? and EndDateTime=?",
                new String[]{subject, startDateTime, endDateTime});
    }
}

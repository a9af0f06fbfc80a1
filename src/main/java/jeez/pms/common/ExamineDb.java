package jeez.pms.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jeez.pms.bean.ContentValue;
import jeez.pms.bean.ExamineInfos;

/**
 * Description:考核检查基础资料及本机考核单数据库操作Utiles
 * ExamineInfo holds the base data of GETAMTITEMS, one row per item with Kind the list it came in
 * (contents, natures, not-passed descriptions); Examine holds the bills kept on this device.
 */
public class ExamineDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "ExamineInfo";
    private final String TB_EXAMINE = "Examine";

    public ExamineDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Removes the base data. */
    public void delete() {
        db.delete(TB_NAME, null, null);
    }

    /** Stores each item of each list the base data holds, by its ID, Name, TypeID and ContentID. */
    public void insertInfo(ExamineInfos infos) {
        db.beginTransaction();
        try {
            for (Field f : ExamineInfos.class.getDeclaredFields()) {
                if (!List.class.isAssignableFrom(f.getType())) {
                    continue;
                }
                f.setAccessible(true);
                List<?> list = (List<?>) f.get(infos);
                if (list == null) {
                    continue;
                }
                for (Object item : list) {
                    ContentValues values = new ContentValues();
                    values.put("Kind", f.getName());
                    for (String name : new String[]{"ID", "Name", "TypeID", "ContentID"}) {
                        Object v = DbBean.get(item, name);
                        if (v != null) {
                            values.put(name, v.toString());
                        }
                    }
                    db.insert(TB_NAME, null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    private List<ContentValue> items(String kind, String where, String[] args) {
        List<ContentValue> list = new ArrayList<ContentValue>();
        List<String> all = new ArrayList<String>();
        all.add("%" + kind.toLowerCase(Locale.ROOT) + "%");
        if (args != null) {
            for (String a : args) {
                all.add(a);
            }
        }
        Cursor c = db.query(TB_NAME, new String[]{"ID", "Name"},
                "lower(Kind) like ?" + (where == null ? "" : " and " + where), all.toArray(new String[0]),
                null, null, "_id asc");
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

    /** The check contents of a type. */
    public List<ContentValue> getContent(int typeID) {
        return items("Content", "TypeID=?", new String[]{String.valueOf(typeID)});
    }

    public List<ContentValue> getNature() {
        return items("Nature", null, null);
    }

    /** The not-passed descriptions of a content. */
    public List<ContentValue> getNopassDesc(String contentID) {
        return items("Desc", "ContentID=?", new String[]{contentID});
    }

    public int getContentIDByName(String name) {
        List<ContentValue> list = items("Content", "Name=?", new String[]{name});
        return list.isEmpty() ? 0 : list.get(0).getValue();
    }

    /** The name of the nature with that id, or null when not stored. */
    public String getnamebyid(int id) {
        List<ContentValue> list = items("Nature", "ID=?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0).getText();
    }

    /** Deletes a bill kept on this device, by its local id. */
    public void delete(String id) {
        db.delete(TB_EXAMINE, "_id=?", new String[]{id});
    }

    public void updateById(String id, boolean isSubmit) {
        ContentValues values = new ContentValues();
        values.put("IsSubmit", isSubmit ? 1 : 0);
        db.update(TB_EXAMINE, values, "_id=?", new String[]{id});
    }
}

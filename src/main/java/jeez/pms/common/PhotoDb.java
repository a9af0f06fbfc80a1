package jeez.pms.common;

import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.Accessory;

/**
 * Description:照片（单据离线照片）数据库操作Utiles
 */
public class PhotoDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "Photo";

    public PhotoDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    public PhotoDb(Context context) {
        this();
    }

    /**
     * Rows: KID the bill (or item) the photo belongs to, 0 while the bill is not saved yet;
     * PhotoType the kind of bill; FileName the file in the Jeez cache.
     */
    public long addPhoto(int kid, int photoType, String fileName) {
        ContentValues values = new ContentValues();
        values.put("KID", kid);
        values.put("PhotoType", photoType);
        values.put("FileName", fileName);
        return db.insert(TB_NAME, null, values);
    }

    /** Stores the photos of kid with their file data; state is kept as given (0: not uploaded). */
    public void addPhotos(int kid, int photoType, List<Accessory> accessories, int state) {
        db.beginTransaction();
        try {
            for (Accessory a : accessories) {
                ContentValues values = DbBean.values(a);
                values.put("KID", kid);
                values.put("PhotoType", photoType);
                values.put("State", state);
                db.insert(TB_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private List<String> names(String where, String[] args) {
        List<String> list = new ArrayList<String>();
        Cursor c = db.query(TB_NAME, new String[]{"FileName"}, where, args, null, null, "_id asc");
        while (c.moveToNext()) {
            list.add(c.getString(0));
        }
        c.close();
        return list;
    }

    private String last(String where, String[] args) {
        return DbBean.stringValue(db.query(TB_NAME, new String[]{"FileName"}, where, args,
                null, null, "_id desc", "1"));
    }

    /** The latest photo of kid, or "". */
    public String getFileName(String kid, int photoType) {
        return last("KID=? and PhotoType=?", new String[]{kid, String.valueOf(photoType)});
    }

    public String getFileName(int kid, int photoType) {
        return getFileName(String.valueOf(kid), photoType);
    }

    /** The latest photo taken for a bill not saved yet, or "". */
    public String getTempFileName(int photoType) {
        return last("KID=0 and PhotoType=?", new String[]{String.valueOf(photoType)});
    }

    /** All photos taken for a bill of this type not saved yet. */
    public List<String> getTempFileNameByKid(int photoType) {
        return names("KID=0 and PhotoType=?", new String[]{String.valueOf(photoType)});
    }

    public List<String> getFileNames(int photoType, int kid) {
        return names("PhotoType=? and KID=?", new String[]{String.valueOf(photoType), String.valueOf(kid)});
    }

    /** Photos of one check item (group/child position) of the bill msgID. */
    public List<String> getFiles(int photoType, int groupPosition, int childPosition, String msgID) {
        return names("PhotoType=? and GroupPosition=? and ChildPosition=? and MsgID=?",
                new String[]{String.valueOf(photoType), String.valueOf(groupPosition),
                        String.valueOf(childPosition), msgID});
    }

    /** Lets the shared database go (same as DatabaseManager.closeDatabase()). */
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }
}

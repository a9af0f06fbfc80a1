/*
 * Stores and reads business-unit rows in the local SQLite table named by TB_NAME, using one
 * connection taken from DatabaseManager in the constructor. add writes a whole list for one user
 * inside a single transaction with one compiled insert, and fills the PingYin column from
 * CharacterParser so that both readers can sort by it ascending. query returns one user's rows,
 * queryBySearchData matches name or NamePY across all users, getMaxId reports the largest stored
 * ID, and deleteAll empties the table. No method here closes the connection.
 */
package jeez.pms.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.BussinessUnit;
import jeez.pms.mobilesys.CharacterParser;

/**
 * Description:往来单位数据库操作Utiles
 */
public class BussinessUnitDb {
    /**
     * Connection taken once from DatabaseManager.openDatabase() in the constructor and used by
     * every method of this class.
     */
    private SQLiteDatabase db;
    private DbHelper dbHelper;
    private final String TB_NAME = "BussinessUnit";

    /**
     * characterParser is set here because add dereferences it for every row it inserts.
     */
    public BussinessUnitDb() {
        db = DatabaseManager.getInstance().openDatabase();
        characterParser = CharacterParser.getInstance();
    }

    // 汉字转换成拼音
    private CharacterParser characterParser;

    /**
     * Inserts every unit tagged with userId in one transaction. Any exception is swallowed: the
     * finally block ends the transaction without it being marked successful, so a failure on any
     * row rolls back the whole list and the caller gets no signal.
     */
    public void add(List<BussinessUnit> bussinessUnits, int userId) {
        SQLiteStatement sqLiteStatement = null;
        try {
            db.beginTransaction();
            // MessageFormat only substitutes the table name; the 14 placeholders are bound per
            // row, and the bind indexes below follow this column order.
            String sql = MessageFormat
                    .format("insert into {0}(ID,name,department,iscustomer,issupplier,contactperson,email,phone,mobilephone,address,representative,UserID,PingYin,NamePY) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            TB_NAME);
            // Compiled once and reused for every row; each bind replaces the previous row's value
            // at that index before executeInsert.
            sqLiteStatement = db.compileStatement(sql);
            for (BussinessUnit item : bussinessUnits) {

                sqLiteStatement.bindLong(1, item.getID());
                // A null name is stored as "", since Android's bindString rejects null and would
                // roll back the whole batch.
                sqLiteStatement.bindString(2, TextUtils.isEmpty(item.getName()) ? "" : item.getName());
                sqLiteStatement.bindString(3,
                        TextUtils.isEmpty(item.getDepartment()) ? "" : item.getDepartment());
                // Booleans are stored as 1 or 0; the readers turn any non-zero value back into
                // true.
                sqLiteStatement.bindLong(4, item.isIscustomer() ? 1 : 0);
                sqLiteStatement.bindLong(5, item.isIssupplier() ? 1 : 0);
                sqLiteStatement.bindString(6,
                        !TextUtils.isEmpty(item.getContactperson()) ? item
                                .getContactperson() : "");
                sqLiteStatement.bindString(7,
                        !TextUtils.isEmpty(item.getEmail()) ? item.getEmail() : "");
                sqLiteStatement.bindString(8,
                        !TextUtils.isEmpty(item.getPhone()) ? item.getPhone() : "");
                sqLiteStatement.bindString(9,
                        !TextUtils.isEmpty(item.getMobilephone()) ? item
                                .getMobilephone() : "");
                sqLiteStatement.bindString(10,
                        !TextUtils.isEmpty(item.getAddress()) ? item.getAddress() : "");
                sqLiteStatement.bindString(11, !TextUtils.isEmpty(item
                        .getRepresentative()) ? item.getRepresentative() : "");
                // Every row in the batch gets the same owner, which query later filters on.
                sqLiteStatement.bindLong(12, userId);

                // PingYin is derived from the name, not taken from the bean, and is the sort key
                // for both readers.
                sqLiteStatement.bindString(13,
                        characterParser.getSelling(item.getName()));
                sqLiteStatement.bindString(14, TextUtils
                        .isEmpty(item.getNamePY()) ? "" : item.getNamePY());
                sqLiteStatement.executeInsert();
            }
            // Reached only when every row inserted; without this call endTransaction rolls the
            // batch back.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
        } finally {
            // Null if beginTransaction or compileStatement threw before the statement was created.
            if (sqLiteStatement != null) {
                sqLiteStatement.close();
            }
            db.endTransaction();
        }
    }

    /**
     * Returns the units stored for one user, ordered by PingYin, or an empty list when none match.
     * Columns are read by position, so the projection order and the indexes passed to the getters
     * below must stay in step.
     */
    public List<BussinessUnit> query(int id) {
        List<BussinessUnit> list = new ArrayList<BussinessUnit>();
        Cursor c = db.query(
                TB_NAME,
                new String[]{"ID", "name", "department", "iscustomer",
                        "issupplier", "contactperson", "email", "phone",
                        "mobilephone", "address", "representative",
                        "PingYin", "NamePY"}, "UserID=?",
                new String[]{String.valueOf(id)}, null, null, "PingYin asc");
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                BussinessUnit bu = new BussinessUnit();
                bu.setID(c.getInt(0));
                bu.setName(c.getString(1));
                bu.setDepartment(c.getString(2));
                bu.setIscustomer(c.getInt(3) == 0 ? false : true);
                bu.setIssupplier(c.getInt(4) == 0 ? false : true);
                bu.setContactperson(c.getString(5));
                bu.setEmail(c.getString(6));
                bu.setPhone(c.getString(7));
                bu.setMobilephone(c.getString(8));
                bu.setAddress(c.getString(9));
                bu.setRepresentative(c.getString(10));
                bu.setPinyin(c.getString(11));
                bu.setNamePY(c.getString(12));
                list.add(bu);
            }
        }
        c.close();
        return list;
    }

    /**
     * Matches searchData as a substring of name or NamePY across every user's rows; for example
     * "ab" becomes the pattern "%ab%" for both placeholders. A null argument is concatenated as
     * the text "null". Any % or _ in the input act as LIKE wildcards because they are not escaped.
     */
    public List<BussinessUnit> queryBySearchData(String searchData) {
        List<BussinessUnit> buList = new ArrayList<BussinessUnit>();
        Cursor c = db
                .query(TB_NAME,
                        new String[]{"ID", "name", "department",
                                "iscustomer", "issupplier", "contactperson",
                                "email", "phone", "mobilephone", "address",
                                "representative", "PingYin", "NamePY"},
                        "name like ? or NamePY like ?",
                        new String[]{"%" + searchData + "%",
                                "%" + searchData + "%"}, null, null,
                        "PingYin asc");
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                BussinessUnit bu = new BussinessUnit();
                bu.setID(c.getInt(0));
                bu.setName(c.getString(1));
                bu.setDepartment(c.getString(2));
                bu.setIscustomer(c.getInt(3) == 0 ? false : true);
                bu.setIssupplier(c.getInt(4) == 0 ? false : true);
                bu.setContactperson(c.getString(5));
                bu.setEmail(c.getString(6));
                bu.setPhone(c.getString(7));
                bu.setMobilephone(c.getString(8));
                bu.setAddress(c.getString(9));
                bu.setRepresentative(c.getString(10));
                bu.setPinyin(c.getString(11));
                bu.setNamePY(c.getString(12));
                buList.add(bu);
            }
        }
        c.close();
        return buList;
    }

    /**
     * Gives the largest ID across all users; 0 is returned only when the cursor yields no row to
     * read.
     */
    public int getMaxId() {
        Cursor c = db.rawQuery("select Max(ID) from " + TB_NAME, null);
        int maxid = 0;
        if (c.getCount() > 0 && c.moveToNext()) {
            maxid = c.getInt(0);
        }
        c.close();
        return maxid;
    }

    /**
     * @summary 删除所有往来单位的数据
     */
    public void deleteAll() {
        // Removes the rows of every user, not only the current one.
        db.execSQL("delete from " + TB_NAME);
    }
}

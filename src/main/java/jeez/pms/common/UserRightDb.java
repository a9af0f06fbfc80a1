/*
 * Keeps a user's permission IDs in the local UserRight table, one row per user and entity ID. The
 * constructor takes a database handle from DatabaseManager and fixes the user. insert and delete
 * write that user's rows, and the query methods read them back, most of them filtered by that user
 * against fixed groups of entity IDs. Several groups have both a boolean test and a list of the
 * IDs actually granted, and initRight bundles three group tests into one ContentValues. close ends
 * the handle, so it belongs after every other call on the instance.
 */
package jeez.pms.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.SysProfile;

/**
 * 该类用来处理UserRight本地数据库的一些操作
 * @see SQLiteDatabase
 */


public class  UserRightDb {
    private final String TABLENAME="UserRight";//表名
    private SQLiteDatabase mDatabase;
    private String UserID = "";
    public UserRightDb(String userid) {
        mDatabase = DatabaseManager.getInstance().openDatabase();
        UserID = userid;
    }

    /**
     * Splits the comma-separated right string and inserts one row per piece for this user; for
     * example "12,34" yields two rows, with EntityID 12 and 34. Pieces are stored untrimmed, an
     * empty or null string inserts nothing, and existing rows are kept, so delete must run
     * separately to clear them.
     */
    public void insert(SysProfile profile) {
        String right = profile.getRight();
        if (TextUtils.isEmpty(right)) {

        } else {
            String[] rights = right.split(",");
            for (String rs : rights) {
                ContentValues values = new ContentValues();
                values.put("EntityID", rs);
                values.put("UserID", UserID);
                mDatabase.insert(TABLENAME, null, values);
            }
        }

    }


    /**
     * Removes only this user's rows; deleteAll clears the table for every user.
     */
    public void delete() {
        mDatabase.delete(TABLENAME, "UserID = ?", new String[]{UserID});
    }

    /**
     * 查询所有符合权限id
     * @return List<Integer> 
     */
    public List<Integer> query() {
        // No UserID filter is applied, so the list holds the EntityID of every row in the table,
        // across all users.
        List<Integer> rightIds = new ArrayList<>();
        Cursor cursor = mDatabase.query(TABLENAME, new String[]{"EntityID"}, null, null, null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                rightIds.add(cursor.getInt(0));
            }
        }
        cursor.close();
        return rightIds;
    }

    /**
     * 判断是否显示请售假入口
     * @return boolean 是true否false
     */
    public boolean getOutWork() {
        // True when this user has a row for the one fixed entity ID; the cursor is closed before
        // returning either way.
        Cursor cursor = mDatabase.query(TABLENAME, new String[]{"EntityID"}
                , "UserID=? AND EntityID = ?", new String[]{UserID, String.valueOf(2271154)}, null, null, null);
        boolean flag = cursor.getCount() > 0;
        cursor.close();
        if (flag) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否显示差旅入口
     * @return boolean 是true否false
     */
    public boolean getTravel() {
        // Same single-ID test as getOutWork, with another ID.
        Cursor cursor = mDatabase.query(TABLENAME, new String[]{"EntityID"}
                , "UserID=? AND EntityID = ?", new String[]{UserID, String.valueOf(2271138)}, null, null, null);
        boolean flag = cursor.getCount() > 0;
        cursor.close();
        if (flag) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Returns which of the fixed office group IDs this user holds; a user with rows for 881 and
     * 901 gets [881, 901]. The ID list is a String, so MessageFormat inserts it into the SQL text
     * verbatim, whereas an int would gain grouping separators; only UserID is bound. Any exception
     * is swallowed and the IDs read so far, possibly none, are returned.
     */
    public List<Integer> getOfficeModel()
    {
    	List<Integer> right = new ArrayList<>();
      String model = "881,697,901,2271098,2271156,2272249";
        String sql = MessageFormat.format("SELECT EntityID FROM {0} WHERE UserID = ? AND EntityID IN ({1})", TABLENAME, model);
        Cursor cursor = null;
        try {
        	cursor = mDatabase.rawQuery(sql, new String[]{UserID});
        	if (cursor.getCount() > 0) {
        		while (cursor.moveToNext()) {
        			right.add(cursor.getInt(0));
            }
          } 
        
        } catch (Exception e) {
        	
        }
        finally{
        	if (cursor != null)
        		cursor.close();
        }
		return right; 	
    	
    }
    /**
     * 判断是否显示办公室入口
     * @return boolean 是true否false
     */
    public boolean getOffice() {
        // Boolean form of getOfficeModel over the same group; unlike the list version, a query
        // exception reaches the caller.
        String model = "881,697,901,2271098,2271156,2272249";
        String sql = MessageFormat.format("SELECT * FROM {0} WHERE UserID = ? AND EntityID IN ({1})", TABLENAME, model);
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{UserID});
        boolean flag = cursor.getCount() > 0;
        cursor.close();
        return flag;
    }
    /**
     * Lists granted IDs from the Pinzhi group, in the same way as getOfficeModel.
     */
    public List<Integer> getPinzhiModel()
    {
       	List<Integer> right = new ArrayList<>();
        String userString = "2271505,2270077,2271976,2270392,2272322";//Pinzhi
        String sql = MessageFormat.format("SELECT EntityID FROM {0} WHERE UserID = ? AND EntityID IN ({1})", TABLENAME, userString);
        Cursor cursor = null;
        try{
        	cursor = mDatabase.rawQuery(sql, new String[]{UserID});
        	 if (cursor.getCount() > 0) {

             while (cursor.moveToNext()) {
                 right.add(cursor.getInt(0));
             }
         }
        }catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
		return right;
    	
    }
    public boolean getPinzhi()
    {
    // Stays false if the query throws, so a failure reads as no right.
    boolean flag = false;
    String userString = "2271505,2270077,2271976,2270392,2272322";//Pinzhi
    String sql = MessageFormat.format("SELECT * FROM {0} WHERE UserID = ? AND EntityID IN ({1})", TABLENAME, userString);
    Cursor cursor = null;
    try{
 	   cursor = mDatabase.rawQuery(sql, new String[]{UserID});
    	if (cursor.getCount() > 0){
    	flag = true;
    }
    } catch (Exception e) {

	} finally {
	    if (cursor != null)
	    	cursor.close();
	}
    return flag;
    }
    
    public List<Integer> getServiceModel()
    {
       	List<Integer> right = new ArrayList<>();
    	 String userString = "506,621,2270395";
         // The query appends 2271505 to the three-ID group, so this list can be non-empty while
         // getService, which checks only the three, returns false.
         String sql = MessageFormat.format("SELECT EntityID FROM {0} WHERE UserID = ? AND EntityID IN ({1})", TABLENAME, userString+",2271505");
         Cursor cursor = null;
         try{
         	cursor = mDatabase.rawQuery(sql, new String[]{UserID});
         	 if (cursor.getCount() > 0) {

              while (cursor.moveToNext()) {
                  right.add(cursor.getInt(0));
              }
          }
         }catch (Exception e) {

         } finally {
             if (cursor != null)
                 cursor.close();
         }
 		return right;
    	
    }
    public boolean getService() {
        String userString = "506,621,2270395";
        String sql = MessageFormat.format("SELECT * FROM {0} WHERE UserID = ? AND EntityID IN ({1})", TABLENAME, userString);
        Cursor cursor = null;
        boolean flag = false;
        try {
            cursor = mDatabase.rawQuery(sql, new String[]{UserID});
            if (cursor.getCount() > 0) {
                flag = true;
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return flag;
    }

    /**
     * The human group includes the two IDs that getOutWork and getTravel test one at a time.
     */
    public List<Integer> getHumanModel()
    {
       	List<Integer> right = new ArrayList<>();
        String userString = "2270783,2270774,2270785,2271154,2271138";
        String sql = MessageFormat.format("SELECT EntityID FROM {0} WHERE UserID = ? AND EntityID IN ({1})", TABLENAME, userString);
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(sql, new String[]{UserID});
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    right.add(cursor.getInt(0));
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
    	return right;
  
    }
    
    public boolean getHuman() {
        String userString = "2270783,2270774,2270785,2271154,2271138";
        String sql = MessageFormat.format("SELECT * FROM {0} WHERE UserID = ? AND EntityID IN ({1})", TABLENAME, userString);
        Cursor cursor = null;
        boolean flag = false;
        try {
            cursor = mDatabase.rawQuery(sql, new String[]{UserID});
            if (cursor.getCount() > 0) {
                flag = true;
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return flag;
    }

    /**
     * Closes only while open, so a repeated call does nothing; later queries on this instance then
     * fail.
     */
    public void close() {
        if (mDatabase.isOpen())
            mDatabase.close();
    }

    /**
     * Runs the Pinzhi, Service and Human group tests in turn, storing each result as true or false
     * under keys "0", "1" and "2". Each cursor is closed before the next query replaces it, and
     * finally closes the last. If a query throws, the error is logged and the keys not yet reached
     * are absent rather than false.
     */
    public ContentValues initRight() {
        ContentValues values = new ContentValues();
        Cursor cursor = null;
        try {
            boolean flag = true;
            //PINZHI
            String userString = "2271505,2270077,2271976,2270392,2272322";
            String sql = MessageFormat.format("SELECT * FROM {0} WHERE UserID = ? AND EntityID IN ({1})", TABLENAME, userString);
            cursor = mDatabase.rawQuery(sql, new String[]{UserID});
            if (cursor.getCount() == 0) {
                flag = false;
            }
            values.put("0", flag);

            //Service
            cursor.close();
            userString = "506,621,2270395";
            sql = MessageFormat.format("SELECT * FROM {0} WHERE UserID = ? AND EntityID IN ({1})", TABLENAME, userString);
            cursor = mDatabase.rawQuery(sql, new String[]{UserID});
            flag = true;
            if (cursor.getCount() == 0) {
                flag = false;
            }
            values.put("1", flag);

            //Human
            cursor.close();
            userString = "2270783,2270774,2270785,2271154,2271138";
            sql = MessageFormat.format("SELECT * FROM {0} WHERE UserID = ? AND EntityID IN ({1})", TABLENAME, userString);
            cursor = mDatabase.rawQuery(sql, new String[]{UserID});
            flag = true;
            if (cursor.getCount() == 0) {
                flag = false;
            }
            values.put("2", flag);
        } catch (Exception e) {
            Log.e("wj", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return values;
    }
    
    public boolean deleteAll()
	{
		// Deletes the rows of all users and reports true only if at least one was removed, so an
		// empty table gives false.
		return mDatabase.delete(TABLENAME,null,null)>0;
	}
}

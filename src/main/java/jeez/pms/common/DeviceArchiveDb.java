/*
 * Keeps a local copy of device archive records (number, name, position, scan code and owning user)
 * in one SQLite table. Downloads arrive through add, which replaces one user's rows, or addByPage,
 * which appends a page that carries server IDs; getMaxId reports the highest stored ID. The
 * readers return the first 50 rows as items or devices, all rows as selectable values, or an open
 * search cursor. begin and end let a caller wrap several calls in one transaction and are meant to
 * be called as a pair.
 */
package jeez.pms.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.Device;
import jeez.pms.bean.DeviceArchiveItem;
import jeez.pms.bean.SelectedValue;

/**
 * Description:设备档案数据库操作Utiles
 */
public class DeviceArchiveDb {
    private SQLiteDatabase db;
    private final String TABLENAME = "deviceArchive";

    public DeviceArchiveDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /**
     * Starts a transaction on the shared connection that stays open until end is called.
     */
    public void begin() {
        db.beginTransaction();
    }

    /**
     * Marks the transaction successful unconditionally, so everything done since begin commits.
     * setTransactionSuccessful throws IllegalStateException if no transaction is open.
     */
    public void end() {
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Reads the table without ordering and keeps only the first 50 rows; Kid receives each row's
     * _id.
     */
    public List<DeviceArchiveItem> query() {
        Cursor c = db
                .rawQuery(
                        "select _id,[Number],[Name],[Position],[ScanCode] from deviceArchive",
                        null);
        List<DeviceArchiveItem> deviceAssetList = new ArrayList<DeviceArchiveItem>();
        if (c != null && c.getCount() > 0) {
            int count = 0;
            while (c.moveToNext()) {
                // Stops after 50 entries; the remaining rows are discarded when the cursor is
                // closed.
                if (count == 50)
                    break;
                DeviceArchiveItem dai = new DeviceArchiveItem();
                dai.setKid(c.getInt(0));
                dai.setNumber(c.getString(1));
                dai.setName(c.getString(2));
                dai.setPosition(c.getString(3));
                dai.setScanCode(c.getString(4));
                deviceAssetList.add(dai);
                count++;
            }
        }
        c.close();
        return deviceAssetList;
    }

    /**
     * The caller owns and must close the returned cursor, which holds at most 50 rows whose name
     * or number contains key.
     */
    public Cursor queryDeviceName(String key) {
        String sql = MessageFormat
                .format("select _id,[Number],[Name] from deviceArchive "
                                + "where Name like ? OR Number like ? limit 0,{0}",
                        50);
        return db.rawQuery(sql, new String[]{"%" + key + "%", "%" + key + "%"});
    }

    /**
     * 设备档案信息
     */
    public List<SelectedValue> queryDevice() {
        // Unlike query, there is no cap: every row is returned.
        List<SelectedValue> stocklist = new ArrayList<SelectedValue>();
        Cursor c = db
                .rawQuery(
                        "select _id,[Number],[Name],[Position],[ScanCode] from deviceArchive",
                        null);
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                SelectedValue sv = new SelectedValue();
                sv.setValue(c.getInt(0));
                sv.setNumber(c.getString(1));
                sv.setText(c.getString(2));
                sv.setPosition(c.getString(3));
                sv.setScanCode(c.getString(4));
                // Every entry gets the same "#" section letter rather than one derived from its
                // name.
                sv.setSortLetters("#");
                stocklist.add(sv);
            }
        }
        c.close();
        return stocklist;
    }

    /**
     * First 50 rows as Device objects; N, M and P hold number, name and position, matching how add
     * writes them.
     */
    public List<Device> querydevices() {
        Cursor c = db
                .rawQuery(
                        "select [Number],[Name],[Position] from deviceArchive",
                        null);
        List<Device> devices = new ArrayList<Device>();
        if (c != null && c.getCount() > 0) {
            int count = 0;
            while (c.moveToNext()) {
                if (count == 50)
                    break;
                Device d = new Device();
                d.setN(c.getString(0));
                d.setM(c.getString(1));
                d.setP(c.getString(2));
                devices.add(d);
                count++;
            }
        }
        c.close();
        return devices;
    }

    /**
     * A null or empty list returns before anything is deleted, so the user's stored rows survive
     * an empty download. Otherwise the delete runs outside the transaction and the inserts follow
     * inside it; these rows carry no ID, unlike addByPage rows.
     */
    public void add(List<Device> deviceList, int userId) {
        if (deviceList == null || deviceList.size() == 0) {
            return;
        }

        // 删除该用户的设备档案数据
        db.delete("deviceArchive", "[UserID] = ?",
                new String[]{String.valueOf(userId)});

        db.beginTransaction();
        for (Device device : deviceList) {
            String n = device.getN() == null ? "" : device.getN();
            String m = device.getM() == null ? "" : device.getM();
            String p = device.getP() == null ? "" : device.getP();
            // The H value is what gets stored as ScanCode.
            String h = device.getH() == null ? "" : device.getH();
            String y = device.getY() == null ? "" : device.getY();
            ContentValues cv = new ContentValues();
            cv.put("Number", n);
            cv.put("Name", m);
            cv.put("Position", p);
            cv.put("ScanCode", h);
            cv.put("userID", userId);
            // db.insert reports a failed row by returning -1 instead of throwing, so the loop
            // continues and the transaction still commits.
            db.insert("deviceArchive", null, cv);

        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 分页下载设备档案编码、名字
     */
    public void addByPage(List<Device> deviceList, int userID) {
        // Appends without deleting first, so repeated pages accumulate; each row keeps the server
        // ID that getMaxId later reads.
        db.beginTransaction();
        for (Device device : deviceList) {
            String n = device.getN() == null ? "" : device.getN();
            String m = device.getM() == null ? "" : device.getM();
            String p = device.getP() == null ? "" : device.getP();
            String h = device.getH() == null ? "" : device.getH();
            String y = device.getY() == null ? "" : device.getY();
            ContentValues cv = new ContentValues();
            cv.put("Number", n);
            cv.put("Name", m);
            cv.put("Position", p);
            cv.put("ScanCode", h);
            cv.put("userID", userID);
            cv.put("ID", device.getID());
            db.insert("deviceArchive", null, cv);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void add(String n, String m, String p, String h) {
        // Single-row insert that records no user and no ID; it joins a transaction only if begin
        // was called first.
        ContentValues cv = new ContentValues();
        cv.put("[Number]", n);
        cv.put("[Name]", m);
        cv.put("[Position]", p);
        cv.put("[ScanCode]", h);
        db.insert("deviceArchive", null, cv);
    }

    /**
     * Removes the rows of every user.
     */
    public void deleteAll() {
        db.execSQL("delete from deviceArchive");
    }

    /**
     * Highest ID in the table; rows written by add set no ID, so only rows from addByPage give it
     * a value. Returns 0 when the cursor yields no row.
     */
    public int getMaxId() {
        Cursor c = db.rawQuery("select Max(ID) from deviceArchive", null);
        int maxid = 0;
        if (c.getCount() > 0 && c.moveToNext()) {
            maxid = c.getInt(0);
        }
        c.close();
        return maxid;
    }
}

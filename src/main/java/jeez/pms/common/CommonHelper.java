/*
 * Static helpers the app's screens share, tied together by two stores. The first is the private
 * SharedPreferences file "Config", which updateConfig fills by reflection from a Config bean and
 * whose DbNumber, UserID and EmployeeID keys the web calls, XML writers and routing read back. The
 * second is dbconfig.dat, a serialized DatabaseConfig of company databases and remembered users
 * that every change loads, edits and rewrites whole. Bills go from a bean through the
 * reflection-based toXml writer into an AsyncTask submitter, which posts the XML through
 * ServiceHelper and reports the parsed ResponseResult to ListenerSource listeners on the main
 * thread. Module tiles route through AutoLogin, which may first log in online on a worker thread,
 * to an activity chosen by drawable id.
 */
package jeez.pms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.ksoap2.serialization.SoapObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jeez.pms.bean.Accessory;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.DownEntity;
import jeez.pms.bean.MyCalendar;
import jeez.pms.bean.LegacyAreabean;
import jeez.pms.bean.LegacyBaseItemBeam;
import jeez.pms.bean.MeterList;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.SelfInfo;
import jeez.pms.bean.Users;
import jeez.pms.mobilesys.CheckExamineActivity;
import jeez.pms.mobilesys.CheckWorkActivity;
import jeez.pms.mobilesys.ComplainActivity;
import jeez.pms.mobilesys.DeviceActivity;
import jeez.pms.mobilesys.DeviceMaintainActivity;
import jeez.pms.mobilesys.DispatchInfoActivity;
import jeez.pms.mobilesys.MeetingRoomActivity;
import jeez.pms.mobilesys.MeterActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.VehicleRequestActivity;
import jeez.pms.mobilesys.WhCheckActivity;
import jeez.pms.mobilesys.LegacyProject.LegacyProjectActivity;
import jeez.pms.mobilesys.affix.NewAffixActivity;
import jeez.pms.mobilesys.baoxiaodan.FeiyongBaoxiaodanActivity;
import jeez.pms.mobilesys.baoxiaodan.TravelBillActivity;
import jeez.pms.mobilesys.businessmanage.BusinessManageActivity;
import jeez.pms.mobilesys.calendar.NewCalendarActivity;
import jeez.pms.mobilesys.decorateinspect.DecorateInspectActivity;
import jeez.pms.mobilesys.filetrans.FileTransActivity;
import jeez.pms.mobilesys.inspection.EquipmentBillActivity;
import jeez.pms.mobilesys.inspection.FreeInspectionActivity;
import jeez.pms.mobilesys.journal.SendJournalActivity;
import jeez.pms.mobilesys.licenseborrow.LicenseBorrowActivity;
import jeez.pms.mobilesys.material.NewMaterialBillActivity;
import jeez.pms.mobilesys.message.SendMessageActivity;
import jeez.pms.mobilesys.outwork.StartOutWorkActivity;
import jeez.pms.mobilesys.overtimeapply.OvertimeApplyActivity;
import jeez.pms.mobilesys.tiaoban.NewTiaoBanActivity;
import jeez.pms.mobilesys.tiaoxiu.NewTiaoxiuActivity;
import jeez.pms.mobilesys.travelapply.NewTravelApplyActivity;
import jeez.pms.mobilesys.undertakecheck.UndertakeCheckListActivity;
import jeez.pms.mobilesys.vacationapply.VacationApplyActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity1;
import jeez.pms.mobilesys.worklog.WorkLogActivity;

/**
 * Helpers shared by the jeez.pms screens: the config store, module routing, the bill XML writers,
 * the bill submitters, dialogs, dates, files and pictures.
 * <p>
 * Bill XML (what the createXxxXml / XxxToXml writers send): a bean is written as
 * {@code <ClassSimpleName><Prop>value</Prop>...</ClassSimpleName>}, one element per non-static
 * field in declaration order (super class first), its name the field name with the first letter
 * upper-cased; null fields are left out, booleans are true/false, a Date is yyyy-MM-dd HH:mm:ss,
 * a List field is {@code <Prop><ItemClass>...</ItemClass>...</Prop>} and a nested bean is
 * {@code <Prop>...fields...</Prop>}. A list argument is written as {@code <ItemClasss>} (the item
 * class name plus "s") holding its items. Text is XML-escaped.
 */
public class CommonHelper {

    private static final String TAG = "CommonHelper";
    /**
     * ARGB colour that initSystemBar gives the status bar.
     */
    private static final int TITLE_BAR_COLOR = 0xFF2C97DE;
    /**
     * Fixed external path for downloaded attachments and camera photos; getJeezCache creates it
     * when needed.
     */
    public static final String JEEZ_CACHE = "/sdcard/Jeez-cache";
    /** the list of company databases and their users shown at login (a serialized DatabaseConfig), in the app's private files */
    public static final String DATABASECONFIG_FILE = "dbconfig.dat";

    // ------------------------------------------------------------------ config store

    private static SharedPreferences config(Context context) {
        // Every config read and write goes through this one private file, so the keys updateConfig
        // writes are the ones the getConfig readers find.
        return context.getSharedPreferences("Config", Context.MODE_PRIVATE);
    }

    /** Writes the fields of config that were set (non-null) into SharedPreferences "Config". */
    public static void updateConfig(Context context, Config config) {
        // A null context or a null config makes the call do nothing.
        if (context == null || config == null) {
            return;
        }
        SharedPreferences.Editor editor = config(context).edit();
        // Only Config's own declared fields are read, not inherited ones. Each field's exact name
        // is the preference key, so readers must ask for that spelling.
        for (Field f : Config.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            // Needed to read private fields; without it f.get would throw IllegalAccessException
            // and the field would be skipped.
            f.setAccessible(true);
            Object v;
            try {
                v = f.get(config);
            } catch (IllegalAccessException e) {
                continue;
            }
            // Integer and Boolean keep their type, and any other non-null value is stored as its
            // toString text. Null fields are skipped, so keys written earlier stay as they were.
            if (v instanceof Integer) {
                editor.putInt(f.getName(), (Integer) v);
            } else if (v instanceof Boolean) {
                editor.putBoolean(f.getName(), (Boolean) v);
            } else if (v != null) {
                editor.putString(f.getName(), v.toString());
            }
        }
        // commit writes to disk before returning, so a read right after the call sees the new
        // values.
        editor.commit();
    }

    /**
     * Reads through getAll, so a key stored as any type comes back as text; a missing key gives ""
     * rather than null.
     */
    public static String getConfigSingleStringKey(Context context, String key) {
        Object v = config(context).getAll().get(key);
        return v == null ? "" : v.toString();
    }

    /**
     * Accepts a stored number of any width (intValue truncates a Long) or numeric text. A missing
     * or non-numeric value gives 0: " 42 " gives 42 and "abc" gives 0.
     */
    public static Integer getConfigSingleIntKey(Context context, String key) {
        Object v = config(context).getAll().get(key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            return v == null ? 0 : Integer.parseInt(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True for a stored Boolean true, for the text "true" in any case, or for exactly "1".
     * Anything else, including a missing key, is false.
     */
    public static boolean getConfigSingleboolKey(Context context, String key) {
        Object v = config(context).getAll().get(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString()));
    }

    // ------------------------------------------------------------------ company databases and users

    private static DatabaseConfig readDbConfig(Context context) {
        // Returns null when the file is absent or cannot be read back as a DatabaseConfig, so
        // callers must treat null as "no list yet".
        File file = new File(context.getFilesDir(), DATABASECONFIG_FILE);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)) {
            // Every class named in the stream is checked before it is loaded. One that
            // dbConfigClass rejects ends the read with InvalidClassException, which the catch
            // below turns into null.
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!dbConfigClass(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "unexpected class in dbconfig");
                }
                return super.resolveClass(desc);
            }
        }) {
            // A stream holding some other allowed type fails the cast, and that ClassCastException
            // is also caught and gives null.
            return (DatabaseConfig) in.readObject();
        } catch (Exception e) {
            Log.w(TAG, "dbconfig: " + e);
            return null;
        }
    }

    /** the classes a stored DatabaseConfig is made of: the app's beans, java.lang/java.util and primitive arrays */
    private static boolean dbConfigClass(String name) {
        // Checks the name prefix. It accepts jeez.pms. and java.util. classes, and java.lang.
        // classes except java.lang.reflect.. It also accepts two-character names starting with
        // '[', the names of primitive arrays such as "[B" or "[I". Object arrays such as
        // "[Ljava.lang.String;" are longer and are rejected.
        return name.startsWith("jeez.pms.") || name.startsWith("java.util.")
                || (name.startsWith("java.lang.") && !name.startsWith("java.lang.reflect."))
                || (name.length() == 2 && name.charAt(0) == '[');
    }

    private static void writeDbConfig(Context context, DatabaseConfig dbconfig) {
        File file = new File(context.getFilesDir(), DATABASECONFIG_FILE);
        file.getParentFile().mkdirs();
        // Overwrites the whole file with the full object graph. An IOException is only logged, so
        // the caller cannot tell that the save did not happen.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(dbconfig);
        } catch (IOException e) {
            Log.w(TAG, "dbconfig: " + e);
        }
    }

    /**
     * Linear, case-sensitive search that returns the first match; a later entry with the same name
     * is never found.
     */
    private static Database findDb(DatabaseConfig dbconfig, String dbName) {
        if (dbconfig.getDB() != null) {
            for (Database db : dbconfig.getDB()) {
                if (db.getDbName() != null && db.getDbName().equals(dbName)) {
                    return db;
                }
            }
        }
        return null;
    }

    /**
     * Always returns a writable config with a non-null DB list, even when the file is missing or
     * unreadable. An unreadable file is then overwritten by the next save.
     */
    private static DatabaseConfig loadOrNew(Context context) {
        DatabaseConfig dbconfig = readDbConfig(context);
        if (dbconfig == null) {
            dbconfig = new DatabaseConfig();
        }
        if (dbconfig.getDB() == null) {
            dbconfig.setDB(new ArrayList<Database>());
        }
        return dbconfig;
    }

    /** adds the database name to the list when it is not there yet */
    public static void WriteDBToConfig(Context context, String dbName) {
        if (TextUtils.isEmpty(dbName)) {
            return;
        }
        DatabaseConfig dbconfig = loadOrNew(context);
        // Saves only when the name is new, so repeated calls leave the file untouched.
        if (findDb(dbconfig, dbName) == null) {
            Database db = new Database();
            db.setDbName(dbName);
            dbconfig.getDB().add(db);
            writeDbConfig(context, dbconfig);
        }
    }

    /** adds the database with its users, or adds the users it lacks to the stored one */
    public static void WriteDBToConfig(Context context, Database database) {
        if (database == null || TextUtils.isEmpty(database.getDbName())) {
            return;
        }
        DatabaseConfig dbconfig = loadOrNew(context);
        Database db = findDb(dbconfig, database.getDbName());
        // A database not yet stored is added as given, users included. For a known one, each
        // incoming user is merged by name through updateUser, which replaces the stored password.
        if (db == null) {
            dbconfig.getDB().add(database);
        } else if (database.getUsers() != null) {
            for (Users u : database.getUsers()) {
                updateUser(db, Database.userName(u), Database.password(u));
            }
        }
        // Written on both paths, even when nothing changed (a known database with a null user
        // list).
        writeDbConfig(context, dbconfig);
    }

    /**
     * Matches by exact user name and changes only the password on a hit; otherwise it appends a
     * new Users entry. A null userName never matches, so each such call adds another entry.
     */
    private static void updateUser(Database db, String userName, String password) {
        if (db.getUsers() == null) {
            db.setUsers(new ArrayList<Users>());
        }
        for (Users u : db.getUsers()) {
            if (userName != null && userName.equals(Database.userName(u))) {
                u.setPassword(password);
                return;
            }
        }
        Users u = new Users();
        u.setUserName(userName);
        u.setPassword(password);
        db.getUsers().add(u);
    }

    /** database names as Key/Value pairs */
    public static List<DownEntity> getDatabasesFromDbConfig(Context context) {
        // Null (not an empty list) when there is no readable file, so callers distinguish "no
        // file" from "no databases".
        DatabaseConfig dbconfig = readDbConfig(context);
        if (dbconfig == null || dbconfig.getDB() == null) {
            return null;
        }
        List<DownEntity> list = new ArrayList<DownEntity>();
        for (Database db : dbconfig.getDB()) {
            DownEntity e = new DownEntity();
            e.setKey(db.getDbName());
            e.setValue(db.getDbName());
            list.add(e);
        }
        return list;
    }

    public static void deleteDatabaseFromDbConfig(Context context, String dbName) {
        DatabaseConfig dbconfig = readDbConfig(context);
        if (dbconfig == null) {
            return;
        }
        // Removes only the first entry with that name; nothing is written when none matches.
        Database db = findDb(dbconfig, dbName);
        if (db != null) {
            dbconfig.getDB().remove(db);
            writeDbConfig(context, dbconfig);
        }
    }

    /** the users remembered for a database: Key = user name, Value = password */
    public static List<DownEntity> getUsersFromDbConfig(Context context, String dbName) {
        DatabaseConfig dbconfig = readDbConfig(context);
        // Null when the file, the database or its user list is absent.
        Database db = dbconfig == null ? null : findDb(dbconfig, dbName);
        if (db == null || db.getUsers() == null) {
            return null;
        }
        List<DownEntity> list = new ArrayList<DownEntity>();
        for (Users u : db.getUsers()) {
            DownEntity e = new DownEntity();
            e.setKey(Database.userName(u));
            // The value is "" for a user who was saved with savePassword off.
            e.setValue(Database.password(u));
            list.add(e);
        }
        return list;
    }

    /** remembers the user (with the password when savePassword) under the database */
    public static void updateUserFromDbConfig(Context context, String dbName, String userName, String password, boolean savePassword) {
        // Empty names are ignored, so no nameless databases or users are created.
        if (TextUtils.isEmpty(dbName) || TextUtils.isEmpty(userName)) {
            return;
        }
        DatabaseConfig dbconfig = loadOrNew(context);
        Database db = findDb(dbconfig, dbName);
        if (db == null) {
            db = new Database();
            db.setDbName(dbName);
            dbconfig.getDB().add(db);
        }
        // With savePassword off an empty password is stored, and it also overwrites a password
        // remembered earlier for the same user.
        updateUser(db, userName, savePassword ? password : "");
        writeDbConfig(context, dbconfig);
    }

    /** entity id of a synchronised master-data table → its local table name */
    public static HashMap<Integer, String> getSyncName() {
        // Builds a new map on each call, so a caller that changes it does not affect the next
        // caller.
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        map.put(1, "Employee");
        map.put(2, "Customer");
        map.put(3, "Dept");
        map.put(4, "BussinessUnit");
        map.put(5, "MeterBox");
        map.put(6, "MeterList");
        return map;
    }

    // ------------------------------------------------------------------ network

    public static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none, so callers only need a null
        // check.
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isConnectNet(Context context) {
        return getActiveNetwork(context) != null;
    }

    public static boolean IsConnectNet(Context context) {
        return isConnectNet(context);
    }

    /** sends an error text to the update server's log; failures are dropped */
    public static void postErrorMessage(final String message) {
        // Runs on its own thread because the web call blocks. An exception is only logged, and
        // nothing reports back to the caller.
        new Thread(new Runnable() {
            public void run() {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("Message", message);
                try {
                    ServiceHelper.Invoke1("PostErrorMessage", map, null);
                } catch (Exception e) {
                    Log.w(TAG, "postErrorMessage: " + e);
                }
            }
        }).start();
    }

    // ------------------------------------------------------------------ module routing

    /**
     * Opens the screen of a module tile (its drawable id). When the user logged in offline
     * (SP IsNonetLogin) and a network is up, it first logs in online again ("Login" with the
     * stored DbNumber/UserName/Password); type 0 does only that.
     */
    public static void AutoLogin(final Context context, final int type, final boolean isShow) {
        final SharedPreferences sp = config(context);
        // The online re-login happens only when the last login was offline and a network is up
        // now; otherwise the module opens at once.
        if (!sp.getBoolean("IsNonetLogin", false) || getActiveNetwork(context) == null) {
            openModule(context, type, isShow);
            return;
        }
        final HashMap<String, Object> map = new HashMap<String, Object>();
        // Credentials are read on the calling thread, before the worker starts.
        final String userName = getConfigSingleStringKey(context, "UserName");
        final String password = getConfigSingleStringKey(context, "Password");
        map.put("DbName", getConfigSingleStringKey(context, "DbNumber"));
        map.put("UserName", userName);
        map.put("Password", password);
        // Handler on the main looper, so the Toast and startActivity after the blocking web call
        // run on the UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                int userId = 0;
                try {
                    SoapObject result = ServiceHelper.Invoke("Login", map, context);
                    if (result != null && result.getPropertyCount() > 0) {
                        // The first SOAP property is taken as the user id. A non-numeric value
                        // throws, is logged, and leaves userId at 0, which counts as failure.
                        userId = Integer.parseInt(result.getProperty(0).toString().trim());
                    }
                } catch (Exception e) {
                    Log.w(TAG, "AutoLogin: " + e);
                }
                final boolean ok = userId > 0;
                if (ok) {
                    // Records the online user id and clears IsUnderLine. Resetting IsNonetLogin
                    // below makes the next AutoLogin skip the re-login.
                    Config c = new Config();
                    c.setUserID(userId);
                    c.setIsUnderLine(false);
                    updateConfig(context, c);
                    sp.edit().putBoolean("IsNonetLogin", false).commit();
                }
                // Posted whether or not the login worked: the module opens either way, and the
                // toast shows only when isShow is set.
                main.post(new Runnable() {
                    public void run() {
                        if (isShow) {
                            Toast.makeText(context, ok ? "已切换到在线模式" : "自动登录失败", Toast.LENGTH_SHORT).show();
                        }
                        openModule(context, type, isShow);
                    }
                });
            }
        }).start();
    }

    private static void openModule(Context context, int type, boolean isShow) {
        Class<?> target = moduleScreen(type);
        // With no screen for the type, only the two tiles moduleKnown lists get the "not open yet"
        // toast, and only when isShow is set. Type 0 and unknown ids return silently.
        if (target == null) {
            if (isShow && type != 0 && moduleKnown(type)) {
                Toast.makeText(context, "该功能暂未开放", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        Intent intent = new Intent(context, target);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK; without it Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static boolean moduleKnown(int type) {
        // Neither drawable appears in moduleScreen, so these two tiles never open a screen and
        // only get openModule's toast.
        return type == R.drawable.ic_yj_default || type == R.drawable.ic_zsk_default;
    }

    /** the screen a module tile opens to start a new bill, by the tile's drawable id */
    static Class<?> moduleScreen(int type) {
        // Returns null for 0 and for any id not listed; openModule treats null as "no screen".
        if (type == R.drawable.ic_jiaban_default) return OvertimeApplyActivity.class;
        if (type == R.drawable.ic_tiaoxiu_default) return NewTiaoxiuActivity.class;
        if (type == R.drawable.ic_xiujia_default) return VacationApplyActivity.class;
        if (type == R.drawable.ic_cc_default) return NewTravelApplyActivity.class;
        if (type == R.drawable.ic_fwpg_default) return DispatchInfoActivity.class;
        if (type == R.drawable.ic_toushu_default) return ComplainActivity.class;
        if (type == R.drawable.ic_lld_default) return NewMaterialBillActivity.class;
        if (type == R.drawable.ic_gzjc_default) return CheckWorkActivity.class;
        if (type == R.drawable.ic_pandian_default) return WhCheckActivity.class;
        if (type == R.drawable.ic_sjgl_default) return BusinessManageActivity.class;
        if (type == R.drawable.ic_sbby_default) return DeviceMaintainActivity.class;
        if (type == R.drawable.ic_sbwx_default) return DeviceActivity.class;
        if (type == R.drawable.ic_gzrz_default) return WorkLogActivity.class;
        if (type == R.drawable.ic_fwbx_default) return LegacyProjectActivity.class;
        if (type == R.drawable.ic_khjc_default) return CheckExamineActivity.class;
        if (type == R.drawable.ic_zxxj_default) return DecorateInspectActivity.class;
        if (type == R.drawable.ic_rcap_default) return NewCalendarActivity.class;
        if (type == R.drawable.ic_hysq_default) return MeetingRoomActivity.class;
        if (type == R.drawable.ic_zzgh_default) return LicenseBorrowActivity.class;
        if (type == R.drawable.ic_clsq_default) return VehicleRequestActivity.class;
        if (type == R.drawable.ic_rz_default) return SendJournalActivity.class;
        if (type == R.drawable.ic_qydx_default) return SendMessageActivity.class;
        if (type == R.drawable.ic_waiqin_default) return StartOutWorkActivity.class;
        if (type == R.drawable.ic_wjcy_default) return FileTransActivity.class;
        if (type == R.drawable.ic_qb_default) return NewAffixActivity.class;
        if (type == R.drawable.ic_tbsq_default) return NewTiaoBanActivity.class;
        if (type == R.drawable.ic_fybx_default) return FeiyongBaoxiaodanActivity.class;
        if (type == R.drawable.ic_clfbx_default) return TravelBillActivity.class;
        if (type == R.drawable.ic_ybcb_default) return MeterActivity.class;
        if (type == R.drawable.ic_xunjian_default) return EquipmentBillActivity.class;
        if (type == R.drawable.ic_zyxj_default) return FreeInspectionActivity.class;
        if (type == R.drawable.ic_cjcy_default) return UndertakeCheckListActivity.class;
        return null;
    }

    /** sets the small module icon of a list row by the bill's module code */
    public static void GetItemInfoType(Context context, int entityID, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        int icon;
        // Maps each module code to the tile drawable moduleScreen routes by. The two codes listed
        // together share ic_zzgh_default.
        switch (entityID) {
            case 2270783: icon = R.drawable.ic_jiaban_default; break;
            case 2270785: icon = R.drawable.ic_tiaoxiu_default; break;
            case 2270774: icon = R.drawable.ic_xiujia_default; break;
            case 2271138: icon = R.drawable.ic_cc_default; break;
            case 506: icon = R.drawable.ic_fwpg_default; break;
            case 510: icon = R.drawable.ic_toushu_default; break;
            case 648: icon = R.drawable.ic_lld_default; break;
            case 2270077: icon = R.drawable.ic_gzjc_default; break;
            case 2270105: icon = R.drawable.ic_pandian_default; break;
            case 2270362: icon = R.drawable.ic_sjgl_default; break;
            case 2270392: icon = R.drawable.ic_sbby_default; break;
            case 2270395: icon = R.drawable.ic_sbwx_default; break;
            case 2270950: icon = R.drawable.ic_gzrz_default; break;
            case 2271944: icon = R.drawable.ic_fwbx_default; break;
            case 2271976: icon = R.drawable.ic_khjc_default; break;
            case 2273125: icon = R.drawable.ic_zxxj_default; break;
            case 2271098: icon = R.drawable.ic_rcap_default; break;
            case 874: icon = R.drawable.ic_hysq_default; break;
            case 2272284:
            case 2272285: icon = R.drawable.ic_zzgh_default; break;
            case 849: icon = R.drawable.ic_clsq_default; break;
            case 2272249: icon = R.drawable.ic_rz_default; break;
            case 2271154: icon = R.drawable.ic_waiqin_default; break;
            case 2271904: icon = R.drawable.ic_wjcy_default; break;
            case 2271156: icon = R.drawable.ic_qb_default; break;
            case 2272484: icon = R.drawable.ic_tbsq_default; break;
            case 2271876: icon = R.drawable.ic_fybx_default; break;
            case 2272019: icon = R.drawable.ic_clfbx_default; break;
            case 2272322: icon = R.drawable.ic_xunjian_default; break;
            case 2273018: icon = R.drawable.ic_cjcy_default; break;
            default: icon = 0;
        }
        // Unknown codes set the view to GONE so it takes no space. Known codes set it VISIBLE
        // again, which a view that was hidden earlier needs.
        if (icon == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(icon);
        }
    }

    /**
     * Decides which address-book heads the user gets: customers with a customer-service right
     * (dispatch 506 or complaint 510), business units with the business-opportunity right 2270362.
     */
    public static void Judgeaddressbook(Context context) {
        // Reads the right ids stored for the configured UserID, then closes the shared handle that
        // UserRightDb opened.
        List<Integer> rights = new UserRightDb(String.valueOf(getConfigSingleIntKey(context, "UserID"))).query();
        DatabaseManager.getInstance().closeDatabase();
        // Static flags on SelfInfo; a null rights list turns both off.
        SelfInfo.Havecustomer = rights != null && (rights.contains(506) || rights.contains(510));
        SelfInfo.Havebusunit = rights != null && rights.contains(2270362);
    }

    // ------------------------------------------------------------------ bill XML writers

    /** see the class comment */
    public static String toXml(Object bean) {
        // A null bean gives "", so wrappers that concatenate its output just leave that part out.
        if (bean == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (bean instanceof List) {
            List<?> list = (List<?>) bean;
            // An empty list, or one whose first item is null, is written as <Items></Items>. A
            // list of mixed classes takes its wrapper name from the first item only.
            String name = list.isEmpty() || list.get(0) == null ? "Items" : list.get(0).getClass().getSimpleName() + "s";
            writeXml(sb, name, list);
        } else {
            writeXml(sb, bean.getClass().getSimpleName(), bean);
        }
        return sb.toString();
    }

    private static boolean simpleValue(Object v) {
        // The value types written as text instead of being recursed into. An Enum is written
        // through String.valueOf, that is its toString.
        return v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Character
                || v instanceof Enum || v instanceof Date;
    }

    private static void writeXml(StringBuilder sb, String name, Object v) {
        if (v == null) {
            return;
        }
        // Each list item becomes an element named after its own class, and null items are skipped.
        sb.append('<').append(name).append('>');
        if (v instanceof List) {
            for (Object item : (List<?>) v) {
                if (item != null) {
                    writeXml(sb, item.getClass().getSimpleName(), item);
                }
            }
        } else if (simpleValue(v)) {
            // The Date is formatted in the device's default time zone, with a new SimpleDateFormat
            // for each value.
            sb.append(escapeXml(v instanceof Date
                    ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format((Date) v) : String.valueOf(v)));
        } else {
            // A new Accessory that has a FilePath but no FileData gets the file read and
            // Base64-encoded before its fields are written. This changes the bean itself, so a
            // later write reuses the stored data instead of reading the file again.
            if (v instanceof Accessory && ((Accessory) v).getIsNew() && TextUtils.isEmpty(((Accessory) v).getFileData())
                    && !TextUtils.isEmpty(((Accessory) v).getFilePath())) { // a new attachment goes with its content
                ((Accessory) v).setFileData(fileToBase64(((Accessory) v).getFilePath()));
            }
            // Builds the class chain root first by inserting each superclass at index 0, stopping
            // before Object. Inherited fields are therefore written before the subclass's own.
            List<Class<?>> chain = new ArrayList<Class<?>>();
            for (Class<?> c = v.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                chain.add(0, c);
            }
            for (Class<?> c : chain) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    // Static, transient and synthetic fields are skipped. Synthetic fields include
                    // the hidden reference an inner class keeps to its outer instance.
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
                        continue;
                    }
                    f.setAccessible(true);
                    try {
                        Object fv = f.get(v);
                        // Only nulls (which write nothing), simple values, lists and objects whose
                        // class is in a jeez. package are written. Any other type, such as a
                        // HashMap or a byte[], is left out without notice.
                        if (fv == null || simpleValue(fv) || fv instanceof List || fv.getClass().getName().startsWith("jeez.")) {
                            writeXml(sb, pascal(f.getName()), fv);
                        }
                    } catch (IllegalAccessException ignored) {
                    }
                }
            }
        }
        sb.append("</").append(name).append('>');
    }

    /**
     * Upper-cases only the first character: "fileName" gives "FileName", "iD" gives "ID", and ""
     * stays "".
     */
    private static String pascal(String name) {
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * & is replaced first, so the entities added after it are not escaped a second time.
     * Apostrophes pass through unchanged, and null becomes "".
     */
    public static String escapeXml(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * This and the one-line writers below differ only in name. Each writes its argument with
     * toXml, so the root element is the argument's class name, or the class name plus "s" for a
     * list.
     */
    public static String CreateBookBorrowXml(Object bookBorrow) { return toXml(bookBorrow); }
    public static String CreateBussinessManageXml(Object manage) { return toXml(manage); }
    /** the bill of an existing business opportunity: the same fields, root BussinessManageEdit */
    public static String CreateBussinessManageXml1(Object manage) {
        // Strips the root tags from toXml's output by length: "<Name>" is the name length plus 2
        // and "</Name>" the length plus 3. For a class X with one field ID=1, "<X><ID>1</ID></X>"
        // becomes "<XEdit><ID>1</ID></XEdit>".
        String xml = toXml(manage);
        String name = manage.getClass().getSimpleName();
        return "<" + name + "Edit>" + xml.substring(name.length() + 2, xml.length() - name.length() - 3) + "</" + name + "Edit>";
    }
    public static String CreateFileTransXml(Object fileTrans) { return toXml(fileTrans); }
    /** the decoration request with its inspection items */
    public static String CreateFitmentRequestXml(Object decorateInfo, List<?> items) {
        // The root holds two siblings, the bean's element and the item list's element. An empty
        // item list adds <Items></Items>, and a null one adds nothing.
        return "<FitmentRequest>" + toXml(decorateInfo) + toXml(items) + "</FitmentRequest>";
    }
    public static String CreateLicenseBorrowXml(Object licenseBorrow) { return toXml(licenseBorrow); }
    public static String CreateLicenseReturnXml(Object licenseReturn) { return toXml(licenseReturn); }
    public static String CreateMeetRoomXml(Object meetRoomRequest) { return toXml(meetRoomRequest); }
    public static String CreateVehicleRequestXml(Object vehicleRequest) { return toXml(vehicleRequest); }
    public static String CreateWareHouseBillXml(Object wareHouseBill) { return toXml(wareHouseBill); }
    public static String CreateWorkCheckXml(List<?> checkWorks) { return toXml(checkWorks); }
    public static String DeviceToXml(Object mainTain) { return toXml(mainTain); }
    public static String MeterToXml(Object meterEntity) { return toXml(meterEntity); }
    public static String MeterToXmlOfBatch(List<?> meterEntities) { return toXml(meterEntities); }
    public static String createAffixXml(Object affix) { return toXml(affix); }
    public static String createBaoXiaoDanXml(Object baoXiaoDan) { return toXml(baoXiaoDan); }
    public static String createCalendarXml(Object calendar) { return toXml(calendar); }
    public static String createCustomerComplainXml(List<?> complains) { return toXml(complains); }
    public static String createEmployeeLocationListXml(List<?> locations) { return toXml(locations); }
    public static String createExpressInfoXml(Object expressInfo) { return toXml(expressInfo); }
    public static String createExpressSignInfoXml(Object expressInfo) {
        // Wraps the bean's own element in one more root, so a bean of class C gives
        // <ExpressSignInfo><C>…</C></ExpressSignInfo>.
        return "<ExpressSignInfo>" + toXml(expressInfo) + "</ExpressSignInfo>";
    }
    public static String createHandlerMaintainXml(List<?> plans) { return toXml(plans); }
    public static String createHandlerWorkCheckXml(List<?> checkWorks) { return toXml(checkWorks); }
    public static String createJournalXml(Object journal) { return toXml(journal); }
    public static String createLegacyApproveXml(List<?> bills) { return toXml(bills); }
    public static String createLegacyXml(List<?> bills) { return toXml(bills); }
    public static String createMaintainXml(List<?> plans) { return toXml(plans); }
    /** the second maintenance format (CreateMaintainRouteForAndroid): the plans under MaintainRoute */
    public static String createMaintainXml2(List<?> plans) { return "<MaintainRoute>" + toXml(plans) + "</MaintainRoute>"; }
    public static String createOutWorkXml(Object outWork) { return toXml(outWork); }
    public static String createOvertimeApplyXml(Object overtimeApply) { return toXml(overtimeApply); }
    public static String createTiaoXiuXml(Object tiaoXiu) { return toXml(tiaoXiu); }
    public static String createTravelApplyXml(Object travelApply) { return toXml(travelApply); }
    public static String createTravelBillXml(Object bill) { return toXml(bill); }
    public static String createVacationApplyXml(Object vacationApply) { return toXml(vacationApply); }
    public static String createWorkLogXml(Object workLog) { return toXml(workLog); }
    public static String examineToXml(List<?> examines) { return toXml(examines); }
    public static String handlerexamineToXml(List<?> examines) { return toXml(examines); }

    public static String createPlanCompletionXml(Object planCompletion, int type) {
        // Type is written before the bean's element. A null bean leaves only the Type inside
        // PlanCompletionData.
        return "<PlanCompletionData><Type>" + type + "</Type>" + toXml(planCompletion) + "</PlanCompletionData>";
    }

    /** the inspection results with the inspector (UserID/EmployeeID from the config) */
    public static String createInspectionXml(List<?> contents, Context context) {
        // UserID and EmployeeID are read from Config at call time, and a missing key is written as
        // 0.
        return "<InspectionData><UserID>" + getConfigSingleIntKey(context, "UserID") + "</UserID><EmployeeID>"
                + getConfigSingleIntKey(context, Config.EMPLOYEEID) + "</EmployeeID>" + toXml(contents) + "</InspectionData>";
    }

    /** handling of a complaint: the bill plus the opinion and the handling text */
    public static String createHandlerCustomerComplainXml(Object complain, String opinion, String process) {
        // Opinion and Process are escaped here because they do not go through toXml; a null text
        // becomes an empty element.
        return "<HandleProtest>" + toXml(complain) + "<Opinion>" + escapeXml(opinion) + "</Opinion><Process>"
                + escapeXml(process) + "</Process></HandleProtest>";
    }

    public static String EditSelfInfoXml(String email, String phone, String mobilePhone, String birthday,
                                         String birthAddress, String address, int isHeadChanged, String headBase64) {
        // Fixed element order. Each text is escaped, a null one becomes an empty element, and
        // isHeadChanged is written as a number.
        return "<PersonalInfo><Email>" + escapeXml(email) + "</Email><Phone>" + escapeXml(phone) + "</Phone><MobilePhone>"
                + escapeXml(mobilePhone) + "</MobilePhone><Birthday>" + escapeXml(birthday) + "</Birthday><BirthAddress>"
                + escapeXml(birthAddress) + "</BirthAddress><Address>" + escapeXml(address) + "</Address><IsHeadChanged>"
                + isHeadChanged + "</IsHeadChanged><Head>" + escapeXml(headBase64) + "</Head></PersonalInfo>";
    }

    /** one PicFile per new attachment, its content read from FilePath as Base64 */
    public static void appendAccessoryData(StringBuilder sb, List<Accessory> accessories) {
        if (accessories == null) {
            return;
        }
        for (Accessory a : accessories) {
            // Null entries and entries whose getIsNew is false produce no PicFile.
            if (a == null || !a.getIsNew()) {
                continue;
            }
            String data = a.getFileData();
            // Uses FileData when present, otherwise reads FilePath. Unlike writeXml it does not
            // store the encoded text back on the bean, so each call reads the file again.
            if (TextUtils.isEmpty(data) && !TextUtils.isEmpty(a.getFilePath())) {
                data = fileToBase64(a.getFilePath());
            }
            // FileData is appended unescaped; Base64 text contains none of the characters
            // escapeXml replaces. A missing file or missing data gives an empty FileData element.
            sb.append("<PicFile><FileName>").append(escapeXml(a.getFileName())).append("</FileName><FileType>")
                    .append(escapeXml(a.getFileType())).append("</FileType><FileSize>").append(a.getFileSize())
                    .append("</FileSize><FileData>").append(data == null ? "" : data).append("</FileData></PicFile>");
        }
    }

    /** the attachments of a mail as {@code <PicFiles>} */
    public static String createEmailAccessories(List<Accessory> accessories) {
        StringBuilder sb = new StringBuilder("<PicFiles>");
        appendAccessoryData(sb, accessories);
        return sb.append("</PicFiles>").toString();
    }

    public static String StringJoin(int[] values, char separator) {
        StringBuilder sb = new StringBuilder();
        // The separator goes only between items: {1,2,3} with ',' gives "1,2,3", and a null or
        // empty array gives "".
        for (int i = 0; values != null && i < values.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ bill submitters

    /**
     * Sends a new bill's XML (execute(xml)) to a web method with DbName, UserID and Value. A
     * successful ResponseResult goes to the ok listeners with its inner text (the workflow JSON
     * IsSelected/id/Return); a failure goes to the failed listeners with the error text.
     */
    private abstract static class BillSubmitter extends AsyncTask<String, Void, Object> {
        private final Context cxt;
        private final String method;
        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask makes what the background
         * step wrote visible to the main-thread callback.
         */
        private boolean ok;

        BillSubmitter(Context context, String method) {
            this.cxt = context;
            this.method = method;
        }

        /**
         * Each subclass returns its own public listener source, which is notified on the main
         * thread once the web call ends.
         */
        abstract ListenerSource okSource();

        abstract ListenerSource failedSource();

        @Override
        protected Object doInBackground(String... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("DbName", getConfigSingleStringKey(cxt, "DbNumber"));
            map.put("UserID", getConfigSingleIntKey(cxt, "UserID"));
            // Only the first execute argument is sent; execute() with none sends an empty Value.
            map.put("Value", params.length > 0 ? params[0] : "");
            try {
                SoapObject result = ServiceHelper.Invoke(method, map, cxt);
                // Each failure path returns a message instead of throwing, so the failed listeners
                // receive that message as the result object.
                if (result == null || result.getPropertyCount() == 0) {
                    return "服务器无返回";
                }
                // The first SOAP property holds the ResponseResult XML; a parse that yields null
                // gets its own message below.
                ResponseResult rr = XmlHelper.deResponseResultSerialize(result.getProperty(0).toString());
                if (rr == null) {
                    return "服务器返回格式错误";
                }
                if (rr.isSuccess()) {
                    ok = true;
                    return rr.toString();
                }
                return rr.getErrorMessage();
            } catch (Exception e) {
                return "提交失败：" + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread, and ok alone decides which listener set is notified.
            if (ok) {
                okSource().notifyEvent(result);
            } else {
                failedSource().notifyEvent(result);
            }
        }
    }

    /** new customer complaint: "AddProtest" */
    public static class AsyncComplain extends BillSubmitter {
        /**
         * Listeners must be added to these sources before execute, since onPostExecute notifies
         * only the listeners registered at that moment. The other submitters below work the same
         * way.
         */
        public ListenerSource okListnerSource = new ListenerSource();
        public ListenerSource failedListnerSource = new ListenerSource();

        public AsyncComplain(Context context) {
            super(context, "AddProtest");
        }

        ListenerSource okSource() { return okListnerSource; }
        ListenerSource failedSource() { return failedListnerSource; }
    }

    /** new work check: "AddCheckWork" */
    public static class AsyncCheckWork extends BillSubmitter {
        public ListenerSource lsListenerSource = new ListenerSource();
        public ListenerSource failListenerSource = new ListenerSource();

        public AsyncCheckWork(Context context) {
            super(context, "AddCheckWork");
        }

        ListenerSource okSource() { return lsListenerSource; }
        ListenerSource failedSource() { return failListenerSource; }
    }

    /** new assessment check: "AddExamineCheck" */
    public static class AsyncExamine extends BillSubmitter {
        public ListenerSource okListenerSource = new ListenerSource();
        public ListenerSource failedListenerSource = new ListenerSource();

        public AsyncExamine(Context context) {
            super(context, "AddExamineCheck");
        }

        ListenerSource okSource() { return okListenerSource; }
        ListenerSource failedSource() { return failedListenerSource; }
    }

    /** new house repair (legacy) bill: "AddLegacy" */
    public static class AsyncLegacy extends BillSubmitter {
        public ListenerSource okListnerSource = new ListenerSource();
        public ListenerSource failedListnerSource = new ListenerSource();

        public AsyncLegacy(Context context) {
            super(context, "AddLegacy");
        }

        ListenerSource okSource() { return okListnerSource; }
        ListenerSource failedSource() { return failedListnerSource; }
    }

    // ------------------------------------------------------------------ dialogs and views

    /**
     * Asks whether to withdraw the application msgID ("WithdrawWork" with DbName, UserID, MsgID,
     * Type) and refreshes the list screen when it succeeds.
     */
    public static void chehuiDialog(final Context context, final int msgID, final int type, int[] location,
                                    final Activity activity) {
        // Nothing is sent until the user confirms; the cancel button only closes the dialog.
        new AlertDialog.Builder(context).setTitle("撤回").setMessage("确定撤回该单据吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        withdraw(context, msgID, type, activity);
                    }
                }).setNegativeButton("取消", null).show();
    }

    private static void withdraw(final Context context, int msgID, int type, final Activity activity) {
        // The request map is built on the calling thread; only the web call runs in the
        // background.
        final HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DbName", getConfigSingleStringKey(context, "DbNumber"));
        map.put("UserID", getConfigSingleIntKey(context, "UserID"));
        map.put("MsgID", msgID);
        map.put("Type", type);
        new AsyncTask<Void, Void, String>() {
            private boolean ok;

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    SoapObject result = ServiceHelper.Invoke("WithdrawWork", map, context);
                    // A null result or a null parsed response throws inside the try and ends as
                    // the generic failure text, like any other exception.
                    ResponseResult rr = XmlHelper.deResponseResultSerialize(result.getProperty(0).toString());
                    ok = rr.isSuccess();
                    return ok ? "撤回成功" : rr.getErrorMessage();
                } catch (Exception e) {
                    return "撤回失败";
                }
            }

            @Override
            protected void onPostExecute(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                // On success only the two application list screens are refreshed,
                // MyApplicationActivity1 checked first. Any other activity only gets the toast.
                if (ok && activity instanceof MyApplicationActivity1) {
                    ((MyApplicationActivity1) activity).refresh();
                } else if (ok && activity instanceof MyApplicationActivity) {
                    ((MyApplicationActivity) activity).refresh();
                }
            }
        }.execute();
    }

    /** the sort menu of the recheck lists (orders 1..3): sends message 9 with the picked order */
    public static void showTabMoreDialog(Context context, final Handler handler, int top, int orderBy) {
        final String[] items = {"按时间排序", "按房间排序", "按状态排序"};
        // orderBy 1..3 maps to checked index 0..2. The picked index plus one goes back as message
        // 9's obj text, so choosing the room order sends "2".
        AlertDialog dialog = new AlertDialog.Builder(context).setSingleChoiceItems(items, orderBy - 1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        handler.sendMessage(handler.obtainMessage(9, String.valueOf(which + 1)));
                    }
                }).create();
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Anchors the dialog at the top end of the window, top pixels down from the top edge.
            lp.gravity = Gravity.TOP | Gravity.END;
            lp.y = top;
            dialog.getWindow().setAttributes(lp);
        }
        dialog.show();
    }

    public static void gotoSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // Same new-task rule as openModule for a context that is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void hideInputSoft(Context context) {
        // Only an Activity has a focused view, so any other context does nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void clearViewFocus(Context context) {
        if (context instanceof Activity) {
            // Focus is read before the keyboard is hidden and cleared afterwards, so the keyboard
            // closes for the view that had focus.
            View focus = ((Activity) context).getCurrentFocus();
            hideInputSoft(context);
            if (focus != null) {
                focus.clearFocus();
            }
        }
    }

    public static void setEditTextCursorLocation(EditText editText) {
        // Places the cursor after the last character.
        editText.setSelection(editText.getText().length());
    }

    /** selects the first item whose text (ContentValue text, or toString) equals value */
    public static void setSpinnerItemSelectedByValue(Spinner spinner, String value) {
        android.widget.SpinnerAdapter adapter = spinner.getAdapter();
        if (adapter == null || value == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // A ContentValue item is compared by getText, the same text SpinnerAdapter shows; any
            // other item by String.valueOf.
            String text = item instanceof ContentValue ? ((ContentValue) item).getText() : String.valueOf(item);
            if (value.equals(text)) {
                // Selects with animation and stops at the first match. No match leaves the
                // selection as it was.
                spinner.setSelection(i, true);
                return;
            }
        }
    }

    /** gives a list view inside a scroll view the height of all its rows */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int total = 0;
        // Once the list is laid out, rows are measured at most its width. Before layout (width 0)
        // they are measured with no width limit.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth() > 0 ? listView.getWidth() : 0,
                listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is created fresh (convertView null) only to be measured.
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            return;
        }
        // Dividers count only between rows: 3 rows of 100 px with 2 px dividers give 300 + 2×2 =
        // 304.
        params.height = total + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /** colours the status bar like the title bar */
    public static void initSystemBar(Context context) {
        // setStatusBarColor exists from API 21; older devices keep the default bar.
        if (context instanceof Activity && Build.VERSION.SDK_INT >= 21) {
            ((Activity) context).getWindow().setStatusBarColor(TITLE_BAR_COLOR);
        }
    }

    /** a transparent status bar that the content draws under (the tab host) */
    public static void initSystemBar1(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            // LAYOUT_FULLSCREEN lets the content extend under the status bar and LAYOUT_STABLE
            // keeps the insets steady; getStatusBarHeight gives the height to pad by.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimen by name; 0 when the resource is absent.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** a spinner of ContentValue items; each row view carries its item as tag */
    public static class SpinnerAdapter extends ArrayAdapter<ContentValue> {
        /** the items shown */
        public List<ContentValue> list;

        public SpinnerAdapter(Context context, int resource, List<ContentValue> objects) {
            // Rows use the platform simple_spinner_item layout, whose root is a TextView, which
            // bind relies on when it casts.
            super(context, android.R.layout.simple_spinner_item, objects);
            // The same List the ArrayAdapter shows, so items added or removed through the adapter
            // change this list too.
            list = objects;
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Both the closed view and the drop-down rows show getText and carry the item as their
            // tag, so handlers can read it back with getTag.
            return bind(super.getView(position, convertView, parent), getItem(position));
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return bind(super.getDropDownView(position, convertView, parent), getItem(position));
        }

        private View bind(View view, ContentValue item) {
            ((TextView) view).setText(item == null ? "" : item.getText());
            view.setTag(item);
            return view;
        }
    }

    /** a spinner of LegacyBaseItemBeam items (Name shown, item as tag) */
    public static class LegacySpinnerAdapter extends ArrayAdapter<LegacyBaseItemBeam> {
        public LegacySpinnerAdapter(Context context, int resource, List<LegacyBaseItemBeam> objects) {
            // Same row layouts as SpinnerAdapter; bind shows getName and tags each row with its
            // item.
            super(context, android.R.layout.simple_spinner_item, objects);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return bind(super.getView(position, convertView, parent), getItem(position));
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return bind(super.getDropDownView(position, convertView, parent), getItem(position));
        }

        private View bind(View view, LegacyBaseItemBeam item) {
            ((TextView) view).setText(item == null ? "" : item.getName());
            view.setTag(item);
            return view;
        }
    }

    /** a spinner of LegacyAreabean items (Name shown, item as tag) */
    public static class LegacyAreasSpinnerAdapter extends ArrayAdapter<LegacyAreabean> {
        public LegacyAreasSpinnerAdapter(Context context, int resource, List<LegacyAreabean> objects) {
            super(context, android.R.layout.simple_spinner_item, objects);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only the closed view is bound here; drop-down rows keep ArrayAdapter's default,
            // which shows each item's toString.
            View view = super.getView(position, convertView, parent);
            ((TextView) view).setText(getItem(position).getName());
            view.setTag(getItem(position));
            return view;
        }
    }

    // ------------------------------------------------------------------ type names

    /** the work-check type names, by the tag the type spinner uses */
    public static String getCheckType(int type) {
        // Any index outside 0..5 gives "".
        switch (type) {
            case 0: return "房屋管理";
            case 1: return "设施设备";
            case 2: return "协管服务";
            case 3: return "保洁服务";
            case 4: return "绿化服务";
            case 5: return "其他";
            default: return "";
        }
    }

    /** the assessment object type names, by the tag the object spinner uses */
    public static String getExamineType(int type) {
        // Any index outside 0..3 gives "".
        switch (type) {
            case 0: return "组织机构";
            case 1: return "部门";
            case 2: return "职员";
            case 3: return "楼宇";
            default: return "";
        }
    }

    /** the reminder choices of a calendar entry: Value = minutes before the start, none under the 5 minutes CalendarService needs */
    public static List<ContentValue> getCalendarRemind() {
        String[] texts = {"提前5分钟", "提前10分钟", "提前15分钟", "提前30分钟", "提前1小时", "提前1天"};
        int[] minutes = {5, 10, 15, 30, 60, 1440};
        // the tag the calendar screen reads: a = minutes, b = hours, c = days
        String[] tags = {"a5", "a10", "a15", "a30", "b1", "c1"};
        // Builds the three parallel arrays into ContentValue items in order. The arrays must stay
        // the same length, because texts sets the count.
        List<ContentValue> list = new ArrayList<ContentValue>();
        for (int i = 0; i < texts.length; i++) {
            ContentValue v = new ContentValue();
            v.setText(texts[i]);
            // Value is in minutes: the one-hour choice is 60 with tag "b1", and the one-day choice
            // is 1440 with tag "c1".
            v.setValue(minutes[i]);
            v.setTag(tags[i]);
            list.add(v);
        }
        return list;
    }

    /** cancels the reminder notification of a calendar entry and stops its repeats */
    public static void stopCalendarNotification(int calendarID, Context context) {
        android.app.NotificationManager nm =
                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // Cancels the notification posted with the calendar id as its id.
            nm.cancel(calendarID);
        }
        // Walks the service's static list directly and flags every entry with this id, duplicates
        // included.
        for (MyCalendar mc : jeez.pms.mobilesys.calendar.CalendarService.mCalendarList) {
            if (mc.getCalendarID() == calendarID) {
                mc.setStop(true); // ends the service's repeats
            }
        }
    }

    // ------------------------------------------------------------------ numbers and dates

    /** two digits: 5 → "05" */
    public static String doubleFormat(int value) {
        // Only 0..9 are padded; negatives and larger values are returned as they are, so -3 gives
        // "-3".
        return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
    }

    public static boolean isEmpty(String s) {
        // Also treats whitespace-only text and the word "null" in any case as empty.
        return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
    }

    /** digits of the integer part of a number text */
    public static int getLength(String number) {
        if (number == null) {
            return 0;
        }
        // Counts the characters before the first dot after removing minus signs: "-123.45" gives 3
        // and "12" gives 2. Other characters, such as a leading +, still count.
        int dot = number.indexOf('.');
        String whole = (dot >= 0 ? number.substring(0, dot) : number).replace("-", "").trim();
        return whole.length();
    }

    public static double getStrToDou(String s) {
        // Null, blank or non-numeric text gives 0; the NullPointerException from null is caught as
        // well.
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The usage of a meter reading: (reading − last reading) × multiplier (MP, 倍率; 0 counts as 1); a
     * reading below the last one on a meter with a numeric full-scale value WR has rolled over.
     */
    public static double calActualCount(double mv, double readCount, double lastCount, String wr, int pub,
                                        String pp, double mp) {
        // Worked example: last reading 9990, reading 20, full scale "10000", MP 2. The difference
        // is −9970, the rollover gives 10000 − 9990 + 20 = 30, and the result is 60. With WR empty
        // or not numeric the negative difference is kept.
        double diff = readCount - lastCount;
        if (diff < 0) {
            double full = getStrToDou(wr);
            if (full > 0) {
                diff = full - lastCount + readCount;
            }
        }
        return diff * (mp == 0 ? 1 : mp);
    }

    /**
     * Longest pattern first matters: parse(String) may stop before the end of the text, so
     * "yyyy-MM-dd" tried first would read a full timestamp and drop its time.
     */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd"};

    /** reads the date forms the server and the date pickers use; null when none fits */
    public static Date parseDate(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // An ISO 'T' separator becomes a space, so "yyyy-MM-ddT08:30:00.123" is read with the time
        // 08:30:00.
        String t = text.trim().replace('T', ' ');
        int dot = t.indexOf('.');
        // Fractional seconds are cut only at a dot past index 10, that is after the date part.
        if (dot > 10) {
            t = t.substring(0, dot);
        }
        for (String p : DATE_PATTERNS) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
                // Strict parsing, so out-of-range fields such as month 13 fail and the next
                // pattern is tried instead of rolling the date over.
                f.setLenient(false);
                return f.parse(t);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    private static String format(String pattern, String text) {
        Date d = parseDate(text);
        // Text that is not a date comes back unchanged (null as ""), so any server text passes
        // through.
        return d == null ? (text == null ? "" : text) : new SimpleDateFormat(pattern, Locale.US).format(d);
    }

    /** yyyy-MM-dd HH:mm */
    public static String getFormatDate(String date) {
        return format("yyyy-MM-dd HH:mm", date);
    }

    /** yyyy-MM-dd */
    public static String getFormatDate1(String date) {
        return format("yyyy-MM-dd", date);
    }

    /** yyyy-MM-dd */
    public static String getstandardDate(String date) {
        return format("yyyy-MM-dd", date);
    }

    /** the date text in the given pattern */
    public static String getDateFormat(String pattern, String date) {
        return format(pattern, date);
    }

    /** the date text as milliseconds (0 when it is no date) */
    public static long getDateFormat(String date) {
        Date d = parseDate(date);
        // 0 stands for "no date"; getTimeDetalSecond subtracts these values directly.
        return d == null ? 0 : d.getTime();
    }

    /** the hour of a date text (0 when it is no date) */
    public static int getTimeShort(String date) {
        Date d = parseDate(date);
        if (d == null) {
            return 0;
        }
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(d);
        // Hour on the 24-hour clock in the device's time zone: a time of 15:40 gives 15.
        return c.get(java.util.Calendar.HOUR_OF_DAY);
    }

    /** seconds from start to end */
    public static long getTimeDetalSecond(String start, String end) {
        // Long division truncates toward zero, so 90.5 s gives 90.
        return (getDateFormat(end) - getDateFormat(start)) / 1000;
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** when this build was installed: sent to the update check as lastTime */
    public static String gettime(Context context) {
        long time = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The package's lastUpdateTime. If the lookup fails, time stays 0 and the text is the
            // epoch in local time.
            time = info.lastUpdateTime;
        } catch (Exception ignored) {
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /** metres between two points (longitude, latitude) */
    public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
        // Haversine formula on a sphere of radius 6378137 m, the WGS-84 equatorial radius, rounded
        // to centimetres. Points one degree of latitude apart give about 111319.49.
        double r1 = Math.toRadians(lat1);
        double r2 = Math.toRadians(lat2);
        double a = r1 - r2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(r1) * Math.cos(r2) * Math.pow(Math.sin(b / 2), 2)));
        return Math.round(s * 6378137.0 * 100) / 100.0;
    }

    // ------------------------------------------------------------------ location

    public static boolean openGPS(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider being enabled counts as on; only "off" shows the
        // toast.
        boolean on = lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        if (!on) {
            Toast.makeText(context, "请打开GPS定位", Toast.LENGTH_SHORT).show();
        }
        return on;
    }

    public static LocationClient baiduLocation(Context context) {
        return baiduLocation(context, 0);
    }

    /** a started Baidu location client (bd09ll) that reports every scanSpan ms (0 = once) */
    public static LocationClient baiduLocation(Context context, int scanSpan) {
        // Built on the application context, so the client does not keep the calling activity.
        LocationClient client = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        // bd09ll is Baidu's own latitude/longitude system, so these positions are offset from the
        // WGS-84 values getCoordinate returns.
        option.setCoorType("bd09ll");
        option.setScanSpan(scanSpan);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        client.setLocOption(option);
        // Returned already started; the caller registers a listener for positions and stops the
        // client itself.
        client.start();
        return client;
    }

    /** the last known position as "longitude,latitude" ("" when there is none) */
    public static String getCoordinate(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return "";
        }
        try {
            // Takes the first enabled provider that has a fix, in the order getProviders returns,
            // whatever its age or accuracy. A missing location permission throws SecurityException
            // and gives "".
            for (String provider : lm.getProviders(true)) {
                android.location.Location l = lm.getLastKnownLocation(provider);
                if (l != null) {
                    return l.getLongitude() + "," + l.getLatitude();
                }
            }
        } catch (SecurityException ignored) {
        }
        return "";
    }

    // ------------------------------------------------------------------ meters

    /**
     * One meter of GetMetersForAndroid (21 \f-separated fields): No, Name, Num, Date, LastCount,
     * LastLastCount, AbnormalRatio, MP, Pub, BoxID, MV, WR, PP, HouseID, Type, BoxNumber, BoxName,
     * BoxScanCode, BoxIndex, ShortNum, IsDone.
     */
    public static void getMeterInfo(int userID, List<MeterList> meters, String[] fs) {
        // fs must hold at least 21 entries. Numeric fields go through getStrToDou, so blank ones
        // become 0, and Pub and BoxID are truncated to int.
        MeterList m = new MeterList();
        m.setNo(fs[0]);
        m.setName(fs[1]);
        m.setNum(getStrToDou(fs[2]));
        m.setDate(fs[3]);
        m.setLastCount(getStrToDou(fs[4]));
        m.setLastLastCount(getStrToDou(fs[5]));
        m.setAbnormalRatio(getStrToDou(fs[6]));
        m.setMP(getStrToDou(fs[7]));
        m.setPub((int) getStrToDou(fs[8]));
        m.setBoxID((int) getStrToDou(fs[9]));
        m.setMV(getStrToDou(fs[10]));
        m.setWR(fs[11]);
        m.setPP(fs[12]);
        m.setHouseID(fs[13]);
        m.setType(fs[14]);
        m.setBoxNumber(fs[15]);
        m.setBoxName(fs[16]);
        m.setBoxScanCode(fs[17]);
        m.setBoxIndex(fs[18]);
        m.setShortNum(fs[19]);
        // IsDone is true for "1" or "true" in any case, after trimming.
        m.setIsDone("1".equals(fs[20].trim()) || "true".equalsIgnoreCase(fs[20].trim()));
        m.setUserID(String.valueOf(userID));
        meters.add(m);
    }

    /** the meters of a box (−1: all boxes) that have no reading yet */
    public static List<MeterList> getNoFinishMeters(Context context, int days, int boxId) {
        List<MeterList> list = new MeterDb().findNoReadingMeter(getConfigSingleIntKey(context, "UserID"), 0, boxId);
        // Closes the shared handle right after the query; a null result becomes an empty list.
        DatabaseManager.getInstance().closeDatabase();
        return list == null ? new ArrayList<MeterList>() : list;
    }

    public static <T> List<T> skip(List<T> list, int count) {
        // Always returns a new list: skip of ["a","b","c"] by 1 gives ["b","c"]. A count at or
        // past the size, or a null list, gives an empty list, and a negative count counts as 0.
        if (list == null || count >= list.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(list.subList(Math.max(0, count), list.size()));
    }

    public static <T> List<T> take(List<T> list, int count) {
        if (list == null) {
            return new ArrayList<T>();
        }
        // The count is clamped to 0..size, so take of 3 items by 5 copies all three and by -1
        // gives an empty list.
        return new ArrayList<T>(list.subList(0, Math.min(Math.max(0, count), list.size())));
    }

    // ------------------------------------------------------------------ files

    public static String getJeezCache() {
        File dir = new File(JEEZ_CACHE);
        // Creates the folder and any missing parents on every call.
        dir.mkdirs();
        return dir.getPath();
    }

    public static String getBase64(byte[] data) {
        // NO_WRAP gives one line without newlines, which the XML writers embed as it is.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String deBase64(String text) {
        try {
            // Decodes, then reads the bytes as UTF-8; bad Base64 or null text gives "".
            return new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static String fileToBase64(String path) {
        File file = new File(path);
        // The buffer is sized from file.length(), which is 0 for a missing file. The loop keeps
        // reading until the buffer is full or the stream ends, because one read may return fewer
        // bytes.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) {
                off += n;
            }
            return getBase64(data);
        } catch (IOException e) {
            // A missing or unreadable file gives "" instead of an exception.
            return "";
        }
    }

    /** writes Base64 file content to the cache folder as fileName and opens it */
    public static void downLoadByBase64(String base64, String fileName, String fileType, Context context)
            throws IOException {
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        // Overwrites any file of the same name in the cache folder. A write failure propagates as
        // IOException, and then nothing is opened.
        File file = new File(getJeezCache(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        openDownload(file.getPath(), context, fileType);
    }

    /** opens a file with the app the system has for its type (fileType: the extension) */
    public static void openDownload(String path, Context context, String fileType) {
        String ext = fileType == null ? "" : fileType.replace(".", "").toLowerCase(Locale.US);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), mime == null ? "*/*" : mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** the extension of a file name, without the dot ("" when there is none) */
    public static String getFileFormat(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // Uses the last dot: "a.tar.gz" gives "gz". A trailing dot or no dot gives "".
        return dot < 0 || dot == fileName.length() - 1 ? "" : fileName.substring(dot + 1);
    }

    /** the path of a file:// uri, or null */
    public static String getAbsolutePathFromNoStandardUri(Uri uri) {
        if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /** the file path behind a content:// image uri */
    public static String getAbsoluteImagePath(Activity activity, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor and allows it to be null. Any exception, such as a
        // provider without the DATA column, is logged and gives null.
        try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            Log.w(TAG, "image path: " + e);
        }
        return null;
    }

    // ------------------------------------------------------------------ pictures

    public static Bitmap getImageThumbnail(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size. For a 4000×3000 photo and 100×100, scale is
        // min(40,30) = 30, which the decoder rounds down to the power of two 16. It decodes about
        // 250×187, then extractThumbnail centre-crops that to 100×100. A width or height of 0 or
        // less keeps scale 1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int scale = 1;
        if (width > 0 && height > 0) {
            scale = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // OPTIONS_RECYCLE_INPUT recycles the decoded bitmap after the crop, so only the returned
        // bitmap may be used.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        // Draws a black rounded rectangle as a mask. SRC_IN then keeps the photo's pixels only
        // where the mask is opaque, which leaves the corners transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // Separate x and y factors, so the aspect ratio is not kept: 200×100 to 50×50 scales by
        // 0.25 and 0.5.
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** the rotation (degrees) the EXIF data of a photo asks for */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Only the three plain rotations are mapped. Flipped orientations, a missing tag and
            // an unreadable file all give 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotatingImageView(int angle, Bitmap bitmap) {
        // Angle 0 returns the same bitmap object; any other angle returns a new rotated copy,
        // whose width and height swap for 90 or 270.
        if (bitmap == null || angle == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static void releaseCamera(Camera camera) {
        if (camera != null) {
            try {
                // stopPreview can throw if no preview is running; the error is ignored so that
                // release still happens.
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            camera.release();
        }
    }

    /**
     * Takes a photo, saves it as {cache}/{prefix}{id}_{time}.jpg, records its name in PhotoDb
     * under (id, type) and shows its thumbnail in album.
     */
    public static void takePicture(Camera camera, final Context context, final int id, final String prefix,
                                   final int type, final ImageView album) {
        camera.takePicture(null, null, new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera cam) {
                // A null prefix adds nothing: prefix "R" with id 12 gives "R12_<millis>.jpg".
                File file = new File(getJeezCache(), (prefix == null ? "" : prefix) + id + "_"
                        + System.currentTimeMillis() + ".jpg");
                // If the write fails a toast is shown, and nothing is recorded in PhotoDb.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                } catch (IOException e) {
                    Toast.makeText(context, "保存照片失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                PhotoDb db = new PhotoDb(context);
                // Only the file name is stored under (id, type), not the full path.
                db.addPhoto(id, type, file.getName());
                db.close();
                if (album != null) {
                    // The album view gets a 100×100 thumbnail made by getImageThumbnail from the
                    // saved file.
                    album.setImageBitmap(getImageThumbnail(file.getPath(), 100, 100));
                }
                try {
                    // The preview stops after a picture is taken, so it is restarted for the next
                    // shot; errors are ignored.
                    cam.startPreview();
                } catch (RuntimeException ignored) {
                }
            }
        });
    }
}

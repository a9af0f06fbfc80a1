package jeez.pms.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jeez.pms.bean.*;

/**
 * The app's one SQLite database. Every table the *Db classes use is listed in TABLES; each also
 * has the row id _id. A table kept for a bean has a column per simple field of the bean (see
 * DbBean), so ensureSchema() adds the columns a bean has gained since the file was made.
 */
public class DbHelper extends SQLiteOpenHelper {
    /**
     * The helper opens this file name in the app's database directory.
     */
    private static final String DB_NAME = "jeezpms.db";
    /**
     * Within this class ensureSchema runs only from onCreate and onUpgrade. An existing file
     * therefore picks up a changed TABLES only when this number is raised, because
     * SQLiteOpenHelper calls onUpgrade only when the stored version is lower.
     */
    private static final int VERSION = 1;

    /**
     * LinkedHashMap keeps insertion order, so tables are created in the order of the static block.
     * Values exclude _id. Because definitions are split on ",", none may hold a comma of its own.
     */
    static final Map<String, String> TABLES = new LinkedHashMap<String, String>();

    /**
     * Stores the list exactly as written, with no duplicate check; putting the same table name
     * again replaces the earlier list.
     */
    private static void table(String name, String columns) {
        TABLES.put(name, columns);
    }

    /** The bean's columns plus the extra ones it does not have itself. */
    private static void table(String name, Class<?> bean, String... extra) {
        // An empty bean list still yields one "" entry after the split; the length check below
        // then appends the first extra without a leading comma.
        StringBuilder sb = new StringBuilder(DbBean.columns(bean));
        Set<String> have = new HashSet<String>();
        for (String col : sb.toString().split(",")) {
            have.add(name(col));
        }
        for (String col : extra) {
            // HashSet.add returns false for a name already present, so an extra is skipped when
            // the bean has it or when it is listed twice. Example: bean columns "Id INTEGER,Name
            // TEXT" with extras "ID INTEGER" and "UserID INTEGER" append only ",UserID INTEGER".
            if (have.add(name(col))) {
                sb.append(sb.length() > 0 ? "," : "").append(col);
            }
        }
        TABLES.put(name, sb.toString());
    }

    /** The column name of a definition such as "[Case] TEXT", as compared: "case". */
    private static String name(String definition) {
        // Takes the text before the first space, drops the brackets, and lowercases with
        // Locale.ROOT so the result does not depend on the device language. Example: "[Case] TEXT"
        // gives "[Case]", then "Case", then "case".
        return definition.split(" ")[0].replace("[", "").replace("]", "").toLowerCase(Locale.ROOT);
    }

    static {
        // tables of the first-commit Db classes, as their SQL names them
        table("BussinessUnit", "ID INTEGER,name TEXT,department TEXT,iscustomer INTEGER,issupplier INTEGER,"
                + "contactperson TEXT,email TEXT,phone TEXT,mobilephone TEXT,address TEXT,representative TEXT,"
                + "UserID INTEGER,PingYin TEXT,NamePY TEXT");
        table("Dept", "DeptID INTEGER,Number TEXT,Name TEXT,OrgID INTEGER,ParentID INTEGER,Type INTEGER,"
                + "PingYin TEXT,OrgName TEXT,OrgNumber TEXT");
        table("deviceArchive", "ID INTEGER,Number TEXT,Name TEXT,Position TEXT,ScanCode TEXT,UserID INTEGER");
        table("Email", "Subject TEXT,Content TEXT,SendTime TEXT,Importance INTEGER,Sender TEXT,UserID INTEGER,"
                + "IsRead INTEGER,MessageID INTEGER,ReadTime TEXT,OuterSender TEXT,AccessoriesID INTEGER,"
                + "SenderName TEXT,Flag TEXT,OuterAddress TEXT,InnerNames TEXT,InnerAddress TEXT,"
                + "ImportanceName TEXT,Reader TEXT");
        table("EmailSendBox", "Subject TEXT,Content TEXT,SendTime TEXT,Importance INTEGER,UserID INTEGER,"
                + "AccessoriesID INTEGER,Type INTEGER,innerAddress TEXT,OuterAddress TEXT,flag INTEGER,"
                + "innerNames TEXT,MessageID INTEGER,Reader TEXT,ImportanceName TEXT");
        table("UserRight", "EntityID INTEGER,UserID INTEGER");
        // login: the user's profile, rights and this device
        table("SelfInfo", "UserID INTEGER,Name TEXT,EmployeeNumber TEXT,Phone TEXT,EmployeeID INTEGER,"
                + "DepartmentID INTEGER,DeptName TEXT,Mobile TEXT,GangWei TEXT,Email TEXT,Culturedegree TEXT,"
                + "Birthday TEXT,Birthaddress TEXT,Address TEXT,UserRole INTEGER,ClientID TEXT,"
                + "HaveService INTEGER,BackOpinion TEXT,OrgID INTEGER,OrgName TEXT,IntercomUrl TEXT,"
                + "IsDlDept INTEGER,IsDlBusunit INTEGER,IsDlCarLisence INTEGER,IsDMeetRoom INTEGER");
        table("UIRight", "ID INTEGER,UserID INTEGER");
        table("Guid", "MobileID TEXT");
        // From here on, a table given a bean class gets one column per field that DbBean.columns
        // reports for that bean.
        table("LoginUsers", LoginUser.class);
        table("Sync", Sync.class, "UserID INTEGER");
        table("Employee", Employee.class, "LoginUserID INTEGER");
        // downloaded master data
        table("Customer", CustomerInfo.class, "UserID INTEGER");
        table("MeterBox", MeterBox.class, "UserID INTEGER");
        table("MeterList", MeterList.class);
        table("Organize", Organize.class, "Number TEXT");
        table("Room", Room.class);
        table("User", User.class);
        table("SysUser", SysUser.class);
        table("Book", Book.class, "UserID INTEGER");
        table("License", License.class, "UserID INTEGER");
        table("CarLicense", CarLicense.class, "UserID INTEGER");
        table("MeetRoom", MeettingRoom.class, "UserID INTEGER");
        // MeasureUnit and WareHouse share the ContentValue shape but are separate tables.
        table("MeasureUnit", ContentValue.class, "UserID INTEGER");
        table("WareHouse", ContentValue.class, "UserID INTEGER");
        table("Material", Material.class);
        table("LargeType", LargeType.class, "UserID INTEGER");
        table("Type", Type.class, "UserID INTEGER");
        // ItemType uses the same bean as Type, but its extra column is Kind instead of UserID.
        table("ItemType", Type.class, "Kind INTEGER");
        table("ReviewMode", ReviewMode.class);
        table("Satisfaction", Satisfaction.class);
        table("ServiceToll", ServiceToll.class);
        table("ProCode", ProgramCode.class);
        table("WorkCase", WorkCase.class);
        table("ComplainType", ComplainType.class);
        table("AffixType", BaseItem.class);
        table("OvertimeType", OvertimeType.class);
        table("ProblemType", ProblemType.class, "UserID INTEGER");
        table("SeverityLevel", SeverityLevel.class, "UserID INTEGER");
        table("ForlounghItem", ForlounghItem.class, "ID INTEGER", "Name TEXT");
        // bills and their parts kept on this device
        table("MeterReading", "SaveTime TEXT,MeterNo TEXT,MeterName TEXT,ReadDate TEXT,CurCount TEXT,"
                + "Des TEXT,IsPub INTEGER,UserID INTEGER");
        table("MainTain", MainTain.class, "SaveType INTEGER", "ScanCode TEXT", "Address TEXT");
        table("DeviceMaintain", DeviceMaintain.class);
        table("OvertimeApply", OvertimeApply.class, "UserID INTEGER");
        table("TiaoXiu", TiaoXiu.class);
        table("OutWork", OutWork.class);
        table("TravelApply", TravelApply.class, "TravelApplyID INTEGER");
        table("Journal", Journal.class);
        table("JournalItem", JournalItem.class, "JournalID INTEGER");
        table("Calendar", MyCalendar.class, "EmployeeNames TEXT");
        table("Message", Message.class, "Flag TEXT");
        table("CheckWork", CheckWork.class);
        table("Complain", Complain.class);
        table("WHCheck", WHCheck.class, "ID INTEGER", "ActualQty REAL");
        table("VacationItem", VacationItem.class, "VacationApplyID INTEGER");
        table("Accessories", Accessory.class, "AccessoryID INTEGER");
        table("InspectionBill", EquipmentBill.class, "ShowNo INTEGER", "EquipID INTEGER", "PointType INTEGER");
        table("InspectionPoint", PointItemViewModel.class);
        table("InspectionContent", InspectionContent.class, "ContentXml TEXT", "IsLost INTEGER");
        table("InspectionResult", InspectionResultRI.class, "ID INTEGER", "Name TEXT", "Type TEXT");
        table("FreeInspectionPoint", InspectionPointFree.class, "StandardsXml TEXT");
        // FreeInspectionPoint and FreeInspectionData have identical columns, so FreeInspectionDb
        // can write either table with the same ContentValues.
        table("FreeInspectionData", InspectionPointFree.class, "StandardsXml TEXT");
        table("UndertakePlan", UndertakeBean.class, "UserID INTEGER");
        table("UndertakePlanItem", CheckPlanBean.class, "PlanID INTEGER", "UserID INTEGER");
        table("UndertakeCheck", UndertakeCheck.class, "UserID INTEGER", "BillID INTEGER", "ContentType INTEGER",
                "IsSave INTEGER", "IsSubmit INTEGER", "LocalData INTEGER", "DeleteMsgBox INTEGER", "InputAct INTEGER",
                "AllCheck INTEGER", "CheckXml TEXT", "ContentXml TEXT");
        table("UndertakeCheckTemp", "UserID INTEGER,MsgID INTEGER,CheckXml TEXT");
        table("RecheckIssue", RecheckIssue.class, "UserID INTEGER", "State INTEGER", "CheckItemID INTEGER",
                "DeviceID INTEGER", "BuildingID INTEGER", "BuildingName TEXT", "HouseID INTEGER", "SeverityLevelID INTEGER",
                "OrgID INTEGER", "OrgName TEXT", "CommunityID INTEGER", "CommunityName TEXT");
        table("ExamineInfo", "Kind TEXT,ID INTEGER,Name TEXT,TypeID INTEGER,ContentID INTEGER");
        table("Examine", Examine.class, "IsSubmit INTEGER");
        // Photo reuses the Accessory columns and adds its own position and state fields.
        table("Photo", Accessory.class, "KID INTEGER", "PhotoType INTEGER", "FileName TEXT", "State INTEGER",
                "GroupPosition INTEGER", "ChildPosition INTEGER", "MsgID TEXT");
    }

    /**
     * Both here and in super the application context is used, so the helper keeps no reference to
     * an Activity or other shorter-lived context passed in.
     */
    final Context appContext;

    public DbHelper(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, VERSION);
        appContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ensureSchema(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There are no per-version steps. An upgrade only adds what is missing, so a column
        // removed from a bean or a table dropped from TABLES stays in the file.
        ensureSchema(db);
    }

    /** Creates the missing tables and adds the missing columns; stored rows are kept. */
    static void ensureSchema(SQLiteDatabase db) {
        for (Map.Entry<String, String> t : TABLES.entrySet()) {
            String columns = t.getValue();
            // Brackets quote the table name as an identifier. With an empty column list the table
            // gets _id alone.
            db.execSQL("CREATE TABLE IF NOT EXISTS [" + t.getKey() + "] (_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + (columns.isEmpty() ? "" : "," + columns) + ")");
            Set<String> have = new HashSet<String>();
            Cursor c = db.rawQuery("PRAGMA table_info([" + t.getKey() + "])", null);
            while (c.moveToNext()) {
                // Names are normalised the same way as the definitions. SQLite column names ignore
                // case, so adding "UserID" next to an existing "userid" would fail as a duplicate
                // column.
                have.add(name(c.getString(1)));
            }
            c.close();
            // Without the empty check, "".split(",") would give one empty definition and an ALTER
            // TABLE with no column.
            for (String col : columns.isEmpty() ? new String[0] : columns.split(",")) {
                if (!have.contains(name(col))) {
                    // ADD COLUMN keeps every stored row; rows already there get NULL in the new
                    // column, since the definitions carry no DEFAULT.
                    db.execSQL("ALTER TABLE [" + t.getKey() + "] ADD COLUMN " + col);
                }
            }
        }
    }
}

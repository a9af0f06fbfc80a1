package jeez.pms.common;

import android.database.sqlite.SQLiteDatabase;

/**
 * The one database of the app, shared by every *Db class. Each openDatabase() is matched by a
 * closeDatabase(), but the connection stays open while the application runs: the screens and the
 * background downloads close more often than they open, and a *Db still held by another thread
 * keeps working. Another application taking over closes it.
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    private final DbHelper mDbHelper;
    private SQLiteDatabase mDatabase;
    private int mOpenCounter;

    private DatabaseManager(DbHelper helper) {
        mDbHelper = helper;
    }

    /**
     * Keeps the first helper given for the application; a helper of another application (a new
     * process, or a new test application) takes over, and the old database is closed.
     */
    public static synchronized void initializeInstance(DbHelper helper) {
        if (instance == null || instance.mDbHelper.appContext != helper.appContext) {
            if (instance != null && instance.mDatabase != null && instance.mDatabase.isOpen()) {
                instance.mDatabase.close();
            }
            instance = new DatabaseManager(helper);
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) first.");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        if (mDatabase == null || !mDatabase.isOpen()) {
            mDatabase = mDbHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        if (mOpenCounter > 0) {
            mOpenCounter--;
        }
    }
}

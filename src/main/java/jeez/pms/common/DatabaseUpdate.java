package jeez.pms.common;

import android.content.Context;
import android.util.Log;

/**
 * Brings an existing database up to the schema of DbHelper (tables and columns added since it
 * was made), keeping its rows. Run at login on a background thread.
 */
public class DatabaseUpdate {
    private final Context mContext;

    public DatabaseUpdate(Context context) {
        mContext = context;
    }

    public void update() {
        DatabaseManager.initializeInstance(new DbHelper(mContext));
        try {
            DbHelper.ensureSchema(DatabaseManager.getInstance().openDatabase());
        } catch (Exception e) {
            Log.e("DatabaseUpdate", e.toString());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}

package jeez.pms.common;

import java.io.Serializable;
import java.util.List;

/** The company databases offered at login (stored in the app's files as CommonHelper.DATABASECONFIG_FILE). */
public class DatabaseConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<Database> DB;

    public List<Database> getDB() { return DB; }
    public void setDB(List<Database> db) { DB = db; }
}

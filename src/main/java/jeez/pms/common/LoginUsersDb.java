package jeez.pms.common;

import android.database.sqlite.SQLiteDatabase;

import jeez.pms.bean.LoginUser;

/**
 * Description:在本机登录过的用户数据库操作Utiles
 */
public class LoginUsersDb {
    private SQLiteDatabase db;
    private final String TB_NAME = "LoginUsers";

    public LoginUsersDb() {
        db = DatabaseManager.getInstance().openDatabase();
    }

    /** Keeps one row per user: a user who logs in again replaces the stored row. */
    public void insert(LoginUser user) {
        db.delete(TB_NAME, "UserID=?", new String[]{String.valueOf(DbBean.get(user, "UserID"))});
        db.insert(TB_NAME, null, DbBean.values(user));
    }
}

/*
 * Lists the current user's undertake checks that are kept in the local database and not yet
 * submitted, through ListPickerActivity's hooks for title, loading and row labels.
 */
package jeez.pms.mobilesys.undertakecheck;

import java.util.List;

import jeez.pms.bean.MyWorkItem;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.UndertakeCheckDb;
import jeez.pms.mobilesys.ListPickerActivity;

/** The undertake checks filled in offline and not sent yet (UndertakeCheckDb), as a reminder. */
public class LocalCheckNotCompleteActivity extends ListPickerActivity<MyWorkItem> {

    @Override
    protected String title() {
        return "未完成的查验";
    }

    @Override
    protected List<MyWorkItem> load() {
        // Queried by the UserID as a string; the database is closed right after the query.
        List<MyWorkItem> list = new UndertakeCheckDb().queryUnsubmit(String.valueOf(CommonHelper.getConfigSingleIntKey(cxt, "UserID")));
        DatabaseManager.getInstance().closeDatabase();
        return list;
    }

    @Override
    protected String label(MyWorkItem item) {
        // Subject and date on two lines, with a missing part shown as empty.
        return (item.getSubject() == null ? "" : item.getSubject()) + "\n" + (item.getDate() == null ? "" : item.getDate());
    }

    @Override
    protected void onPicked(MyWorkItem item) {
    }
}

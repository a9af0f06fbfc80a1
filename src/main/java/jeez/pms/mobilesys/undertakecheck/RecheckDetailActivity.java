/*
 * Shows a recheck issue and records its result, either on the server or in the local recheck
 * store. onCreate chooses the source from the isOffLine extra and hands the Issue to show, which
 * adds the rows, an opinion field and the two conclusion buttons. send then stores or posts the
 * conclusion. et_opinion exists only after show has run, and the buttons that show adds are send's
 * only callers.
 */
package jeez.pms.mobilesys.undertakecheck;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import jeez.pms.asynctask.GetCJCheckItemIssueAsync;
import jeez.pms.asynctask.HandleCJCheckIssueAsync;
import jeez.pms.bean.Issue;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.RecheckDB;
import jeez.pms.mobilesys.DetailRowsActivity;

/**
 * One issue to recheck (extras "IssueID", "isOffLine"): its details (GetCJCheckItemIssue; offline
 * the downloaded copy), then 合格 / 不合格 with an opinion sent through HandleCJCheckIssue (offline
 * kept in RecheckDB, to submit from LocalRecheckActivity); a sent or kept recheck answers result 2.
 */
public class RecheckDetailActivity extends DetailRowsActivity {
    private int issueID;
    private boolean offline;
    private EditText et_opinion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titlestring.setText("复验问题");
        issueID = getIntent().getIntExtra("IssueID", 0);
        offline = getIntent().getBooleanExtra("isOffLine", false);
        if (offline) {
            // Reads the kept copy for this user and issue, then closes the database. A null result
            // leaves the screen empty.
            Issue kept = new RecheckDB().queryIssue(userID(), issueID);
            DatabaseManager.getInstance().closeDatabase();
            show(kept);
            return;
        }
        loading(cxt, "正在加载...");
        // Listeners are registered before execute so they receive the outcome. Both listeners
        // clear the loading bar.
        GetCJCheckItemIssueAsync task = new GetCJCheckItemIssueAsync(cxt, issueID);
        task.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object e) {
                hideLoadingBar();
                show((Issue) e);
            }
        });
        task.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object e) {
                hideLoadingBar();
                alert(String.valueOf(e));
            }
        });
        task.execute();
    }

    private void show(Issue issue) {
        // Without an issue, no rows or buttons are added, so nothing can be sent.
        if (issue == null) return;
        addRow("问题描述", issue.getIssueDesc());
        addRow("问题分类", issue.getIssueTypeName());
        addRow("严重级别", issue.getSeverityLevelName());
        addRow("整改期限", issue.getDeadLine());
        et_opinion = new EditText(cxt);
        et_opinion.setHint("复验意见");
        ll_rows.addView(et_opinion);
        addButton("合格", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(1);
            }
        });
        addButton("不合格", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(2);
            }
        });
    }

    /** conclusion 1 passed, 2 not passed (as ReConclusionID of a check item) */
    private void send(int conclusion) {
        if (offline) {
            // Kept under the current user. Result 2 is set only when the save succeeded; a failed
            // save leaves the screen open to try again.
            boolean kept = new RecheckDB().saveRecheck(userID(), issueID, conclusion, et_opinion.getText().toString().trim());
            DatabaseManager.getInstance().closeDatabase();
            alert(kept ? "保存成功" : "保存失败");
            if (kept) {
                setResult(2);
                finish();
            }
            return;
        }
        // Only the opinion needs escaping, because the id and conclusion are integers.
        String xml = "<RecheckIssue><ID>" + issueID + "</ID><ReConclusionID>" + conclusion + "</ReConclusionID><Opinion>"
                + CommonHelper.escapeXml(et_opinion.getText().toString().trim()) + "</Opinion></RecheckIssue>";
        loading(cxt, "正在提交...");
        HandleCJCheckIssueAsync task = new HandleCJCheckIssueAsync(cxt, xml);
        task.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object e) {
                hideLoadingBar();
                alert("提交成功");
                // The online path answers with the same result 2 as a locally kept recheck.
                setResult(2);
                finish();
            }
        });
        task.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object e) {
                hideLoadingBar();
                alert(String.valueOf(e));
            }
        });
        task.execute();
    }

    private String userID() {
        return String.valueOf(CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
    }
}

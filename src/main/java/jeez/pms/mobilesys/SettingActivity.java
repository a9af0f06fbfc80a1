/*
 * Uses the list picker as a fixed menu. load() returns five constant labels, label() shows them
 * unchanged, and onPicked() maps each label to a screen. Logging out goes to a confirm dialog
 * instead.
 */
package jeez.pms.mobilesys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import jeez.pms.chat.activity.CleanCacheActivity;
import jeez.pms.mobilesys.selfinfo.SelfInfoActivity;

/** Settings of the free edition (gear of the module grid): profile, password, cache, about, log out. */
public class SettingActivity extends ListPickerActivity<String> {
    /**
     * The labels double as the keys onPicked compares, so renaming one changes both what is shown
     * and what it matches.
     */
    private static final String SELF = "个人信息", PASSWORD = "修改密码", CACHE = "清除缓存", ABOUT = "关于", EXIT = "退出登录";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Five fixed entries need no search box.
        et_search.setVisibility(View.GONE);
    }

    @Override
    protected String title() {
        return "设置";
    }

    @Override
    protected List<String> load() {
        // Arrays.asList gives a fixed-size list in this order, which is the order shown.
        return Arrays.asList(SELF, PASSWORD, CACHE, ABOUT, EXIT);
    }

    @Override
    protected String label(String item) {
        return item;
    }

    @Override
    protected void onPicked(String item) {
        if (SELF.equals(item)) {
            startActivity(new Intent(cxt, SelfInfoActivity.class));
        } else if (PASSWORD.equals(item)) {
            startActivity(new Intent(cxt, ChangePasswordActivity.class));
        } else if (CACHE.equals(item)) {
            startActivity(new Intent(cxt, CleanCacheActivity.class));
        } else if (ABOUT.equals(item)) {
            startActivity(new Intent(cxt, AboutAppActivity.class));
        } else if (EXIT.equals(item)) {
            // Logging out needs confirmation; "取消" just dismisses the dialog.
            new AlertDialog.Builder(cxt).setMessage("确定退出登录？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the flag at once rather than waiting for the service's own
                            // onDestroy, then stops the heartbeat before the app exits.
                            UpdateActiveService.isStart = false;
                            stopService(new Intent(cxt, UpdateActiveService.class));
                            // Exits through AppManager, with which the main tab screen registers
                            // itself.
                            AppManager.getAppManager().AppExit(cxt);
                        }
                    }).setNegativeButton("取消", null).show();
        }
    }
}

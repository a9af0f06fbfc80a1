package jeez.pms.mobilesys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import org.ksoap2.serialization.SoapObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import jeez.pms.bean.InputTypeEnum;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.NeedDataSync;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

/**
 * Base of the jeez.pms screens: view lookup, toasts and dialogs, the loading bar, dates, the
 * read-only form state, picked-file paths and the local master-data sync.
 */
public class BaseActivity extends Activity {

    /** message sent to the child handler when a sync has finished */
    public static final int MSG_SYNC_DONE = 0x3001;
    /** message sent to the handler given to a date dialog when a date was picked */
    public static final int MSG_DATE_PICKED = 0x1001;

    /** the user logged in offline (config "isUnderLine") */
    protected boolean isUnderLine;
    /** the loading dialog of loading(), null when none is shown */
    protected ProgressDialog loadingBar;
    /** the text of the loading dialog */
    protected TextView mLoading;
    private Dialog loadingTextBar;
    private Handler childHandler;
    /** fired with true when Sync has brought new master data, with false when nothing changed */
    public ListenerSource OkListenerSource = new ListenerSource();
    public ListenerSource FailedListenerSource = new ListenerSource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isUnderLine = CommonHelper.getConfigSingleboolKey(this, "isUnderLine");
    }

    @Override
    protected void onDestroy() {
        dismiss(loadingBar);
        dismiss(loadingTextBar);
        loadingBar = null;
        loadingTextBar = null;
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    public <T> T $(Class<T> type, int id) {
        return (T) findViewById(id);
    }

    public void nextActivity(Class<?> target, Bundle extras) {
        Intent intent = new Intent(this, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /** opens the camera screen that files photos under (prefix, id, type) */
    public void startPreview(Context context, Class<?> target, String prefix, int id, int type) {
        Intent intent = new Intent(context, target);
        intent.putExtra("prefix", prefix);
        intent.putExtra("_id", id);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    // ------------------------------------------------------------------ messages

    public void alert(String message) {
        alert(message, false);
    }

    public void alert(String message, boolean isLong) {
        if (message == null) {
            return;
        }
        Toast.makeText(this, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void alertInt(int resId) {
        alert(getString(resId));
    }

    /** an OK dialog with message, not shown yet (callers set buttons, then show it) */
    public AlertDialog alertDialog(Context context, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示").setMessage(message).create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /** a failed call: closes the loading bar and shows the error on the UI thread */
    public void sendErrorMsg(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                hideLoadingBar();
                alert(TextUtils.isEmpty(message) ? "网络异常，请稍后重试" : message);
            }
        });
    }

    // ------------------------------------------------------------------ loading bars

    public void loading(Context context) {
        loading(context, "正在加载...");
    }

    public void loading(Context context, String text) {
        if (loadingBar != null && loadingBar.isShowing()) {
            if (mLoading != null) {
                mLoading.setText(text);
            }
            return;
        }
        loadingBar = (ProgressDialog) progressDialog(context, text, true);
    }

    public void hideLoadingBar() {
        dismiss(loadingBar);
        loadingBar = null;
    }

    public void loadingText(Context context) {
        loadingText(context, "正在加载...");
    }

    /** a loading text that does not block the screen */
    public void loadingText(Context context, String text) {
        dismiss(loadingTextBar);
        loadingTextBar = progressDialog(context, text, false);
    }

    public void hideLoadingText() {
        dismiss(loadingTextBar);
        loadingTextBar = null;
    }

    private Dialog progressDialog(Context context, String text, boolean modal) {
        Context c = context instanceof Activity ? context : this;
        if (c instanceof Activity && ((Activity) c).isFinishing()) {
            return null;
        }
        LinearLayout box = new LinearLayout(c);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setPadding(40, 30, 40, 30);
        box.setBackgroundColor(0xCC000000);
        box.addView(new ProgressBar(c));
        TextView tv = new TextView(c);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(24, 0, 0, 0);
        tv.setText(text);
        box.addView(tv);
        if (modal) {
            mLoading = tv;
        }
        Dialog dialog = modal ? new ProgressDialog(c) : new Dialog(c);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setCancelable(!modal);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (!modal) {
                dialog.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        dialog.show();
        dialog.setContentView(box);
        return dialog;
    }

    private static void dismiss(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (RuntimeException ignored) {
            // the window is gone already
        }
    }

    // ------------------------------------------------------------------ dates

    private static String now(String pattern, int dayOffset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    /** "yyyy-MM-dd " with the trailing space that joins it to getNowTime() */
    public static String getNowDate() {
        return now("yyyy-MM-dd ", 0);
    }

    /** tomorrow as yyyy-MM-dd */
    public static String getTomorrowDate() {
        return now("yyyy-MM-dd", 1);
    }

    /** HH:mm */
    public static String getNowTime() {
        return now("HH:mm", 0);
    }

    /** HH:mm:ss */
    public static String getNowTimeWithSecond() {
        return now("HH:mm:ss", 0);
    }

    /** true when start is after end (both date texts) */
    public boolean compareDate(String start, String end) {
        return CommonHelper.getDateFormat(start) > CommonHelper.getDateFormat(end);
    }

    /** a date picker that writes yyyy-MM-dd into target */
    protected void selectDateDialog(EditText target, Context context) {
        selectDateDialog(target, context, null);
    }

    /** as selectDateDialog, then sends MSG_DATE_PICKED to handler */
    protected void selectDateDialog(final EditText target, Context context, final Handler handler) {
        Calendar c = calendarOf(target);
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                target.setText(year + "-" + CommonHelper.doubleFormat(month + 1) + "-" + CommonHelper.doubleFormat(day));
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_DATE_PICKED);
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** a date and time picker that writes yyyy-MM-dd HH:mm into target; returns the shown dialog */
    protected Dialog showdatedialog(EditText target, Context context) {
        return showdatedialog(target, context, null);
    }

    /** as showdatedialog, then sends MSG_DATE_PICKED to handler */
    protected Dialog showdatedialog(final EditText target, Context context, final Handler handler) {
        Calendar c = calendarOf(target);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(context);
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(c.get(Calendar.MINUTE));
        box.addView(datePicker);
        box.addView(timePicker);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(box);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(scroll)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        target.setText(datePicker.getYear() + "-" + CommonHelper.doubleFormat(datePicker.getMonth() + 1)
                                + "-" + CommonHelper.doubleFormat(datePicker.getDayOfMonth()) + " "
                                + CommonHelper.doubleFormat(timePicker.getHour()) + ":"
                                + CommonHelper.doubleFormat(timePicker.getMinute()));
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_DATE_PICKED);
                        }
                    }
                }).setNegativeButton("取消", null).create();
        dialog.show();
        return dialog;
    }

    /** as showdatedialog; a picked end time also sends MSG_DATE_PICKED to handler */
    protected Dialog showdatedialog1(EditText target, Context context, Handler handler) {
        return showdatedialog(target, context, handler);
    }

    /** the appointment date and time of a dispatch (yyyy-MM-dd HH:mm) */
    protected Dialog showdatedialogDM(EditText target, Context context) {
        return showdatedialog(target, context, null);
    }

    /** a date and time picker that writes yyyy-MM-dd HH:mm:ss into target */
    protected void showDateTimeSecondDialog(final EditText target, Context context) {
        final Dialog dialog = showdatedialog(target, context, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                String text = target.getText().toString();
                if (text.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) {
                    target.setText(text + ":00");
                }
            }
        });
    }

    /** a time picker that writes HH:mm into target */
    protected void selectTimeDialog(EditText target, Context context) {
        jeez.pms.chat.utils.CommonUtils.selectTimeDialog(target, context);
    }

    /** asks whether to fetch the new version; the caller sets the OK button and shows it */
    protected AlertDialog upgradeDialog(Context context) {
        return new AlertDialog.Builder(context).setTitle("提示").setMessage("发现新版本，是否升级").create();
    }

    private static Calendar calendarOf(EditText target) {
        Calendar c = Calendar.getInstance();
        Date current = CommonHelper.parseDate(target.getText().toString());
        if (current != null) {
            c.setTime(current);
        }
        return c;
    }

    // ------------------------------------------------------------------ form state

    /** bill types 2 (mail list) and 3 (my application) open the form read-only */
    private static boolean readOnly(int type) {
        return type == 2 || type == 3;
    }

    public void enableAllView(Activity activity, int type) {
        enableAllView((ViewGroup) activity.getWindow().getDecorView(), type, false);
    }

    public void enableAllView(Context context, int type) {
        if (context instanceof Activity) {
            enableAllView((Activity) context, type);
        }
    }

    public void enableAllView(ViewGroup group, int type) {
        enableAllView(group, type, false);
    }

    /**
     * Locks the input views (text boxes, spinners, check boxes) under group for a read-only type;
     * with lockButtons also the buttons.
     */
    public void enableAllView(ViewGroup group, int type, boolean lockButtons) {
        if (group == null || !readOnly(type)) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof EditText || v instanceof android.widget.Spinner
                    || v instanceof android.widget.CompoundButton) {
                v.setEnabled(false);
                v.setFocusable(false);
            } else if (v instanceof Button) {
                if (lockButtons) {
                    v.setEnabled(false);
                }
            } else if (v instanceof ViewGroup) {
                enableAllView((ViewGroup) v, type, lockButtons);
            }
        }
    }

    /** offline the save button stores locally: it is shown in another colour */
    public void setSaveButtonState(Context context, Button button, boolean underLine) {
        if (button == null) {
            return;
        }
        button.setTextColor(underLine ? Color.YELLOW : Color.WHITE);
    }

    /** the input mode set at login ("EType" devices, "CType" dispatch customers, "MType" meters) */
    public InputTypeEnum InputType(Context context, String key) {
        int v;
        if ("EType".equals(key)) {
            v = CommonHelper.getConfigSingleIntKey(context, "DeviceInputType");
        } else if ("CType".equals(key)) {
            v = CommonHelper.getConfigSingleIntKey(context, "DispatchCustomerInputType");
        } else if ("MType".equals(key)) {
            v = CommonHelper.getConfigSingleIntKey(context, "MeterInputType");
        } else {
            v = CommonHelper.getConfigSingleIntKey(context, key);
        }
        return v == InputTypeEnum.Scan.ordinal() ? InputTypeEnum.Scan : InputTypeEnum.Handler;
    }

    public boolean isNetworkAvailable() {
        return CommonHelper.isConnectNet(this);
    }

    public void hideInputSoft(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public void hideInputSoft(Activity activity) {
        CommonHelper.hideInputSoft(activity);
    }

    /** the file path of a picked image or file (data of a gallery / file picker result) */
    public String getUriString(Activity activity, Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String path = CommonHelper.getAbsoluteImagePath(activity, uri);
        return path != null ? path : uri.toString();
    }

    // ------------------------------------------------------------------ withdraw

    /**
     * Asks whether to withdraw the bill of msgID ("WithdrawWork" with DbName, UserID, MsgID, Type);
     * on success the screen closes with result 2 so the list reloads.
     */
    public void Cehui(final Context context, final int msgID, final int type) {
        new AlertDialog.Builder(context).setTitle("撤回").setMessage("确定撤回该单据吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        withdraw(context, msgID, type);
                    }
                }).setNegativeButton("取消", null).show();
    }

    private void withdraw(final Context context, int msgID, int type) {
        final HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DbName", CommonHelper.getConfigSingleStringKey(context, "DbNumber"));
        map.put("UserID", CommonHelper.getConfigSingleIntKey(context, "UserID"));
        map.put("MsgID", msgID);
        map.put("Type", type);
        loading(context, "正在撤回...");
        new Thread(new Runnable() {
            public void run() {
                String error = "撤回失败";
                boolean ok = false;
                try {
                    SoapObject result = ServiceHelper.Invoke("WithdrawWork", map, context);
                    ResponseResult rr = XmlHelper.deResponseResultSerialize(result.getProperty(0).toString());
                    ok = rr.isSuccess();
                    if (!ok && !TextUtils.isEmpty(rr.getErrorMessage())) {
                        error = rr.getErrorMessage();
                    }
                } catch (Exception e) {
                    error = "撤回失败：" + e.getMessage();
                }
                final boolean success = ok;
                final String message = error;
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideLoadingBar();
                        if (success) {
                            alert("撤回成功");
                            setResult(2);
                            finish();
                        } else {
                            alert(message);
                        }
                    }
                });
            }
        }).start();
    }

    // ------------------------------------------------------------------ master-data sync

    /** the handler that gets MSG_SYNC_DONE when a sync has finished */
    public void setChildHandler(Handler handler) {
        childHandler = handler;
    }

    /** a sync runs at most once in this time */
    static final long SYNC_INTERVAL = 10 * 60 * 1000;
    private static long lastSync;

    /**
     * Brings the local master data (employees, departments, customers…) up to date in the
     * background when online and not done in the last SYNC_INTERVAL; OkListenerSource gets true
     * when it downloaded data, false when nothing changed (FailedListenerSource the error), and
     * false at once when no sync is due (offline, or synced lately): the screen goes on with its
     * local data. Synced lately while that sync still runs (the start's), the answer comes when it
     * ends: true when it downloaded data, else false.
     */
    public void Sync(Context context, Activity activity, int type) {
        long now = System.currentTimeMillis();
        final boolean joining = now - lastSync < SYNC_INTERVAL && NeedDataSync.isRunning(context);
        if (isUnderLine || !CommonHelper.isConnectNet(context) || now - lastSync < SYNC_INTERVAL && !joining) {
            syncDone(true, false);
            return;
        }
        lastSync = now;
        NeedDataSync sync = new NeedDataSync(context); // joins the one that runs, if any
        sync.OkListenerSource.addListener(new MyEventListener() {
            public void doEvent(Object sender, Object e) {
                syncDone(true, e);
            }
        });
        sync.FailedListenerSource.addListener(new MyEventListener() {
            public void doEvent(Object sender, Object e) {
                syncDone(joining || e == null, joining || e == null ? false : e);
            }
        });
        sync.Sync(activity);
    }

    private void syncDone(final boolean ok, final Object e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (ok) {
                    OkListenerSource.notifyEvent(e);
                } else {
                    FailedListenerSource.notifyEvent(e);
                }
                if (childHandler != null) {
                    childHandler.sendEmptyMessage(MSG_SYNC_DONE);
                }
            }
        });
    }
}

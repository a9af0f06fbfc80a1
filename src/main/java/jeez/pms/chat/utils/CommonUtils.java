/*
 * Keeps process-wide static state for the chat and expense screens: profile switches, the current
 * chat group and cached expense lists. Alongside it sit stateless helpers for formatting numbers,
 * matching text, driving the keyboard and dialogs, and turning bitmaps into files, bytes or
 * Base64. The static fields have no synchronization and keep whatever was last assigned. Until
 * something sets them, readers see 0, false or null, or -1 for the three chat markers. The
 * file-writing picture helpers (saveBitmap2File and writeImage) put their files under savePath,
 * and the type-1 cache cleaning empties that same directory.
 */
package jeez.pms.chat.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jeez.pms.bean.BankInfoBean;
import jeez.pms.bean.BankNameBean;
import jeez.pms.bean.BillTypeBean;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.MoneyTypeBean;
import jeez.pms.bean.PayTypeBean;
import jeez.pms.bean.SortModel;
import jeez.pms.chat.entity.ChatMsgEntity;
import jeez.pms.chat.manager.ChatDBManager;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.IdNameBean;
import jeez.pms.mobilesys.CharacterParser;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.TabHosActivity2;
import jeez.pms.mobilesys.WorkerInfoActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity1;
import jeez.pms.mobilesys.work.MyApprovalActivity;

/**
 * Session switches copied from the login profile, cached base data, and helpers of the chat,
 * expense and picture screens.
 */
public class CommonUtils {

    /** where pictures and downloads are kept */
    public static String savePath = CommonHelper.JEEZ_CACHE + "/";

    // switches of the logged-in user's system profile (set at login)
    public static int IsSuperTalkEnabled;
    public static int IsEditPersonalInfo;
    public static int IsUseInterOrder;
    public static int intercomDnsPort;
    public static double HoursDay;
    public static boolean LateFeeSubmitMode;
    public static boolean IsScanAllowJump;
    public static boolean IsScanCheckNull;
    public static boolean IsScanCheckData;

    // chat state
    public static int Current_GroupType;
    public static int Current_GroupId = -1;
    public static int Notification_Type = -1;
    /**
     * Starts at -1; DialogUtils.showExitGroupDialog sets it to 1 when the user confirms the
     * dissolved-group notice.
     */
    public static int Flag_Eixt_Or_Dissolve_Group = -1;
    public static boolean addMemberFail;
    public static boolean IsBack2MessageQueue;

    // expense base data, loaded once per login
    public static List<MoneyTypeBean> moneyTypeList;
    /**
     * These lists and defBankInfo stay null until assigned, so readers must check for null before
     * use.
     */
    public static List<PayTypeBean> payTypeList;
    public static List<BillTypeBean> billTypeList;
    public static List<BankNameBean> bankNameList;
    public static BankInfoBean defBankInfo;

    /** DbName and UserID, the first parameters of most web methods */
    public static HashMap<String, Object> getParamCommonHashMap(Context context) {
        // Each call builds a new map, so a caller can add its own parameters without affecting
        // other calls. The config key DbNumber is sent under the name DbName.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DbName", CommonHelper.getConfigSingleStringKey(context, "DbNumber"));
        map.put("UserID", CommonHelper.getConfigSingleIntKey(context, "UserID"));
        return map;
    }

    // ------------------------------------------------------------------ numbers and text

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel. For
        // example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5, where plain truncation would
        // give 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Uses the same rounding as dip2px, but with scaledDensity, which also follows the user's
     * font-size setting.
     */
    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * getRemainTwoDecimal, getRemainTwoDecimal2 and getFormatMoneyForDecimal return exactly the
     * same text as this method. Locale.US keeps the decimal separator a dot in any device
     * language, and there is no grouping: 1234.5 gives 1234.50 and 0.004 gives 0.00.
     */
    public static String getRemainAmount(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    public static String getRemainTwoDecimal(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    public static String getRemainTwoDecimal2(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    public static String getFormatMoneyForDecimal(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    public static double getRemainSixDecimal(double value) {
        // Rounds to six decimals by scaling. For example, 1.23456789 × 1e6 = 1234567.89,
        // Math.round gives 1234568, and dividing back gives 1.234568.
        return Math.round(value * 1e6) / 1e6;
    }

    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** true when start (a date text) is after end */
    public static boolean compareDate(String start, String end) {
        // Both texts go through CommonHelper.getDateFormat and the results are compared with a
        // strict greater-than, so equal dates give false.
        return CommonHelper.getDateFormat(start) > CommonHelper.getDateFormat(end);
    }

    /** whether name contains the search text, directly or in its pinyin (case-insensitive) */
    public static boolean contain2(String name, String search) {
        if (name == null || search == null) {
            return false;
        }
        // Locale.US keeps the lowercasing independent of the device locale. The pinyin from
        // getSelling is matched as returned; only the search text is lowered.
        String s = search.toLowerCase(Locale.US);
        return name.toLowerCase(Locale.US).contains(s) || CharacterParser.getInstance().getSelling(name).contains(s);
    }

    /** whether c occurs more than once in s */
    public static boolean containMultiCharAtString(String s, String c) {
        // The second search starts just past the first match, so overlapping occurrences count
        // once: "aa" in "aaa" gives false. An empty c gives true for any s, because indexOf finds
        // it at 0 both times.
        int first = s.indexOf(c);
        return first >= 0 && s.indexOf(c, first + c.length()) >= 0;
    }

    /**
     * Each of these characters is rejected in a group name, and the toast shows the whole string
     * to the user.
     */
    private static final String PUSH_SPECIAL = "|;'\"\\<>&%$#@^*";

    /** a group name may not hold characters the push channel cannot carry; says so when it does */
    public static boolean containSpecialCharByBaiduPush(Context context, String text) {
        // A null text passes and returns false. The loop stops at the first offending character,
        // so only one toast is shown.
        for (int i = 0; text != null && i < text.length(); i++) {
            if (PUSH_SPECIAL.indexOf(text.charAt(i)) >= 0) {
                Toast.makeText(context, "名称不能包含特殊字符 " + PUSH_SPECIAL, Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    public static String getFileType(String url) {
        // Lowercases whatever CommonHelper.getFileFormat returns, using Locale.US, so callers can
        // compare against lowercase text.
        return CommonHelper.getFileFormat(url).toLowerCase(Locale.US);
    }

    // ------------------------------------------------------------------ views and dialogs

    public static void hideInputSoft(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void openInputSoft(EditText editText) {
        // Focus comes first because showSoftInput acts on the view that has input focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showOrHideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // This toggles rather than sets: a shown keyboard hides and a hidden one shows.
            // HIDE_NOT_ALWAYS leaves a keyboard that was forced open.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** enables or disables view and everything under it */
    public static void enableListView(View view, boolean enabled) {
        // Walks depth-first, so a group is switched before its children, and nested groups are
        // reached at every level.
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                enableListView(group.getChildAt(i), enabled);
            }
        }
    }

    /** selects the first item whose shown name equals value */
    public static void setSpinnerItemSelectedByValue(Spinner spinner, String value) {
        android.widget.SpinnerAdapter adapter = spinner.getAdapter();
        // A null adapter or a null value leaves the current selection unchanged.
        if (adapter == null || value == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items are compared by their shown text: IdNameBean by getName, ContentValue by
            // getText, and anything else by String.valueOf. With duplicates, the earlier position
            // wins.
            String text = item instanceof IdNameBean ? ((IdNameBean) item).getName()
                    : item instanceof ContentValue ? ((ContentValue) item).getText() : String.valueOf(item);
            if (value.equals(text)) {
                spinner.setSelection(i, true);
                return;
            }
        }
    }

    /** a time picker that writes HH:mm into target */
    public static void selectTimeDialog(final EditText target, Context context) {
        // With no time in the target text, the picker opens at 08:00.
        int hour = 8;
        int minute = 0;
        String text = target.getText().toString();
        // Takes the first H:mm or HH:mm found anywhere in the text. For example, "Start 9:05"
        // gives hour 9 and minute 5.
        if (text.matches(".*\\d{1,2}:\\d{2}.*")) {
            String hm = text.replaceAll(".*?(\\d{1,2}):(\\d{2}).*", "$1:$2");
            hour = Integer.parseInt(hm.split(":")[0]);
            minute = Integer.parseInt(hm.split(":")[1]);
        }
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int h, int m) {
                // The final true in the constructor makes the picker 24-hour, so h arrives as 0 to
                // 23.
                target.setText(CommonHelper.doubleFormat(h) + ":" + CommonHelper.doubleFormat(m));
            }
        }, hour, minute, true).show();
    }

    /** an OK/cancel notice; OK only closes it */
    public static void showDialogInfoNotice(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", null).show();
    }

    /** leaving the dispatch wizard asks first; OK closes the screen */
    public static void showDialogToDispatchEdit(final Context context) {
        new AlertDialog.Builder(context).setTitle("提示").setMessage("确定放弃编辑派工单吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only an Activity can be finished; with any other context, OK just closes
                        // the dialog.
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                }).setNegativeButton("取消", null).show();
    }

    /** the work tab's "more" menu: my approvals, my applications */
    public static void showFinishWorkAndMyApplyDialog(final Activity activity, View anchor) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        // Item ids 1 and 2 are what the click listener branches on; any id other than 1 opens the
        // applications screen.
        menu.getMenu().add(Menu.NONE, 1, 1, "我的审批");
        menu.getMenu().add(Menu.NONE, 2, 2, "我的申请");
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                Class<?> target = item.getItemId() == 1 ? MyApprovalActivity.class : MyApplicationActivity1.class;
                activity.startActivity(new Intent(activity, target));
                // Returning true marks the click as handled.
                return true;
            }
        });
        menu.show();
    }

    /** asks, then clears the file cache (type 1) or the stored chat records (type 2) */
    public static void showCleanCacheConfirmDialog(final Context context, final int type) {
        new AlertDialog.Builder(context).setTitle("清理缓存")
                .setMessage(type == 1 ? "确定清除缓存文件吗？" : "确定清除聊天记录吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Type 1 empties savePath. Any other type, not only 2, deletes through
                        // ChatDBManager and then closes the database through DatabaseManager, in
                        // that order.
                        if (type == 1) {
                            deleteFiles(new File(savePath));
                        } else {
                            new ChatDBManager().deleteAll();
                            DatabaseManager.getInstance().closeDatabase();
                        }
                        Toast.makeText(context, "清理完成", Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton("取消", null).show();
    }

    private static void deleteFiles(File dir) {
        // listFiles gives null for a missing or unreadable directory, which ends the recursion
        // quietly. Children of a subdirectory are deleted before it, because File.delete cannot
        // remove a non-empty directory. The top directory itself is kept, and failed deletes are
        // not reported.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteFiles(f);
            }
            f.delete();
        }
    }

    public static void clearAppNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // Removes every notification this app has posted.
            nm.cancelAll();
        }
    }

    // ------------------------------------------------------------------ navigation

    public static void turnToTabHostActivity(Activity activity) {
        Intent intent = new Intent(activity, TabHosActivity2.class);
        // CLEAR_TOP removes the activities above an existing tab host in the task so that instance
        // comes to the front; the calling screen then finishes itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void turnToGroupMemberDetail(Activity activity, SortModel model, boolean isAllForbidTalk) {
        Intent intent = new Intent(activity, WorkerInfoActivity.class);
        // The receiving screen must read these extras under the same keys, sortmodel and
        // isAllForbidTalk.
        intent.putExtra("sortmodel", model);
        intent.putExtra("isAllForbidTalk", isAllForbidTalk);
        activity.startActivity(intent);
    }

    // ------------------------------------------------------------------ chat

    /** stops the voice animation of every message but current */
    public static void CloseOtherVoice(List<ChatMsgEntity> messages, ChatMsgEntity current) {
        if (messages == null) {
            return;
        }
        for (ChatMsgEntity e : messages) {
            // The comparison is by reference, so a separate entity equal to current is still
            // stopped, and a null current stops every message.
            if (e != current) {
                e.setPlay(false);
            }
        }
    }

    /** the sum of getNotReadCount() over the conversation rows */
    public static int getUnreadMessageCount(List<?> rows) {
        int count = 0;
        if (rows == null) {
            return 0;
        }
        for (Object row : rows) {
            try {
                // Reflection lets rows of any class be summed. A null row, a row without a public
                // getNotReadCount, or a call that returns null or a non-Number throws inside the
                // try and adds nothing.
                Method m = row.getClass().getMethod("getNotReadCount");
                count += ((Number) m.invoke(row)).intValue();
            } catch (Exception ignored) {
                // a row without a count
            }
        }
        return count;
    }

    /** the file path of a picked image */
    public static String getUploadTempFile(Uri uri, Activity activity) {
        String path = CommonHelper.getAbsolutePathFromNoStandardUri(uri);
        // The non-standard URI resolver is tried first; the image-path lookup runs only when it
        // returns null.
        return path != null ? path : CommonHelper.getAbsoluteImagePath(activity, uri);
    }

    // ------------------------------------------------------------------ pictures

    public static Bitmap getImageThumbnail(String path, int width, int height) {
        return CommonHelper.getImageThumbnail(path, width, height);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        return CommonHelper.getRoundedCornerBitmap(bitmap, pixels);
    }

    /** the head picture at path, or the default head when there is none */
    public static void setUserHeadImg(Context context, ImageView imageView, String path) {
        // A null path, a missing file and a failed decode all fall back to the default head. A
        // found picture is thumbnailed at 100 by 100 and rounded with a 100-pixel radius.
        Bitmap bitmap = path == null || !new File(path).exists() ? null : CommonHelper.getImageThumbnail(path, 100, 100);
        if (bitmap == null) {
            imageView.setImageResource(R.drawable.head_male);
        } else {
            imageView.setImageBitmap(CommonHelper.getRoundedCornerBitmap(bitmap, 100));
        }
    }

    /** a QR code of text */
    public static Bitmap createImage(Context context, String text, int width, int height) {
        try {
            // Empty text or a negative size makes encode throw IllegalArgumentException, and the
            // catch turns that into null. The matrix can be larger than requested, in which case
            // only its top-left width by height area is read.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row: with width 200, module (3, 2) lands at index 2
                    // × 200 + 3 = 403.
                    pixels[y * width + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** what view shows, as a bitmap */
    public static Bitmap getViewBitmap(View view) {
        // A view that has not been laid out reports 0, and createBitmap rejects a zero size, so
        // the bitmap is at least 1 by 1.
        int w = Math.max(1, view.getWidth());
        int h = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** saves bitmap as a JPEG savePath + name; false when there is no bitmap */
    public static boolean saveBitmap2File(Bitmap bitmap, String name) throws IOException {
        if (bitmap == null) {
            return false;
        }
        File file = new File(savePath, name);
        // mkdirs creates savePath, or a subfolder named inside name, when it is missing.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Returns compress's own result. The finally block closes the stream even when
            // compress throws.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }

    /**
     * 102400 bytes is the target for both compressImage and compressbigImage.
     */
    private static final int MAX_IMAGE_BYTES = 100 * 1024;

    private static byte[] jpegUnder(Bitmap bitmap, int maxBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes && quality > 10) {
            // reset discards the previous attempt so that size measures only the new encoding.
            out.reset();
            // Qualities run 90, 80, and so on down to 10, at most nine encodings. The result at
            // quality 10 is returned even if it is still over maxBytes.
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    /** the bitmap re-encoded as a JPEG of at most 100 KB */
    public static Bitmap compressImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        byte[] data = jpegUnder(bitmap, MAX_IMAGE_BYTES);
        // The bitmap is decoded from the JPEG bytes, so it carries the compression loss. Its
        // in-memory size depends on its pixel dimensions, not on the 100 KB limit.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** a large picture as Base64 JPEG of at most 100 KB, for sending */
    public static String compressbigImage(Bitmap bitmap) {
        if (bitmap == null) {
            // A null bitmap gives an empty string, not null.
            return "";
        }
        // NO_WRAP produces a single line with no line breaks.
        return Base64.encodeToString(jpegUnder(bitmap, MAX_IMAGE_BYTES), Base64.NO_WRAP);
    }

    /** writes a Base64 picture to savePath and returns its path ("" when it cannot) */
    public static String saveImageFile(String base64) {
        return writeImage(base64, "");
    }

    /** as saveImageFile, for a thumbnail */
    public static String saveImageThumbNailFile(String base64) {
        return writeImage(base64, "_thumb");
    }

    private static String writeImage(String base64, String suffix) {
        if (base64 == null) {
            return "";
        }
        // The name is chat_, then the current milliseconds, then the suffix, then .jpg, so the
        // picture and its thumbnail get different names.
        File file = new File(savePath, "chat_" + System.currentTimeMillis() + suffix + ".jpg");
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Base64.DEFAULT decoding accepts line breaks. Malformed text throws
                // IllegalArgumentException, which, like a write failure, returns "".
                out.write(Base64.decode(base64, Base64.DEFAULT));
            } finally {
                out.close();
            }
            return file.getPath();
        } catch (IOException | IllegalArgumentException e) {
            return "";
        }
    }
}

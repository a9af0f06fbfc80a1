/*
 * Receives Umeng push messages, logs and tracks each one, and posts a system notification built
 * from its title and text. The JSON body's "extra" object supplies type, Count and DataID.
 * onMessage stores these in fields before calling makeIntentStack, which reads them to build the
 * activity stack the notification opens: the main tab screen first, then, for type 5, an
 * inspection screen. An exception anywhere in onMessage is logged through UmLog and stops the
 * remaining steps, so no notification is posted for that message.
 */
package jeez.pms.mobilesys.umpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageService;
import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;

import java.util.Iterator;
import java.util.List;

import jeez.pms.bean.EquipmentBill;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.InspectionDb;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.TabHosActivity2;
import jeez.pms.mobilesys.inspection.EquipmentBillActivity;
import jeez.pms.mobilesys.inspection.InspectionLineShowActivity;
import jeez.pms.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

/**
 * Um推送 类
 */
public class MyUmPushService extends UmengMessageService {
    private static final String TAG = "JeezZhangjie";
    /**
     * Set by onMessage from the extra's Count, then read by makeIntentStack; a value of 1 is the
     * only one that triggers the local bill lookup.
     */
    private int count = 0; //数量
    private int type = 0; //详细类型
    /**
     * Matched against getBillID() of locally stored bills; it is 0 when DataID could not be read.
     */
    private int billID; //巡检单ID；
    private SharedPreferences sp; //缓存；

    @Override
    public void onMessage(Context context, Intent intent) {
        try {
            String message = intent.getStringExtra("body"); //这个必须是body

            JSONObject bodyJson = new JSONObject(message);
            UMessage msg = new UMessage(bodyJson);

            UmLog.d(TAG, "message="+message);
            UmLog.d(TAG, "custom="+msg.custom);
            UmLog.d(TAG, "title="+msg.title);
            UmLog.d(TAG, "text="+msg.text);
            // Incremented before the extra is parsed, so messages that later fail still add to the
            // count.
            Config.notiCount += 1;
            UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);

            // The "haveNewUndeal" flag is written synchronously with commit before any
            // notification work starts.
            sp = getSharedPreferences("Config", Context.MODE_PRIVATE); //缓存
            //记录有未处理的消息
            sp.edit().putBoolean("haveNewUndeal", true).commit();
            // The badge is always set to 1, whatever Count holds.
            ShortcutBadger.applyCount(getApplicationContext(), 1);

            String extra = bodyJson.getString("extra");
            JSONObject bodyExtra = new JSONObject(extra);
            // A missing type or Count throws into the outer catch and no notification is posted;
            // DataID alone has its own fallback below.
            type = bodyExtra.getInt("type");
            count = bodyExtra.getInt("Count");

            try {
                // A missing or non-numeric DataID is logged and billID is reset to 0.
                billID = bodyExtra.getInt("DataID");
            }
            catch (Exception ex) {
                billID = 0;
                ex.printStackTrace();
            }

            //通知栏id，毫秒时间戳
            int id = (int) System.currentTimeMillis();
            NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(msg.title)
                    .setContentText(msg.text)
                    .setSmallIcon(R.drawable.ic_logo)
                    .setAutoCancel(true);

            // This must follow the field assignments above, because makeIntentStack reads count
            // and billID from the fields rather than from parameters.
            Intent[] intents = makeIntentStack(context, type);
            intents[0].setAction("android.intent.action.MAIN");
            intents[0].addCategory("android.intent.category.LAUNCHER");
            // setFlags replaces the flags makeRestartActivityTask put on this intent, so it
            // carries only these two.
            intents[0].setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            // The notification id is used as request code, so each notification keeps its own
            // pending intent and extras.
            PendingIntent contentIntent = PendingIntent.getActivities(context, id, intents,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = builder.setContentIntent(contentIntent).build();
            // Assigning flags directly replaces any flags the builder set, leaving only
            // auto-cancel.
            notification.flags = Notification.FLAG_AUTO_CANCEL; //通知消失
            notification.defaults = Notification.DEFAULT_ALL;
            //由通知管理器来发布通知
            mNotificationManager.notify(id, notification);
        }
        catch (Exception e) {
            UmLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Builds the stack in which index 0 is always TabHosActivity2. For type 5 a second entry is
     * added: InspectionLineShowActivity with the matching bill, but only when count is 1 and the
     * local list holds billID; otherwise it is EquipmentBillActivity with count and billID. For
     * example, with type 5, Count 1 and DataID 12 found locally, the result is [tabs, line view];
     * with Count 3 it is [tabs, bill list]. Any other type gives a single intent with the extra
     * fromNotification set to true.
     */
    Intent[] makeIntentStack(Context context, int type) {
        Intent[] intents;
        if (type == 5) {
            intents = new Intent[2];
            intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, TabHosActivity2.class));
            if (count == 1) {
                InspectionDb inspectDb = new InspectionDb();
                List<EquipmentBill> lstBill = inspectDb.getInspectionBillsList();
                // The shared database is closed right after the query, before the list is scanned.
                DatabaseManager.getInstance().closeDatabase();
                boolean isHave = false;
                EquipmentBill curBill = null;
                // An empty local list falls to the else branch and opens the bill list, as a
                // missing match does.
                if (lstBill.size() > 0) {
                    for (EquipmentBill bill : lstBill) {
                        if (bill.getBillID() == billID) {
                            curBill = bill;
                            isHave = true;
                            break;
                        }
                    }

                    if (isHave) { //本地有巡检单信息，直接跳到巡检路线页面
                        intents[1] = new Intent(context, InspectionLineShowActivity.class);
                        intents[1].putExtra("count", count);
                        intents[1].putExtra("EquipmentBill", curBill);
                        intents[1].putExtra("isStop", false);

                    }
                    else { //本地无巡检单信息，跳到巡检单列表页面
                        intents[1] = new Intent(context, EquipmentBillActivity.class);
                        intents[1].putExtra("count", count);
                        intents[1].putExtra("billID", billID);
                    }
                }
                else {
                    intents[1] = new Intent(context, EquipmentBillActivity.class);
                    intents[1].putExtra("count", count);
                    intents[1].putExtra("billID", billID);
                }
            }
            else {
                intents[1] = new Intent(context, EquipmentBillActivity.class);
                intents[1].putExtra("count", count);
                intents[1].putExtra("billID", billID);
            }
        }
        else {
            intents = new Intent[1];
            intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, TabHosActivity2.class));
            intents[0].putExtra("fromNotification", true);
        }

        return intents;
    }
}

/*
 * Downloads the room list page by page from the GetHouses service into the local room table.
 * Requests run on one worker thread while each page is inserted on its own thread. download()
 * always starts a thread. start() then checks and sets SelfInfo.isdownroom, waits for any insert
 * thread left from an earlier run, clears the table, and loops, sending the last room ID seen as
 * "Value". The static lastInsert chains the insert threads so pages are written in order.
 * ifShowLoadingBar signals whether loading is under way.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.Room;
import jeez.pms.bean.SelfInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.RoomDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class DownloadRoomAsync {
	private Context mContext;
	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;
	private int UserID;
	/**
	 * Set to 1 on each request pass and to 0 when a run ends. It is static, so getifShowLoadingBar
	 * can be read without an instance.
	 */
	public static int ifShowLoadingBar;
	/**
	 * The most recently started page-insert thread, shared by all instances. It is volatile so a
	 * new run's worker thread sees the latest one. Each insert joins its predecessor.
	 */
	private static volatile Thread lastInsert;

	public DownloadRoomAsync(Context context) {
		mContext = context;
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
		UserID = CommonHelper.getConfigSingleIntKey(mContext, "UserID");
	}

	public static int getifShowLoadingBar() {
		return ifShowLoadingBar;
	}

	/**
	 * There is no guard here. The in-progress check happens inside start() on the worker thread,
	 * so a refused call still starts a thread that then reports failure.
	 */
	public void download() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				start();
			}
		});
		thread.start();
	}

	private void start() {
        // The flag is tested and set on the worker thread.
        if(!SelfInfo.isdownroom) {
            SelfInfo.isdownroom = true;
            try {
                // Waits for the insert chain of a previous run to finish before the delete, so
                // rows from that run are not written after the table is cleared.
                if (lastInsert != null) {
                    lastInsert.join();
                }
                new RoomDb().deleteAll();
                DatabaseManager.getInstance().closeDatabase();

                // 当前最大户号ID
                int maxid = 0;
                int times = 0;

                while (true) {
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
                    hashMap.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
                    hashMap.put("Value", maxid);

                    Log.i("room", "第" + times + "次获取==>" + maxid);
                    times++;
                    SoapObject soapObject = null;

                    // Set on every pass.
                    ifShowLoadingBar=1;

                    // Exceptions from the call are swallowed. soapObject stays null, and the check
                    // below ends the run as failure.
                    try {
                        // 执行户号下载WebService；失败时结束下载
                        soapObject = ServiceHelper.Invoke("GetHouses", hashMap, mContext);
                    } catch (Exception ex) {

                    }

                    if (soapObject == null) {
                        ifShowLoadingBar=0;
                        SelfInfo.isdownroom = false;
                        if (FailedListenerSource != null) {
                            FailedListenerSource.notifyEvent(null);
                        }
                        return;
                    }

                    if (soapObject != null) {
                        String result = soapObject.getProperty(0).toString();
                        // An empty reply or "anyType{}" means there are no more pages, and the run
                        // ends as success.
                        if (TextUtils.isEmpty(result)) {
                            ifShowLoadingBar=0;
                            SelfInfo.isdownroom = false;
                            if (OkListenerSource != null) {
                                OkListenerSource.notifyEvent(true);
                            }
                            return;
                        }

                        if (result.equals("anyType{}")) {
                            ifShowLoadingBar=0;
                            SelfInfo.isdownroom = false;
                            if (OkListenerSource != null) {
                                OkListenerSource.notifyEvent(true);
                            }
                            return;

                        }

                        ResponseResult responseResult = null;
                        try {
                            responseResult = XmlHelper.deResponseResultSerialize(result);
                            // times is incremented here as well as before the request. The first
                            // pass logs 0 and then 1, and the second pass logs 2.
                            Log.i("room", times++ + "访问结束");
                            // 查询成功
                            if (responseResult.isSuccess()) {
                                // 将Web服务返回的户号XMl转化为实体对象
                                List<Room> list = XmlHelper.deRoomsSerialize(responseResult.toString()).getList();
                                // The last room's ID becomes the next request's "Value". For
                                // example, a page ending with ID 500 leads to the next request
                                // sending 500.
                                maxid = list.get(list.size() - 1).getID();
                                if (list != null && list.size() == 0) {
                                    ifShowLoadingBar=0;
                                    SelfInfo.isdownroom = false;
                                    if (OkListenerSource != null) {
                                        OkListenerSource.notifyEvent(true);
                                    }
                                    return;
                                }

                                // 存入数据库
                                if (list != null) {
                                    if (list.size() > 0) {
                                        // The insert runs on its own thread so the next request is
                                        // not delayed. Inserts of different pages run one after
                                        // another and may still be running when success is reported.
                                        final Thread previous = lastInsert;
                                        Thread insertThread = new Thread(new Runnable() {
                                            public void run() {
                                                try {
                                                    // If the wait is interrupted, the insert goes ahead
                                                    // anyway.
                                                    if (previous != null) {
                                                        previous.join();
                                                    }
                                                } catch (InterruptedException e) {
                                                }
                                                RoomDb sql = new RoomDb();
                                                sql.add(list);
                                                DatabaseManager.getInstance().closeDatabase();
                                            }
                                        });
                                        // The thread is published as the new tail before it
                                        // starts, so the next page or next run waits on it.
                                        lastInsert = insertThread;
                                        insertThread.start();
                                    }
                                }
                            } else {
                                // A failure reported by the server ends the run as success here.
                                ifShowLoadingBar=0;
                                SelfInfo.isdownroom = false;
                                if (OkListenerSource != null) {
                                    OkListenerSource.notifyEvent(true);
                                }
                                return;
                            }
                        } catch (Exception ex) {
                            // Parse errors also end the run as success, not failure.
                            ifShowLoadingBar=0;
                            SelfInfo.isdownroom = false;
                            if (OkListenerSource != null) {
                                OkListenerSource.notifyEvent(true);
                            }
                            return;
                        }
                    }
                }
            } catch (Exception ex) {
                // Catches an interrupted join or a database error before the loop, and reports
                // failure with null.
                ifShowLoadingBar=0;
                SelfInfo.isdownroom = false;
                if (FailedListenerSource != null) {
                    FailedListenerSource.notifyEvent(null);
                }
            }
        }else{
            // A run already in progress gets a failure event with null, and the flag is left
            // untouched.
            if (FailedListenerSource != null)
                FailedListenerSource.notifyEvent(null);
        }
	}

}

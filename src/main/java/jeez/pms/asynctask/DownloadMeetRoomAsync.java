/*
 * Downloads meeting rooms from GetMettingRoom on a background thread, using a per-user flag stored
 * through SelfInfoDb to block overlapping downloads. start() reads that flag and, if it is clear,
 * sets it inside a block synchronized on the class. This means two instances in one process cannot
 * both find it clear. Only the caller that set the flag clears the room table and calls the
 * service; others notify FailedListenerSource with null. A null result, an "anyType{}" reply, an
 * unsuccessful or unparsable reply, an empty list and a stored list each write the flag back to
 * false. Any non-null result ends with OkListenerSource receiving true.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.MeettingRoom;
import jeez.pms.bean.MeettingRooms;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.MeetRoomDb;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class DownloadMeetRoomAsync {
	private Context mContext;
	/**
	 * Key for the in-progress flag and owner of stored rooms; the request reads UserID again from
	 * configuration.
	 */
	private int UserID;
	public ListenerSource OkListenerSource;
	public ListenerSource FailedListenerSource;

	public DownloadMeetRoomAsync(Context context) {
		mContext = context;
		OkListenerSource = new ListenerSource();
		FailedListenerSource = new ListenerSource();
		UserID = CommonHelper.getConfigSingleIntKey(mContext, "UserID");
	}

	public void download() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				start();
			}
		}).start();

	}

	private void start() {
		try {
			// 是否已在下载会议室
			boolean isDownLoadMeetRoom;
			// Reading and setting the flag under one class-wide lock makes check-then-set a single
			// step for all instances.
			synchronized (DownloadMeetRoomAsync.class) {
				isDownLoadMeetRoom = new SelfInfoDb()
						.getIsDMeetRoom(String.valueOf(UserID));
				DatabaseManager.getInstance().closeDatabase();
				// Only the first caller sets the flag; the local copy still holds false for that
				// caller, so it goes on to download.
				if (!isDownLoadMeetRoom) {
					new SelfInfoDb().ModifyIsDMeetRoom(true, String.valueOf(UserID));
					DatabaseManager.getInstance().closeDatabase();
				}
			}
			SoapObject result = null;

			// The local value taken under the lock decides the branch, not a fresh read of the
			// flag.
			if (!isDownLoadMeetRoom) {

				// 删除表中所有数据
				new MeetRoomDb().deleteAll();
				DatabaseManager.getInstance().closeDatabase();

				try {

					// A null result from Invoke resets the flag and reports failure. Invoke
					// exceptions are swallowed.
					while (true) {
						HashMap<String, Object> values = new HashMap<String, Object>();
						String dbname = CommonHelper.getConfigSingleStringKey(
								mContext, "DbNumber");
						values.put("DbName", dbname);
						int userid = CommonHelper.getConfigSingleIntKey(
								mContext, "UserID");
						values.put("UserID", userid);

						try {
							result = ServiceHelper.Invoke("GetMettingRoom",
									values, mContext);
						} catch (Exception e) {
						}

						// result is null when Invoke returned null or threw, since the exception
						// is discarded and result keeps its initial value.
						if (result == null) {
							new SelfInfoDb().ModifyIsDMeetRoom(false,
									String.valueOf(UserID));
							DatabaseManager.getInstance().closeDatabase();
							if (FailedListenerSource != null)
								FailedListenerSource.notifyEvent(null);
							break;
						}

						if (result != null) {

							String str = result.getProperty(0).toString();
							Log.i("meetroom", str);
							if (!TextUtils.isEmpty(str)) {
								// An "anyType{}" reply clears the flag without storing anything,
								// then still reaches the success event.
								if (str.equals("anyType{}")) {
									new SelfInfoDb().ModifyIsDMeetRoom(false,
											String.valueOf(UserID));
									DatabaseManager.getInstance()
											.closeDatabase();
								} else {
									try {
										ResponseResult res = XmlHelper
												.deResponseResultSerialize(str);
										Log.i("meetroom",
												res.toString());
										// A failed ResponseResult releases the flag so a later
										// download can run.
										if (!res.isSuccess()) {
											new SelfInfoDb()
													.ModifyIsDMeetRoom(false,
															String.valueOf(UserID));
											DatabaseManager.getInstance()
													.closeDatabase();
										} else {

											MeettingRooms rooms = XmlHelper
													.deMeetRoomSerialize(res
															.toString());
											if (rooms == null) {
												new SelfInfoDb()
														.ModifyIsDMeetRoom(
																false,
																String.valueOf(UserID));
												DatabaseManager.getInstance()
														.closeDatabase();
											} else {
												List<MeettingRoom> list = rooms
														.getList();
												// A null or empty list stores nothing and only
												// releases the flag.
												if (list == null
														|| list.size() == 0) {
													new SelfInfoDb()
															.ModifyIsDMeetRoom(
																	false,
																	String.valueOf(UserID));
													DatabaseManager
															.getInstance()
															.closeDatabase();
												} else if (list.size() > 0) {
													new MeetRoomDb().add(rooms
															.getList(), UserID);
													DatabaseManager
															.getInstance()
															.closeDatabase();
													// The flag is released only after the rooms have
													// been stored and the connection closed.
													new SelfInfoDb()
															.ModifyIsDMeetRoom(
																	false,
																	String.valueOf(UserID));
													DatabaseManager
															.getInstance()
															.closeDatabase();
												}
											}
										}

									} catch (Exception e) {
										// A parse or storage error releases the flag and is
										// otherwise swallowed, so the success event below still
										// fires.
										new SelfInfoDb().ModifyIsDMeetRoom(false,
												String.valueOf(UserID));
										DatabaseManager.getInstance()
												.closeDatabase();
									}
								}
							}
					        // Reached for every non-null result, including the cases that stored
					        // nothing.
					        if (OkListenerSource != null)
				                OkListenerSource.notifyEvent(true);
							break;
						}
					}
				} catch (Exception e) {

				}

			} else {

		        // Another download for this user is recorded as running, so this call reports
		        // failure with null and leaves the table untouched.
		        if (FailedListenerSource != null)
	                FailedListenerSource.notifyEvent(null);

			}
		} catch (Exception e) {
		}

	}

}

/*
 * Keeps chat messages in one SQLite table of the shared app database. The constructor makes sure
 * the table exists, values and read map an entity to a row and back, and the other methods query,
 * insert, update or delete rows by group, user, time or file path. Updates match rows by Time in
 * milliseconds and UserID rather than by _id, so every stored row with that pair changes.
 * queryappoint keeps paging state in upTo, so page 0 must be read before any later page.
 */
package jeez.pms.chat.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jeez.pms.chat.entity.ChatMsgEntity;
import jeez.pms.common.DatabaseManager;

/**
 * Local store of chat messages (table ChatMessage of the app database), per group and
 * logged-in user. queryappoint pages by 15 messages, newest page first.
 */
public class ChatDBManager {

	private static final String TB = "ChatMessage";
	public static final int PAGE_SIZE = 15;

	private final SQLiteDatabase db;

	public ChatDBManager() {
		db = DatabaseManager.getInstance().openDatabase();
		// create table if not exists runs on every construction: the first run makes the table,
		// and later runs leave an existing table and its columns as they are.
		db.execSQL("create table if not exists " + TB + " (_id integer primary key autoincrement, "
				+ "MessageID integer, LocalMessageID text, GroupID integer, UserID integer, EmployeeID integer, "
				+ "Name text, Sex integer, Time integer, MessageType integer, Text text, MsgLength integer, "
				+ "FilePath text, ImageFilePath text, ImageThumbnailFilePath text, IsReaded integer, IsWarm integer)");
	}

	/**
	 * Each entity field maps to one column. Time becomes epoch ms with null as 0, booleans become
	 * 1 or 0, and _id is left to autoincrement.
	 */
	private static ContentValues values(ChatMsgEntity e) {
		ContentValues v = new ContentValues();
		v.put("MessageID", e.getMessageID());
		v.put("LocalMessageID", e.getLocalMessageID());
		v.put("GroupID", e.getGroupid());
		v.put("UserID", e.getUserid());
		v.put("EmployeeID", e.getEmployeedid());
		v.put("Name", e.getName());
		v.put("Sex", e.getSex());
		v.put("Time", e.getTime() == null ? 0 : e.getTime().getTime());
		v.put("MessageType", e.getMessagetype());
		v.put("Text", e.getText());
		v.put("MsgLength", e.getMsglength());
		v.put("FilePath", e.getFilePathString());
		v.put("ImageFilePath", e.getImageFilePath());
		v.put("ImageThumbnailFilePath", e.getImageThumbnailFilePath());
		v.put("IsReaded", e.isReaded() ? 1 : 0);
		v.put("IsWarm", e.isWarm() ? 1 : 0);
		return v;
	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, and a stored
	 * Time of 0 becomes Date(0) rather than null.
	 */
	private static ChatMsgEntity read(Cursor c) {
		ChatMsgEntity e = new ChatMsgEntity();
		e.setMessageID(c.getInt(c.getColumnIndexOrThrow("MessageID")));
		e.setLocalMessageID(c.getString(c.getColumnIndexOrThrow("LocalMessageID")));
		e.setGroupid(c.getInt(c.getColumnIndexOrThrow("GroupID")));
		e.setUserid(c.getInt(c.getColumnIndexOrThrow("UserID")));
		e.setEmployeedid(c.getInt(c.getColumnIndexOrThrow("EmployeeID")));
		e.setName(c.getString(c.getColumnIndexOrThrow("Name")));
		e.setSex(c.getInt(c.getColumnIndexOrThrow("Sex")));
		e.setTime(new Date(c.getLong(c.getColumnIndexOrThrow("Time"))));
		e.setMessagetype(c.getInt(c.getColumnIndexOrThrow("MessageType")));
		e.setText(c.getString(c.getColumnIndexOrThrow("Text")));
		e.setMsglength(c.getInt(c.getColumnIndexOrThrow("MsgLength")));
		e.setFilePathString(c.getString(c.getColumnIndexOrThrow("FilePath")));
		e.setImageFilePath(c.getString(c.getColumnIndexOrThrow("ImageFilePath")));
		e.setImageThumbnailFilePath(c.getString(c.getColumnIndexOrThrow("ImageThumbnailFilePath")));
		e.setReaded(c.getInt(c.getColumnIndexOrThrow("IsReaded")) == 1);
		e.setWarm(c.getInt(c.getColumnIndexOrThrow("IsWarm")) == 1);
		return e;
	}

	/** the last row there was when page 0 was read: what came since is already shown, not part of older pages */
	private long upTo;

	/** Page `page` (0 = newest) of the group's messages for the user, newest first. */
	public List<ChatMsgEntity> queryappoint(int groupID, int userID, int page) {
		List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
		// Page 0 fixes the snapshot. With _id 1 to 40 in the table, upTo becomes 40, and rows
		// inserted afterwards (41, 42) stay out of pages 1, 2 and on, so offsets do not shift. On
		// an empty table ifnull makes upTo 0. Asking for a page above 0 before any page 0 leaves
		// upTo at 0, which matches no row.
		if (page == 0) upTo = android.database.DatabaseUtils.longForQuery(db, "select ifnull(max(_id), 0) from " + TB, null);
		// The offset is page*15 and the limit is 15, so page 2 reads rows 31 to 45 of the
		// newest-first order. _id desc breaks ties of equal Time so the order stays the same
		// between calls.
		Cursor c = db.query(TB, null, "GroupID=? and UserID=? and _id<=?",
				new String[] { String.valueOf(groupID), String.valueOf(userID), String.valueOf(upTo) }, null, null,
				"Time desc, _id desc", (page * PAGE_SIZE) + "," + PAGE_SIZE);
		try {
			while (c.moveToNext()) {
				list.add(read(c));
			}
		} finally {
			// Closed in finally so a failure inside read does not leave the cursor open.
			c.close();
		}
		return list;
	}

	public void insertSingle(ChatMsgEntity entity) {
		db.insert(TB, null, values(entity));
	}

	public void insertMore(List<ChatMsgEntity> list) {
		// All inserts share one transaction. An exception out of the loop skips
		// setTransactionSuccessful, so endTransaction rolls back every row of the list.
		db.beginTransaction();
		try {
			for (ChatMsgEntity e : list) {
				insertSingle(e);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void update(ContentValues v, ChatMsgEntity e) {
		// Matches on Time and UserID only, across all groups, and every matching row gets the
		// values.
		db.update(TB, v, "Time=? and UserID=?",
				new String[] { String.valueOf(e.getTime() == null ? 0 : e.getTime().getTime()),
						String.valueOf(e.getUserid()) });
	}

	public void updateIsWarm(ChatMsgEntity e) {
		ContentValues v = new ContentValues();
		v.put("IsWarm", e.isWarm() ? 1 : 0);
		update(v, e);
	}

	public void updateIsRead(ChatMsgEntity e) {
		ContentValues v = new ContentValues();
		v.put("IsReaded", e.isReaded() ? 1 : 0);
		update(v, e);
	}

	public void updateFilePath(ChatMsgEntity e) {
		ContentValues v = new ContentValues();
		v.put("FilePath", e.getFilePathString());
		update(v, e);
	}

	public void updateImageFilePath(ChatMsgEntity e) {
		ContentValues v = new ContentValues();
		v.put("ImageFilePath", e.getImageFilePath());
		update(v, e);
	}

	public void updateImageThumbnailPaht(ChatMsgEntity e) {
		ContentValues v = new ContentValues();
		v.put("ImageThumbnailFilePath", e.getImageThumbnailFilePath());
		update(v, e);
	}

	/** Sets the server id of the voice message recorded at filePath. */
	public void updateMessageId(String filePath, int messageID, int userID) {
		ContentValues v = new ContentValues();
		v.put("MessageID", messageID);
		db.update(TB, v, "FilePath=? and UserID=?", new String[] { filePath, String.valueOf(userID) });
	}

	/** Sets the server id of the message sent at time. */
	public void updateMessageIDByTime(Date time, int messageID, int userID) {
		ContentValues v = new ContentValues();
		v.put("MessageID", messageID);
		db.update(TB, v, "Time=? and UserID=?",
				new String[] { String.valueOf(time == null ? 0 : time.getTime()), String.valueOf(userID) });
	}

	public void deleteChatRecordByUserIdAndGroupId(int userID, int groupID) {
		db.delete(TB, "UserID=? and GroupID=?", new String[] { String.valueOf(userID), String.valueOf(groupID) });
	}

	/**
	 * Removes the rows of every user and group.
	 */
	public void deleteAll() {
		db.delete(TB, null, null);
	}
}

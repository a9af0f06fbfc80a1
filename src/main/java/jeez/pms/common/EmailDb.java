package jeez.pms.common;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jeez.pms.bean.Email;
import jeez.pms.bean.PersonalData;

/**
 * 邮件相关数据库操作
 */
public class EmailDb {

	private final String TABLE_EMAIL = "Email";
	private final String TABLE_EMAILSENDBOX = "EmailSendBox";
	private DbHelper helper;
	private SQLiteDatabase db;

	public EmailDb() {
		db = DatabaseManager.getInstance().openDatabase();
	}

	/**
	 * 删除所有数据
	 */
	public void delete(){
	
		// Clears every row of Email for all users and flags. EmailSendBox is not touched.
		db.delete(TABLE_EMAIL, null, null);
	}
	
	/**
	 * 插入邮件
	 * 
	 * @param email
	 * @return
	 */
	public long add(Email email, int userID, String flag) {
		ContentValues values = new ContentValues();
		values.put("Subject", email.getSubject());
		values.put("Content", email.getContent());
		values.put("SendTime", email.getSendTime());
		values.put("Importance", email.getImportance());
		values.put("Sender", email.getSender());
		values.put("UserID", userID);
		values.put("IsRead", email.isIsread());
		values.put("MessageID", email.getMessageID());
		values.put("ReadTime", email.getReadTime());
		values.put("OuterSender", email.getOuterSender());
		values.put("AccessoriesID", email.getAccessoriesID());
		values.put("SenderName", email.getSenderName());
		values.put("Flag", flag);
		values.put("OuterAddress", email.getOuterAddress());
		values.put("InnerNames", email.getInnerNames());
		values.put("InnerAddress", email.getInnerAddress());
		values.put("ImportanceName", email.getImportanceName());
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
		return db.insert(TABLE_EMAIL, null, values);
	}

	/**
	 * 修改邮件
	 * 
	 * @param id
	 * @param userID
	 * @param newEmail
	 * @return
	 */
	public boolean modify(int id, int userID, Email newEmail, String flag) {
		ContentValues values = new ContentValues();
		values.put("Subject", newEmail.getSubject());
		values.put("Content", newEmail.getContent());
		values.put("SendTime", newEmail.getSendTime());
		values.put("Importance", newEmail.getImportance());
		values.put("Sender", newEmail.getSender());
		values.put("UserID", userID);
		values.put("IsRead", newEmail.isIsread());
		values.put("MessageID", newEmail.getMessageID());
		values.put("ReadTime", newEmail.getReadTime());
		values.put("OuterSender", newEmail.getOuterSender());
		values.put("AccessoriesID", newEmail.getAccessoriesID());
		values.put("SenderName", newEmail.getSenderName());
		values.put("Flag", flag);
		values.put("OuterAddress", newEmail.getOuterAddress());
		values.put("InnerNames", newEmail.getInnerNames());
		values.put("InnerAddress", newEmail.getInnerAddress());
		values.put("ImportanceName", newEmail.getImportanceName());
		// Matches on the local _id. The content and reader updates match on MessageID instead.
		return db.update(TABLE_EMAIL, values, "_id=?",
				new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * 插入邮件集合
	 * 
	 * @param receiveList
	 */
	public void add(List<Email> receiveList, int userID, String flag) {
		// All inserts share one transaction. An exception ends it without success, which rolls
		// back the whole batch, and the error is dropped. An insert that fails by returning -1
		// does not throw, so the loop goes on.
		db.beginTransaction();
		try {
			
			 for (Email email : receiveList) { 
				 add(email, userID,flag);
			 }
			 
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 查询邮件列表
	 * @param flag
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public List<Email> query(String flag) {
		
		List<Email> emailList = new ArrayList<Email>();
		Cursor c = db
				.query(TABLE_EMAIL,
						new String[] { "_id", "Subject", "Content", "SendTime",
								"Importance", "IsRead", "Sender","MessageID", "AccessoriesID","SenderName","Reader", "OuterAddress", "InnerNames", "InnerAddress", "ImportanceName" },
						"Flag=?", new String[] { String.valueOf(flag) },
						null, null,
						"isRead asc,MessageID desc");
	
		if(c.getCount() > 0){
			while(c.moveToNext()){
				Email email = new Email();
				email.set_id(c.getInt(0));
				email.setSubject(c.getString(1));
				email.setContent(c.getString(2));
				String send_time = c.getString(3);
				// SendTime may be stored as yyyy-MM-dd HH:mm or yyyy/MM/dd HH:mm. If neither
				// pattern parses, this row sets no SendTime on the email.
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date date = null;
				if(send_time != null){
					try {
						date = sdf.parse(send_time);
					} catch (ParseException e) {
						sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm");
						if(send_time != null){
							try {
								date = sdf.parse(send_time);
							} catch (ParseException e1) {
								e1.printStackTrace();
							}
						}
					}
				}
				if(date != null){
					// Rewritten with '-' and no zero padding, so month 05 becomes 5 and 07:05
					// becomes 7:5.
					send_time = date.getYear() + 1900 + "-"+ (date.getMonth() + 1) + "-"+ date.getDate() + " " + date.getHours()+":"+date.getMinutes();
					email.setSendTime(send_time);
				}
				email.setImportance(c.getInt(4));
				// IsRead is written as a boolean, which is stored as 1 or 0. Anything other than 1
				// reads as unread.
				email.setIsread(c.getInt(5) == 1);
				email.setSender(c.getString(6));
				email.setMessageID(c.getInt(7));
				email.setAccessoriesID(c.getInt(8));
				email.setSenderName(c.getString(9));
				email.setReader(c.getString(10));
				email.setOuterAddress(c.getString(11));
				email.setInnerNames(c.getString(12));
				email.setInnerAddress(c.getString(13));
				email.setImportanceName(c.getString(14));
				emailList.add(email);
			}
		}
		c.close();
		return emailList;
	}
	
	/**查询邮件列表
	 * @param flag
	 * @return
	 */
	public List<Email> query1(String flag) {
		
		List<Email> EmailList = new ArrayList<Email>();
		// Reads only these columns and applies no ordering. SendTime, IsRead, Sender and MessageID
		// are not loaded.
		Cursor c = db
				.query(TABLE_EMAIL,
						new String[] { "_id", "Subject", "Content", "Importance", "OuterAddress", "InnerNames", "InnerAddress", "ImportanceName" },
						"Flag=?", new String[] { String.valueOf(flag) },
						null, null,
						null);
	
		if(c.getCount() > 0){
			while(c.moveToNext()){
				Email email = new Email();
				email.set_id(c.getInt(0));
				email.setSubject(c.getString(1));
				email.setContent(c.getString(2));
				email.setImportance(c.getInt(3));
				email.setOuterAddress(c.getString(4));
				email.setInnerNames(c.getString(5));
				email.setInnerAddress(c.getString(6));
				email.setImportanceName(c.getString(7));
				EmailList.add(email);
			}
		}
		c.close();
		return EmailList;
	}

	/**
	 * 该用户邮箱中最大侦ID
	 * 
	 * @return
	 */
	public int getEmailMaxMessageId() {
		return getMessageId(TABLE_EMAIL);
	}

	public int getSentEmailMaxMessageId() {
		return getMessageId(TABLE_EMAILSENDBOX);
	}

	/**
	 * Set only by getSendBox and getUnRead. getMessageId reads whatever value they last left, so
	 * one of them must run first for the current user.
	 */
	private String UserID;

	private int getMessageId(String table) {
		// UserID is a String, so MessageFormat inserts it without digit grouping.
		String sql = MessageFormat.format(
				"select Max(MessageID) from {0} where userid={1}", table,
				UserID);
		Cursor cursor = db.rawQuery(sql, null);
		int MessageId = 0;
		if (cursor.getCount() > 0) {
			if (cursor.moveToNext()) {
				MessageId = cursor.getInt(0);
			}
		}
		cursor.close();
		return MessageId;
	}

	/**
	 * 赋值邮箱的内容
	 * 
	 * @param id
	 * @param Content
	 *            内容
	 */
	public void insertContent(int id, String Content) {
		ContentValues values = new ContentValues();
		values.put("Content", Content);
		// Keyed by MessageID, not _id, so every local row with that MessageID gets the new
		// content.
		db.update(TABLE_EMAIL, values, "MessageID=?", new String[] { String.valueOf(id) });
	}

	/**
	 * 改变读取状态
	 * 
	 * @param id
	 * @param isread
	 *            true 已经读取
	 * @return
	 */
	public boolean updateisread(int id, boolean isread) {
		ContentValues values = new ContentValues();
		values.put("IsRead", isread);
		return db.update(TABLE_EMAIL, values, "_id=?",
				new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * 删除邮件
	 * 
	 * @param id
	 * @return
	 */
	public boolean delete(int id) {
		return db.delete(TABLE_EMAIL, "_id=?", new String[] { String.valueOf(id) }) > 0;
	}

	/**插入发件箱
	 * @param email
	 */
	public void insertSendBox(Email email, int userID) {
		ContentValues values = new ContentValues();
		values.put("Subject", email.getSubject());
		values.put("Content", email.getContent());
		values.put("SendTime", email.getSendTime());
		values.put("Importance", email.getImportance());
		values.put("UserID", userID);
		values.put("AccessoriesID", email.getAccessoriesID());
		values.put("Type", email.getType());
		values.put("innerAddress", email.getInnerAddress());
		values.put("OuterAddress", email.getOuterAddress());
		values.put("flag", email.getFlag());
		values.put("innerNames", email.getInnerNames());
		values.put("MessageID", email.getMessageID());
		db.insert(TABLE_EMAILSENDBOX, null, values);
	}

	/**插入发件箱集合
	 * @param sendList
	 */
	public void insertSendBox(List<Email> sendList) {
		// An exception rolls back every insert in this batch and is dropped.
		db.beginTransaction();
		try {
			SelfInfoDb selfdb = new SelfInfoDb();
			PersonalData data = selfdb.getPersonalData();
			DatabaseManager.getInstance().closeDatabase();		
			int userID = data.getUserID();
			for (Email email : sendList) {
				// Every stored email is marked Type 1, the same value updateSendBoxType sets.
				email.setType(1);
				insertSendBox(email,userID);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
	}

	/**获取发件箱
	 * @param type
	 * @return
	 */
	public List<Email> getSendBox(int type) {
		SelfInfoDb selfdb = new SelfInfoDb();
		PersonalData data = selfdb.getPersonalData();
		DatabaseManager.getInstance().closeDatabase();		
		UserID = String.valueOf(data.getUserID());
    	List<Email> emailList = new ArrayList<Email>();
    	// Rows are filtered by type and by the current user, with the highest MessageID first. The
    	// column indices read below must follow this projection order.
    	Cursor cursor = db.query(
				TABLE_EMAILSENDBOX,
				new String[] { "Subject", "Content", "SendTime", "Importance",
						"UserID", "OuterAddress", "AccessoriesID", "_id",
						"innerAddress", "innerNames", "flag", "MessageID",
						"Reader", "ImportanceName" }, "Type=? and UserID = ?",
				new String[] { String.valueOf(type),String.valueOf(UserID) }, null, null, "MessageID desc");
    	if (cursor.getCount() > 0) {
    		while (cursor.moveToNext()) {
    			Email email = new Email();
    			email.setSubject(cursor.getString(0));
    			email.setContent(cursor.getString(1));
    			email.setSendTime(cursor.getString(2));
    			email.setImportance(cursor.getInt(3));
    			email.setSender(cursor.getString(4));
    			email.setOuterSender(cursor.getString(5));
    			email.setAccessoriesID(cursor.getInt(6));
    			email.set_id(cursor.getInt(7));
    			email.setInnerAddress(cursor.getString(8));
    			email.setInnerNames(cursor.getString(9));
    			email.setFlag(cursor.getInt(10));
    			email.setMessageID(cursor.getInt(11));
    			email.setReader(cursor.getString(12));
    			email.setImportanceName(cursor.getString(13));
    			emailList.add(email);
    		}
    	}
    	cursor.close();
    	return emailList;
    }

	/**修改邮箱类型
	 * @param id
	 */
	public void updateSendBoxType(int id) {
		ContentValues values = new ContentValues();
		values.put("Type", 1);
		db.update(TABLE_EMAILSENDBOX, values, "_id=?", new String[] { String.valueOf(id) });
	}

	public void deleteSendBox(int id) {
		db.delete(TABLE_EMAILSENDBOX, "_id=?",
				new String[] { String.valueOf(id) });
	}

	/**修改邮箱阅件人
	 * @param id
	 * @param Content
	 * @param Reader
	 * @return
	 */
	public boolean updateemailcontent(int id, String Content, String Reader) {
		ContentValues values = new ContentValues();
		values.put("Content", Content);
		values.put("Reader", Reader);
		return db.update(TABLE_EMAIL, values, "MessageID=?",new String[] { String.valueOf(id) }) > 0;
	}
	
	/**修改发件箱阅件人
	 * @param id
	 * @param Content
	 * @param Reader
	 * @return
	 */
	public boolean updateSetEmailContent(int id, String Content, String Reader) {
		ContentValues values = new ContentValues();
		values.put("Content", Content);
		values.put("Reader", Reader);
		return db.update(TABLE_EMAILSENDBOX, values, "MessageID=?",new String[] { String.valueOf(id) }) > 0;
	}
	
	/**
	 * 获取邮件html文本
	 * @param id
	 * @return
	 */
	public String getcontent(int id) {
		String Content = null;
		Cursor cursor = db.query(TABLE_EMAIL, new String[] { "Content" },
				"MessageID=?", new String[] { String.valueOf(id) },
				null, null, null);
		// Returns the first matching row's Content, or null when no row has this MessageID.
		if (cursor.moveToFirst()){
			Content = cursor.getString(0);
		}
		
		cursor.close();
		return Content;
	}
	
	/**标记在集合中的已读
	 * 
	 * @param ids
	 */
	public void markRead(int[] ids){		
		try{
			// Any SQL error is swallowed, and no row is marked in that case.
			String sql=MessageFormat.format("update {0} set IsRead = 1 where _id in ({1})",TABLE_EMAIL,CommonHelper.StringJoin(ids, ','));
			db.execSQL(sql);
		}catch(Exception e){
			
		}
	}
	
	/**删除符合数量的邮箱信息
	 * @param i
	 */
	public void deleteHistoryData(int i){
		// 数量以纯数字写入，避免 MessageFormat 添加千位分隔符
		String sql=MessageFormat.format("delete from {0} where MessageID in (select MessageID from {0} order by MessageID limit {1})",TABLE_EMAIL,String.valueOf(i));
		db.execSQL(sql);
	}
	
	/**获取未读邮件条数
	 * @return
	 */
	public int getUnRead(){
		SelfInfoDb selfdb = new SelfInfoDb();
		PersonalData data = selfdb.getPersonalData();
		DatabaseManager.getInstance().closeDatabase();		
		// This also sets UserID, which getMessageId reads later.
		UserID = String.valueOf(data.getUserID());
	
		// Counts only this user's rows with IsRead 0.
		String sql = MessageFormat.format("select count(1) from {0} where UserID = {1} and isRead = 0",TABLE_EMAIL,UserID);
		
    	Cursor cursor = db.rawQuery(sql, null);
    	int count = 0;
    	if(cursor.moveToFirst()){
    		count = cursor.getInt(0);
    	}
    	cursor.close();
    	return count;
	}
}

/*
 * Plain serializable holder of one chat message, with a getter and setter per field.
 * ChatDBManager.values writes it to a table row and ChatDBManager.read builds it back, and that
 * class's update methods find a stored row by its time in milliseconds together with userid.
 */
package jeez.pms.chat.entity;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Date;

/**
 * One chat message: messagetype 1 voice, 2 text, 3 picture. Besides the server's fields it
 * carries the local state of its row (loading, failed "warm", playing, read, resend).
 */
public class ChatMsgEntity implements Serializable {

	/**
	 * Server id of the message. An entity that never had it set keeps the int default 0 until
	 * ChatDBManager.updateMessageId or updateMessageIDByTime fills it in on the stored row.
	 */
	private int messageID;
	private String localMessageID;
	private int groupid;
	private int userid;
	private int employeedid;
	private String name;
	private int sex;
	/**
	 * Stored as epoch milliseconds, with null stored as 0. Reading a row back always builds a
	 * Date, so a null time comes back as Date(0) rather than null.
	 */
	private Date time;
	private int messagetype;
	private String text;
	private int msglength;
	/**
	 * Path of the recorded voice file; updateMessageId finds the stored row by this path and
	 * userid.
	 */
	private String filePathString;
	private String imageFilePath;
	private String imageThumbnailFilePath;
	/**
	 * Not a column of the local table, so it is lost when a message is stored and read back.
	 */
	private String base64;
	/**
	 * transient: left out of Java serialization, so a deserialized copy has a null bitmap.
	 */
	private transient Bitmap bitmap;
	/**
	 * Of the flags from here on, only readed and warm are table columns (IsReaded and IsWarm, 0 or
	 * 1, read back as true only for 1). Mine, load, play, click, reRead and reSend start false on
	 * every entity that ChatDBManager reads.
	 */
	private boolean mine;
	private boolean readed;
	private boolean load;
	private boolean warm;
	private boolean play;
	private boolean click;
	private boolean reRead;
	private boolean reSend;

	public int getMessageID() { return messageID; }
	public void setMessageID(int messageID) { this.messageID = messageID; }
	public String getLocalMessageID() { return localMessageID; }
	public void setLocalMessageID(String localMessageID) { this.localMessageID = localMessageID; }
	public int getGroupid() { return groupid; }
	public void setGroupid(int groupid) { this.groupid = groupid; }
	public int getUserid() { return userid; }
	public void setUserid(int userid) { this.userid = userid; }
	public int getEmployeedid() { return employeedid; }
	public void setEmployeedid(int employeedid) { this.employeedid = employeedid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getSex() { return sex; }
	public void setSex(int sex) { this.sex = sex; }
	public Date getTime() { return time; }
	public void setTime(Date time) { this.time = time; }
	public int getMessagetype() { return messagetype; }
	public void setMessagetype(int messagetype) { this.messagetype = messagetype; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public int getMsglength() { return msglength; }
	public void setMsglength(int msglength) { this.msglength = msglength; }
	public String getFilePathString() { return filePathString; }
	public void setFilePathString(String filePathString) { this.filePathString = filePathString; }
	public String getImageFilePath() { return imageFilePath; }
	public void setImageFilePath(String imageFilePath) { this.imageFilePath = imageFilePath; }
	public String getImageThumbnailFilePath() { return imageThumbnailFilePath; }
	public void setImageThumbnailFilePath(String path) { this.imageThumbnailFilePath = path; }
	public String getBase64() { return base64; }
	public void setBase64(String base64) { this.base64 = base64; }
	public Bitmap getBitmap() { return bitmap; }
	public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
	public boolean isMine() { return mine; }
	public void setMine(boolean mine) { this.mine = mine; }
	public boolean isReaded() { return readed; }
	public void setReaded(boolean readed) { this.readed = readed; }
	public boolean isLoad() { return load; }
	public void setLoad(boolean load) { this.load = load; }
	public boolean isWarm() { return warm; }
	public void setWarm(boolean warm) { this.warm = warm; }
	public boolean isPlay() { return play; }
	public void setPlay(boolean play) { this.play = play; }
	public boolean isClick() { return click; }
	public void setClick(boolean click) { this.click = click; }
	public boolean isReRead() { return reRead; }
	public void setReRead(boolean reRead) { this.reRead = reRead; }
	public boolean isReSend() { return reSend; }
	public void setReSend(boolean reSend) { this.reSend = reSend; }
}

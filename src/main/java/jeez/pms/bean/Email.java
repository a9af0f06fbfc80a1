/*
 * Holds one mail message's data as plain fields with getters and, for most of them, setters. No
 * method reads or checks another field, so values pass through unchanged. It is Serializable, and
 * every field is a primitive or a String, so the whole object can be written to and read from Java
 * object streams.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class Email implements Serializable {
    private String Subject;
    private String Content;
    /**
     * SendTime and ReadTime are kept as text, so any ordering or arithmetic by time needs the
     * caller to parse them first.
     */
    private String SendTime;
    /**
     * Importance is a number and ImportanceName a separate string; nothing here keeps the two in
     * step, so setting one leaves the other unchanged.
     */
    private int Importance;
    private String Sender;
    /**
     * JavaBeans introspection reads the pair isIsread and setIsread as a property named isread; it
     * defaults to false.
     */
    private boolean Isread;
    /**
     * MessageID and _id are two separate int identifiers; no accessor links them, and both default
     * to 0.
     */
    private int MessageID;
    /**
     * ReadTime has a getter but no setter in this class, so it stays null unless something writes
     * the field directly, for example by reflection.
     */
    private String ReadTime;
    private String OuterSender;
    private int AccessoriesID;
    private String SenderName;
    private String OuterAddress;
    private String InnerNames;
    private String InnerAddress;
    private String ImportanceName;
    private int _id;
    private String Reader;
    private int Type;
    private int Flag;
    /**
     * EmployeeID, InnerReceiver and OutReceiver are likewise read-only here: EmployeeID defaults
     * to 0 and the two strings to null.
     */
    private int EmployeeID;
    private String InnerReceiver;
    private String OutReceiver;

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String Subject) {
        this.Subject = Subject;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public String getSendTime() {
        return SendTime;
    }

    public void setSendTime(String SendTime) {
        this.SendTime = SendTime;
    }

    public int getImportance() {
        return Importance;
    }

    public void setImportance(int Importance) {
        this.Importance = Importance;
    }

    public String getSender() {
        return Sender;
    }

    public void setSender(String Sender) {
        this.Sender = Sender;
    }

    public boolean isIsread() {
        return Isread;
    }

    public void setIsread(boolean Isread) {
        this.Isread = Isread;
    }

    public int getMessageID() {
        return MessageID;
    }

    public void setMessageID(int MessageID) {
        this.MessageID = MessageID;
    }

    public String getReadTime() {
        return ReadTime;
    }

    public String getOuterSender() {
        return OuterSender;
    }

    public void setOuterSender(String OuterSender) {
        this.OuterSender = OuterSender;
    }

    public int getAccessoriesID() {
        return AccessoriesID;
    }

    public void setAccessoriesID(int AccessoriesID) {
        this.AccessoriesID = AccessoriesID;
    }

    public String getSenderName() {
        return SenderName;
    }

    public void setSenderName(String SenderName) {
        this.SenderName = SenderName;
    }

    public String getOuterAddress() {
        return OuterAddress;
    }

    public void setOuterAddress(String OuterAddress) {
        this.OuterAddress = OuterAddress;
    }

    public String getInnerNames() {
        return InnerNames;
    }

    public void setInnerNames(String InnerNames) {
        this.InnerNames = InnerNames;
    }

    public String getInnerAddress() {
        return InnerAddress;
    }

    public void setInnerAddress(String InnerAddress) {
        this.InnerAddress = InnerAddress;
    }

    public String getImportanceName() {
        return ImportanceName;
    }

    public void setImportanceName(String ImportanceName) {
        this.ImportanceName = ImportanceName;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getReader() {
        return Reader;
    }

    public void setReader(String Reader) {
        this.Reader = Reader;
    }

    public int getType() {
        return Type;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public int getFlag() {
        return Flag;
    }

    public void setFlag(int Flag) {
        this.Flag = Flag;
    }

    public int getEmployeeID() {
        return EmployeeID;
    }

    public String getInnerReceiver() {
        return InnerReceiver;
    }

    public String getOutReceiver() {
        return OutReceiver;
    }
}

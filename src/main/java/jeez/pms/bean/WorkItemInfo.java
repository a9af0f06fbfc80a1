/*
 * Carries one work item and its message details: subject, content, sender and receiver,
 * importance, send time, int status flags, bill and department data, content items and an Entity
 * of type T. Each accessor only stores or returns a field, so the class keeps no rule between
 * fields; a Suspended value, for example, is not checked against SuspendReason. An instance can
 * pass through Java serialization only when every field's runtime value, the Entity and the Items
 * list included, is itself serializable; otherwise writing it throws NotSerializableException.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class's shape; adding or removing
 * a field changes it and makes earlier serialized copies unreadable.
 */
public class WorkItemInfo<T> implements Serializable {
    private int EntityID;
    /**
     * Items holds the caller's list itself: setItems does not copy it, and getItems returns the
     * same reference.
     */
    private List<ContentItem> Items;
    private String Subject;
    private String Content;
    private int EmployeeID;
    private String Sender;
    private String Joins;
    private int KID;
    private String Receiver;
    /**
     * IsRead is the only boolean flag; its getter follows the bean rule for booleans and is
     * therefore named isIsRead.
     */
    private boolean IsRead;
    private String ImportanceName;
    /**
     * IsCommunicate, IsQD, Suspended, ReadOnly and CanAlterContact are ints rather than booleans;
     * this class gives their values no meaning and accepts any int.
     */
    private int IsCommunicate;
    private int IsQD;
    private int Importance;
    private int Suspended;
    /**
     * SendTime is text; it is neither parsed nor checked for a format.
     */
    private String SendTime;
    private int GroupType;
    private String ExtendData;
    private int SexID;
    private String BillNo;
    private String DeptName;
    /**
     * LastID, MsgID and EntityID are plain ints that read 0 when never set.
     */
    private int LastID;
    private int ReadOnly;
    private int CanAlterContact;
    private int MsgID;
    private String SourceID;
    private String AccessoriesID;
    private String SuspendReason;
    /**
     * Entity is typed by the class parameter, so getEntity needs no cast at the caller; T has no
     * bound.
     */
    private T Entity;

    public void setEntityID(int EntityID) {
        this.EntityID = EntityID;
    }

    public int getEntityID() {
        return EntityID;
    }

    public void setItems(List<ContentItem> Items) {
        this.Items = Items;
    }

    public List<ContentItem> getItems() {
        return Items;
    }

    public void setSubject(String Subject) {
        this.Subject = Subject;
    }

    public String getSubject() {
        return Subject;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public String getContent() {
        return Content;
    }

    public void setEmployeeID(int EmployeeID) {
        this.EmployeeID = EmployeeID;
    }

    public int getEmployeeID() {
        return EmployeeID;
    }

    public void setSender(String Sender) {
        this.Sender = Sender;
    }

    public String getSender() {
        return Sender;
    }

    public void setJoins(String Joins) {
        this.Joins = Joins;
    }

    public String getJoins() {
        return Joins;
    }

    public void setKID(int KID) {
        this.KID = KID;
    }

    public void setReceiver(String Receiver) {
        this.Receiver = Receiver;
    }

    public String getReceiver() {
        return Receiver;
    }

    public void setIsRead(boolean IsRead) {
        this.IsRead = IsRead;
    }

    public boolean isIsRead() {
        return IsRead;
    }

    public void setImportanceName(String ImportanceName) {
        this.ImportanceName = ImportanceName;
    }

    public int getIsCommunicate() {
        return IsCommunicate;
    }

    public void setIsCommunicate(int IsCommunicate) {
        this.IsCommunicate = IsCommunicate;
    }

    public int getIsQD() {
        return IsQD;
    }

    public void setIsQD(int IsQD) {
        this.IsQD = IsQD;
    }

    public int getImportance() {
        return Importance;
    }

    public void setImportance(int Importance) {
        this.Importance = Importance;
    }

    public int getSuspended() {
        return Suspended;
    }

    public void setSuspended(int Suspended) {
        this.Suspended = Suspended;
    }

    public String getSendTime() {
        return SendTime;
    }

    public void setSendTime(String SendTime) {
        this.SendTime = SendTime;
    }

    public int getGroupType() {
        return GroupType;
    }

    public void setGroupType(int GroupType) {
        this.GroupType = GroupType;
    }

    public String getExtendData() {
        return ExtendData;
    }

    public void setExtendData(String ExtendData) {
        this.ExtendData = ExtendData;
    }

    public int getSexID() {
        return SexID;
    }

    public void setSexID(int SexID) {
        this.SexID = SexID;
    }

    public String getBillNo() {
        return BillNo;
    }

    public void setBillNo(String BillNo) {
        this.BillNo = BillNo;
    }

    public String getDeptName() {
        return DeptName;
    }

    public void setDeptName(String DeptName) {
        this.DeptName = DeptName;
    }

    public int getLastID() {
        return LastID;
    }

    public void setLastID(int LastID) {
        this.LastID = LastID;
    }

    public int getReadOnly() {
        return ReadOnly;
    }

    public void setReadOnly(int ReadOnly) {
        this.ReadOnly = ReadOnly;
    }

    public int getCanAlterContact() {
        return CanAlterContact;
    }

    public void setCanAlterContact(int CanAlterContact) {
        this.CanAlterContact = CanAlterContact;
    }

    public int getMsgID() {
        return MsgID;
    }

    public void setMsgID(int MsgID) {
        this.MsgID = MsgID;
    }

    public void setSourceID(String SourceID) {
        this.SourceID = SourceID;
    }

    public void setAccessoriesID(String AccessoriesID) {
        this.AccessoriesID = AccessoriesID;
    }

    public void setSuspendReason(String SuspendReason) {
        this.SuspendReason = SuspendReason;
    }

    public T getEntity() {
        return Entity;
    }

    /**
     * Replaces the entity reference without copying it.
     */
    public void setEntity(T Entity) {
        this.Entity = Entity;
    }
}

/*
 * Holds one transferred file entry: file name, date, sender and SendId, importance text, content,
 * description, an ID string, read and unread text, an accessory ID and a user list. Most fields
 * have both accessors; Haveread, Nothaveread and AccessoryID can only be read, and UserList can
 * only be written.
 */
package jeez.pms.bean;

public class FileTrans {
    private String Filename;
    private String Date;
    private String Sender;
    private int SendId;
    /**
     * Impotance keeps this spelling in its name and accessors, so any name-based mapping must use
     * it as written.
     */
    private String Impotance;
    private String Content;
    /**
     * Ids is one String rather than a list; splitting it into separate IDs is up to the caller.
     */
    private String Ids;
    private String Haveread;
    private String Nothaveread;
    private String Description;
    private int AccessoryID;
    private String UserList;

    public String getFilename() {
        return Filename;
    }

    public void setFilename(String Filename) {
        this.Filename = Filename;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public String getSender() {
        return Sender;
    }

    public void setSender(String Sender) {
        this.Sender = Sender;
    }

    public int getSendId() {
        return SendId;
    }

    public void setSendId(int SendId) {
        this.SendId = SendId;
    }

    public String getImpotance() {
        return Impotance;
    }

    public void setImpotance(String Impotance) {
        this.Impotance = Impotance;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public String getIds() {
        return Ids;
    }

    public void setIds(String Ids) {
        this.Ids = Ids;
    }

    public String getHaveread() {
        return Haveread;
    }

    public String getNothaveread() {
        return Nothaveread;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public int getAccessoryID() {
        return AccessoryID;
    }

    public void setUserList(String UserList) {
        this.UserList = UserList;
    }
}

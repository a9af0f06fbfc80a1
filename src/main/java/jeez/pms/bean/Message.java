/*
 * Serializable message record in which some fields are read-only, while Content, Recipient,
 * Sendtime and RecpientName can be both set and read.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class Message implements Serializable {
    private String Sender;
    private String Content;
    private int ID;
    private int EmployeeID;
    private String Recipient;
    /**
     * A separate int from ID, exposed as get_id; both default to 0 and nothing here ties them
     * together.
     */
    private int _id;
    /**
     * Send time is a plain string with no format check.
     */
    private String Sendtime;
    private String RecpientName;

    public String getSender() {
        return Sender;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public int getID() {
        return ID;
    }

    public int getEmployeeID() {
        return EmployeeID;
    }

    public String getRecipient() {
        return Recipient;
    }

    public void setRecipient(String Recipient) {
        this.Recipient = Recipient;
    }

    public int get_id() {
        return _id;
    }

    public String getSendtime() {
        return Sendtime;
    }

    public void setSendtime(String Sendtime) {
        this.Sendtime = Sendtime;
    }

    public String getRecpientName() {
        return RecpientName;
    }

    public void setRecpientName(String RecpientName) {
        this.RecpientName = RecpientName;
    }
}

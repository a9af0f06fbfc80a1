/*
 * Holds one customer of a room: an int type, a name, an int Id and a phone, all settable. The ID
 * accessors are spelled getId and setId, unlike Room's getID and setID.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class RoomCustomer implements Serializable {
    private int Type;
    private String Name;
    private int Id;
    private String Phone;

    public int getType() {
        return Type;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }
}

/*
 * Describes a device by address, door model, name, door name and door number. Address, door model
 * and door number can be both read and written. Name and DoorName have setters only. DoorModel is
 * an int and reads 0 until setDoorModel is called.
 */
package jeez.pms.bean;

public class Bluetoothdevice {
    private String Address;
    private int DoorModel;
    private String Name;
    private String DoorName;
    private String DoorNumber;

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public int getDoorModel() {
        return DoorModel;
    }

    public void setDoorModel(int DoorModel) {
        this.DoorModel = DoorModel;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setDoorName(String DoorName) {
        this.DoorName = DoorName;
    }

    public String getDoorNumber() {
        return DoorNumber;
    }

    public void setDoorNumber(String DoorNumber) {
        this.DoorNumber = DoorNumber;
    }
}

/*
 * Collects an out ID, a type, coordinates and an employee ID through setters only; with no
 * getters, the values can be read back only by code that reads the fields directly.
 */
package jeez.pms.bean;

public class EmployeeLocation {
    private int OutID;
    private int Type;
    private double Latitude;
    private double Longitude;
    /**
     * EmployeeID is a boxed Integer, so unlike the other fields it can hold null, which is also
     * its default.
     */
    private Integer EmployeeID;

    public void setOutID(int OutID) {
        this.OutID = OutID;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public void setLatitude(double Latitude) {
        this.Latitude = Latitude;
    }

    public void setLongitude(double Longitude) {
        this.Longitude = Longitude;
    }

    public void setEmployeeID(Integer EmployeeID) {
        this.EmployeeID = EmployeeID;
    }
}
